/*
 * Shows a full-screen confirmation with two corner labels and reacts only to key codes 17 and 18.
 * Type 0 is a one-page prompt that either calls setScreen(null) or opens the url and quits. Type 1
 * first asks for exit, then on a second page offers the url or a plain quit, with step tracking
 * which page is shown.
 */
package screens;

import app.core.BaseScreen;
import app.core.ScreenManager;
import app.core.ScreenSize;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;

import main.MainMIDlet;

public class ExitConfirmScreen extends BaseScreen {
    private int type;
    private String url;
    private byte step;
    private String[] items;
    private String[] exitItems;
    private String[] visitItems;
    private String[] moreItems;

    public ExitConfirmScreen(int type) {
        moreItems = new String[]{"更多精彩游戏", "尽在游戏频道","wap.games.example"};
        visitItems = new String[]{"你确定访问游戏频道", "并退出游戏吗？"};
        exitItems = new String[]{"确认退出"};
        this.url = "http://games.example";

        // items is assigned only for type 0 or 1, and paint's first page draws from it.
        this.type = type;
        if (type == 0) {
            items = visitItems;
        } else if (type == 1) {
            items = exitItems;
        }
    }

    /**
     * Same setup as the one-argument constructor, plus the page to start on.
     */
    public ExitConfirmScreen(int type, int startStep) {
        moreItems = new String[]{"更多精彩游戏", "尽在游戏频道","wap.games.example"};
        visitItems = new String[]{"你确定访问游戏频道", "并退出游戏吗？"};
        exitItems = new String[]{"确认退出"};
        this.url = "http://games.example";

        this.type = type;
        if (type == 0) {
            items = visitItems;
        } else if (type == 1) {
            items = exitItems;
        }
        this.step = (byte) startStep;
    }

    public void onKey(int key) {
        if (type == 0) {
            switch (key) {
                default:
                    break;
                case 17:
                    ScreenManager.setScreen(null);
                    break;
                case 18:
                    // The url request is attempted and a ConnectionNotFoundException is swallowed,
                    // so notifyDestroyed runs either way.
                    try {
                        MainMIDlet.midlet.platformRequest(url);
                    } catch (ConnectionNotFoundException e) {
                    }
                    MainMIDlet.midlet.notifyDestroyed();
                    break;
            }
        } else if (type == 1) {
            switch (key) {
                default:
                    break;
                // On the second page, key 17 opens the url before quitting, matching the label
                // drawn bottom left there.
                case 17:
                    if (step == 0) {
                        ScreenManager.setScreen(null);
                    } else if (step == 1) {
                        try {
                            MainMIDlet.midlet.platformRequest(url);
                        } catch (ConnectionNotFoundException e) {
                        }
                        MainMIDlet.midlet.notifyDestroyed();
                    }
                    break;
                case 18:
                    // On the first page, 18 moves to the second page instead of quitting; on the
                    // second page, it quits without opening the url.
                    if (step == 0) {
                        step = 1;
                    } else if (step == 1) {
                        MainMIDlet.midlet.notifyDestroyed();
                    }
                    break;
            }
        }
    }

    /**
     * step selects the page; any other value draws nothing.
     */
    public void paint(Graphics g) {
        switch (step) {
            default:
                break;
            case 0:
                g.setColor(0);
                g.fillRect(0, 0, ScreenSize.width, ScreenSize.height);
                g.setColor(0xFFFFFF);

                for (byte i = 0; i < items.length; i++) {
                    // Lines are bottom-anchored 24 pixels apart, starting 24 above centre; with
                    // height 320, the two lines of the type 0 prompt end at 136 and 160.
                    g.drawString(items[i], ScreenSize.width >> 1, (ScreenSize.height >> 1) - 24 + i * 24, Graphics.HCENTER | Graphics.BOTTOM);
                }

                g.drawString("返回", 0, ScreenSize.height, Graphics.LEFT | Graphics.BOTTOM);
                g.drawString("确认", ScreenSize.width, ScreenSize.height, Graphics.RIGHT | Graphics.BOTTOM);
                break;
            case 1:
                g.setColor(0);
                g.fillRect(0, 0, ScreenSize.width, ScreenSize.height);
                g.setColor(0xFFFFFF);

                for (byte i = 0; i < moreItems.length; i++) {
                    // Second-page lines are top-anchored from 36 above centre: 124, 148 and 172
                    // for height 320.
                    g.drawString(moreItems[i], ScreenSize.width >> 1, (ScreenSize.height >> 1) - 36 + i * 24, Graphics.TOP | Graphics.HCENTER);
                }

                g.drawString("确认", 0, ScreenSize.height, Graphics.LEFT | Graphics.BOTTOM);
                g.drawString("退出", ScreenSize.width, ScreenSize.height, Graphics.RIGHT | Graphics.BOTTOM);
                break;
        }
    }
}
