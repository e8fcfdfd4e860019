/*
 * Drives the game in MicroEmulator through the Phone helpers, pressing keys and touching the
 * screen as a player does. It checks which screen is current and reads the game's private state by
 * reflection. Each test starts a fresh Phone. The settings test hands the first phone's record
 * store to a second start. Settings are compared as sound, vibration and open levels.
 */
package diamond;

import static diamond.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;

/** Start, settings, main menu, level list, options and exit, played as a player does. */
public class MenuJobsTest {

	@Test
	public void splashThenLanguageListThenMainMenu() throws Exception {
		new Phone();
		waitForScreen("SplashCanvas");
		// The picture is set at first and becomes null once the language list replaces it.
		assertNotNull("the splash picture shows first", get(screen(), "splashImage"));
		// keys are ignored while the splash shows
		key(SELECT);
		assertEquals("SplashCanvas", screenName());
		waitFor("the language list", () -> get(screen(), "splashImage") == null);
		key(SELECT);
		waitForScreen("MainMenu");
		assertEquals("Score", call(call(midlet(), "getGameText"), "getString", "SCORE"));
	}

	@Test
	public void firstRunWritesSettingsAndLaterStartReadsThem() throws Exception {
		Phone first = new Phone();
		// A first start has already written the defaults: sound on, vibration on and one open
		// level.
		assertArrayEquals(new Object[] {true, true, 1}, first.settings());
		first.toMainMenu();
		// Three downs from the first item reach Options, the fourth. Its first item then turns
		// sound off and saves at once.
		keys(DOWN, DOWN, DOWN, SELECT);
		waitForScreen("OptionsCanvas");
		key(SELECT);
		assertArrayEquals(new Object[] {false, true, 1}, first.settings());

		new Phone(first.store);
		assertEquals(Boolean.FALSE, call(midlet(), "getSound"));
		assertEquals(Boolean.TRUE, call(midlet(), "getVibrate"));
		// The second start read the saved record rather than adding another.
		assertEquals(1, first.store.openRecordStore("DIAMONDS", false).getNumRecords());
	}

	@Test
	public void mainMenuOpensEachScreenAndItsBackReturns() throws Exception {
		new Phone().toMainMenu();
		// Main menu order, top to bottom. One down after each visit leaves the cursor on the fifth
		// item.
		String[] screens = {"LevelMenuCanvas", "LevelMapCanvas", "HelpScreen", "OptionsCanvas"};
		for (int i = 0; i < screens.length; i++) {
			key(SELECT);
			waitForScreen(screens[i]);
			key(SOFT2);
			waitForScreen("MainMenu");
			key(DOWN);
		}
		// 2 and 8 move too, and a touch picks the item under it
		keys('2', '2', '8');
		// From index 4, the keys 2, 2 and 8 go to 3, 2 and back to 3.
		assertEquals(3, call(screen(), "getSelectedIndex"));
		int line = (Integer) call(call(midlet(), "getFont"), "getLineHeight");
		// Five rows centred on the screen put the first row's top at HEIGHT / 2 - 5 * line / 2.
		// Adding half a line hits that row's middle, so item 0 is picked.
		touch(WIDTH / 2, HEIGHT / 2 - 5 * line / 2 + line / 2);
		assertEquals(0, call(screen(), "getSelectedIndex"));
		// SOFT1 acts on the touched item, here the level list.
		key(SOFT1);
		waitForScreen("LevelMenuCanvas");
		// a touch on the bottom-right area is back
		touch(WIDTH - 5, HEIGHT - 5);
		waitForScreen("MainMenu");
	}

	@Test
	public void levelListShowsOnlyOpenLevels() throws Exception {
		Phone phone = new Phone();
		phone.toMainMenu();
		key(SELECT);
		waitForScreen("LevelMenuCanvas");
		assertEquals("Level 1", call(screen(), "getSelectedText"));
		// With only level 1 open, the list has one entry, so down keeps index 0.
		key(DOWN);
		assertEquals(0, call(screen(), "getSelectedIndex"));

		// Nine open levels still list only up to Level 3, which UP from the first entry reaches.
		call(midlet(), "setAvailableLevel", 9);
		key(SOFT2);
		waitForScreen("MainMenu");
		key(SELECT);
		waitForScreen("LevelMenuCanvas");
		keys(UP);
		assertEquals("Level 3", call(screen(), "getSelectedText"));
		key(SELECT);
		waitForScreen("GameScreen");
		assertEquals(3, get(get(screen(), "level"), "levelNumber"));
	}

	@Test
	public void optionsToggleSoundAndVibrationAndSaveThem() throws Exception {
		Phone phone = new Phone();
		phone.toMainMenu();
		// UP from the first item lands on Exit (see the exit test), so a second UP reaches
		// Options.
		keys(UP, UP, SELECT);
		waitForScreen("OptionsCanvas");
		assertEquals("Sound on", call(screen(), "getSelectedText"));
		key(SELECT);
		assertEquals("Sound off", call(screen(), "getSelectedText"));
		assertArrayEquals(new Object[] {false, true, 1}, phone.settings());
		// On the vibration item, '5' toggles it as select does.
		keys(DOWN, '5');
		assertEquals("Vibration off", call(screen(), "getSelectedText"));
		assertArrayEquals(new Object[] {false, false, 1}, phone.settings());
		key(SOFT1);
		assertEquals("Vibration on", call(screen(), "getSelectedText"));
		assertArrayEquals(new Object[] {false, true, 1}, phone.settings());
	}

	@Test
	public void exitDestroysTheMidlet() throws Exception {
		new Phone().toMainMenu();
		Object game = midlet();
		key(UP);
		// Only the press is sent, with no release or sync after it. The test then polls until
		// MicroEmulator holds no context for the MIDlet.
		display().keyPressed(SELECT);
		waitFor("the MIDlet to be destroyed", () -> org.microemu.MIDletBridge.getMIDletContext((javax.microedition.midlet.MIDlet) game) == null);
	}
}
