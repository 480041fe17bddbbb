/*
 * Application entry point: the first startApp builds the full-screen canvas at a logical 240×320
 * with the game screen and loading view, and later starts and pauses forward show and hide
 * notifications to it.
 */
package main;

import app.ui.LoadingView;

import app.core.ScreenManager;
import app.core.ScreenSize;

import javax.microedition.midlet.MIDlet;

public class MainMIDlet extends MIDlet {
    private boolean firstStart = true;
    public static ScreenSize canvas = null;

    public static MIDlet midlet = null;

    @Override
    public void destroyApp(boolean unconditional) {
    }

    public void pauseApp() {
        canvas.hideNotify();
    }

    @Override
    public void startApp() {
        // startApp also runs on resume, so the setup happens only once.
        if (firstStart) {
            ScreenSize.width = 240;
            ScreenSize.height = 320;
            canvas = new ScreenSize(this, new WordGameScreen());
            canvas.setFullScreenMode(true);
            canvas.topOffset = 40;

            ScreenManager.setLoadingScreen(new LoadingView());

            firstStart = false;

            midlet = this;
        } else {
            canvas.showNotify();
        }
    }

}
