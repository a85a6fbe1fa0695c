/*
 * MIDlet entry point: the constructor publishes the static instance, builds the canvas and a
 * Checker, then initializes the game and starts it on the display. Pausing hides the canvas when a
 * stage exists; destroying clears instance and running.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class _Project extends MIDlet {
	public static _Project instance = null;
	
	public static boolean running = false;
	private GameCanvas canvas;
	private Checker logic;
	
	public _Project() {
		instance = this;
		running = true;
		canvas = new GameCanvas(); 
		logic = new Checker();
		System.out.println("Hack KEmulator (Disable memory view)");
		canvas.initGame();
		canvas.start(Display.getDisplay(this));
	}
	
	protected void startApp() {}
	
	protected void pauseApp() {
		if (canvas.stage != null) canvas.hideNotify();
	}
	
	protected void destroyApp(boolean arg0) {
		exitApp();
	}
	
	//退出游戏
	public final void exitApp() {
		// GameManager.openUrl calls this through instance, so instance stays set until exit.
		instance = null;
		
		running = false;
		notifyDestroyed();
	}
}
