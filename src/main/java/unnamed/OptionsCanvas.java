/*
 * Two-item menu that toggles sound and vibration on the midlet. Each label is the setting's text
 * plus its ON or OFF text, rebuilt after every toggle.
 */
package unnamed;

import diamond.Main;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

final class OptionsCanvas extends MenuScreen {
	private Main midlet;
	private MainMenu previousScreen;

	public OptionsCanvas(Main midlet, MainMenu previousScreen) {
		this.midlet = midlet;
		this.previousScreen = previousScreen;
		String[] options = new String[]{midlet.getGameText().getString("SOUND") + " "+ midlet.getGameText().getString(midlet.getSound()?"ON":"OFF"),
												midlet.getGameText().getString("VIBRATE")+ " "+
												midlet.getGameText().getString(midlet.getVibrate()?"ON":"OFF")};
		initMenu(midlet.getFont(), options, midlet.getGameText().getString("SELECT"), midlet.getGameText().getString("BACK"));
	}
	protected final void paint(Graphics g) {
		int w = getWidth();
		int h = getHeight();
		midlet.paintBackground(g, w, h);
		super.paint(g);
	}
	protected final void keyPressed(int keyCode) {
		// The superclass call moves the selection before a select key acts on it.
		super.keyPressed(keyCode);
		// A soft key or key 5 flips the selected setting and rewrites its label from the new
		// value, for example "SOUND OFF" after turning sound off.
		if (keyCode == previousScreen.getKeyCodes().keySoftRight || keyCode == previousScreen.getKeyCodes().keySoftLeft || keyCode == Canvas.KEY_NUM5) {
			int i = getSelectedIndex();
			if (i == 0) {
				midlet.setSound(!midlet.getSound());
				setItem(0, midlet.getGameText().getString("SOUND")+" "+midlet.getGameText().getString(midlet.getSound()?"ON":"OFF") );
			}
			if (i == 1) {
				midlet.setVibrate(!midlet.getVibrate());
				setItem(1, midlet.getGameText().getString("VIBRATE")+" "+midlet.getGameText().getString(midlet.getVibrate()?"ON":"OFF") );
			}
		}
		if (keyCode == previousScreen.getKeyCodes().keyClear) {
			midlet.setCurrent(previousScreen);
			return;
		}
		// Repaints after any other key so selection moves and toggled labels appear.
		repaint();
	}
}
