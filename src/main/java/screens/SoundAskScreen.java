package screens;

import engine.BaseScreen;
import engine.ScreenManager;
import engine.ScreenSize;

import util.GameState;
import core.SoundManager;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Confirms the sound choice, then stacks the logo animation on top of this screen.
 */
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
        ScreenManager.pushScreen(new LogoAnimScreen());
    }

    /**
     * Keys 17 and 20 mark the game active and reset sound to volume 50. Key 18 only stops the
     * music. Other keys are ignored.
     */
    public void handleKey(int key) {
        switch (key) {
            case 17:
            case 20:
                GameState.active = true;
                SoundManager.stopAll();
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
        // The bottom-centre anchor keeps the image flush with the screen's lower edge.
        g.drawImage(logoImage, ScreenSize.width >> 1,ScreenSize.height, Graphics.BOTTOM | Graphics.HCENTER);
    }
}
