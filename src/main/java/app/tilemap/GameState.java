/*
 * Holds the game's scene bookkeeping as static fields on an lcdui Canvas subclass, with byte codes
 * for each named scene and flags for running, paused and redraw state. A static initializer sets
 * the starting values once, when the class loads. The canvas itself paints nothing, so the static
 * state is the whole of the class.
 */
package app.tilemap;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class GameState extends Canvas
{
    /**
     * Current scene code, meant to be compared with the SCENE_ constants. Several constants share
     * one value: 0 for NONE, INTRO and BLANK, and 3 for SAVE, TEAM, FORGE and TRADE. Equal codes
     * cannot be told apart, and a switch cannot list two such names as separate cases.
     */
    public static byte sceneId;
    public static final byte SCENE_NONE = 0;
    public static final byte SCENE_INTRO = 0;
    public static final byte SCENE_TITLE = 33;
    public static final byte SCENE_LOAD = 36;
    public static final byte SCENE_LOGIN = 1;
    public static final byte SCENE_SAVE = 3;
    public static final byte SCENE_CHAT = 2;
    public static final byte SCENE_TEAM = 3;
    public static final byte SCENE_SHOP = 5;
    public static final byte SCENE_FORGE = 3;
    public static final byte SCENE_GACHA = 4;
    public static final byte SCENE_RANK = 2;
    public static final byte SCENE_ACHIEVE = 23;
    public static final byte SCENE_SKILL = 4;
    public static final byte SCENE_OPTIONS = 6;
    public static final byte SCENE_MAIL = 7;
    public static final byte SCENE_PAY = 8;
    public static final byte SCENE_SPLASH = 1;
    public static final byte SCENE_MENU = 1;
    public static final byte SCENE_CAMP = 20;
    public static final byte SCENE_PVP = 22;
    public static final byte SCENE_BOSS = 23;
    public static final byte SCENE_RAID = 11;
    public static final byte SCENE_QUEST = 24;
    public static final byte SCENE_TRADE = 3;
    public static final byte SCENE_BATTLE = 2;
    public static final byte SCENE_INVENTORY = 6;
    public static final byte SCENE_SETTINGS = 7;
    public static final byte SCENE_EVENT = 5;
    public static final byte SCENE_HELP = 5;
    public static final byte SCENE_NOTICE = 9;
    public static final byte SCENE_FRIENDS = 24;
    public static final byte SCENE_ARENA = 17;
    public static final byte SCENE_DUNGEON = 10;
    public static final byte SCENE_TOWER = 12;
    public static final byte SCENE_CREDITS = 16;
    public static final byte SCENE_MAP = 40;
    public static final byte SCENE_EXIT = 27;
    public static final byte SCENE_BLANK = 0;
    public static final byte SCENE_ITEM = 4;

    public static boolean paused;
    public static int sceneCounter;

    public static long frameTick;
    public static boolean running;
    public static boolean dirty;
    public static int sceneState;
    public static int lastScene;

    /**
     * Runs once at class load, before any instance or static access. The scene starts at
     * SCENE_NONE (0) with running true and paused false.
     */
    static 
    {
        paused = false;
        sceneState = 0;
        sceneId = SCENE_NONE;
        running = true;
        sceneCounter = 0;
        frameTick = 40L;
        lastScene = 0;
    }

    protected void paint(Graphics g) { }
}
