/*
 * Drives ScreenManager's static state directly, using a recording screen class S whose hooks
 * append their calls to a shared log, then compares the log text after each step. The first test
 * covers pushing, popping and replacing with screens that load at once. The second covers a scene
 * that loads one step per tick behind a loading view. Both tests share the manager's static state
 * and the log, so each one sets the loading view itself and drains the log with take before it
 * asserts.
 */
package app.core;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;

import org.junit.Test;

/** The scene + overlay stack, loading behind the loading view, and where ticks, paints and keys go. */
public class ScreenManagerTest {
    /**
     * This log is shared by every S instance; take reads it and clears it.
     */
    static final StringBuffer log = new StringBuffer();

    /**
     * loadImages returns true for the first trueLoads calls and false after that, so a screen
     * takes trueLoads + 1 calls to finish; onLastLoad runs on that final call.
     */
    static class S extends BaseScreen {
        final String n;
        int trueLoads, loads;
        Runnable onLastLoad;

        S(String n, int loadCalls, int trueLoads) {
            super(loadCalls);
            this.n = n;
            this.trueLoads = trueLoads;
        }

        public boolean loadImages() {
            loads++;
            if (loads <= trueLoads) return true;
            if (onLastLoad != null) onLastLoad.run();
            return false;
        }

        public void update() { log.append(n).append(".u "); }
        public void paint(Graphics g) { log.append(n).append(".p "); }
        public void onKey(int k) { log.append(n).append(".k").append(k).append(' '); }
        public void onKeyReleased(int k) { log.append(n).append(".r").append(k).append(' '); }
        public void release() { log.append(n).append(".x "); }
    }

    /**
     * Trimming drops the space after the last entry, so an empty log compares equal to "".
     */
    static String take() {
        String s = log.toString().trim();
        log.setLength(0);
        return s;
    }

    @Test
    public void stackPushPopReplaceAndDispatch() {
        ScreenManager.setLoadingScreen(null);
        S a = new S("a", 0, 2);
        new ScreenManager(a);
        // trueLoads 2 gives three calls, two true and a final false, all made inside the
        // constructor's replaceScreen.
        assertEquals("a scene without load calls loads at once", 3, a.loads);
        assertNull(BaseScreen.loading);
        assertEquals(-1, BaseScreen.getProgress());
        S b = new S("b", 0, 1);
        ScreenManager.setScreen(b);
        assertEquals("loadImages until false before the push", 2, b.loads);
        S c = new S("c", 0, 0);
        ScreenManager.setScreen(c);
        assertEquals(1, c.loads);
        // Clears whatever the setup logged, including the release of a scene left over from the
        // other test.
        take();
        ScreenManager.tick();
        // Only the top overlay updates; b, which lies under c, gets no update.
        assertEquals("scene and top overlay update", "a.u c.u", take());
        ScreenManager.paint(null);
        assertEquals("scene, then every overlay bottom up", "a.p b.p c.p", take());
        ScreenManager.keyPressed(20);
        assertEquals("c.k20", take());
        ScreenManager.keyReleased(13);
        // A released key reaches the scene as well as the top overlay, while a pressed key reaches
        // only the top overlay.
        assertEquals("top overlay and scene", "c.r13 a.r13", take());
        ScreenManager.setScreen(null);
        assertEquals("c.x", take());
        ScreenManager.keyPressed(5);
        assertEquals("b.k5", take());
        ScreenManager.setScreen(new S("e", 0, 0));
        S d = new S("d", 0, 0);
        ScreenManager.replaceScreen(d);
        // replaceScreen pops the overlays one at a time from the top, releasing each one, and only
        // then releases the old scene.
        assertEquals("overlays top down, then the old scene", "e.x b.x a.x", take());
        ScreenManager.setScreen(null);
        assertEquals("nothing to pop", "", take());
        ScreenManager.keyPressed(17);
        ScreenManager.keyReleased(17);
        ScreenManager.tick();
        ScreenManager.paint(null);
        assertEquals("d.k17 d.r17 d.u d.p", take());
    }

    @Test
    public void loadingSceneProgressClampAndDroppedInput() {
        S view = new S("v", 0, 0);
        ScreenManager.setLoadingScreen(view);
        // Sets up a scene and an overlay for m to drop.
        ScreenManager.replaceScreen(new S("t", 0, 0));
        ScreenManager.setScreen(new S("o", 0, 0));
        // Like MainMenuScreen: 7 load calls against loadCalls 5; the last one pushes an overlay.
        S m = new S("m", 5, 6);
        final S late = new S("late", 0, 0);
        // The push happens inside m's last loadImages call, while tick already holds the lock;
        // Java locks are reentrant, so setScreen can take the lock again.
        m.onLastLoad = () -> ScreenManager.setScreen(late);
        take();
        ScreenManager.replaceScreen(m);
        // Both releases happen inside replaceScreen, before m gets any load call.
        assertEquals("released at the call", "o.x t.x", take());
        assertEquals(0, m.loads);
        assertSame(m, BaseScreen.loading);
        assertEquals(0, BaseScreen.getProgress());
        // Each tick raises callsMade by one, and progress is callsMade * 100 / 5: 20, 40, 60, 80,
        // 100. The sixth tick gives 120, which Math.min clamps to 100.
        int[] progress = {20, 40, 60, 80, 100, 100};
        for (int i = 0; i < progress.length; i++) {
            ScreenManager.tick();
            ScreenManager.paint(null);
            ScreenManager.keyPressed(20);
            ScreenManager.keyReleased(20);
            assertEquals("one load call a tick", i + 1, m.loads);
            assertEquals(progress[i], BaseScreen.getProgress());
            // Keys are dropped, not queued, while the scene loads.
            assertEquals("only the loading view paints; keys dropped", "v.p", take());
        }
        // The seventh call returns false. The push from onLastLoad left loading set to m, so tick
        // clears loading and releases the view.
        ScreenManager.tick();
        assertEquals(7, m.loads);
        assertNull(BaseScreen.loading);
        assertEquals(-1, BaseScreen.getProgress());
        assertEquals("the loading view is released", "v.x", take());
        ScreenManager.tick();
        ScreenManager.paint(null);
        ScreenManager.keyPressed(14);
        // A tick updates the scene and the top overlay, and paint draws the scene under late.
        assertEquals("the overlay pushed by the last load step survives", "m.u late.u m.p late.p late.k14", take());
        // A scene loaded again starts its count from 0.
        ScreenManager.replaceScreen(m);
        assertEquals(0, BaseScreen.getProgress());
    }
}
