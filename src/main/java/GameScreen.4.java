/*
 * Draws the game's screens onto the shared Graphics field: the play field with its HUD, overlays
 * and tutorial hints, a hint/progress page, and the option menu. drawPlayScreen paints in a fixed
 * back-to-front order, so where a call sits decides what covers what. Most flashing effects test
 * the shared game.tick counter with a modulo, so they blink in step with one another. The static
 * fields score, comboCount, comboOffset, bonusMultiplier and aura are public, so other classes can
 * set them; this code only reads them. difficulty2 is used two ways: it picks the HUD variant (0,
 * 1 or 2) and it is the highlighted row in drawMenu.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen {
    private Graphics g;
    /**
     * Shared game state. Its tick counter paces every blink here, and it also supplies the hint,
     * music and effects flags, the unlock flags and the item counts.
     */
    public static GameManager game;
    private boolean loaded = false;
    private int phase2;
    private int timer;
    private boolean isPaused2;
    private boolean active2;
    private Image im13;
    private Image bigButtonTipImage;
    private Sprite guideSprite;
    private boolean animating;
    private boolean dragging;
    private boolean bonusRound;
    private int coins;
    private LockBoard board;
    private Image frameImageA;
    private Image frameImageB;
    private Sprite[] anims;
    private Sprite frameSprite;
    private Sprite effectSprite;
    private Image buttonImageY;
    private Image buttonImageZ;
    private int blinkCounter;
    private Image arrowImage;
    private Sprite dialog;
    private Sprite itemSpriteA;
    private Sprite hintAnim;
    private Sprite bossSprite;
    private Sprite bossAnimation;
    private boolean flashActive;
    private boolean useCutterForLevel;
    private int amount;
    private int flashOffset;
    private Sprite chaojiSprite;
    private Image flashImage;
    private Image numberImage;
    private int cutterStep;
    private int goalOffset;
    private Image combo1Image;
    private Image combo2Image;
    private Image checkImage;
    private Image combo2NumberImage;
    /**
     * Shown as a combo counter once it reaches 2, and switches to the larger combo art from 30 up.
     * comboOffset lifts the number upward as it animates.
     */
    public static int comboCount;
    public static int comboOffset;
    /**
     * Any value above 0 turns on the edge strips and the doubleEffectSprite.
     */
    public static int bonusMultiplier;
    private Image doubleEffectImage;
    private Sprite doubleEffectSprite;
    private int comboCount2;
    private Image iconStrip;
    private Image keyItemImage;
    private Image lineImageC;
    private Sprite chaojiEffect;
    private Sprite failPanel;
    private Sprite bigBarrelSprite;
    private byte difficulty;
    /**
     * Any value above 0 draws auraImage into all four screen corners.
     */
    public static byte aura;
    private int cursorX;
    private int cursorY;
    /**
     * Per-stage limit, drawn after the current count when difficulty2 is 0. There are 20 entries,
     * so in that mode stage must stay between 0 and 19 or the lookup throws.
     */
    private int[] levelLimits = {2, 2, 2, 2, 3, 3, 3, 4, 4, 4, 5, 5, 5, 5, 4, 5, 7, 8, 9, 9};
    private Image currentLevelImage;
    public static int score;
    private int mana;
    private Image backImage;
    private Image backgroundImage;
    private Image menuLabel;
    private Image menuButtons;
    private Image arrowModeImage;
    private byte cooldown;
    private Image bgImageA;
    private Sprite bgSprite;
    private Image anykeyImageAlt;
    private Image[] countdownImages;
    private int basketX;
    private int basketWidth;
    private Image chipImage;
    private Image chipSmallImage;
    private Sprite keySprite;
    private Image comboText;
    private Image keyImageE;
    private Image countNumberImage;
    private Image arrowStrip;
    private Image[] labelNumberImages;
    private Sprite hitEffect;
    private ObjectList effectList;
    private ObjectList enemies;
    private ObjectList actorList;
    private Image auraImage;
    private Sprite beautySprite;
    /**
     * Zero-based stage index. The HUD shows it as stage + 1, and it also picks the basket's
     * vertical offset against GameConfig.weights.
     */
    public int stage;
    /**
     * HUD variant for play (0 shows level, score and mana; 1 shows chips; 2 shows a timer) and the
     * selected row in drawMenu.
     */
    public int difficulty2;
    /**
     * Read as tenths of a second: 600 ticks make one minute.
     */
    private int elapsedTicks;
    private String message;
    public boolean ready;
    public int selection;

    /**
     * Paints one frame of play. A paused frame shows only the pause art. Otherwise the layers go
     * in this order: background, HUD, clouds and creatures, the back half of the basket, the
     * balls, the front half of the basket, then overlays, the item bar, tutorial hints and the
     * text box.
     */
    private void drawPlayScreen() {
        // While paused nothing else is drawn, so the play field is fully hidden behind im13.
        if (this.isPaused2) {
            GraphicsUtil.drawImage(this.g, this.im13, 120, 160, 3);
            // The prompt shows on 4 ticks out of every 5. On ticks that divide by 5 it is skipped,
            // which makes it blink.
            if (game.tick % 5 != 0) {
                GraphicsUtil.drawImage(this.g, this.anykeyImageAlt, 120, 290, 3);
                return;
            }
        } else {
            GraphicsUtil.drawImage(this.g, this.backgroundImage, 120, 160, 3);

            // Five copies of the strip run down each side edge, the right side drawn with a
            // transform code. comboCount2 shifts the whole column vertically.
            if (bonusMultiplier > 0 && GameManager.currentMode != 4) {
                for (int i = 0; i < 5; i++) {
                    GraphicsUtil.drawImage(this.g, this.doubleEffectImage, 0, i * this.doubleEffectImage.getHeight() + comboCount2, 20);
                    GraphicsUtil.drawImageTransformed(this.g, this.doubleEffectImage, 240, i * this.doubleEffectImage.getHeight() + comboCount2, (byte) 4, 24);
                }
            }

            // Mode 1 shows one small chip per remaining chance: 3 - difficulty with hints on, 2 -
            // difficulty without. For example, with difficulty 1 and hints on, chips go at x 235
            // and 211. When difficulty is at or above the limit the loop draws nothing.
            if (difficulty2 == 1) {
                if (game.hintOn) {
                    GraphicsUtil.drawImage(this.g, this.chipImage, 240, 0, 24);
                    for (int i = 0; i < 3 - difficulty; i++) {
                        GraphicsUtil.drawImage(this.g, this.chipSmallImage, 235 - i * 24, 10, 24);
                    }
                } else {
                    GraphicsUtil.drawImage(this.g, this.chipImage, 264, 0, 24);
                    for (int i = 0; i < 2 - difficulty; i++) {
                        GraphicsUtil.drawImage(this.g, this.chipSmallImage, 235 - i * 24, 10, 24);
                    }
                }
            } else if (difficulty2 == 2) {
                // elapsed time as minutes:seconds
                GraphicsUtil.drawImage(this.g, this.comboText, 207, 33, 3);
                // keyImageE holds 11 equal cells. Cells 0 to 9 are digits, and the 11th cell
                // (source x = 10 cells) is drawn here as the separator between minutes and
                // seconds.
                GraphicsUtil.drawRegion(this.g, this.keyImageE, 202, 33, this.keyImageE.getWidth() / 11 * 10, 0, this.keyImageE.getWidth() / 11, this.keyImageE.getHeight(), 3);
                // Seconds are elapsedTicks % 600 / 10. With elapsedTicks 1234, minutes = 1234 /
                // 600 = 2 and seconds = 634 / 10 = 3. Because 3 is below 10, a 0 is drawn first
                // and the 3 one cell to its right, giving 2:03.
                if (elapsedTicks % 600 / 10 < 10) {
                    GraphicsUtil.drawNumber(this.g, this.keyImageE, 0, 205, 33, this.keyImageE.getWidth() / 11, this.keyImageE.getHeight(), 0, false, 6);
                    GraphicsUtil.drawNumber(this.g, this.keyImageE, elapsedTicks % 600 / 10, 205 + this.keyImageE.getWidth() / 11, 33, this.keyImageE.getWidth() / 11, this.keyImageE.getHeight(), 0, false, 6);
                } else
                    GraphicsUtil.drawNumber(this.g, this.keyImageE, elapsedTicks % 600 / 10, 205, 33, this.keyImageE.getWidth() / 11, this.keyImageE.getHeight(), 0, false, 6);
                GraphicsUtil.drawNumber(this.g, this.keyImageE, elapsedTicks / 600, 199, 33, this.keyImageE.getWidth() / 11, this.keyImageE.getHeight(), 0, false, 10);
            }
            // keySprite is optional for drawing, but the else branch at the score below reads its
            // position without a null check. So keySprite must exist whenever difficulty2 is not
            // 0.
            if (keySprite != null)
                keySprite.draw(this.g);
            if (difficulty2 == 0) {
                GraphicsUtil.drawImage(this.g, this.currentLevelImage, 13, 50, 36);

                // Stages 1 to 9 get a leading 0 drawn at the same x with a different anchor value,
                // so the level always shows two digits. Stage index 4, for example, shows 0 and 5.
                if (stage + 1 < 10) {
                    GraphicsUtil.drawNumber(this.g, this.arrowStrip, 0, this.currentLevelImage.getWidth() / 2 + 13, 48, arrowStrip.getWidth() / 10, arrowStrip.getHeight(), 0, false, 40);
                    GraphicsUtil.drawNumber(this.g, this.arrowStrip, stage + 1, this.currentLevelImage.getWidth() / 2 + 13, 48, arrowStrip.getWidth() / 10, arrowStrip.getHeight(), 0, false, 36);

                } else {
                    GraphicsUtil.drawNumber(this.g, this.arrowStrip, stage + 1, this.currentLevelImage.getWidth() / 2 + 13, 48, arrowStrip.getWidth() / 10, arrowStrip.getHeight(), 0, false, 33);
                }
                GraphicsUtil.drawNumber(this.g, this.arrowStrip, score, 207, 17, arrowStrip.getWidth() / 10, arrowStrip.getHeight(), 0, false, 17);
                GraphicsUtil.drawNumber(this.g, this.arrowStrip, mana, 207, 33, arrowStrip.getWidth() / 10, arrowStrip.getHeight(), 0, false, 17);
                // A thin 28x2 bar between the score and mana rows.
                GraphicsUtil.fillBox(this.g, 193, 30, 28, 2, 0xC3B897);
            } else {
                // In modes 1 and 2 the score follows keySprite's position instead of sitting at a
                // fixed HUD spot.
                GraphicsUtil.drawNumber(this.g, this.arrowStrip, score, keySprite.getX(), keySprite.getY(), arrowStrip.getWidth() / 10, arrowStrip.getHeight(), 0, false, 17);
            }
            if (GameManager.currentMode != 4) {

                // While dragging, each cloud is drawn and then immediately the unfinished
                // creatures whose points equal that cloud's depth. This keeps every creature
                // layered just above its own cloud. A creature that matches several clouds is
                // drawn once per match.
                if (dragging) {
                    for (int i = 0; i < effectList.size(); i++) {
                        ((Cloud) effectList.elementAt(i)).draw(this.g);
                        for (int j = 0; j < enemies.size(); j++) {
                            if (!((Creature) enemies.elementAt(j)).done && ((Cloud) effectList.elementAt(i)).depth == ((Creature) enemies.elementAt(j)).points)
                                ((Creature) enemies.elementAt(j)).draw(this.g);
                        }
                        // A cloud with a nonzero layer shows that number centred on the cloud
                        // (posX + cloudWidth/2, posY + cloudHeight/2).
                        if (((Cloud) effectList.elementAt(i)).layer != 0) {
                            GraphicsUtil.drawNumber(this.g, this.buttonImageZ, ((Cloud) effectList.elementAt(i)).layer, ((Cloud) effectList.elementAt(i)).posX + ((Cloud) effectList.elementAt(i)).cloudWidth / 2, ((Cloud) effectList.elementAt(i)).posY + ((Cloud) effectList.elementAt(i)).cloudHeight / 2, buttonImageZ.getWidth() / 10, buttonImageZ.getHeight(), 0, false, 3);
                        }
                    }

                    if (this.hitEffect.isActive())
                        this.hitEffect.draw(this.g);
                } else {
                    // In the normal view all clouds go down first, then the creature bodies, the
                    // hit effect, and finally the full creature drawings on top.
                    for (int i = 0; i < effectList.size(); i++)
                        ((Cloud) effectList.elementAt(i)).draw(this.g);

                    for (int i = 0; i < enemies.size(); i++) {
                        // Type 3 creatures keep their body drawn here even when done. Other done
                        // creatures get their bodies drawn later, after the front basket piece.
                        if (((Creature) enemies.elementAt(i)).type == 3 || !((Creature) enemies.elementAt(i)).done) {
                            ((Creature) enemies.elementAt(i)).drawBody(this.g);
                            if (((Creature) enemies.elementAt(i)).visible && ((Creature) enemies.elementAt(i)).shadow.isActive()) {
                                // The digit image is chosen by the creature's state, so state must
                                // be a valid index into labelNumberImages. The label shows only
                                // while the creature is visible and its shadow is active.
                                GraphicsUtil.drawNumber(this.g, this.labelNumberImages[((Creature) enemies.elementAt(i)).state], ((Creature) enemies.elementAt(i)).digit, ((Creature) enemies.elementAt(i)).drawX, ((Creature) enemies.elementAt(i)).drawY, labelNumberImages[((Creature) enemies.elementAt(i)).state].getWidth() / 10, labelNumberImages[((Creature) enemies.elementAt(i)).state].getHeight(), 0, false, 20);
                            }
                        }
                    }

                    if (this.hitEffect.isActive())
                        this.hitEffect.draw(this.g);

                    for (int i = 0; i < enemies.size(); i++) {
                        if (!((Creature) enemies.elementAt(i)).done)
                            ((Creature) enemies.elementAt(i)).draw(this.g);
                    }
                }
            }
            // During the cutter steps (cutterStep 0 to 2), countdownImages[1] is drawn twice at
            // the basket centre: once plain and once with a transform code and a different anchor,
            // forming a mirrored pair. Otherwise one copy is drawn, whose y (288 or 289) and x
            // nudge depend on where stage falls against GameConfig.weights[0] and [1].
            if (useCutterForLevel && cutterStep < 3) {
                GraphicsUtil.drawImage(this.g, this.countdownImages[1], this.basketX + (this.basketWidth >> 1), 283 + goalOffset, 36);
                GraphicsUtil.drawImageTransformed(this.g, this.countdownImages[1], this.basketX + (this.basketWidth >> 1), 283 + goalOffset, (byte) 4, 40);
            } else if (stage < GameConfig.weights[0])
                GraphicsUtil.drawImage(this.g, this.countdownImages[1], this.basketX + (this.basketWidth >> 1), 288 + goalOffset, 33);
            else if (stage >= GameConfig.weights[0] && stage < GameConfig.weights[1])
                GraphicsUtil.drawImage(this.g, this.countdownImages[1], this.basketX + (this.basketWidth >> 1), 289 + goalOffset, 33);
            else
                GraphicsUtil.drawImage(this.g, this.countdownImages[1], this.basketX + (this.basketWidth >> 1) - 1, 289 + goalOffset, 33);
            // Done creatures are drawn after the back basket piece and before the front one, so
            // they appear inside the basket.
            if (GameManager.currentMode != 4) {
                for (int i = 0; i < enemies.size(); i++) {
                    if (((Creature) enemies.elementAt(i)).done)
                        ((Creature) enemies.elementAt(i)).draw(this.g);
                }
                if (this.beautySprite.isActive())
                    this.beautySprite.draw(this.g);
            }
            // In the first stage of mode 0 the shown count is capped at 2, which is
            // levelLimits[0]. A cursorY of 5 therefore displays as 2.
            if (difficulty2 == 0 && stage == 0 && this.cursorY > 2)
                GraphicsUtil.drawNumber(this.g, this.countNumberImage, 2, 38 - this.countNumberImage.getWidth() / 22 + 3, 2, this.countNumberImage.getWidth() / 11, this.countNumberImage.getHeight(), 0, false, 24);
            else
                GraphicsUtil.drawNumber(this.g, this.countNumberImage, this.cursorY, 38 - this.countNumberImage.getWidth() / 22 + 3, 2, this.countNumberImage.getWidth() / 11, this.countNumberImage.getHeight(), 0, false, 24);

            // countNumberImage also has 11 cells. The 11th cell is drawn at x 38 as the separator,
            // and the stage limit sits to its right, opposite the count.
            if (difficulty2 == 0) {
                GraphicsUtil.drawRegion(this.g, this.countNumberImage, 38, 2, this.countNumberImage.getWidth() / 11 * 10, 0, this.countNumberImage.getWidth() / 11, this.countNumberImage.getHeight(), 17);
                GraphicsUtil.drawNumber(this.g, this.countNumberImage, this.levelLimits[stage], 38 + this.countNumberImage.getWidth() / 22 - 3, 2, this.countNumberImage.getWidth() / 11, this.countNumberImage.getHeight(), 0, false, 20);
            }
            // Balls are drawn between the two basket images so the front piece covers them.
            if (!actorList.isEmpty()) {
                for (int i = 0; i < actorList.size(); i++)
                    ((Ball) actorList.elementAt(i)).sprite.draw(this.g);
            }
            // Front basket piece, using the same mirrored-pair rule and cutter condition as the
            // back piece.
            if (useCutterForLevel && cutterStep < 3) {
                GraphicsUtil.drawImage(this.g, this.countdownImages[0], this.basketX + (this.basketWidth >> 1), 320 + goalOffset, 36);
                GraphicsUtil.drawImageTransformed(this.g, this.countdownImages[0], this.basketX + (this.basketWidth >> 1), 320 + goalOffset, (byte) 4, 40);
            } else
                GraphicsUtil.drawImage(this.g, this.countdownImages[0], this.basketX + (this.basketWidth >> 1), 320 + goalOffset, 33);
            // Bodies of done non-type-3 creatures go on top of the front basket piece. This
            // matches the type-3 exception in the earlier pass, so each done creature's body is
            // drawn exactly once.
            if (GameManager.currentMode != 4) {
                for (int i = 0; i < enemies.size(); i++) {
                    if (((Creature) enemies.elementAt(i)).type != 3 && ((Creature) enemies.elementAt(i)).done) {
                        ((Creature) enemies.elementAt(i)).drawBody(this.g);
                        if (((Creature) enemies.elementAt(i)).visible && ((Creature) enemies.elementAt(i)).shadow.isActive()) {
                            GraphicsUtil.drawNumber(this.g, this.labelNumberImages[((Creature) enemies.elementAt(i)).state], ((Creature) enemies.elementAt(i)).digit, ((Creature) enemies.elementAt(i)).drawX, ((Creature) enemies.elementAt(i)).drawY, labelNumberImages[((Creature) enemies.elementAt(i)).state].getWidth() / 10, labelNumberImages[((Creature) enemies.elementAt(i)).state].getHeight(), 0, false, 20);
                        }
                    }
                }
                // The anims array shows only while dragging and no dialog is up, so an open dialog
                // hides them.
                if (dragging && !this.dialog.isActive()) {
                    for (int i = 0; i < this.anims.length; i++)
                        this.anims[i].draw(this.g);
                }
                if (bonusMultiplier > 0) {
                    this.doubleEffectSprite.draw(this.g);
                }
                // The same image is mirrored into all four corners: (0,0), (240,0), (0,320) and
                // (240,320), each with its own transform code.
                if (aura > 0) {
                    GraphicsUtil.drawImage(this.g, this.auraImage, 0, 0, 20);
                    GraphicsUtil.drawImageTransformed(this.g, this.auraImage, 240, 0, (byte) 4, 24);
                    GraphicsUtil.drawImageTransformed(this.g, this.auraImage, 0, 320, (byte) 6, 36);
                    GraphicsUtil.drawImageTransformed(this.g, this.auraImage, 240, 320, (byte) 2, 40);
                }
                // A count of 0 or 1 shows no combo. From 2 to 29 the small art is used, and from
                // 30 up the large art at a further-left x.
                if (comboCount >= 2 && comboCount < 30) {
                    GraphicsUtil.drawImage(this.g, this.combo1Image, 170, 85, 40);
                    GraphicsUtil.drawNumber(this.g, this.checkImage, comboCount, 175, 85 - comboOffset, this.checkImage.getWidth() / 10, this.checkImage.getHeight(), 0, false, 36);
                } else if (comboCount >= 30) {
                    GraphicsUtil.drawImage(this.g, this.combo2Image, 135, 85, 40);
                    GraphicsUtil.drawNumber(this.g, this.combo2NumberImage, comboCount, 140, 85 - comboOffset, this.combo2NumberImage.getWidth() / 10, this.combo2NumberImage.getHeight(), 0, false, 36);
                }
                if (this.flashActive) {
                    GraphicsUtil.drawImage(this.g, this.flashImage, 0, 0, 20);
                    GraphicsUtil.drawImageTransformed(this.g, this.flashImage, 240, 0, (byte) 4, 24);
                    GraphicsUtil.drawImageTransformed(this.g, this.flashImage, 0, 320, (byte) 6, 36);
                    GraphicsUtil.drawImageTransformed(this.g, this.flashImage, 240, 320, (byte) 2, 40);
                }
                // Draws the overlay on the whole 240x320 screen, then frame A on even ticks and
                // frame B on odd ticks. A negative tick gives a remainder of -1, which matches
                // neither test, so no frame is drawn.
                if (this.chaojiEffect.isActive()) {
                    GraphicsUtil.fillRectWithAlpha(this.g, 0, 0, 240, 320, 0, 204);
                    if (game.tick % 2 == 0) {
                        GraphicsUtil.drawImage(this.g, this.frameImageA, 0, 0, 20);
                        GraphicsUtil.drawImageTransformed(this.g, this.frameImageA, 240, 0, (byte) 4, 24);
                        GraphicsUtil.drawImageTransformed(this.g, this.frameImageA, 0, 320, (byte) 6, 36);
                        GraphicsUtil.drawImageTransformed(this.g, this.frameImageA, 240, 320, (byte) 2, 40);
                    } else if (game.tick % 2 == 1) {
                        GraphicsUtil.drawImage(this.g, this.frameImageB, 0, 0, 20);
                        GraphicsUtil.drawImageTransformed(this.g, this.frameImageB, 240, 0, (byte) 4, 24);
                        GraphicsUtil.drawImageTransformed(this.g, this.frameImageB, 0, 320, (byte) 6, 36);
                        GraphicsUtil.drawImageTransformed(this.g, this.frameImageB, 240, 320, (byte) 2, 40);
                    }
                    GraphicsUtil.drawImage(this.g, this.lineImageC, 120, 15, 3);
                }

                // chaojiSprite is drawn before chaojiEffect, so the effect sits on top of it.
                if (this.chaojiSprite != null)
                    this.chaojiSprite.draw(this.g);
                if (this.chaojiEffect.isActive())
                    this.chaojiEffect.draw(this.g);

                // Each of the two panels, when active, adds the lineImageC marker at its own x
                // (150 or 90). The chaoji overlay uses x 120.
                if (this.bigBarrelSprite.isActive()) {
                    this.bigBarrelSprite.draw(this.g);
                    GraphicsUtil.drawImage(this.g, this.lineImageC, 150, 15, 3);
                }

                if (this.failPanel.isActive()) {
                    this.failPanel.draw(this.g);
                    GraphicsUtil.drawImage(this.g, this.lineImageC, 90, 15, 3);
                }
            }
            // The item bar is hidden in the timed mode (difficulty2 == 2).
            if (difficulty2 != 2) {
                GraphicsUtil.drawImage(this.g, this.iconStrip, 120, 5, 17);
                for (int i = 0; i < game.itemCounts.length; i++) {
                    // Every slot gets the 13-pixel-wide backing taken from source x 31. Slots 0, 1
                    // and 2 then add a 10x10 icon from source x 0, 20 and 10 respectively. Any
                    // slot past 2 shows only the backing and its count.
                    GraphicsUtil.drawRegion(this.g, this.keyItemImage, 100 + i * 30, 5, 31, 0, 13, this.keyItemImage.getHeight(), 3);
                    switch (i) {
                        case 0:
                            GraphicsUtil.drawRegion(this.g, this.keyItemImage, 100 + i * 30, 5, 0, 0, 10, 10, 3);
                            break;
                        case 1:
                            GraphicsUtil.drawRegion(this.g, this.keyItemImage, 100 + i * 30, 5, 20, 0, 10, 10, 3);
                            break;
                        case 2:
                            GraphicsUtil.drawRegion(this.g, this.keyItemImage, 100 + i * 30, 5, 10, 0, 10, 10, 3);
                            break;
                        default:
                            break;
                    }

                    // Slot i's count sits at x = 90 + 30 * i, y 37. Slot 2, for example, is at x
                    // 150.
                    GraphicsUtil.drawNumber(this.g, this.arrowStrip, game.itemCounts[i], 90 + i * 30, 37, arrowStrip.getWidth() / 10, arrowStrip.getHeight(), 0, false, 3);
                }
            }
            if (this.hintAnim.isActive())
                this.hintAnim.draw(this.g);

            if (this.itemSpriteA.isActive())
                this.itemSpriteA.draw(this.g);

            // Mode 3 adds a bottom-left image and a bottom-right control. In the very first mode-0
            // stage, once unlocked[0] is set, that control is the text label instead of bgSprite.
            if (GameManager.currentMode == 3) {
                GraphicsUtil.drawImage(this.g, this.bgImageA, 2, 318, 36);
                if (stage == 0 && difficulty2 == 0 && game.unlocked[0]) {
                    GraphicsUtil.drawOutlinedText(this.g, "\u8df3\u8fc7", 238, 318, 0xffffff, 0x000000, 40);
                } else {
                    this.bgSprite.draw(this.g);
                }
            }
            if (GameManager.currentMode != 4) {

                // The flash shows amount / 10 rising by flashOffset. An amount of 250 is shown as
                // 25.
                if (flashActive) {
                    GraphicsUtil.drawNumber(this.g, this.numberImage, amount / 10, 120, 80 - flashOffset, numberImage.getWidth() / 10, numberImage.getHeight(), 0, false, 17);
                }

                // Bonus round: the same dark overlay and alternating frame, then the lock row. A
                // lock's number appears only once that lock reports state 2. Indexing locks by i
                // assumes locks is at least as long as numbers.
                if (bonusRound) {
                    GraphicsUtil.fillRectWithAlpha(this.g, 0, 0, 240, 320, 0, 204);
                    if (game.tick % 2 == 0) {
                        GraphicsUtil.drawImage(this.g, this.frameImageA, 0, 0, 20);
                        GraphicsUtil.drawImageTransformed(this.g, this.frameImageA, 240, 0, (byte) 4, 24);
                        GraphicsUtil.drawImageTransformed(this.g, this.frameImageA, 0, 320, (byte) 6, 36);
                        GraphicsUtil.drawImageTransformed(this.g, this.frameImageA, 240, 320, (byte) 2, 40);
                    } else if (game.tick % 2 == 1) {
                        GraphicsUtil.drawImage(this.g, this.frameImageB, 0, 0, 20);
                        GraphicsUtil.drawImageTransformed(this.g, this.frameImageB, 240, 0, (byte) 4, 24);
                        GraphicsUtil.drawImageTransformed(this.g, this.frameImageB, 0, 320, (byte) 6, 36);
                        GraphicsUtil.drawImageTransformed(this.g, this.frameImageB, 240, 320, (byte) 2, 40);
                    }
                    for (int i = 0; i < this.board.locks.length; i++)
                        this.board.locks[i].draw(this.g);
                    // numbers of the locks that have stopped
                    for (int i = 0; i < board.numbers.length; i++) {
                        if (this.board.locks[i].getState() == 2) {
                            // Lock numbers are spaced 40 pixels apart from x 40, so lock 3 is at x
                            // 160.
                            GraphicsUtil.drawNumber(this.g, this.buttonImageY, this.board.numbers[i], 40 + i * 40, 160, buttonImageY.getWidth() / 10, buttonImageY.getHeight(), 0, false, 3);
                        }
                    }
                    // Coins are shown divided by 10, with arrowImage placed half a digit cell
                    // right of the centre and half the strip height lower.
                    GraphicsUtil.drawNumber(this.g, this.buttonImageZ, this.coins / 10, 120, 80, buttonImageZ.getWidth() / 10, buttonImageZ.getHeight(), 0, false, 3);
                    GraphicsUtil.drawImage(this.g, this.arrowImage, 120 + buttonImageZ.getWidth() / 20, 80 + buttonImageZ.getHeight() / 2, 36);
                    // The big tip image shows on 2 ticks out of 3 while active2 is set.
                    if (active2 && game.tick % 3 != 0) {
                        GraphicsUtil.drawImage(this.g, this.bigButtonTipImage, 120, 270, 3);
                    }
                }
                if (dragging) {
                    // While dragging, the frame alternates by blinkCounter instead of game.tick,
                    // so its pace is set wherever blinkCounter changes.
                    if (this.blinkCounter % 2 == 0) {
                        GraphicsUtil.drawImage(this.g, this.frameImageA, 0, 0, 20);
                        GraphicsUtil.drawImageTransformed(this.g, this.frameImageA, 240, 0, (byte) 4, 24);
                        GraphicsUtil.drawImageTransformed(this.g, this.frameImageA, 0, 320, (byte) 6, 36);
                        GraphicsUtil.drawImageTransformed(this.g, this.frameImageA, 240, 320, (byte) 2, 40);
                    } else if (this.blinkCounter % 2 == 1) {
                        GraphicsUtil.drawImage(this.g, this.frameImageB, 0, 0, 20);
                        GraphicsUtil.drawImageTransformed(this.g, this.frameImageB, 240, 0, (byte) 4, 24);
                        GraphicsUtil.drawImageTransformed(this.g, this.frameImageB, 0, 320, (byte) 6, 36);
                        GraphicsUtil.drawImageTransformed(this.g, this.frameImageB, 240, 320, (byte) 2, 40);
                    }

                    if (this.dialog.isActive()) {
                        this.dialog.draw(this.g);
                    }

                    if (active2 && game.tick % 3 != 0) {
                        GraphicsUtil.drawImage(this.g, this.bigButtonTipImage, 120, 270, 3);
                    }
                }

                if (this.effectSprite != null)
                    this.effectSprite.draw(this.g);
                if (this.frameSprite.isActive())
                    this.frameSprite.draw(this.g);

                // bossSprite is drawn at the screen centre, and bossAnimation further down at
                // (120,80).
                if (this.bossSprite.isActive())
                    this.bossSprite.drawAt(this.g, 120, 160);

                // tutorial hints for the current step
                if (active2) {
                    // Tutorial overlay: phase2 picks the phase and cursorX the step. Most hints
                    // wait until timer passes 12. Red boxes blink on 3 of every 4 ticks around the
                    // shadows of the creatures the step is about.
                    switch (this.phase2) {
                        case 1:
                            if (timer > 12) {
                                switch (this.cursorX) {
                                    case 1:
                                        // Step 1 frames every type 2 creature with a 25x25 box
                                        // starting 10 pixels up and left of its shadow.
                                        if (game.tick % 4 != 0) {
                                            for (int i = 0; i < this.enemies.size(); i++) {
                                                if (((Creature) this.enemies.elementAt(i)).type == 2) {
                                                    GraphicsUtil.drawBox(this.g, ((Creature) this.enemies.elementAt(i)).shadow.getX() - 10, ((Creature) this.enemies.elementAt(i)).shadow.getY() - 10, 25, 25, 0xff0000);
                                                }
                                            }
                                        }
                                        break;
                                    case 4:
                                        // The guide's state is changed only when it differs, so
                                        // calling this every frame does not set it again and
                                        // again.
                                        if (this.guideSprite.getState() != 1)
                                            this.guideSprite.setState(1);
                                        guideSprite.drawAt(this.g, 120, 50);
                                        break;

                                    case 7:
                                        if (game.tick % 4 != 0) {
                                            // Step 7 uses a larger 35x35 box for type 0 creatures,
                                            // offset 15 left and 5 up.
                                            for (int i = 0; i < this.enemies.size(); i++) {
                                                if (((Creature) this.enemies.elementAt(i)).type == 0) {
                                                    GraphicsUtil.drawBox(this.g, ((Creature) this.enemies.elementAt(i)).shadow.getX() - 15, ((Creature) this.enemies.elementAt(i)).shadow.getY() - 5, 35, 35, 0xff0000);
                                                }
                                            }
                                        }
                                        break;
                                    case 8:
                                        if (game.tick % 4 != 0) {
                                            for (int i = 0; i < this.enemies.size(); i++) {
                                                // Step 8 skips type 4 creatures that are already
                                                // done.
                                                if (((Creature) this.enemies.elementAt(i)).type == 4 && !((Creature) this.enemies.elementAt(i)).done) {
                                                    GraphicsUtil.drawBox(this.g, ((Creature) this.enemies.elementAt(i)).shadow.getX() - 10, ((Creature) this.enemies.elementAt(i)).shadow.getY() - 10, 25, 25, 0xff0000);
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
                                if (this.flashActive) {
                                    if (game.tick % 4 != 0) {
                                        for (int i = 0; i < this.enemies.size(); i++) {
                                            if (((Creature) this.enemies.elementAt(i)).type == 0) {
                                                GraphicsUtil.drawBox(this.g, ((Creature) this.enemies.elementAt(i)).shadow.getX() - 15, ((Creature) this.enemies.elementAt(i)).shadow.getY() - 5, 35, 35, 0xff0000);
                                            }
                                        }
                                    }
                                    if (game.tick % 3 != 0)
                                        GraphicsUtil.drawImage(this.g, this.bigButtonTipImage, 120, 270, 3);
                                    break;
                                }
                                if (timer > 12) {
                                    if (this.guideSprite.getState() != 1)
                                        this.guideSprite.setState(1);
                                    guideSprite.drawAt(this.g, 92, 50);
                                }
                            }

                            break;
                        case 3:
                            // In phase 3 the guide uses state 0 and moves to the lower right
                            // (225,270).
                            if (timer > 12 && this.cursorX == 7) {
                                if (this.guideSprite.getState() != 0)
                                    this.guideSprite.setState(0);
                                guideSprite.drawAt(this.g, 225, 270);
                            }
                            break;
                        default:
                            break;
                    }
                }

                if (this.bossAnimation.isActive())
                    this.bossAnimation.drawAt(this.g, 120, 80);

                // The text box is drawn last, so it sits above every other layer.
                if (animating) {
                    drawFrame(25, 250, 190, 40);
                    drawText();
                }
            }
        }
    }

    /**
     * Hint page: a label, the message wrapped to 220 pixels with one fontHeight per line starting
     * at y 55, and a percentage near the bottom.
     */
    private void drawMessage() {
        GraphicsUtil.drawString(g, "\u63d0\u793a:", 10, 53, 0xffffff, 36);
        String[] lines = GameUtil.wrapText(message, GameCanvas.font, 220);
        for (int i = 0; i < lines.length; i++)
            GraphicsUtil.drawString(g, lines[i], 10, 55 + i * GameCanvas.fontHeight, 0xffffff, 0);
        // The percentage is game.tick * 5, so tick 12 shows "60%". It reaches 100 at tick 20.
        GraphicsUtil.drawString(g, new StringBuffer().append(game.tick * 5).append("%").toString(), 120, 320 - GameCanvas.fontHeight - 30, 0xffffff, 17);
    }

    /**
     * Option menu with three rows at y 105, 150 and 195. An arrow pair marks the row given by
     * difficulty2.
     */
    private void drawMenu() {
        GraphicsUtil.drawImage(this.g, this.backImage, 120, 160, 3);
        // menuButtons is cut into five equal rows. Row 0 is drawn at the top. The music row uses
        // row 2 when on and row 4 when off, and the effects row uses row 1 when on and row 3 when
        // off. For a 200-pixel-high image each row is 40 high, so music-on comes from source y 80,
        // since the division is done before the shift.
        GraphicsUtil.drawRegion(this.g, this.menuButtons, 120, 105, 0, 0, this.menuButtons.getWidth(), menuButtons.getHeight() / 5, 3);
        if (game.musicOn)
            GraphicsUtil.drawRegion(this.g, this.menuButtons, 120, 150, 0, menuButtons.getHeight() / 5 << 1, this.menuButtons.getWidth(), menuButtons.getHeight() / 5, 3);
        else
            GraphicsUtil.drawRegion(this.g, this.menuButtons, 120, 150, 0, menuButtons.getHeight() / 5 << 2, this.menuButtons.getWidth(), menuButtons.getHeight() / 5, 3);

        if (game.effectsOn)
            GraphicsUtil.drawRegion(this.g, this.menuButtons, 120, 195, 0, menuButtons.getHeight() / 5, this.menuButtons.getWidth(), menuButtons.getHeight() / 5, 3);
        else
            GraphicsUtil.drawRegion(this.g, this.menuButtons, 120, 195, 0, menuButtons.getHeight() / 5 * 3, this.menuButtons.getWidth(), menuButtons.getHeight() / 5, 3);

        GraphicsUtil.drawImage(this.g, this.menuLabel, 162, 58, 3);

        // The arrows move out by 2 pixels on ticks where tick % 5 is 0 or 1, a small pulse.
        int offset = 0;
        if (game.tick % 5 == 0 || game.tick % 5 == 1)
            offset = 2;
        // The margin is (240 - width) >> 1 because subtraction binds before the shift. For a
        // 160-wide image the margin is 40, so the arrows sit at x 208 and 32, plus or minus the
        // pulse. The y of 105 + 45 * difficulty2 lines up with the three rows.
        GraphicsUtil.drawImage(this.g, this.arrowModeImage, 240 - (240 - this.menuButtons.getWidth() >> 1) + 8 + offset, 105 + difficulty2 * 45, 6);
        GraphicsUtil.drawImageTransformed(this.g, this.arrowModeImage, (240 - this.menuButtons.getWidth() >> 1) - 8 - offset, 105 + difficulty2 * 45, (byte) 4, 10);
        // While cooldown is positive, a text box appears under the chosen row: a taller box for
        // row 1 and a shorter, lower one for row 2. Row 0 gets none.
        if (this.cooldown > 0) {
            if (difficulty2 == 1) {
                drawFrame(25, 185, 190, 72);
                drawText();
            } else if (difficulty2 == 2) {
                drawFrame(25, 230, 190, 48);
                drawText();
            }
        }

        // Soft keys are drawn last so nothing on the menu covers them.
        drawSoftKeys();
    }

}
