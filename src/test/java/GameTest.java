/*
 * Drives the whole game through its own screens. boot starts the emulator once, and each JUnit
 * test forwards by name through inGame to a static check in a copy of this class loaded through
 * the MIDlet's class loader, so the check sees the static game state the running MIDlet uses.
 * stopLoop halts GameCanvas's thread and captures midlet, canvas, world and game; from then on
 * frames and press step the game by hand on an offscreen 240x320 image. level, cutCapsule and
 * solve build on each other to reach deeper states, and each check starts from the cover or a
 * fresh level because the tests share one running game.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/**
 * Starts _Project once in MicroEmulator's headless mode and runs each check inside the emulator's
 * MIDlet class loader, where the running game's classes live. The frame thread is stopped, and
 * each frame is one handleInput, update and paint, as GameCanvas.run and its repaint do. The jobs
 * run first, in name order, from the start screen on; the rules follow.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest {
	/**
	 * Class loader of the running MIDlet; checks run in GameTest as loaded through it, so names
	 * like GameScreen resolve to the game's own classes.
	 */
	private static ClassLoader midletLoader;

	@BeforeClass
	public static void boot() throws Throwable {
		// Keeps the emulator from being started a second time if boot runs again.
		if (midletLoader == null) {
			// The 240x320 device size matches the offscreen image that stopLoop creates for
			// painting.
			org.microemu.app.Headless.main(new String[] {"--resizableDevice", "240", "320", "_Project"});
			midletLoader = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
			// stopLoop must itself run inside the MIDlet loader, because the statics it fills are
			// the ones every later check reads there.
			inGame("stopLoop");
		}
	}

	private static void inGame(String check) throws Throwable {
		try {
			// Loads with initialisation and calls a static method by name with no arguments, so
			// each check must be public, static and take no parameters.
			Class.forName(GameTest.class.getName(), true, midletLoader).getMethod(check).invoke(null);
		} catch (InvocationTargetException e) {
			// Rethrows the check's own failure, so JUnit reports the assertion and not the
			// reflection wrapper.
			throw e.getCause();
		}
	}

	static _Project midlet;
	static GameCanvas canvas;
	static GameScreen world;
	static GameManager game;
	static Image screen;

	public static void stopLoop() throws Exception {
		// Clearing running lets GameCanvas.run leave its loop; the 300 ms sleep gives that thread
		// time to stop before the test starts driving frames itself, so the two do not race.
		_Project.running = false;
		Thread.sleep(300);
		midlet = _Project.instance;
		// canvas and world are private fields and are read by reflection; stage is read directly.
		canvas = (GameCanvas) field(midlet, "canvas").get(midlet);
		world = (GameScreen) field(canvas, "world").get(canvas);
		game = canvas.stage;
		screen = Image.createImage(240, 320);
	}

	static Field field(Object o, String name) throws Exception {
		// getDeclaredField searches only the object's own class, so each name must be declared
		// there, not inherited.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	static Object get(String name) throws Exception {
		return field(world, name).get(world);
	}

	/**
	 * Goes through Number, so byte, short and int fields all compare as int.
	 */
	static int num(String name) throws Exception {
		return ((Number) get(name)).intValue();
	}

	static void set(String name, Object value) throws Exception {
		field(world, name).set(world, value);
	}

	static void frames(int n) {
		// One frame in the order the game loop uses: input, then update, then paint. The paint
		// matters because Sprite phases advance only when drawn.
		for (int i = 0; i < n; i++) {
			world.handleInput();
			world.update();
			canvas.paint(screen.getGraphics());
		}
	}

	static void press(int key) {
		// The key takes effect in the frame that follows, through handleInput.
		canvas.keyPressed(key);
		frames(1);
	}

	/** Back to the cover menu, as after a finished game. */
	static void toCover() {
		// The exit check clears _Project.instance, so it is restored before later checks return to
		// the cover.
		_Project.instance = midlet;
		// A suspended world ignores frames until 5 is pressed (see suspend), so the flag is
		// cleared before the 20 frames.
		world.suspended = false;
		// Mode 2 is the cover; loadScreen is called only when another screen is up.
		if (GameManager.currentMode != 2) {
			world.loadScreen((byte) 2);
		}
		frames(20);
	}

	/** From the cover, moves right until the given menu item is chosen. */
	static void coverItem(int item) {
		toCover();
		// 54 is the 6 key; it steps the chosen cover item right until subState equals the wanted
		// item.
		while (game.subState != item) {
			press(54);
		}
	}

	/** From the cover: start, pick the mode row, choose it, let the level load and close its text. */
	static void level(int mode, int stage) throws Exception {
		coverItem(0);
		// Mode rows are moved with 8 (56); the loop only ends if the wanted row can be reached.
		press(-6);
		while (world.gameMode != mode) {
			press(56);
		}
		press(53);
		// stage is set during the intro, so the 22 frames that follow end in the requested stage
		// (see levelIntro).
		world.stage = stage;
		frames(22);
		// Mode 3 is play; any text boxes the level opens are closed with 5 until none is shown.
		while (Boolean.TRUE.equals(get("textBoxShown")) && GameManager.currentMode == 3) {
			press(53);
		}
	}

	/** One turn of GameCanvas.run while screen 14 is up: it hands over to PromptDialog. */
	static void prompt() throws Exception {
		// Screen 14 hands over to PromptDialog only from inside GameCanvas.run, so the loop is
		// started again on its own thread.
		assertEquals(14, GameManager.currentMode);
		_Project.running = true;
		Thread loop = new Thread(canvas);
		loop.start();
		// Waits at most 400 × 5 ms = 2 s for the mode to leave 14 and -1, then stops and joins the
		// loop so later frames run on this thread alone.
		for (int i = 0; i < 400 && (GameManager.currentMode == 14 || GameManager.currentMode == -1); i++) {
			Thread.sleep(5);
		}
		_Project.running = false;
		loop.join();
	}

	static Creature button(int type, int digit, int points) throws Exception {
		SpriteData[] data = (SpriteData[]) get("buttonData");
		// Builds a Creature of the given type, digit and points at the tube's current y and width,
		// and adds it to enemies so the world updates and draws it.
		Creature c = new Creature((byte) 0, data[type], (SpriteData) get("labelData"), 3, (byte) type, digit, num("tubeY"), num("tubeWidth"),
				((SpriteData[]) get("effectData"))[0], points, (byte) 0, true);
		((SpriteList) get("enemies")).add(c);
		return c;
	}

	/** Cuts a capsule by its digit and lets it open into the number lock. */
	static NumberLock cutCapsule() throws Exception {
		// Type 4 is the capsule. Three frames bring it on, 6 cuts it by its digit, and ten frames
		// let it open before numberLock is read.
		button(4, 6, 70);
		frames(3);
		press(54);
		frames(10);
		return (NumberLock) get("numberLock");
	}

	/** Types the lock's digits, then waits for the bonus stage. */
	static void solve(NumberLock lock) throws Exception {
		for (int i = 0; i < 5; i++) {
			// 48 + d is the key for digit d, so the five digits are typed in order.
			press(48 + lock.digits[i]);
		}
		// Waits up to 80 frames for frenzyActive, the bonus-stage flag.
		for (int i = 0; i < 80 && !Boolean.TRUE.equals(get("frenzyActive")); i++) {
			frames(1);
		}
	}

	@Test
	public void j01StartReachesCoverAfterSoundQuestion() throws Throwable {
		inGame("start");
	}

	public static void start() {
		// Forty-five frames pass the opening screens to mode 0 with item 2 chosen; -6 there leads
		// to the cover with soundEnabled true.
		frames(45);
		assertEquals(0, GameManager.currentMode);
		assertEquals(2, game.subState);
		press(-6);
		frames(20);
		assertEquals(2, GameManager.currentMode);
		assertTrue(game.soundEnabled);
	}

	@Test
	public void j02CoverMenuCyclesAndAsksBeforeMoreGames() throws Throwable {
		inGame("coverMenu");
	}

	public static void coverMenu() throws Exception {
		toCover();
		// Seven steps of -4 end on item 0.
		for (int i = 0; i < 7; i++) {
			press(-4);
		}
		assertEquals(0, game.subState);
		// One step right, then -6, asks before leaving (confirmExit); -7 declines and the cover
		// stays.
		press(54);
		press(-6);
		assertEquals(Boolean.TRUE, get("confirmExit"));
		press(-7);
		frames(20);
		assertEquals(Boolean.FALSE, get("confirmExit"));
		assertEquals(2, GameManager.currentMode);
		press(53);
		assertEquals(5, GameManager.currentMode);
	}

	@Test
	public void j03ModeSelectLocksChallengeAndPractice() throws Throwable {
		inGame("modeSelect");
	}

	public static void modeSelect() throws Exception {
		toCover();
		// With both extra modes locked, choosing row 1 stays on mode 5 and starts a 14-frame
		// lockNoticeTimer.
		game.challengeUnlocked = false;
		game.practiceUnlocked = false;
		press(-6);
		while (world.gameMode != 1) {
			press(56);
		}
		press(53);
		assertEquals(5, GameManager.currentMode);
		assertEquals(14, num("lockNoticeTimer"));
		// While the notice runs, 8 does not move the row; after 15 frames it moves on to row 2,
		// and -7 returns to the cover.
		press(56);
		assertEquals(1, world.gameMode);
		frames(15);
		press(56);
		assertEquals(2, world.gameMode);
		press(-7);
		frames(20);
		assertEquals(2, GameManager.currentMode);
	}

	@Test
	public void j04LevelIntroShowsATipThenPlays() throws Throwable {
		inGame("levelIntro");
	}

	public static void levelIntro() throws Exception {
		toCover();
		press(-6);
		while (world.gameMode != 0) {
			press(56);
		}
		press(53);
		// Row 0 goes through mode 12, which holds hintText, and reaches play (3) after 22 frames.
		assertEquals(12, GameManager.currentMode);
		assertNotNull(get("hintText"));
		frames(22);
		assertEquals(3, GameManager.currentMode);
	}

	@Test
	public void j05CuttingAButtonScoresInTheTube() throws Throwable {
		inGame("play");
	}

	public static void play() throws Exception {
		level(0, 1);
		// A type-2 button with digit 7 is cut by key 7 (55) once 12 frames bring it into reach;
		// the score then reaches 1 within 40 frames.
		Creature c = button(2, 7, 50);
		frames(12);
		press(55);
		assertTrue(c.done);
		for (int i = 0; i < 40 && GameScreen.score == 0; i++) {
			frames(1);
		}
		assertEquals(1, GameScreen.score);
	}

	@Test
	public void j06TutorialTipWaitsForItsKey() throws Throwable {
		inGame("tutorial");
	}

	public static void tutorial() throws Exception {
		level(0, 0);
		for (int i = 0; i < 60 && !Boolean.TRUE.equals(get("textBoxShown")); i++) {
			frames(1);
		}
		// Stage 0 is the tutorial. Its first tip shows with cursorX 1; 5 closes it, and 2 (50)
		// moves tutorialPhase from 1 to 2, after which the next tip arrives with cursorX 4.
		assertEquals(1, num("cursorX"));
		press(53);
		frames(10);
		assertEquals(1, num("tutorialPhase"));
		press(50);
		assertEquals(2, num("tutorialPhase"));
		for (int i = 0; i < 300 && !Boolean.TRUE.equals(get("textBoxShown")); i++) {
			frames(1);
		}
		assertEquals(Boolean.TRUE, get("textBoxShown"));
		assertEquals(4, num("cursorX"));
	}

	@Test
	public void j07PropsSpendOneAndOpenThePromptWhenNoneAreLeft() throws Throwable {
		inGame("props");
	}

	public static void props() throws Exception {
		// unlocked[0] starts false, so running out of * props later stays in play instead of
		// prompting.
		game.unlocked[0] = false;
		level(0, 1);
		game.purchaseCounts[0] = 1;
		game.purchaseCounts[1] = 1;
		game.purchaseCounts[2] = 1;
		// * (42) spends prop 0 and starts a freeze that ends within 55 frames.
		press(42);
		assertEquals(0, game.purchaseCounts[0]);
		assertEquals(Boolean.TRUE, get("freezeActive"));
		frames(55);
		assertEquals(Boolean.FALSE, get("freezeActive"));
		((SpriteList) get("balls")).add(new Ball(((SpriteData[]) get("buttonData"))[2], 100, 276, 120, 100, 1));
		press(35);
		frames(8);
		assertEquals(180, num("tubeWidth"));
		Creature c = button(1, 9, 60);
		// 0 (48) spends prop 1 and cuts the button without typing its digit 9.
		press(48);
		assertEquals(0, game.purchaseCounts[1]);
		frames(12);
		assertTrue(c.done);
		// With no prop 0 left and unlocked[0] false, * keeps play going; with unlocked[0] true and
		// score 5 it opens prompt 14 at index 1, and the unpaid answer returns to play with the
		// score kept.
		press(42);
		assertEquals(3, GameManager.currentMode);
		game.unlocked[0] = true;
		GameScreen.score = 5;
		press(42);
		assertEquals(14, GameManager.currentMode);
		assertEquals(1, game.selectedIndex);
		prompt();
		assertEquals(3, GameManager.currentMode);
		assertEquals(5, GameScreen.score);
		// Restored so later checks start locked.
		game.unlocked[0] = false;
	}

	@Test
	public void j08NumberLockOpensTheBonusStage() throws Throwable {
		inGame("numberLock");
	}

	public static void numberLock() throws Exception {
		level(0, 1);
		NumberLock lock = cutCapsule();
		assertEquals(Boolean.TRUE, get("numberLockActive"));
		solve(lock);
		assertTrue(lock.solved);
		assertEquals(Boolean.TRUE, get("frenzyActive"));
		// The bonus stage runs its waves until frenzyWaveCount reaches 9, allowing up to 300
		// frames.
		for (int i = 0; i < 300 && num("frenzyWaveCount") < 9; i++) {
			frames(1);
		}
		assertEquals(9, num("frenzyWaveCount"));
	}

	@Test
	public void j09ChallengeEndsWhenTheLivesAreGone() throws Throwable {
		inGame("challenge");
	}

	public static void challenge() throws Exception {
		game.challengeUnlocked = true;
		// extraLifeEarned is cleared and bestScores emptied, so the level starts with 2 lives and
		// 42 takes the first ranking slot.
		game.extraLifeEarned = false;
		game.bestScores = new int[5];
		level(1, 0);
		assertEquals(2, num("lives"));
		for (int miss = 0; miss < 2; miss++) {
			// A button placed at y 420, below the 320-pixel screen, is a miss within one frame and
			// costs a life; the points differ (90, 91) between the two buttons.
			button(2, 3, 90 + miss).body.setPosition(100, 420);
			frames(1);
		}
		assertEquals(0, num("lives"));
		// The score is set before the game-over prompt at index 4; declining it ends in mode 4 and
		// ranks 42 first.
		GameScreen.score = 42;
		frames(10);
		assertEquals(4, game.selectedIndex);
		prompt();
		assertEquals(4, GameManager.currentMode);
		assertTrue(world.gameOver);
		assertEquals(42, game.bestScores[0]);
		press(53);
		assertEquals(2, GameManager.currentMode);
	}

	@Test
	public void j10PracticeEndsWhenTheTimerRunsOut() throws Throwable {
		inGame("practice");
	}

	public static void practice() throws Exception {
		game.practiceUnlocked = true;
		level(2, 0);
		// timeLeft starts at 1000; play is still on after 999 frames and over three frames later.
		assertEquals(1000, num("timeLeft"));
		frames(999);
		assertEquals(3, GameManager.currentMode);
		frames(3);
		assertEquals(4, GameManager.currentMode);
		assertTrue(world.gameOver);
	}

	@Test
	public void j11PauseMenuContinuesAndReturnsToTheCover() throws Throwable {
		inGame("pauseMenu");
	}

	public static void pauseMenu() throws Exception {
		level(0, 1);
		press(-6);
		// -6 opens pause (8). One step down then 5 continues play; four steps down then 5 asks to
		// quit, and -6 confirms it, back to the cover.
		assertEquals(8, GameManager.currentMode);
		press(56);
		press(53);
		assertEquals(3, GameManager.currentMode);
		press(-6);
		for (int i = 0; i < 4; i++) {
			press(56);
		}
		press(53);
		assertEquals(Boolean.TRUE, get("confirmQuit"));
		press(-6);
		assertEquals(2, GameManager.currentMode);
		assertEquals(Boolean.FALSE, get("confirmQuit"));
	}

	@Test
	public void j12ShopOffersEachPropAndGoesBackToPlay() throws Throwable {
		inGame("shop");
	}

	public static void shop() throws Exception {
		level(0, 1);
		// -7 in play opens the shop (16); buying item 1 with -6 prompts at index 2, and the unpaid
		// answer keeps the shop open.
		press(-7);
		assertEquals(16, GameManager.currentMode);
		press(56);
		assertEquals(1, game.subState);
		press(-6);
		assertEquals(2, game.selectedIndex);
		prompt();
		assertEquals(16, GameManager.currentMode);
		press(-7);
		assertEquals(3, GameManager.currentMode);
	}

	@Test
	public void j13PromptStaysUnpaidUnlessATestPays() throws Throwable {
		inGame("purchase");
	}

	public static void purchase() throws Exception {
		level(0, 1);
		game.purchaseCounts[0] = 0;
		press(-6);
		// Pause item 0 with no props left prompts at index 5; unpaid leaves the count at 0, while
		// paid adds 8.
		press(53);
		assertEquals(5, game.selectedIndex);
		prompt();
		assertEquals(8, GameManager.currentMode);
		assertEquals(0, game.purchaseCounts[0]);
		press(53);
		PromptDialog.paid = true;
		try {
			prompt();
		} finally {
			// Reset in finally, so a failed assertion cannot leave later prompts paid.
			PromptDialog.paid = false;
		}
		assertEquals(8, GameManager.currentMode);
		assertEquals(8, game.purchaseCounts[0]);
	}

	@Test
	public void j14ClearedLevelFiveRewardsAndGoesOn() throws Throwable {
		inGame("levelResult");
	}

	public static void levelResult() throws Exception {
		game.practiceUnlocked = false;
		game.purchaseCounts[0] = 0;
		level(0, 4);
		// With cursorY past levelLimits[4] and no spawn delay, stage 4 ends within 2 frames; score
		// 50 clears it, giving one prop 0 and unlocking practice.
		GameScreen.score = 50;
		set("cursorY", Integer.valueOf(((int[]) get("levelLimits"))[4] + 1));
		set("mSpawnDelay", Integer.valueOf(0));
		frames(2);
		assertEquals(4, GameManager.currentMode);
		frames(40);
		assertEquals(3, num("clearPhase"));
		assertEquals(1, game.purchaseCounts[0]);
		assertTrue(game.practiceUnlocked);
		// -6 leaves the result for the next intro (12) at stage 5.
		press(-6);
		assertEquals(12, GameManager.currentMode);
		assertEquals(5, world.stage);
	}

	@Test
	public void j15LevelThreeGateDeclinedGoesToTheCover() throws Throwable {
		inGame("gate");
	}

	public static void gate() throws Exception {
		// With unlocked[0] false, stage 2 opens prompt index 0 instead of play; declining it goes
		// to the cover and keeps the lock.
		game.unlocked[0] = false;
		level(0, 2);
		assertEquals(14, GameManager.currentMode);
		assertEquals(0, game.selectedIndex);
		prompt();
		assertEquals(2, GameManager.currentMode);
		assertFalse(game.unlocked[0]);
	}

	@Test
	public void j16SettingsToggleSoundAndGoBack() throws Throwable {
		inGame("settings");
	}

	public static void settings() {
		coverItem(2);
		press(53);
		assertEquals(9, GameManager.currentMode);
		boolean sound = game.soundEnabled;
		// 4 (52) toggles sound, and -7 returns to the cover at item 2.
		press(52);
		assertEquals(!sound, game.soundEnabled);
		press(-7);
		assertEquals(2, GameManager.currentMode);
		assertEquals(2, game.subState);
	}

	@Test
	public void j17RankingShowsAndGoesBack() throws Throwable {
		inGame("ranking");
	}

	public static void ranking() {
		coverItem(3);
		game.bestScores = new int[] {50, 40, 30, 20, 10};
		press(53);
		assertEquals(15, GameManager.currentMode);
		// Two frames draw the ranking with the five scores set above.
		frames(2);
		press(-7);
		assertEquals(2, GameManager.currentMode);
		assertEquals(3, game.subState);
	}

	@Test
	public void j18HelpScrollsItsTextAndGoesBack() throws Throwable {
		inGame("help");
	}

	public static void help() {
		coverItem(4);
		press(53);
		assertEquals(10, GameManager.currentMode);
		// pageLines[0][0] is the page title; it tells the help page from the about page, and 8
		// scrolls scrollOffset forward.
		assertEquals("游戏帮助", game.pageLines[0][0]);
		press(56);
		assertTrue(world.scrollOffset > 0);
		press(-7);
		assertEquals(2, GameManager.currentMode);
		press(54);
		press(53);
		assertEquals(11, GameManager.currentMode);
		assertEquals("游戏关于", game.pageLines[0][0]);
		press(-7);
		assertEquals(2, GameManager.currentMode);
	}

	@Test
	public void j19RecordsSurviveARestart() throws Throwable {
		inGame("records");
	}

	public static void records() {
		game.bestScores = new int[] {9, 8, 7, 6, 5};
		game.challengeUnlocked = true;
		game.unlocked[0] = true;
		game.purchaseCounts[2] = 4;
		// Both slots are saved before a new GameManager initialises from the stores, which shows
		// that slots 1 and 3 together carry all four values.
		game.saveData((byte) 1);
		game.saveData((byte) 3);
		GameManager restarted = new GameManager();
		restarted.init(world);
		assertArrayEquals(new int[] {9, 8, 7, 6, 5}, restarted.bestScores);
		assertTrue(restarted.challengeUnlocked);
		assertTrue(restarted.unlocked[0]);
		assertEquals(4, restarted.purchaseCounts[2]);
		// Restored so later checks start locked.
		game.unlocked[0] = false;
	}

	@Test
	public void j20HiddenGameWaitsForFive() throws Throwable {
		inGame("suspend");
	}

	public static void suspend() throws Exception {
		level(0, 1);
		midlet.pauseApp();
		assertTrue(world.suspended);
		// stepIndex stays put while suspended, even across frames; 5 resumes, and within 2 frames
		// it moves.
		int step = game.stepIndex;
		frames(5);
		assertEquals(step, game.stepIndex);
		press(53);
		assertFalse(world.suspended);
		frames(2);
		assertTrue(game.stepIndex != step);
	}

	@Test
	public void j21TouchMapsToKeys() throws Throwable {
		inGame("touch");
	}

	public static void touch() throws Exception {
		toCover();
		// A tap at (120, 290) on the cover opens the mode screen, one at (100, 140) picks row 1,
		// and a tap on a button's own position cuts it.
		canvas.pointerPressed(120, 290);
		frames(1);
		assertEquals(5, GameManager.currentMode);
		canvas.pointerPressed(100, 140);
		frames(1);
		assertEquals(1, world.gameMode);
		level(0, 1);
		Creature c = button(2, 8, 80);
		frames(12);
		canvas.pointerPressed(c.body.getX(), c.body.getY());
		frames(1);
		assertTrue(c.done);
	}

	@Test
	public void j22ExitEndsTheMidlet() throws Throwable {
		inGame("exit");
	}

	public static void exit() {
		toCover();
		// 4 (52) steps left to item 6; choosing it clears instance and running, and toCover later
		// puts instance back.
		while (game.subState != 6) {
			press(52);
		}
		press(53);
		assertNull(_Project.instance);
		assertFalse(_Project.running);
	}

	@Test
	public void j23Md5HashIsLowercaseHex() {
		// A known digest checks that the output is lowercase hex.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5.hash("abc"));
	}

	static Creature creature(int type, int size) {
		// Builds a Creature outside any level on a blank image, at tube y 276 and width 100, with
		// digit 5, so key 53 is its digit.
		SpriteData data = new SpriteData("/sprite/button2.sprite", Image.createImage(30, 30));
		return new Creature((byte) 0, data, data, 3, (byte) type, 5, 276, 100, data, 0, (byte) size, true);
	}

	@Test
	public void r01HitDependsOnTypeAndSize() throws Throwable {
		inGame("hits");
	}

	public static void hits() {
		GameScreen.combo = 0;
		Creature big = creature(0, 2);
		// 6 misses a digit-5 creature (-1). Size 2 takes nine hits of 5: eight return 0, the ninth
		// finishes it with -1 and combo 9, and any hit after that is -1.
		assertEquals(-1, big.hit(54));
		for (int i = 1; i < 9; i++) {
			assertEquals(0, big.hit(53));
		}
		assertFalse(big.done);
		assertEquals(-1, big.hit(53));
		assertTrue(big.done);
		assertEquals(9, GameScreen.combo);
		assertEquals(-1, big.hit(53));
		// Type 1 splits over two hits. Types 2, 3 and 4 return their type; iron (3) clears score
		// and combo and sets missFlashTimer to 6, and a capsule hides its bubble.
		Creature two = creature(1, 0);
		assertEquals(1, two.hit(53));
		assertFalse(two.done);
		two.hit(53);
		assertTrue(two.done);
		assertTrue(two.body.getFrame() >= 2);
		assertEquals(2, creature(2, 0).hit(53));
		GameScreen.score = 3;
		Creature iron = creature(3, 0);
		assertEquals(3, iron.hit(53));
		assertEquals(0, GameScreen.score);
		assertEquals(0, GameScreen.combo);
		assertEquals(6, GameScreen.missFlashTimer);
		assertEquals(3, iron.hit(53));
		Creature capsule = creature(4, 0);
		assertEquals(4, capsule.hit(53));
		assertFalse(capsule.bubble.isVisible());
	}

	@Test
	public void r02LockTakesItsDigitsInOrder() throws Throwable {
		inGame("lockDigits");
	}

	public static void lockDigits() {
		NumberLock lock = new NumberLock(new SpriteData("/sprite/kuang.sprite", Image.createImage(36, 36)));
		lock.digits = new int[] {3, 1, 4, 1, 5};
		// After 3, neither 0 nor a non-digit key counts as wrong, but 9 does; 1, 4, 1 and 5 then
		// solve the lock, and slot 4 ends on frame 0.
		lock.press(51);
		lock.press(48);
		lock.press(-5);
		assertFalse(lock.wrongPress);
		lock.press(57);
		assertTrue(lock.wrongPress);
		lock.press(49);
		lock.press(52);
		lock.press(49);
		assertFalse(lock.solved);
		lock.press(53);
		assertTrue(lock.solved);
		assertEquals(0, lock.slots[4].getFrame());
	}

	@Test
	public void r03WrongDigitEndsTheLockOutsideTheTutorial() throws Throwable {
		inGame("wrongDigit");
	}

	public static void wrongDigit() throws Exception {
		level(0, 1);
		NumberLock lock = cutCapsule();
		// digits[0] % 9 + 1 is always a different digit from 1 to 9 (9 gives 1, 3 gives 4);
		// outside the tutorial one wrong digit closes and clears the lock.
		press(48 + lock.digits[0] % 9 + 1);
		assertEquals(Boolean.FALSE, get("numberLockActive"));
		assertNull(get("numberLock"));
	}

	@Test
	public void r04TubeCatchesOnceAndItsRimsBounce() throws Throwable {
		inGame("catching");
	}

	public static void catching() {
		SpriteData data = new SpriteData("/sprite/button2.sprite", Image.createImage(30, 30));
		GameScreen.doubleScoreTimer = 0;
		GameScreen.score = 0;
		// A ball worth 1 dropped at (120, 260) scores once over 20 updates, not on every update;
		// with doubleScoreTimer running, a ball worth 3 takes the score from 1 to 5.
		Ball ball = new Ball(data, 100, 276, 0, 0, 1);
		ball.sprite.setPosition(120, 260);
		for (int i = 0; i < 20; i++) {
			ball.update(70);
		}
		assertEquals(1, GameScreen.score);
		GameScreen.doubleScoreTimer = 5;
		Ball rich = new Ball(data, 100, 276, 0, 0, 3);
		rich.sprite.setPosition(120, 260);
		for (int i = 0; i < 20; i++) {
			rich.update(70);
		}
		assertEquals(5, GameScreen.score);
		// A cut creature at x 75 is knocked back to x 50 in one update, while one at x 120 raises
		// the score from 5 to 9 over two updates.
		Creature rim = creature(1, 0);
		rim.done = true;
		rim.body.setPosition(75, 250);
		rim.update(70, false, false, false, false);
		assertEquals(50, rim.body.getX());
		Creature inside = creature(1, 0);
		inside.done = true;
		inside.body.setPosition(120, 250);
		inside.update(70, false, false, false, false);
		inside.update(70, false, false, false, false);
		assertEquals(9, GameScreen.score);
		GameScreen.doubleScoreTimer = 0;
	}

	@Test
	public void r05BestScoresStayInOrder() throws Throwable {
		inGame("bestScores");
	}

	public static void bestScores() throws Exception {
		game.challengeUnlocked = true;
		level(1, 0);
		game.bestScores = new int[] {50, 40, 30, 20, 10};
		GameScreen.score = 35;
		game.selectedIndex = 4;
		// 35 goes in at index 2 and 10 drops off; 5 is below every entry and changes nothing;
		// loadData 1 reads back the same order, so the insert was saved.
		game.confirmSelection();
		assertArrayEquals(new int[] {50, 40, 35, 30, 20}, game.bestScores);
		GameScreen.score = 5;
		game.confirmSelection();
		assertArrayEquals(new int[] {50, 40, 35, 30, 20}, game.bestScores);
		game.loadData((byte) 1);
		assertArrayEquals(new int[] {50, 40, 35, 30, 20}, game.bestScores);
	}

	@Test
	public void r06StageEndsClearedOrWithTheReviveOffer() throws Throwable {
		inGame("stageEnd");
	}

	public static void stageEnd() throws Exception {
		level(0, 3);
		// Score 0 at the end of stage 3 brings prompt index 4; declining ends the game and stores
		// bestStage 3.
		GameScreen.score = 0;
		set("cursorY", Integer.valueOf(((int[]) get("levelLimits"))[3] + 1));
		set("mSpawnDelay", Integer.valueOf(0));
		frames(2);
		assertEquals(14, GameManager.currentMode);
		assertEquals(4, game.selectedIndex);
		prompt();
		assertTrue(world.gameOver);
		assertEquals(4, GameManager.currentMode);
		game.loadData((byte) 1);
		assertEquals(3, ((Integer) field(game, "bestStage").get(game)).intValue());
	}

	@Test
	public void r07TableFileGivesTheTargetScores() throws Throwable {
		inGame("table");
	}

	public static void table() {
		// The first table in output.dat holds 20 target scores from 10 to 90; a missing file gives
		// null instead of throwing.
		int[] targets = new TableReader().load("output.dat").getIntDataArray(0);
		assertEquals(20, targets.length);
		assertEquals(10, targets[0]);
		assertEquals(90, targets[19]);
		assertNull(new TableReader().load("missing.dat").getIntDataArray(0));
	}

	@Test
	public void r08WrapTextSplitsAtFeedsAndWidth() throws Throwable {
		inGame("wrap");
	}

	public static void wrap() {
		// Outer spaces and the CR LF pair are dropped, and empty text gives no lines. At width 40
		// every line fits and the joined lines equal the text, so nothing is lost at the breaks.
		assertArrayEquals(new String[] {"ab", "cd"}, GameUtil.wrapText(" ab\r\ncd ", GameCanvas.font, 200));
		assertEquals(0, GameUtil.wrapText("", GameCanvas.font, 200).length);
		// The second text ends in wide glyphs after a long line of narrow ones.
		String[] texts = {"abcdefghijklmnopqrstuvwxyz", "iiiiiiiiiiiiiiiiiiiiiiiiiiiiiiWWWWWWWWWW"};
		for (int t = 0; t < texts.length; t++) {
			String[] lines = GameUtil.wrapText(texts[t], GameCanvas.font, 40);
			assertTrue(lines.length > 1);
			StringBuffer all = new StringBuffer();
			for (int i = 0; i < lines.length; i++) {
				assertTrue(lines[i], GameCanvas.font.stringWidth(lines[i]) <= 40);
				all.append(lines[i]);
			}
			assertEquals(texts[t], all.toString());
		}
	}

	@Test
	public void r09TransitionLoadsTheQueuedScreenWhenItEnds() throws Throwable {
		inGame("transition");
	}

	public static void transition() throws Exception {
		game.unlocked[0] = true;
		level(0, 0);
		press(-7);
		// With the gate open, -7 in the tutorial queues mode 12 and moves stage to 1 while the
		// transition runs; the mode changes only when it ends, within 20 frames.
		assertEquals(12, GameManager.pendingMode);
		assertEquals(Boolean.TRUE, world.transitionActive);
		assertEquals(1, world.stage);
		for (int i = 0; i < 20 && GameManager.currentMode == 3; i++) {
			frames(1);
		}
		assertEquals(12, GameManager.currentMode);
		game.unlocked[0] = false;
		Method style = GameScreen.class.getDeclaredMethod("startTransition", new Class[] {int.class, boolean.class});
		style.setAccessible(true);
		// Style 5 with true makes a 10-step transition with 24x32 cells, a tenth of the 240x320
		// screen each way; after 13 frames it is over and cellWidth is 0 again.
		style.invoke(world, new Object[] {Integer.valueOf(5), Boolean.TRUE});
		assertEquals(10, num("transitionLength"));
		assertEquals(24, num("cellWidth"));
		assertEquals(32, num("cellHeight"));
		frames(13);
		assertEquals(Boolean.FALSE, world.transitionActive);
		assertEquals(0, num("cellWidth"));
	}

	@Test
	public void r10ChallengeBonusStageDrawsWithoutTheLevelDialog() throws Throwable {
		inGame("bonusWithoutDialog");
	}

	public static void bonusWithoutDialog() throws Exception {
		game.challengeUnlocked = true;
		game.extraLifeEarned = true;
		level(1, 0);
		set("hostSprite", null);
		solve(cutCapsule());
		assertEquals(Boolean.TRUE, get("frenzyActive"));
	}

	@Test
	public void r11Md5MatchesKnownDigests() {
		// Digests of empty, short, multi-block and non-ASCII input.
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", Md5.hash(""));
		assertEquals("9e107d9d372bb6826bd81d3542a419d6", Md5.hash("The quick brown fox jumps over the lazy dog"));
		assertEquals("c3fcd3d76192e4007dfb496cca67e13b", Md5.hash("abcdefghijklmnopqrstuvwxyz"));
		assertEquals("57edf4a22be3c955ac49da2e2107b67a", Md5.hash("12345678901234567890123456789012345678901234567890123456789012345678901234567890"));
		assertEquals("0b8877e3ff0a1318b966c9db70afbb09", Md5.hash("\u7ebd\u6263"));
	}
}
