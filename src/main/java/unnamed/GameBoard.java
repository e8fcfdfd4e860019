/*
 * Runs a 7x7 match-three board: the cursor moves with clamping and, while selection is armed, a
 * move swaps the cursor tile with its neighbour. Each resolve call is one tick that removes
 * cleared tiles, slides tiles a step toward their cells, kills the first run of three or more
 * resting same-kind tiles in each row and column, lets tiles fall one cell and refills the top
 * row. paint draws the tiles, the cursor frame and the sweep effects queued by resolve. After
 * lock, input is ignored and resolve makes the tiles fall away instead; reset rebuilds a random
 * board and clears that state.
 */
package unnamed;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class GameBoard {
	private Random random = new Random();
	public final int cellWidth;
	public final int cellHeight;
	public final int boardWidth;
	public final int boardHeight;
	/**
	 * Set by lock and cleared only by reset; while set, input is ignored and resolve drops tiles
	 * instead of matching.
	 */
	private boolean locked = false;
	private Point cursor = new Point();
	/**
	 * Cell of the last run resolve found: the leftmost cell of a row run or the lowest cell of a
	 * column run.
	 */
	private Point matchPos = new Point();
	/**
	 * When true, the next cursor move swaps the tile under the cursor with the cell it moves to,
	 * then clears itself.
	 */
	private boolean selecting = false;
	/**
	 * Row-major with index y*7+x, so cell (3,2) is slot 17; null marks an empty cell.
	 */
	private Tile[] tiles;
	private SpriteSheet[] tileImages;
	private SpriteSheet[] popImages;
	private SpriteSheet[] clearImages;
	private SpriteSheet effectImage;
	/**
	 * Active Effect objects, painted and pruned on each paint call.
	 */
	private Vector effects = new Vector();
	
	public GameBoard(SpriteSheet[] images, SpriteSheet[] popImages, SpriteSheet[] clearImages) {
		this.tileImages = images;
		this.popImages = popImages;
		this.clearImages = clearImages;
		// Only the first sheet's frame size is used: a cell is two pixels wider and taller than
		// it, and the board is seven cells each way.
		cellWidth = images[0].getFrameWidth() + 2;
		cellHeight = images[0].getFrameHeight() + 2;
		boardWidth = 7 * cellWidth;
		boardHeight = 7 * cellHeight;
		reset();
	}
	
	/**
	 * Nulls the references so no other method may be called afterwards, since the fields they use
	 * are now null.
	 */
	public final void release() {
		random = null;
		cursor = null;
		tiles = null;
		tileImages = null;
		popImages = null;
		clearImages = null;
		effectImage = null;
		effects = null;
	}
	
	private final void setTile(Tile tile, int x, int y) {
		tiles[y * 7 + x] = tile;
	}
	
	private final void setTileAt(Tile tile, Point cell) {
		tiles[cell.y * 7 + cell.x] = tile;
	}
	
	private final Tile getTile(int x, int y) {
		return tiles[y * 7 + x];
	}
	
	private final Tile getTileAt(Point cell) {
		return tiles[cell.y * 7 + cell.x];
	}
	
	public final void setEffectImage(SpriteSheet effectImage) {
		this.effectImage = effectImage;
	}
	
	public final void reset() {
		cursor.setPosition(0, 0);
		locked = false;
		selecting = false;
		effects.removeAllElements();
		// A fresh array is filled with random kinds, so the board may start with runs in place,
		// which the first resolve then kills.
		tiles = new Tile[49];
		for (int i = 0; i < tiles.length; i++) {
			int x = i % 7;
			int y = i / 7;
			int kind = randomIndex(tileImages.length);
			Tile tile = new Tile(kind, tileImages[kind], popImages[kind], clearImages[kind], x, y, cellWidth, cellHeight);
			this.setTile(tile, x, y);
		}
	}
	
	private int randomIndex(int length) {
		// The remainder of a negative int is negative in Java, so its sign is dropped.
		return Math.abs(random.nextInt() % length);
	}
	
	public final void lock() {
		locked = true;
		selecting = false;
	}
	
	public final boolean isEmpty() {
		for (int i = 0; i < tiles.length; i++) {
			if (tiles[i] != null) {
				return false;
			}
		}
		return true;
	}
	
	public final boolean isLocked() {
		return locked;
	}
	
	public final void paint(Graphics g, int x, int y) {
		int randomTileX = -1;
		int randomTileY = -1;
		// About one paint in 35 picks a random cell whose tile, unless under the cursor, starts
		// its selected animation.
		if (randomIndex(35) == 0) {
			randomTileX = randomIndex(7);
			randomTileY = randomIndex(7);
		}
		
		for (int cy = 0; cy < 7; cy++) {
			for (int cx = 0; cx < 7; cx++) {
				boolean underCursor = cx == cursor.x && cy == cursor.y;
				if (!locked && underCursor) {
					int cellX = cx * cellWidth;
					int cellY = cy * cellHeight;
					// -1 sets every RGB bit, so the cursor frame is white.
					g.setColor(-1);
					g.drawRect(cellX + x, cellY + y, cellWidth, cellHeight);
				}
				
				Tile tile = this.getTile(cx, cy);
				if (tile != null) {
					if (!underCursor && cx == randomTileX && cy == randomTileY) {
						tile.select();
					}
					// The cursor tile animates only while selection is armed.
					tile.paint(g, x, y, cellWidth, cellHeight, underCursor && selecting);
				}
			}
		}
		
		int i = 0;
		// No increment after a removal, because removeElement shifts the next effect into slot i.
		while (i < this.effects.size()) {
			Effect effect = (Effect) this.effects.elementAt(i);
			if (effect.isFinished()) {
				this.effects.removeElement(effect);
				continue;
			}
			effect.paint(g, x, y, cellWidth, cellHeight);
			i++;
		}
	}
	
	public final void toggleSelect() {
		// Selection can be armed only over a tile but can always be cancelled; a locked board
		// ignores both.
		if (selecting || this.getTileAt(cursor) != null) {
			if (!locked) {
				selecting = !selecting;
			}
		}
	}
	
	/**
	 * A valid cell both moves the cursor and arms selection, so a following move swaps from there;
	 * out-of-range cells, such as cellAt can return, are ignored.
	 */
	public final void setCursor(int tx, int ty) {
		if (!locked && tx >= 0 && ty >= 0 && tx < 7 && ty < 7) {
			cursor.setPosition(tx, ty);
			selecting = true;
		}
	}
	
	public final boolean isSelecting() {
		return selecting;
	}
	
	public final void moveUp() {
		// A copy, since cursor is then changed in place and swapTiles needs both cells.
		Point oldCursor = new Point(cursor);
		cursor.y--;
		if (cursor.y < 0) {
			cursor.y = 0;
		}
		// At an edge the clamp leaves the cursor where it was, so the tile swaps with itself and
		// nothing changes, but the selection is still used up.
		if (selecting) {
			swapTiles(oldCursor, cursor);
			selecting = false;
		}
	}
	
	public final void moveDown() {
		Point oldCursor = new Point(cursor);
		cursor.y++;
		if (cursor.y >= 7) {
			cursor.y = 6;
		}
		if (selecting) {
			swapTiles(oldCursor, cursor);
			selecting = false;
		}
	}
	
	public final void moveLeft() {
		Point oldCursor = new Point(cursor);
		cursor.x--;
		if (cursor.x < 0) {
			cursor.x = 0;
		}
		if (selecting) {
			this.swapTiles(oldCursor, cursor);
			selecting = false;
		}
	}
	
	public final void moveRight() {
		Point oldCursor = new Point(cursor);
		cursor.x++;
		if (cursor.x >= 7) {
			cursor.x = 6;
		}
		if (selecting) {
			swapTiles(oldCursor, cursor);
			selecting = false;
		}
	}
	
	/**
	 * Swaps the slots and retargets each tile, but pixel positions stay put, so resolve's slide
	 * animates the move; either cell may be empty, which is how tiles fall into gaps.
	 */
	private void swapTiles(Point tile1Pos, Point tile2Pos) {
		Tile tile1 = this.getTileAt(tile1Pos);
		Tile tile2 = this.getTileAt(tile2Pos);
		this.setTileAt(tile1, tile2Pos);
		this.setTileAt(tile2, tile1Pos);
		if (tile2 != null) {
			tile2.setCell(tile1Pos.x, tile1Pos.y);
		}
		
		if (tile1 != null) {
			tile1.setCell(tile2Pos.x, tile2Pos.y);
		}
	}
	
	public final int resolve() {
		// Steps run in this order: finished tiles are cleared, tiles slide, runs are killed, tiles
		// fall, and the top row refills.
		if (!locked) {
			// drop tiles whose clear animation has ended
			for (int y = 0; y < 7; y++) {
				for (int x = 0; x < 7; x++) {
					Tile tile = this.getTile(x, y);
					if (tile != null && tile.isFinished()) {
						this.setTile(null, x, y);
					}
				}
			}
			
			// Slide speed is a fifth of a cell width on both axes; e.g. 20-pixel cells give 4
			// pixels, so a horizontal swap takes five ticks.
			int step = cellWidth / 5;
			for (int x = 0; x < 7; x++) {
				for (int y = 0; y < 7; y++) {
					if (this.getTile(x, y) != null) {
						this.getTile(x, y).slide(cellWidth, cellHeight, step);
					}
				}
			}
			
			int score = 0;
			for (int line = 0; line < 7; line++) {
				// first run of three or more resting tiles of one kind in this row
				int start = -1;
				int end = -1;
				// Tries each start cell in turn, extending end while the next tile matches and
				// both rest in their cells, and stops at the first run of three or more; with no
				// run it ends with start and end both 6, giving length 0.
				for (int i = 0; i < 7; i++) {
					end = i;
					start = i;
					for (; end < 6; end++) {
						Tile first = this.getTile(end, line);
						Tile next = this.getTile(end + 1, line);
						if (first == null || next == null || first.kind != next.kind || !first.isAt(cellWidth, cellHeight) || !next.isAt(cellWidth, cellHeight)) {
							break;
						}
					}
					if (end - start >= 2) {
						break;
					}
				}
				
				int rowScore = 0;
				// length counts the gaps between tiles, so a run over cells 2..4 gives length 2
				// and scores 3, one point per tile.
				int length = end - start;
				if (length >= 2) {
					matchPos.setPosition(start, line);
					// Dying tiles still match, so a run killed on an earlier tick is found again;
					// it scores only if at least one of its tiles is newly killed.
					boolean fresh = false;
					for (; start <= end; start++) {
						if (!this.getTile(start, line).isDying()) {
							fresh = true;
						}
						this.getTile(start, line).kill();
					}
					if (fresh) {
						// Sweep along this row; setEffectImage must have been called first,
						// because Effect reads the sheet's size.
						effects.addElement(new Effect((byte) 1, effectImage, 0, line));
						rowScore = length + 1;
					}
				}
				
				// same search down the column with this index
				start = -1;
				end = -1;
				for (int i = 0; i < 7; i++) {
					end = i;
					start = i;
					for (; end < 6; end++) {
						Tile first = this.getTile(line, end);
						Tile next = this.getTile(line, end + 1);
						if (first == null || next == null || first.kind != next.kind || !first.isAt(cellWidth, cellHeight) || !next.isAt(cellWidth, cellHeight)) {
							break;
						}
					}
					if (end - start >= 2) {
						break;
					}
				}
				
				int columnScore = 0;
				length = end - start;
				if (length >= 2) {
					// Unlike the row case, the stored position is the run's lowest cell.
					matchPos.setPosition(line, end);
					boolean fresh = false;
					for (; start <= end; start++) {
						if (!this.getTile(line, start).isDying()) {
							fresh = true;
						}
						this.getTile(line, start).kill();
					}
					if (fresh) {
						effects.addElement(new Effect((byte) 2, effectImage, line, 0));
						columnScore = length + 1;
					}
				}
				
				// Only one run per row and one per column is handled each tick; any further run is
				// found on a later call.
				score += rowScore + columnScore;
			}
			
			// let resting tiles fall into empty cells below them
			for (int x = 0; x < 7; x++) {
				for (int y = 0; y < 6; y++) {
					// A tile moved down here no longer rests at its new cell, so it falls one cell
					// per tick and waits for slide to bring it there.
					if (this.getTile(x, y) != null && this.getTile(x, y + 1) == null && this.getTile(x, y).isAt(cellWidth, cellHeight)) {
						this.swapTiles(new Point(x, y), new Point(x, y + 1));
					}
				}
			}
			
			// refill the top row with new tiles entering from above
			for (int x = 0; x < 7; x++) {
				if (this.getTile(x, 0) == null) {
					int kind = this.randomIndex(tileImages.length);
					Tile tile = new Tile(kind, tileImages[kind], popImages[kind], clearImages[kind], x, 0, cellWidth, cellHeight);
					// Starts one cell above the board so slide brings it in from outside.
					tile.setPixelY(-cellHeight);
					this.setTile(tile, x, 0);
				}
			}
			
			return score;
		} else {
			// board is locked: tiles drop off the bottom of the screen
			for (int y = 0; y < 7; y++) {
				for (int x = 0; x < 7; x++) {
					Tile tile = this.getTile(x, y);
					if (tile != null) {
						// Removed once it has passed below the last row.
						if (tile.getPixelY() > cellHeight * 7) {
							this.setTile(null, x, y);
						} else {
							// Each tick the tile falls 7% further plus x/1.5 pixels, so right-hand
							// columns drop faster; e.g. pixelY 100 in column 3 gives
							// (int)(107+2)+1 = 110.
							int newY = (int) (tile.getPixelY() * 1.07F + x / 1.5F) + 1;
							// Tiles at or above the top edge are set to 1, so they start moving
							// down.
							if (newY <= 0) {
								newY = 1;
							}
							
							tile.setPixelY(newY);
						}
					}
				}
			}
			
			return 0;
		}
	}
	
	/**
	 * Truncating division maps any offset less than one cell left of or above the board to 0;
	 * points past the board give indices above 6, which setCursor rejects.
	 */
	public final Point cellAt(int x, int y, int boardX, int boardY) {
		x -= boardX;
		y -= boardY;
		return new Point(x / this.cellWidth, y / this.cellHeight);
	}
	
	public final Point getCursor() {
		// Returns the live cursor, so changes made by the caller move it.
		return cursor;
	}
	
	public final Point getMatchPos() {
		return matchPos;
	}
}
