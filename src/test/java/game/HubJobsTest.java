/*
 * Drives one running game through hub features with real key presses, checking results through
 * fields read by reflection. The tests run in name order, and each begins with hub() or
 * mainMenu(), which reuse the current state when it already fits and otherwise reach it with keys.
 * The state helpers read GameState, Stage and ScreenManager statics; the key helpers press, hold
 * and page through overlays until a condition holds. Only a_newGame plays the tutorial; the other
 * tests jump past it by setting progress to 5. A test that fails can leave overlays open, so
 * settle() closes them before the next test's checks.
 */
package game;

import static game.Driver.*;
import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.TreeMap;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Image;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Jobs 3, 4 (with a save), 9, 10, 13, 14, 15, 17, 18 and 19, driven with keys in one running game.
 * Methods run in name order (a_ .. j_); each one first brings the game to the state it needs
 * (hub(): a new game with the tutorial skipped by setting progress = 5, which a_newGame drives).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HubJobsTest {
    private static final String GS = "app.ui.GameState";

    // ---- state helpers ----
    static int cam() throws Exception {
        // The hub camera's scroll offset in pixels; 0 is the left end of the hub.
        return getInt("app.ui.Stage", "cameraShift");
    }

    static boolean paused() throws Exception {
        return (Boolean) get("app.ui.Stage", "isPaused");
    }

    static int gold() throws Exception {
        // Goes through the game's own getter; call() picks the first declared method with this
        // name and this argument count.
        return (Integer) call(GS, "getGold");
    }

    static int count(int id) throws Exception {
        return (Integer) call(GS, "getSlotCount", id);
    }

    static int hp() throws Exception {
        return ((Number) call(GS, "getHp")).intValue();
    }

    static int mp() throws Exception {
        return ((Number) call(GS, "getMp")).intValue();
    }

    static int[] ids() throws Exception {
        // Copied so a snapshot taken before a screen changes the order can be compared later.
        return ((int[]) get(GS, "selectedIds")).clone();
    }

    static int[][] slots() throws Exception {
        // Each row is copied as well, because the game changes rows in place.
        int[][] t = (int[][]) get(GS, "slotTable");
        int[][] c = new int[t.length][];
        for (int i = 0; i < t.length; i++) c[i] = t[i].clone();
        return c;
    }

    static int overlays() throws Exception {
        return ((Vector<?>) get("app.core.ScreenManager", "overlays")).size();
    }

    /** The shop list's last row as its draw calls spell it: "icon<k> <price digits>". */
    static String lastShopRow(Object shop) throws Exception {
        // Rebuilds the rows from draw calls alone: digits come from one strip of ten glyphs.
        Image[] icons = (Image[]) get(shop, "itemIcons");
        Image digits = (Image) get(shop, "digitsImage");
        // Width of one glyph in the digit strip.
        int w = digits.getWidth() / 10;
        TreeMap<Integer, String> rows = new TreeMap<>();
        Draws g = draw(shop, "paintItemList", 0, 0);
        for (int i = 0; i < g.images.size(); i++) {
            Image img = g.images.get(i);
            int[] c = g.calls.get(i);
            // The strip is shifted so the wanted glyph sits at the clip's left edge, so clipX
            // minus x divided by the glyph width gives the digit; with width 6 and x 18 left of
            // the clip, the digit is 3. Calls are keyed by y, so a row's digits join in draw
            // order.
            if (img == digits) rows.merge(c[1], String.valueOf((c[3] - c[0]) / w), String::concat);
            // An icon's y plus 5 matches its row's digit y, so the icon joins the same key.
            for (int k = 0; k < icons.length; k++) if (img == icons[k]) { rows.merge(c[1] + 5, "icon" + k + " ", String::concat); break; }
        }
        // The largest y is the lowest row on screen.
        return rows.lastEntry().getValue();
    }

    static Object sceneObj() throws Exception {
        return get("app.core.ScreenManager", "scene");
    }

    static void expect(String what, Callable<Boolean> c) throws Exception {
        // Five seconds is enough for a state change that follows a single key.
        waitFor(what, 5000, c);
    }

    // ---- key helpers ----
    /** Holds a key down until the condition holds, then lets it go. */
    static void hold(int key, String what, Callable<Boolean> until) throws Exception {
        // Pressed without a release, so the game sees a key held down over many frames.
        display().keyPressed(key);
        try {
            waitFor(what, 20000, until);
        } finally {
            // Released in finally, so a timed-out wait still lets the key go before the next test.
            display().keyReleased(key);
            Thread.sleep(150);
        }
    }

    /** Walks the player in the hub until its world x (worldX) reaches x. */
    static void walkTo(int x) throws Exception {
        // Within 12 pixels counts as arrived, since one held press can carry the player some
        // distance.
        if (Math.abs(pl("worldX") - x) <= 12) return;
        boolean right = pl("worldX") < x;
        // The direction is fixed once; the wait stops as soon as x reaches or passes the target.
        hold(right ? RIGHT : LEFT, "world x " + x, () -> right ? pl("worldX") >= x : pl("worldX") <= x);
    }

    /** Pages through the dialog on top with fire, as soon as each page takes a key. */
    static void readDialog() throws Exception {
        waitForScreen("DialogScreen", 20000);
        Object d = topScreen();
        int before = gi("progress");
        // At most 40 pages; the loop ends once something else is on top.
        for (int i = 0; i < 40 && topScreen() == d; i++) {
            // FIRE is sent only after the page shows its prompt, since earlier it may not take the
            // key.
            waitFor("the dialog prompt", 10000, () -> topScreen() != d || b(d, "promptVisible"));
            if (topScreen() == d) press(FIRE);
        }
        assertNotSame("dialog closed", d, topScreen());
        // Each finished tutorial dialog raises progress by exactly one.
        assertEquals("a finished dialog advances the tutorial", before + 1, gi("progress"));
    }

    /** Closes whatever overlays are open (banners wait, dialogs page, menus take the right soft key). */
    static void settle() throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            // A minute in all before the open overlays count as stuck.
            if (System.currentTimeMillis() > end) throw new AssertionError("overlays stay open: " + top());
            String t = top();
            // Done only when no scene is loading and the overlay stack is empty.
            if (!"loading".equals(t) && overlays() == 0) return;
            Object o = topScreen();
            // These close by themselves, so the loop only waits.
            if ("loading".equals(t) || "LevelUpScreen".equals(t)) {
                Thread.sleep(100);
            } else if ("DialogScreen".equals(t)) {
                if (b(o, "promptVisible")) press(FIRE); else Thread.sleep(50);
            } else if ("QuestScreen".equals(t)) {
                // The quest screen is pressed only when its timer reads 20.
                if (f(o, "timer") == 20) press(FIRE); else Thread.sleep(50);
            } else if ("GameMenu".equals(t)) {
                // A menu already sliding out gets no more keys.
                if (!b(o, "isExiting")) press(SOFT_RIGHT); else Thread.sleep(100);
            } else {
                press(SOFT_RIGHT);
            }
        }
    }

    /** Opens the in-game menu (left soft key) and moves its selection to item i. */
    static Object menu(int i) throws Exception {
        press(SOFT_LEFT);
        waitForScreen("GameMenu", 10000);
        Object m = topScreen();
        while (f(m, "selectedIndex") != i) press(RIGHT);
        return m;
    }

    /** To the main menu: at start as a player gets there, later through the system menu. */
    static void mainMenu() throws Exception {
        // No display access yet means the emulator has not been started.
        if (display() == null) {
            toMainMenu();
            return;
        }
        settle();
        if (!"MainMenuScreen".equals(scene())) {
            set(GS, "hintShown", false); // the door hint keeps the hub's menu closed
            // Item 4 opens the pause menu; two UPs move to its main menu entry, then the first
            // FIRE asks and the second confirms.
            menu(4);
            press(FIRE);
            waitForScreen("PauseMenu", 10000);
            press(UP, 2);
            press(FIRE);
            press(FIRE);
        }
        waitForScreen("MainMenuScreen", 40000);
        waitFor("the menu's first paint", 5000, () -> !b(topScreen(), "firstFrame"));
        // The intro takes a FIRE only the first time the menu is shown.
        if (!(Boolean) get(GS, "introShown")) press(FIRE);
        waitFor("the menu", 5000, () -> (Boolean) get(GS, "introShown"));
    }

    /** In the hub with the tutorial done and nothing open (a new game if needed). */
    static void hub() throws Exception {
        // Reuses a hub that is already loaded with the tutorial done, instead of starting a new
        // game.
        if (!"loading".equals(top()) && "GameScreen".equals(scene()) && gi("progress") == 5) {
            settle();
        } else {
            mainMenu();
            press(FIRE);
            // A new game opens with the level banner over the hub.
            waitForScreen("LevelUpScreen", 40000);
            set(GS, "progress", 5); // the tutorial, tested in a_newGame
            settle();
        }
        set(GS, "hintShown", false);
        // stepIndex 6 is the attack step, so this waits for any running attack to end.
        waitFor("the player idle", 10000, () -> pl("stepIndex") != 6);
    }

    // ---- job 3 ----
    @Test
    public void a_newGame() throws Exception {
        mainMenu();
        press(FIRE);
        waitFor("the hub loading", 10000, () -> "GameScreen".equals(scene()));
        waitForScreen("LevelUpScreen", 40000);
        // A new game starts with session count 0, 500 gold and progress 0.
        assertTrue("the banner pauses the hub", paused());
        assertEquals(0, gi("sessionCount"));
        assertEquals(500, gold());
        assertEquals(0, gi("progress"));
        // the banner closes itself, then the first dialog (move)
        waitForScreen("DialogScreen", 20000);
        assertFalse(paused());
        readDialog();
        assertTrue("move hint shown", (Boolean) get(GS, "hintShown"));
        int x0 = pl("worldX");
        // Walking right is what brings up the next tutorial dialog.
        hold(RIGHT, "the dialog after moving", () -> "DialogScreen".equals(top()));
        assertTrue("the player moved", pl("worldX") > x0);
        readDialog(); // -> 2: attack
        press(FIRE);
        // Either the attack step or the dialog it triggers shows the attack took.
        waitFor("the attack", 5000, () -> pl("stepIndex") == 6 || "DialogScreen".equals(top()));
        readDialog(); // -> 3: open the menu, choose the action item
        Object m = menu(0);
        press(FIRE);
        Thread.sleep(300);
        // At progress 3 only item 3 opens, so the menu stays on top.
        assertSame("at progress 3 only the action item opens", m, topScreen());
        // Two LEFTs from item 0 wrap through item 4 to item 3.
        press(LEFT, 2);
        expect("item 3", () -> f(m, "selectedIndex") == 3);
        press(FIRE);
        readDialog(); // over the action screen -> 4
        assertEquals("ActionScreen", top());
        press(SOFT_RIGHT); // leave the action options: action screen and menu close
        readDialog(); // shop and door -> 5
        assertEquals(5, gi("progress"));
        assertEquals(0, overlays());
        assertFalse(paused());
        assertTrue("door hint shown", (Boolean) get(GS, "hintShown"));
        press(SOFT_LEFT);
        Thread.sleep(300);
        // While the door hint is up, the left soft key does not open the menu.
        assertEquals("the menu stays closed while the hint shows", "GameScreen", top());
    }

    // ---- job 10 ----
    @Test
    public void b_shop() throws Exception {
        hub();
        // World x 120 is where the NPC stands; FIRE there opens the shop.
        walkTo(120); // the NPC
        int g0 = gold(), c1 = count(1), c2 = count(2);
        press(FIRE);
        waitForScreen("ShopScreen", 10000);
        Object s = topScreen();
        press(FIRE); // 烤串, 50
        expect("gold - 50", () -> gold() == g0 - 50);
        assertEquals(c1 + 1, count(1));
        // The shop's owned count follows the slot count.
        assertEquals(c1 + 1, f(s, "ownedCount"));
        press(DOWN);
        press(FIRE); // 馒头, 100
        expect("gold - 150", () -> gold() == g0 - 150);
        assertEquals(c2 + 1, count(2));
        // From row 1, three DOWNs reach the fifth item, which needs the list to scroll by one row.
        press(DOWN, 3); // 圣露, the fifth: the list scrolls by one row
        assertEquals(1, f(s, "scrollOffset"));
        // Read before buying, so it checks the row as drawn, not as updated.
        String last = lastShopRow(s);
        set(GS, "gold", 1000);
        press(FIRE);
        expect("bought", () -> gold() < 1000);
        assertEquals("the last row draws the bought item's icon and the price paid",
                "icon" + ((int[]) get(s, "itemImageIndexes"))[4] + " " + (1000 - gold()), last);
        press(SOFT_RIGHT);
        waitForScreen("GameScreen", 5000);
    }

    @Test
    public void c_shopRules() throws Exception {
        hub();
        walkTo(120);
        set(GS, "progress", 4); // before the tutorial ends the NPC does not open the shop
        set(GS, "tutorialStep", (byte) 0);
        // At progress 4 FIRE at the NPC leaves the hub on top.
        press(FIRE);
        Thread.sleep(300);
        assertEquals("GameScreen", top());
        set(GS, "progress", 5);
        press(FIRE);
        waitForScreen("ShopScreen", 10000);
        Object s = topScreen();
        set(GS, "gold", 10);
        int c1 = count(1);
        press(FIRE);
        expect("a message", () -> b(s, "showingMessage"));
        // Message type 0 is shown and neither gold nor the stack changes.
        assertEquals("金钱不足", 0, f(s, "messageType"));
        assertEquals(10, gold());
        assertEquals(c1, count(1));
        press(DOWN); // any key only dismisses the message
        expect("the message gone", () -> !b(s, "showingMessage"));
        // The key that dismissed the message did not move the cursor.
        assertEquals(0, f(s, "cursorRow"));
        set(GS, "gold", 10000);
        int[][] t = (int[][]) get(GS, "slotTable");
        // The first row holding item 1, or an empty one, becomes 99 of item 1, the cap the next
        // purchase runs into.
        for (int[] row : t) {
            if (row[0] == 1 || row[0] == 0) {
                row[0] = 1;
                row[1] = 99;
                break;
            }
        }
        press(FIRE);
        expect("a message", () -> b(s, "showingMessage"));
        assertEquals("物品数量最大", 1, f(s, "messageType"));
        assertEquals(10000, gold());
        assertEquals(99, count(1));
        // Dismisses the cap message before leaving.
        press(FIRE);
        press(SOFT_RIGHT);
        waitForScreen("GameScreen", 5000);
    }

    // ---- job 13 ----
    @Test
    public void d_inGameMenu() throws Exception {
        hub();
        Object m = menu(0);
        assertTrue("the menu pauses the hub", paused());
        // Five items, so LEFT from 0 wraps to 4 and RIGHT from 4 wraps to 0.
        assertEquals(5, ((Object[]) get(m, "items")).length);
        press(LEFT);
        expect("item 4 (wrapped)", () -> f(m, "selectedIndex") == 4);
        press(RIGHT);
        expect("item 0 (wrapped)", () -> f(m, "selectedIndex") == 0);
        // Item 1 opens the item view.
        press(RIGHT);
        press(FIRE);
        waitForScreen("ItemView", 5000);
        press(SOFT_RIGHT);
        waitForScreen("GameMenu", 5000);
        assertSame(m, topScreen());
        press(SOFT_RIGHT); // slides out
        expect("the slide out", () -> b(m, "isExiting"));
        press(LEFT);
        // The selection stays at 1 though LEFT was pressed.
        assertEquals("keys are ignored while sliding out", 1, f(m, "selectedIndex"));
        waitForScreen("GameScreen", 5000);
        assertFalse(paused());
        // Closing the menu sets tutorialStep to 30.
        assertEquals(30, gi("tutorialStep"));
        int x = pl("worldX");
        // Moves toward the open side so any movement shows the hub responds to keys again.
        hold(x < 200 ? RIGHT : LEFT, "the player moving again", () -> pl("worldX") != x);
    }

    // ---- job 14 ----
    @Test
    public void e_character() throws Exception {
        hub();
        set(GS, "level", 1);
        set(GS, "rank", 2);
        menu(0);
        press(FIRE);
        waitForScreen("CharacterView", 5000);
        String[] names = (String[]) get(topScreen(), "equipNames");
        assertEquals(Arrays.asList("白铁环", "炎之腕"), Arrays.asList(names));
        Image expBg = ((Image[]) get(topScreen(), "expImages"))[0];
        // drawBody takes no int arguments; the first draw of the exp background is checked against
        // the clip set at that moment.
        int[] c = draw(topScreen(), "drawBody").of(expBg).get(0);
        // c holds x, y, anchor and the clip's x, y, width and height, so the image must fit inside
        // the clip.
        assertTrue("the exp bar's background lies inside the clip", c[0] >= c[3] && c[1] >= c[4]
                && c[0] + expBg.getWidth() <= c[3] + c[5] && c[1] + expBg.getHeight() <= c[4] + c[6]);
        press(SOFT_RIGHT);
        waitForScreen("GameMenu", 5000);
        settle();
    }

    // ---- job 15 ----
    @Test
    public void f_items() throws Exception {
        hub();
        int[][] t = (int[][]) get(GS, "slotTable");
        // Empties every slot so the view lists only the two stacks set below.
        for (int[] row : t) row[0] = row[1] = 0;
        t[3] = new int[]{4, 1}; // 灵草 MP +50
        t[5] = new int[]{1, 2}; // 烤串 HP +50
        menu(1);
        press(FIRE);
        waitForScreen("ItemView", 5000);
        Object v = topScreen();
        assertEquals(2, ((String[]) get(v, "itemNames")).length);
        // HP and MP are lowered first so each +50 shows in full.
        call(GS, "addHp", -200);
        call(GS, "addMp", -90);
        int h = hp(), p = mp();
        // The first two uses take item 1, 50 HP each, until its stack of two is gone.
        press(FIRE);
        expect("HP + 50", () -> hp() == h + 50);
        assertEquals(1, count(1));
        press(FIRE);
        expect("HP + 100", () -> hp() == h + 100);
        assertEquals(0, count(1));
        assertEquals("the empty stack leaves the list", 1, ((String[]) get(v, "itemNames")).length);
        press(FIRE);
        expect("MP + 50", () -> mp() == p + 50);
        assertEquals(0, ((String[]) get(v, "itemNames")).length);
        // With the list empty, FIRE changes neither HP nor MP.
        press(FIRE); // nothing left to use
        assertEquals(h + 100, hp());
        assertEquals(p + 50, mp());
        // the borders' middle tiles stay between their end caps
        Image[] bottom = (Image[]) get(v, "bottomBorderImages"), side = (Image[]) get(v, "sideBorderImages");
        // The bottom border at y 320 across 240 px: tiles must lie between the left cap's width
        // and 240 minus the right cap's width.
        assertTrue(tilesBetween(draw(v, "drawBottomBorder", 0, 320, 240), bottom[2], bottom[0].getWidth(), 240 - bottom[1].getWidth(), false) > 0);
        // The side border at x 200 from y 53, 125 high: tiles must lie between the top cap's end
        // and 178 minus the bottom cap's height.
        assertTrue(tilesBetween(draw(v, "drawSideBorder", 200, 53, 125), side[2], 53 + side[0].getHeight(), 53 + 125 - side[1].getHeight(), true) > 0);
        press(SOFT_RIGHT);
        waitForScreen("GameMenu", 5000);
        // the last of the last row's item: the cursor moves up a row and the description with it
        t[0] = new int[]{1, 1};
        t[1] = new int[]{2, 1};
        t[2] = new int[]{4, 1};
        press(FIRE);
        waitForScreen("ItemView", 5000);
        Object w = topScreen();
        press(DOWN, 2);
        press(FIRE);
        expect("the 灵草 used up", () -> count(4) == 0);
        // The list shrinks to two rows, so the cursor's absolute row becomes 1, the item with id
        // 2.
        assertEquals(1, f(w, "scrollTop") + f(w, "cursorRow"));
        assertEquals("馒头's description", new app.ui.ItemTable().getDescription(2), get(w, "itemDescription"));
        press(SOFT_RIGHT);
        waitForScreen("GameMenu", 5000);
        settle();
    }

    // ---- job 17 ----
    @Test
    public void g_actionOrder() throws Exception {
        hub();
        // x 220 is away from the NPC and the door, so FIRE later is a plain attack.
        walkTo(220); // away from the NPC and the door
        int[] a = ids();
        Object m = menu(3);
        press(FIRE);
        waitForScreen("ActionScreen", 5000);
        Object s = topScreen();
        // State 4 is the screen at rest after a slide.
        Callable<Boolean> idle = () -> f(s, "state") == 4;
        // the panel's bar (x 20, width 120): the middle tiles stay between its end caps
        Image[] bar = (Image[]) get(s, "frameParts");
        // The bar starts at x 20 and is 120 wide, so its right cap ends at 140.
        assertTrue(tilesBetween(draw(s, "drawPanelFrame", 20, 185, 120), bar[2], 20 + bar[0].getWidth(), 140 - bar[1].getWidth(), false) > 0);
        press(UP); // rotate the order
        waitFor("the slide", 5000, idle);
        // UP moves the first kind to the end: a0, a1, a2 becomes a1, a2, a0.
        int[] b = {a[1], a[2], a[0]};
        assertArrayEquals(b, ids());
        press(LEFT); // next kind in slot 3
        waitFor("the slide", 5000, idle);
        // LEFT steps slot 3 to the next of three kinds, wrapping 2 back to 0.
        b[2] = (b[2] + 1) % 3;
        assertArrayEquals(b, ids());
        press(FIRE); // confirm keeps
        waitForScreen("GameMenu", 5000);
        assertArrayEquals(b, ids());
        press(FIRE);
        waitForScreen("ActionScreen", 5000);
        Object s2 = topScreen();
        press(DOWN);
        waitFor("the slide", 5000, () -> f(s2, "state") == 4);
        press(RIGHT);
        waitFor("the slide", 5000, () -> f(s2, "state") == 4);
        assertFalse(Arrays.equals(b, ids()));
        // The right soft key throws away the DOWN and RIGHT changes, keeping the order confirmed
        // before.
        press(SOFT_RIGHT); // cancel restores
        waitForScreen("GameMenu", 5000);
        assertSame(m, topScreen());
        assertArrayEquals(b, ids());
        settle();
        // the next attack takes the first kind of the order
        Object field = get(sceneObj(), "battleField");
        // phase2 back at 0 means the next FIRE starts a new combo, so it uses the order's first
        // kind.
        waitFor("the combo to reset", 5000, () -> f(field, "phase2") == 0);
        press(FIRE);
        // The attack's phase equals the kind at the head of the order.
        waitFor("an attack of kind " + b[0], 3000, () -> pl("stepIndex") == 6 && pl("phase") == b[0]);
        waitFor("the attack's end", 10000, () -> pl("stepIndex") == 4);
    }

    // ---- job 18 ----
    @Test
    public void h_systemMenu() throws Exception {
        hub();
        Object m = menu(4);
        press(FIRE);
        waitForScreen("PauseMenu", 5000);
        // The pause menu opens on continue, which returns to the same game menu.
        press(FIRE); // continue
        waitForScreen("GameMenu", 5000);
        assertSame(m, topScreen());
        press(FIRE);
        waitForScreen("PauseMenu", 5000);
        Object p = topScreen();
        // Two DOWNs from continue reach options; each later DOWN moves one entry further.
        press(DOWN, 2);
        press(FIRE);
        waitForScreen("OptionScreen", 5000);
        press(SOFT_RIGHT);
        waitForScreen("PauseMenu", 5000);
        press(DOWN);
        press(FIRE);
        waitForScreen("HelpScreen", 5000);
        press(SOFT_RIGHT);
        waitForScreen("PauseMenu", 5000);
        press(DOWN);
        press(FIRE);
        // The main menu entry asks first; the right soft key cancels and the game stays.
        expect("back to main menu asks first", () -> b(p, "mainMenuConfirm"));
        press(SOFT_RIGHT);
        expect("the question cancelled", () -> !b(p, "mainMenuConfirm"));
        assertSame(p, topScreen());
        assertEquals("GameScreen", scene());
        // The first FIRE asks again and the second confirms.
        press(FIRE);
        press(FIRE);
        waitForScreen("MainMenuScreen", 40000);
        assertEquals(0, overlays());
    }

    // ---- jobs 19 and 4 ----
    @Test
    public void i_saveAndContinue() throws Exception {
        hub();
        // a state unlike a new game's
        set(GS, "level", 2);
        set(GS, "rank", 1);
        set(GS, "sessionCount", 1);
        set(GS, "gold", 321);
        set(player(), "recoil", 3);
        set(GS, "selectedIds", new int[]{2, 0, 1});
        // Slots 0 and 1 are set to values unlike a new game's so the reload can be told apart.
        int[][] t = (int[][]) get(GS, "slotTable");
        t[0] = new int[]{3, 7};
        t[1] = new int[]{5, 2};
        int[][] items = slots();
        menu(4);
        press(FIRE);
        waitForScreen("PauseMenu", 5000);
        Object p = topScreen();
        press(DOWN);
        press(FIRE);
        // Waits until saving has finished and the "xiyou" record exists.
        waitFor("the save", 10000, () -> !b(p, "isSaving") && (Boolean) call("core.RecordStore2", "contains", "xiyou"));
        // The stored gold reads back as 321.
        assertEquals(321, call("core.RecordStore2", "loadInt", "xiyou", -1, 13));
        // From the save entry, three DOWNs reach the main menu entry, then ask and confirm.
        press(DOWN, 3);
        press(FIRE);
        press(FIRE);
        waitForScreen("MainMenuScreen", 40000);
        waitFor("the menu's first paint", 5000, () -> !b(topScreen(), "firstFrame"));
        set(GS, "gold", 1);
        press(DOWN);
        press(FIRE); // continue
        // Continue brings the game straight into the battle scene.
        waitFor("the battle", 10000, () -> "BattleScene".equals(scene()));
        assertEquals(5, gi("progress"));
        assertEquals(2, gi("level"));
        assertEquals(1, gi("rank"));
        assertEquals(1, gi("sessionCount"));
        assertEquals(321, gold());
        assertEquals(3, pl("recoil"));
        assertArrayEquals(new int[]{2, 0, 1}, ids());
        assertTrue(Arrays.deepEquals(items, slots()));
    }

    // ---- job 9 ----
    @Test
    public void j_hubPlay() throws Exception {
        hub();
        // Near the left edge the camera stays at its left bound, 0.
        walkTo(32);
        assertEquals("camera at the left end", 0, cam());
        press(FIRE);
        waitFor("the attack", 3000, () -> pl("stepIndex") == 6);
        waitFor("the attack's end", 5000, () -> pl("stepIndex") == 4);
        int y = pl("posY");
        hold(UP, "the up key moving the player up the screen", () -> pl("posY") < y);
        int up = pl("posY");
        hold(DOWN, "the down key moving the player down the screen", () -> pl("posY") > up);
        walkTo(300);
        // Once the player is away from the edges, the camera keeps them 120 px from its left side:
        // worldX 300 gives 180.
        waitFor("the camera following", 2000, () -> cam() == pl("worldX") - 120);
        assertTrue(cam() > 0);
        // At world x 448 the camera has reached its right bound of 240.
        hold(RIGHT, "the right end", () -> pl("worldX") >= 448);
        waitFor("the camera at the right end", 2000, () -> cam() == 240);
        Object door = get(sceneObj(), "door");
        // The door must be flipped and at least 2 high before FIRE enters it.
        waitFor("the door open", 5000, () -> b(door, "isFlipped") && f(door, "height") >= 2);
        press(FIRE);
        waitFor("the battle", 10000, () -> "BattleScene".equals(scene()));
        // Entering the door once still reads doorsEntered 0.
        assertEquals(0, gi("doorsEntered"));
    }
}
