package diamond;

import static diamond.Phone.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Playing a level, winning, losing, the gallery and help, as a player does. */
public class PlayJobsTest {

	@Test
	public void playMovesSwapsScoresPausesAndLeaves() throws Exception {
		new Phone().toMainMenu();
		Object game = startGame();
		Object board = get(game, "board");
		Object cursor = call(board, "getCursor");
		// From the top-left cell: right, 6 and 4 give x 1; down, 2, 8 and 8 give y 2.
		keys(RIGHT, DOWN, '6', '2', '4', '8', '8');
		assertEquals(1, number(cursor, "x"));
		assertEquals(2, number(cursor, "y"));

		// select, then a move swaps the two tiles
		waitFor("a still board", () -> still(game));
		Object[] tiles = (Object[]) get(board, "tiles");
		Object left = tiles[2 * 7 + 1], right = tiles[2 * 7 + 2];
		// The two tiles take each other's cells as soon as the move key is taken.
		keys(SELECT, RIGHT);
		assertEquals(2, number(left, "cellX"));
		assertEquals(1, number(right, "cellX"));

		// a touch on a cell and a drag to the left swaps too
		waitFor("a still board", () -> still(game));
		left = tiles[4 * 7 + 3];
		right = tiles[4 * 7 + 4];
		int[] from = cellCentre(game, 4, 4), to = cellCentre(game, 3, 4);
		drag(from[0], from[1], to[0], to[1]);
		assertEquals(4, number(left, "cellX"));
		assertEquals(3, number(right, "cellX"));

		// a run of three clears and pays the first bonuses of ADD_SCORE and ADD_TIME
		int score = number(game, "score");
		int time = number(get(game, "timer"), "capacity");
		// At least, since one move can clear more than one run.
		playUntil("the score grows", game, () -> number(game, "score") >= score + 5);
		assertTrue(number(get(game, "timer"), "capacity") >= time + 10);

		// SOFT2 pauses and resumes, even while the game waits for its frame to be painted; so does a
		// touch on the bottom right
		display().getDisplay().callSerially(() -> {
			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
			}
		});
		key(SOFT2);
		assertFalse((Boolean) get(game, "running"));
		int used = number(get(game, "timer"), "used");
		Thread.sleep(200);
		// Paused, the used time must not grow.
		assertEquals(used, number(get(game, "timer"), "used"));
		touch(WIDTH - 5, HEIGHT - 5);
		assertTrue((Boolean) get(game, "running"));
		waitFor("the timer to run", () -> number(get(game, "timer"), "used") > used);

		// the phone pausing and resuming the MIDlet keeps the game
		MIDletBridge.getMIDletAccess().pauseApp();
		MIDletBridge.getMIDletAccess().startApp();
		sync();
		assertSame(game, screen());

		// a touch on the bottom left leaves for the main menu, as SOFT1 does
		touch(5, HEIGHT - 5);
		waitForScreen("MainMenu");
		startGame();
		key(SOFT1);
		waitForScreen("MainMenu");
	}

	@Test
	public void winningShowsThePictureThenOpensAndSavesTheNextLevel() throws Exception {
		Phone phone = new Phone();
		phone.toMainMenu();
		Object game = startGame();
		playUntil("the level is won", game, () -> (Boolean) call(game, "isTargetReached"));
		waitFor("the tiles to fall away", () -> (Boolean) call(get(game, "board"), "isEmpty"));
		// The top-left pixel of loadBackground for level 1 at the screen size.
		int picture = pixel(call(game.getClass(), "loadBackground", 1, WIDTH, HEIGHT));
		waitFor("the level's picture", () -> pixel(get(game, "background")) == picture);
		key(SELECT);
		waitFor("the next level", () -> number(get(game, "level"), "levelNumber") == 2 && (Boolean) get(game, "running"));
		// Winning saves at once: level 2 is open and sound and vibration stay on.
		assertArrayEquals(new Object[] {true, true, 2}, phone.settings());

		key(SOFT1);
		waitForScreen("MainMenu");
		key(SELECT);
		waitForScreen("LevelMenuCanvas");
		key(UP);
		assertEquals("Level 2", call(screen(), "getSelectedText"));
		keys(SOFT2, DOWN, SELECT);
		waitForScreen("LevelMapCanvas");
		// The gallery opens on level 1, the one passed level.
		assertEquals(1, get(screen(), "level"));
		assertNotNull(get(screen(), "levelImage"));
		key(SOFT2);
		waitForScreen("MainMenu");

		// after the last level a key returns to the main menu, and the gallery shows its picture
		call(midlet(), "setAvailableLevel", 3);
		keys(UP, SELECT);
		waitForScreen("LevelMenuCanvas");
		keys(UP, SELECT);
		waitFor("the last level", () -> "GameScreen".equals(screenName()) && (Boolean) get(screen(), "running"));
		Object last = screen();
		playUntil("the last level is won", last, () -> (Boolean) call(last, "isTargetReached"));
		waitFor("the tiles to fall away", () -> (Boolean) call(get(last, "board"), "isEmpty"));
		key(SELECT);
		waitForScreen("MainMenu");
		keys(DOWN, SELECT);
		waitForScreen("LevelMapCanvas");
		// Three rights stop at level 3: the gallery goes no further than the last passed level.
		keys(RIGHT, RIGHT, RIGHT);
		assertEquals(3, get(screen(), "level"));
	}

	@Test
	public void losingShowsTheScoresThenAKeyRestartsTheLevel() throws Exception {
		new Phone().toMainMenu();
		Object game = startGame();
		Object timer = get(game, "timer");
		waitFor("the time to run out", 120, () -> lost(game));
		assertFalse((Boolean) call(game, "isTargetReached"));
		// Painting into an image reads the lose screen without the display.
		Image screen = Image.createImage(WIDTH, HEIGHT);
		call(game, "paint", screen.getGraphics());
		assertEquals("the lose screen is black", 0xFF000000, pixel(screen));
		key(SELECT);
		waitFor("the level to restart", () -> restarted(game));
		// the board's own runs may already have scored a little
		assertTrue(number(game, "score") < 150);
		assertEquals(1, number(get(game, "level"), "levelNumber"));
		// The restart makes a new timer, barely used.
		assertNotSame(timer, get(game, "timer"));
		assertTrue(number(get(game, "timer"), "used") < 40);
		assertTrue(number(get(game, "timer"), "capacity") >= 800);
	}

	@Test
	public void galleryShowsPassedLevelsOnly() throws Exception {
		new Phone().toMainMenu();
		call(midlet(), "setAvailableLevel", 3);
		keys(DOWN, SELECT);
		waitForScreen("LevelMapCanvas");
		assertEquals(1, get(screen(), "level"));
		// 6 moves on as RIGHT does, and 4 back as LEFT does; back stops at level 1.
		keys(RIGHT, '6');
		assertEquals(2, get(screen(), "level"));
		keys(LEFT, '4', '4');
		assertEquals(1, get(screen(), "level"));
		// A drag to the left goes back and stops at level 1; a drag to the right goes on to level
		// 2.
		drag(WIDTH - 10, HEIGHT / 2, 10, HEIGHT / 2);
		assertEquals(1, get(screen(), "level"));
		drag(10, HEIGHT / 2, WIDTH - 10, HEIGHT / 2);
		assertEquals(2, get(screen(), "level"));
		assertNotNull(get(screen(), "levelImage"));
		key(SOFT2);
		waitForScreen("MainMenu");
	}

	@Test
	public void helpScrollsItsTextAndBackReturns() throws Exception {
		new Phone().toMainMenu();
		keys(DOWN, DOWN, SELECT);
		waitForScreen("HelpScreen");
		Object text = get(screen(), "text");
		int top = number(text, "scrollY");
		// More than 15 lines, so the text is long enough to scroll.
		assertTrue(((java.util.Vector) get(text, "lines")).size() > 15);
		key(UP);
		assertEquals(top, number(text, "scrollY"));
		keys(DOWN, '8');
		int line = (Integer) call(call(midlet(), "getFont"), "getLineHeight");
		// Down and 8 each scroll the text up by one line.
		assertEquals(top - 2 * line, number(text, "scrollY"));
		key('2');
		assertEquals(top - line, number(text, "scrollY"));
		drag(WIDTH / 2, HEIGHT / 2, WIDTH / 2, HEIGHT / 2 - 30);
		// Dragging 30 pixels up scrolls 30 pixels; the midpoint splits it into two steps of 15.
		assertEquals(top - line - 30, number(text, "scrollY"));
		key(SOFT2);
		waitForScreen("MainMenu");
	}
}
