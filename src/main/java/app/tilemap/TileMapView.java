/*
 * Holds a layered tile map and renders the visible part of it into offscreen images for smooth
 * pixel scrolling. The constructor shifts the tile indices and builds a table from each tile index
 * to its pixel corner in the tile sheet. It then centres and clamps the view origin and creates
 * two screen-sized buffers. scroll() moves the pixel position within the map, splits it into a
 * tile and a sub-tile offset, and calls render(), which draws every layer into layerImage and
 * copies that into canvasImage. paint() then blits canvasImage onto a screen Graphics. mapColumns
 * and mapRows are static, so the most recently constructed view sets them for all views.
 */
package app.tilemap;

import app.core.ScreenSize;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TileMapView {

    public boolean movedRight;

    Image tileImage;
    /**
     * Pixel offset inside the current tile, always from 0 to tileWidth-1 (or tileHeight-1), taken
     * as the remainder of pixelX or pixelY.
     */
    private int offsetX, offsetY;
    // Buffer to hold the assembled image
    private Image canvasImage = null;
    private Graphics canvasGraphics = null;
    private Image layerImage = null;
    private Graphics layerGraphics = null;
    private SourceOffset[][] tileOffsets = null;
    /**
     * Indexed [layer][row][col]; after the constructor runs, -1 marks an empty cell.
     */
    private int[][][] tileIndices = null; // 3D array to hold tile layers
    public static short mapColumns, mapRows;

    private short viewTilesWide = 0;
    private short viewTilesHigh = 0;
    private int tileWidth = 16, tileHeight = 16;
    private int originTileX = 0, originTileY = 0;
    /**
     * Top-left corner of the view in map pixels; scroll() keeps it between 0 and the map size
     * minus the screen size.
     */
    public int pixelX = 0, pixelY = 0;
    private int tileX = 0, tileY = 0;
    private int drawnTileX = 0, drawnTileY = 0;
    private int drawnOffsetX, drawnOffsetY;
    // Define the last visible column and row
    private int lastCol = 0;
    private int firstCol = 0;
    private int firstRow = 0;
    private int lastRow = 0;
    /**
     * Copies of offsetX and offsetY, used as the shift in render() and drawTileAt().
     */
    private int scrollX, scrollY;
    public final byte dirUp = 0, dirDown = 1, dirLeft = 2, dirRight = 3;

    public TileMapView(Image tilesheet, int[][][] tiles_, int x, int y) {
        if (tilesheet == null) {
            tileImage = GraphicsUtil.loadImage("/map0.png");
        } else {
            tileImage = tilesheet;
        }

        // The size is read from layer 0, and every loop indexes all layers with it, so each layer
        // must be at least this large.
        mapColumns = (short) tiles_[0][0].length;
        mapRows = (short) tiles_[0].length;

        // Calculate the views width and height in tiles.
        viewTilesWide = (short) (ScreenSize.width / tileWidth);
        viewTilesHigh = (short) (ScreenSize.height / tileHeight);

        // Centres the view on x, then pulls it back so the view ends at the map edge. For example,
        // 40 columns, 11 wide and x=38 gives 33; since 33+11 > 40, the origin becomes 29. Clamping
        // to 0 comes last, so a map narrower than the view starts at 0.
        originTileX = x - viewTilesWide / 2;
        if (originTileX + viewTilesWide > mapColumns) {
            originTileX = mapColumns - viewTilesWide;
        }
        if (originTileX < 0) {
            originTileX = 0;
        }
        originTileY = y - viewTilesHigh / 2;
        // The vertical limit keeps one more row in reserve than the horizontal one; for example,
        // 30 rows and 13 high allow at most origin 16.
        if (originTileY > mapRows - viewTilesHigh - 1) {
            originTileY = mapRows - viewTilesHigh - 1;
        }
        if (originTileY < 0) {
            originTileY = 0;
        }
        tileIndices = tiles_;

        // Shift tile indices so that an empty tile becomes -1
        for (int layer = 0; layer < tileIndices.length; ++layer) {
            for (int row = 0; row < mapRows; ++row) {
                for (int col = 0; col < mapColumns; ++col) {
                    tileIndices[layer][row][col] = tileIndices[layer][row][col]-1;
                }
            }
        }
        // Set up the offset structures
        int tilesPerRow = tileImage.getWidth() / tileWidth;
        int tileRows = tileImage.getHeight() / tileHeight;
        tileOffsets = new SourceOffset[tileIndices.length][tilesPerRow * tileRows];
        for (int layer = 0; layer < tileOffsets.length; ++layer) {
            for (int column = 0; column < tileOffsets[layer].length; ++column) {
                tileOffsets[layer][column] = new SourceOffset();
            }
        }
        for (int layer = 0; layer < tileOffsets.length; ++layer) {
            int index = 0;
            for (int row = 0; row < tileRows; ++row) {
                for (int col = 0; col < tilesPerRow; ++col) {
                    tileOffsets[layer][index].sourceX = (short) (col * tileWidth);
                    tileOffsets[layer][index].sourceY = (short) (row * tileHeight);
                    ++index;
                }
            }
        }

        // Starting from whole tiles makes tileX and tileY equal the origin, with zero sub-tile
        // offset.
        pixelX = originTileX * tileWidth;
        tileX = pixelX / tileWidth;
        drawnTileX = tileX;
        pixelY = originTileY * tileHeight;
        tileY = originTileY;
        drawnTileY = originTileY;

        // Create new images
        if (canvasImage == null) {
            canvasImage = Image.createImage(ScreenSize.width, ScreenSize.height);
            canvasGraphics = canvasImage.getGraphics();
            layerImage = Image.createImage(ScreenSize.width, ScreenSize.height);
            layerGraphics = layerImage.getGraphics();
            redrawBuffer();
        }
    }

    // Redraw all of the layers from the top-left offset of the tile indices array
    private void redrawBuffer() {
        // Clear the canvas buffer before drawing.
        canvasGraphics.setColor(0x000000);
        // The clip and fill reach one tile past the screen, but drawing into a screen-sized image
        // is still cut off at the image bounds.
        canvasGraphics.setClip(0, 0, ScreenSize.width + tileWidth, ScreenSize.height + tileHeight);
        canvasGraphics.fillRect(0, 0, ScreenSize.width + tileWidth, ScreenSize.height + tileHeight);
        // This requires at least one extra tile, since there can be an offset
        // to arrive at the next tile.
        int loopEndRow = Math.min(mapRows - originTileY - 1, viewTilesHigh + (ScreenSize.height % tileHeight == 0 ? 0 : 1));
        int loopEndCol = Math.min(mapColumns - originTileX - 1, viewTilesWide);
        // These record the origin and the last cell that this draws.
        firstCol = originTileX;
        lastCol = originTileX + loopEndCol;
        firstRow = originTileY;
        lastRow = originTileY + loopEndRow;

        for (int ix = 0; ix < tileIndices.length; ++ix) {
            for (int iy = 0; iy <= loopEndRow; ++iy) {
                for (int ax = 0; ax <= loopEndCol; ++ax) {
                    if (iy + originTileY <= mapRows - 1 && ax + originTileX <= mapColumns - 1) {
                        if (tileIndices[ix][iy + originTileY][ax + originTileX] != -1) {
                            int tileIndex = tileIndices[ix][iy + originTileY][ax + originTileX];
                            short tileSourceX = tileOffsets[ix][tileIndex].sourceX;
                            short tileSourceY = tileOffsets[ix][tileIndex].sourceY;
                            // The clip is set to the target cell and the whole sheet is drawn
                            // shifted by the tile's source corner, so only that tile's pixels show
                            // inside the cell.
                            canvasGraphics.setClip(ax * tileWidth, iy * tileHeight, tileWidth, tileHeight);
                            canvasGraphics.drawImage(tileImage,
                                    ax * tileWidth - tileSourceX,
                                    iy * tileHeight - tileSourceY, Graphics.LEFT | Graphics.TOP);
                        }
                    }
                }
            }
        }
    }
    public int getMapHeight() {
        // Multiplies by tileWidth; this equals the pixel height only because tiles here are square
        // at 16x16.
        return mapRows * tileWidth;
    }

    public int getMapWidth() {
        return mapColumns * tileWidth;
    }

    /**
     * Moves by speedPixelPerFrame in one direction and clamps to the map. For example, pixelX 20
     * gives tileX 1 and offsetX 4. render() runs even when the position is already at a limit and
     * nothing moved.
     */
    public void scroll(int direction, int speedPixelPerFrame) {
        switch (direction) {
            case dirUp:
                if (pixelY > 0) {
                    pixelY = pixelY - speedPixelPerFrame;
                    if (pixelY < 0) {
                        pixelY = 0;
                    }
                    tileY = pixelY / tileHeight;
                    offsetY = pixelY % tileHeight;
                    scrollY = offsetY;
                }
                break;
            case dirDown:
                // The largest pixelY is the map height minus the screen height. For example, with
                // 30 rows and a height of 220 that is 260, so 255 plus 8 clamps to 260, giving
                // tileY 16 and offsetY 4.
                if (pixelY < mapRows * tileHeight - ScreenSize.height) {
                    pixelY = pixelY + speedPixelPerFrame;
                    if (pixelY > mapRows * tileHeight - ScreenSize.height) {
                        pixelY = mapRows * tileHeight - ScreenSize.height;
                    }
                    tileY = pixelY / tileHeight;
                    offsetY = pixelY % tileHeight;
                    scrollY = offsetY;
                    movedRight = false;
                    break;
                }
                break;
            case dirLeft:
                if (pixelX > 0) {
                    pixelX = pixelX - speedPixelPerFrame;
                    if (pixelX < 0) {
                        pixelX = 0;
                    }
                    tileX = pixelX / tileWidth;
                    offsetX = pixelX % tileWidth;
                    scrollX = offsetX;
                }
                break;
            case dirRight:
                if (pixelX < mapColumns * tileWidth - ScreenSize.width) {
                    pixelX = pixelX + speedPixelPerFrame;
                    if (pixelX > mapColumns * tileWidth - ScreenSize.width) {
                        pixelX = mapColumns * tileWidth - ScreenSize.width;
                    }
                    tileX = pixelX / tileWidth;
                    offsetX = pixelX % tileWidth;
                    scrollX = offsetX;
                }
                break;
        }
        render();
    }

    /**
     * Draws every layer into layerImage and copies it onto canvasImage for paint(). It reads
     * viewTilesHigh rows and viewTilesWide columns of each layer from tileY and tileX, so a map
     * smaller than the view throws ArrayIndexOutOfBoundsException.
     */
    public void render() {
        for (int i = 0; i < tileIndices.length; ++i) {
            for (int y = 0; y < viewTilesHigh; ++y) {
                for (int x = 0; x < viewTilesWide; ++x) {
                    int tileIndex = tileIndices[i][y + tileY][x + tileX];
                    if (tileIndex != -1) {
                        short xPixelOffset = tileOffsets[i][tileIndex].sourceX;
                        short yPixelOffset = tileOffsets[i][tileIndex].sourceY;
                        // Each cell is shifted up and left by the sub-tile offset. For example,
                        // offsetX 4 puts column 0 at x=-4, clipped to 12 visible pixels.
                        layerGraphics.setClip(x * tileWidth - offsetX, y * tileHeight - scrollY, tileWidth, tileHeight);
                        layerGraphics.drawImage(tileImage, x * tileWidth - offsetX - xPixelOffset,
                                y * tileHeight - scrollY - yPixelOffset, Graphics.LEFT | Graphics.TOP);
                    }
                }
            }
        }
        // Records the horizontal position that layerImage now shows.
        drawnTileX = tileX;
        drawnOffsetX = offsetX;
        canvasGraphics.setColor(0);
        canvasGraphics.setClip(0, 0, ScreenSize.width + tileWidth, ScreenSize.height + tileHeight);
        canvasGraphics.fillRect(0, 0, ScreenSize.width + tileWidth, ScreenSize.height + tileHeight);
        canvasGraphics.drawImage(layerImage, 0, 0, Graphics.LEFT | Graphics.TOP);

        // When the vertical position differs from the last one recorded, it stores the new
        // position and repeats the clear and copy. drawnOffsetY starts at 0.
        if (drawnTileY != tileY || offsetY != drawnOffsetY) {
            drawnTileY = tileY;
            drawnOffsetY = offsetY;
            canvasGraphics.setColor(0);
            canvasGraphics.fillRect(0, 0, ScreenSize.width + tileWidth, ScreenSize.height + tileHeight);
            canvasGraphics.setClip(0, 0, ScreenSize.width + tileWidth, ScreenSize.height + tileHeight);
            canvasGraphics.drawImage(layerImage, 0, 0, Graphics.LEFT | Graphics.TOP);
        }
    }

    /**
     * Draws only the top layer's tile for map cell (x, y) into g. It is placed relative to the
     * current scroll position, as render() places it. Cells outside the map and empty cells
     * draw nothing. The clip of g is left set to the drawn cell.
     */
    public void drawTileAt(Graphics g, int x, int y) {
        // Coordinates are map cells, not pixels; anything outside the map is ignored.
        if (x >= 0 && y >= 0 && y <= mapRows - 1 && x <= mapColumns - 1) {
            if (tileIndices[tileIndices.length - 1][y][x] != -1) {
                int index = tileIndices[tileIndices.length - 1][y][x];
                short xSrc = tileOffsets[tileIndices.length - 1][index].sourceX;
                short ySrc = tileOffsets[tileIndices.length - 1][index].sourceY;
                // Converts the cell to screen pixels relative to the view. For example, x=5,
                // tileX=3 and scrollX=4 give 28.
                g.setClip(((x - tileX) * tileWidth) - scrollX, ((y - tileY) * tileHeight) - scrollY, tileWidth, tileHeight);
                g.drawImage(tileImage, ((x - tileX) * tileWidth) - xSrc - scrollX, ((y - tileY) * tileHeight)
                        - ySrc - scrollY, Graphics.LEFT | Graphics.TOP);
            }
        }
    }

    /**
     * Clears the screen area of g, then copies the buffer with the clip limited to the screen.
     */
    public void paint(Graphics g) {
        // Clear the screen
        g.setColor(0x000000);
        g.fillRect(0, 0, ScreenSize.width, ScreenSize.height);
        // Draw the screen canvas
        g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
        g.drawImage(canvasImage, 0, 0, Graphics.LEFT | Graphics.TOP);
    }
    /**
     * Calling render(), scroll() or paint() after this would dereference the nulled images and
     * graphics; tileIndices and tileOffsets are kept.
     */
    public void dispose() {
        // Clean up used resources
        tileImage = null;
        canvasImage = null;
        layerImage = null;
        canvasGraphics = null;
        layerGraphics = null;
    }

    /**
     * Top-left pixel of one tile inside the tile sheet. Storing it as a short limits sheets to
     * 32767 pixels per side.
     */
    private class SourceOffset {
        public short sourceX = 0;
        public short sourceY = 0;
    }
}
