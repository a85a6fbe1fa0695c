/*
 * Advances the game by one frame: it spawns waves of enemies on a delay, moves enemies, wave
 * effects and fragments, counts enemies that leave the screen as misses, applies a finished bomb
 * to every enemy, and runs the capsule, bonus-row and bonus-stage sequence together with the tube
 * resize steps. Shared state sits in static fields (score, combo, combo flash, fever timer, miss
 * flash) and in g_game_manager, which supplies the frame counter and retry flag and receives
 * result types and sound requests. Each call first advances the frame counter. While a tip is
 * shown it only marks sprites dirty and returns. Otherwise it takes either the bonus-row branch or
 * the normal branch, then steps the flash timer and tube resize, stops finished one-shot
 * animations and clears every dirty flag last. In the tutorial, eight scripted waves replace
 * spawnWave, and mTutorialStep works as a state machine that decides when tips appear.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Play state is held in instance fields. Score, combo, combo flash, fever timer and miss flash are
 * static, so every instance shares them and they keep their values between calls.
 */
public final class GameScreen {
    private Graphics mGraphics;
    /**
     * Shared manager. update reads its frameCounter and retryMode, sets resultType before a result
     * state and asks it to play sounds by id.
     */
    public static GameManager g_game_manager;
    private Host mHost;
    private boolean m_has_been_loaded = false;
    private static ResourceLoader mResourceLoader;
    private int mTutorialStep;
    private int mTutorialTimer;
    private boolean mSuspended;
    private boolean mTutorial;
    private Image mImage;
    private boolean mTipShown;
    private boolean mTipReady;
    /**
     * Bonus ordering. Each time a capsule opens, this is replaced by the array returned from
     * shuffle(9), and then every entry is raised by one.
     */
    private int[] mBonusOrder;
    /**
     * Counts bonus batches. The bonus stage ends only after this exceeds 8 and a further 45 frames
     * pass. update only resets it to 0 and never increments it itself.
     */
    private int mBonusCount;
    /**
     * Frame counter inside the bonus stage. It drives both the gap between bonus batches and the
     * wait after the last batch.
     */
    private int mBonusTimer;
    private boolean mBonusStage;
    /**
     * True while the bonus row is on screen. During that time normal spawning, enemy movement and
     * bomb handling are skipped.
     */
    private boolean mBonusRowActive;
    /**
     * Countdown for the bonus row, started at 39. When it reaches 0 the row goes away without a
     * bonus stage.
     */
    private int mBonusRowTimer;
    private BonusRow mBonusRow;
    private Sprite[] mSprites;
    private Image mBannerImage;
    private SpriteData mBonusRowData;
    private Sprite mBonusRowSprite;
    private Sprite mBannerSprite;
    /**
     * Set to 6 when a bonus stage starts, and lowered by one each unpaused frame until it rests at
     * -1.
     */
    private int mFlashTimer;
    private Sprite mBonusStageSprite;
    private Sprite mAlertSprite;
    private Sprite mWarningSprite;
    private Sprite mBlastSprite;
    private Sprite mBossSprite;
    /**
     * Set when a bomb opens a capsule (kind 4). It is passed to every Enemy.update and
     * BattleFx.move, and cleared once the capsule animation reaches phase 6.
     */
    private boolean mCapsuleHit;
    /**
     * Set only by a bomb hitting a capsule. It makes the capsule lead straight into the bonus
     * stage and skip the bonus row.
     */
    private boolean mBonusPending;
    private boolean mBombActive;
    private boolean mItemActive;
    private boolean mHolding;
    /**
     * Item countdown in frames. While it is positive, mItemActive is left as it is; when it
     * reaches 0, mItemActive is cleared and both item images are released.
     */
    private int mItemTimer;
    /**
     * Set to 25 on every frame where the item timer is a multiple of 10, otherwise 0.
     */
    private int mItemBlink;
    private Image mBombImage;
    private Sprite mBombSprite;
    private Image mItemImage;
    private Image mItemImage2;
    private boolean mSuperTube;
    /**
     * Resize step counter for the tube. It counts down by one per frame from 6 to 0, and 0 holds.
     */
    private int mTubeStep;
    /**
     * Always equals mTubeY minus 276 at the steps set in update: 0, 8, 22 or 42.
     */
    private int mTubeOffset;
    public boolean ready;
    /**
     * Hit chain. Every bomb hit except on kind 0 raises it, and a counted miss resets it to 0.
     */
    public static int sCombo;
    /**
     * Combo highlight. Each hit sets it to 18 and it fades by 9 per frame.
     */
    public static int sComboFlash;
    /**
     * Fever frames left. It starts at 80 on every multiple of 30 combo, doubles the score for a
     * kind 3 kill and is cleared by a counted miss.
     */
    public static int sFeverTimer;
    /**
     * Latch that grants each combo milestone only once until the combo moves past it.
     */
    private boolean mComboRewarded;
    private Image mFeverImage;
    /**
     * Vertical offset of the fever image. It drops 5 per frame and wraps by one image height.
     */
    private int mFeverScroll;
    private Sprite mSparkSprite;
    private Sprite mFlashSprite;
    private Sprite mGlowSprite;
    /**
     * loc_id of the last enemy that cost a life in mode 1. Further escapes with the same loc_id
     * cost nothing.
     */
    private int mLastMissedWave;
    /**
     * Lives used only in mode 1. When they reach 0, the game ends once the miss flash is over.
     */
    private byte mLives;
    /**
     * Miss highlight. It is set to 6 on a counted miss and counts down to 0. Game over in mode 1
     * waits for it to reach 0.
     */
    public static byte sMissFlash;
    /**
     * Total waves spawned. In the tutorial it picks the scripted wave and the tip to show.
     */
    private int mWave;
    /**
     * Current round in the stage. It is compared with mStageRounds[stage] to end a mode 0 stage
     * and with Config.waveTable[1] to pick the wave limit.
     */
    private int mRound;
    private byte mRoundStep;
    /**
     * Waves spawned in the current round. It is reset to 0 when the round advances.
     */
    private int mRoundWave;
    /**
     * Score needed per stage. Reaching it when the last round ends clears the stage, and missing
     * it gives result 4.
     */
    private int[] mTargetScores;
    /**
     * Rounds per stage, indexed by stage. For example, stage 0 runs 2 rounds and stage 17 runs 8.
     */
    private int[] mStageRounds = {2, 2, 2, 2, 3, 3, 3, 4, 4, 4, 5, 5, 5, 5, 4, 5, 7, 8, 9, 9};
    private boolean mStageCleared;
    public boolean timeUp;
    public static int sScore;
    private Image[] mTubeImages;
    /**
     * Left edge of the tube. It sweeps left and right in later stages, and enemies and fragments
     * receive it each frame.
     */
    private int mTubeX;
    private int mTubeY;
    private int mTubeWidth;
    /**
     * Horizontal tube velocity. It is set to +2 or -2 whenever an edge is reached.
     */
    private int mTubeSpeed;
    private Image[] mWaveImages;
    private SpriteData[] mEnemyData;
    private SpriteData[] mBossData;
    private SpriteData mShadowData;
    private SpriteData[] mEffectData;
    private Sprite mCursorSprite;
    private SpriteList mWaves;
    private SpriteList mEnemies;
    /**
     * Frames until the next wave. Each unpaused frame lowers it by one, and a wave spawns once it
     * is 0 or less.
     */
    private int mSpawnDelay;
    private SpriteList mFragments;
    private Sprite mBreakSprite;
    public int stage;
    public int subStage;
    /**
     * Play mode. Mode 0 ends the stage after its rounds, mode 1 loses lives on misses, and mode 2
     * counts down mTimeLeft and disables the enemy alert timers.
     */
    public int mode;
    /**
     * Timed-mode clock in frames. It only counts while no item is active.
     */
    private int mTimeLeft;
    public boolean enabled;
    public int counter;

    private void update() {
        // The counter runs up to 500 and then resets to 0, so it cycles through 501 values. It
        // advances even while the game is suspended.
        if (g_game_manager.frameCounter < 500) {
            g_game_manager.frameCounter++;
        } else {
            g_game_manager.frameCounter = 0;
        }
        // While suspended, nothing but the frame counter changes this frame.
        if (!mSuspended) {
            // while a tip is shown, every sprite is frozen
            if (mTipShown) {
                // Sprites are set dirty here and the method returns. The end of every unpaused
                // frame clears those flags, so they stay set only while a tip holds the update.
                if (!mCursorSprite.isDirty()) {
                    mCursorSprite.setDirty(true);
                }
                if (!mBlastSprite.isDirty()) {
                    mBlastSprite.setDirty(true);
                }
                for (int idx = 0; idx < mFragments.size(); idx++) {
                    if (!((Fragment) mFragments.get(idx)).anim.isDirty()) {
                        ((Fragment) mFragments.get(idx)).anim.setDirty(true);
                    }
                }
                // The effect of an enemy is marked together with its anim, in step with the
                // clearing pass at the end of the method.
                for (int idx = 0; idx < mEnemies.size(); idx++) {
                    if (!((Enemy) mEnemies.get(idx)).anim.isDirty()) {
                        ((Enemy) mEnemies.get(idx)).anim.setDirty(true);
                        ((Enemy) mEnemies.get(idx)).effect.setDirty(true);
                    }
                }
                for (int idx = 0; idx < mSprites.length; idx++) {
                    if (!mSprites[idx].isDirty()) {
                        mSprites[idx].setDirty(true);
                    }
                }
                // The bomb, bonus row and banner exist only between their creation and release, so
                // each is checked for null first.
                if (mBombSprite != null && !mBombSprite.isDirty()) {
                    mBombSprite.setDirty(true);
                }
                if (mBonusRow != null) {
                    for (int idx = 0; idx < mBonusRow.sprites.length; idx++) {
                        if (!mBonusRow.sprites[idx].isDirty()) {
                            mBonusRow.sprites[idx].setDirty(true);
                        }
                    }
                }
                if (mBannerSprite != null && !mBannerSprite.isDirty()) {
                    mBannerSprite.setDirty(true);
                    return;
                }
                return;
            }
            // Bonus-row branch. Waves, enemy movement, items, combo and bombs are not stepped.
            // Only finished capsules are dropped and the row is advanced.
            if (mBonusRowActive) {
                for (int idx = 0; idx < mEnemies.size(); idx++) {
                    // A capsule (kind 4) whose animation finished at frame 0 has done its job and
                    // is removed. idx is stepped back so the next element is not skipped.
                    if (((Enemy) mEnemies.get(idx)).kind == 4 && ((Enemy) mEnemies.get(idx)).anim.getFrame() == 0 && ((Enemy) mEnemies.get(idx)).anim.isFinished()) {
                        mEnemies.removeAt(idx);
                        idx--;
                    }
                }
                if (mBonusRow != null) {
                    mBonusRow.update();
                    // The countdown runs only once the row has settled, meaning it is neither
                    // animating nor entering.
                    if (!mBonusRow.animating && !mBonusRow.entering) {
                        if (mBonusRowTimer > 0) {
                            // This branch runs only when animating is false. So in the tutorial
                            // the countdown stops at 2, and the row can end only through the y 320
                            // check below.
                            if (!mTutorial || mBonusRowTimer != 2 || mBonusRow.animating) {
                                mBonusRowTimer--;
                            }
                            // The test comes after the decrement. Starting from 39, the sprite
                            // switches to frame 1 on the frame the timer drops to 19 and stays
                            // there.
                            if (mBonusRowTimer < 20 && mBonusRowSprite.getFrame() != 1) {
                                mBonusRowSprite.setFrame(1);
                            }
                        } else {
                            // Timeout. The row is dropped without a bonus stage.
                            mBonusRowTimer = 0;
                            mBonusRowActive = false;
                            mBonusRowSprite.setRunning(false);
                            mBonusRow = null;
                        }
                    }
                }
                // The row ends early once its last sprite passes y 320, and that starts the bonus
                // stage. This check uses positions from after this frame's row update.
                if (mBonusRow != null && mBonusRow.sprites[mBonusRow.sprites.length - 1].getY() > 320) {
                    if (mTutorial) {
                        mTutorialStep = 4;
                    }
                    mBonusRowActive = false;
                    // The bonus stage begins with a 6-frame flash and the stage sprite at (120,
                    // 160). mBonusCount and mBonusTimer keep the values set when the capsule
                    // opened.
                    mBonusStage = true;
                    mBonusRow = null;
                    mBonusRowSprite.setRunning(false);
                    mFlashTimer = 6;
                    mBonusStageSprite.setRunning(true);
                    mBonusStageSprite.setFrame(0);
                    mBonusStageSprite.setPosition(120, 160);
                }
            } else {
                // Normal branch. First, capsules at frame 0 are handled before anything else is
                // stepped.
                for (int idx = 0; idx < mEnemies.size(); idx++) {
                    if (((Enemy) mEnemies.get(idx)).kind == 4 && ((Enemy) mEnemies.get(idx)).anim.getFrame() == 0) {
                        // Phase 6 of the capsule animation is where the capsule opens. The code
                        // then picks either the bonus stage or the bonus row.
                        if (((Enemy) mEnemies.get(idx)).anim.getPhase() == 6) {
                            mCapsuleHit = false;
                            // Only a bomb sets mBonusPending, so a bombed capsule skips the row
                            // and starts the bonus stage at once.
                            if (mBonusPending) {
                                mBonusPending = false;
                                mBonusStage = true;
                                mFlashTimer = 6;
                                mBonusStageSprite.setRunning(true);
                                mBonusStageSprite.setFrame(0);
                                mBonusStageSprite.setPosition(120, 160);
                                mBonusCount = 0;
                                mBonusTimer = 0;
                                // mBonusRowActive stays false on this path. The row made here is
                                // not stepped by the bonus-row branch, and only its dirty flags
                                // are cleared each frame.
                                mBonusRow = new BonusRow(mBonusRowData);
                                for (int j = 0; j < mBonusOrder.length; j++) {
                                    mBonusOrder[j] = j + 1;
                                }
                                // The result of shuffle(9) replaces the array, and every entry is
                                // then raised by one.
                                mBonusOrder = shuffle(9);
                                for (int j = 0; j < mBonusOrder.length; j++) {
                                    mBonusOrder[j]++;
                                }
                                // continue skips the removal and delay checks for this capsule on
                                // this pass.
                                continue;
                            }
                            // In the tutorial, opening the capsule normally moves to step 3 and
                            // restarts the tip timer, so the wave 7 tip about the row can follow.
                            if (mTutorial) {
                                mTutorialStep = 3;
                                mTutorialTimer = 0;
                            }
                            mBonusRowActive = true;
                            // The row gets 39 frames once it settles. See the countdown in the
                            // bonus-row branch.
                            mBonusRowTimer = 39;
                            mBonusRowSprite.setRunning(true);
                            mBonusRowSprite.setFrame(0);
                            mBonusRowSprite.setPosition(120, 160);
                            mBonusCount = 0;
                            mBonusTimer = 0;
                            mBonusRow = new BonusRow(mBonusRowData);
                            for (int j = 0; j < mBonusOrder.length; j++) {
                                mBonusOrder[j] = j + 1;
                            }
                            mBonusOrder = shuffle(9);
                            for (int j = 0; j < mBonusOrder.length; j++) {
                                mBonusOrder[j]++;
                            }
                            continue;
                        }
                        // A capsule whose animation has finished is removed. One still playing
                        // keeps the spawn delay pinned.
                        if (((Enemy) mEnemies.get(idx)).anim.isFinished()) {
                            mEnemies.removeAt(idx);
                            idx--;
                        } else if (mRound != mStageRounds[stage] || (mRound < Config.waveTable[1][0] ? mRoundWave <= Config.waveTable[0][0]
                                : mRound < Config.waveTable[1][1] ? mRoundWave <= Config.waveTable[0][1] : mRound < Config.waveTable[1][2] ? mRoundWave <= Config.waveTable[0][2] : mRoundWave <= Config.waveTable[0][2])) {
                            // While a capsule plays, the next wave is held off by resetting the
                            // delay to 20 each frame. The hold is skipped only when this is the
                            // stage's final round and its wave count is past the limit for that
                            // round's tier. For example, with mRound equal to mStageRounds[stage]
                            // and mRoundWave above the limit, the delay is left to run down.
                            mSpawnDelay = 20;
                        }
                    }
                }
                // Item countdown. It runs only in the normal branch, so a bonus row freezes it.
                if (mItemTimer > 0) {
                    // In the tutorial, on wave 7 before step 3, the timer holds at 2, which keeps
                    // the item alive until the capsule part is reached.
                    if (!mTutorial || mItemTimer > 2 || mWave != 7 || mTutorialStep >= 3) {
                        mItemTimer--;
                    }
                    // The check comes after the decrement. A timer that starts at 45 gives blink
                    // frames at 40, 30, 20, 10 and 0.
                    if (mItemTimer % 10 == 0) {
                        mItemBlink = 25;
                    } else {
                        mItemBlink = 0;
                    }
                } else {
                    // When the timer is at 0, the item is cleared and its images released on every
                    // such frame, not only the first.
                    mItemActive = false;
                    mItemImage = null;
                    mItemImage2 = null;
                    mItemBlink = 0;
                }
                // A hit sets the flash to 18, which fades 18, 9, 0. Any value that is not a
                // multiple of 9 can go negative for one frame before it is clamped here.
                if (sComboFlash > 0) {
                    sComboFlash -= 9;
                } else {
                    sComboFlash = 0;
                }
                // combo rewards: bonus score at 10, fever every 30
                if (!mComboRewarded) {
                    // Reaching exactly 10 adds 10 to the score once.
                    if (sCombo == 10) {
                        sScore += 10;
                        mComboRewarded = true;
                    }
                    // The sCombo > 0 guard keeps a reset combo from triggering fever. Fever starts
                    // at 30, 60, 90 and so on.
                    if (sCombo > 0 && sCombo % 30 == 0) {
                        sFeverTimer = 80;
                        mComboRewarded = true;
                    }
                } else if (sCombo % 10 == 1) {
                    // The latch reopens at 11, 21, 31 and so on. For example, 30 gives fever and
                    // latches, 31 reopens it, 40 gives nothing and 60 gives fever again. After a
                    // miss resets the combo to 0, the latch stays set until the combo reaches 1.
                    mComboRewarded = false;
                }
                if (sFeverTimer > 0) {
                    sFeverTimer--;
                    // With an image height of 40, the scroll goes 0, -5, ..., -40, then wraps to
                    // -5. That keeps it within one image height of 0.
                    if (mFeverScroll - 5 < -mFeverImage.getHeight()) {
                        mFeverScroll += mFeverImage.getHeight();
                    }
                    mFeverScroll -= 5;
                }
                // In timed mode the clock pauses while an item is active. At 0, timeUp is set and
                // the same state 4 is entered as for a cleared stage.
                if (mode == 2 && !mItemActive) {
                    if (mTimeLeft > 0) {
                        mTimeLeft--;
                    } else {
                        timeUp = true;
                        setState((byte) 4);
                    }
                }
                // The tube sweeps only from stage Config.stageThresholds[2] on, or in mode 2, and
                // not while an item, hold or bomb is active.
                if (!mItemActive && !mHolding && !mBombActive && (stage >= Config.stageThresholds[2] || mode == 2)) {
                    // It moves 2 pixels per frame and reverses at the edges. With a width of 120,
                    // x bounces between 0 and 120, and it can pass an edge by one step before
                    // reversing.
                    mTubeX += mTubeSpeed;
                    if (mTubeX <= 0) {
                        mTubeSpeed = 2;
                    } else if (mTubeX + mTubeWidth >= 240) {
                        mTubeSpeed = -2;
                    }
                }
                // The tutorial uses the scripted waves below instead of spawnWave. Tips and
                // tutorial steps decide when the delay runs.
                if (mTutorial) {
                    // A wave spawns only at step 0 with the delay expired, and only while fewer
                    // than 8 waves have come.
                    if (mSpawnDelay <= 0 && mTutorialStep == 0 && mWave < 8) {
                        mRoundWave++;
                        // Config.waveTable[1][k] gives the round bounds of each tier and
                        // Config.waveTable[0][k] gives that tier's wave limit. Example with a
                        // limit of 5: waves 1 to 4 wait 30 frames plus GameUtil.nextRandom(5),
                        // wave 5 waits 65 plus it, and wave 6 advances the round and resets
                        // mRoundWave to 0. A wave still spawns on that call.
                        if (mRound < Config.waveTable[1][0]) {
                            if (mRoundWave == Config.waveTable[0][0]) {
                                mSpawnDelay = GameUtil.nextRandom(5) + 65;
                            } else if (mRoundWave <= Config.waveTable[0][0]) {
                                mSpawnDelay = GameUtil.nextRandom(5) + 30;
                            } else {
                                mRound++;
                                mRoundWave = 0;
                                mRoundStep = 0;
                                mSpawnDelay = GameUtil.nextRandom(5) + 30;
                            }
                        } else if (mRound < Config.waveTable[1][1]) {
                            if (mRoundWave == Config.waveTable[0][1]) {
                                mSpawnDelay = GameUtil.nextRandom(5) + 65;
                            } else if (mRoundWave <= Config.waveTable[0][1]) {
                                mSpawnDelay = GameUtil.nextRandom(5) + 30;
                            } else {
                                mRound++;
                                mRoundWave = 0;
                                mRoundStep = 0;
                                mSpawnDelay = GameUtil.nextRandom(5) + 30;
                            }
                        } else if (mRound < Config.waveTable[1][2]) {
                            if (mRoundWave == Config.waveTable[0][2]) {
                                mSpawnDelay = GameUtil.nextRandom(5) + 65;
                            } else if (mRoundWave <= Config.waveTable[0][2]) {
                                mSpawnDelay = GameUtil.nextRandom(5) + 30;
                            } else {
                                mRound++;
                                mRoundWave = 0;
                                mRoundStep = 0;
                                mSpawnDelay = GameUtil.nextRandom(5) + 30;
                            }
                        } else if (mRoundWave == Config.waveTable[0][2]) {
                            mSpawnDelay = GameUtil.nextRandom(5) + 65;
                        } else {
                            if (mRoundWave > Config.waveTable[0][2]) {
                                mRound++;
                                mRoundWave = 0;
                                mRoundStep = 0;
                            }
                            mSpawnDelay = GameUtil.nextRandom(5) + 30;
                        }
                        GameScreen screen = this;
                        // mWave is raised before the wave is built. It selects the scripted case
                        // and is handed to the BattleFx and to every enemy.
                        mWave++;
                        // One random wave type is chosen for the whole wave. It picks the BattleFx
                        // image and is passed to every enemy of the wave.
                        byte waveType = (byte) GameUtil.nextRandom(3);
                        BattleFx wave = new BattleFx(screen.mWaveImages[waveType], 0, screen.mWave);
                        screen.mWaves.add(wave);
                        // Lets only the first enemy of waves 5 and 6 use mEnemyData[1]. The rest
                        // use mEnemyData[2].
                        byte smallCount = 0;
                        int unusedIndex = 0;
                        // Each enemy takes the entry at its own index in these shuffled arrays.
                        // The row values are raised by one.
                        int[] lanes = shuffle(7);
                        int[] rows = shuffle(9);
                        // scripted tutorial waves
                        switch (screen.mWave) {
                            case 1:
                                {
                                    // Wave 1 is a single enemy at a fixed spot, so the first tip
                                    // always shows the same setup.
                                    Enemy enemy = new Enemy(waveType, screen.mEnemyData[2], screen.mShadowData, 3, (byte) 2, 2, screen.mTubeY, screen.mTubeWidth, screen.mEffectData[0], screen.mWave,
                                            (byte) 0, true);
                                    screen.mEnemies.add(enemy);
                                    break;
                                }
                            case 2:
                                {
                                    // Waves 2 and 3 get 2 plus GameUtil.nextRandom(1) enemies at
                                    // shuffled positions.
                                    byte count = (byte) (GameUtil.nextRandom(1) + 2);
                                    for (byte n = 0; n < count; n++) {
                                        Enemy enemy = new Enemy(waveType, screen.mEnemyData[2], screen.mShadowData, lanes[n], (byte) 2, rows[n] + 1, screen.mTubeY, screen.mTubeWidth,
                                                screen.mEffectData[0], screen.mWave, (byte) 0, true);
                                        screen.mEnemies.add(enemy);
                                    }
                                    break;
                                }
                            case 3:
                                {
                                    byte count = (byte) (GameUtil.nextRandom(1) + 2);
                                    for (byte n = 0; n < count; n++) {
                                        Enemy enemy = new Enemy(waveType, screen.mEnemyData[2], screen.mShadowData, lanes[n], (byte) 2, rows[n] + 1, screen.mTubeY, screen.mTubeWidth,
                                                screen.mEffectData[0], screen.mWave, (byte) 0, true);
                                        screen.mEnemies.add(enemy);
                                    }
                                    break;
                                }
                            case 4:
                                // Wave 4 is a fixed formation of four: a mEnemyData[3] enemy at 3,
                                // mEnemyData[2] enemies at 0 and 6, and a mEnemyData[1] enemy at
                                // 4.
                                for (int j = 0; j < 4; j++) {
                                    switch (j) {
                                        case 0:
                                            {
                                                Enemy enemy = new Enemy(waveType, screen.mEnemyData[3], screen.mShadowData, 3, (byte) 3, 8, screen.mTubeY, screen.mTubeWidth,
                                                        screen.mEffectData[1], screen.mWave, (byte) 0, true);
                                                screen.mEnemies.add(enemy);
                                                break;
                                            }
                                        case 1:
                                            {
                                                Enemy enemy = new Enemy(waveType, screen.mEnemyData[2], screen.mShadowData, 0, (byte) 2, 2, screen.mTubeY, screen.mTubeWidth,
                                                        screen.mEffectData[0], screen.mWave, (byte) 0, true);
                                                screen.mEnemies.add(enemy);
                                                break;
                                            }
                                        case 2:
                                            {
                                                Enemy enemy = new Enemy(waveType, screen.mEnemyData[2], screen.mShadowData, 6, (byte) 2, 4, screen.mTubeY, screen.mTubeWidth,
                                                        screen.mEffectData[0], screen.mWave, (byte) 0, true);
                                                screen.mEnemies.add(enemy);
                                                break;
                                            }
                                        default:
                                            {
                                                Enemy enemy = new Enemy(waveType, screen.mEnemyData[1], screen.mShadowData, 4, (byte) 1, 6, screen.mTubeY, screen.mTubeWidth,
                                                        screen.mEffectData[0], screen.mWave, (byte) 0, true);
                                                screen.mEnemies.add(enemy);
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
                                        Enemy enemy = new Enemy(waveType, screen.mEnemyData[dataIndex], screen.mShadowData, lanes[n], (byte) dataIndex, rows[n] + 1, screen.mTubeY, screen.mTubeWidth,
                                                screen.mEffectData[0], screen.mWave, (byte) 0, true);
                                        screen.mEnemies.add(enemy);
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
                                        Enemy enemy = new Enemy(waveType, screen.mEnemyData[dataIndex], screen.mShadowData, lanes[n], (byte) dataIndex, rows[n] + 1, screen.mTubeY, screen.mTubeWidth,
                                                screen.mEffectData[0], screen.mWave, (byte) 0, true);
                                        screen.mEnemies.add(enemy);
                                    }
                                    break;
                                }
                            case 7:
                                {
                                    // Wave 7 is a single enemy built from mBossData[1] with effect
                                    // 2, and it starts the boss sprite from frame 0.
                                    SpriteData bossData = screen.mBossData[1];
                                    Enemy enemy = new Enemy(waveType, bossData, screen.mShadowData, 3, (byte) 0, 4, screen.mTubeY, screen.mTubeWidth, screen.mEffectData[2], screen.mWave, (byte) 3,
                                            true);
                                    screen.mEnemies.add(enemy);
                                    screen.mBossSprite.setRunning(true);
                                    screen.mBossSprite.setFrame(0);
                                    break;
                                }
                            case 8:
                                {
                                    // Wave 8 adds its usual enemies, then one mEnemyData[4] enemy
                                    // at lanes[count + 1] and rows[count + 1].
                                    byte count = (byte) (GameUtil.nextRandom(1) + 2);
                                    for (byte n = 0; n < count; n++) {
                                        Enemy enemy = new Enemy(waveType, screen.mEnemyData[2], screen.mShadowData, lanes[n], (byte) 2, rows[n] + 1, screen.mTubeY, screen.mTubeWidth,
                                                screen.mEffectData[0], screen.mWave, (byte) 0, true);
                                        screen.mEnemies.add(enemy);
                                    }
                                    Enemy enemy = new Enemy(waveType, screen.mEnemyData[4], screen.mShadowData, lanes[count + 1], (byte) 4, rows[count + 1] + 1, screen.mTubeY,
                                            screen.mTubeWidth, screen.mEffectData[0], screen.mWave, (byte) 0, true);
                                    screen.mEnemies.add(enemy);
                                    break;
                                }
                            default:
                                break;
                        }
                        // The step goes from 0 to 1. Waves 1, 4, 7 and 8 then wait for their tip,
                        // and the others are moved to step 2 on the next frame.
                        screen.mTutorialStep++;
                        g_game_manager.playSound((byte) 1);
                    } else if (mWave != 1 && mWave != 4 && mWave != 7 && mWave != 8) {
                        mTutorialStep = 2;
                        mSpawnDelay--;
                        if (mSpawnDelay <= 0) {
                            mTutorialStep = 0;
                        }
                    } else if (mTutorialStep != 1) {
                        // Step 2 on wave 7 waits until the item ends and 12 more frames pass, then
                        // shows tipTexts[3] if mTipReady was set.
                        if (mTutorialStep == 2) {
                            if (mWave == 7) {
                                if (!mItemActive) {
                                    if (mTutorialTimer <= 12) {
                                        mTutorialTimer++;
                                    } else if (mTipReady && !mTipShown) {
                                        mTipShown = true;
                                        clearText();
                                        setText(tipTexts[3], 25, 246, 190, 48);
                                    }
                                }
                            } else if (mWave != 8) {
                                mSpawnDelay--;
                                if (mSpawnDelay <= 0) {
                                    mTutorialStep = 0;
                                }
                            }
                        } else if (mTutorialStep == 3) {
                            // Step 3 is set when the capsule opens. On wave 7 the timer counts to
                            // 12, which sets mTipReady, and on the next frame past 12 it shows
                            // tipTexts[4].
                            if (mWave == 7) {
                                if (mTutorialTimer <= 12) {
                                    if (mTutorialTimer == 12) {
                                        mTipReady = true;
                                    }
                                    mTutorialTimer++;
                                } else if (mTipReady && !mTipShown) {
                                    mTipShown = true;
                                    clearText();
                                    setText(tipTexts[4], 25, 246, 190, 48);
                                }
                            }
                        } else if (mTutorialStep == 5) {
                            // Step 5 is a final countdown. On wave 7 it returns to step 0 to spawn
                            // wave 8, and on wave 8 it ends the tutorial.
                            if (mWave == 7) {
                                mSpawnDelay--;
                                if (mSpawnDelay <= 0) {
                                    mTutorialStep = 0;
                                    // In retry mode the tip timer is reset so that enemies move
                                    // again for wave 8.
                                    if (g_game_manager.retryMode) {
                                        mTutorialTimer = 0;
                                    }
                                }
                            } else if (mWave == 8) {
                                mSpawnDelay--;
                                if (mSpawnDelay <= 0) {
                                    // With mTutorial false, the normal branch takes over on the
                                    // next frame, using the round and wave counts built up so far.
                                    mTutorial = false;
                                }
                            }
                        } else if (mTutorialStep == 4) {
                            // Step 4 on wave 8 runs the same bonus stage as normal play. When it
                            // ends it sets the delay to 0, goes to step 5 and advances the round.
                            if (mWave == 8) {
                                if (!mItemActive && !mBombActive && mBonusStage) {
                                    for (int idx = 0; idx < mEnemies.size(); idx++) {
                                        if (((Enemy) mEnemies.get(idx)).kind == 4 && ((Enemy) mEnemies.get(idx)).anim.getFrame() == 0
                                                && ((Enemy) mEnemies.get(idx)).anim.isFinished()) {
                                            mEnemies.removeAt(idx);
                                            idx--;
                                        }
                                    }
                                    if (mBonusStageSprite.isRunning()) {
                                        if (mBonusStageSprite.isFinished()) {
                                            mBonusStageSprite.setRunning(false);
                                        }
                                    } else {
                                        mBonusTimer++;
                                        if (mBonusCount > 8) {
                                            if (mBonusTimer > 45) {
                                                mBonusCount = 0;
                                                mBonusStage = false;
                                                mSpawnDelay = 0;
                                                if (mTutorial) {
                                                    mTutorialStep = 5;
                                                    mRound++;
                                                }
                                            }
                                        } else if (mBonusTimer > 15) {
                                            spawnBonusEnemies();
                                            g_game_manager.playSound((byte) 1);
                                            mBonusTimer = 0;
                                        }
                                    }
                                }
                            } else if (mWave == 7) {
                                // Step 4 on wave 7: outside retry the timer stops at 13 and waits.
                                // In retry it moves on to step 5 once the timer passes 12.
                                if (!g_game_manager.retryMode) {
                                    if (mTutorialTimer <= 12) {
                                        mTutorialTimer++;
                                    }
                                } else if (mTutorialTimer <= 12) {
                                    mTutorialTimer++;
                                } else {
                                    mTutorialStep = 5;
                                    mTutorialTimer = 0;
                                }
                            }
                        }
                    } else if (mTutorialTimer > 12) {
                        if (mTipReady && !mTipShown) {
                            mTipShown = true;
                            clearText();
                            String text = null;
                            // Only waves 1, 4, 7 and 8 reach step 1, so this switch always assigns
                            // a text.
                            switch (mWave) {
                                case 1:
                                    text = tipTexts[0];
                                    break;
                                case 4:
                                    text = tipTexts[1];
                                    break;
                                case 7:
                                    text = tipTexts[2];
                                    break;
                                case 8:
                                    text = tipTexts[5];
                                    break;
                                default:
                                    break;
                            }
                            setText(text, 25, 246, 190, 48);
                        }
                    } else {
                        mTutorialTimer++;
                        mSpawnDelay--;
                    }
                } else if (!mItemActive && !mBombActive) {
                    // Bonus stage: once the intro sprite finishes, a batch spawns each time the
                    // timer passes 15, which is every 16th frame. After mBonusCount exceeds 8, the
                    // timer must pass 45 more frames, and then play resumes with a 10-frame delay.
                    if (mBonusStage) {
                        for (int idx = 0; idx < mEnemies.size(); idx++) {
                            // Finished capsules are cleared here as well, since the branch that
                            // removes them is not reached during the bonus stage.
                            if (((Enemy) mEnemies.get(idx)).kind == 4 && ((Enemy) mEnemies.get(idx)).anim.getFrame() == 0 && ((Enemy) mEnemies.get(idx)).anim.isFinished()) {
                                mEnemies.removeAt(idx);
                                idx--;
                            }
                        }
                        if (mBonusStageSprite.isRunning()) {
                            if (mBonusStageSprite.isFinished()) {
                                mBonusStageSprite.setRunning(false);
                            }
                        } else {
                            mBonusTimer++;
                            if (mBonusCount > 8) {
                                if (mBonusTimer > 45) {
                                    mBonusCount = 0;
                                    mBonusStage = false;
                                    mSpawnDelay = 10;
                                }
                            } else if (mBonusTimer > 15) {
                                spawnBonusEnemies();
                                g_game_manager.playSound((byte) 1);
                                mBonusTimer = 0;
                            }
                        }
                    } else if (mSpawnDelay <= 0) {
                        // Same round bookkeeping as in the tutorial branch, using the same tier
                        // bounds and limits.
                        mRoundWave++;
                        if (mRound < Config.waveTable[1][0]) {
                            if (mRoundWave == Config.waveTable[0][0]) {
                                mSpawnDelay = GameUtil.nextRandom(5) + 65;
                            } else if (mRoundWave <= Config.waveTable[0][0]) {
                                mSpawnDelay = GameUtil.nextRandom(5) + 30;
                            } else {
                                mRound++;
                                mRoundWave = 0;
                                mRoundStep = 0;
                                mSpawnDelay = GameUtil.nextRandom(5) + 30;
                            }
                        } else if (mRound < Config.waveTable[1][1]) {
                            if (mRoundWave == Config.waveTable[0][1]) {
                                mSpawnDelay = GameUtil.nextRandom(5) + 65;
                            } else if (mRoundWave <= Config.waveTable[0][1]) {
                                mSpawnDelay = GameUtil.nextRandom(5) + 30;
                            } else {
                                mRound++;
                                mRoundWave = 0;
                                mRoundStep = 0;
                                mSpawnDelay = GameUtil.nextRandom(5) + 30;
                            }
                        } else if (mRound < Config.waveTable[1][2]) {
                            if (mRoundWave == Config.waveTable[0][2]) {
                                mSpawnDelay = GameUtil.nextRandom(5) + 65;
                            } else if (mRoundWave <= Config.waveTable[0][2]) {
                                mSpawnDelay = GameUtil.nextRandom(5) + 30;
                            } else {
                                mRound++;
                                mRoundWave = 0;
                                mRoundStep = 0;
                                mSpawnDelay = GameUtil.nextRandom(5) + 30;
                            }
                        } else if (mRoundWave == Config.waveTable[0][2]) {
                            mSpawnDelay = GameUtil.nextRandom(5) + 65;
                        } else {
                            if (mRoundWave > Config.waveTable[0][2]) {
                                mRound++;
                                mRoundWave = 0;
                                mRoundStep = 0;
                            }
                            mSpawnDelay = GameUtil.nextRandom(5) + 30;
                        }
                        // In mode 0 the stage ends when a round past mStageRounds[stage] begins.
                        // For stage 0 (2 rounds), mRound becoming 3 is set back to 2. The stage is
                        // cleared if the score reaches mTargetScores[0]; otherwise resultType 4
                        // and state 14 follow.
                        if (mode == 0) {
                            if (mRound > mStageRounds[stage]) {
                                mRound--;
                                if (sScore >= mTargetScores[stage]) {
                                    mStageCleared = true;
                                    setState((byte) 4);
                                } else {
                                    g_game_manager.resultType = 4;
                                    setState((byte) 14);
                                }
                            } else {
                                spawnWave();
                                g_game_manager.playSound((byte) 1);
                            }
                        } else {
                            // Other modes spawn waves without a round limit.
                            spawnWave();
                            g_game_manager.playSound((byte) 1);
                        }
                    } else {
                        mSpawnDelay--;
                    }
                }
                // The miss flash counts down to 0 and then stays there.
                if (sMissFlash > 0) {
                    sMissFlash--;
                } else {
                    sMissFlash = 0;
                }
                // Enemies and wave effects move only while the tip timer is at most 12, so a
                // tutorial step that lets it pass 12 freezes them.
                if (mTutorialTimer <= 12) {
                    for (int idx = 0; idx < mEnemies.size(); idx++) {
                        ((Enemy) mEnemies.get(idx)).update(mTubeX, mItemActive, mBombActive, mSuperTube, mCapsuleHit);
                        // The countdown on kind 3 enemies starts the alert sprite at (120, 22)
                        // when it reaches 0, unless the alert is already running. Mode 2 skips
                        // this.
                        if (((Enemy) mEnemies.get(idx)).kind == 3 && mode != 2) {
                            if (((Enemy) mEnemies.get(idx)).cool_left > 0) {
                                ((Enemy) mEnemies.get(idx)).cool_left--;
                                if (((Enemy) mEnemies.get(idx)).cool_left == 0 && !mAlertSprite.isRunning()) {
                                    mAlertSprite.setRunning(true);
                                    mAlertSprite.setFrame(0);
                                    mAlertSprite.setPosition(120, 22);
                                }
                            }
                        } else if (((Enemy) mEnemies.get(idx)).kind == 0 && mode != 2 && ((Enemy) mEnemies.get(idx)).cool_left > 0) {
                            ((Enemy) mEnemies.get(idx)).cool_left--;
                            // The same countdown on kind 0 enemies starts the warning sprite on
                            // frame 1 at (90, 22).
                            if (((Enemy) mEnemies.get(idx)).cool_left == 0 && !mWarningSprite.isRunning()) {
                                mWarningSprite.setRunning(true);
                                mWarningSprite.setFrame(1);
                                mWarningSprite.setPosition(90, 22);
                            }
                        }
                        // an enemy that leaves the screen alive counts as a miss
                        if (((Enemy) mEnemies.get(idx)).anim.getY() > 382 || ((Enemy) mEnemies.get(idx)).anim.getX() > 240 + ((Enemy) mEnemies.get(idx)).anim.getWidth() / 2) {
                            // Only live, non-kind-3 enemies count as a miss. In mode 1,
                            // mLastMissedWave lets only the first escapee with a given loc_id cost
                            // a life. In other modes every counted escape resets the combo and
                            // fever.
                            if (!((Enemy) mEnemies.get(idx)).dead && ((Enemy) mEnemies.get(idx)).kind != 3 && ((Enemy) mEnemies.get(idx)).loc_id != mLastMissedWave) {
                                if (mode == 1) {
                                    mLastMissedWave = ((Enemy) mEnemies.get(idx)).loc_id;
                                    mLives--;
                                }
                                sMissFlash = 6;
                                sCombo = 0;
                                sFeverTimer = 0;
                            }
                            // An escaping enemy is removed whether or not it counted as a miss.
                            mEnemies.removeAt(idx);
                            idx--;
                        }
                    }
                    for (int idx = 0; idx < mWaves.size(); idx++) {
                        ((BattleFx) mWaves.get(idx)).move(mItemActive, mBombActive, mSuperTube, mCapsuleHit);
                        // Wave effects are dropped once they pass y 520.
                        if (((BattleFx) mWaves.get(idx)).y_pos > 520) {
                            mWaves.removeAt(idx);
                            idx--;
                        }
                    }
                }
                // Game over waits for the miss flash to finish and reports the same result, 4 with
                // state 14, as a failed stage.
                if (mode == 1 && mLives == 0 && sMissFlash == 0) {
                    g_game_manager.resultType = 4;
                    setState((byte) 14);
                }
                if (mBombActive) {
                    // A bomb acts only when its animation finishes. Until then, spawning, item
                    // timing and the tube sweep stay paused.
                    if (mBombSprite.isFinished()) {
                        // the bomb hits every enemy on screen
                        for (int idx = 0; idx < mEnemies.size(); idx++) {
                            switch (((Enemy) mEnemies.get(idx)).kind) {
                                // Kind 0 is not marked dead. Its animation stops and it bursts
                                // into fragments, and the effect frame set below lets the removal
                                // sweep drop it later.
                                case 0:
                                    {
                                        mBreakSprite.setRunning(true);
                                        mBreakSprite.setFrame(0);
                                        mBreakSprite.setPosition(((Enemy) mEnemies.get(idx)).anim.getX(), ((Enemy) mEnemies.get(idx)).anim.getY());
                                        ((Enemy) mEnemies.get(idx)).anim.setRunning(false);
                                        byte fragmentCount = 0;
                                        int dataIndex = 0;
                                        int fragmentType = 0;
                                        // Tier sets the burst. Tier 1 gives 5 plus
                                        // GameUtil.nextRandom(5) fragments, tier 2 gives 15 plus
                                        // GameUtil.nextRandom(5), and tier 3 gives 20 plus
                                        // GameUtil.nextRandom(10) and also fires the blast sprite.
                                        // Any other tier gives none.
                                        switch (((Enemy) mEnemies.get(idx)).tier) {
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
                                                mBlastSprite.setRunning(true);
                                                mBlastSprite.setFrame(0);
                                                break;
                                            default:
                                                break;
                                        }
                                        for (byte n = 0; n < fragmentCount; n++) {
                                            // Each fragment starts at the broken enemy's position
                                            // and gets the current tube width and y.
                                            Fragment fragment = new Fragment(mEnemyData[dataIndex], mTubeWidth, mTubeY, ((Enemy) mEnemies.get(idx)).anim.getX(), ((Enemy) mEnemies.get(idx)).anim.getY(),
                                                    fragmentType);
                                            mFragments.add(fragment);
                                        }
                                        g_game_manager.playSound((byte) 2);
                                        break;
                                    }
                                case 1:
                                    ((Enemy) mEnemies.get(idx)).hits += 2;
                                    if (((Enemy) mEnemies.get(idx)).hits < 2) {
                                        ((Enemy) mEnemies.get(idx)).hitState = 1;
                                    } else {
                                        if (((Enemy) mEnemies.get(idx)).anim.getFrame() < 2) {
                                            ((Enemy) mEnemies.get(idx)).anim.setFrame(((Enemy) mEnemies.get(idx)).anim.getFrame() + 2);
                                        }
                                        ((Enemy) mEnemies.get(idx)).dead = true;
                                    }
                                    sCombo++;
                                    sComboFlash = 18;
                                    break;
                                case 2:
                                    // Kind 2 dies at once, and its frame is shifted by three if
                                    // not already shifted.
                                    if (((Enemy) mEnemies.get(idx)).anim.getFrame() < 3) {
                                        ((Enemy) mEnemies.get(idx)).anim.setFrame(((Enemy) mEnemies.get(idx)).anim.getFrame() + 3);
                                    }
                                    ((Enemy) mEnemies.get(idx)).hitState = 2;
                                    ((Enemy) mEnemies.get(idx)).dead = true;
                                    sCombo++;
                                    sComboFlash = 18;
                                    break;
                                case 3:
                                    ((Enemy) mEnemies.get(idx)).hitState = 3;
                                    ((Enemy) mEnemies.get(idx)).dead = true;
                                    ((Enemy) mEnemies.get(idx)).anim.setRunning(false);
                                    // Kind 3 scores 10, or 20 during fever.
                                    if (sFeverTimer > 0) {
                                        sScore += 20;
                                    } else {
                                        sScore += 10;
                                    }
                                    sCombo++;
                                    sComboFlash = 18;
                                    break;
                                case 4:
                                    ((Enemy) mEnemies.get(idx)).hitState = 4;
                                    ((Enemy) mEnemies.get(idx)).dead = true;
                                    ((Enemy) mEnemies.get(idx)).anim.setFrame(0);
                                    mCapsuleHit = true;
                                    mBonusPending = true;
                                    sCombo++;
                                    sComboFlash = 18;
                                    break;
                                default:
                                    break;
                            }
                            ((Enemy) mEnemies.get(idx)).effect.setRunning(true);
                            // Kinds 0 and 3 get effect frame 1, which the sweep below uses to
                            // remove them once the effect finishes. Other kinds stay in the list.
                            if (((Enemy) mEnemies.get(idx)).kind == 0) {
                                ((Enemy) mEnemies.get(idx)).effect.setFrame(1);
                                ((Enemy) mEnemies.get(idx)).effect.setPosition(((Enemy) mEnemies.get(idx)).anim.getX(), ((Enemy) mEnemies.get(idx)).anim.getY());
                            } else if (((Enemy) mEnemies.get(idx)).kind == 3) {
                                ((Enemy) mEnemies.get(idx)).effect.setFrame(1);
                                ((Enemy) mEnemies.get(idx)).effect.setPosition(((Enemy) mEnemies.get(idx)).anim.getX(), ((Enemy) mEnemies.get(idx)).anim.getY() + 10);
                            } else {
                                ((Enemy) mEnemies.get(idx)).effect.setFrame(0);
                                ((Enemy) mEnemies.get(idx)).effect.setPosition(((Enemy) mEnemies.get(idx)).anim.getX(), ((Enemy) mEnemies.get(idx)).anim.getY() + 10);
                            }
                            // A dead enemy's overlay is shifted by three frames only once, because
                            // of the frame below 3 guard. The overlay of a capsule is stopped, and
                            // all kinds except 3 get the new color.
                            if (((Enemy) mEnemies.get(idx)).dead && ((Enemy) mEnemies.get(idx)).overlay.getFrame() < 3) {
                                ((Enemy) mEnemies.get(idx)).overlay.setFrame(((Enemy) mEnemies.get(idx)).overlay.getFrame() + 3);
                                if (((Enemy) mEnemies.get(idx)).kind == 4) {
                                    ((Enemy) mEnemies.get(idx)).overlay.setRunning(false);
                                }
                                if (((Enemy) mEnemies.get(idx)).kind != 3) {
                                    ((Enemy) mEnemies.get(idx)).color = 38569;
                                }
                            }
                        }
                        // Releasing the bomb sprite and image ends the bomb, so the next bomb must
                        // create both again. Clearing mBombActive lets spawning and the tube
                        // resume.
                        mBombSprite = null;
                        mBombImage = null;
                        mBombActive = false;
                    } else if (mBombSprite.getPhase() == 2) {
                        // At animation phase 2 the bomb sprite is moved to (170, 210).
                        mBombSprite.setPosition(170, 210);
                    }
                }
                // One-shot sprites are stopped once they finish, so they draw only once per start.
                if (mBossSprite.isRunning() && mBossSprite.isFinished()) {
                    mBossSprite.setRunning(false);
                }
                if (mBreakSprite.isRunning() && mBreakSprite.isFinished()) {
                    mBreakSprite.setRunning(false);
                }
                if (mWarningSprite.isRunning() && mWarningSprite.isFinished()) {
                    mWarningSprite.setRunning(false);
                }
                if (mAlertSprite.isRunning() && mAlertSprite.isFinished()) {
                    mAlertSprite.setRunning(false);
                }
                for (int idx = 0; idx < mEnemies.size(); idx++) {
                    // Removes enemies whose hit effect on frame 1 has played out. This covers the
                    // kind 0 and kind 3 enemies hit by a bomb.
                    if (((Enemy) mEnemies.get(idx)).effect.getFrame() == 1 && ((Enemy) mEnemies.get(idx)).effect.isFinished()) {
                        mEnemies.removeAt(idx);
                        idx--;
                    }
                }
                if (!mFragments.isEmpty()) {
                    for (int idx = 0; idx < mFragments.size(); idx++) {
                        ((Fragment) mFragments.get(idx)).update(mTubeX);
                        if (((Fragment) mFragments.get(idx)).anim.getY() > 340) {
                            mFragments.removeAt(idx);
                            idx--;
                        }
                    }
                }
            }
            // The flash timer stops at -1, so a value of 0 or more means the flash is still
            // showing.
            if (mFlashTimer >= 0) {
                mFlashTimer--;
            }
            // tube grows and shrinks step by step
            if (mTubeStep >= 0) {
                // Starting from 6, mTubeY goes 284, 298, 318, 318, 298, 284, 276, one value per
                // frame. Step 3 switches to the super tube images. Step 0 keeps resetting y to 276
                // and clears mSuperTube every frame.
                switch (mTubeStep) {
                    case 0:
                        mTubeY = 276;
                        mTubeOffset = 0;
                        mSuperTube = false;
                        break;
                    case 1:
                        mTubeY = 284;
                        mTubeOffset = 8;
                        mTubeStep--;
                        break;
                    case 2:
                        mTubeY = 298;
                        mTubeOffset = 22;
                        mTubeStep--;
                        break;
                    case 3:
                        // The tube images are swapped for the super tube pair, and the size
                        // follows from the new images.
                        mTubeImages[0] = null;
                        mTubeImages[1] = null;
                        mTubeImages[0] = GameUtil.loadImage("image/supertube1");
                        mTubeImages[1] = GameUtil.loadImage("image/supertube2");
                        // The width is twice the image width and x centers it within 240. For an
                        // image 60 wide, the width is 120 and x is (240 - 120) >> 1 = 60.
                        mTubeWidth = mTubeImages[0].getWidth() << 1;
                        mTubeX = 240 - mTubeWidth >> 1;
                        // Live enemies and fragments get the new tube width so their lanes match
                        // the wider tube.
                        for (int idx = 0; idx < mEnemies.size(); idx++) {
                            ((Enemy) mEnemies.get(idx)).setLaneWidth(mTubeWidth);
                        }
                        for (int idx = 0; idx < mFragments.size(); idx++) {
                            ((Enemy) mFragments.get(idx)).setLaneWidth(mTubeWidth);
                        }
                        mTubeY = 318;
                        mTubeOffset = 42;
                        mTubeStep--;
                        break;
                    case 4:
                        mTubeY = 318;
                        mTubeOffset = 42;
                        mTubeStep--;
                        break;
                    case 5:
                        mTubeY = 298;
                        mTubeOffset = 22;
                        mTubeStep--;
                        break;
                    case 6:
                        mTubeY = 284;
                        mTubeOffset = 8;
                        mTubeStep--;
                        break;
                    default:
                        break;
                }
            }
            if (mBlastSprite.isRunning() && mBlastSprite.isFinished()) {
                mBlastSprite.setRunning(false);
            }
            if (mSparkSprite.isRunning() && mSparkSprite.isFinished()) {
                mSparkSprite.setRunning(false);
            }
            if (mGlowSprite.isRunning() && mGlowSprite.isFinished()) {
                mGlowSprite.setRunning(false);
            }
            if (mFlashSprite.isRunning() && mFlashSprite.isFinished()) {
                mFlashSprite.setRunning(false);
            }
            if (mBonusStageSprite.isRunning() && mBonusStageSprite.isFinished()) {
                mBonusStageSprite.setRunning(false);
            }
            // The banner is released when it finishes, so showing it again means creating a new
            // sprite and image.
            if (mBannerSprite != null && mBannerSprite.isFinished()) {
                mBannerSprite = null;
                mBannerImage = null;
            }
            if (mCursorSprite.isRunning() && mCursorSprite.isFinished()) {
                mCursorSprite.setRunning(false);
            }
            // Dirty flags are cleared last on every unpaused frame, undoing the marking done while
            // a tip is shown.
            if (mCursorSprite.isDirty()) {
                mCursorSprite.setDirty(false);
            }
            for (int idx = 0; idx < mFragments.size(); idx++) {
                if (((Fragment) mFragments.get(idx)).anim.isDirty()) {
                    ((Fragment) mFragments.get(idx)).anim.setDirty(false);
                }
            }
            for (int idx = 0; idx < mEnemies.size(); idx++) {
                if (((Enemy) mEnemies.get(idx)).anim.isDirty()) {
                    ((Enemy) mEnemies.get(idx)).anim.setDirty(false);
                    ((Enemy) mEnemies.get(idx)).effect.setDirty(false);
                }
            }
            for (int idx = 0; idx < mSprites.length; idx++) {
                if (mSprites[idx].isDirty()) {
                    mSprites[idx].setDirty(false);
                }
            }
            if (mBombSprite != null && mBombSprite.isDirty()) {
                mBombSprite.setDirty(false);
            }
            // Any bonus row still held, whether it is stepped or not, has its sprites' flags
            // cleared as well.
            if (mBonusRow != null) {
                for (int idx = 0; idx < mBonusRow.sprites.length; idx++) {
                    if (mBonusRow.sprites[idx].isDirty()) {
                        mBonusRow.sprites[idx].setDirty(false);
                    }
                }
            }
            if (mBannerSprite != null && mBannerSprite.isDirty()) {
                mBannerSprite.setDirty(false);
            }
            if (mBlastSprite.isDirty()) {
                mBlastSprite.setDirty(false);
            }
            return;
        }
    }
}
