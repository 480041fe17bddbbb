/*
 * In-game ring menu of five entries that reuses StatRecord objects as per-entry layout and
 * animation slots. Construction pauses Stage, keeps the image arrays and lays the entries out
 * through resetItems. Every paint both moves and draws the entries, placing each on a curve from
 * scaledCos/scaledSin of its angle while fanning the angles apart. Keys change the selection, open
 * a sub-screen through ScreenManager.setScreen, or start an exit slide. Once slideX reaches the
 * screen width, the slide unpauses Stage and removes the menu.
 */
package app.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.core.BaseScreen;
import app.core.ScreenManager;
import app.core.ScreenSize;
import app.tilemap.GraphicsUtil;
import core.MathUtil;

/**
 * GameMenu - 游戏内菜单界面
 * 
 * - 5个菜单项: 人物/道具/筋斗云/动作/系统
 * - 菜单项沿曲线展开, 选中项图标上下跳动
 * - 返回键触发滑出动画, 结束后恢复游戏并关闭菜单
 * 
 * 菜单项:
 *   ITEM_CHARACTER=0: CharacterView
 *   ITEM_ITEM=1: ItemView
 *   ITEM_CLOUD=2: ElementSkillPanel
 *   ITEM_ACTION=3: ActionScreen
 *   ITEM_SYSTEM=4: PauseMenu
 */
public class GameMenu extends BaseScreen {
    Image[] iconImages; // 各菜单项图标
    Image[][] pageImages; // 传给 ActionScreen 的图片
    Image[] labelImages; // 各菜单项文字标签图
    Image[] cursorImages; // [0]: 未选中底图, [1]: 选中底图
    /**
     * Fields as used here: heal/regen hold the drawn x/y, attackBonus/magic the curve centre,
     * maxEnergy the curve scale, speed the base angle, critChance the per-entry angle offset,
     * count a tick counter, and resistance the icon's bounce height.
     */
    StatRecord[] items; // 菜单项位置/动画数据(5个)
    String[] titleNames = { "人物", "道具", "筋斗云", "动作", "系统" }; // 标题文字
    private int selectedIndex; // 当前选中索引
    private byte frame = 0; // 底图索引
    private int animOffset; // 进入动画偏移
    private boolean isExiting; // 退出动画中
    private boolean isPaused; // 为 true 时不绘制
    private boolean wasPaused; // 进入时的 Stage.isPaused 值
    private int slideX; // 退出滑出X位置
    /**
     * Indices of the five entries in titleNames order; onKey's switch uses the same numbers as
     * literals.
     */
    private final byte ITEM_CHARACTER = 0;
    private final byte ITEM_ITEM = 1;
    private final byte ITEM_CLOUD = 2;
    private final byte ITEM_ACTION = 3;
    private final byte ITEM_SYSTEM = 4;
    

    /**
     * 构造器 (无参) - 暂停游戏
     */
    public GameMenu() {
        // Only pauses the stage; the image arrays and items stay null and resetItems is not called
        // here.
        Stage.isPaused = true;
    }

    /**
     * 构造器 (带参)
     * 参数:
     *   cursorImages - 底图
     *   labelImages - 菜单标签图
     *   iconImages - 菜单图标图
     *   pageImages - 传给 ActionScreen 的图片
     * 流程:
     * 1. 暂停游戏并保存 paused 状态
     * 2. 保存图片引用
     * 3. 设置玩家菜单状态
     * 4. 初始化菜单项
     */
    public GameMenu(final Image[] cursorImages, final Image[] labelImages, final Image[] iconImages, final Image[][] pageImages) {
        Stage.isPaused = true;
        this.wasPaused = Stage.isPaused;
        this.pageImages = pageImages;
        this.cursorImages = cursorImages;
        this.labelImages = labelImages;
        this.iconImages = iconImages;
        // Sets the player's stepIndex to 4 when the menu opens; nothing in this class sets it
        // back.
        GameState.player.stepIndex = 4;
        // Creates the entries drawMenu reads; without it, items is still null at the first paint.
        this.resetItems();
    }

    /**
     * 绘制菜单
     * 1. 绘制边框
     * 2. 按极坐标(cos/sin)计算各菜单项位置并绘制底图/标签/图标
     * 3. 选中项底图切换为[1], 图标上下跳动
     * 4. 非退出时绘制底部按键提示, 退出时菜单项移出屏幕后隐藏
     * 5. 退出动画完成后恢复游戏并关闭菜单
     */
    private void drawMenu(final Graphics g) {
        GraphicsUtil.resetClip(g);
        // Shared vertical shift added to every entry's y.
        int y5 = -30;
        for (int i = 0; i < this.items.length; ++i) {
            if (this.items[i].enabled) {
                int x5;
                // Per-entry x margin: 2 for the first entry, 12 for the last and 10 for the rest.
                if (i == 0) {
                    x5 = 2;
                }
                else if (i == this.items.length - 1) {
                    x5 = 12;
                }
                else {
                    x5 = 10;
                }
                // The angle is speed + critChance and the scale is maxEnergy. For example, entry 2
                // once settled has angle 225 + 40 = 265, so x = 10 + 3 + width/2 + scaledCos(265,
                // height/2 - 20).
                this.items[i].heal = x5 + 3 + this.items[i].attackBonus + MathUtil.scaledCos(this.items[i].speed + this.items[i].critChance, this.items[i].maxEnergy);
                // y = -30 + (height - 40) + scaledSin of the same angle and scale.
                this.items[i].regen = y5 + this.items[i].magic + MathUtil.scaledSin(this.items[i].speed + this.items[i].critChance, this.items[i].maxEnergy);
                if (!this.isExiting) {
                    if (i == this.selectedIndex) {
                        this.frame = 1;
                        // count climbs once per paint; every third paint, resistance steps 0, 1,
                        // 2, 0, lifting the icon by that many pixels when it is drawn below.
                        ++this.items[i].count;
                        if (this.items[i].count > 2) {
                            ++this.items[i].resistance;
                            if (this.items[i].resistance > 2) {
                                this.items[i].resistance = 0;
                            }
                            this.items[i].count = 0;
                        }
                    }
                    else {
                        this.frame = 0;
                        // Unselected entries drop any bounce at once.
                        this.items[i].resistance = 0;
                    }
                }
                // Anchor 3 centres each image; the label sits 10 pixels below the cursor base and
                // the icon 10 pixels above it.
                g.drawImage(this.cursorImages[this.frame], this.items[i].heal, this.items[i].regen, 3);
                g.drawImage(this.labelImages[i], this.items[i].heal, this.items[i].regen + 10, 3);
                g.drawImage(this.iconImages[i], this.items[i].heal, this.items[i].regen - 10 - this.items[i].resistance, 3);
                // The angle offset grows by 5 per paint. When not exiting it is clamped to i*20
                // below, so entry 3 fans out to 60 after 12 paints while entry 0 stays at 0.
                // During the exit there is no clamp, so the entries keep turning.
                this.items[i].critChance += 5;
                // animOffset loses 7 per drawn entry per paint and stops at 0; with five entries
                // it drops 35 per paint, so from 240 it reaches 0 on the seventh paint.
                this.animOffset -= 7;
                if (this.animOffset < 0) {
                    this.animOffset = 0;
                }
                if (!this.isExiting) {
                    GraphicsUtil.drawConfirmButton(g, 2, ScreenSize.height - 2, "确定");
                    GraphicsUtil.drawReturnButton(g, ScreenSize.width - 2, ScreenSize.height - 2, "返回");
                    if (this.items[i].critChance > i * 20) {
                        this.items[i].critChance = i * 20;
                    }
                }
                else {
                    // During the exit, an entry is disabled once its x passes the right edge and
                    // is not drawn again.
                    if (this.items[i].heal <= ScreenSize.width) {
                        continue;
                    }
                    this.items[i].enabled = false;
                }
            }
        }
        if (this.isExiting) {
            // resetItems does not reset slideX; starting from 0, the exit finishes after
            // ceil(width/9) paints, e.g. 27 paints for width 240.
            this.slideX += 9;
            if (this.slideX >= ScreenSize.width) {
                this.slideX = ScreenSize.width;
                // The game is unpaused and tutorialStep set to 30 before the menu removes itself.
                Stage.isPaused = false;
                this.isExiting = false;
                GameState.tutorialStep = 30;
                // Drops GraphicsUtil's wordImages reference as the menu closes.
                GraphicsUtil.wordImages = null;
                ScreenManager.setScreen(null);
            }
        }
    }

    /**
     * 重置菜单项
     * 创建5个菜单项(如果不存在), 设置初始位置:
     *   - attackBonus = sw/2
     *   - magic = sh-40
     *   - maxEnergy = sh/2-20
     *   - speed = 225, critChance = 0
     */
    private void resetItems() {
        // Each call restarts the entry animation and cancels any exit in progress.
        this.animOffset = 240;
        this.isExiting = false;
        // Existing arrays and records are reused, so repeated calls only reset their values.
        if (this.items == null) {
            this.items = new StatRecord[5];
        }
        for (int i = 0; i < this.items.length; ++i) {
            if (this.items[i] == null) {
                this.items[i] = new StatRecord();
            }
            this.items[i].attackBonus = ScreenSize.width / 2;
            this.items[i].magic = ScreenSize.height - 40;
            this.items[i].maxEnergy = ScreenSize.height / 2 - 20;
            // Every entry starts at base angle 225 with offset 0, so all begin stacked and fan out
            // from there.
            this.items[i].speed = 225;
            this.items[i].critChance = 0;
            this.items[i].enabled = true;
        }
    }

    /**
     * 按键响应
     * 按键映射:
     *   4/13: 选中上一项(循环)
     *   6/14: 选中下一项(循环)
     *   5/17/20: 进入对应子界面(progress==3 时只能进入动作)
     *   18: 开始退出动画
     */
    @Override
    public void onKey(final int keyCode) {
        switch (keyCode) {
            case 4:
            case 13: {
                // The selection wraps, so moving up from 0 goes to 4.
                if (!this.isExiting) {
                    --this.selectedIndex;
                    if (this.selectedIndex < 0) {
                        this.selectedIndex = this.titleNames.length - 1;
                    }
                    break;
                }
                break;
            }
            case 5:
            case 17:
            case 20: {
                // At progress 3 only the Action entry (index 3) opens; this branch does not check
                // isExiting, and every other index does nothing.
                if (GameState.progress == 3) {
                    switch (this.selectedIndex) {
                        case 3: {
                            // ActionScreen receives the pageImages array given to the constructor.
                            ScreenManager.setScreen(new ActionScreen(this.pageImages));
                            break;
                        }
                    }
                }
                else if (!this.isExiting) {
                    switch (this.selectedIndex) {
                        case 0: {
                            ScreenManager.setScreen(new CharacterView());
                            break;
                        }
                        case 1: {
                            ScreenManager.setScreen(new ItemView());
                            break;
                        }
                        case 2: {
                            ScreenManager.setScreen(new ElementSkillPanel());
                            break;
                        }
                        case 3: {
                            ScreenManager.setScreen(new ActionScreen(this.pageImages));
                            break;
                        }
                        case 4: {
                            ScreenManager.setScreen(new PauseMenu());
                            break;
                        }
                    }
                }
                break;
            }
            case 6:
            case 14: {
                if (!this.isExiting) {
                    ++this.selectedIndex;
                    if (this.selectedIndex > this.titleNames.length - 1) {
                        this.selectedIndex = 0;
                    }
                    break;
                }
                break;
            }
            case 18: {
                // Key 18 only starts the slide; the exit completes inside drawMenu, so the menu
                // must keep being painted for it to close.
                if (!this.isExiting) {
                	isExiting = true;
                }
                break;
            }
        }
    }

    /**
     * 绘制入口 - isPaused 为 false 时绘制菜单
     */
    public void paint(final Graphics g) {
        // drawMenu advances the animation as well as drawing, so nothing moves while isPaused is
        // true.
        if (!this.isPaused) {
            this.drawMenu(g);
        }
    }
}
