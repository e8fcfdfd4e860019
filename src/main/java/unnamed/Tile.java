/*
 * One board piece: its kind, three animation sheets, an animation state and a pixel position that
 * slide moves toward the pixel origin of its target cell. GameBoard changes the target with
 * setCell, calls slide each tick and uses isAt to tell a resting tile. paint advances the
 * animations, and the end of the death animation sets finished so the board can empty the cell.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Tile {
	final int kind;
	/**
	 * Set once the death animation has played out and never cleared.
	 */
	private boolean finished = false;
	private boolean selected = false;
	private boolean dying = false;
	private SpriteSheet idleImage;
	private SpriteSheet selectedImage;
	private SpriteSheet deadImage;
	private int frame = 0;
	/**
	 * Counts paints while animating; frame advances on odd counts, so each frame shows for two
	 * paints.
	 */
	private int tick = 0;
	private int pixelX;
	private int pixelY;
	private int cellX;
	private int cellY;
	
	Tile(int kind, SpriteSheet idleImage, SpriteSheet selectedImage, SpriteSheet deadImage, int cellX, int cellY, int cellWidth, int cellHeight) {
		this.kind = kind;
		this.idleImage = idleImage;
		this.selectedImage = selectedImage;
		this.deadImage = deadImage;
		this.cellX = cellX;
		this.cellY = cellY;
		pixelX = cellWidth * cellX;
		pixelY = cellHeight * cellY;
	}
	
	public final void select() {
		if (!selected) {
			selected = true;
			frame = 0;
		}
	}
	
	public final void kill() {
		if (!dying) {
			dying = true;
			frame = 0;
		}
	}
	
	/**
	 * Only the target changes; slide moves the pixels.
	 */
	public final void setCell(int tileX, int tileY) {
		cellX = tileX;
		cellY = tileY;
	}
	
	public final void paint(Graphics g, int x, int y, int cellWidth, int cellHeight, boolean cursorOver) {
		SpriteSheet image;
		// Death takes priority over selection, which takes priority over idle.
		if (dying) {
			image = deadImage;
		} else if (selected) {
			image = selectedImage;
		} else {
			image = idleImage;
			// Wrapped so a frame number left over from a longer animation stays in range for the
			// idle sheet.
			frame %= idleImage.getColumns();
		}

		// Centres the frame on the cell; e.g. a 24-pixel frame in a 22-pixel cell is drawn one
		// pixel further left.
		image.drawFrame(g, pixelX + x - (image.getFrameWidth() - cellWidth) / 2, pixelY + y - (image.getFrameHeight() - cellHeight) / 2, frame, 0);
		if (dying || selected || cursorOver) {
			tick++;
			if (tick % 2 != 0) {
				frame++;
			}
		} else {
			// Idle tiles without the cursor show frame 0.
			frame = 0;
		}

		if (dying && frame >= deadImage.getColumns()) {
			dying = false;
			finished = true;
			frame = 0;
		}

		// The selected animation plays once, then the tile returns to idle.
		if (selected && frame >= selectedImage.getColumns()) {
			selected = false;
			frame = 0;
		}
	}
	
	/**
	 * Moves at most slideSpeed pixels per axis toward the cell and snaps exactly when closer than
	 * that; e.g. pixelY -20 heading for 0 at speed 4 becomes -16.
	 */
	public final void slide(int cellWidth, int cellHeight, int slideSpeed) {
		int destX = cellX * cellWidth;
		int destY = cellY * cellHeight;
		int xDelta = pixelX - destX;
		int yDelta = pixelY - destY;
		if (xDelta < 0 && xDelta < -slideSpeed) {
			xDelta = -slideSpeed;
		}

		if (xDelta > 0 && xDelta > slideSpeed) {
			xDelta = slideSpeed;
		}

		if (yDelta < 0 && yDelta < -slideSpeed) {
			yDelta = -slideSpeed;
		}

		if (yDelta > 0 && yDelta > slideSpeed) {
			yDelta = slideSpeed;
		}

		pixelX -= xDelta;
		pixelY -= yDelta;
	}
	
	/**
	 * Exact match, so a tile counts as resting only after slide has finished.
	 */
	public final boolean isAt(int cellWidth, int cellHeight) {
		int tileX = cellX * cellWidth;
		int tileY = cellY * cellHeight;
		return pixelX == tileX && pixelY == tileY;
	}
	
	public final boolean isDying() {
		return dying;
	}
	
	public final boolean isFinished() {
		return finished;
	}
	
	public final int getPixelY() {
		return pixelY;
	}
	
	public final void setPixelY(int pixelY) {
		this.pixelY = pixelY;
	}
}
