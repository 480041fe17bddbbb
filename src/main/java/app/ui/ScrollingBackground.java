/*
 * Draws a layered side-scrolling backdrop into a screen-sized offscreen image and copies that
 * image to the target each frame. The constructor loads 3 images for kind 0 or 4 for kind 1; any
 * other kind loads none, and paintLayers then draws nothing. draw repaints the buffer only when
 * needed, and paintLayers turns offx into a wrapped offset per layer. Farther layers move more
 * slowly than nearer ones, giving depth.
 */
package app.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import app.tilemap.GraphicsUtil;
import app.core.ScreenSize;

public class ScrollingBackground {

	Graphics bufferGraphics;
	Image buffer;
	private Image[] tiles;

	int[] tileOffsets = new int[3];
	private int kind;
	int scrollPos;

	public ScrollingBackground(int kind) {

		buffer = Image.createImage(ScreenSize.width, ScreenSize.height);
		bufferGraphics = buffer.getGraphics();
		// Starting at -10 makes the first draw repaint for any other offx.
		scrollPos = -10;

		this.kind = kind;
		switch (this.kind) {
		case 0:
			if (tiles == null) {
				tiles = GraphicsUtil.loadImageSeries(3, 0,
						"/res/battle/map/kind0/", ".png");
			}
			break;
		case 1:
			if (tiles == null) {
				tiles = GraphicsUtil.loadImageSeries(4, 0,
						"/res/battle/map/kind1/", ".png");
			}
			break;
		}

	}

	public void draw(Graphics g, int offx, int offy, int offdx, int offdy) {
		// A change in offy alone, with both extra offsets zero, does not trigger a repaint.
		if (scrollPos != offx || offdx != 0 || offdy != 0) {// 背景滚动时重画，提高效率
			paintLayers(bufferGraphics, offx, offy, offdx, offdy);
			scrollPos = offx;
		}
		 
		g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
 
	}

	private void paintLayers(Graphics g, int offx, int offy, int offdx, int offdy) {
		int dy;
		switch (kind) {
		case 0:
			// Each offset wraps the scroll position to one repeat period. The front layer moves at
			// full speed, tiles[1] repeats every two widths, and the back layer moves at 1/18
			// speed. For example, offx 100 with a back width of 40 gives 100/18 = 5, and 5 % 40 =
			// 5.
			tileOffsets[0] = offx % tiles[0].getWidth();
			tileOffsets[1] = offx % (tiles[1].getWidth() * 2);
			tileOffsets[2] = (offx / 18) % tiles[2].getWidth();

			// /////////////画最底下的背景图///////////////////////////
			for (int i = -1; i < ScreenSize.width/tiles[2].getWidth() + 1; i++) {
				g.drawImage(tiles[2], i * tiles[2].getWidth()
						- tileOffsets[2] + offdx, 0,
						Graphics.TOP | Graphics.LEFT);
			}
			for (int i = -1; i < ScreenSize.width/tiles[1].getWidth() * 2 + 1; i++) {
				// Even-indexed copies are raised by half the image height, so the row is
				// staggered.
				if (i % 2 == 0) {
					dy = -tiles[1].getHeight() / 2;
				} else {
					dy = 0;
				}
				g.drawImage(tiles[1], i * tiles[1].getWidth()
						- tileOffsets[1] + offdx,
						offy - tiles[1].getHeight() + offdy + dy,
						Graphics.TOP | Graphics.LEFT);
			}
			for (int i = -1; i < ScreenSize.width/tiles[0].getWidth() + 1; i++) {
				g.drawImage(tiles[0], i * tiles[0].getWidth()
						- tileOffsets[0] + offdx, offy + offdy,
						Graphics.BOTTOM | Graphics.LEFT);
			}

			break;
		case 1:

			// One period holds tiles[2], a 50-pixel gap, then tiles[3]. For widths 60 and 80 the
			// period is 190, and tiles[3] starts 110 into it.
			int backMountainWidth = tiles[2].getWidth() + 50
					+ tiles[3].getWidth();

			tileOffsets[0] = offx % tiles[0].getWidth();
			tileOffsets[1] = offx % (backMountainWidth);// 前
			tileOffsets[2] = (offx / 18) % tiles[1].getWidth();// 后

			// /////////////画最底下的背景图///////////////////////////
			for (int i = -1; i < ScreenSize.width/tiles[1].getWidth() + 1; i++) {
				g.drawImage(tiles[1], i * tiles[1].getWidth()
						- tileOffsets[2] + offdx, 0,
						Graphics.TOP | Graphics.LEFT);
			}

			for (int i = -1; i <= ScreenSize.width/backMountainWidth + 1; i++) {
				// The mountain baseline sits tiles[1].getHeight() - 70 above offy.
				int backMountainY = -tiles[1].getHeight() + 70;
				// 前山
				g.drawImage(tiles[2], i * backMountainWidth - tileOffsets[1]
						+ offdx, offy + offdy + backMountainY,
						Graphics.BOTTOM | Graphics.LEFT);
				// 后山
				g.drawImage(tiles[3], i * backMountainWidth
						+ tiles[2].getWidth() + 50 - tileOffsets[1] + offdx,
						offy + offdy + backMountainY, Graphics.BOTTOM
								| Graphics.LEFT);
			}
			for (int i = -1; i < ScreenSize.width/tiles[0].getWidth() + 1; i++) {
				g.drawImage(tiles[0], i * tiles[0].getWidth()
						- tileOffsets[0] + offdx, offy + offdy,
						Graphics.BOTTOM | Graphics.LEFT);
			}

			break;
		default:
			break;
		}

	}

}
