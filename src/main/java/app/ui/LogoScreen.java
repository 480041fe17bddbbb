/*
 * Splash sequence over logoPaths that shows one AnimSprite at a time, centred on that logo's
 * background colour. It moves on when update finds showMillis elapsed, on key 17 or on a tap,
 * while key 18 skips straight ahead. logoIndex selects the path, the animation parameter and the
 * background colour. After the last logo it replaces itself with MusicConfirmView. Each logo
 * change resets startTime, so every logo gets its own full interval.
 */
package app.ui;

import javax.microedition.lcdui.Graphics;

import app.core.BaseScreen;
import app.core.ScreenManager;
import app.core.ScreenSize;
import app.util.AnimSprite;

/**
 * LogoScreen - 启动Logo界面
 * 
 * - 依次显示各Logo, 每个显示 showMillis 毫秒后自动切换, 或按键/触屏跳过
 * - 最后一个Logo之后进入下一屏(MusicConfirmView)
 */
public class LogoScreen extends BaseScreen {
    private int showMillis = 1000;                // 每个Logo显示时长(ms)
    /**
     * Indexed by logoIndex alongside logoPaths and backgroundColors.
     */
    private byte[] durations;                     // 各Logo动画参数
    private int[] backgroundColors;               // 各Logo背景色
    private AnimSprite logoAnim;                  // Logo动画精灵
    private byte logoIndex;                        // 当前Logo索引
    private String[] logoPaths = { "/res/logo/logo0", "/res/logo/logo1" };
    private long startTime;                        // 当前Logo开始显示时间(ms)

    /**
     * 构造器
     * 1. 设置各Logo的动画参数和背景色
     * 2. 加载第一个Logo动画
     * 3. 记录起始时间戳
     */
    public LogoScreen() {
        this.durations = new byte[] { 1, 1, 1 };
        this.backgroundColors = new int[] { 0xFFFFFF, 0xFFFFFF, 0 };
        // The first logo is built here, so paint has a sprite before any update runs.
        this.logoAnim = new AnimSprite(AnimSprite.loadFrames(this.logoPaths[0]), this.durations[0], 1);
        this.startTime = System.currentTimeMillis();
    }

    /**
     * 进入下一屏 - 用 MusicConfirmView 替换自己
     */
    private void goNextScreen() {
        ScreenManager.replaceScreen(new MusicConfirmView());
    }
    
    /**
     * 播放下一个Logo
     * 
     * 流程:
     * 1. logoIndex++
     * 2. 释放现有logoAnim(设为null, 触发gc)
     * 3. 加载下一个Logo路径的帧序列
     * 4. 更新起始时间戳
     */
    private void showNextLogo() {
        // Every caller checks that logoIndex is not the last before calling, so the increment
        // stays inside logoPaths.
        this.logoIndex++;
        // The old sprite is dropped and gc requested before the next frames load, so the old
        // frames can be reclaimed before the new ones are allocated.
        this.logoAnim = null;
        System.gc();
        this.logoAnim = new AnimSprite(AnimSprite.loadFrames(this.logoPaths[this.logoIndex]), this.durations[this.logoIndex], 1);
        // Restarts the timer so the new logo gets its full showMillis.
        this.startTime = System.currentTimeMillis();
    }
    
    /**
     * 释放动画资源
     */
    public void release() {
        this.logoAnim = null;
    }

    /**
     * 按键响应
     * 
     * 参数:
     *   key - 按键码
     * 
     * 行为:
     * - 17: 非最后一个Logo -> showNextLogo(); 最后一个 -> goNextScreen()
     * - 18: 直接 goNextScreen()
     */
    public void onKey(int key) {
        switch (key) {
            case 17: {
                // Key 17 advances one logo, or leaves the screen when already on the last one.
                if (this.logoIndex != this.logoPaths.length - 1) {
                    this.showNextLogo();
                    break;
                }
                this.goNextScreen();
                break;
            }
            case 18: {
                this.goNextScreen();
                break;
            }
        }
    }

    /**
     * 绘制Logo界面
     * 
     * 1. 用当前Logo的背景色填充全屏
     * 2. Logo动画居中显示
     */
    public void paint(Graphics g) {
        g.setColor(this.backgroundColors[this.logoIndex]);
        g.fillRect(0, 0, ScreenSize.width, ScreenSize.height);
        this.logoAnim.draw(g, ScreenSize.width >> 1, ScreenSize.height >> 1, 3);
    }

    /**
     * 触屏响应 - 点击切换到下一个Logo或下一屏
     */
    public void handlePointer(int x, int y) {
        // A tap anywhere acts like key 17.
        if (this.logoIndex != this.logoPaths.length - 1) {
            this.showNextLogo();
        } else {
            this.goNextScreen();
        }
    }

    /**
     * 轮询更新 - 显示超过 showMillis 后自动切换
     * 非最后一个Logo则播下一个, 否则进入下一屏
     */
    public void update() {
        // Equivalent to elapsed > showMillis; e.g. a logo started at 5000 ms switches at the first
        // update after 6000 ms.
        if (System.currentTimeMillis() - this.showMillis > this.startTime) {
            if (this.logoIndex != this.logoPaths.length - 1) {
                this.showNextLogo();
            } else {
                this.goNextScreen();
            }
        }
    }
}
