/*
 * A creature made of body, shadow and bubble sprites, struck by number keys, that rides the same
 * arc as a cloud. The constructor picks its hit count, life bar, frames and key code from size,
 * type and digit, and places it at a table offset from the cloud's start point. Each key press
 * goes to hit, each tick goes to update, and draw and drawShadow paint it. Finished creatures of
 * types 0 to 2 fall toward a catcher at catcherX and add to GameScreen.score once they land inside
 * it. Hits also change GameScreen's combo and penalty fields.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Creature {
    public Sprite body;
    public Sprite shadow;
    public Sprite bubble;
    private byte row;
    private int column;
    public byte type;
    public int digit;
    public int keyCode;
    /**
     * Per-tick velocity starts at (6, -22), the same as Cloud's speeds, so the creature keeps pace
     * with the cloud it sits on. offsetY rises by one on each unpaused update.
     */
    private int offsetX;
    private int offsetY;
    /**
     * Extra fall speed for a finished creature. It grows by 3 on each falling update, and it also
     * weakens the upward kick when the creature bounces off a catcher edge.
     */
    private int bounce;
    /**
     * Vertical distance from the body down to its shadow, kept while the creature rides the arc.
     */
    private int bubbleY;
    /**
     * Set only by update: 0 while riding, 2 while a type-3 creature rides, and 1 once a finished
     * creature is falling.
     */
    public byte state;
    public int drawX;
    public int drawY;
    /**
     * Offset from the shadow's position to drawX/drawY, applied in the constructor and at the end
     * of every update.
     */
    private int adjustX;
    private int adjustY;
    public boolean done;
    /**
     * Makes sure the landing bonus is added only once per creature.
     */
    private boolean scored;
    public byte hits = 0;
    /**
     * Outcome of the last hit call. It is -1 for a non-matching key and otherwise the creature's
     * type, except that the press that finishes a type-0 or type-1 creature also leaves -1.
     */
    public byte result;
    public int points;
    /**
     * The y value that the body's lower half must reach before the catcher overlap is tested.
     */
    private int minY;
    /**
     * Catcher width used for the landing and bounce zones; setWidth replaces it.
     */
    private int width;
    /**
     * Pixel length of the filled part of the type-0 life bar. Each hit removes 5, and the bar is
     * drawn only while this is positive.
     */
    private int lifeBar;
    public byte size;
    /**
     * Matching presses a type-0 creature takes before it is done. This is one more than lifeBar /
     * 5, so the bar empties one hit early: size 1 empties after 20 / 5 = 4 hits and finishes on
     * the fifth.
     */
    public byte hitLimit;
    private Image icon;
    public boolean visible;
    /**
     * Set to 2 for size 3 or type 3 and otherwise left at 0; nothing in this class reads it.
     */
    public int frames;

    /**
     * Row and column index ConfigTables.pointX/pointY. Size sets the life bar and hit count, type
     * sets frames and offsets, and digit sets the matching key code.
     */
    public Creature(byte row, SpriteData bodyData, SpriteData shadowData, int column, byte type, int digit, int minY, int width, SpriteData bubbleData, int points, byte size, boolean visible) {
        offsetX = 6;
        offsetY = -22;
        this.minY = minY;
        this.width = width;
        this.points = points;
        bubble = new Sprite(bubbleData);
        bubble.setVisible(false);
        done = false;
        this.scored = false;
        this.digit = digit;
        body = new Sprite(bodyData);
        shadow = new Sprite(shadowData);
        this.row = row;
        this.column = column;
        this.type = type;
        this.size = size;
        // Body frame applied after the type switch. Type 0 and any unlisted type keep frame 0.
        byte frame = 0;
        this.visible = visible;
        // A size other than 1 to 3 leaves lifeBar and hitLimit at 0, so a type-0 creature finishes
        // on its first matching press, because hits 1 is not below 0.
        switch (this.size) {
            case 1: {
                lifeBar = 20;
                hitLimit = 5;
                break;
            }
            case 2: {
                lifeBar = 40;
                hitLimit = 9;
                break;
            }
            case 3: {
                lifeBar = 80;
                hitLimit = 17;
                frames = 2;
                break;
            }
        }
        switch (this.type) {
            case 0: {
                body.setFrame(0);
                shadow.setFrame(2);
                bubbleY = 40;
                adjustX = -4;
                adjustY = 6;
                // Only type 0 loads the icon that is drawn at both ends of its life bar.
                icon = GameUtil.loadImage("image/dutiao");
                break;
            }
            case 1: {
                frame = (byte)GameUtil.nextRandom(2);
                shadow.setFrame(1);
                bubbleY = 30;
                adjustX = -4;
                adjustY = -6;
                break;
            }
            case 2: {
                frame = (byte)GameUtil.nextRandom(3);
                shadow.setFrame(0);
                bubbleY = 20;
                adjustX = -4;
                adjustY = -6;
                break;
            }
            case 3: {
                frame = (byte)GameUtil.nextRandom(3);
                shadow.setFrame(0);
                bubbleY = 20;
                adjustX = -4;
                adjustY = -6;
                frames = 2;
                break;
            }
            case 4: {
                frame = 1;
                shadow.setFrame(1);
                bubbleY = 30;
                adjustX = -4;
                adjustY = -6;
                break;
            }
        }
        // A digit outside 1 to 9 leaves keyCode at 0.
        switch (this.digit) {
            case 1: {
                keyCode = Canvas.KEY_NUM1;
                break;
            }
            case 2: {
                keyCode = Canvas.KEY_NUM2;
                break;
            }
            case 3: {
                keyCode = Canvas.KEY_NUM3;
                break;
            }
            case 4: {
                keyCode = Canvas.KEY_NUM4;
                break;
            }
            case 5: {
                keyCode = Canvas.KEY_NUM5;
                break;
            }
            case 6: {
                keyCode = Canvas.KEY_NUM6;
                break;
            }
            case 7: {
                keyCode = Canvas.KEY_NUM7;
                break;
            }
            case 8: {
                keyCode = Canvas.KEY_NUM8;
                break;
            }
            case 9: {
                keyCode = Canvas.KEY_NUM9;
                break;
            }
        }
        body.setFrame(frame);
        // Starts from the same point as a new Cloud, (-100, 250), shifted by the table offsets for
        // this row and column.
        body.setPosition(-100 + ConfigTables.pointX[this.row][this.column], 250 + ConfigTables.pointY[this.row][this.column]);
        shadow.setPosition(body.getX(), body.getY() + bubbleY);
        drawX = shadow.getX() + adjustX;
        drawY = shadow.getY() + adjustY;
    }

    /**
     * Paints the body, then a life bar above a living, visible type-0 creature, then the bubble if
     * it is shown. The shadow is painted by drawShadow instead.
     */
    public final void draw(Graphics g) {
        body.paint(g);
        if (type == 0 && lifeBar > 0 && body.isVisible()) {
            int barWidth = 0;
            // barWidth is the full bar length for this size, so the frame lines stay fixed while
            // the fill, lifeBar wide from the left end, shrinks from the right. For example, size
            // 2 at x 100 is framed from 79 to 121 and filled from 80 to 80 + lifeBar.
            switch (size) {
                case 1: {
                    barWidth = 20;
                    break;
                }
                case 2: {
                    barWidth = 40;
                    break;
                }
                case 3: {
                    barWidth = 80;
                    break;
                }
            }
            GraphicsUtil.fillBox(g, body.getX() - barWidth / 2, body.getY() - 49, lifeBar, 3, 16777215);
            GraphicsUtil.drawWhiteLine(g, body.getX() - (barWidth / 2 + 1), body.getY() - 45, body.getX() + (barWidth / 2 + 1), body.getY() - 45, 16777215);
            GraphicsUtil.drawWhiteLine(g, body.getX() - (barWidth / 2 + 1), body.getY() - 51, body.getX() + (barWidth / 2 + 1), body.getY() - 51, 16777215);
            // The icon sits just outside the left end, anchored by its right edge, and a
            // transformed copy sits just outside the right end.
            GraphicsUtil.drawImage(g, icon, body.getX() - (barWidth / 2 + 1), body.getY() - 51, Graphics.RIGHT | Graphics.TOP);
            GraphicsUtil.drawImageRotated(g, icon, body.getX() + (barWidth / 2 + 1), body.getY() - 51, (byte)4, Graphics.LEFT | Graphics.TOP);
        }
        if (bubble.isVisible()) {
            bubble.paint(g);
        }
    }

    public final void drawShadow(Graphics g) {
        if (visible) {
            shadow.paint(g);
        }
    }

    /**
     * Resolves one key press against this creature and returns result. A key other than keyCode
     * changes nothing and returns -1.
     */
    public final byte hit(int key) {
        result = -1;
        if (key == keyCode) {
            switch (type) {
                // Type 0 needs hitLimit matching presses, and each press raises the combo.
                case 0: {
                    ++hits;
                    lifeBar -= 5;
                    if (hits < hitLimit) {
                        result = 0;
                    } else {
                        done = true;
                    }
                    ++GameScreen.combo;
                    GameScreen.comboOffset = 18;
                    break;
                }
                // Type 1 needs two presses. The second press moves a body frame below 2 two frames
                // further on.
                case 1: {
                    ++hits;
                    if (hits < 2) {
                        result = 1;
                    } else {
                        if (body.getFrame() < 2) {
                            body.setFrame(body.getFrame() + 2);
                        }
                        done = true;
                    }
                    ++GameScreen.combo;
                    GameScreen.comboOffset = 18;
                    break;
                }
                case 2: {
                    if (body.getFrame() < 3) {
                        body.setFrame(body.getFrame() + 3);
                    }
                    result = 2;
                    done = true;
                    ++GameScreen.combo;
                    GameScreen.comboOffset = 18;
                    break;
                }
                // Type 3 is a penalty: it takes 5 from the score, never going below 0, and clears
                // the combo. Its key code is kept afterwards, so every later press of that key
                // costs 5 again.
                case 3: {
                    if ((GameScreen.score -= 5) < 0) {
                        GameScreen.score = 0;
                    }
                    result = 3;
                    done = true;
                    GameScreen.combo = 0;
                    GameScreen.missFlashTimer = 6;
                    break;
                }
                case 4: {
                    if (body.getFrame() != 0) {
                        body.setFrame(0);
                    }
                    result = 4;
                    done = true;
                    ++GameScreen.combo;
                    GameScreen.comboOffset = 18;
                    break;
                }
            }
            if (type == 4) {
                bubble.setVisible(false);
            } else {
                bubble.setVisible(true);
            }
            // For type 0 the bubble switches to frame 1 from the second-to-last hit on. With
            // hitLimit 5, hits 1 to 3 show frame 0 and hits 4 and 5 show frame 1.
            if (type == 0) {
                if (hits + 1 < hitLimit) {
                    bubble.setFrame(0);
                } else {
                    bubble.setFrame(1);
                }
                bubble.setPosition(body.getX(), body.getY());
            } else {
                bubble.setFrame(0);
                bubble.setPosition(body.getX(), body.getY() + 10);
            }
            // The frame test lets this block run only once, because adding 3 moves the shadow
            // frame to 3 or more.
            if (done && shadow.getFrame() < 3) {
                shadow.setFrame(shadow.getFrame() + 3);
                if (type == 4 || type == 0) {
                    shadow.setVisible(false);
                }
                if (type != 3) {
                    // a code no key produces, so the creature cannot be hit again
                    keyCode = 38569;
                }
            }
        }
        return result;
    }

    public final void setWidth(int width) {
        this.width = width;
    }

    /**
     * Advances one tick. A finished creature of type 0, 1 or 2 falls toward the catcher even while
     * paused, while any other creature rides the arc only when none of the four flags is set.
     * drawX and drawY are refreshed in every case.
     */
    public final void update(int catcherX, boolean freezeActive, boolean cutterActive, boolean superTube, boolean capsuleHit) {
        if (bubble.isVisible() && bubble.isAnimationDone()) {
            bubble.setVisible(false);
        }
        if (done && type != 3 && type != 4) {
            // The fall step grows by 3 per tick: 20, 23, 26 and so on.
            body.move(0, 20 + bounce);
            // falling body reached the catcher: bounce off its edges, otherwise score once
            if (body.getY() + body.getWidth() / 2 >= minY && body.getX() + (body.getWidth() >> 1) >= catcherX && body.getX() - (body.getWidth() >> 1) <= catcherX + width) {
                // Within 8 pixels of either catcher edge the body is kicked outward, and from 8 to
                // 15 pixels in it is kicked inward. Each kick first undoes this tick's fall, then
                // moves the body 25 pixels sideways and up by 40 - bounce. With bounce 9, the
                // 29-pixel fall is undone and the body rises 31.
                if (body.getX() < catcherX + 8 && body.getX() + (body.getWidth() >> 1) > catcherX + 2) {
                    body.move(0, -(20 + bounce));
                    body.move(-25, -40 + bounce);
                } else if (body.getX() > catcherX + width - 8 && body.getX() - (body.getWidth() >> 1) < catcherX + width - 2) {
                    body.move(0, -(20 + bounce));
                    body.move(25, -40 + bounce);
                } else if (body.getX() > catcherX + 8 && body.getX() - (body.getWidth() >> 1) < catcherX + 15) {
                    body.move(0, -(20 + bounce));
                    body.move(25, -40 + bounce);
                } else if (body.getX() < catcherX + width - 8 && body.getX() + (body.getWidth() >> 1) > catcherX + width - 15) {
                    body.move(0, -(20 + bounce));
                    body.move(-25, -40 + bounce);
                } else if (!scored) {
                    scored = true;
                    if (type == 1) {
                        if (GameScreen.doubleScoreTimer > 0) {
                            GameScreen.score += 4;
                        } else {
                            GameScreen.score += 2;
                        }
                    } else if (GameScreen.doubleScoreTimer > 0) {
                        GameScreen.score += 2;
                    } else {
                        ++GameScreen.score;
                    }
                    GameScreen.game.playSound((byte)5);
                }
            }
            shadow.move(15, 15);
            state = 1;
            bounce += 3;
        } else if (!freezeActive && !cutterActive && !capsuleHit && !superTube) {
            // Uses the same arc step as Cloud.move, so the creature keeps its table offset from
            // the cloud.
            ++offsetY;
            body.move(offsetX, offsetY);
            if (done && type == 3 && cutterActive) {
                shadow.move(15, 15);
            } else {
                shadow.setPosition(body.getX(), body.getY() + bubbleY);
            }
            switch (type) {
                case 3: {
                    state = 2;
                    break;
                }
                default: {
                    state = 0;
                    break;
                }
            }
        }
        drawX = shadow.getX() + adjustX;
        drawY = shadow.getY() + adjustY;
    }
}
