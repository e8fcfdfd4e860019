/*
 * Keeps a shared static list of text labels that rise 3 pixels per updateAll call and are dropped
 * after rising more than 80. drawAll draws each label with the caller's font.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

final class FloatingTextPool {
	private static Vector items = new Vector();
	private int x, y, startY;
	private String text;
	private FloatingTextPool(int posX, int posY, String txt) {
		x = posX;
		y = posY;
		startY = posY;
		text = txt;
	}
	
	static void spawn(int posX, int posY, String txt){
		items.addElement( new FloatingTextPool(posX, posY, txt) );
	}
	static void updateAll() {
		// The index advances only when nothing was removed, because removal shifts the next label
		// into slot i.
		for (int i = 0; i < items.size();) {
			FloatingTextPool item = (FloatingTextPool)items.elementAt(i);
			// The rise is checked before moving, so a label is removed on its 28th update, having
			// risen 81.
			if (item.startY - item.y > 80) {
				items.removeElementAt(i);
				continue;
			}
			item.y -= 3;
			i++;
		}
		
	}
	static void drawAll(Graphics g, BitmapFont font) {
		for (int i = 0; i < items.size(); i++) {
			FloatingTextPool item = (FloatingTextPool)items.elementAt(i);
			font.drawString(g, item.text, item.x, item.y, 0);
		}
	}
	
	static void clear() {
		items.removeAllElements();
	}
}
