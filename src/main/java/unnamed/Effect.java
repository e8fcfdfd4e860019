/*
 * Plays a one-shot sweep over a board row or column. Type 1 draws the sheet's frames at the left
 * of row position.y, and type 2 draws them turned a quarter at the top of column position.x, one
 * frame per paint.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

final class Effect {
	private final byte type;
	private SpriteSheet image;
	private int frame = 0;
	private Point position;
	
	Effect(byte type, SpriteSheet image, int x, int y) {
		this.type = type;
		this.image = image;
		this.position = new Point(x, y);
	}
	
	final void paint(Graphics g, int x, int y, int cellWidth, int cellHeight) {
		if (type == 1) {
			image.drawFrame(g, x, position.y * cellHeight + y, 0, frame);
			++frame;
		}

		if (type == 2) {
			image.drawFrameTransformed(g, position.x * cellWidth + x, y, 0, frame, Sprite.TRANS_ROT90);
			++frame;
		}
	}
	
	final boolean isFinished() {
		// Done once frame reaches the larger of the sheet's columns and rows; e.g. a 6x1 sheet
		// lasts six paints.
		return frame >= Math.max(image.getColumns(), image.getRows());
	}
}
