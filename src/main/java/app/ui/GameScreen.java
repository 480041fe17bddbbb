/*
 * Runs the tutorial map: loadImages builds the screen one resource group per call, update advances
 * a two-frame bubble animation and opens tutorial dialogs chosen by GameState.progress and
 * tutorialStep, and paint draws the background, HP/MP bars, NPC, player sprite, door, score and
 * hint box. Key presses while GameState.stage is below 2 set movement flags and stepIndex on
 * GameState.player, or open the shop, the battle scene behind the door, or the game menu.
 * paintBackground computes Stage.cameraShift, which the NPC, door and key checks then subtract
 * from world positions, so it must run first in paint. Shared state lives in the static GameState
 * and Stage fields.
 */
package app.ui;

import app.core.BaseScreen;
import app.core.ScreenManager;
import app.core.ScreenSize;
import core.SoundManager;
import app.tilemap.GraphicsUtil;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreen extends BaseScreen {

    ScrollingBackground mapLayer;
    /**
     * Door state reuses SpriteState fields: isFlipped means the door is shown, height is the
     * current door frame index and offsetY counts paints between frame changes.
     */
    SpriteState door;
    PlayerSprite battleField;
    /**
     * frameTick counts update calls; frameIndex toggles between 0 and 1 and selects the bubble
     * frame and its bob offset.
     */
    private byte frameTick;
    private byte frameIndex;
    Size[] npcIcons;
    /**
     * Step added to or taken from shownGold each paint; it grows by one per frame and resets to 0
     * once the shown score matches the gold.
     */
    private int scoreSpeed;
    private Image[] itemFrames;
    private Image[] npcFrames;
    private Image[] doorFrames;
    Image[] slotFrames;
    Image[] itemIcons;
    Image menuImage;
    Image npcImage;
    Image numberImage;
    private Image[] scoreFrames;
    Image[] slotImages;
    Image[] starFrames;
    Image[] pauseWordFrames;
    /**
     * Holds only the NPC's position (posX, posY) used for drawing and the shop proximity check.
     */
    Stage shop;
    /**
     * Indexed by GameState.progress - 1 in paintHintBox, so it covers progress values 1 to 5.
     */
    String[] controlHints = {"按方向键或2,8,4,6,控制人物上下左右移动",
            "按5键发动攻击",
            "左软键打开菜单,选择动作",
            "按左软键或右软键退出动作选项",
            "向右移动到传送门,按5键传送"
    };
    String[] dialogLines;

    /**
     * Drops every image and sprite reference; since loadImages tests each field for null, a later
     * call would reload them, but paint must not run until it has.
     */
    public void release() {
        slotImages = null;
        menuImage = null;
        slotFrames = null;
        pauseWordFrames = null;
        itemIcons = null;
        starFrames = null;
        numberImage = null;
        npcImage = null;
        doorFrames = null;
        scoreFrames = null;
        shop = null;
        battleField = null;
        mapLayer = null;
        door = null;
        npcIcons = null;
        itemFrames = null;
        npcFrames = null;
        System.gc();
    }

    /**
     * Returns the player to stepIndex 4, the idle value onKeyReleased also restores, and sets
     * tutorialStep back to 0 so the next stage's counter starts again.
     */
    private void resetTutorialState() {
        GraphicsUtil.pageIndex = 0;
        GameState.hintShown = false;
        GameState.player.stepIndex = 4;
        GameState.tutorialStep = 0;
    }

    /**
     * Edges are inclusive, so touching rectangles count as overlapping: for (0,0,10,10) and
     * (10,0,5,5), x2 = 10 <= x1 + w1 = 10 gives true.
     */
    public final boolean intersectsRect(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        return y2 + h2 >= y1 && y2 <= y1 + h1 && x2 + w2 >= x1 && x2 <= x1 + w1;
    }

    /**
     * Each array holds x, y, width, height in its first four entries.
     */
    public final boolean intersectsRects(int[] rectA, int[] rectB) {
        return intersectsRect(rectA[0], rectA[1], rectA[2], rectA[3], rectB[0], rectB[1], rectB[2], rectB[3]);
    }

    /**
     * Ignored while paused and on stages 2 and above; stepIndex 6 and 9, or a dead player, block
     * the movement keys, and moving sets stepIndex 5.
     */
    public void onKey(int keyCode) {
        if (Stage.isPaused) {
            return;
        }
        if (GameState.stage < 2) {
            switch(keyCode) {
                case 2:
                case 11:
                    if (!GameState.player.isDead && GameState.player.stepIndex != 6 && GameState.player.stepIndex != 9) {
                        GameState.player.stepIndex = 5;
                        // upHeld and isReversed are set as a pair so that only one vertical
                        // direction is active at a time.
                        GameState.player.upHeld = true;
                        GameState.player.isReversed = false;
                    }
                    break;
                case 4:
                case 13:
                    if (!GameState.player.isDead && GameState.player.stepIndex != 6 && GameState.player.stepIndex != 9) {
                        GameState.player.stepIndex = 5;
                        GameState.player.direction = 3;
                        GameState.player.leftHeld = true;
                        GameState.player.rightHeld = false;
                        if (GameState.stage == 0) {
                            // Smoke puffs appear only on stage 0.
                            battleField.spawnSmoke();
                        }
                    }
                    break;
                case 5:
                case 20:
                    // Checks run in priority order: shop, then door, then attack. The shop opens
                    // only at progress 5 with the player within itemWidth horizontally of the
                    // NPC's screen x and within 30 of originY.
                    if (GameState.progress == 5 && GameState.player.stepIndex != 6 && Math.abs(shop.posX - Stage.cameraShift - GameState.player.posX) <= Stage.itemWidth && Math.abs(shop.posY - GameState.player.originY) <= 30) {
                        GameState.player.stepIndex = 4;
                        ScreenManager.setScreen(new ShopScreen());
                    } else if (door.isFlipped && doorFrames != null && door.height >= 2 && Math.abs(door.screenX - Stage.cameraShift - doorFrames[0].getWidth() - GameState.player.posX) <= Stage.itemWidth / 2 && Math.abs(door.screenY - 80 - GameState.player.posY) <= 50) {
                        GameState.doorsEntered = 0;
                        GameState.hintShown = false;
                        ScreenManager.replaceScreen(new BattleScene());
                    } else if ((GameState.progress == 2 || GameState.progress == 5) && !GameState.player.isDead && GameState.player.stepIndex != 6 && GameState.player.stepIndex != 9) {
                        GameState.player.stepIndex = 6;
                        battleField.resetState();
                    }
                    break;
                case 6:
                case 14:
                    if (!GameState.player.isDead && GameState.player.stepIndex != 6 && GameState.player.stepIndex != 9) {
                        GameState.player.stepIndex = 5;
                        GameState.player.direction = 2;
                        GameState.player.leftHeld = false;
                        GameState.player.rightHeld = true;
                        if (GameState.stage == 0) {
                            battleField.spawnSmoke();
                        }
                    }
                    break;
                case 8:
                case 12:
                    if (!GameState.player.isDead && GameState.player.stepIndex != 6 && GameState.player.stepIndex != 9) {
                        GameState.player.stepIndex = 5;
                        GameState.player.upHeld = false;
                        GameState.player.isReversed = true;
                    }
                    break;
                case 17:
                    // The menu opens at progress 3 or 5, but not during an attack, nor at progress
                    // 5 while the hint box is shown.
                    if (GameState.progress == 3 || GameState.progress == 5) {
                        if (GameState.player.stepIndex == 6 || GameState.progress == 5 && GameState.progress == 5 && GameState.hintShown) {
                            return;
                        }
                        ScreenManager.setScreen(new GameMenu(slotFrames, pauseWordFrames, itemIcons, battleField.attackFrames));
                    }
            }
        }
    }

    /**
     * Releases are handled even while paused or on later stages, so held flags always clear.
     */
    public void onKeyReleased(int keyCode) {
        switch(keyCode) {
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
            case 8:
            case 12:
                GameState.player.isReversed = false;
        }

        // Falls back to idle step 4 only when no direction flag is held and the player is not
        // attacking, in state 9, dead or stopped animating.
        if (!GameState.player.upHeld && !GameState.player.isReversed && !GameState.player.leftHeld && !GameState.player.rightHeld && GameState.player.stepIndex != 6 && GameState.player.stepIndex != 9 && !GameState.player.isDead && GameState.player.isAnimating && GameState.stage < 2) {
            GameState.player.stepIndex = 4;
        }

    }

    /**
     * Called repeatedly; each call loads at most one group and returns true to be called again,
     * and returns false once everything is ready. The group order matters: battleField is built
     * only after starFrames exists because its constructor receives them.
     */
    public boolean loadImages() {
        // This width drives the camera clamp in paintBackground and the door's x position.
        Stage.worldWidth = 480;
        if (doorFrames == null) {
            // Sits outside the chain, so it is attempted on every call until it succeeds.
            doorFrames = GraphicsUtil.loadImageSeries(13, 0, "/res/drawdoor/", ".png");
        }

        if (npcImage == null) {
            npcImage = GraphicsUtil.loadImage("/res/drawnpc/NPC.png");
            shop = new Stage();
            shop.posY = Stage.panelY - 2;
            shop.posX = ScreenSize.width / 2;
            return true;
        } else if (door == null) {
            door = new SpriteState();
            // Puts the door at the right edge of the world.
            door.screenX = Stage.worldWidth;
            door.screenY = ScreenSize.height - 10;
            return true;
        } else if (scoreFrames == null) {
            scoreFrames = GraphicsUtil.loadImageSeries(2, 0, "/res/alluse/score", ".png");
            return true;
        } else if (numberImage == null) {
            numberImage = GraphicsUtil.loadImage("/res/drawitem/number.png");
            return true;
        } else if (starFrames == null) {
            starFrames = GraphicsUtil.loadImageSeries(9, 0, "/res/alluse/star/", ".png");
            return true;
        } else if (slotFrames == null) {
            slotFrames = GraphicsUtil.loadImageSeries(2, 0, "/res/battle/slot/kuang", ".png");
            return true;
        } else if (pauseWordFrames == null) {
            pauseWordFrames = GraphicsUtil.loadImageSeries(5, 0, "/res/battle/pauseword/", ".png");
            itemIcons = GraphicsUtil.loadImageSeries(5, 0, "/res/battle/itemicon/", ".png");
            return true;
        } else if (battleField == null) {
            battleField = new PlayerSprite(null, starFrames);
            return true;
        } else if (npcFrames == null) {
            npcFrames = GraphicsUtil.loadImageSeries(3, 0, "/res/drawnpc/", ".png");
            return true;
        } else if (slotImages == null) {
            slotImages = GraphicsUtil.loadImageSeries(4, 0, "/res/battle/slot/", ".png");
            return true;
        } else if (menuImage == null) {
            menuImage = GraphicsUtil.loadImage("/res/battle/slot/menu.png");
            return true;
        } else if (mapLayer == null) {
            int list = GameState.sessionCount;
            // 安全索引，避免负数先判断
            if (list < 0) list = 0;
            // Picks background 0 or 1 by session parity; for example sessionCount 3 gives 1.
            mapLayer = new ScrollingBackground(list % 2);
            return true;
        } else if (!LoadingView.loadFinished) {
            // All resources exist, but the screen keeps asking to be called until LoadingView
            // reports it has finished.
            return true;
        } else {
            // Music loops (-1); the level-up screen is pushed only on the first session, when
            // sessionCount is 0.
            SoundManager.playMusic("/res/mid/1.mid", -1);
            if (GameState.sessionCount == 0) {
                ScreenManager.setScreen(new LevelUpScreen(starFrames, false, false));
            }

            return false;
        }
    }

    public GameScreen() {
        super(100);
        dialogLines = new String[]{"你好,我是指导老师,这里会讲解一些游戏的基础操作,这样有利于你能更快的享受到游戏的乐趣!~\n首先是移动,按方向键或2,8,4,6是控制人物上下左右移动的。", "好了,你已经学会如何移动了,接下来教你如何攻击,按5键发动攻击。", "操作方便吧,用这个就可以横扫敌人了,接下来教你用菜单吧,用左软键打开菜单,里面有人物,道具,筋斗云,动作和系统选项。\n来~开始动作系统的详细介绍咯~\n首先,左软键打开菜单,选择动作~", "在这里你可以看到右边有1,2,3 三个方框和地下一排圆圈,这里说明下,右边三个方框是人物当前装备的动作,人物的出招将按照动作1,动作2,动作3的顺序出招,期间被敌人攻击或长时间没做攻击则会以动作1出招。\n方框和圆圈交汇的地方就是当前动作序列号上装备的动作,比如动作3目前装备的是天陨道,你可以用上下软键或2,8键来选择要替换的动作序列,用左右键或4,6键来选择要装备的动作,最后按左软键确定就可以更改你的出招动作了。\n好了,说了那么多,你自己尝试下吧,按右软键就可以退出动作选项了。", "最后要介绍的是商店系统,你只要靠近我按中间键或键5就能打开商店购买商品,上下软键选择道具,左软键购买,右软键退出,每次结束一关,我都会出现给你帮助哦~\n顺带一提,游戏中的得分就是金钱,得分可以从打怪掉落的钱袋中获得~,打怪还会掉落武器和防具的升级经验道具,到达一定经验后武器和防具就会升级,最高5级。\n教学结束~辛苦各位观众咯~,走到地图最右边的传送门去吧,它将会带你进入你期待已久的游戏世界~\n我们后会有期~"};
        GameState.waveBattle = false;
        // HP and MP are refilled by adding each maximum to the current value.
        GameState.addHp(GameState.getMaxHp());
        GameState.addMp(GameState.getMaxMp());
        GameState.initSession();
    }

    /**
     * NPC and shadow are drawn at world x minus cameraShift; anchor 33 is HCENTER|BOTTOM, so posY
     * is the NPC's feet.
     */
    public void paintNpc(Graphics g) {
        g.setColor(Stage.SHADOW_COLOR);
        GraphicsUtil.drawShadow(g, shop.posX - 20 - 2 - Stage.cameraShift, shop.posY - 8 - 2);
        g.drawImage(npcImage, shop.posX - Stage.cameraShift, shop.posY, 33);
        if (GameState.progress == 5) {
            // The bubble above the NPC shows only at progress 5, when the shop is available.
            paintBubble(g, shop.posX - Stage.cameraShift, shop.posY - npcImage.getHeight() - 10);
        }

    }

    private void paintBackground(Graphics g) {
        // Keeps the player centred, clamped at both world edges. With width 240 and worldWidth
        // 480: worldX 300 gives shift 180, worldX 100 gives 0, and worldX 400 fails the upper
        // bound 360 and gives 480 - 240 = 240.
        if (GameState.player.worldX > ScreenSize.width / 2 && GameState.player.worldX < Stage.worldWidth - ScreenSize.width / 2) {
            Stage.cameraShift = GameState.player.worldX - ScreenSize.width / 2;
        } else if (GameState.player.worldX <= ScreenSize.width / 2) {
            Stage.cameraShift = 0;
        } else {
            Stage.cameraShift = Stage.worldWidth - ScreenSize.width;
        }

        // While isShaking is set, shakeOffsetX cycles 0, -1 and back to 0, with shakeCycles counting the
        // cycles. After the third cycle both reset and isShaking clears. shakeOffsetX is passed to
        // drawBackground as an offset.
        if (Stage.isShaking) {
            --Stage.shakeOffsetX;
            if (Stage.shakeOffsetX < -1) {
                Stage.shakeOffsetX = 0;
                ++Stage.shakeCycles;
            }

            if (Stage.shakeCycles > 2) {
                Stage.shakeCycles = 0;
                Stage.shakeOffsetX = 0;
                Stage.isShaking = false;
            }
        }

        mapLayer.draw(g, Stage.cameraShift, ScreenSize.height, Stage.shakeOffsetX, Stage.shakeOffsetY);
    }

    private void paintBubble(Graphics g, int x, int y) {
        // Anchor 3 centres the frame; frame 2 bobs with frameIndex, sitting 5 or 3 pixels above y.
        g.drawImage(npcFrames[frameIndex], x, y, 3);
        g.drawImage(npcFrames[2], x, y + frameIndex * 2 - 5, 33);
    }

    private void paintHintBox(Graphics g, int x, int y, int width) {
        // Item frames are loaded on first use, the first time the hint box is drawn.
        if (itemFrames == null) {
            itemFrames = GraphicsUtil.loadImageSeries(3, 0, "/res/drawitem/", ".png");
        }

        g.drawImage(itemFrames[0], x, y - itemFrames[0].getHeight(), 20);
        g.drawImage(itemFrames[1], x + width, y - itemFrames[1].getHeight(), 24);

        // Fills the top border from both ends at once. For example with x 0, width 240, corners 20
        // wide and a 10-wide middle tile, (240 - 40) / 10 - 1 gives 19 tiles per side.
        for(int i = 0; i < (x + width - itemFrames[0].getWidth() * 2) / itemFrames[2].getWidth() - 1; ++i) {
            g.drawImage(itemFrames[2], x + itemFrames[0].getWidth() + i * itemFrames[2].getWidth(), y - itemFrames[0].getHeight(), 20);
            g.drawImage(itemFrames[2], x + width - itemFrames[0].getWidth() - itemFrames[2].getWidth() - i * itemFrames[2].getWidth(), y - itemFrames[0].getHeight(), 20);
        }

        // GameState.progress must be 1 to 5 whenever hintShown is set, or this index falls outside
        // controlHints.
        GraphicsUtil.drawTextList(g, 20, ScreenSize.height - 70, ScreenSize.width - 10 - 20, 40, (byte) 20, 0, 0, controlHints[GameState.progress - 1]);
    }

    private void paintBattleField(Graphics g) {
        // The player sprite is drawn only while the player is animating.
        if (GameState.player.isAnimating) {
            battleField.render(g);
        }
    }

    private void paintSlotMenu(Graphics g) {
        int x = 48;
        int y = ScreenSize.height - 45;
        // The HP and MP bars are hidden while paused.
        if (!Stage.isPaused) {
            g.drawImage(menuImage, x + 7, y, 24);
            g.drawImage(slotImages[0], x, y, 20);
            // The bar image is clipped to a width that GraphicsUtil.scaleValue derives from
            // current and maximum HP; resetClip must follow, or later drawing stays clipped.
            g.setClip(x + 20, y + 4, GraphicsUtil.scaleValue(GameState.getHp(), GameState.getMaxHp(), slotImages[2].getWidth()), slotImages[2].getHeight());
            g.drawImage(slotImages[2], x + 20, y + 4, 20);
            GraphicsUtil.resetClip(g);
            x += 10;
            y += slotImages[0].getHeight() + 2;
            g.drawImage(slotImages[1], x, y, 20);
            g.setClip(x + 21, y + 5, GraphicsUtil.scaleValue(GameState.getMp(), GameState.getMaxMp(), slotImages[3].getWidth()), slotImages[3].getHeight());
            g.drawImage(slotImages[3], x + 21, y + 5, 20);
            GraphicsUtil.resetClip(g);
        }

    }

    private void paintScore(Graphics g) {
        int x = 10;
        int y = 2;
        // The shown score moves toward the gold by a step that grows each frame. From shown 0 to
        // gold 10, steps 0, 1, 2, 3, 4 give 0, 1, 3, 6, 10; any overshoot is clamped to the gold.
        if (GameState.getGold() > GameState.shownGold) {
            GameState.shownGold += scoreSpeed;
            ++scoreSpeed;
            if (GameState.shownGold > GameState.getGold()) {
                GameState.shownGold = GameState.getGold();
            }
        } else if (GameState.getGold() < GameState.shownGold) {
            GameState.shownGold -= scoreSpeed;
            ++scoreSpeed;
            if (GameState.shownGold < GameState.getGold()) {
                GameState.shownGold = GameState.getGold();
            }
        } else if (GameState.getGold() == GameState.shownGold) {
            scoreSpeed = 0;
        }

        g.drawImage(scoreFrames[0], x, y, 20);
        // The digit strip holds ten glyphs, so each glyph is a tenth of its width.
        GraphicsUtil.drawDigitString(g, scoreFrames[1], x + scoreFrames[0].getWidth() + 2, y + 4, scoreFrames[1].getWidth() / 10, scoreFrames[1].getHeight(), 0, String.valueOf(GameState.shownGold));
    }

    private void paintMenu(Graphics g) {
        paintSlotMenu(g);
    }

    /**
     * Door state changes here during painting, not in update, so the door animates only while the
     * screen paints.
     */
    private void paintDoor(Graphics g) {
        int[] doorPhases = new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12};
        if (door.isFlipped) {
            g.drawImage(doorFrames[doorPhases[door.height]], door.screenX - Stage.cameraShift - doorFrames[0].getWidth(), door.screenY - 80, 33);
            paintBubble(g, door.screenX - Stage.cameraShift - doorFrames[0].getWidth(), door.screenY - 80 - doorFrames[0].getHeight());
        }

        // At progress 5 the door appears once its screen x minus half the screen width lies
        // between 0 and the screen width.
        if (!door.isFlipped && GameState.progress == 5) {
            if (door.screenX - Stage.cameraShift - ScreenSize.width / 2 <= ScreenSize.width && door.screenX - Stage.cameraShift - ScreenSize.width / 2 >= 0) {
                door.isFlipped = true;
                door.speedY = 0;
            }
        } else if (door.isFlipped && !Stage.isPaused) {
            // The frame advances every third paint: offsetY goes 0, 1, 2 and then steps the frame.
            // After frame 12 it wraps to 5, so frames 0 to 4 play once as the opening and 5 to 12
            // loop.
            if (door.offsetY > 1) {
                ++door.height;
                if (door.height > doorPhases.length - 1) {
                    door.height = 5;
                }

                door.offsetY = 0;
            } else {
                ++door.offsetY;
            }

            // Once the door scrolls out of that window it hides and its animation restarts from
            // frame 0.
            if (door.screenX - Stage.cameraShift - doorFrames[0].getWidth() / 2 - ScreenSize.width / 2 < 0 || door.screenX - Stage.cameraShift - doorFrames[0].getWidth() / 2 - ScreenSize.width / 2 > ScreenSize.width) {
                door.isFlipped = false;
                door.speedY = 0;
                door.height = 0;
                door.offsetY = 0;
            }
        }

    }

    public void paint(Graphics g) {
        GraphicsUtil.resetClip(g);
        // Clears to white before anything else is drawn.
        g.setColor(16777215);
        g.fillRect(0, 0, ScreenSize.width, ScreenSize.height);
        // Must come before the NPC, door and score, since it sets the cameraShift they use.
        paintBackground(g);
        paintMenu(g);
        paintNpc(g);
        paintBattleField(g);
        if (battleField.drawing) {
            battleField.drawParticles(g);
        }

        paintDoor(g);
        paintScore(g);
        GraphicsUtil.resetClip(g);
        if (GameState.hintShown) {
            // The hint box is drawn last so it covers everything else.
            paintHintBox(g, 0, ScreenSize.height, ScreenSize.width);
        }

    }

    public void update() {
        // frameIndex flips every fourth update: frameTick counts 0 to 3, and only the update after
        // it exceeds 2 flips the index.
        if (frameTick > 2) {
            ++frameIndex;
            if (frameIndex > 1) {
                frameIndex = 0;
            }

            frameTick = 0;
        } else {
            ++frameTick;
        }

        // The tutorialStep guard makes the first dialog open only once; it is set to 1 right
        // after.
        if (GameState.progress == 0 && !Stage.isPaused && GameState.tutorialStep == 0) {
            // Opens the first dialog once; tutorialStep 1 keeps it from reopening.
            ScreenManager.setScreen(new DialogScreen(dialogLines[0], true));
            GameState.tutorialStep = 1;
        }

        if (GameState.progress == 1) {
            // Progress 1, 2 and 4 wait for tutorialStep to reach 30. resetTutorialState sets it
            // back to 0, so each dialog opens once per arrival at 30.
            if (GameState.tutorialStep == 30) {
                ScreenManager.setScreen(new DialogScreen(dialogLines[1], true));
                resetTutorialState();
            }
        } else if (GameState.progress == 2) {
            if (GameState.tutorialStep == 30) {
                ScreenManager.setScreen(new DialogScreen(dialogLines[2], true));
                resetTutorialState();
            }
        } else if (GameState.progress == 3) {
            // Progress 3 waits for the action screen to have been opened instead of a step count,
            // and clears that flag so the dialog shows once.
            if (GameState.actionScreenOpened) {
                ScreenManager.setScreen(new DialogScreen(dialogLines[3], false));
                resetTutorialState();
                GameState.actionScreenOpened = false;
            }
        } else if (GameState.progress == 4 && GameState.tutorialStep == 30) {
            ScreenManager.setScreen(new DialogScreen(dialogLines[4], true));
            resetTutorialState();
        }

    }

}
