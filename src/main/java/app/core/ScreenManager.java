package app.core;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Holds the scene and the stack of overlays above it, and hands them ticks, paints and keys.
 * One lock serialises the loop thread's ticks with the platform's paints and key events.
 */
public class ScreenManager {
    static final Object lock = new Object();
    private static BaseScreen scene;
    private static final Vector overlays = new Vector();
    private static BaseScreen loadingView;

    public ScreenManager(BaseScreen first) {
        replaceScreen(first);
    }

    /** Called when the canvas is hidden. */
    public void onHide() {
    }

    /** Called when the canvas shows again. */
    public void onShow() {
    }

    /** Pushes s as the top overlay once it has loaded; null pops the top overlay. */
    public static void setScreen(BaseScreen s) {
        synchronized (lock) {
            if (s == null) {
                if (!overlays.isEmpty()) {
                    BaseScreen top = (BaseScreen) overlays.lastElement();
                    overlays.removeElementAt(overlays.size() - 1);
                    top.release();
                }
                return;
            }
            while (s.loadImages()) {
            }
            overlays.addElement(s);
        }
    }

    /** Drops every overlay and the scene; s becomes the scene and loads behind the loading view. */
    public static void replaceScreen(BaseScreen s) {
        synchronized (lock) {
            while (!overlays.isEmpty()) {
                setScreen(null);
            }
            if (scene != null) scene.release();
            scene = s;
            s.callsMade = 0;
            BaseScreen.loading = s.loadCalls > 0 ? s : null;
            if (BaseScreen.loading == null) {
                while (s.loadImages()) {
                }
            }
        }
    }

    public static void setLoadingScreen(BaseScreen v) {
        loadingView = v;
    }

    private static BaseScreen top() {
        return overlays.isEmpty() ? scene : (BaseScreen) overlays.lastElement();
    }

    static void tick() {
        synchronized (lock) {
            BaseScreen s = BaseScreen.loading;
            if (s != null) {
                s.callsMade++;
                if (!s.loadImages() && BaseScreen.loading == s) {
                    BaseScreen.loading = null;
                    if (loadingView != null) loadingView.release();
                }
                return;
            }
            scene.update();
            if (!overlays.isEmpty()) top().update();
        }
    }

    static void paint(Graphics g) {
        synchronized (lock) {
            if (BaseScreen.loading != null) {
                if (loadingView != null) loadingView.paint(g);
                return;
            }
            BaseScreen[] shown = new BaseScreen[overlays.size()];
            overlays.copyInto(shown);
            scene.paint(g);
            for (int i = 0; i < shown.length; i++) {
                shown[i].paint(g);
            }
        }
    }

    static void keyPressed(int key) {
        synchronized (lock) {
            if (BaseScreen.loading == null) top().onKey(key);
        }
    }

    static void keyReleased(int key) {
        synchronized (lock) {
            if (BaseScreen.loading != null) return;
            BaseScreen top = top();
            top.onKeyReleased(key);
            if (top != scene) scene.onKeyReleased(key);
        }
    }

    static void pointerPressed(int x, int y) {
        synchronized (lock) {
            if (BaseScreen.loading == null) top().handlePointer(x, y);
        }
    }
}
