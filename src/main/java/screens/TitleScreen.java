/*
 * Shows the title and a logo on a filled background for two seconds, then opens SoundAskScreen
 * from update.
 */
package screens;

import app.core.BaseScreen;
import app.core.ScreenManager;
import app.core.ScreenSize;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TitleScreen extends BaseScreen {
    private Image titleImage;
    private Image logoImage;
    private int[] colors;
    private byte colorIndex;
    private int time;

    public TitleScreen() {
        // With a single colour entry and colorIndex never changed here, the background is always
        // colour 0.
        colors = new int[]{
                0
        };
        time = 2000;

        // startTime is declared further down without an initializer, so this value is kept.
        startTime = System.currentTimeMillis();

        try {
            if (titleImage == null) {
                titleImage = Image.createImage("/res/GameBegin/title.png");
                logoImage = Image.createImage("/res/logo/logo0.png");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void openSoundAsk() {
        ScreenManager.setScreen(new SoundAskScreen());
    }

    public void paint(Graphics g) {
        g.setColor(colors[colorIndex]);
        g.fillRect(0, 0, ScreenSize.width, ScreenSize.height);

        // Anchor 17 is HCENTER | TOP: the title's top sits at y 30 and the logo's top at screen
        // centre.
        g.drawImage(titleImage, ScreenSize.width >> 1, 30, 17);
        g.drawImage(logoImage, ScreenSize.width >> 1, ScreenSize.height >> 1, 17);
    }

    private long startTime;
    private boolean opened;

    public void update() {

        // Leave the title once the display time has passed, only once
        if (System.currentTimeMillis() - time > startTime) {
            // opened keeps later update calls from creating another SoundAskScreen.
            if (!opened) {
                opened = true;
                openSoundAsk();
            }
        }
    }

}
