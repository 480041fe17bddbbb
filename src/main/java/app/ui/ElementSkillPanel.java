/*
 * Lets the player pick one of two options, showing a bobbing character with the option's
 * animation, a card with its icon and name, and a description panel. loadImages must run before
 * paint, which draws the header and buttons, the preview, the card, the panel frame and the text.
 * The preview's bob and frame advance inside drawPlayer, once per paint. onKey wraps selectedIndex
 * through the options; confirm and cancel change GameState only at progress 5, and taps map the
 * left half to key 17 and the right half to key 18.
 */
package app.ui;

import app.core.BaseScreen;
import app.core.ScreenManager;
import app.core.ScreenSize;
import app.tilemap.GraphicsUtil;
import app.tilemap.TileDrawer;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ElementSkillPanel extends BaseScreen {
   /**
    * Its length bounds selectedIndex and sets how many icon and name images loadImages loads.
    */
   String[] optionNames = {"赤炎", "闪电"};
   /**
    * Indexed by selectedIndex, so it needs one entry per option.
    */
   String[] descriptions = new String[]{"积攒着炎之力的赤炎之云,能暂时提高驾驭者的能力,攻击+20%", "闪耀着天极之色的闪电之云,形成天然壁障来保护驾驭者,防御+20%"};
   private int selectedIndex;
   Image titleImage;
   Image playerImage;
   Image[][] kindImages;
   private int frameIndex;
   /**
    * Vertical sway of the preview, kept between -2 and 4 by drawPlayer; bobReversed tells which
    * way it is moving.
    */
   private int bobOffset;
   private boolean bobReversed;
   Image frameImage;
   Image[] iconImages;
   /**
    * One image per option plus a last one, at index optionNames.length, drawn under every option's
    * name.
    */
   Image[] nameImages;
   private Image shadowImage;
   Image[] panelParts;
   /**
    * Lets drawPlayer advance frameIndex on every third paint.
    */
   private int frameTick;
   Image[] tgImages;
   Image arrowImage;

   /**
    * panelParts and iconImages reload on each call, and the rest load only while null; returns
    * false in every case.
    */
   public boolean loadImages() {
      this.panelParts = GraphicsUtil.loadImageSeries(3, 0, "/res/drawitem/", ".png");
      this.iconImages = GraphicsUtil.loadImageSeries(this.optionNames.length, 0, "/res/drawcloud/icon/", ".png");
      if (this.playerImage == null) {
         this.playerImage = GraphicsUtil.loadImage("/res/battle/player/wait/0.png");
      }

      if (this.shadowImage == null) {
         this.shadowImage = GraphicsUtil.loadImage("/res/drawcloud/shadow.png");
      }

      if (this.nameImages == null) {
         this.nameImages = GraphicsUtil.loadImageSeries(this.optionNames.length + 1, 0, "/res/drawcloud/name/", ".png");
      }

      if (this.kindImages == null) {
         this.kindImages = new Image[2][];
         this.kindImages[0] = GraphicsUtil.loadImageSeries(3, 0, "/res/drawcloud/kind0/", ".png");
         this.kindImages[1] = GraphicsUtil.loadImageSeries(3, 0, "/res/drawcloud/kind1/", ".png");
      }

      if (this.titleImage == null) {
         this.titleImage = GraphicsUtil.loadImage("/res/drawcloud/title.png");
      }

      if (this.frameImage == null) {
         this.frameImage = GraphicsUtil.loadImage("/res/drawaction/frame.png");
      }

      if (this.tgImages == null) {
         this.tgImages = GraphicsUtil.loadImageSeries(1, 0, "/res/alluse/tg", ".png");
      }

      if (this.arrowImage == null) {
         this.arrowImage = GraphicsUtil.loadImage("/res/drawitem/arrow.png");
      }

      return false;
   }

   private void drawButtons(Graphics graphics) {
      GraphicsUtil.drawBigBackground(graphics);
      graphics.drawImage(this.tgImages[0], 2, 2, 20);
      graphics.drawImage(this.titleImage, 2 + this.tgImages[0].getWidth() / 2, 2 + this.tgImages[0].getHeight() / 2, 3);
      GraphicsUtil.drawConfirmButton(graphics, 2, ScreenSize.height - 2, "召唤");
      GraphicsUtil.drawReturnButton(graphics, ScreenSize.width - 2, ScreenSize.height - 2, "解除");
   }

   private void drawPlayer(Graphics graphics, int x, int y) {
      // Wrapping before use keeps frameIndex valid after an option change as well as after the
      // increment at the end.
      if (this.frameIndex > this.kindImages[this.selectedIndex].length - 1) {
         this.frameIndex = 0;
      }

      graphics.drawImage(this.shadowImage, x, y + 35, 20);
      // The option's frame is drawn twice, 10 pixels higher behind the player and again in front
      // of it, both shifted by bobOffset.
      graphics.drawImage(this.kindImages[this.selectedIndex][this.frameIndex], x, y + this.bobOffset - 10, 20);
      TileDrawer.draw(graphics, this.playerImage, x - 3, y + 15 + this.bobOffset, 36, 1);
      graphics.drawImage(this.kindImages[this.selectedIndex][this.frameIndex], x, y + this.bobOffset, 20);
      // From 0 the sway goes -1, -2, then -3 is clamped to -2 and reverses, climbing until 5 is
      // clamped to 4 and reverses again.
      if (!this.bobReversed) {
         --this.bobOffset;
         if (this.bobOffset < -2) {
            this.bobOffset = -2;
            this.bobReversed = true;
         }
      } else {
         ++this.bobOffset;
         if (this.bobOffset > 4) {
            this.bobOffset = 4;
            this.bobReversed = false;
         }
      }

      // frameTick runs 0, 1, 2, and only at 2 does the frame advance, so each frame lasts three
      // paints.
      if (this.frameTick > 1) {
         ++this.frameIndex;
         this.frameTick = 0;
      } else {
         ++this.frameTick;
      }

   }

   private void drawDescription(Graphics graphics, int x, int y, int w) {
      // The text box height is the panel piece's height less 20.
      GraphicsUtil.drawTextList(graphics, x, y, w, this.panelParts[0].getHeight() - 20, (byte)20, 0, 0, this.descriptions[this.selectedIndex]);
   }

   private void drawPanelFrame(Graphics graphics, int x, int y, int w) {
      graphics.drawImage(this.panelParts[0], x, y - this.panelParts[0].getHeight(), 20);
      graphics.drawImage(this.panelParts[1], x + w, y - this.panelParts[1].getHeight(), 24);

      // The left run's count is (x + w - 2 * capWidth) / tileWidth - 1, and only k of 0 and 1 add
      // tiles from the right cap. Example: x 15, w 190, caps 20 and tiles 10 wide give 165 / 10 -
      // 1 = 15 tiles from the left.
      for (int k = 0; k < (x + w - this.panelParts[0].getWidth() * 2) / this.panelParts[2].getWidth() - 1; ++k) {
         graphics.drawImage(this.panelParts[2], x + this.panelParts[0].getWidth() + k * this.panelParts[2].getWidth(), y - this.panelParts[0].getHeight(), 20);
         if (k < 2) {
            graphics.drawImage(this.panelParts[2], x + w - this.panelParts[0].getWidth() - this.panelParts[2].getWidth() - k * this.panelParts[2].getWidth(), y - this.panelParts[0].getHeight(), 20);
         }
      }

   }

   private void drawCard(Graphics graphics, int x, int y) {
      // Frame and icon share the centre (x, y); arrows sit 2 pixels outside each side, and the
      // option's name sits above the shared last name image, whose bottom is 5 pixels above the
      // frame.
      graphics.drawImage(this.frameImage, x, y, 3);
      graphics.drawImage(this.iconImages[this.selectedIndex], x, y, 3);
      TileDrawer.draw(graphics, this.arrowImage, x - this.frameImage.getWidth() / 2 - this.arrowImage.getWidth() - 2, y - this.arrowImage.getHeight() / 2, 20, 4);
      TileDrawer.draw(graphics, this.arrowImage, x + this.frameImage.getWidth() / 2 + 2, y - this.arrowImage.getHeight() / 2, 20, 2);
      graphics.drawImage(this.nameImages[this.selectedIndex], x, y - this.frameImage.getHeight() / 2 - this.nameImages[0].getHeight() - 10, 33);
      graphics.drawImage(this.nameImages[this.optionNames.length], x, y - this.frameImage.getHeight() / 2 - 5, 33);
   }

   /**
    * Keys 4 and 13 step back and keys 6 and 14 step forward, both wrapping around the options.
    * Confirm and cancel act on the battle only when GameState.progress is 5.
    */
   public void onKey(int keyCode) {
      switch(keyCode) {
      case 4:
      case 13:
         // Stepping back from 0 wraps to the last option.
         --this.selectedIndex;
         if (this.selectedIndex < 0) {
            this.selectedIndex = this.optionNames.length - 1;
         }
         break;
      case 5:
      case 17:
      case 20:
         if (GameState.progress == 5) {
            // Confirm starts the option only at stage 0 with positive getHp() and getMp(): stage
            // becomes 2 and cloudKind takes selectedIndex. Otherwise, at progress 5, it just
            // unpauses and closes.
            if (GameState.stage == 0 && GameState.getHp() > 0 && GameState.getMp() > 0) {
               GameState.stage = 2;
               GameState.cloudKind = this.selectedIndex;
               GameState.player.stepIndex = 8;
            }

            Stage.isPaused = false;
            ScreenManager.setScreen(null);
            ScreenManager.setScreen(null);
         }
         break;
      case 6:
      case 14:
         ++this.selectedIndex;
         if (this.selectedIndex > this.optionNames.length - 1) {
            this.selectedIndex = 0;
         }
         break;
      case 18:
         if (GameState.progress == 5) {
            // At stage 1, cancel calls GameState.enterStageThree before unpausing.
            if (GameState.stage == 1) {
               GameState.enterStageThree();
            }

            Stage.isPaused = false;
            ScreenManager.setScreen(null);
            ScreenManager.setScreen(null);
         } else {
            // Outside progress 5, cancel closes without touching Stage.isPaused, and confirm does
            // nothing.
            ScreenManager.setScreen(null);
         }
      }

   }

   public void paint(Graphics graphics) {
      GraphicsUtil.resetClip(graphics);
      this.drawButtons(graphics);
      this.drawPlayer(graphics, 30, 120);
      // The card's centre sits one frame width plus 10 in from the right edge and 80 pixels plus
      // one frame height down.
      this.drawCard(graphics, ScreenSize.width - 10 - this.frameImage.getWidth(), 50 + this.frameImage.getHeight() + 30);
      // The panel spans bigBg's width less 10, centred, with its bottom 40 above the screen
      // bottom; the text starts 10 in and 20 below the panel's top.
      this.drawPanelFrame(graphics, ScreenSize.width / 2 - GraphicsUtil.bigBg.getWidth() / 2 + 5, ScreenSize.height - 40, GraphicsUtil.bigBg.getWidth() - 10);
      this.drawDescription(graphics, ScreenSize.width / 2 - GraphicsUtil.bigBg.getWidth() / 2 + 5 + 10, ScreenSize.height - 40 - this.panelParts[0].getHeight() + 20, GraphicsUtil.bigBg.getWidth() - 10);
      GraphicsUtil.resetClip(graphics);
   }

   /**
    * The left half maps to confirm key 17, the right half to key 18.
    */
   public void handlePointer(int x, int y) {
      if (x < ScreenSize.width >> 1) {
         this.onKey(17);
      } else {
         this.onKey(18);
      }

   }

   /**
    * Does nothing; every image comes from loadImages, which paint depends on.
    */
   public ElementSkillPanel() {
   }
}
