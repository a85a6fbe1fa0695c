/*
 * Spawns waves of creatures and runs a paged text box. queueRound and planEncounter each build one
 * Cloud and a set of Creature objects and add them to effectList and enemies. Every creature in a
 * wave shares the cursorX offset that the call advances. planEncounter chooses counts, types and
 * one-off bonus or boss spawns from stage, mode, difficulty2, cursorY and the SpawnConfig tables.
 * setText must run before drawText or handleKey2, because both read lines; drawFrame paints the
 * box behind the text, and clearText drops the text and scroll state. loadPng and loadBmi decode
 * images from the static resourceLoader.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen {



	private Graphics graphics;

	public static GameManager game;

	private boolean ready = false;

	private static ResourceLoader resourceLoader;

	private int phase2;

	private int timer;

	private int cooldown2;

	/**
	 * When true, queueRound leaves cursorX unchanged, so its wave shares the previous offset.
	 */
	private boolean active2;

	private Image backImage3;

	private Sprite dialogSpriteA;

	private boolean animating;

	private boolean canFinish;

	/**
	 * Per-round delays for queueRound, read at comboCount; comboCount must stay below this array's
	 * length or the lookup throws.
	 */
	private int[] indexTable;

	private int comboCount;

	private Sprite attentionSprite;

	/**
	 * Once-guard for the mode 5 boss and the difficulty2 0 boss; it is only set to 1 in this
	 * class, never cleared.
	 */
	private int bossSpawned;

	private int bonusIndex;

	public boolean active;

	/**
	 * Offset handed to every Cloud and Creature of a wave; each spawn call advances it once.
	 */
	private int cursorX;

	/**
	 * Progress value that selects the SpawnConfig tier row, the bonus turns (multiples of 3) and
	 * the boss turn (bonusIndex + 1); it is only read here.
	 */
	private int cursorY;

	/**
	 * Once-guard for the single bonus creature, set to 1 when one spawns.
	 */
	private byte bonusSpawned;

	private int mode;

	private Image backImage2;

	private Image blueImage;

	private int boundsW;

	private int boundsH;

	/**
	 * Indexed by the random cloud colour, so at least three images are needed.
	 */
	private Image[] clothImages;

	/**
	 * Indexed by creature type 1 to 4; index 0 serves one bonus variant.
	 */
	private SpriteData[] buttonData;

	private SpriteData[] bigButtonData;

	private SpriteData baseType;

	/**
	 * Index 0 is used for types 1, 2 and 4, index 1 for type 3, and index 2 for every bonus
	 * creature.
	 */
	private SpriteData[] effectData;

	private SpriteList effectList;

	private SpriteList enemies;

	public int stage;

	public int difficulty2;

	private int keyCode;

	public boolean finished;

	private int scrollPos;

	private int textX;

	private int textY;

	private int textW;

	private int textH;

	private int linesVisible;

	private String[] lines;

	/**
	 * Adds one fixed wave: a cloud and seven type-2 creatures that fill all seven slots in
	 * shuffled order, all with the delay indexTable[comboCount]. comboCount advances afterwards,
	 * so the first call reads entry 0 and the next call the following entry. Unlike planEncounter,
	 * there is no random per-creature delay and the last argument is false.
	 */
	private void queueRound() {
		if (!active2) {
			cursorX++;
		}
		byte cloudColor = (byte) GameUtil.nextRandom(3);
		int[] enemyOrder = shuffle(7);
		int cloudDelay = indexTable[comboCount];
		int offsetX = cursorX;
		Cloud cloud = new Cloud(clothImages[cloudColor], cloudDelay, offsetX);
		effectList.add(cloud);
		for (byte enemyIndex = 0; enemyIndex < 7; enemyIndex++) {
			SpriteData enemyImage = buttonData[2];
			SpriteData baseAnim = baseType;
			int slot = enemyOrder[enemyIndex];
			byte enemyType = 2;
			int creatureDelay = indexTable[comboCount];
			int creatureBoundsW = boundsW;
			int creatureBoundsH = boundsH;
			SpriteData effectAnim = effectData[0];
			int creatureOffsetX = cursorX;
			Creature creature = new Creature(cloudColor, enemyImage, baseAnim, slot, enemyType, creatureDelay, creatureBoundsW,
					creatureBoundsH, effectAnim, creatureOffsetX, (byte) 0, false);
			enemies.add(creature);
		}
		comboCount++;
	}

	// Spawns the next wave of creatures, depending on stage, progress and mode.
	private void planEncounter() {
		// Advanced even when the chosen branch spawns nothing, as for a mode value with no case.
		cursorX++;
		// The scripted path applies only at stage 1 with cursorY 2; modes 1 and 2 go to the
		// generic branch below instead.
		if (stage == 1 && cursorY == 2 && mode != 1 && mode != 2) {
			switch (mode) {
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
				effectList.add(cloud);
				for (byte enemyIndex = 0; enemyIndex < enemyCount; enemyIndex++) {
					int enemyFlag = 0;
					SpriteData enemyImage = null;
					byte e_imgType = 0;
					byte randomA = (byte) GameUtil.nextRandom(100);
					// The first creature is always type 1 because bigHitCount starts at 0. Later
					// ones become type 3 if the roll lands in [tiers[3][0], tiers[3][0] +
					// tiers[3][2]), and type 2 otherwise.
					if (bigHitCount <= 0) {
						enemyFlag = 1;
						e_imgType = 0;
						enemyImage = buttonData[enemyFlag];
						bigHitCount++;
					} else {
						if (randomA >= SpawnConfig.tiers[3][0] && randomA < SpawnConfig.tiers[3][0] + SpawnConfig.tiers[3][2]) {
							enemyFlag = 3;
							e_imgType = 1;
							enemyImage = buttonData[enemyFlag];
						} else {
							enemyFlag = 2;
							e_imgType = 0;
							enemyImage = buttonData[enemyFlag];
						}
					}
					SpriteData baseAnim = baseType;
					int slot = enemyOrder[enemyIndex];
					byte enemyType = (byte) enemyFlag;
					int creatureDelay = hitValues[enemyIndex] + 1;
					int creatureBoundsW = boundsW;
					int creatureBoundsH = boundsH;
					SpriteData effectAnim = effectData[e_imgType];
					int creatureOffsetX = cursorX;
					Creature creature = new Creature(cloudColor, enemyImage, baseAnim, slot, enemyType, creatureDelay, creatureBoundsW,
							creatureBoundsH, effectAnim, creatureOffsetX, (byte) 0, true);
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
				effectList.add(cloud2);
				for (byte enemyIndex2 = 0; enemyIndex2 < enemyCount2; enemyIndex2++) {
					int enemyFlag2 = 0;
					SpriteData enemyImage2 = null;
					byte e_imgType2 = 0;
					int r = GameUtil.nextRandom(100);
					// Unlike modes 3 and 4, type 1 here needs a roll below tiers[3][0] and is
					// still capped at one per wave, so a wave may have none.
					if (r < SpawnConfig.tiers[3][0] && bigHitCount2 <= 0) {
						enemyFlag2 = 1;
						e_imgType2 = 0;
						enemyImage2 = buttonData[enemyFlag2];
						bigHitCount2++;
					} else if (r >= SpawnConfig.tiers[3][0] && r < SpawnConfig.tiers[3][0] + SpawnConfig.tiers[3][2]) {
						enemyFlag2 = 3;
						e_imgType2 = 1;
						enemyImage2 = buttonData[enemyFlag2];
					} else {
						enemyFlag2 = 2;
						e_imgType2 = 0;
						enemyImage2 = buttonData[enemyFlag2];
					}
					SpriteData baseAnim2 = baseType;
					int slot2 = enemyOrder2[enemyIndex2];
					byte enemyType2 = (byte) enemyFlag2;
					int creatureDelay2 = hitValues2[enemyIndex2] + 1;
					int creatureBoundsW2 = boundsW;
					int creatureBoundsH2 = boundsH;
					SpriteData effectAnim2 = effectData[e_imgType2];
					int creatureOffsetX2 = cursorX;
					Creature creature2 = new Creature(cloudColor2, enemyImage2, baseAnim2, slot2, enemyType2, creatureDelay2,
							creatureBoundsW2, creatureBoundsH2, effectAnim2, creatureOffsetX2, (byte) 0, true);
					enemies.add(creature2);
				}
				// The boss takes the order and delay entries at enemyCount2 + 1, skipping index
				// enemyCount2, so enemyCount2 + 1 must stay below 7.
				if (bossSpawned <= 0) {
					bossSpawned = 1;
					Creature creature3 = new Creature(cloudColor2, buttonData[4], baseType, enemyOrder2[enemyCount2 + 1], (byte) 4,
							hitValues2[enemyCount2 + 1] + 1, boundsW, boundsH, effectData[0], cursorX, (byte) 0, true);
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
					effectList.add(cloud3);
					int effectId = 3;
					SpriteData enemyImage3 = bigButtonData[1];
					// The attention sprite is shown and rewound for every effect 3 bonus, both
					// here and in the generic branch.
					attentionSprite.setActive(true);
					attentionSprite.setFrame(0);
					SpriteData baseAnim3 = baseType;
					int slot3 = 3;
					byte enemyType3 = 0;
					int creatureDelay3 = delayNum;
					int creatureBoundsW3 = boundsW;
					int creatureBoundsH3 = boundsH;
					SpriteData effectAnim3 = effectData[2];
					int creatureOffsetX3 = cursorX;
					Creature creature4 = new Creature(cloudColor3, enemyImage3, baseAnim3, slot3, enemyType3, creatureDelay3,
							creatureBoundsW3, creatureBoundsH3, effectAnim3, creatureOffsetX3, (byte) effectId, true);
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
				effectList.add(cloud4);
				int effectId2 = 0;
				SpriteData enemyImage4 = null;
				// Roll 0 gives effect 3 with bigButtonData[1] and the attention sprite; 1 gives
				// effect 1 with buttonData[0]; 2 gives effect 2 with bigButtonData[0].
				int _skill = GameUtil.nextRandom(3);
				switch (_skill) {
				case 0:
					effectId2 = 3;
					enemyImage4 = bigButtonData[1];
					attentionSprite.setActive(true);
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
				SpriteData baseAnim4 = baseType;
				int slot4 = 3;
				byte enemyType4 = 0;
				int creatureDelay4 = delayNum2;
				int creatureBoundsW4 = boundsW;
				int creatureBoundsH4 = boundsH;
				SpriteData effectAnim4 = effectData[2];
				int creatureOffsetX4 = cursorX;
				Creature creature5 = new Creature(cloudColor4, enemyImage4, baseAnim4, slot4, enemyType4, creatureDelay4,
						creatureBoundsW4, creatureBoundsH4, effectAnim4, creatureOffsetX4, (byte) effectId2, true);
				enemies.add(creature5);
			} else {
				int[] enemyOrder3 = shuffle(7);
				int[] hitValues3 = shuffle(9);
				Cloud cloud5 = new Cloud(clothImages[cloudColor4], 0, cursorX);
				effectList.add(cloud5);
				// Each creature rolls on the tier row chosen by cursorY: row 0 below steps[0], row
				// 1 below steps[1], row 2 below steps[2], and row 3 beyond. Within a row, suppose
				// tiers[t][0] is 20 and tiers[t][2] is 15. A roll of 10 makes the first type-1
				// pick, but on a later creature it falls through to type 2; 25 gives type 3 and 40
				// gives type 2.
				for (byte enemyIndex3 = 0; enemyIndex3 < enemyCount3; enemyIndex3++) {
					int enemyFlag3 = 0;
					SpriteData enemyImage5 = null;
					byte e_imgType3 = 0;
					if (cursorY < SpawnConfig.steps[0]) {
						byte roll = (byte) GameUtil.nextRandom(100);
						if (roll < SpawnConfig.tiers[0][0] && bigHitCount3 <= 0) {
							enemyFlag3 = 1;
							e_imgType3 = 0;
							enemyImage5 = buttonData[enemyFlag3];
							bigHitCount3++;
						} else if (roll >= SpawnConfig.tiers[0][0] && roll < SpawnConfig.tiers[0][0] + SpawnConfig.tiers[0][2]) {
							enemyFlag3 = 3;
							e_imgType3 = 1;
							enemyImage5 = buttonData[enemyFlag3];
						} else {
							enemyFlag3 = 2;
							e_imgType3 = 0;
							enemyImage5 = buttonData[enemyFlag3];
						}
					} else if (cursorY >= SpawnConfig.steps[0] && cursorY < SpawnConfig.steps[1]) {
						byte roll = (byte) GameUtil.nextRandom(100);
						if (roll < SpawnConfig.tiers[1][0] && bigHitCount3 <= 0) {
							enemyFlag3 = 1;
							e_imgType3 = 0;
							enemyImage5 = buttonData[enemyFlag3];
							bigHitCount3++;
						} else if (roll >= SpawnConfig.tiers[1][0] && roll < SpawnConfig.tiers[1][0] + SpawnConfig.tiers[1][2]) {
							enemyFlag3 = 3;
							e_imgType3 = 1;
							enemyImage5 = buttonData[enemyFlag3];
						} else {
							enemyFlag3 = 2;
							e_imgType3 = 0;
							enemyImage5 = buttonData[enemyFlag3];
						}
					} else if (cursorY >= SpawnConfig.steps[1] && cursorY < SpawnConfig.steps[2]) {
						byte roll = (byte) GameUtil.nextRandom(100);
						if (roll < SpawnConfig.tiers[2][0] && bigHitCount3 <= 0) {
							enemyFlag3 = 1;
							e_imgType3 = 0;
							enemyImage5 = buttonData[enemyFlag3];
							bigHitCount3++;
						} else if (roll >= SpawnConfig.tiers[2][0] && roll < SpawnConfig.tiers[2][0] + SpawnConfig.tiers[2][2]) {
							enemyFlag3 = 3;
							e_imgType3 = 1;
							enemyImage5 = buttonData[enemyFlag3];
						} else {
							enemyFlag3 = 2;
							e_imgType3 = 0;
							enemyImage5 = buttonData[enemyFlag3];
						}
					} else {
						byte roll = (byte) GameUtil.nextRandom(100);
						if (roll < SpawnConfig.tiers[3][0] && bigHitCount3 <= 0) {
							enemyFlag3 = 1;
							e_imgType3 = 0;
							enemyImage5 = buttonData[enemyFlag3];
							bigHitCount3++;
						} else if (roll >= SpawnConfig.tiers[3][0] && roll < SpawnConfig.tiers[3][0] + SpawnConfig.tiers[3][2]) {
							enemyFlag3 = 3;
							e_imgType3 = 1;
							enemyImage5 = buttonData[enemyFlag3];
						} else {
							enemyFlag3 = 2;
							e_imgType3 = 0;
							enemyImage5 = buttonData[enemyFlag3];
						}
					}
					SpriteData baseAnim5 = baseType;
					int slot5 = enemyOrder3[enemyIndex3];
					byte enemyType5 = (byte) enemyFlag3;
					int creatureDelay5 = hitValues3[enemyIndex3] + 1;
					int creatureBoundsW5 = boundsW;
					int creatureBoundsH5 = boundsH;
					SpriteData effectAnim5 = effectData[e_imgType3];
					int creatureOffsetX5 = cursorX;
					Creature creature6 = new Creature(cloudColor4, enemyImage5, baseAnim5, slot5, enemyType5, creatureDelay5,
							creatureBoundsW5, creatureBoundsH5, effectAnim5, creatureOffsetX5, (byte) 0, true);
					enemies.add(creature6);
				}
				// Boss spawns use the order and delay entries at enemyCount3 + 1, so that index
				// must stay below 7; other difficulty2 values add no boss.
				switch (difficulty2) {
				default:
					return;
				case 0:
					// Difficulty 0 spawns one boss, on the wave where cursorY equals bonusIndex +
					// 1.
					if (bonusIndex + 1 == cursorY && bossSpawned <= 0) {
						bossSpawned = 1;
						Creature creature7 = new Creature(cloudColor4, buttonData[4], baseType, enemyOrder3[enemyCount3 + 1], (byte) 4,
								hitValues3[enemyCount3 + 1] + 1, boundsW, boundsH, effectData[0], cursorX, (byte) 0, true);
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
					Creature creature8 = new Creature(cloudColor4, buttonData[4], baseType, enemyOrder3[enemyCount3 + 1], (byte) 4,
							hitValues3[enemyCount3 + 1] + 1, boundsW, boundsH, effectData[0], cursorX, (byte) 0, true);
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
	 * Uses a fixed x of 25 and width of 190, so the box spans x 25 to 215 whatever x2 and x3 are;
	 * y2 is the top and y3 the inner height. Corners come from a 10-pixel strip of blueImage at
	 * source x 29 in four orientations. The edges are filled bands as thick as blueImage is high,
	 * and a 15-pixel piece from source x 0 sits above the top at x 88.
	 */
	private void drawFrame(int x2, int y2, int x3, int y3) {
		if (animating) {
			// Drawn before the box, so the fills cover any part of the sprite that overlaps them.
			dialogSpriteA.draw(graphics, 25, y2 - 10);
		}
		GraphicsUtil.fillBox(graphics, 25, y2, 190, y3, 93399);
		GraphicsUtil.drawImageRegionRotated(graphics, blueImage, 25, y2, 29, 0, 10, blueImage.getHeight(), (byte) 4, 40);
		GraphicsUtil.drawImageAligned(graphics, blueImage, 215, y2, 29, 0, 10, blueImage.getHeight(), 36);
		GraphicsUtil.drawImageRegionRotated(graphics, blueImage, 25, y2 + y3, 29, 0, 10, blueImage.getHeight(), (byte) 2, 24);
		GraphicsUtil.drawImageRegionRotated(graphics, blueImage, 215, y2 + y3, 29, 0, 10, blueImage.getHeight(), (byte) 6, 20);
		GraphicsUtil.fillBox(graphics, 25, y2 - blueImage.getHeight(), 190, blueImage.getHeight(), 93399);
		GraphicsUtil.fillBox(graphics, 25, y2 + y3, 190, blueImage.getHeight(), 93399);
		GraphicsUtil.fillBox(graphics, 25 - blueImage.getHeight(), y2, blueImage.getHeight(), y3, 93399);
		GraphicsUtil.fillBox(graphics, 215, y2, blueImage.getHeight(), y3, 93399);
		GraphicsUtil.drawImageAligned(graphics, blueImage, 88, y2 - blueImage.getHeight(), 0, 0, 15, blueImage.getHeight(), 36);
	}

	/**
	 * Ignores x2 and width and uses the same 25 and 190 as drawFrame, so the text lines up with
	 * the box. scrollPos is not reset here; it keeps its old value unless clearText ran first.
	 */
	private void setText(String string2, int x2, int y2, int width, int height) {
		textX = 25;
		this.textY = y2;
		textW = 190;
		this.textH = height;
		// Only whole lines count: a height of 60 with fontHeight 15 gives 4 visible lines, and 70
		// also gives 4.
		linesVisible = (byte) (this.textH / GameCanvas.fontHeight);
		lines = GameUtil.wrapText(string2, GameCanvas.font, 190);
	}

	/**
	 * Zeroes the box and scroll state and drops lines. Because drawText and handleKey2 read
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
			// Outside mode 5, backImage3 bobs: on steps where stepIndex is a multiple of 5 it is
			// drawn 2 pixels lower.
			if (game.stepIndex % 5 == 0) {
				yOffset = 2;
			}
			GraphicsUtil.drawImage(graphics, backImage3, 120, yOffset + 288, 17);
		}
	}

    private void handleKey2() {
        switch (keyCode) {
		case 53: 
        case -5: 
            if(scrollPos < lines.length - linesVisible) {
                scrollPos += linesVisible;
                return;
            } else {
                canFinish = !canFinish;
                animating = false;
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
		Image img = null;
		byte data[] = null;
		data = resourceLoader.readResource(input, new StringBuffer(String.valueOf(resourceName)).append(".png").toString());
		img = Image.createImage(data, 0, data.length);
		return img;
	}

	/**
	 * Decodes the same way, but the bytes come from the packed resource string plus .bmi, using
	 * entry string2 plus .png.
	 */
	private static Image loadBmi(String string, String string2) {


		Image img = null;
		byte _buf[] = resourceLoader.readPackedResource(new StringBuffer(String.valueOf(string)).append(".bmi").toString(),
				new StringBuffer(String.valueOf(string2)).append(".png").toString());
		img = Image.createImage(_buf, 0, _buf.length);

		return img;
	}

}
