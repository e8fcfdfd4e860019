/*
 * Tracks uses against a capacity that can be raised, and draws the remainder as a bar filled in
 * proportion.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class ProgressBar {
	private int used;
	private int capacity;
	
	ProgressBar(int items) {
		capacity = items;
		used = 0;
	}
	
	public final void spend() {
		++used;
	}
	
	public final void addCapacity(int amount) {
		capacity += amount;
	}
	
	/**
	 * Exhausted only once used passes capacity, so a capacity of 3 allows three spends.
	 */
	final boolean isExhausted() {
		return used > capacity;
	}
	
	final void draw(Graphics g, int x, int y, int width, int height) {
		int remaining = capacity - used;
		if (remaining < 0) {
			remaining = 0;
		}
		
		if (remaining > capacity) {
			remaining = capacity;
		}
		
		g.setColor(0xFFFFFF);
		// Fill width works out to width*remaining/capacity; e.g. 100*6/10 = 60.
		g.fillRect(3, y + 1, 2 + width * remaining / capacity - 2, 6);
		g.setColor(16, 166, 255);
		g.drawRect(2, y, width, 8);
		g.drawRect(3, y + 1, width - 2, 6);
	}
}
