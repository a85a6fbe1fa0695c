import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * Starts _Project once in MicroEmulator's headless mode and runs each check inside the emulator's
 * MIDlet class loader, where the running game's classes live. The frame thread is stopped, and
 * each frame is one handleInput and update, as GameCanvas.run does.
 */
public class GameTest {
	private static ClassLoader midletLoader;

	@BeforeClass
	public static void boot() throws Throwable {
		if (midletLoader == null) {
			org.microemu.app.Headless.main(new String[] {"--resizableDevice", "240", "320", "_Project"});
			midletLoader = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
			inGame("stopLoop");
		}
	}

	private static void inGame(String check) throws Throwable {
		try {
			Class.forName(GameTest.class.getName(), true, midletLoader).getMethod(check).invoke(null);
		} catch (InvocationTargetException e) {
			throw e.getCause();
		}
	}

	static GameCanvas canvas;
	static GameScreen world;
	static GameManager game;

	public static void stopLoop() throws Exception {
		_Project.running = false;
		Thread.sleep(300);
		canvas = (GameCanvas) field(_Project.instance, "canvas");
		world = (GameScreen) field(canvas, "world");
		game = canvas.stage;
	}

	static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	static void frames(int n) {
		for (int i = 0; i < n; i++) {
			world.handleInput();
			world.update();
		}
	}

	static void press(int key) {
		canvas.keyPressed(key);
		frames(1);
	}

	@Test
	public void startReachesCoverAfterSoundQuestion() throws Throwable {
		inGame("start");
	}

	public static void start() {
		frames(45);
		assertEquals(0, GameManager.currentMode);
		assertEquals(2, game.subState);
		press(-6);
		frames(20);
		assertEquals(2, GameManager.currentMode);
		assertEquals(true, game.soundEnabled);
	}
}
