/*
 * Paints an animated loading screen: a background with blinking eyes, a water-play sprite and a
 * looping fire, a pulsing progress bar, and particles that appear around the bar's leading edge
 * and fly into it. On each paint it reads getProgress, turns it into a pixel length and spawns at
 * most one particle. It then advances the frame counters and draws the bar and particles. Above 95
 * percent, loadComplete stops spawning, and once no particle is active moveParticles sets the
 * static loadFinished flag. release clears images, particles and flags, so the next use reloads
 * everything.
 */
package app.ui;

import app.tilemap.GraphicsUtil;
import core.MathUtil;
import app.core.BaseScreen;
import app.core.ScreenSize;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class LoadingView extends BaseScreen
{
    private boolean loadComplete;
    /**
     * Set by moveParticles once loading is complete and every particle has landed; only release
     * clears it.
     */
    static boolean loadFinished;
    /**
     * Holds the bar's current RGB, which pulses between 80 and 180 in steps of 5.
     */
    private int[] barColor=new int[] { 83, 90, 90 }; // 进度条颜色
    private boolean barDimming;//用于进度条颜色变换
    
    LoadingParticle[] particles;
    
    // 资源数组
    Image loadingBg;
    Image[] fireImages; // 篝火只需要4帧
    Image[] eyeImages; // 眼睛2帧
    Image[] fishImages; // 戏水只需要2帧

    // 当前帧
    private int fireFrame;
    private int eyeFrame;
    private int fishFrame;

    // 动画时间
    private int fireTick;
    private int eyeTick;

    // 动画序列，每个表示帧号（0表示不绘制）
    private int[][] animSequences = new int[][] {
        { 0, 1, 2, 1 }, { 0, 1, 2 }
    };
    
    // 动画播放延时
    private int eyeDelay;
    
    // 图片的xy坐标：0是篝火，1是眼睛，2是戏水
    private int[][] spritePositions=new int[][] {
        {130,226},{98,189},{130,208}
    };
    
    /**
     * Shifts the bar, the particle target and the loading text up by 20 px.
     */
    int barOffsetY = -20; //加载进度条的y轴偏移
    public LoadingView() {
    	barDimming = true;
    }
    
    /**
     * Steps each active particle toward the bar's leading edge (1+progress, bar y), along an angle
     * recomputed from its current position. Its speed grows by one per paint up to 5, and both
     * branches apply the same cap of 5. The target moves with progress, so particles chase the
     * edge. A particle within 2 px on both axes becomes inactive.
     */
    private void moveParticles(Graphics gc,int progress) {
        gc.setColor(0x00eaffff);
        for (int i=0;i<particles.length;i++) {
            if (particles[i]==null||!particles[i].active) continue;
            // 向量移动点
            particles[i].x+=MathUtil.scaledCos(MathUtil.angleBetween(particles[i].x, particles[i].y, 1+progress, ScreenSize.height-3+barOffsetY)
                                               , particles[i].speed);
            particles[i].y+=MathUtil.scaledSin(MathUtil.angleBetween(particles[i].x, particles[i].y,1+progress,  ScreenSize.height-3+barOffsetY)
                                               , particles[i].speed);
            
            particles[i].speed++;
            
            if (loadComplete) {
                if (particles[i].speed>5) particles[i].speed=5;
            } else { 
                 if (particles[i].speed>5) {
                     particles[i].speed=5;
                 }
            }
            // 绘制点
            gc.fillRect(particles[i].x-particles[i].size/2, particles[i].y-particles[i].size/2, particles[i].size, particles[i].size);
            
            if (Math.abs(particles[i].x-(1+progress))<=2&&Math.abs(particles[i].y-( ScreenSize.height-3+barOffsetY))<=2) {
                particles[i].active = false;
            }
        }
        // The scan stops at the first active particle. Reaching the last index without one sets
        // loadFinished, and null slots count as landed.
        if (loadComplete) {
            // 所有点是否已装载
            for (int i=0;i<particles.length;i++) {
                if (particles[i]!=null&&particles[i].active) {
                    break;
                } else if (i==particles.length-1) {
                    loadFinished = true;
                }
            }
        }
    }
    /**
     * Moves each channel 5 per paint toward 80 while dimming, or toward 180 otherwise, and flips
     * direction when all three channels sit at the limit. From {83,90,90}, 83 reaches 80 after one
     * step and the 90s after two; rising back to 180 then takes 20 steps. The bar is a 4 px
     * pulsing frame, a dark 2 px track, and a fill progress px wide.
     */
    private void drawProgressBar(Graphics g,int progress) {
        if (barDimming) {
            for (int i=0;i<barColor.length;i++) {
                barColor[i]-=5;
                if (barColor[i]<=80) {
                    barColor[i]=80;
                }
            }
            if (barColor[0]==barColor[1] && barColor[1]==barColor[2] && barColor[0]==80) {
                barDimming=false;
            }
        } else { // 颜色变亮
            for (int i=0;i<barColor.length;i++) {
                barColor[i]+=5;
                if (barColor[i]>=180) {
                    barColor[i]=180;
                } 
            }
            if (barColor[0]==barColor[1] && barColor[1]==barColor[2] && barColor[0]==180) {
                barDimming=true;
            }
        }
        g.setColor(barColor[0], barColor[1], barColor[2]);

        g.fillRect(0,  ScreenSize.height-4+barOffsetY,  ScreenSize.width,4);
        g.setColor(0x00394141);
        g.fillRect( 1,  ScreenSize.height-3+barOffsetY, ScreenSize.width - 2,2);
        g.setColor(0x00eaffff);
        g.fillRect(1,  ScreenSize.height-3+barOffsetY,progress,2);
    }
    /**
     * barDimming is set to false so the next pulse starts by brightening. System.gc only requests
     * a collection.
     */
    public void release() { //清空数据
        barDimming = false; //用于进度条颜色变换
        barColor[0] = 83;
        barColor[1] = 90;
        barColor[2] = 90;
        loadComplete = false;
        loadFinished = false;
        loadingBg=null;
        fireImages=null;
        eyeImages=null;
        fishImages=null;
        particles=null;
        System.gc();
    }
    /**
     * Loads the images on the first call. Once loadComplete is set, no more particles spawn. Each
     * call revives only the first inactive slot. Slot i is placed at 360/10*(i+1) = 36*(i+1)
     * degrees, so slot 0 sits at 36 and slot 9 at 360, and even slots draw from the larger radius
     * range. The radius only serves to place the particle on a circle around the bar's edge, so it
     * is zeroed afterwards.
     */
    private void spawnParticle(int progress) {
        if (loadingBg==null) {
            loadingBg = GraphicsUtil.loadImage("/res/loading/loading.png");
            eyeImages = GraphicsUtil.loadImageSeries(2, 0, "/res/loading/eye", ".png");
            fireImages = GraphicsUtil.loadImageSeries(4, 0, "/res/loading/fire", ".png");
            fishImages= GraphicsUtil.loadImageSeries(2, 0, "/res/loading/fish", ".png");
        }
        if (loadComplete) return;
        if (particles==null) {
            particles = new LoadingParticle[10];
        }
        for (int i=0;i<particles.length;i++) {
            if (particles[i]==null) {
                particles[i]=new LoadingParticle();
            }
            if (!particles[i].active) {
                /* 粒子在初始化时的参数 */
                particles[i].active=true;
                // 生成半径一大一小相间
                if (i%2==0) {
                    particles[i].radius=GraphicsUtil.randomInRange(15, 3);
                } else {
                    particles[i].radius=GraphicsUtil.randomInRange(10, 3);
                }
                particles[i].elapsed=0;
                particles[i].speed=0;
                particles[i].size=GraphicsUtil.randomInRange(1, 4);
                particles[i].angle=360 / particles.length 
                        * (i + 1) ;
                particles[i].x= 1+progress+MathUtil.scaledCos(particles[i].angle, particles[i].radius);
                particles[i].y = ScreenSize.height-3+barOffsetY+MathUtil.scaledSin(particles[i].angle, particles[i].radius);
                particles[i].radius=0;
                
                break;
            }
        }
    }
    
	public void paint(Graphics g) {
		try {
        byte percent = getProgress();
        // A negative progress value is treated as finished, that is 100.
        if (percent < 0) percent = 100;
        // Maps the percentage onto width-2 px, the inner track that drawProgressBar fills.
        int progress = GraphicsUtil.scaleValue(percent, 100,  ScreenSize.width - 2);
        this.spawnParticle(progress);
        
        g.drawImage(loadingBg, 0, 0, Graphics.LEFT | Graphics.TOP);
        if (animSequences[0][eyeFrame]!=0)
            g.drawImage(eyeImages[animSequences[0][eyeFrame]-1], spritePositions[1][0], spritePositions[1][1], Graphics.LEFT | Graphics.TOP);
        if (animSequences[1][fishFrame]!=0)
            g.drawImage(fishImages[animSequences[1][fishFrame]-1], spritePositions[2][0], spritePositions[2][1], Graphics.BOTTOM | Graphics.HCENTER);
        g.drawImage(fireImages[fireFrame], spritePositions[0][0], spritePositions[0][1], Graphics.BOTTOM | Graphics.HCENTER);
                     

                      
        // 戏水有3种状态，按加载进度切换
        if (percent<30) {
            // Below 30 percent, frame 0 draws nothing; from 30 to 90 it shows fishImages[0], and
            // above 90 fishImages[1].
            fishFrame=0;
        } else if (percent >= 30 && percent <= 90) {
            fishFrame=1;
        } else {
            fishFrame=2;
        }
        
        if (percent>95) {
            loadComplete=true;
        }

        if (eyeDelay>30) { //此变量用于眨眼后的等待
            // After 31 paints of waiting, the eye frame advances every third paint through
            // {0,1,2,1}, then the wait starts over.
            if (eyeTick>1) {
                eyeFrame++;
                if (eyeFrame >= animSequences[0].length) {
                    // 超出范围时，将帧索引置0并重新开始等待
                    eyeFrame = 0;
                    eyeDelay=0;
                }
                eyeTick = 0;
            } else {
                eyeTick++;
            }
        } else {
            eyeDelay++;
        }

        //篝火的特效帧图片序号为0,1,2,3，一直播放
        if (fireTick>1) {
            // The fire also advances every third paint and wraps after the last of its 4 images.
            fireFrame++;
            if (fireFrame > fireImages.length-1) {
                fireFrame=0;
            }

            fireTick = 0;
        } else {
            fireTick++;
        }

        // The bar is drawn before the particles, so the particles appear on top of it.
        this.drawProgressBar(g,progress);
        this.moveParticles(g,progress);
        
		GraphicsUtil.drawShadowedText(g, "载入中...", 
				ScreenSize.width / 2, ScreenSize.height-5+barOffsetY, (byte) (Graphics.HCENTER
                      | Graphics.BOTTOM), 0x00FFFFFF, 0x00646464);
		} catch (Exception e) {
			GraphicsUtil.resetClip(g);
			// Any exception during drawing replaces the frame with the exception's text.
			GraphicsUtil.drawTextList(g, 0, 0, ScreenSize.width, ScreenSize.height,
					(byte) (Graphics.LEFT | Graphics.TOP), 0, 0, e.toString());
		}
		GraphicsUtil.resetClip(g);
	}
}
