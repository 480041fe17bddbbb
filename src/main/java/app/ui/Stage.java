/*
 * Holds one actor's state as public fields and runs three pooled effects on it: bursts, particles
 * and score popups. Each pool is an array of SpriteState slots in which isFlipped marks a live
 * slot. A spawn method fills the first free slot and sets a has-flag; the matching draw method
 * renders live slots, steps them only when unpaused and GameState.stage is below 2, and clears the
 * flag once no slot is live. Static fields hold state shared by every actor: pause, shake, camera
 * shift and layout values.
 */
package app.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import app.core.ScreenSize;
import app.tilemap.GraphicsUtil;
import app.tilemap.TileDrawer;

public class Stage {

    /**
     * PlayerView compares mode with MODE_TWO and MODE_THREE. The same small numbers appear there
     * as literal stepIndex values such as 6 and 10.
     */
    public static final byte MODE_TEN = 10;
    public static final byte MODE_SIX = 6;
    public static final byte MODE_SEVEN = 7;
    public static final byte MODE_ONE = 1;
    public static final byte MODE_NINE = 9;
    public static final byte MODE_THREE = 3;
    public static final byte MODE_TWO = 2;
    public static final byte MODE_FIVE = 5;
    public static final byte MODE_EIGHT = 8;
    public static final byte MODE_ZERO = 0;
    public static final byte MODE_FOUR = 4;

    /**
     * Fixed-size pools. particles is allocated lazily with 6 slots in spawnParticles; PlayerView
     * allocates bursts and scorePopups, and items only for MODE_THREE.
     */
    SpriteState[] bursts, items, particles, scorePopups;
    public boolean popupShown, hasSecondRect, isTouched, wasHeld, airborne;
    public boolean isGrounded, collided, hasParticles, isDead, upHeld, isWide,
        isAnimating, isFlashing, hasBursts, leftHeld, isReady, isBlinking,
        rightHeld, isReversed, isKeyHeld, hasScorePopups;
    /**
     * Static, so one pause or refresh request applies to every Stage at once.
     */
    public static boolean isPaused = false, isShaking, needsRefresh = false;
    public int        comboCount, level, frameCounter, spawnDelay, idleTimer, lastAction,
                        phase, bulletCount, reloadTime, stepCount, wallCount, dropChance,
                        shotLimit, burstLength, slotIndex, mp, nextSpawn, cooldown,
                        shield, ammo, hitTime, power, startX, endX, endY, recoil,
                        goldReward, exp, topLimit, maxLife,
                        hp, speed, attack, itemOffset, defense,
                        walkTicks, direction, spriteIndex, frameIndex, animTicks, spriteHeight,
                        halfWidth, posX, posY, offsetX, offsetY, stepIndex, frameIndexOrigin,
                        originY, originX, scrollX, scrollY, hitCount, mode, fireOffset,
                        rows, expNeeded, waveCount, launched, lives, tickCounter;
    public int frameDelay = 5;
    public byte       gear, spawnType, kind;
    /**
     * hitBox and hitRect2 hold x, y, width, height in screen coordinates, with cameraShift already
     * subtracted.
     */
    public int[] frameIndexes, frames, hitBox, hitRect2;
    /**
     * These are initialized when the class loads, so ScreenSize.width and height must be set by then. Example:
     * a height of 320 gives groundY 240 and panelY 190.
     */
    public static int score, shakeCycles, shakeOffsetX, shakeOffsetY, cameraShift, worldX, itemWidth = 64,
                        screenCenterX = ScreenSize.width / 2, groundY = ScreenSize.height - 80, worldWidth = 400, panelY = (ScreenSize.height / 2) + 30, playerHeight = 61;

    // Colour of the ground shadows
    public static final int SHADOW_COLOR = 0x1C1A1A;

    /**
     * Arrays start null; PlayerView's constructor allocates hitRect2, hitBox, bursts and
     * scorePopups before use.
     */
    public Stage() {
        idleTimer = 0;
        frameCounter = 0;
    }

    /**
     * Only marks particles inactive; hasParticles stays set until the next unpaused drawParticles
     * finds every slot idle.
     */
    public void clearParticles() {
        if (this.particles != null) {
            for (int i = 0; i < this.particles.length; i++) {
                if (this.particles[i] != null) {
                    this.particles[i].isFlipped = false;
                }
            }
        }
    }

    // Particle system - generic particle drawing/updating
    public void drawParticles(Graphics g, Image[] particleImages) {
        // The image index is speedY * 3 + height, so each variant owns three consecutive images
        // and height cycles 0, 1, 2; speedY 1, height 2 gives image 5. A particle rises by scale
        // pixels and scale then drops by one, so scale 5 rises 5 + 4 + 3 + 2 + 1 = 15 px and ends
        // after five steps.
        if (this.hasParticles) {
            for (int i = 0; i < this.particles.length; i++) {
                if (this.particles[i] != null && this.particles[i].isFlipped) {
                    // With isWide the particle position is in world coordinates and follows
                    // cameraShift; otherwise it is drawn at its raw x.
                    int clipOffset = cameraShift;
                    if(!this.isWide) {
                        clipOffset = 0;
                    }
                    g.drawImage(particleImages[this.particles[i].speedY * 3 + this.particles[i].height], this.particles[i].screenX - clipOffset, this.particles[i].screenY, Graphics.HCENTER|Graphics.VCENTER);

                    if (!isPaused && GameState.stage < 2) {
                        this.particles[i].height++;
                        if (this.particles[i].height > 2) {
                            this.particles[i].height = 0;
                        }
                        this.particles[i].screenY -= this.particles[i].scale;
                        this.particles[i].scale--;
                        if (this.particles[i].scale <= 0) {
                            this.particles[i].scale = 0;
                            this.particles[i].isFlipped = false;
                        }
                    }
                }
            }
            // The scan stops at the first live slot. Reaching the last index with none live clears
            // hasParticles. It runs only while unpaused.
            if (!isPaused) {
                for (int i = 0; i < this.particles.length; i++) {
                    if (this.particles[i] == null || !this.particles[i].isFlipped) {
                        if (i == this.particles.length - 1) {
                            this.hasParticles = false;
                        }
                    } else {
                        break;
                    }
                }
            }
        }
    }

    // Floating score popups
    public void drawScorePopups(Graphics graphics, Image[] comboImages, boolean isEnemy) {
        // comboImages[height] is a strip of ten digit glyphs, so each digit is a tenth of its
        // width, and the string is centred on screenX. Example: amount 125, strip width 100 gives
        // 3 * 10 / 2 = 15. speedY 1 drifts left and 2 drifts right. The popup rises 20 + 15 + 10 +
        // 5 px, then 1 px per step while offsetY counts, and ends when offsetY passes 10, after 14
        // steps and 60 px in all.
        if (this.hasScorePopups) {
            for (int i = 0; i < this.scorePopups.length; i++) {
                if (this.scorePopups[i] != null && this.scorePopups[i].isFlipped) {
                    String comboStr = String.valueOf(this.scorePopups[i].x);
                    int centerOffset = comboStr.length() * (comboImages[this.scorePopups[i].height].getWidth() / 10) / 2;
                    GraphicsUtil.drawDigitString(graphics, comboImages[this.scorePopups[i].height], this.scorePopups[i].screenX - centerOffset, this.scorePopups[i].screenY, comboImages[this.scorePopups[i].height].getWidth() / 10, comboImages[this.scorePopups[i].height].getHeight(), 0, String.valueOf(this.scorePopups[i].x));
                    if (!isPaused && GameState.stage < 2) {
                        if (this.scorePopups[i].speedY != 0) {
                            if (this.scorePopups[i].speedY == 1) {
                                this.scorePopups[i].screenX--;
                            } else if (this.scorePopups[i].speedY == 2) {
                                this.scorePopups[i].screenX++;
                            }
                        }
                        this.scorePopups[i].screenY -= this.scorePopups[i].scale;
                        this.scorePopups[i].scale -= 5;
                        if (this.scorePopups[i].scale < 1) {
                            this.scorePopups[i].scale = 1;
                            this.scorePopups[i].offsetY++;
                            if (this.scorePopups[i].offsetY > 10) {
                                this.scorePopups[i].isFlipped = false;
                            }
                        }
                    }
                }
            }
            // Unlike the other pools, this all-clear scan also runs while paused.
            for (int i = 0; i < this.scorePopups.length; i++) {
                if (this.scorePopups[i] == null || !this.scorePopups[i].isFlipped) {
                    if (i == this.scorePopups.length - 1) {
                        this.hasScorePopups = false;
                    }
                } else {
                    break;
                }
            }
            GraphicsUtil.resetClip(graphics);
        }
    }

    // Burst effect drawing - animated sprite
    public void drawBursts(Graphics graphics, Image[][] burstImages, boolean isEnemy) {
        // Variant 0 is drawn centred: directly when direction is 2, through TileDrawer with
        // transform 1 otherwise. Other variants are left-anchored: drawn directly only when
        // direction is 3, or through TileDrawer 60 px further left. Positions are used as given,
        // with no cameraShift. Frames advance every second unpaused call, and the slot ends after
        // the last frame of its variant row.
        if (this.hasBursts) {
            for (int i = 0; i < this.bursts.length; i++) {
                if (this.bursts[i] != null && this.bursts[i].isFlipped) {
                    if(this.bursts[i].speedY == 0) {
                        if(this.direction == 2) {
                            graphics.drawImage(burstImages[this.bursts[i].speedY][this.bursts[i].height], this.bursts[i].screenX,
                                    this.bursts[i].screenY, Graphics.HCENTER|Graphics.VCENTER);
                        } else {
                            TileDrawer.draw(graphics, burstImages[this.bursts[i].speedY][this.bursts[i].height], this.bursts[i].screenX,
                                    this.bursts[i].screenY, Graphics.HCENTER|Graphics.VCENTER, 1);
                        }
                    } else {
                        if (this.direction == 3) {
                            graphics.drawImage(burstImages[this.bursts[i].speedY][this.bursts[i].height], this.bursts[i].screenX,
                                    this.bursts[i].screenY, Graphics.LEFT|Graphics.VCENTER);
                        } else {
                            TileDrawer.draw(graphics, burstImages[this.bursts[i].speedY][this.bursts[i].height], this.bursts[i].screenX - 60,
                                    this.bursts[i].screenY, Graphics.LEFT|Graphics.VCENTER, 1);
                        }
                    }
                    if (!isPaused && GameState.stage < 2) {
                        if (this.bursts[i].offsetY > 0) {
                            this.bursts[i].height++;
                            if (this.bursts[i].height > 1) {
                                if (isEnemy) {
                                    this.isFlashing = false;
                                }
                            }
                            if (this.bursts[i].height > burstImages[this.bursts[i].speedY].length - 1) {
                                this.bursts[i].height = 0;
                                this.bursts[i].isFlipped = false;
                            }
                            this.bursts[i].offsetY = 0;
                        } else {
                            this.bursts[i].offsetY++;
                        }
                    }
                }
            }
            if (!isPaused) {
                for (int i = 0; i < this.bursts.length; i++) {
                    if (this.bursts[i] == null || !this.bursts[i].isFlipped) {
                        if (i == this.bursts.length - 1) {
                            this.hasBursts = false;
                        }
                    } else {
                        break;
                    }
                }
            }
        }
    }

    // Spawn a new burst effect at specified location
    public void spawnBurst(int x, int y, int particleVariant) {
        // Takes the first slot that is null or not live. When all slots are live the request is
        // dropped. particleVariant picks the row of burstImages.
        boolean foundSlot = false;
        for (int i = 0; i < this.bursts.length && !foundSlot; i++) {
            if (this.bursts[i] != null && (this.bursts == null || this.bursts[i].isFlipped)) {

            } else {
                if (this.bursts[i] == null) {
                    this.bursts[i] = new SpriteState();
                }
                this.bursts[i].screenX = x;
                this.bursts[i].screenY = y;
                this.bursts[i].height = 0;
                this.bursts[i].offsetY = 0;
                this.bursts[i].speedY = particleVariant;
                this.bursts[i].isFlipped = true;
                this.hasBursts = true;
                foundSlot = true;
            }
        }
    }

    // Spawn particle effect
    public void spawnParticles() {
        // Adds at most one particle per call; with all 6 slots live nothing is spawned. With
        // isWide, x is posX - halfWidth plus randomInRange(0, halfWidth * 2); otherwise it is posX
        // - 32 plus randomInRange(0, itemWidth). Each particle starts at posY.
        boolean spawned = false;
        if (this.particles == null) {
            this.particles = new SpriteState[6];
        }
        for (int i = 0; i < this.particles.length && !spawned; i++) {
            if (this.particles[i] == null || (this.particles[i] != null && !this.particles[i].isFlipped)) {
                if (this.particles[i] == null) {
                    this.particles[i] = new SpriteState();
                }
                if (this.isWide) {
                    this.particles[i].screenX = this.posX - this.halfWidth + GraphicsUtil.randomInRange(0, this.halfWidth * 2);
                } else {
                    this.particles[i].screenX = this.posX - itemWidth / 2 + GraphicsUtil.randomInRange(0, itemWidth);
                }
                this.particles[i].screenY = this.posY;
                this.particles[i].scale = GraphicsUtil.randomInRange(5, 5);
                this.particles[i].speedY = GraphicsUtil.randomInRange(1, 1);
                this.particles[i].offsetY = 0;
                this.particles[i].isFlipped = true;
                this.hasParticles = true;
                spawned = true;
            }
        }
    }

    // Spawn floating score popup
    public void spawnScorePopup(int x, int y, int type, int extra, int amount) {
        // Takes the first slot that is null or not live, and drops the popup when all are live.
        // type sets the sideways drift, amount is the number drawn, and height 0 selects
        // comboImages[0]. The scale of 20 sets the first rise.
        boolean spawned = false;
        for (int i = 0; i < this.scorePopups.length && !spawned; i++) {
            if (this.scorePopups[i] != null && (this.scorePopups == null || this.scorePopups[i].isFlipped)) {

            } else {
                if (this.scorePopups[i] == null) {
                    this.scorePopups[i] = new SpriteState();
                }
                this.scorePopups[i].screenX = x;
                this.scorePopups[i].screenY = y;
                this.scorePopups[i].height = 0;
                this.scorePopups[i].offsetY = 0;
                this.scorePopups[i].speedY = type;
                this.scorePopups[i].isFlipped = true;
                this.scorePopups[i].scale = 20;
                this.scorePopups[i].x = amount;
                this.hasScorePopups = true;
                spawned = true;
            }
        }
    }
}
