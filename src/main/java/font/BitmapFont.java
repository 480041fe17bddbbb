/*
 * Draws text pixel by pixel on an MIDP Graphics from two bitmap tables read from resources in the
 * constructor: a fixed table of 14-byte glyphs for characters 32 to 126 and a keyed map of 28-byte
 * glyphs for characters above 255. drawChar and drawString turn a Graphics anchor into a top-left
 * cursor, look up each glyph, fall back to the built-in default glyph when none is found, and pass
 * it to drawGlyph. The cursor, running width and current glyph are instance fields reused across
 * calls.
 */
package font;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

/**
 * 位图字体。
 */
public class BitmapFont {
    /**
     * 字形数据。
     */
    private byte[][] glyphs;

    /**
     * 当前字形。
     */
    private byte[] currentGlyph;

    /**
     * 宽字形
     */
    private Hashtable wideGlyphs;

    /**
     * 字形基准索引（从`空格`开始）。
     */
    private final int glyphBase = 32;

    /**
     * 默认字形。
     */
    private byte[] defaultGlyph = {0, 0, 127, -16, 64, 16, 64, 16, 64, 16, 64, 16, 64, 16, 64, 16, 64, 16, 64, 16, 64, 16, 127, -16, 0, 0, 0, 0};

    /**
     * 字符串宽度。
     */
    private int textWidth;

    /**
     * 光标。
     */
    private int cursorX;
    /**
     * Top-left pixel of the next glyph, set by the alignment switch in drawChar and drawString.
     */
    private int cursorY;

    public BitmapFont(String widePath, String narrowPath) {
        // There are 95 rows of 14 bytes, one for each character from 32 up to but not including
        // 0x7F.
        glyphs = new byte[0x7F - glyphBase][14];

        // The narrow file is a flat run of 95 × 14 bytes in character order with no header; a read
        // exception is printed and leaves the unread rows zero.
        InputStream input = getClass().getResourceAsStream(narrowPath);
        DataInputStream data = new DataInputStream(input);

        try {
            for (int i = 0; i < glyphs.length; i++) {
                for (int j = 0; j < glyphs[i].length; j++) {
                    glyphs[i][j] = data.readByte();
                }
            }

            data.close();
            data = null;
            input = null;
        } catch (Exception e) {
            System.out.println(e.toString());
            try { data.close(); } catch (Exception closeError) { }
        }

        input = getClass().getResourceAsStream(widePath);
        data = new DataInputStream(input);

        try {
            // The wide file holds a signed 16-bit entry count, then for each entry an unsigned
            // 16-bit character code followed by 28 glyph bytes.
            short size = data.readShort();
            wideGlyphs = new Hashtable(size);

            for (int i = 0; i < size; i++) {
                // Keys are decimal strings of the unsigned code, matching String.valueOf((int) c)
                // at lookup; code 0x6211 is stored under "25105".
                int key = data.readShort() & 0xFFFF;
                byte[] glyph = new byte[28];

                for (int j = 0; j < 28; j++) {
                    glyph[j] = data.readByte();
                }

                wideGlyphs.put(String.valueOf(key), glyph);
            }

            data.close();
            data = null;
            input = null;
        } catch (Exception e) {
            System.out.println(e.toString());
            try { data.close(); } catch (Exception closeError) { }
        }
    }

    public void drawChar(Graphics g, char c, int x, int y, int alignment) {
        // The values are MIDP anchor sums: 17 TOP|HCENTER, 20 TOP|LEFT, 24 TOP|RIGHT, 33
        // BOTTOM|HCENTER, 36 BOTTOM|LEFT, 40 BOTTOM|RIGHT; any other value keeps the previous
        // cursor.
        switch (alignment) {
            case 17:
                // Offsets use charWidth, so a wide char centred at x=100 starts at 100 - (14 >> 1)
                // = 93.
                cursorX = x - (charWidth(c) >> 1);
                cursorY = y + 2;
                break;
            case 20:
                cursorX = x;
                cursorY = y + 2;
                break;
            case 24:
                cursorX = x - charWidth(c);
                cursorY = y + 2;
                break;
            case 33:
                cursorX = x - (charWidth(c) >> 1);
                cursorY = y - 16;
                textWidth = 0;
                break;
            case 36:
                cursorX = x;
                cursorY = y - 16;
                break;
            case 40:
                cursorX = x - charWidth(c);
                cursorY = y - 16;
                break;
            default:
                break;
        }

        if (c > 255) {
            currentGlyph = (byte[]) wideGlyphs.get(String.valueOf((int) c));
        } else {
            int index = c - glyphBase;

            // Codes 0 to 31 and 127 to 255 fall outside this range and, like wide codes absent
            // from the map, get the default glyph.
            if (index >= 0 && index < glyphs.length) {
                currentGlyph = glyphs[index];
            } else {
                currentGlyph = null;
            }
        }

        if (currentGlyph == null) {
            currentGlyph = defaultGlyph;
        }

        // With 14 rows, a 14-byte glyph is drawn 8 pixels wide and a 28-byte one 16 pixels wide.
        drawGlyph(currentGlyph, g, 14, cursorX, cursorY);
    }

    public void drawString(Graphics g, String str, int x, int y, int alignment) {
        textWidth = 0;

        switch (alignment) {
            case 17:
                // Centred and right anchors first sum charWidth over the string; "Ab我" centred at
                // x=120 totals 7+7+14=28 and starts at 106.
                for (int idx = 0; idx < str.length(); idx++) {
                    textWidth += charWidth(str.charAt(idx));
                }

                cursorX = x - (textWidth >> 1);
                cursorY = y + 2;
                textWidth = 0;
                break;
            case 20:
                cursorX = x;
                cursorY = y + 2;
                break;
            case 24:
                for (int idx = 0; idx < str.length(); idx++) {
                    textWidth += charWidth(str.charAt(idx));
                }

                cursorX = x - textWidth;
                cursorY = y + 2;
                textWidth = 0;
                break;
            case 33:
                for (int idx = 0; idx < str.length(); idx++) {
                    textWidth += charWidth(str.charAt(idx));
                }

                cursorX = x - (textWidth >> 1);
                cursorY = y - 16;
                textWidth = 0;
                break;
            case 36:
                cursorX = x;
                cursorY = y - 16;
                break;
            case 40:
                for (int idx = 0; idx < str.length(); idx++) {
                    textWidth += charWidth(str.charAt(idx));
                }

                cursorX = x - textWidth;
                cursorY = y - 16;
                break;
            default:
                break;
        }

        // From here textWidth is the running x offset of the next glyph, so it must start at zero
        // whatever the switch left in it.
        textWidth = 0;

        for (int idx = 0; idx < str.length(); idx++) {
            char c = str.charAt(idx);

            if (c > 255) {
                currentGlyph = (byte[]) wideGlyphs.get(String.valueOf((int) c));
            } else {
                int index = c - glyphBase;

                if (index >= 0 && index < glyphs.length) {
                    currentGlyph = glyphs[index];
                } else {
                    currentGlyph = null;
                }
            }

            if (currentGlyph == null) {
                currentGlyph = defaultGlyph;
            }

            drawGlyph(currentGlyph, g, 14, cursorX + textWidth, cursorY);
            // The advance is half the glyph's byte count: 7 for a 14-byte glyph, 14 for a 28-byte
            // one.
            textWidth += currentGlyph.length >> 1;
        }
    }

    /**
     * 绘制字形。
     *
     * @param glyph 字形数据，每行 glyph.length / h 字节
     * @param g     画笔
     * @param h     字形行数
     * @param x     左上角横坐标
     * @param y     左上角纵坐标
     */
    private void drawGlyph(byte[] glyph, Graphics g, int h, int x, int y) {
        // Integer division gives bytes per row: 1 for a 14-byte glyph and 2 for a 28-byte one when
        // h is 14.
        int w = (glyph.length / h);

        for (int j = 0; j < h; j++) {
            for (int k = 0; k < w; k++) {
                for (int l = 0; l < 8; l++) {
                    // Bit 0x80 is the leftmost pixel, so bit l of byte k lands at column k*8+l; a
                    // value of 0x40 in byte 1 sets column 9.
                    if ((glyph[j * w + k] & (0x80 >> l)) != 0) {
                        // Each set bit becomes a one-pixel line in the current colour, and clear
                        // bits leave the background untouched.
                        g.drawLine(x + k * 8 + l, y + j, x + k * 8 + l, y + j);
                    }
                }
            }
        }
    }

    /**
     * 获取字体高度。
     */
    public int getHeight() {
        return 16;
    }

    /**
     * 获取字符宽度。
     */
    public int charWidth(char c) {
        // The width comes from the code alone, not from the loaded tables.
        return (c > 255) ? 14 : 7;
    }
}
