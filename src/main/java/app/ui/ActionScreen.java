/*
 * Lets the player reorder three attack kinds on two crossing strips: a vertical column of five
 * numbered slots shows GameState.selectedIds, and a horizontal row of five slots shows cycle. A
 * side panel animates the active kind. loadImages snapshots selectedIds into savedOrder and lays
 * out both strips; paint draws everything inside a clip and then calls updateAnimation, so each
 * paint is one animation step. onKey only starts a slide; updateAnimation eases the matching strip
 * across one slot step and then calls rotateCycle, which changes the ids. Key 18 and right-half
 * taps write savedOrder back before closing, while the other close keys keep the new order.
 */
package app.ui;

import app.core.BaseScreen;
import app.core.ScreenManager;
import app.core.ScreenSize;
import app.tilemap.GraphicsUtil;
import app.tilemap.TileDrawer;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Screen that reorders party attack kinds. GameState.selectedIds[2] is the active kind shown by
 * drawAttack. States 0 to 3 mean a slide animation is running; state 4 is idle, the only state in
 * which keys act.
 */
public class ActionScreen extends BaseScreen {
   /**
    * Three kinds across the row; after each syncCycle or rotateCycle, cycle[2] equals
    * selectedIds[2], so the crossing slot shows the same kind in both strips.
    */
   public int[] cycle;
   private final byte stateMoveUp = 0;
   private final byte stateMoveDown = 1;
   private final byte stateMoveLeft = 2;
   private final byte stateMoveRight = 3;
   private final byte stateIdle = 4;
   /**
    * Starts at 4 from the constructor; onKey moves it to 0 to 3, and updateAnimation sets it back
    * to 4 when a slide ends.
    */
   private byte state;
   Image titleImage;
   Image[][] attackImages;
   Image numberImage;
   Image[] tgImages;
   Image zeroImage;
   /**
    * Position within the active kind's atkFrameOrder row, not an index into attackImages directly.
    */
   private byte atkFrameIndex;
   Image quanImage;
   Image arrowImage;
   /**
    * Three pieces used by drawPanelFrame: a cap drawn at the left end, a cap drawn at the right
    * end and a middle tile repeated between them.
    */
   private Image[] frameParts;
   Image frameImage;
   /**
    * Five column slots; only slots 1 to 3 carry an attack icon and a digit, while slots 0 and 4
    * are drawn one step above and below them and scroll into view during a slide.
    */
   LoadingParticle[] numberSlots;
   /**
    * Vertical spacing of the column, frame height plus 20, and also the full distance of one
    * vertical slide.
    */
   private int numberStep;
   /**
    * Counts paints between attack frames; drawAttack advances atkFrameIndex on every second call.
    */
   private byte frameTick;
   /**
    * Five row slots spaced slotStep apart; drawSlots draws slots 0 to 3, with icons in slots 1 to
    * 3 taken from cycle.
    */
   LoadingParticle[] iconSlots;
   /**
    * Horizontal spacing of the row, the zero image's width plus 15, and also the full distance of
    * one horizontal slide.
    */
   private int slotStep;
   /**
    * One row per kind listing indices into attackImages[kind]; drawAttack steps through a row and
    * wraps back to its start.
    */
   int[][] atkFrameOrder;
   /**
    * Bounds of the background clip computed in paint; drawNumbers reapplies the same rectangle
    * before it returns.
    */
   int clipLeft;
   int clipRight;
   int clipTop;
   int clipBottom;
   /**
    * Copy of selectedIds taken by loadImages; key 18 writes it back to undo the rotations made
    * since then.
    */
   public int[] savedOrder;
   String[] skillNames;

   /**
    * States 0 and 1 rotate GameState.selectedIds left or right and rebuild cycle. For example, {0,1,2}
    * becomes {1,2,0} or {2,0,1}. States 2 and 3 rotate cycle and copy its last entry into
    * selectedIds[2]. The fixed index 2 assumes three slots.
    */
   private void rotateCycle(byte direction) {
      int carried;
      // Branches on this.state, which equals the argument at every call in updateAnimation and
      // still holds the finished slide's state, because updateAnimation sets it to 4 only after
      // this call.
      if (this.state == 0) {
         carried = GameState.selectedIds[0];

         for(int i = 0; i < GameState.selectedIds.length; ++i) {
            if (i == GameState.selectedIds.length - 1) {
               GameState.selectedIds[i] = carried;
            } else {
               GameState.selectedIds[i] = GameState.selectedIds[i + 1];
            }
         }

         // Rebuilding cycle keeps the row consistent with the rotated column, since cycle[2] takes
         // the new selectedIds[2].
         this.syncCycle();
      } else if (this.state == 1) {
         carried = GameState.selectedIds[2];

         for(int i = GameState.selectedIds.length - 1; i >= 0; --i) {
            if (i == 0) {
               GameState.selectedIds[i] = carried;
            } else {
               GameState.selectedIds[i] = GameState.selectedIds[i - 1];
            }
         }

         this.syncCycle();
      } else if (this.state == 2) {
         carried = this.cycle[0];

         for(int i = 0; i < this.cycle.length; ++i) {
            if (i == this.cycle.length - 1) {
               this.cycle[i] = carried;
            } else {
               this.cycle[i] = this.cycle[i + 1];
            }
         }

         // Only the last id follows the row; selectedIds[0] and [1] keep their values, so a row
         // slide changes the active kind without moving the rest of the column.
         GameState.selectedIds[2] = this.cycle[2];
      } else if (this.state == 3) {
         carried = this.cycle[2];

         for(int i = this.cycle.length - 1; i >= 0; --i) {
            if (i == 0) {
               this.cycle[i] = carried;
            } else {
               this.cycle[i] = this.cycle[i - 1];
            }
         }

         GameState.selectedIds[2] = this.cycle[2];
      }

      // Restarting at 0 keeps the index inside the new kind's row: row 1 has only four entries, so
      // an index of 7 left from kind 0 would be out of range.
      this.atkFrameIndex = 0;
   }

   /**
    * Shared exit for the close keys and key 18; at progress 4 it also sets tutorialStep to 30 and
    * unpauses Stage.
    */
   private void closeScreen() {
      ScreenManager.setScreen(null);
      if (GameState.progress == 4) {
         GameState.tutorialStep = 30;
         ScreenManager.setScreen(null);
         Stage.isPaused = false;
      }

   }

   /**
    * Loads the frame pieces on every call and each other image only while its field is null, then
    * lays out the slots; returns false in every case. savedOrder is copied here, so key 18
    * restores the order as it stood when this method last ran.
    */
   public boolean loadImages() {
      this.frameParts = GraphicsUtil.loadImageSeries(3, 0, "/res/drawaction/frame/", ".png");
      this.savedOrder = new int[GameState.selectedIds.length];

      for(int i = 0; i < this.savedOrder.length; ++i) {
         this.savedOrder[i] = GameState.selectedIds[i];
      }

      if (this.frameImage == null) {
         this.frameImage = GraphicsUtil.loadImage("/res/drawaction/frame.png");
      }

      if (this.numberImage == null) {
         this.numberImage = GraphicsUtil.loadImage("/res/drawaction/number.png");
      }

      if (this.quanImage == null) {
         this.quanImage = GraphicsUtil.loadImage("/res/drawaction/quan.png");
      }

      if (this.zeroImage == null) {
         this.zeroImage = GraphicsUtil.loadImage("/res/drawaction/0.png");
      }

      if (this.titleImage == null) {
         this.titleImage = GraphicsUtil.loadImage("/res/drawaction/title.png");
      }

      if (this.tgImages == null) {
         this.tgImages = GraphicsUtil.loadImageSeries(1, 0, "/res/alluse/tg", ".png");
      }

      if (this.arrowImage == null) {
         this.arrowImage = GraphicsUtil.loadImage("/res/drawaction/jiantou.png");
      }

      // initSlots sizes the slots from zeroImage and frameImage, so it must follow their loading.
      this.initSlots();
      return false;
   }

   /**
    * Draws the active kind's current frame at a fixed point with anchor 33 (HCENTER|BOTTOM) and
    * its name below; frame stepping happens here, so animation speed follows the paint rate.
    * Example: kind 1's row {0,1,2,0} has length 4, so atkFrameIndex goes 0, 1, 2, 3 and back to 0,
    * showing images 0, 1, 2, 0.
    */
   private void drawAttack(Graphics graphics) {
      int x = 70;
      int y = 150;
      GraphicsUtil.drawShadow(graphics, x - 20 - 2, y - 8 - 2);
      graphics.drawImage(this.attackImages[GameState.selectedIds[2]][this.atkFrameOrder[GameState.selectedIds[2]][this.atkFrameIndex]], x, y, 33);
      GraphicsUtil.drawShadowedText(graphics, this.skillNames[GameState.selectedIds[2]], x - 10, y + 35, (byte)36, 0, 0);
      // frameTick alternates between 0 and 1, so the frame changes on every second paint.
      if (this.frameTick > 0) {
         ++this.atkFrameIndex;
         if (this.atkFrameIndex > this.atkFrameOrder[GameState.selectedIds[2]].length - 1) {
            this.atkFrameIndex = 0;
         }

         this.frameTick = 0;
      } else {
         ++this.frameTick;
      }

   }

   /**
    * Paints the large background, the tg image at the top-left with anchor 20 (TOP|LEFT) and the
    * title centred on it.
    */
   private void drawHeader(Graphics graphics) {
      GraphicsUtil.drawBigBackground(graphics);
      graphics.drawImage(this.tgImages[0], 2, 2, 20);
      graphics.drawImage(this.titleImage, 2 + this.tgImages[0].getWidth() / 2, 2 + this.tgImages[0].getHeight() / 2, 3);
   }

   /**
    * Each slot shifts left by offset % slotStep; during a rightward slide the offset is negative
    * and Java's remainder keeps that sign, so the same expression shifts right. The length - 1
    * bound leaves slot 4 undrawn.
    */
   private void drawSlots(Graphics graphics) {
      for(int i = 0; i < this.iconSlots.length - 1; ++i) {
         int dy = 0;
         // Slot 3 is where the row crosses the column, so it also follows the column's vertical
         // offset.
         if (i - 1 == 2) {
            dy = -this.numberSlots[i].offset % this.numberStep;
         }

         graphics.drawImage(this.zeroImage, this.iconSlots[i].x - this.iconSlots[i].offset % this.slotStep, this.iconSlots[i].y + dy, 3);
         if (i - 1 >= 0 && i - 1 <= 2) {
            graphics.drawImage(this.attackImages[this.cycle[i - 1]][0], this.iconSlots[i].x - this.iconSlots[i].offset % this.slotStep, this.iconSlots[i].y + this.zeroImage.getHeight() / 2 + dy, 33);
         }
      }

   }

   /**
    * Draws all five column frames shifted up by offset % numberStep, attack icons from selectedIds
    * in slots 1 to 3, then the digit frame - 1 for each of those slots; each digit glyph is a
    * third of numberImage's width.
    */
   private void drawNumbers(Graphics graphics) {
      // Both images use anchor 3 (HCENTER|VCENTER), so quanImage ends up offset from the frame
      // centre by half the size difference.
      int quanX = this.frameImage.getWidth() / 2 - this.quanImage.getWidth() / 2;
      int quanY = this.frameImage.getHeight() / 2 - this.quanImage.getHeight() / 2;

      int i;
      for(i = 0; i < this.numberSlots.length; ++i) {
         graphics.drawImage(this.frameImage, this.numberSlots[i].x, this.numberSlots[i].y - this.numberSlots[i].offset % this.numberStep, 3);
         graphics.drawImage(this.quanImage, this.numberSlots[i].x + quanX, this.numberSlots[i].y + quanY - this.numberSlots[i].offset % this.numberStep, 3);
         if (i - 1 >= 0 && i - 1 <= 2) {
            int dx = 0;
            // Mirrors drawSlots: the crossing slot 3 also follows the row's horizontal offset.
            if (i - 1 == 2) {
               dx = -this.iconSlots[i].offset % this.numberStep;
            }

            graphics.drawImage(this.attackImages[GameState.selectedIds[i - 1]][0], this.numberSlots[i].x + dx, this.numberSlots[i].y + this.zeroImage.getHeight() / 2 - this.numberSlots[i].offset % this.numberStep, 33);
         }
      }

      for(i = 1; i < 4; ++i) {
         GraphicsUtil.drawDigitString(graphics, this.numberImage, this.numberSlots[i].x + quanX - this.numberImage.getWidth() / 3 / 2, this.numberSlots[i].y - this.numberSlots[i].offset % this.numberStep + quanY - this.numberImage.getHeight() / 2, this.numberImage.getWidth() / 3, this.numberImage.getHeight(), 0, String.valueOf(this.numberSlots[i].frame - 1));
      }

      // Restores the clip rectangle that paint set.
      graphics.setClip(this.clipLeft, this.clipTop, this.clipRight - this.clipLeft, this.clipBottom - this.clipTop);
   }

   /**
    * Caps are drawn with their bottom edge on y, at x and at x + w; middle tiles run from both
    * caps toward the centre, (w - 2 * capWidth) / tileWidth - 1 per side. Example: w 120 with caps
    * 20 wide and tiles 10 wide gives 7 tiles from each side, and the two runs overlap in the
    * middle.
    */
   private void drawPanelFrame(Graphics graphics, int x, int y, int w) {
      graphics.drawImage(this.frameParts[0], x, y - this.frameParts[0].getHeight(), 20);
      graphics.drawImage(this.frameParts[1], x + w, y - this.frameParts[1].getHeight(), 24);

      for(int k = 0; k < (w - this.frameParts[0].getWidth() * 2) / this.frameParts[2].getWidth() - 1; ++k) {
         graphics.drawImage(this.frameParts[2], x + this.frameParts[0].getWidth() + k * this.frameParts[2].getWidth(), y - this.frameParts[0].getHeight(), 20);
         graphics.drawImage(this.frameParts[2], x + w - this.frameParts[0].getWidth() - this.frameParts[2].getWidth() - k * this.frameParts[2].getWidth(), y - this.frameParts[0].getHeight(), 20);
      }

   }

   /**
    * Draws the plain arrow at the left end of the row and three more through TileDrawer with final
    * arguments 1, 2 and 4: at the right edge, above the column at y 30, and at height - 48.
    */
   private void drawArrows(Graphics graphics) {
      int rowY = this.iconSlots[0].y;
      graphics.drawImage(this.arrowImage, 2, rowY - this.arrowImage.getHeight() / 2, 20);
      TileDrawer.draw(graphics, this.arrowImage, ScreenSize.width - 2, rowY - this.arrowImage.getHeight() / 2, 24, 1);
      int columnX = this.numberSlots[0].x;
      TileDrawer.draw(graphics, this.arrowImage, columnX + this.arrowImage.getWidth() / 2, 30, 24, 2);
      TileDrawer.draw(graphics, this.arrowImage, columnX + this.arrowImage.getWidth() / 2, ScreenSize.height - 48, 24, 4);
   }

   /**
    * Drops image references and requests collection; attackImages is set only by the constructor,
    * so loadImages does not bring it back.
    */
   public void release() {
      this.titleImage = null;
      this.attackImages = null;
      this.numberImage = null;
      this.tgImages = null;
      this.zeroImage = null;
      this.frameImage = null;
      this.quanImage = null;
      this.arrowImage = null;
      System.gc();
   }

   private void initSlots() {
      this.iconSlots = new LoadingParticle[5];
      this.numberSlots = new LoadingParticle[5];
      // Example for a 240 by 320 screen with a 40-pixel zero image: slotStep is 55 and startX is
      // 65, so row slots sit at x 10, 65, 120, 175 and 230, all at y 240, with slot 2 at the
      // centre.
      int startX = ScreenSize.width / 2 - this.zeroImage.getWidth() - 15;

      int i;
      int pos;
      for(i = 0; i < this.iconSlots.length; ++i) {
         if (this.iconSlots[i] == null) {
            this.iconSlots[i] = new LoadingParticle();
            this.slotStep = this.zeroImage.getWidth() + 15;
            pos = ScreenSize.height - 80;
            this.iconSlots[i].x = startX + (i - 1) * this.slotStep;
            this.iconSlots[i].y = pos;
            this.iconSlots[i].baseX = this.iconSlots[i].x;
            this.iconSlots[i].speed = 0;
         }
      }

      for(i = 0; i < this.numberSlots.length; ++i) {
         if (this.numberSlots[i] == null) {
            this.numberSlots[i] = new LoadingParticle();
            pos = this.iconSlots[3].x;
            this.numberStep = this.frameImage.getHeight() + 20;
            // With a 40-pixel frame, numberStep is 60 and topY is 120, giving column slots at y
            // 60, 120, 180, 240 and 300; slot 3 lands on the row at the x of row slot 3, forming
            // the crossing.
            int topY = this.iconSlots[2].y - 2 * this.numberStep;
            this.numberSlots[i].x = pos;
            this.numberSlots[i].y = topY + (i - 1) * this.numberStep;
            this.numberSlots[i].speed = 0;
            // frame starts at the slot index, so slots 1 to 3 first show digits 0, 1 and 2.
            this.numberSlots[i].frame = i;
         }
      }

      // Aligns cycle with selectedIds before the first paint.
      this.syncCycle();
   }

   // The last entry follows the active slot; earlier entries count down from it, wrapping 0 to 2.
   private void syncCycle() {
      this.cycle[2] = GameState.selectedIds[2];

      // Example: a selectedIds[2] of 0 gives cycle[1] = 2 after wrapping and then cycle[0] = 1, so
      // cycle is {1,2,0}.
      for(int i = this.cycle.length - 2; i >= 0; --i) {
         int previous = this.cycle[i + 1] - 1;
         if (previous < 0) {
            previous = 2;
         }

         this.cycle[i] = previous;
      }

   }

   /**
    * Every branch checks for state 4, so keys pressed during a slide are dropped, not queued.
    * Codes 2 and 11 slide the column up, 8 and 12 down, 4 and 13 slide the row left, 6 and 14
    * right; 5, 17 and 20 close and keep the new order.
    */
   public void onKey(int keyCode) {
      switch(keyCode) {
      case 2:
      case 11:
         if (this.state == 4) {
            this.state = 0;
         }
         break;
      case 4:
      case 13:
         if (this.state == 4) {
            this.state = 2;
         }
         break;
      case 5:
      case 17:
      case 20:
         if (this.state == 4) {
            this.closeScreen();
         }
         break;
      case 6:
      case 14:
         if (this.state == 4) {
            this.state = 3;
         }
         break;
      case 8:
      case 12:
         if (this.state == 4) {
            this.state = 1;
         }
         break;
      case 18:
         if (this.state == 4) {
            // Writes savedOrder back element by element; cycle is not rebuilt.
            for(int i = 0; i < this.savedOrder.length; ++i) {
               GameState.selectedIds[i] = this.savedOrder[i];
            }

            this.closeScreen();
         }
      }

   }

   private void updateAnimation() {
      int i;
      // Idle does nothing; each case moves all five slots of one strip and then returns.
      if (this.state != 4) {
         switch(this.state) {
         case 0:
            for(i = 0; i < this.numberSlots.length; ++i) {
               // The offset grows by the old speed before speed grows by 6, so from rest the
               // offsets run 0, 6, 18, 36, 60; the offset != 0 test below stops the first paint,
               // still at 0, from counting as finished.
               this.numberSlots[i].offset += this.numberSlots[i].speed;
               this.numberSlots[i].speed += 6;
               // Clamping lands the offset exactly on numberStep so the remainder test hits 0;
               // with numberStep 50, the run 0, 6, 18, 36, 60 is cut to 50 and the slide ends on
               // the fifth paint.
               if (this.numberSlots[i].offset > this.numberStep) {
                  this.numberSlots[i].offset = this.numberStep;
               }

               if (this.numberSlots[i].offset != 0 && this.numberSlots[i].offset % this.numberStep == 0) {
                  // All slots share offset and speed, so they finish on the same paint; the first
                  // one rotates and sets state to 4, and the later calls in this loop match no
                  // branch of rotateCycle and only reset atkFrameIndex.
                  this.rotateCycle(this.state);
                  this.state = 4;
                  this.numberSlots[i].offset = 0;
                  this.numberSlots[i].speed = 0;
                  // Frames {0,1,2,3,4} become {1,2,3,1,2}, so slots 1 to 3 then show digits 1, 2
                  // and 0, following the ids as they rotate up.
                  ++this.numberSlots[i].frame;
                  if (this.numberSlots[i].frame > 4) {
                     this.numberSlots[i].frame = 2;
                  }

                  if (this.numberSlots[i].frame == 4) {
                     this.numberSlots[i].frame = 1;
                  }
               }
            }

            return;
         case 1:
            for(i = 0; i < this.numberSlots.length; ++i) {
               this.numberSlots[i].offset -= this.numberSlots[i].speed;
               this.numberSlots[i].speed += 6;
               // Java's remainder of -numberStep by numberStep is 0, so the negative clamp ends
               // the slide the same way.
               if (this.numberSlots[i].offset < -this.numberStep) {
                  this.numberSlots[i].offset = -this.numberStep;
               }

               if (this.numberSlots[i].offset != 0 && this.numberSlots[i].offset % this.numberStep == 0) {
                  this.rotateCycle(this.state);
                  this.state = 4;
                  this.numberSlots[i].offset = 0;
                  this.numberSlots[i].speed = 0;
                  // Frames {0,1,2,3,4} become {4,3,1,2,3}, so slots 1 to 3 then show 2, 0 and 1,
                  // following the ids as they rotate down.
                  --this.numberSlots[i].frame;
                  if (this.numberSlots[i].frame == 0) {
                     this.numberSlots[i].frame = 3;
                  }

                  if (this.numberSlots[i].frame == -1) {
                     this.numberSlots[i].frame = 4;
                  }
               }
            }

            return;
         case 2:
            // Same easing, clamp and single-rotation rules as the column, applied to the row with
            // slotStep.
            for(i = 0; i < this.iconSlots.length; ++i) {
               this.iconSlots[i].offset += this.iconSlots[i].speed;
               this.iconSlots[i].speed += 6;
               if (this.iconSlots[i].offset > this.slotStep) {
                  this.iconSlots[i].offset = this.slotStep;
               }

               if (this.iconSlots[i].offset != 0 && this.iconSlots[i].offset % this.slotStep == 0) {
                  this.rotateCycle(this.state);
                  this.state = 4;
                  this.iconSlots[i].offset = 0;
                  this.iconSlots[i].speed = 0;
                  ++this.iconSlots[i].frame;
                  if (this.iconSlots[i].frame > 4) {
                     this.iconSlots[i].frame = 2;
                  }

                  if (this.iconSlots[i].frame == 4) {
                     this.iconSlots[i].frame = 1;
                  }
               }
            }

            return;
         case 3:
            for(i = 0; i < this.iconSlots.length; ++i) {
               this.iconSlots[i].offset -= this.iconSlots[i].speed;
               this.iconSlots[i].speed += 6;
               if (this.iconSlots[i].offset < -this.slotStep) {
                  this.iconSlots[i].offset = -this.slotStep;
               }

               if (this.iconSlots[i].offset != 0 && this.iconSlots[i].offset % this.slotStep == 0) {
                  this.rotateCycle(this.state);
                  this.state = 4;
                  this.iconSlots[i].offset = 0;
                  this.iconSlots[i].speed = 0;
                  --this.iconSlots[i].frame;
                  if (this.iconSlots[i].frame == 0) {
                     this.iconSlots[i].frame = 3;
                  }

                  if (this.iconSlots[i].frame == -1) {
                     this.iconSlots[i].frame = 4;
                  }
               }
            }

            return;
         }
      }

   }

   public void paint(Graphics graphics) {
      GraphicsUtil.resetClip(graphics);
      this.drawHeader(graphics);
      // The clip spans the centred background inset by 4 on the left, 7 on the right, 3 at the top
      // and 6 at the bottom; with width 240 and bgWidth 200 it runs from x 24 to 213.
      this.clipLeft = ScreenSize.width / 2 - GraphicsUtil.bgWidth / 2 + 4;
      this.clipRight = ScreenSize.width / 2 + GraphicsUtil.bgWidth / 2 - 7;
      this.clipTop = ScreenSize.height / 2 - GraphicsUtil.bgHeight / 2 + 3;
      this.clipBottom = ScreenSize.height / 2 + GraphicsUtil.bgHeight / 2 - 6;
      graphics.setClip(this.clipLeft, this.clipTop, this.clipRight - this.clipLeft, this.clipBottom - this.clipTop);
      this.drawSlots(graphics);
      this.drawNumbers(graphics);
      this.drawPanelFrame(graphics, 20, ScreenSize.height / 2 + 25, 120);
      this.drawAttack(graphics);
      GraphicsUtil.resetClip(graphics);
      this.drawArrows(graphics);
      GraphicsUtil.resetClip(graphics);
      // Animation steps after drawing, so a state set by onKey first moves the strips on the next
      // paint.
      this.updateAnimation();
   }

   /**
    * A tap on the left half acts as key 17 and keeps the new order; a tap on the right half acts
    * as key 18 and restores savedOrder. Both act only while idle.
    */
   public void handlePointer(int x, int y) {
      if (x < ScreenSize.width >> 1) {
         this.onKey(17);
      } else {
         this.onKey(18);
      }

   }

   /**
    * With null images it loads its own attack frames: 9, 3 and 7 images, covering the highest
    * index in each atkFrameOrder row. Otherwise it uses the given arrays. Construction also marks
    * GameState.actionScreenOpened.
    */
   public ActionScreen(Image[][] images) {
      this.clipBottom = 0;
      this.clipLeft = 0;
      this.clipRight = 0;
      this.clipTop = 0;
      // Zeros until initSlots calls syncCycle.
      this.cycle = new int[]{0, 0, 0};
      // Idle from the start, so keys act on the first frame.
      this.state = 4;
      this.skillNames = new String[]{"二重击", "寂灭破", "天陨道"};
      this.atkFrameOrder = new int[][]{{0, 1, 2, 3, 4, 5, 6, 7, 8}, {0, 1, 2, 0}, {0, 1, 2, 3, 4, 5, 6}};
      GameState.actionScreenOpened = true;
      if (images == null) {
         this.attackImages = new Image[3][];
         this.attackImages[0] = GraphicsUtil.loadImageSeries(9, 1, "/res/battle/player/atkkind0/", ".png");
         this.attackImages[1] = GraphicsUtil.loadImageSeries(3, 0, "/res/battle/player/atkkind1/", ".png");
         this.attackImages[2] = GraphicsUtil.loadImageSeries(7, 0, "/res/battle/player/atkkind2/", ".png");
      } else {
         this.attackImages = images;
      }

   }
}
