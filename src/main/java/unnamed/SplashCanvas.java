/*
 * Shows a scaled splash image for about two seconds, ignoring input, then a language menu built
 * from the comma-separated list in "/languages.txt". A thread counts frames and clears the image
 * to end the splash. Choosing a language loads its text file and opens the main menu.
 */
package unnamed;

import diamond.Main;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashCanvas extends MenuScreen implements Runnable {
	private Main midlet;
	private Image splashImage;
	private int frameCounter = 0;
	
	public SplashCanvas(Main midlet) {
		super();
		// Any setup failure is printed; if the image never loads, splashImage stays null and the
		// menu shows at once.
		try {
			setFullScreenMode(true);
			this.midlet = midlet;
			String[] languages = SpriteSheet.splitStrings(SpriteSheet.readResourceText("/languages.txt"), ',');
			initMenu(midlet.getFont(), languages, "SELECT", null);
			// The image is scaled to fixed fractions of the screen width and height.
			splashImage = Level.scaleImage(Image.createImage("/splash.png"),(int) (getWidth() / 1.03004f), (int)( getHeight() / 3.55555f));
			Thread t = new Thread(this);
			t.start();
			repaint();
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	protected final void paint(Graphics g) {
		int w = getWidth();
		int h = getHeight();
		midlet.paintBackground(g, w, h);
		// While the image is set, the menu and soft keys are hidden.
		if (splashImage != null) {
			g.drawImage(splashImage, w/2, h/2, Graphics.VCENTER|Graphics.HCENTER);
		} else
			super.paint(g);
	}
	protected final void pointerPressed(int x, int y) {
		if (splashImage != null)
			return;
		super.pointerPressed(x, y);
	}
	protected final void pointerDragged(int x, int y) {
		if (splashImage != null)
			return;
		super.pointerDragged(x, y);
	}
	protected final void keyPressed(int keyCode) {
		// Input is ignored until the splash ends.
		if (splashImage != null)
			return;
		super.keyPressed(keyCode);
		if (keyCode == keys.keySoftLeft || keyCode == keys.keySoftRight || keyCode == Canvas.KEY_NUM5) {
			// The selected label picks the text file, so "English" loads "/english.txt".
			midlet.setLanguage("/" + getSelectedText().toLowerCase() + ".txt");
			midlet.setCurrent(new MainMenu(midlet));
			return;
		}
		repaint();
		
	}
	public final void run() {
		while(true) {
			frameCounter++;
			// Breaks on the 31st pass, after 30 sleeps of 66 ms, about 2 seconds.
			if (frameCounter > 30) {
				splashImage = null;
				repaint();
				break;
			}
			try{Thread.sleep(1000/15);} catch(Exception e){}
		}
	}
}
