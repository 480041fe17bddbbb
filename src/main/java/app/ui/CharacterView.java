/*
 * Draws a character status screen, reading every value from GameState on each paint: a header with
 * a return button, a portrait and level, three stat bars, an experience bar, and two equipment
 * names with icons. The constructor loads all images and also resolves the equipment names. Later
 * changes to GameState.level or rank therefore show only in a new instance. paint draws the header
 * and background first, then the body over it. The stat and experience bars are cut to length with
 * clip rectangles, and the clip is reset before the next element. Key codes 17 and 18 close the
 * screen.
 */
package app.ui;

import app.tilemap.GraphicsUtil;
import app.core.BaseScreen;
import app.core.ScreenManager;
import app.core.ScreenSize;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class CharacterView extends BaseScreen {
    Image headImage;
    Image nameImage = GraphicsUtil.loadImage("/res/drawchar/name.png");
    Image levelImage;
    Image[] tgImages;
    Image charStateImage;
    Image bgImage;
    Image[] wordImages;
    Image[] hpImages;
    Image[] expImages;
    Image[] weaponImages;

    String[] equipNames;

    /**
     * The image series counts (3 for word and hp, 2 for exp and weapon) set the array lengths that
     * the loops in drawBody, drawStatBars and drawEquipment run over.
     */
    public CharacterView() {
        this.headImage = GraphicsUtil.loadImage("/res/drawchar/head.png");
        this.tgImages = GraphicsUtil.loadImageSeries(1, 0, "/res/alluse/tg", ".png");
        this.charStateImage = GraphicsUtil.loadImage("/res/drawchar/charstate.png");
        this.levelImage = GraphicsUtil.loadImage("/res/drawchar/lv.png");
        this.bgImage = GraphicsUtil.loadImage("/res/drawchar/bg.png");
        this.wordImages = GraphicsUtil.loadImageSeries(3, 0, "/res/drawchar/word", ".png");
        this.hpImages = GraphicsUtil.loadImageSeries(3, 0, "/res/drawchar/hp", ".png");
        this.expImages = GraphicsUtil.loadImageSeries(2, 0, "/res/drawchar/exp", ".png");
        this.weaponImages = GraphicsUtil.loadImageSeries(2, 0, "/res/drawchar/weapon", ".png");
        this.initEquipNames();
    }
    private void drawTopBar(Graphics g) {
        
        GraphicsUtil.drawBigBackground(g);
        

    	g.drawImage(this.tgImages[0], 2, 2, Graphics.LEFT | Graphics.TOP);
        
        g.drawImage(this.charStateImage, 
                    2 + this.tgImages[0].getWidth() / 2, 2 + this.tgImages[0].getHeight() / 2, 
                    Graphics.HCENTER | Graphics.VCENTER);
    	
        
    	// The return button is anchored 2 px in from the bottom-right corner of the screen.
    	GraphicsUtil.drawReturnButton(g, ScreenSize.width - 2, ScreenSize.height - 2, "返回");

    }
    
    /**
     * Shows the filled part of each bar by clipping the full bar image to a width scaled from
     * value over maximum. Bar 0 is HP against max HP, bar 1 is current XP against computeXpCost,
     * and bar 2 is accumulated XP against computeXpThreshold. Row i sits i*yOffset below y and 61
     * px right of x, which lines it up with the background and label rows drawn by drawBody. The
     * clip stays set on return.
     */
    private void drawStatBars(Graphics g, int x, int y, int yOffset) {
        for (int i = 0; i < this.hpImages.length; i++) {
        	int len = 0;
        	if (i==0) {
        		len =  GraphicsUtil.scaleValue(GameState.getHp(), GameState.getMaxHp(), this.hpImages[i].getWidth());
        	} else if (i==1) {
        		len =  GraphicsUtil.scaleValue(GameState.getXpCurrent(), GameState.computeXpCost(), this.hpImages[i].getWidth());
        	} else if (i==2) {
        		len =  GraphicsUtil.scaleValue(GameState.getXpAccum(), GameState.computeXpThreshold(), this.hpImages[i].getWidth());
        	}
            g.setClip(x + 61, y + 3 + i * yOffset, len, 
                          this.hpImages[i].getHeight());
            g.drawImage(hpImages[i], x + 61, y + 3 + i * yOffset, Graphics.LEFT | Graphics.TOP);
        }
    }
    private void drawBody(Graphics g) { //绘制除顶部以外的UI
        // 顶部组件
        int currentTotal = 50; // 累计Y轴距离
        g.drawImage(this.nameImage, ScreenSize.width / 2 - 2, currentTotal, Graphics.LEFT | Graphics.TOP);
        g.drawImage(this.headImage, 25, currentTotal, Graphics.LEFT | Graphics.TOP);

        // The level row starts below the name image, with a 10 px gap.
        currentTotal += this.nameImage.getHeight() + 10;
        g.drawImage(this.levelImage, ScreenSize.width / 2 - 2, 
                    currentTotal, 
                    Graphics.LEFT | Graphics.TOP);

        GraphicsUtil.drawShadowedText(g, String.valueOf(GameState.getPlayerLevel()), 
                                ScreenSize.width / 2 + 15 + this.levelImage.getWidth(), 
                                currentTotal, 
                                (byte) (Graphics.LEFT | Graphics.TOP), 
                                0, 0xFFFFFF);

        // 底部组件
        int offsetX = 20;
        int offsetY = ScreenSize.height / 2 - 10;
        // This is the vertical step between stat rows: background height plus 25 px. A 20 px
        // background, for example, puts the rows at offsetY, offsetY+45 and offsetY+90.
        int yOffset = this.bgImage.getHeight() + 25;

        // 绘制属性背景
        for (int i = 0; i < 3; i++) {
            g.drawImage(this.bgImage, offsetX, offsetY + yOffset * i, Graphics.LEFT | Graphics.TOP);
        }

        // 绘制文本
        for (int i = 0; i < this.wordImages.length; i++) {
            g.drawImage(this.wordImages[i], offsetX + 8, offsetY + yOffset * i + 2, Graphics.LEFT | Graphics.TOP);
        }

        // 绘制血条
        this.drawStatBars(g, offsetX, offsetY, yOffset);
        // Clears the last stat bar's clip so the exp bar background is drawn.
        GraphicsUtil.resetClip(g);
        
        // 绘制经验条
        g.drawImage(this.expImages[0], ScreenSize.width / 2, offsetY - 30, Graphics.LEFT | Graphics.TOP);
        // The experience bar uses the same clip trick: expImages[0] is the frame, and expImages[1]
        // is the fill, inset 1 px and cut to expLen wide.
        int expLen = GraphicsUtil.scaleValue(GameState.getExp(), GameState.computeExpNeeded(), this.expImages[1].getWidth());
        g.setClip(ScreenSize.width / 2 + 1, offsetY - 30 + 1, expLen, 
                    this.expImages[1].getHeight());
        g.drawImage(this.expImages[1], ScreenSize.width / 2+1, offsetY - 30+1, Graphics.LEFT | Graphics.TOP);
        
        // Resetting here keeps the equipment text and icons from being cut by the experience bar's
        // clip.
        GraphicsUtil.resetClip(g);
        // Equipment starts one row step down, so its two entries line up with the second and third
        // stat rows.
        this.drawEquipment(g, ScreenSize.width / 2 + 5, offsetY + 2 + yOffset, yOffset);
    }
    /**
     * Each name is drawn 15 px right of x, and its icon ends 5 px left of x, raised 5 px. Entry 1
     * gets a different second colour. weaponImages needs at least as many entries as equipNames,
     * which holds 2.
     */
    private void drawEquipment(Graphics g, int x, int y, int yOffset) {
        g.setColor(0xFFFFFF);
        int textColor;
        
    	for (int i = 0; i < this.equipNames.length; i++) {
        	textColor = 0x1d0e70;
        	if (i==1) textColor = 0x700e0e;
    		GraphicsUtil.drawShadowedText(g, this.equipNames[i], x + 15,
                y + i * yOffset, (byte) (Graphics.LEFT | Graphics.TOP),
                0xFFFFFF, textColor);
        	g.drawImage(this.weaponImages[i], 
        				x - this.weaponImages[i].getWidth()-5, y + i * yOffset-5,
				        Graphics.LEFT | Graphics.TOP);
        }
    }
    /**
     * Picks names from two five-entry tables, the first by GameState.level and the second by
     * GameState.rank. Each index must be 0 to 4, or an ArrayIndexOutOfBoundsException is thrown.
     * For example, level 2 and rank 0 give 赤炼环 and 布护腕.
     */
    private void initEquipNames() {
    	this.equipNames = new String[2];
    	String[][] equips = new String[][] {
    		{"木竹环", "白铁环", "赤炼环", "金刚环", "乾坤圈"}, 
    		{"布护腕", "铁炼腕", "炎之腕", "太极腕", "天道破"}
    	};
    	this.equipNames[0] = equips[0][GameState.level];
    	this.equipNames[1] = equips[1][GameState.rank];
    }
    /**
     * Keys 17 and 18 both close the screen by setting a null screen; every other key is ignored.
     */
    public void onKey(int keyCode) {
        switch (keyCode) {
            case 17:
            case 18:
                ScreenManager.setScreen(null);
                break;
            default:
        }
    }

    public void paint(Graphics g) {
        this.drawTopBar(g);
        this.drawBody(g);
    }
}
