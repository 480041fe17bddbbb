/*
 * Checks the game's integer trigonometry, bitmap-font measuring and anchoring, and both line
 * breakers against fixed cases. The tests draw into Box, a Graphics that records only the bounding
 * box of the lines it is given. Widths used throughout are 7 for chars up to 255 and 14 above, so
 * a width of 21 holds three narrow chars and 28 holds two wide ones. TextWrap's static maxY and
 * lineCount and GraphicsUtil's static pageCount are read after drawing.
 */
package game;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import org.junit.Test;

import app.tilemap.GraphicsUtil;
import app.ui.TextWrap;
import core.MathUtil;
import font.BitmapFont;
import main.WordGameScreen;

/** MathUtil's integer trigonometry, BitmapFont widths and anchors, and the two line breakers. */
public class TextMathTest {
    /** Records the bounding box of the pixels drawn. */
    static class Box extends Graphics {
        /**
         * MAX_VALUE and MIN_VALUE mean nothing has been drawn yet; the first line replaces both.
         */
        int minX, minY, maxX, maxY;

        Box() { clear(); }

        void clear() {
            minX = minY = Integer.MAX_VALUE;
            maxX = maxY = Integer.MIN_VALUE;
        }

        /**
         * Colour and clip are ignored, so only drawLine moves the box.
         */
        public void setColor(int rgb) {
        }

        public void setClip(int x, int y, int w, int h) {
        }

        /**
         * The minimum comes from the start point and the maximum from the end point, so the box is
         * exact for lines whose start lies left of or above their end.
         */
        public void drawLine(int x1, int y1, int x2, int y2) {
            minX = Math.min(minX, x1);
            minY = Math.min(minY, y1);
            maxX = Math.max(maxX, x2);
            maxY = Math.max(maxY, y2);
        }
    }

    /**
     * Shortest distance around the circle: 315 against -45 gives 360 % 360 = 0, and 1 against 359
     * gives min(358, 2) = 2.
     */
    private static double angleDiff(double a, double b) {
        double d = Math.abs(a - b) % 360;
        return Math.min(d, 360 - d);
    }

    @Test
    public void trigInAllQuadrants() {
        // Pairs are {degrees, expected cos times 100}; 45 gives 70 rather than 71, and 420 wraps
        // to 60, giving 50.
        int[][] cos = {{0, 100}, {90, 0}, {180, -100}, {270, 0}, {360, 100}, {-90, 0}, {45, 70}, {135, -70}, {225, -70}, {315, 70}, {60, 50}, {420, 50}};
        for (int[] c : cos) assertEquals("cos " + c[0], c[1], MathUtil.scaledCos(c[0], 100));
        int[][] sin = {{0, 0}, {90, 100}, {180, 0}, {270, -100}, {30, 50}, {150, 50}, {210, -50}, {330, -50}, {-30, -50}, {390, 50}, {225, -70}};
        for (int[] s : sin) assertEquals("sin " + s[0], s[1], MathUtil.scaledSin(s[0], 100));
        for (int d = -360; d <= 720; d++) {
            // A tolerance of 1.01 lets each result differ from the exact value by at most one unit
            // over three full turns.
            assertTrue("cos " + d, Math.abs(MathUtil.scaledCos(d, 100) - 100 * Math.cos(Math.toRadians(d))) < 1.01);
            assertTrue("sin " + d, Math.abs(MathUtil.scaledSin(d, 100) - 100 * Math.sin(Math.toRadians(d))) < 1.01);
        }
        // Screen coordinates: y grows downwards, so (0, 10) is 90 degrees.
        int[][] ang = {{10, 0, 0}, {0, 10, 90}, {-10, 0, 180}, {0, -10, 270}, {10, 10, 45}, {-10, 10, 135}, {-10, -10, 225}, {10, -10, 315}, {0, 0, 0}};
        for (int[] a : ang) {
            // The start point (5, 7) shows that only the offset counts; the zero offset yields 0.
            assertEquals("angle to " + a[0] + "," + a[1], a[2], MathUtil.angleBetween(5, 7, 5 + a[0], 7 + a[1]));
        }
        // Within the 1-degree table search plus the table's rounding.
        for (int dx = -30; dx <= 30; dx++) {
            for (int dy = -30; dy <= 30; dy++) {
                if (dx == 0 && dy == 0) continue;
                int a = MathUtil.angleBetween(0, 0, dx, dy);
                assertTrue(dx + "," + dy + " -> " + a, a >= 0 && a < 360);
                // Results must stay in 0..359 and within 1.5 degrees of atan2, which is negative
                // below the x axis, hence angleDiff.
                assertTrue(dx + "," + dy + " -> " + a, angleDiff(a, Math.toDegrees(Math.atan2(dy, dx))) < 1.5);
            }
        }
    }

    @Test
    public void bitmapFontWidthsAndAnchors() {
        BitmapFont f = WordGameScreen.font;
        assertEquals(7, f.charWidth('A'));
        assertEquals(7, f.charWidth((char) 255));
        assertEquals(14, f.charWidth((char) 256));
        assertEquals(14, f.charWidth('我'));
        assertEquals(16, f.getHeight());
        // '一' has no glyph in the placeholder table: the default box, pixels 1..11 right and down
        // of the pen. "一一" measures 28.
        Box g = new Box();
        // Rows are {anchor, expected pen x, pen y}: 20, 17 and 24 are TOP with LEFT, HCENTER and
        // RIGHT, and 36, 33 and 40 the BOTTOM forms; the 28-wide text centres at 100 - 14 = 86 and
        // right-aligns at 72, TOP puts the pen at 52 and BOTTOM at 50 - 16 = 34.
        int[][] anchors = {{20, 100, 52}, {17, 86, 52}, {24, 72, 52}, {36, 100, 34}, {33, 86, 34}, {40, 72, 34}};
        for (int[] a : anchors) {
            g.clear();
            f.drawString(g, "一一", 100, 50, a[0]);
            assertEquals("x, anchor " + a[0], a[1] + 1, g.minX);
            // The second glyph's pen is 14 further right and its pixels end 11 past it.
            assertEquals("right, anchor " + a[0], a[1] + 14 + 11, g.maxX);
            assertEquals("y, anchor " + a[0], a[2] + 1, g.minY);
            assertEquals(a[2] + 11, g.maxY);
        }
        g.clear();
        f.drawString(g, "a一", 100, 50, 20);
        // The narrow 'a' moves the pen to 107, so the wide glyph's first pixel is at 108.
        assertEquals("a narrow char advances 7", 108, g.minX);
        // A single 14-wide glyph centres at 100 - 7 = 93 and right-aligns at 86.
        int[][] charAnchors = {{17, 93, 52}, {20, 100, 52}, {24, 86, 52}, {33, 93, 34}, {36, 100, 34}, {40, 86, 34}};
        for (int[] a : charAnchors) {
            g.clear();
            f.drawChar(g, '一', 100, 50, a[0]);
            assertEquals("char x, anchor " + a[0], a[1] + 1, g.minX);
            assertEquals("char y, anchor " + a[0], a[2] + 1, g.minY);
        }
    }

    @Test
    public void wrapTextAndMeasureLineAtLineEndsAndNewlines() {
        // Width 21 holds three narrow chars.
        assertNull(GraphicsUtil.wrapText(null, 21));
        assertEquals(new Vector(), GraphicsUtil.wrapText("", 21));
        assertEquals(Arrays.asList("abc"), GraphicsUtil.wrapText("abc", 21));
        assertEquals(Arrays.asList("abc", "def", "g"), GraphicsUtil.wrapText("abcdefg", 21));
        assertEquals(Arrays.asList("ab", "cd"), GraphicsUtil.wrapText("ab\ncd", 21));
        // Three chars fit per line, so "cde" stays whole on the line after the break.
        assertEquals("a newline starts the next line empty", Arrays.asList("ab", "cde"), GraphicsUtil.wrapText("ab\ncde", 21));
        assertEquals("a trailing newline adds no line", Arrays.asList("abc"), GraphicsUtil.wrapText("abc\n", 21));
        // Two newlines in a row leave one empty line between.
        assertEquals(Arrays.asList("a", "", "b"), GraphicsUtil.wrapText("a\n\nb", 21));
        assertEquals(Arrays.asList("我a"), GraphicsUtil.wrapText("我a", 21));
        // Two wide chars need 28 > 21, so each gets its own line, while "我a" is exactly 21 and
        // fits.
        assertEquals(Arrays.asList("我", "我"), GraphicsUtil.wrapText("我我", 21));

        // measureLine gives how many chars go on the first line, or 0 when the whole rest fits.
        assertEquals("the rest fits", 0, TextWrap.measureLine("abc", 21));
        assertEquals(3, TextWrap.measureLine("abcd", 21));
        assertEquals("includes the newline", 3, TextWrap.measureLine("ab\ncd", 21));
        assertEquals(4, TextWrap.measureLine("abc\nd", 21));
        assertEquals(1, TextWrap.measureLine("\nab", 21));
        assertEquals(0, TextWrap.measureLine("", 21));
        assertEquals(1, TextWrap.measureLine("我我", 21));
        // A first char wider than the line also gives 0.
        assertEquals("first char too wide", 0, TextWrap.measureLine("我a", 10));

        // "一一一\n一" at width 28: "一一", "一" (up to the newline), then the last "一".
        Box g = new Box();
        // maxY is static and only raised by drawing, so it is cleared first.
        TextWrap.maxY = 0;
        // Lines start at y 10 and are 16 apart, giving three lines at 10, 26 and 42 with the
        // TOP|LEFT anchor 20.
        TextWrap.drawWrappedClipped(g, "一一一\n一", 28, 0, 10, 16, (byte) 20, 0xFFFFFF, 0xFFFFFF);
        assertEquals(2, TextWrap.lineCount);
        assertEquals(42, TextWrap.maxY);
        assertEquals(1, g.minX);
        assertEquals(14 + 11, g.maxX);
        // TOP puts the pen 2 below y and glyph pixels start 1 further down: 10 + 2 + 1 = 13.
        assertEquals(10 + 2 + 1, g.minY);
        assertEquals(42 + 2 + 11, g.maxY);

        // A null text draws no page; the next text is wrapped and drawn as before.
        GraphicsUtil.drawTextList(g, 0, 0, 100, 64, (byte) 20, 0, 0, null);
        // With null text no page is counted, yet the next call with real text still draws one page
        // starting at x 0.
        assertEquals(0, GraphicsUtil.pageCount);
        g.clear();
        GraphicsUtil.drawTextList(g, 0, 0, 100, 64, (byte) 20, 0, 0, "一");
        assertEquals(1, GraphicsUtil.pageCount);
        assertEquals(1, g.minX);
    }
}
