import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite {

    // A sheet of the same object at shrinking sizes: frame 0 is the nearest

    // World depth covered by each frame
    public static final int LEVEL_DEPTH = 16;
    /**
     * The index of the last and smallest frame a depth can select.
     */
    public static final int MAX_LEVEL = 9;
    public Image image;
    // {x, y, w, h} of each frame on the sheet, largest first
    public int[][] frames;

    public Sprite(String name, int[][] frames) {
        this.frames = frames;
        try {
            image = Image.createImage("/" + name + ".png");
        } catch (IOException e) {
            // image stays null and drawFrame then draws nothing.
            System.out.println(new StringBuffer("sprite ").append(name).append(e).toString());
        }
    }

    /**
     * The frame to use at a depth: 0 for the nearest, growing with distance.
     */
    public static int scaleLevel(long depth) {
        // Depth 40.0 gives 40 / 16 = frame 2. Negative depths give 0, and depths from 144 up give
        // 9.
        int level = (int) FixedMath.toInt(depth) / LEVEL_DEPTH;
        if (level < 0) {
            return 0;
        }
        return level > MAX_LEVEL ? MAX_LEVEL : level;
    }

    /**
     * Draws the frame of the depth with (x, y) its bottom left corner.
     */
    public final void draw(Graphics graphics, int x, int y, long depth) {
        int level = scaleLevel(depth);
        // A sheet with fewer frames than the level uses its smallest frame.
        drawFrame(graphics, frames[level < frames.length ? level : frames.length - 1], x, y);
    }

    public final void drawUnscaled(Graphics graphics, int x, int y) {
        drawFrame(graphics, frames[0], x, y);
    }

    private void drawFrame(Graphics graphics, int[] frame, int x, int y) {
        // 0: no transform; nothing to draw when the image could not be read
        if (image != null) {
            // Graphics.BOTTOM | Graphics.LEFT makes (x, y) the bottom left corner of the frame.
            graphics.drawRegion(image, frame[0], frame[1], frame[2], frame[3], 0, x, y, Graphics.BOTTOM | Graphics.LEFT);
        }
    }
}
