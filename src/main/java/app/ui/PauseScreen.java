package app.ui;

import javax.microedition.lcdui.Graphics;

import app.core.BaseScreen;
import app.core.ScreenManager;
import app.core.ScreenSize;
import core.SoundManager;

/**
 * 暂停屏幕 - 全屏黑色背景 + "游戏暂停中"提示, 按任意键继续
 */
public class PauseScreen extends BaseScreen {
    /** Stage.isPaused as it was when this screen was made (before the hide paused it); its key gives it back. */
    private final boolean wasPaused = Stage.isPaused;

    /**
     * 按任意键恢复游戏
     * 1. 以 -1 为参数重新播放当前声音
     * 2. ScreenManager.pushScreen(null)
     */
    public void onKey(final int keyCode) {
        // Any key resumes, even keys that mean nothing in the game.
        SoundManager.playMusic(SoundManager.getCurrentSound(), -1);
        Stage.isPaused = wasPaused;
        ScreenManager.setScreen(null);
    }

    /**
     * 绘制暂停画面
     * 1. 设置裁剪区域为全屏
     * 2. 填充黑色背景
     * 3. 绘制白色文字(居中)
     *    - "游戏暂停中" 居中
     *    - "按任意键继续" 居中下方20px
     */
	@Override
    public void paint(final Graphics g) {
        // Resets any narrower clip left by an earlier screen so the black fill covers the whole
        // screen.
        g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
        g.setColor(0);
        g.fillRect(0, 0, ScreenSize.width, ScreenSize.height);
        g.setColor(16777215);
        // Anchor 33 puts this line's bottom at the centre, and the next line (anchor 17, top) sits
        // 20 px below.
        g.drawString("游戏暂停中", ScreenSize.width >> 1, ScreenSize.height >> 1, 33);
        g.drawString("按任意键继续", ScreenSize.width >> 1, (ScreenSize.height >> 1) + 20, 17);
    }
}
