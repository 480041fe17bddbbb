/*
 * Shows the player's inventory from GameState.slotTable as a scrolling list of icons, names and
 * counts, plus a description box, gold count, scroll bar and HP bar. It lets the player use the
 * selected item to restore HP and MP. loadImages must run before paint or onKey: it builds the
 * ItemTable, works out how many rows fit, compacts the slots, and fills itemNames and the
 * description. The selection is the 1-based value from getSelectedIndex, and every slotTable
 * access subtracts one from it. consumeItems lowers the count, and when a slot empties it rebuilds
 * the list and clamps the cursor.
 */
package app.ui;

import app.tilemap.GraphicsUtil;
import app.tilemap.TileDrawer;
import app.core.BaseScreen;
import app.core.ScreenManager;
import app.core.ScreenSize;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ItemView extends BaseScreen {
	private boolean listFocused;
	private int scrollTop;
	private int cursorRow;
	/**
	 * This is how many list rows fit in the panel; it is set in loadImages and bounds the cursor
	 * and the drawing loop.
	 */
	private int visibleRows;
	private boolean buttonFocused;
	private byte buttonIndex;
	private byte optionIndex;
	private short animTick;
	private int animStep;
	/**
	 * The row pitch is the font line height plus 2 px.
	 */
	private int rowHeight;
	Image panelBg;
	private Image headerImage;
	Image digitsImage;
	Image titleImage;
	Image[] itemIcons;
	private int[] itemIconIndices;
	Image[] sideBorderImages;
	Image goldIcon;
	Image arrowImage;
	Image slotImage;
	Image[] bottomBorderImages;
	private Image tileImage;
	Image selectImage;
	private Image hpIcon;
	private Image statBg;
	private Image wordIcon;
	ItemTable itemCatalog;
	private String[] itemNames;
	private String itemDescription;

	public ItemView() {
		this.rowHeight = GraphicsUtil.lineHeight + 2;
	}

	public boolean loadImages() {
		itemCatalog = new ItemTable();
		this.panelBg = GraphicsUtil.loadImage("/res/drawitem/bg.png");
		this.headerImage = GraphicsUtil.loadImage("/res/alluse/tg0.png");
		this.digitsImage = GraphicsUtil.loadImage("/res/drawitem/number.png");
		this.titleImage = GraphicsUtil.loadImage("/res/drawitem/title.png");
		this.itemIcons = GraphicsUtil.loadImageSeries(5, 0, "/res/drawitem/item", ".png");
		this.selectImage = GraphicsUtil.loadImage("/res/drawitem/select.png");
		this.arrowImage = GraphicsUtil.loadImage("/res/drawitem/arrow.png");
		this.slotImage = GraphicsUtil.loadImage("/res/drawitem/slot.png");
		this.sideBorderImages = GraphicsUtil.loadImageSeries(3, 0, "/res/drawitem/heightframe/", ".png");
		this.goldIcon = GraphicsUtil.loadImage("/res/dropitem/kind4.png");
		this.bottomBorderImages = GraphicsUtil.loadImageSeries(3, 0, "/res/drawitem/", ".png");
		this.tileImage = GraphicsUtil.loadImage("/res/drawitem/tile.png");
		this.hpIcon = GraphicsUtil.loadImage("/res/drawchar/hp0.png");
		this.statBg = GraphicsUtil.loadImage("/res/drawchar/bg.png");
		this.wordIcon = GraphicsUtil.loadImage("/res/drawchar/word0.png");

		// For example, a 150 px panel with a 16 px row gives (150-50)/16 = 6 visible rows.
		this.visibleRows = (this.panelBg.getHeight() - 50) / this.rowHeight;

		// Compaction must come before reloadItems, because reloadItems reads names from the first
		// count rows of slotTable.
		GameState.compactSlots();
		this.reloadItems();
		this.loadDescription();

		// Always returns false.
		return false;
	}

	
	/**
	 * Subtracts amount from the selected slot's count. If the count would reach zero or below, it
	 * zeroes the slot's id and count instead and rebuilds the list. For example, using the last of
	 * 3 listed items with cursorRow 2 leaves 2 items and clamps cursorRow to 1. The clamp keeps
	 * getSelectedIndex inside the shorter list before the description is reloaded.
	 */
	private void consumeItems(int amount) {
		if (GameState.slotTable[getSelectedIndex()-1][1]-amount <= 0) {
			GameState.slotTable[getSelectedIndex()-1][0] = 0;
			GameState.slotTable[getSelectedIndex()-1][1] = 0;
			// Compact first, then reload the names, and load the description once the cursor
			// is clamped below, so all three match the new slot order.
			GameState.compactSlots();
			this.reloadItems();

			// Stepping the window back one row keeps it filled when a row disappears near the end
			// of the list.
			this.scrollTop--;
			if (this.scrollTop < 0) {
				this.scrollTop = 0;
			}
			if (this.cursorRow > itemNames.length-1) {
				this.cursorRow = itemNames.length-1;
			}
			if (this.cursorRow < 0) {
				this.cursorRow = 0;
			}
			loadDescription();
		} else {
			GameState.slotTable[getSelectedIndex()-1][1] -= amount;
		}
	}

	
	/**
	 * Lays out everything from one panel top at height/2 - panelHeight/2 - 32; the list, scroll
	 * bar, side border and description all derive from it. panelY is the top edge of the bottom
	 * border, and the gold count and both buttons sit above it.
	 */
	private void drawPanel(Graphics g) {
		int panelX = 2;
		int panelY = ScreenSize.height 
				- this.bottomBorderImages[0].getHeight() - 2;
		int margin = 2;

		// 绘制主面板背景
		g.drawImage(this.panelBg, panelX, ScreenSize.height / 2 - this.panelBg.getHeight() / 2 - 30 - margin, 
		Graphics.LEFT | Graphics.TOP);
		g.drawImage(this.headerImage, panelX, 2, Graphics.LEFT | Graphics.TOP);
		g.drawImage(this.titleImage, 
						panelX + this.headerImage.getWidth() / 2, 
						2 + this.headerImage.getHeight() / 2,
		                Graphics.HCENTER | Graphics.VCENTER);

		// 绘制Kind图标
		this.drawGoldCount(g, panelX + 10, panelY - this.goldIcon.getHeight() - margin);

		// 绘制物品列表
		this.drawItemList(g, panelX + 10, ScreenSize.height / 2 - this.panelBg.getHeight() / 2 - 30 + 6 - margin);

		// 绘制槽位
		this.drawScrollBar(g, panelX + this.panelBg.getWidth() - this.slotImage.getWidth() - 10,
						ScreenSize.height / 2 - margin - this.panelBg.getHeight() / 2 - 30);

		int rightX = ScreenSize.width - 10;
		// The use button sits above the return button, and both right edges align at width-10.
		GraphicsUtil.drawConfirmButton(g, 
				rightX - GraphicsUtil.getButtonWidth(), 
				panelY - margin - GraphicsUtil.getButtonHeight() - 5,
				"使用");
		GraphicsUtil.drawReturnButton(g, rightX, panelY - margin, "返回");

		// 绘制底部边框
		this.drawBottomBorder(g, 0, ScreenSize.height, ScreenSize.width);

		// 绘制高度边框
		this.drawSideBorder(g, ScreenSize.width - this.sideBorderImages[0].getWidth() 
								- 2,
		ScreenSize.height / 2 - this.panelBg.getHeight() / 2 - 30
				- margin, 125);

		// 绘制描述
		this.drawDescription(g, ScreenSize.width - this.sideBorderImages[0].getWidth() - 2 
				+ 10,
		ScreenSize.height / 2 - this.panelBg.getHeight() / 2 - 8 - margin,
		this.sideBorderImages[0].getWidth(), 125);
	}

	
	/**
	 * Draws end caps at both ends, then tiles the middle piece inward from each end, drawCount-1
	 * tiles per side. startY is the bottom edge. For example, width 240 with 20 px caps and a 10
	 * px tile gives 200/10 = 20, so 19 tiles from each side. The two runs overlap in the middle,
	 * so a width that isn't a multiple of the tile leaves no gap.
	 */
	private void drawBottomBorder(Graphics g, int startX, int startY, int width) {
		g.drawImage(this.bottomBorderImages[0], 
				startX, startY - this.bottomBorderImages[0].getHeight(), 
                Graphics.LEFT | Graphics.TOP);
		g.drawImage(this.bottomBorderImages[1], 
				startX + width, startY - this.bottomBorderImages[1].getHeight(),
                Graphics.RIGHT | Graphics.TOP);

		int drawCount = (startX + width - this.bottomBorderImages[0].getWidth() * 2)
				/ this.bottomBorderImages[2].getWidth();

		for (int i = 0; i < drawCount - 1; i++) {
			g.drawImage(this.bottomBorderImages[2], 
					startX + this.bottomBorderImages[0].getWidth() + i * this.bottomBorderImages[2].getWidth(),
                      startY - this.bottomBorderImages[0].getHeight(),
                      Graphics.LEFT | Graphics.TOP);
			
			g.drawImage(this.bottomBorderImages[2],
					startX + width - this.bottomBorderImages[0].getWidth()
							- this.bottomBorderImages[2].getWidth() 
							- i * this.bottomBorderImages[2].getWidth(), 
					startY - this.bottomBorderImages[0].getHeight(),
                      Graphics.LEFT | Graphics.TOP);
		}

	}
	
	/**
	 * Uses the same scheme vertically: a top cap at y, a bottom cap ending at y+height, and middle
	 * tiles from both ends. For example, height 125 with 20 px caps and a 10 px tile gives
	 * (125-40)/10 = 8, so 7 tiles each way.
	 */
	private void drawSideBorder(Graphics g, int x, int y, int height) {
		g.drawImage(this.sideBorderImages[0], x, y, Graphics.LEFT | Graphics.TOP);
		g.drawImage(this.sideBorderImages[1], x, y + height - this.sideBorderImages[1].getHeight(),
                      Graphics.LEFT | Graphics.TOP);

		int drawCount = (height - this.sideBorderImages[0].getHeight() * 2)
				/ this.sideBorderImages[2].getHeight();

		for (int i = 0; i < drawCount - 1; i++) {

			g.drawImage(this.sideBorderImages[2], x, 
					y + this.sideBorderImages[0].getHeight() + i * this.sideBorderImages[2].getHeight(), 
					Graphics.LEFT | Graphics.TOP);
			g.drawImage(this.sideBorderImages[2], x, y + height - this.sideBorderImages[0].getHeight()
							- i * this.sideBorderImages[2].getHeight() 
							- this.sideBorderImages[2].getHeight(),
					Graphics.LEFT | Graphics.TOP);
		}

	}
	/**
	 * Draws an HP row like the character screen's: a background, a label, and the bar clipped to a
	 * width scaled from HP over max HP. The clip is left set.
	 */
	private void drawHpRow(Graphics g, int startX, int startY) {
		g.drawImage(this.statBg, startX, startY, Graphics.LEFT | Graphics.TOP);
		g.drawImage(this.wordIcon, startX + 8, startY + 2, Graphics.LEFT | Graphics.TOP);
		g.setClip(startX + 61, startY + 3, 
				GraphicsUtil.scaleValue(GameState.getHp(), GameState.getMaxHp(), this.hpIcon.getWidth()),
		          this.hpIcon.getHeight());
		g.drawImage(this.hpIcon, startX + 61, startY + 3, Graphics.LEFT | Graphics.TOP);
	}
	/**
	 * Row i is drawn at startY + (i+1)*rowHeight, which is why the selector also adds one
	 * rowHeight to its row. Row i shows itemNames[scrollTop+i], and rows past the end of the list
	 * are skipped. Because i never reaches visibleRows, i % visibleRows is just i.
	 */
	private void drawItemList(Graphics g, int startX, int startY) {
		g.drawImage(this.selectImage, startX, startY + this.cursorRow * this.rowHeight + this.rowHeight,
                      Graphics.LEFT | Graphics.TOP);
		g.setColor(0);
		int i = 0;
		while (i < this.visibleRows) {
			int index = this.scrollTop + i;
			if (itemNames.length == 0 || index >= itemNames.length || itemNames[index] == null) {
				i++;
			} else {
				g.drawImage(this.itemIcons[this.itemIconIndices[index]], startX + 2,
						startY + (i % this.visibleRows) * this.rowHeight + this.rowHeight - 5,
                          Graphics.LEFT | Graphics.TOP);
				
				
				main.WordGameScreen.font.drawString(g, itemNames[index], 
						startX + itemIcons[0].getWidth() + 2 + 10,
						startY + (i % this.visibleRows) * this.rowHeight + this.rowHeight-4,
						Graphics.LEFT | Graphics.TOP);
				// The count's x position estimates the name's width as its length times
				// wideCharWidth. The count comes from slotTable[index], which matches
				// itemNames[index] because both use the compacted position.
				GraphicsUtil.drawDigitString(g, this.digitsImage, 
						startX + itemIcons[0].getWidth() + 4 + 10
						+ itemNames[index].length()* GraphicsUtil.wideCharWidth, 
						startY + (i % this.visibleRows) * this.rowHeight + this.rowHeight,
						this.digitsImage.getWidth() / 10, this.digitsImage.getHeight(), 0,
						" * " + GameState.slotTable[index][1]);
				GraphicsUtil.resetClip(g);
				
				i++;
			}
		}
	}

	/**
	 * Draws an arrow ending 2 px above the track, draws the arrow again through TileDrawer.draw
	 * below the track, then places the thumb. The thumb offset scales the 0-based selection over
	 * length-1 onto the free travel, which is the track height minus the thumb height. For
	 * example, item 2 in a list indexed 0 to 4 puts the thumb halfway.
	 */
	private void drawScrollBar(Graphics g, int startX, int startY) {
		startY += 30;
		g.drawImage(this.arrowImage, startX - this.arrowImage.getWidth() / 2, startY - 2, 
				Graphics.LEFT | Graphics.BOTTOM);
		TileDrawer.draw(g, this.arrowImage, startX - this.arrowImage.getWidth() / 2,
				startY + this.slotImage.getHeight() + 2,
		                Graphics.LEFT | Graphics.TOP,
		                3);
		g.drawImage(this.slotImage, startX, startY, Graphics.HCENTER | Graphics.TOP);

		int offset = 0;
		if (GameState.slotTable.length!=0) {
			offset = GraphicsUtil.scaleValue(getSelectedIndex() - 1, itemNames.length - 1, 
					this.slotImage.getHeight() - this.tileImage.getHeight());
		}

		g.drawImage(tileImage, startX, startY + 1 + offset, Graphics.HCENTER | Graphics.TOP);
	}

	private void drawGoldCount(Graphics g, int startX, int startY) {
		startY -= 2;
		g.drawImage(this.goldIcon, startX, startY, Graphics.LEFT | Graphics.TOP);
        // The digit glyph width is the image width divided by 10, so number.png is treated as ten
        // equal-width glyphs.
        GraphicsUtil.drawDigitString(g, this.digitsImage, 
				startX + this.goldIcon.getWidth() + 2, 
				startY + 1,
				this.digitsImage.getWidth() / 10, this.digitsImage.getHeight(), 0,
				String.valueOf(GameState.getGold()));
        GraphicsUtil.resetClip(g);

	}
	private void drawDescription(Graphics g, int startX, int startY, int maxWidth, int maxHeight) {
		// A null description draws nothing.
		if (this.itemDescription != null) {
			GraphicsUtil.drawTextList(g, startX, startY, maxWidth, maxHeight,
										(byte) (Graphics.LEFT | Graphics.TOP), 0, 0, itemDescription);
		}
	}

	/**
	 * Returns the 1-based selection as scrollTop + cursorRow + 1, wrapped back once if it passes
	 * the list length. For example, scrollTop 3, cursorRow 2 and 4 items give 6, which wraps to 2.
	 * An empty list gives 1.
	 */
	private int getSelectedIndex() {
		int index = this.scrollTop + this.cursorRow + 1;
		if (index > itemNames.length) {
			index -= itemNames.length;
		}
		return index;
	}

	/**
	 * First counts the slots whose id is not 0, then takes names and icon indices from the first
	 * count rows. These line up with the real items only when the non-empty rows come first, which
	 * is why every caller shown here compacts before calling it.
	 */
	private void reloadItems() {
		int count = 0;
		itemNames = null;

		for (int i = 0; i < GameState.slotTable.length; i++) {
			if (GameState.slotTable[i][0] != 0) {
				count++;
			}
		}

		itemNames = new String[count];
		itemIconIndices = new int[itemNames.length];

		for (int i = 0; i < itemNames.length; i++) {
			itemNames[i] = itemCatalog.getName(GameState.slotTable[i][0]);
			itemIconIndices[i] = itemCatalog.getImageIndex(GameState.slotTable[i][0]);
		}

	}

	/**
	 * Looks up the text by the item id in the selected slot.
	 */
	private void loadDescription() {
		itemDescription = itemCatalog.getDescription(GameState.slotTable[getSelectedIndex() - 1][0]);

	}

	/**
	 * Keys 2/11 and 8/12 move up and down, 5/17/20 use the item, and 18 closes the screen. 4/13
	 * and 6/14 only set the repaint flag. When listFocused is set, up and down cycle buttonIndex,
	 * or optionIndex if buttonFocused, through 0 and 1 with wrap-around, and the cursor does not
	 * move.
	 */
	public void onKey(int keyCode) {
		switch (keyCode) {
			case 2:
			case 11:
				if (!listFocused) {
					this.moveUp();
				} else if (!buttonFocused) {
					buttonIndex--;
					if (buttonIndex < 0) {
						buttonIndex = 1;
					}
				} else if (buttonFocused) {
					optionIndex--;
					if (optionIndex < 0) {
						optionIndex = 1;
					}
				}
				break;
			case 4:
			case 13:
				ScreenSize.repaintNeeded = true;
				break;
			case 5:
			case 17:
			case 20:
				// Does nothing on an empty list. Otherwise it restores HP and MP by the item's
				// values first, then removes one unit, since consumeItems can clear the slot.
				if (itemNames.length!=0){
					GameState.addHp(itemCatalog.getHpRestore(GameState.slotTable[getSelectedIndex() - 1][0]));
					GameState.addMp(itemCatalog.getMpRestore(GameState.slotTable[getSelectedIndex() - 1][0]));
					this.consumeItems(1);
				}
				break;

			case 6:
			case 14:
				ScreenSize.repaintNeeded = true;
				break;
				
			case 8:
			case 12:
				if (!this.listFocused) {
					this.moveDown();
				} else if (!this.buttonFocused) {
					this.buttonIndex++;
					if (this.buttonIndex > 1) {
						this.buttonIndex = 0;
					}
				} else if (this.buttonFocused) {
					this.optionIndex++;
					if (this.optionIndex > 1) {
						this.optionIndex = 0;
					}
				}
				break;

			case 18:
				// close this screen
				ScreenManager.setScreen(null);
				break;
		}
	}

	public void paint(Graphics g) {
		drawPanel(g);
		// The HP row is painted after the panel, so it sits on top, centred horizontally and 50 px
		// above the bottom.
		this.drawHpRow(g, ScreenSize.width / 2 - this.statBg.getWidth() / 2, ScreenSize.height - 50);
	}

	/**
	 * A tap on the left half acts as key 17 (use), any other tap as key 18 (close); y is ignored.
	 */
	public void handlePointer(int x, int y) {
		if (x < ScreenSize.width >> 1) {
			this.onKey(17);
		} else {
			this.onKey(18);
		}
	}
	/**
	 * Moves the cursor down, clamped to the last item and then to the last visible row. Once the
	 * cursor is on that row, further presses scroll instead. scrollTop is capped so the last item
	 * lands on the last row; with 8 items and 6 rows, cursorRow stays 5 and scrollTop stops at 2.
	 * On an empty list, cursorRow goes to -1, scrollTop to 0, and then cursorRow is lifted back to
	 * 0.
	 */
	private void moveDown() {
		int previousIndex = getSelectedIndex() - 1;
		this.cursorRow++;

		if (this.cursorRow > itemNames.length-1) {
			this.cursorRow = itemNames.length-1;
		}
		if (this.cursorRow > this.visibleRows - 1) {
			this.cursorRow = this.visibleRows - 1;
			this.scrollTop++;
			if (this.scrollTop > itemNames.length-1 - this.cursorRow) {
				this.scrollTop = itemNames.length-1 - this.cursorRow;
				if (itemNames.length==0)
					this.scrollTop = 0;
			}
		}

		if (this.cursorRow < 0) {
			this.cursorRow = 0;
		}
		// The animation counters are reset and the description reloaded only when the selected
		// slot actually changed, so a press at either end of the list does nothing more.
		if (previousIndex != getSelectedIndex() - 1) {
			this.animTick = 0;
			this.animStep = 0;
			this.loadDescription();
		}

	}

	/**
	 * Moves the cursor up. At row 0 it scrolls the window up instead, stopping when scrollTop
	 * reaches 0.
	 */
	private void moveUp() {
		int previousIndex = getSelectedIndex() - 1;
		this.cursorRow--;

		if (this.cursorRow < 0) {
			this.cursorRow = 0;
			this.scrollTop--;
			if (this.scrollTop < 0) {
				this.scrollTop = 0;
			}
		} 
		if (previousIndex != getSelectedIndex() - 1) {
			this.animTick = 0;
			this.animStep = 0;
			this.loadDescription();
		}

	}
}
