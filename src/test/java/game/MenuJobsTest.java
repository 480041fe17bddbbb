/*
 * Drives one running game through a chain of menu checks in a single JVM, each test method
 * starting from the state the previous one left. t01_start launches the game and a background
 * sampler that appends every distinct (top screen, sound path, loop count, player) combination to
 * seen, which t01 and t23 later inspect. Helpers read game values through Driver by class and
 * field name, press keys, and poll until a screen or condition appears; open first walks the
 * main-menu selector to an item. Pixel helpers read the last frame to tell when a text page has
 * painted. t99_exit has to run last because it ends the MIDlet.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/**
 * Jobs 1, 2, 4-7, 22, 23 and, last, 8 on one running game with sound on. The methods run in name
 * order (NAME_ASCENDING); each starts from the main menu where the previous one left it, and
 * t99_exit ends the MIDlet.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuJobsTest {
    /**
     * Class names handed to Driver so that state, playing, soundOn and the page checks can read
     * SoundManager and GraphicsUtil values.
     */
    static final String SM = "core.SoundManager", GU = "app.tilemap.GraphicsUtil";
    /**
     * Every change of (top screen, music, loops, player) seen since the start, sampled every 5 ms
     * under the game's lock, so each sample is a state between two game steps.
     */
    static final List<String> seen = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Joins four parts with '|', for example "MainMenuScreen|/res/mid/0.mid|-1|playing", which is
     * the exact form t23 searches for; the last part depends only on whether player is null.
     */
    static String state() throws Exception {
        return Driver.top() + "|" + Driver.get(SM, "currentSound") + "|" + Driver.get(SM, "currentLoops")
                + "|" + (Driver.get(SM, "player") != null ? "playing" : "silent");
    }

    /**
     * Starts the sampler thread that fills seen; it has to start before the first screen changes,
     * which is why t01 calls it right after Driver.start.
     */
    static void record() {
        Thread t = new Thread(() -> {
            String last = null;
            while (true) {
                try {
                    String s;
                    // Holding the game's lock keeps a game step from landing between the four
                    // reads, so one sample cannot mix two screens.
                    synchronized (Driver.get("app.core.ScreenManager", "lock")) {
                        s = state();
                    }
                    // Only changes are stored, so a run of identical samples becomes one entry;
                    // last is updated in the same expression.
                    if (!s.equals(last)) seen.add(last = s);
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    return;
                } catch (Exception e) {
                    // a screen changed under the probe: sample again
                }
            }
        });
        // As a daemon, the endless sampler does not keep the JVM alive once the tests finish.
        t.setDaemon(true);
        t.start();
    }

    static Object menu() throws Exception {
        // Whatever ScreenManager holds as its scene; sel and the menu checks assume it is the main
        // menu.
        return Driver.get("app.core.ScreenManager", "scene");
    }

    static int sel() throws Exception {
        // Casting through Number accepts whatever boxed numeric type the field holds.
        return ((Number) Driver.get(menu(), "selectedIndex")).intValue();
    }

    /** Moves the selector down to item and opens it with key. */
    static void open(int item, int key) throws Exception {
        Driver.waitForScreen("MainMenuScreen", 10000);
        while (sel() != item) Driver.press(Driver.DOWN);
        Driver.press(key);
    }

    static boolean playing() throws Exception {
        return Driver.get(SM, "player") != null;
    }

    static boolean soundOn() throws Exception {
        return (Boolean) Driver.get(GU, "soundOn");
    }

    /** Pixels of the last frame in rows y0..y1 that are light grey to white (the MIDP font's text). */
    static int white(int y0, int y1) {
        // Counts only pixels whose three channels are each at least 0xC0. For example, 0xC8C8C8
        // counts, while 0xFF8080 does not, because 0x80 & 0xC0 is 0x80. Row y1 is excluded.
        BufferedImage f = Driver.frame();
        int n = 0;
        for (int y = y0; y < y1; y++)
            for (int x = 0; x < f.getWidth(); x++)
                if ((f.getRGB(x, y) & 0xC0C0C0) == 0xC0C0C0) n++;
        return n;
    }

    /** A black screen with white text in rows y0..y1 (pause, exit and promo pages). */
    static void waitForTextPage(String what, int y0, int y1) throws Exception {
        // The page counts as drawn once pixel (5,5) is pure black and more than 20 light pixels
        // appear in the given rows.
        Driver.waitFor(what, 10000, () -> (Driver.frame().getRGB(5, 5) & 0xFFFFFF) == 0 && white(y0, y1) > 20);
    }

    static void waitForMusic(String path) throws Exception {
        // Needs both the remembered path and a live player; a matching path alone is not enough,
        // as t06 shows.
        Driver.waitFor(path + " playing", 10000, () -> path.equals(Driver.get(SM, "currentSound")) && playing());
    }

    @Test
    public void t01_start() throws Exception {
        Driver.start();
        record();
        Driver.waitForScreen("SoundAskScreen", 10000);
        // Sound stays off until the prompt is answered.
        assertFalse(soundOn());
        // The left soft key answers yes; the later soundOn check confirms that it turned sound on.
        Driver.press(Driver.SOFT_LEFT);
        Driver.waitForScreen("MainMenuScreen", 30000);
        Driver.waitFor("the menu recorded", 10000, () -> seen.toString().contains("MainMenuScreen"));
        assertEquals("TitleScreen", seen.get(0).split("\\|")[0]);
        List<String> tops = new ArrayList<>();
        // The sampler keeps appending, so the list is copied before it is iterated. Repeats of one
        // top screen are then collapsed because samples also differ by music.
        for (String s : new ArrayList<>(seen)) {
            String t = s.split("\\|")[0];
            if (tops.isEmpty() || !tops.get(tops.size() - 1).equals(t)) tops.add(t);
        }
        assertEquals("[TitleScreen, SoundAskScreen, LogoAnimScreen, loading, MainMenuScreen]", tops.toString());
        assertTrue(soundOn());
        assertEquals(50, Driver.getInt(SM, "volume"));
        // "press a key": the first key, once the menu has painted, only reveals the menu
        Driver.waitFor("the menu's first paint", 10000, () -> !(Boolean) Driver.get(menu(), "firstFrame"));
        assertFalse((Boolean) Driver.get("app.ui.GameState", "introShown"));
        // Once the menu has painted, the first key only sets introShown; the selector stays on
        // item 0.
        Driver.press(Driver.FIRE);
        Driver.waitFor("the menu", 10000, () -> (Boolean) Driver.get("app.ui.GameState", "introShown"));
        assertEquals(0, sel());
        assertEquals("MainMenuScreen", Driver.top());
        waitForMusic("/res/mid/0.mid");
    }

    @Test
    public void t02_mainMenu() throws Exception {
        assertEquals(0, sel());
        Driver.press(Driver.UP);
        // Seven items, 0 to 6.
        assertEquals("up from the first item wraps to the last", 6, sel());
        Driver.press(Driver.DOWN);
        assertEquals("down from the last item wraps to the first", 0, sel());
        Driver.press(Driver.DOWN, 3);
        assertEquals(3, sel());
        // Digit '2' moves up one: 3 becomes 2. Digit '8' moves down, so two presses give 4.
        Driver.press('2');
        assertEquals(2, sel());
        Driver.press('8', 2);
        assertEquals(4, sel());
        // From 4, three DOWN presses go 5, 6 and then wrap to 0.
        Driver.press(Driver.DOWN, 3);
        assertEquals(0, sel());
        assertEquals("moving opens nothing", "MainMenuScreen", Driver.top());
    }

    @Test
    public void t04_continueWithoutSave() throws Exception {
        assertFalse("a fresh JVM has no save", (Boolean) Driver.call("core.RecordStore2", "contains", "xiyou"));
        open(1, Driver.FIRE);
        // Opening item 1 with no save leaves the menu on top and raises only its message flag.
        Driver.waitFor("没有记录", 10000, () -> (Boolean) Driver.get(menu(), "showMessage"));
        assertEquals("MainMenuScreen", Driver.top());
        // the message's bar (x 60, width 120): the middle tiles stay between its end caps
        Image[] bar = (Image[]) Driver.get(menu(), "actionFrames");
        // The bar starts at x 60 and is 120 wide, so its caps end at 60 plus the width of bar[0]
        // and start at 180 minus the width of bar[1]. At least one bar[2] tile must lie between
        // those edges.
        assertTrue(Driver.tilesBetween(Driver.draw(menu(), "drawTrack", 60, 185, 120), bar[2], 60 + bar[0].getWidth(), 180 - bar[1].getWidth(), false) > 0);
        assertEquals("MainMenuScreen", Driver.scene());
        // any key only dismisses the message: the selector stays on item 1
        Driver.press(Driver.DOWN);
        assertFalse((Boolean) Driver.get(menu(), "showMessage"));
        assertEquals(1, sel());
        Driver.press(Driver.UP);
        assertEquals(0, sel());
    }

    @Test
    public void t05_moreGames() throws Exception {
        open(2, Driver.FIRE);
        Driver.waitForScreen("ExitConfirmScreen", 10000);
        Object s = Driver.topScreen();
        assertEquals(0, ((Number) Driver.get(s, "type")).intValue());
        waitForTextPage("the visit question", 100, 170);
        Driver.press(Driver.FIRE);
        // FIRE and '5' both leave the same screen object on top.
        Driver.press('5');
        assertEquals("only the soft keys act", s, Driver.topScreen());
        // The left soft key returns to the menu without destroying the MIDlet, and the selector
        // stays on item 2.
        Driver.press(Driver.SOFT_LEFT);
        Driver.waitForScreen("MainMenuScreen", 10000);
        assertFalse((Boolean) Driver.get(MIDletBridge.getCurrentMIDlet(), "destroyed"));
        assertEquals(2, sel());
    }

    @Test
    public void t06_settings() throws Exception {
        open(3, Driver.FIRE);
        Driver.waitForScreen("OptionScreen", 10000);
        assertEquals("sound on is preselected", 0, ((Number) Driver.get(Driver.topScreen(), "selection")).intValue());
        // DOWN moves to row 1, sound off, and FIRE applies it.
        Driver.press(Driver.DOWN);
        Driver.press(Driver.FIRE);
        Driver.waitForScreen("MainMenuScreen", 10000);
        assertFalse(soundOn());
        assertFalse("turning sound off stops the music", playing());
        // The path stays set while the player is gone, which lets t06b's waitForMusic find the
        // same track once sound is back on.
        assertEquals("the music stays remembered", "/res/mid/0.mid", Driver.get(SM, "currentSound"));
    }

    @Test
    public void t06b_settingsBackAndSoundOnAgain() throws Exception {
        // The left soft key also opens a menu item.
        open(3, Driver.SOFT_LEFT);
        Driver.waitForScreen("OptionScreen", 10000);
        Object o = Driver.topScreen();
        assertEquals("sound off is preselected", 1, ((Number) Driver.get(o, "selection")).intValue());
        Driver.press(Driver.UP);
        assertEquals(0, ((Number) Driver.get(o, "selection")).intValue());
        // The right soft key backs out without applying the row that UP chose.
        Driver.press(Driver.SOFT_RIGHT);
        Driver.waitForScreen("MainMenuScreen", 10000);
        assertFalse("back keeps the setting", soundOn());
        assertFalse(playing());
        // FIRE reopens item 3 because the selector is still on it.
        Driver.press(Driver.FIRE);
        Driver.waitForScreen("OptionScreen", 10000);
        o = Driver.topScreen();
        // From row 1, '8' wraps to row 0, so the options screen has two rows; '5' then confirms
        // sound on.
        Driver.press('8');
        assertEquals("down from the last row wraps", 0, ((Number) Driver.get(o, "selection")).intValue());
        Driver.press('5');
        Driver.waitForScreen("MainMenuScreen", 10000);
        assertTrue(soundOn());
        waitForMusic("/res/mid/0.mid");
        // The same -1 loop count that t23 looks for in the looping menu-music sample.
        assertEquals(-1, Driver.getInt(SM, "currentLoops"));
        assertEquals(50, Driver.getInt(SM, "volume"));
    }

    @Test
    public void t07_helpAndAbout() throws Exception {
        open(4, Driver.FIRE);
        Driver.waitForScreen("HelpScreen", 10000);
        assertTrue(((String) Driver.get(Driver.topScreen(), "currentText")).startsWith("游戏剧情"));
        Driver.waitFor("the help laid out in pages", 10000, () -> Driver.getInt(GU, "pageCount") > 2);
        assertEquals(0, Driver.getInt(GU, "pageIndex"));
        // Gives page 0 time to paint before its light pixels are counted.
        Thread.sleep(300);
        int page0 = white(40, 290);
        // RIGHT and '6' move forward one page, and LEFT moves back.
        Driver.press(Driver.RIGHT);
        assertEquals(1, Driver.getInt(GU, "pageIndex"));
        Driver.press('6');
        assertEquals(2, Driver.getInt(GU, "pageIndex"));
        Driver.press(Driver.LEFT);
        assertEquals(1, Driver.getInt(GU, "pageIndex"));
        // Page 1 counts as drawn once its light-pixel count differs from page 0's.
        Driver.waitFor("page 2 drawn", 10000, () -> white(40, 290) != page0);
        Driver.press(Driver.SOFT_RIGHT);
        Driver.waitForScreen("MainMenuScreen", 10000);
        // Item 5 reuses HelpScreen with other text that fits on one page.
        open(5, Driver.FIRE);
        Driver.waitForScreen("HelpScreen", 10000);
        assertTrue(((String) Driver.get(Driver.topScreen(), "currentText")).contains("运营商"));
        Driver.waitFor("the about text laid out", 10000, () -> Driver.getInt(GU, "pageCount") == 1);
        Driver.press(Driver.FIRE);
        Driver.waitForScreen("MainMenuScreen", 10000);
    }

    @Test
    public void t07b_helpPagesClampAndReopenOnFirst() throws Exception {
        open(4, Driver.SOFT_LEFT);
        Driver.waitForScreen("HelpScreen", 10000);
        Driver.waitFor("the help laid out in pages", 10000, () -> Driver.getInt(GU, "pageCount") > 2);
        int pages = Driver.getInt(GU, "pageCount");
        // '4' on the first page leaves the index at 0.
        Driver.press('4');
        assertEquals("no page before the first", 0, Driver.getInt(GU, "pageIndex"));
        // pages + 1 presses are more than enough to reach the end, so the index must stop at pages
        // - 1.
        Driver.press(Driver.RIGHT, pages + 1);
        assertEquals("no page after the last", pages - 1, Driver.getInt(GU, "pageIndex"));
        Driver.press('5');
        Driver.waitForScreen("MainMenuScreen", 10000);
        // The selector is still on item 4, so the left soft key reopens help.
        Driver.press(Driver.SOFT_LEFT);
        Driver.waitForScreen("HelpScreen", 10000);
        assertEquals("reopened on the first page", 0, Driver.getInt(GU, "pageIndex"));
        Driver.press(Driver.SOFT_LEFT);
        Driver.waitForScreen("MainMenuScreen", 10000);
    }

    @Test
    public void t22_interruption() throws Exception {
        MIDletAccess app = MIDletBridge.getMIDletAccess();
        assertTrue(soundOn());
        int item = sel();
        // A MIDlet pause puts a PauseScreen on top and stops the player.
        app.pauseApp();
        Driver.waitForScreen("PauseScreen", 10000);
        assertFalse("the music stops while paused", playing());
        assertTrue((Boolean) Driver.get("app.ui.Stage", "isPaused"));
        // A second pause, then a resume: the overlay count shows that the second pause added no
        // screen, and the resume did not unpause.
        app.pauseApp();
        app.startApp();
        Vector<?> overlays = (Vector<?>) Driver.get("app.core.ScreenManager", "overlays");
        int pauses = 0;
        for (Object o : overlays) if (o.getClass().getSimpleName().equals("PauseScreen")) pauses++;
        assertEquals("one pause screen for two pauses", 1, pauses);
        assertTrue("still paused: only the key gives the game back", (Boolean) Driver.get("app.ui.Stage", "isPaused"));
        // Gives the game time to act on startApp before the top screen is checked.
        Thread.sleep(500);
        assertEquals("resuming the MIDlet leaves the pause screen up", "PauseScreen", Driver.top());
        assertFalse(playing());
        waitForTextPage("游戏暂停中", 140, 190);
        // Any key, here '0', resumes the game and restarts the looping menu music.
        Driver.press('0');
        Driver.waitForScreen("MainMenuScreen", 10000);
        assertFalse((Boolean) Driver.get("app.ui.Stage", "isPaused"));
        waitForMusic("/res/mid/0.mid");
        assertEquals(-1, Driver.getInt(SM, "currentLoops"));
        assertEquals("the key only resumed", item, sel());
        Driver.press(Driver.DOWN);
        // The modulo by 7 covers the wrap when item is the last one.
        assertEquals("the menu takes keys again", (item + 1) % 7, sel());
    }

    @Test
    public void t23_music() throws Exception {
        // A snapshot, because the sampler is still appending.
        List<String> log = new ArrayList<>(seen);
        // A loop count of 1 for the logo jingle, against -1 for the menu music.
        assertTrue("the logo jingle plays once: " + log, log.contains("LogoAnimScreen|/res/logo/sound.mid|1|playing"));
        assertTrue("the menu music loops: " + log, log.contains("MainMenuScreen|/res/mid/0.mid|-1|playing"));
        for (String s : log)
            assertFalse("no music before the sound prompt is answered: " + s,
                    (s.startsWith("TitleScreen") || s.startsWith("SoundAsk")) && s.endsWith("playing"));
        assertTrue(playing());
        assertEquals("/res/mid/0.mid", Driver.get(SM, "currentSound"));
    }

    /** Job 8, last: it ends the MIDlet. */
    @Test
    public void t99_exit() throws Exception {
        // Captured first, so the checks at the end can tell this MIDlet apart from whatever the
        // emulator runs afterwards.
        MIDlet game = MIDletBridge.getCurrentMIDlet();
        open(6, Driver.FIRE);
        Driver.waitForScreen("ExitConfirmScreen", 10000);
        // The left soft key on the first confirm page returns to the menu without destroying.
        Driver.press(Driver.SOFT_LEFT);
        Driver.waitForScreen("MainMenuScreen", 10000);
        assertFalse((Boolean) Driver.get(game, "destroyed"));
        // FIRE reopens item 6 because the selector is still on it.
        Driver.press(Driver.FIRE);
        Driver.waitForScreen("ExitConfirmScreen", 10000);
        Object s = Driver.topScreen();
        // The right soft key only moves to step 1, the promo page; the MIDlet is still alive.
        Driver.press(Driver.SOFT_RIGHT);
        assertEquals("the promo page", 1, ((Number) Driver.get(s, "step")).intValue());
        waitForTextPage("the promo page", 120, 190);
        assertFalse((Boolean) Driver.get(game, "destroyed"));
        // The left soft key on the promo page destroys the MIDlet.
        Driver.press(Driver.SOFT_LEFT);
        Driver.waitFor("the MIDlet destroyed", 10000, () -> (Boolean) Driver.get(game, "destroyed"));
        // Done once the emulator's current MIDlet is another one and this one's context is gone.
        Driver.waitFor("the emulator back at its launcher", 10000,
                () -> MIDletBridge.getCurrentMIDlet() != game && MIDletBridge.getMIDletContext(game) == null);
        assertNotNull(MIDletBridge.getCurrentMIDlet());
    }
}
