/*
 * submitBeans overwrites one static total, shared by every instance, which getBeans, loadBeans and
 * paint read back unchanged.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the game platform SDK's bean page, which cannot be had. The bean calls keep the
 * total in memory; the page shows it, and any key returns to the game through GameStarter.
 */
public class GameCanvas extends Canvas {
    private static int beans = 0;

    public GameCanvas(MIDlet midlet) {
        setFullScreenMode(true);
    }

    /** The platform's layout mode; this page has only one. */
    public static void setMode(int mode, int type) {
    }

    public static int getBeans() {
        return beans;
    }

    public static void submitBeans(int total) {
        beans = total;
    }

    public static int loadBeans() {
        return beans;
    }

    protected void paint(Graphics g) {
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(0);
        g.drawString("游戏豆子:" + beans, getWidth() >> 1, getHeight() >> 1, Graphics.TOP | Graphics.HCENTER);
        g.drawString("按任意键返回游戏", getWidth() >> 1, (getHeight() >> 1) + 20, Graphics.TOP | Graphics.HCENTER);
    }

    protected void keyPressed(int keyCode) {
        GameStarter.display.setCurrent(GameStarter.game);
    }
}
