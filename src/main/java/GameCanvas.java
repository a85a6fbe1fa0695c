/*
 * Runs the game on a full-screen FullCanvas. initGame builds the GameManager and GameScreen and
 * links them, and it must come before start, because paint, the key and pointer handlers and the
 * loop all forward to the screen. start shows the canvas and launches a thread. On each frame that
 * thread handles input, updates, and serves a pending mode 14 request by showing a PromptDialog
 * chosen by the manager's selected index. It then repaints and sleeps to pace frames at about 100
 * ms.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends FullCanvas implements Runnable
{
    /**
     * Final but assigned in the static block below, from the small plain system font.
     */
    public static final int fontHeight;
    public static Font font;
    private Display display;
    public GameManager stage;
    private GameScreen world;
    private long frameTime;
    private long frameStart;
    /**
     * Result of the most recent prompt; static, so all instances share it.
     */
    private static boolean promptShown;
    
    protected GameCanvas() {
        super();
        setFullScreenMode(true);
    }

    static {
        // fontHeight is fixed once at class load.
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        fontHeight = GameCanvas.font.getHeight();
    }

    public final void initGame() {
        stage = new GameManager();
        world = new GameScreen();
        stage.init(world);
        world.initialize(stage);
    }

    public final void start(Display display) {
        this.display = display;
        this.display.setCurrent(this);

        new Thread(this).start();
    }

    public final void paint(Graphics g) {
        world.paint(g);
    }

    protected final void keyPressed(int keyCode) {
        world.setKeyCode(keyCode);
    }

    protected final void keyReleased(int keyCode) {
        world.setReleasedKey(keyCode);
    }

    protected final void pointerPressed(int x, int y) {
        world.setPointer(x, y);
    }

    protected final void pointerReleased(int x, int y) {
        world.clearPointer();
    }

    /**
     * Skipped in mode 14, while the purchase prompt may take over the display. Otherwise the game
     * is marked suspended and music stops.
     */
    protected final void hideNotify() {
        if (GameManager.currentMode != 14) {
            System.gc();
            world.suspended = true;
            stage.stopMusic();
        }
    }

    public final void run() {
        // _Project.running is checked once per frame, so clearing it ends the loop after the
        // current frame finishes.
        while (_Project.running) {
            frameStart = System.currentTimeMillis();  
            world.handleInput();
            world.update();

            if (GameManager.currentMode == 14) {
                // Resetting the mode before the dialog means one request shows one prompt, not one
                // per frame.
                GameManager.currentMode = -1;
                // Indexes 0 to 5 each show a prompt with their own message and codes. A true
                // result calls useItem, and indexes 1 to 5 then also call grant, while a false
                // result calls confirmSelection. Any other index shows nothing.
                if (stage.selectedIndex == 0) {
                    promptShown = PromptDialog.show(_Project.instance, this, "多种模式,多种玩法,丰富关卡等待着您的挑战!附赠多个道具供您体验!", "125", "08", "01", "01", 40);
                    if (promptShown) {
                        stage.useItem();
                    } else {
                        stage.confirmSelection();
                    }
                } else if (stage.selectedIndex == 1) {
                    promptShown = PromptDialog.show(_Project.instance, this, "能够让所有目标都静止的道具,2元15个静止道具,并额外赠送5个!", "125", "08", "02", "01", 20);
                    if (promptShown) {
                        stage.useItem();
                        PromptDialog.grant("02", 0);
                    } else {
                        stage.confirmSelection();
                    }
                } else if (stage.selectedIndex == 2) {
                    promptShown = PromptDialog.show(_Project.instance, this, "拥有它,可以瞬间消灭当前画面中的所有目标!2元15个巨型剪刀道具,并额外赠送5个!", "125", "09", "03", "01", 20);
                    if (promptShown) {
                        stage.useItem();
                        PromptDialog.grant("02", 0);
                    } else {
                        stage.confirmSelection();
                    }
                } else if (stage.selectedIndex == 3) {
                    promptShown = PromptDialog.show(_Project.instance, this, "将当前的扣桶换成巨大的扣桶,扣子从此不会掉出桶外!2元15个大型装扣桶道具,并额外赠送5个!", "125", "09", "04", "01", 20);
                    if (promptShown) {
                        stage.useItem();
                        PromptDialog.grant("02", 0);
                    } else {
                        stage.confirmSelection();
                    }
                } else if (stage.selectedIndex == 4) {
                    promptShown = PromptDialog.show(_Project.instance, this, "不要就此放弃!复活吧!距离胜利只差一步!复活即赠送超值道具让你更加给力!", "125", "09", "05", "01", 20);
                    if (promptShown) {
                        stage.useItem();
                        PromptDialog.grant("02", 0);
                    } else {
                        stage.confirmSelection();
                    }
                } else if (stage.selectedIndex == 5) {
                    promptShown = PromptDialog.show(_Project.instance, this, "超级大礼包,强力推荐!【纽扣静止】、【巨型剪刀】、【大型装扣桶】每样技能各5个!您被选为幸运玩家,购买可额外获得各种道具每种多赠送3个的优惠!", "125", "09", "06", "01", 20);
                    if (promptShown) {
                        stage.useItem();
                        PromptDialog.grant("02", 0);
                    } else {
                        stage.confirmSelection();
                    }
                }
            }

            // Repaints a fixed 240 by 320 area regardless of the canvas size.
            GameCanvas.this.repaint(0, 0, 240, 320);
            frameTime = System.currentTimeMillis() - frameStart;
            // Example: a frame that took 30 ms sleeps 70 ms, and a frame of 100 ms or more does
            // not sleep. An interrupted sleep is ignored.
            if (frameTime < 100L) {
                try {
                    Thread.sleep(100L - frameTime);
                } catch (Exception e) {}
            }
        }
    }
}
