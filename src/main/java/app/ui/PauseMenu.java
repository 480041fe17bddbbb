/*
 * System menu with six entries drawn as images over a framed background. paint shows either the
 * list with a highlight or, while a confirmation or save is pending, the view drawn by
 * drawConfirm. Three flags decide which view is drawn and which keys act: exitConfirm,
 * mainMenuConfirm and isSaving. onKey sets them, drawConfirm clears isSaving after the save, and
 * key 18 clears a confirmation. loadImages must run before the first paint, since drawTopBar and
 * the list read the images it loads; the question and save images load lazily on first draw.
 */
package app.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.core.BaseScreen;
import app.core.ScreenManager;
import app.core.ScreenSize;
import app.tilemap.GraphicsUtil;
import app.tilemap.TileDrawer;
import screens.ExitConfirmScreen;

/**
 * PauseMenu - 系统菜单界面
 * 
 * - 菜单项: 继续游戏/保存游戏/设置/帮助/回主菜单/退出游戏
 * - 回主菜单和退出游戏需要二次确认
 * - 保存时先显示保存图, 若干帧后执行保存
 * 
 * 按键响应:
 *   2/11: 上一项
 *   8/12: 下一项
 *   5/17/20: 确定
 *   18: 返回
 */
public class PauseMenu extends BaseScreen {
    Image titleImage; // 标题文字图
    Image saveImage; // 保存提示图
    Image[] buttonImages; // 标题栏背景图
    Image[] menuIcons; // 各菜单项文字图
    Image bannerImage; // 选中项背景图
    Image cursorImage; // 选中项两侧标记图
    Image questionImage; // 确认对话框问号图
    /**
     * At most one confirm flag is set at a time, because each is set only from the list view, when
     * neither is set.
     */
    private boolean exitConfirm; // 退出游戏确认中
    private boolean mainMenuConfirm; // 返回主菜单确认中
    private boolean isSaving; // 保存中
    private int selectedIndex; // 当前选中索引
    private int saveTimer; // 保存计时器(超过5后执行保存, 先让保存图显示出来)
    /**
     * Only its length is read: six entries set the wrap bounds and the number of rows drawn.
     */
    String[] menuItems = { "继续游戏", "保存游戏", "设置", "帮助", "回主菜单", "退出游戏" };
    
    /**
     * 加载界面图片(已加载的跳过)
     */
    public boolean loadImages() {
		// Each image loads only while its field is null, so repeated calls reuse what is already
		// loaded.
		if (this.titleImage == null) {
            this.titleImage = GraphicsUtil.loadImage("/res/drawsystem/title.png");
        }
        if (this.menuIcons == null) {
            // Six caption images indexed like menuItems; indices 4 and 5 double as the confirm
            // captions.
            this.menuIcons = GraphicsUtil.loadImageSeries(6, 0, "/res/drawsystem/", ".png");
        }
        if (this.bannerImage == null) {
            this.bannerImage = GraphicsUtil.loadImage("/res/GameBegin/1.png");
        }
        if (this.buttonImages == null) {
            // A single frame, read as buttonImages[0].
            this.buttonImages = GraphicsUtil.loadImageSeries(1, 0, "/res/alluse/tg", ".png");
        }
        if (this.cursorImage == null) {
            this.cursorImage = GraphicsUtil.loadImage("/res/GameBegin/2.png");
        }
		return false;
	}
    /**
     * 绘制标题栏
     * 
     * 1. 面板
     * 2. 标题栏背景(buttonImages[0])
     * 3. 标题文字图(titleImage, 居中于背景)
     * 4. 左软键(确定)+右软键(返回)
     */
    private void drawTopBar(final Graphics g) {
        GraphicsUtil.drawBigBackground(g);
        // The title bar image is anchored top-left at (2,2), and the title image is centred on it.
        g.drawImage(this.buttonImages[0], 2, 2, 20);
        g.drawImage(this.titleImage, 2 + this.buttonImages[0].getWidth() / 2, 2 + this.buttonImages[0].getHeight() / 2, 3);
        GraphicsUtil.drawConfirmButton(g, 2, ScreenSize.height - 2, "确定");
        GraphicsUtil.drawReturnButton(g, ScreenSize.width - 2, ScreenSize.height - 2, "返回");
    }
    
    /**
     * 绘制确认对话框/保存提示
     * 
     * 1. exitConfirm: 居中显示menuIcons[5], 右上方显示问号
     * 2. mainMenuConfirm: 居中显示menuIcons[4], 右上方显示问号
     * 3. isSaving: 居中显示saveImage, saveTimer>5后执行保存
     */
    private void drawConfirm(final Graphics g) {
        // exitConfirm is checked first; the save view is drawn only when neither confirmation is
        // open.
        if (this.exitConfirm) {
            // Loaded once on first use and then shared by both confirmations.
            if (this.questionImage == null) {
                this.questionImage = GraphicsUtil.loadImage("/res/drawsystem/wenhao.png");
            }
            g.drawImage(this.menuIcons[5], ScreenSize.width / 2, ScreenSize.height / 2, 3);
            // The question mark is anchored top-left, 2 pixels past the caption's right edge and 2
            // below its top.
            g.drawImage(this.questionImage, ScreenSize.width / 2 + this.menuIcons[5].getWidth() / 2 + 2, ScreenSize.height / 2 - this.menuIcons[5].getHeight() / 2 + 2, 20);
        }
        else if (this.mainMenuConfirm) {
            if (this.questionImage == null) {
                this.questionImage = GraphicsUtil.loadImage("/res/drawsystem/wenhao.png");
            }
            g.drawImage(this.menuIcons[4], ScreenSize.width / 2, ScreenSize.height / 2, 3);
            g.drawImage(this.questionImage, ScreenSize.width / 2 + this.menuIcons[4].getWidth() / 2 + 2, ScreenSize.height / 2 - this.menuIcons[4].getHeight() / 2 + 2, 20);
        }
        else if (this.isSaving) {
            if (this.saveImage == null) {
                this.saveImage = GraphicsUtil.loadImage("/res/drawsystem/save.png");
            }
            g.drawImage(this.saveImage, ScreenSize.width / 2, ScreenSize.height / 2, 3);
            // Counting from 0, saveTimer climbs over six paints and the save runs on the seventh,
            // so the save image is on screen before GameState.saveState runs; clearing isSaving
            // then returns to the list.
            if (this.saveTimer > 5) {
                GameState.saveState();
                this.isSaving = false;
            }
            else {
                ++this.saveTimer;
            }
        }
    }
    
    /**
     * 绘制选中项标记
     * 
     * 1. 选中项背景图(bannerImage)
     * 2. 左侧标记(cursorImage)
     * 3. 右侧标记(cursorImage, 由 TileDrawer 绘制)
     */
    private void drawCursor(final Graphics g, final int y, final int interval) {
        // Rows are interval apart starting at y; the banner is centred and hangs from 5 pixels
        // below the selected row's top.
        g.drawImage(this.bannerImage, ScreenSize.width / 2, y + this.selectedIndex * interval + 5, 17);
        // Anchor 24 places the left marker's right edge 5 pixels left of the caption's left edge.
        g.drawImage(this.cursorImage, ScreenSize.width / 2 - 5 - this.menuIcons[0].getWidth() / 2, y + this.selectedIndex * interval, 24);
        // The right marker goes 6 pixels right of the caption, drawn through TileDrawer.draw with
        // anchor 20 and a last argument of 1.
        TileDrawer.draw(g, this.cursorImage, ScreenSize.width / 2 + this.menuIcons[0].getWidth() / 2 + 6, y + this.selectedIndex * interval, 20, 1);
    }

    /**
     * 按键响应(保存中不响应)
     * 选中项功能:
     *   0: 关闭菜单
     *   1: 开始保存
     *   2: OptionScreen(设置)
     *   3: HelpScreen(帮助)
     *   4: mainMenuConfirm=true(确认后回主菜单)
     *   5: exitConfirm=true(确认后退出游戏)
     * 返回键: 无确认框时关闭菜单, 否则取消确认
     */
    @Override
    public void onKey(final int keyCode) {
        // All keys are ignored while saving, so the save sequence finishes before anything else
        // can happen.
        if (!this.isSaving) {
            switch (keyCode) {
                case 2:
                case 11: {
                    // Up and down only move the selection in the list view; moving up from 0 wraps
                    // to 5.
                    if (!this.exitConfirm && !this.mainMenuConfirm) {
                        --this.selectedIndex;
                        if (this.selectedIndex < 0) {
                            this.selectedIndex = this.menuItems.length - 1;
                        }
                        break;
                    }
                    break;
                }
                case 5:
                case 17:
                case 20: {
                    if (!this.exitConfirm && !this.mainMenuConfirm) {
                        switch (this.selectedIndex) {
                            case 0: {
                                // Closes the menu without touching Stage.isPaused.
                                ScreenManager.setScreen(null);
                                break;
                            }
                            case 1: {
                                // Resetting the timer makes every save wait through the same
                                // delay.
                                this.saveTimer = 0;
                                this.isSaving = true;
                                break;
                            }
                            case 2: {
                                ScreenManager.setScreen(new OptionScreen());
                                break;
                            }
                            case 3: {
                                ScreenManager.setScreen(new HelpScreen(true));
                                break;
                            }
                            case 4: {
                                this.mainMenuConfirm = true;
                                break;
                            }
                            case 5: {
                                this.exitConfirm = true;
                                break;
                            }
                        }
                    }
                    else if (this.exitConfirm) {
                        // Confirming exit hands over to ExitConfirmScreen with arguments 1, 1.
                        ScreenManager.setScreen(new ExitConfirmScreen(1, 1));
                    }
                    else if (this.mainMenuConfirm) {
                        // First removes this overlay, then replaces the underlying screen with the
                        // main menu.
                        ScreenManager.setScreen(null);
                        ScreenManager.replaceScreen(new MainMenuScreen());
                    }
                    break;
                }
                case 8:
                case 12: {
                    if (!this.exitConfirm && !this.mainMenuConfirm) {
                        ++this.selectedIndex;
                        if (this.selectedIndex > this.menuItems.length - 1) {
                            this.selectedIndex = 0;
                        }
                        break;
                    }
                    break;
                }
                // In the list view, key 18 closes the menu; otherwise it cancels the open
                // confirmation and the menu stays.
                case 18: {
                    if (!this.exitConfirm && !this.mainMenuConfirm) {
                        ScreenManager.setScreen(null);
                        break;
                    }
                    if (this.exitConfirm) {
                        this.exitConfirm = false;
                        break;
                    }
                    this.mainMenuConfirm = false;
                    break;
                }
            }
        }
    }

    /**
     * 绘制菜单
     * 
     * 1. 边框和标题栏
     * 2. 无确认框且未保存时: 绘制选中标记和各菜单项
     * 3. 否则: drawConfirm()
     */
    public void paint(final Graphics g) {
        GraphicsUtil.resetClip(g);
        this.drawTopBar(g);
        // The list is drawn only when no flag is set; otherwise drawConfirm draws its view alone.
        if (!this.exitConfirm && !this.mainMenuConfirm && !this.isSaving) {
            final int interval = 30;
            // Six entries at 30-pixel spacing centre the list: startY = height/2 - 90, so height
            // 320 gives 70, with entries centred at 80, 110 and so on up to 230.
            final int startY = ScreenSize.height / 2 - this.menuItems.length / 2 * interval;
            this.drawCursor(g, startY, interval);
            for (int i = 0; i < this.menuItems.length; ++i) {
                g.drawImage(this.menuIcons[i], ScreenSize.width / 2, startY + interval / 2 - 5 + i * interval, 3);
            }
            GraphicsUtil.resetClip(g);
        }
        else {
            this.drawConfirm(g);
        }
    }
    
    /**
     * 触屏响应
     * - 点左半屏: 触发 onKey(17) = 确定
     * - 点右半屏: 触发 onKey(18) = 返回
     */
    public void handlePointer(final int x, final int y) {
        // The left half acts as confirm (17) and the right half as back (18).
        if (x < ScreenSize.width >> 1) {
            onKey(17);
        }
        else {
            onKey(18);
        }
    }
}
