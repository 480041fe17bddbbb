/*
 * Draws one actor each frame and steps its intro, walk, attack and death, keeping all of its state
 * in a Stage object. draw() paints a ground shadow, then either renders and advances the actor or
 * counts idle frames until it becomes active, and finally draws its items. An ActorController
 * built in reset shares the same Stage and is updated from handleEvent while the actor is alive.
 * init chooses level, mode and origin, clears hit arrays and effects, then calls reset, which
 * derives stats through setupStats. Rendering also fills the hit rectangles that drawDebugRects
 * outlines.
 */
package app.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import app.core.ScreenSize;
import app.tilemap.GraphicsUtil;
import app.tilemap.TileDrawer;

public class PlayerView {

    /**
     * Set in handleEvent when the death drop roll lands in range; reset is the only place here
     * that clears it.
     */
    public boolean dropPending;
    /**
     * True while an item slot may be animating. spawnItems sets it, and drawItems clears it once
     * every slot is null or finished.
     */
    public boolean effectsActive;
    Stage stage;
    /**
     * Copy of stage.slotIndex taken in spawnItems, used as the slot for the item being placed.
     */
    private int currentSlot;

    /**
     * Rebuilt by each reset over the same Stage; handleEvent calls update(factor) on it only while
     * the actor is not dead.
     */
    ActorController helper;

    // Frame sequences per mode, each a cycle of frame indices
    int[][] frameSequences = {
        {0},
        {0, 1, 0, 2},
        {0, 1},
        {0, 1, 0, 2}
    };
    /**
     * Indexed [variant][frame] by Stage.drawBursts, where the variant is a burst's speedY.
     */
    Image[][] effectImages;
    /**
     * An item's height field indexes this array; once it passes the last index the item ends.
     * spawnItems spaces items by the width of frame 0.
     */
    private Image[] itemImages;
    /**
     * animImages[0] also gives halfWidth and spriteHeight in reset; smokeImages is indexed by
     * frameCounter before the popup shows; hudImages is indexed by Stage.drawParticles as speedY *
     * 3 + height.
     */
    Image[] fallingImages, animImages, smokeImages, hudImages;
    /**
     * init allocates this only for MODE_THREE, together with the item slots. drawItems stores the
     * last drawn item's screen box as x, y, width, height.
     */
    public int[] hitRect;

    /**
     * Allocates the Stage and its fixed arrays: two 4-int rectangles and three burst and three
     * popup slots. smokeImages is assigned only when it is non-null.
     */
    public PlayerView(int level, Image[] animImages, Image[] smokeImages, Image[][] effectImages, Image[] fallingImages, Image[] hudImages, Image[] itemImages) {
        this.stage = new Stage();
        this.itemImages = itemImages;
        stage.hitRect2 = new int[4];
        stage.hitBox = new int[4];
        stage.bursts = new SpriteState[3];
        stage.scorePopups = new SpriteState[3];
        this.fallingImages = fallingImages;
        this.hudImages = hudImages;
        this.effectImages = effectImages;
        if (smokeImages != null) {
            this.smokeImages = smokeImages;
        }

        // init has to run after the allocations above, because it clears hitRect2, hitBox, bursts
        // and scorePopups and reset reads animImages.
        this.init(level, animImages);
    }

    /**
     * Places one item in the slot given by stage.slotIndex, unless slotIndex is past the array or
     * that slot is still live. Items line up beside the actor, one spacing per slot farther out:
     * to the right when direction is 2, to the left otherwise. Example: posX 100, halfWidth 20,
     * frame width 10 (spacing 12), slot 1, direction 2 gives 100 + 20 + 12 + 12 = 144.
     * needsRefresh is cleared even when no slot is free, so the request is used up either way.
     */
    private void spawnItems() {
        switch (this.stage.mode) {
            default:
                this.currentSlot = this.stage.slotIndex;
                // The bound is checked before indexing. A slot is reused only when it is empty or
                // its item has finished (isFlipped false).
                if (this.stage.slotIndex < this.stage.items.length && (this.stage.items[this.currentSlot] == null || this.stage.items[this.currentSlot] != null && !this.stage.items[this.currentSlot].isFlipped)) {
                    if (this.stage.items[this.currentSlot] == null) {
                        this.stage.items[this.currentSlot] = new SpriteState();
                    }

                    // Spacing is the first item frame's width plus a 2 px gap.
                    int spacing = this.itemImages[0].getWidth() + 2;
                    if (this.stage.direction == 2) {
                        this.stage.items[this.currentSlot].screenX = this.stage.posX + this.stage.halfWidth + spacing + this.currentSlot * spacing;
                    } else {
                        this.stage.items[this.currentSlot].screenX = this.stage.posX - this.stage.halfWidth - spacing - this.currentSlot * spacing;
                    }

                    // homeY keeps the facing direction. drawItems draws the frame directly when it
                    // is 3 and through TileDrawer with transform 1 otherwise.
                    this.stage.items[this.currentSlot].homeY = (byte)this.stage.direction;
                    this.stage.items[this.currentSlot].screenY = this.stage.posY;
                    // height is the frame index and offsetY the tick counter that paces it; both
                    // restart at 0.
                    this.stage.items[this.currentSlot].height = 0;
                    this.stage.items[this.currentSlot].offsetY = 0;
                    this.stage.items[this.currentSlot].isFlipped = true;
                    this.effectsActive = true;

                }

                Stage.needsRefresh = false;
                break;
        }
    }

    /**
     * Runs only from draw, and only while the actor is active, the game is unpaused and
     * GameState.stage is below 2. Steps 4 and 5 bob scrollY between -5 and 0 for modes 0 and 2,
     * one pixel every third call: cooldown goes 0, 1, 2, then the move happens and cooldown
     * resets. In modes 1 and 3 cooldown still cycles but nothing moves. Step 7 plays the death and
     * step 10 the intro. After the step, the controller update and any pending item spawn follow.
     */
    private void handleEvent(int step, int factor) {
        switch(step) {
            case 4:
            case 5:
                if (this.stage.cooldown > 1) {
                    if (this.stage.mode == 0 || this.stage.mode == 2) {
                        // isReversed means moving up. Stepping past -5 clamps to -5 and turns
                        // down, and reaching 0 turns back up, so scrollY stays within -5..0.
                        if (this.stage.isReversed) {
                            --this.stage.scrollY;
                            if (this.stage.scrollY < -5) {
                                this.stage.scrollY = -5;
                                this.stage.isReversed = false;
                            }
                        } else {
                            ++this.stage.scrollY;
                            if (this.stage.scrollY >= 0) {
                                this.stage.scrollY = 0;
                                this.stage.isReversed = true;
                            }
                        }
                    }

                    this.stage.cooldown = 0;
                } else {
                    ++this.stage.cooldown;
                }
                break;
            case 7:
                // While walkTicks is 0..20 it counts up, and a particle spawn is tried on each
                // even value (11 tries). Once walkTicks passes 20, the reward waits until all
                // particles have ended. Then isDead and isAnimating are cleared together with the
                // awards, so one death pays out once.
                if (this.stage.isDead) {
                    if (this.stage.walkTicks > 20) {
                        if (!this.stage.hasParticles) {
                            this.stage.isDead = false;
                            this.stage.isAnimating = false;
                            GameState.addExp(this.stage.exp);
                            GameState.addGold(this.stage.goldReward);
                            // A drop roll is made only when the actor is fully inside the
                            // horizontal screen bounds. A roll in 30..55 sets dropPending.
                            if (this.stage.posX > this.stage.halfWidth && this.stage.posX < Stage.worldWidth - this.stage.halfWidth) {
                                int roll = GraphicsUtil.randomInRange(0, 100);
                                if (roll >= 30 && roll <= 55) {
                                    this.dropPending = true;
                                }
                            }
                            // Restarting walkTicks at 0 readies the blink and particle timing for
                            // the next death.
                            this.stage.walkTicks = 0;
                        }
                    } else {
                        if (this.stage.walkTicks % 2 == 0) {
                            this.stage.spawnParticles();
                        }
                        this.stage.walkTicks++;
                    }
                }
                break;
            case 10:
                // frameCounter counts only while unpaused and stage is below 2. Passing 3 wraps it
                // to 0 and shows the popup, so drawPlayer only sees 0..3 and smokeImages needs at
                // least four entries.
                if (!Stage.isPaused && GameState.stage < 2) {
                    this.stage.frameCounter++;
                }
                if (this.stage.frameCounter > 3) {
                    this.stage.frameCounter = 0;
                    this.stage.popupShown = true;
                }
                break;
        }

        // The controller is not updated during the death sequence, so it cannot move the actor
        // while it blinks.
        if (!this.stage.isDead) {
            this.helper.update(factor);
        }

        // needsRefresh is static. The first PlayerView whose handleEvent sees it takes the
        // request, because spawnItems clears it.
        if (Stage.needsRefresh) {
            this.spawnItems();
        }
    }

    // Item drawing with auto-clear
    private void drawItems(Graphics graphics) {
        // Each live slot draws frame height, then hitRect gets that frame's bottom-centred screen
        // box. Unpaused, a frame advances on every second call: offsetY goes 0, 1, then the frame
        // steps and offsetY resets.
        if(this.effectsActive) {
            for(int slot = 0; slot < this.stage.items.length; slot++) {
                if (this.stage.items[slot] != null && this.stage.items[slot].isFlipped) {
                    if (this.stage.items[slot].homeY == 3) {
                        graphics.drawImage(this.itemImages[this.stage.items[slot].height], this.stage.items[slot].screenX - Stage.cameraShift, this.stage.items[slot].screenY, Graphics.HCENTER|Graphics.BOTTOM);
                    } else {
                        TileDrawer.draw(graphics, this.itemImages[this.stage.items[slot].height], this.stage.items[slot].screenX - Stage.cameraShift, this.stage.items[slot].screenY, Graphics.HCENTER|Graphics.BOTTOM, 1);
                    }

                    // hitRect is overwritten for each slot, so after the loop it holds the last
                    // live slot's box. Example: frame width 16, screenX 100, cameraShift 0 gives x
                    // 92.
                    this.hitRect[0] = this.stage.items[slot].screenX - this.itemImages[this.stage.items[slot].height].getWidth() / 2 - Stage.cameraShift;
                    this.hitRect[1] = this.stage.items[slot].screenY - this.itemImages[this.stage.items[slot].height].getHeight();
                    this.hitRect[2] = this.itemImages[this.stage.items[slot].height].getWidth();
                    this.hitRect[3] = this.itemImages[this.stage.items[slot].height].getHeight();

                if (!Stage.isPaused) {
                    // The first advance, to frame 1, moves slotIndex on so the next spawnItems
                    // uses the next slot. Passing the last frame ends the item.
                    if (this.stage.items[slot].offsetY > 0) {
                        this.stage.items[slot].height++;
                        if (this.stage.items[slot].height > this.itemImages.length - 1) {
                            this.stage.items[slot].isFlipped = false;
                        } else if (this.stage.items[slot].height == 1) {
                            this.stage.slotIndex++;
                            // slotIndex is capped at items.length, the value spawnItems treats as
                            // having no slot left. With 3 slots it runs 0, 1, 2, 3 and stays at 3.
                            if (this.stage.slotIndex > this.stage.items.length - 1) {
                                this.stage.slotIndex = this.stage.items.length;
                            }
                        }

                        this.stage.items[slot].offsetY = 0;
                    } else {
                        this.stage.items[slot].offsetY++;
                    }
                }
                }

                if (!Stage.isPaused) {
                    // The scan continues while each slot is null or finished. Reaching the last
                    // index means none is live, which clears effectsActive; any live slot ends the
                    // scan early. It runs after each slot is handled.
                    for (int index = 0; index < this.stage.items.length && (this.stage.items[index] == null || !this.stage.items[index].isFlipped); index++) {
                        if (index == this.stage.items.length - 1) {
                            this.effectsActive = false;
                        }
                    }
                }
            }
        }
    }

    // Main sprite render dispatcher
    // Handles different draw paths based on stepIndex/mode
    private void drawPlayer(Graphics graphics) {
        // shift serves first as the attack box adjustment and later as the body box inset. Before
        // popupShown the method draws the intro; at step 6 it draws attack frames and the attack
        // box; other steps draw through nextFrameIndex. Every path then recomputes hitRect2 and
        // draws bursts and particles.
        int shift;
        if (!this.stage.popupShown) {
            // The clip is a 4 px wide column centred on the actor and spanning the sprite's height
            // above its bottom. Only the middle columns of frame 0 show until resetClip; the smoke
            // frame is drawn unclipped afterwards.
            graphics.setClip(this.stage.posX + this.stage.scrollX + this.stage.offsetX - 2 - Stage.cameraShift, this.stage.posY + this.stage.scrollY - this.animImages[0].getHeight() + this.stage.offsetY,  4, this.animImages[0].getHeight());
            graphics.drawImage(this.animImages[0], this.stage.posX + this.stage.scrollX + this.stage.offsetX - Stage.cameraShift, this.stage.posY + this.stage.scrollY + this.stage.offsetY, Graphics.HCENTER|Graphics.BOTTOM);
            GraphicsUtil.resetClip(graphics);
            graphics.drawImage(this.smokeImages[this.stage.frameCounter], this.stage.posX - Stage.cameraShift, this.stage.posY, Graphics.HCENTER|Graphics.BOTTOM);
        } else if (this.stage.stepIndex != 6) {
            switch(this.stage.mode) {
                default:
                    // Alive actors in modes 0 and 2 are lifted by 10 and 20 px. Dead ones drop by
                    // 12, 6 or 8 px for modes 0, 1 and 2; a dead mode 3 actor keeps its previous
                    // offsetY.
                    if ((this.stage.mode == 0 || this.stage.mode == 2) && !this.stage.isDead) {
                        if (this.stage.mode == 0) {
                            this.stage.offsetY = -10;
                        } else {
                            this.stage.offsetY = -20;
                        }
                    } else {
                        if (this.stage.isDead) {
                            if (this.stage.mode == 0) {
                                this.stage.offsetY = 12;
                            } else if (this.stage.mode == 1) {
                                this.stage.offsetY = 6;
                            } else if (this.stage.mode == 2) {
                                this.stage.offsetY = 8;
                            }
                        } else {
                            this.stage.offsetY = 0;
                        }
                    }

                    // The condition reduces to not dead, or walkTicks % 10 below 6. A dead actor
                    // is shown for six ticks and hidden for four, which makes it blink.
                    if (!this.stage.isDead || this.stage.isDead && this.stage.walkTicks % 10 < 6) {
                        // nextFrameIndex is called in one branch only, so the walk animation
                        // advances once per drawn frame. Direction 2 draws the image as is; any
                        // other direction goes through TileDrawer with transform 1.
                        if (this.stage.direction == 2) {
                            graphics.drawImage(this.animImages[this.nextFrameIndex()], this.stage.posX + this.stage.scrollX + this.stage.offsetX - Stage.cameraShift, this.stage.posY + this.stage.scrollY + this.stage.offsetY, Graphics.HCENTER|Graphics.BOTTOM);
                        } else {
                            TileDrawer.draw(graphics, this.animImages[this.nextFrameIndex()], this.stage.posX + this.stage.scrollX + this.stage.offsetX - Stage.cameraShift, this.stage.posY + this.stage.scrollY + this.stage.offsetY, Graphics.HCENTER|Graphics.BOTTOM, 1);
                        }
                    }
                    break;
            }
        } else if (this.stage.stepIndex == 6) {
            switch(this.stage.mode) {
                default:
                    if (this.stage.mode == 0) {
                        this.stage.offsetY = -10;
                    } else if (this.stage.mode == 2) {
                        this.stage.offsetY = -10;
                    } else {
                        this.stage.offsetY = 0;
                    }

                    // For MODE_THREE, phase picks the second attack frame: 6 when phase is 1 and 5
                    // when it is 0. Other phases leave frameIndexes[1] unchanged.
                    if (this.stage.phase == 1 && this.stage.mode == Stage.MODE_THREE) {
                        this.stage.frameIndexes[1] = 6;
                    } else if (this.stage.phase == 0 && this.stage.mode == Stage.MODE_THREE) {
                        this.stage.frameIndexes[1] = 5;
                    }

                    if (this.stage.direction == 2) {
                        graphics.drawImage(this.animImages[this.stage.frameIndexes[this.stage.frameIndex]], this.stage.posX + this.stage.scrollX + this.stage.offsetX - Stage.cameraShift, this.stage.posY + this.stage.scrollY + this.stage.offsetY, Graphics.HCENTER|Graphics.BOTTOM);
                    } else {
                        TileDrawer.draw(graphics, this.animImages[this.stage.frameIndexes[this.stage.frameIndex]], this.stage.posX + this.stage.scrollX + this.stage.offsetX - Stage.cameraShift, this.stage.posY + this.stage.scrollY + this.stage.offsetY, Graphics.HCENTER|Graphics.BOTTOM, 1);
                    }

                    // A second hit box exists only while frameIndex, which ActorController advances during the
                    // attack step, is nonzero. Its width is fixed at 30 and its height is the sprite height.
                    if (this.stage.frameIndex != 0) {
                        this.stage.hasSecondRect = true;
                        if (this.stage.direction == 2) {
                            // Facing direction 2, the box starts a quarter of the width right of
                            // centre, pulled back by halfWidth in MODE_TWO; otherwise it starts
                            // halfWidth left of centre. Example: centre 100, halfWidth 20, other
                            // offsets 0 gives 110, 90 in MODE_TWO, or 80.
                            shift = 0;
                            if (this.stage.mode == Stage.MODE_TWO) {
                                shift = this.stage.halfWidth;
                            }

                            this.stage.hitBox[0] = this.stage.posX + this.stage.halfWidth / 2 + this.stage.scrollX + this.stage.offsetX - Stage.cameraShift - shift;
                        } else {
                            this.stage.hitBox[0] = this.stage.posX + this.stage.scrollX + this.stage.offsetX - Stage.cameraShift - this.stage.halfWidth;
                        }

                        this.stage.hitBox[1] = this.stage.posY + this.stage.scrollY + this.stage.offsetY - this.stage.spriteHeight;
                        this.stage.hitBox[2] = 30;
                        this.stage.hitBox[3] = this.stage.spriteHeight;
                    } else {
                        // clearHits zeroes hitBox only while unpaused, so a paused frame keeps the
                        // last box.
                        this.clearHits();
                    }
                    break;
            }
        }

        // hitRect2 is the body box. Its left edge is moved in by shift (10, or 0 in MODE_TWO),
        // twice as far when direction is 2, and its width is 2 * halfWidth - (shift + 10).
        // Example: centre 100, halfWidth 20, not MODE_TWO gives x 100 and width 20 for direction
        // 2, otherwise x 90; in MODE_TWO, x 80 and width 30.
        shift = 10;
        if (this.stage.mode == Stage.MODE_TWO) {
            shift = 0;
        }

        if (this.stage.direction == 2) {
            this.stage.hitRect2[0] = this.stage.posX + this.stage.scrollX + this.stage.offsetX - Stage.cameraShift - this.stage.halfWidth + shift * 2;
        } else {
            this.stage.hitRect2[0] = this.stage.posX + this.stage.scrollX + this.stage.offsetX - Stage.cameraShift - this.stage.halfWidth + shift;
        }

        this.stage.hitRect2[1] = this.stage.posY + this.stage.scrollY + this.stage.offsetY - this.stage.spriteHeight;
        this.stage.hitRect2[2] = this.stage.halfWidth * 2 - (shift + 10);
        this.stage.hitRect2[3] = this.stage.spriteHeight;

        // Passing true for isEnemy means a burst past its frame 1 clears isFlashing on this actor.
        this.stage.drawBursts(graphics, this.effectImages, true);
        this.stage.drawParticles(graphics, this.hudImages);
    }

    private void drawDebugRects(Graphics graphics) {
        // Colours are 0xRRGGBB: white outlines hitRect2, red hitBox and magenta the item hitRect.
        graphics.setColor(16777215);
        graphics.drawRect(this.stage.hitRect2[0], this.stage.hitRect2[1], this.stage.hitRect2[2], this.stage.hitRect2[3]);
        graphics.setColor(16711680);
        graphics.drawRect(this.stage.hitBox[0], this.stage.hitBox[1], this.stage.hitBox[2], this.stage.hitBox[3]);
        graphics.setColor(16711935);
        graphics.drawRect(this.hitRect[0], this.hitRect[1], this.hitRect[2], this.hitRect[3]);
    }

    // Frame counter and index management
    private int nextFrameIndex() {
        // Returns the animImages index for the current step. Step 4 gives 0. Steps 7 and 9 give
        // fixed frames per mode (7: 4, 7, 4, 7; 9: 3, 6, 3, 3). Step 5 walks frameSequences[mode].
        // Any other step gives 0.
        int result = 0;

        switch(this.stage.stepIndex) {
            case 4:
            switch(this.stage.mode) {
                default:
                    result = 0;
                    break;
            }
            break;
            case 5:
                // The frame changes once animTicks exceeds threshold. With 1, animTicks goes 0, 1,
                // 2, so the frame changes every third call; with -1 in MODE_TWO it changes every
                // call.
                int threshold = 1;
                if (this.stage.mode == Stage.MODE_TWO) {
                    threshold = -1;
                }

                if (this.stage.animTicks > threshold) {
                    // This reduces to isKeyHeld in a mode other than MODE_TWO, which holds frame
                    // 0. Otherwise the frame steps forward while airborne and backward while
                    // grounded, wrapping at the ends. Example, mode 1 (length 4): forward from 3
                    // wraps to 0, backward from 0 wraps to 3.
                    if (this.stage.isKeyHeld && (!this.stage.isKeyHeld || this.stage.mode != Stage.MODE_TWO)) {
                        this.stage.frameIndex = 0;
                    } else if (!this.stage.isGrounded) {
                        if (!Stage.isPaused && GameState.stage < 2) {
                            this.stage.frameIndex++;
                        }

                        if (this.stage.frameIndex > frameSequences[this.stage.mode].length - 1) {
                            this.stage.frameIndex = 0;
                        }
                    } else {
                        if (!Stage.isPaused && GameState.stage < 2) {
                            this.stage.frameIndex--;
                        }

                        if (this.stage.frameIndex < 0) {
                            this.stage.frameIndex = frameSequences[this.stage.mode].length - 1;
                        }
                    }

                    this.stage.animTicks = 0;
                } else if (!Stage.isPaused && GameState.stage < 2) {
                    this.stage.animTicks++;
                }

                // The result is the sequence entry, not frameIndex. In mode 1, frameIndex 3 gives
                // image 2.
                result = frameSequences[this.stage.mode][this.stage.frameIndex];
                break;
            case 7:
                switch(this.stage.mode) {
                    case 0:
                        result = 4;
                        break;
                    case 1:
                        result = 7;
                        break;
                    case 2:
                        result = 4;
                        break;
                    case 3:
                        result = 7;
                }
                break;
            case 9:
                switch(this.stage.mode) {
                    case 0:
                        result = 3;
                        break;
                    case 1:
                        result = 6;
                        break;
                    case 2:
                        result = 3;
                        break;
                    case 3:
                        result = 3;
                }
                break;
        }

        return result;
    }

    // Sprite initialization and reset; stats are set up from the offset
    public void reset(int offset, Image[] images) {
        // Puts the actor back at its origin in the intro state (stepIndex 10, popup hidden,
        // counters zero) with fresh stats and a new controller. isWide makes particles spread over
        // the sprite width and follow cameraShift. animImages is replaced before halfWidth and
        // spriteHeight are read from its frame 0.
        this.stage.isWide = true;
        this.animImages = images;
        this.dropPending = false;
        this.stage.clearParticles();

        // doorsEntered is added to the stat base before any stat is derived.
        offset += (GameState.doorsEntered);

        // Only modes 0 to 3 reposition the actor and compute stats. Any other mode skips both, and
        // maxLife below copies whatever hp already holds.
        switch(this.stage.mode) {
            case 0:
            case 1:
            case 2:
            case 3:
                this.stage.posX = this.stage.originX;
                this.stage.posY = this.stage.originY;
                this.stage.halfWidth = this.animImages[0].getWidth() / 2;
                this.stage.spriteHeight = this.animImages[0].getHeight();
                // fireOffset moves the shadow in draw: -3 for mode 0 and -10 for mode 3. Modes 1
                // and 2 keep the previous value.
                if (this.stage.mode == 0) {
                    this.stage.fireOffset = -3;
                } else if (this.stage.mode == 1) {
                } else if (this.stage.mode == 3) {
                    this.stage.fireOffset = -10;
                }

                setupStats(offset);
                break;
        }

        this.stage.frameIndex = 0;
        this.stage.popupShown = false;
        this.stage.idleTimer = 0;
        this.stage.frameCounter = 0;
        // maxLife must be copied after setupStats, which writes hp.
        this.stage.maxLife = this.stage.hp;
        this.stage.speed = 5;
        this.stage.isAnimating = false;
        this.stage.isDead = false;
        // Step 10 starts the intro: handleEvent advances frameCounter, and drawPlayer shows the
        // clipped sprite and smoke until popupShown.
        this.stage.stepIndex = 10;
        this.stage.spawnDelay = 10;
        // This overrides the exp that setupStats wrote; it is also the exp awarded on
        // death. Example: level 1, player level 5: 10 + 10 + 50 = 70.
        this.stage.exp = this.stage.level * 10 + GameState.getPlayerLevel() * 2 + 50;
        this.helper = new ActorController(this.stage);
    }

    /**
     * Zeroes the attack box. While paused it leaves the box unchanged, so a frozen frame keeps its
     * last box.
     */
    private void clearHits() {
        if (!Stage.isPaused) {
            for (int i = 0; i < this.stage.hitBox.length; ++i) {
                this.stage.hitBox[i] = 0;
            }
        }

    }

    // Stat initialization for the current level
    private void setupStats(int base) {
        // Each stat is a fixed amount plus base * level; gold uses 10 * base * level. Levels 0 and
        // 2 share one table, level 1 and any unknown level share the default table, and level 3
        // has its own. At level 0 the base term is zero, so hp is always 200. The exp written here
        // is replaced by reset.
        switch(this.stage.level) {
            case 0:
                this.stage.defense = 10 + base * this.stage.level;
                this.stage.attack = 50 + base * this.stage.level;
                this.stage.shotLimit = 3;
                this.stage.itemOffset = 10 + base * this.stage.level;
                this.stage.hp = 200 + base * this.stage.level;
                this.stage.goldReward = 20 + 10 * base * this.stage.level;
                this.stage.exp = 60 + base * this.stage.level;
                this.stage.topLimit = 80;
                break;
            case 1:
            default:
                int bonus = 0;
                // Example with waveBattle, level 1, base 4: defense 30 + 50 + 4 = 84, hp
                // 550 + 200 + 4 = 754, goldReward 20 + 50 + 40 = 110.
                if (GameState.waveBattle) {
                    bonus = 10;
                }

                this.stage.defense = 30 + bonus * 5 + base * this.stage.level;
                this.stage.attack = 60 + bonus * 5 + base * this.stage.level;
                this.stage.shotLimit = 2;
                this.stage.itemOffset = 10 + base * this.stage.level;
                this.stage.hp = 550 + bonus * 20 + base * this.stage.level;
                this.stage.goldReward = 20 + bonus * 5 + 10 * base * this.stage.level;
                this.stage.exp = 60 + bonus * 20 + base * this.stage.level;
                this.stage.topLimit = 70;
                break;
            case 2:
                this.stage.defense = 10 + base * this.stage.level;
                this.stage.attack = 50 + base * this.stage.level;
                this.stage.shotLimit = 3;
                this.stage.itemOffset = 10 + base * this.stage.level;
                this.stage.hp = 200 + base * this.stage.level;
                this.stage.goldReward = 20 + 10 * base * this.stage.level;
                this.stage.exp = 60 + base * this.stage.level;
                this.stage.topLimit = 80;
                break;
            case 3:
                int extra = 0;
                // Example with waveBattle, level 3, base 4: hp 700 + 500 + 12 = 1212, attack 50 +
                // 100 + 12 = 162, goldReward 120 + 120 = 240, since gold gets no wave bonus here.
                if (GameState.waveBattle) {
                    extra = 10;
                }
                this.stage.defense = 50 + extra * 5 + base * this.stage.level;
                this.stage.attack = 50 + extra * 10 + base * this.stage.level;
                this.stage.shotLimit = 3;
                this.stage.itemOffset = 10 + base * this.stage.level;
                this.stage.hp = 700 + extra * 50 + base * this.stage.level;
                this.stage.goldReward = 120 + 10 * base * this.stage.level;
                this.stage.exp = 200 + base * this.stage.level;
                this.stage.topLimit = 50;
        }

    }

    /**
     * Per-frame entry point. Once the popup shows, the shadow is drawn with fireOffset mirrored by
     * direction. While the actor is inactive and before the popup, idleTimer counts unpaused
     * frames, and the actor activates once it exceeds factor * 10; with factor 3 that is the 31st
     * frame. Items are drawn last, above the actor.
     */
    public void draw(Graphics graphics, int factor) {
        graphics.setColor(Stage.SHADOW_COLOR);
        if (this.stage.popupShown) {
            if (this.stage.direction == 2) {
                // The shadow sits 14 px left of posX and 8 px above posY, moved by fireOffset with a
                // sign that flips with direction.
                GraphicsUtil.drawSmallShadow(graphics, this.stage.posX - 12 - 2 + this.stage.fireOffset - Stage.cameraShift, this.stage.posY - 6 - 2);
            } else {
                GraphicsUtil.drawSmallShadow(graphics, this.stage.posX - 12 - 2 - this.stage.fireOffset - Stage.cameraShift, this.stage.posY - 6 - 2);
            }
        }

        if (this.stage.isAnimating) {
            this.drawPlayer(graphics);
            if (!Stage.isPaused && GameState.stage < 2) {
                // handleEvent runs after drawPlayer, so changes to the step and position show on
                // the next frame.
                this.handleEvent(this.stage.stepIndex, factor);
            }
        } else if (!this.stage.popupShown && !Stage.isPaused && GameState.stage < 2) {
            this.stage.idleTimer++;
            if (this.stage.idleTimer > factor * 10) {
                this.stage.isAnimating = true;
            }
        }

        this.drawItems(graphics);
    }

    /**
     * mode is set equal to level, so one number picks the stats table, the frame sequence and the
     * item setup. originX comes from GraphicsUtil.randomInRange(ScreenSize.width / 2,
     * Stage.cameraShift), and originY from the range between panelY and groundY - panelY.
     */
    public void init(int level, Image[] animation) {
        this.stage.level = level;
        this.stage.originX = GraphicsUtil.randomInRange(ScreenSize.width / 2, Stage.cameraShift);
        this.stage.originY = GraphicsUtil.randomInRange(Stage.panelY, Stage.groundY - Stage.panelY);
        this.stage.mode = level;
        // Only MODE_THREE gets the three item slots and hitRect, which spawnItems and drawItems
        // index.
        if (this.stage.mode == Stage.MODE_THREE) {
            this.stage.items = new SpriteState[3];
            this.hitRect = new int[4];
        }

        for(int i = 0; i < this.stage.hitRect2.length; ++i) {
            this.stage.hitRect2[i] = 0;
        }

        for(int i = 0; i < this.stage.hitBox.length; ++i) {
            this.stage.hitBox[i] = 0;
        }

        // bursts and scorePopups both hold 3 slots from the constructor, so one index covers both.
        for(int i = 0; i < this.stage.bursts.length; ++i) {
            if (this.stage.bursts[i] != null) {
                this.stage.bursts[i].isFlipped = false;
            }
            if (this.stage.scorePopups[i] != null) {
                this.stage.scorePopups[i].isFlipped = false;
            }
        }

        // reset adds GameState.doorsEntered, so the stat base is sessionCount plus doorsEntered.
        // Example: 2 + 2 gives base 4.
        this.reset(GameState.sessionCount, animation);
    }

}
