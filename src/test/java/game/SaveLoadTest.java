/*
 * Drives the game's save and load code inside the emulator and checks that a saved game comes back
 * unchanged. Driver starts the emulator, and every read, write and call on the game's classes goes
 * through it by class and member name. state() joins each saved value into one string, so a whole
 * round trip is checked with a single string comparison. The test first checks the defaults when
 * no store exists, then builds a changed game, saves it, resets, loads, compares, and repeats
 * after a second change.
 */
package game;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

/**
 * GameState.saveState/loadState through core.RecordStore2. RMS needs MicroEmulator's record store
 * manager, so the emulator runs and the game's own classes are reached through Driver.
 */
public class SaveLoadTest {
    static final String GS = "app.ui.GameState", RS = "core.RecordStore2";

    /** Everything saveState writes, in its order. */
    static String state() throws Exception {
        // p is the player object held by GameState; its exp, attack, defense and recoil fields are
        // read from that object, not from GameState.
        Object p = Driver.get(GS, "player");
        int[][] slots = (int[][]) Driver.get(GS, "slotTable");
        // Values are joined with single spaces in the order saveState writes them, so two states
        // match only if every saved value matches.
        return Driver.getInt(GS, "progress") + " " + Driver.getInt(GS, "xpCurrent") + " " + Driver.get(GS, "hintShown")
                + " " + Driver.getInt(GS, "level") + " " + Driver.getInt(GS, "rank") + " " + Driver.getInt(GS, "xpAccum")
                + " " + Arrays.toString((int[]) Driver.get(GS, "selectedIds")) + " " + Driver.get(p, "exp")
                + " " + Driver.get(p, "attack") + " " + Driver.get(p, "defense") + " " + Driver.get(p, "recoil")
                + " " + Arrays.deepToString(slots) + " " + Driver.getInt(GS, "gold") + " " + Driver.getInt(GS, "sessionCount");
    }

    @Test
    public void saveLoadRoundTripAndDefaultsWithoutStore() throws Exception {
        Driver.start();
        // No record store with this name exists yet, so the load calls below must fall back to the
        // defaults passed in.
        assertFalse((Boolean) Driver.call(RS, "contains", "xiyou"));
        assertEquals(7, Driver.call(RS, "loadInt", "xiyou", 7, 1));
        int[] def = {1};
        // assertSame shows that loadIntArray hands back the very array given as the default.
        assertSame(def, Driver.call(RS, "loadIntArray", "xiyou", def, 7));
        Driver.call(GS, "resetGame");
        String fresh = state();
        // A new game has selected ids [0, 1, 2], attack 50, defense 20, recoil 1, ten empty
        // two-int slots and 500 gold.
        assertEquals("0 0 false 0 0 0 [0, 1, 2] 0 50 20 1 " + Arrays.deepToString(new int[10][2]) + " 500 0", fresh);
        Driver.call(GS, "loadState");
        assertEquals("a missing store leaves the new game's values", fresh, state());

        // 388 = 141 + 242 + 5 experience; the expected string leaves exp at 5, with attack 70,
        // defense 56 and recoil 3.
        Driver.call(GS, "addExp", 141 + 242 + 5);
        Driver.call(GS, "addXp", 13);
        Driver.call(GS, "addRankXp", 104);
        Driver.call(GS, "addGold", 1234);
        // Item 3 added twice shares one slot, [3, 2]; item 101 takes the next slot.
        Driver.call(GS, "addItem", 3, 1);
        Driver.call(GS, "addItem", 3, 1);
        Driver.call(GS, "addItem", 101, 1);
        Driver.set(GS, "selectedIds", new int[]{2, 0, 1});
        Driver.set(GS, "hintShown", true);
        Driver.set(GS, "sessionCount", 2);
        Driver.set(GS, "progress", 4);
        String saved = state();
        assertTrue(saved, saved.startsWith("4 3 true 1 2 4 [2, 0, 1] 5 70 56 3 [[3, 2], [101, 1], [0, 0]"));
        // Gold is 500 + 1234 = 1734.
        assertTrue(saved, saved.endsWith(" 1734 2"));
        Driver.call(GS, "saveState");
        assertTrue((Boolean) Driver.call(RS, "contains", "xiyou"));
        // After the reset the state equals a new game, so only loadState can bring the saved
        // values back.
        Driver.call(GS, "resetGame");
        assertEquals(fresh, state());
        Driver.call(GS, "loadState");
        assertEquals(saved, state());

        // Saving again overwrites the same records.
        Driver.call(GS, "addGold", -5000);
        // The gold change and new item alter both gold and the slot table, so the load below
        // matches only if the second save replaced the first.
        Driver.call(GS, "addItem", 4, 1);
        String again = state();
        Driver.call(GS, "saveState");
        Driver.call(GS, "resetGame");
        Driver.call(GS, "loadState");
        assertEquals(again, state());
    }
}
