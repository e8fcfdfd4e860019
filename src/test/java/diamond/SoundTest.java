package diamond;

import static diamond.Phone.*;
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/** Sounds play through the audio stand-in while sound is on, and none are made when it is off. */
public class SoundTest {

	@Test
	public void selectAndRunsPlayWhileSoundIsOnAndNothingPlaysWhenItIsOff() throws Exception {
		PrintStream console = System.out;
		ByteArrayOutputStream played = new ByteArrayOutputStream();
		// Each started sound prints a line to standard output, so the output is captured and
		// searched.
		System.setOut(new PrintStream(played, true));
		try {
			new Phone().toMainMenu();
			Object game = startGame();
			waitFor("a still board", () -> still(game));
			played.reset();
			key(SELECT);
			waitFor("the select sound", () -> played.toString().contains("playing 800 frames"));

			// a run of three plays the lightning, more the blast
			int score = number(game, "score");
			key(SELECT);
			playUntil("a run clears", game, () -> number(game, "score") > score);
			waitFor("the lightning or the blast", () -> played.toString().matches("(?s).*playing (1200|1600) frames.*"));

			// leaving the game releases the sounds
			key(SOFT1);
			waitForScreen("MainMenu");
			assertNull(get(game, "selectSound"));

			keys(UP, UP, SELECT);
			waitForScreen("OptionsCanvas");
			keys(SELECT, SOFT2);
			waitForScreen("MainMenu");
			keys(DOWN, DOWN);
			Object quiet = startGame();
			// With sound off the game loads no sounds at all.
			assertNull(get(quiet, "selectSound"));
			waitFor("a still board", () -> still(quiet));
			played.reset();
			key(SELECT);
			assertTrue((Boolean) call(get(quiet, "board"), "isSelecting"));
			Thread.sleep(200);
			// No line from the null mixer means nothing was played.
			assertFalse(played.toString(), played.toString().contains("Null audio"));
		} finally {
			// Restores the console even when the test fails.
			System.setOut(console);
		}
	}
}
