/*
 * Asks on a black screen whether to turn on the tutorial, with yes at bottom-left and no at
 * bottom-right, then replaces itself with a GameScreen. Choosing no first sets GameState.progress
 * to 5.
 */
package app.ui;

import app.core.BaseScreen;
import app.core.ScreenManager;
import app.core.ScreenSize;
import javax.microedition.lcdui.Graphics;
import main.WordGameScreen;

public class TutorialPromptScreen extends BaseScreen
{
    private void goToGame()
    {
        ScreenManager.replaceScreen(new GameScreen());
    }

    public void onKey( int key )
    {
        switch (key)
        {
        case 0x11:case 0x14:case 5:
            goToGame();
            break;
        case 0x12:
            GameState.progress = 5;
            goToGame();
            break;
        default:
        }
    }

    public void paint( Graphics g )
    {
        g.setColor(0);
        g.fillRect(0, 0, ScreenSize.width, ScreenSize.height);
        g.setColor(0xffffff);
        WordGameScreen.font.drawString(g,"是否开启教学?", ScreenSize.width / 2,
            ScreenSize.height / 2, 17);
        WordGameScreen.font.drawString(g,"是", 10, ScreenSize.height - 5, 36);
        WordGameScreen.font.drawString(g,"否", ScreenSize.width - 10,
        ScreenSize.height - 5, 40);
    }

    /**
     * The left half answers yes through 0x11, and the right half answers no through 0x12.
     */
    public void handlePointer( int x, int y )
    {
        if (x < (ScreenSize.width >> 1)) {
            onKey(0x11);
            return;
        }
        onKey(0x12);
    }
}
