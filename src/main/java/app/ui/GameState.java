/*
 * Holds the game's global progress as static state. This covers a Stage object for the player with
 * its level (recoil, capped at 99), HP, MP, attack and defense, plus two further counters, level
 * and rank, each capped at 4 with its own experience pool. It also holds gold and a 10-row item
 * table. The add methods change a value, then the matching try method consumes experience
 * recursively and raises stats, and a gain marks a free entry in one of three two-entry
 * SpriteState arrays. resetGame must run first, since it creates player, slotTable and the slot
 * arrays; saveState and loadState move fields to and from numbered records in one shared order.
 */
package app.ui;

import core.RecordStore2;
import app.core.ScreenSize;

public class GameState
{
    public static byte stage;
    public static boolean slotCFilled;
    public static boolean slotBFilled;
    public static boolean slotAFilled;
    public static boolean waveBattle;
    /**
     * Incremented by DialogScreen when a dialog ends and set to 5 by TutorialPromptScreen; saved
     * as record 1.
     */
    static int progress = 0;

    static Stage player;

    /**
     * Cached by computeXpCost and computeXpThreshold. tryLevelUp and tryRankUp subtract these
     * cached values, so the compute call has to come first.
     */
    private static int xpCost;
    private static int xpThreshold;

    public static boolean actionScreenOpened;
    public static int doorsEntered;
    public static byte tutorialStep;

    public static int level;
    public static int rank;

    public static int roundCount;
    public static int scoreCount;

    private static int xpCurrent;
    private static int xpAccum;

    public static boolean advanceAllowed;

    public static int cloudKind, shownGold;
    public static boolean introShown;

    public static int[] selectedIds = new int[]
        {
            0, 1, 2
        };
    public static boolean hintShown;

    public static int sessionCount;
    public static SpriteState[] slotsC;
    public static SpriteState[] slotsA;

    public static SpriteState[] slotsB;

    /**
     * The skip test reduces to an entry that exists and is already flipped. The first null or
     * unflipped entry is created if needed, reset, flipped, and sets slotAFilled. If both entries
     * are flipped, nothing changes.
     */
    private static void fillSlotA()
    {
        for (int i = 0; i < slotsA.length; i++)
        {
            if (slotsA[i] != null
                && (slotsA[i] == null || slotsA[i].isFlipped))
            {
                continue;
            }
            if (slotsA[i] == null)
            {
                slotsA[i] = new SpriteState();
            }
            slotsA[i].screenY = 0;
            slotsA[i].isFlipped = true;
            slotsA[i].scale = 0;
            slotsA[i].offsetY = 0;
            slotAFilled = true;
            break;
        }
    }

    /**
     * Same search as fillSlotA over slotsC, setting slotCFilled.
     */
    private static void fillSlotC()
    {
        for (int i = 0; i < slotsC.length; i++)
        {
            if (slotsC[i] != null
                && (slotsC[i] == null || slotsC[i].isFlipped))
            {
                continue;
            }
            if (slotsC[i] == null)
            {
                slotsC[i] = new SpriteState();
            }
            slotsC[i].screenY = 0;
            slotsC[i].isFlipped = true;
            slotsC[i].scale = 0;
            slotsC[i].offsetY = 0;
            slotCFilled = true;
            break;
        }
    }

    /**
     * Same search as fillSlotA over slotsB, setting slotBFilled.
     */
    private static void fillSlotB()
    {
        for (int i = 0; i < slotsB.length; i++)
        {
            if (slotsB[i] != null
                && (slotsB[i] == null || slotsB[i].isFlipped))
            {
                continue;
            }
            if (slotsB[i] == null)
            {
                slotsB[i] = new SpriteState();
            }
            slotsB[i].screenY = 0;
            slotsB[i].isFlipped = true;
            slotsB[i].scale = 0;
            slotsB[i].offsetY = 0;
            slotBFilled = true;
            break;
        }
    }

    private static int gold = 0;

    /**
     * Level 0 costs 10, level 1 costs 40 + 50 = 90, level 2 costs 90 + 100 = 190, and level 3
     * costs 160 + 150 = 310.
     */
    public static int computeXpCost()
    {
        xpCost = (level + 1) * (level + 1) * 10 + level * 50;
        return xpCost;
    }

    /**
     * Same formula as computeXpCost, applied to rank.
     */
    public static int computeXpThreshold()
    {
        xpThreshold = (rank + 1) * (rank + 1) * 10 + rank * 50;
        return xpThreshold;
    }

    /**
     * Stores the requirement in player.expNeeded, which tryPlayerLevelUp then subtracts. With
     * recoil 1: 40 + 100 + 1 = 141. Above 50 the square term's factor grows; recoil 51 gives
     * 52*52*21 + 2600 + 0 = 59384.
     */
    public static int computeExpNeeded()

    {
        if (player.recoil <= 50)
        {
            player.expNeeded = (player.recoil + 1) * (player.recoil + 1) * 10
                              + (player.recoil + 1) * 50 + (player.recoil % 51);
        }
        else
        {
            player.expNeeded = (player.recoil + 1) * (player.recoil + 1) * (20+player.recoil-50)
                              + (player.recoil + 1) * 50 + (player.recoil % 51);
        }

        return player.expNeeded;
    }

    public static int getDefense()
    {
        return player.defense;
    }

    public static int getExp()
    {
        return player.exp;
    }

    public static short getHp()
    {
        // Writes the clamped value back to player.hp, not only to the return value.
        if (player.hp > getMaxHp())
            player.hp = getMaxHp();
        return (short) player.hp;
    }

    /**
     * Linear search of column 0 for id. Returns the count in column 1, or 0 when the id is absent
     * or before resetGame has built the table.
     */
    public static int getSlotCount( int id )
    {
        if (slotTable != null)
        {
            for (int i = 0; i < slotTable.length; i++)
            {
                if (slotTable[i][0] == id)
                {
                    return slotTable[i][1];
                }
            }
            return 0;
        }
        return 0;
    }

    public static short getMaxHp()
    {
        // Reduces to 32 * recoil + 180: 212 at level 1 and 3348 at level 99.
        int max = player.recoil * 10 + 20 * (player.recoil - 1) + 200 + player.recoil
                  * 2;
        if (max > 65535)
        {
            max = 65535;
        }
        return (short) max;
    }

    public static short getPlayerLevel()
    {
        // Clamps the stored level as a side effect.
        if (player.recoil > 99)
        {
            player.recoil = 99;
        }
        return (short) player.recoil;
    }

    public static int getGold()
    {
        return gold;
    }

    public static short getMp()
    {
        if (player.mp > getMaxMp())
        {
            player.mp = getMaxMp();
        }
        return (short) player.mp;
    }

    public static short getMaxMp()
    {
        // Reduces to 30 * recoil + 68: 98 at level 1 and 3038 at level 99.
        int max = player.recoil * 15 + 12 * (player.recoil - 1) + 80 + player.recoil
                  * 3;
        if (max > 65535)
        {
            max = 65535;
        }
        return (short) max;
    }

    public static int getXpCurrent()
    {
        return xpCurrent;
    }

    public static int getXpAccum()
    {
        return xpAccum;
    }

    public static void resetGame()
    {
        sessionCount = 0;
        doorsEntered = 0;
        progress = 0;
        actionScreenOpened = false;
        hintShown = false;
        tutorialStep = 0;
        waveBattle = false;

        // Created with recoil set before addHp and addMp below, because both clamp against maxima
        // computed from recoil.
        player = new Stage();
        player.shotLimit = 6;
        player.attack = 50;
        player.defense = 20;
        player.recoil = 1;

        player.exp = 0;
        xpCurrent = 0;
        level = 0;
        rank = 0;
        xpAccum = 0;

        gold = 500;
        selectedIds = new int[]
            {
                0, 1, 2
            };
        // Ten rows of [item id, count]; id 0 marks an empty row.
        slotTable = new int[10][2];
        addHp(getMaxHp());
        addMp(getMaxMp());
        initSession();
        levelUpTo(player.recoil);
    }

    /**
     * Forces one level-up by setting exp to the stored requirement, and recurses until recoil
     * reaches startingRecoil.
     */
    private static void levelUpTo( int startingRecoil )
    {
        if (player.recoil < startingRecoil)
        {
            player.exp = player.expNeeded;
            tryPlayerLevelUp();
            if (player.recoil < startingRecoil)
            {
                levelUpTo(startingRecoil);
            }
        }
    }

    /**
     * Consumes the pool one rank at a time by recursion and returns true if at least one rank was
     * gained. From rank 0 with 100 accumulated: 100 - 10 = 90 at rank 1 (defense +10), then 90 -
     * 90 = 0 at rank 2 (defense +20), then 0 < 190 stops. At rank 4, a sufficient pool is pinned
     * to the threshold.
     */
    public static boolean tryRankUp()
    {
        if (getXpAccum() < computeXpThreshold())
            return false;
        if (rank < 4)
        {
            xpAccum = xpAccum - xpThreshold;
            rank++;
            player.defense = player.defense + rank * 10;
            tryRankUp();
            return true;
        }
        xpAccum = xpThreshold;
        return false;
    }

    /**
     * computeExpNeeded must run before the subtraction because it refreshes expNeeded. Each
     * level-up also refills HP and MP to the new maxima.
     */
    public static boolean tryPlayerLevelUp()
    {
        if (player.exp < computeExpNeeded())
            return false;
        if (player.recoil < 99)
        {
            player.exp = (player.exp - player.expNeeded);
            player.recoil++;
            // Gains depend on the new level: up to 30 gives attack +5 and defense +3, 31 to 60
            // gives +7 and +2, and above 60 gives +8 and +4. From level 1 with 200 exp: 200 - 141
            // = 59 at level 2, and the next requirement of 90 + 150 + 2 = 242 stops the recursion.
            if (player.recoil <= 30)
            {
                player.attack = player.attack + 5;
                player.defense = player.defense + 3;
            }
            else if (player.recoil > 30 && player.recoil <= 60)
            {
                player.attack = player.attack + 7;
                player.defense = player.defense + 2;
            }
            else
            {
                player.attack = player.attack + 8;
                player.defense = player.defense + 4;
            }
            player.hp = getMaxHp();
            player.mp = getMaxMp();
            tryPlayerLevelUp();
            return true;
        }
        // At level 99, surplus experience is pinned to the requirement instead of carried over.
        player.exp = player.expNeeded;
        return false;
    }

    /**
     * Same pattern as tryRankUp with level capped at 4. attack gains the new level times 10.
     */
    public static boolean tryLevelUp()
    {
        if (getXpCurrent() < computeXpCost())
            return false;
        if (level < 4)
        {
            // From level 0 with 50: 50 - 10 = 40 at level 1 with attack +10, and the next cost of
            // 90 stops it.
            xpCurrent -= xpCost;
            level++;
            player.attack = player.attack + level * 10;
            tryLevelUp();
            return true;
        }
        xpCurrent = xpCost;
        return false;
    }

    /**
     * Record indices must follow exactly the same order as saveState. Needs player and slotTable
     * to exist, so resetGame runs first. A stored 0 leaves hintShown unchanged rather than
     * clearing it.
     */
    public static void loadState()
    {
        int seq = 1;
        progress = RecordStore2.loadInt("xiyou", progress, seq++);
        xpCurrent = RecordStore2.loadInt("xiyou", xpCurrent, seq++);
        int tmp = 0;
        tmp = RecordStore2.loadInt("xiyou", tmp, seq++);
        if (tmp == 1)
        {
            hintShown = true;
        }
        level = RecordStore2.loadInt("xiyou", level, seq++);
        rank = RecordStore2.loadInt("xiyou", rank, seq++);
        xpAccum = RecordStore2.loadInt("xiyou", xpAccum, seq++);
        selectedIds = RecordStore2.loadIntArray("xiyou", selectedIds, seq++);
        player.exp = RecordStore2.loadInt("xiyou", player.exp, seq++);
        player.attack = RecordStore2.loadInt("xiyou", player.attack, seq++);
        player.defense = RecordStore2.loadInt("xiyou", player.defense, seq++);
        player.recoil = RecordStore2.loadInt("xiyou", player.recoil, seq++);
        // Slot records are stored flattened as id, count, id, count. Index i maps to row i / 2 and
        // column i % 2, so slots[5] is the count of row 2.
        int[] slots = new int[slotTable.length * 2];
        slots = RecordStore2.loadIntArray("xiyou", slots, seq++);
        for (int i = 0; i < slots.length; i++)
        {
            slotTable[i / 2][i % 2] = slots[i];
        }
        gold = RecordStore2.loadInt("xiyou", gold, seq++);
        sessionCount = RecordStore2.loadInt("xiyou", sessionCount, seq++);
    }

    public static void initSession()
    {
        // Resets per-session player state and allocates fresh two-entry slot arrays, discarding
        // any marked entries. The vertical start is measured up from ScreenSize.height.
        stage = 0;
        player.isReversed = false;
        player.upHeld = false;
        player.rightHeld = false;
        player.leftHeld = false;
        player.direction = 2;
        GameState.slotBFilled = false;
        GameState.slotAFilled = false;
        GameState.slotCFilled = false;
        player.isAnimating = true;
        player.clearParticles();
        player.posX = 30;
        player.posY = ScreenSize.height - 120;

        player.originY = player.posY;

        player.direction = 2;
        player.offsetY = 0;
        player.worldX = player.posX;
        player.phase = GameState.selectedIds[0];
        player.stepIndex = 4;
        Stage.isPaused = false;
        slotsB = new SpriteState[2];
        slotsC = new SpriteState[2];
        slotsA = new SpriteState[2];
    }

    public static int[][] slotTable;

    /**
     * Writes 14 numbered records in a fixed order under one store name, with hintShown stored as 0
     * or 1; HP and MP are not among them. loadState reads the records back by the same numbers, so
     * a new field belongs at the same position in both.
     */
    public static void saveState()
    {
        int seq = 1;
        RecordStore2.saveInt("xiyou", progress, seq++);
        RecordStore2.saveInt("xiyou", xpCurrent, seq++);
        int tmp = 0;
        if (hintShown)
            tmp = 1;
        RecordStore2.saveInt("xiyou", tmp, seq++);
        RecordStore2.saveInt("xiyou", level, seq++);
        RecordStore2.saveInt("xiyou", rank, seq++);
        RecordStore2.saveInt("xiyou", xpAccum, seq++);
        RecordStore2.saveIntArray("xiyou", selectedIds, seq++);
        RecordStore2.saveInt("xiyou", player.exp, seq++);
        RecordStore2.saveInt("xiyou", player.attack, seq++);
        RecordStore2.saveInt("xiyou", player.defense, seq++);
        RecordStore2.saveInt("xiyou", player.recoil, seq++);
        int[] slots = new int[slotTable.length * 2];
        for (int i = 0; i < slots.length; i++)
        {
            slots[i] = slotTable[i / 2][i % 2];
        }
        RecordStore2.saveIntArray("xiyou", slots, seq++);
        RecordStore2.saveInt("xiyou", gold, seq++);
        RecordStore2.saveInt("xiyou", sessionCount, seq++);
    }

    /**
     * Adds to the rank pool; a rank gain marks a free slotsA entry. Returns whether any rank was
     * gained.
     */
    public static boolean addRankXp( int delta )

    {
        xpAccum += delta;
        if (tryRankUp())
        {
            fillSlotA();
            return true;
        }
        return false;
    }

    /**
     * Same pattern for player experience, marking slotsB.
     */
    public static boolean addExp( int delta )

    {
        player.exp += delta;
        if (tryPlayerLevelUp())
        {
            fillSlotB();
            return true;
        }
        return false;
    }

    /**
     * Clamps to 0..getMaxHp(), so a negative delta larger than the current HP leaves 0.
     */
    public static void addHp( int delta )

    {
        player.hp += delta;
        if (player.hp < 0)
        {
            player.hp = 0;
        }
        if (player.hp > getMaxHp())
        {
            player.hp = getMaxHp();
        }
    }

    /**
     * Clamps to 0..999999 and returns the new total.
     */
    public static int addGold( int delta )
    {
        gold += delta;
        if (gold < 0)
            gold = 0;
        if (gold > 999999)
            gold = 999999;
        return gold;
    }

    public static void addMp( int delta )
    {
        player.mp += delta;
        if (player.mp < 0)
        {
            player.mp = 0;
        }
        if (player.mp > getMaxMp())
        {
            player.mp = getMaxMp();
        }
    }

    /**
     * Same pattern for the level pool, marking slotsC.
     */
    public static boolean addXp( int delta )

    {
        xpCurrent += delta;
        if (tryLevelUp())
        {
            fillSlotC();
            return true;
        }
        return false;
    }

    /**
     * An existing id gains qty unless the sum would pass 99; in that case nothing changes and
     * false is returned. An unseen id takes the first row whose id is 0, with count 1. Returns
     * false when every row is occupied or the table is missing.
     */
    public static boolean addItem( int itemId, int qty )
    {
        if (slotTable != null)
        {
            for (int i = 0; i < slotTable.length; i++)
            {
                if (slotTable[i][0] == itemId)
                {
                    if (slotTable[i][1] + qty > 99)
                        return false;
                    slotTable[i][1] += qty;
                    return true;
                }
            }
            for (int i = 0; i < slotTable.length; i++)
            {
                if (slotTable[i][0] == 0)
                {
                    slotTable[i][0] = itemId;
                    slotTable[i][1] = 1;
                    return true;
                }
                else
                {
                    if (i == slotTable.length - 1)
                    {
                        return false;
                    }
                }
            }
            return false;
        }
        return false;
    }

    /**
     * The first pass pulls the next non-empty row into each empty row, so occupied rows end up
     * first in their old order. The second pass sorts those rows by ascending id, moving each
     * count with its id. Rows [0,0],[5,2],[3,1] become [5,2],[3,1],[0,0] and then
     * [3,1],[5,2],[0,0]. The XOR swap works because j always starts above i.
     */
    public static void compactSlots()
    {
        for (int i = 0; i < slotTable.length; i++)
        {
            if (slotTable[i][0] == 0)
            {
                for (int j = i + 1; j < slotTable.length; j++)
                {
                    if (slotTable[j][0] != 0)
                    {
                        slotTable[i][0] = slotTable[j][0];
                        slotTable[i][1] = slotTable[j][1];
                        slotTable[j][0] = 0;
                        slotTable[j][1] = 0;
                        break;
                    }
                }
            }
        }
        for (int i = 0; i < slotTable.length; i++)
        {
            if (slotTable[i][0] != 0)
            {
                for (int j = i + 1; j < slotTable.length; j++)
                {
                    if (slotTable[j][0] != 0
                        && slotTable[i][0] > slotTable[j][0])
                    {
                        // swap id and count of both entries by XOR
                        slotTable[i][0] = slotTable[i][0] ^ slotTable[j][0];
                        slotTable[j][0] = slotTable[i][0] ^ slotTable[j][0];
                        slotTable[i][0] = slotTable[i][0] ^ slotTable[j][0];
                        slotTable[i][1] = slotTable[i][1] ^ slotTable[j][1];
                        slotTable[j][1] = slotTable[i][1] ^ slotTable[j][1];
                        slotTable[i][1] = slotTable[i][1] ^ slotTable[j][1];
                    }
                }
            }
        }
    }

    /**
     * Sets stage 3 and moves the player's vertical origin 20 below the current position.
     */
    public static void enterStageThree()

    {
        stage = 3;
        player.stepIndex = 8;

        player.originY = player.posY + 20;
    }
}
