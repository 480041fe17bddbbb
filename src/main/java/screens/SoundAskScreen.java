/*
 * Shows a sound prompt image at the bottom centre and waits for an answer. Codes 17 and 20 set
 * soundOn, start playback at volume 50 and move on; code 18 stops the music and moves on; other
 * keys do nothing. Both answers lead to LogoAnimScreen.
 */
package screens;

import app.core.BaseScreen;
import app.core.ScreenManager;
import app.core.ScreenSize;

import app.tilemap.GraphicsUtil;
import core.SoundManager;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SoundAskScreen extends BaseScreen {
    private Image logoImage;

    public SoundAskScreen() {
        try {
            if (logoImage == null) {
                logoImage = Image.createImage("/res/logo/soundAsk.png");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void showLogoAnim() {
        ScreenManager.setScreen(new LogoAnimScreen());
    }

    public void onKey(int key) {
        switch (key) {
            case 17:
            case 20:
                GraphicsUtil.soundOn = true;
                SoundManager.play();
                SoundManager.setVolume(50);
                showLogoAnim();
                break;
            case 18:
                SoundManager.stopMusic();
                showLogoAnim();
                break;
        }
    }

    public void paint(Graphics g) {
        g.drawImage(logoImage, ScreenSize.width >> 1,ScreenSize.height, Graphics.BOTTOM | Graphics.HCENTER);
    }
}
