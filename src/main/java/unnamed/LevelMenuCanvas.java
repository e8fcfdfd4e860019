/*
 * Lists "LEVEL n" entries for the playable levels and starts a game at the chosen one. Clear
 * returns to the main menu.
 */
package unnamed;

import diamond.Main;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class LevelMenuCanvas extends MenuScreen {
	private Main midlet;
	private MainMenu previousScreen;
	
	public LevelMenuCanvas(Main midlet, MainMenu previousScreen) {
		super();
		setFullScreenMode(true);
		this.midlet = midlet;
		this.previousScreen = previousScreen;
		int count = midlet.getLevelsCount();
		// Entries are limited to the smaller of total and available levels; 10 levels with 3
		// available gives 3 entries.
		if (midlet.getAvailableLevels() < count)
			count = midlet.getAvailableLevels();
		String labels[] = new String[count];
		for (int i = 0; i < labels.length; i++)
			labels[i] = midlet.getGameText().getString("LEVEL") + " " + (i+1);
		
		initMenu(midlet.getFont(), labels, midlet.getGameText().getString("SELECT"), midlet.getGameText().getString("BACK"));
	}
	public final void reset() {
		previousScreen = null;
	}
	
	protected final void paint(Graphics g) {
		int w = getWidth();
		int h = getHeight();
		midlet.paintBackground(g, w, h);
		super.paint(g);
	}
	protected final void keyPressed(int keyCode) {
		super.keyPressed(keyCode);
		// Key 5 or either soft key selects; a tap in either soft-key area also arrives here
		// through keyPressed.
		if (keyCode == Canvas.KEY_NUM5 || keyCode == previousScreen.getKeyCodes().keySoftLeft || keyCode == keys.keySoftRight) {
			// The main menu is reset and released before the game screen is built; loadLevel
			// receives the 1-based level number.
			previousScreen.reset();
			previousScreen = null;
			GameScreen gScreen = new GameScreen(midlet, midlet.loadLevel(getSelectedIndex()+1));
			midlet.setCurrent( gScreen );
			gScreen.startGame();
			return;
		}
		if (keyCode == previousScreen.getKeyCodes().keyClear) {
			midlet.setCurrent(previousScreen);
			return;
		}
		repaint();
		
	}
}
