/*
 * Draws every screen of a 240 by 320 game and steers paging through long text. paint is the entry
 * point: it clears the screen, then picks a screen from GameManager.currentMode and from the
 * shared static game, reading fields such as subState, stepIndex, bestScores and pageIndex.
 * Helpers draw the play field, menus, lists and the transition overlay. setMode loads the settings
 * of one transition style into fields for a later step to use. handleKey turns the stored keyCode
 * into page and scroll changes for the text pages.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen {
   private Graphics graphics;
   public static GameManager game;
   /**
    * When true, the cover screen blinks a notice that a phone is needed to play.
    */
   private boolean phoneRequired = false;
   private int timer;
   /**
    * Any value above zero puts the gift overlay over the level select screen.
    */
   private int cooldown2;
   private Image extraImage;
   private Image giftImage;
   private Image giftNextImage;
   private int giftIndex;
   private Sprite[] starSprites;
   private Sprite[] bottomSprites;
   public boolean active;
   private Image checkImage;
   public static int comboOffset;
   private Image iconStrip;
   private Image backgroundImage2;
   private Image levelButtonImage;
   private Sprite cursor;
   private boolean playing;
   public boolean exiting;
   /**
    * Phase 0 or higher shows the score panel during play; phase 3 also shows the button and
    * any-key images.
    */
   private int phase;
   /**
    * Width in pixels of the gift bar shown so far. The bar is drawn clipped to this width, so it
    * seems to grow as the value rises.
    */
   private int barProgress;
   private boolean showReward;
   private boolean showGiftBar;
   // 当前游戏分数图片
   private Image currentScoreImage;
   private Image scoreBackground;
   // 游戏结束后部分图片
   private Image overImage;
   private Image buttonImage;
   // 数字图片
   private Image digitImage;
   private Image labelImage3;
   private Image labelImage2;
   private Image labelImage4;
   /**
    * Static, so it stays the same across screens; the score panel and the game-over box draw it.
    */
   public static int score;
   private Image clearImage;
   private Image failImage;
   private Image copyrightImage;
   private Image ismusicImage;
   private Image arrowImage2;
   private Image coverBackground;
   private Image backImage;
   private Image menuArrowImage;
   private Image[] coverImages;
   private Image modePanelA;
   private Image musicPanel;
   private Image modePanelB;
   private Image rankingPanel;
   private Image[] menuImages;
   private Image anykeyImage;
   private Image anykeyImageAlt;
   private Image arrowStrip;
   private boolean confirmReturn;
   private boolean showTip;
   /**
    * Stage number. Stages 4, 9, 14 and 19 choose the reward and tip shown after a stage. The
    * game-over box shows stage + 1.
    */
   public int stage;
   public int nextState;
   public int difficulty2;
   /**
    * Drawn alone on a black screen once finished is set.
    */
   private String labelTop = "5键继续游戏";
   /**
    * Drawn under the reward icon and its count.
    */
   private String hintLabel = "可重复获得";
   private byte mode2;
   private boolean enabled;
   private boolean resetPending;
   private int count;
   private int cellWidth;
   private int cellHeight;
   private int slideDelay;
   private int slideTimer;
   private int offset;
   private int elapsed;
   private int keyCode;
   private boolean confirmExit;
   public boolean finished;
   /**
    * Pixels the text page is scrolled down. handleKey moves it by one page less one line and sets
    * it to 0 on a page change.
    */
   public int scrollOffset;
   
   /**
    * Draws the level select layer above the play screen: background, cursor, then one number per
    * purchaseCounts entry, 55 px apart from y 90. The digit strip is cut into ten frames, so a 120
    * px wide strip gives 12 px per digit.
    */
   private void drawLevelSelect() {
      GraphicsUtil.drawImage(this.graphics, this.backgroundImage2, 120, 160, 3);
      this.cursor.draw(this.graphics);

      int i;
      for (i = 0; i < game.purchaseCounts.length; ++i) {
         GraphicsUtil.drawNumber(this.graphics, this.levelButtonImage, game.purchaseCounts[i], 45, 90 + i * 55, this.levelButtonImage.getWidth() / 10, this.levelButtonImage.getHeight(), 0, false, 3);
      }

      this.drawText();
      this.drawSoftKeys();
      // The overlay box is 110 by 85 at (65, 85). Its three numbers sit at x 90, 120 and 150, all
      // showing 2.
      if (this.cooldown2 > 0) {
         GraphicsUtil.fillRectWithAlpha(this.graphics, 65, 85, 110, 85, 0, 204);
         GraphicsUtil.drawRectOutline(this.graphics, 65, 85, 110, 85, 16777215);
         GraphicsUtil.drawImage(this.graphics, this.giftImage, 120, 100, 17);
         GraphicsUtil.drawImage(this.graphics, this.iconStrip, 120, 135, 3);

         for (i = 0; i < 3; ++i) {
            GraphicsUtil.drawNumber(this.graphics, this.arrowStrip, 2, 90 + i * 30, 153, this.arrowStrip.getWidth() / 10, this.arrowStrip.getHeight(), 0, false, 3);
         }
      }
   }


   /**
    * Sets up a transition style and resets elapsed. Styles 1 and 3 set the vertical cell height
    * and its timer; 2 and 4 set the horizontal cell width and its delay; 5 sets both; 6 sets only
    * count. Fields a style does not set keep their old values. An unknown mode still sets enabled
    * and clears elapsed.
    */
   private void setMode(int mode, boolean resetPending) {
      this.mode2 = (byte) mode;
      this.resetPending = resetPending;
      this.enabled = true;
      this.elapsed = 0;
      switch (mode) {
         case 1:
            this.count = 8;
            this.cellHeight = 16;
            this.slideTimer = 2;
            this.offset = 0;
            break;
         case 2:
            this.count = 8;
            this.cellWidth = 16;
            this.slideDelay = 2;
            this.offset = 0;
            break;
         case 3:
            this.count = 13;
            this.cellHeight = 32;
            this.slideTimer = 8;
            this.offset = 0;
            break;
         case 4:
            this.count = 12;
            this.cellWidth = 30;
            this.slideDelay = 6;
            this.offset = 0;
            break;
         case 5:
            this.count = 10;
            this.cellWidth = 24;
            this.slideDelay = 3;
            this.cellHeight = 32;
            this.slideTimer = 4;
            this.offset = 0;
            break;
         case 6:
            this.count = 15;
            this.offset = 0;
            break;
         default:
            break;
      }
   }

   
   /**
    * Draws one frame. The screen is always cleared to black first. The finished screen and the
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
      if (this.finished) {
         GraphicsUtil.fillBox(this.graphics, 0, 0, 240, 320, 0);
         // Shift binds looser than minus, so the y value is (320 - fontHeight) >> 1. A 16 px font
         // gives 152.
         GraphicsUtil.drawDualColorText(this.graphics, this.labelTop, 120, 320 - GameCanvas.fontHeight >> 1, 0, 0, 15856442, 8599592, 17);
         return;
      }

      // The anchor values match MIDP Graphics constants: 3 is HCENTER|VCENTER, 17 is HCENTER|TOP,
      // 33 is HCENTER|BOTTOM, 36 is LEFT|BOTTOM, 40 is RIGHT|BOTTOM.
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
                  GraphicsUtil.drawImage(this.graphics, this.failImage, 240 - this.failImage.getWidth() >> 1, 320 - this.failImage.getHeight() >> 1, 0);
                  this.drawTransition();
                  return;
               case 1:
                  GraphicsUtil.fillBox(this.graphics, 0, 0, 240, 320, 16777215);
                  GraphicsUtil.drawImage(this.graphics, this.clearImage, 240 - this.clearImage.getWidth() >> 1, 320 - this.clearImage.getHeight() >> 1, 0);
                  this.drawTransition();
                  return;
               case 2:
                  GraphicsUtil.drawImage(this.graphics, this.ismusicImage, 120, 160, 3);
                  this.drawSoftKeys();
                  this.drawTransition();
                  return;
               default:
                  this.drawTransition();
                  return;
            }
         case 1:
            GraphicsUtil.fillBox(this.graphics, 0, 0, 240, 320, 16777215);
            GraphicsUtil.drawOutlinedText(this.graphics, "动画中，按键跳过", 120, 320 - GameCanvas.fontHeight >> 1, 15856442, 8599592, 17);
            // Countdown shown under the skip hint. stepIndex 0 to 9 shows 3, 10 to 19 shows 2, and
            // so on.
            GraphicsUtil.drawOutlinedText(this.graphics, String.valueOf(3 - game.stepIndex / 10), 120, 320 - GameCanvas.fontHeight, 15856442, 8599592, 17);
            break;
         case 2:
            if (this.confirmExit) {
               GraphicsUtil.drawWhiteText(this.graphics, "是否退出游戏并激活网络？", 120, 160, 16777215, 33);
               GraphicsUtil.drawWhiteText(this.graphics, "确定", 2, 318, 16777215, 36);
               GraphicsUtil.drawWhiteText(this.graphics, "返回", 238, 318, 16777215, 40);
            } else {
               GraphicsUtil.drawImage(this.graphics, this.coverBackground, 0, 0, 0);
               // subState is used as an index into coverImages, so it must stay inside that array.
               GraphicsUtil.drawImage(this.graphics, this.coverImages[game.subState], 120, 295, 3);

               int i;
               for (i = 0; i < this.starSprites.length; ++i) {
                  this.starSprites[i].draw(this.graphics);
               }

               for (i = 0; i < this.bottomSprites.length; ++i) {
                  this.bottomSprites[i].draw(this.graphics);
               }

               // Hidden on every third stepIndex value, so the notice blinks.
               if (this.phoneRequired && game.stepIndex % 3 != 0) {
                  GraphicsUtil.drawOutlinedText(this.graphics, "请使用手机才能游戏", 120, 160, 16777215, 0, 17);
               }
            }
            break;
         case 3:
            this.drawPlayScreen();
            break;
         case 4:
            this.drawPlayScreen();
            // Three layouts share this mode. While playing with no confirm prompt, the score and
            // reward overlays are drawn and the case ends. While playing with the prompt, the
            // return-to-menu box is drawn. The game-over box below is reached only when playing is
            // false.
            if (this.playing) {
               if (!this.confirmReturn) {
                  if (this.phase >= 0) {
                     GraphicsUtil.drawImage(this.graphics, this.scoreBackground, 120, 160, 3);
                     GraphicsUtil.drawNumber(this.graphics, this.digitImage, score, 120, 160, this.digitImage.getWidth() / 10, this.digitImage.getHeight(), 0, false, 3);
                  }

                  if (this.showReward) {
                     // Stage 19 has no reward box, only a tip. Stage 14 has a reward but no tip.
                     if (this.stage != 19) {
                        GraphicsUtil.fillRectWithAlpha(this.graphics, 55, 95, 130, 92, 0, 136);
                        GraphicsUtil.drawImage(this.graphics, this.giftImage, 120, 100, 17);
                        switch (this.stage) {
                           case 4:
                              // The icon strip holds three frames side by side. Stages 4, 9 and 14
                              // take the first, second and third.
                              GraphicsUtil.drawRegion(this.graphics, this.iconStrip, 120, 135, 0, 0, this.iconStrip.getWidth() / 3, this.iconStrip.getHeight(), 3);
                              GraphicsUtil.drawNumber(this.graphics, this.arrowStrip, 1, 120, 153, this.arrowStrip.getWidth() / 10, this.arrowStrip.getHeight(), 0, false, 3);
                              break;
                           case 9:
                              GraphicsUtil.drawRegion(this.graphics, this.iconStrip, 120, 135, this.iconStrip.getWidth() / 3, 0, this.iconStrip.getWidth() / 3, this.iconStrip.getHeight(), 3);
                              GraphicsUtil.drawNumber(this.graphics, this.arrowStrip, 1, 120, 153, this.arrowStrip.getWidth() / 10, this.arrowStrip.getHeight(), 0, false, 3);
                              break;
                           case 14:
                              // Read as (width / 3) << 1, the x of the third frame. A 90 px strip
                              // starts that frame at 60.
                              GraphicsUtil.drawRegion(this.graphics, this.iconStrip, 120, 135, this.iconStrip.getWidth() / 3 << 1, 0, this.iconStrip.getWidth() / 3, this.iconStrip.getHeight(), 3);
                              GraphicsUtil.drawNumber(this.graphics, this.arrowStrip, 1, 120, 153, this.arrowStrip.getWidth() / 10, this.arrowStrip.getHeight(), 0, false, 3);
                              break;
                           default:
                              break;
                        }
                        GraphicsUtil.drawOutlinedText(this.graphics, this.hintLabel, 120, 185, 16777215, 0, 33);
                     }

                     if (this.stage == 4) {
                        if (this.showTip) {
                           this.drawFrame(25, 246, 190, 48);
                           // Each tip is wrapped to the 190 px frame width, and its lines are
                           // stacked one font height apart from y 246.
                           String[] proverbs = GameUtil.wrapText(this.tipTexts[0], GameCanvas.font, 190);

                           for (int i = 0; i < proverbs.length; i++) {
                              GraphicsUtil.drawOutlinedText(this.graphics, proverbs[i], 25, 246 + i * GameCanvas.fontHeight, 16777215, 0, 0);
                           }
                        }
                     } else if (this.stage == 9) {
                        if (this.showTip) {
                           this.drawFrame(25, 246, 190, 48);
                           String[] proverbs = GameUtil.wrapText(this.tipTexts[1], GameCanvas.font, 190);

                           for (int i = 0; i < proverbs.length; i++) {
                              GraphicsUtil.drawOutlinedText(this.graphics, proverbs[i], 25, 246 + i * GameCanvas.fontHeight, 16777215, 0, 0);
                           }
                        }
                     } else if (this.stage == 19 && this.showTip) {
                        this.drawFrame(25, 246, 190, 48);
                        String[] proverbs = GameUtil.wrapText(this.tipTexts[2], GameCanvas.font, 190);

                        for (int i = 0; i < proverbs.length; i++) {
                           GraphicsUtil.drawOutlinedText(this.graphics, proverbs[i], 25, 246 + i * GameCanvas.fontHeight, 16777215, 0, 0);
                        }
                     }
                  }

                  if (this.showGiftBar) {
                     // Only barProgress pixels of the bar image are drawn from its left edge,
                     // centered across the screen, with its bottom at y 210.
                     GraphicsUtil.drawRegion(this.graphics, this.giftNextImage, 240 - this.giftNextImage.getWidth() >> 1, 210, 0, 0, this.barProgress, this.giftNextImage.getHeight(), 36);
                     // The gift index appears once the bar passes seven tenths of the image width.
                     // A 200 px bar shows it from 140.
                     if (this.barProgress >= this.giftNextImage.getWidth() / 10 * 7) {
                        GraphicsUtil.drawNumber(this.graphics, this.checkImage, this.giftIndex, 155, 210, this.checkImage.getWidth() / 10, this.checkImage.getHeight(), 0, false, 33);
                     }
                  }

                  if (this.phase == 3) {
                     GraphicsUtil.drawImage(this.graphics, this.buttonImage, 5, 317, 36);
                     GraphicsUtil.drawRegion(this.graphics, this.anykeyImage, 235, 328, 0, this.anykeyImage.getHeight() - 15, this.anykeyImage.getWidth(), this.anykeyImage.getHeight() - 15, 40);
                  }
                  break;
               }

               GraphicsUtil.fillRectWithAlpha(this.graphics, 50, 80, 140, 160, 0, 136);
               GraphicsUtil.drawRectOutline(this.graphics, 52, 82, 136, 156, 16777215);
               GraphicsUtil.drawOutlinedText(this.graphics, "返回主菜单？", 120, 125, 16777215, 0, 17);
               GraphicsUtil.drawOutlinedText(this.graphics, "是", 60, 215, 16777215, 0, 20);
               GraphicsUtil.drawOutlinedText(this.graphics, "否", 180, 215, 16777215, 0, 24);
               break;
            }

            if (this.exiting) {
               GraphicsUtil.fillRectWithAlpha(this.graphics, 45, 80, 150, 160, 0, 136);
               GraphicsUtil.drawRectOutline(this.graphics, 47, 82, 146, 156, 16777215);
               GraphicsUtil.drawImage(this.graphics, this.overImage, 120, 120, 3);
               // Difficulty 1 gets the record label only when the score equals the first
               // bestScores entry. Difficulty 0 shows score, stage + 1 and nextState + 1. Any
               // other case shows the score alone.
               if (this.difficulty2 == 1 && score == game.bestScores[0]) {
                  GraphicsUtil.drawImage(this.graphics, this.currentScoreImage, 95, 170, 3);
                  GraphicsUtil.drawNumber(this.graphics, this.digitImage, score, 150, 170, 12, 12, 0, false, 3);
                  GraphicsUtil.drawImage(this.graphics, this.labelImage3, 150, 205, 3);
               } else if (this.difficulty2 == 0) {
                  GraphicsUtil.drawImage(this.graphics, this.currentScoreImage, 95, 150, 3);
                  GraphicsUtil.drawNumber(this.graphics, this.digitImage, score, 160, 150, 12, 12, 0, false, 3);
                  GraphicsUtil.drawImage(this.graphics, this.labelImage4, 95, 180, 3);
                  GraphicsUtil.drawNumber(this.graphics, this.digitImage, this.stage + 1, 160, 180, 12, 12, 0, false, 3);
                  GraphicsUtil.drawImage(this.graphics, this.labelImage2, 95, 210, 3);
                  GraphicsUtil.drawNumber(this.graphics, this.digitImage, this.nextState + 1, 160, 210, 12, 12, 0, false, 3);
               } else {
                  GraphicsUtil.drawImage(this.graphics, this.currentScoreImage, 95, 170, 3);
                  GraphicsUtil.drawNumber(this.graphics, this.digitImage, score, 150, 170, 12, 12, 0, false, 3);
               }

               // Skipped whenever stepIndex % 5 is 1, so the prompt flickers.
               if (game.stepIndex % 5 != 1) {
                  GraphicsUtil.drawImage(this.graphics, this.anykeyImageAlt, 120, 270, 3);
               }
            }
            break;
         case 5:
            this.drawMenu();
            break;
         case 8:
            this.drawPlayScreen();
            // With confirmReturn set, the return-to-menu box replaces the menu. Otherwise the menu
            // list and its arrow are drawn.
            if (this.confirmReturn) {
               GraphicsUtil.fillRectWithAlpha(this.graphics, 50, 80, 140, 160, 0, 136);
               GraphicsUtil.drawRectOutline(this.graphics, 52, 82, 136, 156, 16777215);
               GraphicsUtil.drawOutlinedText(this.graphics, "返回主菜单？", 120, 125, 16777215, 0, 17);
               GraphicsUtil.drawOutlinedText(this.graphics, "是", 60, 215, 16777215, 0, 20);
               GraphicsUtil.drawOutlinedText(this.graphics, "否", 180, 215, 16777215, 0, 24);
            } else {
               GraphicsUtil.fillRectWithAlpha(this.graphics, 50, 80, 140, 160, 0, 136);
               GraphicsUtil.drawRectOutline(this.graphics, 52, 82, 136, 156, 16777215);

               int i;
               for (i = 0; i < this.menuImages.length; ++i) {
                  // The first menu image holds two frames, one above the other. The top half shows
                  // when stepIndex % 4 is 1 and the bottom half at other times. The other items
                  // are drawn whole, each image height plus 8 px apart.
                  if (i == 0) {
                     if (game.stepIndex % 4 == 1) {
                        GraphicsUtil.drawRegion(this.graphics, this.menuImages[i], 120, 103 + i * (this.menuImages[i].getHeight() / 2 + 8) - 1, 0, 0, this.menuImages[i].getWidth(), this.menuImages[i].getHeight() >> 1, 3);
                     } else {
                        GraphicsUtil.drawRegion(this.graphics, this.menuImages[i], 120, 103 + i * (this.menuImages[i].getHeight() / 2 + 8) - 1, 0, this.menuImages[i].getHeight() >> 1, this.menuImages[i].getWidth(), this.menuImages[i].getHeight() >> 1, 3);
                     }
                  } else {
                     GraphicsUtil.drawImage(this.graphics, this.menuImages[i], 120, 103 + i * (this.menuImages[i].getHeight() + 8), 3);
                  }
               }

               // The arrow y starts at 103 plus 14 and moves 29 px per item. Item 0 lifts it by a
               // quarter of that image's height, since only half of it is shown; the others lift
               // it by half the height.
               if (game.subState == 0) {
                  GraphicsUtil.drawImage(this.graphics, this.menuArrowImage, 183, 103 - (this.menuImages[game.subState].getHeight() >> 2) + 14 + game.subState * 29, 3);
               } else {
                  GraphicsUtil.drawImage(this.graphics, this.menuArrowImage, 183, 103 - (this.menuImages[game.subState].getHeight() >> 1) + 14 + game.subState * 29, 3);
               }

               this.drawSoftKeys();
            }
            break;
         case 9:
            GraphicsUtil.drawImage(this.graphics, this.backImage, 120, 160, 3);
            GraphicsUtil.fillRectWithAlpha(this.graphics, 50, 88, 140, 144, 0, 136);
            GraphicsUtil.drawRectOutline(this.graphics, 52, 90, 136, 140, 16777215);
            // Both branches draw the same heading. Only the on/off word below it depends on
            // soundEnabled.
            if (!game.soundEnabled) {
               GraphicsUtil.drawWhiteText(this.graphics, "音乐", 120, 125, 16777215, 17);
               GraphicsUtil.drawWhiteText(this.graphics, "关闭", 120, 195, 16777215, 17);
            } else {
               GraphicsUtil.drawWhiteText(this.graphics, "音乐", 120, 125, 16777215, 17);
               GraphicsUtil.drawWhiteText(this.graphics, "开启", 120, 195, 16777215, 17);
            }
            {
               // 箭头每隔几帧偏移，形成闪动效果
               int arrowOffset = 0;
               // With an offset of 2, the right arrow moves right and the mirrored left arrow
               // moves left, so they pulse apart once every five steps.
               if (game.stepIndex % 5 == 0) {
                  arrowOffset = 2;
               }
               GraphicsUtil.drawImage(this.graphics, this.arrowImage2, 175 + arrowOffset, 195, 24);
               GraphicsUtil.drawImageRotated(this.graphics, this.arrowImage2, 85 - arrowOffset, 195, (byte) 4, 24);
            }
               GraphicsUtil.drawImage(this.graphics, this.musicPanel, 162, 58, 3);
               this.drawSoftKeys();
            break;
         case 10:
            GraphicsUtil.drawImage(this.graphics, this.backImage, 120, 160, 3);
            GraphicsUtil.fillRectWithAlpha(this.graphics, 50, 88, 140, 144, 0, 136);
            GraphicsUtil.drawRectOutline(this.graphics, 52, 90, 136, 140, 16777215);
            // Modes 10 and 11 share the scrolled list and differ only in the header panel drawn
            // above it.
            this.drawScrollList();
            GraphicsUtil.drawImage(this.graphics, this.modePanelA, 162, 58, 3);
            this.drawSoftKeys();
            break;
         case 11:
            GraphicsUtil.drawImage(this.graphics, this.backImage, 120, 160, 3);
            GraphicsUtil.fillRectWithAlpha(this.graphics, 50, 88, 140, 144, 0, 136);
            GraphicsUtil.drawRectOutline(this.graphics, 52, 90, 136, 140, 16777215);
            this.drawScrollList();
            GraphicsUtil.drawImage(this.graphics, this.modePanelB, 162, 58, 3);
            this.drawSoftKeys();
            break;
         case 12:
            drawMessage();
            break;
         case 15:
            GraphicsUtil.drawImage(this.graphics, this.backImage, 120, 160, 3);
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

            GraphicsUtil.drawImage(this.graphics, this.rankingPanel, 162, 58, 3);
            this.drawSoftKeys();
            break;
         case 16:
            this.drawPlayScreen();
            // The level select is drawn over the play field, so both show at once.
            this.drawLevelSelect();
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
   private void handleKey() {
      switch (this.keyCode) {
         case -7:
            initialize(GameManager.previousMode);
            // Assigned after initialize, so game.cursor is the subState that remains.
            game.subState = game.cursor;
            return;
         case -4:
         case 54:
            // Paging stops on the last page. Every page change puts scrollOffset back to 0, so
            // each page opens at its top.
            if (game.pageIndex < game.pageCount - 1) {
               ++game.pageIndex;
               this.scrollOffset = 0;
               return;
            }
            break;
         case -3:
         case 52:
            if (game.pageIndex > 0) {
               --game.pageIndex;
               this.scrollOffset = 0;
               return;
            }
            break;
         case -2:
         case 56:
            // Scrolling down is allowed while the offset is below the text height minus the
            // visible height. Each step is lineLimit - fontHeight, so one line stays in view. With
            // 10 lines of 16 px and a lineLimit of 96, the limit is 64: one step goes from 0 to
            // 80, and then scrolling stops.
            if (this.scrollOffset < game.pageLines[game.pageIndex].length * GameCanvas.fontHeight - game.lineLimit) {
               this.scrollOffset += game.lineLimit - GameCanvas.fontHeight;
               return;
            }
            break;
         case -1:
         case 50:
            // Scrolls up by the same step while the offset is above 0. An offset that is not a
            // multiple of the step can end up below zero.
            if (this.scrollOffset > 0) {
               this.scrollOffset -= game.lineLimit - GameCanvas.fontHeight;
               return;
            }
      }

   }
}
