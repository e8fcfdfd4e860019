package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Menu canvas backed by a MenuList whose labels, font and soft keys come from initMenu. Paint, key
 * and pointer handling all use that list, so initMenu must run before the screen is shown.
 * Subclasses call these handlers first and then act on the selection.
 */
public class MenuScreen extends MenuCanvas {
	private MenuList items;
	
	public MenuScreen() {
		super();
		
		setFullScreenMode(true);
	}
	public void reset() {
		super.reset();
		items = null;
	}
	
	/**
	 * The same font serves the list and the soft keys.
	 */
	protected final void initMenu(BitmapFont font, String[] itemLabels, String softLeft, String softRight) {
		items = new MenuList(itemLabels);
		items.setFont(font);
		setFont(font);
		setSoftKeyLabels(softLeft, softRight);
	}
	
	protected void paint(Graphics g) {
		int w = getWidth();
		int h = getHeight();
		items.paint(g, 0, 0, w, h);
		paintSoftKeys(g);
	}

	/**
	 * Moves the selection with 2/8 or up/down without repainting; subclasses repaint after this
	 * call.
	 */
	protected void keyPressed(int keyCode) {
		if (keyCode == Canvas.KEY_NUM2 || keyCode == this.keys.keyUp)
			items.selectPrevious();
		if (keyCode == Canvas.KEY_NUM8 || keyCode == this.keys.keyDown)
			items.selectNext();
		
	}
	
	/**
	 * The superclass runs first, so a soft-key tap fires its key event before the tapped row, if
	 * any, becomes selected; -1 means no item at y.
	 */
	protected void pointerPressed(int x, int y) {
		super.pointerPressed(x, y);
		int h = getHeight();
		int idx = items.indexAt(y, 0, h);
		if (idx != -1) {
			items.setSelected(idx);
			repaint();
		}
	}
	/**
	 * Dragging keeps selecting whichever item is under the pointer.
	 */
	protected void pointerDragged(int x, int y) {
		int h = getHeight();
		int idx = items.indexAt(y, 0, h);
		if (idx != -1) {
			items.setSelected(idx);
			repaint();
		}
	}
	
	public final int getSelectedIndex() {
		return items.getSelected();
	}
	public final String getSelectedText() {
		return items.getSelectedItem();
	}
	public final void setItem(int i, String text) {
		items.setItem(i, text);
	}
}
