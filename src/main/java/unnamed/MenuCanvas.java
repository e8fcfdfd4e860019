package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Base full-screen canvas that draws optional left and right soft key labels in the bottom corners
 * with a bitmap font. It turns taps in those bottom areas into key events, so subclasses handle
 * touch and keys in keyPressed alone.
 */
public abstract class MenuCanvas extends Canvas {
	private String softKeyLeft, softKeyRight;
	private BitmapFont font;
	
	/** Platform-dependent key codes, compared with the parameter of the key event methods. */ 
	protected final KeyCodes keys = new KeyCodes(this);
	
	public MenuCanvas() {
		super();
		setFullScreenMode(true);
	}
	/**
	 * After reset, paintSoftKeys finds no font, prints an error and draws nothing until setFont is
	 * called again.
	 */
	public void reset() {
		softKeyRight = null;
		softKeyLeft = null;
		font = null;
	}
	
	protected final void paintSoftKeys(Graphics g) {
		int w = getWidth();
		int h = getHeight();
		
		if (font == null) {
			System.out.println("ERROR font == null");
			return;
		}
		
		// Soft keys always use font row 0.
		font.setRow(0);
		if (softKeyLeft != null)
			font.drawString(g, softKeyLeft, 2, h, Graphics.LEFT|Graphics.BOTTOM);
			
		if (softKeyRight != null)
			font.drawString(g, softKeyRight, w-2, h, Graphics.RIGHT|Graphics.BOTTOM);
		
	}
	
	protected final void setFont(BitmapFont f) {
		font = f;
	}
	protected final void setSoftKeyLabels(String left, String right) {
		softKeyLeft = left;
		softKeyRight = right;
	}
	
	protected void pointerPressed(int x, int y) {
		// left soft key area: OK / Select
		if (isLeftSoftKeyArea(x, y, getWidth(), getHeight()))
			keyPressed(keys.keySoftRight);

		// right soft key area: Back
		if (isRightSoftKeyArea(x, y, getWidth(), getHeight()))
			keyPressed(keys.keyClear);
	}
	
	/**
	 * The area is the bottom tenth of the screen, from the left edge to a third of the width; on
	 * 240x320 it is x 0..80, y 288..320. The right area mirrors it, so the middle third is
	 * unmapped.
	 */
	public static boolean isLeftSoftKeyArea(int x, int y, int w, int h) {
		return inBounds(x, y, 0, h-h/10, w/2-w/6, h);
	}
	public static boolean isRightSoftKeyArea(int x, int y, int w, int h) {
		return inBounds(x, y, w/2+w/6, h-h/10, w, h);
	}
	/**
	 * All bounds are inclusive.
	 */
	private static boolean inBounds(int x, int y, int x1, int y1, int x2, int y2) {
		return x >= x1 && x <= x2 && y >= y1 && y <= y2;
	}
}
