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
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, SOFT1 = -6, SOFT2 = -7;
	static final int WIDTH = 176, HEIGHT = 220;

	final RecordStoreManager store;

	Phone(RecordStoreManager previous) throws Exception {
		Common emulator = (Common) get(new Headless(), "emulator");
		emulator.initParams(new java.util.ArrayList(Arrays.asList("--rms", "memory", "diamond.Main")),
				new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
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

	/** Holds a key until the game loop has taken it, or a few frames at most. */
	static void key(int code) throws Exception {
		Object s = screen();
		display().keyPressed(code);
		sync();
		boolean game = s != null && s.getClass().getSimpleName().equals("GameScreen");
		for (int i = 0; game && i < 10 && ((Integer) get(s, "lastKey")).intValue() != 0; i++)
			Thread.sleep(30);
		display().keyReleased(code);
		sync();
	}

	/** Waits until the events put before it have been handled. */
	static void sync() throws Exception {
		CountDownLatch done = new CountDownLatch(1);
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

	static void drag(int x1, int y1, int x2, int y2) throws Exception {
		display().pointerPressed(x1, y1);
		sync();
		Object s = screen();
		for (int i = 0; s.getClass().getSimpleName().equals("GameScreen") && i < 10 && ((Boolean) get(s, "pressed")).booleanValue(); i++)
			Thread.sleep(30);
		display().pointerDragged((x1 + x2) / 2, (y1 + y2) / 2);
		display().pointerDragged(x2, y2);
		Thread.sleep(150);
		display().pointerReleased(x2, y2);
		sync();
	}

	static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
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
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
		rs.closeRecordStore();
		return new Object[] {in.readBoolean(), in.readBoolean(), in.readInt()};
	}

	static Object midlet() {
		return MIDletBridge.getCurrentMIDlet();
	}

	static Object get(Object target, String name) throws Exception {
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
}
