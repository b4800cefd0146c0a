import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the ad manager, an ad service that is not part of this project. It shows no ad:
 * showAtStart hands over to the game at once and showAtEnd ends the MIDlet.
 */
public class VservManager {

	/** Set once the ad manager has handed over to the main application. */
	public static boolean startMainApp = false;

	private final MIDlet midlet;

	public VservManager(MIDlet midlet, Hashtable config) {
		this.midlet = midlet;
	}

	/** Hands over to the game through the MIDlet's hooks: builds the canvas, then starts it. */
	public void showAtStart() {
		startMainApp = true;
		((BubbleShooter) midlet).constructorMainApp();
		((BubbleShooter) midlet).startMainApp();
	}

	/** Ends the MIDlet. */
	public void showAtEnd() {
		midlet.notifyDestroyed();
	}
}
