/*
 * Plain data holder for one sprite, with no methods; frameTimers starts as four zeroed ints, and
 * every other field keeps its Java default until a caller sets it.
 */
package app.ui;

/**
 * SpriteState - 精灵状态数据
 */
public class SpriteState {
	public boolean isVisible;
	public boolean isFlipped;
	public boolean isSelected;
	boolean isLoading;
	public int x;
	public int y;
	public int homeY;
	public boolean frame;
	public int radius;
	int[] frameTimers = new int[4];
	public int width;
	public int height;
	public int scale;
	public int angle;
	int offsetX;
	public int speedX;
	public int speedY;
	public int offsetY;
	public int hitRadius;
	public int alpha;
	public boolean isActive;
	int screenX;
	int screenY;
}
