package app.tilemap;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TileDrawer
{
   /**
    * Code 0 draws the tile unchanged. Codes 1 to 7 become Sprite transforms: mirror, rot90,
    * rot180, rot270, then mirror with rot90, rot180 and rot270. Any other code reaches drawRegion
    * unchanged.
    */
   private static void drawTransformed(Graphics g, Image tile, int dx, int dy, int aboutAnchor, int transform)
   {
      if (transform == 0) {
         g.drawImage(tile, dx, dy, aboutAnchor);
      }
      else {
         // Map the tile transform code to the Sprite transform constant
         if (transform == 1) {
            transform = 2;
         }
         else if (transform == 2) {
            transform = 5;
         }
         else if (transform == 3) {
            transform = 3;
         }
         else if (transform == 4) {
            transform = 6;
         }
         else if (transform == 5) {
            transform = 7;
         }
         else if (transform == 6) {
            transform = 1;
         }
         else if (transform == 7) {
            transform = 4;
         }

         g.drawRegion(tile, 0, 0, tile.getWidth(), tile.getHeight(), transform, dx, dy, aboutAnchor);
      }
   }

   public static void draw(Graphics g, Image image, int x, int y, final int anchor, int transform)
   {
      drawTransformed(g, image, x, y, anchor, transform);
   }
}
