/*
 * Runs the player's battle sprite as a tick-driven state machine. render draws the shadow, the
 * ride cloud, the body chosen by player.stepIndex (4 wait, 5 run, 6 attack, 7 death, 8 cloud ride,
 * 9 hit), the hit rectangles, smoke, overlays and the thrown effect. It then calls updateState
 * unless Stage.isPaused, so each frame shows the state left by the previous tick. updateState
 * dispatches on stepIndex. Attacks split by player.phase into a stepping combo, an effect that
 * flies out and back, and a leap with a landing slide, and each returns to wait through nextPhase.
 * The cloud ride moves the inherited stage from 2 to 1, and from stage 3 back to 0.
 */
package app.ui;

import app.core.ScreenManager;
import app.core.ScreenSize;
import app.tilemap.GraphicsUtil;
import app.tilemap.TileDrawer;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * player, stage, progress, tutorialStep, selectedIds, cloudKind and the slot arrays are not
 * declared here and come through GameState. Most logic reads and writes the shared player object
 * rather than fields of this class.
 */
public class PlayerSprite extends GameState {
    /**
     * Set once the leap attack falls back to originY. It switches updateDescend from falling to
     * the landing slide, and resetState clears it.
     */
    private boolean landed;
    /**
     * Gates drawParticles. Nothing in this class sets it.
     */
    public boolean drawing;
    /**
     * True after the thrown effect has slowed to zero and turned back toward the player.
     */
    public boolean reversing;
    /**
     * Marks the player as raised: during the leap, or while jumping onto or off the cloud. While
     * it is false in stage 0, render copies posY into originY each frame, so this flag is what
     * freezes the landing height during the leap.
     */
    private boolean cloudActive;
    private boolean windupDone;
    /**
     * True once the cloud has crossed the screen and is coming back to the player, and for the
     * whole of stage 1. render draws cloudImages whenever it is set.
     */
    private boolean cloudReturning;
    /**
     * render calls drawSmoke only while this is set. spawnSmoke sets it, and drawSmoke clears it
     * once no puff is enabled.
     */
    private boolean hasSmoke;
    /**
     * True while the thrown effect is in flight. render then calls drawEffect, and updateHold
     * calls updateSwing each tick.
     */
    public boolean launched;
    /**
     * Set by updateSwing when the effect gets back within 16 px of the player. updateHold then
     * plays the remaining frames of the throw.
     */
    private boolean finishing;
    Size[] particles; 
    /**
     * The cloud's screen position. scale is its horizontal speed, offsetX is the player's vertical
     * jump speed in moveCloud, and height is the index into jumpFrames.
     */
    SpriteState projectile;
    /**
     * Index into selectedIds, giving which attack the next press uses. nextPhase advances it, and
     * updateState drops it back to 0 after 11 idle ticks.
     */
    public byte phase2;
    public byte idleTicks;
    /**
     * One row per player.phase. player.lastAction indexes a row, and each value picks an image
     * from the same row of attackFrames. Row lengths 9, 4 and 7 set how many steps each attack
     * lasts.
     */
    int[][] frameSequence = { {0, 1, 2, 3, 4, 5, 6, 7, 8}, {0, 1, 2, 0}, 
                                                {0, 1, 2, 3, 4, 5, 6} };
    int effectY;
    int pad1;
    public int pad2;
    int reserved;
    /**
     * Travel direction of the thrown effect, 2 or 3 like player.direction. It flips when the
     * effect turns back.
     */
    private int facing;
    /**
     * Index into effectFrames. drawEffect cycles it through 0 and 1, and updateSwing sets 1 or 2
     * as the returning effect nears the player.
     */
    private int attackKind;
    /**
     * Pixels the effect moves per tick. It starts at 25 in startSwing, falls by 2 going out and
     * rises by 2, capped at 20, coming back.
     */
    private int swingSpeed;
    /**
     * The swing's own tick counter, kept apart from player.tickCounter. updateSwing resets it to 0
     * on each pass.
     */
    private int tickCounter;
    private int effectX;
    private int effectY2;    
    /**
     * Current frame of cloudImages. updateState advances it every second tick while stage is not
     * 0.
     */
    private int cloudFrame;   
    /**
     * Alternates 0 and 1 so the cloud frame advances, and stage 1 drains MP, on every second tick.
     */
    private int frameTimer;
    int pad3;
    /**
     * Run image order. player.wallCount indexes it, and the order wraps after the sixth entry.
     */
    int[] frameIndices = { 0, 1, 2, 3, 4, 5 };
    /**
     * Ticks spent in step 8 before the cloud is sent. updateCloud waits until this passes 25, and
     * the stage 3 teardown resets it.
     */
    private byte cloudWait;
    
    /**
     * Idle image order, 0,1,2,1, indexed by player.nextSpawn, so the idle loop bounces instead of
     * jumping from the last image back to the first.
     */
    int[] waitPattern = { 0, 1, 2, 1 };
    Image[][] dajiFrames;
    Image[] effectFrames;
    /**
     * Loaded lazily by drawCloud from the folder chosen by cloudKind. updateCloud sets it back to
     * null when a ride ends, so the next ride loads its own set.
     */
    Image[] cloudImages; 
    private Image cloudShadow;
    Image dieImage;
    public Image[][] attackFrames;
    Image[] isAttackFrames;
    Image[] jumpFrames;
    Image[] runFrames;   
    private Image[] summerWords;
    Image[] waitFrames;
    Image[] smokeFrames;  
    Image[] playerImages;        
    Image[] upFrames;          
    /**
     * Pool of up to five dust puffs. Each record holds a world x in heal, a y in regen, an image
     * index in resistance and a tick divider in count.
     */
    StatRecord[] smokeEffects;
    
    /**
     * Loads every sprite sheet this class draws, then allocates the player's burst, popup and
     * rectangle arrays. render and the attack code write hitRect2 and hitBox on every frame, so
     * these must exist before the first render.
     */
    public PlayerSprite(Image[] shadowImages, Image[] playerImages) {
        super();
        this.playerImages = playerImages;
        if (upFrames == null) {
            upFrames = GraphicsUtil.loadImageSeries(3, 0, "/res/alluse/up", ".png");
        }
        if (dieImage == null) {
            dieImage = GraphicsUtil.loadImage("/res/battle/player/die.png");
        }
        if (smokeFrames == null) {
            smokeFrames = GraphicsUtil.loadImageSeries(6, 0, "/res/battle/player/smoke/", ".png");
        }
        if (dajiFrames == null) {
            dajiFrames = new Image[1][];
            dajiFrames[0] = GraphicsUtil.loadImageSeries(3, 0, "/res/battle/daji0/", ".png");
        }          
        if (isAttackFrames == null) {
            isAttackFrames = GraphicsUtil.loadImageSeries(2, 0, "/res/battle/player/isatk", ".png");
        }               
        if (attackFrames == null) {
            // The rows of attackFrames line up with player.phase 0, 1 and 2 and with the rows of
            // frameSequence.
            attackFrames = new Image[3][];
            attackFrames[0] = GraphicsUtil.loadImageSeries(9, 1, "/res/battle/player/atkkind0/", ".png");
            attackFrames[1] = GraphicsUtil.loadImageSeries(3, 0, "/res/battle/player/atkkind1/", ".png");
            // The thrown effect's images load together with phase 1, the attack that launches it.
            this.effectFrames = GraphicsUtil.loadImageSeries(3, 0, "/res/battle/player/atkkind1/c", ".png");
            attackFrames[2] = GraphicsUtil.loadImageSeries(7, 0, "/res/battle/player/atkkind2/", ".png");
        }        
        if (waitFrames == null) {
            waitFrames = GraphicsUtil.loadImageSeries(3, 0, "/res/battle/player/wait/", ".png");
        }             
        if (runFrames == null) {
            runFrames = GraphicsUtil.loadImageSeries(6, 1, "/res/battle/player/run/run", ".png");
        }             
        player.bursts = new SpriteState[3];
        player.scorePopups = new SpriteState[3];
        player.isWide = false;
        player.hitRect2 = new int[4];
        player.hitBox = new int[4];
    }

    public void initParticles() {
        if (false) {
            int i = 0;
            while (i < this.particles.length) {
                if (this.particles[i] == null) {
                    this.particles[i] = new Size();
                }
                this.particles[i].count = i;
                i += 1;
            }
        }
    }    

    /**
     * Reuses the first slot that is null or has finished playing, and creates the pool of five on
     * first use. When all five are busy, no puff is added.
     */
    public void spawnSmoke() {
        if (this.smokeEffects == null) {
            this.smokeEffects = new StatRecord[5];
        } 
        int i = 0;
        while (i < this.smokeEffects.length) {
            // skip slots whose smoke is still playing
            if (this.smokeEffects[i] != null &&
                    (this.smokeEffects[i] == null || this.smokeEffects[i].enabled)) {
                i++;
                continue;
            }
            if (this.smokeEffects[i] == null) {
                this.smokeEffects[i] = new StatRecord();
            }                
            // Stored as a world x, posX plus Stage.cameraShift. drawSmoke subtracts the shift
            // again, so the puff stays where it landed while the view scrolls.
            this.smokeEffects[i].heal = player.posX + Stage.cameraShift;
            this.smokeEffects[i].regen = player.posY;
            this.smokeEffects[i].enabled = true;
            // count and resistance restart, so the puff plays from its first image with a fresh
            // two-tick delay.
            this.smokeEffects[i].count = 0;
            this.smokeEffects[i].resistance = 0;
            this.hasSmoke = true;
            break;
        }   
    }

    /**
     * Cycles phase2 through selectedIds, wrapping past the end. With three entries it goes 0, 1,
     * 2, 0. resetState then loads the matching attack into player.phase and clears the attack's
     * progress.
     */
    public void nextPhase() {
        this.phase2 = (byte)(this.phase2 + 1);
        if (this.phase2 > this.selectedIds.length - 1) {
            this.phase2 = 0;
        }
        resetState();        
    }
    
    /**
     * Advances one tick of the step in player.stepIndex, then handles combo decay and cloud
     * animation. Only render calls it, and only while Stage.isPaused is false.
     */
    public void updateState() {      
        // While Stage.isPaused in stage 0 or 1, a run (step 5) drops back to waiting (step 4).
        if (player.stepIndex == 5 && Stage.isPaused && stage < 2) {
            player.stepIndex = 4;
        }        
        // isFlashing survives only during the hit step 9.
        if (player.stepIndex != 9) {
            player.isFlashing = false;
        }
        switch (player.stepIndex) {
            // Waiting. In stage 0, MP refills by 2 per tick up to the maximum. shield counts 0 to
            // 3 as a divider, so the idle image changes every fourth tick.
            case 4:
                if (stage == 0 && getMp() < getMaxMp()) {
                    addMp(2);
                }
                if (player.shield <= 2) {
                    player.shield++;
                    break;
                }
                player.nextSpawn++;
                if (player.nextSpawn > this.waitPattern.length -1) {
                    player.nextSpawn = 0;
                }
                player.shield = 0;
                break;
            // Running. Vertical speed is half of shotLimit, so a shotLimit of 6 moves 3 px up or
            // down and 6 px sideways. dropChance counts 0 to 2, so the run image changes every
            // third tick.
            case 5:
                if (player.upHeld) {
                    moveVertical(-player.shotLimit / 2);
                } else if (player.isReversed) {
                    moveVertical(player.shotLimit / 2);
                }
                if (player.rightHeld) {
                    moveHorizontal(player.shotLimit);
                } else if (player.leftHeld) {
                    moveHorizontal(-player.shotLimit);
                }
                if (player.dropChance <= 1) {
                    player.dropChance++;
                    break;
                }
                player.wallCount++;
                if (player.wallCount > this.frameIndices.length -1) {
                    player.wallCount = 0;
                }
                player.dropChance = 0;
                break;
            case 6:
                updateAttack();
                break;
            // Death. For walkTicks 0 through 20, particles spawn on the even ticks, 11 times in
            // all. After that the step waits until player.hasParticles is false before it clears
            // the flags and opens GameOverScreen.
            case 7:
                if (player.isDead) {
                    if (player.walkTicks <= 20) {
                        if (player.walkTicks % 2 == 0) {
                            player.spawnParticles();
                        }
                        player.walkTicks++;
                        break;
                    }
                    if (!player.hasParticles) {
                        player.isDead = false;
                        player.isAnimating = false;
                        player.walkTicks = 0;
                        ScreenManager.setScreen(new GameOverScreen());
                    }
                    break;
                }
                break;
            case 8:
                updateCloud();
                break;
            // If the hit lands during the leap while the player is airborne, the player drops
            // shotLimit px per tick back to originY. Otherwise originY follows posY, so the leap's
            // landing height stays current.
            case 9:            
                if (player.phase == 2 && player.airborne) {
                    player.posY += player.shotLimit;
                    if (player.posY > player.originY) {
                        player.posY = player.originY;
                    }
                } else {
                    player.originY = player.posY;
                }         
                // startX counts up to 11. For the first 5 ticks burstLength toggles between 0 and
                // 1 as the x shake drawGuard adds, and isFlashing clears after tick 5. On the next
                // tick, hp decides between death (7) and waiting (4), and hitCount resets.
                if (player.startX <= 10) {
                    player.startX++;
                    if (player.startX > 5) {
                        player.isFlashing = false;
                    } else {
                        player.burstLength++;
                        if (player.burstLength > 1) {
                            player.burstLength = 0;
                        }
                    }
                } else {
                    player.burstLength = 0;
                    if (getHp() <= 0) {
                        player.stepIndex = 7;
                        player.isDead = true;
                    } else {
                        player.stepIndex = 4;
                    }
                    player.startX = 0;
                    player.hitCount = 0;
                }
            default:
                break;
        }
        
        // Combo decay. Outside an attack, in stages 0 and 1 and unpaused, phase2 returns to the
        // first attack on the eleventh idle tick. resetState also zeroes idleTicks when an attack
        // ends.
        if (player.stepIndex != 6) {
            if (!Stage.isPaused && stage < 2 && phase2 > 0) { 
                idleTicks++;
                if (idleTicks > 10) {
                    idleTicks = 0;
                    phase2 = 0;
                }
            }
        }
        // In any stage but 0, cloudFrame advances every second tick. In stage 1 each of those
        // ticks also costs 1 MP, and running dry while waiting calls enterStageThree. The return
        // skips the frameTimer increment, so the counter restarts at 0.
        if (stage != 0) {            
            if (this.frameTimer > 0) {
                cloudFrame++;
                if (stage == 1) {
                    addMp(-1);
                    if (getMp() <= 0 && player.stepIndex == 4) {
                        enterStageThree();
                    }
                }
                if (cloudFrame > this.cloudImages.length -1) {
                    cloudFrame = 0;
                }
                this.frameTimer = 0;
                return;
            }
            this.frameTimer++;
        }
    }
    
    /**
     * phase 0 steps forward through a combo, phase 1 throws the effect, and phase 2 leaps. Any
     * other phase value leaves the attack step unchanged.
     */
    private void updateAttack() {
        if (player.phase == 0) {
            updateWindup();
        } else if (player.phase == 1) {
            updateHold();
        } else if (player.phase == 2) {
            updateDescend();
        }   
    }

    /**
     * Works on every second tick. It nudges the player 1 px in the facing direction and advances
     * lastAction. Frames whose image index is 2 or 4 carry an attack box.
     */
    private void updateWindup() {
        if (player.tickCounter > 0) {
            if (player.direction == 2) {
                moveHorizontal(1);
            } else {
                moveHorizontal(-1);
            }            
            player.lastAction++;
            if (player.lastAction > this.frameSequence[player.phase].length -1) {
                player.stepIndex = 4;
                if (progress == 2) {
                    // 30 is the cap moveHorizontal keeps on tutorialStep.
                    tutorialStep = 30;        
                } 
                // nextPhase sets lastAction back to 0 and may change player.phase, so the frame
                // check below reads index 0 of the new row and stays in range.
                nextPhase();
            }
            // The attack box is 20 px wide and as tall as the current image, with its bottom at
            // posY + offsetY. Facing 2 starts it 20 px right of posX; facing 3 starts it half an
            // image width to the left.
            if (this.frameSequence[player.phase][player.lastAction] == 2 || 
                    this.frameSequence[player.phase][player.lastAction] == 4) 
            {
                player.hasSecondRect = true;
                if (player.direction == 2) {
                    player.hitBox[0] = player.posX + 20;
                } else {
                    player.hitBox[0] = player.posX - attackFrames[player.phase][this.frameSequence[player.phase][player.lastAction]].getWidth() / 2;
                }                
                player.hitBox[1] = player.posY + player.offsetY - attackFrames[player.phase][this.frameSequence[player.phase][player.lastAction]].getHeight();
                player.hitBox[2] = 20;
                player.hitBox[3] = attackFrames[player.phase][this.frameSequence[player.phase][player.lastAction]].getHeight();
            } else {
                player.hasSecondRect = false;
            }
            player.tickCounter = 0;
            return;
        }
        player.tickCounter++;
    }
    
    /**
     * Advances on every third tick, with tickCounter running 0, 1, 2. The first advance, to
     * lastAction 1, starts the effect. lastAction then stays at 1, because it only increments
     * while launched is false, until updateSwing sets finishing. The rest of the row then plays
     * out, and wait and nextPhase follow.
     */
    private void updateHold() {
        if (player.tickCounter > 1) {
            if (!this.finishing) {
                if (!this.launched) {
                    player.lastAction++;
                    if (player.lastAction == 1) {
                        this.launched = true;
                        startSwing();
                    }
                }
            } else {
                player.lastAction++;
                if (player.lastAction > this.frameSequence[player.phase].length -1) {
                   player.stepIndex = 4;
                   this.finishing = false;
                   nextPhase();
                }
            }
            player.tickCounter = 0;
        } else {
            player.tickCounter++;
        }
        // The effect moves on every tick, not just on advancing ticks.
        if (this.launched) {
            updateSwing();
        }    
    }
    
    /**
     * Three parts. The rise lifts posY by player.launched, which starts at 11 from resetState and
     * drops by 1 each tick, giving 11+10+...+1 = 66 px over 11 ticks. The fall adds 1, 3, 5 and so
     * on, which covers 64 px after 8 ticks, so the 9th tick reaches originY and is snapped to it.
     * On landing the slide moves 6, 5, 4, 3, 2, 1 px and ends the attack.
     */
    private void updateDescend() {
        if (!this.windupDone) {
            // Holding cloudActive true stops render from copying posY into originY, so originY
            // keeps the height where the leap began.
            this.cloudActive = true;
            player.airborne = true;
            player.posY -= player.launched;
            player.launched--;
            if (player.launched < 1) {
                player.launched = 1;
                this.windupDone = true;
                
            }
            if (player.direction == 2) {
                moveHorizontal(1);
            } else {
                moveHorizontal(-1);
            }
        } else {
            if (!this.landed) {
                player.posY += player.launched;
                if (player.direction == 2) {
                    moveHorizontal(player.launched);
                } else {
                    moveHorizontal(-player.launched);
                }                
                player.launched += 2;
                // The body box is live only in the middle of the fall: after the third image and
                // before the last.
                if (player.lastAction > 2 && player.lastAction != this.frameSequence[player.phase].length -1) {
                    player.hasSecondRect = true;
                }
                if (player.posY >= player.originY) {
                    player.posY = player.originY;
                    player.hasSecondRect = false;
                    this.landed = true;
                    this.cloudActive = false;
                    player.airborne = false;
                    // 6 becomes the slide's first step. In stage 0 the slide spawns smoke on the
                    // even values 6, 4 and 2, which makes three puffs.
                    player.launched = 6;
                }
                if (player.hasSecondRect) {
                    if (player.direction == 2) {
                        player.hitBox[0] = player.posX;
                    } else {
                        player.hitBox[0] = (player.posX - Stage.itemWidth / 2) - 5;
                    }
                    player.hitBox[1] = (player.posY + player.offsetY) - Stage.playerHeight;
                    player.hitBox[2] = 35;
                    player.hitBox[3] = Stage.playerHeight;
                }
            } else {
                if (player.direction == 2) {
                    moveHorizontal(player.launched);
                } else {
                    moveHorizontal(-player.launched);
                }                                
                if (player.launched % 2 == 0 && stage == 0) {
                    spawnSmoke();
                }                
                player.launched--;
                if (player.launched <= 0) {
                    player.stepIndex = 4;
                    nextPhase();
                }       
            }
            // During the rise lastAction stays 0. After it, the image advances every second tick,
            // capped at 5 while in the air and at the row's last index after landing.
            if (player.tickCounter > 0) {
                player.lastAction++;
                if (!this.landed) {
                    if (player.lastAction > 5) {
                        player.lastAction = 5;
                    }
                } else if (player.lastAction > this.frameSequence[player.phase].length -1) {
                    player.lastAction = this.frameSequence[player.phase].length -1;
                }
                player.tickCounter = 0;
                return;
            }
            player.tickCounter++;
        }    
    }
    
    /**
     * The effect moves by swingSpeed, then slows by 2 per tick. From 25 it travels 25+23+...+1 =
     * 169 px out over 13 ticks, reaches 0, flips facing, and comes back speeding up by 2 per tick,
     * capped at 20. The distance checks run only on the way back and only while the player is
     * alive.
     */
    private void updateSwing() {
        if (this.facing == 2) {
            this.effectX += this.swingSpeed;
        } else {
            this.effectX -= this.swingSpeed;
        }        
        if (this.tickCounter < 0) {
            this.tickCounter++;
        } else {
             if (!this.reversing) {
                this.swingSpeed -= 2;
                if (this.swingSpeed <= 0) {
                    this.swingSpeed = 0;
                    this.reversing = true;
                    if (this.facing == 2) {
                        this.facing = 3;
                    } else {
                        this.facing = 2;
                    }
                }
            } else {
                this.swingSpeed += 2;
                if (this.swingSpeed > 20) {
                    this.swingSpeed = 20;
                }
                // Within 16 px the throw is caught: the effect stops and updateHold finishes the
                // row. Within 50 or 90 px, the effect image is switched to 2 or 1 instead.
                if (Math.abs(this.effectX - player.posX) <= 16 && getHp() > 0 && !player.isDead) {
                    this.launched = false;
                    this.finishing = true;
                    player.hasSecondRect = false;
                } else if (Math.abs(this.effectX - player.posX) <= 50 && getHp() > 0 && !player.isDead) {
                    this.attackKind = 2;
                } else if (Math.abs(this.effectX - player.posX) <= 90 && getHp() > 0 && !player.isDead) {
                    this.attackKind = 1;
                }
            }   
            this.tickCounter = 0;            
        }    
    }
    
    /**
     * Three branches. Stage 3 sends the cloud off-screen while the player drops back to the
     * ground. Stage 2, after the wait, brings the cloud across and then back to the player, who
     * jumps onto it. Until then, the last branch counts the wait.
     */
    private void updateCloud() {
        if (stage == 3) {
            this.cloudActive = true;
            if (player.direction == 2) {
                this.projectile.screenX += this.projectile.scale;
            } else {
                this.projectile.screenX -= this.projectile.scale;
            }
            this.projectile.scale++;
            // moveCloud runs first, on every tick, whatever the edge check says. cloudReturning is
            // cleared here along with the images, since render draws cloudImages whenever it is
            // set. drawCloud reloads the set chosen by cloudKind next time.
            if (moveCloud() && (this.projectile.screenX >= ScreenSize.width || this.projectile.screenX <= -this.cloudImages[0].getWidth())) {
                // offsetY returns to 0, so the body box sits at the feet again.
                player.offsetY = 0;        
                this.projectile.offsetX = 12;
                this.projectile = null;
                this.cloudImages = null;
                this.cloudShadow = null;
                this.jumpFrames = null;
                this.summerWords = null;
                
                // Back in stage 0, moveVertical drops its 20 px lift, and render resumes copying
                // posY into originY.
                stage = 0;
                this.cloudActive = false;
                this.cloudReturning = false;
                this.cloudWait = 0;
                player.stepIndex = 4;
            }
        } else if (this.cloudWait > 25 && stage == 2 && this.cloudImages != null) {            
            // The cloud starts on the edge in front of the player and first crosses the screen
            // moving away: for facing 2 it starts at the right edge and moves left.
            if (this.projectile == null) {
                this.projectile = new SpriteState();
                if (player.direction == 2) {
                    this.projectile.screenX = ScreenSize.width;
                } else {
                    this.projectile.screenX = -this.cloudImages[this.cloudFrame].getWidth();
                }
                this.cloudActive = false;
                this.projectile.screenY = 10;
                this.projectile.scale = 3;
                this.cloudReturning = false;
                this.cloudFrame = 0;
            }
            if (!this.cloudReturning) {                    
                if (player.direction == 2) {
                    this.projectile.screenX -= this.projectile.scale;
                    this.projectile.scale++;
                    // Once fully past the far edge, the cloud restarts just off that edge at head
                    // height, 5 px above the top of its image placed at the player's feet, and
                    // turns around toward the player.
                    if (this.projectile.screenX < -this.cloudImages[this.cloudFrame].getWidth()) {
                        this.projectile.screenX = -this.cloudImages[this.cloudFrame].getWidth();
                        this.projectile.screenY = player.posY - this.cloudImages[0].getHeight() - 5;
                        this.frameTimer = 0;
                        this.cloudReturning = true;
                    }
                } else {
                    this.projectile.screenX += this.projectile.scale;
                    this.projectile.scale++;
                    if (this.projectile.screenX > ScreenSize.width) {
                        this.projectile.screenX = ScreenSize.width;
                        this.frameTimer = 0;
                        this.projectile.screenY = player.posY - this.cloudImages[0].getHeight() - 5;
                        this.cloudReturning = true;
                    }
                }
            } else {
                // The return stops 20 px behind the cloud's centred spot under the player, on the
                // side away from the facing direction.
                if (player.direction == 2) {
                    this.projectile.screenX += this.projectile.scale;
                    if (this.projectile.screenX > (player.posX - this.cloudImages[0].getWidth() / 2) - 20) {
                        this.projectile.screenX = (player.posX - this.cloudImages[0].getWidth() / 2) - 20;
                    }
                } else {
                    this.projectile.screenX -= this.projectile.scale;
                    if (this.projectile.screenX < (player.posX - this.cloudImages[0].getWidth() / 2) + 20) {
                        this.projectile.screenX = (player.posX - this.cloudImages[0].getWidth() / 2) + 20;
                    }
                }
                // Speed drops by 3 per tick when close and by 1 while at least half a screen away,
                // never below 2, so the cloud eases in near the player.
                int slowdown = 3;
                if (Math.abs(player.posX - this.projectile.screenX) >= ScreenSize.width / 2) {
                    slowdown = 1;
                } 
                this.projectile.scale -= slowdown;
                if (this.projectile.scale < 2) {
                    this.projectile.scale = 2;                        
                }
                int sideOffset; 
                if (player.direction == 2) {
                    sideOffset = -20;
                } else {
                    sideOffset = 20;
                }
                // Within 25 px of its stop, the jump starts: offsetX 12 is the upward speed in
                // moveCloud, and height 0 picks the first jump image.
                if (!this.cloudActive && Math.abs((player.posX - this.cloudImages[0].getWidth() / 2) + sideOffset - this.projectile.screenX) <= 25) {
                    this.cloudActive = true;
                    this.projectile.offsetX = 12;
                    this.projectile.height = 0;
                }         
                    
                // When the jump lands on the cloud, stage becomes 1. offsetY 20 keeps the body
                // box's bottom at the old ground line while the sprite stands 20 px higher.
                if (this.cloudActive && moveCloud()) {
                    stage = 1;
                    this.projectile.height = 0;
                    player.offsetY = 20; 
                    this.projectile.offsetX = 12;
                }
            }
        } else {
            // During the wait, originY is kept 20 px above the feet, so the jump onto the cloud
            // lands that much higher. cloudWait counts 26 ticks before the cloud is sent.
            player.originY = player.posY - 20;
            this.cloudWait = (byte)(this.cloudWait + 1);
        }
    }
    
    /**
     * Anchor 33 is Graphics.HCENTER | BOTTOM, so posX and posY are the bottom centre of the
     * sprite, and the other draw methods use the same anchor. Facing 3 goes through
     * TileDrawer.draw.
     */
    private void drawJumpPose(Graphics g) {
        if (player.direction == 2) {
            g.drawImage(attackFrames[player.phase][this.frameSequence[player.phase][player.lastAction]], 
                        player.posX, player.posY, 33);
            return;
        }
        TileDrawer.draw(g, attackFrames[player.phase][this.frameSequence[player.phase][player.lastAction]], 
                        player.posX, player.posY, 33, 1);
    }

    /**
     * While drawing is set and unpaused, sorts particles by height in ascending order and carries
     * each count with its height. j always starts past i, so the xor swap never pairs a slot with
     * itself, which would zero it.
     */
    public void drawParticles(Graphics g) {
        if (this.drawing) {
            int i = 0;
            while (i < this.particles.length) {
                if (!Stage.isPaused) {
                    int j = i + 1;
                    // xor swap keeps the particles ordered by height
                    while (j < this.particles.length) {
                        if (this.particles[i].height > this.particles[j].height) {
                            this.particles[i].height ^= this.particles[j].height;
                            this.particles[j].height = this.particles[i].height ^ this.particles[j].height;
                            this.particles[i].height ^= this.particles[j].height;
                            this.particles[i].count ^= this.particles[j].count;
                            this.particles[j].count = this.particles[i].count ^ this.particles[j].count;
                            this.particles[i].count ^= this.particles[j].count;
                        }
                        j++;
                    }
                }
                i++;
            }
            GraphicsUtil.resetClip(g);
        }
    }
    
    /**
     * Shows the top icon for each flipped slotsA entry, stacked above the bottom and middle icons
     * when those are showing, with 2 px of overlap. The clip is a window one image tall above the
     * head. screenY 0 places the image just below it, so growing screenY slides it up into view.
     */
    private void drawUpTop(Graphics g) {
        if (slotAFilled) {
            int i = 0;
            while (i < slotsA.length) {
                if (slotsA[i] != null && slotsA[i].isFlipped) {
                    int yOffset = 0;
                    if (slotBFilled) {
                        yOffset -= this.upFrames[0].getHeight() - 2;
                    }
                    if (slotCFilled) {
                        yOffset -= this.upFrames[1].getHeight() - 2;
                    }     
                    g.setClip(
                            player.posX - this.upFrames[2].getWidth() / 2, 
                            (player.posY + yOffset - Stage.itemWidth) - this.upFrames[2].getHeight(), 
                            this.upFrames[2].getWidth(), 
                            this.upFrames[2].getHeight());
                    
                    g.drawImage(this.upFrames[2], player.posX, 
                            (player.posY + yOffset - Stage.itemWidth) - slotsA[i].screenY + this.upFrames[2].getHeight(), 33);                    
                    if (!Stage.isPaused) {
                        // The slide speeds up by 2 per tick. Once fully shown, the icon holds
                        // while offsetY counts from 0 past 30, about 32 ticks, then its slot is
                        // released.
                        this.slotsA[i].screenY += this.slotsA[i].scale;
                        this.slotsA[i].scale += 2;                        
                        if (this.slotsA[i].screenY > this.upFrames[2].getHeight()) {
                            this.slotsA[i].screenY = this.upFrames[2].getHeight();
                            if (this.slotsA[i].offsetY > 30) {
                                this.slotsA[i].isFlipped = false;
                                this.slotsA[i].offsetY = 0;
                            } else {                               
                                this.slotsA[i].offsetY++;
                            } 
                        }
                    }
                }
                i++;
            }
            // slotAFilled clears only when the scan reaches the last slot without finding a
            // flipped entry. A flipped one returns early and keeps the flag set.
            i = 0;
            while (i < this.slotsA.length) {
                if (this.slotsA[i] == null || !this.slotsA[i].isFlipped) {
                    if (i == this.slotsA.length - 1) {
                        slotAFilled = false;
                    }
                    i++;
                } else {
                    GraphicsUtil.resetClip(g);
                    return;
                }
            }
            GraphicsUtil.resetClip(g);
        }
    }
    
    /**
     * Drawn 5 px lower than the other poses.
     */
    private void drawDie(Graphics g) {
        int yOffset = 5;
        if (player.direction == 2) {
            g.drawImage(this.dieImage, player.posX, player.posY + yOffset, 33);
        } else {
            TileDrawer.draw(g, this.dieImage, player.posX, player.posY + yOffset, 33, 1);
        }
    }
    
    /**
     * The guard frame is 0 below hitCount 2 and 1 from there on.
     */
    private void drawGuard(Graphics g) {
        if (player.hitCount < 2) {
            player.gear = 0;
        } else {
            player.gear = 1;
        }
        if (player.direction == 2) {
            // burstLength is the 0 or 1 px shake that the hit step toggles.
            g.drawImage(this.isAttackFrames[player.gear], player.posX + player.burstLength, player.posY, 33);
        } else {
            TileDrawer.draw(g, this.isAttackFrames[player.gear], player.posX + player.burstLength, player.posY, 33, 1);
        }
    }
    
    /**
     * Same slide, hold and release pattern as drawUpTop, for slotsB. It sits lowest, directly
     * above the head by Stage.itemWidth, so it needs no stacking offset.
     */
    private void drawUpBottom(Graphics g) {
        if (slotBFilled) {
            int i = 0;
            while (i < slotsB.length) {
                if (slotsB[i] != null && slotsB[i].isFlipped) {
                    g.setClip(
                            player.posX - this.upFrames[0].getWidth() / 2, 
                            player.posY - Stage.itemWidth - this.upFrames[0].getHeight(), 
                            this.upFrames[0].getWidth(), 
                            this.upFrames[0].getHeight());
                    g.drawImage(this.upFrames[0], player.posX, player.posY - Stage.itemWidth - slotsB[i].screenY + this.upFrames[0].getHeight(), 33);                    
                    if (!Stage.isPaused) {
                        this.slotsB[i].screenY += this.slotsB[i].scale;
                        this.slotsB[i].scale += 2;                        
                        if (this.slotsB[i].screenY > this.upFrames[0].getHeight()) {
                            this.slotsB[i].screenY = this.upFrames[0].getHeight();
                            if (this.slotsB[i].offsetY > 30) {
                                this.slotsB[i].isFlipped = false;
                                this.slotsB[i].offsetY = 0;
                            } else {
                                this.slotsB[i].offsetY++;
                            } 
                        }
                    }
                }
                i++;
            }
            i = 0;
            while (i < this.slotsB.length) {
                if (this.slotsB[i] == null || !this.slotsB[i].isFlipped) {
                    if (i == this.slotsB.length - 1) {
                        slotBFilled = false;
                    }
                    i++;
                } else {
                    GraphicsUtil.resetClip(g);
                    return;
                }
            }
            GraphicsUtil.resetClip(g);
        }
    }

    /**
     * Outlines the body box hitRect2 in white and the attack box hitBox in green.
     */
    private void drawHitboxes(Graphics g) {
        g.setColor(16777215);
        g.drawRect(player.hitRect2[0], player.hitRect2[1], player.hitRect2[2], player.hitRect2[3]);
        g.setColor(65280);
        g.drawRect(player.hitBox[0], player.hitBox[1], player.hitBox[2], player.hitBox[3]);
    }

    /**
     * wallCount, advanced in the running step, picks the image through frameIndices.
     */
    private void drawRun(Graphics g) {
        if (player.direction == 2) {
            g.drawImage(this.runFrames[this.frameIndices[player.wallCount]], player.posX, player.posY, 33);
            return;
        }
        TileDrawer.draw(g, this.runFrames[this.frameIndices[player.wallCount]], player.posX, player.posY, 33, 1);
    }

    /**
     * Loads the ride images on its first call, including the cloud set chosen by cloudKind. The
     * cloud is drawn twice, 10 px higher before the player's jump image and at screenY after it,
     * so the player appears between two layers.
     */
    private void drawCloud(Graphics g) {
        if (this.cloudImages == null) {
            this.cloudImages = GraphicsUtil.loadImageSeries(3, 0, "/res/drawcloud/kind" + cloudKind + "/",
                                                                                                    ".png");
            this.cloudShadow = GraphicsUtil.loadImage("/res/drawcloud/shadow.png");
            this.jumpFrames = GraphicsUtil.loadImageSeries(3, 0, "/res/drawcloud/jump/", ".png");
            this.summerWords = GraphicsUtil.loadImageSeries(3, 0, "/res/drawcloud/summer/word", ".png");
        }
        if (this.projectile != null) {
            // TileDrawer.draw is used exactly when the cloud moves toward larger x: facing 2 on
            // the way back, or facing 3 on the way out.
            if ((player.direction == 2 && this.cloudReturning) || (player.direction == 3 && !this.cloudReturning)) {
                TileDrawer.draw(g, this.cloudImages[this.cloudFrame], this.projectile.screenX, this.projectile.screenY - 10, 20, 1);                
                if (this.cloudActive) {
                    if (player.direction == 2) {
                        g.drawImage(this.jumpFrames[this.projectile.height], player.posX, player.posY, 33);
                    } else {
                        TileDrawer.draw(g, this.jumpFrames[this.projectile.height], player.posX, player.posY, 33, 1);
                    }
                }
                TileDrawer.draw(g, this.cloudImages[this.cloudFrame], this.projectile.screenX, this.projectile.screenY, 20, 1);
            } else {
                g.drawImage(this.cloudImages[this.cloudFrame], this.projectile.screenX, this.projectile.screenY - 10, 20);                
                if (this.cloudActive) {
                    if (player.direction == 2) {
                        g.drawImage(this.jumpFrames[this.projectile.height], player.posX, player.posY, 33);
                    } else {
                        TileDrawer.draw(g, this.jumpFrames[this.projectile.height], player.posX, player.posY, 33, 1);
                    }
                }
                g.drawImage(this.cloudImages[this.cloudFrame], this.projectile.screenX, this.projectile.screenY, 20);
            }    
            // Until the jump starts, the player keeps the idle animation beside the cloud.
            if (!this.cloudActive) {
                if (player.direction == 2) {
                    g.drawImage(this.waitFrames[this.waitPattern[player.nextSpawn]], player.posX, player.posY, 33);
                } else {
                    TileDrawer.draw(g, this.waitFrames[this.waitPattern[player.nextSpawn]], player.posX, player.posY, 33, 1);
                }        
            }
        } else if (this.projectile == null) {
            g.drawImage(this.summerWords[0], player.posX, player.posY - Stage.playerHeight - 10, 33);
            g.drawImage(this.summerWords[1],player.posX, (player.posY - Stage.playerHeight - 10) - (this.summerWords[0].getHeight() / 2) + (this.summerWords[1].getHeight() / 2) - 10, 33);
            if (player.direction == 2) {
                g.drawImage(this.summerWords[2], player.posX, player.posY, 33);
            } else {
                TileDrawer.draw(g, this.summerWords[2], player.posX, player.posY, 33, 1);
            }
        }
            
    }
    
    /**
     * Outside stage 0, each puff is switched off without being drawn. In stage 0, each enabled
     * puff converts its world x back to screen x, shows its image, and advances on every second
     * unpaused tick. After the sixth image the puff is switched off.
     */
    public void drawSmoke(Graphics g) {
        if (stage > 0) {
            int i = 0;
            while (i < this.smokeEffects.length) {
                if (this.smokeEffects[i] != null && this.smokeEffects[i].enabled) {
                    this.smokeEffects[i].enabled = false;
                }
                if (i == this.smokeEffects.length -1) {
                    this.hasSmoke = false;
                }
                i++;
            }
            return;
        }
        GraphicsUtil.resetClip(g);
        int i = 0;
        while (i < this.smokeEffects.length) {
            if (this.smokeEffects[i] != null && this.smokeEffects[i].enabled) {
                g.drawImage(this.smokeFrames[this.smokeEffects[i].resistance], 
                            this.smokeEffects[i].heal - Stage.cameraShift, this.smokeEffects[i].regen, 33);
                if (!Stage.isPaused) {
                    if (this.smokeEffects[i].count > 0) {
                        this.smokeEffects[i].resistance++;
                        if (this.smokeEffects[i].resistance > this.smokeFrames.length - 1) {
                            this.smokeEffects[i].resistance = 0;
                            this.smokeEffects[i].enabled = false;
                        }
                        this.smokeEffects[i].count = 0;
                    } else {
                        this.smokeEffects[i].count++;
                    }
                }
            }
            i++;
        }
        // hasSmoke clears only after a full scan finds no enabled puff. While paused it stays set,
        // so render keeps calling this method.
        if (!Stage.isPaused) {
            i = 0;
            while (i < this.smokeEffects.length) {
                if (this.smokeEffects[i] == null || !this.smokeEffects[i].enabled) {
                    if (i == this.smokeEffects.length -1) {
                        this.hasSmoke = false;
                    }
                    i++;
                } else { 
                    return;
                }
            }
        }
    }

    /**
     * Anchor 3 is Graphics.HCENTER | VCENTER, so the effect is centred on effectX, effectY2, and
     * the attack box is exactly the image's bounds. attackKind alternates 0 and 1. A 2 from
     * updateSwing shows for one frame and then wraps to 0.
     */
    private void drawEffect(Graphics g) {
        g.drawImage(this.effectFrames[this.attackKind], this.effectX, this.effectY2, 3);
        player.hasSecondRect = true;
        player.hitBox[0] = this.effectX - this.effectFrames[this.attackKind].getWidth() / 2;
        player.hitBox[1] = this.effectY2 - this.effectFrames[this.attackKind].getHeight() / 2;
        player.hitBox[2] = this.effectFrames[this.attackKind].getWidth();
        player.hitBox[3] = this.effectFrames[this.attackKind].getHeight();
        if (!Stage.isPaused) {
            this.attackKind++;
        }
        if (this.attackKind > 1) {
            this.attackKind = 0;
        }
    }

    /**
     * waitPattern turns nextSpawn's 0 to 3 count into the images 0, 1, 2, 1.
     */
    private void drawWait(Graphics g) {
        if (player.direction == 2) {
            g.drawImage(this.waitFrames[this.waitPattern[player.nextSpawn]], player.posX, player.posY, 33);
            return;
        }
        TileDrawer.draw(g, this.waitFrames[this.waitPattern[player.nextSpawn]], player.posX, player.posY, 33, 1);
    }

    /**
     * Same pattern for slotsC. This icon sits above the bottom icon, overlapping it by 2 px,
     * whenever slotBFilled is set.
     */
    private void drawUpMiddle(Graphics g) {
        if (slotCFilled) {
            int i = 0;
            while (i < slotsC.length) {
                if (slotsC[i] != null && slotsC[i].isFlipped) {
                    int yOffset = 0;
                    if (slotBFilled) {
                        yOffset = -this.upFrames[0].getHeight() + 2;
                    }
                    g.setClip(
                            player.posX - this.upFrames[1].getWidth() / 2, 
                            (player.posY + yOffset - Stage.itemWidth) - this.upFrames[1].getHeight(), 
                            this.upFrames[1].getWidth(), 
                            this.upFrames[1].getHeight());
                    
                    g.drawImage(this.upFrames[1], player.posX, 
                            (player.posY + yOffset - Stage.itemWidth) - slotsC[i].screenY + this.upFrames[1].getHeight(), 33);                    
                    if (!Stage.isPaused) {
                        this.slotsC[i].screenY += this.slotsC[i].scale;
                        this.slotsC[i].scale += 2;                        
                        if (this.slotsC[i].screenY > this.upFrames[1].getHeight()) {
                            this.slotsC[i].screenY = this.upFrames[1].getHeight();
                            if (this.slotsC[i].offsetY > 30) {
                                this.slotsC[i].isFlipped = false;
                                this.slotsC[i].offsetY = 0;
                            } else {
                                this.slotsC[i].offsetY++;
                            }
                        }
                    }
                }
                i++;
            }
            i = 0;
            while (i < this.slotsC.length) {
                if (this.slotsC[i] == null || !this.slotsC[i].isFlipped) {
                    if (i == this.slotsC.length - 1) {
                        slotCFilled = false;
                    }
                    i++;
                } else {
                    GraphicsUtil.resetClip(g);
                    return;
                }
            }
            GraphicsUtil.resetClip(g);
        }
    }

    /**
     * Loads the attack for the next press and clears its progress. In stage 1 the throw, phase 1,
     * is forced whatever selectedIds holds.
     */
    public void resetState() {
        this.idleTicks = 0;
        if (stage == 1) {
            player.phase = 1;
        } else {
            player.phase = this.selectedIds[this.phase2];
        }
        player.hitBox[0] = 0;
        player.hitBox[1] = 0;
        player.hitBox[2] = 0;
        player.hitBox[3] = 0;
        // 11 is the leap's first rise speed.
        player.launched = 11;  
        player.hasSecondRect = false;
        this.windupDone = false;
        this.landed = false;
        this.launched = false;
        this.reversing = false;
        this.finishing = false;
        player.lastAction = 0;
        // The leap and the hit fall return to this height.
        player.originY = player.posY;
    }
    
    /**
     * The effect starts at mid-height, half of playerHeight above the feet, moving in the player's
     * current facing.
     */
    private void startSwing() {
        this.effectX = player.posX;
        this.effectY2 = player.posY - Stage.playerHeight / 2;
        this.facing = player.direction;
        // A start speed of 25 gives the 169 px outward path traced in updateSwing.
        this.swingSpeed = 25;        
        this.attackKind = 0;
        this.reversing = false;    
    }

    /**
     * One tick of a vertical jump. posY moves by -offsetX while offsetX drops by 1, so from 12 the
     * player rises 12+11+...+1 = 78 px. height switches to the second jump image at the apex.
     * Returns true on the tick the player falls back past originY, after snapping to it.
     */
    private boolean moveCloud() {
        player.posY -= this.projectile.offsetX;
        this.projectile.offsetX--;
        if (this.projectile.offsetX <= 0) {
            this.projectile.height = 1;
        }
        // The offsetX check keeps the jump from ending on the way up. In the stage 2 jump, originY
        // starts 20 px above posY, so posY begins below it.
        if (player.posY > player.originY && this.projectile.offsetX < 0) {
            player.posY = player.originY;
            this.cloudActive = false;
            player.stepIndex = 4;
            return true;
        }
        return false;
    }
    
    /**
     * posX is the on-screen x, and player.worldX adds up every dx as a world x. The branch is
     * picked by player.facing, not by the sign of dx. Away from the world ends, posX is held at
     * mid-screen so the view scrolls instead. Within half a screen of the start (facing 3) or of
     * Stage.worldWidth (facing 2), the sprite itself moves and is clamped so half of itemWidth
     * stays on screen. For example, on a 240-wide screen facing 3, posX stays at 120 until worldX
     * drops to 120.
     */
    public void moveHorizontal(int dx) {
        // While progress is 1, each horizontal move counts toward tutorialStep.
        if (progress == 1) {
            tutorialStep++;
            if (tutorialStep > 30) {
                tutorialStep = 30;
            }
        }
        player.posX += dx;
        player.worldX += dx;
        if (player.direction == 3) {
            if (player.worldX <= ScreenSize.width / 2) {
                if (player.posX - Stage.itemWidth / 2 <= 0) {
                    player.posX = Stage.itemWidth / 2;
                    // At the left end, screen and world x coincide, so worldX is set to the
                    // clamped posX.
                    player.worldX = player.posX;
                }
            } else if (player.posX < ScreenSize.width / 2) {
                player.posX = ScreenSize.width / 2;
            }
        } else {
            // Near the right end posX is not recentred, so the sprite walks toward the edge. At
            // the clamp, worldX is pinned to half of itemWidth short of Stage.worldWidth.
            if (player.worldX >= Stage.worldWidth - ScreenSize.width / 2) {
                if (Stage.itemWidth / 2 + player.posX >= ScreenSize.width) {
                    player.posX = ScreenSize.width - Stage.itemWidth / 2;
                    player.worldX = Stage.worldWidth - Stage.itemWidth / 2;
                    return;
                }
                return;
            } else if (player.posX > ScreenSize.width / 2) {
                player.posX = ScreenSize.width / 2;
            }
        }
    }
    
    /**
     * Keeps posY between panelY and groundY. While stage is not 0, both limits are raised by 20
     * px. tutorialStep caps at 20 here, but at 30 in moveHorizontal.
     */
    private void moveVertical(int dy) {
        if (progress == 1) {
            tutorialStep++;
            if (tutorialStep > 20) {
                tutorialStep = 20;
            }
        }
        // The 20 px lift matches the height the cloud ride adds, so for example a groundY of 200
        // limits posY to 180 in stage 1.
        int lift = 0;
        if (stage != 0) {
            lift = -20;
        }
        player.posY += dy;
        if (player.posY > Stage.groundY + lift) {
            player.posY = Stage.groundY + lift;
        }
        if (player.posY < Stage.panelY + lift) {
            player.posY = Stage.panelY + lift;
        }
    }
    
    /**
     * Draws back to front: shadow, cloud back layer, body, cloud front layer, smoke, particles,
     * bursts, stacked icons and the effect. Then, if unpaused, it updates. hitRect2 is computed
     * from the position before the update.
     */
    public void render(Graphics g) {
        GraphicsUtil.resetClip(g);
        g.setColor(Stage.SHADOW_COLOR);
        // The cloud's shadow is shown while raised or in stage 1, except during the leap. The leap
        // keeps a ground shadow at originY, so the shadow stays on the ground while the player is
        // in the air. Facing 3 shifts the ground shadow 3 px.
        if ((this.cloudActive || (stage != 0 && stage <= 1)) && (player.phase != 2 || player.stepIndex != 6)) {
            if (this.cloudReturning) {
                int sideOffset; 
                if (player.direction == 2) {
                    sideOffset = -20;
                } else {
                    sideOffset = 20;
                }
                // In stage 1 the cloud is pinned to the player every frame: 20 px behind, with its
                // centre 5 px above posY.
                if (stage == 1) {
                    this.projectile.screenX = (player.posX - this.cloudImages[0].getWidth() / 2) + sideOffset;
                    this.projectile.screenY = (player.posY - this.cloudImages[0].getHeight() / 2) - 5;
                }                         
                
                if (player.direction == 3) {
                    g.drawImage(this.cloudShadow, this.projectile.screenX, 
                        this.projectile.screenY + this.cloudImages[0].getHeight(), 20);
                } else {
                    TileDrawer.draw(g, this.cloudShadow, this.projectile.screenX, 
                                    this.projectile.screenY + this.cloudImages[0].getHeight(), 20, 1);
                }                    
            }
        } else if (stage <= 1) {
            if (player.phase == 2 && player.stepIndex == 6) {
                GraphicsUtil.drawShadow(g, player.posX - 20 - 2 + 
                        ((player.direction == 3) ? 3 : 0), player.originY - 8 - 2);
            } else {
                GraphicsUtil.drawShadow(g, player.posX - 20 - 2 + 
                        ((player.direction == 3) ? 3 : 0), player.posY - 8 - 2);
            }
        }
        
        // Back cloud layer, 10 px above the front layer drawn after the body.
        if (player.direction == 2 && this.cloudReturning) {
            TileDrawer.draw(g, this.cloudImages[this.cloudFrame], this.projectile.screenX, this.projectile.screenY - 10, 20, 1);
        } else if (player.direction == 3 && this.cloudReturning) {
            g.drawImage(this.cloudImages[this.cloudFrame], this.projectile.screenX, this.projectile.screenY - 10, 20);
        }
        
        switch (player.stepIndex) {
            case 4:
                drawWait(g);
                break;
            case 5:
                drawRun(g);
                break;
            case 6:
                drawJumpPose(g);
                break;
            case 7:
                drawDie(g);
                break;
            case 8:
                drawCloud(g);
                break;
            case 9:
                drawGuard(g);
                break;
            default:
                break;
        }
        if (player.direction == 2 && this.cloudReturning) {
            TileDrawer.draw(g, this.cloudImages[this.cloudFrame], this.projectile.screenX, this.projectile.screenY, 20, 1);
        } else if (player.direction == 3 && this.cloudReturning) {
            g.drawImage(this.cloudImages[this.cloudFrame], this.projectile.screenX, this.projectile.screenY, 20);
        }
        // The body box is itemWidth narrowed by 20 px on each side and playerHeight tall, with its
        // bottom at posY + offsetY.
        player.hitRect2[0] = (player.posX - Stage.itemWidth / 2) + 20;
        player.hitRect2[1] = (player.posY + player.offsetY) - Stage.playerHeight;
        player.hitRect2[2] = Stage.itemWidth - 40;
        player.hitRect2[3] = Stage.playerHeight;
        // Smoke is drawn while hasSmoke is set, that is, while puffs may still be enabled.
        if (this.hasSmoke) {
            drawSmoke(g);
        }
        player.drawParticles(g, this.playerImages);
        player.drawBursts(g, this.dajiFrames, false);
        // Bottom, middle, top is the stacking order that drawUpMiddle and drawUpTop offset
        // against.
        drawUpBottom(g);
        drawUpMiddle(g);
        drawUpTop(g);
        if (this.launched) {
            drawEffect(g);
        }
        if (!Stage.isPaused) {
            updateState();
        }
        // On the ground in stage 0, originY follows the feet. This is why the leap and the hit
        // fall land on the current ground level, and why cloudActive freezes it mid-leap.
        if (!this.cloudActive && stage == 0) {
            player.originY = player.posY;
        }
    }
}
