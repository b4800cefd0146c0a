/*
 * Splits animation text into frames at blank lines and parses each frame into a 12-row by 8-column
 * byte grid, where digits 0 to 7 set a cell and empty cells hold -1; getFrame then returns a frame
 * by index.
 */
import java.util.Vector;

public final class AnimationFrames {

	private int frameIndex;
	
	private final Vector frames;

	public AnimationFrames(byte[] data, int frameIndex) {
		String animData = new String(data).trim();
		this.frameIndex = frameIndex;
		
		frames = new Vector();
		
		// frames are separated by blank lines
		int parseIndex = animData.indexOf("\n\n");
		// Text with no blank line still forms one frame, while empty text leaves the index at -1
		// and yields no frames.
		if ((parseIndex == -1) && (animData.length() != 0)) {
			parseIndex = animData.length();
		}		
		while (parseIndex != -1) {
			String frameData = animData.substring(0, parseIndex).trim();
			frames.addElement(parseFrame(frameData));
			animData = animData.substring(parseIndex).trim();
			if (animData.length() == 0) {
				parseIndex = -1;
			} else {
				parseIndex = animData.indexOf("\n\n");
				if (parseIndex == -1) {
					parseIndex = animData.length();
				}
			}
		}		
		if (this.frameIndex >= frames.size()) {
			this.frameIndex  = 0;
		}
	}

	private static byte[][] parseFrame(String frameData) {
		byte[][] frame = new byte[12][8];
		for (int r = 0; r < 12; r++) {
			for (int c = 0; c < 8; c++) {
				frame[r][c] = -1;
			}
		}		
		int r = 0;
		int c = 0;
		for (int i = 0; i < frameData.length(); i++) {
			// Characters other than 0 to 7 and '-' are skipped without moving the column.
			if ((frameData.charAt(i) >= '0') && (frameData.charAt(i) <= '7')) {
				frame[r][c++] = (byte)(frameData.charAt(i) - '0');
			} else if (frameData.charAt(i) == '-') {
				frame[r][c++] = -1;
			} 			
			// Because odd rows start at column 1, they take only seven values and keep -1 in
			// column 0.
			if (c == 8) {
				r++;
				if (r == 12) {
					break;
				} else {
					// odd rows start one cell in
					c = r % 2;
				}
			}
		}
		return frame;
	}

	public final byte[][] getFrame(int frameIndex) {
		this.frameIndex = frameIndex;
		if (this.frameIndex < frames.size()) {
			return (byte[][])frames.elementAt( this.frameIndex);
		} else {
			return null;
		}
	}
}
