/*
 * Holds a fixed in-memory table of items as string rows and answers lookups by numeric item ID.
 * Every getter scans the rows in order from index 1, matching column 0 against the decimal form of
 * the ID. It returns one cell of the matching row, parsed to int where the getter returns int. An
 * ID of 0, or one with no matching row, yields that getter's fallback value instead. The
 * constructor only fills the byte column-index fields, which callers pass to getValue, and the
 * table itself is set up by its field initialiser.
 */
package app.ui;

public class ItemTable
{
  /**
   * Column indices are compile-time constants, so they narrow into the byte fields without a cast.
   * columnCount is set to 8, the length of the shortest rows (IDs 0 to 11).
   */
  public ItemTable() {
    this.hpColumn = 4;
    this.mpColumn = 5;
    this.priceColumn = 6;
    this.imageColumn = 7;
    this.effectColumn = 8;
    this.mpRestoreColumn = 9;
    this.levelColumn = 10;
    this.sellPriceColumn = 11;
    this.slotColumn = 12;
    this.sizeColumn = 13;
    this.columnCount = 8;
  }

  /**
   * Reads column 4 of the first row whose ID cell equals itemId. For example, getHpRestore(2)
   * finds the row with ID "2" and parses its "200" to 200. The in-loop check on the last row
   * returns the same 0 as the code after the loop.
   */
  public int getHpRestore(int itemId) { if (itemId == 0) {
      return 0;
    }
    // Row 0 (ID "0") is skipped, and it could not match anyway because ID 0 returns early.
    for (int row = 1; row < this.rows.length; row++) {
      if (this.rows[row][0].equals(String.valueOf(itemId)))
        return Integer.parseInt(this.rows[row][4]);
      if (row == this.rows.length - 1)
        return 0;
    }
    return 0;
  }

  /**
   * Returns column 1 as an int, or -1 for ID 0 or an unknown ID; for example, ID 4 gives 3 and ID
   * 9 gives 0.
   */
  public int getImageIndex(int itemId) {
    if (itemId == 0) {
      return -1;
    }
    for (int row = 1; row < this.rows.length; row++) {
      if (this.rows[row][0].equals(String.valueOf(itemId)))
        return Integer.parseInt(this.rows[row][1]);
      if (row == this.rows.length - 1)
        return -1;
    }
    return -1;
  }

  /**
   * Returns column 2 as stored. ID 0 and unknown IDs get the same fallback string, so a caller
   * can't tell a missing row from ID 0 by its name.
   */
  public String getName(int itemId) {
    if (itemId == 0) {
      return "无";
    }
    for (int row = 1; row < this.rows.length; row++) {
      if (this.rows[row][0].equals(String.valueOf(itemId)))
        return this.rows[row][2];
      if (row == this.rows.length - 1)
        return "无";
    }
    return "无";
  }

  /**
   * Same scan as getHpRestore but reads column 5; for example, ID 5 returns 100.
   */
  public int getMpRestore(int itemId) {
    if (itemId == 0) {
      return 0;
    }
    for (int row = 1; row < this.rows.length; row++) {
      if (this.rows[row][0].equals(String.valueOf(itemId)))
        return Integer.parseInt(this.rows[row][5]);
      if (row == this.rows.length - 1)
        return 0;
    }
    return 0;
  }

  /**
   * Returns column 3 as stored, so line breaks embedded in it (as in IDs 1 to 5) reach the caller.
   * IDs 1000 to 1002 hold an empty description, the same value returned for ID 0 or an unknown ID.
   */
  public String getDescription(int itemId) {
    if (itemId == 0) {
      return "";
    }
    for (int row = 1; row < this.rows.length; row++) {
      if (this.rows[row][0].equals(String.valueOf(itemId)))
        return this.rows[row][3];
      if (row == this.rows.length - 1)
        return "";
    }
    return "";
  }

  /**
   * Parses any column of the matched row, and the column must lie within that row's length.
   * Lengths vary: 8 cells for IDs 0 to 11, 14 for IDs 100 to 404 and 9 for the rest, and a column
   * past the end throws ArrayIndexOutOfBoundsException. Columns 2 and 3 hold text and would fail
   * Integer.parseInt. For example, getValue(101, priceColumn) reads column 6 and returns 500.
   */
  public int getValue(int itemId, int column) {
    if (itemId == 0) {
      return 0;
    }
    for (int row = 1; row < this.rows.length; row++) {
      if (this.rows[row][0].equals(String.valueOf(itemId)))
        return Integer.parseInt(this.rows[row][column]);
      if (row == this.rows.length - 1)
        return 0;
    }
    return 0;
  }

  /**
   * Each row starts with the ID, image index, name and description, followed by numeric cells.
   * Rows are not sorted by ID, which the linear lookups don't need, and with a duplicate ID the
   * first row would win.
   */
  String[][] rows = { 
    { "0", "-1", "金钱", "为了生存下去的必需品", "0", "0", "1", "1" }, 
    { "1", "0", "烤串", "回复生命\n+50", "50", "0", "50", "5" }, 
    { "2", "1", "馒头", "回复生命\n+200", "200", "0", "100", "10" }, 
    { "3", "2", "甘露", "回复生命\n+500", "500", "0", "200", "20" }, 
    { "4", "3", "灵草", "回复法力\n+50", "0", "50", "100", "10" }, 
    { "5", "4", "圣露", "回复法力\n+100", "0", "100", "200", "20" }, 
    { "6", "0", "小还丹", "回复法力+100", "0", "100", "100", "10" }, 
    { "7", "0", "小金丹", "回复法力+200", "0", "200", "200", "20" }, 
    { "8", "0", "大金丹", "回复法力+500", "0", "500", "500", "50" }, 
    { "9", "0", "天地叶", "复活阵亡的宠物同时生命法力全满", "9999", "9999", "1000", "100" }, 
    { "10", "0", "烤鸡", "生命全满", "5000", "0", "1000", "100" }, 
    { "11", "0", "大还丹", "法力全满", "0", "5000", "1000", "100" }, 
    { "100", "3", "新手剑", "力量+1,等级限制:无", "0", "0", "100", "10", "1", "0", "0", "0", "0", "0" }, 
    { "101", "3", "短剑", "力量+5,等级限制:5", "0", "0", "500", "50", "5", "0", "0", "0", "0", "5" }, 
    { "102", "3", "猎刀", "力量+15,等级限制:10", "0", "0", "1000", "100", "15", "0", "0", "0", "0", "10" }, 
    { "103", "3", "锯齿剑", "力量+30,等级限制:15", "0", "0", "3000", "300", "30", "0", "0", "0", "0", "15" }, 
    { "104", "3", "蛇形剑", "力量+45,等级限制:20", "0", "0", "7000", "700", "45", "0", "0", "0", "0", "20" }, 
    { "200", "4", "新手盾", "体质+1,等级限制:无", "0", "0", "150", "10", "0", "1", "0", "0", "0", "0" }, 
    { "201", "4", "铁盾", "体质+3,等级限制:5", "0", "0", "550", "55", "0", "3", "0", "0", "0", "5" }, 
    { "202", "4", "精铁盾", "体质+8,等级限制:10", "0", "0", "1100", "110", "0", "8", "0", "0", "0", "10" }, 
    { "203", "4", "钢盾", "体质+15,等级限制:15", "0", "0", "3200", "320", "0", "15", "0", "0", "0", "15" }, 
    { "204", "4", "精钢盔", "体质+23,等级限制:20", "0", "0", "7500", "750", "0", "23", "0", "0", "0", "20" }, 
    { "300", "5", "新手服", "耐力+1,智力+1,等级限制:无", "0", "0", "200", "20", "0", "0", "0", "1", "1", "0" }, 
    { "301", "5", "旅服", "耐力+5,智力+3,等级限制:5", "0", "0", "700", "70", "0", "0", "0", "5", "3", "5" }, 
    { "302", "5", "轻便服", "耐力+10,智力+8,等级限制:10", "0", "0", "1300", "130", "0", "0", "0", "10", "8", "10" }, 
    { "303", "5", "格斗服", "耐力+17,智力+15,等级限制:15", "0", "0", "3400", "340", "0", "0", "0", "17", "15", "15" }, 
    { "304", "5", "厚皮甲", "耐力+25,智力+23,等级限制:20", "0", "0", "8000", "800", "0", "0", "0", "25", "23", "20" }, 
    { "400", "5", "新手鞋", "敏捷+1,等级限制:无", "0", "0", "150", "15", "0", "0", "1", "0", "0", "0" }, 
    { "401", "5", "步鞋", "敏捷+5,等级限制:5", "0", "0", "550", "55", "0", "0", "5", "0", "0", "5" }, 
    { "402", "5", "轻便鞋", "敏捷+15,等级限制:10", "0", "0", "1100", "110", "0", "0", "15", "0", "0", "10" }, 
    { "403", "5", "骑士鞋", "敏捷+30,等级限制:15", "0", "0", "3200", "320", "0", "0", "30", "0", "0", "15" }, 
    { "404", "5", "重甲靴", "敏捷+45,等级限制:20", "0", "0", "7500", "750", "0", "0", "45", "0", "0", "20" }, 
    { "1000", "7", "消灭野狼", "", "0", "0", "4000", "40", "3" }, 
    { "1001", "7", "消灭肌肉男", "", "0", "0", "4000", "40", "3" }, 
    { "1002", "7", "获得碎片", "", "0", "0", "4000", "40", "3" }, 
    { "600", "6", "生铁", "生铁坚硬,耐磨,铸造性好,但生铁脆,不能锻压.", "0", "0", "200", "20", "50" }, 
    { "601", "6", "铁块", "一种很重的可锻的铁，银白色,但在潮湿空气中容易生锈.", "0", "0", "800", "80", "100" }, 
    { "602", "6", "天钢", "当外力消除之后可恢复其原有形状,极富弹性的一种材料.", "0", "0", "1500", "150", "300" }, 
    { "603", "6", "青钢", "硬度大,可塑性强,色泽光亮,非常适用于铸造各种兵器.", "0", "0", "3000", "300", "500" }, 
    { "604", "6", "麻钢", "不可侵犯的坚硬物质.", "0", "0", "7500", "750", "800" }, 
    { "700", "6", "天晶", "有提高锻造力之功效.", "0", "0", "10000", "1000", "5" } };

  /**
   * Set to 4 in the constructor; getHpRestore reads that same column directly.
   */
  public byte hpColumn;

  public byte mpColumn;

  public byte effectColumn;

  /**
   * Column 6, which ShopScreen passes to getValue as each item's cost.
   */
  public byte priceColumn;

  public byte sellPriceColumn;

  public byte levelColumn;

  public byte slotColumn;

  public byte sizeColumn;

  public int columnCount;
  public byte imageColumn;
  public byte mpRestoreColumn;
}
