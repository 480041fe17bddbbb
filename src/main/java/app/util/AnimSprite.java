package app.util;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A frame animation: each frame stays for frameDelay draw calls.
 */
public class AnimSprite {
    private Image[] frames;
    private int frameDelay;
    private int loop;
    private int frame;
    private int ticks;

    /** The image base + ".png" as a one-frame animation. */
    public static Image[] loadFrames(String base) {
        try {
            return new Image[]{Image.createImage(base + ".png")};
        } catch (IOException e) {
            e.printStackTrace();
            return new Image[0];
        }
    }

    /** loop 1 starts over after the last frame; otherwise the last frame stays. */
    public AnimSprite(Image[] frames, int frameDelay, int loop) {
        this.frames = frames;
        this.frameDelay = frameDelay;
        this.loop = loop;
    }

    /** Draws the current frame, then advances. */
    public void draw(Graphics g, int x, int y, int anchor) {
        if (frames.length == 0) return;
        g.drawImage(frames[frame], x, y, anchor);
        if (++ticks < frameDelay) return;
        ticks = 0;
        if (frame < frames.length - 1) {
            frame++;
        } else if (loop == 1) {
            frame = 0;
        }
    }
}
