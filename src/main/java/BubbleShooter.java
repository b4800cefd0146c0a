import java.util.Hashtable;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * MIDlet that asks the ad manager to show an ad before the game canvas appears and again on exit.
 */
public class BubbleShooter extends MIDlet {

	private boolean mainStarted;

	public BubbleCanvas canvas;

	public static Display display = null;

	static Hashtable configHashTable;

	static MIDlet vservMidlet;

	static boolean isStartInstanceRunning = false;

	static boolean isEndInstanceRunning = false;

	/** The constructor of the class */
	public BubbleShooter() {
	}

	/**
	 * Creates the game canvas, starts its thread and shows it. Does nothing
	 * once the canvas has been started.
	 */
	public void startMainApp() {
		if (!mainStarted) {
			display = Display.getDisplay(this);
			canvas = new BubbleCanvas(this);
			new Thread(canvas).start();
			display.setCurrent(canvas);
			// Set only after the canvas exists, so a later startApp call reuses the running canvas
			// instead of building another.
			mainStarted = true;
			canvas.paused = false;
		}

	}

	/**
	 * Keeps the started flag set so the canvas is not created again on resume.
	 */
	public void pauseMainApp() {
		mainStarted = true;
	}

	public void destroyApp(boolean arg0) {
		// Cleared first so the canvas thread can stop before its record is saved and its images
		// and sound are released. There is no canvas before the game starts or after a first
		// destroyApp.
		if (canvas != null) {
			canvas.running = false;
			canvas.saveRecord();
			canvas.releaseImages();
			canvas.stopSound();
			canvas = null;
		}
		try {
			System.gc();
		} catch (Exception ex) {
		}

		vservMidlet = this;
		// The static flag means the exit ad is requested only once per run.
		if (isEndInstanceRunning)
			return;
		isEndInstanceRunning = true;
		configHashTable = new Hashtable();
		configHashTable.put("cache", "YOUR_ZONE_ID");
		configHashTable.put("staticAdOnlyOnFailure", "false");
		configHashTable.put("viewMandatory", "false");
		configHashTable.put("zoneId", "YOUR_ZONE_ID");
		configHashTable.put("showAt", "both");
		configHashTable.put("supportedScreens", "352x288|300x250|216x162|168x126|120x90");
		configHashTable.put("staticAdPosition", "0");
		configHashTable.put("showAds", "true");
		new VservManager(vservMidlet, configHashTable).showAtEnd();

	}

	/**
	 * Pauses the game only once the ad manager has handed over to the main
	 * application.
	 */
	public void pauseApp() {
		if (!VservManager.startMainApp)
			return;
		pauseMainApp();
	}

	public void constructorMainApp() {
		// Clearing the flag and canvas makes the next startMainApp build a fresh canvas and
		// thread.
		mainStarted = false;
		canvas = null;
	}

	protected void startApp() {
		// After the ad manager sets startMainApp, the game starts directly; until then the start
		// ad is requested only once.
		if (VservManager.startMainApp) {
			startMainApp();
			return;
		}
		if (isStartInstanceRunning)
			return;
		isStartInstanceRunning = true;
		configHashTable = new Hashtable();
		configHashTable.put("cache", "YOUR_ZONE_ID");
		configHashTable.put("staticAdOnlyOnFailure", "false");
		configHashTable.put("zoneId", "YOUR_ZONE_ID");
		configHashTable.put("viewMandatory", "false");
		configHashTable.put("staticAdPosition", "0");
		configHashTable.put("showAt", "both");
		configHashTable.put("supportedScreens", "352x288|300x250|216x162|168x126|120x90");
		configHashTable.put("showAds", "true");
		new VservManager(this, configHashTable).showAtStart();

	}

}
