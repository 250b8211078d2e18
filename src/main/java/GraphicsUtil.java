/*
 * Static helpers for a 128×160 screen: bounded random numbers, overlap tests on {x, y, width,
 * height} boxes, a cheap distance estimate, and drawing for outlined text, image regions, soft-key
 * icons, 16-pixel nine-slice panels and a pulsing arrow. All drawing helpers except drawSoftKeys
 * set the Graphics clip themselves and leave it set on return. drawTiledImage draws each tile
 * through drawImageRegion. randomInt reads GameCanvas.random, and drawArrow reads
 * GameCanvas.frameCounter.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GraphicsUtil {

    /**
     * Returns 0 to |bound| - 1, so a negative bound gives the same range as its absolute value. A
     * zero bound returns 0 rather than dividing by zero.
     */
    public static int randomInt(int bound) {
        if (bound == 0) {
            return 0;
        }
        return Math.abs(GameCanvas.random.nextInt() % bound);
    }

    /**
     * Each axis compares doubled centre offsets, |(2x1 + w1) - (2x2 + w2)| < w1 + w2, which avoids
     * halving. The test is strict, so boxes that only share an edge don't count: {0,0,10,10} and
     * {10,0,10,10} give 20 < 20, which returns 0.
     */
    public static byte intersects(int[] first, int[] second) {
        if (first == null || second == null) {
            return 0;
        }
        if (Math.abs((first[0] - second[0] << 1) + first[2] - second[2]) < first[2] + second[2] && Math.abs((first[1] - second[1] << 1) + first[3] - second[3]) < first[3] + second[3]) {
            return 1;
        }
        return 0;
    }

    /**
     * Tests only the x axis. The shift is added to first[0] and first[2] in place, so the caller's
     * array keeps the moved box.
     */
    public static byte intersectsShifted(int[] first, int[] second, byte shift) {
        if (first == null || second == null) {
            return 0;
        }
        first[0] += shift;
        first[2] += shift;
        if (Math.abs((first[0] - second[0] << 1) + first[2] - second[2]) < first[2] + second[2]) {
            return 1;
        }
        return 0;
    }

    /**
     * Estimates the length of (x, y) as about max + 0.31·min using shifts only. For (30, 40) it
     * gives 70 - 15 - 7 + 1 = 49, against the exact 50.
     */
    public static int approxDistance(int x, int y) {
        int absX = Math.abs(x);
        int absY = Math.abs(y);
        int min = Math.min(absX, absY);

        return absX + absY - (min >> 1) - (min >> 2) + (min >> 4);
    }

    public static void drawOutlinedText(Graphics graphics, String text, int x, int y, int outlineColor, int fillColor, int anchor) {
        // The clip reaches 60 pixels on each side of the anchor point, so text extending further
        // is cut off.
        graphics.setClip(x - 60, y - 60, 120, 120);
        graphics.setColor(outlineColor);
        graphics.drawString(text, x - 1, y - 1, anchor);
        graphics.drawString(text, x, y - 1, anchor);
        graphics.drawString(text, x + 1, y - 1, anchor);
        graphics.drawString(text, x - 1, y, anchor);
        graphics.drawString(text, x + 1, y, anchor);
        graphics.drawString(text, x - 1, y + 1, anchor);
        graphics.drawString(text, x, y + 1, anchor);
        graphics.drawString(text, x + 1, y + 1, anchor);
        // The fill is drawn last so it sits on top of the eight one-pixel offset copies that form
        // the outline.
        graphics.setColor(fillColor);
        graphics.drawString(text, x, y, anchor);
    }

    public static void drawImageRegion(Graphics graphics, int x, int y, Image image, int srcX, int srcY, int width, int height) {
        // The whole image is shifted so that (srcX, srcY) lands on (x, y), and the clip keeps only
        // the width×height region. MIDP treats anchor 0 as TOP|LEFT. With a null image, only the
        // clip changes.
        graphics.setClip(x, y, width, height);
        if (image != null) {
            graphics.drawImage(image, x - srcX, y - srcY, 0);
        }
    }

    /**
     * The positions assume a 128×160 screen with a 3-pixel margin. side 0 swaps which image goes
     * left. state 0 draws both, 1 the left only, 2 the right only, any other value nothing.
     */
    public static void drawSoftKeys(Graphics graphics, int side, int state, Image[] images) {
        int leftIndex;
        int rightIndex;

        if (side == 0) {
            leftIndex = 1;
            rightIndex = 0;
        } else {
            leftIndex = 0;
            rightIndex = 1;
        }
        if (state == 0) {
            // Each image's bottom edge sits 3 pixels above the screen bottom, and a right image 20
            // wide lands at x = 105. No clip is set, so the caller's current clip applies.
            graphics.drawImage(images[leftIndex], 3, 160 - images[leftIndex].getHeight() - 3, Graphics.TOP | Graphics.LEFT);
            graphics.drawImage(images[rightIndex], 128 - images[rightIndex].getWidth() - 3, 160 - images[rightIndex].getHeight() - 3, Graphics.TOP | Graphics.LEFT);
        } else if (state == 2) {
            graphics.drawImage(images[rightIndex], 128 - images[rightIndex].getWidth() - 3, 160 - images[rightIndex].getHeight() - 3, Graphics.TOP | Graphics.LEFT);
        } else if (state == 1) {
            graphics.drawImage(images[leftIndex], 3, 160 - images[leftIndex].getHeight() - 3, Graphics.TOP | Graphics.LEFT);
        }
    }

    public static void drawTiledImage(Graphics graphics, int x, int y, int width, int height, Image image) {
        // The source image is read as a 3×3 grid of 16-pixel pieces: corners at 0 and 32, edges
        // and centre at 16. Sizes are cut to whole tiles, so a width of 40 gives 2 columns.
        int cols = width >> 4;
        int rows = height >> 4;
        for (int col = 0; col < cols; col++) {
            for (int row = 0; row < rows; row++) {
                // With one row, branch order decides the pieces: width 48 and height 16 give
                // (0,0), (16,0), then (32,32), because the bottom-right test comes before the
                // top-edge test.
                if (col == 0 && row == 0) {
                    drawImageRegion(graphics, x + (col << 4), y + (row << 4), image, 0, 0, 16, 16);
                } else if (col == cols - 1 && row == rows - 1) {
                    drawImageRegion(graphics, x + (col << 4), y + (row << 4), image, 32, 32, 16, 16);
                } else if (col == 0) {
                    if (row == rows - 1) {
                        drawImageRegion(graphics, x + (col << 4), y + (row << 4), image, 0, 32, 16, 16);
                    } else {
                        drawImageRegion(graphics, x + (col << 4), y + (row << 4), image, 0, 16, 16, 16);
                    }
                } else if (row == 0) {
                    if (col == cols - 1) {
                        drawImageRegion(graphics, x + (col << 4), y + (row << 4), image, 32, 0, 16, 16);
                    } else {
                        drawImageRegion(graphics, x + (col << 4), y + (row << 4), image, 16, 0, 16, 16);
                    }
                } else if (col == cols - 1) {
                    drawImageRegion(graphics, x + (col << 4), y + (row << 4), image, 32, 16, 16, 16);
                } else if (row == rows - 1) {
                    drawImageRegion(graphics, x + (col << 4), y + (row << 4), image, 16, 32, 16, 16);
                } else {
                    drawImageRegion(graphics, x + (col << 4), y + (row << 4), image, 16, 16, 16, 16);
                }
            }
        }
    }

    public static void drawArrow(Graphics graphics, int x, int y, int type, int color) {
        graphics.setClip(0, 0, 128, 160);
        graphics.setColor(color);
        switch (type) {
            case 0:
                // The start offset cycles 4, 3, 2, 1, 0, 1, 2, 3 over 8 frames, and the fan has 9
                // - 2·offset lines, so the arrow grows from one line to nine and back. Type 0 has
                // its tip at (x, y + 4) and type 1 at (x + 10, y + 4). Any other type only changes
                // the clip and colour.
                for (int span = Math.abs(4 - (GameCanvas.frameCounter & 7)); span < 9 - Math.abs(4 - (GameCanvas.frameCounter & 7)); span++) {
                    graphics.drawLine(x, y + 4, x + 10, y + span);
                }
                break;
            case 1:
                for (int span = Math.abs(4 - (GameCanvas.frameCounter & 7)); span < 9 - Math.abs(4 - (GameCanvas.frameCounter & 7)); span++) {
                    graphics.drawLine(x, y + span, x + 10, y + 4);
                }
                break;
            default:
                break;
        }
    }
}
