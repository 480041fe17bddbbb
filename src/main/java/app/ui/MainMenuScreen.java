/*
 * Runs the title menu. loadImages brings in its images one group per call and starts the looping
 * music when done. After that, each paint draws the background, the spark and meteor effects, the
 * title, and either a press-key prompt or the menu list. Meteors are pooled particles that slide
 * along a fixed angle and drop sparks at their current position; sparks play three star frames and
 * then free their pool slot. Key input passes three gates in order (first paint, the no-record
 * message, the intro prompt) before it moves or acts on the selection. GameState.introShown is set
 * by onKey and read by paint to choose between prompt and menu.
 */
package app.ui;

import app.tilemap.GraphicsUtil;
import app.tilemap.TileDrawer;
import core.MathUtil;
import core.RecordStore2;
import core.SoundManager;
import app.core.BaseScreen;
import app.core.ScreenManager;
import app.core.ScreenSize;
import screens.ExitConfirmScreen;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MainMenuScreen extends BaseScreen {
    Image[] bgFrames;
    private byte stateFlag;
    private Image frameImage;
    private Image titleImage;
    private Image keyPressImage;
    Image[] wordImages;
    private Image[] actionFrames;//轨道动画
    private byte stateByte;
    private boolean showMessage;//是否显示提示信息
    /**
     * Row of the highlighted menu entry; onKey wraps it so it always stays within 0 to
     * menuItems.length - 1.
     */
    private int selectedIndex;
    Image[] starImages;
    Image[] meteorFrames;
    Image selectorImage;
    /**
     * Pool of six meteor particles, created lazily by spawnParticle; inactive slots are reused
     * rather than replaced.
     */
    LoadingParticle[] particles;
    /**
     * Pool of five sparks, created lazily by spawnSpark; when every slot is busy, no new spark is
     * made.
     */
    SpriteState[] sparks;
    /**
     * Only the length of this array is read here, since the rows are drawn from wordImages; that
     * length must match the seven word images loaded in loadImages.
     */
    String[] menuItems = new String[]{"开始游戏", "继续游戏", "更多游戏", "设置", "帮助", "关于", "退出"};

    /**
     * Stays true until the end of the first paint, and onKey ignores every key until then.
     */
    private boolean firstFrame = true;

    //生成粒子
    public void spawnParticle() {
        // Activates at most one meteor per call, in the first slot that is empty or inactive; if
        // all six are active, nothing happens.
        if (particles == null) {
            particles = new LoadingParticle[6];
        }
        for (int i = 0; i < particles.length; i++) {
            if (particles[i] == null || (particles[i] != null && !particles[i].active)) {
                if (particles[i] == null) {
                    particles[i] = new LoadingParticle();
                }
                particles[i].active = true;
                // The start point is offset from the right edge and above the top by randomInRange
                // amounts, up to a screen width and half a screen height.
                particles[i].baseX = ScreenSize.width + GraphicsUtil.randomInRange(0, ScreenSize.width);
                particles[i].baseY = -GraphicsUtil.randomInRange(0, ScreenSize.height / 2);
                particles[i].distance = 0;
                particles[i].variant = GraphicsUtil.randomInRange(0, 2);

                // The variant sets the travel angle here, the speed below, and the spark cadence
                // and image pair in drawMeteors.
                switch (particles[i].variant) {
                    case 0:
                        particles[i].heading = 135;
                        break;
                    case 1:
                        particles[i].heading = 150;
                        break;
                    case 2:
                        particles[i].heading = 130;
                        break;
                }
                // Lower variants are faster: variant 0 starts at 30, 1 at 25 and 2 at 20, and
                // drawMeteors raises the speed by one each time it drops a spark.
                particles[i].speed = 30 - particles[i].variant * 5;
                break;
            }
        }
    }

    /**
     * Places a spark three pixels left of the given point, which drawMeteors passes as a meteor's
     * position, in the first free slot of the pool.
     */
    public void spawnSpark(int fx, int fy) {
        if (sparks == null) {
            sparks = new SpriteState[5];
        }
        for (int i = 0; i < sparks.length; i++) {
            if (sparks[i] == null || (sparks[i] != null && !sparks[i].isActive)) {
                if (sparks[i] == null) {
                    sparks[i] = new SpriteState();
                }

                sparks[i].screenX = fx - 3;
                sparks[i].screenY = fy;
                sparks[i].scale = GraphicsUtil.randomInRange(5, 5);

                // offsetY is the hold counter used by drawSparks. height, the frame index, is not
                // reset here, but drawSparks sets it back to 0 when a spark expires.
                sparks[i].offsetY = 0;
                sparks[i].isActive = true;
                break;
            }
        }
    }

    public MainMenuScreen() {
        super(5);
    }


    /**
     * Loads the menu images in steps, returning true after each step and false once all are
     * present, so a caller repeating it until false ends with everything loaded. The last call
     * also starts the menu music with -1 as its loop argument.
     */
    public boolean loadImages() {
        // These two are loaded on every call, ahead of the null checks, so they exist from the
        // first step on.
        actionFrames = GraphicsUtil.loadImageSeries(3, 0, "/res/drawaction/frame/", ".png");
        titleImage = GraphicsUtil.loadImage("/res/GameBegin/title.png");
        if (keyPressImage == null) {

            keyPressImage = GraphicsUtil.loadImage("/res/GameBegin/keypress.png");
            return true;
        }

        if (starImages == null) {

            starImages = GraphicsUtil.loadImageSeries(3, 0, "/res/alluse/star/", ".png");
            return true;
        }
        if (meteorFrames == null) {

            meteorFrames = GraphicsUtil.loadImageSeries(6, 0, "/res/GameBegin/liuxing/", ".png");

            return true;
        }
        if (bgFrames == null) {
            bgFrames = GraphicsUtil.loadImageSeries(1, 0, "/res/GameBegin/", ".png");
            return true;
        }
        if (wordImages == null) {
            wordImages = GraphicsUtil.loadImageSeries(7, 0, "/res/GameBegin/word", ".png");

            return true;
        }
        if (selectorImage == null) {
            selectorImage = GraphicsUtil.loadImage("/res/GameBegin/2.png");
            return true;
        }
        SoundManager.playMusic("/res/mid/0.mid", -1);
        return false;
    }

    // Draws a frame bar of the given width whose bottom edge lies at sy
    private void drawTrack(Graphics g, int sx, int sy, int width) {
        // The left cap sits at sx and the right cap ends at sx + width. Each is lifted by its own
        // height so its bottom edge touches sy.
        g.drawImage(actionFrames[0], sx, sy - actionFrames[0].getHeight(), Graphics.LEFT | Graphics.TOP);
        g.drawImage(actionFrames[1], sx + width, sy - actionFrames[1].getHeight(), Graphics.RIGHT | Graphics.TOP);
        // Middle tiles are laid from both ends inward, (width - 2 * cap width) / tile width - 1
        // per side, using the left cap's height for their top. Example: width 120 with caps and
        // tile 10 wide gives (120 - 20) / 10 - 1 = 9 tiles per side.
        for (int i = 0; i < (width - actionFrames[0].getWidth() * 2) / actionFrames[2].getWidth() - 1; i++) {
            g.drawImage(actionFrames[2], sx + actionFrames[0].getWidth() + i * actionFrames[2].getWidth(), sy - actionFrames[0].getHeight(), Graphics.LEFT | Graphics.TOP);
            g.drawImage(actionFrames[2], sx + width - actionFrames[0].getWidth() - actionFrames[2].getWidth() - i * actionFrames[2].getWidth(), sy - actionFrames[0].getHeight(), Graphics.LEFT | Graphics.TOP);
        }
    }

    /**
     * Tries to start a new meteor, then moves and draws each active one once per paint, also
     * driving its spark trail, acceleration and two-frame animation.
     */
    public void drawMeteors(Graphics g) {
        spawnParticle();

        for (int i = 0; i < particles.length; i++) {
            if (particles[i] != null && particles[i].active) {
                // Position is the start point plus a polar offset of distance along heading;
                // distance grows by speed after drawing, so the meteor moves further on each
                // paint.
                particles[i].drawX = particles[i].baseX + MathUtil.scaledCos(particles[i].heading, particles[i].distance);
                particles[i].drawY = particles[i].baseY + MathUtil.scaledSin(particles[i].heading, particles[i].distance);

                // meteorFrames holds two images per variant, so the index is variant * 2 plus the
                // current frame, 0 or 1.
                g.drawImage(meteorFrames[particles[i].variant * 2 + particles[i].frame], particles[i].drawX, particles[i].drawY, Graphics.BOTTOM | Graphics.LEFT);

                particles[i].distance += particles[i].speed;
                // Paints to wait between sparks: 0, 4 or 8 for variants 0, 1 and 2.
                int gap = 0;
                switch (particles[i].variant) {
                    case 0:
                        gap = 0;
                        break;
                    case 1:
                        gap = 4;
                        break;
                    case 2:
                        gap = 8;
                        break;
                }
                // timer must exceed gap, so a spark drops every gap + 2 paints: every 2nd paint
                // for variant 0 and every 10th for variant 2. Each drop also raises speed by one.
                if (particles[i].timer > gap) {
                    particles[i].speed++;
                    spawnSpark(particles[i].drawX, particles[i].drawY);
                    particles[i].timer = 0;
                } else {
                    particles[i].timer++;
                }
                // counter runs 0, 1, 2 and the frame flips on the third paint, so each of the two
                // frames shows for three paints.
                if (particles[i].counter > 1) {
                    particles[i].frame++;
                    if (particles[i].frame > 1) {
                        particles[i].frame = 0;
                    }
                    particles[i].counter = 0;
                } else {
                    particles[i].counter++;
                }

                // Frees the slot once the meteor has passed the left edge or the bottom by a full
                // image size, measured with the variant's first frame.
                if (particles[i].drawX < -meteorFrames[particles[i].variant * 2].getWidth()
                        || particles[i].drawY > ScreenSize.height + meteorFrames[particles[i].variant * 2].getHeight()) {
                    particles[i].active = false;
                }
            }
        }
    }

    /**
     * Message box shown while showMessage is set: a 120-pixel frame bar from x 60 with its bottom
     * 25 pixels below centre, and the text starting 20 pixels above that bottom.
     */
    private void drawEmptyRecord(Graphics g) {
        drawTrack(g, 60, ScreenSize.height / 2 + 25, 120);
        GraphicsUtil.drawShadowedText(g, "没有记录", ScreenSize.width / 2, ScreenSize.height / 2 + 5, (byte) (Graphics.HCENTER | Graphics.TOP), 0, 0);
    }

    /**
     * Draws each active spark at its current star frame and advances its animation unless
     * Stage.isPaused is set; while paused, sparks are still drawn but stay frozen.
     */
    public void drawSparks(Graphics g) {
        if (sparks == null) {
            return;
        }

        for (int i = 0; i < sparks.length; i++) {
            if (sparks[i] != null && sparks[i].isActive) {

                // The starImages index is speedY * 3 + height, with height as the frame within a
                // group of three.
                g.drawImage(starImages[sparks[i].speedY * 3 + sparks[i].height], sparks[i].screenX, sparks[i].screenY, Graphics.HCENTER | Graphics.VCENTER);

                if (!Stage.isPaused) {
                    // The frame advances every second paint and the spark is freed after frame 2.
                    // Frames 0, 0, 1, 1, 2, 2 are shown, then height returns to 0 for the slot's
                    // next use.
                    if (sparks[i].offsetY > 0) {
                        sparks[i].height++;
                        if (sparks[i].height > 2) {
                            sparks[i].height = 0;
                            sparks[i].isActive = false;
                        }
                        sparks[i].offsetY = 0;
                    } else {
                        sparks[i].offsetY++;
                    }
                }
            }
        }
    }

    /**
     * Stacks the word images from 20 pixels above screen centre, one row per menu entry. The
     * selected row is framed by the selector image on its left and a second copy drawn through
     * TileDrawer.draw on its right.
     */
    private void drawMenu(Graphics g) {

        int startY = ScreenSize.height / 2 - 20;
        // Rows are spaced by the first word image's height plus 5, so all word images are treated
        // as that size. Example: screen height 320 and 20-pixel words give startY 140 and row 3 at
        // 140 + 3 * 25 = 215.
        int itemHeight = wordImages[0].getHeight() + 5;

        g.drawImage(selectorImage, ScreenSize.width / 2 - wordImages[0].getWidth() / 2 - 5, startY + selectedIndex * itemHeight, Graphics.RIGHT | Graphics.TOP);
        TileDrawer.draw(g, selectorImage, ScreenSize.width / 2 + wordImages[0].getWidth() / 2 + 6, startY + selectedIndex * itemHeight,
                Graphics.LEFT | Graphics.TOP, 1);
        for (int i = 0; i < menuItems.length; i++) {
            g.drawImage(wordImages[i], ScreenSize.width / 2, startY + i * itemHeight, Graphics.HCENTER | Graphics.TOP);
        }


    }

    /**
     * Handles menu keys only after three gates, each of which consumes the key: nothing before the
     * first paint, then dismissing the no-record message, then leaving the intro prompt.
     */
    public void onKey(int key) {
        if (firstFrame) {
            return;
        }

        if (showMessage) {
            showMessage = false;
            return;
        }

        if (!GameState.introShown) {
            GameState.introShown = true;
            return;
        }

        // Codes 2 and 11 move up and 8 and 12 move down, wrapping at both ends; 5, 17 and 20 act
        // on the selected row; any other code is ignored.
        switch (key) {
            case 2:
            case 11:
                selectedIndex--;
                if (selectedIndex < 0) {
                    selectedIndex = menuItems.length - 1;
                }
                break;
            case 8:
            case 12:
                selectedIndex++;
                if (selectedIndex > menuItems.length - 1) {
                    selectedIndex = 0;
                }
                break;
            case 5:
            case 17:
            case 20:

                if (selectedIndex == 0) {
                    GameState.resetGame();
                    ScreenManager.replaceScreen(new GameScreen());
                } else if (selectedIndex == 1) {
                    // Continue needs the "xiyou" record. Without it, the key only raises the
                    // no-record message, which the next key dismisses.
                    if (RecordStore2.contains("xiyou")) {
                        // The reset runs first, so loadState works on a freshly reset GameState.
                        GameState.resetGame();
                        GameState.loadState();
                        ScreenManager.replaceScreen(new BattleScene());
                    } else {
                        showMessage = true;
                    }
                } else if (selectedIndex == 2) {
                    // Row 2 opens the one-page prompt (type 0), and row 6 opens the two-step exit
                    // prompt of ExitConfirmScreen.
                    ScreenManager.setScreen(new ExitConfirmScreen(0));
                } else if (selectedIndex == 3) {
                    ScreenManager.setScreen(new OptionScreen());
                } else if (selectedIndex == 4) {
                    ScreenManager.setScreen(new HelpScreen(true));
                } else if (selectedIndex == 5) {
                    ScreenManager.setScreen(new HelpScreen(false));
                } else if (selectedIndex == 6) {
                    ScreenManager.setScreen(new ExitConfirmScreen(1, 0));
                }

        }
    }

    /**
     * Draw order sets the layering: background, sparks, meteors over them, title, prompt or menu,
     * and the no-record message on top.
     */
    public void paint(Graphics g) {

        g.drawImage(bgFrames[0], 0, 0, Graphics.LEFT | Graphics.TOP);

        drawSparks(g);
        drawMeteors(g);

        g.drawImage(titleImage, ScreenSize.width >> 1, 10, Graphics.HCENTER | Graphics.TOP);

        if (GameState.introShown) {
            drawMenu(g);
        } else {
            g.drawImage(keyPressImage, ScreenSize.width / 2, ScreenSize.height - 50, Graphics.HCENTER | Graphics.VCENTER);
        }

        if (showMessage) {
            drawEmptyRecord(g);
        }

        // Cleared only after a full paint, which lets onKey start accepting keys.
        if (firstFrame) {
            firstFrame = false;
        }
    }

    /**
     * Maps a tap to a key code by screen half. The left half sends 17, which selects. The right
     * half sends 18, which the menu switch ignores but which still dismisses the message or the
     * intro prompt.
     */
    @Override
    public void handlePointer(int x, int y) {
        if (x < (ScreenSize.width >> 1)) {
            onKey(17);
        } else {
            onKey(18);
        }
    }
}
