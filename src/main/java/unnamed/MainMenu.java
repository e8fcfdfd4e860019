/*
 * Main menu canvas with five localized entries. On the 5 key or either soft key it opens the
 * start, gallery, help or options screen with itself as the screen to return to, or shuts the game
 * down.
 */
package unnamed;

import diamond.Main;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class MainMenu extends MenuScreen {
	private Main game;
	
	public MainMenu(Main game) {
		this.game = game;

		try {
			setFullScreenMode(true);
			String[] menuItems = new String[]{game.getGameText().getString("START"), game.getGameText().getString("GALLERY"), game.getGameText().getString("HELP"), game.getGameText().getString("OPTIONS"), game.getGameText().getString("EXIT")};
			super.initMenu(game.getFont(), menuItems, game.getGameText().getString("SELECT"), null);
		} catch (Exception error) {
			// A failure here is only printed, and the constructor still completes.
			error.printStackTrace();
		}
	}
	
	public final KeyCodes getKeyCodes() {
		return keys;
	}
	
	protected final void paint(Graphics g) {
		int width = getWidth();
		int height = getHeight();
		game.paintBackground(g, width, height);
		super.paint(g);
	}
	
	protected final void keyPressed(int keyCode) {
		super.keyPressed(keyCode);
		// The 5 key is accepted as select besides both soft keys.
		if (keyCode == Canvas.KEY_NUM5 || keyCode == keys.keySoftLeft || keyCode == keys.keySoftRight) {
			int selected = getSelectedIndex();
			// Indices follow the order of menuItems built in the constructor.
			if (selected == 0) {
				game.setCurrent(new LevelMenuCanvas(game, this));
				return;
			}

			if (selected == 1) {
				game.setCurrent(new LevelMapCanvas(game, this));
				repaint();
			}

			if (selected == 2) {
				game.setCurrent(new HelpScreen(game, this));
				return;
			}
			
			if (selected == 3) {
				game.setCurrent(new OptionsCanvas(game, this));
				return;
			}
			
			if (selected == 4) {
				game.destroy();
				return;
			}
		}

		// Reached by every key except those that return above, so the menu redraws after
		// navigation.
		repaint();
	}
}
