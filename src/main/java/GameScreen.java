/*
 * Holds the state of the game's main screen: dozens of images, sprites, counters and flags, plus
 * built-in Chinese hint, shop, unlock and tutorial text. Setup goes through initialize. It builds
 * the static resource loader, stores the shared manager and reads the table file into the data
 * holder. It then loads screen 0, and only after that records whether the device reports enough
 * memory. The manager, the loader and several counters are static, so every instance reads and
 * writes the same copies.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen {

	private Graphics graphics;

    /**
     * Static and overwritten on every initialize call, so all GameScreen instances see the manager
     * passed in the most recent call.
     */
    public static GameManager game;

    private TableReader tableReader;
    
    private DataHolder dataTable;
    
    /**
     * Stays false until the last step of initialize, so loadScreen(0) always runs while this flag
     * is still false.
     */
    private boolean highMemory=false;
    
    /**
     * Static like game; each initialize call replaces it with a fresh loader for every
     * instance.
     */
    private static ResourceLoader resourceLoader;
    
    private int stateTimer;
    
    public int selection;
    
    private int fadeAlpha;
    
    private boolean Auto,Escape;
    
    private Image DiNing,DiLan,CaoDi,Ding;
    
    private Image FengXian;
    
    private Sprite TuanJ;
    
    private Sprite YuanPen;
    
    private boolean QieCuo,TuYa2;
    
    private int[] rndA;
    
    private int N_er,N_wu;
    
    private boolean Drag;
    
    private boolean JuBang2;
    
    private int LiuHuaHuang;
    
    private Checker AoQi;
    
    private Image ZhuShou;
    
    private Image ShuaZi;
    
    private Image ShuaZi2;
    
    private Sprite[] brushSprites;
    
    private Image BianMian;
    
    private Image SeZhong2;
    
    private Image JiaoSe;
    
    private SpriteData ShuaZiFS;
    
    private SpriteData ShuaZi2Seq;
    
    private Sprite SeZhong,ShuaZiAni;
    
    private Image JiaoSeShiJian,JiaoSeShiJian2;
    
    private int FU;
    
    private Image JiaoSeAnmi;
    
    private Image Huan;
    
    private Sprite Huan2;
    
    private Image ShouZhi;
    
    private Sprite TiShiSZ,YouXiDH;
    
    private Image YiDong,LiuHongMeng;
    
    private Sprite DhSiWang,JiShuShi;
    
    private int bb_CPU,MuBiao;
    
    private boolean k_valve;
    
    private boolean BH;
    
    private boolean BirthDayT;
    
    private boolean FuBenTY;
    
    private boolean BoFangT;
    
    private int Act,C_All;
    
    private Image SiWang;
    
    private Sprite JiangLi;
    
    private Image SiWang2,TiPeng;
    
    private boolean Fuben_JS_T;
    
    private int LianJiShu,TiSize;
    
    private Image HeiYa1,TiPengSW;
    
    private int TPWZ;
    
    private Image JuBang3,LaoShu;
    
    private Sprite[] NanGuaSQ,BeiJing;
    
    public boolean JiaSu_Y;
    
    private Image ShuaU5;
    
    private Image ZhuShou_QX;
    
    private Image TuanShiTS,JieSuanBB;
    
    /**
     * JiFen, NanGua and ShuaZiShu are public static, so any class can change these shared counters
     * and every screen instance sees the change.
     */
    public static int JiFen;
    
    public static int NanGua;
    
    public static int ShuaZiShu;
    
    private boolean Boss_X_Q;
    
    private Image TiaoZhuan2;
    
    private Image XianQiu;
    
    private Sprite TuanShi;
    
    private int FuKe;
    
    private Image BeiJingA;
    
    private Image CaoDi2;
    
    private Image YuFan;
    
    private Image BaoSong;
    
    private Image CeiYu;
    
    private Image YuHao;
    
    private Sprite ZhuShou2;
    
    private Sprite TZ_XS,TIaoZhuan;
    
    private Image UMa,BiHo;
    
    private Sprite JiDianShuoDuW;
    
    private int JS_MBX;
    
    private byte DiDanShuLiang;
    
    /**
     * Public static byte, shared by all instances and limited to the range -128..127.
     */
    public static byte ShangWeiZhuangTai;
    
    private int ZhuBiaoX,ZhuBiaoY;
    
    private byte DiaoLuo;
    
    private int MuiZhong;
    
    private int[] levelData;
    
    /**
     * Twenty fixed entries ranging from 2 to 9; any index outside 0..19 throws
     * ArrayIndexOutOfBoundsException.
     */
    private int[] levelLimits=new int[]{2,2,2,2,3,3,3,4,4,4,5,5,5,5,4,5,7,8,9,9};
    
    private boolean FWJ_C;
    
    public boolean TJ_Chui;
    
    private int YuJiaoZhen;
    
    private int JS_ACT;
    
    private int tb_idx;
    
    private boolean ZhuangBei;
    
    private boolean Isdossing;
    
    private Image ENU;
    
    private Image TYE,TYE2,RUG;
    
    private Image YuTingZiT;
    
    private Image YuJinDuTiao;
    
    private Image JiDian,JiDian2;
    
    private Image JiDian_HX;
    
    /**
     * Public static and shared across instances like the other static counters.
     */
    public static int JiDianShuoDuSuDu; 
    
    private int OldBianHao;
    
    private Image TSSZ,XingFuYuanChat;
    
    private Image JiaNu;
    
    private Image NanGua2,NanGua3,GengJi;  
    
    private Image LW_Y;
    
    private Image TiSHI2;
    
    private Image ShiYi,BanYuan;
    
    private Image[] ZhuCaiSZ;
    
    private Image MoCiLi,BanYuan2,ShangPu,ChongMing,BirthDay;
    
    private Image NianYe,XianQiua;
    
    private byte ChongRuCount;
    
    private Image JiDianShuoDu,JiDianShuoDu2;
    
    private Sprite NianYeSQ;
    
    private Image[] numberImages;
    
    private Image FuBen,FuBen2,FuBen3;
    
    private Image[] iconImages;
    
    private int GaoB;
    
    private int GWJB0;
    
    private int GWJB1;
    
    private int GWJB2;
    
    private Image[] buttonImages;
    
    private Image[] labelImages;
    
    private SpriteData[] effectSequences;
    
    private Image[] effectImages;
    
    private SpriteData[] bossSequences;
    
    private Image BoFang,XaY,Bo_Q;   
    
    private Image ShengYi,ShengYiS;
    
    private Image Bi,Bi2;
    
    private Image JianShu,JianShu2;
    
    private Image ZhunBeiOK;
    
    private Image[] leafImages;
    
    private Image[] netImages;
    
    private SpriteData Fuben_SQ,Fuben_SS;
    
    private SpriteData[] extraSequences;
    
    private Sprite Fuben_JS;
    
    private KeyControl LeftManger,MiddleManger;
    
    private int ListX;
    
    private KeyControl RightManger;
    
    private Image Hao,FuBen_JSW;
    
    private Sprite FuBenSprite;
    
    private boolean AdvMessage;
    
    private boolean Over_One;
    
    public int VV;
    
    public int V2;
    
    public int V3;
    
    private int R_EL;
    
    private String TiSh;
    
    /**
     * Nine gameplay tips covering the time-freeze, big-bucket and super-scissors items, the
     * pumpkin button, the level, practice and challenge modes, and the menu gift pack.
     */
    private String[] hintTexts=new String[]{"“时间静止”道具可以轻松将难剪的彩色大扣子定住，轻松剪下获得更多的分数奖励！","“大型装扣桶”道具可以让装扣桶变得更大，使扣子无法掉出扣桶，有了它剪下的扣子就不会掉到装扣桶的外面。","使用“超级剪刀道具”可以轻松将屏幕中的所有扣子（包括铁扣子）剪下，获得更多的分数！","注意“南瓜灯”纽扣，剪下后会触发神秘的超级奖励效果！","如果您是一名高手，那您就可以到“挑战模式”中比赛，上传积分与其他玩家进行PK，成为一名剪扣高手！","在“关卡模式”中，您只需要在每关的波数之内完成固定分数就可以完成关卡！","在“练习模式”中，您可以进行100秒钟的放松游戏，它不会记录你的分数，也没有失败条件，这100秒完全是属于您的！您可以随意的剪纽扣，放松一下。","左键菜单的超级大礼包购买性价比更高哦！","在“挑战模式”中，您拥有两个生命，布上有多余的扣没有剪下（铁扣子除外）则失去一个生命。您可以上传分数与其他玩家比拼!完成关卡10后开启！关卡通关可获得生命+1奖励！"};
    
    /**
     * Three shop promotions, one each for button freeze, giant scissors and the big bucket, each
     * offering 5 extra when 15 are bought.
     */
    private String[] promotionTexts=new String[]{"纽扣静止：让屏幕内所有的物体静止一段时间！超值促销中，购买“纽扣静止”道具15个额外赠送5个!","巨型剪刀：瞬间消灭屏幕内所有目标！超值促销中，购买“巨型剪刀”道具15个额外赠送5个！","大型装扣桶：有了它，扣子不会再掉出桶外！超值促销中，购买“大型装扣桶”道具15个额外赠送5个!"};
    
    /**
     * Messages for unlocking practice mode, unlocking challenge mode, and gaining an extra
     * challenge life after clearing the levels.
     */
    private String[] unlockTexts=new String[]{"恭喜开启练习模式!","恭喜开启挑战模式!","恭喜闯关成功,挑战模式生命加1!"};
    
    /**
     * Prompt telling the player to press key 5 to continue.
     */
    private String continueText="5键继续游戏";
    
    /**
     * Lock notices: the first needs level 10 cleared, the second needs level 5 cleared.
     */
    private String[] modeLockTexts=new String[]{"完成关卡10后开启!关卡模式通关后可获得初始生命+1的奖励!","完成关卡5后开启!"};
    
    private String repeatableText="可重复获得";
    
    private String giftText="道具已赠送!“纽扣静止”,“巨型剪刀”,“大型装扣桶”道具各赠送2个.";
    
    /**
     * Six tutorial prompts: cut with the number keys, iron buttons need giant scissors on key 0,
     * big buttons give rewards, giant buttons need button freeze on the star key, claim rewards in
     * the shop, and the pumpkin button starts crazy mode.
     */
    private String[] tutorialTexts=new String[]{"现在，按下标签中提示的数字按键来剪下纽扣~尝试一下~!","铁扣子用普通剪刀剪是会减分的~只有用巨型剪刀道具才能剪下铁扣哦~巨型剪刀可以一次性剪下所有的纽扣!(按0键使用巨型剪刀)~.","巨型扣剪下后会获得大量奖励哦!","巨型纽扣需要多次点击来剪下！不过，现在的情况很难剪下的，快使用纽扣静止道具，让它静止下来吧(按*键使用纽扣静止)~","恭喜你获得奖励啦！快去商城领取奖励吧!","南瓜头纽扣很特别哦！快剪下开启非常华丽的疯狂模式!"};
    
    /**
     * The first two entries are the text before and after a target score, read as one sentence;
     * the last two are story lines from before and after the performance.
     */
    private String[] levelTexts=new String[]{"这一关达到目标分数","就可以过关啦!","演出明天就要开始了，但是，我的纽扣不够了，无法做出漂亮的衣服来演出……这可怎么办呀……请你快来帮帮我吧~","托你的福啦，昨天的演出很成功~但是，我的演出服脱不下来了，能不能帮忙将上面的扣子剪掉呀？"};
    
    private int TuTou=0;
    
    private int TuTou2=0;
    
    private byte JiaoqeGGG;
    
    private boolean Darts_R;
    
    private boolean JSSFH;
    
    private int ZS_1;
    
    private int ge_g;
    
    private int B_P;
    
    private int clickCount;
    
    private int NoShowD;
    
    private int bonusCount;
    
    private int BAQ;
    
    private int ge;
    
    private int waveIndex;
    
    private int SYHF;
    
    private int ADb;
    
    private boolean TJChuExit;
    
    public boolean CanReMove;
    
    public int AD_g;
    
    private int AD_K;
    
    private int JiaoQeBB;
    
    private int ShiYiCount;
    
    private int NumX;
    
    private int comboTimer;
    
    private int bonusTimer;
    
    private String[] textLines;
	
	
public final void initialize(GameManager manager) {
	resourceLoader = new ResourceLoader();
	// The loader and manager are both assigned before loadScreen runs further down.
	game=manager;
	tableReader = new TableReader();
	dataTable = new DataHolder();
	// The field ends up holding whatever load returns for output.dat, replacing the instance
	// created on the line above.
	dataTable=tableReader.load("output.dat");
	// Runs before the memory check, so any work here happens without highMemory set.
	this.loadScreen((byte) 0);
	// more than 6 MB of memory
	if (Runtime.getRuntime().totalMemory() >> 20 > 6L) {
		highMemory = true;
	}
}

    private boolean initialized = false;
    private int tickCount;
    private int animTick;
    private int giftNoticeTimer;
    private boolean gameRunning;
    private Image tutorialImage;
    private Image extraImage;
    private Image continuePromptImage;
    private Image effectImage;
    private Image effectSheet;
    private Sprite extraSprite;
    private Sprite effectSprite;
    private boolean effectVisible;
    private boolean extraVisible;
    private int[] frenzyWaveDelays;
    private int frenzyWaveCount;
    private int frenzyWaveTimer;
    private boolean frenzyActive;
    private boolean numberLockActive;
    private NumberLock numberLock;
    private Image animImage;
    private Image overlayImage;
    private Image overlayImageAlt;
    private Sprite[] frenzyEffectSprites;
    private Image bonusImage;
    private Image bonusSheet;
    private SpriteData bonusData;
    private SpriteData frameData;
    private Sprite bonusSprite;
    private Image hostImage;
    private Image panelImageAlt;
    public int selectedIndex;
    private Image titleImage;
    private Image hintImage;
    private Sprite hintSprite;
    private Image leftImage;
    private Image rightImage;
    private Sprite leftSprite;
    private Sprite rightSprite;
    private int timeLeft;
    public int previousBestStage;
    public boolean ready;
    private boolean superTubeUsed;
    private boolean cutterUsed;
    private int freezeTimer;
    private int freezeOffset;
    private Image missFlashImage;
    private Sprite missFlashSprite;
    private Image missFlashSheet;
    private Image warningImage;
    private boolean cutterActive;
    private int countdown;
    private int tubeOffset;
    private Image giftImage;
    private Image giftNextImage;
    private int giftIndex;
    private Image starGlowImage;
    private Image bottomStarImage;
    private Sprite[] starGlowSprites;
    private Sprite[] bottomStarSprites;
    /**
     * When true on entry to the game screen, the score carries over instead of being zeroed;
     * loadResources(3) clears the flag, so it affects one entry only.
     */
    public boolean keepScore;
    private Image frameImage;
    private Image frameImageAlt;
    private Image glowImage;
    private Image glowImageAlt;
    /**
     * Static combo counters, readable without an instance, reset to 0 whenever the game screen's
     * resources load.
     */
    public static int combo;
    public static int comboOffset;
    public static int doubleScoreTimer;
    private boolean comboAwarded;
    private Image frenzyImage;
    private Image frenzySheet;
    private Sprite frenzySprite;
    private int doubleEffectScrollY;
    private Image secondsImage;
    private Image grandSlamImage;
    private Image attentionImage;
    private Image arrowSheet;
    private Image bossSheet;
    private Image attentionSheet;
    private Sprite tutorialTextSprite;
    private Sprite grandSlamSprite;
    private Sprite attentionSprite;
    private Image shopBackgroundImage;
    private Image shopDigitsImage;
    private Sprite shopCursorSprite;
    private int lastHitId;
    /**
     * Static, reset to 0 each time the game screen's resources load.
     */
    public static byte missFlashTimer;
    private int cursorX;
    private int cursorY;
    private byte bonusSpawned;
    private int wavePattern;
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
    public boolean gameOver;
    private int frameTick;
    private int clearPhase;
    private int barProgress;
    private boolean rewardShown;
    private boolean barFilling;
    private Image currentScoreImage;
    private Image levelClearedImage;
    private Image gameOverImage;
    private Image nextLevelImage;
    private Image digitImage;
    private Image newScoreImage;
    private Image bestStageImage;
    private Image currentStageImage;
    private Image failImage;
    /**
     * Static score, zeroed on each new game unless keepScore was set before entering.
     */
    public static int score;
    /**
     * Starts at levelScores[stage] each time the game screen loads.
     */
    private int targetScore;
    private Image logoImage;
    private Image logoSmallImage;
    private Image copyrightImage;
    private Image soundPromptImage;
    private Image yesNoKeyImage;
    private Image scrollArrowImage;
    private Image coverBackgroundImage;
    private Image menuBackgroundImage;
    private Image pauseMenuArrowImage;
    private Image lineImage;
    private Image[] coverMenuImages;
    private Image helpTitleImage;
    private Image optionsTitleImage;
    private Image aboutTitleImage;
    private Image rankingTitleImage;
    private Image modeTitleImage;
    private Image modeButtonsImage;
    private Image modeArrowImage;
    /**
     * Reset to 0 both when screen 5 loads and when it unloads.
     */
    private byte lockNoticeTimer;
    private Image knifeImage;
    private Image knifeSheet;
    private Sprite knifeSprite;
    private Image[] pauseMenuImages;
    private Image softKeyImage;
    private Image anykeyImage;
    private Image textBoxBorderImage;
    private Image[] tubeImages;
    private int tubeX;
    private int tubeY;
    private int tubeWidth;
    private int boundsY;
    private Image[] clothImages;
    private SpriteData[] buttonData;
    private Image[] bigButtonImages;
    private SpriteData[] bigButtonData;
    private Image modeOneImage;
    private Image modeOneImageAlt;
    private Image levelImage;
    private Sprite levelSprite;
    private Image modeTwoImage;
    private Image modeTwoImageAlt;
    private Image itemKeysImage;
    private Image keyItemImageAlt;
    private Image lifePanelImage;
    private Image lifeImage;
    private Image[] labelNumberImages;
    private SpriteData chipData;
    private SpriteData chipSmallData;
    private SpriteData[] effectData;
    private Sprite chipSprite;
    private SpriteList clouds;
    private SpriteList enemies;
    private int mSpawnDelay;
    private SpriteList balls;
    private Image shadowImage;
    private boolean painted;
    private boolean gameStarted;
    /**
     * Indexes levelScores for the starting targetScore, so it must lie within that array; stages 4,
     * 9 and 14 also load the gift image on the level-clear screen.
     */
    public int stage;
    public int subStage;
    /**
     * Value 1 or 2 selects which mode image pair unloadScreen(3) drops; with 1 the game-over
     * screen may also load the new-score label.
     */
    public int gameMode;
    private int hitCount;
    private String hintText;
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
                // Returning from 8, 4, 16 or 14 (which GameCanvas sets to -1 while the prompt is
                // up) to the game skips loadResources(3), so the per-game resets there do not run
                // and the game resumes with its counters intact.
                load = !(GameManager.currentMode == 8 || GameManager.currentMode == 4 || GameManager.currentMode == 16 || GameManager.currentMode == 14 || GameManager.currentMode == -1);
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
                // only soundPromptImage and yesNoKeyImage, so the rest stay loaded for later
                // screens.
                DataInputStream publicStream = resourceLoader.load("image/res_public.bmi");
                continuePromptImage = loadPng(publicStream, "5");
                anykeyImage = loadPng(publicStream, "anykey");
                textBoxBorderImage = loadPng(publicStream, "blue");
                soundPromptImage = loadPng(publicStream, "ismusic");
                scrollArrowImage = loadPng(publicStream, "jiantou");
                softKeyImage = loadPng(publicStream, "key");
                yesNoKeyImage = loadPng(publicStream, "yes");
                resourceLoader.close(publicStream);
                break;
            case 2:
                // Music is loaded only when sound is enabled, while playMusic is called either
                // way.
                if (game.soundEnabled) {
                    game.loadMusic((byte)1);
                }
                game.playMusic();
                // The arrays are created here and emptied element by element in unloadScreen(2).
                coverMenuImages = new Image[7];
                bottomStarSprites = new Sprite[2];
                starGlowSprites = new Sprite[5];
                menuBackgroundImage = loadBmi("image/res_public", "back2");
                DataInputStream coverStream = resourceLoader.load("image/res_cover.bmi");
                for (int k = 0; k < coverMenuImages.length; k++) {
                    coverMenuImages[k] = loadPng(coverStream, "cover" + k);
                }
                coverBackgroundImage = loadPng(coverStream, "cover_background");
                bottomStarImage = loadPng(coverStream, "xin");
                starGlowImage = loadPng(coverStream, "xingguang");
                resourceLoader.close(coverStream);
                int i;
                // Each bottom sprite gets its own SpriteData built from the same sheet and starts
                // on action 0.
                for (i = 0; i < bottomStarSprites.length; i++) {
                    bottomStarSprites[i] = new Sprite(new SpriteData("/sprite/xin.sprite", bottomStarImage));
                    bottomStarSprites[i].setFrame(0);
                }
                bottomStarSprites[0].setPosition(65, 295);
                bottomStarSprites[1].setPosition(175, 295);
                for (i = 0; i < starGlowSprites.length; i++) {
                    starGlowSprites[i] = new Sprite(new SpriteData("/sprite/xingguang.sprite", starGlowImage));
                    // The fifth star reuses action 2 instead of action 4; the other stars use
                    // their own index as the action.
                    if (i == 4) starGlowSprites[i].setFrame(2); else starGlowSprites[i].setFrame(i);
                }
                starGlowSprites[0].setPosition(49, 27);
                starGlowSprites[1].setPosition(13, 144);
                starGlowSprites[2].setPosition(186, 214);
                starGlowSprites[3].setPosition(65, 284);
                starGlowSprites[4].setPosition(185, 75);
                break;
            case 3:
                // Resets per-game flags and counters; per loadScreen, this runs only when the game
                // is entered from outside its sub-screens.
                ready = false;
                superTubeUsed = false;
                cutterUsed = false;
                comboAwarded = false;
                levelCleared = false;
                gameOver = false;
                cutterActive = false;
                // A continued game keeps its score
                if (keepScore) {
                    keepScore = false;
                } else {
                    score = 0;
                }
                countdown = 0;
                tubeOffset = 0;
                freezeTimer = 0;
                freezeOffset = 0;
                combo = 0;
                comboOffset = 0;
                doubleScoreTimer = 0;
                doubleEffectScrollY = 0;
                missFlashTimer = 0;
                cursorX = 0;
                // cursorY starts at 1 while cursorX starts at 0.
                cursorY = 1;
                wavePattern = 0;
                lastHitId = 0;
                giftNoticeTimer = 0;
                bonusSpawned = 0;
                // Starting targetScore comes from the table entry for the current stage, so stage
                // must be a valid index into levelScores.
                targetScore = levelScores[stage];
                break;
            case 4:
                // The archive is opened for both outcomes and closed after the branches, even when
                // neither levelCleared nor gameOver is set.
                DataInputStream overStream = resourceLoader.load("image/res_over.bmi");
                if (levelCleared) {
                    frameTick = 0;
                    clearPhase = 0;
                    barProgress = 0;
                    giftIndex = 0;
                    rewardShown = false;
                    barFilling = false;
                    giftNextImage = loadPng(overStream, "giftnext");
                    levelClearedImage = loadPng(overStream, "guoguan");
                    nextLevelImage = loadPng(overStream, "nextlevel");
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
                } else if (gameOver) {
                    currentStageImage = GameUtil.loadImage("image/111");
                    bestStageImage = GameUtil.loadImage("image/222");
                    currentScoreImage = loadPng(overStream, "currentscore");
                    // The new-score label loads only with gameMode equal to 1 and when the
                    // score equals the first stored best score.
                    if (gameMode == 1 && score == game.bestScores[0]) {
                        newScoreImage = loadPng(overStream, "newscore");
                    }
                    digitImage = loadPng(overStream, "numberOra");
                    gameOverImage = loadPng(overStream, "over");
                }
                resourceLoader.close(overStream);
                break;
            case 5:
                // menuBackgroundImage is shared by the cover and screens 5, 9, 10, 11 and 15, so it
                // is loaded only when no earlier screen left it in memory.
                if (menuBackgroundImage == null) {
                    menuBackgroundImage = loadBmi("image/res_public", "back2");
                }
                DataInputStream selectModeStream = resourceLoader.load("image/res_selectmode.bmi");
                modeArrowImage = loadPng(selectModeStream, "arrowmode");
                modeButtonsImage = loadPng(selectModeStream, "mode");
                modeTitleImage = loadPng(selectModeStream, "wordmode");
                resourceLoader.close(selectModeStream);
                lockNoticeTimer = 0;
                break;
            case 8:
                // Sized to five entries here and emptied element by element in unloadScreen(8).
                pauseMenuImages = new Image[5];
                DataInputStream menuStream = resourceLoader.load("image/res_menu.bmi");
                for (int j = 0; j < pauseMenuImages.length; j++) {
                    pauseMenuImages[j] = loadPng(menuStream, "menu" + j);
                }
                pauseMenuArrowImage = loadPng(menuStream, "menuarrow");
                resourceLoader.close(menuStream);
                break;
            case 9:
                if (menuBackgroundImage == null) {
                    menuBackgroundImage = loadBmi("image/res_public", "back2");
                }
                optionsTitleImage = loadBmi("image/res_secondmenu", "wordoption");
                break;
            case 10:
                if (menuBackgroundImage == null) {
                    menuBackgroundImage = loadBmi("image/res_public", "back2");
                }
                helpTitleImage = loadBmi("image/res_secondmenu", "wordhelp");
                break;
            case 11:
                if (menuBackgroundImage == null) {
                    menuBackgroundImage = loadBmi("image/res_public", "back2");
                }
                aboutTitleImage = loadBmi("image/res_secondmenu", "wordabout");
                break;
            case 12:
                // Picks one entry of hintTexts at random, using hintTexts.length as the bound.
                hintText = hintTexts[GameUtil.nextRandom(hintTexts.length)];
                break;
            case 15:
                if (menuBackgroundImage == null) {
                    menuBackgroundImage = loadBmi("image/res_public", "back2");
                }
                rankingTitleImage = loadBmi("image/res_secondmenu", "wordscore");
                break;
            case 16:
                DataInputStream shopStream = resourceLoader.load("image/res_shop.bmi");
                shopDigitsImage = loadPng(shopStream, "numbershop");
                shopBackgroundImage = loadPng(shopStream, "shopback");
                resourceLoader.close(shopStream);
                giftImage = GameUtil.loadImage("image/giftget");
                // The shopCursorSprite is built from frameData, which only unloadScreen(3) nulls;
                // when the shop is entered from the game, loadScreen skips that unload, so
                // frameData is still set here.
                shopCursorSprite = new Sprite(frameData);
                shopCursorSprite.setFrame(2);
                shopCursorSprite.setPosition(120, 90);
                // Clears any earlier text before setting the first entry of promotionTexts.
                clearText();
                setText(promotionTexts[0], 25, 236, 190, 48);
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
                soundPromptImage = null;
                yesNoKeyImage = null;
                logoSmallImage = null;
                logoImage = null;
                break;
            case 2:
                coverBackgroundImage = null;
                // The array is dereferenced without a null check, so unloadScreen(2) must only run
                // after the cover resources were loaded.
                for (int j = 0; j < coverMenuImages.length; j++) {
                    coverMenuImages[j] = null;
                }
                coverMenuImages = null;
                menuBackgroundImage = null;
                game.releaseMusic();
                for (int j = 0; j < starGlowSprites.length; j++) {
                    starGlowSprites[j] = null;
                }
                starGlowSprites = null;
                starGlowImage = null;
                for (int j = 0; j < bottomStarSprites.length; j++) {
                    bottomStarSprites[j] = null;
                }
                bottomStarSprites = null;
                bottomStarImage = null;
                break;
            case 3:
                // Releases the five game sound slots here and the music at the end of the case,
                // before the images are dropped.
                game.releaseSound((byte)2);
                game.releaseSound((byte)1);
                game.releaseSound((byte)3);
                game.releaseSound((byte)4);
                game.releaseSound((byte)5);
                if (tutorialImage != null) tutorialImage = null;
                gameRunning = false;
                leftSprite = null;
                leftImage = null;
                rightSprite = null;
                rightImage = null;
                timeLeft = 0;
                previousBestStage = -1;
                secondsImage = null;
                grandSlamImage = null;
                attentionImage = null;
                tutorialTextSprite = null;
                grandSlamSprite = null;
                attentionSprite = null;
                arrowSheet = null;
                bossSheet = null;
                attentionSheet = null;
                if (failImage != null) failImage = null;
                numberLock = null;
                frenzyWaveDelays = null;
                frenzyWaveCount = 0;
                frenzyWaveTimer = 0;
                frenzyActive = false;
                numberLockActive = false;
                bonusData = null;
                bonusSprite = null;
                frameData = null;
                bonusSheet = null;
                bonusImage = null;
                hostImage = null;
                panelImageAlt = null;
                titleImage = null;
                selectedIndex = -1;
                hitCount = 0;
                mSpawnDelay = 0;
                tubeWidth = 0;
                tubeY = 0;
                tubeX = 0;
                boundsY = 0;
                doubleEffectScrollY = 0;
                giftNoticeTimer = 0;
                shadowImage = null;
                frenzyImage = null;
                frenzySprite = null;
                frenzySheet = null;
                frameImage = null;
                frameImageAlt = null;
                glowImage = null;
                glowImageAlt = null;
                // Only the mode image pair matching gameMode is dropped; any other value leaves
                // both pairs as they are.
                if (gameMode == 1) {
                    modeOneImage = null;
                    modeOneImageAlt = null;
                } else if (gameMode == 2) {
                    modeTwoImage = null;
                    modeTwoImageAlt = null;
                }
                levelSprite = null;
                levelImage = null;
                lineImage = null;
                chipSprite = null;
                chipData = null;
                chipSmallData = null;
                lifePanelImage = null;
                lifeImage = null;
                itemKeysImage = null;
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
                for (int j = 0; j < tubeImages.length; j++) {
                    tubeImages[j] = null;
                }
                tubeImages = null;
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
                balls.release();
                enemies.release();
                clouds.release();
                enemies = null;
                clouds = null;
                balls = null;
                frenzyEffectSprites = null;
                animImage = null;
                if (missFlashSprite != null) missFlashSprite = null;
                if (missFlashImage != null) missFlashImage = null;
                if (missFlashSheet != null) missFlashSheet = null;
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
                    clearPhase = 0;
                    barProgress = 0;
                    giftIndex = 0;
                    rewardShown = false;
                    barFilling = false;
                    giftNextImage = null;
                    if (giftImage != null) {
                        giftImage = null;
                    }
                    levelClearedImage = null;
                    nextLevelImage = null;
                    frameTick = 0;
                    clearPhase = 0;
                    giftIndex = 0;
                    rewardShown = false;
                    barFilling = false;
                } else if (gameOver) {
                    gameOverImage = null;
                    if (newScoreImage != null) {
                        newScoreImage = null;
                    }
                    currentScoreImage = null;
                    bestStageImage = null;
                    currentStageImage = null;
                }
                digitImage = null;
                painted = false;
                break;
            case 5:
                if (menuBackgroundImage != null) {
                    menuBackgroundImage = null;
                }
                modeTitleImage = null;
                modeButtonsImage = null;
                modeArrowImage = null;
                lockNoticeTimer = 0;
                break;
            case 8:
                for (int j = 0; j < pauseMenuImages.length; j++) {
                    pauseMenuImages[j] = null;
                }
                pauseMenuImages = null;
                pauseMenuArrowImage = null;
                painted = false;
                break;
            case 9:
                if (menuBackgroundImage != null) {
                    menuBackgroundImage = null;
                }
                optionsTitleImage = null;
                break;
            case 10:
                helpTitleImage = null;
                if (menuBackgroundImage != null) {
                    menuBackgroundImage = null;
                }
                break;
            case 11:
                if (menuBackgroundImage != null) {
                    menuBackgroundImage = null;
                }
                aboutTitleImage = null;
                break;
            case 12:
                hintText = null;
                break;
            case 15:
                if (menuBackgroundImage != null) {
                    menuBackgroundImage = null;
                }
                break;
            case 16:
                shopBackgroundImage = null;
                shopDigitsImage = null;
                shopCursorSprite = null;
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
                GraphicsUtil.drawImageAligned(graphics, yesNoKeyImage, 2, 320 - yesNoKeyImage.getHeight(), 0, 0, yesNoKeyImage.getWidth() >> 1, yesNoKeyImage.getHeight(), 0);
                // yesNoKeyImage is split into halves; for example a 60-pixel-wide image draws
                // columns 0 to 29 at x 2 and columns 30 to 59 right-aligned at x 238.
                GraphicsUtil.drawImageAligned(graphics, yesNoKeyImage, 238, 320 - yesNoKeyImage.getHeight(), yesNoKeyImage.getWidth() >> 1, 0, yesNoKeyImage.getWidth() >> 1, yesNoKeyImage.getHeight(), Graphics.TOP | Graphics.RIGHT);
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
            GraphicsUtil.drawImageRotated(graphics, scrollArrowImage, 90, 275 - offset, (byte)5, Graphics.TOP | Graphics.RIGHT);
        }
        // The down arrow shows while text remains below; e.g. 20 lines of 16 pixels with lineLimit
        // 200 give 320 minus 200, so it shows until scrollOffset reaches 120, shifting down by the
        // bob offset.
        if (scrollOffset < game.pageLines[game.scrollOffset].length * GameCanvas.fontHeight - game.lineLimit) {
            GraphicsUtil.drawImageRotated(graphics, scrollArrowImage, 160, offset + 275, (byte)7, Graphics.TOP | Graphics.RIGHT);
        }
    }

    private byte transitionStyle;
    public boolean transitionActive;
    private boolean transitionReversed;
    private int transitionLength;

    // cells
    private int cellWidth;
    private int cellHeight;
    private int slideDelay;
    private int slideTimer;
    private int transitionStep;

    // Draws the current black screen-transition overlay; transitionReversed runs it in reverse.
    private void drawTransition() {
        if (!transitionActive) {
            return;
        }

        switch (transitionStyle) {
            case 1:
            {
                // Integer division, so with cellHeight 32 there are 10 bands, while a cellHeight
                // that does not divide 320 leaves a bottom strip undrawn.
                int rows = 320 / cellHeight;
                int h;

                if (transitionReversed) {
                    // Each band hangs from its row's top edge; with cellHeight 32, slideTimer 4
                    // and transitionStep 3 it is 12 high going forward and 20 high in reverse.
                    h = cellHeight - transitionStep * slideTimer;
                } else {
                    h = transitionStep * slideTimer;
                }

                int w = 240;
                int rectColor = 0;

                for (int i = 0; i < rows; i++) {
                    GraphicsUtil.fillBox(graphics, 0, i * cellHeight, w, h, rectColor);
                }
            }
            break;

            case 2:
            {
                int cols = 240 / cellWidth;
                int w;

                if (transitionReversed) {
                    w = cellWidth - transitionStep * slideDelay;
                } else {
                    w = transitionStep * slideDelay;
                }

                int h = 320;
                int rectColor = 0;

                for (int i = 0; i < cols; i++) {
                    GraphicsUtil.fillBox(graphics, i * cellWidth, 0, w, h, rectColor);
                }
            }
            break;

            case 3:
            {
                int rows = 320 / cellHeight;

                if (transitionReversed) {
                    int startY = cellHeight / 2;

                    for (int i = 0; i < rows; i++) {
                        // Row i lags i steps behind row 0, giving a staggered wipe; each band is
                        // centred on its cell, since half its height is subtracted from the centre
                        // y.
                        int hs = cellHeight - (transitionStep - i) * slideTimer;
                        GraphicsUtil.fillBox(graphics, 0, startY + i * cellHeight - hs / 2, 240, hs, 0);
                    }

                } else {
                    // Forward, row 0 centres on the bottom cell and later rows step upward, so the
                    // wipe starts at the bottom, while reverse starts at the top.
                    int startY = 320 - cellHeight / 2;

                    for (int i = 0; i < rows; i++) {
                        int hs = (transitionStep - i) * slideTimer;
                        GraphicsUtil.fillBox(graphics, 0, startY - i * cellHeight - hs / 2, 240, hs, 0);
                    }
                }
            }
            break;

            case 4:
            {
                int cols = 240 / cellWidth;

                if (transitionReversed) {
                    int startX = cellWidth / 2;

                    for (int i = 0; i < cols; i++) {
                        int ws = cellWidth - (transitionStep - i) * slideDelay;
                        GraphicsUtil.fillBox(graphics, startX + i * cellWidth - ws / 2, 0, ws, 320, 0);
                    }

                } else {
                    // The column version mirrors mode 3: forward starts at the right edge, reverse
                    // starts at the left.
                    int startX = 240 - cellWidth / 2;

                    for (int i = 0; i < cols; i++) {
                        int ws = (transitionStep - i) * slideDelay;
                        GraphicsUtil.fillBox(graphics, startX - i * cellWidth - ws / 2, 0, ws, 320, 0);
                    }
                }
            }
            break;

            case 5:
            {
                int cols = 240 / cellWidth;
                int rows = 320 / cellHeight;
                int w;
                int h;

                if (transitionReversed) {
                    w = cellWidth - transitionStep * slideDelay;
                    h = cellHeight - transitionStep * slideTimer;
                } else {
                    w = transitionStep * slideDelay;
                    h = transitionStep * slideTimer;
                }

                // One extra strip is drawn in each direction, centred on every grid line including
                // both screen edges (offset by -1), so strips grow toward both neighbouring cells
                // at once.
                for (int i = 0; i < cols + 1; i++) {
                    GraphicsUtil.fillBox(graphics, -1 + i * cellWidth - w / 2, 0, w, 320, 0);
                }

                for (int i = 0; i < rows + 1; i++) {
                    GraphicsUtil.fillBox(graphics, 0, -1 + i * cellHeight - h / 2, 240, h, 0);
                }
            }
            break;

            case 6:
            {
                int a;

                if (transitionReversed) {
                    // With transitionLength 5 the step is 51, so transitionStep 2 gives alpha 102
                    // forward and 153 in reverse; the step truncates, so transitionLength 10 peaks
                    // at 250, and transitionLength above 255 gives 0.
                    a = (transitionLength - transitionStep) * (255 / transitionLength);
                } else {
                    a = transitionStep * (255 / transitionLength);
                }

                // Clamping keeps alpha within a byte when transitionStep runs past
                // transitionLength.
                if (a < 0) {
                    a = 0;
                }

                if (a > 255) {
                    a = 255;
                }

                // Alpha sits in the top byte over black RGB.
                int rectColor = 0 | (a << 24);
                GraphicsUtil.fillRectWithAlpha(graphics, 0, 0, 240, 320, rectColor, 0);
            }
            break;

            default:
                break;
        }
    }

    private boolean loaded = false;
    private int tutorialPhase;
    private int tutorialTimer;
    private boolean paused;
    private boolean tutorialActive;
    private Image pauseImage;
    private Image bigButtonTipImage;
    private boolean textBoxShown;
    private int numberLockTimer;
    private Image evenBorderImage;
    private Image oddBorderImage;
    private Sprite lockFrameSprite;
    private Image lockNumberImage;
    private Image crazyNumberImage;
    private int blinkCounter;
    private Sprite hostSprite;
    private Sprite cutterHintSprite;
    private Sprite freezeHintSprite;
    private boolean freezeActive;
    private boolean mSuperTube;
    private Sprite superCutterSprite;
    private Image freezeOverlayImage;
    private Image freezeNumberImage;
    private int mTubeStep;
    private Image comboSmallImage;
    private Image comboLargeImage;
    private Image comboSmallNumberImage;
    private Image comboLargeNumberImage;
    private Image doubleEffectImage;
    private Sprite doubleEffectSprite;
    private Image itemIconsImage;
    private Image activeItemImage;
    private Sprite cutterItemSprite;
    private Sprite freezeItemSprite;
    private Sprite bigBarrelSprite;
    private byte lives;
    private Image currentLevelImage;
    private Image backgroundImage;
    private Image leftMenuImage;
    private Sprite shopMenuSprite;
    private Sprite scorePanelSprite;
    private Image timeBackImage;
    private Image timeNumberImage;
    private Image waveNumberImage;
    private Image scoreNumberImage;
    private Sprite hitEffect;
    private Sprite praiseSprite;

    /**
     * Paints one frame of play. A paused frame shows only the pause art. Otherwise the layers go
     * in this order: background, HUD, clouds and creatures, the back half of the basket, the
     * balls, the front half of the basket, then overlays, the item bar, tutorial hints and the
     * text box.
     */
    private void drawPlayScreen() {
        // While paused nothing else is drawn, so the play field is fully hidden behind pauseImage.
        if (this.paused) {
            GraphicsUtil.drawImage(this.graphics, this.pauseImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
            // The prompt shows on 4 ticks out of every 5. On ticks that divide by 5 it is skipped,
            // which makes it blink.
            if (game.stepIndex % 5 != 0) {
                GraphicsUtil.drawImage(this.graphics, this.anykeyImage, 120, 290, Graphics.HCENTER | Graphics.VCENTER);
                return;
            }
        } else {
            GraphicsUtil.drawImage(this.graphics, this.backgroundImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);

            // Five copies of the strip run down each side edge, the right side drawn with a
            // transform code. doubleEffectScrollY shifts the whole column vertically.
            if (doubleScoreTimer > 0 && GameManager.currentMode != 4) {
                for (int i = 0; i < 5; i++) {
                    GraphicsUtil.drawImage(this.graphics, this.doubleEffectImage, 0, i * this.doubleEffectImage.getHeight() + doubleEffectScrollY, Graphics.LEFT | Graphics.TOP);
                    GraphicsUtil.drawImageRotated(this.graphics, this.doubleEffectImage, 240, i * this.doubleEffectImage.getHeight() + doubleEffectScrollY, (byte) 4, Graphics.RIGHT | Graphics.TOP);
                }
            }

            // Mode 1 shows one small chip per remaining chance: 3 - lives with hints on, 2 -
            // lives without. For example, with lives 1 and hints on, chips go at x 235
            // and 211. When lives is at or above the limit the loop draws nothing.
            if (gameMode == 1) {
                if (game.extraLifeEarned) {
                    GraphicsUtil.drawImage(this.graphics, this.lifePanelImage, 240, 0, Graphics.RIGHT | Graphics.TOP);
                    for (int i = 0; i < 3 - lives; i++) {
                        GraphicsUtil.drawImage(this.graphics, this.lifeImage, 235 - i * 24, 10, Graphics.RIGHT | Graphics.TOP);
                    }
                } else {
                    GraphicsUtil.drawImage(this.graphics, this.lifePanelImage, 264, 0, Graphics.RIGHT | Graphics.TOP);
                    for (int i = 0; i < 2 - lives; i++) {
                        GraphicsUtil.drawImage(this.graphics, this.lifeImage, 235 - i * 24, 10, Graphics.RIGHT | Graphics.TOP);
                    }
                }
            } else if (gameMode == 2) {
                // elapsed time as minutes:seconds
                GraphicsUtil.drawImage(this.graphics, this.timeBackImage, 207, 33, Graphics.HCENTER | Graphics.VCENTER);
                // timeNumberImage holds 11 equal cells. Cells 0 to 9 are digits, and the 11th cell
                // (source x = 10 cells) is drawn here as the separator between minutes and
                // seconds.
                GraphicsUtil.drawImageAligned(this.graphics, this.timeNumberImage, 202, 33, this.timeNumberImage.getWidth() / 11 * 10, 0, this.timeNumberImage.getWidth() / 11, this.timeNumberImage.getHeight(), Graphics.HCENTER | Graphics.VCENTER);
                // Seconds are timeLeft % 600 / 10. With timeLeft 1234, minutes = 1234 /
                // 600 = 2 and seconds = 634 / 10 = 3. Because 3 is below 10, a 0 is drawn first
                // and the 3 one cell to its right, giving 2:03.
                if (timeLeft % 600 / 10 < 10) {
                    GraphicsUtil.drawNumber(this.graphics, this.timeNumberImage, 0, 205, 33, this.timeNumberImage.getWidth() / 11, this.timeNumberImage.getHeight(), 0, false, Graphics.LEFT | Graphics.VCENTER);
                    GraphicsUtil.drawNumber(this.graphics, this.timeNumberImage, timeLeft % 600 / 10, 205 + this.timeNumberImage.getWidth() / 11, 33, this.timeNumberImage.getWidth() / 11, this.timeNumberImage.getHeight(), 0, false, Graphics.LEFT | Graphics.VCENTER);
                } else
                    GraphicsUtil.drawNumber(this.graphics, this.timeNumberImage, timeLeft % 600 / 10, 205, 33, this.timeNumberImage.getWidth() / 11, this.timeNumberImage.getHeight(), 0, false, Graphics.LEFT | Graphics.VCENTER);
                GraphicsUtil.drawNumber(this.graphics, this.timeNumberImage, timeLeft / 600, 199, 33, this.timeNumberImage.getWidth() / 11, this.timeNumberImage.getHeight(), 0, false, Graphics.RIGHT | Graphics.VCENTER);
            }
            // scorePanelSprite is optional for drawing, but the else branch at the score below
            // reads its position without a null check. So scorePanelSprite must exist whenever
            // gameMode is not 0.
            if (scorePanelSprite != null)
                scorePanelSprite.paint(this.graphics);
            if (gameMode == 0) {
                GraphicsUtil.drawImage(this.graphics, this.currentLevelImage, 13, 50, Graphics.LEFT | Graphics.BOTTOM);

                // Stages 1 to 9 get a leading 0 drawn at the same x with a different anchor value,
                // so the level always shows two digits. Stage index 4, for example, shows 0 and 5.
                if (stage + 1 < 10) {
                    GraphicsUtil.drawNumber(this.graphics, this.scoreNumberImage, 0, this.currentLevelImage.getWidth() / 2 + 13, 48, scoreNumberImage.getWidth() / 10, scoreNumberImage.getHeight(), 0, false, Graphics.RIGHT | Graphics.BOTTOM);
                    GraphicsUtil.drawNumber(this.graphics, this.scoreNumberImage, stage + 1, this.currentLevelImage.getWidth() / 2 + 13, 48, scoreNumberImage.getWidth() / 10, scoreNumberImage.getHeight(), 0, false, Graphics.LEFT | Graphics.BOTTOM);

                } else {
                    GraphicsUtil.drawNumber(this.graphics, this.scoreNumberImage, stage + 1, this.currentLevelImage.getWidth() / 2 + 13, 48, scoreNumberImage.getWidth() / 10, scoreNumberImage.getHeight(), 0, false, Graphics.HCENTER | Graphics.BOTTOM);
                }
                GraphicsUtil.drawNumber(this.graphics, this.scoreNumberImage, score, 207, 17, scoreNumberImage.getWidth() / 10, scoreNumberImage.getHeight(), 0, false, Graphics.HCENTER | Graphics.TOP);
                GraphicsUtil.drawNumber(this.graphics, this.scoreNumberImage, targetScore, 207, 33, scoreNumberImage.getWidth() / 10, scoreNumberImage.getHeight(), 0, false, Graphics.HCENTER | Graphics.TOP);
                // A thin 28x2 bar between the score and targetScore rows.
                GraphicsUtil.fillBox(this.graphics, 193, 30, 28, 2, 0xC3B897);
            } else {
                // In modes 1 and 2 the score follows scorePanelSprite's position instead of sitting
                // at a fixed HUD spot.
                GraphicsUtil.drawNumber(this.graphics, this.scoreNumberImage, score, scorePanelSprite.getX(), scorePanelSprite.getY(), scoreNumberImage.getWidth() / 10, scoreNumberImage.getHeight(), 0, false, Graphics.HCENTER | Graphics.TOP);
            }
            if (GameManager.currentMode != 4) {

                // In frenzy mode, each cloud is drawn and then immediately the unfinished
                // creatures whose points equal that cloud's depth. This keeps every creature
                // layered just above its own cloud. A creature that matches several clouds is
                // drawn once per match.
                if (frenzyActive) {
                    for (int i = 0; i < clouds.size(); i++) {
                        ((Cloud) clouds.get(i)).draw(this.graphics);
                        for (int j = 0; j < enemies.size(); j++) {
                            if (!((Creature) enemies.get(j)).done && ((Cloud) clouds.get(i)).depth == ((Creature) enemies.get(j)).points)
                                ((Creature) enemies.get(j)).draw(this.graphics);
                        }
                        // A cloud with a nonzero layer shows that number centred on the cloud
                        // (posX + cloudWidth/2, posY + cloudHeight/2).
                        if (((Cloud) clouds.get(i)).layer != 0) {
                            GraphicsUtil.drawNumber(this.graphics, this.crazyNumberImage, ((Cloud) clouds.get(i)).layer, ((Cloud) clouds.get(i)).posX + ((Cloud) clouds.get(i)).cloudWidth / 2, ((Cloud) clouds.get(i)).posY + ((Cloud) clouds.get(i)).cloudHeight / 2, crazyNumberImage.getWidth() / 10, crazyNumberImage.getHeight(), 0, false, Graphics.HCENTER | Graphics.VCENTER);
                        }
                    }

                    if (this.hitEffect.isVisible())
                        this.hitEffect.paint(this.graphics);
                } else {
                    // In the normal view all clouds go down first, then the creature bodies, the
                    // hit effect, and finally the full creature drawings on top.
                    for (int i = 0; i < clouds.size(); i++)
                        ((Cloud) clouds.get(i)).draw(this.graphics);

                    for (int i = 0; i < enemies.size(); i++) {
                        // Type 3 creatures keep their body drawn here even when done. Other done
                        // creatures get their bodies drawn later, after the front basket piece.
                        if (((Creature) enemies.get(i)).type == 3 || !((Creature) enemies.get(i)).done) {
                            ((Creature) enemies.get(i)).drawShadow(this.graphics);
                            if (((Creature) enemies.get(i)).visible && ((Creature) enemies.get(i)).shadow.isVisible()) {
                                // The digit image is chosen by the creature's state, so state must
                                // be a valid index into labelNumberImages. The label shows only
                                // while the creature is visible and its shadow is active.
                                GraphicsUtil.drawNumber(this.graphics, this.labelNumberImages[((Creature) enemies.get(i)).state], ((Creature) enemies.get(i)).digit, ((Creature) enemies.get(i)).drawX, ((Creature) enemies.get(i)).drawY, labelNumberImages[((Creature) enemies.get(i)).state].getWidth() / 10, labelNumberImages[((Creature) enemies.get(i)).state].getHeight(), 0, false, Graphics.LEFT | Graphics.TOP);
                            }
                        }
                    }

                    if (this.hitEffect.isVisible())
                        this.hitEffect.paint(this.graphics);

                    for (int i = 0; i < enemies.size(); i++) {
                        if (!((Creature) enemies.get(i)).done)
                            ((Creature) enemies.get(i)).draw(this.graphics);
                    }
                }
            }
            // During the cutter steps (mTubeStep 0 to 2), tubeImages[1] is drawn twice at
            // the basket centre: once plain and once with a transform code and a different anchor,
            // forming a mirrored pair. Otherwise one copy is drawn, whose y (288 or 289) and x
            // nudge depend on where stage falls against ConfigTables.weights[0] and [1].
            if (mSuperTube && mTubeStep < 3) {
                GraphicsUtil.drawImage(this.graphics, this.tubeImages[1], this.tubeX + (this.tubeWidth >> 1), 283 + tubeOffset, Graphics.LEFT | Graphics.BOTTOM);
                GraphicsUtil.drawImageRotated(this.graphics, this.tubeImages[1], this.tubeX + (this.tubeWidth >> 1), 283 + tubeOffset, (byte) 4, Graphics.RIGHT | Graphics.BOTTOM);
            } else if (stage < ConfigTables.weights[0])
                GraphicsUtil.drawImage(this.graphics, this.tubeImages[1], this.tubeX + (this.tubeWidth >> 1), 288 + tubeOffset, Graphics.HCENTER | Graphics.BOTTOM);
            else if (stage >= ConfigTables.weights[0] && stage < ConfigTables.weights[1])
                GraphicsUtil.drawImage(this.graphics, this.tubeImages[1], this.tubeX + (this.tubeWidth >> 1), 289 + tubeOffset, Graphics.HCENTER | Graphics.BOTTOM);
            else
                GraphicsUtil.drawImage(this.graphics, this.tubeImages[1], this.tubeX + (this.tubeWidth >> 1) - 1, 289 + tubeOffset, Graphics.HCENTER | Graphics.BOTTOM);
            // Done creatures are drawn after the back basket piece and before the front one, so
            // they appear inside the basket.
            if (GameManager.currentMode != 4) {
                for (int i = 0; i < enemies.size(); i++) {
                    if (((Creature) enemies.get(i)).done)
                        ((Creature) enemies.get(i)).draw(this.graphics);
                }
                if (this.praiseSprite.isVisible())
                    this.praiseSprite.paint(this.graphics);
            }
            // In the first stage of mode 0 the shown count is capped at 2, which is
            // levelLimits[0]. A cursorY of 5 therefore displays as 2.
            if (gameMode == 0 && stage == 0 && this.cursorY > 2)
                GraphicsUtil.drawNumber(this.graphics, this.waveNumberImage, 2, 38 - this.waveNumberImage.getWidth() / 22 + 3, 2, this.waveNumberImage.getWidth() / 11, this.waveNumberImage.getHeight(), 0, false, Graphics.RIGHT | Graphics.TOP);
            else
                GraphicsUtil.drawNumber(this.graphics, this.waveNumberImage, this.cursorY, 38 - this.waveNumberImage.getWidth() / 22 + 3, 2, this.waveNumberImage.getWidth() / 11, this.waveNumberImage.getHeight(), 0, false, Graphics.RIGHT | Graphics.TOP);

            // waveNumberImage also has 11 cells. The 11th cell is drawn at x 38 as the separator,
            // and the stage limit sits to its right, opposite the count.
            if (gameMode == 0) {
                GraphicsUtil.drawImageAligned(this.graphics, this.waveNumberImage, 38, 2, this.waveNumberImage.getWidth() / 11 * 10, 0, this.waveNumberImage.getWidth() / 11, this.waveNumberImage.getHeight(), Graphics.HCENTER | Graphics.TOP);
                GraphicsUtil.drawNumber(this.graphics, this.waveNumberImage, this.levelLimits[stage], 38 + this.waveNumberImage.getWidth() / 22 - 3, 2, this.waveNumberImage.getWidth() / 11, this.waveNumberImage.getHeight(), 0, false, Graphics.LEFT | Graphics.TOP);
            }
            // Balls are drawn between the two basket images so the front piece covers them.
            if (!balls.isEmpty()) {
                for (int i = 0; i < balls.size(); i++)
                    ((Ball) balls.get(i)).sprite.paint(this.graphics);
            }
            // Front basket piece, using the same mirrored-pair rule and cutter condition as the
            // back piece.
            if (mSuperTube && mTubeStep < 3) {
                GraphicsUtil.drawImage(this.graphics, this.tubeImages[0], this.tubeX + (this.tubeWidth >> 1), 320 + tubeOffset, Graphics.LEFT | Graphics.BOTTOM);
                GraphicsUtil.drawImageRotated(this.graphics, this.tubeImages[0], this.tubeX + (this.tubeWidth >> 1), 320 + tubeOffset, (byte) 4, Graphics.RIGHT | Graphics.BOTTOM);
            } else
                GraphicsUtil.drawImage(this.graphics, this.tubeImages[0], this.tubeX + (this.tubeWidth >> 1), 320 + tubeOffset, Graphics.HCENTER | Graphics.BOTTOM);
            // Bodies of done non-type-3 creatures go on top of the front basket piece. This
            // matches the type-3 exception in the earlier pass, so each done creature's body is
            // drawn exactly once.
            if (GameManager.currentMode != 4) {
                for (int i = 0; i < enemies.size(); i++) {
                    if (((Creature) enemies.get(i)).type != 3 && ((Creature) enemies.get(i)).done) {
                        ((Creature) enemies.get(i)).drawShadow(this.graphics);
                        if (((Creature) enemies.get(i)).visible && ((Creature) enemies.get(i)).shadow.isVisible()) {
                            GraphicsUtil.drawNumber(this.graphics, this.labelNumberImages[((Creature) enemies.get(i)).state], ((Creature) enemies.get(i)).digit, ((Creature) enemies.get(i)).drawX, ((Creature) enemies.get(i)).drawY, labelNumberImages[((Creature) enemies.get(i)).state].getWidth() / 10, labelNumberImages[((Creature) enemies.get(i)).state].getHeight(), 0, false, Graphics.LEFT | Graphics.TOP);
                        }
                    }
                }
                // The frenzyEffectSprites array shows only in frenzy mode and no host sprite is up,
                // so an open host sprite hides them.
                if (frenzyActive && (this.hostSprite == null || !this.hostSprite.isVisible())) {
                    for (int i = 0; i < this.frenzyEffectSprites.length; i++)
                        this.frenzyEffectSprites[i].paint(this.graphics);
                }
                if (doubleScoreTimer > 0) {
                    this.doubleEffectSprite.paint(this.graphics);
                }
                // The same image is mirrored into all four corners: (0,0), (240,0), (0,320) and
                // (240,320), each with its own transform code.
                if (missFlashTimer > 0) {
                    GraphicsUtil.drawImage(this.graphics, this.missFlashImage, 0, 0, Graphics.LEFT | Graphics.TOP);
                    GraphicsUtil.drawImageRotated(this.graphics, this.missFlashImage, 240, 0, (byte) 4, Graphics.RIGHT | Graphics.TOP);
                    GraphicsUtil.drawImageRotated(this.graphics, this.missFlashImage, 0, 320, (byte) 6, Graphics.LEFT | Graphics.BOTTOM);
                    GraphicsUtil.drawImageRotated(this.graphics, this.missFlashImage, 240, 320, (byte) 2, Graphics.RIGHT | Graphics.BOTTOM);
                }
                // A count of 0 or 1 shows no combo. From 2 to 29 the small art is used, and from
                // 30 up the large art at a further-left x.
                if (combo >= 2 && combo < 30) {
                    GraphicsUtil.drawImage(this.graphics, this.comboSmallImage, 170, 85, Graphics.RIGHT | Graphics.BOTTOM);
                    GraphicsUtil.drawNumber(this.graphics, this.comboSmallNumberImage, combo, 175, 85 - comboOffset, this.comboSmallNumberImage.getWidth() / 10, this.comboSmallNumberImage.getHeight(), 0, false, Graphics.LEFT | Graphics.BOTTOM);
                } else if (combo >= 30) {
                    GraphicsUtil.drawImage(this.graphics, this.comboLargeImage, 135, 85, Graphics.RIGHT | Graphics.BOTTOM);
                    GraphicsUtil.drawNumber(this.graphics, this.comboLargeNumberImage, combo, 140, 85 - comboOffset, this.comboLargeNumberImage.getWidth() / 10, this.comboLargeNumberImage.getHeight(), 0, false, Graphics.LEFT | Graphics.BOTTOM);
                }
                if (this.freezeActive) {
                    GraphicsUtil.drawImage(this.graphics, this.freezeOverlayImage, 0, 0, Graphics.LEFT | Graphics.TOP);
                    GraphicsUtil.drawImageRotated(this.graphics, this.freezeOverlayImage, 240, 0, (byte) 4, Graphics.RIGHT | Graphics.TOP);
                    GraphicsUtil.drawImageRotated(this.graphics, this.freezeOverlayImage, 0, 320, (byte) 6, Graphics.LEFT | Graphics.BOTTOM);
                    GraphicsUtil.drawImageRotated(this.graphics, this.freezeOverlayImage, 240, 320, (byte) 2, Graphics.RIGHT | Graphics.BOTTOM);
                }
                // Draws the overlay on the whole 240x320 screen, then frame A on even ticks and
                // frame B on odd ticks. A negative stepIndex gives a remainder of -1, which matches
                // neither test, so no frame is drawn.
                if (this.cutterItemSprite.isVisible()) {
                    GraphicsUtil.fillRectWithAlpha(this.graphics, 0, 0, 240, 320, 0, 204);
                    if (game.stepIndex % 2 == 0) {
                        GraphicsUtil.drawImage(this.graphics, this.evenBorderImage, 0, 0, Graphics.LEFT | Graphics.TOP);
                        GraphicsUtil.drawImageRotated(this.graphics, this.evenBorderImage, 240, 0, (byte) 4, Graphics.RIGHT | Graphics.TOP);
                        GraphicsUtil.drawImageRotated(this.graphics, this.evenBorderImage, 0, 320, (byte) 6, Graphics.LEFT | Graphics.BOTTOM);
                        GraphicsUtil.drawImageRotated(this.graphics, this.evenBorderImage, 240, 320, (byte) 2, Graphics.RIGHT | Graphics.BOTTOM);
                    } else if (game.stepIndex % 2 == 1) {
                        GraphicsUtil.drawImage(this.graphics, this.oddBorderImage, 0, 0, Graphics.LEFT | Graphics.TOP);
                        GraphicsUtil.drawImageRotated(this.graphics, this.oddBorderImage, 240, 0, (byte) 4, Graphics.RIGHT | Graphics.TOP);
                        GraphicsUtil.drawImageRotated(this.graphics, this.oddBorderImage, 0, 320, (byte) 6, Graphics.LEFT | Graphics.BOTTOM);
                        GraphicsUtil.drawImageRotated(this.graphics, this.oddBorderImage, 240, 320, (byte) 2, Graphics.RIGHT | Graphics.BOTTOM);
                    }
                    GraphicsUtil.drawImage(this.graphics, this.activeItemImage, 120, 15, Graphics.HCENTER | Graphics.VCENTER);
                }

                // superCutterSprite is drawn before cutterItemSprite, so the effect sits on top of
                // it.
                if (this.superCutterSprite != null)
                    this.superCutterSprite.paint(this.graphics);
                if (this.cutterItemSprite.isVisible())
                    this.cutterItemSprite.paint(this.graphics);

                // Each of the two panels, when active, adds the activeItemImage marker at its own x
                // (150 or 90). The chaoji overlay uses x 120.
                if (this.bigBarrelSprite.isVisible()) {
                    this.bigBarrelSprite.paint(this.graphics);
                    GraphicsUtil.drawImage(this.graphics, this.activeItemImage, 150, 15, Graphics.HCENTER | Graphics.VCENTER);
                }

                if (this.freezeItemSprite.isVisible()) {
                    this.freezeItemSprite.paint(this.graphics);
                    GraphicsUtil.drawImage(this.graphics, this.activeItemImage, 90, 15, Graphics.HCENTER | Graphics.VCENTER);
                }
            }
            // The item bar is hidden in the timed mode (gameMode == 2).
            if (gameMode != 2) {
                GraphicsUtil.drawImage(this.graphics, this.itemIconsImage, 120, 5, Graphics.HCENTER | Graphics.TOP);
                for (int i = 0; i < game.purchaseCounts.length; i++) {
                    // Every slot gets the 13-pixel-wide backing taken from source x 31. Slots 0, 1
                    // and 2 then add a 10x10 icon from source x 0, 20 and 10 respectively. Any
                    // slot past 2 shows only the backing and its count.
                    GraphicsUtil.drawImageAligned(this.graphics, this.itemKeysImage, 100 + i * 30, 5, 31, 0, 13, this.itemKeysImage.getHeight(), Graphics.HCENTER | Graphics.VCENTER);
                    switch (i) {
                        case 0:
                            GraphicsUtil.drawImageAligned(this.graphics, this.itemKeysImage, 100 + i * 30, 5, 0, 0, 10, 10, Graphics.HCENTER | Graphics.VCENTER);
                            break;
                        case 1:
                            GraphicsUtil.drawImageAligned(this.graphics, this.itemKeysImage, 100 + i * 30, 5, 20, 0, 10, 10, Graphics.HCENTER | Graphics.VCENTER);
                            break;
                        case 2:
                            GraphicsUtil.drawImageAligned(this.graphics, this.itemKeysImage, 100 + i * 30, 5, 10, 0, 10, 10, Graphics.HCENTER | Graphics.VCENTER);
                            break;
                        default:
                            break;
                    }

                    // Slot i's count sits at x = 90 + 30 * i, y 37. Slot 2, for example, is at x
                    // 150.
                    GraphicsUtil.drawNumber(this.graphics, this.scoreNumberImage, game.purchaseCounts[i], 90 + i * 30, 37, scoreNumberImage.getWidth() / 10, scoreNumberImage.getHeight(), 0, false, Graphics.HCENTER | Graphics.VCENTER);
                }
            }
            if (this.freezeHintSprite.isVisible())
                this.freezeHintSprite.paint(this.graphics);

            if (this.cutterHintSprite.isVisible())
                this.cutterHintSprite.paint(this.graphics);

            // Mode 3 adds a bottom-left image and a bottom-right control. In the very first mode-0
            // stage, once unlocked[0] is set, that control is the text label instead of
            // shopMenuSprite.
            if (GameManager.currentMode == 3) {
                GraphicsUtil.drawImage(this.graphics, this.leftMenuImage, 2, 318, Graphics.LEFT | Graphics.BOTTOM);
                if (stage == 0 && gameMode == 0 && game.unlocked[0]) {
                    GraphicsUtil.drawOutlinedText(this.graphics, "\u8df3\u8fc7", 238, 318, 0xffffff, 0x000000, Graphics.RIGHT | Graphics.BOTTOM);
                } else {
                    this.shopMenuSprite.paint(this.graphics);
                }
            }
            if (GameManager.currentMode != 4) {

                // The flash shows freezeTimer / 10 rising by freezeOffset. A freezeTimer of 250 is
                // shown as 25.
                if (freezeActive) {
                    GraphicsUtil.drawNumber(this.graphics, this.freezeNumberImage, freezeTimer / 10, 120, 80 - freezeOffset, freezeNumberImage.getWidth() / 10, freezeNumberImage.getHeight(), 0, false, Graphics.HCENTER | Graphics.TOP);
                }

                // Bonus round: the same dark overlay and alternating frame, then the lock row. A
                // lock's number appears only once that lock reports state 2. Indexing slots by i
                // assumes slots is at least as long as digits.
                if (numberLockActive) {
                    GraphicsUtil.fillRectWithAlpha(this.graphics, 0, 0, 240, 320, 0, 204);
                    if (game.stepIndex % 2 == 0) {
                        GraphicsUtil.drawImage(this.graphics, this.evenBorderImage, 0, 0, Graphics.LEFT | Graphics.TOP);
                        GraphicsUtil.drawImageRotated(this.graphics, this.evenBorderImage, 240, 0, (byte) 4, Graphics.RIGHT | Graphics.TOP);
                        GraphicsUtil.drawImageRotated(this.graphics, this.evenBorderImage, 0, 320, (byte) 6, Graphics.LEFT | Graphics.BOTTOM);
                        GraphicsUtil.drawImageRotated(this.graphics, this.evenBorderImage, 240, 320, (byte) 2, Graphics.RIGHT | Graphics.BOTTOM);
                    } else if (game.stepIndex % 2 == 1) {
                        GraphicsUtil.drawImage(this.graphics, this.oddBorderImage, 0, 0, Graphics.LEFT | Graphics.TOP);
                        GraphicsUtil.drawImageRotated(this.graphics, this.oddBorderImage, 240, 0, (byte) 4, Graphics.RIGHT | Graphics.TOP);
                        GraphicsUtil.drawImageRotated(this.graphics, this.oddBorderImage, 0, 320, (byte) 6, Graphics.LEFT | Graphics.BOTTOM);
                        GraphicsUtil.drawImageRotated(this.graphics, this.oddBorderImage, 240, 320, (byte) 2, Graphics.RIGHT | Graphics.BOTTOM);
                    }
                    for (int i = 0; i < this.numberLock.slots.length; i++)
                        this.numberLock.slots[i].paint(this.graphics);
                    // digits of the slots that have stopped
                    for (int i = 0; i < numberLock.digits.length; i++) {
                        if (this.numberLock.slots[i].getFrame() == 2) {
                            // Lock digits are spaced 40 pixels apart from x 40, so lock 3 is at x
                            // 160.
                            GraphicsUtil.drawNumber(this.graphics, this.lockNumberImage, this.numberLock.digits[i], 40 + i * 40, 160, lockNumberImage.getWidth() / 10, lockNumberImage.getHeight(), 0, false, Graphics.HCENTER | Graphics.VCENTER);
                        }
                    }
                    // Coins are shown divided by 10, with secondsImage placed half a digit cell
                    // right of the centre and half the strip height lower.
                    GraphicsUtil.drawNumber(this.graphics, this.crazyNumberImage, this.numberLockTimer / 10, 120, 80, crazyNumberImage.getWidth() / 10, crazyNumberImage.getHeight(), 0, false, Graphics.HCENTER | Graphics.VCENTER);
                    GraphicsUtil.drawImage(this.graphics, this.secondsImage, 120 + crazyNumberImage.getWidth() / 20, 80 + crazyNumberImage.getHeight() / 2, Graphics.LEFT | Graphics.BOTTOM);
                    // The big tip image shows on 2 ticks out of 3 while tutorialActive is set.
                    if (tutorialActive && game.stepIndex % 3 != 0) {
                        GraphicsUtil.drawImage(this.graphics, this.bigButtonTipImage, 120, 270, Graphics.HCENTER | Graphics.VCENTER);
                    }
                }
                if (frenzyActive) {
                    // In frenzy mode, the frame alternates by blinkCounter instead of
                    // game.stepIndex, so its pace is set wherever blinkCounter changes.
                    if (this.blinkCounter % 2 == 0) {
                        GraphicsUtil.drawImage(this.graphics, this.evenBorderImage, 0, 0, Graphics.LEFT | Graphics.TOP);
                        GraphicsUtil.drawImageRotated(this.graphics, this.evenBorderImage, 240, 0, (byte) 4, Graphics.RIGHT | Graphics.TOP);
                        GraphicsUtil.drawImageRotated(this.graphics, this.evenBorderImage, 0, 320, (byte) 6, Graphics.LEFT | Graphics.BOTTOM);
                        GraphicsUtil.drawImageRotated(this.graphics, this.evenBorderImage, 240, 320, (byte) 2, Graphics.RIGHT | Graphics.BOTTOM);
                    } else if (this.blinkCounter % 2 == 1) {
                        GraphicsUtil.drawImage(this.graphics, this.oddBorderImage, 0, 0, Graphics.LEFT | Graphics.TOP);
                        GraphicsUtil.drawImageRotated(this.graphics, this.oddBorderImage, 240, 0, (byte) 4, Graphics.RIGHT | Graphics.TOP);
                        GraphicsUtil.drawImageRotated(this.graphics, this.oddBorderImage, 0, 320, (byte) 6, Graphics.LEFT | Graphics.BOTTOM);
                        GraphicsUtil.drawImageRotated(this.graphics, this.oddBorderImage, 240, 320, (byte) 2, Graphics.RIGHT | Graphics.BOTTOM);
                    }

                    if (this.hostSprite != null && this.hostSprite.isVisible()) {
                        this.hostSprite.paint(this.graphics);
                    }

                    if (tutorialActive && game.stepIndex % 3 != 0) {
                        GraphicsUtil.drawImage(this.graphics, this.bigButtonTipImage, 120, 270, Graphics.HCENTER | Graphics.VCENTER);
                    }
                }

                if (this.effectSprite != null)
                    this.effectSprite.paint(this.graphics);
                if (this.lockFrameSprite.isVisible())
                    this.lockFrameSprite.paint(this.graphics);

                // grandSlamSprite is drawn at the screen centre, and attentionSprite further down
                // at (120,80).
                if (this.grandSlamSprite.isVisible())
                    this.grandSlamSprite.drawAt(this.graphics, 120, 160);

                // tutorial hints for the current step
                if (tutorialActive) {
                    // Tutorial overlay: tutorialPhase picks the phase and cursorX the step. Most
                    // hints wait until tutorialTimer passes 12. Red boxes blink on 3 of every 4
                    // ticks around the shadows of the creatures the step is about.
                    switch (this.tutorialPhase) {
                        case 1:
                            if (tutorialTimer > 12) {
                                switch (this.cursorX) {
                                    case 1:
                                        // Step 1 frames every type 2 creature with a 25x25 box
                                        // starting 10 pixels up and left of its shadow.
                                        if (game.stepIndex % 4 != 0) {
                                            for (int i = 0; i < this.enemies.size(); i++) {
                                                if (((Creature) this.enemies.get(i)).type == 2) {
                                                    GraphicsUtil.drawRectOutline(this.graphics, ((Creature) this.enemies.get(i)).shadow.getX() - 10, ((Creature) this.enemies.get(i)).shadow.getY() - 10, 25, 25, 0xff0000);
                                                }
                                            }
                                        }
                                        break;
                                    case 4:
                                        // The guide's state is changed only when it differs, so
                                        // calling this every frame does not set it again and
                                        // again.
                                        if (this.tutorialTextSprite.getFrame() != 1)
                                            this.tutorialTextSprite.setFrame(1);
                                        tutorialTextSprite.drawAt(this.graphics, 120, 50);
                                        break;

                                    case 7:
                                        if (game.stepIndex % 4 != 0) {
                                            // Step 7 uses a larger 35x35 box for type 0 creatures,
                                            // offset 15 left and 5 up.
                                            for (int i = 0; i < this.enemies.size(); i++) {
                                                if (((Creature) this.enemies.get(i)).type == 0) {
                                                    GraphicsUtil.drawRectOutline(this.graphics, ((Creature) this.enemies.get(i)).shadow.getX() - 15, ((Creature) this.enemies.get(i)).shadow.getY() - 5, 35, 35, 0xff0000);
                                                }
                                            }
                                        }
                                        break;
                                    case 8:
                                        if (game.stepIndex % 4 != 0) {
                                            for (int i = 0; i < this.enemies.size(); i++) {
                                                // Step 8 skips type 4 creatures that are already
                                                // done.
                                                if (((Creature) this.enemies.get(i)).type == 4 && !((Creature) this.enemies.get(i)).done) {
                                                    GraphicsUtil.drawRectOutline(this.graphics, ((Creature) this.enemies.get(i)).shadow.getX() - 10, ((Creature) this.enemies.get(i)).shadow.getY() - 10, 25, 25, 0xff0000);
                                                }
                                            }
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                            break;
                        case 2:
                            if (this.cursorX == 7) {
                                // While the flash runs, step 7 of phase 2 shows the box highlight
                                // and the tip. The break then leaves the switch, so the guide
                                // sprite is not drawn in that frame.
                                if (this.freezeActive) {
                                    if (game.stepIndex % 4 != 0) {
                                        for (int i = 0; i < this.enemies.size(); i++) {
                                            if (((Creature) this.enemies.get(i)).type == 0) {
                                                GraphicsUtil.drawRectOutline(this.graphics, ((Creature) this.enemies.get(i)).shadow.getX() - 15, ((Creature) this.enemies.get(i)).shadow.getY() - 5, 35, 35, 0xff0000);
                                            }
                                        }
                                    }
                                    if (game.stepIndex % 3 != 0)
                                        GraphicsUtil.drawImage(this.graphics, this.bigButtonTipImage, 120, 270, Graphics.HCENTER | Graphics.VCENTER);
                                    break;
                                }
                                if (tutorialTimer > 12) {
                                    if (this.tutorialTextSprite.getFrame() != 1)
                                        this.tutorialTextSprite.setFrame(1);
                                    tutorialTextSprite.drawAt(this.graphics, 92, 50);
                                }
                            }

                            break;
                        case 3:
                            // In phase 3 the guide uses state 0 and moves to the lower right
                            // (225,270).
                            if (tutorialTimer > 12 && this.cursorX == 7) {
                                if (this.tutorialTextSprite.getFrame() != 0)
                                    this.tutorialTextSprite.setFrame(0);
                                tutorialTextSprite.drawAt(this.graphics, 225, 270);
                            }
                            break;
                        default:
                            break;
                    }
                }

                if (this.attentionSprite.isVisible())
                    this.attentionSprite.drawAt(this.graphics, 120, 80);

                // The text box is drawn last, so it sits above every other layer.
                if (textBoxShown) {
                    drawFrame(25, 250, 190, 40);
                    drawText();
                }
            }
        }
    }

    /**
     * Hint page: a label, the hintText wrapped to 220 pixels with one fontHeight per line starting
     * at y 55, and a percentage near the bottom.
     */
    private void drawMessage() {
        GraphicsUtil.drawWhiteText(graphics, "\u63d0\u793a:", 10, 53, 0xffffff, Graphics.LEFT | Graphics.BOTTOM);
        String[] lines = GameUtil.wrapText(hintText, GameCanvas.font, 220);
        for (int i = 0; i < lines.length; i++)
            GraphicsUtil.drawWhiteText(graphics, lines[i], 10, 55 + i * GameCanvas.fontHeight, 0xffffff, 0);
        // The percentage is game.stepIndex * 5, so stepIndex 12 shows "60%". It reaches 100 at stepIndex 20.
        GraphicsUtil.drawWhiteText(graphics, new StringBuffer().append(game.stepIndex * 5).append("%").toString(), 120, 320 - GameCanvas.fontHeight - 30, 0xffffff, Graphics.HCENTER | Graphics.TOP);
    }

    /**
     * Option menu with three rows at y 105, 150 and 195. An arrow pair marks the row given by
     * gameMode.
     */
    private void drawModeSelect() {
        GraphicsUtil.drawImage(this.graphics, this.menuBackgroundImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
        // modeButtonsImage is cut into five equal rows. Row 0 is drawn at the top. The challenge
        // row uses row 2 when unlocked and row 4 when locked, and the practice row uses row 1 when
        // unlocked and row 3 when locked. For a 200-pixel-high image each row is 40 high, so the
        // unlocked challenge row comes from source y 80, since the division is done before the
        // shift.
        GraphicsUtil.drawImageAligned(this.graphics, this.modeButtonsImage, 120, 105, 0, 0, this.modeButtonsImage.getWidth(), modeButtonsImage.getHeight() / 5, Graphics.HCENTER | Graphics.VCENTER);
        if (game.challengeUnlocked)
            GraphicsUtil.drawImageAligned(this.graphics, this.modeButtonsImage, 120, 150, 0, modeButtonsImage.getHeight() / 5 << 1, this.modeButtonsImage.getWidth(), modeButtonsImage.getHeight() / 5, Graphics.HCENTER | Graphics.VCENTER);
        else
            GraphicsUtil.drawImageAligned(this.graphics, this.modeButtonsImage, 120, 150, 0, modeButtonsImage.getHeight() / 5 << 2, this.modeButtonsImage.getWidth(), modeButtonsImage.getHeight() / 5, Graphics.HCENTER | Graphics.VCENTER);

        if (game.practiceUnlocked)
            GraphicsUtil.drawImageAligned(this.graphics, this.modeButtonsImage, 120, 195, 0, modeButtonsImage.getHeight() / 5, this.modeButtonsImage.getWidth(), modeButtonsImage.getHeight() / 5, Graphics.HCENTER | Graphics.VCENTER);
        else
            GraphicsUtil.drawImageAligned(this.graphics, this.modeButtonsImage, 120, 195, 0, modeButtonsImage.getHeight() / 5 * 3, this.modeButtonsImage.getWidth(), modeButtonsImage.getHeight() / 5, Graphics.HCENTER | Graphics.VCENTER);

        GraphicsUtil.drawImage(this.graphics, this.modeTitleImage, 162, 58, Graphics.HCENTER | Graphics.VCENTER);

        // The arrows move out by 2 pixels on ticks where stepIndex % 5 is 0 or 1, a small pulse.
        int offset = 0;
        if (game.stepIndex % 5 == 0 || game.stepIndex % 5 == 1)
            offset = 2;
        // The margin is (240 - width) >> 1 because subtraction binds before the shift. For a
        // 160-wide image the margin is 40, so the arrows sit at x 208 and 32, plus or minus the
        // pulse. The y of 105 + 45 * gameMode lines up with the three rows.
        GraphicsUtil.drawImage(this.graphics, this.modeArrowImage, 240 - (240 - this.modeButtonsImage.getWidth() >> 1) + 8 + offset, 105 + gameMode * 45, Graphics.LEFT | Graphics.VCENTER);
        GraphicsUtil.drawImageRotated(this.graphics, this.modeArrowImage, (240 - this.modeButtonsImage.getWidth() >> 1) - 8 - offset, 105 + gameMode * 45, (byte) 4, Graphics.RIGHT | Graphics.VCENTER);
        // While lockNoticeTimer is positive, a text box appears under the chosen row: a taller box
        // for row 1 and a shorter, lower one for row 2. Row 0 gets none.
        if (this.lockNoticeTimer > 0) {
            if (gameMode == 1) {
                drawFrame(25, 185, 190, 72);
                drawText();
            } else if (gameMode == 2) {
                drawFrame(25, 230, 190, 48);
                drawText();
            }
        }

        // Soft keys are drawn last so nothing on the menu covers them.
        drawSoftKeys();
    }

   /**
    * When true, the cover screen blinks a notice that a phone is needed to play.
    */
   private boolean phoneRequired = false;
   private boolean confirmQuit;
   private boolean newUnlock;
   private int offset;
   private int keyCode;
   private boolean confirmExit;
   public boolean suspended;
   
   /**
    * Draws the shop layer above the play screen: background, shopCursorSprite, then one
    * number per purchaseCounts entry, 55 px apart from y 90. The digit strip is cut into ten
    * frames, so a 120 px wide strip gives 12 px per digit.
    */
   private void drawShop() {
      GraphicsUtil.drawImage(this.graphics, this.shopBackgroundImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
      this.shopCursorSprite.paint(this.graphics);

      int i;
      for (i = 0; i < game.purchaseCounts.length; ++i) {
         GraphicsUtil.drawNumber(this.graphics, this.shopDigitsImage, game.purchaseCounts[i], 45, 90 + i * 55, this.shopDigitsImage.getWidth() / 10, this.shopDigitsImage.getHeight(), 0, false, Graphics.HCENTER | Graphics.VCENTER);
      }

      this.drawText();
      this.drawSoftKeys();
      // The overlay box is 110 by 85 at (65, 85). Its three numbers sit at x 90, 120 and 150, all
      // showing 2.
      if (this.giftNoticeTimer > 0) {
         GraphicsUtil.fillRectWithAlpha(this.graphics, 65, 85, 110, 85, 0, 204);
         GraphicsUtil.drawRectOutline(this.graphics, 65, 85, 110, 85, 16777215);
         GraphicsUtil.drawImage(this.graphics, this.giftImage, 120, 100, Graphics.HCENTER | Graphics.TOP);
         GraphicsUtil.drawImage(this.graphics, this.itemIconsImage, 120, 135, Graphics.HCENTER | Graphics.VCENTER);

         for (i = 0; i < 3; ++i) {
            GraphicsUtil.drawNumber(this.graphics, this.scoreNumberImage, 2, 90 + i * 30, 153, this.scoreNumberImage.getWidth() / 10, this.scoreNumberImage.getHeight(), 0, false, Graphics.HCENTER | Graphics.VCENTER);
         }
      }
   }


   /**
    * Sets up a transition style and resets transitionStep. Styles 1 and 3 set the vertical cell
    * height and its timer; 2 and 4 set the horizontal cell width and its delay; 5 sets both; 6 sets
    * only transitionLength. Fields a style does not set keep their old values. An unknown mode
    * still sets transitionActive and clears transitionStep.
    */
   private void startTransition(int style, boolean reversed) {
      this.transitionStyle = (byte) style;
      this.transitionReversed = reversed;
      this.transitionActive = true;
      this.transitionStep = 0;
      switch (style) {
         case 1:
            this.transitionLength = 8;
            this.cellHeight = 16;
            this.slideTimer = 2;
            this.offset = 0;
            break;
         case 2:
            this.transitionLength = 8;
            this.cellWidth = 16;
            this.slideDelay = 2;
            this.offset = 0;
            break;
         case 3:
            this.transitionLength = 13;
            this.cellHeight = 32;
            this.slideTimer = 8;
            this.offset = 0;
            break;
         case 4:
            this.transitionLength = 12;
            this.cellWidth = 30;
            this.slideDelay = 6;
            this.offset = 0;
            break;
         case 5:
            this.transitionLength = 10;
            this.cellWidth = 24;
            this.slideDelay = 3;
            this.cellHeight = 32;
            this.slideTimer = 4;
            this.offset = 0;
            break;
         case 6:
            this.transitionLength = 15;
            this.offset = 0;
            break;
         default:
            break;
      }
   }

   
   /**
    * Draws one frame. The screen is always cleared to black first. The suspended screen and the
    * mode 0 screens return early. Every other mode ends with drawTransition, so the overlay is
    * drawn over whatever the mode drew.
    */
   public final void paint(Graphics g) {
      this.graphics = g;
      // The font is set only when it differs from the one in use.
      if (this.graphics.getFont() != GameCanvas.font) {
         this.graphics.setFont(GameCanvas.font);
      }

      GraphicsUtil.fillBox(this.graphics, 0, 0, 240, 320, 0);
      if (this.suspended) {
         GraphicsUtil.fillBox(this.graphics, 0, 0, 240, 320, 0);
         // Shift binds looser than minus, so the y value is (320 - fontHeight) >> 1. A 16 px font
         // gives 152.
         GraphicsUtil.drawDualColorText(this.graphics, this.continueText, 120, 320 - GameCanvas.fontHeight >> 1, 0, 0, 15856442, 8599592, Graphics.HCENTER | Graphics.TOP);
         return;
      }

      switch (GameManager.currentMode) {
         case -1:
            GraphicsUtil.drawImage(this.graphics, this.copyrightImage, 0, 0, 0);
            break;
         case 0:
            // Each subState draws its own image and returns at once. Each branch calls
            // drawTransition itself, because it never reaches the shared call at the end.
            switch (game.subState) {
               case 0:
                  GraphicsUtil.fillBox(this.graphics, 0, 0, 240, 320, 16777215);
                  // (240 - width) >> 1 centers the image across the screen. A 200 px image goes at
                  // x 20.
                  GraphicsUtil.drawImage(this.graphics, this.logoSmallImage, 240 - this.logoSmallImage.getWidth() >> 1, 320 - this.logoSmallImage.getHeight() >> 1, 0);
                  this.drawTransition();
                  return;
               case 1:
                  GraphicsUtil.fillBox(this.graphics, 0, 0, 240, 320, 16777215);
                  GraphicsUtil.drawImage(this.graphics, this.logoImage, 240 - this.logoImage.getWidth() >> 1, 320 - this.logoImage.getHeight() >> 1, 0);
                  this.drawTransition();
                  return;
               case 2:
                  GraphicsUtil.drawImage(this.graphics, this.soundPromptImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
                  this.drawSoftKeys();
                  this.drawTransition();
                  return;
               default:
                  this.drawTransition();
                  return;
            }
         case 1:
            GraphicsUtil.fillBox(this.graphics, 0, 0, 240, 320, 16777215);
            GraphicsUtil.drawOutlinedText(this.graphics, "动画中，按键跳过", 120, 320 - GameCanvas.fontHeight >> 1, 15856442, 8599592, Graphics.HCENTER | Graphics.TOP);
            // Countdown shown under the skip hint. stepIndex 0 to 9 shows 3, 10 to 19 shows 2, and
            // so on.
            GraphicsUtil.drawOutlinedText(this.graphics, String.valueOf(3 - game.stepIndex / 10), 120, 320 - GameCanvas.fontHeight, 15856442, 8599592, Graphics.HCENTER | Graphics.TOP);
            break;
         case 2:
            if (this.confirmExit) {
               GraphicsUtil.drawWhiteText(this.graphics, "是否退出游戏并激活网络？", 120, 160, 16777215, Graphics.HCENTER | Graphics.BOTTOM);
               GraphicsUtil.drawWhiteText(this.graphics, "确定", 2, 318, 16777215, Graphics.LEFT | Graphics.BOTTOM);
               GraphicsUtil.drawWhiteText(this.graphics, "返回", 238, 318, 16777215, Graphics.RIGHT | Graphics.BOTTOM);
            } else {
               GraphicsUtil.drawImage(this.graphics, this.coverBackgroundImage, 0, 0, 0);
               // subState is used as an index into coverMenuImages, so it must stay inside that
               // array.
               GraphicsUtil.drawImage(this.graphics, this.coverMenuImages[game.subState], 120, 295, Graphics.HCENTER | Graphics.VCENTER);

               int i;
               for (i = 0; i < this.starGlowSprites.length; ++i) {
                  this.starGlowSprites[i].paint(this.graphics);
               }

               for (i = 0; i < this.bottomStarSprites.length; ++i) {
                  this.bottomStarSprites[i].paint(this.graphics);
               }

               // Hidden on every third stepIndex value, so the notice blinks.
               if (this.phoneRequired && game.stepIndex % 3 != 0) {
                  GraphicsUtil.drawOutlinedText(this.graphics, "请使用手机才能游戏", 120, 160, 16777215, 0, Graphics.HCENTER | Graphics.TOP);
               }
            }
            break;
         case 3:
            this.drawPlayScreen();
            break;
         case 4:
            this.drawPlayScreen();
            // Three layouts share this mode. While levelCleared with no confirm prompt, the score and
            // reward overlays are drawn and the case ends. While levelCleared with the prompt, the
            // return-to-menu box is drawn. The game-over box below is reached only when levelCleared is
            // false.
            if (this.levelCleared) {
               if (!this.confirmQuit) {
                  if (this.clearPhase >= 0) {
                     GraphicsUtil.drawImage(this.graphics, this.levelClearedImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
                     GraphicsUtil.drawNumber(this.graphics, this.digitImage, score, 120, 160, this.digitImage.getWidth() / 10, this.digitImage.getHeight(), 0, false, Graphics.HCENTER | Graphics.VCENTER);
                  }

                  if (this.rewardShown) {
                     // Stage 19 has no reward box, only a tip. Stage 14 has a reward but no tip.
                     if (this.stage != 19) {
                        GraphicsUtil.fillRectWithAlpha(this.graphics, 55, 95, 130, 92, 0, 136);
                        GraphicsUtil.drawImage(this.graphics, this.giftImage, 120, 100, Graphics.HCENTER | Graphics.TOP);
                        switch (this.stage) {
                           case 4:
                              // The icon strip holds three frames side by side. Stages 4, 9 and 14
                              // take the first, second and third.
                              GraphicsUtil.drawImageAligned(this.graphics, this.itemIconsImage, 120, 135, 0, 0, this.itemIconsImage.getWidth() / 3, this.itemIconsImage.getHeight(), Graphics.HCENTER | Graphics.VCENTER);
                              GraphicsUtil.drawNumber(this.graphics, this.scoreNumberImage, 1, 120, 153, this.scoreNumberImage.getWidth() / 10, this.scoreNumberImage.getHeight(), 0, false, Graphics.HCENTER | Graphics.VCENTER);
                              break;
                           case 9:
                              GraphicsUtil.drawImageAligned(this.graphics, this.itemIconsImage, 120, 135, this.itemIconsImage.getWidth() / 3, 0, this.itemIconsImage.getWidth() / 3, this.itemIconsImage.getHeight(), Graphics.HCENTER | Graphics.VCENTER);
                              GraphicsUtil.drawNumber(this.graphics, this.scoreNumberImage, 1, 120, 153, this.scoreNumberImage.getWidth() / 10, this.scoreNumberImage.getHeight(), 0, false, Graphics.HCENTER | Graphics.VCENTER);
                              break;
                           case 14:
                              // Read as (width / 3) << 1, the x of the third frame. A 90 px strip
                              // starts that frame at 60.
                              GraphicsUtil.drawImageAligned(this.graphics, this.itemIconsImage, 120, 135, this.itemIconsImage.getWidth() / 3 << 1, 0, this.itemIconsImage.getWidth() / 3, this.itemIconsImage.getHeight(), Graphics.HCENTER | Graphics.VCENTER);
                              GraphicsUtil.drawNumber(this.graphics, this.scoreNumberImage, 1, 120, 153, this.scoreNumberImage.getWidth() / 10, this.scoreNumberImage.getHeight(), 0, false, Graphics.HCENTER | Graphics.VCENTER);
                              break;
                           default:
                              break;
                        }
                        GraphicsUtil.drawOutlinedText(this.graphics, this.repeatableText, 120, 185, 16777215, 0, Graphics.HCENTER | Graphics.BOTTOM);
                     }

                     if (this.stage == 4) {
                        if (this.newUnlock) {
                           this.drawFrame(25, 246, 190, 48);
                           // Each tip is wrapped to the 190 px frame width, and its lines are
                           // stacked one font height apart from y 246.
                           String[] unlockLines = GameUtil.wrapText(this.unlockTexts[0], GameCanvas.font, 190);

                           for (int i = 0; i < unlockLines.length; i++) {
                              GraphicsUtil.drawOutlinedText(this.graphics, unlockLines[i], 25, 246 + i * GameCanvas.fontHeight, 16777215, 0, 0);
                           }
                        }
                     } else if (this.stage == 9) {
                        if (this.newUnlock) {
                           this.drawFrame(25, 246, 190, 48);
                           String[] unlockLines = GameUtil.wrapText(this.unlockTexts[1], GameCanvas.font, 190);

                           for (int i = 0; i < unlockLines.length; i++) {
                              GraphicsUtil.drawOutlinedText(this.graphics, unlockLines[i], 25, 246 + i * GameCanvas.fontHeight, 16777215, 0, 0);
                           }
                        }
                     } else if (this.stage == 19 && this.newUnlock) {
                        this.drawFrame(25, 246, 190, 48);
                        String[] unlockLines = GameUtil.wrapText(this.unlockTexts[2], GameCanvas.font, 190);

                        for (int i = 0; i < unlockLines.length; i++) {
                           GraphicsUtil.drawOutlinedText(this.graphics, unlockLines[i], 25, 246 + i * GameCanvas.fontHeight, 16777215, 0, 0);
                        }
                     }
                  }

                  if (this.barFilling) {
                     // Only barProgress pixels of the bar image are drawn from its left edge,
                     // centered across the screen, with its bottom at y 210.
                     GraphicsUtil.drawImageAligned(this.graphics, this.giftNextImage, 240 - this.giftNextImage.getWidth() >> 1, 210, 0, 0, this.barProgress, this.giftNextImage.getHeight(), Graphics.LEFT | Graphics.BOTTOM);
                     // The gift index appears once the bar passes seven tenths of the image width.
                     // A 200 px bar shows it from 140.
                     if (this.barProgress >= this.giftNextImage.getWidth() / 10 * 7) {
                        GraphicsUtil.drawNumber(this.graphics, this.comboSmallNumberImage, this.giftIndex, 155, 210, this.comboSmallNumberImage.getWidth() / 10, this.comboSmallNumberImage.getHeight(), 0, false, Graphics.HCENTER | Graphics.BOTTOM);
                     }
                  }

                  if (this.clearPhase == 3) {
                     GraphicsUtil.drawImage(this.graphics, this.nextLevelImage, 5, 317, Graphics.LEFT | Graphics.BOTTOM);
                     GraphicsUtil.drawImageAligned(this.graphics, this.anykeyImage, 235, 328, 0, this.anykeyImage.getHeight() - 15, this.anykeyImage.getWidth(), this.anykeyImage.getHeight() - 15, Graphics.RIGHT | Graphics.BOTTOM);
                  }
                  break;
               }

               GraphicsUtil.fillRectWithAlpha(this.graphics, 50, 80, 140, 160, 0, 136);
               GraphicsUtil.drawRectOutline(this.graphics, 52, 82, 136, 156, 16777215);
               GraphicsUtil.drawOutlinedText(this.graphics, "返回主菜单？", 120, 125, 16777215, 0, Graphics.HCENTER | Graphics.TOP);
               GraphicsUtil.drawOutlinedText(this.graphics, "是", 60, 215, 16777215, 0, Graphics.LEFT | Graphics.TOP);
               GraphicsUtil.drawOutlinedText(this.graphics, "否", 180, 215, 16777215, 0, Graphics.RIGHT | Graphics.TOP);
               break;
            }

            if (this.gameOver) {
               GraphicsUtil.fillRectWithAlpha(this.graphics, 45, 80, 150, 160, 0, 136);
               GraphicsUtil.drawRectOutline(this.graphics, 47, 82, 146, 156, 16777215);
               GraphicsUtil.drawImage(this.graphics, this.gameOverImage, 120, 120, Graphics.HCENTER | Graphics.VCENTER);
               // Mode 1 gets the record label only when the score equals the first
               // bestScores entry. Mode 0 shows score, stage + 1 and previousBestStage + 1. Any
               // other case shows the score alone.
               if (this.gameMode == 1 && score == game.bestScores[0]) {
                  GraphicsUtil.drawImage(this.graphics, this.currentScoreImage, 95, 170, Graphics.HCENTER | Graphics.VCENTER);
                  GraphicsUtil.drawNumber(this.graphics, this.digitImage, score, 150, 170, 12, 12, 0, false, Graphics.HCENTER | Graphics.VCENTER);
                  GraphicsUtil.drawImage(this.graphics, this.newScoreImage, 150, 205, Graphics.HCENTER | Graphics.VCENTER);
               } else if (this.gameMode == 0) {
                  GraphicsUtil.drawImage(this.graphics, this.currentScoreImage, 95, 150, Graphics.HCENTER | Graphics.VCENTER);
                  GraphicsUtil.drawNumber(this.graphics, this.digitImage, score, 160, 150, 12, 12, 0, false, Graphics.HCENTER | Graphics.VCENTER);
                  GraphicsUtil.drawImage(this.graphics, this.currentStageImage, 95, 180, Graphics.HCENTER | Graphics.VCENTER);
                  GraphicsUtil.drawNumber(this.graphics, this.digitImage, this.stage + 1, 160, 180, 12, 12, 0, false, Graphics.HCENTER | Graphics.VCENTER);
                  GraphicsUtil.drawImage(this.graphics, this.bestStageImage, 95, 210, Graphics.HCENTER | Graphics.VCENTER);
                  GraphicsUtil.drawNumber(this.graphics, this.digitImage, this.previousBestStage + 1, 160, 210, 12, 12, 0, false, Graphics.HCENTER | Graphics.VCENTER);
               } else {
                  GraphicsUtil.drawImage(this.graphics, this.currentScoreImage, 95, 170, Graphics.HCENTER | Graphics.VCENTER);
                  GraphicsUtil.drawNumber(this.graphics, this.digitImage, score, 150, 170, 12, 12, 0, false, Graphics.HCENTER | Graphics.VCENTER);
               }

               // Skipped whenever stepIndex % 5 is 1, so the prompt flickers.
               if (game.stepIndex % 5 != 1) {
                  GraphicsUtil.drawImage(this.graphics, this.anykeyImage, 120, 270, Graphics.HCENTER | Graphics.VCENTER);
               }
            }
            break;
         case 5:
            this.drawModeSelect();
            break;
         case 8:
            this.drawPlayScreen();
            // With confirmQuit set, the return-to-menu box replaces the menu. Otherwise the menu
            // list and its arrow are drawn.
            if (this.confirmQuit) {
               GraphicsUtil.fillRectWithAlpha(this.graphics, 50, 80, 140, 160, 0, 136);
               GraphicsUtil.drawRectOutline(this.graphics, 52, 82, 136, 156, 16777215);
               GraphicsUtil.drawOutlinedText(this.graphics, "返回主菜单？", 120, 125, 16777215, 0, Graphics.HCENTER | Graphics.TOP);
               GraphicsUtil.drawOutlinedText(this.graphics, "是", 60, 215, 16777215, 0, Graphics.LEFT | Graphics.TOP);
               GraphicsUtil.drawOutlinedText(this.graphics, "否", 180, 215, 16777215, 0, Graphics.RIGHT | Graphics.TOP);
            } else {
               GraphicsUtil.fillRectWithAlpha(this.graphics, 50, 80, 140, 160, 0, 136);
               GraphicsUtil.drawRectOutline(this.graphics, 52, 82, 136, 156, 16777215);

               int i;
               for (i = 0; i < this.pauseMenuImages.length; ++i) {
                  // The first menu image holds two frames, one above the other. The top half shows
                  // when stepIndex % 4 is 1 and the bottom half at other times. The other items
                  // are drawn whole, each image height plus 8 px apart.
                  if (i == 0) {
                     if (game.stepIndex % 4 == 1) {
                        GraphicsUtil.drawImageAligned(this.graphics, this.pauseMenuImages[i], 120, 103 + i * (this.pauseMenuImages[i].getHeight() / 2 + 8) - 1, 0, 0, this.pauseMenuImages[i].getWidth(), this.pauseMenuImages[i].getHeight() >> 1, Graphics.HCENTER | Graphics.VCENTER);
                     } else {
                        GraphicsUtil.drawImageAligned(this.graphics, this.pauseMenuImages[i], 120, 103 + i * (this.pauseMenuImages[i].getHeight() / 2 + 8) - 1, 0, this.pauseMenuImages[i].getHeight() >> 1, this.pauseMenuImages[i].getWidth(), this.pauseMenuImages[i].getHeight() >> 1, Graphics.HCENTER | Graphics.VCENTER);
                     }
                  } else {
                     GraphicsUtil.drawImage(this.graphics, this.pauseMenuImages[i], 120, 103 + i * (this.pauseMenuImages[i].getHeight() + 8), Graphics.HCENTER | Graphics.VCENTER);
                  }
               }

               // The arrow y starts at 103 plus 14 and moves 29 px per item. Item 0 lifts it by a
               // quarter of that image's height, since only half of it is shown; the others lift
               // it by half the height.
               if (game.subState == 0) {
                  GraphicsUtil.drawImage(this.graphics, this.pauseMenuArrowImage, 183, 103 - (this.pauseMenuImages[game.subState].getHeight() >> 2) + 14 + game.subState * 29, Graphics.HCENTER | Graphics.VCENTER);
               } else {
                  GraphicsUtil.drawImage(this.graphics, this.pauseMenuArrowImage, 183, 103 - (this.pauseMenuImages[game.subState].getHeight() >> 1) + 14 + game.subState * 29, Graphics.HCENTER | Graphics.VCENTER);
               }

               this.drawSoftKeys();
            }
            break;
         case 9:
            GraphicsUtil.drawImage(this.graphics, this.menuBackgroundImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
            GraphicsUtil.fillRectWithAlpha(this.graphics, 50, 88, 140, 144, 0, 136);
            GraphicsUtil.drawRectOutline(this.graphics, 52, 90, 136, 140, 16777215);
            // Both branches draw the same heading. Only the on/off word below it depends on
            // soundEnabled.
            if (!game.soundEnabled) {
               GraphicsUtil.drawWhiteText(this.graphics, "音乐", 120, 125, 16777215, Graphics.HCENTER | Graphics.TOP);
               GraphicsUtil.drawWhiteText(this.graphics, "关闭", 120, 195, 16777215, Graphics.HCENTER | Graphics.TOP);
            } else {
               GraphicsUtil.drawWhiteText(this.graphics, "音乐", 120, 125, 16777215, Graphics.HCENTER | Graphics.TOP);
               GraphicsUtil.drawWhiteText(this.graphics, "开启", 120, 195, 16777215, Graphics.HCENTER | Graphics.TOP);
            }
            {
               // 箭头每隔几帧偏移，形成闪动效果
               int arrowOffset = 0;
               // With an offset of 2, the right arrow moves right and the mirrored left arrow
               // moves left, so they pulse apart once every five steps.
               if (game.stepIndex % 5 == 0) {
                  arrowOffset = 2;
               }
               GraphicsUtil.drawImage(this.graphics, this.scrollArrowImage, 175 + arrowOffset, 195, Graphics.RIGHT | Graphics.TOP);
               GraphicsUtil.drawImageRotated(this.graphics, this.scrollArrowImage, 85 - arrowOffset, 195, (byte) 4, Graphics.RIGHT | Graphics.TOP);
            }
               GraphicsUtil.drawImage(this.graphics, this.optionsTitleImage, 162, 58, Graphics.HCENTER | Graphics.VCENTER);
               this.drawSoftKeys();
            break;
         case 10:
            GraphicsUtil.drawImage(this.graphics, this.menuBackgroundImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
            GraphicsUtil.fillRectWithAlpha(this.graphics, 50, 88, 140, 144, 0, 136);
            GraphicsUtil.drawRectOutline(this.graphics, 52, 90, 136, 140, 16777215);
            // Modes 10 and 11 share the scrolled list and differ only in the header panel drawn
            // above it.
            this.drawScrollList();
            GraphicsUtil.drawImage(this.graphics, this.helpTitleImage, 162, 58, Graphics.HCENTER | Graphics.VCENTER);
            this.drawSoftKeys();
            break;
         case 11:
            GraphicsUtil.drawImage(this.graphics, this.menuBackgroundImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
            GraphicsUtil.fillRectWithAlpha(this.graphics, 50, 88, 140, 144, 0, 136);
            GraphicsUtil.drawRectOutline(this.graphics, 52, 90, 136, 140, 16777215);
            this.drawScrollList();
            GraphicsUtil.drawImage(this.graphics, this.aboutTitleImage, 162, 58, Graphics.HCENTER | Graphics.VCENTER);
            this.drawSoftKeys();
            break;
         case 12:
            drawMessage();
            break;
         case 15:
            GraphicsUtil.drawImage(this.graphics, this.menuBackgroundImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
            GraphicsUtil.fillRectWithAlpha(this.graphics, 50, 88, 140, 144, 0, 136);
            GraphicsUtil.drawRectOutline(this.graphics, 52, 90, 136, 140, 16777215);
            GraphicsUtil.drawOutlinedText(this.graphics, "排名", 75, 100, 16777215, 0, 0);
            GraphicsUtil.drawOutlinedText(this.graphics, "分数", 120, 100, 16777215, 0, 0);

            int i;
            // One row per bestScores entry, 20 px apart from y 120. The rank starts at 1.
            for (i = 0; i < game.bestScores.length; ++i) {
               GraphicsUtil.drawOutlinedText(this.graphics, new StringBuffer().append(i + 1).toString(), 75, 120 + i * 20, 16777215, 0, 0);
               GraphicsUtil.drawOutlinedText(this.graphics, new StringBuffer().append(game.bestScores[i]).toString(), 120, 120 + i * 20, 16777215, 0, 0);
            }

            GraphicsUtil.drawImage(this.graphics, this.rankingTitleImage, 162, 58, Graphics.HCENTER | Graphics.VCENTER);
            this.drawSoftKeys();
            break;
         case 16:
            this.drawPlayScreen();
            // The level select is drawn over the play field, so both show at once.
            this.drawShop();
            break;
         default:
            break;
      }

      this.drawTransition();
   }

  
   /**
    * Handles keys for the text pages. 50, 52, 54 and 56 are the character codes of the digits 2,
    * 4, 6 and 8, and they act like the negative codes in the same case. A move that is not allowed
    * falls through and changes nothing.
    */
   private void handlePageKey() {
      switch (this.keyCode) {
         case -7:
            loadScreen(GameManager.previousMode);
            // Assigned after loadScreen, so game.cursor is the subState that remains.
            game.subState = game.cursor;
            return;
         case -4:
         case Canvas.KEY_NUM6:
            // Paging stops on the last page. Every page change puts scrollOffset back to 0, so
            // each page opens at its top.
            if (game.scrollOffset < game.pageCount - 1) {
               ++game.scrollOffset;
               this.scrollOffset = 0;
               return;
            }
            break;
         case -3:
         case Canvas.KEY_NUM4:
            if (game.scrollOffset > 0) {
               --game.scrollOffset;
               this.scrollOffset = 0;
               return;
            }
            break;
         case -2:
         case Canvas.KEY_NUM8:
            // Scrolling down is allowed while the offset is below the text height minus the
            // visible height. Each step is lineLimit - fontHeight, so one line stays in view. With
            // 10 lines of 16 px and a lineLimit of 96, the limit is 64: one step goes from 0 to
            // 80, and then scrolling stops.
            if (this.scrollOffset < game.pageLines[game.scrollOffset].length * GameCanvas.fontHeight - game.lineLimit) {
               this.scrollOffset += game.lineLimit - GameCanvas.fontHeight;
               return;
            }
            break;
         case -1:
         case Canvas.KEY_NUM2:
            // Scrolls up by the same step while the offset is above 0. An offset that is not a
            // multiple of the step can end up below zero.
            if (this.scrollOffset > 0) {
               this.scrollOffset -= game.lineLimit - GameCanvas.fontHeight;
               return;
            }
      }

   }

	private GameScreen mgs;
	private boolean releaseTutorialImage;
	private Image logoimg;
	private Image img;
	private Image wrongImage;
	private Sprite wrongSprite;
	private boolean mCapsuleHit;
	private Image superCutterImage;
	private int releasedKey;
	private int pointerX;
	private int pointerY;
	public boolean completed;
	public int counter;

	/** 根据用户输入更新对象内部状态 */
	private void handlePlayKey() {
		if (!mCapsuleHit) {
			switch (keyCode) {
			case -7:
				// In mode 0 at intro stage 0, this key depends on unlocked[0]: while it is false
				// the key works only at tutorialPhase 4 of tutorial stage 7; once it is true it
				// starts a nextRandom mode from 1 upward instead of leaving.
				if (gameMode == 0 && stage == 0) {
					if (!game.unlocked[0]) {
						if (tutorialPhase == 4 && cursorX == 7) {
							loadScreen((byte) 16);
							return;
						}
						break;
					}
					GameManager.pendingMode = 12;
					startTransition(GameUtil.nextRandom(5) + 1, false);
					stage = 1;
					game.loadMusic((byte) 3);
					return;
				}
				loadScreen((byte) 16);
				return;
			case -6:
				loadScreen((byte) 8);
				return;
			case Canvas.KEY_POUND:
				// '#'：使用道具 2
				if (gameMode != 2 && !superTubeUsed) {
					if (game.purchaseCounts[2] > 0) {
						superTubeUsed = true;
						mSuperTube = true;
						// The effect sprites are always restarted at frame 0 at (120, 130) so the
						// activation animation plays from its start.
						mTubeStep = 6;
						bigBarrelSprite.setVisible(true);
						bigBarrelSprite.setFrame(0);
						bigBarrelSprite.setPosition(120, 130);
						game.purchaseCounts[2]--;
						game.saveData((byte) 3);
						return;
					}
					if (game.unlocked[0]) {
						game.selectedIndex = 3;
						loadScreen((byte) 14);
						return;
					}
				}
				break;
			case Canvas.KEY_STAR:
				// '*'：使用道具 0
				if (gameMode != 2 && !freezeActive) {
					if (game.purchaseCounts[0] > 0) {
						freezeOverlayImage = GameUtil.loadImage("image/efffrozen");
						freezeActive = true;
						// Starts the freeze countdown at 50; while freezeActive stays true, the '*'
						// key cannot start a second freeze.
						freezeTimer = 50;
						freezeNumberImage = GameUtil.loadImage("image/numberguoguan");
						freezeItemSprite.setVisible(true);
						freezeItemSprite.setFrame(0);
						freezeItemSprite.setPosition(120, 130);
						game.purchaseCounts[0]--;
						game.saveData((byte) 3);
						return;
					}
					if (game.unlocked[0]) {
						game.selectedIndex = 1;
						loadScreen((byte) 14);
						return;
					}
				}
				break;
			case Canvas.KEY_NUM0:
				// '0'：使用道具 1
				if (gameMode != 2 && !numberLockActive && !cutterActive) {
					if (game.purchaseCounts[1] > 0) {
						superCutterImage = GameUtil.loadImage("sprite/chaojijianzi");
						superCutterSprite = new Sprite(new SpriteData("/sprite/chaojijianzi.sprite", superCutterImage));
						superCutterSprite.setFrame(0);
						superCutterSprite.setPosition(220, 240);
						cutterActive = true;
						cutterItemSprite.setVisible(true);
						cutterItemSprite.setFrame(0);
						cutterItemSprite.setPosition(120, 130);
						game.purchaseCounts[1]--;
						game.saveData((byte) 3);
						return;
					}
					if (game.unlocked[0]) {
						game.selectedIndex = 2;
						loadScreen((byte) 14);
						return;
					}
				}
				break;
			default:
				// In lock mode, any non-prop key goes to the lock and not to the creatures. Once
				// the lock opens, every type-4 creature's body is reset to frame 0. When the lock
				// fails outside the tutorial, lock mode ends, numberLock is dropped, and the wrong
				// sprite is shown instead.
				if (numberLockActive) {
					if (!numberLock.solved) {
						numberLock.press(keyCode);
					}
					if (numberLock.solved) {
						for (int i = 0; i < enemies.size(); i++) {
							Creature cr = (Creature) enemies.get(i);
							if (cr.type == 4 && cr.body.getFrame() != 0) {
								cr.body.setFrame(0);
							}
						}
						return;
					}
					if (numberLock.wrongPress && !tutorialActive) {
						numberLockActive = false;
						lockFrameSprite.setVisible(false);
						numberLock = null;
						wrongImage = GameUtil.loadImage("sprite/wrong");
						wrongSprite = new Sprite(new SpriteData("/sprite/wrong.sprite", wrongImage));
						wrongSprite.setFrame(0);
						wrongSprite.setPosition(120, 160);
						return;
					}
					break;
				}
				for (int i = 0; i < enemies.size(); i++) {
					Creature cr = (Creature) enemies.get(i);
					// With frenzyActive set, creatures already marked done are skipped, and a
					// result of 2 stops the scan so the key strikes no later creature.
					if (frenzyActive) {
						if (!cr.done) {
							int stop = 0;
							switch (cr.hit(keyCode)) {
							case 0: {
								// A result of 0 explodes the creature only on its last allowed
								// hit: with hitLimit 3, hits of 1 gives 2 < 3, so only the hit
								// flash shows, while hits of 2 gives 3 < 3 false and the creature
								// bursts.
								if (cr.hits + 1 < cr.hitLimit) {
									hitEffect.setVisible(true);
									hitEffect.setFrame(0);
									hitEffect.setPosition(cr.shadow.getX() + 26, cr.shadow.getY() - 20);
									cr.result = -1;
									game.playSound((byte) 3);
									break;
								}
								praiseSprite.setVisible(true);
								praiseSprite.setFrame(0);
								praiseSprite.setPosition(cr.body.getX(), cr.body.getY());
								cr.body.setVisible(false);
								byte count = 0;
								int dataIndex = 0;
								int ballType = 0;
								// Burst size follows creature size: if GameUtil.nextRandom(5)
								// returns 3, a size-1 creature yields 8 balls and a size-2 creature
								// yields 18, both from buttonData[2]. Size 3 uses buttonData[1],
								// adds 20 to GameUtil.nextRandom(10) and also shows
								// grandSlamSprite. Any other size spawns nothing.
								switch (cr.size) {
								case 1:
									count = (byte) (GameUtil.nextRandom(5) + 5);
									dataIndex = 2;
									ballType = 1;
									break;
								case 2:
									count = (byte) (GameUtil.nextRandom(5) + 15);
									dataIndex = 2;
									ballType = 2;
									break;
								case 3:
									count = (byte) (GameUtil.nextRandom(10) + 20);
									dataIndex = 1;
									ballType = 3;
									grandSlamSprite.setVisible(true);
									grandSlamSprite.setFrame(0);
									break;
								default:
									break;
								}
								// 爆出的小球
								for (byte n = 0; n < count; n++) {
									Ball ball = new Ball(buttonData[dataIndex], tubeWidth, tubeY, cr.body.getX(),
											cr.body.getY(), ballType);
									balls.add(ball);
								}
								game.playSound((byte) 2);
								break;
							}
							case 1:
								hitEffect.setVisible(true);
								hitEffect.setFrame(0);
								hitEffect.setPosition(cr.shadow.getX() + 26, cr.shadow.getY() - 15);
								cr.result = -1;
								game.playSound((byte) 3);
								break;
							case 2:
								hitEffect.setVisible(true);
								hitEffect.setFrame(0);
								hitEffect.setPosition(cr.shadow.getX() + 26, cr.shadow.getY());
								cr.result = -1;
								game.playSound((byte) 3);
								stop = 1;
								break;
							case 3:
								hitEffect.setVisible(true);
								hitEffect.setFrame(0);
								hitEffect.setPosition(cr.shadow.getX() + 26, cr.shadow.getY());
								game.playSound((byte) 4);
								break;
							case 4:
								hitEffect.setVisible(true);
								hitEffect.setFrame(0);
								hitEffect.setPosition(cr.shadow.getX() + 26, cr.shadow.getY());
								cr.result = -1;
								game.playSound((byte) 3);
								break;
							default:
								break;
							}
							if (stop != 0) {
								return;
							}
						}
					} else {
						// Outside frenzy mode, every creature is tried, including ones already
						// done, and no result ends the scan early.
						switch (cr.hit(keyCode)) {
						case 0: {
							if (cr.hits + 1 < cr.hitLimit) {
								hitEffect.setVisible(true);
								hitEffect.setFrame(0);
								hitEffect.setPosition(cr.shadow.getX() + 26, cr.shadow.getY() - 20);
								cr.result = -1;
								game.playSound((byte) 3);
								break;
							}
							praiseSprite.setVisible(true);
							praiseSprite.setFrame(0);
							praiseSprite.setPosition(cr.body.getX(), cr.body.getY());
							cr.body.setVisible(false);
							byte count = 0;
							int dataIndex = 0;
							int ballType = 0;
							switch (cr.size) {
							case 1:
								count = (byte) (GameUtil.nextRandom(5) + 5);
								dataIndex = 2;
								ballType = 1;
								break;
							case 2:
								count = (byte) (GameUtil.nextRandom(5) + 15);
								dataIndex = 2;
								ballType = 2;
								break;
							case 3:
								count = (byte) (GameUtil.nextRandom(10) + 20);
								dataIndex = 1;
								ballType = 3;
								grandSlamSprite.setVisible(true);
								grandSlamSprite.setFrame(0);
								break;
							default:
								break;
							}
							for (byte n = 0; n < count; n++) {
								Ball ball = new Ball(buttonData[dataIndex], tubeWidth, tubeY, cr.body.getX(),
										cr.body.getY(), ballType);
								balls.add(ball);
							}
							game.playSound((byte) 2);
							break;
						}
						case 1:
							hitEffect.setVisible(true);
							hitEffect.setFrame(0);
							hitEffect.setPosition(cr.shadow.getX() + 26, cr.shadow.getY() - 15);
							cr.result = -1;
							game.playSound((byte) 3);
							break;
						case 2:
							hitEffect.setVisible(true);
							hitEffect.setFrame(0);
							hitEffect.setPosition(cr.shadow.getX() + 26, cr.shadow.getY());
							cr.result = -1;
							game.playSound((byte) 3);
							break;
						case 3:
							hitEffect.setVisible(true);
							hitEffect.setFrame(0);
							hitEffect.setPosition(cr.shadow.getX() + 26, cr.shadow.getY());
							game.playSound((byte) 4);
							doubleScoreTimer = 0;
							break;
						case 4:
							hitEffect.setVisible(true);
							hitEffect.setFrame(0);
							hitEffect.setPosition(cr.shadow.getX() + 26, cr.shadow.getY());
							// 清除场上所有生物
							for (int j = 0; j < enemies.size(); j++) {
								Creature other = (Creature) enemies.get(j);
								switch (other.type) {
								case 0: {
									praiseSprite.setVisible(true);
									praiseSprite.setFrame(0);
									praiseSprite.setPosition(cr.body.getX(), cr.body.getY());
									other.body.setVisible(false);
									byte count = 0;
									int dataIndex = 0;
									int ballType = 0;
									switch (other.size) {
									case 1:
										count = (byte) (GameUtil.nextRandom(5) + 5);
										dataIndex = 2;
										ballType = 1;
										break;
									case 2:
										count = (byte) (GameUtil.nextRandom(5) + 15);
										dataIndex = 2;
										ballType = 2;
										break;
									case 3:
										count = (byte) (GameUtil.nextRandom(10) + 20);
										dataIndex = 1;
										ballType = 3;
										grandSlamSprite.setVisible(true);
										grandSlamSprite.setFrame(0);
										break;
									default:
										break;
									}
									for (byte n = 0; n < count; n++) {
										Ball ball = new Ball(buttonData[dataIndex], tubeWidth, tubeY,
												other.body.getX(), other.body.getY(), ballType);
										balls.add(ball);
									}
									game.playSound((byte) 2);
									break;
								}
								case 1:
									// Adding 2 takes a creature from hits 0 to 2, which reaches
									// the else branch, so it is finished and its body moves to the
									// frame two further on.
									other.hits += 2;
									if (other.hits < 2) {
										other.result = 1;
									} else {
										if (other.body.getFrame() < 2) {
											other.body.setFrame(other.body.getFrame() + 2);
										}
										other.done = true;
									}
									combo++;
									comboOffset = 18;
									break;
								case 2:
									if (other.body.getFrame() < 3) {
										other.body.setFrame(other.body.getFrame() + 3);
									}
									other.result = 2;
									other.done = true;
									combo++;
									comboOffset = 18;
									break;
								case 3:
									other.result = 3;
									other.done = true;
									other.body.setVisible(false);
									if (doubleScoreTimer > 0) {
										score += 20;
									} else {
										score += 10;
									}
									combo++;
									comboOffset = 18;
									break;
								case 4:
									other.result = 4;
									other.done = true;
									combo++;
									comboOffset = 18;
									break;
								default:
									break;
								}
								// Every swept creature shows its bubble: frame 1 for types 0 and 3,
								// frame 0 otherwise; all types except 0 are placed 10 pixels below
								// the body.
								other.bubble.setVisible(true);
								if (other.type == 0) {
									other.bubble.setFrame(1);
									other.bubble.setPosition(other.body.getX(), other.body.getY());
								} else if (other.type == 3) {
									other.bubble.setFrame(1);
									other.bubble.setPosition(other.body.getX(), other.body.getY() + 10);
								} else {
									other.bubble.setFrame(0);
									other.bubble.setPosition(other.body.getX(), other.body.getY() + 10);
								}
								// Finished creatures move their shadow to the frame three further
								// on, guarded so that a second sweep does not shift it again.
								if (other.done && other.shadow.getFrame() < 3) {
									other.shadow.setFrame(other.shadow.getFrame() + 3);
								}
								if (other.type != 3) {
									other.keyCode = 38569;
								}
							}
							mCapsuleHit = true;
							cr.result = -1;
							game.playSound((byte) 3);
							break;
						default:
							break;
						}
					}
				}
				break;
			}
		}
	}

	/** 更新页面动画的状态 */
	private void updateFrame() {
		// releaseTutorialImage makes the whole update do nothing but release the tutorial image,
		// consuming the flag.
		if (releaseTutorialImage) {
			releaseTutorialImage = false;
			tutorialImage = null;
			return;
		}
		if (textBoxShown) {
			handleTextBoxKey();
			return;
		}
		// During the tutorial, each stage accepts only its expected key, and only once
		// tutorialTimer exceeds 12. The accepted key is passed on to handlePlayKey, tutorialPhase
		// advances, and tipReady is raised.
		if (tutorialActive) {
			// 教学
			if (stage == 0 && gameMode == 0 && game.unlocked[0]) {
				switch (keyCode) {
				case -7:
					handlePlayKey();
					break;
				default:
					break;
				}
			}
			if (cursorX == 1) {
				if (tutorialTimer > 12) {
					switch (keyCode) {
					case Canvas.KEY_NUM2:
						tutorialTimer = 0;
						tutorialPhase++;
						handlePlayKey();
						tipReady = true;
						break;
					default:
						break;
					}
					return;
				}
				return;
			}
			if (cursorX == 4) {
				if (tutorialTimer > 12) {
					switch (keyCode) {
					case Canvas.KEY_NUM0:
						tutorialTimer = 0;
						tutorialPhase++;
						handlePlayKey();
						tipReady = true;
						break;
					default:
						break;
					}
					return;
				}
				return;
			}
			if (cursorX == 7) {
				if (tutorialPhase == 1) {
					if (tutorialTimer > 12) {
						switch (keyCode) {
						case Canvas.KEY_NUM4:
							// Unlike the other stages, this one resets tutorialTimer to 5 rather
							// than 0.
							tutorialTimer = 5;
							tutorialPhase++;
							handlePlayKey();
							tipReady = true;
							break;
						default:
							break;
						}
						return;
					}
					return;
				}
				if (tutorialPhase == 2) {
					if (!freezeActive) {
						if (tutorialTimer > 12) {
							switch (keyCode) {
							case Canvas.KEY_STAR:
								handlePlayKey();
								tutorialTimer = 0;
								tipReady = true;
								break;
							default:
								break;
							}
							return;
						}
						return;
					}
					// While the freeze is active, each '4' press is forwarded and counts up
					// tutorialTimer. On the 15th press tutorialTimer passes 14 and resets, and the
					// tutorialPhase jumps to 3 to offer the gift, or to 4 if game.tutorialGiftGiven
					// is already set.
					switch (keyCode) {
					case Canvas.KEY_NUM4:
						tutorialTimer++;
						if (tutorialTimer > 14) {
							tutorialTimer = 0;
							if (!game.tutorialGiftGiven) {
								tutorialPhase = 3;
							} else {
								tutorialPhase = 4;
							}
						}
						handlePlayKey();
						break;
					default:
						break;
					}
					return;
				}
				if (tutorialPhase == 3) {
					switch (keyCode) {
					case -7:
						tutorialPhase = 4;
						tutorialTimer = 0;
						giftNoticeTimer = 50;
						tipReady = true;
						// 每种道具各赠送 2 个
						for (int i = 0; i < game.purchaseCounts.length; i++) {
							game.purchaseCounts[i] += 2;
						}
						game.tutorialGiftGiven = true;
						game.saveData((byte) 3);
						game.saveData((byte) 1);
						handlePlayKey();
						clearText();
						setText(giftText, 25, 236, 190, 48);
						break;
					default:
						break;
					}
					return;
				}
				return;
			}
			if (cursorX == 8) {
				if (tutorialPhase == 1) {
					if (tutorialTimer > 12) {
						// Only a key matching the key of a type-4 creature is forwarded here.
						for (int i = 0; i < enemies.size(); i++) {
							Creature cr = (Creature) enemies.get(i);
							if (cr.type == 4 && keyCode == cr.keyCode) {
								tutorialTimer = 0;
								handlePlayKey();
							}
						}
						return;
					}
					return;
				}
				// At tutorialPhase 3, soft keys and prop keys are swallowed and other keys fall
				// through. At every other tutorialPhase, only a key other than -7 at tutorialPhase
				// 4 falls through; for example, tutorialPhase 2 always returns.
				if (tutorialPhase == 3 ? keyCode == -6 || keyCode == -7 || keyCode == Canvas.KEY_NUM0 || keyCode == Canvas.KEY_STAR || keyCode == Canvas.KEY_POUND
						: tutorialPhase != 4 || keyCode == -7) {
					return;
				}
			} else if (keyCode == -6 || keyCode == -7 || keyCode == Canvas.KEY_NUM0 || keyCode == Canvas.KEY_STAR || keyCode == Canvas.KEY_POUND) {
				return;
			}
		}
		handlePlayKey();
	}

	public final void setKeyCode(int keyCode) {
		// Must be set before updateFrame, since both press methods read only this stored code.
		this.keyCode = keyCode;
	}

	public final void setReleasedKey(int keyCode) {
		this.releasedKey = keyCode;
	}

	public final void setPointer(int x, int y) {
		this.pointerX = x;
		this.pointerY = y;
	}

	public final void clearPointer() {
		// Clears the pointer position.
		pointerX = 0;
		pointerY = 0;
	}

	

	public int points;

	
	


	/**
	 * Turns a pending touch into a key code and handles the key for the current mode.
	 */
	public final void handleInput() {
		// A running transition swallows input: the key, refresh request and touch are all cleared,
		// so nothing typed during it is replayed afterwards.
		if (transitionActive && !suspended) {
			keyCode = 0;
			releasedKey = 0;
			pointerX = 0;
			pointerY = 0;
			return;
		}
		// In the suspended state any touch on the full 240x320 screen counts as key -5, and keys
		// -5, -6 or 53 clear the state and restart music; every other key is dropped and the
		// method returns before any mode handling.
		if (suspended) {
			if (pointerX != 0
					&& pointerY != 0) {
				if (GameUtil.pointInRect(pointerX, pointerY, 0, 0, 240, 320)) {
					keyCode = -5;
				}
				pointerX = 0;
				pointerY = 0;
			}
			if (keyCode != 0) {
				switch (keyCode) {
				case -5:
				case -6:
				case Canvas.KEY_NUM5:
					suspended = false;
					game.playMusic();
					break;
				}
				keyCode = 0;
			}
			return;
		}
		// Maps the touch to a key per mode; some modes change a selection directly without
		// producing a key code (gameMode in mode 5, game.subState in mode 8), so those touches
		// move the highlight but don't confirm it.
		if (pointerX != 0 && pointerY != 0) {
			switch (GameManager.currentMode) {
			case -1:
				if (GameUtil.pointInRect(pointerX, pointerY, 0, 285, 40, 35)) {
					keyCode = -6;
				} else if (GameUtil.pointInRect(pointerX, pointerY, 200,
						285, 40, 35)) {
					keyCode = -7;
				}
				break;
			case 1:
				if (GameUtil.pointInRect(pointerX, pointerY, 0, 0, 240, 320)) {
					keyCode = -5;
				}
				break;
			case 5:
				if (GameUtil.pointInRect(pointerX, pointerY, 0, 285, 40, 35)) {
					keyCode = -6;
				} else if (GameUtil.pointInRect(pointerX, pointerY, 200,
						285, 40, 35)) {
					keyCode = -7;
				} else if (GameUtil.pointInRect(pointerX, pointerY, 38, 77,170,47)) {
					gameMode = 0;
				} else if (GameUtil.pointInRect(pointerX, pointerY, 38, 124,170,47)) {
					gameMode = 1;
				} else if (GameUtil.pointInRect(pointerX, pointerY, 38, 170,170,47)) {
					gameMode = 2;
				}
				break;
			case 4:
				// The confirm dialog uses its own two button rectangles instead of the bottom
				// corners, so the same screen maps -6 and -7 from different areas depending on
				// confirmQuit.
				if (levelCleared) {
					if (confirmQuit) {
						if (GameUtil.pointInRect(pointerX, pointerY, 33, 194, 59, 54)) {
							keyCode = -6;
						} else if (GameUtil.pointInRect(pointerX, pointerY, 143, 195, 67, 58)) {
							keyCode = -7;
						}
					} else {
						if (GameUtil.pointInRect(pointerX, pointerY, 0, 285, 40, 35)) {
							keyCode = -6;
						} else if (GameUtil.pointInRect(pointerX, pointerY, 200,
								285, 40, 35)) {
							keyCode = -7;
						}
					}
				} else {
					if( gameOver)
                    {
						if (GameUtil.pointInRect(pointerX, pointerY, 0, 0 , 240, 320) ) {
							keyCode = -5;
						}
					}
				}
				break;
			case 2:
				if (GameUtil.pointInRect(pointerX, pointerY, 55, 275, 30, 30)) {
					keyCode = -3;
				} else if (GameUtil.pointInRect(pointerX, pointerY, 170, 275, 30, 30)) {
					keyCode = -4;
				} else if (GameUtil.pointInRect(pointerX, pointerY, 85, 275, 80, 30)) {
					keyCode = -5;
				}
				break;
			case 0:
				if (GameUtil.pointInRect(pointerX, pointerY, 0, 285, 40, 35)) {
					keyCode = -6;
				} else if (GameUtil.pointInRect(pointerX, pointerY, 200,
						285, 40, 35)) {
					keyCode = -7;
				}
				break;
			case 8:
				if (confirmQuit) {
					if (GameUtil.pointInRect(pointerX, pointerY, 33, 194, 59, 54)) {
						keyCode = -6;
					} else if (GameUtil.pointInRect(pointerX, pointerY, 143, 195, 67, 58)) {
						keyCode = -7;
					}
				} else {
					if (GameUtil.pointInRect(pointerX, pointerY, 0, 295, 40, 35)) {
						keyCode = -6;
					} else if (GameUtil.pointInRect(pointerX, pointerY, 52, 82,140, 34)) {
						game.subState = 0;
					} else if (GameUtil.pointInRect(pointerX, pointerY, 52, 116, 140, 34)) {
						game.subState = 1;
					} else if (GameUtil.pointInRect(pointerX, pointerY, 52, 150,140, 30)) {
						game.subState = 2;
					} else if (GameUtil.pointInRect(pointerX, pointerY, 52, 180, 140, 28)) {
						game.subState = 3;
					} else if (GameUtil.pointInRect(pointerX, pointerY, 52, 208, 140, 34)) {
						game.subState = 4;
					}
				}
				break;
			case 9:
				if (GameUtil.pointInRect(pointerX, pointerY, 65, 190, 30, 30)) {
					keyCode = -3;
				} else if (GameUtil.pointInRect(pointerX, pointerY, 155, 190, 30, 30)) {
					keyCode = -4;
				}
				// This check is separate from the arrow checks, so a touch inside both areas ends
				// as -7.
				if (GameUtil.pointInRect(pointerX, pointerY, 200, 285, 40, 35)) {
					keyCode = -7;
				}
				break;
			case 11:
			case 10:
				if (GameUtil.pointInRect(pointerX, pointerY,200, 285, 40, 35)) {
					keyCode = -7;
				} else if (GameUtil.pointInRect(pointerX, pointerY, 40, 255, 70, 50)) {
					keyCode = -1;
				} else if (GameUtil.pointInRect(pointerX, pointerY, 115, 255, 70, 50)) {
					keyCode = -2;
				}
				break;
			case 14:
				if (GameUtil.pointInRect(pointerX, pointerY, 0, 285, 40, 35)) {
					keyCode = -6;
				} else if (GameUtil.pointInRect(pointerX, pointerY,200, 285, 40, 35)) {
					keyCode = -7;
				} else if (GameUtil.pointInRect(pointerX, pointerY, 40, 255, 70, 50)) {
					keyCode = -1;
				} else if (GameUtil.pointInRect(pointerX, pointerY, 115, 255, 70, 50)) {
					keyCode = -2;
				}
				break;
			case 15:
				if (GameUtil.pointInRect(pointerX, pointerY, 200,
						285, 40, 35)) {
					keyCode = -7;
				}
				break;
				
			case 3:
				// While paused, a touch anywhere counts as -6; with textBoxShown set, only the
				// lower panel (10,227, 222x92) counts, as -5.
				if(paused) {
                	if (GameUtil.pointInRect(pointerX, pointerY, 0, 0, 240, 320)) {
						keyCode = -6;
					}
				
				}else {
				
				
				if( textBoxShown ) {
					if (GameUtil.pointInRect(pointerX, pointerY, 10,227,222,92)) {
						keyCode = -5;
					}
				}else {
				if (GameUtil.pointInRect(pointerX, pointerY, 0,
							285, 40, 35)) {
					keyCode = -6;
				} else if (GameUtil.pointInRect(pointerX, pointerY,
						200, 275, 40, 45)) {
					keyCode = -7;
				}
				else if (GameUtil.pointInRect(pointerX, pointerY,64,0 , 42, 37)) {
					keyCode = '*';
				} 
                else if (GameUtil.pointInRect(pointerX, pointerY,104,0 , 31, 37)) {
					keyCode = '0';
				} 
                else if (GameUtil.pointInRect(pointerX, pointerY,136,0 , 40, 37)) {
					keyCode = '#';
				} 
                else {
					// the last creature under the touch wins
					for (int i = 0; i < enemies.size(); i++) {
						// Each creature's hit box is centred on its body position: a body at
						// (100,80) that is 40x30 is hit from (80,65) to (120,95).
						if (GameUtil.pointInRect(pointerX, pointerY,
								((Creature) enemies.get(i)).body.getX()
										- (((Creature) enemies.get(i)).body.getWidth() >> 1),
								((Creature) enemies.get(i)).body.getY()
										- (((Creature) enemies.get(i)).body.getHeight() >> 1),
								((Creature) enemies.get(i)).body.getWidth(),
								((Creature) enemies.get(i)).body.getHeight())) {
							keyCode = ((Creature) enemies.get(i)).keyCode;
						}
					}
				}
				}
				}
				break;
			case 16:
				if( 0 >= giftNoticeTimer ) {
						if (GameUtil.pointInRect(pointerX, pointerY, 0, 285, 40, 35)) {
							keyCode = -6;
						} else if (GameUtil.pointInRect(pointerX, pointerY, 200, 
								285, 40, 35)) {
							keyCode = -7;
						}else if (GameUtil.pointInRect(pointerX, pointerY, 0, 60,240, 60)) {
							
							game.subState = 0;
							// Row touches select and show the entry at once; the shopCursorSprite y
							// is 90 + subState*55, so row 2 puts it at 200.
							shopCursorSprite.setPosition( 120,90+game.subState*55);
							clearText();
							setText(promotionTexts[game.subState], 25, 236, 190, 48);
						
						}
						else if (GameUtil.pointInRect(pointerX, pointerY, 0, 120,240, 60)) {
							
							game.subState = 1;
							shopCursorSprite.setPosition( 120,90+game.subState*55);
							clearText();
							setText(promotionTexts[game.subState], 25, 236, 190, 48);
						
						}
						else if (GameUtil.pointInRect(pointerX, pointerY, 0, 180,240, 60)) {
							
							game.subState = 2;
							shopCursorSprite.setPosition( 120,90+game.subState*55);
							clearText();
							setText(promotionTexts[game.subState], 25, 236, 190, 48);
						}
					}
					
					// The confirm area is checked even while giftNoticeTimer is still positive.
					if (GameUtil.pointInRect(pointerX, pointerY, 35, 235,173,67)) {
						keyCode = -5;
					}
				break;
				
			}
			pointerX = 0;
			pointerY = 0;
		}
		// Second stage: acts on the key code from a real key press or from the touch mapping
		// above, then clears it at the end.
		if (keyCode != 0) {
			switch (GameManager.currentMode) {
			case -1:
				switch (keyCode) {
				case -7:
					_Project.instance.exitApp();
					break;
				case -6:
					loadScreen((byte) 0);
					break;
				}
				break;
			case 1:
				loadScreen((byte) 2);
				break;
			case 5:
				// While lockNoticeTimer is positive every key is ignored; lockNoticeTimer is set to
				// 15 after a notice is shown, so that notice stays up before input is accepted
				// again.
				if (lockNoticeTimer > 0)
					break;
				switch (keyCode) {
				case Canvas.KEY_NUM2:
				case -1:
					// Selection wraps: with menuSize 3, moving up from 0 gives 2 and moving down
					// from 2 gives 0.
					if (gameMode > 0)
						gameMode--;
					else
						gameMode = game.menuSize - 1;
					break;
				case Canvas.KEY_NUM8:
				case -2:
					if (gameMode < game.menuSize - 1)
						gameMode++;
					else
						gameMode = 0;
					break;
				case -7:
					loadScreen((byte) 2);
					break;
				case -5:
				case Canvas.KEY_NUM5:
				case -6:
					switch (gameMode) {
					case 0:
						loadScreen((byte) 12);
						stage = 0;
						break;
					case 1:
						// Entries 1 and 2 open screen 12 only when game.challengeUnlocked or
						// game.practiceUnlocked is set; otherwise they show a notice and start the
						// lockNoticeTimer.
						if (!game.challengeUnlocked) {
							clearText();
							setText(modeLockTexts[0], 25, 185, 190, 72);
							lockNoticeTimer = 15;
						} else {
							loadScreen((byte) 12);
						}
						break;
					case 2:
						if (!game.practiceUnlocked) {
							clearText();
							setText(modeLockTexts[1], 25, 230, 190, 48);
							lockNoticeTimer = 15;
						} else {
							loadScreen((byte) 12);
						}
						break;
					}
					break;
				}
				break;
			case 4:

				if (levelCleared) {
					if (confirmQuit) {
						switch (keyCode) {
						case -7:
							confirmQuit = false;
							break;
						case -6:
							confirmQuit = false;
							unloadScreen((byte) 3);
							loadScreen((byte) 2);
							break;
						}
						break;
					}
					switch (clearPhase) {
					case 3:
						switch (keyCode) {
						case -7:
							confirmQuit = true;
							break;
						case -6:
							// Stage runs from 0; after stage 19 it becomes 20 and play returns to
							// screen 2 instead of loading screen 12.
							stage++;
							unloadScreen((byte) 3);
							if (stage < 20)
								loadScreen((byte) 12);
							else
								loadScreen((byte) 2);
							break;
						}
						break;
					}
				} else {
					// When gameOver is set, any key leaves screen 3 and returns to screen 2.
					if (gameOver) {
						if (gameMode != 2) {
							int selected = gameMode;
						}
						unloadScreen((byte) 3);
						loadScreen((byte) 2);
						gameOver = false;
					}
				}
				break;

			case 10:
				handlePageKey();
				break;
				
			case 11:		
				handlePageKey();
				break;

			case 16:
				if( 0 >= giftNoticeTimer ) {
				switch (keyCode) {
				case -6:

					// Entry n sets selectedIndex to n+1, and data sets 1 and 3 are loaded before
					// screen 14 is opened.
					switch (game.subState) {
					case 0:
						game.selectedIndex=1;
						game.loadData((byte)1);
						game.loadData((byte)3);

						loadScreen( (byte)14 );
						
						break;
					case 1:
						game.selectedIndex=2;
						game.loadData((byte)1);
						game.loadData((byte)3);
				
						loadScreen( (byte)14 );
						break;
					case 2:
						game.selectedIndex=3;
						game.loadData((byte)1);
						game.loadData((byte)3);

						loadScreen( (byte)14 );
						break;
		
					
					}
					break;
				case Canvas.KEY_NUM2:
				case -1: { 
					
					if( game.subState > 0 ) --( game.subState ); else {
						game.subState = (byte)(game.menuSize-1);
					}
			
					clearText();
					setText(promotionTexts[game.subState], 25, 236, 190, 48);
					shopCursorSprite.setPosition( 120,90+game.subState*55);
					}
					break;
				case Canvas.KEY_NUM8:
				case -2:
				
					{ 
					if( game.subState < game.menuSize - 1 ) ++( game.subState );
					else {
						game.subState = 0;
					}
			
					clearText();
					setText(promotionTexts[game.subState], 25, 236, 190, 48);
					shopCursorSprite.setPosition( 120,90+game.subState*55);
					}
					break;
					
				case -7:
					if( tutorialActive ) {
						if( cursorX == 7) tutorialPhase = 5;
					
					}
					loadScreen( (byte)3 );
				
					break;
				default:
				
					break;
				}
				}
				// handleTextBoxKey runs for every key in mode 16, including those ignored while
				// giftNoticeTimer is positive.
				handleTextBoxKey();
				break;
			case 9:
				switch (keyCode) {
				case -7:
					// Returns to the previous mode and restores the menu selection saved in
					// game.cursor when the screen was entered.
					loadScreen(GameManager.previousMode);
					game.subState = game.cursor;
					break;
				case Canvas.KEY_NUM4:
				case -3:
				case -4:
				case Canvas.KEY_NUM6:
					game.soundEnabled = !game.soundEnabled;
					// Music is loaded or released only when the previous mode is 2; from other
					// modes only the flag changes.
					if (GameManager.previousMode == 2) {
						if (game.soundEnabled) {
							game.loadMusic((byte) 1);
							game.playMusic();
						} else {
							game.releaseMusic();
						}
					}
					break;
				}
				break;
			case 15:
				switch (keyCode) {
			
				case -7:
					loadScreen(GameManager.previousMode);
					game.subState = game.cursor;
					break;
				}
				break;
			case 8:
				if (confirmQuit) {
					switch (keyCode) {
					case -7:
						confirmQuit = false;
						break;
					case -6:
						confirmQuit = false;
						loadScreen((byte) 2);
						break;
					}
					break;
				}
				switch (keyCode) {
				case -5:
				case Canvas.KEY_NUM5:
				case -6:
				
					// Saves the selection before leaving, so mode 9 and mode 15 can restore it on
					// return.
					game.cursor = game.subState;
					switch (game.subState) {
					case 4:
						confirmQuit = true;
						break;
					case 3:
						loadScreen((byte) 10);
						break;
					case 1:
						loadScreen((byte) 3);
						break;
					case 0:

                      game.selectedIndex=5;
						game.loadData((byte)1);
						game.loadData((byte)3);
				
						loadScreen( (byte)14 );
						break;
					case 2:
						loadScreen((byte) 9);
						break;
					}
					break;

				case -1:
				case Canvas.KEY_NUM2:
					if (game.subState > 0)
						(game.subState)--;
					else
						game.subState = (byte) (game.menuSize - 1);
					break;
				case -2:
				case Canvas.KEY_NUM8:
					if (game.subState < game.menuSize - 1)
						(game.subState)++;
					else
						game.subState = 0;
					break;
				}
			
				break;
			case 2:
				// While the exit prompt is up, -7 dismisses it and reloads screen 2, and -6 opens
				// a web address and then quits.
				if( confirmExit ) {
				
				switch (keyCode) {
			
				case -7:
					confirmExit = false;
					loadScreen((byte) 2);
					break;
			
				case -6:
					
					confirmExit = false;
					GameManager.openUrl("http://games.example");
					_Project.instance.exitApp();
		
					break;
				}
			
				
				break;
				} 
				
                // Menu keys are ignored while ready is set.
                if (ready)
                         break;
				switch (keyCode) {
				case -6:
				case -5:
				case Canvas.KEY_NUM5:
					game.cursor = game.subState;
					switch (game.subState) {
					case 0:
						loadScreen((byte) 5);
						break;
					case 1:
						confirmExit = true;
						break;
					case 2:
						loadScreen((byte) 9);
						break;
					case 3:
						loadScreen((byte) 15);
						break;
					case 4:
						loadScreen((byte) 10);
						break;
					case 5:
						loadScreen((byte) 11);
						break;
					case 6:
						_Project.instance.exitApp();
						break;
					}
					break;
				case -4:
				case Canvas.KEY_NUM6:
					if (game.subState < game.menuSize - 1)
						(game.subState)++;
					else
						game.subState = 0;
					break;
				case -3:
				case Canvas.KEY_NUM4:
					if (game.subState > 0)
						(game.subState)--;
					else
						game.subState = (byte) (game.menuSize - 1);
					break;
				}
				break;
			case 3:
				updateFrame();
				break;
			case 0:
				// Keys act here only when subState is 2: -7 turns sound off, -6 turns it on, and
				// both continue to screen 2 and mode 6.
				if (game.subState == 2) {
					switch (keyCode) {
					case -7:
						game.soundEnabled = false;
						loadScreen((byte) 2);
						startTransition(6, true);
						break;
					case -6:
						game.soundEnabled = true;
						loadScreen((byte) 2);
						startTransition(6, true);
						break;
					}
				}
				break;
			default:
				break;
			}
			keyCode = 0;
		}
		// A refresh request without a key re-runs updateFrame in mode 3 and is cleared in every
		// mode.
		if (releasedKey != 0) {
			switch (GameManager.currentMode) {

			case 3:
				updateFrame();
				break;

			}
			releasedKey = 0;
		}
	}
	private void updateTransition() {
		if (!transitionActive) {
			return;
		}

		// The transition waits transitionLength+1 calls before acting: with transitionLength 3,
		// transitionStep moves 0 to 4 over four calls and the fifth call finishes it.
		if (transitionStep <= transitionLength) {
			transitionStep++;
			return;
		}
		// With transitionReversed set, the transition stops and all its counters go back to zero;
		// otherwise a mode queued in GameManager.pendingMode is applied first and then
		// transitionStyle is set.
		if (transitionReversed) {
			transitionActive = false;
			transitionStep = 0;
			transitionLength = 0;
			cellWidth = 0;
			cellHeight = 0;
			slideDelay = 0;
			slideTimer = 0;
			offset = 0;
		} else {
			if (GameManager.pendingMode != -1) {
				loadScreen(GameManager.pendingMode);
			}
			startTransition(transitionStyle, true);
		}
	}

    private GameCanvas mHost;
    private boolean m_has_been_loaded = false;
    private Image mImage;
    private boolean tipReady;
    /**
     * Set only by a bomb hitting a capsule. It makes the capsule lead straight into the bonus
     * stage and skip the bonus row.
     */
    private boolean mBonusPending;
    private boolean mHolding;
    /**
     * points of the last enemy that cost a life in gameMode 1. Further escapes with the same points
     * cost nothing.
     */
    private int mLastMissedWave;
    private byte mRoundStep;
    /**
     * Waves spawned in the current round. It is reset to 0 when the round advances.
     */
    private int mRoundWave;
    /**
     * Horizontal tube velocity. It is set to +2 or -2 whenever an edge is reached.
     */
    private int mTubeSpeed;
    private SpriteData labelData;

    private void updatePlay() {
        // The counter runs up to 500 and then resets to 0, so it cycles through 501 values. It
        // advances even while the game is suspended.
        if (game.stepIndex < 500) {
            game.stepIndex++;
        } else {
            game.stepIndex = 0;
        }
        // While suspended, nothing but the frame counter changes this frame.
        if (!suspended) {
            // while a tip is shown, every sprite is frozen
            if (textBoxShown) {
                // Sprites are set dirty here and the method returns. The end of every unpaused
                // frame clears those flags, so they stay set only while a tip holds the update.
                if (!hitEffect.isDirty()) {
                    hitEffect.setDirty(true);
                }
                if (!grandSlamSprite.isDirty()) {
                    grandSlamSprite.setDirty(true);
                }
                for (int idx = 0; idx < balls.size(); idx++) {
                    if (!((Ball) balls.get(idx)).sprite.isDirty()) {
                        ((Ball) balls.get(idx)).sprite.setDirty(true);
                    }
                }
                // The bubble of an enemy is marked together with its body, in step with the
                // clearing pass at the end of the method.
                for (int idx = 0; idx < enemies.size(); idx++) {
                    if (!((Creature) enemies.get(idx)).body.isDirty()) {
                        ((Creature) enemies.get(idx)).body.setDirty(true);
                        ((Creature) enemies.get(idx)).bubble.setDirty(true);
                    }
                }
                for (int idx = 0; idx < frenzyEffectSprites.length; idx++) {
                    if (!frenzyEffectSprites[idx].isDirty()) {
                        frenzyEffectSprites[idx].setDirty(true);
                    }
                }
                // The bomb, bonus row and banner exist only between their creation and release, so
                // each is checked for null first.
                if (superCutterSprite != null && !superCutterSprite.isDirty()) {
                    superCutterSprite.setDirty(true);
                }
                if (numberLock != null) {
                    for (int idx = 0; idx < numberLock.slots.length; idx++) {
                        if (!numberLock.slots[idx].isDirty()) {
                            numberLock.slots[idx].setDirty(true);
                        }
                    }
                }
                if (effectSprite != null && !effectSprite.isDirty()) {
                    effectSprite.setDirty(true);
                    return;
                }
                return;
            }
            // Bonus-row branch. Waves, enemy movement, items, combo and bombs are not stepped.
            // Only finished capsules are dropped and the row is advanced.
            if (numberLockActive) {
                for (int idx = 0; idx < enemies.size(); idx++) {
                    // A capsule (type 4) whose animation finished at frame 0 has done its job and
                    // is removed. idx is stepped back so the next element is not skipped.
                    if (((Creature) enemies.get(idx)).type == 4 && ((Creature) enemies.get(idx)).body.getFrame() == 0 && ((Creature) enemies.get(idx)).body.isAnimationDone()) {
                        enemies.removeAt(idx);
                        idx--;
                    }
                }
                if (numberLock != null) {
                    numberLock.animate();
                    // The countdown runs only once the row has settled, meaning it is neither
                    // solved nor wrongPress.
                    if (!numberLock.solved && !numberLock.wrongPress) {
                        if (numberLockTimer > 0) {
                            // This branch runs only when solved is false. So in the tutorial
                            // the countdown stops at 2, and the row can end only through the y 320
                            // check below.
                            if (!tutorialActive || numberLockTimer != 2 || numberLock.solved) {
                                numberLockTimer--;
                            }
                            // The test comes after the decrement. Starting from 39, the sprite
                            // switches to frame 1 on the frame the timer drops to 19 and stays
                            // there.
                            if (numberLockTimer < 20 && lockFrameSprite.getFrame() != 1) {
                                lockFrameSprite.setFrame(1);
                            }
                        } else {
                            // Timeout. The row is dropped without a bonus stage.
                            numberLockTimer = 0;
                            numberLockActive = false;
                            lockFrameSprite.setVisible(false);
                            numberLock = null;
                        }
                    }
                }
                // The row ends early once its last sprite passes y 320, and that starts the bonus
                // stage. This check uses positions from after this frame's row update.
                if (numberLock != null && numberLock.slots[numberLock.slots.length - 1].getY() > 320) {
                    if (tutorialActive) {
                        tutorialPhase = 4;
                    }
                    numberLockActive = false;
                    // The bonus stage begins with a 6-frame flash and the stage sprite at (120,
                    // 160). frenzyWaveCount and frenzyWaveTimer keep the values set when the
                    // capsule opened.
                    frenzyActive = true;
                    numberLock = null;
                    lockFrameSprite.setVisible(false);
                    blinkCounter = 6;
                    praiseSprite.setVisible(true);
                    praiseSprite.setFrame(0);
                    praiseSprite.setPosition(120, 160);
                }
            } else {
                // Normal branch. First, capsules at frame 0 are handled before anything else is
                // stepped.
                for (int idx = 0; idx < enemies.size(); idx++) {
                    if (((Creature) enemies.get(idx)).type == 4 && ((Creature) enemies.get(idx)).body.getFrame() == 0) {
                        // Phase 6 of the capsule animation is where the capsule opens. The code
                        // then picks either the bonus stage or the bonus row.
                        if (((Creature) enemies.get(idx)).body.getPhase() == 6) {
                            mCapsuleHit = false;
                            // Only a bomb sets mBonusPending, so a bombed capsule skips the row
                            // and starts the bonus stage at once.
                            if (mBonusPending) {
                                mBonusPending = false;
                                frenzyActive = true;
                                blinkCounter = 6;
                                praiseSprite.setVisible(true);
                                praiseSprite.setFrame(0);
                                praiseSprite.setPosition(120, 160);
                                frenzyWaveCount = 0;
                                frenzyWaveTimer = 0;
                                // numberLockActive stays false on this path. The row made here is
                                // not stepped by the bonus-row branch, and only its dirty flags
                                // are cleared each frame.
                                numberLock = new NumberLock(frameData);
                                for (int j = 0; j < frenzyWaveDelays.length; j++) {
                                    frenzyWaveDelays[j] = j + 1;
                                }
                                // The result of shuffle(9) replaces the array, and every entry is
                                // then raised by one.
                                frenzyWaveDelays = shuffle(9);
                                for (int j = 0; j < frenzyWaveDelays.length; j++) {
                                    frenzyWaveDelays[j]++;
                                }
                                // continue skips the removal and delay checks for this capsule on
                                // this pass.
                                continue;
                            }
                            // In the tutorial, opening the capsule normally moves to step 3 and
                            // restarts the tip timer, so the wave 7 tip about the row can follow.
                            if (tutorialActive) {
                                tutorialPhase = 3;
                                tutorialTimer = 0;
                            }
                            numberLockActive = true;
                            // The row gets 39 frames once it settles. See the countdown in the
                            // bonus-row branch.
                            numberLockTimer = 39;
                            lockFrameSprite.setVisible(true);
                            lockFrameSprite.setFrame(0);
                            lockFrameSprite.setPosition(120, 160);
                            frenzyWaveCount = 0;
                            frenzyWaveTimer = 0;
                            numberLock = new NumberLock(frameData);
                            for (int j = 0; j < frenzyWaveDelays.length; j++) {
                                frenzyWaveDelays[j] = j + 1;
                            }
                            frenzyWaveDelays = shuffle(9);
                            for (int j = 0; j < frenzyWaveDelays.length; j++) {
                                frenzyWaveDelays[j]++;
                            }
                            continue;
                        }
                        // A capsule whose animation has finished is removed. One still playing
                        // keeps the spawn delay pinned.
                        if (((Creature) enemies.get(idx)).body.isAnimationDone()) {
                            enemies.removeAt(idx);
                            idx--;
                        } else if (cursorY != levelLimits[stage] || (cursorY < ConfigTables.grades[1][0] ? mRoundWave <= ConfigTables.grades[0][0]
                                : cursorY < ConfigTables.grades[1][1] ? mRoundWave <= ConfigTables.grades[0][1] : cursorY < ConfigTables.grades[1][2] ? mRoundWave <= ConfigTables.grades[0][2] : mRoundWave <= ConfigTables.grades[0][2])) {
                            // While a capsule plays, the next wave is held off by resetting the
                            // delay to 20 each frame. The hold is skipped only when this is the
                            // stage's final round and its wave count is past the limit for that
                            // round's size. For example, with cursorY equal to levelLimits[stage]
                            // and mRoundWave above the limit, the delay is left to run down.
                            mSpawnDelay = 20;
                        }
                    }
                }
                // Item countdown. It runs only in the normal branch, so a bonus row freezes it.
                if (freezeTimer > 0) {
                    // In the tutorial, on wave 7 before step 3, the timer holds at 2, which keeps
                    // the item alive until the capsule part is reached.
                    if (!tutorialActive || freezeTimer > 2 || cursorX != 7 || tutorialPhase >= 3) {
                        freezeTimer--;
                    }
                    // The check comes after the decrement. A timer that starts at 45 gives blink
                    // frames at 40, 30, 20, 10 and 0.
                    if (freezeTimer % 10 == 0) {
                        freezeOffset = 25;
                    } else {
                        freezeOffset = 0;
                    }
                } else {
                    // When the timer is at 0, the item is cleared and its images released on every
                    // such frame, not only the first.
                    freezeActive = false;
                    freezeOverlayImage = null;
                    freezeNumberImage = null;
                    freezeOffset = 0;
                }
                // A hit sets the flash to 18, which fades 18, 9, 0. Any value that is not a
                // multiple of 9 can go negative for one frame before it is clamped here.
                if (comboOffset > 0) {
                    comboOffset -= 9;
                } else {
                    comboOffset = 0;
                }
                // combo rewards: bonus score at 10, fever every 30
                if (!comboAwarded) {
                    // Reaching exactly 10 adds 10 to the score once.
                    if (combo == 10) {
                        score += 10;
                        comboAwarded = true;
                    }
                    // The combo > 0 guard keeps a reset combo from triggering fever. Fever starts
                    // at 30, 60, 90 and so on.
                    if (combo > 0 && combo % 30 == 0) {
                        doubleScoreTimer = 80;
                        comboAwarded = true;
                    }
                } else if (combo % 10 == 1) {
                    // The latch reopens at 11, 21, 31 and so on. For example, 30 gives fever and
                    // latches, 31 reopens it, 40 gives nothing and 60 gives fever again. After a
                    // miss resets the combo to 0, the latch stays set until the combo reaches 1.
                    comboAwarded = false;
                }
                if (doubleScoreTimer > 0) {
                    doubleScoreTimer--;
                    // With an image height of 40, the scroll goes 0, -5, ..., -40, then wraps to
                    // -5. That keeps it within one image height of 0.
                    if (doubleEffectScrollY - 5 < -doubleEffectImage.getHeight()) {
                        doubleEffectScrollY += doubleEffectImage.getHeight();
                    }
                    doubleEffectScrollY -= 5;
                }
                // In timed mode the clock pauses while an item is active. At 0, gameOver is set and
                // the same state 4 is entered as for a cleared stage.
                if (gameMode == 2 && !freezeActive) {
                    if (timeLeft > 0) {
                        timeLeft--;
                    } else {
                        gameOver = true;
                        loadScreen((byte) 4);
                    }
                }
                // The tube sweeps only from stage ConfigTables.weights[2] on, or in gameMode 2, and
                // not while an item, hold or bomb is active.
                if (!freezeActive && !mHolding && !cutterActive && (stage >= ConfigTables.weights[2] || gameMode == 2)) {
                    // It moves 2 pixels per frame and reverses at the edges. With a width of 120,
                    // x bounces between 0 and 120, and it can pass an edge by one step before
                    // reversing.
                    tubeX += mTubeSpeed;
                    if (tubeX <= 0) {
                        mTubeSpeed = 2;
                    } else if (tubeX + tubeWidth >= 240) {
                        mTubeSpeed = -2;
                    }
                }
                // The tutorial uses the scripted waves below instead of planEncounter. Tips and
                // tutorial steps decide when the delay runs.
                if (tutorialActive) {
                    // A wave spawns only at step 0 with the delay expired, and only while fewer
                    // than 8 waves have come.
                    if (mSpawnDelay <= 0 && tutorialPhase == 0 && cursorX < 8) {
                        mRoundWave++;
                        // ConfigTables.grades[1][k] gives the round bounds of each size and
                        // ConfigTables.grades[0][k] gives that size's wave limit. Example with a
                        // limit of 5: waves 1 to 4 wait 30 frames plus GameUtil.nextRandom(5),
                        // wave 5 waits 65 plus it, and wave 6 advances the round and resets
                        // mRoundWave to 0. A wave still spawns on that call.
                        if (cursorY < ConfigTables.grades[1][0]) {
                            if (mRoundWave == ConfigTables.grades[0][0]) {
                                mSpawnDelay = GameUtil.nextRandom(5) + 65;
                            } else if (mRoundWave <= ConfigTables.grades[0][0]) {
                                mSpawnDelay = GameUtil.nextRandom(5) + 30;
                            } else {
                                cursorY++;
                                mRoundWave = 0;
                                mRoundStep = 0;
                                mSpawnDelay = GameUtil.nextRandom(5) + 30;
                            }
                        } else if (cursorY < ConfigTables.grades[1][1]) {
                            if (mRoundWave == ConfigTables.grades[0][1]) {
                                mSpawnDelay = GameUtil.nextRandom(5) + 65;
                            } else if (mRoundWave <= ConfigTables.grades[0][1]) {
                                mSpawnDelay = GameUtil.nextRandom(5) + 30;
                            } else {
                                cursorY++;
                                mRoundWave = 0;
                                mRoundStep = 0;
                                mSpawnDelay = GameUtil.nextRandom(5) + 30;
                            }
                        } else if (cursorY < ConfigTables.grades[1][2]) {
                            if (mRoundWave == ConfigTables.grades[0][2]) {
                                mSpawnDelay = GameUtil.nextRandom(5) + 65;
                            } else if (mRoundWave <= ConfigTables.grades[0][2]) {
                                mSpawnDelay = GameUtil.nextRandom(5) + 30;
                            } else {
                                cursorY++;
                                mRoundWave = 0;
                                mRoundStep = 0;
                                mSpawnDelay = GameUtil.nextRandom(5) + 30;
                            }
                        } else if (mRoundWave == ConfigTables.grades[0][2]) {
                            mSpawnDelay = GameUtil.nextRandom(5) + 65;
                        } else {
                            if (mRoundWave > ConfigTables.grades[0][2]) {
                                cursorY++;
                                mRoundWave = 0;
                                mRoundStep = 0;
                            }
                            mSpawnDelay = GameUtil.nextRandom(5) + 30;
                        }
                        GameScreen screen = this;
                        // cursorX is raised before the wave is built. It selects the scripted case
                        // and is handed to the Cloud and to every enemy.
                        cursorX++;
                        // One random wave type is chosen for the whole wave. It picks the Cloud
                        // image and is passed to every enemy of the wave.
                        byte waveType = (byte) GameUtil.nextRandom(3);
                        Cloud wave = new Cloud(screen.clothImages[waveType], 0, screen.cursorX);
                        screen.clouds.add(wave);
                        // Lets only the first enemy of waves 5 and 6 use buttonData[1]. The rest
                        // use buttonData[2].
                        byte smallCount = 0;
                        int unusedIndex = 0;
                        // Each enemy takes the entry at its own index in these shuffled arrays.
                        // The row values are raised by one.
                        int[] lanes = shuffle(7);
                        int[] rows = shuffle(9);
                        // scripted tutorial waves
                        switch (screen.cursorX) {
                            case 1:
                                {
                                    // Wave 1 is a single enemy at a fixed spot, so the first tip
                                    // always shows the same setup.
                                    Creature enemy = new Creature(waveType, screen.buttonData[2], screen.labelData, 3, (byte) 2, 2, screen.tubeY, screen.tubeWidth, screen.effectData[0], screen.cursorX,
                                            (byte) 0, true);
                                    screen.enemies.add(enemy);
                                    break;
                                }
                            case 2:
                                {
                                    // Waves 2 and 3 get 2 plus GameUtil.nextRandom(1) enemies at
                                    // shuffled positions.
                                    byte count = (byte) (GameUtil.nextRandom(1) + 2);
                                    for (byte n = 0; n < count; n++) {
                                        Creature enemy = new Creature(waveType, screen.buttonData[2], screen.labelData, lanes[n], (byte) 2, rows[n] + 1, screen.tubeY, screen.tubeWidth,
                                                screen.effectData[0], screen.cursorX, (byte) 0, true);
                                        screen.enemies.add(enemy);
                                    }
                                    break;
                                }
                            case 3:
                                {
                                    byte count = (byte) (GameUtil.nextRandom(1) + 2);
                                    for (byte n = 0; n < count; n++) {
                                        Creature enemy = new Creature(waveType, screen.buttonData[2], screen.labelData, lanes[n], (byte) 2, rows[n] + 1, screen.tubeY, screen.tubeWidth,
                                                screen.effectData[0], screen.cursorX, (byte) 0, true);
                                        screen.enemies.add(enemy);
                                    }
                                    break;
                                }
                            case 4:
                                // Wave 4 is a fixed formation of four: a buttonData[3] enemy at 3,
                                // buttonData[2] enemies at 0 and 6, and a buttonData[1] enemy at
                                // 4.
                                for (int j = 0; j < 4; j++) {
                                    switch (j) {
                                        case 0:
                                            {
                                                Creature enemy = new Creature(waveType, screen.buttonData[3], screen.labelData, 3, (byte) 3, 8, screen.tubeY, screen.tubeWidth,
                                                        screen.effectData[1], screen.cursorX, (byte) 0, true);
                                                screen.enemies.add(enemy);
                                                break;
                                            }
                                        case 1:
                                            {
                                                Creature enemy = new Creature(waveType, screen.buttonData[2], screen.labelData, 0, (byte) 2, 2, screen.tubeY, screen.tubeWidth,
                                                        screen.effectData[0], screen.cursorX, (byte) 0, true);
                                                screen.enemies.add(enemy);
                                                break;
                                            }
                                        case 2:
                                            {
                                                Creature enemy = new Creature(waveType, screen.buttonData[2], screen.labelData, 6, (byte) 2, 4, screen.tubeY, screen.tubeWidth,
                                                        screen.effectData[0], screen.cursorX, (byte) 0, true);
                                                screen.enemies.add(enemy);
                                                break;
                                            }
                                        default:
                                            {
                                                Creature enemy = new Creature(waveType, screen.buttonData[1], screen.labelData, 4, (byte) 1, 6, screen.tubeY, screen.tubeWidth,
                                                        screen.effectData[0], screen.cursorX, (byte) 0, true);
                                                screen.enemies.add(enemy);
                                                break;
                                            }
                                    }
                                }
                                break;
                            case 5:
                                {
                                    byte count = (byte) (GameUtil.nextRandom(1) + 2);
                                    for (byte n = 0; n < count; n++) {
                                        int dataIndex;
                                        // The first pass uses data index 1 and raises smallCount,
                                        // so every later pass uses 2. The index also goes into the
                                        // byte argument.
                                        if (smallCount <= 0) {
                                            dataIndex = 1;
                                            smallCount++;
                                        } else {
                                            dataIndex = 2;
                                        }
                                        Creature enemy = new Creature(waveType, screen.buttonData[dataIndex], screen.labelData, lanes[n], (byte) dataIndex, rows[n] + 1, screen.tubeY, screen.tubeWidth,
                                                screen.effectData[0], screen.cursorX, (byte) 0, true);
                                        screen.enemies.add(enemy);
                                    }
                                    break;
                                }
                            case 6:
                                {
                                    byte count = (byte) (GameUtil.nextRandom(1) + 2);
                                    for (byte n = 0; n < count; n++) {
                                        int dataIndex;
                                        if (smallCount <= 0) {
                                            dataIndex = 1;
                                            smallCount++;
                                        } else {
                                            dataIndex = 2;
                                        }
                                        Creature enemy = new Creature(waveType, screen.buttonData[dataIndex], screen.labelData, lanes[n], (byte) dataIndex, rows[n] + 1, screen.tubeY, screen.tubeWidth,
                                                screen.effectData[0], screen.cursorX, (byte) 0, true);
                                        screen.enemies.add(enemy);
                                    }
                                    break;
                                }
                            case 7:
                                {
                                    // Wave 7 is a single enemy built from bigButtonData[1] with bubble
                                    // 2, and it starts the boss sprite from frame 0.
                                    SpriteData bossData = screen.bigButtonData[1];
                                    Creature enemy = new Creature(waveType, bossData, screen.labelData, 3, (byte) 0, 4, screen.tubeY, screen.tubeWidth, screen.effectData[2], screen.cursorX, (byte) 3,
                                            true);
                                    screen.enemies.add(enemy);
                                    screen.attentionSprite.setVisible(true);
                                    screen.attentionSprite.setFrame(0);
                                    break;
                                }
                            case 8:
                                {
                                    // Wave 8 adds its usual enemies, then one buttonData[4] enemy
                                    // at lanes[count + 1] and rows[count + 1].
                                    byte count = (byte) (GameUtil.nextRandom(1) + 2);
                                    for (byte n = 0; n < count; n++) {
                                        Creature enemy = new Creature(waveType, screen.buttonData[2], screen.labelData, lanes[n], (byte) 2, rows[n] + 1, screen.tubeY, screen.tubeWidth,
                                                screen.effectData[0], screen.cursorX, (byte) 0, true);
                                        screen.enemies.add(enemy);
                                    }
                                    Creature enemy = new Creature(waveType, screen.buttonData[4], screen.labelData, lanes[count + 1], (byte) 4, rows[count + 1] + 1, screen.tubeY,
                                            screen.tubeWidth, screen.effectData[0], screen.cursorX, (byte) 0, true);
                                    screen.enemies.add(enemy);
                                    break;
                                }
                            default:
                                break;
                        }
                        // The step goes from 0 to 1. Waves 1, 4, 7 and 8 then wait for their tip,
                        // and the others are moved to step 2 on the next frame.
                        screen.tutorialPhase++;
                        game.playSound((byte) 1);
                    } else if (cursorX != 1 && cursorX != 4 && cursorX != 7 && cursorX != 8) {
                        tutorialPhase = 2;
                        mSpawnDelay--;
                        if (mSpawnDelay <= 0) {
                            tutorialPhase = 0;
                        }
                    } else if (tutorialPhase != 1) {
                        // Step 2 on wave 7 waits until the item ends and 12 more frames pass, then
                        // shows tutorialTexts[3] if tipReady was set.
                        if (tutorialPhase == 2) {
                            if (cursorX == 7) {
                                if (!freezeActive) {
                                    if (tutorialTimer <= 12) {
                                        tutorialTimer++;
                                    } else if (tipReady && !textBoxShown) {
                                        textBoxShown = true;
                                        clearText();
                                        setText(tutorialTexts[3], 25, 246, 190, 48);
                                    }
                                }
                            } else if (cursorX != 8) {
                                mSpawnDelay--;
                                if (mSpawnDelay <= 0) {
                                    tutorialPhase = 0;
                                }
                            }
                        } else if (tutorialPhase == 3) {
                            // Step 3 is set when the capsule opens. On wave 7 the timer counts to
                            // 12, which sets tipReady, and on the next frame past 12 it shows
                            // tutorialTexts[4].
                            if (cursorX == 7) {
                                if (tutorialTimer <= 12) {
                                    if (tutorialTimer == 12) {
                                        tipReady = true;
                                    }
                                    tutorialTimer++;
                                } else if (tipReady && !textBoxShown) {
                                    textBoxShown = true;
                                    clearText();
                                    setText(tutorialTexts[4], 25, 246, 190, 48);
                                }
                            }
                        } else if (tutorialPhase == 5) {
                            // Step 5 is a final countdown. On wave 7 it returns to step 0 to spawn
                            // wave 8, and on wave 8 it ends the tutorial.
                            if (cursorX == 7) {
                                mSpawnDelay--;
                                if (mSpawnDelay <= 0) {
                                    tutorialPhase = 0;
                                    // Once the tutorial gift was given, the tip timer is reset so
                                    // that enemies move again for wave 8.
                                    if (game.tutorialGiftGiven) {
                                        tutorialTimer = 0;
                                    }
                                }
                            } else if (cursorX == 8) {
                                mSpawnDelay--;
                                if (mSpawnDelay <= 0) {
                                    // With tutorialActive false, the normal branch takes over on
                                    // the next frame, using the round and wave counts built up so
                                    // far.
                                    tutorialActive = false;
                                }
                            }
                        } else if (tutorialPhase == 4) {
                            // Step 4 on wave 8 runs the same bonus stage as normal play. When it
                            // ends it sets the delay to 0, goes to step 5 and advances the round.
                            if (cursorX == 8) {
                                if (!freezeActive && !cutterActive && frenzyActive) {
                                    for (int idx = 0; idx < enemies.size(); idx++) {
                                        if (((Creature) enemies.get(idx)).type == 4 && ((Creature) enemies.get(idx)).body.getFrame() == 0
                                                && ((Creature) enemies.get(idx)).body.isAnimationDone()) {
                                            enemies.removeAt(idx);
                                            idx--;
                                        }
                                    }
                                    if (praiseSprite.isVisible()) {
                                        if (praiseSprite.isAnimationDone()) {
                                            praiseSprite.setVisible(false);
                                        }
                                    } else {
                                        frenzyWaveTimer++;
                                        if (frenzyWaveCount > 8) {
                                            if (frenzyWaveTimer > 45) {
                                                frenzyWaveCount = 0;
                                                frenzyActive = false;
                                                mSpawnDelay = 0;
                                                if (tutorialActive) {
                                                    tutorialPhase = 5;
                                                    cursorY++;
                                                }
                                            }
                                        } else if (frenzyWaveTimer > 15) {
                                            queueRound();
                                            game.playSound((byte) 1);
                                            frenzyWaveTimer = 0;
                                        }
                                    }
                                }
                            } else if (cursorX == 7) {
                                // Step 4 on wave 7: before the tutorial gift the timer stops at 13
                                // and waits. After it, it moves on to step 5 once the timer passes
                                // 12.
                                if (!game.tutorialGiftGiven) {
                                    if (tutorialTimer <= 12) {
                                        tutorialTimer++;
                                    }
                                } else if (tutorialTimer <= 12) {
                                    tutorialTimer++;
                                } else {
                                    tutorialPhase = 5;
                                    tutorialTimer = 0;
                                }
                            }
                        }
                    } else if (tutorialTimer > 12) {
                        if (tipReady && !textBoxShown) {
                            textBoxShown = true;
                            clearText();
                            String text = null;
                            // Only waves 1, 4, 7 and 8 reach step 1, so this switch always assigns
                            // a text.
                            switch (cursorX) {
                                case 1:
                                    text = tutorialTexts[0];
                                    break;
                                case 4:
                                    text = tutorialTexts[1];
                                    break;
                                case 7:
                                    text = tutorialTexts[2];
                                    break;
                                case 8:
                                    text = tutorialTexts[5];
                                    break;
                                default:
                                    break;
                            }
                            setText(text, 25, 246, 190, 48);
                        }
                    } else {
                        tutorialTimer++;
                        mSpawnDelay--;
                    }
                } else if (!freezeActive && !cutterActive) {
                    // Bonus stage: once the intro sprite finishes, a batch spawns each time the
                    // timer passes 15, which is every 16th frame. After frenzyWaveCount exceeds 8,
                    // the timer must pass 45 more frames, and then play resumes with a 10-frame
                    // delay.
                    if (frenzyActive) {
                        for (int idx = 0; idx < enemies.size(); idx++) {
                            // Finished capsules are cleared here as well, since the branch that
                            // removes them is not reached during the bonus stage.
                            if (((Creature) enemies.get(idx)).type == 4 && ((Creature) enemies.get(idx)).body.getFrame() == 0 && ((Creature) enemies.get(idx)).body.isAnimationDone()) {
                                enemies.removeAt(idx);
                                idx--;
                            }
                        }
                        if (praiseSprite.isVisible()) {
                            if (praiseSprite.isAnimationDone()) {
                                praiseSprite.setVisible(false);
                            }
                        } else {
                            frenzyWaveTimer++;
                            if (frenzyWaveCount > 8) {
                                if (frenzyWaveTimer > 45) {
                                    frenzyWaveCount = 0;
                                    frenzyActive = false;
                                    mSpawnDelay = 10;
                                }
                            } else if (frenzyWaveTimer > 15) {
                                queueRound();
                                game.playSound((byte) 1);
                                frenzyWaveTimer = 0;
                            }
                        }
                    } else if (mSpawnDelay <= 0) {
                        // Same round bookkeeping as in the tutorial branch, using the same size
                        // bounds and limits.
                        mRoundWave++;
                        if (cursorY < ConfigTables.grades[1][0]) {
                            if (mRoundWave == ConfigTables.grades[0][0]) {
                                mSpawnDelay = GameUtil.nextRandom(5) + 65;
                            } else if (mRoundWave <= ConfigTables.grades[0][0]) {
                                mSpawnDelay = GameUtil.nextRandom(5) + 30;
                            } else {
                                cursorY++;
                                mRoundWave = 0;
                                mRoundStep = 0;
                                mSpawnDelay = GameUtil.nextRandom(5) + 30;
                            }
                        } else if (cursorY < ConfigTables.grades[1][1]) {
                            if (mRoundWave == ConfigTables.grades[0][1]) {
                                mSpawnDelay = GameUtil.nextRandom(5) + 65;
                            } else if (mRoundWave <= ConfigTables.grades[0][1]) {
                                mSpawnDelay = GameUtil.nextRandom(5) + 30;
                            } else {
                                cursorY++;
                                mRoundWave = 0;
                                mRoundStep = 0;
                                mSpawnDelay = GameUtil.nextRandom(5) + 30;
                            }
                        } else if (cursorY < ConfigTables.grades[1][2]) {
                            if (mRoundWave == ConfigTables.grades[0][2]) {
                                mSpawnDelay = GameUtil.nextRandom(5) + 65;
                            } else if (mRoundWave <= ConfigTables.grades[0][2]) {
                                mSpawnDelay = GameUtil.nextRandom(5) + 30;
                            } else {
                                cursorY++;
                                mRoundWave = 0;
                                mRoundStep = 0;
                                mSpawnDelay = GameUtil.nextRandom(5) + 30;
                            }
                        } else if (mRoundWave == ConfigTables.grades[0][2]) {
                            mSpawnDelay = GameUtil.nextRandom(5) + 65;
                        } else {
                            if (mRoundWave > ConfigTables.grades[0][2]) {
                                cursorY++;
                                mRoundWave = 0;
                                mRoundStep = 0;
                            }
                            mSpawnDelay = GameUtil.nextRandom(5) + 30;
                        }
                        // In gameMode 0 the stage ends when a round past levelLimits[stage] begins.
                        // For stage 0 (2 rounds), cursorY becoming 3 is set back to 2. The stage is
                        // cleared if the score reaches levelScores[0]; otherwise selectedIndex 4
                        // and state 14 follow.
                        if (gameMode == 0) {
                            if (cursorY > levelLimits[stage]) {
                                cursorY--;
                                if (score >= levelScores[stage]) {
                                    levelCleared = true;
                                    loadScreen((byte) 4);
                                } else {
                                    game.selectedIndex = 4;
                                    loadScreen((byte) 14);
                                }
                            } else {
                                planEncounter();
                                game.playSound((byte) 1);
                            }
                        } else {
                            // Other modes spawn waves without a round limit.
                            planEncounter();
                            game.playSound((byte) 1);
                        }
                    } else {
                        mSpawnDelay--;
                    }
                }
                // The miss flash counts down to 0 and then stays there.
                if (missFlashTimer > 0) {
                    missFlashTimer--;
                } else {
                    missFlashTimer = 0;
                }
                // Enemies and wave effects move only while the tip timer is at most 12, so a
                // tutorial step that lets it pass 12 freezes them.
                if (tutorialTimer <= 12) {
                    for (int idx = 0; idx < enemies.size(); idx++) {
                        ((Creature) enemies.get(idx)).update(tubeX, freezeActive, cutterActive, mSuperTube, mCapsuleHit);
                        // The countdown on type 3 enemies starts the alert sprite at (120, 22)
                        // when it reaches 0, unless the alert is already running. Mode 2 skips
                        // this.
                        if (((Creature) enemies.get(idx)).type == 3 && gameMode != 2) {
                            if (((Creature) enemies.get(idx)).frames > 0) {
                                ((Creature) enemies.get(idx)).frames--;
                                if (((Creature) enemies.get(idx)).frames == 0 && !cutterHintSprite.isVisible()) {
                                    cutterHintSprite.setVisible(true);
                                    cutterHintSprite.setFrame(0);
                                    cutterHintSprite.setPosition(120, 22);
                                }
                            }
                        } else if (((Creature) enemies.get(idx)).type == 0 && gameMode != 2 && ((Creature) enemies.get(idx)).frames > 0) {
                            ((Creature) enemies.get(idx)).frames--;
                            // The same countdown on type 0 enemies starts the warning sprite on
                            // frame 1 at (90, 22).
                            if (((Creature) enemies.get(idx)).frames == 0 && !freezeHintSprite.isVisible()) {
                                freezeHintSprite.setVisible(true);
                                freezeHintSprite.setFrame(1);
                                freezeHintSprite.setPosition(90, 22);
                            }
                        }
                        // an enemy that leaves the screen alive counts as a miss
                        if (((Creature) enemies.get(idx)).body.getY() > 382 || ((Creature) enemies.get(idx)).body.getX() > 240 + ((Creature) enemies.get(idx)).body.getWidth() / 2) {
                            // Only live, non-type-3 enemies count as a miss. In gameMode 1,
                            // mLastMissedWave lets only the first escapee with a given points cost
                            // a life. In other modes every counted escape resets the combo and
                            // fever.
                            if (!((Creature) enemies.get(idx)).done && ((Creature) enemies.get(idx)).type != 3 && ((Creature) enemies.get(idx)).points != mLastMissedWave) {
                                if (gameMode == 1) {
                                    mLastMissedWave = ((Creature) enemies.get(idx)).points;
                                    lives--;
                                }
                                missFlashTimer = 6;
                                combo = 0;
                                doubleScoreTimer = 0;
                            }
                            // An escaping enemy is removed whether or not it counted as a miss.
                            enemies.removeAt(idx);
                            idx--;
                        }
                    }
                    for (int idx = 0; idx < clouds.size(); idx++) {
                        ((Cloud) clouds.get(idx)).move(freezeActive, cutterActive, mSuperTube, mCapsuleHit);
                        // Wave effects are dropped once they pass y 520.
                        if (((Cloud) clouds.get(idx)).posY > 520) {
                            clouds.removeAt(idx);
                            idx--;
                        }
                    }
                }
                // Game over waits for the miss flash to finish and reports the same result, 4 with
                // state 14, as a failed stage.
                if (gameMode == 1 && lives == 0 && missFlashTimer == 0) {
                    game.selectedIndex = 4;
                    loadScreen((byte) 14);
                }
                if (cutterActive) {
                    // A bomb acts only when its animation finishes. Until then, spawning, item
                    // timing and the tube sweep stay paused.
                    if (superCutterSprite.isAnimationDone()) {
                        // the bomb hits every enemy on screen
                        for (int idx = 0; idx < enemies.size(); idx++) {
                            switch (((Creature) enemies.get(idx)).type) {
                                // Kind 0 is not marked done. Its animation stops and it bursts
                                // into fragments, and the bubble frame set below lets the removal
                                // sweep drop it later.
                                case 0:
                                    {
                                        praiseSprite.setVisible(true);
                                        praiseSprite.setFrame(0);
                                        praiseSprite.setPosition(((Creature) enemies.get(idx)).body.getX(), ((Creature) enemies.get(idx)).body.getY());
                                        ((Creature) enemies.get(idx)).body.setVisible(false);
                                        byte fragmentCount = 0;
                                        int dataIndex = 0;
                                        int fragmentType = 0;
                                        // Tier sets the burst. Tier 1 gives 5 plus
                                        // GameUtil.nextRandom(5) fragments, size 2 gives 15 plus
                                        // GameUtil.nextRandom(5), and size 3 gives 20 plus
                                        // GameUtil.nextRandom(10) and also fires the blast sprite.
                                        // Any other size gives none.
                                        switch (((Creature) enemies.get(idx)).size) {
                                            case 1:
                                                fragmentCount = (byte) (GameUtil.nextRandom(5) + 5);
                                                dataIndex = 2;
                                                fragmentType = 1;
                                                break;
                                            case 2:
                                                fragmentCount = (byte) (GameUtil.nextRandom(5) + 15);
                                                dataIndex = 2;
                                                fragmentType = 2;
                                                break;
                                            case 3:
                                                fragmentCount = (byte) (GameUtil.nextRandom(10) + 20);
                                                dataIndex = 1;
                                                fragmentType = 3;
                                                grandSlamSprite.setVisible(true);
                                                grandSlamSprite.setFrame(0);
                                                break;
                                            default:
                                                break;
                                        }
                                        for (byte n = 0; n < fragmentCount; n++) {
                                            // Each fragment starts at the broken enemy's position
                                            // and gets the current tube width and y.
                                            Ball fragment = new Ball(buttonData[dataIndex], tubeWidth, tubeY, ((Creature) enemies.get(idx)).body.getX(), ((Creature) enemies.get(idx)).body.getY(),
                                                    fragmentType);
                                            balls.add(fragment);
                                        }
                                        game.playSound((byte) 2);
                                        break;
                                    }
                                case 1:
                                    ((Creature) enemies.get(idx)).hits += 2;
                                    if (((Creature) enemies.get(idx)).hits < 2) {
                                        ((Creature) enemies.get(idx)).result = 1;
                                    } else {
                                        if (((Creature) enemies.get(idx)).body.getFrame() < 2) {
                                            ((Creature) enemies.get(idx)).body.setFrame(((Creature) enemies.get(idx)).body.getFrame() + 2);
                                        }
                                        ((Creature) enemies.get(idx)).done = true;
                                    }
                                    combo++;
                                    comboOffset = 18;
                                    break;
                                case 2:
                                    // Kind 2 dies at once, and its frame is shifted by three if
                                    // not already shifted.
                                    if (((Creature) enemies.get(idx)).body.getFrame() < 3) {
                                        ((Creature) enemies.get(idx)).body.setFrame(((Creature) enemies.get(idx)).body.getFrame() + 3);
                                    }
                                    ((Creature) enemies.get(idx)).result = 2;
                                    ((Creature) enemies.get(idx)).done = true;
                                    combo++;
                                    comboOffset = 18;
                                    break;
                                case 3:
                                    ((Creature) enemies.get(idx)).result = 3;
                                    ((Creature) enemies.get(idx)).done = true;
                                    ((Creature) enemies.get(idx)).body.setVisible(false);
                                    // Kind 3 scores 10, or 20 during fever.
                                    if (doubleScoreTimer > 0) {
                                        score += 20;
                                    } else {
                                        score += 10;
                                    }
                                    combo++;
                                    comboOffset = 18;
                                    break;
                                case 4:
                                    ((Creature) enemies.get(idx)).result = 4;
                                    ((Creature) enemies.get(idx)).done = true;
                                    ((Creature) enemies.get(idx)).body.setFrame(0);
                                    mCapsuleHit = true;
                                    mBonusPending = true;
                                    combo++;
                                    comboOffset = 18;
                                    break;
                                default:
                                    break;
                            }
                            ((Creature) enemies.get(idx)).bubble.setVisible(true);
                            // Kinds 0 and 3 get bubble frame 1, which the sweep below uses to
                            // remove them once the bubble finishes. Other kinds stay in the list.
                            if (((Creature) enemies.get(idx)).type == 0) {
                                ((Creature) enemies.get(idx)).bubble.setFrame(1);
                                ((Creature) enemies.get(idx)).bubble.setPosition(((Creature) enemies.get(idx)).body.getX(), ((Creature) enemies.get(idx)).body.getY());
                            } else if (((Creature) enemies.get(idx)).type == 3) {
                                ((Creature) enemies.get(idx)).bubble.setFrame(1);
                                ((Creature) enemies.get(idx)).bubble.setPosition(((Creature) enemies.get(idx)).body.getX(), ((Creature) enemies.get(idx)).body.getY() + 10);
                            } else {
                                ((Creature) enemies.get(idx)).bubble.setFrame(0);
                                ((Creature) enemies.get(idx)).bubble.setPosition(((Creature) enemies.get(idx)).body.getX(), ((Creature) enemies.get(idx)).body.getY() + 10);
                            }
                            // A done enemy's shadow is shifted by three frames only once, because
                            // of the frame below 3 guard. The shadow of a capsule is stopped, and
                            // all kinds except 3 get the new keyCode.
                            if (((Creature) enemies.get(idx)).done && ((Creature) enemies.get(idx)).shadow.getFrame() < 3) {
                                ((Creature) enemies.get(idx)).shadow.setFrame(((Creature) enemies.get(idx)).shadow.getFrame() + 3);
                                if (((Creature) enemies.get(idx)).type == 4) {
                                    ((Creature) enemies.get(idx)).shadow.setVisible(false);
                                }
                                if (((Creature) enemies.get(idx)).type != 3) {
                                    ((Creature) enemies.get(idx)).keyCode = 38569;
                                }
                            }
                        }
                        // Releasing the bomb sprite and image ends the bomb, so the next bomb must
                        // create both again. Clearing cutterActive lets spawning and the tube
                        // resume.
                        superCutterSprite = null;
                        superCutterImage = null;
                        cutterActive = false;
                    } else if (superCutterSprite.getPhase() == 2) {
                        // At animation phase 2 the bomb sprite is moved to (170, 210).
                        superCutterSprite.setPosition(170, 210);
                    }
                }
                // One-shot slots are stopped once they finish, so they draw only once per start.
                if (attentionSprite.isVisible() && attentionSprite.isAnimationDone()) {
                    attentionSprite.setVisible(false);
                }
                if (praiseSprite.isVisible() && praiseSprite.isAnimationDone()) {
                    praiseSprite.setVisible(false);
                }
                if (freezeHintSprite.isVisible() && freezeHintSprite.isAnimationDone()) {
                    freezeHintSprite.setVisible(false);
                }
                if (cutterHintSprite.isVisible() && cutterHintSprite.isAnimationDone()) {
                    cutterHintSprite.setVisible(false);
                }
                for (int idx = 0; idx < enemies.size(); idx++) {
                    // Removes enemies whose hit bubble on frame 1 has played out. This covers the
                    // type 0 and type 3 enemies hit by a bomb.
                    if (((Creature) enemies.get(idx)).bubble.getFrame() == 1 && ((Creature) enemies.get(idx)).bubble.isAnimationDone()) {
                        enemies.removeAt(idx);
                        idx--;
                    }
                }
                if (!balls.isEmpty()) {
                    for (int idx = 0; idx < balls.size(); idx++) {
                        ((Ball) balls.get(idx)).update(tubeX);
                        if (((Ball) balls.get(idx)).sprite.getY() > 340) {
                            balls.removeAt(idx);
                            idx--;
                        }
                    }
                }
            }
            // The flash timer stops at -1, so a value of 0 or more means the flash is still
            // showing.
            if (blinkCounter >= 0) {
                blinkCounter--;
            }
            // tube grows and shrinks step by step
            if (mTubeStep >= 0) {
                // Starting from 6, tubeY goes 284, 298, 318, 318, 298, 284, 276, one value per
                // frame. Step 3 switches to the super tube images. Step 0 keeps resetting y to 276
                // and clears mSuperTube every frame.
                switch (mTubeStep) {
                    case 0:
                        tubeY = 276;
                        tubeOffset = 0;
                        mSuperTube = false;
                        break;
                    case 1:
                        tubeY = 284;
                        tubeOffset = 8;
                        mTubeStep--;
                        break;
                    case 2:
                        tubeY = 298;
                        tubeOffset = 22;
                        mTubeStep--;
                        break;
                    case 3:
                        // The tube images are swapped for the super tube pair, and the size
                        // follows from the new images.
                        tubeImages[0] = null;
                        tubeImages[1] = null;
                        tubeImages[0] = GameUtil.loadImage("image/supertube1");
                        tubeImages[1] = GameUtil.loadImage("image/supertube2");
                        // The width is twice the image width and x centers it within 240. For an
                        // image 60 wide, the width is 120 and x is (240 - 120) >> 1 = 60.
                        tubeWidth = tubeImages[0].getWidth() << 1;
                        tubeX = 240 - tubeWidth >> 1;
                        // Live enemies and fragments get the new tube width so their lanes match
                        // the wider tube.
                        for (int idx = 0; idx < enemies.size(); idx++) {
                            ((Creature) enemies.get(idx)).setWidth(tubeWidth);
                        }
                        for (int idx = 0; idx < balls.size(); idx++) {
                            ((Ball) balls.get(idx)).setWidth(tubeWidth);
                        }
                        tubeY = 318;
                        tubeOffset = 42;
                        mTubeStep--;
                        break;
                    case 4:
                        tubeY = 318;
                        tubeOffset = 42;
                        mTubeStep--;
                        break;
                    case 5:
                        tubeY = 298;
                        tubeOffset = 22;
                        mTubeStep--;
                        break;
                    case 6:
                        tubeY = 284;
                        tubeOffset = 8;
                        mTubeStep--;
                        break;
                    default:
                        break;
                }
            }
            if (grandSlamSprite.isVisible() && grandSlamSprite.isAnimationDone()) {
                grandSlamSprite.setVisible(false);
            }
            if (cutterItemSprite.isVisible() && cutterItemSprite.isAnimationDone()) {
                cutterItemSprite.setVisible(false);
            }
            if (bigBarrelSprite.isVisible() && bigBarrelSprite.isAnimationDone()) {
                bigBarrelSprite.setVisible(false);
            }
            if (freezeItemSprite.isVisible() && freezeItemSprite.isAnimationDone()) {
                freezeItemSprite.setVisible(false);
            }
            if (praiseSprite.isVisible() && praiseSprite.isAnimationDone()) {
                praiseSprite.setVisible(false);
            }
            // The banner is released when it finishes, so showing it again means creating a new
            // sprite and image.
            if (effectSprite != null && effectSprite.isAnimationDone()) {
                effectSprite = null;
                effectImage = null;
            }
            if (hitEffect.isVisible() && hitEffect.isAnimationDone()) {
                hitEffect.setVisible(false);
            }
            // Dirty flags are cleared last on every unpaused frame, undoing the marking done while
            // a tip is shown.
            if (hitEffect.isDirty()) {
                hitEffect.setDirty(false);
            }
            for (int idx = 0; idx < balls.size(); idx++) {
                if (((Ball) balls.get(idx)).sprite.isDirty()) {
                    ((Ball) balls.get(idx)).sprite.setDirty(false);
                }
            }
            for (int idx = 0; idx < enemies.size(); idx++) {
                if (((Creature) enemies.get(idx)).body.isDirty()) {
                    ((Creature) enemies.get(idx)).body.setDirty(false);
                    ((Creature) enemies.get(idx)).bubble.setDirty(false);
                }
            }
            for (int idx = 0; idx < frenzyEffectSprites.length; idx++) {
                if (frenzyEffectSprites[idx].isDirty()) {
                    frenzyEffectSprites[idx].setDirty(false);
                }
            }
            if (superCutterSprite != null && superCutterSprite.isDirty()) {
                superCutterSprite.setDirty(false);
            }
            // Any bonus row still held, whether it is stepped or not, has its slots' flags
            // cleared as well.
            if (numberLock != null) {
                for (int idx = 0; idx < numberLock.slots.length; idx++) {
                    if (numberLock.slots[idx].isDirty()) {
                        numberLock.slots[idx].setDirty(false);
                    }
                }
            }
            if (effectSprite != null && effectSprite.isDirty()) {
                effectSprite.setDirty(false);
            }
            if (grandSlamSprite.isDirty()) {
                grandSlamSprite.setDirty(false);
            }
            return;
        }
    }

	private boolean tutorialLevel;
	private Image tutorialArrowImage;
	private Sprite tutorialArrowSprite;
	private Image frenzyEffectImage;
	private Image lockFrameImage;
	private Image frenzyModeImage;
	private SpriteData frenzyModeData;
	private Image tutorialTextImage;
	private Image itemHintImage;
	private int crazyButtonSpawned;
	/**
	 * -1 means this level has no bonus; otherwise a random value below levelLimits[stage].
	 */
	private int crazyButtonRound;
	private boolean dropping;
	private boolean isReady;
	private Image doubleEffectSheet;
	private Image cutterItemImage;
	private Image freezeItemImage;
	private Image bigBarrelImage;
	private Image shopMenuImage;
	private Image scorePanelImage;
	private Image labelImage;
	private SpriteData knifeData;
	private Image praiseImage;
	  /**
	   * Stops update entirely, including updateTransition.
	   */
	  public boolean halted;

	/**
	 * Counts down one step per tick while positive. On the tick it reaches exactly 0, it replaces
	 * the on-screen text with promotionTexts[0], so this happens once per run. For example, with
	 * giftNoticeTimer at 3 the text changes on the third call. Zero or negative values are held at
	 * 0, so later calls do nothing.
	 */
	private void tickCountdown()
	  {
	    if (this.giftNoticeTimer > 0)
	    {
	      this.giftNoticeTimer -= 1;
	      if (this.giftNoticeTimer == 0)
	      {
	        clearText();
	        setText(this.promotionTexts[0], 25, 236, 190, 48);
	      }
	    }
	    else
	    {
	      this.giftNoticeTimer = 0;
	    }
	  }

	/**
	 * Runs one frame of logic for whatever mode GameManager.currentMode holds.
	 */
	public final void update()
	  {
	    // When the flag is false, this call only sets it back to true and returns, so that tick
	    // skips both the mode logic and updateTransition.
	    if (!GameManager.modeChanged) {
	      GameManager.modeChanged = true;
	      return;
	    }
	    if (this.halted) {
	      return;
	    }
	    // Pausing skips only the per-mode switch below; the transition at the end still advances.
	    if (!this.suspended) {
	    switch (GameManager.currentMode)
	    {
	    case 0: 
	      // Raises subState by one every 20 ticks until it reaches 2. From 0 it becomes 1 after 20
	      // ticks and 2 after 40, then stepIndex stops moving.
	      if (game.subState < 2)
	      {
	        game.stepIndex += 1;
	        if (game.stepIndex == 20)
	        {
	          game.subState += 1;
	          game.stepIndex = 0;
	        }
	      }
	      break;
	    case 1: 
	      // After 30 ticks, every further tick calls loadScreen(2) while the mode stays 1, because
	      // stepIndex is no longer raised.
	      if (game.stepIndex < 30) {
	        game.stepIndex += 1;
	      } else {
	        loadScreen((byte)2);
	      }
	      break;
	    case 2: 
	      // No upper bound here; the counter keeps growing for as long as mode 2 lasts.
	      game.stepIndex += 1;
	      break;
	    case 3: 
	      updatePlay();
	      break;
	    case 5: 
	      if (this.lockNoticeTimer > 0) {
	        this.lockNoticeTimer -= 1;
	      } else {
	        this.lockNoticeTimer = 0;
	      }
	      // Cycles stepIndex through 0..500 inclusive: when it reaches 500, the next tick sets it
	      // back to 0.
	      if (game.stepIndex < 500) {
	        game.stepIndex += 1;
	      } else {
	        game.stepIndex = 0;
	      }
	      break;
	    case 8: 
	      // Uses <=, so here the counter runs 0..51 before wrapping, one step longer than the 50
	      // in the test.
	      if (game.stepIndex <= 50) {
	        game.stepIndex += 1;
	      } else {
	        game.stepIndex = 0;
	      }
	      // Restarts every animation that has stopped so that all of them keep looping while this
	      // mode is shown.
	      if (!this.hitEffect.isPlaying()) {
	        this.hitEffect.setPlaying(true);
	      }
	      for (int i = 0; i < this.balls.size(); i++) {
	        if (!((Ball)this.balls.get(i)).sprite.isPlaying()) {
	          ((Ball)this.balls.get(i)).sprite.setPlaying(true);
	        }
	      }
	      for (int i = 0; i < this.enemies.size(); i++) {
	        // A creature's bubble is restarted only when its body has stopped, so a bubble that
	        // stops by itself stays stopped.
	        if (!((Creature)this.enemies.get(i)).body.isPlaying())
	        {
	          ((Creature)this.enemies.get(i)).body.setPlaying(true);
	          ((Creature)this.enemies.get(i)).bubble.setPlaying(true);
	        }
	      }
	      for (int i = 0; i < this.frenzyEffectSprites.length; i++) {
	        if (!this.frenzyEffectSprites[i].isPlaying()) {
	          this.frenzyEffectSprites[i].setPlaying(true);
	        }
	      }
	      // These three may be null at this point, so each is checked; hitEffect,
	      // frenzyEffectSprites, balls, enemies and grandSlamSprite are not.
	      if ((this.superCutterSprite != null) && 
	        (!this.superCutterSprite.isPlaying())) {
	        this.superCutterSprite.setPlaying(true);
	      }
	      if (this.numberLock != null) {
	        for (int i = 0; i < this.numberLock.slots.length; i++) {
	          if (!this.numberLock.slots[i].isPlaying()) {
	            this.numberLock.slots[i].setPlaying(true);
	          }
	        }
	      }
	      if ((this.effectSprite != null) && 
	        (!this.effectSprite.isPlaying())) {
	        this.effectSprite.setPlaying(true);
	      }
	      if (!this.grandSlamSprite.isPlaying()) {
	        this.grandSlamSprite.setPlaying(true);
	      }
	      break;
	    case 9: 
	      if (game.stepIndex < 500) {
	        game.stepIndex += 1;
	      } else {
	        game.stepIndex = 0;
	      }
	      break;
	    case 10: 
	      if (game.stepIndex < 500) {
	        game.stepIndex += 1;
	      } else {
	        game.stepIndex = 0;
	      }
	      break;
	    case 11: 
	      if (game.stepIndex < 500) {
	        game.stepIndex += 1;
	      } else {
	        game.stepIndex = 0;
	      }
	      break;
	    case 4: 
	      // The result sequence runs only while levelCleared is set; otherwise a game-over screen
	      // just cycles stepIndex.
	      if (this.levelCleared)
	      {
	        switch (this.clearPhase)
	        {
	        case 0: 
	          if (this.frameTick > 10)
	          {
	            this.frameTick = 0;
	            // Level 5 milestone: adds to purchaseCounts[0] and saves with code 3. If
	            // practiceUnlocked was off, it also switches it on, flags newUnlock and saves with
	            // code 1. giftIndex becomes 10 - 5 = 5 levels to the next milestone.
	            if (this.stage + 1 == 5)
	            {
	              this.clearPhase = 1;
	              this.rewardShown = true;
	              this.giftIndex = (10 - (this.stage + 1));
	              game.purchaseCounts[0] += 1;
	              game.saveData((byte)3);
	              if (!game.practiceUnlocked)
	              {
	                this.newUnlock = true;
	                game.practiceUnlocked = true;
	                game.saveData((byte)1);
	              }
	            }
	            else if (this.stage + 1 == 10)
	            {
	              this.clearPhase = 1;
	              this.rewardShown = true;
	              this.giftIndex = (15 - (1 + this.stage));
	              game.purchaseCounts[1] += 1;
	              game.saveData((byte)3);
	              if (!game.challengeUnlocked)
	              {
	                this.newUnlock = true;
	                game.challengeUnlocked = true;
	                game.saveData((byte)1);
	              }
	            }
	            else if (this.stage + 1 == 15)
	            {
	              this.clearPhase = 1;
	              this.rewardShown = true;
	              game.purchaseCounts[2] += 1;
	              game.saveData((byte)3);
	            }
	            else if ((this.stage + 1 == 20) && (!game.extraLifeEarned))
	            {
	              this.clearPhase = 1;
	              this.rewardShown = true;
	              game.extraLifeEarned = true;
	              game.saveData((byte)1);
	              this.newUnlock = true;
	            }
	            else if (this.stage + 1 < 5)
	            {
	              this.giftIndex = (5 - (1 + this.stage));
	              this.clearPhase = 2;
	              this.barFilling = true;
	            }
	            else if (this.stage + 1 < 10)
	            {
	              this.giftIndex = (10 - (1 + this.stage));
	              this.clearPhase = 2;
	              this.barFilling = true;
	            }
	            else if (this.stage + 1 < 15)
	            {
	              this.giftIndex = (15 - (1 + this.stage));
	              this.clearPhase = 2;
	              this.barFilling = true;
	            }
	            else
	            {
	              this.clearPhase = 3;
	            }
	          }
	          else {
	            this.frameTick += 1;
	          }
	          break;
	        case 1: 
	          if (this.frameTick > 10)
	          {
	            this.frameTick = 0;
	            // After a reward at level 15 or later there is no next milestone to show, so the
	            // bar phase is skipped.
	            if (this.stage + 1 >= 15)
	            {
	              this.clearPhase = 3;
	            }
	            else
	            {
	              this.clearPhase = 2;
	              this.barFilling = true;
	            }
	          }
	          else {
	            this.frameTick += 1;
	          }
	          break;
	        case 2: 
	          if (this.frameTick > 10)
	          {
	            this.frameTick = 0;
	            this.clearPhase = 3;
	          }
	          else {
	            this.frameTick += 1;
	          }
	          break;
	        }
	        // While barFilling is set, the bar grows by a tenth of giftNextImage's width each
	        // tick, rounded down, and is clamped to that width. With a width of 95 the step is 9:
	        // after ten ticks the bar is at 90, and on the next tick 99 would exceed 95, so it is
	        // set to 95 and stays there.
	        if (this.barFilling)
	        {
	          if (this.barProgress + this.giftNextImage.getWidth() / 10 <= this.giftNextImage.getWidth()) {
	            this.barProgress += this.giftNextImage.getWidth() / 10;
	          } else {
	            this.barProgress = this.giftNextImage.getWidth();
	          }
	        }
	      }
	      else if (this.gameOver)
	      {
	        if (game.stepIndex < 500) {
	          game.stepIndex += 1;
	        } else {
	          game.stepIndex = 0;
	        }
	      }
	      // Same restart loop as mode 8, covering hitEffect, balls, creatures and
	      // superCutterSprite.
	      if (!this.hitEffect.isPlaying()) {
	        this.hitEffect.setPlaying(true);
	      }
	      for (int i = 0; i < this.balls.size(); i++) {
	        if (!((Ball)this.balls.get(i)).sprite.isPlaying()) {
	          ((Ball)this.balls.get(i)).sprite.setPlaying(true);
	        }
	      }
	      for (int i = 0; i < this.enemies.size(); i++) {
	        if (!((Creature)this.enemies.get(i)).body.isPlaying())
	        {
	          ((Creature)this.enemies.get(i)).body.setPlaying(true);
	          ((Creature)this.enemies.get(i)).bubble.setPlaying(true);
	        }
	      }
	      if ((this.superCutterSprite != null) && 
	        (!this.superCutterSprite.isPlaying())) {
	        this.superCutterSprite.setPlaying(true);
	      }
	      break;
	    case 12: 
	      // resources are loaded in stages, one step per tick
	      if (game.stepIndex < 20) {
	        switch (game.stepIndex)
	        {
	        case 4: 
	          // Array sizes match the number of entries that steps 8 and 12 load into them.
	          this.effectImages = new Image[3];
	          this.effectData = new SpriteData[3];
	          this.clothImages = new Image[3];
	          this.buttonImages = new Image[5];
	          this.buttonData = new SpriteData[5];
	          this.bigButtonImages = new Image[2];
	          this.bigButtonData = new SpriteData[2];
	          this.labelNumberImages = new Image[3];
	          this.tubeImages = new Image[2];
	          this.enemies = new SpriteList();
	          this.clouds = new SpriteList();
	          this.balls = new SpriteList();
	          this.frenzyEffectSprites = new Sprite[2];
	          
	          this.frenzyWaveDelays = new int[9];
	          for (int i = 0; i < this.frenzyWaveDelays.length; i++) {
	            this.frenzyWaveDelays[i] = (i + 1);
	          }
	          // Read before the intro text below, which indexes this array by stage.
	          this.levelScores = this.dataTable.getIntDataArray(0);
	          if ((this.stage == 0) && (this.gameMode == 0)) {
	            this.tutorialLevel = true;
	          } else {
	            this.tutorialLevel = false;
	          }
	          this.clearText();
	          String str;
	          // Stage 0 in mode 0 is the tutorial: it adds one to purchaseCounts[0] and [1] and
	          // sets mSpawnDelay to 0 instead of 10.
	          if ((this.stage == 0) && (this.gameMode == 0))
	          {
	            this.tutorialActive = true;
	            str = this.levelTexts[2];
	            game.purchaseCounts[0] += 1;
	            game.purchaseCounts[1] += 1;
	            this.mSpawnDelay = 0;
	          }
	          else
	          {
	            // Stage 2 shows levelTexts[3] until unlocked[0] is set. Any other stage shows
	            // levelTexts[0] + levelScores[stage] + levelTexts[1]; stage 5, for example, uses
	            // levelScores[5].
	            if ((this.stage == 2) && (!game.unlocked[0])) {
	              str = this.levelTexts[3];
	            } else {
	              str = this.levelTexts[0] + this.levelScores[this.stage] + this.levelTexts[1];
	            }
	            this.mSpawnDelay = 10;
	            this.tutorialActive = false;
	          }
	          setText(str, 25, 246, 190, 48);
	          // Mode 2 starts with timeLeft 1000, mode 0 opens the text box, and any other mode
	          // sets lives to 3 when extraLifeEarned is on and 2 otherwise.
	          if (this.gameMode == 2)
	          {
	            this.timeLeft = 1000;
	            this.textBoxShown = false;
	          }
	          else if (this.gameMode == 0)
	          {
	            this.textBoxShown = true;
	          }
	          else
	          {
	            if (game.extraLifeEarned) {
	              this.lives = 3;
	            } else {
	              this.lives = 2;
	            }
	            this.textBoxShown = false;
	          }
	          this.newUnlock = false;
	          this.tipReady = false;
	          this.tutorialTimer = 0;
	          this.tutorialPhase = 0;
	          if (this.gameMode == 0) {
	            // In mode 0, only stages 0, 3, 6, 9, 12, 15, 18 and 19 roll a bonus, using
	            // GameUtil.nextRandom(levelLimits[stage]); stage 9, for instance, uses bound 4.
	            // Other modes force stage to 0 and have no bonus.
	            if ((this.stage != 0) && (this.stage != 3) && (this.stage != 6) && (this.stage != 9) && (this.stage != 12) && (this.stage != 15) && (this.stage != 18) && (this.stage != 19)) {
	              this.crazyButtonRound = -1;
	            } else {
	              this.crazyButtonRound = GameUtil.nextRandom(this.levelLimits[this.stage]);
	            }
	          }
	          else
	          {
	            this.stage = 0;
	            this.crazyButtonRound = -1;
	          }
	          // Per-level counters and flags start from zero every time a level is prepared.
	          this.crazyButtonSpawned = 0;
	          
	          this.frenzyWaveCount = 0;
	          this.frenzyWaveTimer = 0;
	          this.frenzyActive = false;
	          this.numberLockActive = false;
	          this.numberLockTimer = 0;
	          
	          this.dropping = false;
	          this.isReady = false;
	          
	          // -1 is the starting value for blinkCounter at the beginning of each level.
	          this.blinkCounter = -1;
	          
	          // Sound slots 1 to 5 are loaded here, in the order 2, 1, 3, 4, 5.
	          game.loadSound((byte)2);
	          game.loadSound((byte)1);
	          game.loadSound((byte)3);
	          game.loadSound((byte)4);
	          game.loadSound((byte)5);
	          break;
	        case 8: 
	        {
	          // All images are read by name from one open stream, which is closed before any
	          // sprite is built from them.
	          DataInputStream stream = resourceLoader.load("sprite/res_standard_spriteimg.bmi");
	          this.attentionImage = loadPng(stream, "attetion");
	          for (int i = 0; i < 2; i++) {
	            this.bigButtonImages[i] = loadPng(stream, "bigbutton" + (i + 2));
	          }
	          for (int i = 0; i < 5; i++) {
	            if (i == 4) {
	              this.buttonImages[i] = loadPng(stream, "crazybutton");
	            } else {
	              this.buttonImages[i] = loadPng(stream, "button" + (i + 1));
	            }
	          }
	          this.frenzyEffectImage = loadPng(stream, "crazyeff");
	          
	          this.grandSlamImage = loadPng(stream, "damangguan");
	          
	          this.itemHintImage = loadPng(stream, "daoju");
	          
	          this.bigBarrelImage = loadPng(stream, "daojubigtong");
	          
	          this.cutterItemImage = loadPng(stream, "daojujianzi");
	          
	          this.freezeItemImage = loadPng(stream, "daojupause");
	          
	          this.doubleEffectSheet = loadPng(stream, "effdouble");
	          
	          this.frenzyModeImage = loadPng(stream, "fengkuangmoshi");
	          
	          this.knifeImage = loadPng(stream, "knife");
	          
	          this.lockFrameImage = loadPng(stream, "kuang");
	          
	          this.labelImage = loadPng(stream, "label");
	          
	          // hostImage loads only in mode 0 and tutorialArrowImage only when tutorialLevel is
	          // set; hostSprite and tutorialArrowSprite are built below under the same conditions,
	          // so in other cases they are not created here.
	          if (this.gameMode == 0) {
	            this.hostImage = loadPng(stream, "meinv");
	          }
	          this.praiseImage = loadPng(stream, "piaoliang");
	          
	          this.shopMenuImage = loadPng(stream, "shopmenu");
	          
	          if (this.tutorialLevel) {
	            this.tutorialArrowImage = loadPng(stream, "teacharrow");
	          }
	          // Stored out of name order: slot 1 is texiaotiekouzi and slot 2 is texiaodakouzi,
	          // which matches the effectData entries built later.
	          this.effectImages[0] = loadPng(stream, "texiao");
	          
	          this.effectImages[2] = loadPng(stream, "texiaodakouzi");
	          
	          this.effectImages[1] = loadPng(stream, "texiaotiekouzi");
	          
	          this.scorePanelImage = loadPng(stream, "ui_guanzi");
	          
	          this.tutorialTextImage = loadPng(stream, "zi");
	          
	          resourceLoader.close(stream);
	          this.attentionSprite = new Sprite(new SpriteData("/sprite/attetion.sprite", this.attentionImage));
	          
	          this.attentionSprite.setVisible(false);
	          for (int i = 0; i < 2; i++) {
	            this.bigButtonData[i] = new SpriteData("/sprite/bigbutton" + (i + 2) + ".sprite", this.bigButtonImages[i]);
	          }
	          for (int i = 0; i < 5; i++) {
	            if (i == 4) {
	              this.buttonData[i] = new SpriteData("/sprite/crazybutton.sprite", this.buttonImages[i]);
	            } else {
	              this.buttonData[i] = new SpriteData("/sprite/button" + (i + 1) + ".sprite", this.buttonImages[i]);
	            }
	          }
	          // Both frenzyEffectSprites entries share the crazyeff image but each gets its own
	          // SpriteData; they are placed at x 0 and x 240, both at y 160.
	          for (int i = 0; i < this.frenzyEffectSprites.length; i++)
	          {
	            this.frenzyEffectSprites[i] = new Sprite(new SpriteData("/sprite/crazyeff.sprite", this.frenzyEffectImage));
	            this.frenzyEffectSprites[i].setFrame(0);
	          }
	          this.frenzyEffectSprites[0].setPosition(0, 160);
	          this.frenzyEffectSprites[1].setPosition(240, 160);
	          
	          this.grandSlamSprite = new Sprite(new SpriteData("/sprite/damangguan.sprite", this.grandSlamImage));
	          
	          this.grandSlamSprite.setVisible(false);
	          
	          // cutterHintSprite and freezeHintSprite are two separate sprites made from the same
	          // daoju image and sprite file, and both start hidden.
	          this.cutterHintSprite = new Sprite(new SpriteData("/sprite/daoju.sprite", this.itemHintImage));
	          
	          this.freezeHintSprite = new Sprite(new SpriteData("/sprite/daoju.sprite", this.itemHintImage));
	          
	          this.cutterHintSprite.setVisible(false);
	          this.freezeHintSprite.setVisible(false);
	          this.bigBarrelSprite = new Sprite(new SpriteData("/sprite/daojubigtong.sprite", this.bigBarrelImage));
	          
	          this.bigBarrelSprite.setVisible(false);
	          this.cutterItemSprite = new Sprite(new SpriteData("/sprite/daojujianzi.sprite", this.cutterItemImage));
	          
	          this.cutterItemSprite.setVisible(false);
	          this.freezeItemSprite = new Sprite(new SpriteData("/sprite/daojupause.sprite", this.freezeItemImage));
	          
	          this.freezeItemSprite.setVisible(false);
	          this.doubleEffectSprite = new Sprite(new SpriteData("/sprite/effdouble.sprite", this.doubleEffectSheet));
	          
	          this.doubleEffectSprite.setFrame(0);
	          this.doubleEffectSprite.setPosition(20, 250);
	          this.frenzyModeData = new SpriteData("/sprite/fengkuangmoshi.sprite", this.frenzyModeImage);
	          
	          // knifeData and frameData are kept in fields apart from the sprites made from them,
	          // so more sprites can be made from the same data.
	          this.knifeData = new SpriteData("/sprite/knife.sprite", this.knifeImage);
	          
	          this.hitEffect = new Sprite(this.knifeData);
	          
	          this.hitEffect.setVisible(false);
	          this.frameData = new SpriteData("/sprite/kuang.sprite", this.lockFrameImage);
	          
	          this.lockFrameSprite = new Sprite(this.frameData);
	          
	          this.lockFrameSprite.setVisible(false);
	          this.labelData = new SpriteData("/sprite/label.sprite", this.labelImage);
	          
	          if (this.gameMode == 0)
	          {
	            this.hostSprite = new Sprite(new SpriteData("/sprite/meinv.sprite", this.hostImage));
	            
	            this.hostSprite.setFrame(0);
	          }
	          this.praiseSprite = new Sprite(new SpriteData("/sprite/piaoliang.sprite", this.praiseImage));
	          
	          this.praiseSprite.setVisible(false);
	          this.shopMenuSprite = new Sprite(new SpriteData("/sprite/shopmenu.sprite", this.shopMenuImage));
	          
	          this.shopMenuSprite.setFrame(0);
	          // Places shopMenuSprite so that its centre is 6 pixels up and left of the point (240,
	          // 320). For example, a 100x80 frame goes to (240 - 50 - 6, 320 - 40 - 6) = (184,
	          // 274).
	          this.shopMenuSprite.setPosition(240 - this.shopMenuSprite.getWidth() / 2 - 6, 320 - this.shopMenuSprite.getHeight() / 2 - 6);
	          if (this.tutorialLevel) {
	            this.tutorialArrowSprite = new Sprite(new SpriteData("/sprite/teacharrow.sprite", this.tutorialArrowImage));
	          }
	          this.effectData[0] = new SpriteData("/sprite/texiao.sprite", this.effectImages[0]);
	          
	          this.effectData[1] = new SpriteData("/sprite/texiaotiekouzi.sprite", this.effectImages[1]);
	          
	          this.effectData[2] = new SpriteData("/sprite/texiaodakouzi.sprite", this.effectImages[2]);
	          
	          this.scorePanelSprite = new Sprite(new SpriteData("/sprite/ui_guanzi.sprite", this.scorePanelImage));
	          
	          this.scorePanelSprite.setFrame(0);
	          // scorePanelSprite is placed at (207, 27) in mode 0 and at (22, 57) in every other
	          // mode.
	          if (this.gameMode == 0) {
	            this.scorePanelSprite.setPosition(207, 27);
	          } else {
	            this.scorePanelSprite.setPosition(22, 57);
	          }
	          this.tutorialTextSprite = new Sprite(new SpriteData("/sprite/zi.sprite", this.tutorialTextImage));
	          
	          this.tutorialTextSprite.setVisible(false);
	          
	          break;
	        }
	        case 12: 
	        {
	          // Second bundle, also read in full before the stream is closed.
	          DataInputStream stream = resourceLoader.load("image/res_standard_img.bmi");
	          this.evenBorderImage = loadPng(stream, "847");
	          
	          this.oddBorderImage = loadPng(stream, "848");
	          
	          if (this.tutorialLevel) {
	            this.bigButtonTipImage = loadPng(stream, "bigbuttontishi");
	          }
	          for (int i = 0; i < 3; i++) {
	            this.clothImages[i] = loadPng(stream, "cloth" + (i + 1));
	          }
	          this.comboSmallImage = loadPng(stream, "combo1");
	          
	          this.comboLargeImage = loadPng(stream, "combo2");
	          
	          if (this.gameMode == 0) {
	            this.currentLevelImage = loadPng(stream, "currentlevel");
	          }
	          this.itemIconsImage = loadPng(stream, "daoju");
	          
	          this.activeItemImage = loadPng(stream, "daojueff");
	          
	          this.itemKeysImage = loadPng(stream, "daojukey");
	          
	          this.missFlashImage = loadPng(stream, "effdiaoluo");
	          
	          this.doubleEffectImage = loadPng(stream, "effdouble");
	          
	          // Picks one of gameback1 through gameback4 at random for each level.
	          this.backgroundImage = loadPng(stream, "gameback" + (GameUtil.nextRandom(4) + 1));
	          
	          for (int i = 0; i < this.labelNumberImages.length; i++) {
	            this.labelNumberImages[i] = loadPng(stream, "labelnum" + (i + 1));
	          }
	          this.leftMenuImage = loadPng(stream, "leftmenu");
	          
	          // Some images load only when needed: life images in mode 1, numbertime and timeback
	          // in mode 2, teach only for the tutorial.
	          if (this.gameMode == 1)
	          {
	            this.lifeImage = loadPng(stream, "life");
	            
	            this.lifePanelImage = loadPng(stream, "lifeui");
	            
	          }
	          this.waveNumberImage = loadPng(stream, "numberboshu");
	          
	          this.lockNumberImage = loadPng(stream, "numbercloth");
	          
	          this.comboSmallNumberImage = loadPng(stream, "numbercombo1");
	          
	          this.comboLargeNumberImage = loadPng(stream, "numbercombo2");
	          
	          this.crazyNumberImage = loadPng(stream, "numbercrazy");
	          
	          this.scoreNumberImage = loadPng(stream, "numberscore");
	          
	          if (this.gameMode == 2) {
	            this.timeNumberImage = loadPng(stream, "numbertime");
	          }
	          this.secondsImage = loadPng(stream, "second");
	          if (this.tutorialActive) {
	            this.tutorialImage = loadPng(stream, "teach");
	          }
	          // Tube images come in pairs. Mode 2 always uses tube5/6 and mode 1 uses tube1/2.
	          // Mode 0 chooses by stage: below ConfigTables.weights[0] it uses tube1/2, from there
	          // up to weights[1] tube3/4, and above that tube5/6.
	          if (this.gameMode == 2)
	          {
	            this.timeBackImage = loadPng(stream, "timeback");
	            
	            this.tubeImages[0] = loadPng(stream, "tube5");
	            
	            this.tubeImages[1] = loadPng(stream, "tube6");
	          }
	          else if (this.gameMode == 1)
	          {
	            this.tubeImages[0] = loadPng(stream, "tube1");
	            this.tubeImages[1] = loadPng(stream, "tube2");
	          }
	          else if (this.stage < ConfigTables.weights[0])
	          {
	            this.tubeImages[0] = loadPng(stream, "tube1");
	            this.tubeImages[1] = loadPng(stream, "tube2");
	          }
	          else if ((this.stage >= ConfigTables.weights[0]) && (this.stage < ConfigTables.weights[1]))
	          {
	            this.tubeImages[0] = loadPng(stream, "tube3");
	            this.tubeImages[1] = loadPng(stream, "tube4");
	          }
	          else
	          {
	            this.tubeImages[0] = loadPng(stream, "tube5");
	            this.tubeImages[1] = loadPng(stream, "tube6");
	          }
	          resourceLoader.close(stream);
	          // Subtraction binds tighter than the shift, so tubeX = (240 - tubeWidth) / 2. A
	          // 200-pixel tube gives tubeX = 20.
	          this.tubeWidth = this.tubeImages[0].getWidth();
	          this.tubeY = 276;
	          this.tubeX = (240 - this.tubeWidth >> 1);
	          this.tubeOffset = -3;
	          
	          break;
	        }
	        default: 
	          break;
	        }
	        // Raised after the switch, so each step number is handled on exactly one tick.
	        game.stepIndex += 1;
	      }
	      else if (!this.suspended)
	      {
	        // After step 20 the loaded level is handed over with loadScreen(3).
	        loadScreen((byte)3);
	      }
	      break;
	    case 16: 
	      // Mode 16 only drives the text countdown.
	      tickCountdown();
	      break;
	    // These modes have no per-tick work here.
	    case 6: case 7: case 13: case 14: case 15: case 17: default: 
	      break;
	    }
	    }
	    // Runs on every tick not dropped by the modeChanged or halted checks, suspended or not.
	    updateTransition();
	  }

	private int scrollPos;

	private int textX;

	private int textY;

	private int textW;

	private int textH;

	private int linesVisible;

	private String[] lines;

	/**
	 * Adds one fixed wave: a cloud and seven type-2 creatures that fill all seven slots in shuffled
	 * order, all with the delay frenzyWaveDelays[frenzyWaveCount]. frenzyWaveCount advances
	 * afterwards, so the first call reads entry 0 and the next call the following entry. Unlike
	 * planEncounter, there is no random per-creature delay and the last argument is false.
	 */
	private void queueRound() {
		if (!tutorialActive) {
			cursorX++;
		}
		byte cloudColor = (byte) GameUtil.nextRandom(3);
		int[] enemyOrder = shuffle(7);
		Cloud cloud = new Cloud(clothImages[cloudColor], frenzyWaveDelays[frenzyWaveCount], cursorX);
		clouds.add(cloud);
		for (byte enemyIndex = 0; enemyIndex < 7; enemyIndex++) {
			Creature creature = new Creature(cloudColor, buttonData[2], labelData, enemyOrder[enemyIndex], (byte) 2,
					frenzyWaveDelays[frenzyWaveCount], tubeY, tubeWidth, effectData[0], cursorX, (byte) 0, false);
			enemies.add(creature);
		}
		frenzyWaveCount++;
	}

	// Spawns the next wave of creatures, depending on stage, progress and mode.
	private void planEncounter() {
		// Advanced even when the chosen branch spawns nothing, as for a mode value with no case.
		cursorX++;
		// The scripted path applies only at stage 1 with cursorY 2; modes 1 and 2 go to the
		// generic branch below instead.
		if (stage == 1 && cursorY == 2 && wavePattern != 1 && wavePattern != 2) {
			switch (wavePattern) {
			default:
				return;
			case 3:
			case 4:
				byte cloudColor = (byte) GameUtil.nextRandom(3);
				byte enemyCount = (byte) (GameUtil.nextRandom(1) + 2);
				byte bigHitCount = 0;
				int[] enemyOrder = shuffle(7);
				// A permutation of 0..8, so adding 1 gives each creature a distinct delay from 1
				// to 9.
				int[] hitValues = shuffle(9);
				Cloud cloud = new Cloud(clothImages[cloudColor], 0, cursorX);
				clouds.add(cloud);
				for (byte enemyIndex = 0; enemyIndex < enemyCount; enemyIndex++) {
					int enemyFlag = 0;
					SpriteData enemyImage = null;
					byte effectIndex = 0;
					byte randomA = (byte) GameUtil.nextRandom(100);
					// The first creature is always type 1 because bigHitCount starts at 0. Later
					// ones become type 3 if the roll lands in [tiers[3][0], tiers[3][0] +
					// tiers[3][2]), and type 2 otherwise.
					if (bigHitCount <= 0) {
						enemyFlag = 1;
						effectIndex = 0;
						enemyImage = buttonData[enemyFlag];
						bigHitCount++;
					} else {
						if (randomA >= ConfigTables.tiers[3][0] && randomA < ConfigTables.tiers[3][0] + ConfigTables.tiers[3][2]) {
							enemyFlag = 3;
							effectIndex = 1;
							enemyImage = buttonData[enemyFlag];
						} else {
							enemyFlag = 2;
							effectIndex = 0;
							enemyImage = buttonData[enemyFlag];
						}
					}
					Creature creature = new Creature(cloudColor, enemyImage, labelData, enemyOrder[enemyIndex],
							(byte) enemyFlag, hitValues[enemyIndex] + 1, tubeY, tubeWidth, effectData[effectIndex],
							cursorX, (byte) 0, true);
					enemies.add(creature);
				}
				return;
			case 5:
				byte cloudColor2 = (byte) GameUtil.nextRandom(3);
				byte enemyCount2 = (byte) (GameUtil.nextRandom(1) + 2);
				byte bigHitCount2 = 0;
				int[] enemyOrder2 = shuffle(7);
				int[] hitValues2 = shuffle(9);
				Cloud cloud2 = new Cloud(clothImages[cloudColor2], 0, cursorX);
				clouds.add(cloud2);
				for (byte enemyIndex2 = 0; enemyIndex2 < enemyCount2; enemyIndex2++) {
					int enemyFlag2 = 0;
					SpriteData enemyImage2 = null;
					byte effectIndex2 = 0;
					int r = GameUtil.nextRandom(100);
					// Unlike modes 3 and 4, type 1 here needs a roll below tiers[3][0] and is
					// still capped at one per wave, so a wave may have none.
					if (r < ConfigTables.tiers[3][0] && bigHitCount2 <= 0) {
						enemyFlag2 = 1;
						effectIndex2 = 0;
						enemyImage2 = buttonData[enemyFlag2];
						bigHitCount2++;
					} else if (r >= ConfigTables.tiers[3][0] && r < ConfigTables.tiers[3][0] + ConfigTables.tiers[3][2]) {
						enemyFlag2 = 3;
						effectIndex2 = 1;
						enemyImage2 = buttonData[enemyFlag2];
					} else {
						enemyFlag2 = 2;
						effectIndex2 = 0;
						enemyImage2 = buttonData[enemyFlag2];
					}
					Creature creature2 = new Creature(cloudColor2, enemyImage2, labelData, enemyOrder2[enemyIndex2],
							(byte) enemyFlag2, hitValues2[enemyIndex2] + 1, tubeY, tubeWidth, effectData[effectIndex2],
							cursorX, (byte) 0, true);
					enemies.add(creature2);
				}
				// The boss takes the order and delay entries at enemyCount2 + 1, skipping index
				// enemyCount2, so enemyCount2 + 1 must stay below 7.
				if (crazyButtonSpawned <= 0) {
					crazyButtonSpawned = 1;
					Creature creature3 = new Creature(cloudColor2, buttonData[4], labelData, enemyOrder2[enemyCount2 + 1], (byte) 4,
							hitValues2[enemyCount2 + 1] + 1, tubeY, tubeWidth, effectData[0], cursorX, (byte) 0, true);
					enemies.add(creature3);
				}
				return;
			case 0:
				// Mode 0 spawns only one bonus creature, in slot 3, and only while bonusSpawned is
				// clear.
				if (bonusSpawned <= 0) {
					bonusSpawned = 1;
					byte cloudColor3 = (byte) GameUtil.nextRandom(3);
					int delayNum = GameUtil.nextRandom(9) + 1;
					Cloud cloud3 = new Cloud(clothImages[cloudColor3], 0, cursorX);
					clouds.add(cloud3);
					int effectId = 3;
					SpriteData enemyImage3 = bigButtonData[1];
					// The attention sprite is shown and rewound for every effect 3 bonus, both
					// here and in the generic branch.
					attentionSprite.setVisible(true);
					attentionSprite.setFrame(0);
					Creature creature4 = new Creature(cloudColor3, enemyImage3, labelData, 3, (byte) 0, delayNum, tubeY,
							tubeWidth, effectData[2], cursorX, (byte) effectId, true);
					enemies.add(creature4);
				}
				return;
			}
		} else {
			byte cloudColor4 = (byte) GameUtil.nextRandom(3);
			byte enemyCount3;
			// Wave size grows with stage and cursorY. It is chosen before the bonus check and goes
			// unused when the bonus replaces the wave.
			if (stage >= 2) {
				if (cursorY >= 2) {
					byte sizeRoll = (byte) GameUtil.nextRandom(100);
					if (sizeRoll < 30) {
						enemyCount3 = (byte) (GameUtil.nextRandom(3) + 2);
					} else {
						enemyCount3 = (byte) (GameUtil.nextRandom(2) + 3);
					}
				} else {
					enemyCount3 = (byte) (GameUtil.nextRandom(3) + 2);
				}
			} else {
				enemyCount3 = (byte) (GameUtil.nextRandom(1) + 2);
			}
			byte bigHitCount3 = 0;
			// On cursorY values 0, 3, 6 and so on, a single bonus in slot 3 replaces the whole
			// wave, but only while bonusSpawned is clear; after that, those turns spawn normal
			// waves.
			if (cursorY % 3 == 0 && bonusSpawned <= 0) {
				bonusSpawned = 1;
				int delayNum2 = GameUtil.nextRandom(9) + 1;
				Cloud cloud4 = new Cloud(clothImages[cloudColor4], 0, cursorX);
				clouds.add(cloud4);
				int effectId2 = 0;
				SpriteData enemyImage4 = null;
				// Roll 0 gives effect 3 with bigButtonData[1] and the attention sprite; 1 gives
				// effect 1 with buttonData[0]; 2 gives effect 2 with bigButtonData[0].
				int roll = GameUtil.nextRandom(3);
				switch (roll) {
				case 0:
					effectId2 = 3;
					enemyImage4 = bigButtonData[1];
					attentionSprite.setVisible(true);
					attentionSprite.setFrame(0);
					break;
				case 1:
					effectId2 = 1;
					enemyImage4 = buttonData[0];
					break;
				case 2:
					effectId2 = 2;
					enemyImage4 = bigButtonData[0];
					break;
				}
				Creature creature5 = new Creature(cloudColor4, enemyImage4, labelData, 3, (byte) 0, delayNum2, tubeY,
						tubeWidth, effectData[2], cursorX, (byte) effectId2, true);
				enemies.add(creature5);
			} else {
				int[] enemyOrder3 = shuffle(7);
				int[] hitValues3 = shuffle(9);
				Cloud cloud5 = new Cloud(clothImages[cloudColor4], 0, cursorX);
				clouds.add(cloud5);
				// Each creature rolls on the tier row chosen by cursorY: row 0 below steps[0], row
				// 1 below steps[1], row 2 below steps[2], and row 3 beyond. Within a row, suppose
				// tiers[t][0] is 20 and tiers[t][2] is 15. A roll of 10 makes the first type-1
				// pick, but on a later creature it falls through to type 2; 25 gives type 3 and 40
				// gives type 2.
				for (byte enemyIndex3 = 0; enemyIndex3 < enemyCount3; enemyIndex3++) {
					int enemyFlag3 = 0;
					SpriteData enemyImage5 = null;
					byte effectIndex3 = 0;
					if (cursorY < ConfigTables.steps[0]) {
						byte roll = (byte) GameUtil.nextRandom(100);
						if (roll < ConfigTables.tiers[0][0] && bigHitCount3 <= 0) {
							enemyFlag3 = 1;
							effectIndex3 = 0;
							enemyImage5 = buttonData[enemyFlag3];
							bigHitCount3++;
						} else if (roll >= ConfigTables.tiers[0][0] && roll < ConfigTables.tiers[0][0] + ConfigTables.tiers[0][2]) {
							enemyFlag3 = 3;
							effectIndex3 = 1;
							enemyImage5 = buttonData[enemyFlag3];
						} else {
							enemyFlag3 = 2;
							effectIndex3 = 0;
							enemyImage5 = buttonData[enemyFlag3];
						}
					} else if (cursorY >= ConfigTables.steps[0] && cursorY < ConfigTables.steps[1]) {
						byte roll = (byte) GameUtil.nextRandom(100);
						if (roll < ConfigTables.tiers[1][0] && bigHitCount3 <= 0) {
							enemyFlag3 = 1;
							effectIndex3 = 0;
							enemyImage5 = buttonData[enemyFlag3];
							bigHitCount3++;
						} else if (roll >= ConfigTables.tiers[1][0] && roll < ConfigTables.tiers[1][0] + ConfigTables.tiers[1][2]) {
							enemyFlag3 = 3;
							effectIndex3 = 1;
							enemyImage5 = buttonData[enemyFlag3];
						} else {
							enemyFlag3 = 2;
							effectIndex3 = 0;
							enemyImage5 = buttonData[enemyFlag3];
						}
					} else if (cursorY >= ConfigTables.steps[1] && cursorY < ConfigTables.steps[2]) {
						byte roll = (byte) GameUtil.nextRandom(100);
						if (roll < ConfigTables.tiers[2][0] && bigHitCount3 <= 0) {
							enemyFlag3 = 1;
							effectIndex3 = 0;
							enemyImage5 = buttonData[enemyFlag3];
							bigHitCount3++;
						} else if (roll >= ConfigTables.tiers[2][0] && roll < ConfigTables.tiers[2][0] + ConfigTables.tiers[2][2]) {
							enemyFlag3 = 3;
							effectIndex3 = 1;
							enemyImage5 = buttonData[enemyFlag3];
						} else {
							enemyFlag3 = 2;
							effectIndex3 = 0;
							enemyImage5 = buttonData[enemyFlag3];
						}
					} else {
						byte roll = (byte) GameUtil.nextRandom(100);
						if (roll < ConfigTables.tiers[3][0] && bigHitCount3 <= 0) {
							enemyFlag3 = 1;
							effectIndex3 = 0;
							enemyImage5 = buttonData[enemyFlag3];
							bigHitCount3++;
						} else if (roll >= ConfigTables.tiers[3][0] && roll < ConfigTables.tiers[3][0] + ConfigTables.tiers[3][2]) {
							enemyFlag3 = 3;
							effectIndex3 = 1;
							enemyImage5 = buttonData[enemyFlag3];
						} else {
							enemyFlag3 = 2;
							effectIndex3 = 0;
							enemyImage5 = buttonData[enemyFlag3];
						}
					}
					Creature creature6 = new Creature(cloudColor4, enemyImage5, labelData, enemyOrder3[enemyIndex3],
							(byte) enemyFlag3, hitValues3[enemyIndex3] + 1, tubeY, tubeWidth, effectData[effectIndex3],
							cursorX, (byte) 0, true);
					enemies.add(creature6);
				}
				// Boss spawns use the order and delay entries at enemyCount3 + 1, so that index
				// must stay below 7; other gameMode values add no boss.
				switch (gameMode) {
				default:
					return;
				case 0:
					// Mode 0 spawns one boss, on the wave where cursorY equals crazyButtonRound +
					// 1.
					if (crazyButtonRound + 1 == cursorY && crazyButtonSpawned <= 0) {
						crazyButtonSpawned = 1;
						Creature creature7 = new Creature(cloudColor4, buttonData[4], labelData, enemyOrder3[enemyCount3 + 1], (byte) 4,
								hitValues3[enemyCount3 + 1] + 1, tubeY, tubeWidth, effectData[0], cursorX, (byte) 0, true);
						enemies.add(creature7);
					}
					return;
				case 1:
					// Difficulty 1 gives every wave a boss whenever the roll is below 5, with no
					// once-guard, so bosses can repeat.
					int r2 = GameUtil.nextRandom(100);
					if (r2 >= 5) {
						return;
					}
					Creature creature8 = new Creature(cloudColor4, buttonData[4], labelData, enemyOrder3[enemyCount3 + 1], (byte) 4,
							hitValues3[enemyCount3 + 1] + 1, tubeY, tubeWidth, effectData[0], cursorX, (byte) 0, true);
					enemies.add(creature8);
					return;
				}
			}
		}
	}

	// Returns a random permutation of 0..capacity-1.
	private static int[] shuffle(int capacity) {
		// Starts from the identity and swaps each position with a random one, so the result always
		// holds every value exactly once. The byte counter and byte cast keep capacity valid only
		// up to 127.
		int[] numbers = new int[capacity];
		for (byte index = 0; index < capacity; index++) {
			numbers[index] = index;
		}
		for (int value = 0; value < capacity; value++) {
			int swap = (byte) GameUtil.nextRandom(capacity);
			if (value != swap) {
				int temp = numbers[value];
				numbers[value] = numbers[swap];
				numbers[swap] = temp;
			}
		}
		return numbers;
	}

	/**
	 * Uses a fixed x of 25 and width of 190, so the box spans x 25 to 215 whatever x and width are;
	 * y is the top and height the inner height. Corners come from a 10-pixel strip of
	 * textBoxBorderImage at source x 29 in four orientations. The edges are filled bands as thick
	 * as textBoxBorderImage is high, and a 15-pixel piece from source x 0 sits above the top at x
	 * 88.
	 */
	private void drawFrame(int x, int y, int width, int height) {
		if (tutorialLevel) {
			// Drawn before the box, so the fills cover any part of the sprite that overlaps them.
			tutorialArrowSprite.drawAt(graphics, 25, y - 10);
		}
		GraphicsUtil.fillBox(graphics, 25, y, 190, height, 93399);
		GraphicsUtil.drawImageRegionRotated(graphics, textBoxBorderImage, 25, y, 29, 0, 10, textBoxBorderImage.getHeight(), (byte) 4, Graphics.RIGHT | Graphics.BOTTOM);
		GraphicsUtil.drawImageAligned(graphics, textBoxBorderImage, 215, y, 29, 0, 10, textBoxBorderImage.getHeight(), Graphics.LEFT | Graphics.BOTTOM);
		GraphicsUtil.drawImageRegionRotated(graphics, textBoxBorderImage, 25, y + height, 29, 0, 10, textBoxBorderImage.getHeight(), (byte) 2, Graphics.RIGHT | Graphics.TOP);
		GraphicsUtil.drawImageRegionRotated(graphics, textBoxBorderImage, 215, y + height, 29, 0, 10, textBoxBorderImage.getHeight(), (byte) 6, Graphics.LEFT | Graphics.TOP);
		GraphicsUtil.fillBox(graphics, 25, y - textBoxBorderImage.getHeight(), 190, textBoxBorderImage.getHeight(), 93399);
		GraphicsUtil.fillBox(graphics, 25, y + height, 190, textBoxBorderImage.getHeight(), 93399);
		GraphicsUtil.fillBox(graphics, 25 - textBoxBorderImage.getHeight(), y, textBoxBorderImage.getHeight(), height, 93399);
		GraphicsUtil.fillBox(graphics, 215, y, textBoxBorderImage.getHeight(), height, 93399);
		GraphicsUtil.drawImageAligned(graphics, textBoxBorderImage, 88, y - textBoxBorderImage.getHeight(), 0, 0, 15, textBoxBorderImage.getHeight(), Graphics.LEFT | Graphics.BOTTOM);
	}

	/**
	 * Ignores x2 and width and uses the same 25 and 190 as drawFrame, so the text lines up with
	 * the box. scrollPos is not reset here; it keeps its old value unless clearText ran first.
	 */
	private void setText(String text, int x, int y, int width, int height) {
		textX = 25;
		this.textY = y;
		textW = 190;
		this.textH = height;
		// Only whole lines count: a height of 60 with fontHeight 15 gives 4 visible lines, and 70
		// also gives 4.
		linesVisible = (byte) (this.textH / GameCanvas.fontHeight);
		lines = GameUtil.wrapText(text, GameCanvas.font, 190);
	}

	/**
	 * Zeroes the box and scroll state and drops lines. Because drawText and handleTextBoxKey read
	 * lines.length, setText must run again before either is called.
	 */
	private void clearText() {
		textX = 0;
		textY = 0;
		textW = 0;
		textH = 0;
		scrollPos = 0;
		linesVisible = 0;
		if (lines == null) {
			return;
		}
		for (int i = 0; i < lines.length; i++) {
			lines[i] = null;
		}
		lines = null;
	}

	/**
	 * Draws one page, lines scrollPos to scrollPos + linesVisible - 1, each fontHeight below the
	 * last and clipped to the text box. Indexes past the end are skipped, so a short last page
	 * leaves blank rows.
	 */
	private void drawText() {
		graphics.setClip(textX, textY, textW, textH);
		for (int line = this.scrollPos; line < this.scrollPos + linesVisible; line++) {
			if (line < lines.length) {
				GraphicsUtil.drawOutlinedText(graphics, lines[line], textX, textY + (line - this.scrollPos) * GameCanvas.fontHeight,
						16777215, 0, 0);
			}
		}
		// Restores a full 240 by 320 clip so later drawing is not cut to the text box.
		graphics.setClip(0, 0, 240, 320);
		if (GameManager.currentMode != 5) {
			int yOffset = 0;
			// Outside mode 5, continuePromptImage bobs: on steps where stepIndex is a multiple of 5
			// it is drawn 2 pixels lower.
			if (game.stepIndex % 5 == 0) {
				yOffset = 2;
			}
			GraphicsUtil.drawImage(graphics, continuePromptImage, 120, yOffset + 288, Graphics.HCENTER | Graphics.TOP);
		}
	}

    private void handleTextBoxKey() {
        switch (keyCode) {
		case Canvas.KEY_NUM5: 
        case -5: 
            if(scrollPos < lines.length - linesVisible) {
                scrollPos += linesVisible;
                return;
            } else {
                tipReady = !tipReady;
                textBoxShown = false;
				// Finishing at stage 2 while game.unlocked[0] is false also sets selectedIndex to
				// 0 and calls loadScreen with 14.
				if (stage == 2 && !game.unlocked[0]) {
					game.selectedIndex = 0;
					loadScreen((byte) 14);
				}

                return;
            }
        }
    }

	/**
	 * Reads resourceName plus .png from the given stream through resourceLoader and decodes the
	 * bytes. resourceLoader must be set first, and Image.createImage throws
	 * IllegalArgumentException if the bytes do not form a decodable image.
	 */
	private static Image loadPng(DataInputStream input, String resourceName) {
		byte data[] = resourceLoader.readResource(input, new StringBuffer(String.valueOf(resourceName)).append(".png").toString());
		return Image.createImage(data, 0, data.length);
	}

	/**
	 * Decodes the same way, but the bytes come from the packed resource archive plus .bmi, using
	 * entry resourceName plus .png.
	 */
	private static Image loadBmi(String archive, String resourceName) {
		byte data[] = resourceLoader.readPackedResource(new StringBuffer(String.valueOf(archive)).append(".bmi").toString(),
				new StringBuffer(String.valueOf(resourceName)).append(".png").toString());
		return Image.createImage(data, 0, data.length);
	}
}
