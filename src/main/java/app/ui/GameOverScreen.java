/*
 * Game-over screen whose timer advances once per paint. It tiles the background and centres the
 * game-over image. After 20 paints it blinks a return prompt, and from timer 20 any key replaces
 * it with the main menu.
 */
package app.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.core.BaseScreen;
import app.core.ScreenManager;
import app.core.ScreenSize;
import app.tilemap.GraphicsUtil;

/**
 * GameOverScreen - 游戏结束界面
 * 
 * - 平铺背景图, 居中显示游戏结束图
 * - 计时超过20后闪烁显示"返回主菜单"提示
 * - 计时达到20后按任意键返回主菜单(MainMenuView)
 */
public class GameOverScreen extends BaseScreen {
    Image bgImage; // 背景图
    Image gameOverImage; // 游戏结束图
    private int timer; // 每次绘制+1

    /**
     * 构造器 - 加载背景图和游戏结束图
     */
    public GameOverScreen() {
		this.bgImage = GraphicsUtil.loadImage("/res/drawgameover/bg.png");
		this.gameOverImage = GraphicsUtil.loadImage("/res/drawgameover/gameover.png");
    }

    /**
     * 按键响应 - timer >= 20 后任意键返回主菜单
     */
    @Override
    public void onKey(final int keyCode) {
        // Keys are accepted from timer 20, while the prompt first appears at 21.
        if (this.timer >= 20) {
            ScreenManager.replaceScreen(new MainMenuScreen());
        }
    }

    /**
     * 绘制游戏结束画面
     * 1. 绘制边框
     * 2. 背景图全屏平铺
     * 3. 游戏结束图居中
     * 4. timer > 20 后, 每10帧中前6帧显示提示文字(位于结束图下方)
     */
    public void paint(final Graphics g) {
        GraphicsUtil.resetClip(g);
        // Using <= adds one extra tile per axis to cover any remainder; e.g. width 240 with
        // 64-pixel tiles draws 4 columns, reaching 256.
        for (int i = 0; i <= ScreenSize.width / this.bgImage.getWidth(); ++i) {
            for (int j = 0; j <= ScreenSize.height / this.bgImage.getHeight(); ++j) {
                g.drawImage(this.bgImage, i * this.bgImage.getWidth(), j * this.bgImage.getHeight(), 20);
            }
        }
        g.drawImage(this.gameOverImage, ScreenSize.width / 2, ScreenSize.height / 2, 3);
        ++this.timer;
        if (this.timer > 20) {
        	// The prompt shows on 6 of every 10 paints.
        	if (this.timer % 10 < 6) {
                GraphicsUtil.drawShadowedText(g, "返回主菜单", ScreenSize.width / 2, ScreenSize.height / 2 + this.gameOverImage.getHeight() + 10, (byte)17, 16777215, 0);
			}
		}
    }
}
