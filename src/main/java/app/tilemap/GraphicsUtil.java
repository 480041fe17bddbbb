/*
 * Static drawing helpers for an lcdui screen. They cover a path-keyed image cache, tiled and
 * bordered frames, paged word-wrapped text, digit and button sprites, and simple shapes. Images
 * load lazily into static fields on first use. Most methods narrow the Graphics clip to draw one
 * cell of a sprite sheet, then reset it to the full ScreenSize area. drawTextList shares
 * currentText, wrappedLines, pageIndex and pageCount with its callers, who read pageCount and move
 * pageIndex. Several fields read WordGameScreen.font during class initialization, so that font
 * must exist before this class is first touched.
 */
package app.tilemap;

import app.core.ScreenSize;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.WordGameScreen;

public class GraphicsUtil {
    public static final byte ALIGN_TOP = 0x01;
    public static final byte ALIGN_RIGHT = 0x03;
    public static final byte ALIGN_BOTTOM = 0x02;
    public static final byte ALIGN_NONE = 0x00;
    static byte frameStyle = 1;
    static byte fontStyle;
    static byte drawMode = 1;
    static byte menuIndex;
    // 数字图片中各字符的排列顺序
    private static char[] symbolChars = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '*', '-'};

    /**
     * Maps a resource path to its loaded Image. It is created by the first cacheImage call and
     * stays null until then.
     */
    static Hashtable imageCache;
    static final byte LEVEL_HIGH = 3;
    static final byte LEVEL_LOW = 1;
    static final byte LEVEL_NONE = 0;
    static final byte LEVEL_MID = 2;
    private static boolean clipping;
    public static boolean repaintPending;
    public static boolean smallFont;

    public static boolean soundOn;
    public static boolean isActive;

    static int[] defaultColors;
    static int[][] colorTable =
            {
                    {198, 233, 249},
                    {24, 48, 90},
                    {57, 85, 173},
                    {24, 48, 90},
            };

    public static boolean vibrateOn;
    public static int[] valueTable;
    /**
     * Static initializers run in textual order when the class loads, so a null WordGameScreen.font
     * here makes class initialization fail.
     */
    public static int wideCharWidth = WordGameScreen.font.charWidth('\u6211');
    public static int narrowCharWidth = WordGameScreen.font.charWidth('w');

    /**
     * A path already in the table is never reloaded. On a failed load the key stays absent, so
     * getCachedImage returns null and the next call tries again.
     */
    public static void cacheImage(String filen) {
        if (imageCache == null) imageCache = new Hashtable();

        if (!imageCache.containsKey(filen)) {
            try {
                imageCache.put(filen, Image.createImage(filen));
            } catch (Exception e) {
                System.out.println(filen + " is not found");
            }
        }
    }

    /**
     * 画三角箭头
     *
     * @param direction 方向, 0 到 3
     */
    public static final void drawArrow(Graphics g, int x, int y, int direction, int color) {
        g.setColor(color);
        // Draws A=5 one-pixel lines, each two pixels longer than the one before, centred on (x+B,
        // y+C). Direction 0 widens downward, so the apex is at the top. Direction 1 widens upward,
        // 2 widens leftward and 3 widens rightward. Any other value draws nothing. Row i=0 of
        // direction 0 is the single point (x+10, y+5+d), and row 4 spans x+6..x+14.
        int A = 5;
        int B = 10;
        int C = 5;
        // arrowOffset moves the whole triangle toward its wide side by d pixels.
        int d = arrowOffset;
        switch (direction) {
            default:
                break;
            case 0:
            {
                for (int i = 0; i < A; i++)
                    g.drawLine(x + B - i, y + C + d + i, x + B + i, y + d + C + i);
            }
            break;
            case 1:
            {
                for (int i = 0; i < A; i++)
                    g.drawLine(x + B - i, y + C - d - i, x + B + i, y - d + C - i);

            }
            break;
            case 2:
            {
                for (int j = 0; j < A; j++)
                    g.drawLine(x + B - d - j, y + C - j, x + B - j - d, y + C + j);
            }
            break;
            case 3:
            {
                for (int i = 0; i < A; i++)
                    g.drawLine(x + B + i + d, y + C - i, x + B + d + i, y + C + i);
            }
            break;
        }

    }


    private static int arrowOffset;
    public static int cursorX;
    static int cursorY = 1;
    static int scrollOffset;
    static int columns = 1;
    static Image[] rankIcons;

    /**
     * Tiles framebg.png from the top-left corner and leaves the clip on the region, relying on the
     * caller to reset it. The tile count past the first is rounded up, and the loops are
     * inclusive. For a region 100 wide with 32-pixel tiles: (100-32)=68, 68%32 is not 0, so
     * wcount=3, giving 4 tiles across 128 pixels, which the clip trims to 100.
     */
    private static void drawFrameBackground(Graphics g, int startx, int starty, int endx, int endy) {
        if (frameBg == null) {
            frameBg = GraphicsUtil.loadImage("/other/Frame/framebg.png");
        }
        int wcount = (endx - frameBg.getWidth() - startx) % frameBg.getWidth() == 0 ? (endx - frameBg.getWidth() - startx) / frameBg.getWidth() : (endx - frameBg.getWidth() - startx) / frameBg.getWidth() + 1;
        int hcount = (endy - frameBg.getHeight() - starty) % frameBg.getHeight() == 0 ? (endy - frameBg.getHeight() - starty) / frameBg.getHeight() : (endy - frameBg.getHeight() - starty) / frameBg.getHeight() + 1;
        g.setClip(startx, starty, endx - startx, endy - starty);
        for (int x = 0; x <= wcount; x++) {
            for (int y = 0; y <= hcount; y++) {
                g.drawImage(frameBg, startx + frameBg.getWidth() * x, starty + y * frameBg.getHeight(), Graphics.LEFT | Graphics.TOP);
            }
        }
    }

    /**
     * 绘制图片的一部分
     *
     * @param x1 图片内的横向偏移
     * @param y1 图片内的纵向偏移
     */
    public static final void drawClippedImage(Graphics g, Image img,
                                              int x, int y, int w, int h,
                                              int x1, int y1) {

        // The image is shifted so its pixel (x1, y1) lands at (x, y), and only the w by h window
        // shows. Afterwards the full-screen clip replaces any clip the caller had.
        g.setClip(x, y, w, h);
        g.drawImage(img, x - x1, y - y1, Graphics.TOP | Graphics.LEFT);
        g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
    }

    private static Image backImage;

    public static void drawBackImage(Graphics g, int x, int y) {
        // If createImage throws, the IOException is swallowed and backImage stays null. The load
        // is then retried on every call, and drawImage receives null.
        if (backImage == null) {
            try {
                backImage = Image.createImage("/res/back.png");
            } catch (IOException e) {
            }
        }
        g.drawImage(backImage, x, y, Graphics.LEFT | Graphics.TOP);
    }

    public static void drawShadow(Graphics g, int x, int y) {
        // Fills a 44 by 20 ellipse whose bounding box has its top-left at (x, y), in whatever
        // colour the caller last set.
        g.fillArc(x, y, 44, 20, 0, 360);
    }

    public static void drawSmallShadow(Graphics g, int x, int y) {
        g.fillArc(x, y, 28, 16, 0, 360);
    }

    /**
     * 绘制带边框的进度条
     */
    public static final void drawProgressBar(Graphics g, int x, int y, int width, int height,
                                             int value, int max, int borderColor, int fillColor) {
        g.setColor(borderColor);
        // drawRect covers width+1 pixels, so this outline sits one pixel outside the fill area
        // x..x+width-1. For value 30, max 120 and width 80 the fill is 20 wide. A value above max
        // fills past the border.
        g.drawRect(x - 1, y - 1, width + 1, height + 1);
        g.setColor(fillColor);
        g.fillRect(x, y, scaleValue(value, max, width), height);
    }

    //图像
    static Image buttonImage;
    static Image iconImage;
    private static Image numberImage;
    static Image returnImage;
    //tg1 通用按钮
    private static Image tg1Image;
    static int selectedIndex;
    public static int pageIndex;
    public static int pageCount;
    static Random randomSource;
    private static Random rng;
    public static String[] buttonTexts = {" ", " "};
    public static String currentText = " ";
    static char[] textChars;

    /**
     * Returns null when the image could not be loaded.
     */
    public static Image loadImage(String key) {
        cacheImage(key);
        return getCachedImage(key);
    }

    public static Image[] loadImageSeries(int count, int start, String prefix, String suffix) {
        Image[] result = new Image[count];

        for (int i = 0; i < result.length; i++) {
            // Builds paths as prefix + number + suffix. With count 3, start 1, "/a/" and ".png"
            // this gives /a/1.png, /a/2.png and /a/3.png. Any missing file leaves a null slot.
            result[i] = loadImage(prefix + (start + i) + suffix);
        }

        return result;
    }

    public static Image getCachedImage(String filen) {
        try {
            // Before the first cacheImage the table is null. The resulting NullPointerException is
            // caught, and null is returned.
            return (Image) imageCache.get(filen);
        } catch (Exception e) {
        }

        return null;
    }

    static int lineCount;


    /**
     * 按比例换算, max 为 0 时按 1 计算
     */
    public static final int scaleValue(int value, int max, int length) {
        if (max == 0) max = 1;
        // Returns value * length / max; scaleValue(30, 120, 80) = 30 * 80 / 120 = 20. The
        // product must fit in an int.
        return value * length / max;
    }

    /**
     * 返回 from 到 from + max 之间的随机数
     */
    public static final int randomInRange(int from, int max) {
        // nextInt() % (max+1) lies in -max..max, and abs maps it into 0..max, so the result is
        // from..from+max inclusive. For from 10, max 5 and nextInt -17: -17 % 6 = -5, abs gives 5,
        // and the result is 15. When max is 0 or less, from is returned.
        return from + (max > 0 ? Math.abs(rng.nextInt() % (max + 1)) : 0);
    }

    static Vector wrappedLines;

    static {
        currentText = " ";

        // randomInRange depends on rng being created here.
        rng = new Random();
    }

    public static int lineHeight = WordGameScreen.font.getHeight();

    private static Image frameBg;

    /**
     * 分页绘制自动换行的文本, 只画第 pageIndex 页
     */
    public static void drawTextList(Graphics g, int x, int y,
                                    int width, int height,
                                    byte alignType, int color1, int color2, String text) {
        // 文本变化时重新换行并回到第一页
        if (text != null && currentText.equals(text) == false) {
            pageIndex = 0;
            currentText = text;
            // Lines are wrapped 20 pixels narrower than the clip width.
            wrappedLines = wrapText(text, width - 20);
        }

        // Null or " " text sets pageCount to 0 and draws nothing. Because currentText starts as "
        // ", such a call returns before wrappedLines, still null, is read.
        if (text == null || (text != null && text.equals(" "))) {
            pageCount = 0;
            return;
        }
        boolean outline = false;
        // With different colours each line gets a color2 copy offset by one pixel. With equal
        // colours the colour is set once, here.
        if (color1 != color2) {
            outline = true;
        } else {
            g.setColor(color1);
        }
        // pageCount is lines divided by lines per page, rounded up. With height 60 and lineHeight
        // 14 a page holds 4 lines, so 10 lines give 2 + 1 = 3 pages. A height below lineHeight
        // makes lines per page 0 and the division throws.
        pageCount = wrappedLines.size() / (height / lineHeight) + (wrappedLines.size() % (height / lineHeight) == 0 ? 0 : 1);
        g.setClip(x, y, width, height);
        int pEnd = height / lineHeight * (pageIndex + 1);
        if (pEnd > wrappedLines.size()) {
            pEnd = wrappedLines.size();
        }
        for (int i = pageIndex * (height / lineHeight); i < pEnd; i++) {
            if (outline) {
                drawShadowedText(g, (String) wrappedLines.elementAt(i), x, y +
                        lineHeight * (i % (height / lineHeight)), (byte) (Graphics.TOP | Graphics.LEFT), color1, color2);
            } else {
                WordGameScreen.font.drawString(g, (String) wrappedLines.elementAt(i), x, y +
                        lineHeight * (i % (height / lineHeight)), Graphics.TOP | Graphics.LEFT);
            }
        }
        resetClip(g);
        repaintPending = true;
    }


    /**
     * frameImage is read as a 3 by 3 grid of cells, each a third of its width and height. A
     * non-null iconImg replaces frameImage for this call and for later calls that pass null. Each
     * edge loop clips a strip one cell thick and shifts the image so that only the edge's middle
     * cell shows: top-middle, bottom-middle, left-middle and right-middle. The last tile is cut
     * short at endx or endy. With x=0, endx=95 and 10-pixel cells, bottom tile k=9 starts at 90
     * and gets cx=5.
     */
    public static void drawBorderedFrame(Graphics g, Image iconImg, int x, int y, int endx, int endy, boolean isFill) {
        //加载图片
        if (iconImg != null) {
            GraphicsUtil.frameImage = iconImg;
        } else if (GraphicsUtil.frameImage == null) {
            GraphicsUtil.frameImage = GraphicsUtil.loadImage("/other/Frame/frame1.png");
        }
        //背景图片
        drawFrameBackground(g, x, y, endx, endy);
        if (true) {
            for (int k = 1; k <= (endx - x) / (frameImage.getWidth() / 3) - 1; k++) {
                int cx = 0;
                if (x + k * (frameImage.getWidth() / 3) + frameImage.getWidth() / 3 <= endx) {
                    cx = frameImage.getWidth() / 3;
                } else {
                    cx = endx - (x + k * (frameImage.getWidth() / 3));
                }

                g.setClip(x + k * (frameImage.getWidth() / 3), y, cx, frameImage.getHeight() / 3);
                g.drawImage(frameImage, x + k * (frameImage.getWidth() / 3) - frameImage.getWidth() / 3, y, 20);
            }

            for (int k = 1; k <= (endx - x) / (frameImage.getWidth() / 3); k++) {
                int cx = 0;
                if (x + k * (frameImage.getWidth() / 3) + frameImage.getWidth() / 3 <= endx) {
                    cx = frameImage.getWidth() / 3;
                } else {
                    cx = endx - (x + k * (frameImage.getWidth() / 3));
                }

                g.setClip(x + k * (frameImage.getWidth() / 3), endy - frameImage.getHeight() / 3, cx, frameImage.getHeight() / 3);
                // Drawing the image 3 cells above endy puts its bottom row of cells in the clipped
                // strip.
                g.drawImage(frameImage, x + k * (frameImage.getWidth() / 3) - frameImage.getWidth() / 3, endy - frameImage.getHeight() / 3 - 2 * frameImage.getHeight() / 3, 20);
            }

            for (int k = 1; k <= (endy - y) / (frameImage.getHeight() / 3); k++) {
                int cy = 0;
                if (y + k * (frameImage.getHeight() / 3) + frameImage.getHeight() / 3 <= endy) {
                    cy = frameImage.getHeight() / 3;
                } else {
                    cy = endy - (y + k * (frameImage.getHeight() / 3));
                }

                g.setClip(x, y + k * (frameImage.getHeight() / 3), frameImage.getWidth() / 3, cy);
                g.drawImage(frameImage, x, y + k * (frameImage.getHeight() / 3) - frameImage.getHeight() / 3, 20);
            }

            for (int k = 1; k <= (endy - y) / (frameImage.getHeight() / 3); k++) {
                int cy = 0;
                if (y + k * (frameImage.getHeight() / 3) + frameImage.getHeight() / 3 <= endy) {
                    cy = frameImage.getHeight() / 3;
                } else {
                    cy = endy - (y + k * (frameImage.getHeight() / 3));
                }

                g.setClip(endx - frameImage.getWidth() / 3, y + k * (frameImage.getHeight() / 3), frameImage.getWidth() / 3, cy);
                // Drawing the image 3 cells left of endx puts its right column of cells in the
                // clipped strip.
                g.drawImage(frameImage, endx - frameImage.getWidth() / 3 - 2 * frameImage.getWidth() / 3, y + k * (frameImage.getHeight() / 3) - frameImage.getHeight() / 3, 20);
            }

            // 四个角
            g.setClip(x, y, frameImage.getWidth() / 2, frameImage.getHeight() / 2);
            g.drawImage(frameImage, x, y, 20);
            g.setClip(endx - frameImage.getWidth() / 2, y, frameImage.getWidth() / 2, frameImage.getHeight() / 2);
            g.drawImage(frameImage, endx - frameImage.getWidth(), y, 20);
            g.setClip(x, endy - frameImage.getHeight() / 2, frameImage.getWidth() / 2, frameImage.getHeight() / 2);
            g.drawImage(frameImage, x, endy - frameImage.getHeight(), 20);
            g.setClip(endx - frameImage.getWidth() / 2, endy - frameImage.getHeight() / 2, frameImage.getWidth() / 2,
                    frameImage.getHeight() / 2);
            g.drawImage(frameImage, endx - frameImage.getWidth(), endy - frameImage.getHeight(), 20);
        }

        g.setClip(0, 0, ScreenSize.width, ScreenSize.height);

    }


    /**
     * 按字符从数字图片中截取并绘制
     *
     * @param row 数字图片中的行
     */
    public static void drawDigitString(Graphics g, Image numberIm, int x, int y, int width, int height, int row, String digits) {

        // Character i goes in slot x+i*width. Its column j in symbolChars selects the image cell
        // (j, row) by shifting the image left j cells and up row cells. Characters not in
        // symbolChars leave their slot blank. The clip is left on the last slot drawn, not reset.
        for (int i = 0; i < digits.length(); i++) {
            for (int j = 0; j < symbolChars.length; j++) {
                if (digits.charAt(i) == symbolChars[j]) {

                    g.setClip(x + i * width, y, width, height);
                    g.drawImage(numberIm, x + i * width - j * width, y - row * height, Graphics.LEFT | Graphics.TOP);
                    break;
                }
            }
        }
    }


    public static void drawShadowedText(Graphics g, String text, int x, int y,
                                        byte align, int color1, int color2) {
        // The color2 copy is drawn first, one pixel down and right, so color1 ends up on top. The
        // Graphics colour is left at color1.
        if (color1 != color2) {
            g.setColor(color2);
            WordGameScreen.font.drawString(g, text, x + 1, y + 1, align);
        }

        g.setColor(color1);
        WordGameScreen.font.drawString(g, text, x, y, align);
    }

    /**
     * buttonTexts[1] remembers the last label so the label image reloads only when the label
     * changes. A label other than the two listed keeps the previous returnImage. The button is
     * anchored by its bottom-right corner at (x, y).
     */
    public static void drawReturnButton(Graphics g, int x, int y, String rname) {

        if (buttonTexts[1].equals(rname) == false) {
            buttonTexts[1] = rname;

            if (buttonTexts[1].equals("返回")) {
                returnImage = GraphicsUtil.loadImage("/res/alluse/return.png");
            } else if (buttonTexts[1].equals("解除")) {
                returnImage = GraphicsUtil.loadImage("/res/alluse/jiechu.png");
            }
        }

        if (tg1Image == null) {
            tg1Image = GraphicsUtil.loadImage("/res/alluse/tg1.png");
        }
        if (numberImage == null) {
            numberImage = GraphicsUtil.loadImage("/res/alluse/pressnumber.png");
        }
        g.drawImage(tg1Image, x, y, Graphics.BOTTOM | Graphics.RIGHT);
        // pressnumber.png is sliced into 15 equal columns. The clip shows column 11, offset 11
        // columns from the image's left edge, one column in from the button's left and centred
        // vertically.
        g.setClip(x - tg1Image.getWidth() + numberImage.getWidth() / 15, y - tg1Image.getHeight() / 2 - numberImage.getHeight() / 2, numberImage.getWidth() / 15, numberImage.getHeight());
        g.drawImage(numberImage, x - tg1Image.getWidth() + numberImage.getWidth() / 15 - numberImage.getWidth() / 15 * 11, y - tg1Image.getHeight() / 2 - numberImage.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
        resetClip(g);

        g.drawImage(returnImage, x - tg1Image.getWidth() / 2, y - tg1Image.getHeight() / 2, Graphics.VCENTER | Graphics.HCENTER);
    }

    /**
     * The same scheme as drawReturnButton, but using buttonTexts[0]. The button is anchored by its
     * bottom-left corner, and sprite column 10 is shown.
     */
    public static void drawConfirmButton(Graphics g, int x, int y, String rname) {
        if (buttonTexts[0].equals(rname) == false) {
            buttonTexts[0] = rname;
            if (buttonTexts[0].equals("确定")) {
                buttonImage = GraphicsUtil.loadImage("/res/alluse/confirm.png");
            } else if (buttonTexts[0].equals("使用")) {
                buttonImage = GraphicsUtil.loadImage("/res/alluse/use.png");
            } else if (buttonTexts[0].equals("购买")) {
                buttonImage = GraphicsUtil.loadImage("/res/alluse/buy.png");
            } else if (buttonTexts[0].equals("装备")) {
                buttonImage = GraphicsUtil.loadImage("/res/alluse/buy.png");
            } else if (buttonTexts[0].equals("召唤")) {
                buttonImage = GraphicsUtil.loadImage("/res/alluse/zhaohuan.png");
            }
        }

        if (tg1Image == null) {
            tg1Image = GraphicsUtil.loadImage("/res/alluse/tg1.png");
        }
        if (numberImage == null) {
            numberImage = GraphicsUtil.loadImage("/res/alluse/pressnumber.png");
        }
        g.drawImage(tg1Image, x, y, Graphics.BOTTOM | Graphics.LEFT);
        g.setClip(x + numberImage.getWidth() / 15, y - tg1Image.getHeight() / 2 - numberImage.getHeight() / 2, numberImage.getWidth() / 15, numberImage.getHeight());
        g.drawImage(numberImage, x + numberImage.getWidth() / 15 - numberImage.getWidth() / 15 * 10, y - tg1Image.getHeight() / 2 - numberImage.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
        resetClip(g);

        g.drawImage(buttonImage, x + tg1Image.getWidth() / 2, y - tg1Image.getHeight() / 2, Graphics.VCENTER | Graphics.HCENTER);
    }

    public static void drawPanel(Graphics g, int x, int y,
                                 int width, int height) {
        // Gives a four-pixel border: two pale outer rectangles at insets 0 and 1, and two blue
        // ones at insets 2 and 3, over a dark fill. drawRect(x, y, width-1, height-1) covers
        // exactly width by height pixels.
        g.setClip(x, y, width, height);

        g.setColor(0x313131);
        g.fillRect(x, y, width, height);

        g.setColor(0x73B4E6);
        g.drawRect(x + 2, y + 2, width - 5, height - 5);

        g.drawRect(x + 3, y + 3, width - 7, height - 7);

        g.setColor(0xD0E9FC);
        g.drawRect(x, y, width - 1, height - 1);
        g.drawRect(x + 1, y + 1, width - 3, height - 3);

        resetClip(g);
    }


    public static void drawLeftRightText(Graphics g, int x, int y,
                                         int width, String leftText, String rightText, int color1, int color2) {
        drawShadowedText(g, leftText, x, y, (byte) (Graphics.BOTTOM | Graphics.LEFT), color1, color2);
        // The right text is anchored bottom-right at ScreenSize.width - x - width, mirroring the
        // left margin. On a 240-wide screen with x 10 and width 0 it ends at 230.
        drawShadowedText(g, rightText, ScreenSize.width - x - width, y, (byte) (Graphics.BOTTOM | Graphics.RIGHT), color1, color2);
    }

    public static void drawBigBackground(Graphics g) {
        // bgWidth and bgHeight are set only on this first load and stay 0 until drawBigBackground
        // has run once.
        if (bigBg == null) {
            bigBg = GraphicsUtil.loadImage("/res/alluse/bigbg.png");
            bgWidth = bigBg.getWidth();
            bgHeight = bigBg.getHeight();
        }
        g.drawImage(bigBg, ScreenSize.width / 2, ScreenSize.height / 2, Graphics.HCENTER | Graphics.VCENTER);
    }

    public static int bgHeight, bgWidth;
    public static Image bigBg;
    public static Image[] wordImages;

    private static Image frameImage;

    /**
     * Loads the button image if needed, so its size can be read before any button is drawn.
     */
    public static int getButtonHeight() {
        if (tg1Image == null) {
            tg1Image = GraphicsUtil.loadImage("/res/alluse/tg1.png");
        }
        return tg1Image.getHeight();
    }

    public static int getButtonWidth() {
        if (tg1Image == null) {
            tg1Image = GraphicsUtil.loadImage("/res/alluse/tg1.png");
        }
        return tg1Image.getWidth();
    }

    public static void resetClip(Graphics g) {
        g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
    }

    /**
     * 按宽度把文本拆成多行, 遇到换行符也会换行
     */
    public static Vector wrapText(String text, int width) {
        // Null text gives null, not an empty Vector.
        if (text == null) {
            return null;
        }
        Vector lines = new Vector();
        char[] chars = text.toCharArray();
        int lineWidth = 0;
        StringBuffer buffer = new StringBuffer();
        // Each character's width is added before the test, so the character that overflows starts
        // the next line with its own width, and a newline starts it empty.
        for (int i = 0; i < chars.length; i++) {
            lineWidth += WordGameScreen.font.charWidth(chars[i]);
            if (lineWidth <= width && chars[i] != '\n') {
                buffer.append(chars[i]);
            } else {
                lines.addElement(buffer.toString());
                buffer = new StringBuffer();
                // With width 30 and 12-pixel characters, "abcd" runs a=12, b=24, then c=36
                // overflows. That flushes "ab" and restarts at 12 with c, and d makes 24. A
                // newline flushes and restarts at 0, so consecutive newlines give empty lines. A
                // first character wider than width flushes an empty line before it.
                lineWidth = chars[i] == '\n' ? 0 : WordGameScreen.font.charWidth(chars[i]);
                if (chars[i] != '\n') {
                    buffer.append(chars[i]);
                }
            }
        }
        // The last partial line is kept only if it is non-empty, so a trailing newline adds no
        // empty line.
        if (buffer.length() > 0) {
            lines.addElement(buffer.toString());
        }
        return lines;
    }

}
