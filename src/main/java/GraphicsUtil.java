/*
 * Gathers static drawing helpers over MIDP Graphics: filled and outlined shapes, outlined text,
 * image drawing that skips null images, and region drawing. drawImageAligned shows one cell of an
 * image by clipping to the cell and shifting the whole image so the cell falls under the clip.
 * drawNumber uses it to cut digits from a horizontal strip of glyphs. Rotated drawing goes through
 * toTransform to pick a Sprite transform, and fillRectWithAlpha switches to an ARGB pixel buffer
 * when the color is translucent.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GraphicsUtil
{
    /**
     * Eight rows, each a permutation of 0 to 7; row 0 is the identity and each row begins with its
     * own index.
     */
    public static final byte[][] transformTable = new byte[][]{new byte[]{0, 1, 2, 3, 4, 5, 6, 7}, new byte[]{1, 2, 3, 0, 7, 4, 5, 6}, new byte[]{2, 3, 0, 1, 6, 7, 4, 5}, new byte[]{3, 0, 1, 2, 5, 6, 7, 4}, new byte[]{4, 5, 6, 7, 0, 1, 2, 3}, new byte[]{5, 6, 7, 4, 3, 0, 1, 2}, new byte[]{6, 7, 4, 5, 2, 3, 0, 1}, new byte[]{7, 4, 5, 6, 1, 2, 3, 0}};

    // Maps a rotation index to the matching Sprite transform constant.
    private static int toTransform(int i) {
        switch (i) {
            case 0:
                return javax.microedition.lcdui.game.Sprite.TRANS_NONE;
            case 1:
                return javax.microedition.lcdui.game.Sprite.TRANS_ROT90;
            case 2:
                return javax.microedition.lcdui.game.Sprite.TRANS_ROT180;
            case 3:
                return javax.microedition.lcdui.game.Sprite.TRANS_ROT270;
            case 4:
                return javax.microedition.lcdui.game.Sprite.TRANS_MIRROR;
            case 5:
                return javax.microedition.lcdui.game.Sprite.TRANS_MIRROR_ROT90;
            case 6:
                return javax.microedition.lcdui.game.Sprite.TRANS_MIRROR_ROT180;
            case 7:
                return javax.microedition.lcdui.game.Sprite.TRANS_MIRROR_ROT270;
            // Any other value, such as -1 or 8, draws untransformed.
            default:
                return javax.microedition.lcdui.game.Sprite.TRANS_NONE;
        }
    }

    public static void drawWhiteLine(Graphics graphics, int x0, int y0, int x1, int y1, int color) {
        graphics.setColor(16777215);
        graphics.drawLine(x0, y0, x1, y1);
    }

    public static void drawRectOutline(Graphics graphics, int x, int y, int w, int h, int color) {
        graphics.setColor(color);
        // drawRect covers one more pixel than its width and height, so w - 1 makes the outline
        // exactly w by h pixels; w 10 spans 10 columns.
        graphics.drawRect(x, y, w - 1, h - 1);
    }

    public static void fillBox(Graphics graphics, int x, int y, int w, int h, int color) {
        graphics.setColor(color);
        graphics.fillRect(x, y, w, h);
    }

    /**
     * The color is ignored; it is always white.
     */
    public static void drawWhiteText(Graphics graphics, String msg, int x, int y, int color, int anchor) {
        graphics.setColor(16777215);
        graphics.drawString(msg, x, y, anchor);
    }

    public static void drawDualColorText(Graphics graphics, String str, int x, int y, int j, int i3, int color, int backColor, int anchor) {
        graphics.setColor(8599592);
        graphics.drawString(str, 120, y, Graphics.HCENTER | Graphics.TOP);
        graphics.setColor(15856442);
        graphics.drawString(str, 120, y, Graphics.HCENTER | Graphics.TOP);
    }

    /**
     * The four one-pixel offset copies form the outline, and the text in the main color is drawn
     * last so it sits on top.
     */
    public static void drawOutlinedText(Graphics graphics, String str, int x, int y, int color, int outlineColor, int anchor) {
        graphics.setColor(outlineColor);
        graphics.drawString(str, x + 1, y, anchor);
        graphics.drawString(str, x - 1, y, anchor);
        graphics.drawString(str, x, y + 1, anchor);
        graphics.drawString(str, x, y - 1, anchor);
        graphics.setColor(color);
        graphics.drawString(str, x, y, anchor);
    }

    public static void drawImage(Graphics graphics, Image image, int x, int y, int anchor) {
        if (image != null) {
            graphics.drawImage(image, x, y, anchor);
        }
    }

    /**
     * Draws the width by height window starting at (srcX, srcY) in the image, placed at x, y by
     * the anchor. A size of zero or less draws nothing.
     */
    public static void drawImageAligned(Graphics graphics, Image image, int x, int y, int srcX, int srcY, int width, int height, int anchor) {
        if (image != null && width > 0 && height > 0) {
            // setClip below replaces the clip rather than narrowing it, so the current one is
            // saved here.
            int clipX = graphics.getClipX();
            int clipY = graphics.getClipY();
            int clipWidth = graphics.getClipWidth();
            int clipHeight = graphics.getClipHeight();
            int imageWidth = image.getWidth();
            int imageHeight = image.getHeight();
            int originX = 0;
            int originY = 0;
            // drawImage shifts the image by the anchor. Adding this origin back cancels that
            // shift, so the image's top-left lands at x - srcX - offset.
            switch (anchor) {
                case Graphics.HCENTER | Graphics.VCENTER:
                    originX = imageWidth >> 1;
                    originY = imageHeight >> 1;
                    break;
                case Graphics.LEFT | Graphics.VCENTER:
                    originY = imageHeight >> 1;
                    break;
                case Graphics.RIGHT | Graphics.VCENTER:
                    originX = imageWidth;
                    originY = imageHeight >> 1;
                    break;
                case Graphics.HCENTER | Graphics.TOP:
                    originX = imageWidth >> 1;
                    break;
                case Graphics.RIGHT | Graphics.TOP:
                    originX = imageWidth;
                    break;
                case Graphics.HCENTER | Graphics.BOTTOM:
                    originX = imageWidth >> 1;
                    originY = imageHeight;
                    break;
                case Graphics.LEFT | Graphics.BOTTOM:
                    originY = imageHeight;
                    break;
                case Graphics.RIGHT | Graphics.BOTTOM:
                    originX = imageWidth;
                    originY = imageHeight;
                    break;
            }
            // Anchor offset of the clip region itself
            int[] offset = new int[2];
            // Anchors other than the eight listed, such as LEFT | TOP, leave both offsets at 0.
            switch (anchor) {
                case Graphics.HCENTER | Graphics.VCENTER:
                    offset[0] = width >> 1;
                    offset[1] = height >> 1;
                    break;
                case Graphics.LEFT | Graphics.VCENTER:
                    offset[1] = height >> 1;
                    break;
                case Graphics.RIGHT | Graphics.VCENTER:
                    offset[0] = width;
                    offset[1] = height >> 1;
                    break;
                case Graphics.HCENTER | Graphics.TOP:
                    offset[0] = width >> 1;
                    break;
                case Graphics.RIGHT | Graphics.TOP:
                    offset[0] = width;
                    break;
                case Graphics.HCENTER | Graphics.BOTTOM:
                    offset[0] = width >> 1;
                    offset[1] = height;
                    break;
                case Graphics.LEFT | Graphics.BOTTOM:
                    offset[1] = height;
                    break;
                case Graphics.RIGHT | Graphics.BOTTOM:
                    offset[0] = width;
                    offset[1] = height;
                    break;
            }
            // Example: HCENTER | VCENTER, width 10, height 8, x 50, y 40 clips to (45, 36, 10, 8).
            graphics.setClip(x - offset[0], y - offset[1], width, height);
            // Example: a 64 by 16 strip, cell at srcX 16 and srcY 0, width 8, height 16, HCENTER |
            // VCENTER at (50, 40). The origin is (32, 8) and the offset is (4, 8), so the clip is
            // (46, 32, 8, 16). The image is drawn centred on (62, 40), which puts its top-left at
            // (30, 32), so column 16 lands at x 46, the clip's left edge.
            graphics.drawImage(image, (x - srcX - offset[0]) + originX, (y - srcY - offset[1]) + originY, anchor);
            // Restoring the saved clip keeps later drawing from being confined to this cell.
            graphics.setClip(clipX, clipY, clipWidth, clipHeight);
        }
    }

    public static void drawImageRotated(Graphics graphics, Image image, int x, int y, byte rotation, int anchor) {
        if (image != null) {
            // The whole image is the region, and the rotation byte goes through toTransform.
            graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), toTransform(rotation), x, y, anchor);
        }
    }

    public static void drawImageRegionRotated(Graphics graphics, Image image, int x, int y, int srcX, int srcY, int width, int height, byte rotation, int anchor) {
        if (image != null && width > 0 && height > 0) {
            // Unlike drawImageAligned, this does not clip; drawRegion reads the source rectangle
            // directly, and that rectangle must lie inside the image.
            graphics.drawRegion(image, srcX, srcY, width, height, toTransform(rotation), x, y, anchor);
        }
    }

    /**
     * x and y give the anchor point of the whole number, whose width is charWidth times the digit
     * count.
     */
    public static void drawNumber(Graphics graphics, Image image, int value, int x, int y, int charWidth, int charHeight, int i, boolean showSign, int anchor) {
        // Only the digits of the absolute value are drawn, so -305 and 305 give the same three
        // glyphs.
        int absVal = Math.abs(value);
        String s = Integer.toString(absVal);
        int length = s.length();
        // Example: value -305, charWidth 8, RIGHT | TOP moves x left by 24, so the digits start at
        // x-24, x-16 and x-8.
        switch (anchor) {
            case Graphics.HCENTER | Graphics.VCENTER:
                x -= (charWidth * length) >> 1;
                y -= charHeight >> 1;
                break;
            case Graphics.LEFT | Graphics.VCENTER:
                y -= charHeight >> 1;
                break;
            case Graphics.RIGHT | Graphics.VCENTER:
                x -= charWidth * length;
                y -= charHeight >> 1;
                break;
            case Graphics.HCENTER | Graphics.TOP:
                x -= (charWidth * length) >> 1;
                break;
            case Graphics.RIGHT | Graphics.TOP:
                x -= charWidth * length;
                break;
            case Graphics.HCENTER | Graphics.BOTTOM:
                y -= charHeight;
                x -= (charWidth * length) >> 1;
                break;
            case Graphics.LEFT | Graphics.BOTTOM:
                y -= charHeight;
                break;
            case Graphics.RIGHT | Graphics.BOTTOM:
                y -= charHeight;
                x -= charWidth * length;
                break;
        }

        // Each digit is cut from a horizontal strip of glyphs
        for (int k = 0; k < s.length(); k++) {
            // Glyph d sits at srcX d * charWidth, so with charWidth 8 the digit 7 is read from x
            // 56.
            int digit = s.charAt(k) - '0';
            // LEFT | TOP is used because x and y were already moved to the top-left above.
            drawImageAligned(graphics, image, x, y, digit * charWidth, 0, charWidth, charHeight, Graphics.LEFT | Graphics.TOP);
            // Digits advance left to right by a fixed charWidth with no spacing.
            x += charWidth;
        }
    }
    
    public static void fillRectWithAlpha(Graphics graphics, int x, int y, int w, int h, int rgb, int alpha) {
        // The alpha is ORed into the top byte, so rgb 0x000000 with alpha 128 becomes 0x80000000,
        // a half-transparent black; any alpha bits already in rgb combine with it.
        rgb |= (alpha << 24);
        // Fully opaque colors take the plain fillRect path, and an alpha byte of zero falls
        // through both branches and draws nothing.
        if ((rgb & 0xFF000000) == 0xFF000000) {
            fillBox(graphics, x, y, w, h, rgb);
        } else if ((rgb & 0xFF000000) != 0) {
            // Each call fills a fresh w by h buffer, so a 100 by 50 fill allocates 5000 ints.
            int pixels[] = new int[w * h];
            for (int k = 0; k < pixels.length; k++) {
                pixels[k] = rgb;
            }
            // With processAlpha true each pixel is blended over what is already drawn, and the
            // scan length w packs the rows back to back.
            graphics.drawRGB(pixels, 0, w, x, y, w, h, true);
        }
    }
}
