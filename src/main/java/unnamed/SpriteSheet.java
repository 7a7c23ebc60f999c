/*
 * Cuts one image into equal frames and draws a frame by index with Graphics.drawRegion. The
 * constructor records each frame's top-left corner in row-major order, so drawing is a table
 * lookup.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class SpriteSheet {
    private Image image;
    private int[][] frameOffsets;

    public int frameWidth;
    public int frameHeight;
    public int frameCount;

    private SpriteSheet(Image image, int frameWidth, int frameHeight) {
        this.image = image;
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
        // Example: a 96 by 64 image with 32 by 32 frames gives 3 times 2, which is 6 frames;
        // integer division drops any partial frame.
        this.frameCount = (image.getWidth() / frameWidth) * (image.getHeight() / frameHeight);
        this.frameOffsets = new int[frameCount][2];

        // compute frame locations within sheet
        int x = 0;
        int y = 0;

        for (int i = 0; i < frameCount; ++i) {
            frameOffsets[i][0] = x;
            frameOffsets[i][1] = y;
            x += frameWidth;
            // Wraps to the next row, so in that example frame 3 starts at (0, 32).
            if (x >= image.getWidth()) {
                x = 0;
                y += frameHeight;
            }
        }
    }

    public SpriteSheet(Image image, int frameCount) {
        // Treats the image as one horizontal strip: width 120 with 4 frames gives 30-wide frames
        // of full height.
        this(image, image.getWidth() / frameCount, image.getHeight());
    }

    public final void drawFrame(Graphics graphics, int x, int y, int frame) {
        graphics.drawRegion(image,
                frameOffsets[frame][0], frameOffsets[frame][1],
                frameWidth, frameHeight,
                Sprite.TRANS_NONE,
                x, y,
                0);
    }

    public final void drawFrameTransformed(Graphics g, int x, int y, int frame, int transform, int anchor) {
        // Only indexes at or above frameCount fall back to frame 0.
        if (frameCount <= frame) {
            frame = 0;
        }

        g.drawRegion(image,
                     frameOffsets[frame][0], frameOffsets[frame][1],
                     frameWidth, frameHeight,
                     transform,
                     x, y, anchor);
    }
}
