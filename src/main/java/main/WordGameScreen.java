/*
 * Game screen that owns a shared bitmap font, starts at the title screen and switches to a pause
 * screen when hidden.
 */
package main;

import app.tilemap.GraphicsUtil;

import app.ui.PauseScreen;
import app.ui.Stage;

import core.SoundManager;

import app.core.ScreenManager;
import app.core.ScreenSize;

import font.BitmapFont;

import screens.TitleScreen;

/**
 * 游戏主屏幕，加载位图字体并设置字符尺寸。
 */
public class WordGameScreen extends ScreenManager {
    /**
     * The field is static, so both font files load when the class initializes, before the
     * constructor runs.
     */
    public static BitmapFont font = new BitmapFont("/res/resword/xiyou14.word", "/res/resword/word14.word");

    public WordGameScreen() {
        super(new TitleScreen());

        // The code of '我' is above 255, so this stores the wide width of 14.
        ScreenSize.cjkWidth = (byte) font.charWidth('我');
        ScreenSize.lineHeight = (byte) font.getHeight();
    }

    @Override
    public void onHide() {
        SoundManager.stopMusic();
        PauseScreen pause = new PauseScreen();
        Stage.isPaused = true;
        ScreenManager.setScreen(pause);
    }

    @Override
    public void onShow() {
        GraphicsUtil.isActive = false;
    }
}
