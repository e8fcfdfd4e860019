package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont {
    private int currentRow = 0;
    private Image image;
    private char[] charMap;
    // Start x of each glyph in the image; a glyph's width is the gap to the next entry
    private int[] charCoords;
    private int lineCount;
    private int spaceWidth;

    public BitmapFont(String cfg) {
        try {
            ConfigFile config = ConfigFile.load(cfg);

            this.image = Image.createImage(config.getString("IMG"));

            this.lineCount = config.getInt("LINES");
            this.spaceWidth = config.getInt("SPACE");

            this.charMap = config.getString("CHARS").toCharArray();
            this.charCoords = SpriteSheet.splitInts(config.getString("COORDS"), ',');
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final void setRow(int row) {
        // Valid rows run from 0 to lineCount inclusive, because the image holds lineCount + 1
        // rows. Out-of-range values are ignored and the current row is kept.
        if (row < 0 || row > this.lineCount) {
            return;
        }

        this.currentRow = row;
    }

    private int indexOfChar(char c) {
        for (int i = 0; i < this.charMap.length; i++) {
            if (this.charMap[i] == c) return i;
        }

        return -1;
    }

    public final void drawString(Graphics graphics, String str, int x, int y, int anchor) {
        int length = str.length();
        int cx = x;
        int cy = y;

        // LEFT and TOP need no shift.
        if ((anchor & Graphics.RIGHT) != 0) cx -= stringWidth(str);
        if ((anchor & Graphics.BOTTOM) != 0) cy -= getLineHeight();
        if ((anchor & Graphics.HCENTER) != 0) cx -= stringWidth(str) >> 1;
        if ((anchor & Graphics.VCENTER) != 0) cy -= getLineHeight() >> 1;
        if ((anchor & Graphics.BASELINE) != 0) cy -= getLineHeight() + 1;

        // The image holds lineCount + 1 rows of glyphs, one per style
        int rowHeight = image.getHeight() / (this.lineCount + 1);
        int row = currentRow * rowHeight;

        for (int i = 0; i < length; i++) {
            char c = str.charAt(i);

            if (c == ' ') {
                cx += spaceWidth;
            } else {
                int charIndex = indexOfChar(c);

                if (charIndex == -1) {
                    // Unknown character: draw a placeholder box
                    graphics.setColor(0xFFFFFF);
                    graphics.drawRect(cx, cy, 5, rowHeight);
                    cx += 5 + 2;
                } else {
                    int startX = charCoords[charIndex];
                    // charCoords must hold one more entry than charMap so that the last glyph has
                    // an end. For example, COORDS "0,6,11" gives the first glyph width 6 and the
                    // second width 5.
                    int charW = charCoords[charIndex + 1] - startX;

                    graphics.drawRegion(this.image, startX, row, charW, rowHeight, 0, cx, cy, 0);

                    cx += charW;
                }
            }
        }
    }

    /**
     * A space uses spaceWidth rather than the coordinate table. Characters missing from the map
     * count as wide as the placeholder box drawString draws for them.
     */
    public final int charWidth(char c) {
        if (c == ' ') return spaceWidth;
        int index = indexOfChar(c);
        if (index == -1) return 5 + 2;
        return charCoords[index + 1] - charCoords[index];
    }

    public final int getLineHeight() {
        // Line height is one glyph row plus 3 pixels of spacing. For example, an image 40 pixels
        // high with LINES 3 gives rows of 10 and a line height of 13.
        return (image.getHeight() / (this.lineCount + 1)) + 3;
    }

    public final int stringWidth(String str) {
        int len = str.length();
        int width = 0;

        for (int i = 0; i < len; i++) {
            char c = str.charAt(i);
            width += charWidth(c);
        }

        return width;
    }
}
