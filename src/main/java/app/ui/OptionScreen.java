/*
 * Shows a two-row sound on/off menu. paint draws the background, title, a cursor around the
 * selected row and both toggle images. onKey moves the selection with wrap-around, applies the
 * chosen row to SoundManager and GraphicsUtil.soundOn, then leaves through
 * ScreenManager.setScreen(null). loadImages must have run before paint.
 */
package app.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import app.tilemap.GraphicsUtil;
import app.tilemap.TileDrawer;
import core.SoundManager;
import app.core.BaseScreen;
import app.core.ScreenManager;
import app.core.ScreenSize;

public class OptionScreen extends BaseScreen {
   private int selection;
   Image cursorImage;
   Image[] toggleImages;
   Image optionImage;
   Image rowImage;
   Image[] buttonImages;
   Image volumeImage;

   /**
    * Row 0 means sound on and row 1 means off, so the cursor starts on the current setting.
    */
   public OptionScreen() {
      if(!GraphicsUtil.soundOn) {
         this.selection = 1;
      } else {
         this.selection = 0;
      }

   }

   /**
    * Loads only images still null, so repeated calls do not reload. It always returns false. paint
    * and drawCursor need every image loaded first.
    */
   public boolean loadImages() {
      if(this.optionImage == null) {
         this.optionImage = GraphicsUtil.loadImage("/res/drawoption/option.png");
      }

      if(this.volumeImage == null) {
         this.volumeImage = GraphicsUtil.loadImage("/res/drawoption/vol.png");
      }

      if(this.toggleImages == null) {
         this.toggleImages = GraphicsUtil.loadImageSeries(2, 0, "/res/drawoption/kaiguan", ".png");
      }

      if(this.rowImage == null) {
         this.rowImage = GraphicsUtil.loadImage("/res/GameBegin/1.png");
      }

      if(this.buttonImages == null) {
         this.buttonImages = GraphicsUtil.loadImageSeries(1, 0, "/res/alluse/tg", ".png");
      }

      if(this.cursorImage == null) {
         this.cursorImage = GraphicsUtil.loadImage("/res/GameBegin/2.png");
      }

      return false;
   }

   private void drawTopBar(Graphics g) {
      GraphicsUtil.drawBigBackground(g);
      // Anchor 20 is TOP|LEFT and 3 is HCENTER|VCENTER in MIDP Graphics, so the title is centred
      // on the button image.
      g.drawImage(this.buttonImages[0], 2, 2, 20);
      g.drawImage(this.optionImage, 2 + this.buttonImages[0].getWidth() / 2, 2 + this.buttonImages[0].getHeight() / 2, 3);
      GraphicsUtil.drawConfirmButton(g, 2, ScreenSize.height - 2, "确定");
      GraphicsUtil.drawReturnButton(g, ScreenSize.width - 2, ScreenSize.height - 2, "返回");
   }

   private void drawCursor(Graphics g, int top, int rowHeight) {
      // The row highlight sits 5 pixels below the row top. The cursor is right-aligned 5 pixels
      // left of the toggle image, and a second cursor is drawn through TileDrawer 6 pixels right
      // of it.
      g.drawImage(this.rowImage, ScreenSize.width / 2, top + this.selection * rowHeight + 5, 17);
      g.drawImage(this.cursorImage, ScreenSize.width / 2 - 5 - this.toggleImages[0].getWidth() / 2, top + this.selection * rowHeight, 24);
      TileDrawer.draw(g, this.cursorImage, ScreenSize.width / 2 + this.toggleImages[0].getWidth() / 2 + 6, top + this.selection * rowHeight, 20, 1);
   }

   public void onKey(int key) {
      // Keys 2 and 11 step back and 8 and 12 step forward, each wrapping within 0 to 1. Keys 5, 17
      // and 20 apply the selection, and 18 leaves without changing anything.
      switch(key) {
      case 2:
      case 11:
         --this.selection;
         if(this.selection < 0) {
            this.selection = 1;
         }
         break;
      case 5:
      case 17:
      case 20:
         if(this.selection == 0) {
            // Choosing row 0 starts playback and sets volume 50 before recording soundOn.
            SoundManager.play();
            SoundManager.setVolume(50);
            GraphicsUtil.soundOn = true;
         } else {
            SoundManager.stopMusic();
            GraphicsUtil.soundOn = false;
         }

         ScreenManager.setScreen(null);
         break;
      case 8:
      case 12:
         ++this.selection;
         if(this.selection > 1) {
            this.selection = 0;
         }
         break;
      case 18:
         ScreenManager.setScreen(null);
      }

   }

   public void paint(Graphics g) {
      GraphicsUtil.resetClip(g);
      int rowHeight = 30;
      // Rows start at the screen's vertical middle, 30 pixels apart. Toggle image i is centred at
      // top + 10 + 30 * i, matching the cursor rows in drawCursor.
      int top = ScreenSize.height / 2;
      this.drawTopBar(g);
      g.drawImage(this.volumeImage, ScreenSize.width / 2, ScreenSize.height / 2 - 40, 17);
      this.drawCursor(g, top, rowHeight);

      for(int i = 0; i < 2; ++i) {
         g.drawImage(this.toggleImages[i], ScreenSize.width / 2, top + rowHeight / 2 - 5 + i * rowHeight, 3);
      }

      GraphicsUtil.resetClip(g);
   }

   public void handlePointer(int x, int y) {
      // left half confirms, right half goes back
      if(x < ScreenSize.width >> 1) {
         this.onKey(17);
      } else {
         this.onKey(18);
      }

   }
}
