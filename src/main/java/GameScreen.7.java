/*
 * Routes player input for one game screen: handleInput first turns a pending touch point into a
 * key code, using fixed hit rectangles on a 240x320 display chosen by GameManager.currentMode and
 * flags such as confirmQuit, levelCleared and animating. A second switch over the same mode then
 * acts on that key code by changing screens through loadScreen and unloadScreen, moving menu
 * selections held in GameManager (subState, cursor, selectedIndex), or toggling sound and music.
 * Each pass clears the pending touch and key, so one input acts only once. updateTransition counts
 * frames of a screen transition, and while it runs handleInput discards all input.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen {

	private Graphics graphics;
	public static GameManager game;
	private boolean ready = false;
	public boolean finished = false;
	public boolean active = false;

	private int count;
	private int cellWidth;
	private int cellHeight;
	private byte cooldown;
	private int slideDelay;
	private int slideTimer;
	private int elapsed;
	private int offset;
	private boolean resetPending;
	/**
	 * True while a transition is counting frames in updateTransition; handleInput drops every
	 * input while it is set, unless finished is also set.
	 */
	private boolean enabled;
	public int nextState;
	private byte mode2;
	/**
	 * Pending touch coordinates; zero in either coordinate means no touch is waiting, so a touch
	 * exactly on column 0 or row 0 is never mapped.
	 */
	private int offsetX;
	private int offsetY;
	/**
	 * Pending key code, either set from outside or produced by the touch mapping below; zero means
	 * nothing to handle.
	 */
	private int keyCode;
	private boolean confirmExit;
	public int difficulty2;
	public static int comboOffset;
	public boolean exiting;
	private boolean confirmQuit;
	
	private boolean levelCleared;
	public int stage;
	private boolean active2 = false;

	private int pendingRefresh;
	public static byte auraLevel;
	public static int score;
	private int cursorX;
	public int points;

	private Image background;
	private Image panelImage;
	private Sprite cursor;
	
	private SpriteList enemies;
	
	private boolean animating;
	private int phase;
	private int phase2;

	/**
	 * Mode 16 accepts its soft-key and row touches only while this is zero or below.
	 */
	private int cooldown2;
	private boolean finished2;

	/**
	 * Turns a pending touch into a key code and handles the key for the current mode.
	 */
	public final void handleInput() {
		// A running transition swallows input: the key, refresh request and touch are all cleared,
		// so nothing typed during it is replayed afterwards.
		if (enabled && !finished) {
			keyCode = 0;
			pendingRefresh = 0;
			offsetX = 0;
			offsetY = 0;
			return;
		}
		// In the finished state any touch on the full 240x320 screen counts as key -5, and keys
		// -5, -6 or 53 clear the state and restart music; every other key is dropped and the
		// method returns before any mode handling.
		if (finished) {
			if (offsetX != 0
					&& offsetY != 0) {
				if (GameUtil.pointInRect(offsetX, offsetY, 0, 0, 240, 320)) {
					keyCode = -5;
				}
				offsetX = 0;
				offsetY = 0;
			}
			if (keyCode != 0) {
				switch (keyCode) {
				case -5:
				case -6:
				case 53:
					finished = false;
					game.playMusic();
					break;
				}
				keyCode = 0;
			}
			return;
		}
		// Maps the touch to a key per mode; some modes change a selection directly without
		// producing a key code (difficulty2 in mode 5, game.subState in mode 8), so those touches
		// move the highlight but don't confirm it.
		if (offsetX != 0 && offsetY != 0) {
			switch (GameManager.currentMode) {
			case -1:
				if (GameUtil.pointInRect(offsetX, offsetY, 0, 285, 40, 35)) {
					keyCode = -6;
				} else if (GameUtil.pointInRect(offsetX, offsetY, 200,
						285, 40, 35)) {
					keyCode = -7;
				}
				break;
			case 1:
				if (GameUtil.pointInRect(offsetX, offsetY, 0, 0, 240, 320)) {
					keyCode = -5;
				}
				break;
			case 5:
				if (GameUtil.pointInRect(offsetX, offsetY, 0, 285, 40, 35)) {
					keyCode = -6;
				} else if (GameUtil.pointInRect(offsetX, offsetY, 200,
						285, 40, 35)) {
					keyCode = -7;
				} else if (GameUtil.pointInRect(offsetX, offsetY, 38, 77,170,47)) {
					difficulty2 = 0;
				} else if (GameUtil.pointInRect(offsetX, offsetY, 38, 124,170,47)) {
					difficulty2 = 1;
				} else if (GameUtil.pointInRect(offsetX, offsetY, 38, 170,170,47)) {
					difficulty2 = 2;
				}
				break;
			case 4:
				// The confirm dialog uses its own two button rectangles instead of the bottom
				// corners, so the same screen maps -6 and -7 from different areas depending on
				// confirmQuit.
				if (levelCleared) {
					if (confirmQuit) {
						if (GameUtil.pointInRect(offsetX, offsetY, 33, 194, 59, 54)) {
							keyCode = -6;
						} else if (GameUtil.pointInRect(offsetX, offsetY, 143, 195, 67, 58)) {
							keyCode = -7;
						}
					} else {
						if (GameUtil.pointInRect(offsetX, offsetY, 0, 285, 40, 35)) {
							keyCode = -6;
						} else if (GameUtil.pointInRect(offsetX, offsetY, 200,
								285, 40, 35)) {
							keyCode = -7;
						}
					}
				} else {
					if( exiting)
                    {
						if (GameUtil.pointInRect(offsetX, offsetY, 0, 0 , 240, 320) ) {
							keyCode = -5;
						}
					}
				}
				break;
			case 2:
				if (GameUtil.pointInRect(offsetX, offsetY, 55, 275, 30, 30)) {
					keyCode = -3;
				} else if (GameUtil.pointInRect(offsetX, offsetY, 170, 275, 30, 30)) {
					keyCode = -4;
				} else if (GameUtil.pointInRect(offsetX, offsetY, 85, 275, 80, 30)) {
					keyCode = -5;
				}
				break;
			case 0:
				if (GameUtil.pointInRect(offsetX, offsetY, 0, 285, 40, 35)) {
					keyCode = -6;
				} else if (GameUtil.pointInRect(offsetX, offsetY, 200,
						285, 40, 35)) {
					keyCode = -7;
				}
				break;
			case 8:
				if (confirmQuit) {
					if (GameUtil.pointInRect(offsetX, offsetY, 33, 194, 59, 54)) {
						keyCode = -6;
					} else if (GameUtil.pointInRect(offsetX, offsetY, 143, 195, 67, 58)) {
						keyCode = -7;
					}
				} else {
					if (GameUtil.pointInRect(offsetX, offsetY, 0, 295, 40, 35)) {
						keyCode = -6;
					} else if (GameUtil.pointInRect(offsetX, offsetY, 52, 82,140, 34)) {
						game.subState = 0;
					} else if (GameUtil.pointInRect(offsetX, offsetY, 52, 116, 140, 34)) {
						game.subState = 1;
					} else if (GameUtil.pointInRect(offsetX, offsetY, 52, 150,140, 30)) {
						game.subState = 2;
					} else if (GameUtil.pointInRect(offsetX, offsetY, 52, 180, 140, 28)) {
						game.subState = 3;
					} else if (GameUtil.pointInRect(offsetX, offsetY, 52, 208, 140, 34)) {
						game.subState = 4;
					}
				}
				break;
			case 9:
				if (GameUtil.pointInRect(offsetX, offsetY, 65, 190, 30, 30)) {
					keyCode = -3;
				} else if (GameUtil.pointInRect(offsetX, offsetY, 155, 190, 30, 30)) {
					keyCode = -4;
				}
				// This check is separate from the arrow checks, so a touch inside both areas ends
				// as -7.
				if (GameUtil.pointInRect(offsetX, offsetY, 200, 285, 40, 35)) {
					keyCode = -7;
				}
				break;
			case 11:
			case 10:
				if (GameUtil.pointInRect(offsetX, offsetY,200, 285, 40, 35)) {
					keyCode = -7;
				} else if (GameUtil.pointInRect(offsetX, offsetY, 40, 255, 70, 50)) {
					keyCode = -1;
				} else if (GameUtil.pointInRect(offsetX, offsetY, 115, 255, 70, 50)) {
					keyCode = -2;
				}
				break;
			case 14:
				if (GameUtil.pointInRect(offsetX, offsetY, 0, 285, 40, 35)) {
					keyCode = -6;
				} else if (GameUtil.pointInRect(offsetX, offsetY,200, 285, 40, 35)) {
					keyCode = -7;
				} else if (GameUtil.pointInRect(offsetX, offsetY, 40, 255, 70, 50)) {
					keyCode = -1;
				} else if (GameUtil.pointInRect(offsetX, offsetY, 115, 255, 70, 50)) {
					keyCode = -2;
				}
				break;
			case 15:
				if (GameUtil.pointInRect(offsetX, offsetY, 200,
						285, 40, 35)) {
					keyCode = -7;
				}
				break;
				
			case 3:
				// While animating, a touch anywhere counts as -6; with finished2 set, only the
				// lower panel (10,227, 222x92) counts, as -5.
				if(animating) {
                	if (GameUtil.pointInRect(offsetX, offsetY, 0, 0, 240, 320)) {
						keyCode = -6;
					}
				
				}else {
				
				
				if( finished2 ) {
					if (GameUtil.pointInRect(offsetX, offsetY, 10,227,222,92)) {
						keyCode = -5;
					}
				}else {
				if (GameUtil.pointInRect(offsetX, offsetY, 0,
							285, 40, 35)) {
					keyCode = -6;
				} else if (GameUtil.pointInRect(offsetX, offsetY,
						200, 275, 40, 45)) {
					keyCode = -7;
				}
				else if (GameUtil.pointInRect(offsetX, offsetY,64,0 , 42, 37)) {
					keyCode = '*';
				} 
                else if (GameUtil.pointInRect(offsetX, offsetY,104,0 , 31, 37)) {
					keyCode = '0';
				} 
                else if (GameUtil.pointInRect(offsetX, offsetY,136,0 , 40, 37)) {
					keyCode = '#';
				} 
                else {
					// the last creature under the touch wins
					for (int i = 0; i < enemies.size(); i++) {
						// Each creature's hit box is centred on its body position: a body at
						// (100,80) that is 40x30 is hit from (80,65) to (120,95).
						if (GameUtil.pointInRect(offsetX, offsetY,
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
				if( 0 >= cooldown2 ) {
						if (GameUtil.pointInRect(offsetX, offsetY, 0, 285, 40, 35)) {
							keyCode = -6;
						} else if (GameUtil.pointInRect(offsetX, offsetY, 200, 
								285, 40, 35)) {
							keyCode = -7;
						}else if (GameUtil.pointInRect(offsetX, offsetY, 0, 60,240, 60)) {
							
							game.subState = 0;
							// Row touches select and show the entry at once; the cursor y is 90 +
							// subState*55, so row 2 puts it at 200.
							cursor.setPosition( 120,90+game.subState*55);
							clearText();
							setText(menuTexts[game.subState], 25, 236, 190, 48);
						
						}
						else if (GameUtil.pointInRect(offsetX, offsetY, 0, 120,240, 60)) {
							
							game.subState = 1;
							cursor.setPosition( 120,90+game.subState*55);
							clearText();
							setText(menuTexts[game.subState], 25, 236, 190, 48);
						
						}
						else if (GameUtil.pointInRect(offsetX, offsetY, 0, 180,240, 60)) {
							
							game.subState = 2;
							cursor.setPosition( 120,90+game.subState*55);
							clearText();
							setText(menuTexts[game.subState], 25, 236, 190, 48);
						}
					}
					
					// The confirm area is checked even while cooldown2 is still positive.
					if (GameUtil.pointInRect(offsetX, offsetY, 35, 235,173,67)) {
						keyCode = -5;
					}
				break;
				
			}
			offsetX = 0;
			offsetY = 0;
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
				// While cooldown is positive every key is ignored; cooldown is set to 15 after a
				// notice is shown, so that notice stays up before input is accepted again.
				if (cooldown > 0)
					break;
				switch (keyCode) {
				case 50:
				case -1:
					// Selection wraps: with menuSize 3, moving up from 0 gives 2 and moving down
					// from 2 gives 0.
					if (difficulty2 > 0)
						difficulty2--;
					else
						difficulty2 = game.menuSize - 1;
					break;
				case 56:
				case -2:
					if (difficulty2 < game.menuSize - 1)
						difficulty2++;
					else
						difficulty2 = 0;
					break;
				case -7:
					loadScreen((byte) 2);
					break;
				case -5:
				case 53:
				case -6:
					switch (difficulty2) {
					case 0:
						loadScreen((byte) 12);
						stage = 0;
						break;
					case 1:
						// Entries 1 and 2 open screen 12 only when game.musicOn or game.effectsOn
						// is set; otherwise they show a notice and start the cooldown.
						if (!game.musicOn) {
							clearText();
							setText(dialogTexts[0], 25, 185, 190, 72);
							cooldown = 15;
						} else {
							loadScreen((byte) 12);
						}
						break;
					case 2:
						if (!game.effectsOn) {
							clearText();
							setText(dialogTexts[1], 25, 230, 190, 48);
							cooldown = 15;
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
							unloadScreen((byte) 3);
							loadScreen((byte) 2);
							break;
						}
						break;
					}
					switch (phase) {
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
					// When exiting is set, any key leaves screen 3 and returns to screen 2.
					if (exiting) {
						if (difficulty2 != 2) {
							int selected = difficulty2;
						}
						unloadScreen((byte) 3);
						loadScreen((byte) 2);
						exiting = false;
					}
				}
				break;

			case 10:
				handleKey();
				break;
				
			case 11:		
				handleKey();
				break;

			case 16:
				if( 0 >= cooldown2 ) {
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
				case 50:
				case -1: { 
					
					if( game.subState > 0 ) --( game.subState ); else {
						game.subState = (byte)(game.menuSize-1);
					}
			
					clearText();
					setText(menuTexts[game.subState], 25, 236, 190, 48);
					cursor.setPosition( 120,90+game.subState*55);
					}
					break;
				case 56:
				case -2:
				
					{ 
					if( game.subState < game.menuSize - 1 ) ++( game.subState );
					else {
						game.subState = 0;
					}
			
					clearText();
					setText(menuTexts[game.subState], 25, 236, 190, 48);
					cursor.setPosition( 120,90+game.subState*55);
					}
					break;
					
				case -7:
					if( active2 ) {
						if( cursorX == 7) phase2 = 5;
					
					}
					loadScreen( (byte)3 );
				
					break;
				default:
				
					break;
				}
				}
				// handleKey2 runs for every key in mode 16, including those ignored while
				// cooldown2 is positive.
				handleKey2();
				break;
			case 9:
				switch (keyCode) {
				case -7:
					// Returns to the previous mode and restores the menu selection saved in
					// game.cursor when the screen was entered.
					setKeyCode(GameManager.previousMode);
					game.subState = game.cursor;
					break;
				case 52:
				case -3:
				case -4:
				case 54:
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
					setKeyCode(GameManager.previousMode);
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
						loadScreen((byte) 2);
						break;
					}
					break;
				}
				switch (keyCode) {
				case -5:
				case 53:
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
				case 50:
					if (game.subState > 0)
						(game.subState)--;
					else
						game.subState = (byte) (game.menuSize - 1);
					break;
				case -2:
				case 56:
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
				case 53:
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
				case 54:
					if (game.subState < game.menuSize - 1)
						(game.subState)++;
					else
						game.subState = 0;
					break;
				case -3:
				case 52:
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
						setMode(6, true);
						break;
					case -6:
						game.soundEnabled = true;
						loadScreen((byte) 2);
						setMode(6, true);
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
		if (pendingRefresh != 0) {
			switch (GameManager.currentMode) {

			case 3:
				updateFrame();
				break;

			}
			pendingRefresh = 0;
		}
	}
	private void updateTransition() {
		if (!enabled) {
			return;
		}

		// The transition waits count+1 calls before acting: with count 3, elapsed moves 0 to 4
		// over four calls and the fifth call finishes it.
		if (elapsed <= count) {
			elapsed++;
			return;
		}
		// With resetPending set, the transition stops and all its counters go back to zero;
		// otherwise a mode queued in GameManager.pendingMode is applied first and then mode2 is
		// set.
		if (resetPending) {
			enabled = false;
			elapsed = 0;
			count = 0;
			cellWidth = 0;
			cellHeight = 0;
			slideDelay = 0;
			slideTimer = 0;
			offset = 0;
		} else {
			if (GameManager.pendingMode != -1) {
				setKeyCode(GameManager.pendingMode);
			}
			setMode(mode2, true);
		}
	}

}
