/*
 * Advances one screen by a single tick, chosen by GameManager.currentMode. Most modes only step
 * the shared counter game.stepIndex, some wrapping it back to 0 once it passes 500. Mode 12
 * spreads level setup and image loading over the first twenty ticks and then calls loadScreen(3).
 * Mode 4 runs the end-of-level result sequence and grants milestone rewards. Modes 8 and 4 restart
 * any sprite animation that has stopped. Apart from ticks dropped by the modeChanged and halted
 * checks, every call ends in updateTransition, even while paused.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen
 {
	private Graphics graphics;
	public static GameManager game;
	private TableReader menu;
	private DataHolder dataTable;
	private boolean ready = false;
	private static ResourceLoader resourceLoader;
	private int phase2;
	private int timer;
	/**
	 * Tick counter run by tickCountdown in mode 16; its text change fires only on the tick it goes
	 * from 1 to 0.
	 */
	private int countdown;
	private boolean tutorial;
	private boolean tutorialArrows;
	private Image background;
	private Image panelImage;
	private Image backImage3;
	private Image dialogImageA;
	private Image bigButtonTipImage;
	private Sprite dialog;
	private Sprite dialogSpriteA;
	private boolean animating;
	private boolean canFinish;
	/**
	 * Filled with 1 through 9 during load step 4.
	 */
	private int[] indexTable;
	private int comboCount;
	private int frameCount;
	private boolean dragging;
	private boolean bonusRound;
	private int coins;
	private NumberLock board;
	private Image crazyEffImage;
	private Image frameImageA;
	private Image frameImageB;
	private Sprite[] anims;
	private Image kuangImage;
	private Image frenzyModeImage;
	private SpriteData frenzyModeData;
	private SpriteData frameData;
	private Sprite frameSprite;
	private Sprite effectSprite;
	private Image crazyNumberImage;
	private Image clothNumberImage;
	private int frame;
	private Image arrowImage;
	private Image arrowImageAlt;
	private Sprite arrowSprite;
	private Image itemImage;
	private Sprite itemSprite;
	private Sprite hintAnim;
	private Image bossImage;
	private Image attentionImage;
	private Sprite bossSprite;
	private Sprite attentionSprite;
	private int bossSpawned;
	/**
	 * -1 means this level has no bonus; otherwise a random value below levelLimits[stage].
	 */
	private int bonusIndex;
	private boolean dropping;
	private boolean isReady;
	private Sprite chaojiSprite;
	private Image giftNextImage;
	/**
	 * Number of levels left before the next reward milestone at level 5, 10 or 15.
	 */
	private int giftIndex;
	public boolean active;
	private Image combo1Image;
	private Image combo2Image;
	private Image combo1NumberImage;
	private Image combo2NumberImage;
	public static int selectedIndex;
	private Image doubleEffectImage;
	private Image doubleEffectSheet;
	private Sprite doubleEffectSprite;
	private Image iconStrip;
	private Image keyItemImage;
	private Image lineImageC;
	private Image lineImageD;
	private Image lineImageE;
	private Image bigBarrelImage;
	private Sprite chaojiEffect;
	private Sprite failPanel;
	private Sprite bigBarrelSprite;
	private byte difficulty;
	public static byte auraLevel;
	/**
	 * Row 0 of dataTable, indexed by stage to build the level intro text.
	 */
	private int[] levelScores;
	/**
	 * One bound per mode-0 stage, 20 in all, passed to GameUtil.nextRandom to pick bonusIndex;
	 * only stages 0, 3, 6, 9, 12, 15, 18 and 19 read it.
	 */
	private int[] levelLimits = {2, 2, 2, 2, 3, 3, 3, 4, 4, 4, 5, 5, 5, 5, 4, 5, 7, 8, 9, 9};
	private boolean showingResult;
	public boolean exiting;
	/**
	 * Ticks spent in the current result phase; a phase ends on the tick after the counter passes
	 * 10, about 12 ticks from 0.
	 */
	private int frameTick;
	/**
	 * Result sequence step: 0 picks the reward case, 1 shows a reward, 2 fills the progress bar, 3
	 * is the end state.
	 */
	private int phase;
	/**
	 * Width in pixels of the filled gift progress bar, capped at giftNextImage's width.
	 */
	private int barProgress;
	private boolean rewardShown;
	private boolean barFilling;
	private Image currentLevelImage;
	private Image backgroundImage;
	/**
	 * Counted down once per tick in mode 5 and held at 0.
	 */
	private byte cooldown;
	private Image leftMenuImage;
	private Image shopMenuImage;
	private Sprite bgSprite;
	private Image[] tubeImages;
	/**
	 * Tube layout set after load step 12: tubeX centres tubeImages[0] across 240 pixels, with
	 * tubeY fixed at 276.
	 */
	private int tubeX;
	private int tubeY;
	private int tubeWidth;
	private int tubeOffset;
	private Image[] clothImages;
	private Image[] buttonImages;
	private SpriteData[] buttonData;
	private Image[] bigButtonImages;
	private SpriteData[] bigButtonData;
	private Image chipImage;
	private Image chipSmallImage;
	private Image keyImageC;
	private Sprite keySprite;
	private Image timeBackImage;
	private Image comboText;
	private Image countNumberImage;
	private Image arrowStrip;
	private Image knifeImage;
	private Image labelImage;
	private Image[] effectImages;
	private Image[] labelNumberImages;
	private SpriteData knifeData;
	private SpriteData baseType;
	private SpriteData[] effectData;
	private Sprite hitEffect;
	private SpriteList effectList;
	private SpriteList enemies;
	private int poolCount;
	private SpriteList actorList;
	private Image auraImage;
	private Image beautyImage;
	private Sprite beautySprite;
	private boolean newUnlock;
	  /**
	   * Zero-based level index; the result logic compares stage + 1 against the milestones 5, 10,
	   * 15 and 20.
	   */
	  public int stage;
	  public int nextState;
	  public int gameMode;
	  /**
	   * Set to 1000 when a mode-2 level is prepared.
	   */
	  private int timeLeft;
	  /**
	   * Freezes the mode logic in update, though updateTransition still runs.
	   */
	  private boolean paused;
	  /**
	   * Stops update entirely, including updateTransition.
	   */
	  public boolean halted;
	  public int scrollOffset;

	/**
	 * Counts down one step per tick while positive. On the tick it reaches exactly 0, it replaces
	 * the on-screen text with messageTexts[0], so this happens once per run. For example, with
	 * countdown at 3 the text changes on the third call. Zero or negative values are held at 0, so
	 * later calls do nothing.
	 */
	private void tickCountdown()
	  {
	    if (this.countdown > 0)
	    {
	      this.countdown -= 1;
	      if (this.countdown == 0)
	      {
	        clearText();
	        setText(this.messageTexts[0], 25, 236, 190, 48);
	      }
	    }
	    else
	    {
	      this.countdown = 0;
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
	    if (!this.paused) {
	    switch (GameManager.currentMode)
	    {
	    case 0: 
	      // Raises substate by one every 20 ticks until it reaches 2. From 0 it becomes 1 after 20
	      // ticks and 2 after 40, then stepIndex stops moving.
	      if (game.substate < 2)
	      {
	        game.stepIndex += 1;
	        if (game.stepIndex == 20)
	        {
	          game.substate += 1;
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
	      update2();
	      break;
	    case 5: 
	      if (this.cooldown > 0) {
	        this.cooldown -= 1;
	      } else {
	        this.cooldown = 0;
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
	      for (int i1 = 0; i1 < this.actorList.size(); i1++) {
	        if (!((Ball)this.actorList.get(i1)).sprite.isPlaying()) {
	          ((Ball)this.actorList.get(i1)).sprite.setPlaying(true);
	        }
	      }
	      for (int i1 = 0; i1 < this.enemies.size(); i1++) {
	        // A creature's bubble is restarted only when its body has stopped, so a bubble that
	        // stops by itself stays stopped.
	        if (!((Creature)this.enemies.get(i1)).body.isPlaying())
	        {
	          ((Creature)this.enemies.get(i1)).body.setPlaying(true);
	          ((Creature)this.enemies.get(i1)).bubble.setPlaying(true);
	        }
	      }
	      for (int i1 = 0; i1 < this.anims.length; i1++) {
	        if (!this.anims[i1].isPlaying()) {
	          this.anims[i1].setPlaying(true);
	        }
	      }
	      // These three may be null at this point, so each is checked; hitEffect, anims,
	      // actorList, enemies and bossSprite are not.
	      if ((this.chaojiSprite != null) && 
	        (!this.chaojiSprite.isPlaying())) {
	        this.chaojiSprite.setPlaying(true);
	      }
	      if (this.board != null) {
	        for (int i1 = 0; i1 < this.board.slots.length; i1++) {
	          if (!this.board.slots[i1].isPlaying()) {
	            this.board.slots[i1].setPlaying(true);
	          }
	        }
	      }
	      if ((this.effectSprite != null) && 
	        (!this.effectSprite.isPlaying())) {
	        this.effectSprite.setPlaying(true);
	      }
	      if (!this.bossSprite.isPlaying()) {
	        this.bossSprite.setPlaying(true);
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
	      // The result sequence runs only while showingResult is set; otherwise an exiting screen
	      // just cycles stepIndex.
	      if (this.showingResult)
	      {
	        switch (this.phase)
	        {
	        case 0: 
	          if (this.frameTick > 10)
	          {
	            this.frameTick = 0;
	            // Level 5 milestone: adds to purchaseCounts[0] and saves with code 3. If effectsOn
	            // was off, it also switches it on, flags newUnlock and saves with code 1.
	            // giftIndex becomes 10 - 5 = 5 levels to the next milestone.
	            if (this.stage + 1 == 5)
	            {
	              this.phase = 1;
	              this.rewardShown = true;
	              this.giftIndex = (10 - (this.stage + 1));
	              game.purchaseCounts[0] += 1;
	              game.saveData((byte)3);
	              if (!game.effectsOn)
	              {
	                this.newUnlock = true;
	                game.effectsOn = true;
	                game.saveData((byte)1);
	              }
	            }
	            else if (this.stage + 1 == 10)
	            {
	              this.phase = 1;
	              this.rewardShown = true;
	              this.giftIndex = (15 - (1 + this.stage));
	              game.purchaseCounts[1] += 1;
	              game.saveData((byte)3);
	              if (!game.musicOn)
	              {
	                this.newUnlock = true;
	                game.musicOn = true;
	                game.saveData((byte)1);
	              }
	            }
	            else if (this.stage + 1 == 15)
	            {
	              this.phase = 1;
	              this.rewardShown = true;
	              game.purchaseCounts[2] += 1;
	              game.saveData((byte)3);
	            }
	            else if ((this.stage + 1 == 20) && (!game.hintOn))
	            {
	              this.phase = 1;
	              this.rewardShown = true;
	              game.hintOn = true;
	              game.saveData((byte)1);
	              this.newUnlock = true;
	            }
	            else if (this.stage + 1 < 5)
	            {
	              this.giftIndex = (5 - (1 + this.stage));
	              this.phase = 2;
	              this.barFilling = true;
	            }
	            else if (this.stage + 1 < 10)
	            {
	              this.giftIndex = (10 - (1 + this.stage));
	              this.phase = 2;
	              this.barFilling = true;
	            }
	            else if (this.stage + 1 < 15)
	            {
	              this.giftIndex = (15 - (1 + this.stage));
	              this.phase = 2;
	              this.barFilling = true;
	            }
	            else
	            {
	              this.phase = 3;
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
	              this.phase = 3;
	            }
	            else
	            {
	              this.phase = 2;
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
	            this.phase = 3;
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
	      else if (this.exiting)
	      {
	        if (game.stepIndex < 500) {
	          game.stepIndex += 1;
	        } else {
	          game.stepIndex = 0;
	        }
	      }
	      // Same restart loop as mode 8, covering hitEffect, balls, creatures and chaojiSprite.
	      if (!this.hitEffect.isPlaying()) {
	        this.hitEffect.setPlaying(true);
	      }
	      for (int i1 = 0; i1 < this.actorList.size(); i1++) {
	        if (!((Ball)this.actorList.get(i1)).sprite.isPlaying()) {
	          ((Ball)this.actorList.get(i1)).sprite.setPlaying(true);
	        }
	      }
	      for (int i1 = 0; i1 < this.enemies.size(); i1++) {
	        if (!((Creature)this.enemies.get(i1)).body.isPlaying())
	        {
	          ((Creature)this.enemies.get(i1)).body.setPlaying(true);
	          ((Creature)this.enemies.get(i1)).bubble.setPlaying(true);
	        }
	      }
	      if ((this.chaojiSprite != null) && 
	        (!this.chaojiSprite.isPlaying())) {
	        this.chaojiSprite.setPlaying(true);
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
	          this.effectList = new SpriteList();
	          this.actorList = new SpriteList();
	          this.anims = new Sprite[2];
	          
	          this.indexTable = new int[9];
	          for (int i1 = 0; i1 < this.indexTable.length; i1++) {
	            this.indexTable[i1] = (i1 + 1);
	          }
	          // Read before the intro text below, which indexes this array by stage.
	          this.levelScores = this.dataTable.getIntDataArray2(0);
	          if ((this.stage == 0) && (this.gameMode == 0)) {
	            this.tutorialArrows = true;
	          } else {
	            this.tutorialArrows = false;
	          }
	          this.clearText();
	          String str;
	          // Stage 0 in mode 0 is the tutorial: it adds one to purchaseCounts[0] and [1] and
	          // sets poolCount to 0 instead of 10.
	          if ((this.stage == 0) && (this.gameMode == 0))
	          {
	            this.tutorial = true;
	            str = this.levelTexts[2];
	            game.purchaseCounts[0] += 1;
	            game.purchaseCounts[1] += 1;
	            this.poolCount = 0;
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
	            this.poolCount = 10;
	            this.tutorial = false;
	          }
	          setText(str, 25, 246, 190, 48);
	          // Mode 2 starts with timeLeft 1000, mode 0 starts animating, and any other mode sets
	          // difficulty to 3 when hintOn is on and 2 otherwise.
	          if (this.gameMode == 2)
	          {
	            this.timeLeft = 1000;
	            this.animating = false;
	          }
	          else if (this.gameMode == 0)
	          {
	            this.animating = true;
	          }
	          else
	          {
	            if (game.hintOn) {
	              this.difficulty = 3;
	            } else {
	              this.difficulty = 2;
	            }
	            this.animating = false;
	          }
	          this.newUnlock = false;
	          this.canFinish = false;
	          this.timer = 0;
	          this.phase2 = 0;
	          if (this.gameMode == 0) {
	            // In mode 0, only stages 0, 3, 6, 9, 12, 15, 18 and 19 roll a bonus, using
	            // GameUtil.nextRandom(levelLimits[stage]); stage 9, for instance, uses bound 4.
	            // Other modes force stage to 0 and have no bonus.
	            if ((this.stage != 0) && (this.stage != 3) && (this.stage != 6) && (this.stage != 9) && (this.stage != 12) && (this.stage != 15) && (this.stage != 18) && (this.stage != 19)) {
	              this.bonusIndex = -1;
	            } else {
	              this.bonusIndex = GameUtil.nextRandom(this.levelLimits[this.stage]);
	            }
	          }
	          else
	          {
	            this.stage = 0;
	            this.bonusIndex = -1;
	          }
	          // Per-level counters and flags start from zero every time a level is prepared.
	          this.bossSpawned = 0;
	          
	          this.comboCount = 0;
	          this.frameCount = 0;
	          this.dragging = false;
	          this.bonusRound = false;
	          this.coins = 0;
	          
	          this.dropping = false;
	          this.isReady = false;
	          
	          // -1 is the starting value for frame at the beginning of each level.
	          this.frame = -1;
	          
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
	          DataInputStream stream = resourceLoader.openStream("sprite/res_standard_spriteimg.bmi");
	          this.attentionImage = loadPng(stream, "attetion");
	          for (int i1 = 0; i1 < 2; i1++) {
	            this.bigButtonImages[i1] = loadPng(stream, "bigbutton" + (i1 + 2));
	          }
	          for (int i1 = 0; i1 < 5; i1++) {
	            if (i1 == 4) {
	              this.buttonImages[i1] = loadPng(stream, "crazybutton");
	            } else {
	              this.buttonImages[i1] = loadPng(stream, "button" + (i1 + 1));
	            }
	          }
	          this.crazyEffImage = loadPng(stream, "crazyeff");
	          
	          this.bossImage = loadPng(stream, "damangguan");
	          
	          this.itemImage = loadPng(stream, "daoju");
	          
	          this.bigBarrelImage = loadPng(stream, "daojubigtong");
	          
	          this.lineImageD = loadPng(stream, "daojujianzi");
	          
	          this.lineImageE = loadPng(stream, "daojupause");
	          
	          this.doubleEffectSheet = loadPng(stream, "effdouble");
	          
	          this.frenzyModeImage = loadPng(stream, "fengkuangmoshi");
	          
	          this.knifeImage = loadPng(stream, "knife");
	          
	          this.kuangImage = loadPng(stream, "kuang");
	          
	          this.labelImage = loadPng(stream, "label");
	          
	          // panelImage loads only in mode 0 and dialogImageA only when tutorialArrows is set;
	          // dialog and dialogSpriteA are built below under the same conditions, so in other
	          // cases they are not created here.
	          if (this.gameMode == 0) {
	            this.panelImage = loadPng(stream, "meinv");
	          }
	          this.beautyImage = loadPng(stream, "piaoliang");
	          
	          this.shopMenuImage = loadPng(stream, "shopmenu");
	          
	          if (this.tutorialArrows) {
	            this.dialogImageA = loadPng(stream, "teacharrow");
	          }
	          // Stored out of name order: slot 1 is texiaotiekouzi and slot 2 is texiaodakouzi,
	          // which matches the effectData entries built later.
	          this.effectImages[0] = loadPng(stream, "texiao");
	          
	          this.effectImages[2] = loadPng(stream, "texiaodakouzi");
	          
	          this.effectImages[1] = loadPng(stream, "texiaotiekouzi");
	          
	          this.keyImageC = loadPng(stream, "ui_guanzi");
	          
	          this.arrowImageAlt = loadPng(stream, "zi");
	          
	          resourceLoader.closeStream(stream);
	          this.attentionSprite = new Sprite(new SpriteData("/sprite/attetion.sprite", this.attentionImage));
	          
	          this.attentionSprite.setVisible(false);
	          for (int i1 = 0; i1 < 2; i1++) {
	            this.bigButtonData[i1] = new SpriteData("/sprite/bigbutton" + (i1 + 2) + ".sprite", this.bigButtonImages[i1]);
	          }
	          for (int i1 = 0; i1 < 5; i1++) {
	            if (i1 == 4) {
	              this.buttonData[i1] = new SpriteData("/sprite/crazybutton.sprite", this.buttonImages[i1]);
	            } else {
	              this.buttonData[i1] = new SpriteData("/sprite/button" + (i1 + 1) + ".sprite", this.buttonImages[i1]);
	            }
	          }
	          // Both anims entries share the crazyeff image but each gets its own SpriteData; they
	          // are placed at x 0 and x 240, both at y 160.
	          for (int i1 = 0; i1 < this.anims.length; i1++)
	          {
	            this.anims[i1] = new Sprite(new SpriteData("/sprite/crazyeff.sprite", this.crazyEffImage));
	            this.anims[i1].setFrame(0);
	          }
	          this.anims[0].setPosition(0, 160);
	          this.anims[1].setPosition(240, 160);
	          
	          this.bossSprite = new Sprite(new SpriteData("/sprite/damangguan.sprite", this.bossImage));
	          
	          this.bossSprite.setVisible(false);
	          
	          // itemSprite and hintAnim are two separate sprites made from the same daoju image
	          // and sprite file, and both start hidden.
	          this.itemSprite = new Sprite(new SpriteData("/sprite/daoju.sprite", this.itemImage));
	          
	          this.hintAnim = new Sprite(new SpriteData("/sprite/daoju.sprite", this.itemImage));
	          
	          this.itemSprite.setVisible(false);
	          this.hintAnim.setVisible(false);
	          this.bigBarrelSprite = new Sprite(new SpriteData("/sprite/daojubigtong.sprite", this.bigBarrelImage));
	          
	          this.bigBarrelSprite.setVisible(false);
	          this.chaojiEffect = new Sprite(new SpriteData("/sprite/daojujianzi.sprite", this.lineImageD));
	          
	          this.chaojiEffect.setVisible(false);
	          this.failPanel = new Sprite(new SpriteData("/sprite/daojupause.sprite", this.lineImageE));
	          
	          this.failPanel.setVisible(false);
	          this.doubleEffectSprite = new Sprite(new SpriteData("/sprite/effdouble.sprite", this.doubleEffectSheet));
	          
	          this.doubleEffectSprite.setFrame(0);
	          this.doubleEffectSprite.setPosition(20, 250);
	          this.frenzyModeData = new SpriteData("/sprite/fengkuangmoshi.sprite", this.frenzyModeImage);
	          
	          // knifeData and frameData are kept in fields apart from the sprites made from them,
	          // so more sprites can be made from the same data.
	          this.knifeData = new SpriteData("/sprite/knife.sprite", this.knifeImage);
	          
	          this.hitEffect = new Sprite(this.knifeData);
	          
	          this.hitEffect.setVisible(false);
	          this.frameData = new SpriteData("/sprite/kuang.sprite", this.kuangImage);
	          
	          this.frameSprite = new Sprite(this.frameData);
	          
	          this.frameSprite.setVisible(false);
	          this.baseType = new SpriteData("/sprite/label.sprite", this.labelImage);
	          
	          if (this.gameMode == 0)
	          {
	            this.dialog = new Sprite(new SpriteData("/sprite/meinv.sprite", this.panelImage));
	            
	            this.dialog.setFrame(0);
	          }
	          this.beautySprite = new Sprite(new SpriteData("/sprite/piaoliang.sprite", this.beautyImage));
	          
	          this.beautySprite.setVisible(false);
	          this.bgSprite = new Sprite(new SpriteData("/sprite/shopmenu.sprite", this.shopMenuImage));
	          
	          this.bgSprite.setFrame(0);
	          // Places bgSprite so that its centre is 6 pixels up and left of the point (240,
	          // 320). For example, a 100x80 frame goes to (240 - 50 - 6, 320 - 40 - 6) = (184,
	          // 274).
	          this.bgSprite.setPosition(240 - this.bgSprite.getWidth() / 2 - 6, 320 - this.bgSprite.getHeight() / 2 - 6);
	          if (this.tutorialArrows) {
	            this.dialogSpriteA = new Sprite(new SpriteData("/sprite/teacharrow.sprite", this.dialogImageA));
	          }
	          this.effectData[0] = new SpriteData("/sprite/texiao.sprite", this.effectImages[0]);
	          
	          this.effectData[1] = new SpriteData("/sprite/texiaotiekouzi.sprite", this.effectImages[1]);
	          
	          this.effectData[2] = new SpriteData("/sprite/texiaodakouzi.sprite", this.effectImages[2]);
	          
	          this.keySprite = new Sprite(new SpriteData("/sprite/ui_guanzi.sprite", this.keyImageC));
	          
	          this.keySprite.setFrame(0);
	          // keySprite is placed at (207, 27) in mode 0 and at (22, 57) in every other mode.
	          if (this.gameMode == 0) {
	            this.keySprite.setPosition(207, 27);
	          } else {
	            this.keySprite.setPosition(22, 57);
	          }
	          this.arrowSprite = new Sprite(new SpriteData("/sprite/zi.sprite", this.arrowImageAlt));
	          
	          this.arrowSprite.setVisible(false);
	          
	          break;
	        }
	        case 12: 
	        {
	          // Second bundle, also read in full before the stream is closed.
	          DataInputStream stream = resourceLoader.openStream("image/res_standard_img.bmi");
	          this.frameImageA = loadPng(stream, "847");
	          
	          this.frameImageB = loadPng(stream, "848");
	          
	          if (this.tutorialArrows) {
	            this.bigButtonTipImage = loadPng(stream, "bigbuttontishi");
	          }
	          for (int i1 = 0; i1 < 3; i1++) {
	            this.clothImages[i1] = loadPng(stream, "cloth" + (i1 + 1));
	          }
	          this.combo1Image = loadPng(stream, "combo1");
	          
	          this.combo2Image = loadPng(stream, "combo2");
	          
	          if (this.gameMode == 0) {
	            this.currentLevelImage = loadPng(stream, "currentlevel");
	          }
	          this.iconStrip = loadPng(stream, "daoju");
	          
	          this.lineImageC = loadPng(stream, "daojueff");
	          
	          this.keyItemImage = loadPng(stream, "daojukey");
	          
	          this.auraImage = loadPng(stream, "effdiaoluo");
	          
	          this.doubleEffectImage = loadPng(stream, "effdouble");
	          
	          // Picks one of gameback1 through gameback4 at random for each level.
	          this.backgroundImage = loadPng(stream, "gameback" + (GameUtil.nextRandom(4) + 1));
	          
	          for (int i1 = 0; i1 < this.labelNumberImages.length; i1++) {
	            this.labelNumberImages[i1] = loadPng(stream, "labelnum" + (i1 + 1));
	          }
	          this.leftMenuImage = loadPng(stream, "leftmenu");
	          
	          // Some images load only when needed: life images in mode 1, numbertime and timeback
	          // in mode 2, teach only for the tutorial.
	          if (this.gameMode == 1)
	          {
	            this.chipSmallImage = loadPng(stream, "life");
	            
	            this.chipImage = loadPng(stream, "lifeui");
	            
	          }
	          this.countNumberImage = loadPng(stream, "numberboshu");
	          
	          this.clothNumberImage = loadPng(stream, "numbercloth");
	          
	          this.combo1NumberImage = loadPng(stream, "numbercombo1");
	          
	          this.combo2NumberImage = loadPng(stream, "numbercombo2");
	          
	          this.crazyNumberImage = loadPng(stream, "numbercrazy");
	          
	          this.arrowStrip = loadPng(stream, "numberscore");
	          
	          if (this.gameMode == 2) {
	            this.comboText = loadPng(stream, "numbertime");
	          }
	          this.arrowImage = loadPng(stream, "second");
	          if (this.tutorial) {
	            this.background = loadPng(stream, "teach");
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
	          resourceLoader.closeStream(stream);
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
	      else if (!this.paused)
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
	    // Runs on every tick not dropped by the modeChanged or halted checks, paused or not.
	    updateTransition();
	  }
}
