/*
 * Picks one of three fixed key-code sets by asking the canvas for key names: a soft-key name for
 * code -1 selects the first set, else one for code 21 the second, else the default set.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

public final class KeyCodes {
	public final int keyLeft;
	public final int keyRight;
	public final int keyUp;
	public final int keyDown;
	public final int keySoftLeft;
	public final int keySoftRight;
	public final int keyClear;
	
	public KeyCodes(Canvas canvas) {
		if (hasSoftKey(canvas, -1)) {
			keyLeft = -61;
			keyRight = -62;
			keyDown = -60;
			keyUp = -59;
			keySoftLeft = -26;
			keySoftRight = -1;
			keyClear = -4;
		} else if (hasSoftKey(canvas, 21)) {
			keyLeft = 2;
			keyRight = 5;
			keyDown = 6;
			keyUp = 1;
			keySoftLeft = 20;
			keySoftRight = 21;
			keyClear = 22;
		} else {
			keyLeft = -3;
			keyRight = -4;
			keyDown = -2;
			keyUp = -1;
			keySoftLeft = -5;
			keySoftRight = -6;
			keyClear = -7;
		}
	}
	
	/**
	 * Any exception from getKeyName, such as for a code the device does not know or a null name,
	 * counts as no soft key; the match ignores case.
	 */
	private static boolean hasSoftKey(Canvas canvas, int keyCode) {
		try {
			return -1 != canvas.getKeyName(keyCode).toUpperCase().indexOf("SOFT");
		} catch (Exception e) {
			return false;
		}
	}
}
