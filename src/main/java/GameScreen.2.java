/*
 * Manages the images, sprites and sounds each numbered screen needs, and draws two parts shared by
 * several screens. loadScreen is the entry point: it compares GameManager.currentMode with the
 * target screen, calls unloadScreen for the old screen and loadResources for the new one unless
 * the pair is a sub-screen over the cover or the game, and only then calls game.setMode.
 * loadResources fills fields from .bmi archives opened and closed through resourceLoader, and
 * unloadScreen nulls the same fields and runs the garbage collector. drawSoftKeys and
 * drawScrollList read those fields and GameManager state, so they rely on the current screen's
 * resources being loaded.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Every image, sprite and per-game counter lives in a field, so a resource stays loaded until
 * unloadScreen nulls it; softKeyImage and arrowImage2, loaded for screen 0, are never nulled
 * anywhere here and stay available to later screens.
 */
public final class GameScreen {
    private Graphics graphics;
    /**
     * Shared GameManager that holds the current mode and supplies music, sound release, text pages
     * and best scores to this class.
     */
    public static GameManager game;
    private boolean initialized = false;
    /**
     * Opens the .bmi archives that loadPng reads from; every load in loadResources is paired with
     * a close before its case ends.
     */
    private static ResourceLoader resourceLoader;
    private int tickCount;
    private int animTick;
    private int cooldown2;
    private boolean gameRunning;
    private Image background;
    private Image extraImage;
    private Image imageFive;
    private Image effectImage;
    private Image effectSheet;
    private Sprite extraSprite;
    private Sprite effectSprite;
    private boolean effectVisible;
    private boolean extraVisible;
    private int[] indexTable;
    private int comboCount;
    private int frameCount;
    private boolean dragging;
    private boolean bonusRound;
    private NumberLock board;
    private Image animImage;
    private Image overlayImage;
    private Image overlayImageAlt;
    private Sprite[] anims;
    private Image bonusImage;
    private Image bonusSheet;
    private SpriteData bonusData;
    private SpriteData frameData;
    private Sprite bonusSprite;
    private Image panelImage;
    private Image panelImageAlt;
    private int selectedIndex;
    private Image titleImage;
    private Image hintImage;
    private Sprite hintSprite;
    private Image leftImage;
    private Image rightImage;
    private Sprite leftSprite;
    private Sprite rightSprite;
    private int elapsedTicks;
    private int nextState;
    private boolean ready;
    private boolean bonusActive;
    private boolean cutterUsed;
    private int amount;
    private int flashOffset;
    private Image auraImage;
    private Sprite auraSprite;
    private Image auraSheet;
    private Image warningImage;
    private boolean cutterActive;
    private int countdown;
    private int goalOffset;
    private Image giftImage;
    private Image giftNextImage;
    private int giftIndex;
    private Image starImage;
    private Image starImageAlt;
    private Sprite[] starSprites;
    private Sprite[] bottomSprites;
    /**
     * When true on entry to the game screen, the score carries over instead of being zeroed;
     * loadResources(3) clears the flag, so it affects one entry only.
     */
    public boolean active;
    private Image frameImage;
    private Image frameImageAlt;
    private Image glowImage;
    private Image glowImageAlt;
    /**
     * Static combo counters, readable without an instance, reset to 0 whenever the game screen's
     * resources load.
     */
    public static int comboCount3;
    public static int comboOffset;
    public static int bonusMultiplier;
    private boolean comboAwarded;
    private Image frenzyImage;
    private Image frenzySheet;
    private Sprite frenzySprite;
    private int comboCount2;
    private Image arrowImage;
    private Image bossImage;
    private Image attentionImage;
    private Image arrowSheet;
    private Image bossSheet;
    private Image attentionSheet;
    private Sprite arrowSprite;
    private Sprite bossSprite;
    private Sprite attentionSprite;
    private Image backgroundImage2;
    private Image levelButtonImage;
    private Sprite cursor;
    private int lastHitId;
    /**
     * Static, reset to 0 each time the game screen's resources load.
     */
    public static byte auraLevel;
    private int cursorX;
    private int cursorY;
    private byte bonusSpawned;
    private int mode;
    private int[] levelScores;
    /**
     * Selects the level-clear resource set for screen 4; loading and unloading of screen 4 both
     * test it, so it must not change between them. Reset to false when the game screen loads.
     */
    private boolean levelCleared;
    /**
     * Selects the game-over resource set for screen 4 when levelCleared is false; also reset to
     * false when the game screen loads.
     */
    public boolean exiting;
    private int frameTick;
    private int phase;
    private int barProgress;
    private boolean resultShown;
    private boolean giftShown;
    private Image currentScoreImage;
    private Image backImage2;
    private Image overImage;
    private Image buttonImage;
    private Image digitImage;
    private Image labelImage3;
    private Image labelImage2;
    private Image labelImage4;
    private Image failImage;
    /**
     * Static score, zeroed on each new game unless active was set before entering.
     */
    public static int score;
    /**
     * Starts at levelScores[stage] each time the game screen loads.
     */
    private int mana;
    private Image logoImage;
    private Image logoSmallImage;
    private Image copyrightImage;
    private Image ismusicImage;
    private Image yesImage;
    private Image arrowImage2;
    private Image coverBackground;
    private Image backImage;
    private Image menuArrowImage;
    private Image lineImage;
    private Image[] coverImages;
    private Image modePanelA;
    private Image musicPanel;
    private Image modePanelB;
    private Image rankingPanel;
    private Image menuLabel;
    private Image menuButtons;
    private Image arrowModeImage;
    /**
     * Reset to 0 both when screen 5 loads and when it unloads.
     */
    private byte cooldown;
    private Image knifeImage;
    private Image knifeSheet;
    private Sprite knifeSprite;
    private Image[] menuImages;
    private Image softKeyImage;
    private Image anykeyImage;
    private Image blueImage;
    private Image[] countdownImages;
    private int boundsX;
    private int boundsW;
    private int boundsH;
    private int boundsY;
    private Image[] clothImages;
    private Image[] buttonImages;
    private SpriteData[] buttonData;
    private Image[] bigButtonImages;
    private SpriteData[] bigButtonData;
    private Image modeOneImage;
    private Image modeOneImageAlt;
    private Image levelImage;
    private Sprite levelSprite;
    private Image modeTwoImage;
    private Image modeTwoImageAlt;
    private Image keyItemImage;
    private Image keyItemImageAlt;
    private Image chipImage;
    private Image chipSmallImage;
    private Image[] effectImages;
    private Image[] labelNumberImages;
    private SpriteData chipData;
    private SpriteData chipSmallData;
    private SpriteData[] effectData;
    private Sprite chipSprite;
    private SpriteList effectList;
    private SpriteList enemies;
    private int poolCount;
    private SpriteList actorList;
    private Image shadowImage;
    private boolean painted;
    private boolean gameStarted;
    /**
     * Indexes levelScores for the starting mana, so it must lie within that array; stages 4, 9 and
     * 14 also load the gift image on the level-clear screen.
     */
    public int stage;
    public int subStage;
    /**
     * Value 1 or 2 selects which mode image pair unloadScreen(3) drops; with 1 the game-over
     * screen may also load the new-score label.
     */
    public int difficulty2;
    private int hitCount;
    private String message;
    /**
     * Pixel distance the text page is scrolled up in drawScrollList, unlike game.scrollOffset,
     * which there picks the page.
     */
    public int scrollOffset;

    /**
     * Switches to the specified screen, unloading the old screen's resources and
     * loading the new one's as needed.
     */
    public final void loadScreen(byte screenId) {
        // Both flags start true, so by default the old screen is fully unloaded and the new one
        // fully loaded; the two switches below only turn them off for sub-screen pairs.
        boolean unload = true;
        boolean load = true;
        // Sub-screens opened over the cover or the game keep its resources loaded
        switch (GameManager.currentMode) {
            case 2:
                // Example: going from the cover (2) to screen 9 sets unload to false, so the cover
                // images stay in memory beneath the sub-screen.
                unload = !(screenId == 11 || screenId == 10 || screenId == 9 || screenId == 15);
                break;
            case 3:
                unload = !(screenId == 8 || screenId == 4 || screenId == 16 || screenId == 14);
                break;
            case 8:
                // Screen 8 is opened over the game without unloading it, so moving from 8 to the
                // cover drops the game resources here before screen 8's own are unloaded below.
                if (screenId == 2) {
                    this.unloadScreen((byte) 3);
                }
                break;
            case 10:
                // Leaving screens 10, 11 or 14 discards the text pages that were loaded when they
                // were entered.
                game.clearPages();
                break;
            case 11:
                game.clearPages();
                break;
            case 14:
                game.clearPages();
                break;
        }
        if (unload) unloadScreen(GameManager.currentMode);

        // Mirrors the first switch: returning to the cover or the game from one of its sub-screens
        // skips reloading, since its resources were never unloaded.
        switch (screenId) {
            case 2:
                load = !(GameManager.currentMode == 11 || GameManager.currentMode == 10 || GameManager.currentMode == 9 || GameManager.currentMode == 15);
                break;
            case 3:
                // Returning from 8, 4, 16 or 14 to the game skips loadResources(3), so the
                // per-game resets there do not run and the game resumes with its counters intact.
                load = !(GameManager.currentMode == 8 || GameManager.currentMode == 4 || GameManager.currentMode == 16 || GameManager.currentMode == 14);
                break;
            case 10:
                // Screens 10, 11 and 14 load text pages 1, 2 and 3, which drawScrollList then
                // shows.
                game.loadPage((byte)1);
                break;
            case 11:
                game.loadPage((byte)2);
                break;
            case 14:
                game.loadPage((byte)3);
                break;
        }
        if (load) loadResources(screenId);
        // setMode runs last so both switches above compare against the mode being left rather than
        // the new one.
        game.setMode(screenId);
    }

    /**
     * Loads resources for the given screen.
     */
    private void loadResources(byte modeId) {
        // Collects garbage first so memory freed by the preceding unloadScreen is reclaimed before
        // new images are decoded.
        System.gc();
        switch (modeId) {
            case -1:
                copyrightImage = GameUtil.loadImage("image/copyright");
                break;
            case 0:
                logoSmallImage = GameUtil.loadImage("logo/logo_s");
                logoImage = GameUtil.loadImage("logo/logo_c");
                // All seven images come from one archive stream; of them, unloadScreen(0) clears
                // only ismusicImage and yesImage, so the rest stay loaded for later screens.
                DataInputStream ds0 = resourceLoader.load("image/res_public.bmi");
                imageFive = loadPng(ds0, "5");
                anykeyImage = loadPng(ds0, "anykey");
                blueImage = loadPng(ds0, "blue");
                ismusicImage = loadPng(ds0, "ismusic");
                arrowImage2 = loadPng(ds0, "jiantou");
                softKeyImage = loadPng(ds0, "key");
                yesImage = loadPng(ds0, "yes");
                resourceLoader.close(ds0);
                break;
            case 2:
                // Music is loaded only when sound is enabled, while playMusic is called either
                // way.
                if (game.soundEnabled) {
                    game.loadMusic((byte)1);
                }
                game.playMusic();
                // The arrays are created here and emptied element by element in unloadScreen(2).
                coverImages = new Image[7];
                bottomSprites = new Sprite[2];
                starSprites = new Sprite[5];
                backImage = loadBmi("image/res_public", "back2");
                DataInputStream ds2 = resourceLoader.load("image/res_cover.bmi");
                for (int k = 0; k < coverImages.length; k++) {
                    coverImages[k] = loadPng(ds2, "cover" + k);
                }
                coverBackground = loadPng(ds2, "cover_background");
                starImageAlt = loadPng(ds2, "xin");
                starImage = loadPng(ds2, "xingguang");
                resourceLoader.close(ds2);
                int i;
                // Each bottom sprite gets its own SpriteData built from the same sheet and starts
                // on action 0.
                for (i = 0; i < bottomSprites.length; i++) {
                    bottomSprites[i] = new Sprite(new SpriteData("/sprite/xin.sprite", starImageAlt));
                    bottomSprites[i].setAction(0);
                }
                bottomSprites[0].setPosition(65, 295);
                bottomSprites[1].setPosition(175, 295);
                for (i = 0; i < starSprites.length; i++) {
                    starSprites[i] = new Sprite(new SpriteData("/sprite/xingguang.sprite", starImage));
                    // The fifth star reuses action 2 instead of action 4; the other stars use
                    // their own index as the action.
                    if (i == 4) starSprites[i].setAction(2); else starSprites[i].setAction(i);
                }
                starSprites[0].setPosition(49, 27);
                starSprites[1].setPosition(13, 144);
                starSprites[2].setPosition(186, 214);
                starSprites[3].setPosition(65, 284);
                starSprites[4].setPosition(185, 75);
                break;
            case 3:
                // Resets per-game flags and counters; per loadScreen, this runs only when the game
                // is entered from outside its sub-screens.
                ready = false;
                bonusActive = false;
                cutterUsed = false;
                comboAwarded = false;
                levelCleared = false;
                exiting = false;
                cutterActive = false;
                // A continued game keeps its score
                if (active) {
                    active = false;
                } else {
                    score = 0;
                }
                countdown = 0;
                goalOffset = 0;
                amount = 0;
                flashOffset = 0;
                comboCount3 = 0;
                comboOffset = 0;
                bonusMultiplier = 0;
                comboCount2 = 0;
                auraLevel = 0;
                cursorX = 0;
                // cursorY starts at 1 while cursorX starts at 0.
                cursorY = 1;
                mode = 0;
                lastHitId = 0;
                cooldown2 = 0;
                bonusSpawned = 0;
                // Starting mana comes from the table entry for the current stage, so stage must be
                // a valid index into levelScores.
                mana = levelScores[stage];
                break;
            case 4:
                // The archive is opened for both outcomes and closed after the branches, even when
                // neither levelCleared nor exiting is set.
                DataInputStream ds3 = resourceLoader.load("image/res_over.bmi");
                if (levelCleared) {
                    frameTick = 0;
                    phase = 0;
                    barProgress = 0;
                    giftIndex = 0;
                    resultShown = false;
                    giftShown = false;
                    giftNextImage = loadPng(ds3, "giftnext");
                    backImage2 = loadPng(ds3, "guoguan");
                    buttonImage = loadPng(ds3, "nextlevel");
                    digitImage = GameUtil.loadImage("image/numberguoguan");
                    // Only stages 4, 9 and 14 load the gift image; for any other stage giftImage
                    // keeps whatever value it already had.
                    switch (stage) {
                        case 4:
                            giftImage = GameUtil.loadImage("image/giftget");
                            break;
                        case 9:
                            giftImage = GameUtil.loadImage("image/giftget");
                            break;
                        case 14:
                            giftImage = GameUtil.loadImage("image/giftget");
                            break;
                    }
                } else if (exiting) {
                    labelImage4 = GameUtil.loadImage("image/111");
                    labelImage2 = GameUtil.loadImage("image/222");
                    currentScoreImage = loadPng(ds3, "currentscore");
                    // The new-score label loads only with difficulty2 equal to 1 and when the
                    // score equals the first stored best score.
                    if (difficulty2 == 1 && score == game.bestScores[0]) {
                        labelImage3 = loadPng(ds3, "newscore");
                    }
                    digitImage = loadPng(ds3, "numberOra");
                    overImage = loadPng(ds3, "over");
                }
                resourceLoader.close(ds3);
                break;
            case 5:
                // backImage is shared by the cover and screens 5, 9, 10, 11 and 15, so it is
                // loaded only when no earlier screen left it in memory.
                if (backImage == null) {
                    backImage = loadBmi("image/res_public", "back2");
                }
                DataInputStream ds5 = resourceLoader.load("image/res_selectmode.bmi");
                arrowModeImage = loadPng(ds5, "arrowmode");
                menuButtons = loadPng(ds5, "mode");
                menuLabel = loadPng(ds5, "wordmode");
                resourceLoader.close(ds5);
                cooldown = 0;
                break;
            case 8:
                // Sized to five entries here and emptied element by element in unloadScreen(8).
                menuImages = new Image[5];
                DataInputStream ds8 = resourceLoader.load("image/res_menu.bmi");
                for (int j = 0; j < menuImages.length; j++) {
                    menuImages[j] = loadPng(ds8, "menu" + j);
                }
                menuArrowImage = loadPng(ds8, "menuarrow");
                resourceLoader.close(ds8);
                break;
            case 9:
                if (backImage == null) {
                    backImage = loadBmi("image/res_public", "back2");
                }
                musicPanel = loadBmi("image/res_secondmenu", "wordoption");
                break;
            case 10:
                if (backImage == null) {
                    backImage = loadBmi("image/res_public", "back2");
                }
                modePanelA = loadBmi("image/res_secondmenu", "wordhelp");
                break;
            case 11:
                if (backImage == null) {
                    backImage = loadBmi("image/res_public", "back2");
                }
                modePanelB = loadBmi("image/res_secondmenu", "wordabout");
                break;
            case 12:
                // Picks one entry of hints at random, using hints.length as the bound.
                message = hints[GameUtil.nextRandom(hints.length)];
                break;
            case 15:
                if (backImage == null) {
                    backImage = loadBmi("image/res_public", "back2");
                }
                rankingPanel = loadBmi("image/res_secondmenu", "wordscore");
                break;
            case 16:
                DataInputStream ds16 = resourceLoader.load("image/res_shop.bmi");
                levelButtonImage = loadPng(ds16, "numbershop");
                backgroundImage2 = loadPng(ds16, "shopback");
                resourceLoader.close(ds16);
                giftImage = GameUtil.loadImage("image/giftget");
                // The cursor is built from frameData, which only unloadScreen(3) nulls; when the
                // shop is entered from the game, loadScreen skips that unload, so frameData is
                // still set here.
                cursor = new Sprite(frameData);
                cursor.setAction(2);
                cursor.setPosition(120, 90);
                // Clears any earlier text before setting the first entry of titles.
                clearText();
                setText(titles[0], 25, 236, 190, 48);
                break;
        }
    }

    /**
     * Unloads resources for the given screen.
     */
    public final void unloadScreen(byte screenId) {
        // Each case nulls the fields its loadResources case set, so the final System.gc can
        // reclaim them; a screen id with no case frees nothing.
        switch (screenId) {
            case -1:
                copyrightImage = null;
                break;
            case 0:
                ismusicImage = null;
                yesImage = null;
                logoSmallImage = null;
                logoImage = null;
                break;
            case 2:
                coverBackground = null;
                // The array is dereferenced without a null check, so unloadScreen(2) must only run
                // after the cover resources were loaded.
                for (int j = 0; j < coverImages.length; j++) {
                    coverImages[j] = null;
                }
                coverImages = null;
                backImage = null;
                game.releaseMusic();
                for (int j = 0; j < starSprites.length; j++) {
                    starSprites[j] = null;
                }
                starSprites = null;
                starImage = null;
                for (int j = 0; j < bottomSprites.length; j++) {
                    bottomSprites[j] = null;
                }
                bottomSprites = null;
                starImageAlt = null;
                break;
            case 3:
                // Releases the five game sound slots here and the music at the end of the case,
                // before the images are dropped.
                game.releaseSound((byte)2);
                game.releaseSound((byte)1);
                game.releaseSound((byte)3);
                game.releaseSound((byte)4);
                game.releaseSound((byte)5);
                if (background != null) background = null;
                gameRunning = false;
                leftSprite = null;
                leftImage = null;
                rightSprite = null;
                rightImage = null;
                elapsedTicks = 0;
                nextState = -1;
                arrowImage = null;
                bossImage = null;
                attentionImage = null;
                arrowSprite = null;
                bossSprite = null;
                attentionSprite = null;
                arrowSheet = null;
                bossSheet = null;
                attentionSheet = null;
                if (failImage != null) failImage = null;
                board = null;
                indexTable = null;
                comboCount = 0;
                frameCount = 0;
                dragging = false;
                bonusRound = false;
                bonusData = null;
                bonusSprite = null;
                frameData = null;
                bonusSheet = null;
                bonusImage = null;
                panelImage = null;
                panelImageAlt = null;
                titleImage = null;
                selectedIndex = -1;
                hitCount = 0;
                poolCount = 0;
                boundsH = 0;
                boundsW = 0;
                boundsX = 0;
                boundsY = 0;
                comboCount2 = 0;
                cooldown2 = 0;
                shadowImage = null;
                frenzyImage = null;
                frenzySprite = null;
                frenzySheet = null;
                frameImage = null;
                frameImageAlt = null;
                glowImage = null;
                glowImageAlt = null;
                // Only the mode image pair matching difficulty2 is dropped; any other value leaves
                // both pairs as they are.
                if (difficulty2 == 1) {
                    modeOneImage = null;
                    modeOneImageAlt = null;
                } else if (difficulty2 == 2) {
                    modeTwoImage = null;
                    modeTwoImageAlt = null;
                }
                levelSprite = null;
                levelImage = null;
                lineImage = null;
                chipSprite = null;
                chipData = null;
                chipSmallData = null;
                chipImage = null;
                chipSmallImage = null;
                keyItemImage = null;
                keyItemImageAlt = null;
                shadowImage = null;
                // These loops read each array's length directly, so unloadScreen(3) requires the
                // game resources to be loaded; once it has run, the arrays are null and a second
                // call would throw a NullPointerException.
                for (int j = 0; j < effectData.length; j++) {
                    effectData[j] = null;
                }
                effectData = null;
                for (int j = 0; j < effectImages.length; j++) {
                    effectImages[j] = null;
                }
                effectImages = null;
                for (int j = 0; j < countdownImages.length; j++) {
                    countdownImages[j] = null;
                }
                countdownImages = null;
                for (int j = 0; j < labelNumberImages.length; j++) {
                    labelNumberImages[j] = null;
                }
                labelNumberImages = null;
                for (int j = 0; j < buttonData.length; j++) {
                    buttonData[j] = null;
                }
                buttonData = null;
                for (int j = 0; j < clothImages.length; j++) {
                    clothImages[j] = null;
                }
                clothImages = null;
                for (int j = 0; j < buttonImages.length; j++) {
                    buttonImages[j] = null;
                }
                buttonImages = null;
                for (int j = 0; j < bigButtonData.length; j++) {
                    bigButtonData[j] = null;
                }
                bigButtonData = null;
                for (int j = 0; j < bigButtonImages.length; j++) {
                    bigButtonImages[j] = null;
                }
                bigButtonImages = null;
                knifeImage = null;
                knifeSprite = null;
                knifeSheet = null;
                // The three lists are released before their references are dropped.
                actorList.release();
                enemies.release();
                effectList.release();
                enemies = null;
                effectList = null;
                actorList = null;
                anims = null;
                animImage = null;
                if (auraSprite != null) auraSprite = null;
                if (auraImage != null) auraImage = null;
                if (auraSheet != null) auraSheet = null;
                overlayImage = null;
                overlayImageAlt = null;
                hintSprite = null;
                hintImage = null;
                if (effectSprite != null) {
                    effectSprite = null;
                    effectImage = null;
                    effectSheet = null;
                }
                if (extraSprite != null) {
                    extraSprite = null;
                    extraImage = null;
                }
                gameStarted = false;
                effectVisible = false;
                extraVisible = false;
                clearText();
                if (warningImage != null) warningImage = null;
                game.releaseMusic();
                break;
            case 4:
                // The branch taken here must match the one taken at load, since the same flags
                // choose which images to drop; both result sets load digitImage, so it is cleared
                // below outside the branches.
                if (levelCleared) {
                    frameTick = 0;
                    phase = 0;
                    barProgress = 0;
                    giftIndex = 0;
                    resultShown = false;
                    giftShown = false;
                    giftNextImage = null;
                    if (giftImage != null) {
                        giftImage = null;
                    }
                    backImage2 = null;
                    buttonImage = null;
                    frameTick = 0;
                    phase = 0;
                    giftIndex = 0;
                    resultShown = false;
                    giftShown = false;
                } else if (exiting) {
                    overImage = null;
                    if (labelImage3 != null) {
                        labelImage3 = null;
                    }
                    currentScoreImage = null;
                    labelImage2 = null;
                    labelImage4 = null;
                }
                digitImage = null;
                painted = false;
                break;
            case 5:
                if (backImage != null) {
                    backImage = null;
                }
                menuLabel = null;
                menuButtons = null;
                arrowModeImage = null;
                cooldown = 0;
                break;
            case 8:
                for (int j = 0; j < menuImages.length; j++) {
                    menuImages[j] = null;
                }
                menuImages = null;
                menuArrowImage = null;
                painted = false;
                break;
            case 9:
                if (backImage != null) {
                    backImage = null;
                }
                musicPanel = null;
                break;
            case 10:
                modePanelA = null;
                if (backImage != null) {
                    backImage = null;
                }
                break;
            case 11:
                if (backImage != null) {
                    backImage = null;
                }
                modePanelB = null;
                break;
            case 12:
                message = null;
                break;
            case 15:
                if (backImage != null) {
                    backImage = null;
                }
                break;
            case 16:
                backgroundImage2 = null;
                levelButtonImage = null;
                cursor = null;
                if (giftImage != null) {
                    giftImage = null;
                }
                clearText();
                break;
        }
        // Runs after every case, including screen ids with no case, to reclaim whatever was just
        // nulled.
        System.gc();
    }

    /**
     * Draws the soft-key labels for GameManager.currentMode at the bottom corners, x 2 and x 238,
     * of the 240 by 320 area that drawScrollList restores as the clip; modes without a case,
     * including 3, draw nothing.
     */
    private void drawSoftKeys() {
        switch (GameManager.currentMode) {
            case 0:
                // Left and right halves of the image go to the two soft-key corners
                GraphicsUtil.drawImageAligned(graphics, yesImage, 2, 320 - yesImage.getHeight(), 0, 0, yesImage.getWidth() >> 1, yesImage.getHeight(), 0);
                // yesImage is split into halves; for example a 60-pixel-wide image draws columns 0
                // to 29 at x 2 and columns 30 to 59 right-aligned at x 238.
                GraphicsUtil.drawImageAligned(graphics, yesImage, 238, 320 - yesImage.getHeight(), yesImage.getWidth() >> 1, 0, yesImage.getWidth() >> 1, yesImage.getHeight(), Graphics.TOP | Graphics.RIGHT);
                break;
            case 5:
                // The left strip starts at row 0 and the right strip at row height minus 15, each
                // height minus 15 rows tall; with a 30-pixel-high image these are rows 0 to 14 and
                // rows 15 to 29.
                GraphicsUtil.drawImageAligned(graphics, softKeyImage, 2, 318, 0, 0, softKeyImage.getWidth(), softKeyImage.getHeight() - 15, Graphics.BOTTOM | Graphics.LEFT);
                GraphicsUtil.drawImageAligned(graphics, softKeyImage, 238, 323, 0, softKeyImage.getHeight() - 15, softKeyImage.getWidth(), softKeyImage.getHeight() - 15, Graphics.BOTTOM | Graphics.RIGHT);
                break;
            case 8:
                // Screen 8 shows only the left strip, while screens 9, 10, 11 and 15 below show
                // only the right one.
                GraphicsUtil.drawImageAligned(graphics, softKeyImage, 2, 318, 0, 0, softKeyImage.getWidth(), softKeyImage.getHeight() - 15, Graphics.BOTTOM | Graphics.LEFT);
                break;
            case 9:
                GraphicsUtil.drawImageAligned(graphics, softKeyImage, 238, 323, 0, softKeyImage.getHeight() - 15, softKeyImage.getWidth(), softKeyImage.getHeight() - 15, Graphics.BOTTOM | Graphics.RIGHT);
                break;
            case 10:
                GraphicsUtil.drawImageAligned(graphics, softKeyImage, 238, 323, 0, softKeyImage.getHeight() - 15, softKeyImage.getWidth(), softKeyImage.getHeight() - 15, Graphics.BOTTOM | Graphics.RIGHT);
                break;
            case 11:
                GraphicsUtil.drawImageAligned(graphics, softKeyImage, 238, 323, 0, softKeyImage.getHeight() - 15, softKeyImage.getWidth(), softKeyImage.getHeight() - 15, Graphics.BOTTOM | Graphics.RIGHT);
                break;
            case 14:
                // Screen 14 uses drawn text instead of softKeyImage, placed fontHeight plus 2
                // pixels above the bottom edge.
                GraphicsUtil.drawOutlinedText(graphics, "确定", 2, 320 - GameCanvas.fontHeight - 2, 16777215, 0, 0);
                GraphicsUtil.drawOutlinedText(graphics, "返回", 238, 320 - GameCanvas.fontHeight - 2, 16777215, 0, Graphics.TOP | Graphics.RIGHT);
                break;
            case 15:
                GraphicsUtil.drawImageAligned(graphics, softKeyImage, 238, 323, 0, softKeyImage.getHeight() - 15, softKeyImage.getWidth(), softKeyImage.getHeight() - 15, Graphics.BOTTOM | Graphics.RIGHT);
                break;
            case 16:
                break;
        }
    }

    /**
     * Draws the current text page inside the text box, clipped, then the scroll arrows;
     * game.scrollOffset selects the page within pageLines, while this object's scrollOffset is the
     * pixel scroll.
     */
    private void drawScrollList() {
        // The clip starts at (game.textWidth, game.textHeight) and is game.lineWidth by
        // game.lineLimit pixels, so text outside the box is cut.
        graphics.setClip(game.textWidth, game.textHeight, game.lineWidth, game.lineLimit);
        for (int j = 0; j < game.pageLines[game.scrollOffset].length; j++) {
            int y = game.pageHeight + GameCanvas.fontHeight * j - scrollOffset;
            if (y >= game.textHeight && y <= game.textHeight + game.lineLimit - GameCanvas.fontHeight) {
                GraphicsUtil.drawWhiteText(graphics, game.pageLines[game.scrollOffset][j], game.pageWidth, y, 16777215, 0);
            }
        }
        // Restores the full-screen clip so the arrows and any later drawing are not cut off.
        graphics.setClip(0, 0, 240, 320);
        // The scroll arrows bob every fifth step
        int offset = 0;
        if (game.stepIndex % 5 == 0) offset = 2;
        // The up arrow appears once the page has been scrolled at all, and shifts up by the bob
        // offset.
        if (scrollOffset != 0) {
            GraphicsUtil.drawImageRotated(graphics, arrowImage2, 90, 275 - offset, (byte)5, Graphics.TOP | Graphics.RIGHT);
        }
        // The down arrow shows while text remains below; e.g. 20 lines of 16 pixels with lineLimit
        // 200 give 320 minus 200, so it shows until scrollOffset reaches 120, shifting down by the
        // bob offset.
        if (scrollOffset < game.pageLines[game.scrollOffset].length * GameCanvas.fontHeight - game.lineLimit) {
            GraphicsUtil.drawImageRotated(graphics, arrowImage2, 160, offset + 275, (byte)7, Graphics.TOP | Graphics.RIGHT);
        }
    }

}
