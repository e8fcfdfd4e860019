/*
 * Shows the help text, read from the resource the language file names, in an area painted over the
 * MIDlet's background. The text scrolls one font line per 2, 8, up or down key, and by the
 * distance of each pointer drag. The clear key returns to the menu screen it was opened from.
 */
package unnamed;

import diamond.Main;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

final class HelpScreen extends MenuCanvas {
	private Main midlet;
	private MainMenu previousScreen;
	private ScrollingText text;
	private PointerState pointer = new PointerState();
	
	public HelpScreen(Main midlet, MainMenu previousScreen) {
		this.midlet = midlet;
		this.previousScreen = previousScreen;
		BitmapFont font = midlet.getFont();
		setFont(font);
		setSoftKeyLabels(null, midlet.getGameText().getString("BACK"));
		// The text is a resource named in the language file; the bottom line is left to the soft keys.
		int line = font.getLineHeight();
		// The area is inset 2 pixels at the left, right and top, and its height stops one font
		// line short of the bottom.
		text = new ScrollingText(SpriteSheet.readResourceText(midlet.getGameText().getString("HELPTXT")), 2, 2, getWidth() - 4, getHeight() - line - 2, font);
	}
	protected final void paint(Graphics g) {
		midlet.paintBackground(g, getWidth(), getHeight());
		midlet.getFont().setRow(1);
		text.paint(g);
		paintSoftKeys(g);
	}
	protected final void pointerPressed(int x, int y) {
		super.pointerPressed(x, y);
		pointer.dragStart.setPosition(x, y);
	}
	protected final void pointerDragged(int x, int y) {
		// The scroll is the distance moved since the last press or drag, and that point then
		// becomes the new start, so each drag event adds only its own step. For example, a drag 30
		// pixels up gives scroll(-30).
		text.scroll(y - pointer.dragStart.y);
		pointer.dragStart.setPosition(x, y);
		repaint();
	}
	protected final void keyPressed(int keyCode) {
		int line = midlet.getFont().getLineHeight();
		if (keyCode == Canvas.KEY_NUM2 || keyCode == keys.keyUp)
			text.scroll(line);
		if (keyCode == Canvas.KEY_NUM8 || keyCode == keys.keyDown)
			text.scroll(-line);
		if (keyCode == keys.keyClear) {
			midlet.setCurrent(previousScreen);
			// Returns before repaint, because this canvas is no longer the one shown.
			return;
		}
		repaint();
	}
}
