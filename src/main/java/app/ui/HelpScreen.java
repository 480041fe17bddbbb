/*
 * Shows one of two fixed texts page by page, under a heading icon, with a return label and page
 * arrows. The constructor picks the text and heading image from its flag and resets the page index
 * kept in GraphicsUtil. onKey moves that shared index within 0 to pageCount - 1, and paint reads
 * both values to decide which arrows to draw. Taps are turned into key codes, so pointer and keys
 * share one path.
 */
package app.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import app.tilemap.GraphicsUtil;
import app.tilemap.TileDrawer;
import app.core.BaseScreen;
import app.core.ScreenManager;
import app.core.ScreenSize;

public class HelpScreen extends BaseScreen {

	String aboutText = "\n    运营商：\n    示例游戏公司版权所有\n    中国地区独家发行\n    www.game-publisher.example\n    客服电话：\n    000-00000000\n    客服邮箱：\n    service@game-publisher.example\n    内容提供\n    示例工作室",
			storyText = "游戏剧情:\n    主角悟灵儿,幼年起跟随菩提学道,得悉师兄乃齐天大圣孙悟空,便苦练道行,机缘巧合下与孙悟空一起大闹天宫,最后师兄为师妹挡下了所有的罪责,甘愿受罚,而悟灵儿则重回菩提座下,发誓再也不出道观,隐居山林。\n    时隔数年,山林间突然出现了很多对自己充满敌意的妖怪,为了寻求答案,悟灵儿不得不拿起自己的武器...\n\n游戏中按方向键或2846控制人物上下左右移动,中间键或5键是攻击。\n\n左软键打开菜单\n\n人物选项里可以查看到人物的体力值,武器和防具的经验。右软键返回。\n\n道具里面可以使用你已经获得的道具,左软键或5键使用,上,下或2,8选择道具,右软键返回。\n\n筋斗云选项可以选择召唤各种筋斗云,这有助于你的战斗哦~左软键召唤,右软键解除召唤,召唤出来的筋斗云会持续消耗你的法力,法力耗尽筋斗云就会飞走哦,不过法力只要人物站立不动就能回复。\n\n动作选项是替换你当前的动作,右边有1,2,3 三个方框和底下一排圆圈,右边三个方框是人物当前装备的动作,人物的出招将按照动作1,动作2,动作3的顺序出招,期间被敌人攻击或长时间没做攻击则会以动作1出招。\n\n系统选项里面可以选择保存游戏(游戏只保存当前等级,装备,道具以及当前关卡),查看游戏帮助,设置游戏音量,退出游戏选项,左软键或5键确定,右软键返回。\n\n方框和圆圈交汇的地方就是当前动作序列号上装备的动作,比如动作3目前装备的是二重击,你可以用上下软键或2,8键来选择要替换的动作序列,用左右键或4,6键来选择要装备的动作,最后按左软键确定就可以更改你的出招动作了。\n\n商店购买商品,上下软键选择道具,左软键购买,右软键退出~\n\n游戏中的得分就是金钱,得分可以从打怪掉落的钱袋中获得~,打怪还会掉落武器和防具的升级经验道具,到达一定经验后武器和防具就会升级,最高5级。";

	private Image pageArrow;

	Image helpImage;
	Image iconImage;

	String currentText;

	/**
	 * The flag selects storyText with the help heading when true, and aboutText with the about
	 * heading when false.
	 */
	public HelpScreen(boolean isHelp) {
		if (isHelp) {
			currentText = storyText;

			helpImage = GraphicsUtil.loadImage("/res/drawhelp/help.png"); // 帮助图标
		} else {
			currentText = aboutText;
			helpImage = GraphicsUtil.loadImage("/res/drawhelp/about.png"); // 关于图标
		}

		iconImage = GraphicsUtil.loadImage("/res/alluse/tg0.png"); // 标题图标

		pageArrow = GraphicsUtil.loadImage("/res/GameBegin/2.png"); // 箭头图标
		// pageIndex is static in GraphicsUtil, so without this reset the page left by an earlier
		// text screen would carry over.
		GraphicsUtil.pageIndex = 0;
	}

	public void onKey(int keycode) {
		switch (keycode) {
		case 4:
		case 13:
			// Codes 4 and 13 step back one page. At page 0 the index is clamped back to 0 and
			// repaintPending is left untouched, so only a real page change clears it.
			GraphicsUtil.pageIndex--;
			if (GraphicsUtil.pageIndex < 0) {
				GraphicsUtil.pageIndex = 0;
			} else {
				GraphicsUtil.repaintPending = false;
			}
			break;
		case 6:
		case 14:
			// Codes 6 and 14 step forward. For example, with pageCount 3, index 2 becomes 3 and is
			// clamped back to 2.
			GraphicsUtil.pageIndex++;
			if (GraphicsUtil.pageIndex > GraphicsUtil.pageCount - 1) {
				GraphicsUtil.pageIndex = GraphicsUtil.pageCount - 1;
			} else {
				GraphicsUtil.repaintPending = false;
			}
			break;
		case 5:
		case 17:
		case 18:
		case 20:
			// Any of these four codes closes the screen by passing null to ScreenManager.
			ScreenManager.setScreen(null);
		}

	}

	public void onKeyReleased(int keycode) {

		switch (keycode) {

		default:
			return;
		}

	}

	public void paint(Graphics g) {

		GraphicsUtil.drawBigBackground(g);
		g.drawImage(iconImage, 2, 2, Graphics.TOP | Graphics.LEFT);
		// The heading is centred on the icon. With a 40x30 icon, its centre lands at (22, 17).
		g.drawImage(helpImage, 2 + iconImage.getWidth() / 2, 2 + iconImage.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);// 画导航文字
		GraphicsUtil.resetClip(g);
		GraphicsUtil.drawTextList(g, 25, 40, ScreenSize.width - 25, ScreenSize.height - 70, (byte) 20, 0x972C10, 0xFFFFFF,
				currentText);
		GraphicsUtil.drawReturnButton(g, ScreenSize.width - 2, ScreenSize.height - 2, "返回");

		g.setColor(0xFFFFFF);
		// The forward arrow is drawn only while a later page exists. The back arrow below is drawn
		// only past page 0, bottom-right-anchored just left of centre.
		if (GraphicsUtil.pageIndex < GraphicsUtil.pageCount - 1)// 如果页面小于最大页面数
			TileDrawer.draw(g, pageArrow,
					ScreenSize.width / 2 + 6,
					ScreenSize.height - 2, 36, 1);
		if (GraphicsUtil.pageIndex > 0)// 不是第一页
			g.drawImage(pageArrow, ScreenSize.width / 2 - 5, ScreenSize.height - 2,
					Graphics.BOTTOM | Graphics.RIGHT);

	}

	public void handlePointer(int x, int y) {
		// Both halves map to codes that close the screen, so a tap anywhere exits. The shift
		// halves the width.
		if (x < (ScreenSize.width >> 1)) {
			onKey(17);
		} else {
			onKey(18);
		}
	}

}
