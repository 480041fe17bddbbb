/*
 * Plays the logo intro. The constructor loads its images and starts the logo sound, and paint
 * steps through three phases before handing over to the main menu. Phase 0 shows three logo pieces
 * side by side for frameDelay milliseconds, phase 1 draws them 10 pixels lower for a single paint,
 * and phase 2 replaces them one after another with a spin animation and a short bounce. When
 * frameCounter reaches 22, the images are dropped and MainMenuScreen takes over.
 */
package screens;

import app.core.BaseScreen;
import app.core.ScreenManager;
import app.core.ScreenSize;

import app.ui.MainMenuScreen;
import core.SoundManager;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class LogoAnimScreen extends BaseScreen {
	private byte phase = 0;
	
	private Image bgImage;
	private Image[] logoFrames;
	private Image[] spinFrames;
	private Image[] bounceImages;
	private long lastFrameTime ;
	private int frameDelay = 1000;
	private int spinIndex = 0;
	private int tick = 0;
	/**
	 * The centres of the three pieces are startX + i * spacing: 68, 120 and 172.
	 */
	int startX = 68;
	int spacing = 52 ;
	int frameCounter = 0;
	int [] bounceOffsets = new int[]{0,0,0};
	int bounceSpeed =2;
	/**
	 * The bounce offset climbs by bounceSpeed to bounceMax, then falls back to bounceMin, where it
	 * stops. Since y is centre + bounceMin - offset, a piece rises from 14 below centre to 6 above
	 * and ends exactly on centre.
	 */
	int bounceMax = 20;
	int bounceMin =14;
	boolean[] bounceFlags = new boolean[]{true,true,true};
	public LogoAnimScreen() {
		// Phase 0 is timed from construction, so it ends about a second after the screen is made.
		lastFrameTime = System.currentTimeMillis();
		try {
			if (bgImage == null) {
				bgImage = Image.createImage("/res/logo/bg.png");
			}
			if (logoFrames == null) {
				logoFrames = new Image[3];
				logoFrames[0] = Image.createImage("/res/logo/logo0.png");
				logoFrames[1] = Image.createImage("/res/logo/logo1.png");
				logoFrames[2] = Image.createImage("/res/logo/logo2.png");
			}
			if (spinFrames == null) {
				spinFrames = new Image[3];
				spinFrames[0] = Image.createImage("/res/logo/zhuan1.png");
				spinFrames[1] = Image.createImage("/res/logo/zhuan2.png");
				spinFrames[2] = Image.createImage("/res/logo/zhuan3.png");
			}
			if (bounceImages == null) {
				bounceImages = new Image[3];
				bounceImages[0] = Image.createImage("/res/logo/logo3.png");
				bounceImages[1] = Image.createImage("/res/logo/logo0.png");
				bounceImages[2] = Image.createImage("/res/logo/logo4.png");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		SoundManager.playMusic("/res/logo/sound.mid", 1);
	}

	private void openNextScreen() {
		releaseImages();
		ScreenManager.replaceScreen(new MainMenuScreen());
	}

	public void paint(Graphics g) {
		g.setColor(0x0e120b);
		g.fillRect(0, 0, ScreenSize.width, ScreenSize.height);
		// Anchor 3 is HCENTER | VCENTER.
		g.drawImage(bgImage, ScreenSize.width >> 1, ScreenSize.height >> 1, 3);
		switch (phase) {
			case 0:{

				for (byte i = 0; i < logoFrames.length; i++) {
                    g.drawImage(logoFrames[i], startX + i * spacing,
                            ScreenSize.height >> 1, Graphics.HCENTER | Graphics.VCENTER);
                }

				if(System.currentTimeMillis()-frameDelay> lastFrameTime){
					phase++;
					lastFrameTime = System.currentTimeMillis();
				}
				break;
			}
			case 1:{
				for (byte i = 0; i < logoFrames.length; i++) {
                    g.drawImage(logoFrames[i], startX + i * spacing,
                            (ScreenSize.height >> 1)+10, Graphics.HCENTER | Graphics.VCENTER);
                }
				phase++;
				break;
			}
			
			case 2:{

				// Each paint shows the next of three spin frames, and frameCounter goes up after
				// each full cycle, so it counts every third paint. The middle piece starts at tick
				// 0, the left at tick 6 and the right at tick 12. Each spins through five counter
				// values (0 to 4, 2 to 6, 4 to 8), fifteen paints, before switching to its bounce
				// image.
				if(tick>=0){
					if(frameCounter<=4) {
						g.drawImage(spinFrames[spinIndex], startX+1*spacing, ScreenSize.height >> 1, Graphics.HCENTER | Graphics.VCENTER);
					}else{
						g.drawImage(bounceImages[1], startX+1*spacing,
								(ScreenSize.height >> 1)+bounceMin-bounceOffsets[0], Graphics.HCENTER | Graphics.VCENTER);

						if(bounceOffsets[0]<bounceMax&&bounceFlags[0]){
							bounceOffsets[0]+=bounceSpeed;
						}else if(bounceOffsets[0]>bounceMin){
							bounceFlags[0]=false;
							bounceOffsets[0]-=bounceSpeed;
						}
					}
				}
				if(tick>=6) {
					if (frameCounter <= 6) {
						g.drawImage(spinFrames[spinIndex], startX + 0 * spacing, ScreenSize.height >> 1, Graphics.HCENTER | Graphics.VCENTER);
					} else {
						g.drawImage(bounceImages[0], startX + 0 * spacing,
								(ScreenSize.height >> 1) + bounceMin - bounceOffsets[1], Graphics.HCENTER | Graphics.VCENTER);

						if (bounceOffsets[1] < bounceMax && bounceFlags[1]) {
							bounceOffsets[1] += bounceSpeed;
						} else if (bounceOffsets[1] > bounceMin) {
							bounceFlags[1] = false;
							bounceOffsets[1] -= bounceSpeed;
						}
					}
				}
				if(tick>=12) {
					if (frameCounter <= 8) {
						g.drawImage(spinFrames[spinIndex], startX + 2 * spacing, ScreenSize.height >> 1, Graphics.HCENTER | Graphics.VCENTER);
					} else {
						g.drawImage(bounceImages[2], startX + 2 * spacing,
								(ScreenSize.height >> 1) + bounceMin - bounceOffsets[2], Graphics.HCENTER | Graphics.VCENTER);

						if (bounceOffsets[2] < bounceMax && bounceFlags[2]) {
							bounceOffsets[2] += bounceSpeed;
						} else if (bounceOffsets[2] > bounceMin) {
							bounceFlags[2] = false;
							bounceOffsets[2] -= bounceSpeed;

						}

					}
				}
				if (spinIndex < spinFrames.length - 1) {
					spinIndex++;
				} else {
					frameCounter++;
					spinIndex=0;
				}
				// Phase 2 ends after 22 cycles, 66 paints; the rest of this paint still runs after
				// the switch.
				if(frameCounter>=22){
					openNextScreen();
				}
				tick++;

				break;
			}
		}
	}

	/**
	 * Drops the image references and requests garbage collection before the menu is created and
	 * loads its own images.
	 */
	private void releaseImages() {
		bgImage = null;
		logoFrames = null;
		spinFrames = null;
		bounceImages = null;
		System.gc();
	}

	public void update() {
	}
}
