/*
 * Plays WAV resources from /sound/ one at a time. play stops the current player, then loads and
 * prefetches the new one. It then starts a thread whose run sets the loop count and starts
 * playback. stop releases the player and resets looping to once; play is synchronized but stop and
 * run are not.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class SoundPlayer implements Runnable {

	public SoundPlayer(int queueSize) {
	}

	public final void run() {
		if (playing) {
			try {
				if (player != null) {
					switch (loopMode) {
					case LOOP_MODE_ONCE:
						player.setLoopCount(1);
						break;

					case LOOP_MODE_ALWAYS:
						// A loop count of -1 repeats the sound until it is stopped.
						player.setLoopCount(-1);
						break;
					}
					player.start();
				}
			} catch (Exception ex) {
			}
		}
		try {
			Thread.sleep(2000);
			Thread.yield();
		} catch (Exception ex) {
		}
	}

	public final void stop() {
		try {
			playing = false;
			loopMode = LOOP_MODE_ONCE;
			if (player != null) {
				player.stop();
				player.deallocate();
				player.close();
				player = null;
			}
		} catch (Exception ex) {
		}
	}

	public final synchronized void play(int snd, int loopMode) {
		// let a running sound finish unless sound 1 or 2 is requested
		if (playerState == STATE_READY && snd != 2
				&& snd != 1
				&& player != null
				&& player.getState() == Player.STARTED) {
			return;
		}
		stop();
		this.loopMode = loopMode;
		playing = true;
		try {
			playerState = STATE_NOT_READY;
			// A missing resource or unsupported format lands in the catch and leaves playerState
			// not ready, so the next play call never returns early.
			player = Manager.createPlayer(getClass().getResourceAsStream(
					"/sound/" + snd + ".wav"), "audio/x-wav");
			player.prefetch();
			playerThread = new Thread(this);
			playerThread.start();
			playerState = STATE_READY;
		} catch (Exception ex) {
			System.out.println(ex.getMessage());
		}
	}

	private boolean playing;

	private int playerState = STATE_NOT_READY;

	private Player player = null;

	private int loopMode;

	private Thread playerThread;

	public static final int LOOP_MODE_ONCE = 0;

	public static final int LOOP_MODE_ALWAYS = 1;

	private static final int STATE_NOT_READY = 0;

	private static final int STATE_READY = 1;
}
