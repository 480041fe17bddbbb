/*
 * Runs one side-scrolling battle scene. loadImages is called repeatedly and prepares one resource
 * group per call until everything is ready. After that, paint draws the background, the HUD, the
 * depth-sorted enemies, player and drops, then the door and the gold counter, while update watches
 * for a cleared wave. Key handlers set movement and attack flags on GameState.player. Hits between
 * the player's and enemies' boxes deal damage both ways, and enemies that finish are replaced in
 * their slot. Drops land when an enemy raises dropPending and pay out XP, rank XP or gold when
 * walked over. Entering the opened door replaces this screen with the next scene.
 */
package app.ui;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import core.SoundManager;
import app.core.BaseScreen;
import app.core.ScreenManager;
import app.core.ScreenSize;
import app.tilemap.GraphicsUtil;

public class BattleScene extends BaseScreen {
    /**
     * Values written to GameState.player.stepIndex. Movement and attack keys are ignored while the
     * player is in STATE_ATTACK or STATE_HURT, and onKeyReleased writes state 4 once no direction
     * is held.
     */
    private static final byte STATE_WALK = 5;
    private static final byte STATE_ATTACK = 6;
    private static final byte STATE_HURT = 9;
    /**
     * Frames a drop may lie on the ground, counted in its offsetY, before it vanishes uncollected.
     * The blink formula in drawDropItem stays free of division by zero up to this limit.
     */
    private static final int DROP_LIFETIME = 500;
    /**
     * Divisor and window width of the drop blink formula in drawDropItem.
     */
    private static final int NO_DROP_THRESHOLD_10 = 10;

    /**
     * Renders the player through render and also holds the combo counters pad1, pad2, pad3 and
     * reserved that handlePlayerAttack advances.
     */
    PlayerSprite hud;
    /**
     * Enemy slots. chooseEnemyKinds sizes this array to 1, 3 or 5, and dropItems and layerOrder
     * are sized from it.
     */
    PlayerView[] enemies;
    /**
     * Kinds allowed in this scene. Each value indexes enemyImages, and refills pick from this list
     * at random.
     */
    int[] enemyKinds = null;
    Image[][] dajiFrames;
    Image[] atkNumImages;
    Image[] starImages;
    /**
     * Frames per enemy kind, indexed by the KIND_ constants. Only kinds listed in enemyKinds are
     * loaded, and the other entries stay null.
     */
    Image[] enemyImages[];
    Image[] atkEffects;
    Image[] enemyHeads;
    Image[] enemySlotImages;

    private Image[] scoreImages;
    Image numberImage;
    Image[] dropWordImages;
    private Image[] dropKindImages;
    private Image[] smokeFrames;

    private Image[] npcFrames;
    private Image[] doorFrames;
    /**
     * Reuses SpriteState fields: isFlipped marks the door as shown, height indexes frameSequence,
     * and offsetY is the frame-delay counter.
     */
    SpriteState door;

    Image menuImage;
    Image[] slotImages;
    Image[] slotFrames;
    Image[] pauseWordImages;
    Image[] itemIcons;

    Vector pendingQueue;
    /**
     * One drop slot per enemy slot. In each SpriteState, isFlipped marks the slot active,
     * isVisible means collected, and speedY is the type (0 XP, 1 rank XP, 2 gold). Also, x is the
     * amount, offsetY a timer, height the blink frame, scale the bounce speed, radius the ground y
     * and frameTimers the pickup box.
     */
    SpriteState dropItems[];
    /**
     * False once no drop slot is active, which lets drawDropItem return at once.
     */
    private boolean dropActive;

    private static final byte ENEMY_TYPE_COUNT = 4;

    /**
     * Enemy kinds. Each value indexes enemyImages and selects the resource folder kindN.
     */
    private static final byte KIND_LASER = 0;
    private static final byte KIND_PROJECTILE = 1;
    private static final byte KIND_MELEE = 2;
    private static final byte KIND_SPECIAL = 3;

    /**
     * Door animation order. updateDoor loops back to index 5 after the last entry, so frames 0 to
     * 4 play once as the opening and 5 to 12 repeat.
     */
    int[] frameSequence = new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12};
    /**
     * One entry per enemy slot, one for the player and one per drop slot; with 3 enemies that is 7
     * entries. Field width holds the depth y and count the original index.
     */
    Size[] layerOrder;
    ScrollingBackground background;
    /**
     * Frame pair index (0 or 1) and tick counter for the figure drawn at the door.
     */
    private byte animFrame;
    private byte animTick;
    /**
     * Frames the enemy HP bar has stayed up since the last hit; drawHpBar hides the bar after 100.
     */
    private byte hpBarTimer;
    /**
     * The HP bar data (head index, HP, max HP) are copied from whichever enemy last hit or was hit
     * by the player.
     */
    private int headIndex;
    private int curHp = 0;
    private int maxHp = 0;
    private boolean hpBarVisible;
    /**
     * Grows by one each frame while the shown gold rolls, and returns to 0 once it matches.
     */
    private int scoreStep;
    private boolean stageCleared;
    /**
     * Starts at enemies.length and grows with each refill in updateEnemy. In normal mode the door
     * needs 6; in waveBattle mode the wave ends at maxEnemiesThisWave.
     */
    private int enemiesSpawned;
    private int maxEnemiesThisWave;

    /**
     * Sets the world width before loadImages places the door at that x, and before drawBackground
     * clamps the camera to it.
     */
    public BattleScene() {
        super(100);
        GameState.initSession();
        Stage.worldWidth = 720;
    }

    /**
     * Does one loading step per call and returns true while more work remains, so the caller keeps
     * calling; false means the scene is ready. The order matters: atkNumImages and starImages must
     * exist before hud is built, and smokeFrames and dajiFrames before the enemies.
     * chooseEnemyKinds must allocate enemies before its length is read.
     */
    public boolean loadImages() {
        if (npcFrames == null) {
            npcFrames = GraphicsUtil.loadImageSeries(3, 0, "/res/drawnpc/", ".png");
            return true;
        }
        if (doorFrames == null) {
            doorFrames = GraphicsUtil.loadImageSeries(13, 0, "/res/drawdoor/", ".png");
            return true;
        }
        if (door == null) {
            door = new SpriteState();
            // The door sits at the right edge of the world, 10 pixels above the screen bottom.
            door.screenX = Stage.worldWidth;
            door.screenY = ScreenSize.height - 10;
            return true;
        }
        if (scoreImages == null) {
            scoreImages = GraphicsUtil.loadImageSeries(2, 0, "/res/alluse/score", ".png");
            return true;
        }
        if (numberImage == null) {
            numberImage = GraphicsUtil.loadImage("/res/dropitem/number.png");
            dropWordImages = GraphicsUtil.loadImageSeries(3, 0, "/res/dropitem/word", ".png");
            return true;
        }
        if (dropKindImages == null) {
            dropKindImages = GraphicsUtil.loadImageSeries(6, 0, "/res/dropitem/kind", ".png");
            return true;
        }
        if (starImages == null) {
            starImages = GraphicsUtil.loadImageSeries(9, 0, "/res/alluse/star/", ".png");
            return true;
        }
        if (atkNumImages == null) {
            atkNumImages = GraphicsUtil.loadImageSeries(1, 0, "/res/battle/atknum", ".png");
            return true;
        }
        if (dajiFrames == null) {
            dajiFrames = new Image[2][];
            dajiFrames[0] = GraphicsUtil.loadImageSeries(3, 0, "/res/battle/daji0/", ".png");
            dajiFrames[1] = GraphicsUtil.loadImageSeries(5, 0, "/res/battle/daji1/", ".png");
            return true;
        }
        if (smokeFrames == null) {
            smokeFrames = GraphicsUtil.loadImageSeries(4, 0, "/res/battle/smoke/", ".png");
            return true;
        }
        if (slotFrames == null) {
            slotFrames = GraphicsUtil.loadImageSeries(2, 0, "/res/battle/slot/kuang", ".png");
            return true;
        }
        if (pauseWordImages == null) {
            pauseWordImages = GraphicsUtil.loadImageSeries(5, 0, "/res/battle/pauseword/", ".png");
            itemIcons = GraphicsUtil.loadImageSeries(5, 0, "/res/battle/itemicon/", ".png");
            return true;
        }
        if (hud == null) {
            hud = new PlayerSprite(atkNumImages, starImages);
            return true;
        }
        if (enemySlotImages == null) {
            enemySlotImages = GraphicsUtil.loadImageSeries(2, 0, "/res/battle/slot/enemyslot", ".png");
            return true;
        }
        if (slotImages == null) {
            slotImages = GraphicsUtil.loadImageSeries(4, 0, "/res/battle/slot/", ".png");
            return true;
        }
        if (menuImage == null) {
            menuImage = GraphicsUtil.loadImage("/res/battle/slot/menu.png");
            return true;
        }
        if (background == null) {
            // A negative session count is treated as 0, so the modulo always picks background
            // variant 0 or 1.
            int sessionSafe = GameState.sessionCount < 0 ? 0 : GameState.sessionCount;
            background = new ScrollingBackground(sessionSafe % 2);
            return true;
        }
        if (enemyImages == null) {
            // Besides returning the kinds, this call allocates the enemies array, which the next
            // line and dropItems depend on.
            enemyKinds = chooseEnemyKinds();
            enemiesSpawned = enemies.length;
            if (GameState.waveBattle) {
                // maxEnemiesThisWave is only set in waveBattle mode; it stays 0 otherwise and is
                // only read together with waveBattle.
                maxEnemiesThisWave = (GameState.sessionCount != 1 && GameState.sessionCount != 0) ? 8 : 1;
            }
            enemyImages = new Image[ENEMY_TYPE_COUNT][];
            // Each enemy slot can hold one uncollected drop at a time.
            dropItems = new SpriteState[enemies.length];
            // A kind listed more than once is loaded only once, thanks to the null checks.
            for (int i = 0; i < enemyKinds.length; i++) {
                switch (enemyKinds[i]) {
                    case KIND_LASER:
                        if (enemyImages[KIND_LASER] == null) {
                            enemyImages[KIND_LASER] = GraphicsUtil.loadImageSeries(5, 0, "/res/battle/enemy/kind0/", ".png");
                        }
                        break;
                    case KIND_PROJECTILE:
                        if (enemyImages[KIND_PROJECTILE] == null) {
                            enemyImages[KIND_PROJECTILE] = GraphicsUtil.loadImageSeries(8, 0, "/res/battle/enemy/kind1/", ".png");
                        }
                        break;
                    case KIND_MELEE:
                        if (enemyImages[KIND_MELEE] == null) {
                            enemyImages[KIND_MELEE] = GraphicsUtil.loadImageSeries(5, 0, "/res/battle/enemy/kind2/", ".png");
                        }
                        break;
                    case KIND_SPECIAL:
                        // The attack-effect frames are loaded only for KIND_SPECIAL; otherwise
                        // atkEffects stays null when passed to PlayerView.
                        if (atkEffects == null) {
                            atkEffects = GraphicsUtil.loadImageSeries(4, 0, "/res/battle/enemy/kind3/atkeffect/", ".png");
                        }
                        if (enemyImages[KIND_SPECIAL] == null) {
                            enemyImages[KIND_SPECIAL] = GraphicsUtil.loadImageSeries(8, 1, "/res/battle/enemy/kind3/", ".png");
                        }
                        break;
                }
            }
            // Loads one head image per enemy type (4), indexed later by the enemy's mode in
            // drawHpBar.
            enemyHeads = GraphicsUtil.loadImageSeries(enemyImages.length, 0, "/res/battle/enemy/enemyhead/head", ".png");
            // All starting slots share one randomly chosen kind; only later refills pick a kind
            // per slot.
            int enemyKind = enemyKinds[GraphicsUtil.randomInRange(0, enemyKinds.length - 1)];
            for (int i = 0; i < enemies.length; i++) {
                enemies[i] = new PlayerView(enemyKind, enemyImages[enemyKind], smokeFrames, dajiFrames, atkNumImages, starImages, atkEffects);
            }
            return true;
        }
        if (layerOrder == null) {
            // Two entries per enemy (the enemy and its drop slot) plus one for the player.
            layerOrder = new Size[enemies.length * 2 + 1];
        }
        // Keeps reporting more work until the loading view says it has finished.
        if (!LoadingView.loadFinished) {
            return true;
        }
        SoundManager.playMusic("/res/mid/2.mid", -1);
        // On the first battle of a session no door has been entered yet, so a LevelUpScreen is
        // pushed over this scene.
        if (GameState.doorsEntered == 0) {
            ScreenManager.setScreen(new LevelUpScreen(this.starImages, false, true));
        }

        return false;
    }

    /**
     * Example with a 240-wide screen and worldWidth 720: player x 500 gives shift 380, player x
     * 650 is clamped to 480 and player x 100 to 0.
     */
    private void drawBackground(Graphics g) {
        GraphicsUtil.resetClip(g);
        // Keep the camera centred on the player while clamping to the stage edges
        if (GameState.player.worldX > ScreenSize.width / 2
                && GameState.player.worldX < Stage.worldWidth - ScreenSize.width / 2) {
            Stage.cameraShift = GameState.player.worldX - ScreenSize.width / 2;
        } else {
            if (GameState.player.worldX > ScreenSize.width / 2) {
                Stage.cameraShift = Stage.worldWidth - ScreenSize.width;
            } else {
                Stage.cameraShift = 0;
            }
        }
        // Set by a critical hit. shakeOffsetX steps 0, -1, then wraps to 0, and shakeCycles counts the
        // wraps; after the third wrap the effect ends. shakeOffsetX is handed to the background draw.
        if (Stage.isShaking) {
            Stage.shakeOffsetX--;
            if (Stage.shakeOffsetX < -1) {
                Stage.shakeOffsetX = 0;
                Stage.shakeCycles++;
            }
            if (Stage.shakeCycles > 2) {
                Stage.shakeCycles = 0;
                Stage.shakeOffsetX = 0;
                Stage.isShaking = false;
            }
        }
        background.draw(g, Stage.cameraShift, ScreenSize.height, Stage.shakeOffsetX, Stage.shakeOffsetY);
    }

    /**
     * Draws frame 0 or 1 plus frame 2, which bobs between y - 5 and y - 3. animTick runs 0 to 3,
     * so the pose changes every fourth call.
     */
    private void drawDoorNpc(Graphics g, int x, int y) {
        g.drawImage(npcFrames[animFrame], x, y, Graphics.HCENTER | Graphics.VCENTER);
        g.drawImage(npcFrames[2], x, y + animFrame * 2 - 5, Graphics.HCENTER | Graphics.BOTTOM);
        if (animTick > 2) {
            animFrame++;
            if (animFrame > 1) {
                animFrame = 0;
            }
            animTick = 0;
            return;
        }
        animTick++;
    }

    /**
     * Handles two phases of a drop. On the ground (isVisible false) it bounces, blinks, can be
     * picked up and times out. Once collected, its word and "*amount" float above the player for
     * 16 frames, and then the amount is credited.
     */
    private void drawDropItem(Graphics g, int i) {
        if (!dropActive) {
            return;
        }
        g.setColor(1841690);
        if (dropItems[i] == null || !dropItems[i].isFlipped) {
            return;
        }
        if (dropItems[i].isVisible) {
            // When the previous slot is also active, the label is raised by lineHeight times the
            // slot index so stacked labels do not overlap.
            int stackOffset = 0;
            int lineHeight = numberImage.getHeight() + 10;
            if (i != 0 && dropItems[i - 1] != null && dropItems[i - 1].isFlipped) {
                stackOffset = -lineHeight * i;
            }
            g.drawImage(dropWordImages[dropItems[i].speedY], GameState.player.posX,
                    GameState.player.posY - Stage.playerHeight - lineHeight + stackOffset, Graphics.HCENTER | Graphics.BOTTOM);
            // The glyph width is numberImage width / 11. The text is centred on the player by
            // subtracting half of length times glyph width.
            GraphicsUtil.drawDigitString(g, this.numberImage,
                    GameState.player.posX - ("*" + String.valueOf(dropItems[i].x)).length() * numberImage.getWidth() / 11 / 2,
                    GameState.player.posY - lineHeight - Stage.playerHeight + stackOffset, numberImage.getWidth() / 11, numberImage.getHeight(),
                    0, "*" + String.valueOf(dropItems[i].x));
            // offsetY was reset to 0 on pickup, so the credit happens on the 16th frame, and only
            // once because isFlipped is then cleared.
            dropItems[i].offsetY++;
            if (dropItems[i].offsetY > 15) {
                dropItems[i].isFlipped = false;
                if (dropItems[i].speedY == 0) {
                    GameState.addXp(dropItems[i].x);
                } else if (dropItems[i].speedY == 1) {
                    GameState.addRankXp(dropItems[i].x);
                } else if (dropItems[i].speedY == 2) {
                    GameState.addGold(dropItems[i].x);
                }
            }
            GraphicsUtil.resetClip(g);
        } else if (!dropItems[i].isVisible) {
            // Each drop type has two images, at speedY * 2 and speedY * 2 + 1, and height toggles
            // between them to blink.
            g.drawImage(dropKindImages[dropItems[i].speedY * 2 + dropItems[i].height], 
                    dropItems[i].screenX - Stage.cameraShift, dropItems[i].screenY, Graphics.HCENTER | Graphics.BOTTOM);
            // Stores the pickup box in screen coordinates as {x, y, w, h}, the layout boxesOverlap
            // expects.
            dropItems[i].frameTimers[0] = dropItems[i].screenX - Stage.cameraShift - dropKindImages[dropItems[i].speedY * 2 + dropItems[i].height].getWidth() / 2;
            dropItems[i].frameTimers[1] = dropItems[i].screenY - dropKindImages[dropItems[i].speedY * 2 + dropItems[i].height].getHeight();
            dropItems[i].frameTimers[2] = dropKindImages[dropItems[i].speedY * 2 + dropItems[i].height].getWidth();
            dropItems[i].frameTimers[3] = dropKindImages[dropItems[i].speedY * 2 + dropItems[i].height].getHeight();
            if (!Stage.isPaused && GameState.stage < 2) {
                // Bounce: screenY moves by scale, which starts at 5 and decreases each frame. The
                // drop therefore rises, slows, then falls faster until it passes radius and is
                // snapped to the ground.
                if (dropItems[i].isSelected) {
                    dropItems[i].screenY -= dropItems[i].scale;
                    dropItems[i].scale--;
                    if (dropItems[i].screenY > dropItems[i].radius) {
                        dropItems[i].screenY = dropItems[i].radius;
                        dropItems[i].isSelected = false;
                    }
                }
                if (!Stage.isPaused && GameState.stage < 2) {
                    dropItems[i].offsetY++;
                }
                // Blink faster the longer the drop lies on the ground
                if (dropItems[i].offsetY % (51 - dropItems[i].offsetY / NO_DROP_THRESHOLD_10) > 51 - dropItems[i].offsetY / NO_DROP_THRESHOLD_10 - NO_DROP_THRESHOLD_10) {
                    dropItems[i].frame = true;
                }
                // A blink lasts two frames: height goes 0 to 1, then passes 1, wraps to 0 and
                // clears the flag.
                if (dropItems[i].frame) {
                    dropItems[i].height++;
                    if (dropItems[i].height > 1) {
                        dropItems[i].height = 0;
                        dropItems[i].frame = false;
                    }
                }
            }
            // The expired drop is dropped from the scene. dropActive is cleared only when the scan
            // reaches the last slot without meeting another active drop.
            if (dropItems[i].offsetY > DROP_LIFETIME) {
                dropItems[i].offsetY = 0;
                dropItems[i].isFlipped = false;
                for (int j = 0; j < dropItems.length; j++) {
                    if (i != j && dropItems[j] != null && dropItems[j].isFlipped) {
                        break;
                    }
                    if (j == dropItems.length - 1) {
                        dropActive = false;
                    }
                }
            }
        }
        // Pickup needs the player's depth within 5 of the drop's ground y and an overlap of the
        // player's box with the drop box. Resetting offsetY starts the 16-frame label.
        if (!dropItems[i].isVisible && Math.abs(GameState.player.posY + GameState.player.offsetY - dropItems[i].screenY) <= 5
                && boxesOverlap(GameState.player.hitRect2, dropItems[i].frameTimers)) {
            dropItems[i].offsetY = 0;
            dropItems[i].isVisible = true;
        }
    }

    private void updateDoor(Graphics g, int x, int y) {
        // An open door is drawn at its world x minus the camera shift, minus one door width, with
        // the figure above it.
        if (door.isFlipped) {
            g.drawImage(doorFrames[frameSequence[door.height]], door.screenX - Stage.cameraShift - doorFrames[0].getWidth(), door.screenY - 80, Graphics.HCENTER | Graphics.BOTTOM);
            drawDoorNpc(g, door.screenX - Stage.cameraShift - doorFrames[0].getWidth(), door.screenY - 80 - doorFrames[0].getHeight());
        }
        if (!door.isFlipped) {
            // The door appears in normal mode after 6 spawns, or in waveBattle mode once the wave
            // is cleared. It also has to be inside the visible range measured from the screen
            // centre.
            if (((!GameState.waveBattle && enemiesSpawned >= 6) || (GameState.waveBattle && this.stageCleared))
                    && door.screenX - Stage.cameraShift - ScreenSize.width / 2 <= ScreenSize.width
                    && door.screenX - Stage.cameraShift - ScreenSize.width / 2 >= 0) {
                door.isFlipped = true;
                door.speedY = 0;
            }
            return;
        }
        // Pausing freezes the door animation but not its drawing.
        if (Stage.isPaused) {
            return;
        }
        // offsetY counts 0, 1, 2, so the door advances one frame every third call.
        if (door.offsetY > 1) {
            door.height++;
            if (door.height > frameSequence.length - 1) {
                door.height = 5;
            }
            door.offsetY = 0;
        } else {
            door.offsetY++;
        }
    }

    /**
     * Sizes the enemies array and returns the kinds for this scene. In normal mode there are 3
     * slots. In waveBattle mode there is 1 slot in sessions 0 and 1, otherwise 5. Sessions 3 and
     * above reuse the session 1 list in normal mode.
     */
    private int[] chooseEnemyKinds() {
        if (GameState.waveBattle) {
            if (GameState.sessionCount == 0 || GameState.sessionCount == 1) {
                enemies = new PlayerView[1];
            } else {
                enemies = new PlayerView[5];
            }
        } else {
            enemies = new PlayerView[3];
        }

        if (GameState.sessionCount == 0) {
            if (!GameState.waveBattle) {
                return new int[]{KIND_LASER, KIND_MELEE};
            }
            return new int[]{KIND_PROJECTILE};
        }
        if (GameState.sessionCount == 1) {
            if (!GameState.waveBattle) {
                return new int[]{KIND_LASER, KIND_PROJECTILE, KIND_MELEE};
            }
            return new int[]{KIND_SPECIAL};
        }
        if (GameState.sessionCount == 2) {
            if (!GameState.waveBattle) {
                return new int[]{KIND_LASER, KIND_PROJECTILE, KIND_MELEE, KIND_SPECIAL};
            }
            return new int[]{KIND_PROJECTILE};
        }
        if (!GameState.waveBattle) {
            return new int[]{KIND_LASER, KIND_PROJECTILE, KIND_MELEE};
        }
        return new int[]{KIND_SPECIAL};
    }

    /**
     * Rectangles are {x, y, w, h}. Touching edges count as overlap, because only strict gaps
     * reject: x2 equal to x1 + w1 still returns true.
     */
    public final boolean rectsOverlap(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        if (y2 + h2 < y1 || y2 > y1 + h1 || x2 + w2 < x1 || x2 > x1 + w1) {
            return false;
        }
        return true;
    }

    /**
     * Both arrays must have at least four entries in {x, y, w, h} order.
     */
    public final boolean boxesOverlap(int[] a, int[] b) {
        return rectsOverlap(a[0], a[1], a[2], a[3], b[0], b[1], b[2], b[3]);
    }

    /**
     * Keys are ignored while paused or in stage 2 and above. Stage 0 always accepts keys; stage 1
     * accepts them only while MP is not negative.
     */
    public void onKey(int keyCode) {
        if (Stage.isPaused || GameState.stage >= 2) {
            return;
        }
        if (GameState.stage != 0 && (GameState.stage != 1 || GameState.getMp() < 0)) {
            return;
        }
        switch (keyCode) {
            // The paired codes act alike. A direction key puts the player in STATE_WALK and sets
            // its held flag, but only when the player is alive and not attacking or hurt;
            // otherwise the switch falls to break.
            case 8:
            case 12:
                if (!GameState.player.isDead && GameState.player.stepIndex != STATE_ATTACK && GameState.player.stepIndex != STATE_HURT) {
                    GameState.player.stepIndex = STATE_WALK;
                    GameState.player.isReversed = true;
                    GameState.player.upHeld = false;
                    return;
                }
                break;
            case 2:
            case 11:
                if (!GameState.player.isDead && GameState.player.stepIndex != STATE_ATTACK && GameState.player.stepIndex != STATE_HURT) {
                    GameState.player.stepIndex = STATE_WALK;
                    GameState.player.upHeld = true;
                    GameState.player.isReversed = false;
                    return;
                }
                break;
            case 4:
            case 13:
                if (!GameState.player.isDead && GameState.player.stepIndex != STATE_ATTACK && GameState.player.stepIndex != STATE_HURT) {
                    GameState.player.stepIndex = STATE_WALK;
                    GameState.player.direction = 3;
                    GameState.player.leftHeld = true;
                    GameState.player.rightHeld = false;
                    // Only stage 0 walking spawns smoke.
                    if (GameState.stage == 0) {
                        hud.spawnSmoke();
                    }
                    return;
                }
                break;
            case 6:
            case 14:
                if (!GameState.player.isDead && GameState.player.stepIndex != STATE_ATTACK && GameState.player.stepIndex != STATE_HURT) {
                    GameState.player.stepIndex = STATE_WALK;
                    GameState.player.direction = 2;
                    GameState.player.leftHeld = false;
                    GameState.player.rightHeld = true;
                    if (GameState.stage == 0) {
                        hud.spawnSmoke();
                    }
                    return;
                }
                break;
            case 5:
            case 20:
                // Entering the open door moves on to the next stage
                if (!GameState.player.isDead && door.isFlipped && doorFrames != null && door.height >= 2) {
                    int doorX = door.screenX - Stage.cameraShift - doorFrames[0].getWidth();
                    if (Math.abs(doorX - GameState.player.posX) <= Stage.itemWidth / 2
                            && Math.abs(door.screenY - 80 - GameState.player.posY) <= 50) {
                        // Each door entry in normal mode counts a scene in doorsEntered. When it
                        // reaches sessionCount + 3 (for example 4 entries in session 1), the next
                        // scene runs in waveBattle mode. After that scene the door leads to
                        // GameScreen, or to credits past session 3.
                        if (!GameState.waveBattle && GameState.doorsEntered < GameState.sessionCount + 3) {
                            GameState.doorsEntered++;
                            if (GameState.doorsEntered == GameState.sessionCount + 3) {
                                GameState.waveBattle = true;
                            }
                            ScreenManager.replaceScreen(new BattleScene());
                        } else if (GameState.sessionCount <= 3) {
                            ScreenManager.replaceScreen(new GameScreen());
                        } else {
                            ScreenManager.replaceScreen(new CreditsScreen());
                        }
                        return;
                    }
                }
                // Without a door to enter, this key starts the STATE_ATTACK action and resets the
                // hud state.
                if (!GameState.player.isDead && GameState.player.stepIndex != STATE_ATTACK && GameState.player.stepIndex != STATE_HURT) {
                    GameState.player.stepIndex = STATE_ATTACK;
                    hud.resetState();
                    return;
                }
                break;
            case 17:
                // The menu opens only while the player is alive, animating, in stage 0 or 1, and
                // not mid-attack; it is handed the frames it draws.
                if (!GameState.player.isDead && GameState.player.isAnimating && GameState.stage < 2 && GameState.player.stepIndex != STATE_ATTACK) {
                    ScreenManager.setScreen(new GameMenu(this.slotFrames, this.pauseWordImages, this.itemIcons, hud.attackFrames));
                }
                break;
        }
    }

    /**
     * Clears the released key's held flag. Once no direction is held and the player is free
     * (alive, animating, not attacking or hurt, stage below 2), stepIndex falls back to 4.
     */
    public void onKeyReleased(int keyCode) {
        switch (keyCode) {
            case 8:
            case 12:
                GameState.player.isReversed = false;
                break;
            case 2:
            case 11:
                GameState.player.upHeld = false;
                break;
            case 4:
            case 13:
                GameState.player.leftHeld = false;
                break;
            case 6:
            case 14:
                GameState.player.rightHeld = false;
                break;
        }
        if (GameState.player.isReversed || GameState.player.upHeld || GameState.player.leftHeld || GameState.player.rightHeld
                || GameState.player.stepIndex == STATE_ATTACK || GameState.player.stepIndex == STATE_HURT || GameState.player.isDead
                || !GameState.player.isAnimating || GameState.stage >= 2) {
            return;
        }
        GameState.player.stepIndex = 4;
    }

    /**
     * Fills each entry's depth, then selection-sorts and draws in one pass. After the inner loop,
     * position i holds the smallest remaining depth and is drawn at once. While paused the sort is
     * skipped, and because count is reset to the index every frame, layers draw in slot order.
     */
    private void drawSortedLayers(Graphics g) {
        for (int i = 0; i < layerOrder.length; i++) {
            if (layerOrder[i] == null) {
                layerOrder[i] = new Size();
            }
            if (i < enemies.length) {
                layerOrder[i].width = enemies[i].stage.posY;
            } else if (i == enemies.length) {
                // The player's depth varies by stage: stage 2 and above use originY + 40, and
                // stage 1 uses posY plus offsetY. In stage 0, originY is used during a phase 2
                // attack and posY otherwise.
                int depthY = GameState.player.posY;
                if (GameState.stage > 0) {
                    if (GameState.stage > 1) {
                        depthY = GameState.player.originY + 40;
                    } else {
                        depthY = GameState.player.posY + GameState.player.offsetY;
                    }
                } else if (GameState.player.phase == 2 && GameState.player.stepIndex == STATE_ATTACK) {
                    depthY = GameState.player.originY;
                }
                layerOrder[i].width = depthY;
            } else if (dropItems[i - enemies.length - 1] != null && dropItems[i - enemies.length - 1].isFlipped) {
                if (!dropItems[i - (enemies.length + 1)].isVisible) {
                    layerOrder[i].width = dropItems[i - enemies.length - 1].screenY;
                } else {
                    layerOrder[i].width = GameState.player.posY;
                }
            } else {
                layerOrder[i].width = 0;
            }
            
            layerOrder[i].count = i;
        }

        // Sort by depth so that sprites lower on screen are drawn last
        for (int i = 0; i < layerOrder.length; i++) {
            if (!Stage.isPaused) {
                for (int j = i + 1; j < layerOrder.length; j++) {
                    if (layerOrder[i].width > layerOrder[j].width) {
                        // XOR swap of depth and index. It is valid because j is always greater
                        // than i, so the two entries are distinct objects.
                        layerOrder[i].width = layerOrder[i].width ^ layerOrder[j].width;
                        layerOrder[j].width = layerOrder[i].width ^ layerOrder[j].width;
                        layerOrder[i].width = layerOrder[i].width ^ layerOrder[j].width;
                        layerOrder[i].count = layerOrder[i].count ^ layerOrder[j].count;
                        layerOrder[j].count = layerOrder[i].count ^ layerOrder[j].count;
                        layerOrder[i].count = layerOrder[i].count ^ layerOrder[j].count;
                    }
                }
            }
            if (layerOrder[i].count == enemies.length) {
                handlePlayerAttack(g);
                continue;
            }
            if (layerOrder[i].count > enemies.length) {
                drawDropItem(g, layerOrder[i].count - (enemies.length + 1));
                
                continue;
            }
            updateEnemy(g, layerOrder[i].count);
            enemies[layerOrder[i].count].stage.drawScorePopups(g, this.atkNumImages, true);
        }
        // Combo particles are drawn after all layers so they stay on top.
        if (hud.drawing) {
            hud.drawParticles(g);
        }
    }

    /**
     * Draws the player, then tests its attack box against each enemy. An enemy is hit only if its
     * popupShown is set, it is animating, not dead and not flashing, the player is not flashing,
     * and the two depths are within 6. A second block advances the combo counters every frame.
     */
    private void handlePlayerAttack(Graphics g) {
        if (GameState.player.isAnimating) {
            hud.render(g);
        }
        if (Stage.isPaused || !GameState.player.isAnimating) {
            return;
        }
        if (GameState.player.hasSecondRect && !hud.reversing) {
            int depthY = GameState.player.posY + GameState.player.offsetY;
            if (GameState.player.phase == 2 && GameState.player.stepIndex == STATE_ATTACK) {
                depthY = GameState.player.originY;
            }
            for (int i = 0; i < enemies.length; i++) {
                if (enemies[i].stage.popupShown && !GameState.player.isFlashing && !enemies[i].stage.isFlashing && enemies[i].stage.isAnimating && !enemies[i].stage.isDead) {
                    if (Math.abs(depthY - enemies[i].stage.posY) > 6) {
                        continue;
                    }
                    
                    if (boxesOverlap(GameState.player.hitBox, enemies[i].stage.hitRect2)) {
                        if (GameState.player.posX > enemies[i].stage.posX - Stage.cameraShift) {
                            enemies[i].stage.direction = 2;
                        } else {
                            enemies[i].stage.direction = 3;
                        }
                        // Half of all hits are critical: they shake the screen and double the
                        // multiplier.
                        int critRoll = GraphicsUtil.randomInRange(0, 1);
                        if (critRoll == 1) {
                            Stage.isShaking = true;
                            Stage.shakeCycles = 0;
                        }
                        enemies[i].stage.spawnBurst(enemies[i].stage.posX - Stage.cameraShift + GraphicsUtil.randomInRange(-10, 10), 
                                enemies[i].stage.posY - 10 - enemies[i].stage.spriteHeight / 2 + GraphicsUtil.randomInRange(-10, 20), critRoll);
                        int hitMultiplier = 1;
                        if (critRoll == 1) {
                            hitMultiplier = 2;
                        }
                        // In attack phase 2, power is set to 16 or 17 and kind to a random 0 or 1;
                        // otherwise power is 3 or 4.
                        if (GameState.player.phase == 2) {
                            enemies[i].stage.power = 15 + hitMultiplier;
                            enemies[i].stage.kind = (byte)GraphicsUtil.randomInRange(0, 1);
                        } else {
                            enemies[i].stage.power = 2 + hitMultiplier;
                        }
                        // The enemy enters STATE_HURT and flashes, which excludes it from further
                        // hits until the flash ends.
                        enemies[i].stage.startX = 0;
                        enemies[i].stage.hasSecondRect = false;
                        enemies[i].stage.stepIndex = STATE_HURT;
                        enemies[i].stage.isFlashing = true;
                        int bonus = 0;
                        if (GameState.stage == 1 && GameState.cloudKind == 0) {
                            bonus = GraphicsUtil.scaleValue(20, 100, GameState.player.attack);
                        }
                        // Example: attack 30, crit multiplier 2, enemy defense 20 and a roll of
                        // 10 give 60 - 30 = 30. A negative result is replaced by a random 0..20.
                        int damage = (GameState.player.attack + bonus) * hitMultiplier - (enemies[i].stage.defense + GraphicsUtil.randomInRange(0, 20));
                        if (damage < 0) {
                            damage = GraphicsUtil.randomInRange(0, 20);
                        }
                        // The popup gets a random style from 0 to 2, and hitMultiplier - 1 marks
                        // the crit (0 or 1).
                        enemies[i].stage.spawnScorePopup(enemies[i].stage.posX - Stage.cameraShift, 
                                enemies[i].stage.posY - enemies[i].stage.spriteHeight, GraphicsUtil.randomInRange(0, 2), hitMultiplier - 1, damage);
                        // Each hit bumps pad2 and restarts the reserved timer, keeping the combo
                        // alive.
                        hud.reserved = 0;
                        hud.pad2++;
                        enemies[i].stage.hp -= damage;
                        if (enemies[i].stage.hp < 0) {
                            enemies[i].stage.hp = 0;
                        }
                        this.hpBarTimer = 0;
                        curHp = enemies[i].stage.hp;
                        maxHp = enemies[i].stage.maxLife;
                        headIndex = enemies[i].stage.mode;
                        hpBarVisible = true;
                    }
                }
            }
        }
        // pad1 follows pad2 one step every second frame, using pad3 as a toggle. When pad1 reaches
        // 2, particles start.
        if (hud.pad1 < hud.pad2) {
            if (hud.pad3 > 0) {
                hud.pad1++;
                if (hud.pad1 >= 2) {
                    hud.initParticles();
                }
                hud.pad3 = 0;
            } else {
                hud.pad3++;
            }
        }
        // Once the combo shows, reserved counts frames. After 21 frames with no new hit, all
        // counters reset.
        if (hud.pad1 >= 2) {
            hud.reserved++;
            if (hud.reserved > 20) {
                hud.reserved = 0;
                hud.pad2 = 0;
                hud.pad1 = 0;
            }
        }
    }

    /**
     * HP and MP bars are drawn by clipping the full bar image to the value's share of its width,
     * then resetting the clip. Anchor 20 is Graphics.TOP | Graphics.LEFT.
     */
    private void drawStatusBar(Graphics g) {
        int x = 48;
        int y = ScreenSize.height - 45;
        if (Stage.isPaused) {
            return;
        }
        
        g.drawImage(menuImage, x + 7, y, Graphics.RIGHT | Graphics.TOP);
        g.drawImage(slotImages[0], x, y, Graphics.LEFT | Graphics.TOP);
        g.setClip(x + 20, y + 4, GraphicsUtil.scaleValue(GameState.getHp(), GameState.getMaxHp(), slotImages[2].getWidth()), slotImages[2].getHeight());
        g.drawImage(slotImages[2], x + 20, y + 4, Graphics.LEFT | Graphics.TOP);
        GraphicsUtil.resetClip(g);
        x += 10;
        int mpY = y + (slotImages[0].getHeight() + 2);
        
        g.drawImage(slotImages[1], x, mpY, 20);
        g.setClip(x + 21, mpY + 5, GraphicsUtil.scaleValue(GameState.getMp(), GameState.getMaxMp(), slotImages[3].getWidth()), slotImages[3].getHeight());
        g.drawImage(slotImages[3], x + 21, mpY + 5, 20);
        GraphicsUtil.resetClip(g);
    }

    /**
     * Example: gold 100 and shown 90 give steps 0, 1, 2, 3, 4, so the shown value reads 90, 91,
     * 93, 96, 100. Overshoot is clamped to the real amount.
     */
    private void drawScore(Graphics g) {
        int x = 10;
        int y = 2;
        // Roll the shown gold towards the real amount with growing steps
        if (GameState.getGold() > GameState.shownGold) {
            GameState.shownGold += scoreStep;
            scoreStep++;
            if (GameState.shownGold > GameState.getGold()) {
                GameState.shownGold = GameState.getGold();
            }
        } else if (GameState.getGold() < GameState.shownGold) {
            GameState.shownGold -= scoreStep;
            scoreStep++;
            if (GameState.shownGold < GameState.getGold()) {
                GameState.shownGold = GameState.getGold();
            }
        } else {
            if (GameState.getGold() == GameState.shownGold) {
                scoreStep = 0;
            }
        }
        g.drawImage(scoreImages[0], x, y, 20);
        // The digit strip holds ten glyphs, so each glyph is a tenth of its width.
        GraphicsUtil.drawDigitString(g, this.scoreImages[1], x + scoreImages[0].getWidth() + 2, y + 4, scoreImages[1].getWidth() / 10, scoreImages[1].getHeight(), 0, String.valueOf(GameState.shownGold));
    }

    /**
     * The bar draws the last-touched enemy's head from enemyHeads and its HP clipped to scale. The
     * timer counts only while not paused and below stage 2.
     */
    private void drawHpBar(Graphics g) {
        int x = 5;
        int y = 30;
        g.drawImage(enemySlotImages[0], x, y, 20);
        g.drawImage(enemyHeads[headIndex], x + enemyHeads[headIndex].getWidth() - 1, y + 1, 20);
        g.setClip(x + 46, y + 18, GraphicsUtil.scaleValue(curHp, maxHp, enemySlotImages[1].getWidth()), enemySlotImages[1].getHeight());
        g.drawImage(enemySlotImages[1], x + 46, y + 18, 20);
        GraphicsUtil.resetClip(g);
        if (!Stage.isPaused && GameState.stage < 2) {
            this.hpBarTimer++;
            if (this.hpBarTimer > 100) {
                this.hpBarTimer = 0;
                hpBarVisible = false;
            }
        }
    }

    private void drawHud(Graphics g) {
        drawStatusBar(g);
        if (hpBarVisible) {
            drawHpBar(g);
        }
    }

    /**
     * Either refills a finished slot or draws the live enemy and turns its dropPending into a
     * drop. Afterwards it checks whether this enemy hits the player.
     */
    private void updateEnemy(Graphics g, int idx) {
        // A slot whose enemy finished is refilled with a random loaded kind. In waveBattle mode
        // refills stop at maxEnemiesThisWave (8 with 5 slots, so 3 refills).
        if (enemies[idx].stage.popupShown && !enemies[idx].stage.isAnimating) {
            int kind = enemyKinds[GraphicsUtil.randomInRange(0, enemyKinds.length - 1)];
            // In normal mode refills never stop; in waveBattle mode each refill counts toward
            // maxEnemiesThisWave.
            if (!GameState.waveBattle || GameState.waveBattle && enemiesSpawned < maxEnemiesThisWave) {
                enemies[idx].init(kind, enemyImages[kind]);
                enemiesSpawned++;
            }
        } else {
            enemies[idx].draw(g, idx);
            // dropPending is cleared after one drop so each signal yields a single drop.
            if (enemies[idx].dropPending) {
                spawnDrop(enemies[idx].stage.posX, enemies[idx].stage.posY);
                enemies[idx].dropPending = false;
            }
        }
        // Only enemies with an active attack box or active effects can hurt the player, and not
        // while paused or in stage 2 and above.
        if (Stage.isPaused || GameState.stage >= 2 || !enemies[idx].stage.hasSecondRect && !enemies[idx].effectsActive) {
            return;
        }
        // A hit lands in one of two ways. A melee hit needs a fresh attack (wasHeld false), a
        // living and animating player, depths within 6 and an overlap of the player box with the
        // enemy's hitBox. An effect hit needs effects active and an overlap with the effect's
        // hitRect.
        if ((enemies[idx].stage.wasHeld || !GameState.player.isAnimating || GameState.player.isDead || (!enemies[idx].stage.hasSecondRect && !enemies[idx].effectsActive)
                || Math.abs(GameState.player.posY + GameState.player.offsetY - enemies[idx].stage.posY) > 6
                || !boxesOverlap(GameState.player.hitRect2, enemies[idx].stage.hitBox))
                && (!enemies[idx].effectsActive || !boxesOverlap(GameState.player.hitRect2, enemies[idx].hitRect))) {
            return;
        }
        if (GameState.player.posX > enemies[idx].stage.posX - Stage.cameraShift) {
            GameState.player.direction = 3;
        } else {
            GameState.player.direction = 2;
        }
        GameState.player.spawnBurst(
                GameState.player.posX + GraphicsUtil.randomInRange(-10, 10),
                GameState.player.posY - 10 - Stage.playerHeight / 2
                        + GraphicsUtil.randomInRange(-10, 20), 0);
        // wasHeld stops the same enemy attack from hitting again on later frames.
        enemies[idx].stage.wasHeld = true;
        GameState.player.startX = 0;
        int bonus = 0;
        if (GameState.stage == 1 && GameState.cloudKind == 1) {
            bonus = GraphicsUtil.scaleValue(20, 100, GameState.player.defense);
        }
        // Example: enemy attack 50, player defense 20, no bonus and a roll of 10 give 20 damage. A
        // negative result becomes a random 0 to 20.
        int damage = enemies[idx].stage.attack - (GameState.getDefense() + bonus + GraphicsUtil.randomInRange(0, 20));
        if (damage < 0) {
            damage = GraphicsUtil.randomInRange(0, 20);
        }
        GameState.player.hp -= damage;
        if (GameState.player.hp < 0) {
            GameState.player.hp = 0;
        }
        // The HP bar switches to the attacking enemy, so it shows who hit the player.
        hpBarTimer = 0;
        curHp = enemies[idx].stage.hp;
        maxHp = enemies[idx].stage.maxLife;
        headIndex = enemies[idx].stage.mode;
        hpBarVisible = true;
        // Resets hud and player action state and puts the player into STATE_HURT with flashing, so
        // its own attack box is turned off.
        hud.phase2 = 0;
        hud.idleTicks = 0;
        GameState.player.lastAction = 0;
        GameState.player.stepIndex = STATE_HURT;
        hud.launched = false;
        GameState.player.hasSecondRect = false;
        GameState.player.isFlashing = true;
        GameState.player.hitCount++;
        GameState.player.spawnScorePopup(
                GameState.player.posX,
                GameState.player.posY - Stage.playerHeight,
                GraphicsUtil.randomInRange(0, 2), 2, damage);
        // hitCount grows per hit but is capped at 2.
        if (GameState.player.hitCount > 2) {
            GameState.player.hitCount = 2;
        }
    }

    /**
     * Order sets overlap: the HUD is drawn under the sprites, the door over them and the gold
     * counter last.
     */
    public void paint(Graphics g) {
        GraphicsUtil.resetClip(g);
        drawBackground(g);
        drawHud(g);
        drawSortedLayers(g);
        updateDoor(g, Stage.worldWidth, ScreenSize.height - 20);
        drawScore(g);
    }

    public void update() {
        // Only checked in waveBattle mode after all spawns. stageCleared keeps the banner from
        // being pushed twice and also opens the door.
        if (enemiesSpawned < maxEnemiesThisWave || !GameState.waveBattle || stageCleared) {
            return;
        }
        // Breaks at the first enemy still animating. Only when the last slot is reached with none
        // animating is the stage cleared and the result screen pushed.
        for (int i = 0; i < enemies.length; i++) {
            if (enemies[i].stage.isAnimating) {
                break;
            }
            if (i == enemies.length - 1) {
                stageCleared = true;
                ScreenManager.setScreen(new LevelUpScreen(starImages, true, false));
            }
        }
    }

    /**
     * Takes the first empty or inactive slot. If every slot holds an active drop, nothing spawns.
     */
    private void spawnDrop(int x, int y) {
        for (int i = 0; i < dropItems.length; i++) {
            // Skips only slots that already exist and are active.
            if (dropItems[i] != null && (dropItems[i] == null || dropItems[i].isFlipped)) {
                continue;
            }
            if (dropItems[i] == null) {
                dropItems[i] = new SpriteState();
            }
            dropItems[i].isFlipped = true;
            dropItems[i].scale = 5;
            dropItems[i].isSelected = true;
            dropItems[i].screenX = x;
            // Starts playerHeight above the ground line in radius, then bounces down to it.
            dropItems[i].screenY = y - Stage.playerHeight;
            dropItems[i].radius = y;
            dropItems[i].isVisible = false;
            dropItems[i].frame = true;
            dropItems[i].height = 0;
            dropItems[i].offsetY = 0;
            // The drop type is chosen evenly among XP, rank XP and gold.
            dropItems[i].speedY = GraphicsUtil.randomInRange(0, 2);
            if (dropItems[i].speedY == 2) {
                // Gold ranges from 1 + 5L to 20 + 5L + 2S, and other types give 7S plus 1 to 5 +
                // 5L (L = doorsEntered, S = sessionCount). For S 1 and L 2 that is gold 11..32 and
                // the others 8..22.
                dropItems[i].x = GraphicsUtil.randomInRange(1 + GameState.doorsEntered * 5, 20 + GameState.doorsEntered * 5 + GameState.sessionCount * 2);
            } else {
                dropItems[i].x = GameState.sessionCount * 5 + GameState.sessionCount * 2 + GraphicsUtil.randomInRange(1, 5 + GameState.doorsEntered * 5);
            }
            dropActive = true;
            break;
        }
    }
}
