/*
 * Shows one level's background image, and the level number, as a map the user can drag. Left and
 * right keys, or a drag past a third of the screen, change the level. When the pointer is
 * released, a thread eases the dragged image back to its origin. The pointer handlers and that
 * thread share offset, pointer and scrolling.
 */
package unnamed;

import diamond.Main;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LevelMapCanvas extends MenuCanvas implements Runnable {
	private Main midlet;
	private MainMenu previousScreen;
	private int level = 1;
	
	private Image levelImage;
	private Point offset = new Point();
	private boolean scrolling = false;
	private PointerState pointer = new PointerState();
	
	public LevelMapCanvas(Main midlet, MainMenu previousScreen) {
		this.midlet = midlet;
		this.previousScreen = previousScreen;
		setFont(midlet.getFont());
		setSoftKeyLabels(null, midlet.getGameText().getString("BACK"));
		loadLevelImage();
	}
	private void loadLevelImage() {
		try {
			if (level <= 0)
				level = 1;
			// Level is clamped to 1..availableLevels-1; with one available level it ends at 0, so
			// no image loads and no number is drawn.
			if (level > midlet.getAvailableLevels() - 1)
				level = midlet.getAvailableLevels() - 1;
			
			// The old image reference is dropped before loading so both aren't held at once; on
			// IOException it stays null and paint draws the menu background.
			levelImage = null;
			if (level != 0)
				levelImage = GameScreen.loadBackground(level, getWidth(), getHeight());
			System.gc();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	protected final void paint(Graphics g) {
		g.setColor(0x000000);
		g.fillRect(0, 0, getWidth(), getHeight());
		if (levelImage != null)
			g.drawImage(levelImage, offset.x, offset.y, 0);
		else
			midlet.paintBackground(g, getWidth(), getHeight());
		
		paintSoftKeys(g);
		if (level > 0)
			midlet.getFont().drawString(g, level + "", getWidth() / 2 + offset.x, 2 + offset.y, 0);
	}
	protected final void pointerPressed(int x, int y) {
		super.pointerPressed(x, y);
		// dragStart gives per-event drag deltas; lastPoint anchors the distance that triggers a
		// level change.
		pointer.lastPoint.setPosition(x, y);
		pointer.dragStart.setPosition(x, y);
		pointer.pressed = true;
	}
	protected final void pointerReleased(int x, int y) {
		pointer.lastPoint.setPosition(x, y);
		pointer.dragStart.setPosition(x, y);
		pointer.pressed = false;
		// Starts the spring-back thread only when none is running.
		if (!scrolling) {
			Thread t = new Thread(this);
			t.start();
		}
	}
	protected final void pointerDragged(int x, int y) {
		int dx = x - pointer.dragStart.x;
		int dy = y - pointer.dragStart.y;
		offset.x += dx;
		offset.y += dy;
		pointer.dragStart.setPosition(x, y);
		dx = x - pointer.lastPoint.x;
		dy = y - pointer.lastPoint.y;
		// A move from lastPoint beyond a third of the screen changes level along the dominant
		// axis. On a 240-wide screen that needs more than 80 pixels; right or down goes forward.
		if (Math.abs(dx) > getWidth()/3 || Math.abs(dy) > getHeight()/3) {
			pointer.lastPoint.setPosition(x, y);
			if (Math.abs(dx) > Math.abs(dy)) {
				if (dx > 0)
					level++;
				else
					level--;
			}else {
				if (dy > 0)
					level++;
				else 
					level--;
			}
			loadLevelImage();
		}
		repaint();
	}
	protected final void keyPressed(int keyCode) {
		if (keyCode == Canvas.KEY_NUM4 || keyCode == previousScreen.getKeyCodes().keyLeft) {
			level--;
			loadLevelImage();
		}
		if (keyCode == Canvas.KEY_NUM6 || keyCode == previousScreen.getKeyCodes().keyRight) {
			level++;
			loadLevelImage();
		}
		if (keyCode == previousScreen.getKeyCodes().keyClear) {
			midlet.setCurrent(previousScreen);
			return;
		}
		repaint();
		
	}
	public final void run() {
		// While the pointer is held the loop only sleeps. After release, each 20 ms step removes a
		// fifth of the offset (100, 80, 64, ...) while either axis exceeds 5, then steps by 1
		// until both reach 0.
		while (offset.x != 0 || offset.y != 0) {
			try {
				scrolling = true;
				if (!pointer.pressed) {
					if (Math.abs(offset.x) > 5 || Math.abs(offset.y) > 5) {
						offset.x -= offset.x / 5;
						offset.y -= offset.y / 5;
					}else {
						if (offset.x > 0)
							offset.x--;
						if (offset.x < 0)
							offset.x++;
						if (offset.y > 0)
							offset.y--;
						if (offset.y < 0)
							offset.y++;
					}
					serviceRepaints();
					repaint();
				}
				Thread.sleep(20);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// Cleared so the next release can start a new thread.
		scrolling = false;
	}
}
