/*
 * Draws a shop panel listing a fixed set of item IDs with icon, name and price, and lets the
 * player move a cursor through the list and buy one unit at a time with gold. loadImages must run
 * first: it creates the ItemTable, loads every image and builds the parallel itemNames,
 * itemImageIndexes and itemCosts arrays from itemIds. The selection is scrollOffset plus
 * cursorRow, which getSelectedIndex turns into a one-based index. Every read of itemIds, itemCosts
 * or the description goes through that index. Purchases and the gold total go through the static
 * GameState, and a failed purchase sets a message that the next key press dismisses.
 */
package app.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import app.tilemap.GraphicsUtil;
import app.tilemap.TileDrawer;
import app.core.BaseScreen;
import app.core.ScreenManager;
import app.core.ScreenSize;
import main.WordGameScreen;

public class ShopScreen extends BaseScreen {
  public boolean loadImages() {
    this.itemTable = new ItemTable();
    this.panelBackground = GraphicsUtil.loadImage("/res/drawitem/bg.png");
    this.topBarImage = GraphicsUtil.loadImage("/res/alluse/tg0.png");
    this.digitsImage = GraphicsUtil.loadImage("/res/drawitem/number.png");
    this.shopImage = GraphicsUtil.loadImage("/res/drawshop/shop.png");
    this.itemIcons = GraphicsUtil.loadImageSeries(5, 0, "/res/drawitem/item", ".png");
    this.selectImage = GraphicsUtil.loadImage("/res/drawitem/select.png");
    this.arrowImage = GraphicsUtil.loadImage("/res/drawitem/arrow.png");
    this.slotImage = GraphicsUtil.loadImage("/res/drawitem/slot.png");
    this.goldIcon = GraphicsUtil.loadImage("/res/dropitem/kind4.png");
    this.borderImages = GraphicsUtil.loadImageSeries(3, 0, "/res/drawitem/", ".png");
    this.tileImage = GraphicsUtil.loadImage("/res/drawitem/tile.png");
    // The panel height less 50 px, divided by rowHeight; for example, a 200 px panel with 20 px
    // rows shows 7 rows.
    this.visibleRows = ((this.panelBackground.getHeight() - 50) / this.rowHeight);
    // Slots are compacted before the owned count is read. refreshItems must run before
    // refreshDescription, because getSelectedIndex depends on the freshly sized itemNames.
    GameState.compactSlots();
    refreshItems();
    refreshDescription();

    return false;
  }

  /**
   * Lowers the count in the slotTable entry at the selected position by amount. When that would
   * leave zero or less, it clears both the ID and count cells, compacts the slots and rebuilds the
   * list. It then pulls scrollOffset back one row and clamps cursorRow into the shortened list.
   */
  private void sellItem(int amount)
  {
    if (GameState.slotTable[(getSelectedIndex() - 1)][1] - amount <= 0) {
      GameState.slotTable[(getSelectedIndex() - 1)][0] = 0;
      GameState.slotTable[(getSelectedIndex() - 1)][1] = 0;
      GameState.compactSlots();
      refreshItems();
      refreshDescription();

      this.scrollOffset -= 1;
      if (this.scrollOffset < 0) {
        this.scrollOffset = 0;
      }
      if (this.cursorRow > this.itemNames.length - 1) {
        this.cursorRow = (this.itemNames.length - 1);
      }
      if (this.cursorRow < 0)
        this.cursorRow = 0;
    }
    else
    {
      GameState.slotTable[(getSelectedIndex() - 1)][1] = GameState.slotTable[(getSelectedIndex() - 1)][1] - amount;
    }
  }

  private void paintPanel(Graphics g) {
    // The panel is right-aligned with a 2 px margin; startY is the top of the bottom border strip,
    // less 2 px.
    int startX = ScreenSize.width - this.panelBackground.getWidth() - 2;
    int startY = ScreenSize.height - this.borderImages[0].getHeight() - 2;
    int offsetY = 2;

    // Anchor 20 is Graphics.TOP | Graphics.LEFT. The panel is centred vertically, then raised 30
    // px plus offsetY, and paintItemList and paintScrollBar derive their positions from this same
    // top edge.
    g.drawImage(this.panelBackground, startX, ScreenSize.height / 2 - this.panelBackground.getHeight() / 2 - 30 - offsetY, 20);

    g.drawImage(this.topBarImage, startX, 2, 20);
    // Anchor 3 (HCENTER | VCENTER) centres the shop title on the top bar.
    g.drawImage(this.shopImage, startX + this.topBarImage.getWidth() / 2, 2 + this.topBarImage.getHeight() / 2, 3);

    paintGoldCount(g, startX + 10, startY - offsetY - this.goldIcon.getHeight());

    paintItemList(g, startX + 10, ScreenSize.height / 2 - this.panelBackground.getHeight() / 2 - 30 + 6 - offsetY);

    paintScrollBar(g, startX + this.panelBackground.getWidth() - this.slotImage.getWidth() - 10, ScreenSize.height / 2 - offsetY - this.panelBackground.getHeight() / 2 - 30);

    // The confirm button sits at x = 2, one button height plus 5 px above the return button, which
    // starts one button width further right.
    int buttonX = 2 + GraphicsUtil.getButtonWidth();
    GraphicsUtil.drawConfirmButton(g, buttonX - GraphicsUtil.getButtonWidth(), startY - offsetY - GraphicsUtil.getButtonHeight() - 5, "\u8D2D\u4E70");
    GraphicsUtil.drawReturnButton(g, buttonX, startY - offsetY, "\u8FD4\u56DE");

    // Border and message are painted last, so they are drawn over anything already reaching the
    // bottom of the screen.
    paintBorder(g, 0, ScreenSize.height, ScreenSize.width);
    paintMessage(g, 10, ScreenSize.height - this.borderImages[0].getHeight() + 20 - offsetY, 161, this.borderImages[0].getHeight() - 20);
  }

  /**
   * Draws the left corner at x (top-left anchor) and the right corner ending at x + totalWidth
   * (anchor 24, TOP | RIGHT). It then fills between them with image 2, laid from both ends inward.
   */
  private void paintBorder(Graphics g, int x, int y, int totalWidth)
  {
    g.drawImage(this.borderImages[0], x, y - this.borderImages[0].getHeight(), 20);
    g.drawImage(this.borderImages[1], x + totalWidth, y - this.borderImages[1].getHeight(), 24);
    // Each side draws ((x + totalWidth - 2 * cornerWidth) / tileWidth) - 1 tiles. With x 0, width
    // 240, corner 40 and tile 10, that is 15 per side, 150 px each, so the two runs overlap across
    // the 160 px gap.
    for (int i = 0; i < (x + totalWidth - 2 * this.borderImages[0].getWidth()) / this.borderImages[2].getWidth() - 1; i++) {
      g.drawImage(this.borderImages[2], x + this.borderImages[0].getWidth() + i * this.borderImages[2].getWidth(), y - this.borderImages[0].getHeight(), 20);

      g.drawImage(this.borderImages[2], x + totalWidth - this.borderImages[0].getWidth() - this.borderImages[2].getWidth() - i * this.borderImages[2].getWidth(), y - this.borderImages[0].getHeight(), 20);
    }
  }

  private void paintItemList(Graphics g, int x, int y)
  {
    // The highlight is drawn one rowHeight below y, matching the first row's offset in the loop
    // below.
    g.drawImage(this.selectImage, x, y + this.cursorRow * this.rowHeight + this.rowHeight, 20);

    g.setColor(0);

    for (int i = 0; i < this.visibleRows; i++) {
      int idx = this.scrollOffset + i;
      // Rows past the end of the list stay blank, so a list shorter than visibleRows paints only
      // its items.
      if ((this.itemNames.length != 0) && (idx < this.itemNames.length) && (this.itemNames[idx] != null)) {
        // i % visibleRows equals i here, since i never reaches visibleRows.
        g.drawImage(this.itemIcons[this.itemImageIndexes[idx]], x + 2, y + i % this.visibleRows * this.rowHeight + this.rowHeight - 5, 20);

        WordGameScreen.font.drawString(g, this.itemNames[idx], x + this.itemIcons[0].getWidth() + 2 + 10, y + i % this.visibleRows * this.rowHeight + this.rowHeight - 4, 20);

        // The price starts after the name, its x advanced by the name length times wideCharWidth,
        // and is prefixed with four spaces. The digit strip is split into ten equal glyph widths.
        GraphicsUtil.drawDigitString(g, this.digitsImage, x + this.itemIcons[0].getWidth() + 4 + 10 + this.itemNames[idx].length() * GraphicsUtil.wideCharWidth, y + i % this.visibleRows * this.rowHeight + this.rowHeight, this.digitsImage.getWidth() / 10, this.digitsImage.getHeight(), 0, "    " + this.itemCosts[idx]);

        GraphicsUtil.resetClip(g);
      }
    }
  }

  private void paintScrollBar(Graphics g, int x, int y) {
    // The track starts 30 px below the panel top. The up arrow is drawn bottom-anchored (36,
    // BOTTOM | LEFT) just above it, and the down arrow via TileDrawer just below it.
    y += 30;

    g.drawImage(this.arrowImage, x - this.arrowImage.getWidth() / 2, y - 2, 36);
    TileDrawer.draw(g, this.arrowImage, x - this.arrowImage.getWidth() / 2, y + this.slotImage.getHeight() + 2, 20, 3);

    // Anchor 17 is TOP | HCENTER, so x is the track's centre line.
    g.drawImage(this.slotImage, x, y, 17);
    // Passes the zero-based selection, the last index and the track height left over after the
    // thumb to GraphicsUtil.scaleValue, which gives the thumb's offset from the track top.
    int offset = GraphicsUtil.scaleValue(getSelectedIndex() - 1, this.itemNames.length - 1, this.slotImage.getHeight() - this.tileImage.getHeight());

    g.drawImage(this.tileImage, x, y + 1 + offset, 17);
  }

  private void paintGoldCount(Graphics g, int x, int y) {
    y -= 2;

    g.drawImage(this.goldIcon, x, y, 20);
    // Gold is drawn as digits to the right of the coin icon, with a 2 px gap.
    GraphicsUtil.drawDigitString(g, this.digitsImage, x + this.goldIcon.getWidth() + 2, y + 1, this.digitsImage.getWidth() / 10, this.digitsImage.getHeight(), 0, String.valueOf(GameState.getGold()));

    GraphicsUtil.resetClip(g);
  }

  private void paintMessage(Graphics g, int x, int y, int width, int maxHeight)
  {
    // A pending message replaces the owned count and description until the next key press clears
    // showingMessage. messageType 0 is set when gold is too low, 1 when GameState.addItem refuses
    // the item, and any other value leaves a single space.
    if (this.showingMessage) {
      String msg = " ";
      switch (this.messageType) {
      case 0:
        msg = "\u91D1\u94B1\u4E0D\u8DB3";
        break;
      case 1:
        msg = "\u7269\u54C1\u6570\u91CF\u6700\u5927";
      }

      g.setColor(0);
      // Centred on the screen (anchor 17) rather than placed at x.
      WordGameScreen.font.drawString(g, msg, ScreenSize.width / 2, y, 17);
    }
    else
    {
      g.setColor(0);
      // Shows how many of the selected item the player holds, as last read by refreshOwnedCount,
      // followed by the description wrapped within width and maxHeight.
      WordGameScreen.font.drawString(g, new StringBuffer().append("\u6240\u6301\u6570:").append(this.ownedCount).toString(), x, y, 20);

      if (this.itemDescription != null)
        GraphicsUtil.drawTextList(g, x, y + GraphicsUtil.lineHeight, width, maxHeight, (byte)20, 0, 0, this.itemDescription);
    }
  }

  // One-based index of the selected item, wrapping past the end of the list
  private int getSelectedIndex()
  {
    // For example, 5 items with scrollOffset 1 and cursorRow 2 give 4, so callers read itemIds[3].
    // With an empty list the result is 1, and itemIds[0] is still read because itemIds keeps its
    // length.
    int index = this.scrollOffset + this.cursorRow + 1;
    if (index > this.itemNames.length) index -= this.itemNames.length;
    return index;
  }

  /**
   * Counts the non-zero IDs, then fills the arrays from the first count entries of itemIds. The
   * list therefore lines up with itemIds only while any zero IDs sit at the end.
   */
  private void refreshItems()
  {
    int count = 0;
    this.itemNames = null;
    for (int i = 0; i < this.itemIds.length; i++) {
      if (this.itemIds[i] != 0) {
        count++;
      }
    }
    this.itemNames = new String[count];
    this.itemImageIndexes = new int[this.itemNames.length];
    this.itemCosts = new int[this.itemNames.length];
    for (int i = 0; i < this.itemNames.length; i++) {
      this.itemNames[i] = this.itemTable.getName(this.itemIds[i]);
      this.itemImageIndexes[i] = this.itemTable.getImageIndex(this.itemIds[i]);
      // Cost comes from the price column (6); for example, ID 1 costs 50 and ID 3 costs 200.
      this.itemCosts[i] = this.itemTable.getValue(this.itemIds[i], this.itemTable.priceColumn);
    }
  }

  private void refreshOwnedCount()
  {
    // Called after each purchase and each selection change, so the shown count follows both.
    this.ownedCount = GameState.getSlotCount(this.itemIds[(getSelectedIndex() - 1)]);
  }

  private void refreshDescription()
  {
    this.itemDescription = this.itemTable.getDescription(this.itemIds[(getSelectedIndex() - 1)]);
    refreshOwnedCount();
  }

  public void onKey(int key)
  {
    // Any key while a message is showing only dismisses it, so that key isn't also acted on.
    if (this.showingMessage) {
      this.showingMessage = false; return;
    }
    switch (key) {
    case 2:
    case 11:
      // While inItemList is false, up moves the list cursor. Otherwise it steps buttonIndex, or
      // actionIndex when inActionPanel is set, wrapping from below 0 to 1.
      if (!this.inItemList) {
        moveCursorUp();
      }
      else if (!this.inActionPanel) {
        this.buttonIndex = (byte)(this.buttonIndex - 1);
        if (this.buttonIndex < 0) this.buttonIndex = 1;
      } else if (this.inActionPanel) {
        this.actionIndex = (byte)(this.actionIndex - 1);
        if (this.actionIndex < 0) this.actionIndex = 1;
      }
      ;break;
    case 4:
    case 13:
      // Keys 4/13 and 6/14 only request a repaint.
      ScreenSize.repaintNeeded = true;

      break;
    case 18:
      // Setting no screen leaves the shop.
      ScreenManager.setScreen(null);

      break;
    case 5:
    case 17:
    case 20:
      // Buying checks gold against the selected item's cost. Gold is taken only after
      // GameState.addItem accepts one unit, so a refused item costs nothing and shows message 1,
      // while too little gold shows message 0.
      if (GameState.getGold() >= this.itemCosts[(getSelectedIndex() - 1)])
      {
        if (GameState.addItem(this.itemIds[(getSelectedIndex() - 1)], 1)) {
          GameState.addGold(-this.itemCosts[(getSelectedIndex() - 1)]);
          refreshOwnedCount();
        } else {
          this.showingMessage = true;
          this.messageType = 1;
        }
      }
      else {
        this.showingMessage = true;
        this.messageType = 0;
      }
      break;
    case 6:
    case 14:
      ScreenSize.repaintNeeded = true;
      break;
    case 8:
    case 12:
      if (!this.inItemList) {
        moveCursorDown();
      }
      else if (!this.inActionPanel) {
        this.buttonIndex = (byte)(this.buttonIndex + 1);
        if (this.buttonIndex > 1) this.buttonIndex = 0; 
      }
      else if (this.inActionPanel) {
        this.actionIndex = (byte)(this.actionIndex + 1);
        if (this.actionIndex > 1) this.actionIndex = 0;
      }
      break;
    }
  }

  public void paint(Graphics g)
  {
    paintPanel(g);
  }

  public void handlePointer(int x, int y)
  {
    // A tap on the left half acts as key 17 (buy), and one on the right half as key 18 (leave).
    if (x < ScreenSize.width >> 1)
      onKey(17);
    else
      onKey(18);
  }

  private void moveCursorDown()
  {
    // The index is captured before moving, so the description is reloaded only when the selection
    // actually changes.
    int oldIndex = getSelectedIndex() - 1;
    this.cursorRow += 1;
    if (this.cursorRow > this.itemNames.length - 1) {
      this.cursorRow = (this.itemNames.length - 1);
    }
    // Past the last visible row the cursor stays put and the list scrolls, with scrollOffset
    // capped so the last item lands on the cursor's row. For example, with 5 items and 3 visible
    // rows, cursorRow stays 2 and scrollOffset stops at 5 - 1 - 2 = 2, selecting item 5.
    if (this.cursorRow > this.visibleRows - 1) {
      this.cursorRow = (this.visibleRows - 1);
      this.scrollOffset += 1;

      if (this.scrollOffset > this.itemNames.length - 1 - this.cursorRow) {
        this.scrollOffset = (this.itemNames.length - 1 - this.cursorRow);
        if (this.itemNames.length == 0) this.scrollOffset = 0;
      }
    }
    // An empty list drives cursorRow to -1 above, and this restores 0.
    if (this.cursorRow < 0) this.cursorRow = 0;
    if (oldIndex != getSelectedIndex() - 1)
      refreshDescription();
  }

  private void moveCursorUp()
  {
    int oldIndex = getSelectedIndex() - 1;
    this.cursorRow -= 1;

    // At the top row the cursor stays and the list scrolls up, stopping at offset 0.
    if (this.cursorRow < 0) {
      this.cursorRow = 0;
      this.scrollOffset -= 1;
      if (this.scrollOffset < 0) this.scrollOffset = 0;
    }

    if (oldIndex != getSelectedIndex() - 1) {
      refreshDescription();
    }
  }

  Image arrowImage;
  private boolean inActionPanel;
  private final byte subFocus = 0;
  private final byte mainFocus = 1;
  private Image topBarImage;
  private boolean showingMessage;
  Image panelBackground;
  Image[] borderImages;
  private byte messageType;
  Image[] itemIcons;
  Image slotImage;
  Image goldIcon;
  Image digitsImage;
  private Image tileImage;
  Image shopImage;
  Image selectImage;
  ItemTable itemTable;
  private String[] itemNames;
  /**
   * Row pitch is one text line plus 5 px; it also divides the panel height into visibleRows.
   */
  private int rowHeight = GraphicsUtil.lineHeight + 5;
  private int visibleRows;

  /**
   * Index of the item on the first visible row.
   */
  private int scrollOffset = 0;
  /**
   * Row of the highlight within the visible window, from 0 to visibleRows - 1.
   */
  private int cursorRow = 0;

  private int[] itemCosts;

  private int ownedCount;

  private String itemDescription;

  private byte buttonIndex = 0;
  private byte actionIndex = 0;
  private int[] itemImageIndexes;
  /**
   * The shop's stock as ItemTable IDs; refreshItems and every purchase index this array.
   */
  int[] itemIds = new int[] { 1, 2, 3, 4, 5 };
  private boolean inItemList;
}
