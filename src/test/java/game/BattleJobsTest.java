package game;

import static game.Driver.*;
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.concurrent.Callable;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/**
 * Jobs 11 (battle), 12 (stage banner and quest), 16 (cloud), 22 (interruption, in a battle), 20 (game over) and 21 (credits) in one
 * running game. Methods run in name order and each starts where the previous one left the game:
 * a-e play one session from a new game (tutorial skipped by progress = 5: job 3 has its own test),
 * f goes to the credits, g starts a new game and lets the player die at the open door, h reproduces the cloud hang.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BattleJobsTest {
    static final String GS = "app.ui.GameState", ST = "app.ui.Stage";

    static boolean flag(String cls, String n) throws Exception { return (Boolean) get(cls, n); }
    static int num(String m) throws Exception { return ((Number) call(GS, m)).intValue(); }
    static Object sc() throws Exception { return get("app.core.ScreenManager", "scene"); }
    static Object[] enemies() throws Exception { return (Object[]) get(sc(), "enemies"); }
    static Object foe(int i) throws Exception { return get(enemies()[i], "stage"); }

    /** Holds a key until the condition holds or ms pass. */
    static void hold(int key, long ms, Callable<Boolean> until) throws Exception {
        display().keyPressed(key);
        long end = System.currentTimeMillis() + ms;
        try { while (!until.call() && System.currentTimeMillis() < end) Thread.sleep(30); }
        finally { display().keyReleased(key); Thread.sleep(120); }
    }

    /** Walks to world x (worldX), pressing again whenever a hit stops the walk. */
    static void walkTo(int x) throws Exception {
        boolean right = pl("worldX") < x;
        Callable<Boolean> there = () -> right ? pl("worldX") >= x : pl("worldX") <= x;
        waitFor("world x " + x, 40000, () -> { if (!there.call()) hold(right ? RIGHT : LEFT, 600, there); return there.call(); });
    }

    /** To the main menu: from the start as a player gets there, or back to it after a game over or the credits. */
    static void mainMenu() throws Exception {
        if (display() == null) toMainMenu();
        else waitForScreen("MainMenuScreen", 30000);
    }

    /** New game; the hub loads with the tutorial skipped; walks through the hub's door into a battle. */
    static void newGameToBattle() throws Exception {
        mainMenu();
        waitFor("GameScreen", 20000, () -> {
            if (scene().equals("MainMenuScreen")) press(FIRE);
            Thread.sleep(300);
            return scene().equals("GameScreen");
        });
        set(GS, "progress", 5);
        waitForScreen("GameScreen", 40000);
        hubDoor();
    }

    static void hubDoor() throws Exception {
        Object hub = sc(), door = get(hub, "door");
        walkTo(400);
        waitFor("the hub's door", 10000, () -> b(door, "isFlipped") && f(door, "height") >= 2);
        press(FIRE);
        waitFor("a battle", 10000, () -> scene().equals("BattleScene"));
    }

    static void closeQuest() throws Exception {
        waitForScreen("QuestScreen", 40000);
        waitFor("the quest's prompt", 10000, () -> f(topScreen(), "timer") == 20);
        press(FIRE);
        waitForScreen("BattleScene", 5000);
    }

    /** One attack, first turning toward the nearest enemy on stage. */
    static void attackNearest() throws Exception {
        int cam = getInt(ST, "cameraShift"), px = pl("posX"), best = 9999, bx = px;
        for (int i = 0; i < enemies().length; i++) {
            Object s = foe(i);
            int x = f(s, "posX") - cam;
            if (b(s, "isAnimating") && !b(s, "isDead") && Math.abs(x - px) < best) { best = Math.abs(x - px); bx = x; }
        }
        int want = bx >= px ? 2 : 3;
        if (pl("direction") != want) press(want == 2 ? RIGHT : LEFT);
        press(FIRE);
    }

    static void fight(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end && top().equals("BattleScene")) attackNearest();
    }

    /** Door of a battle: walk right until it opens, stand in it and press fire. */
    static void battleDoor() throws Exception {
        Object s = sc(), door = get(s, "door");
        walkTo(670);
        waitFor("the door to open", 10000, () -> b(door, "isFlipped") && f(door, "height") >= 2);
        waitFor("going through the door", 20000, () -> { if (sc() == s) press(FIRE); return sc() != s; });
    }

    static int stage() throws Exception { return ((Number) get(GS, "stage")).intValue(); }

    /** Left soft key once the player is not attacking (the battle ignores it mid-attack). */
    static void openMenu() throws Exception {
        waitFor("the in-game menu", 20000, () -> {
            if (!top().equals("GameMenu") && pl("stepIndex") != 6 && topScreen() == sc()) press(SOFT_LEFT);
            return top().equals("GameMenu");
        });
    }

    static void openPanel() throws Exception {
        openMenu();
        press(RIGHT, 2);
        press(FIRE);
        waitForScreen("ElementSkillPanel", 5000);
    }

    static String cloudState() throws Exception {
        Object h = get(sc(), "hud");
        return "stage " + stage() + ", stepIndex " + pl("stepIndex") + ", cloudWait " + get(h, "cloudWait")
                + ", cloudImages " + (get(h, "cloudImages") != null) + ", isPaused " + get(ST, "isPaused") + ", top " + top();
    }

    static void awaitStage(int want, long ms, String what) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (stage() != want && System.currentTimeMillis() < end) Thread.sleep(50);
        assertEquals(what + "; " + cloudState(), want, stage());
    }

    @Test
    public void a_stageBannerAndQuest() throws Exception {
        newGameToBattle();
        waitForScreen("LevelUpScreen", 40000);
        Object banner = topScreen();
        assertEquals("BattleScene", scene());
        assertTrue("the banner pauses the battle", flag(ST, "isPaused"));
        assertFalse(b(banner, "bonusMode"));
        press(FIRE); // the banner takes no key; it reveals itself and closes on its own
        assertSame(banner, topScreen());
        waitFor("the banner fully revealed", 10000, () -> f(banner, "revealX") == 240);
        waitForScreen("QuestScreen", 10000);
        Object quest = topScreen();
        assertTrue("still paused under the quest", flag(ST, "isPaused"));
        if (f(quest, "timer") < 15) {
            press(FIRE);
            assertSame("a key before the prompt is dropped", quest, topScreen());
        }
        waitFor("the quest's prompt", 10000, () -> f(quest, "timer") == 20);
        press(FIRE);
        waitForScreen("BattleScene", 5000);
        assertFalse("the battle resumes", flag(ST, "isPaused"));
        waitFor("enemies appearing", 10000, () -> b(foe(0), "isAnimating") || b(foe(1), "isAnimating"));
    }

    /** Job 22 in a battle: behind the pause screen the battle stands still, also once the MIDlet is resumed (once or twice);
     *  the key gives it back as it was: running, or still paused under the in-game menu. */
    @Test
    public void ab_interruption() throws Exception {
        MIDletAccess app = MIDletBridge.getMIDletAccess();
        app.pauseApp();
        waitForScreen("PauseScreen", 5000);
        app.startApp();
        int x0 = f(foe(0), "posX"), x1 = f(foe(1), "posX"), hp = num("getHp");
        Thread.sleep(1500);
        assertEquals("PauseScreen", top());
        assertTrue(flag(ST, "isPaused"));
        assertEquals("enemies stand still behind the pause screen", x0 + "," + x1 + "," + hp, f(foe(0), "posX") + "," + f(foe(1), "posX") + "," + num("getHp"));
        press(FIRE);
        waitForScreen("BattleScene", 5000);
        assertFalse("the key gives the battle back", flag(ST, "isPaused"));
        for (int i = 0; i < 2; i++) {
            app.pauseApp();
            waitForScreen("PauseScreen", 5000);
            app.startApp();
        }
        press(FIRE);
        press(FIRE);
        waitForScreen("BattleScene", 5000);
        assertFalse("two interruptions, two keys: the battle runs again", flag(ST, "isPaused"));
        openMenu();
        app.pauseApp();
        waitForScreen("PauseScreen", 5000);
        app.startApp();
        press(FIRE);
        waitForScreen("GameMenu", 5000);
        assertTrue("still paused under the menu", flag(ST, "isPaused"));
        press(SOFT_RIGHT);
        waitForScreen("BattleScene", 5000);
        assertFalse(flag(ST, "isPaused"));
    }

    @Test
    public void b_battle() throws Exception {
        Object first = sc();
        int gold = num("getGold");
        walkTo(240);
        boolean hpFell = false, popup = false, knock = false;
        long end = System.currentTimeMillis() + 150000;
        while (f(first, "enemiesSpawned") < 6 && System.currentTimeMillis() < end) {
            assertEquals("the player died in the first battle", "BattleScene", top());
            attackNearest();
            for (int i = 0; i < enemies().length; i++) {
                Object s = foe(i);
                hpFell |= f(s, "hp") < f(s, "maxLife");
                popup |= b(s, "hasScorePopups");
                knock |= f(s, "stepIndex") == 9;
            }
        }
        assertTrue("three enemies killed and replaced", f(first, "enemiesSpawned") >= 6);
        assertTrue("hits lower enemy HP", hpFell);
        assertTrue("hits show damage popups", popup);
        assertTrue("hits knock enemies back", knock);
        assertTrue("each kill pays 20 gold", num("getGold") >= gold + 60);
        assertTrue("kills give exp: the player levels up", num("getPlayerLevel") >= 2);
        battleDoor();
        assertEquals("BattleScene", scene());
        assertEquals("one door entered", 1, gi("doorsEntered"));
        assertFalse(flag(GS, "waveBattle"));
        waitForScreen("BattleScene", 30000);
        Thread.sleep(1500);
        assertEquals("no banner after the first door", "BattleScene", top());
    }

    @Test
    public void c_cloud() throws Exception {
        walkTo(240);
        openPanel();
        press(FIRE);
        assertEquals("summoned: the cloud comes (stage 2)", 2, stage());
        assertEquals("BattleScene", top());
        awaitStage(1, 15000, "riding the cloud");
        int mp = num("getMp");
        waitFor("MP draining while riding", 5000, () -> num("getMp") <= mp - 5);
        openPanel();
        press(SOFT_RIGHT);
        assertEquals("dismissed: the cloud leaves (stage 3)", 3, stage());
        awaitStage(0, 15000, "back on foot");
        assertEquals(4, pl("stepIndex"));
    }

    /** Menus opened many times (sub-screens too) and fights before the summon (session 0 enemy kinds 0 and 2);
     *  the ride ends by itself when MP runs out; with MP 0 the panel summons nothing. */
    @Test
    public void d_cloudAfterMenusAndFightAndMpRules() throws Exception {
        for (int k = 0; k < 8; k++) {
            openMenu();
            if (k % 3 == 1) { press(RIGHT, k % 4); press(FIRE); press(SOFT_RIGHT); }
            if (top().equals("GameMenu")) press(SOFT_RIGHT);
            waitForScreen("BattleScene", 10000);
            fight(3000);
        }
        openPanel();
        press(FIRE);
        awaitStage(1, 15000, "riding after menus and fights");
        awaitStage(0, 60000, "MP used up: the cloud leaves by itself");
        openPanel();
        call(GS, "addMp", -99999);
        press(FIRE);
        assertEquals("no summon with MP 0", 0, stage());
        assertEquals("the panel and the menu close", "BattleScene", top());
        assertFalse(flag(ST, "isPaused"));
    }

    /** Door routing: the (sessionCount + 3)th door leads to the wave; after it, the door leads to the hub. */
    @Test
    public void e_waveBattleThenHub() throws Exception {
        set(GS, "doorsEntered", 2);          // doors 2 and 3 are the same as door 1 (b_battle)
        set(sc(), "enemiesSpawned", 6);     // the door opening after 6 spawns is b_battle's
        battleDoor();
        assertTrue("wave battle", flag(GS, "waveBattle"));
        assertEquals(3, gi("doorsEntered"));
        waitFor("the wave loaded", 30000, () -> !top().equals("loading"));
        assertEquals("one enemy in the first session's wave", 1, enemies().length);
        waitFor("the wave's enemy", 10000, () -> b(foe(0), "isAnimating"));
        assertFalse("the wave is not cleared while its enemy lives", b(sc(), "stageCleared"));
        int gold = num("getGold");
        Object e = foe(0);                  // killed as ActorController.restart does it: killing by hits is b_battle's
        set(e, "hp", 0);
        set(e, "isDead", true);
        set(e, "stepIndex", 7);
        waitForScreen("LevelUpScreen", 20000);
        assertTrue("the bonus banner", b(topScreen(), "bonusMode"));
        assertTrue("the wave's enemy pays its gold", num("getGold") >= gold + f(e, "goldReward"));
        waitForScreen("BattleScene", 15000);
        assertEquals("a cleared wave ends the session", 1, gi("sessionCount"));
        battleDoor();
        assertEquals("GameScreen", scene());
        waitForScreen("GameScreen", 30000);
        assertEquals("the hub shows no banner past session 0", "GameScreen", top());
    }

    @Test
    public void f_credits() throws Exception {
        hubDoor();
        closeQuest();
        set(GS, "sessionCount", 4);         // past session 3 (sessions are e_'s route)
        set(GS, "doorsEntered", 7);
        set(sc(), "enemiesSpawned", 6);
        battleDoor();
        assertEquals("CreditsScreen", scene());
        Object credits = sc();
        int y = f(credits, "scrollOffset");
        waitFor("the story scrolling", 5000, () -> f(credits, "scrollOffset") > y + 10);
        press(FIRE);
        assertSame("keys wait for the end of the story", credits, sc());
        waitFor("the end of the story", 60000, () -> b(credits, "finished"));
        waitFor("the title opening", 5000, () -> f(credits, "revealWidth") >= 240);
        press(FIRE);
        waitForScreen("MainMenuScreen", 30000);
    }

    @Test
    public void g_gameOver() throws Exception {
        newGameToBattle();
        waitForScreen("LevelUpScreen", 40000);
        closeQuest();
        int hp = num("getHp");
        set(sc(), "enemiesSpawned", 6);     // the door opens (b_battle's); the player dies standing in it
        Object door = get(sc(), "door");
        walkTo(670);
        waitFor("the door to open", 10000, () -> b(door, "isFlipped") && f(door, "height") >= 2);
        waitFor("enemies killing the idle player", 240000, () -> b(player(), "isDead"));
        press(FIRE);
        assertEquals("fire at the open door while dead enters no door", 0, gi("doorsEntered"));
        waitFor("the death playing on", 20000, () -> !top().equals("BattleScene"));
        assertTrue("enemies hurt the player (HP was " + hp + ")", num("getHp") == 0);
        assertEquals("GameOverScreen", top());
        Object over = topScreen();
        if (f(over, "timer") < 15) {
            press(FIRE);
            assertSame("a key before the screen settles is dropped", over, topScreen());
        }
        waitFor("the game over screen settling", 10000, () -> f(over, "timer") >= 20);
        press(FIRE);
        waitForScreen("MainMenuScreen", 30000);
    }

    /**
     * The reported cloud hang. It needs enemies of kind 1 or 3 (session 0's battles have none): the
     * third session's wave has five of kind 1. A long fight (nobody dies: a thread refills all HP),
     * then the cloud must come and go, and the battle's paint must throw nothing.
     */
    @Test
    public void h_cloudAfterLongFightWithWaveEnemies() throws Exception {
        newGameToBattle();
        closeQuest();
        set(GS, "sessionCount", 2);         // door routing is e_'s
        set(GS, "doorsEntered", 4);
        set(sc(), "enemiesSpawned", 6);
        battleDoor();
        waitFor("the wave loaded", 30000, () -> !top().equals("loading"));
        walkTo(240);
        Object[] es = enemies();
        boolean[] on = {true};
        Thread refill = new Thread(() -> {
            try {
                while (on[0]) {
                    call(GS, "addHp", 9999);
                    for (Object v : es) set(get(v, "stage"), "hp", f(get(v, "stage"), "maxLife"));
                    Thread.sleep(20);
                }
            } catch (Exception x) {
                x.printStackTrace();
            }
        });
        PrintStream err = System.err; // the emulator prints here what the game's paint throws
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(new OutputStream() {
            public void write(int c) { err.write(c); synchronized (log) { log.write(c); } }
        }, true));
        refill.start();
        try {
            String why = "";
            long end = System.currentTimeMillis() + 40000;
            while (System.currentTimeMillis() < end && why.isEmpty()) {
                attackNearest();
                for (Object v : es) {
                    Object e = get(v, "stage");
                    if (f(e, "stepIndex") == 6 && f(e, "frameIndex") >= ((int[]) get(e, "frameIndexes")).length)
                        why = "; an enemy (mode " + f(e, "mode") + ") is frozen in its attack step with walk frame index "
                                + f(e, "frameIndex") + " >= its " + ((int[]) get(e, "frameIndexes")).length + " attack frames";
                }
                why += thrown(log);
            }
            Thread.sleep(1500);
            assertNotEquals("the player frozen mid-attack" + why, 6, pl("stepIndex"));
            openPanel();
            press(FIRE);
            awaitStage(1, 15000, "riding the cloud" + why);
            openPanel();
            press(SOFT_RIGHT);
            awaitStage(0, 15000, "back on foot");
            assertEquals("nothing thrown by the battle's paint", "", thrown(log));
        } finally {
            on[0] = false;
            System.setErr(err);
        }
    }

    /** The first exception of the game's code in the captured output (MIDI traces start otherwise). */
    static String thrown(ByteArrayOutputStream log) {
        String[] lines;
        synchronized (log) { lines = log.toString().split("\n"); }
        for (int i = 0; i + 1 < lines.length; i++) {
            if (lines[i].matches("java\\.lang\\.\\S+(Exception|Error).*") && lines[i + 1].contains("at app.")) {
                return "; the paint threw " + lines[i].trim() + " " + lines[i + 1].trim();
            }
        }
        return "";
    }
}
