package game;

import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.impl.DeviceImpl;

/** Starts the real MIDlet in MicroEmulator inside this JVM and drives it like a player. */
public final class Driver {
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    private static boolean started;

    private Driver() {
    }

    public static synchronized void start() throws Exception {
        if (started) return;
        started = true;
        Thread t = new Thread(() -> Headless.main(new String[]{
                "--resizableDevice", "240", "320", "--logCallLocation", "false", "main.MainMIDlet"}));
        t.setDaemon(true);
        t.start();
        waitFor("the game's canvas", 30000, () -> display() != null && display().getCurrent() != null);
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess() == null ? null : MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** Presses and releases a key (raw MIDP code: arrows, FIRE, soft keys, '0'..'9'). */
    public static void press(int code) throws InterruptedException {
        display().keyPressed(code);
        Thread.sleep(60);
        display().keyReleased(code);
        Thread.sleep(120);
    }

    public static void press(int code, int times) throws InterruptedException {
        for (int i = 0; i < times; i++) press(code);
    }

    public static void waitFor(String what, long millis, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(50);
        }
    }

    /** Waits until the screen on top (the last overlay, or the scene) is of the named class. */
    public static void waitForScreen(String simpleName, long millis) throws Exception {
        waitFor(simpleName + " (showing " + top() + ")", millis, () -> simpleName.equals(top()));
    }

    public static Class<?> cls(String name) throws ClassNotFoundException {
        return Class.forName(name, true, MIDletBridge.getCurrentMIDlet().getClass().getClassLoader());
    }

    private static Field field(Class<?> c, String name) throws Exception {
        for (; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** A static field of a game class, e.g. get("app.ui.GameState", "gold"). */
    public static Object get(String className, String name) throws Exception {
        return field(cls(className), name).get(null);
    }

    public static void set(String className, String name, Object value) throws Exception {
        field(cls(className), name).set(null, value);
    }

    public static Object get(Object target, String name) throws Exception {
        return field(target.getClass(), name).get(target);
    }

    public static void set(Object target, String name, Object value) throws Exception {
        field(target.getClass(), name).set(target, value);
    }

    public static int getInt(String className, String name) throws Exception {
        return ((Number) get(className, name)).intValue();
    }

    /** An int or a boolean field of a game object. */
    public static int f(Object target, String name) throws Exception {
        return ((Number) get(target, name)).intValue();
    }

    public static boolean b(Object target, String name) throws Exception {
        return (Boolean) get(target, name);
    }

    /** GameState's int field, and a field of its player (a Stage). */
    public static int gi(String name) throws Exception {
        return getInt("app.ui.GameState", name);
    }

    public static Object player() throws Exception {
        return get("app.ui.GameState", "player");
    }

    public static int pl(String name) throws Exception {
        return f(player(), name);
    }

    public static Object call(String className, String method, Object... args) throws Exception {
        for (Method m : cls(className).getDeclaredMethods()) {
            if (m.getName().equals(method) && m.getParameterTypes().length == args.length) {
                m.setAccessible(true);
                return m.invoke(null, args);
            }
        }
        throw new NoSuchMethodException(method);
    }

    /** The screen on top: the last overlay, or else the scene; "loading" while a scene loads. */
    public static Object topScreen() throws Exception {
        if (get("app.core.BaseScreen", "loading") != null) return null;
        Vector<?> overlays = (Vector<?>) get("app.core.ScreenManager", "overlays");
        return overlays.isEmpty() ? get("app.core.ScreenManager", "scene") : overlays.lastElement();
    }

    public static String top() throws Exception {
        Object s = topScreen();
        return s == null ? "loading" : s.getClass().getSimpleName();
    }

    public static String scene() throws Exception {
        return get("app.core.ScreenManager", "scene").getClass().getSimpleName();
    }

    /** Records each drawImage with the clip set at that moment: {x, y, anchor, clipX, clipY, clipW, clipH}. */
    public static class Draws extends Graphics {
        final List<Image> images = new ArrayList<>();
        final List<int[]> calls = new ArrayList<>();
        int cx, cy, cw = 240, ch = 320;

        public void setClip(int x, int y, int w, int h) { cx = x; cy = y; cw = w; ch = h; }
        public void setColor(int c) { }
        public void drawLine(int x1, int y1, int x2, int y2) { }
        public void fillRect(int x, int y, int w, int h) { }
        public void drawRect(int x, int y, int w, int h) { }
        public void drawImage(Image img, int x, int y, int anchor) {
            images.add(img);
            calls.add(new int[]{x, y, anchor, cx, cy, cw, ch});
        }

        /** The draws of img. */
        List<int[]> of(Image img) {
            List<int[]> r = new ArrayList<>();
            for (int i = 0; i < images.size(); i++) if (images.get(i) == img) r.add(calls.get(i));
            return r;
        }
    }

    /** Calls a screen's private draw method under the game's lock, e.g. drawTrack(g, 60, 185, 120), and returns what it drew. */
    public static Draws draw(Object screen, String method, Object... intArgs) throws Exception {
        Draws g = new Draws();
        Object[] args = new Object[intArgs.length + 1];
        Class<?>[] types = new Class<?>[args.length];
        args[0] = g;
        types[0] = Graphics.class;
        for (int i = 1; i < args.length; i++) {
            args[i] = intArgs[i - 1];
            types[i] = int.class;
        }
        Method m = screen.getClass().getDeclaredMethod(method, types);
        m.setAccessible(true);
        synchronized (get("app.core.ScreenManager", "lock")) { m.invoke(screen, args); }
        return g;
    }

    /**
     * A bar of two end caps with middle tiles between them: every middle tile (anchor TOP|LEFT)
     * lies between the caps, from..to along x (or y when vertical). Returns how many there are.
     */
    public static int tilesBetween(Draws g, Image tile, int from, int to, boolean vertical) {
        List<int[]> tiles = g.of(tile);
        int size = vertical ? tile.getHeight() : tile.getWidth();
        for (int[] c : tiles) {
            int at = vertical ? c[1] : c[0];
            if (at < from || at + size > to) {
                throw new AssertionError("a middle tile at " + at + ".." + (at + size) + " leaves " + from + ".." + to);
            }
        }
        return tiles.size();
    }

    /** The last finished frame, 240x320. */
    public static BufferedImage frame() {
        Object img = DeviceImpl.getEmulatorContext().getDisplayComponent().getDisplayImage();
        try {
            return (BufferedImage) img.getClass().getMethod("getImage").invoke(img);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** From start to the main menu with sound on, as a player gets there. */
    public static void toMainMenu() throws Exception {
        start();
        waitForScreen("SoundAskScreen", 10000);
        Thread.sleep(300);
        press(SOFT_LEFT);
        waitForScreen("MainMenuScreen", 40000);
        waitFor("the menu's first paint", 5000, () -> !(Boolean) get(topScreen(), "firstFrame"));
        press(FIRE);
        waitFor("the menu", 5000, () -> (Boolean) get("app.ui.GameState", "introShown"));
    }
}
