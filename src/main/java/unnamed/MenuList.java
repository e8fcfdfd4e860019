/*
 * Keeps a list of strings with one selected entry and draws as many as fit, each centred, in the
 * given height, with the selected entry in font row 0 and the rest in row 1. indexAt maps a
 * pointer height back to an entry using the scroll position left by the last paint.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class MenuList {
	private BitmapFont font;
	private String[] items;
	private int selected = 0;
	private int topItem = 0;
	
	public MenuList() {
		items = new String[0];
	}
	
	public MenuList(String[] items) {
		this.items = items;
	}
	
	public final void setFont(BitmapFont font) {
		this.font = font;
	}
	
	/**
	 * If all items fit, the block is centred vertically; otherwise the window starts half a screen
	 * above the selection, clamped to the ends. E.g. 10 items with 4 visible and selected 9: top 7
	 * clamps to 6, showing items 6..9.
	 */
	public final void paint(Graphics g, int x, int y, int width, int height) {
		int lineHeight = font.getLineHeight();
		int visibleItems = height / lineHeight;
		int lineY = 0;
		topItem = 0;
		if (items.length <= visibleItems) {
			lineY += height / 2 - items.length * lineHeight / 2;
		} else {
			topItem = selected - visibleItems / 2;
			if (topItem < 0) {
				topItem = 0;
			}

			if (topItem >= items.length - visibleItems) {
				topItem = items.length - visibleItems;
			}
		}

		for (int i = topItem; i < items.length; i++) {
			if (lineY >= 0) {
				if (lineY + lineHeight > height) {
					break;
				}

				font.setRow(i != selected ? 1 : 0);
				String item = items[i];
				font.drawString(g, item, width / 2 - font.stringWidth(item) / 2, lineY, 0);
				lineY += lineHeight;
			}
		}
	}
	
	/**
	 * Rows count from the top item of the last paint.
	 */
	public final int indexAt(int pointerY, int y, int height) {
		int lineHeight = font.getLineHeight();
		int visibleItems = height / lineHeight;
		int top = 0;
		// Repeats paint's centring offset so pointer rows line up with the drawn rows.
		if (items.length <= visibleItems) {
			top += height / 2 - items.length * lineHeight / 2;
		}
		
		int index = (pointerY - top) / font.getLineHeight() + topItem;
		if (index >= 0 && index < items.length) {
			return index;
		} else {
			return -1;
		}
	}
	
	/**
	 * Wraps from the last item to the first.
	 */
	public final void selectNext() {
		++selected;
		selected %= items.length;
	}
	
	public final void selectPrevious() {
		--selected;
		if (selected < 0) {
			selected = items.length - 1;
		}
	}
	
	public final int getSelected() {
		return selected;
	}
	
	/**
	 * Out-of-range indices are ignored.
	 */
	public final void setSelected(int selected) {
		if (selected >= 0 && selected < items.length) {
			this.selected = selected;
		}
	}
	
	public final String getSelectedItem() {
		return items[selected];
	}
	
	public final void setItem(int index, String text) {
		items[index] = text;
	}
}
