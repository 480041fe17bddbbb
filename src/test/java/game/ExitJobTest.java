/*
 * Runs two JUnit tests in name order against one emulator started by the first, so the second
 * relies on the main menu the first leaves showing. The first declines sound at the opening
 * question, then checks that no music player exists at any point on the way to the menu and after
 * a pause and resume. The second exits through the exit confirm screen and waits until the
 * emulator has let go of the MIDlet.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.midlet.MIDlet;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/**
 * A fresh program started with sound off (job 23: silence throughout), then job 8 by the
 * promo page's exit key. Methods run in name order; the second ends the MIDlet.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ExitJobTest {
    static final String SM = "core.SoundManager";

    /**
     * A non-null player field in the sound manager stands for music actually playing.
     */
    static boolean playing() throws Exception {
        return Driver.get(SM, "player") != null;
    }

    @Test
    public void t23_musicWithSoundOff() throws Exception {
        Driver.start();
        Driver.waitForScreen("SoundAskScreen", 10000);
        // The right soft key answers the sound question with sound off.
        Driver.press(Driver.SOFT_RIGHT);
        boolean logo = false;
        long end = System.currentTimeMillis() + 30000;
        // Polls every 5 ms until the menu is on top and its own music is the remembered sound; any
        // name containing "logo" is still the logo animation's.
        while (!"MainMenuScreen".equals(Driver.top()) || Driver.get(SM, "currentSound") == null
                || ((String) Driver.get(SM, "currentSound")).contains("logo")) {
            assertTrue("timed out waiting for the menu", System.currentTimeMillis() < end);
            // Checked on every pass, so a player that exists only briefly would still fail the
            // test.
            assertFalse("no player while sound is off", playing());
            logo |= "LogoAnimScreen".equals(Driver.top());
            Thread.sleep(5);
        }
        assertTrue("the logo animation ran", logo);
        assertFalse((Boolean) Driver.get("app.tilemap.GraphicsUtil", "soundOn"));
        assertEquals("the menu music is remembered, not played", "/res/mid/0.mid", Driver.get(SM, "currentSound"));
        Driver.waitFor("the menu's first paint", 10000, () -> !(Boolean) Driver.get(Driver.topScreen(), "firstFrame"));
        Driver.press(Driver.FIRE);
        Driver.waitFor("the menu", 10000, () -> (Boolean) Driver.get("app.ui.GameState", "introShown"));
        // the pause screen's key restarts the music only when sound is on
        MIDletAccess app = MIDletBridge.getMIDletAccess();
        // Pausing and restarting the MIDlet brings up the pause screen.
        app.pauseApp();
        app.startApp();
        Driver.waitForScreen("PauseScreen", 10000);
        Driver.press(Driver.FIRE);
        Driver.waitForScreen("MainMenuScreen", 10000);
        Thread.sleep(500);
        assertFalse(playing());
        assertEquals("/res/mid/0.mid", Driver.get(SM, "currentSound"));
    }

    /** Job 8, last: exit from the promo page without visiting. */
    @Test
    public void t99_exitWithoutVisiting() throws Exception {
        // Kept so the MIDlet can still be checked once the bridge no longer reports it as current.
        MIDlet game = MIDletBridge.getCurrentMIDlet();
        Driver.press(Driver.UP);
        // One UP from the menu's starting selection lands on index 6.
        assertEquals(6, ((Number) Driver.get(Driver.topScreen(), "selectedIndex")).intValue());
        Driver.press(Driver.SOFT_LEFT);
        Driver.waitForScreen("ExitConfirmScreen", 10000);
        Object s = Driver.topScreen();
        Driver.press(Driver.FIRE);
        Driver.press('5');
        // FIRE and a digit key both leave the dialog at step 0.
        assertEquals("only the soft keys act", 0, ((Number) Driver.get(s, "step")).intValue());
        Driver.press(Driver.SOFT_RIGHT);
        assertEquals("the promo page", 1, ((Number) Driver.get(s, "step")).intValue());
        assertFalse((Boolean) Driver.get(game, "destroyed"));
        // On the promo page a second right soft key destroys the MIDlet.
        Driver.press(Driver.SOFT_RIGHT);
        Driver.waitFor("the MIDlet destroyed", 10000, () -> (Boolean) Driver.get(game, "destroyed"));
        Driver.waitFor("the emulator back at its launcher", 10000,
                () -> MIDletBridge.getCurrentMIDlet() != game && MIDletBridge.getMIDletContext(game) == null);
    }
}
