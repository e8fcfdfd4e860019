package unnamed;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Grid of equal frames cut from one image; frame size is the image size divided by columns and
 * rows, so both must be non-zero.
 */
public class SpriteSheet {
	private Image image;
	private int columns;
	private int rows;
	
	public SpriteSheet(Image img, int columns, int rows) {
		image = img;
		this.columns = columns;
		this.rows = rows;
	}
	
	public final int getFrameWidth() {
		return image.getWidth() / columns;
	}
	public final int getFrameHeight() {
		return image.getHeight() / rows;
	}
	public final int getColumns() {
		return columns;
	}
	public final int getRows() {
		return rows;
	}
	
	public final void drawFrame(Graphics g, int x, int y, int column, int row) {
		drawFrameTransformed(g, x, y, column, row, 0);
	}
	public final void drawFrameTransformed(Graphics g, int x, int y, int column, int row, int tr) {
		// Integer division drops leftover pixels, e.g. a 100-pixel-wide image with 3 columns gives
		// 33-pixel frames and ignores the last pixel.
		int w = image.getWidth() / columns;
		int h = image.getHeight() / rows;
		g.drawRegion(image, column*w, row*h, w, h, tr, x, y, 0);
	}

	public SpriteSheet() {}
	
	// **************************************************************

	/**
	 * Reads a single-byte text resource, skipping carriage returns and
	 * mapping bytes 192-255 to Cyrillic letters.
	 * @param resName text resource to read
	 * @return contents of text file, or null on error
	 */
	public static String readResourceText(String resName) {
        InputStream in = null;
        int ch = 0;
        
        try {
			Object o = new Object();
			in = o.getClass().getResourceAsStream(resName);
			StringBuffer sb = new StringBuffer();
			
			// A missing resource leaves in null, so read() throws and the method returns null
			// through the catch block.
			while ( (ch = in.read()) != -1) {
				// Carriage returns are dropped so CRLF files split on '\n' alone.
				if (ch == 13) // return
					continue;
				if (ch >= 192 && ch <= 255)
					ch = ch + 848;
				sb.append((char)ch);
			}
			in.close();
			return(sb.toString());
		}
		catch( Exception e ) {
			System.out.println("ERROR in getStr: " + e);
			
			if( in != null )
				try {
					in.close();
				} catch(Exception ex){}
			return( null );
		}
	}
	
	/**
	 * Returns list of strings that were delimited by the given character.
	 * @param str string to split
	 * @param delim delimiter
	 * @return Vector of strings
	 */
	private static Vector split(String str, char delim) {
		Vector pieces = new Vector();

		int i = 0;
		int start, end;
		// Runs of delimiters and leading or trailing delimiters yield no empty pieces, e.g.
		// ",,a,,b," gives "a" and "b".
		while (i < str.length()) {
			while (i < str.length() && str.charAt(i) == delim)
				i++;
			start = i;
			while (i < str.length() && str.charAt(i) != delim)
				i++;
			end = i;
			if (start < end)
				pieces.addElement(str.substring(start, end));
		}

		return (pieces);
	}

	/**
	 * Returns list of strings that were delimited by the given character.
	 * @param str string to split
	 * @param delim delimiter
	 * @return String array
	 */
	public static String[] splitStrings(String str, char delim) {
		Vector tokens = split(str, delim);
		String[] result = new String[tokens.size()];
		tokens.copyInto(result);
		return (result);
	}

	/**
	 * Returns list of 'int' numbers that were delimited by the given character.
	 * @param str string to split
	 * @param delim delimiter
	 * @return int array
	 */
	public static int[] splitInts(String str, char delim) {
		Vector tokens = split(str, delim);
		
		int[] result = new int[tokens.size()];
		for (int i = 0; i < result.length; ++i)
			result[i] = Integer.parseInt((String) tokens.elementAt(i));
		
		return (result);
	}
	
}
