package game;

import static org.junit.Assert.*;

import java.util.Arrays;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

import app.core.ScreenSize;
import app.tilemap.TileMapView;

/** TileMapView, which nothing in the game opens: a scrolled view draws the cells it scrolled to. */
public class TileMapViewTest {
    private static int pixel(Image img, int x, int y) {
        int[] rgb = new int[1];
        img.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    @Test
    public void scrolledRenderAndTopLayerTileFollowTheScroll() throws Exception {
        Driver.start(); // the emulator's device makes the images
        ScreenSize.width = 240;
        ScreenSize.height = 320;
        // Sheet: tile 0 red, tile 1 blue. Map 30 x 40 cells (values are 1-based), red but for
        // blue column 20 and blue row 25, both out of the first view (15 x 20 cells).
        Image sheet = Image.createImage(32, 16);
        Graphics sg = sheet.getGraphics();
        sg.setColor(0xFF0000);
        sg.fillRect(0, 0, 16, 16);
        sg.setColor(0x0000FF);
        sg.fillRect(16, 0, 16, 16);
        int[][][] map = new int[1][40][30];
        for (int[] row : map[0]) {
            Arrays.fill(row, 1);
            row[20] = 2;
        }
        Arrays.fill(map[0][25], 2);
        TileMapView view = new TileMapView(sheet, map, 0, 0);

        view.scroll(view.dirRight, 101); // tileX 6, 5 px into it: column 20 at x 219..234
        view.scroll(view.dirDown, 101); // tileY 6: row 25 at y 299..314
        Image canvas = (Image) Driver.get(view, "canvasImage");
        assertEquals("column 20", 0x0000FF, pixel(canvas, 225, 100));
        assertEquals("row 25", 0x0000FF, pixel(canvas, 50, 305));
        assertEquals("other cells", 0xFF0000, pixel(canvas, 100, 100));
        assertEquals(0xFF0000, pixel(canvas, 212, 290));

        final int[] clip = new int[2];
        view.drawTileAt(new Graphics() {
            public void setClip(int x, int y, int w, int h) { clip[0] = x; clip[1] = y; }
            public void drawImage(Image img, int x, int y, int anchor) { }
        }, 20, 25);
        assertEquals("top-layer cell (20, 25) where render put it", Arrays.toString(new int[]{219, 299}), Arrays.toString(clip));
    }
}
