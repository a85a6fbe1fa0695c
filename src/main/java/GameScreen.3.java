/*
 * Paints a black transition overlay over a 240x320 area through GraphicsUtil, choosing one of six
 * patterns from mode2. Progress is elapsed times a step size: slideTimer for heights, slideDelay
 * for widths, or 255/count for alpha. Nothing is drawn until enabled is true, and the modes that
 * divide need a nonzero cellHeight, cellWidth or count.
 */
import javax.microedition.lcdui.Graphics;

public final class GameScreen {

    private Graphics graphics;
    private boolean ready = false;
    private byte mode2;
    private boolean enabled;
    private boolean resetPending;
    private int count;

    // cells
    private int cellWidth;
    private int cellHeight;
    private int slideDelay;
    private int slideTimer;
    private int elapsed;

    // Draws the current black screen-transition overlay; resetPending runs it in reverse.
    private void drawTransition() {
        if (!enabled) {
            return;
        }

        switch (mode2) {
            case 1:
            {
                // Integer division, so with cellHeight 32 there are 10 bands, while a cellHeight
                // that does not divide 320 leaves a bottom strip undrawn.
                int rows = 320 / cellHeight;
                int h;

                if (resetPending) {
                    // Each band hangs from its row's top edge; with cellHeight 32, slideTimer 4
                    // and elapsed 3 it is 12 high going forward and 20 high in reverse.
                    h = cellHeight - elapsed * slideTimer;
                } else {
                    h = elapsed * slideTimer;
                }

                int w = 240;
                int rectColor = 0;

                for (int i = 0; i < rows; i++) {
                    GraphicsUtil.fillBox(graphics, 0, i * cellHeight, w, h, rectColor);
                }
            }
            break;

            case 2:
            {
                int cols = 240 / cellWidth;
                int w;

                if (resetPending) {
                    w = cellWidth - elapsed * slideDelay;
                } else {
                    w = elapsed * slideDelay;
                }

                int h = 320;
                int rectColor = 0;

                for (int i = 0; i < cols; i++) {
                    GraphicsUtil.fillBox(graphics, i * cellWidth, 0, w, h, rectColor);
                }
            }
            break;

            case 3:
            {
                int rows = 320 / cellHeight;

                if (resetPending) {
                    int startY = cellHeight / 2;

                    for (int i = 0; i < rows; i++) {
                        // Row i lags i steps behind row 0, giving a staggered wipe; each band is
                        // centred on its cell, since half its height is subtracted from the centre
                        // y.
                        int hs = cellHeight - (elapsed - i) * slideTimer;
                        GraphicsUtil.fillBox(graphics, 0, startY + i * cellHeight - hs / 2, 240, hs, 0);
                    }

                } else {
                    // Forward, row 0 centres on the bottom cell and later rows step upward, so the
                    // wipe starts at the bottom, while reverse starts at the top.
                    int startY = 320 - cellHeight / 2;

                    for (int i = 0; i < rows; i++) {
                        int hs = (elapsed - i) * slideTimer;
                        GraphicsUtil.fillBox(graphics, 0, startY - i * cellHeight - hs / 2, 240, hs, 0);
                    }
                }
            }
            break;

            case 4:
            {
                int cols = 240 / cellWidth;

                if (resetPending) {
                    int startX = cellWidth / 2;

                    for (int i = 0; i < cols; i++) {
                        int ws = cellWidth - (elapsed - i) * slideDelay;
                        GraphicsUtil.fillBox(graphics, startX + i * cellWidth - ws / 2, 0, ws, 320, 0);
                    }

                } else {
                    // The column version mirrors mode 3: forward starts at the right edge, reverse
                    // starts at the left.
                    int startX = 240 - cellWidth / 2;

                    for (int i = 0; i < cols; i++) {
                        int ws = (elapsed - i) * slideDelay;
                        GraphicsUtil.fillBox(graphics, startX - i * cellWidth - ws / 2, 0, ws, 320, 0);
                    }
                }
            }
            break;

            case 5:
            {
                int cols = 240 / cellWidth;
                int rows = 320 / cellHeight;
                int w;
                int h;

                if (resetPending) {
                    w = cellWidth - elapsed * slideDelay;
                    h = cellHeight - elapsed * slideTimer;
                } else {
                    w = elapsed * slideDelay;
                    h = elapsed * slideTimer;
                }

                // One extra strip is drawn in each direction, centred on every grid line including
                // both screen edges (offset by -1), so strips grow toward both neighbouring cells
                // at once.
                for (int i = 0; i < cols + 1; i++) {
                    GraphicsUtil.fillBox(graphics, -1 + i * cellWidth - w / 2, 0, w, 320, 0);
                }

                for (int i = 0; i < rows + 1; i++) {
                    GraphicsUtil.fillBox(graphics, 0, -1 + i * cellHeight - h / 2, 240, h, 0);
                }
            }
            break;

            case 6:
            {
                int a;

                if (resetPending) {
                    // With count 5 the step is 51, so elapsed 2 gives alpha 102 forward and 153 in
                    // reverse; the step truncates, so count 10 peaks at 250, and count above 255
                    // gives 0.
                    a = (count - elapsed) * (255 / count);
                } else {
                    a = elapsed * (255 / count);
                }

                // Clamping keeps alpha within a byte when elapsed runs past count.
                if (a < 0) {
                    a = 0;
                }

                if (a > 255) {
                    a = 255;
                }

                // Alpha sits in the top byte over black RGB.
                int rectColor = 0 | (a << 24);
                GraphicsUtil.fillRectWithAlpha(graphics, 0, 0, 240, 320, rectColor, 0);
            }
            break;

            default:
                break;
        }
    }
}
