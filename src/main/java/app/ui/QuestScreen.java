/*
 * Quest overlay that pauses Stage and pages through GraphicsUtil's shared pageIndex and pageCount.
 * update counts timer up to 20. paint draws a decorative bar, a label and the quest text picked by
 * GameState.sessionCount, plus the animated NPC once timer is at 20. Keys act only at that point:
 * they turn to the next page and restart the wait, or on the last page unpause Stage and close the
 * overlay.
 */
package app.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.core.BaseScreen;
import app.core.ScreenManager;
import app.core.ScreenSize;
import app.tilemap.GraphicsUtil;

/**
 * QuestScreen - 任务展示界面
 * 
 * - 显示当前任务文本(根据 GameState.sessionCount 选择)
 * - 计时满20后显示NPC动画, 并允许按键翻页/退出
 */
public class QuestScreen extends BaseScreen {
    /**
     * tick counts drawNpc calls between frame changes, and frame picks which NPC image is drawn.
     */
    private byte tick = 0;
    private byte frame = 0;
    private int timer = 0;
    private Image[] itemImages; // [0]: 左端, [1]: 右端, [2]: 中间填充
    private Image[] npcImages; // [0-1]: 动画帧, [2]: 叠加图
    // 任务描述文本
    String[] questTexts = {
        "打败在花果山的牛怪", 
        "寻找妖怪首领并消灭", 
        "打败聚集的一群牛怪", 
        "击败聚集的一群妖怪"};

    /**
     * 构造器
     * 1. 暂停游戏
     * 2. 加载NPC图片(仅在为空时加载)
     * 3. 加载装饰条图片
     */
    public QuestScreen() {
        Stage.isPaused = true;
        if (npcImages == null) {
			this.npcImages = GraphicsUtil.loadImageSeries(3, 0, "/res/drawnpc/", ".png");
		}
        this.itemImages = GraphicsUtil.loadImageSeries(3, 0, "/res/drawitem/", ".png");
    }

    /**
     * 绘制NPC动画
     * 
     * 参数:
     *   g - 图形上下文
     *   x - NPC中心X坐标
     *   y - NPC中心Y坐标
     * 
     * frame 在 0 和 1 之间循环, 每隔几次调用切换一次
     */
    private void drawNpc(Graphics g, int x, int y) {
        g.drawImage(this.npcImages[this.frame], x, y, 3);
        // The overlay is anchored bottom-centre, 5 pixels above the NPC centre on frame 0 and 3
        // above on frame 1, so it bobs 2 pixels.
        g.drawImage(this.npcImages[2], x, y + this.frame * 2 - 5, 33);
        // tick runs 0, 1, 2, 3 and frame flips on the fourth call, so each NPC frame lasts four
        // paints.
        if (this.tick > 2) {
            this.frame++;
            if (this.frame > 1) {
                this.frame = 0;
            }
            this.tick = 0;
        } else {
            this.tick++;
        }
    }

    /**
     * 绘制装饰条
     * 
     * 参数:
     *   g - 图形上下文
     *   x - 装饰条左边界X坐标
     *   y - 装饰条底边Y坐标(从此向上绘制)
     *   width - 装饰条宽度
     * 
     * 两端各绘制一个端头图, 中间从两侧向内重复绘制填充图
     */
    private void drawItemBar(Graphics g, int x, int y, int width) {
        g.drawImage(this.itemImages[0], x, y - this.itemImages[0].getHeight(), 20);
        // Anchor 24 aligns the right end cap's right edge with x + width.
        g.drawImage(this.itemImages[1], x + width, y - this.itemImages[1].getHeight(), 24);
        // Fill tiles per side = (x + width - 2 × end width) / fill width - 1; e.g. x 0, width 240,
        // 16-pixel ends and 8-pixel fill give 25 tiles laid inward from each end.
        for (int i = 0; i < (x + width - this.itemImages[0].getWidth() * 2) / this.itemImages[2].getWidth() - 1; i++) {
            g.drawImage(this.itemImages[2], x + this.itemImages[0].getWidth() + i * this.itemImages[2].getWidth(), y - this.itemImages[0].getHeight(), 20);
            g.drawImage(this.itemImages[2], x + width - this.itemImages[0].getWidth() - this.itemImages[2].getWidth() - i * this.itemImages[2].getWidth(), y - this.itemImages[0].getHeight(), 20);
        }
    }

    /**
     * 释放图片资源
     */
    public void release() {
        this.npcImages = null;
        this.itemImages = null;
    }

    /**
     * 按键处理
     * 
     * 仅当 timer == 20 时响应:
     * - 未到最后一页: 翻到下一页并重置计时
     * - 已到最后一页: 恢复游戏并关闭界面
     */
    public void onKey(int keyCode) {
        // Keys are ignored until update has capped timer at 20.
        if (this.timer == 20) {
            if (GraphicsUtil.pageIndex >= GraphicsUtil.pageCount - 1) {
                // On the last page the index is clamped before the overlay unpauses the stage and
                // closes.
                GraphicsUtil.pageIndex = GraphicsUtil.pageCount - 1;
                Stage.isPaused = false;
                ScreenManager.setScreen(null);
            } else {
                GraphicsUtil.pageIndex++;
                // Restarting the timer hides the NPC and blocks keys for another 20 updates.
                this.timer = 0;
            }
        }
    }

    /**
     * 绘制任务界面
     * 
     * 1. 边框
     * 2. 装饰条
     * 3. "任务:"标签
     * 4. 任务描述文本(questIndex 限制在有效范围内)
     * 5. NPC动画(timer>=20时显示)
     */
    public void paint(Graphics g) {
        GraphicsUtil.resetClip(g);
        
        // The bar's bottom edge is at height/2 plus half the bar's height, so the bar is
        // vertically centred.
        drawItemBar(g, 0, ScreenSize.height / 2 + this.itemImages[0].getHeight() / 2, ScreenSize.width);
        GraphicsUtil.drawShadowedText(g, "任务:", 30, ScreenSize.height / 2 - 5 - 20, (byte) 20, 0, 0);
        int questIndex = GameState.sessionCount;
        // Clamped to 0..3; e.g. sessionCount 5 shows the fourth text and -1 shows the first.
        if (questIndex < 0) {
            questIndex = 0;
        }
        if (questIndex > this.questTexts.length - 1) {
            questIndex = this.questTexts.length - 1;
        }
        GraphicsUtil.drawTextList(g, 30, ScreenSize.height / 2 - 5, ScreenSize.width - 10 - 20, 40, (byte) 20, 0, 0, this.questTexts[questIndex]);
        if (this.timer >= 20) {
            // The NPC is centred one image width in from the right edge.
            drawNpc(g, ScreenSize.width - this.npcImages[1].getWidth(), ScreenSize.height / 2 + 30);
        }
    }

    /**
     * 推进定时器, 上限20
     */
    public void update() {
        this.timer++;
        // Capping at exactly 20 keeps onKey's equality test true for as long as the page stays
        // open.
        if (this.timer >= 20) {
            this.timer = 20;
        }
    }
}
