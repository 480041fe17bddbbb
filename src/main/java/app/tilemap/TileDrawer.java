/*
 * Draws an image at a point with a given anchor, either as is or flipped and rotated. draw()
 * forwards every call to drawTransformed(). Transform 0 uses a plain drawImage; codes 1 to 7 are
 * mapped onto the matching Sprite transform constants and drawn with drawRegion.
 */
package app.tilemap;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class TileDrawer
{
   private static void drawTransformed(Graphics g, Image tile, int dx, int dy, int aboutAnchor, int transform)
   {
      if (transform == 0) {
         g.drawImage(tile, dx, dy, aboutAnchor);
      }
      else {
         // Map the tile transform code to the Sprite transform constant
         if (transform == 1) {
            transform = Sprite.TRANS_MIRROR;
         }
         else if (transform == 2) {
            transform = Sprite.TRANS_ROT90;
         }
         else if (transform == 3) {
            transform = Sprite.TRANS_ROT180;
         }
         else if (transform == 4) {
            transform = Sprite.TRANS_ROT270;
         }
         else if (transform == 5) {
            transform = Sprite.TRANS_MIRROR_ROT90;
         }
         else if (transform == 6) {
            transform = Sprite.TRANS_MIRROR_ROT180;
         }
         else if (transform == 7) {
            transform = Sprite.TRANS_MIRROR_ROT270;
         }

         // The region covers the whole image, so the transform applies to all of it, and the
         // anchor places the transformed result; for example, a 16x32 image under TRANS_ROT90 is
         // placed as a 32x16 rectangle.
         g.drawRegion(tile, 0, 0, tile.getWidth(), tile.getHeight(), transform, dx, dy, aboutAnchor);
      }
   }

   public static void draw(Graphics g, Image image, int x, int y, final int anchor, int transform)
   {
      drawTransformed(g, image, x, y, anchor, transform);
   }
}
