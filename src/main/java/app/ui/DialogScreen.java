/*
 * Shows a paged text dialog above a tiled shelf along the bottom of the screen, with a blinking
 * character at the right edge once the current page may be dismissed. paint counts frames after
 * each page appears before it reveals that prompt. Input is ignored until then; after that,
 * confirm keys step GraphicsUtil's page index or end the dialog through finishDialog. loadImages
 * must have run before paint, which draws from both image arrays.
 */
package app.ui;

import app.tilemap.GraphicsUtil;
import app.core.BaseScreen;
import app.core.ScreenManager;
import app.core.ScreenSize;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DialogScreen extends BaseScreen
{
    String text;
    int itemId;
    Image[] npcImages;
    boolean showText;
    Image[] itemImages;
    /**
     * Shared counter: paint uses it for the page delay while promptVisible is false, and drawNpc
     * uses it for blink timing while it is true.
     */
    private byte blinkTick;
    private byte blinkFrame;
    int[] rewards;
    private boolean marksClear;
    private int pendingCount;
    private boolean promptVisible;

    public DialogScreen( String str, int id, int[] items )
    {
        text = str;
        showText = true;
        itemId = id;
        rewards = items;
    }

    /**
     * showText stays false here, so paint never reveals the prompt and onKey ignores every key.
     */
    public DialogScreen()
    {
    }

    public DialogScreen( String str, boolean isClear )
    {
        text = str;
        showText = true;
        marksClear = isClear;
    }

    /**
     * Every finished dialog advances progress, and only one built with isClear also sets
     * hintShown.
     */
    private void finishDialog()
    {
        if (marksClear)
        {
            GameState.hintShown = true;
        }
        GameState.progress++;
        ScreenManager.setScreen(null);

    }

    /**
     * Loads both series only while itemImages is null, and returns true only on the call that
     * loaded them.
     */
    public boolean loadImages()
    {
        if (itemImages == null)
        {
            npcImages = GraphicsUtil.loadImageSeries(3, 0, "/res/drawnpc/", ".png");
            itemImages = GraphicsUtil.loadImageSeries(3, 0, "/res/drawitem/", ".png");
            return true;
        }
        return false;
    }

    /**
     * npcImages[2] is drawn 2 pixels lower on frame 1. blinkTick runs 0 to 3, so the frame toggles
     * on every fourth call.
     */
    private void drawNpc( Graphics g, int x, int y )
    {
        g.drawImage(npcImages[blinkFrame], x, y, 3);
        g.drawImage(npcImages[2], x, y + blinkFrame * 2 - 5, 33);
        if (blinkTick > 2)
        {
            blinkFrame++;
            if (blinkFrame > 1)
            {
                blinkFrame = 0;
            }
            blinkTick = 0;
        }
        else
        {
            blinkTick++;
        }
    }


    /**
     * Both end caps sit with their bottoms on y, and the loop fills toward the middle from both
     * ends at once. With x 0, width 240, caps 20 wide and tiles 10 wide, (240 - 40) / 10 - 1 = 19
     * passes place 38 tiles, and the two runs overlap.
     */
    private void drawItemShelf( Graphics g, int x, int y, int width )
    {
        g.drawImage(itemImages[0], x, y - itemImages[0].getHeight(), 20);
        g
            .drawImage(itemImages[1], x + width, y - itemImages[1].getHeight(), 24);
        for (int i = 0; i < (x + width - itemImages[0].getWidth() * 2)
                            / itemImages[2].getWidth() - 1; i++)
        {
            g.drawImage(itemImages[2], x + itemImages[0].getWidth()
                                       + i * itemImages[2].getWidth(), y - itemImages[0].getHeight(), 20);
            g.drawImage(itemImages[2], x + width - itemImages[0].getWidth()
                                       - itemImages[2].getWidth() - i
                                                                    * itemImages[2].getWidth(), y - itemImages[0].getHeight(), 20);
        }
    }

    public void onKey( int key )
    {
        if (!promptVisible)
            return;
        switch (key)
        {
        // Advancing hides the prompt so that paint restarts the delay for the new page; on the
        // last page these keys finish the dialog.
        case 0x11:case 0x14:case 5:
            if (GraphicsUtil.pageIndex < (GraphicsUtil.pageCount-1))
            {
                GraphicsUtil.pageIndex++;
                promptVisible = false;
                if (GraphicsUtil.pageIndex > (GraphicsUtil.pageCount-1))
                {
                    GraphicsUtil.pageIndex = (GraphicsUtil.pageCount-1);
                }
            }
            else
            {
                finishDialog();
            }
                break;
        default:
        }
    }

    public void paint( Graphics g )
    {
            GraphicsUtil.resetClip(g);
            drawItemShelf(g, 0, ScreenSize.height, ScreenSize.width);
            if (promptVisible)
            {
                drawNpc(g, ScreenSize.width
                           - npcImages[1].getWidth() / 2, ScreenSize.height - 10);
            }
            if (showText)
            {
                GraphicsUtil.drawTextList(g, 20, ScreenSize.height - 70, ScreenSize.width
                                                                        - 10 - 20, 40, (byte) 20,0,0, text);
                // The prompt appears on the 11th counted paint; until then ScreenSize.hintVisible
                // is held true.
                if (!promptVisible)
                {
                    blinkTick++;
                    if (blinkTick > 10)
                    {
                        ScreenSize.hintVisible = false;
                        promptVisible = true;
                        blinkTick = 0;
                    }
                    else
                    {
                        ScreenSize.hintVisible = true;
                    }
                }
            }
    }

    /**
     * The right half sends 0x12, which this onKey ignores.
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
