/*
 * Draws text wrapped to a pixel width, using the font's character widths to cut each line and a
 * fixed rowGap between lines. Both draw methods record lineCount and raise the static maxY to the
 * lowest line position reached. The clipped variant draws shadowed text and skips lines far off
 * screen.
 */
package app.ui;

import app.tilemap.GraphicsUtil;
import app.core.ScreenSize;
import javax.microedition.lcdui.Graphics;
import main.WordGameScreen;

public class TextWrap
{
    /**
     * Only ever raised here, so it keeps the largest y across calls until other code resets it.
     */
    public static int maxY = 0;
    public static int     lineCount;
    public TextWrap()
    {
    }
    public static void drawWrapped( Graphics g, String text, int width, int x, int y, int rowGap, byte anchor )
    {
        lineCount=0;
        for (;;)
        {
            int lineLen=measureLine(text,width);
            String line;
            if(lineLen==0)
            {
                WordGameScreen.font.drawString(g,text, x, y,anchor);
                return;
            }

            // A line ending in a newline is drawn without it, but the newline is still consumed
            // from text.
            if(text.charAt(lineLen-1)=='\n')
                line=text.substring(0,lineLen-1);
            else
                line=text.substring(0,lineLen);
            WordGameScreen.font.drawString(g,line, x, y,anchor);
            text=text.substring(lineLen,text.length());
            y=y+rowGap;
            // Counts only lines cut by measureLine, not the final remainder drawn when it returns
            // 0.
            lineCount++;
             if(maxY< y)   maxY = y;
        }
    }
    public static void drawWrappedClipped( Graphics g, String text, int width, int x, int y,
        int rowGap, byte anchor, int color1, int color2 )
    {
        lineCount=0;
        for (;;)
        {
            int lineLen=measureLine(text,width);
            if(lineLen==0)
            {
                GraphicsUtil.drawShadowedText(g,text, x, y, anchor, color1, color2);
                return;
            }
            String line;
            if(text.charAt(lineLen-1)=='\n')
                line=text.substring(0,lineLen-1);
            else
                line=text.substring(0,lineLen);
            // only lines near the visible area are drawn
            if(y>=0&&y<=ScreenSize.height+20)
            {
            	GraphicsUtil.drawShadowedText(g,line, x, y, anchor, color1, color2);
            }
            text=text.substring(lineLen,text.length());
            y=y+rowGap;
            lineCount++;
            if(TextWrap.maxY< y)   TextWrap.maxY = y;
        }
    }
    /**
     * Returns how many characters to take for the next line: up to and including a newline, up to
     * the first character that overflows width, or 0 when the rest fits. With width 20 and 8-pixel
     * characters, the running widths 8, 16, 24 overflow at index 2, so it returns 2. Callers treat
     * 0 as the last line.
     */
    public static int measureLine( String text, int width )
    {
        int curWidth=0;
        for (int i=0; i<text.length(); i++)
        {
            char c=text.charAt(i);
            if(c=='\n')
                return i+1;
            curWidth=curWidth+WordGameScreen.font.charWidth(c);
            if(curWidth>width)
                return i;
        }
        return 0;
    }

}
