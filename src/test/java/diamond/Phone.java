package diamond;

import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.RecordStoreManager;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;

/**
 * Runs diamond.Main in MicroEmulator without a window, as Headless.main does, and plays it with
 * key and pointer events. A record store can be handed from one start to the next.
 */
final class Phone {
	/**
	 * Key codes of the default device for the arrows, select and the two soft keys.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, SOFT1 = -6, SOFT2 = -7;
	/**
	 * Screen size of the default device; touches and test images rely on it.
	 */
	static final int WIDTH = 176, HEIGHT = 220;

	final RecordStoreManager store;

	Phone(RecordStoreManager previous) throws Exception {
		// The Common inside a fresh Headless is used, so no window opens.
		Common emulator = (Common) get(new Headless(), "emulator");
		emulator.initParams(new java.util.ArrayList(Arrays.asList("--rms", "memory", "diamond.Main")),
				new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
		// Set before initMIDlet, so the MIDlet's first read finds the earlier settings.
		if (previous != null)
			emulator.setRecordStoreManager(previous);
		store = emulator.getRecordStoreManager();
		emulator.initMIDlet(true);
	}

	Phone() throws Exception {
		this(null);
	}

	static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	static Object screen() {
		return display().getCurrent();
	}

	static String screenName() {
		Object s = screen();
		return s == null ? null : s.getClass().getSimpleName();
	}

	/** Holds a key while the running game loop has not taken it yet. */
	static void key(int code) throws Exception {
		Object s = screen();
		display().keyPressed(code);
		sync();
		// Only GameScreen takes keys in its own loop; elsewhere sync alone shows the press was
		// handled.
		boolean game = s != null && s.getClass().getSimpleName().equals("GameScreen");
		// The loop clears lastKey once it has taken the key; a paused game never does, so running
		// is checked too.
		hold(() -> game && number(s, "lastKey") != 0 && (Boolean) get(s, "running"));
		display().keyReleased(code);
		sync();
	}

	/** Waits while the game has not taken an event yet, two seconds at most. */
	private static void hold(Callable<Boolean> waiting) throws Exception {
		// 200 steps of 10 ms; after two seconds it goes on without failing.
		for (int i = 0; i < 200 && waiting.call().booleanValue(); i++)
			Thread.sleep(10);
	}

	/** Waits until the events put before it have been handled. */
	static void sync() throws Exception {
		CountDownLatch done = new CountDownLatch(1);
		// callSerially runs after the events already queued, so the count down shows they were
		// handled.
		display().getDisplay().callSerially(done::countDown);
		assertTrue("events handled", done.await(10, TimeUnit.SECONDS));
	}

	static void keys(int... codes) throws Exception {
		for (int i = 0; i < codes.length; i++)
			key(codes[i]);
	}

	static void touch(int x, int y) throws Exception {
		display().pointerPressed(x, y);
		display().pointerReleased(x, y);
		sync();
	}

	/** A press, a drag and a release; in the game each step is held until its loop has taken it. */
	static void drag(int x1, int y1, int x2, int y2) throws Exception {
		Object s = screen();
		boolean game = s.getClass().getSimpleName().equals("GameScreen");
		display().pointerPressed(x1, y1);
		sync();
		// Only in the game: wait until its loop has seen the press.
		hold(() -> game && (Boolean) get(s, "pressed"));
		// MicroEmulator drops a drag event while another is still waiting
		display().pointerDragged((x1 + x2) / 2, (y1 + y2) / 2);
		sync();
		display().pointerDragged(x2, y2);
		sync();
		// Release only once the board has taken the drag as a selection.
		hold(() -> game && (Boolean) get(get(s, "board"), "selecting"));
		display().pointerReleased(x2, y2);
		sync();
	}

	static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		waitFor(what, 15, condition);
	}

	static void waitFor(String what, int seconds, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (!condition.call().booleanValue()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	static void waitForScreen(final String name) throws Exception {
		waitFor(name, () -> name.equals(screenName()));
	}

	/** From the splash through the language list to the main menu. */
	void toMainMenu() throws Exception {
		waitFor("the language list", () -> "SplashCanvas".equals(screenName()) && get(screen(), "splashImage") == null);
		key(SELECT);
		waitForScreen("MainMenu");
	}

	/** The saved settings: sound, vibration and open levels. */
	Object[] settings() throws Exception {
		RecordStore rs = store.openRecordStore("DIAMONDS", false);
		// The stream holds the record's bytes, so it can be read after the store is closed.
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
		rs.closeRecordStore();
		return new Object[] {in.readBoolean(), in.readBoolean(), in.readInt()};
	}

	/** The top-left pixel of an image. */
	static int pixel(Object image) {
		int[] rgb = new int[1];
		((Image) image).getRGB(rgb, 0, 1, 0, 0, 1, 1);
		return rgb[0];
	}

	static Object midlet() {
		return MIDletBridge.getCurrentMIDlet();
	}

	static Object get(Object target, String name) throws Exception {
		// Superclasses are searched too, so private fields of a parent are found.
		for (Class c = target.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(target);
			} catch (NoSuchFieldException e) {
			}
		}
		throw new NoSuchFieldException(name);
	}

	/** Calls a method of the game, found by name and argument count; a Class target calls a static one. */
	static Object call(Object target, String name, Object... args) throws Exception {
		// Only name and count are matched: of two overloads with the same count, the first found
		// is called.
		Class c = target instanceof Class ? (Class) target : target.getClass();
		for (; c != null; c = c.getSuperclass())
			for (Method m : c.getDeclaredMethods())
				if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
					m.setAccessible(true);
					return m.invoke(target instanceof Class ? null : target, args);
				}
		throw new NoSuchMethodException(name);
	}

	/** A class of the game as the running MIDlet loaded it. */
	static Class gameClass(String name) throws Exception {
		// The MIDlet's own loader; the same class loaded by the test's loader would be another
		// class.
		return Class.forName(name, true, midlet().getClass().getClassLoader());
	}

	static Object create(String className, Object... args) throws Exception {
		for (java.lang.reflect.Constructor k : gameClass(className).getDeclaredConstructors())
			if (k.getParameterTypes().length == args.length) {
				k.setAccessible(true);
				return k.newInstance(args);
			}
		throw new NoSuchMethodException(className);
	}

	/** From the main menu into the game on the first level of the list. */
	static Object startGame() throws Exception {
		key(SELECT);
		waitForScreen("LevelMenuCanvas");
		key(SELECT);
		waitFor("the game to run", () -> "GameScreen".equals(screenName()) && ((Boolean) get(screen(), "running")).booleanValue());
		return screen();
	}

	static int number(Object target, String field) throws Exception {
		return ((Integer) get(target, field)).intValue();
	}

	/** The kinds on the board, -1 where a cell is empty or its tile is moving, clearing or cleared. */
	static int[] kinds(Object game) throws Exception {
		Object board = get(game, "board");
		Object[] tiles = (Object[]) get(board, "tiles");
		// A 7 by 7 board: cell i is at x = i % 7, y = i / 7.
		int[] kinds = new int[49];
		for (int i = 0; i < 49; i++) {
			Object t = tiles[i];
			// A tile counts only at rest on its cell; one still sliding, dying or finished gives
			// -1.
			boolean resting = t != null && !((Boolean) call(t, "isDying")).booleanValue() && !((Boolean) call(t, "isFinished")).booleanValue()
					&& ((Boolean) call(t, "isAt", get(board, "cellWidth"), get(board, "cellHeight"))).booleanValue();
			kinds[i] = resting ? number(t, "kind") : -1;
		}
		return kinds;
	}

	static boolean still(Object game) throws Exception {
		for (int k : kinds(game))
			if (k < 0)
				return false;
		return true;
	}

	/** A swap of a cell with its right or lower neighbour that lines up three, as {x, y, dx, dy}. */
	static int[] findMove(int[] kinds) {
		for (int i = 0; i < 49; i++)
			for (int d = 0; d < 2; d++) {
				// d 0 pairs a cell with its right neighbour, d 1 with the one below; i = 13 is (6,
				// 1), whose right would wrap into row 2.
				int x = i % 7, y = i / 7, j = d == 0 ? i + 1 : i + 7;
				if ((d == 0 && x == 6) || j >= 49)
					continue;
				// A copy, so each try starts from the board as read.
				int[] k = kinds.clone();
				k[i] = kinds[j];
				k[j] = kinds[i];
				if (lined(k, i) || lined(k, j))
					return new int[] {x, y, 1 - d, d};
			}
		return null;
	}

	private static boolean lined(int[] k, int i) {
		int x = i % 7, y = i / 7, row = 1, column = 1;
		// row and column count the tile itself plus equal kinds next to it on both sides.
		for (int a = x - 1; a >= 0 && k[y * 7 + a] == k[i]; a--) row++;
		for (int a = x + 1; a < 7 && k[y * 7 + a] == k[i]; a++) row++;
		for (int b = y - 1; b >= 0 && k[b * 7 + x] == k[i]; b--) column++;
		for (int b = y + 1; b < 7 && k[b * 7 + x] == k[i]; b++) column++;
		// -1 marks an unsettled cell and never lines up.
		return k[i] >= 0 && (row >= 3 || column >= 3);
	}

	/** The screen point at the centre of a cell. */
	static int[] cellCentre(Object game, int x, int y) throws Exception {
		Object board = get(game, "board");
		// Board offset, plus whole cells, plus half a cell: boardX 10, cellWidth 20 and x 3 give
		// 10 + 60 + 10 = 80.
		return new int[] {number(game, "boardX") + x * number(board, "cellWidth") + number(board, "cellWidth") / 2,
				number(game, "boardY") + y * number(board, "cellHeight") + number(board, "cellHeight") / 2};
	}

	/**
	 * Plays moves with a touch and a drag, each on a still board, until the condition holds. A board
	 * with no move left (the game never shuffles) or a slow run ends in lost time; then a key
	 * restarts the level, as a player does.
	 */
	static void playUntil(String what, Object game, Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 300000;
		// An array, so the lambda can hand the found move out.
		final int[][] move = new int[1][];
		while (!done.call().booleanValue()) {
			assertTrue("timed out playing until " + what, System.currentTimeMillis() < end);
			move[0] = null;
			waitFor("a move on a still board, lost time or " + what, 90, () -> done.call().booleanValue()
					|| lost(game)
					|| still(game) && (move[0] = findMove(kinds(game))) != null);
			// The condition may have come true while waiting.
			if (done.call().booleanValue())
				return;
			// No move was found, so time ran out: one key restarts the level.
			if (move[0] == null) {
				key(SELECT);
				waitFor("the level to restart", () -> restarted(game));
				continue;
			}
			int[] from = cellCentre(game, move[0][0], move[0][1]);
			int[] to = cellCentre(game, move[0][0] + move[0][2], move[0][1] + move[0][3]);
			drag(from[0], from[1], to[0], to[1]);
		}
	}

	/** The time has run out and the tiles have fallen away: the lose screen waits for a key. */
	static boolean lost(Object game) throws Exception {
		return (Boolean) call(get(game, "timer"), "isExhausted") && (Boolean) call(get(game, "board"), "isEmpty");
	}

	/** The level runs again on a full board. */
	static boolean restarted(Object game) throws Exception {
		return (Boolean) get(game, "running") && !(Boolean) call(get(game, "board"), "isEmpty");
	}
}
