/*
 * Checks GameState's static game data against fixed numbers: player level-ups and their stat
 * gains, the equipment level and rank chains, the HP, MP and gold clamps, the item slot table and
 * its compaction, and ItemTable lookups. Each test starts from a fresh game through newGame, and p
 * is the player Stage object read after that reset.
 */
package app.ui;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/** GameState's progression, clamps and inventory rules, and ItemTable lookups (test class path copies). */
public class GameStateTest {
    /**
     * p is read after resetGame in newGame, so it is always the player of the fresh game.
     */
    private Stage p;

    @Before
    public void newGame() {
        GameState.resetGame();
        p = GameState.player;
    }

    @Test
    public void playerLevelFormulaChainTiersAndCap() {
        // At level 1 the requirement is 141 exp, so 140 falls short: addExp returns false and the
        // level stays at 1.
        assertEquals(141, GameState.computeExpNeeded());
        assertFalse(GameState.addExp(140));
        assertEquals(1, GameState.getPlayerLevel());
        assertFalse(GameState.slotBFilled);
        // 1 more reaches 141 (level 2), 242 more is level 2's requirement (level 3), 5 are left.
        assertTrue(GameState.addExp(1 + 242 + 5));
        // In these checks p.recoil holds the player's level. After two level-ups it is 3, and the
        // 5 leftover exp are kept as the current exp.
        assertEquals(3, p.recoil);
        assertEquals(5, GameState.getExp());
        assertEquals(50 + 5 + 5, p.attack);
        assertEquals(20 + 3 + 3, p.defense);
        assertEquals(276, GameState.getMaxHp());
        assertEquals(158, GameState.getMaxMp());
        // A level-up fills HP and MP to the new maxima.
        assertEquals("a level-up refills HP", 276, GameState.getHp());
        assertEquals("a level-up refills MP", 158, GameState.getMp());
        // slotBFilled is false at level 1 and true after these level-ups.
        assertTrue(GameState.slotBFilled);
        // Stat gains by the new level: up to 30 (+5, +3), 31..60 (+7, +2), above 60 (+8, +4).
        int[][] tiers = {{29, 5, 3}, {30, 7, 2}, {60, 8, 4}};
        // exp is reset to 0 and exactly one requirement is added, so each row makes one level-up.
        // For example, row {30, 7, 2} takes the level to 31, which falls in 31..60, so attack
        // rises by 7 and defense by 2.
        for (int[] t : tiers) {
            p.recoil = t[0];
            p.exp = 0;
            int ty = p.attack, jf = p.defense;
            assertTrue(GameState.addExp(GameState.computeExpNeeded()));
            assertEquals(t[0] + 1, p.recoil);
            assertEquals(ty + t[1], p.attack);
            assertEquals(jf + t[2], p.defense);
        }
        // At level 50 the expected requirement is 26010 + 2550 + 50 = 28610.
        p.recoil = 50;
        assertEquals(51 * 51 * 10 + 51 * 50 + 50, GameState.computeExpNeeded());
        p.recoil = 51;
        assertEquals(59384, GameState.computeExpNeeded());
        // Level 99 is the cap: no level-up, exp pinned to the requirement.
        p.recoil = 99;
        p.exp = 0;
        assertFalse(GameState.addExp(10000000));
        assertEquals(99, p.recoil);
        // 690000 + 5000 + 48 = 695048: exp is pinned there even after 10000000 is added, and
        // addExp returns false.
        assertEquals(100 * 100 * 69 + 100 * 50 + 48, GameState.getExp());
        assertEquals(3348, GameState.getMaxHp());
        assertEquals(3038, GameState.getMaxMp());
        // getPlayerLevel clamps a level above the cap and writes 99 back into p.recoil.
        p.recoil = 120;
        assertEquals(99, GameState.getPlayerLevel());
        assertEquals(99, p.recoil);
    }

    @Test
    public void equipmentLevelAndRankChainsAndCaps() {
        // Both use (n+1)^2*10 + n*50: 10, 90, 190, 310, 450; both stop at 4.
        assertFalse(GameState.addXp(9));
        assertEquals(0, GameState.level);
        assertTrue(GameState.addXp(1));
        assertEquals(1, GameState.level);
        assertEquals(0, GameState.getXpCurrent());
        // Base attack is 50, as in the player-level test. Equipment level 1 adds 10, and levels 2
        // to 4 add 20, 30 and 40.
        assertEquals(60, p.attack);
        assertTrue(GameState.slotCFilled);
        // 90 + 190 + 310 covers levels 2, 3 and 4, and the 7 left over stay as the current xp.
        assertTrue(GameState.addXp(90 + 190 + 310 + 7));
        assertEquals(4, GameState.level);
        assertEquals(7, GameState.getXpCurrent());
        assertEquals(60 + 20 + 30 + 40, p.attack);
        // At level 4 more xp brings no level; the current xp is pinned to 450, the next
        // requirement.
        assertFalse(GameState.addXp(1000));
        assertEquals(4, GameState.level);
        assertEquals(450, GameState.getXpCurrent());

        // Rank follows the same chain but raises defense: the base of 20 plus 10, 20, 30 and 40
        // gives 120 at rank 4.
        assertFalse(GameState.addRankXp(9));
        assertTrue(GameState.addRankXp(1));
        assertEquals(1, GameState.rank);
        assertEquals(30, p.defense);
        assertTrue(GameState.slotAFilled);
        assertTrue(GameState.addRankXp(90 + 190 + 310 + 3));
        assertEquals(4, GameState.rank);
        assertEquals(3, GameState.getXpAccum());
        assertEquals(30 + 20 + 30 + 40, p.defense);
        assertFalse(GameState.addRankXp(1000));
        assertEquals(4, GameState.rank);
        assertEquals(450, GameState.getXpAccum());
        assertEquals(120, p.defense);
    }

    @Test
    public void hpMpAndGoldClamps() {
        // A new game starts with 212 HP and 98 MP, both full.
        assertEquals(212, GameState.getHp());
        assertEquals(98, GameState.getMp());
        // addHp clamps the result to the range 0 to max HP, and addMp does the same for MP.
        GameState.addHp(-1000);
        assertEquals(0, GameState.getHp());
        GameState.addHp(50);
        assertEquals(50, GameState.getHp());
        GameState.addHp(10000);
        assertEquals(212, GameState.getHp());
        GameState.addMp(-1);
        assertEquals(97, GameState.getMp());
        GameState.addMp(-500);
        assertEquals(0, GameState.getMp());
        GameState.addMp(500);
        assertEquals(98, GameState.getMp());
        // Values written above the maximum are clamped when read: getHp and getMp write the maxima
        // back into p.hp and p.mp.
        p.hp = 5000;
        p.mp = 5000;
        assertEquals(212, GameState.getHp());
        assertEquals(212, p.hp);
        assertEquals(98, GameState.getMp());
        assertEquals(98, p.mp);

        assertEquals(500, GameState.getGold());
        // addGold returns the new total clamped to 0..999999, so 500 - 501 gives 0, not -1.
        assertEquals(0, GameState.addGold(-501));
        assertEquals(999999, GameState.addGold(999999));
        assertEquals(999999, GameState.addGold(1));
        assertEquals(999998, GameState.addGold(-1));
    }

    @Test
    public void addItemStackCapAndFullTable() {
        // A new stack starts at 1 whatever the count, but later adds on the same id add the full
        // count, up to 99. Past 99 the add fails and the count stays at 99.
        assertTrue(GameState.addItem(3, 5));
        assertEquals("a new stack starts at 1", 1, GameState.getSlotCount(3));
        assertTrue(GameState.addItem(3, 98));
        assertEquals(99, GameState.getSlotCount(3));
        assertFalse(GameState.addItem(3, 1));
        assertEquals(99, GameState.getSlotCount(3));
        // Ids 10 to 18 fill nine more rows, ten rows in all with id 3, so the new id 50 finds no
        // free row. The existing id 18 can still stack.
        for (int id = 10; id < 19; id++) {
            assertTrue(GameState.addItem(id, 1));
        }
        assertFalse("no free row", GameState.addItem(50, 1));
        assertEquals(0, GameState.getSlotCount(50));
        assertTrue(GameState.addItem(18, 1));
        assertEquals(2, GameState.getSlotCount(18));
        // Rows fill in order: id 3 is in row 0 and id 18 in row 9.
        assertEquals(3, GameState.slotTable[0][0]);
        assertEquals(18, GameState.slotTable[9][0]);
        // With no table, addItem returns false and getSlotCount returns 0.
        GameState.slotTable = null;
        assertFalse(GameState.addItem(3, 1));
        assertEquals(0, GameState.getSlotCount(3));
    }

    @Test
    public void compactSlotsPacksAndSortsById() {
        // compactSlots moves the rows with a nonzero id to the front, sorted by ascending id, and
        // leaves the {0, 0} rows after them. Each count moves with its id, so {1, 4} goes from row
        // 6 to row 0.
        GameState.slotTable = new int[][]{{0, 0}, {5, 2}, {0, 0}, {3, 1}, {9, 7}, {0, 0}, {1, 4}, {0, 0}, {0, 0}, {7, 9}};
        GameState.compactSlots();
        int[][] want = {{1, 4}, {3, 1}, {5, 2}, {7, 9}, {9, 7}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}};
        for (int i = 0; i < want.length; i++) {
            assertArrayEquals("row " + i, want[i], GameState.slotTable[i]);
        }
    }

    @Test
    public void itemTableLookups() {
        ItemTable t = new ItemTable();
        // None of these ids has a row, so every lookup falls back to the same placeholder name,
        // zero restores and values, and image index -1.
        int[] missing = {0, -1, 12, 999, 1003};
        for (int id : missing) {
            assertEquals("无", t.getName(id));
            assertEquals("", t.getDescription(id));
            assertEquals(0, t.getHpRestore(id));
            assertEquals(0, t.getMpRestore(id));
            assertEquals(-1, t.getImageIndex(id));
            assertEquals(0, t.getValue(id, 6));
        }
        assertEquals("烤串", t.getName(1));
        assertEquals(500, t.getHpRestore(3));
        assertEquals(100, t.getMpRestore(5));
        // Every getValue check in this test passes 6 as the second argument.
        assertEquals(50, t.getValue(1, 6));
        assertEquals(3, t.getImageIndex(100));
        assertEquals("found after the 1000-1002 rows", 200, t.getValue(600, 6));
        assertEquals("the last row", "天晶", t.getName(700));
    }
}
