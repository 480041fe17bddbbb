/*
 * Drives one actor's per-tick behaviour as a small state machine kept in the shared Stage object's
 * stepIndex. Step 5 moves toward the player or wanders near it, step 6 runs an attack, step 9
 * slides the actor back with decaying power, and step 10 waits for popupShown. update is called
 * each tick and dispatches on stepIndex; each handler calls nextState when its exit condition
 * holds. nextState picks the following step, using beginPhase to start an attack and restart to
 * return to step 5 or, once hp is not above zero, to step 7. All state lives in the Stage passed
 * to the constructor and in static fields of Stage and GameState.
 */
package app.ui;

import app.tilemap.GraphicsUtil;

public class ActorController {
   StatRecord[] slots;
   Stage state;
   SpriteState[] segments;

   /**
    * Stores the stage, fills segments with three fresh SpriteState objects and selects the frame
    * list for stage.mode through loadFrames, so mode must already be 0 to 3 at construction.
    */
   public ActorController(Stage stage) {
      this.state = stage;
      this.segments = new SpriteState[3];

      for(int i = 0; i < this.segments.length; ++i) {
         this.segments[i] = new SpriteState();
      }

      this.slots = new StatRecord[10];
      this.loadFrames();
   }

   /**
    * cameraX is the negated Stage.cameraShift; the handlers subtract it from player coordinates
    * before comparing them with this actor's posX, and yOffset is subtracted from the player's
    * originY to get the vertical target.
    */
   public void update(int yOffset) {
      int cameraX = -Stage.cameraShift;
      // isReady is recomputed every tick from the player's state; trackTarget only chases the
      // player while it is true, and nextState only starts an attack while it is true.
      if((GameState.player.isAnimating) && !GameState.player.isDead) {
         this.state.isReady = true;
      } else {
         this.state.isReady = false;
      }

      // The hit rectangle is cleared whenever no attack is under way or the actor is flashing, so
      // no hit area lingers from an earlier attack.
      if(!this.state.hasSecondRect || this.state.isFlashing) {
         this.state.hitBox[0] = 0;
         this.state.hitBox[1] = 0;
         this.state.hitBox[2] = 0;
         this.state.hitBox[3] = 0;
      }

      // Steps other than 5, 6, 9 and 10 do nothing here, including step 7, which restart sets.
      switch(this.state.stepIndex) {
      case 5:
         this.trackTarget(cameraX, Stage.groundY, Stage.panelY, yOffset);
         break;
      case 6:
         this.handleAttack(cameraX, Stage.groundY, Stage.panelY, yOffset);
         break;
      default:
         break;
      // Knockback pushes posX by power, adding when direction is 3 and subtracting otherwise, and
      // moves posY by half of power toward groundY or panelY depending on kind. power then drops
      // by one per tick, down to a floor of zero. For example, power 4 moves x by 4, 3, 2, 1 (10
      // in total) and y by 2, 1, 1, 0.
      case 9:
         switch(this.state.mode) {
         default:
            this.state.startX++;
            if(this.state.direction == 3) {
               this.state.posX += this.state.power;
            } else {
               this.state.posX -= this.state.power;
            }

            if(this.state.kind == 0) {
               this.state.posY += this.state.power / 2;
               if(this.state.posY > Stage.groundY) {
                  this.state.posY = Stage.groundY;
               }
            } else {
               this.state.posY -= this.state.power / 2;
               if(this.state.posY < Stage.panelY) {
                  this.state.posY = Stage.panelY;
               }
            }

            --this.state.power;
            if(this.state.power < 0) {
               this.state.power = 0;
            }

            if(this.state.startX > this.state.frameDelay) {
               this.state.startX = this.state.frameDelay;
            }

            // The step ends only when power is spent, startX has counted up to frameDelay, there
            // are no bursts and no collision; startX is reset so the next knockback counts from
            // zero.
            if(this.state.power == 0 && !this.state.hasBursts && this.state.startX == this.state.frameDelay && !this.state.collided) {
               this.state.startX = 0;
               this.nextState();
               return;
            }
         }
         break;
      case 10:
         // nextState leaves step 10 only once popupShown is set, returning to step 5 through
         // restart.
         if(this.state.popupShown) {
            this.nextState();
         }
      }

   }

   /**
    * On the first attack tick, this turns the actor to face the player: direction 3 when the actor
    * is at or right of the player. The first six ticks only raise hitCount from the 0 that
    * beginPhase set. After that, every third tick (ammo counts 1, 2, then advances and resets)
    * moves frameIndex forward, clamping at the last frame and setting Stage.needsRefresh from
    * phase when it clamps.
    */
   private void handleAttack(int cameraX, int maxY, int minY, int yOffset) {
      if(!this.state.hasSecondRect && !this.state.isTouched) {
         this.state.hasSecondRect = true;
         if(this.state.posX >= GameState.player.posX - cameraX) {
            this.state.direction = 3;
         } else {
            this.state.direction = 2;
         }
      }

      if(this.state.hitCount > 5) {
         if(this.state.ammo > 1) {
            ++this.state.frameIndex;
            if(this.state.frameIndex > this.state.frameIndexes.length - 1) {
               this.state.frameIndex = this.state.frameIndexes.length - 1;
               if(this.state.phase == 1) {
                  Stage.needsRefresh = true;
               } else {
                  Stage.needsRefresh = false;
               }
            }

            this.state.ammo = 0;
         } else {
            ++this.state.ammo;
         }

         if(this.state.hasSecondRect) {
            // Phase 0 is a lunge: posX moves by lives per tick as lives falls from 15, so
            // 15+14+...+1 = 120 pixels. Once lives would go negative, isTouched is set and
            // hitCount rises every tick until it passes 15. Phase 1 just counts ticks and needs
            // more than 30 with slotIndex at items.length.
            switch(this.state.mode) {
            default:
               if(this.state.phase == 0) {
                  if(this.state.direction == 3) {
                     this.state.posX -= this.state.lives;
                  } else {
                     this.state.posX += this.state.lives;
                  }

                  --this.state.lives;
                  if(this.state.lives < 0) {
                     this.state.lives = 0;
                     this.state.isTouched = true;
                     ++this.state.hitCount;
                     if(this.state.hitCount > 15) {
                        this.nextState();
                     }
                  }
               } else if(this.state.phase == 1) {
                  ++this.state.hitCount;
                  if(this.state.hitCount > 30 && this.state.slotIndex == this.state.items.length) {
                     this.nextState();
                  }
               }
            }
         }
      } else {
         ++this.state.hitCount;
      }

   }

   /**
    * dropChance counts unpaused ticks while GameState.stage is below 2, and nextState fires once
    * it passes topLimit. While isReady, the first tick picks a target (x in bulletCount, y in
    * reloadTime) and later ticks move toward it. Otherwise the actor wanders.
    */
   private void trackTarget(int cameraX, int maxY, int minY, int yOffset) {
      if(!Stage.isPaused && GameState.stage < 2) {
         ++this.state.dropChance;
      }

      if(this.state.isReady) {
         if(!this.state.isBlinking) {
            // pick a standing spot just to the right or left of the player
            int rightTarget = GameState.player.posX + Stage.itemWidth / 2 - cameraX + this.state.halfWidth + 10;
            int leftTarget = GameState.player.posX - Stage.itemWidth / 2 - cameraX - this.state.halfWidth - 10;
            // An actor beyond either target walks in to it. One between them is too close, so it
            // backs out to the target on its own side with isGrounded set. For example, with
            // player at 100, itemWidth 20, cameraX 0 and halfWidth 8, the targets are 128 and 72;
            // posX 110 gets direction 3 and target 128.
            if(this.state.posX >= rightTarget) {
               this.state.direction = 3;
               this.state.bulletCount = rightTarget;
               this.state.isGrounded = false;
            } else if(this.state.posX <= leftTarget) {
               this.state.direction = 2;
               this.state.bulletCount = leftTarget;
               this.state.isGrounded = false;
            } else {
               if(this.state.posX + cameraX > GameState.player.posX) {
                  this.state.direction = 3;
                  this.state.bulletCount = rightTarget;
               } else {
                  this.state.direction = 2;
                  this.state.bulletCount = leftTarget;
               }

               this.state.isGrounded = true;
            }

            // The vertical target is the player's originY minus yOffset, kept no higher than minY.
            this.state.reloadTime = GameState.player.originY - yOffset;
            if(this.state.reloadTime < minY) {
               this.state.reloadTime = minY;
            }

            this.state.isBlinking = true;
         } else {
            // Walking in uses shotLimit per tick and backing out uses shotLimit - 1; both clamp
            // exactly onto bulletCount so the later distance test can succeed.
            if(this.state.direction == 2) {
               if(!this.state.isGrounded) {
                  if(this.state.posX < this.state.bulletCount) {
                     this.state.posX += this.state.shotLimit;
                     if(this.state.posX >= this.state.bulletCount) {
                        this.state.posX = this.state.bulletCount;
                     }
                  }
               } else {
                  this.state.posX -= this.state.shotLimit - 1;
                  if(this.state.posX <= this.state.bulletCount) {
                     this.state.posX = this.state.bulletCount;
                  }
               }
            } else if(this.state.direction == 3) {
               if(!this.state.isGrounded) {
                  if(this.state.posX > this.state.bulletCount) {
                     this.state.posX -= this.state.shotLimit;
                     if(this.state.posX <= this.state.bulletCount) {
                        this.state.posX = this.state.bulletCount;
                     }
                  }
               } else {
                  this.state.posX += this.state.shotLimit - 1;
                  if(this.state.posX >= this.state.bulletCount) {
                     this.state.posX = this.state.bulletCount;
                  }
               }
            }

            // Vertical movement starts only within 5 pixels of the x target. Reaching reloadTime
            // sets isKeyHeld and clears isBlinking, so the next tick picks a fresh target around
            // the player's new position.
            if(this.state.isBlinking && Math.abs(this.state.posX - this.state.bulletCount) <= 5) {
               if(this.state.posY < this.state.reloadTime) {
                  this.state.posY += this.state.shotLimit;
                  if(this.state.posY > this.state.reloadTime) {
                     this.state.posY = this.state.reloadTime;
                  }
               } else if(this.state.posY > this.state.reloadTime) {
                  this.state.posY -= this.state.shotLimit;
                  if(this.state.posY < this.state.reloadTime) {
                     this.state.posY = this.state.reloadTime;
                  }
               }

               if(this.state.posY == this.state.reloadTime) {
                  this.state.isKeyHeld = true;
                  this.state.isBlinking = false;
               } else {
                  this.state.isKeyHeld = false;
               }
            } else {
               this.state.isKeyHeld = false;
            }
         }
      } else if(this.state.shield > 30) {
         this.state.stepCount = GraphicsUtil.randomInRange(0, 1);
         if(this.state.direction == 3) {
            this.state.direction = 2;
         } else {
            this.state.direction = 3;
         }

         if(this.state.rows == 0) {
            this.state.rows = 1;
         } else {
            this.state.rows = 0;
         }

         this.state.shield = 0;
      } else {
         ++this.state.shield;
         if(this.state.shield > 10 && this.state.shield <= 40) {
            this.state.isKeyHeld = false;
            if(this.state.stepCount == 0) {
               if(this.state.direction == 3) {
                  this.state.posX -= this.state.shotLimit;
                  // Leftward wandering stops at minus twice halfWidth and turns the actor around.
                  if(this.state.posX < -this.state.halfWidth * 2) {
                     this.state.posX = -this.state.halfWidth * 2;
                     this.state.direction = 2;
                  }
               } else if(this.state.direction == 2) {
                  this.state.posX += this.state.shotLimit;
               }
            } else if(this.state.stepCount == 1) {
               // Vertical wandering bounces between minY and maxY at shotLimit - 1 per tick,
               // flipping rows at each bound.
               if(this.state.rows == 0) {
                  this.state.posY -= this.state.shotLimit - 1;
                  if(this.state.posY < minY) {
                     this.state.posY = minY;
                     this.state.rows = 1;
                  }
               } else if(this.state.rows == 1) {
                  this.state.posY += this.state.shotLimit - 1;
                  if(this.state.posY > maxY) {
                     this.state.posY = maxY;
                     this.state.rows = 0;
                  }
               }
            }
         } else {
            this.state.isKeyHeld = true;
         }
      }

      if(this.state.dropChance > this.state.topLimit) {
         this.nextState();
      }

   }

   /**
    * From step 10 it restarts only after popupShown. From step 9 it returns to 6 or, on a high
    * roll, restarts to 5. From step 5 a roll chooses between attacking and restarting. Any other
    * step, such as 6, restarts, which goes to step 7 instead when hp is not above zero.
    */
   private void nextState() {
      if(this.state.stepIndex == 10) {
         if(this.state.popupShown) {
            this.state.stepIndex = 5;
            this.state.isReady = false;
            this.restart();
         }
      } else if(this.state.stepIndex == 9) {
         // Going back to attack from knockback does not call beginPhase, so lives, phase and
         // hitCount carry over; the frame restarts, as a walk frame can lie past the attack's.
         if(GraphicsUtil.randomInRange(0, 100) <= 90) {
            this.state.stepIndex = 6;
         } else {
            this.state.stepIndex = 5;
            this.restart();
         }

         this.state.hasSecondRect = false;
         this.state.frameIndex = 0;
         this.state.dropChance = 0;
         this.state.ammo = 0;
         this.state.startX = 0;
      } else if(this.state.stepIndex == 5) {
         this.state.dropChance = 0;
         int roll = GraphicsUtil.randomInRange(0, 100);
         // In mode 3 the roll becomes 24 or 25, both under 60, so mode 3 attacks whenever isReady;
         // other modes also need a roll under 60.
         if(this.state.mode == 3) {
            roll = roll < 50?24:25;
         }

         switch(this.state.mode) {
         default:
            if(roll < 60 && this.state.isReady) {
               this.beginPhase();
            } else {
               this.restart();
            }
         }
      } else {
         this.restart();
      }

   }

   /**
    * Resets the attack counters. lives 15 sets the lunge length. Mode 3 picks phase 0 or 1 at
    * random and resets slotIndex; other modes always use phase 0.
    */
   private void beginPhase() {
      this.state.wasHeld = false;
      this.state.isTouched = false;
      this.state.hitCount = 0;
      this.state.stepIndex = 6;
      this.state.lives = 15;
      this.state.hasSecondRect = false;
      this.state.frameIndex = 0;
      if(this.state.mode == 3) {
         this.state.phase = GraphicsUtil.randomInRange(0, 1);
         this.state.slotIndex = 0;
      } else {
         this.state.phase = 0;
      }

   }

   private void loadFrames() {
      // Rows are indexed by mode, so a mode outside 0 to 3 throws ArrayIndexOutOfBoundsException.
      int[][] frameSets = new int[][]{new int[]{1, 2}, new int[]{3, 4, 5}, new int[]{1, 2}, new int[]{4, 5}};
      this.state.frameIndexes = frameSets[this.state.mode];
   }

   /**
    * A living actor goes back to step 5 with its attack and chase flags cleared. A dead one enters
    * step 7 once; the stepIndex check keeps repeated calls from resetting walkTicks.
    */
   private void restart() {
      if(this.state.hp > 0) {
         this.state.isKeyHeld = true;
         this.state.isFlashing = false;
         this.state.stepIndex = 5;
         this.state.isBlinking = false;
         this.state.hasSecondRect = false;
         this.state.isTouched = false;
         this.state.lastAction = 0;
         this.state.frameIndex = 0;
         this.state.dropChance = 0;
         this.state.ammo = 0;
         // topLimit sets how many dropChance ticks step 5 lasts before nextState, with a separate
         // range for mode 3.
         if(this.state.mode == 3) {
            this.state.topLimit = GraphicsUtil.randomInRange(30, 20);
         } else {
            this.state.topLimit = GraphicsUtil.randomInRange(50, 50);
         }
      } else if(this.state.stepIndex != 7) {
         this.state.isDead = true;
         this.state.walkTicks = 0;
         this.state.stepIndex = 7;
      }

   }
}
