package diamond;

import static diamond.Phone.*;
import static org.junit.Assert.*;

import java.lang.reflect.Array;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the jobs rest on, run on the game's classes as the running MIDlet loaded them. */
public class RulesTest {

	@BeforeClass
	public static void start() throws Exception {
		new Phone();
		waitForScreen("SplashCanvas");
	}

	/** A board whose kinds are (x + 2y) % 6, with no run of three, but where the rows give others. */
	private static Object board(String... rows) throws Exception {
		Object sheets = Array.newInstance(gameClass("unnamed.SpriteSheet"), 6);
		for (int i = 0; i < 6; i++)
			Array.set(sheets, i, create("unnamed.SpriteSheet", Image.createImage(150, 30), 5, 1));
		Object board = create("unnamed.GameBoard", sheets, sheets, sheets);
		call(board, "setEffectImage", Array.get(sheets, 0));
		Object[] tiles = (Object[]) get(board, "tiles");
		for (int i = 0; i < 49; i++) {
			int x = i % 7, y = i / 7;
			char c = y < rows.length ? rows[y].charAt(x) : '.';
			// Row 0 is 0 1 2 3 4 5 0 and row 1 is 2 3 4 5 0 1 2, so no kind repeats in a line;
			// letters give kinds 6 and up, apart from these.
			int kind = c == '.' ? (x + 2 * y) % 6 : c - 'a' + 6;
			Object sheet = Array.get(sheets, 0);
			tiles[i] = create("unnamed.Tile", kind, sheet, sheet, sheet, x, y, 32, 32);
		}
		return board;
	}

	@Test
	public void resolveScoresRowsAndColumnsAndEachRunOnce() throws Exception {
		Object board = board(
				".......",
				".....b.",
				".....b.",
				"aaa..b.",
				".....b.");
		// A row of three and a column of four score their tile counts.
		assertEquals(3 + 4, call(board, "resolve"));
		// rows record a run's first tile, columns its last; the column comes later
		Object at = call(board, "getMatchPos");
		assertEquals(5, number(at, "x"));
		assertEquals(4, number(at, "y"));
		// the runs stay on the board while they clear, but score no more
		assertEquals(0, call(board, "resolve"));

		assertEquals(0, call(board(), "resolve"));
		// One row of five scores 5, not as overlapping runs of three.
		assertEquals(5, call(board(".aaaaa."), "resolve"));
	}

	@Test
	public void bonusRepeatsItsLastStepPastTheEndOfTheTable() throws Exception {
		Class game = gameClass("unnamed.GameScreen");
		int[] table = {5, 10, 15, 20};
		// Below three nothing; three to six read the table; longer runs pay the last step and
		// count on from four less: 11 gives 20 + (7 gives 20 + 5).
		assertEquals(0, call(game, "calcBonus", 2, table));
		assertEquals(5, call(game, "calcBonus", 3, table));
		assertEquals(20, call(game, "calcBonus", 6, table));
		assertEquals(20 + 5, call(game, "calcBonus", 7, table));
		assertEquals(20 + 20 + 5, call(game, "calcBonus", 11, table));
	}

	@Test
	public void progressBarIsExhaustedOnlyPastItsCapacity() throws Exception {
		// A capacity of 2 allows two spends; the third exhausts it, and one more capacity undoes
		// that.
		Object bar = create("unnamed.ProgressBar", 2);
		call(bar, "spend");
		call(bar, "spend");
		assertFalse((Boolean) call(bar, "isExhausted"));
		call(bar, "spend");
		assertTrue((Boolean) call(bar, "isExhausted"));
		call(bar, "addCapacity", 1);
		assertFalse((Boolean) call(bar, "isExhausted"));
	}

	@Test
	public void configFileSplitsAtTheFirstEqualsAndReadsHexWithTheTopBitSet() throws Exception {
		// Keys and values are trimmed, a line without '=' is no pair, and a later N replaces an
		// earlier one.
		Object config = create("unnamed.ConfigFile", " KEY = a=b \nno pair\nALL=FFFFFFFF\nTOP=80FFFFFF\nN=12\nN=13");
		assertEquals("a=b", call(config, "getString", "KEY"));
		assertNull(call(config, "getString", "no pair"));
		// FFFFFFFF reads as -1 instead of overflowing.
		assertEquals(-1, call(config, "getHex", "ALL"));
		assertEquals(0x80FFFFFF, call(config, "getHex", "TOP"));
		assertEquals(13, call(config, "getInt", "N"));
		// the shipped settings read the same way
		assertEquals(0x80FFFFFF, call(call(gameClass("unnamed.ConfigFile"), "load", "/setting.txt"), "getHex", "SQUARE_COLOR"));
	}

	@Test
	public void splitDropsEmptyPieces() throws Exception {
		Class sheet = gameClass("unnamed.SpriteSheet");
		// Empty pieces, at the ends or between separators, are dropped.
		assertArrayEquals(new String[] {"a", "b"}, (String[]) call(sheet, "splitStrings", ",,a,,b,", ','));
		assertArrayEquals(new int[] {1, 22, 3}, (int[]) call(sheet, "splitInts", "1,22,,3", ','));
		assertArrayEquals(new String[] {"English"}, (String[]) call(sheet, "splitStrings", call(sheet, "readResourceText", "/languages.txt"), ','));
	}

	/**
	 * A wrap that never ends fails after ten seconds instead of hanging the run.
	 */
	@Test(timeout = 10000)
	public void scrollingTextWrapsAtSpacesMidWordAndAtNewlines() throws Exception {
		// glyphs are 6 pixels wide and a space 4, so 40 pixels hold six letters; a word too long
		// for a line after its space is broken mid-word
		Object text = create("unnamed.ScrollingText", "ab cd\r\n\naaaa bbbb\nabcdefghij\na bbbbbbbbbb", 0, 0, 40, 200, call(midlet(), "getFont"));
		Vector lines = (Vector) get(text, "lines");
		// The empty line is dropped, and a space broken at starts the next line: " bbbbbb" is 4 +
		// 36 = 40 pixels, exactly the width.
		assertEquals("[ab cd, aaaa,  bbbb, abcdef, ghij, a,  bbbbbb, bbbb]", lines.toString());
	}

	@Test
	public void menuListTouchCountsTheRowsScrolledAway() throws Exception {
		String[] items = new String[30];
		java.util.Arrays.fill(items, "a");
		Object menu = create("unnamed.MenuList", (Object) items);
		call(menu, "setFont", call(midlet(), "getFont"));
		call(menu, "setSelected", 20);
		call(menu, "paint", Image.createImage(WIDTH, HEIGHT).getGraphics(), 0, 0, WIDTH, HEIGHT);
		// the selected item is painted in the middle row
		int line = (Integer) call(call(midlet(), "getFont"), "getLineHeight");
		// The middle row, one pixel in; with 10-pixel lines, 220 / 10 / 2 = 11 and y = 111.
		assertEquals(20, call(menu, "indexAt", HEIGHT / line / 2 * line + 1, 0, HEIGHT));
	}
}
