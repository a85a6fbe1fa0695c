/**
 * Moves one falling ball and tests it against a catch zone range pixels wide, starting at the x
 * value passed to update and reaching down from minY. The constructor picks a random frame by type
 * and jitters the start position. Each update drops the sprite, then either bounces it off a rim
 * near either edge or, on its first landing inside, adds to the shared GameScreen score and plays
 * a sound.
 */
public final class Ball {
    public Sprite sprite;
    private int type;
    private int animPhase;
    private int range;
    private int minY;
    private int offset;
    private boolean hit;

    public Ball(SpriteData lb, int range, int minY, int x, int y, int type) {
        sprite = new Sprite(lb);
        this.range = range;
        this.minY = minY;
        this.type = type;
        switch (this.type) {
            case 1:
            case 2:
                // Types 1 and 2 pick one of three frames from 3 up, type 3 one of two from 2 up,
                // and other types keep the sprite's initial frame.
                byte dir = (byte) GameUtil.nextRandom(3);
                sprite.setFrame(dir + 3);
                break;
            case 3:
                dir = (byte) GameUtil.nextRandom(2);
                sprite.setFrame(dir + 2);
                break;
        }
        sprite.setPosition(x + GameUtil.nextRandom(90) - 45, y + GameUtil.nextRandom(30) - 15);
        offset = GameUtil.nextRandom(40) - 20;
    }

    public final void setWidth(int width) {
        range = width;
    }

    public final void update(int lineY) {
        // The fall step is offset plus animPhase, and animPhase grows by 5 per call, so with
        // offset 3 the steps are 3, 8, 13 and so on.
        sprite.move(0, offset + animPhase);
        if ((sprite.getY() + (sprite.getWidth() / 2)) >= minY && (sprite.getX() + (sprite.getWidth() >> 1)) >= lineY && (sprite.getX() - (sprite.getWidth() >> 1)) <= (lineY + range)) {
            // Hitting a rim bounces the ball back out; otherwise it lands inside
            if (sprite.getX() < lineY + 8 && (sprite.getX() + (sprite.getWidth() >> 1)) > lineY + 2) {
                // Undoes this update's fall, then throws the ball 25 pixels outward and animPhase
                // minus 40 pixels down.
                sprite.move(0, -(offset + animPhase));
                sprite.move(-25, -40 + animPhase);
            } else if (sprite.getX() > (lineY + range - 8) && (sprite.getX() - (sprite.getWidth() >> 1)) < (lineY + range - 2)) {
                sprite.move(0, -(offset + animPhase));
                sprite.move(25, -40 + animPhase);
            } else if (sprite.getX() > lineY + 8 && (sprite.getX() - (sprite.getWidth() >> 1)) < (lineY + 15)) {
                sprite.move(0, -(offset + animPhase));
                sprite.move(25, -40 + animPhase);
            } else if (sprite.getX() < (lineY + range - 8) && (sprite.getX() + (sprite.getWidth() >> 1)) > (lineY + range - 15)) {
                sprite.move(0, -(offset + animPhase));
                sprite.move(-25, -40 + animPhase);
            } else if (!hit) {
                // The hit flag makes a ball score once, even while it stays in the zone.
                hit = true;
                if (type == 3) {
                    if (GameScreen.doubleScoreTimer > 0) {
                        GameScreen.score += 2 * 2;
                    } else {
                        GameScreen.score += 2;
                    }
                } else if (GameScreen.doubleScoreTimer > 0) {
                    GameScreen.score += 2;
                } else {
                    GameScreen.score++;
                }
                GameScreen.game.playSound((byte) 5);
            }
        }
        animPhase += 5;
    }
}
