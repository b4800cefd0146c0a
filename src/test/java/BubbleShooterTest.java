import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.spi.MixerProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;

/**
 * The game's jobs, each through the MIDlet as MicroEmulator's headless mode runs it, with a new
 * record store for every test. Taps go to the canvas at the positions that the layout code
 * computes for the 240x320 screen.
 */
public class BubbleShooterTest {

	private static final String STORE = "Crush Shooter";

	private BubbleShooter midlet;

	private BubbleCanvas canvas;

	@Before
	public void launchOnEmptyStore() {
		try {
			RecordStore.deleteRecordStore(STORE);
		} catch (Exception noStoreYet) {
		}
		launch();
	}

	@After
	public void endMidlet() throws Exception {
		// The host ends a MIDlet that is still running.
		if (MIDletBridge.getCurrentMIDlet() == midlet && midlet.canvas != null)
			MIDletBridge.getMIDletAccess(midlet).destroyApp(true);
	}

	/** Starts the MIDlet on a new emulator as a new run of the program. */
	private void launch() {
		clearStaticFlags();
		Headless.main(new String[] { "--resizableDevice", "240", "320", "--rms", "memory",
				"--appclassloader", "system", "BubbleShooter" });
		found();
	}

	/** The host starts the MIDlet again, on the same record stores. */
	private void startAgain() {
		clearStaticFlags();
		((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		found();
	}

	/** A new run of the program starts with its static flags cleared. */
	private static void clearStaticFlags() {
		VservManager.startMainApp = false;
		BubbleShooter.isStartInstanceRunning = false;
		BubbleShooter.isEndInstanceRunning = false;
	}

	private void found() {
		midlet = (BubbleShooter) MIDletBridge.getCurrentMIDlet();
		canvas = midlet.canvas;
	}

	private void await(String what, BooleanSupplier done) {
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for " + what);
			Thread.yield();
		}
	}

	private static Field field(String name) throws NoSuchFieldException {
		Field field = BubbleCanvas.class.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}

	private Object get(String name) {
		try {
			return field(name).get(canvas);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private int num(String name) {
		return (Integer) get(name);
	}

	private void set(String name, Object value) throws Exception {
		field(name).set(canvas, value);
	}

	private int screen() {
		return num("currentScreen");
	}

	private LevelSettings cell(int row, int col) {
		return ((LevelSettings[][]) get("grid"))[row][col];
	}

	private SpriteBounds ball(int index) {
		return (SpriteBounds) ((Vector) get("sprites")).elementAt(index);
	}

	private void tap(int x, int y) {
		canvas.pointerPressed(x, y);
	}

	/** Taps and checks the screen that the tap leads to. */
	private void tap(int x, int y, int screen) {
		tap(x, y);
		assertEquals(screen, screen());
	}

	private void menu() {
		await("the menu", () -> screen() == 3);
	}

	/** Paints the canvas into an image, to read what it shows. */
	private Image paint() {
		Image image = Image.createImage(240, 320);
		canvas.paint(image.getGraphics());
		return image;
	}

	private int pixel(Image image, int x, int y) {
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xFFFFFF;
	}

	/** Opens level 1 from the menu and waits for the host to draw it, which sets the walls. */
	private void playLevelOne() {
		menu();
		tap(120, 90);
		tap(60, 53, 4);
		await("the walls", () -> num("rightWall") == 218);
	}

	/**
	 * Leaves only the given bubbles, {row, column, colour}, on the field; the new ones are placed
	 * first so that the board is never empty while the game loop looks at it.
	 */
	private void board(int[]... bubbles) {
		boolean[][] keep = new boolean[12][8];
		for (int[] bubble : bubbles) {
			LevelSettings cell = cell(bubble[0], bubble[1]);
			cell.y = bubble[2];
			cell.attached = true;
			cell.enabled = true;
			keep[bubble[0]][bubble[1]] = true;
		}
		for (int row = 0; row < 12; row++)
			for (int col = 0; col < 8; col++)
				if (!keep[row][col]) {
					cell(row, col).enabled = false;
					cell(row, col).y = -1;
				}
	}

	/**
	 * Fires a ball of the given colour at the field point x, y and waits for the frame in which it
	 * lands to end.
	 */
	private void shoot(int colour, int x, int y) {
		ball(0).color = colour;
		tap(x, y);
		assertTrue((Boolean) get("shooting"));
		await("the ball to land", () -> !(Boolean) get("shooting"));
		int tick = num("tick");
		await("the next frame", () -> num("tick") != tick);
	}

	private int enabledCells() {
		int count = 0;
		for (int row = 0; row < 12; row++)
			for (int col = 0; col < 8; col++)
				if (cell(row, col).enabled)
					count++;
		return count;
	}

	@Test
	public void startShowsSplashThenMenuAndResumeBuildsNoSecondCanvas() {
		assertTrue(VservManager.startMainApp);
		await("the splash", () -> screen() == 1);
		menu();
		BubbleCanvas first = midlet.canvas;
		midlet.pauseApp();
		midlet.startApp();
		assertSame(first, midlet.canvas);
	}

	@Test
	public void picturesAndLevelsAreReadWholeWhenTheirStreamGivesThemInPieces() throws Exception {
		menu();
		ClassLoader game = getClass().getClassLoader();
		// A BubbleCanvas of its own, whose resources come at most 100 bytes a read, as from a
		// compressed archive.
		ClassLoader pieces = new ClassLoader(game) {
			protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
				if (!name.equals("BubbleCanvas"))
					return super.loadClass(name, resolve);
				try {
					byte[] code = Files.readAllBytes(Paths.get(game.getResource("BubbleCanvas.class").toURI()));
					return defineClass(name, code, 0, code.length);
				} catch (Exception e) {
					throw new ClassNotFoundException(name, e);
				}
			}

			public InputStream getResourceAsStream(String name) {
				return new FilterInputStream(game.getResourceAsStream(name)) {
					public int read(byte[] bytes, int offset, int length) throws IOException {
						return super.read(bytes, offset, Math.min(length, 100));
					}
				};
			}
		};
		Class<?> type = pieces.loadClass("BubbleCanvas");
		Object loaded = type.getConstructor(BubbleShooter.class).newInstance(midlet);
		Field levels = type.getDeclaredField("levelLoader");
		Field pictures = type.getDeclaredField("commonImages");
		levels.setAccessible(true);
		pictures.setAccessible(true);
		assertTrue(((AnimationFrames) levels.get(loaded)).getFrame(34)[0][0] >= 0);
		for (Image picture : (Image[]) pictures.get(loaded))
			assertNotNull(picture);
	}

	@Test
	public void menuButtonsOpenTheirScreensAndBackReturns() {
		menu();
		int[][] buttons = { { 120, 135, 9 }, { 120, 180, 6 }, { 120, 225, 8 }, { 210, 300, 10 } };
		for (int[] button : buttons) {
			tap(button[0], button[1], button[2]);
			tap(30, 300, 3);
		}
		tap(30, 300, 12);
		tap(120, 228, 3);
		tap(120, 90, 14);
	}

	@Test
	public void levelListOpensAtTheGroupToPlayAndStartsOnlyOpenLevels() throws Exception {
		menu();
		set("bestLevel", 20);
		tap(120, 90, 14);
		assertEquals(21, num("currentLevel"));
		assertEquals(2, num("levelGroup"));
		tap(60, 159, 14); // level 22, locked
		tap(220, 160);
		tap(220, 160);
		assertEquals(3, num("levelGroup"));
		tap(20, 160);
		tap(20, 160);
		tap(20, 160);
		assertEquals(1, num("levelGroup"));
		tap(220, 160);
		tap(60, 53, 4); // level 16, open
		assertEquals(16, num("currentLevel"));
		assertTrue(cell(0, 0).enabled);
	}

	@Test
	public void aTapFiresTheLauncherBallWhichLandsAndTheNextMovesUp() {
		playLevelOne();
		int next = ball(1).color;
		int fired = ball(0).color;
		shoot(fired, 120, 100);
		// Straight up it meets row 2 and settles in the cell below, matched or not.
		assertTrue(cell(3, 4).enabled);
		assertEquals(fired, cell(3, 4).y % 14);
		assertEquals(next, ball(0).color);
		assertEquals(282, ball(0).bottom);
	}

	@Test
	public void onlyColoursStillOnTheBoardAreDealt() {
		playLevelOne();
		board(new int[] { 0, 3, 2 });
		tap(120, 100);
		assertEquals(1, ((Vector) get("candidates")).size());
		assertEquals(2, ball(1).color);
	}

	@Test
	public void threeOfTheLandedColourPopAndBubblesNoLongerJoinedDrop() {
		playLevelOne();
		board(new int[] { 0, 3, 1 }, new int[] { 1, 3, 1 }, new int[] { 2, 2, 0 }, new int[] { 2, 3, 0 },
				new int[] { 3, 2, 1 });
		shoot(0, 120, 100);
		assertEquals(15, num("score"));
		assertEquals(5, num("bonusScore"));
		for (int[] popped : new int[][] { { 2, 2 }, { 2, 3 }, { 3, 4 } })
			assertEquals(1, cell(popped[0], popped[1]).matched);
		assertFalse(cell(3, 2).attached);
		if ((int) System.currentTimeMillis() - num("matchTime") < 400)
			assertTrue("bubbles go only after 500 ms", cell(2, 2).enabled);
		await("the removal", () -> !cell(2, 2).enabled);
		assertFalse(cell(3, 4).enabled || cell(2, 3).enabled || cell(3, 2).enabled);
		assertTrue(cell(0, 3).enabled && cell(1, 3).enabled);
	}

	@Test
	public void twoOfAColourStayOnTheBoard() {
		playLevelOne();
		board(new int[] { 0, 3, 0 }, new int[] { 0, 4, 1 });
		shoot(0, 120, 100);
		assertTrue(cell(1, 4).enabled);
		assertEquals(0, cell(1, 4).y);
		assertEquals(0, cell(1, 4).matched);
		assertEquals(0, num("score"));
		assertEquals(0, ((Vector) get("landedBubbles")).size());
	}

	@Test
	public void anEmptyBoardWinsAndTheNextLevelStarts() {
		playLevelOne();
		// Two reds to pop and a green that then drops for the bonus.
		board(new int[] { 0, 3, 0 }, new int[] { 0, 4, 0 }, new int[] { 1, 3, 1 });
		shoot(0, 120, 100);
		await("the next level", () -> num("currentLevel") == 2 && screen() == 4);
		assertTrue(SoundDevice.played().contains(1));
		assertEquals(1, num("bestLevel"));
		assertEquals(15, num("bestScore"));
		assertEquals(20, num("displayedScore"));
		assertEquals(20, num("score"));
		assertTrue(cell(0, 0).enabled);
	}

	/** Builds a column down to row 9, so that the ball settles on row 10 with no match. */
	private void loseRound() {
		int[][] column = new int[10][];
		for (int row = 0; row < 10; row++)
			column[row] = new int[] { row, 4, 1 + row % 2 };
		board(column);
		shoot(0, 120, 100);
	}

	@Test
	public void aBallPlacedOnRowTenLosesTheRoundAndReplaysTheLevel() {
		playLevelOne();
		loseRound();
		await("the level again", () -> num("lossCount") == 1 && screen() == 4);
		assertTrue(SoundDevice.played().contains(2));
		assertEquals(1, num("currentLevel"));
		assertFalse(cell(10, 4).enabled);
		assertTrue(cell(0, 0).enabled);
	}

	@Test
	public void theThirdLossReturnsToTheLevelListWithTheScoreReset() throws Exception {
		playLevelOne();
		set("lossCount", 2);
		set("score", 40);
		loseRound();
		await("the level list", () -> screen() == 14);
		assertEquals(0, num("score"));
		assertEquals(0, num("lossCount"));
		assertEquals(1, num("levelGroup"));
		assertFalse((Boolean) get("playing"));
	}

	@Test
	public void theBallBouncesOffTheSideWall() {
		playLevelOne();
		board(new int[] { 0, 0, 1 });
		ball(0).color = 0;
		tap(30, 200);
		assertEquals(1, num("wallSide"));
		await("the bounce", () -> num("wallSide") == 2);
		assertEquals(-1, num("aimDirection"));
		await("the ball to land", () -> !(Boolean) get("shooting"));
		assertEquals(2, enabledCells());
		// Off the right wall onto the right side of the last bubble of an odd row: there is no
		// cell beside it, so the ball settles below it.
		board(new int[] { 5, 7, 1 });
		shoot(0, 150, 238);
		assertTrue(cell(6, 7).enabled);
	}

	@Test
	public void pauseShowsTheDarkenedFieldAndItsButtonsWork() {
		playLevelOne();
		tap(220, 300, 11);
		await("the darkened field", () -> !(Boolean) get("redrawBackground"));
		// The wall, 646464, darkened to a third.
		assertEquals(0x212121, pixel(paint(), 5, 100));
		tap(120, 178, 9);
		tap(30, 300, 11);
		tap(120, 228, 12);
		tap(120, 228, 11);
		tap(120, 128, 4);
		tap(220, 300);
		tap(120, 228);
		tap(120, 170, 3);
		assertFalse((Boolean) get("playing"));
	}

	@Test
	public void optionsTurnSoundAndVibrationOffAndOn() {
		menu();
		int[] settings = (int[]) get("settings");
		tap(120, 135);
		tap(170, 112);
		assertEquals(1, settings[0]);
		int sounds = SoundDevice.played().size();
		tap(30, 300, 3);
		assertEquals(sounds, SoundDevice.played().size());
		tap(120, 135);
		tap(170, 112);
		assertEquals(0, settings[0]);
		assertEquals(sounds + 1, SoundDevice.played().size());
		tap(170, 192);
		assertEquals(1, settings[1]);
		List<Object> vibrations = new ArrayList<>();
		Device device = DeviceFactory.getDevice();
		DeviceFactory.setDevice(proxy(Device.class, (method, args) -> {
			if (method.getName().equals("vibrate"))
				vibrations.add(args[0]);
			return method.invoke(device, args);
		}));
		try {
			tap(170, 192);
		} finally {
			DeviceFactory.setDevice(device);
		}
		assertEquals(0, settings[1]);
		assertEquals(Arrays.asList(150), vibrations);
		tap(30, 300, 3);
	}

	@Test
	public void scoreScreenShowsTheBestLevelAndScore() throws Exception {
		menu();
		set("bestLevel", 12);
		set("bestScore", 345);
		tap(120, 180);
		Image shown = paint();
		int levelDigits = 0, scoreDigits = 0;
		for (int x = 0; x < 240; x++) {
			levelDigits += pixel(shown, x, 115) == 0xFFFF00 ? 1 : 0;
			scoreDigits += pixel(shown, x, 195) == 0xFFFF00 ? 1 : 0;
		}
		// Each glyph is a tenth of the 100 px digit strip.
		assertEquals(20, levelDigits);
		assertEquals(30, scoreDigits);
	}

	@Test
	public void yesOnTheExitConfirmationEndsTheMidlet() {
		menu();
		tap(30, 300);
		tap(120, 170);
		assertNull(midlet.canvas);
		assertFalse(MIDletBridge.getCurrentMIDlet() == midlet);
		// Ending it again finds no canvas and does no harm.
		midlet.destroyApp(true);
	}

	@Test
	public void settingsAndBestAreSavedOnExitAndReadOnTheNextStart() throws Exception {
		menu();
		set("bestLevel", 7);
		set("bestScore", 210);
		tap(120, 135);
		tap(170, 112);
		tap(170, 192);
		tap(30, 300);
		tap(30, 300);
		tap(120, 170);
		startAgain();
		menu();
		assertArrayEquals(new int[] { 1, 1 }, (int[]) get("settings"));
		assertEquals(7, num("bestLevel"));
		assertEquals(210, num("bestScore"));
	}

	@Test
	public void theFirstStartCreatesTheRecord() throws Exception {
		menu();
		RecordStore store = RecordStore.openRecordStore(STORE, false);
		assertArrayEquals(new byte[16], store.getRecord(1));
		store.closeRecordStore();
	}

	@Test
	public void soundsPlayOneAtATimeAndStopOnExit() {
		menu();
		tap(120, 180);
		List<int[]> clips = SoundDevice.clips;
		int[] first = clips.get(clips.size() - 1);
		assertEquals(0, first[0]);
		tap(30, 300);
		assertEquals(1, first[1]);
		int[] second = clips.get(clips.size() - 1);
		assertEquals(0, second[1]);
		tap(30, 300);
		tap(120, 170);
		assertEquals(1, clips.get(clips.size() - 1)[1]);
		SoundPlayer player = new SoundPlayer(1);
		player.play(5, SoundPlayer.LOOP_MODE_ALWAYS);
		int[] looping = clips.get(clips.size() - 1);
		await("the sound to start", () -> looping[2] != 0);
		assertEquals(Clip.LOOP_CONTINUOUSLY, looping[2]);
		player.stop();
	}

	@Test
	public void hideNotifyFreezesTheLoopAndShowNotifyReopensPause() throws Exception {
		playLevelOne();
		tap(220, 300);
		tap(120, 128);
		canvas.hideNotify();
		Thread.sleep(100); // a frame already under way ends
		int tick = num("tick");
		Thread.sleep(200);
		assertEquals(tick, num("tick"));
		canvas.showNotify();
		assertEquals(11, screen());
		await("the loop to go on", () -> num("tick") > tick);
	}

	@Test
	public void levelFramesAreParsedFromText() {
		AnimationFrames frames = new AnimationFrames("01234567\n1234567\n-x------7\n\n\n7\n".getBytes(), 5);
		byte[][] first = frames.getFrame(0);
		assertArrayEquals(new byte[] { 0, 1, 2, 3, 4, 5, 6, 7 }, first[0]);
		assertArrayEquals(new byte[] { -1, 1, 2, 3, 4, 5, 6, 7 }, first[1]);
		assertArrayEquals(new byte[] { -1, -1, -1, -1, -1, -1, -1, 7 }, first[2]);
		assertEquals(-1, first[11][7]);
		assertEquals(7, frames.getFrame(1)[0][0]);
		assertEquals(-1, frames.getFrame(1)[0][1]);
		assertNull(frames.getFrame(2));
		assertNull(new AnimationFrames(" \n ".getBytes(), 0).getFrame(0));
	}

	/**
	 * Stand-in for the audio device, which the test machine lacks: a mixer whose clips only note
	 * which sound was opened in them (sound n has 800 + 100 n frames), how often it was to loop and
	 * whether they were closed.
	 */
	public static class SoundDevice extends MixerProvider {

		/** One {sound, closed, loop count} entry for each clip handed out. */
		static final List<int[]> clips = new Vector<>();

		private static final Mixer.Info INFO = new Mixer.Info("test", "", "", "") {
		};

		static List<Integer> played() {
			List<Integer> sounds = new ArrayList<>();
			for (int[] clip : clips)
				sounds.add(clip[0]);
			return sounds;
		}

		public Mixer.Info[] getMixerInfo() {
			return new Mixer.Info[] { INFO };
		}

		public Mixer getMixer(Mixer.Info info) {
			return proxy(Mixer.class, (method, args) -> {
				switch (method.getName()) {
				case "isLineSupported":
					return ((Line.Info) args[0]).getLineClass() == Clip.class;
				case "getMaxLines":
					return AudioSystem.NOT_SPECIFIED;
				case "getMixerInfo":
					return INFO;
				case "getLine":
					return clip();
				}
				return null;
			});
		}

		private static Clip clip() {
			int[] clip = { -1, 0, 0 };
			clips.add(clip);
			return proxy(Clip.class, (method, args) -> {
				if (method.getName().equals("open") && args[0] instanceof AudioInputStream)
					clip[0] = (int) (((AudioInputStream) args[0]).getFrameLength() - 800) / 100;
				else if (method.getName().equals("close"))
					clip[1] = 1;
				else if (method.getName().equals("loop"))
					clip[2] = (int) args[0];
				return null;
			});
		}

	}

	/** Answers the calls on an interface; a null answer to a primitive is its zero. */
	private static <T> T proxy(Class<T> type, Answer answer) {
		return type.cast(Proxy.newProxyInstance(BubbleShooterTest.class.getClassLoader(), new Class[] { type },
				(self, method, args) -> {
					Object value = method.getName().equals("equals") ? self == args[0] : answer.apply(method, args);
					Class<?> returned = method.getReturnType();
					if (value == null && returned.isPrimitive() && returned != void.class)
						return Array.get(Array.newInstance(returned, 1), 0);
					return value;
				}));
	}

	private interface Answer {
		Object apply(Method method, Object[] args) throws Exception;
	}
}
