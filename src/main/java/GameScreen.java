/*
 * Holds the state of the game's main screen: dozens of images, sprites, counters and flags, plus
 * built-in Chinese hint, shop, unlock and tutorial text. Setup goes through initialize. It builds
 * the static resource loader, stores the shared manager and reads the table file into the data
 * holder. It then loads screen 0, and only after that records whether the device reports enough
 * memory. The manager, the loader and several counters are static, so every instance reads and
 * writes the same copies.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen{

	private Graphics graphics;

    /**
     * Static and overwritten on every initialize call, so all GameScreen instances see the manager
     * passed in the most recent call.
     */
    public static GameManager gameManager;

    private TableReader tableReader;
    
    private DataHolder DataHolder;
    
    /**
     * Stays false until the last step of initialize, so loadScreen(0) always runs while this flag
     * is still false.
     */
    private boolean highMemory=false;
    
    /**
     * Static like gameManager; each initialize call replaces it with a fresh loader for every
     * instance.
     */
    private static ResourceLoader resourceLoader;
    
    private int stateTimer;
    
    private int selection;
    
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
    
    private LuoJi AoQi;
    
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
    private int[] waveCounts=new int[]{2,2,2,2,3,3,3,4,4,4,5,5,5,5,4,5,7,8,9,9};
    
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
    private String[] LAN=new String[]{"“时间静止”道具可以轻松将难剪的彩色大扣子定住，轻松剪下获得更多的分数奖励！","“大型装扣桶”道具可以让装扣桶变得更大，使扣子无法掉出扣桶，有了它剪下的扣子就不会掉到装扣桶的外面。","使用“超级剪刀道具”可以轻松将屏幕中的所有扣子（包括铁扣子）剪下，获得更多的分数！","注意“南瓜灯”纽扣，剪下后会触发神秘的超级奖励效果！","如果您是一名高手，那您就可以到“挑战模式”中比赛，上传积分与其他玩家进行PK，成为一名剪扣高手！","在“关卡模式”中，您只需要在每关的波数之内完成固定分数就可以完成关卡！","在“练习模式”中，您可以进行100秒钟的放松游戏，它不会记录你的分数，也没有失败条件，这100秒完全是属于您的！您可以随意的剪纽扣，放松一下。","左键菜单的超级大礼包购买性价比更高哦！","在“挑战模式”中，您拥有两个生命，布上有多余的扣没有剪下（铁扣子除外）则失去一个生命。您可以上传分数与其他玩家比拼!完成关卡10后开启！关卡通关可获得生命+1奖励！"};
    
    /**
     * Three shop promotions, one each for button freeze, giant scissors and the big bucket, each
     * offering 5 extra when 15 are bought.
     */
    private String[] LAN2=new String[]{"纽扣静止：让屏幕内所有的物体静止一段时间！超值促销中，购买“纽扣静止”道具15个额外赠送5个!","巨型剪刀：瞬间消灭屏幕内所有目标！超值促销中，购买“巨型剪刀”道具15个额外赠送5个！","大型装扣桶：有了它，扣子不会再掉出桶外！超值促销中，购买“大型装扣桶”道具15个额外赠送5个!"};
    
    /**
     * Messages for unlocking practice mode, unlocking challenge mode, and gaining an extra
     * challenge life after clearing the levels.
     */
    private String[] MuBMM=new String[]{"恭喜开启练习模式!","恭喜开启挑战模式!","恭喜闯关成功,挑战模式生命加1!"};
    
    /**
     * Prompt telling the player to press key 5 to continue.
     */
    private String MB_MB="5键继续游戏";
    
    /**
     * Lock notices: the first needs level 10 cleared, the second needs level 5 cleared.
     */
    private String[] GuoQ=new String[]{"完成关卡10后开启!关卡模式通关后可获得初始生命+1的奖励!","完成关卡5后开启!"};
    
    private String SuoQ="可重复获得";
    
    private String ZuiZhagZi="道具已赠送!“纽扣静止”,“巨型剪刀”,“大型装扣桶”道具各赠送2个.";
    
    /**
     * Six tutorial prompts: cut with the number keys, iron buttons need giant scissors on key 0,
     * big buttons give rewards, giant buttons need button freeze on the star key, claim rewards in
     * the shop, and the pumpkin button starts crazy mode.
     */
    private String[] QieCuo1=new String[]{"现在，按下标签中提示的数字按键来剪下纽扣~尝试一下~!","铁扣子用普通剪刀剪是会减分的~只有用巨型剪刀道具才能剪下铁扣哦~巨型剪刀可以一次性剪下所有的纽扣!(按0键使用巨型剪刀)~.","巨型扣剪下后会获得大量奖励哦!","巨型纽扣需要多次点击来剪下！不过，现在的情况很难剪下的，快使用纽扣静止道具，让它静止下来吧(按*键使用纽扣静止)~","恭喜你获得奖励啦！快去商城领取奖励吧!","南瓜头纽扣很特别哦！快剪下开启非常华丽的疯狂模式!"};
    
    /**
     * The first two entries are the text before and after a target score, read as one sentence;
     * the last two are story lines from before and after the performance.
     */
    private String[] QieCuo2=new String[]{"这一关达到目标分数","就可以过关啦!","演出明天就要开始了，但是，我的纽扣不够了，无法做出漂亮的衣服来演出……这可怎么办呀……请你快来帮帮我吧~","托你的福啦，昨天的演出很成功~但是，我的演出服脱不下来了，能不能帮忙将上面的扣子剪掉呀？"};
    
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
	gameManager=manager;
	tableReader = new TableReader();
	DataHolder = new DataHolder();
	// The field ends up holding whatever load returns for output.dat, replacing the instance
	// created on the line above.
	DataHolder=tableReader.load("output.dat");
	// Runs before the memory check, so any work here happens without highMemory set.
	this.loadScreen((byte) 0);
	// more than 6 MB of memory
	if (compat.Runtime.getRuntime().totalMemory() >> 20 > 6L) {
		highMemory = true;
	}
}

}
