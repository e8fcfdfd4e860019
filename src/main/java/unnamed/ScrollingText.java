/*
 * Wraps the text into lines no wider than the window when built. paint then draws, from scrollY,
 * the lines that fit wholly inside the window. scroll shifts that start only while the text stays
 * within set limits.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ScrollingText {
	private Vector lines = new Vector();
	private BitmapFont font;
	private int originX;
	private int viewTop;
	private int viewWidth;
	private int viewHeight;
	private boolean centered = false;
	private int scrollY;
	
	public ScrollingText(String text, int x, int y, int windowWidth, int windowHeight, BitmapFont font) {
		this.font = font;
		originX = x;
		viewTop = y;
		viewWidth = windowWidth;
		viewHeight = windowHeight;
		// Removing carriage returns lets CRLF text break on its newlines alone.
		text = stripCarriageReturns(text);
		wrapInto(text, lines);
		// Scrolling starts with the first line at the window top.
		scrollY = y;
	}
	
	private static String stripCarriageReturns(String text) {
		StringBuffer buffer = new StringBuffer(text);
		int i = 0;
		while (i < buffer.length()) {
			if (buffer.charAt(i) == '\r') {
				buffer.deleteCharAt(i);
				continue;
			}
			i++;
		}

		return buffer.toString();
	}
	
	/**
	 * Breaks at the last space before the width is passed unless that space starts the line,
	 * otherwise mid-word; a newline always ends the line, and empty lines are dropped.
	 */
	private void wrapInto(String text, Vector lines) {
		int lineWidth = 0;
		int lineStart = 0;
		int lastSpace = -1;
		int pos = 0;

		while (pos < text.length()) {
			char chr = text.charAt(pos);
			if (chr == ' ') {
				lastSpace = pos;
			}

			if (chr != '\n' && lineWidth + font.charWidth(chr) <= viewWidth) {
				lineWidth += font.charWidth(chr);
				pos++;
				continue;
			}

			String line;
			// A space at lineStart cannot split, since that would give an empty line, so the break
			// falls mid-word at pos and the current char begins the next line.
			if (lastSpace > lineStart && chr != '\n') {
				line = text.substring(lineStart, lastSpace);
				if (line.length() > 0) {
					lines.addElement(line);
				}

				// The next line begins at the space itself, which is drawn and counted in its
				// width.
				pos = lastSpace;
			} else {
				line = text.substring(lineStart, pos);
				if (line.length() > 0) {
					lines.addElement(line);
				}
			}

			lastSpace = -1;
			lineWidth = 0;
			// The newline itself is skipped so it is never drawn.
			if (chr == '\n') {
				++pos;
			}

			lineStart = pos;
		}

		// Whatever is left after the last break becomes the final line.
		if (lineStart < text.length()) {
			lines.addElement(text.substring(lineStart, text.length()));
		}
	}
	
	public final void paint(Graphics g) {
		int yOff = scrollY;

		for (int i = 0; i < lines.size(); i++) {
			// Lines above the window are skipped but still advance yOff; drawing stops at the
			// first line that would cross the bottom.
			if (yOff >= viewTop) {
				if (yOff + font.getLineHeight() > viewHeight + viewTop) {
					break;
				}
				
				String line = (String)lines.elementAt(i);
				int x = 0;
				if (centered) {
					// Subtraction binds tighter than the shift, so this halves the free width.
					x = viewWidth - font.stringWidth(line) >> 1;
				}
				
				font.drawString(g, line, x + originX, yOff, 0);
			}
			
			yOff += font.getLineHeight();
		}
	}
	
	public final void scroll(int yOffset) {
		int newScrollY = yOffset + scrollY;
		// Text taller than the window may scroll while its top stays at or above the window top
		// and its end reaches at least one line short of the bottom; e.g. 20 lines of 10 pixels in
		// a 100-pixel window at top 0 allow scrollY from -110 to 0.
		if (font.getLineHeight() * lines.size() > viewHeight) {
			if (newScrollY <= viewTop && font.getLineHeight() * lines.size() + newScrollY >= viewHeight + viewTop - font.getLineHeight()) {
				scrollY = newScrollY;
			}
		} else if (newScrollY >= viewTop && newScrollY + font.getLineHeight() * lines.size() < viewHeight + viewTop) {
			scrollY = newScrollY;
		}
	}
	
	public final void center(boolean center) {
		centered = true;
	}
}
