/*
 * A five-digit lock. The constructor draws five random digits and places one slot sprite per digit
 * in a row. press checks number keys against the next digit in order, and animate plays each
 * accepted slot's animation and drops the row once the last slot has settled. wrongPress and
 * solved are left for the caller to read, and neither is cleared here.
 */
import javax.microedition.lcdui.Canvas;

public final class NumberLock {
    public boolean wrongPress;
    public boolean solved;
    public int[] digits;
    /**
     * Position of the next digit to match, from 0 to 5; reaching 5 sets solved.
     */
    private int index;
    public Sprite[] slots;
    /**
     * Extra drop distance for the falling slots, grown by 3 for each slot moved.
     */
    private int bobTick;

    public NumberLock(SpriteData spriteData) {
        digits = new int[5];
        slots = new Sprite[5];
        for (int i = 0; i < digits.length; ++i) {
            digits[i] = GameUtil.nextRandom(9) + 1;
            slots[i] = new Sprite(spriteData);
            slots[i].setFrame(2);
            // Slots sit 40 pixels apart, from x 40 to x 200, and start on frame 2.
            slots[i].setPosition(40 + i * 40, 160);
        }
    }

    /**
     * A matching key turns the current slot to frame 0 and advances. A wrong digit key only sets
     * wrongPress and keeps the progress, and other keys are ignored. Presses must stop once solved
     * is true, because index is then 5 and a digit key would read past the array.
     */
    public final void press(int keyCode) {
        switch (keyCode) {
            case Canvas.KEY_NUM1: {
                if (digits[index] == 1) {
                    slots[index].setFrame(0);
                    ++index;
                    break;
                }
                wrongPress = true;
                break;
            }
            case Canvas.KEY_NUM2: {
                if (digits[index] == 2) {
                    slots[index].setFrame(0);
                    ++index;
                    break;
                }
                wrongPress = true;
                break;
            }
            case Canvas.KEY_NUM3: {
                if (digits[index] == 3) {
                    slots[index].setFrame(0);
                    ++index;
                    break;
                }
                wrongPress = true;
                break;
            }
            case Canvas.KEY_NUM4: {
                if (digits[index] == 4) {
                    slots[index].setFrame(0);
                    ++index;
                    break;
                }
                wrongPress = true;
                break;
            }
            case Canvas.KEY_NUM5: {
                if (digits[index] == 5) {
                    slots[index].setFrame(0);
                    ++index;
                    break;
                }
                wrongPress = true;
                break;
            }
            case Canvas.KEY_NUM6: {
                if (digits[index] == 6) {
                    slots[index].setFrame(0);
                    ++index;
                    break;
                }
                wrongPress = true;
                break;
            }
            case Canvas.KEY_NUM7: {
                if (digits[index] == 7) {
                    slots[index].setFrame(0);
                    ++index;
                    break;
                }
                wrongPress = true;
                break;
            }
            case Canvas.KEY_NUM8: {
                if (digits[index] == 8) {
                    slots[index].setFrame(0);
                    ++index;
                    break;
                }
                wrongPress = true;
                break;
            }
            case Canvas.KEY_NUM9: {
                if (digits[index] == 9) {
                    slots[index].setFrame(0);
                    ++index;
                    break;
                }
                wrongPress = true;
                break;
            }
        }
        if (index == 5) {
            solved = true;
        }
    }

    /**
     * Each slot whose frame-0 animation has finished moves to frame 1.
     */
    public final void animate() {
        for (int i = 0; i < slots.length; ++i) {
            if (slots[i].getFrame() == 0 && slots[i].isAnimationDone()) {
                slots[i].setFrame(1);
            }
        }
        // The last slot can reach frame 1 only after all five digits are matched. Each slot then
        // drops 20 + bobTick, with bobTick rising 3 per slot. The first call moves them 20, 23,
        // 26, 29 and 32, the next call 35 to 47, so they spread apart as they fall.
        if (slots[slots.length - 1].getFrame() == 1) {
            for (int i = 0; i < slots.length; ++i) {
                slots[i].move(0, 20 + bobTick);
                bobTick += 3;
            }
        }
    }
}
