/*
 * Asks whether to turn on music, showing the question with yes at bottom-left and no at
 * bottom-right. Key 17, or a tap on the left half, sets soundOn, starts playback and sets the
 * volume to 50. Key 18, or a tap on the right half, stops the music. Both choices then replace
 * this screen with MainMenuScreen.
 */
package app.ui;

import app.tilemap.GraphicsUtil;
import core.SoundManager;
import app.core.BaseScreen;
import app.core.ScreenManager;
import app.core.ScreenSize;
import javax.microedition.lcdui.Graphics;
import main.WordGameScreen;

public class MusicConfirmView extends BaseScreen {

    public MusicConfirmView() { }

    private void goToNextScreen() {
    	// replaceScreen is used, so the chosen screen takes this one's place.
    	ScreenManager.replaceScreen(new MainMenuScreen());
    }

    public void onKey(int keyCode) {
        switch (keyCode) {
            case 17:
            	GraphicsUtil.soundOn = true;
                SoundManager.play();
                SoundManager.setVolume(50);
                goToNextScreen();
                break;
            case 18:
                SoundManager.stopMusic();
                goToNextScreen();
                break;
            default:
        }
    }

    public void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, ScreenSize.width, ScreenSize.height);
        g.setColor(0xFFFFFF);
        WordGameScreen.font.drawString(g, "是否开启音乐?", 
				ScreenSize.width / 2, ScreenSize.height / 2,
				Graphics.HCENTER | Graphics.TOP);
        WordGameScreen.font.drawString(g, "是", 
				10, ScreenSize.height-5,
				Graphics.LEFT | Graphics.BOTTOM);
        WordGameScreen.font.drawString(g, "否", 
						ScreenSize.width-10, ScreenSize.height-5,
						Graphics.RIGHT | Graphics.BOTTOM);
    }
    
    /**
     * y is ignored. x exactly at half the width counts as the right half, so with a 240 px width,
     * x = 120 means no.
     */
    public void handlePointer(int x, int y) {
    	if (x < ScreenSize.width >> 1) {
    		this.onKey(17);
    	} else {
    		this.onKey(18);
    	}
    }
}
