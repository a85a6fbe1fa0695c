/*
 * Turns one key press into game actions while a level is running. updateFrame is the entry point
 * for each press. It first filters the stored keyCode through the tutorial state (flag7,
 * tutorialStage, step, temp) and then hands it to handleInput2. handleInput2 spends props from
 * db.props, feeds the number lock, or strikes each creature in listCreature, spawning Ball sprites
 * into sprites and updating the static score, clearCount and comboTimer. Callers must store the
 * key with setKeyCode before calling updateFrame.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 游戏时主要场景界面类
 */
public final class GameScreen {

	private Graphics graphics;
	/**
	 * Static and shared with other screens; prop counts, tutorial flags, sounds and persistence
	 * all go through it.
	 */
	public static GameData db;
	private MainGameScreen mgs;
	private boolean ready = false;
	private int step;
	private int temp;
	private int index1;
	private boolean flag4;
	private boolean flag7;
	private Image background;
	private Image logoimg;
	private Image img;
	private boolean flag9;
	private boolean flag8;
	private boolean flag5;
	private boolean lockMode;
	/** 数字锁板 */
	private NumberLock nlock;
	private Image wrongImg;
	private Sprite lockSprite;
	private Sprite wrongSprite;
	private Sprite bigHitSprite;
	private boolean allCleared;
	private boolean scissorsActive;
	private boolean flagAq;
	private boolean bucketActive;
	private int freezeTime;
	private Image scissorsImg;
	private Sprite scissorsSprite;
	private Image frozenImg;
	private Image numberImg;
	private boolean bucketShowing;
	/**
	 * Set to 6 when the '#' prop is used.
	 */
	private int bucketCount;
	public boolean active;
	/**
	 * Static: each creature cleared by the type-4 sweep adds one here and resets comboTimer to 18.
	 */
	public static int clearCount;
	public static int comboTimer;
	/**
	 * While above zero, each type-3 creature cleared by the sweep scores 20 instead of 10; a
	 * direct type-3 hit outside flag5 mode sets it to 0.
	 */
	public static int doubleScore;
	private Sprite scissorsEffect;
	private Sprite freezeEffect;
	private Sprite bucketEffect;
	private int tutorialStage;
	public static int score;
	private int screenWidth;
	private int screenHeight;
	/** 定义精灵数据数组 */
	private SpriteData[] spds;
	private Sprite hitSprite;
	/** 生物链表 */
	private SpriteList listCreature;
	/** 精灵链表 */
	private SpriteList sprites;
	private Sprite explodeSprite;
	public int introStage;
	public int selectedIndex;
	public int gamemode;
	private String giftText = "\u9053\u5177\u5df2\u8d60\u9001!\u201c\u7ebd\u6263\u9759\u6b62\u201d,\u201c\u5de8\u578b\u526a\u5200\u201d,\u201c\u5927\u578b\u88c5\u6263\u6876\u201d\u9053\u5177\u5404\u8d60\u90012\u4e2a.";
	private int keyCode;
	private int mouseX;
	private int dragX;
	private int dragY;
	public boolean completed;
	public int counter;

	/** 根据用户输入更新对象内部状态 */
	private void handleInput2() {
		if (!allCleared) {
			switch (keyCode) {
			case -7:
				// In mode 0 at intro stage 0, this key depends on tutorialFlags[0]: while it is
				// false the key works only at step 4 of tutorial stage 7; once it is true it
				// starts a random mode from 1 upward instead of leaving.
				if (gamemode == 0 && introStage == 0) {
					if (!db.tutorialFlags[0]) {
						if (step == 4 && tutorialStage == 7) {
							loadMainGameScreen((byte) 16);
							return;
						}
						break;
					}
					GameData.selectMode = 12;
					setMode(Utils.random(5) + 1, false);
					introStage = 1;
					db.changeMusic((byte) 3);
					return;
				}
				loadMainGameScreen((byte) 16);
				return;
			case -6:
				loadMainGameScreen((byte) 8);
				return;
			case 35:
				// '#'：使用道具 2
				if (gamemode != 2 && !bucketActive) {
					if (db.props[2] > 0) {
						bucketActive = true;
						bucketShowing = true;
						// The effect sprites are always restarted at frame 0 at (120, 130) so the
						// activation animation plays from its start.
						bucketCount = 6;
						bucketEffect.setVisible(true);
						bucketEffect.setFrame(0);
						bucketEffect.setPosition(120, 130);
						db.props[2]--;
						db.updateData((byte) 3);
						return;
					}
					if (db.tutorialFlags[0]) {
						db.selectedProp = 3;
						loadMainGameScreen((byte) 14);
						return;
					}
				}
				break;
			case 42:
				// '*'：使用道具 0
				if (gamemode != 2 && !flagAq) {
					if (db.props[0] > 0) {
						frozenImg = Utils.loadImage("image/efffrozen");
						flagAq = true;
						// Starts the freeze countdown at 50; while flagAq stays true, the '*' key
						// cannot start a second freeze.
						freezeTime = 50;
						numberImg = Utils.loadImage("image/numberguoguan");
						freezeEffect.setVisible(true);
						freezeEffect.setFrame(0);
						freezeEffect.setPosition(120, 130);
						db.props[0]--;
						db.updateData((byte) 3);
						return;
					}
					if (db.tutorialFlags[0]) {
						db.selectedProp = 1;
						loadMainGameScreen((byte) 14);
						return;
					}
				}
				break;
			case 48:
				// '0'：使用道具 1
				if (gamemode != 2 && !lockMode && !scissorsActive) {
					if (db.props[1] > 0) {
						scissorsImg = Utils.loadImage("sprite/chaojijianzi");
						scissorsSprite = new Sprite(new SpriteData("/sprite/chaojijianzi.sprite", scissorsImg));
						scissorsSprite.setFrame(0);
						scissorsSprite.setPosition(220, 240);
						scissorsActive = true;
						scissorsEffect.setVisible(true);
						scissorsEffect.setFrame(0);
						scissorsEffect.setPosition(120, 130);
						db.props[1]--;
						db.updateData((byte) 3);
						return;
					}
					if (db.tutorialFlags[0]) {
						db.selectedProp = 2;
						loadMainGameScreen((byte) 14);
						return;
					}
				}
				break;
			default:
				// In lock mode, any non-prop key goes to the lock and not to the creatures. Once
				// the lock opens, every type-4 creature's body is reset to frame 0. When the lock
				// fails outside the tutorial, lock mode ends, nlock is dropped, and the wrong
				// sprite is shown instead.
				if (lockMode) {
					if (!nlock.opened) {
						nlock.input(keyCode);
					}
					if (nlock.opened) {
						for (int i = 0; i < listCreature.size(); i++) {
							Creature cr = (Creature) listCreature.get(i);
							if (cr.type == 4 && cr.body.getFrame() != 0) {
								cr.body.setFrame(0);
							}
						}
						return;
					}
					if (nlock.failed && !flag7) {
						lockMode = false;
						lockSprite.setVisible(false);
						nlock = null;
						wrongImg = Utils.loadImage("sprite/wrong");
						wrongSprite = new Sprite(new SpriteData("/sprite/wrong.sprite", wrongImg));
						wrongSprite.setFrame(0);
						wrongSprite.setPosition(120, 160);
						return;
					}
					break;
				}
				for (int i = 0; i < listCreature.size(); i++) {
					Creature cr = (Creature) listCreature.get(i);
					// With flag5 set, creatures already marked done are skipped, and a result of 2
					// stops the scan so the key strikes no later creature.
					if (flag5) {
						if (!cr.done) {
							int stop = 0;
							switch (cr.hit(keyCode)) {
							case 0: {
								// A result of 0 explodes the creature only on its last allowed
								// hit: with hitLimit 3, hits of 1 gives 2 < 3, so only the hit
								// flash shows, while hits of 2 gives 3 < 3 false and the creature
								// bursts.
								if (cr.hits + 1 < cr.hitLimit) {
									hitSprite.setVisible(true);
									hitSprite.setFrame(0);
									hitSprite.setPosition(cr.shadow.getX() + 26, cr.shadow.getY() - 20);
									cr.result = -1;
									db.playSound((byte) 3);
									break;
								}
								explodeSprite.setVisible(true);
								explodeSprite.setFrame(0);
								explodeSprite.setPosition(cr.body.getX(), cr.body.getY());
								cr.body.setVisible(false);
								byte count = 0;
								int dataIndex = 0;
								int ballType = 0;
								// Burst size follows creature size: if Utils.random(5) returns 3,
								// a size-1 creature yields 8 balls and a size-2 creature yields
								// 18, both from spds[2]. Size 3 uses spds[1], adds 20 to
								// Utils.random(10) and also shows bigHitSprite. Any other size
								// spawns nothing.
								switch (cr.size) {
								case 1:
									count = (byte) (Utils.random(5) + 5);
									dataIndex = 2;
									ballType = 1;
									break;
								case 2:
									count = (byte) (Utils.random(5) + 15);
									dataIndex = 2;
									ballType = 2;
									break;
								case 3:
									count = (byte) (Utils.random(10) + 20);
									dataIndex = 1;
									ballType = 3;
									bigHitSprite.setVisible(true);
									bigHitSprite.setFrame(0);
									break;
								default:
									break;
								}
								// 爆出的小球
								for (byte n = 0; n < count; n++) {
									Ball ball = new Ball(spds[dataIndex], screenHeight, screenWidth, cr.body.getX(),
											cr.body.getY(), ballType);
									sprites.add(ball);
								}
								db.playSound((byte) 2);
								break;
							}
							case 1:
								hitSprite.setVisible(true);
								hitSprite.setFrame(0);
								hitSprite.setPosition(cr.shadow.getX() + 26, cr.shadow.getY() - 15);
								cr.result = -1;
								db.playSound((byte) 3);
								break;
							case 2:
								hitSprite.setVisible(true);
								hitSprite.setFrame(0);
								hitSprite.setPosition(cr.shadow.getX() + 26, cr.shadow.getY());
								cr.result = -1;
								db.playSound((byte) 3);
								stop = 1;
								break;
							case 3:
								hitSprite.setVisible(true);
								hitSprite.setFrame(0);
								hitSprite.setPosition(cr.shadow.getX() + 26, cr.shadow.getY());
								db.playSound((byte) 4);
								break;
							case 4:
								hitSprite.setVisible(true);
								hitSprite.setFrame(0);
								hitSprite.setPosition(cr.shadow.getX() + 26, cr.shadow.getY());
								cr.result = -1;
								db.playSound((byte) 3);
								break;
							default:
								break;
							}
							if (stop != 0) {
								return;
							}
						}
					} else {
						// Without flag5, every creature is tried, including ones already done, and
						// no result ends the scan early.
						switch (cr.hit(keyCode)) {
						case 0: {
							if (cr.hits + 1 < cr.hitLimit) {
								hitSprite.setVisible(true);
								hitSprite.setFrame(0);
								hitSprite.setPosition(cr.shadow.getX() + 26, cr.shadow.getY() - 20);
								cr.result = -1;
								db.playSound((byte) 3);
								break;
							}
							explodeSprite.setVisible(true);
							explodeSprite.setFrame(0);
							explodeSprite.setPosition(cr.body.getX(), cr.body.getY());
							cr.body.setVisible(false);
							byte count = 0;
							int dataIndex = 0;
							int ballType = 0;
							switch (cr.size) {
							case 1:
								count = (byte) (Utils.random(5) + 5);
								dataIndex = 2;
								ballType = 1;
								break;
							case 2:
								count = (byte) (Utils.random(5) + 15);
								dataIndex = 2;
								ballType = 2;
								break;
							case 3:
								count = (byte) (Utils.random(10) + 20);
								dataIndex = 1;
								ballType = 3;
								bigHitSprite.setVisible(true);
								bigHitSprite.setFrame(0);
								break;
							default:
								break;
							}
							for (byte n = 0; n < count; n++) {
								Ball ball = new Ball(spds[dataIndex], screenHeight, screenWidth, cr.body.getX(),
										cr.body.getY(), ballType);
								sprites.add(ball);
							}
							db.playSound((byte) 2);
							break;
						}
						case 1:
							hitSprite.setVisible(true);
							hitSprite.setFrame(0);
							hitSprite.setPosition(cr.shadow.getX() + 26, cr.shadow.getY() - 15);
							cr.result = -1;
							db.playSound((byte) 3);
							break;
						case 2:
							hitSprite.setVisible(true);
							hitSprite.setFrame(0);
							hitSprite.setPosition(cr.shadow.getX() + 26, cr.shadow.getY());
							cr.result = -1;
							db.playSound((byte) 3);
							break;
						case 3:
							hitSprite.setVisible(true);
							hitSprite.setFrame(0);
							hitSprite.setPosition(cr.shadow.getX() + 26, cr.shadow.getY());
							db.playSound((byte) 4);
							doubleScore = 0;
							break;
						case 4:
							hitSprite.setVisible(true);
							hitSprite.setFrame(0);
							hitSprite.setPosition(cr.shadow.getX() + 26, cr.shadow.getY());
							// 清除场上所有生物
							for (int j = 0; j < listCreature.size(); j++) {
								Creature other = (Creature) listCreature.get(j);
								switch (other.type) {
								case 0: {
									explodeSprite.setVisible(true);
									explodeSprite.setFrame(0);
									explodeSprite.setPosition(cr.body.getX(), cr.body.getY());
									other.body.setVisible(false);
									byte count = 0;
									int dataIndex = 0;
									int ballType = 0;
									switch (other.size) {
									case 1:
										count = (byte) (Utils.random(5) + 5);
										dataIndex = 2;
										ballType = 1;
										break;
									case 2:
										count = (byte) (Utils.random(5) + 15);
										dataIndex = 2;
										ballType = 2;
										break;
									case 3:
										count = (byte) (Utils.random(10) + 20);
										dataIndex = 1;
										ballType = 3;
										bigHitSprite.setVisible(true);
										bigHitSprite.setFrame(0);
										break;
									default:
										break;
									}
									for (byte n = 0; n < count; n++) {
										Ball ball = new Ball(spds[dataIndex], screenHeight, screenWidth,
												other.body.getX(), other.body.getY(), ballType);
										sprites.add(ball);
									}
									db.playSound((byte) 2);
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
									clearCount++;
									comboTimer = 18;
									break;
								case 2:
									if (other.body.getFrame() < 3) {
										other.body.setFrame(other.body.getFrame() + 3);
									}
									other.result = 2;
									other.done = true;
									clearCount++;
									comboTimer = 18;
									break;
								case 3:
									other.result = 3;
									other.done = true;
									other.body.setVisible(false);
									if (doubleScore > 0) {
										score += 20;
									} else {
										score += 10;
									}
									clearCount++;
									comboTimer = 18;
									break;
								case 4:
									other.result = 4;
									other.done = true;
									clearCount++;
									comboTimer = 18;
									break;
								default:
									break;
								}
								// Every swept creature shows its mark: frame 1 for types 0 and 3,
								// frame 0 otherwise; all types except 0 are placed 10 pixels below
								// the body.
								other.mark.setVisible(true);
								if (other.type == 0) {
									other.mark.setFrame(1);
									other.mark.setPosition(other.body.getX(), other.body.getY());
								} else if (other.type == 3) {
									other.mark.setFrame(1);
									other.mark.setPosition(other.body.getX(), other.body.getY() + 10);
								} else {
									other.mark.setFrame(0);
									other.mark.setPosition(other.body.getX(), other.body.getY() + 10);
								}
								// Finished creatures move their shadow to the frame three further
								// on, guarded so that a second sweep does not shift it again.
								if (other.done && other.shadow.getFrame() < 3) {
									other.shadow.setFrame(other.shadow.getFrame() + 3);
								}
								if (other.type != 3) {
									other.key = 38569;
								}
							}
							allCleared = true;
							cr.result = -1;
							db.playSound((byte) 3);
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
		// flag4 makes the whole update do nothing but release the background image, consuming the
		// flag.
		if (flag4) {
			flag4 = false;
			background = null;
			return;
		}
		if (flag9) {
			handleKey2();
			return;
		}
		// During the tutorial, each stage accepts only its expected key, and only once temp
		// exceeds 12. The accepted key is passed on to handleInput2, step advances, and flag8 is
		// raised.
		if (flag7) {
			// 教学
			if (introStage == 0 && gamemode == 0 && db.tutorialFlags[0]) {
				switch (keyCode) {
				case -7:
					handleInput2();
					break;
				default:
					break;
				}
			}
			if (tutorialStage == 1) {
				if (temp > 12) {
					switch (keyCode) {
					case 50:
						temp = 0;
						step++;
						handleInput2();
						flag8 = true;
						break;
					default:
						break;
					}
					return;
				}
				return;
			}
			if (tutorialStage == 4) {
				if (temp > 12) {
					switch (keyCode) {
					case 48:
						temp = 0;
						step++;
						handleInput2();
						flag8 = true;
						break;
					default:
						break;
					}
					return;
				}
				return;
			}
			if (tutorialStage == 7) {
				if (step == 1) {
					if (temp > 12) {
						switch (keyCode) {
						case 52:
							// Unlike the other stages, this one resets temp to 5 rather than 0.
							temp = 5;
							step++;
							handleInput2();
							flag8 = true;
							break;
						default:
							break;
						}
						return;
					}
					return;
				}
				if (step == 2) {
					if (!flagAq) {
						if (temp > 12) {
							switch (keyCode) {
							case 42:
								handleInput2();
								temp = 0;
								flag8 = true;
								break;
							default:
								break;
							}
							return;
						}
						return;
					}
					// While the freeze is active, each '4' press is forwarded and counts up temp.
					// On the 15th press temp passes 14 and resets, and the step jumps to 3 to
					// offer the gift, or to 4 if db.giftGiven is already set.
					switch (keyCode) {
					case 52:
						temp++;
						if (temp > 14) {
							temp = 0;
							if (!db.giftGiven) {
								step = 3;
							} else {
								step = 4;
							}
						}
						handleInput2();
						break;
					default:
						break;
					}
					return;
				}
				if (step == 3) {
					switch (keyCode) {
					case -7:
						step = 4;
						temp = 0;
						index1 = 50;
						flag8 = true;
						// 每种道具各赠送 2 个
						for (int i = 0; i < db.props.length; i++) {
							db.props[i] += 2;
						}
						db.giftGiven = true;
						db.updateData((byte) 3);
						db.updateData((byte) 1);
						handleInput2();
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
			if (tutorialStage == 8) {
				if (step == 1) {
					if (temp > 12) {
						// Only a key matching the key of a type-4 creature is forwarded here.
						for (int i = 0; i < listCreature.size(); i++) {
							Creature cr = (Creature) listCreature.get(i);
							if (cr.type == 4 && keyCode == cr.key) {
								temp = 0;
								handleInput2();
							}
						}
						return;
					}
					return;
				}
				// At step 3, soft keys and prop keys are swallowed and other keys fall through. At
				// every other step, only a key other than -7 at step 4 falls through; for example,
				// step 2 always returns.
				if (step == 3 ? keyCode == -6 || keyCode == -7 || keyCode == 48 || keyCode == 42 || keyCode == 35
						: step != 4 || keyCode == -7) {
					return;
				}
			} else if (keyCode == -6 || keyCode == -7 || keyCode == 48 || keyCode == 42 || keyCode == 35) {
				return;
			}
		}
		handleInput2();
	}

	public final void setKeyCode(int keyCode) {
		// Must be set before updateFrame, since both input methods read only this stored code.
		this.keyCode = keyCode;
	}

	public final void setPointerX(int mouseX) {
		this.mouseX = mouseX;
	}

	public final void setDrag(int dragX, int dragY) {
		this.dragX = dragX;
		this.dragY = dragY;
	}

	public final void clearDrag() {
		// Returns the drag offsets to zero.
		dragX = 0;
		dragY = 0;
	}
}
