/*
 * Ending screen driven entirely by paint. Each paint raises the story text one pixel until it has
 * fully left the top. It then widens a centred clip window by 8 pixels per paint to reveal the
 * sequel caption, and once the window is fully open it blinks a return prompt. The finished flag
 * gates onKey, so keys only go back to the main menu after the scroll ends.
 */
package app.ui;

import javax.microedition.lcdui.Graphics;

import app.core.BaseScreen;
import app.core.ScreenManager;
import app.core.ScreenSize;
import app.tilemap.GraphicsUtil;
import main.WordGameScreen;

/**
 * CreditsScreen - 剧情结束界面
 * 
 * - 故事文本从下向上滚动
 * - 滚动结束后"敬请期待续作"从中间向两侧展开显示
 * - 展开完成后闪烁显示返回提示
 * - 滚动结束后按任意键返回主菜单
 */
public class CreditsScreen extends BaseScreen {
    private int scrollOffset; // 文本Y偏移(每次绘制+1)
    private boolean finished; // 滚动完毕标志
    private int blinkTick; // 提示文字闪烁计时器
    private int revealWidth; // "敬请期待续作"展开宽度

    // 故事文本
    private String storyText = "    击败了花果山和火焰山群聚的妖怪后,妖怪们的活动似乎平静了下了,但是一切的起源还是没有找到,接下来该何去何从?\n"
    		+ "    为了解开心中的迷惑,悟灵儿决定去寻找自己的师傅 -- 菩提老祖.";

    /**
     * 按键响应 - 滚动结束后任意键返回主菜单
     */
    @Override
    public void onKey(final int keyCode) {
        // The key code is not checked, so any key, including the codes the pointer handler sends,
        // returns once finished is set.
        if (this.finished) {
            ScreenManager.replaceScreen(new MainMenuScreen());
        }
    }

    /**
     * 绘制界面
     * 
     * 1. 设置clip并填黑背景
     * 2. 未滚动完成:
     *    - 绘制故事文本, scrollOffset每次+1
     *    - 文本完全移出屏幕上方后: finished=true
     * 3. finished时:
     *    - 在宽度为revealWidth的居中裁剪区内绘制"敬请期待续作"
     *    - revealWidth每次+8直到屏幕宽度
     *    - 展开完成后 blinkTick%20<10 时显示"请按任意键返回"
     * 4. 绘制边框
     */
    public void paint(final Graphics g) {
        g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
        g.setColor(0);
        g.fillRect(0, 0, ScreenSize.width, ScreenSize.height);
        if (!this.finished) {
            // The text's top edge is height minus scrollOffset, so at offset 0 it starts at the
            // bottom edge and rises into view from below.
            TextWrap.drawWrappedClipped(g, this.storyText, ScreenSize.width, 0, ScreenSize.height - this.scrollOffset, GraphicsUtil.lineHeight, (byte)20, 16777215, 16777215);
            // Scrolling stops once the top has passed a full text height plus 20 above the screen.
            // For example, with height 320, line height 16 and 5 lines, it stops when 320 - offset
            // ≤ -116, which is at offset 436.
            if (ScreenSize.height - this.scrollOffset > -(ScreenSize.lineHeight * (TextWrap.lineCount + 1) + 20)) {
                ++this.scrollOffset;
            }
            else {
                this.finished = true;
            }
        }
        else {
            g.setColor(16777215);
            // The clip's left edge is (width - revealWidth) / 2, so the window grows evenly from
            // the centre; with width 240 it is fully open after 30 paints.
            g.setClip(ScreenSize.width - this.revealWidth >> 1, 0, this.revealWidth, ScreenSize.height);
            WordGameScreen.font.drawString(g, "敬请期待续作", ScreenSize.width >> 1, ScreenSize.height >> 1, 33);
            if (this.revealWidth < ScreenSize.width) {
                this.revealWidth += 8;
            }
            else {
                // The prompt is visible on 10 of every 20 paints.
                if (this.blinkTick % 20 < 10) {
                    WordGameScreen.font.drawString(g, "请按任意键返回", ScreenSize.width >> 1, ScreenSize.height - 40, 33);
                }
                ++this.blinkTick;
            }
        }
        GraphicsUtil.resetClip(g);
    }

    /**
     * 触屏响应 - 左半屏等同键17, 右半屏等同键18
     */
    public void handlePointer(final int x, final int y) {
        // onKey ignores the code it gets, so a tap on either half returns to the main menu once
        // finished is set.
        if (x < ScreenSize.width >> 1) {
            onKey(17);
        }
        else {
            onKey(18);
        }
    }
}
