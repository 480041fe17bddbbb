/*
 * Runs the game loop on its own thread, one ScreenManager.tick and a finished paint per frame of
 * about 40 ms, and maps the platform's key codes to the game's codes before passing keys and
 * pointer presses to ScreenManager. Paints, key events and the hide and show hooks all go through
 * ScreenManager's lock, so none of them runs in the middle of a tick.
 */
package app.core;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * The game's canvas: runs the loop, turns the phone's keys into the game's codes and holds the
 * screen values that every screen reads.
 */
public class ScreenSize extends Canvas implements Runnable {
    public static int width, height;
    public static byte cjkWidth, lineHeight;
    public static boolean hintVisible;
    public static boolean repaintNeeded;
    public int topOffset;

    private final ScreenManager manager;
    private boolean hidden;

    public ScreenSize(MIDlet m, ScreenManager sm) {
        manager = sm;
        Display.getDisplay(m).setCurrent(this);
        // The loop thread starts once the canvas is current and only stops when it is interrupted
        // during its sleep.
        new Thread(this).start();
    }

    public void run() {
        while (true) {
            long start = System.currentTimeMillis();
            ScreenManager.tick();
            repaint();
            // serviceRepaints waits until the paint is done, so the measured frame time covers
            // both the tick and the paint.
            serviceRepaints();
            // The thread sleeps for the rest of a 40 ms frame, but at least 1 ms: a 25 ms frame
            // sleeps 15 ms, and a 60 ms frame sleeps 1 ms.
            long rest = 40 - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(rest > 1 ? rest : 1);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    protected void paint(Graphics g) {
        ScreenManager.paint(g);
    }

    /** The game's key code: 0-9 digits, 11-14 up/down/left/right, 20 fire, 17/18 soft keys; -1 none. */
    private int gameKey(int keyCode) {
        if (keyCode == -6) return 17;
        if (keyCode == -7) return 18;
        if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) return keyCode - KEY_NUM0;
        // getGameAction throws IllegalArgumentException for a code that is not a valid key; such
        // codes end at -1, like codes with no mapped action.
        try {
            switch (getGameAction(keyCode)) {
                case UP:
                    return 11;
                case DOWN:
                    return 12;
                case LEFT:
                    return 13;
                case RIGHT:
                    return 14;
                case FIRE:
                    return 20;
            }
        } catch (IllegalArgumentException e) {
        }
        return -1;
    }

    protected void keyPressed(int keyCode) {
        int key = gameKey(keyCode);
        if (key >= 0) ScreenManager.keyPressed(key);
    }

    protected void keyReleased(int keyCode) {
        int key = gameKey(keyCode);
        if (key >= 0) ScreenManager.keyReleased(key);
    }

    protected void pointerPressed(int x, int y) {
        ScreenManager.pointerPressed(x, y);
    }

    public void hideNotify() {
        synchronized (ScreenManager.lock) {
            // The hidden flag lets repeated notifications of the same kind reach the manager only
            // once per change.
            if (hidden) return;
            hidden = true;
            manager.onHide();
        }
    }

    public void showNotify() {
        synchronized (ScreenManager.lock) {
            if (!hidden) return;
            hidden = false;
            manager.onShow();
        }
    }
}
