package app.core;

import javax.microedition.lcdui.Graphics;

/**
 * A screen of the game: the scene or an overlay above it. ScreenManager calls the hooks.
 */
public abstract class BaseScreen {
    /** The scene being loaded behind the loading view, or null. */
    static BaseScreen loading;
    /** loadImages() calls that fill the loading bar; 0 = loads at once, without the loading view. */
    final int loadCalls;
    int callsMade;

    public BaseScreen() {
        this(0);
    }

    public BaseScreen(int loadCalls) {
        this.loadCalls = loadCalls;
    }

    /** One load step; true = call again. */
    public boolean loadImages() {
        return false;
    }

    public void update() {
    }

    public abstract void paint(Graphics g);

    public void onKey(int key) {
    }

    public void onKeyReleased(int key) {
    }

    public void handlePointer(int x, int y) {
    }

    public void release() {
    }

    /** Percent loaded of the scene being loaded, or -1 when nothing loads. */
    protected static byte getProgress() {
        BaseScreen s = loading;
        if (s == null) return -1;
        return (byte) Math.min(100, s.callsMade * 100 / s.loadCalls);
    }
}
