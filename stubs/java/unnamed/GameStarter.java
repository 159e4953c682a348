/*
 * show() needs an earlier constructor call to set the static display.
 */
package unnamed;

import javax.microedition.lcdui.Display;

/**
 * Stand-in for the game platform SDK's starter, which cannot be had. It keeps the display, the
 * bean page and the game's canvas, so show() puts the bean page up and a key there puts the game
 * back.
 */
public class GameStarter {
    static Display display;
    static GameCanvas beanPage;
    static GameCanvas2 game;

    public GameStarter(Display display, GameCanvas beanPage, GameCanvas2 game) {
        GameStarter.display = display;
        GameStarter.beanPage = beanPage;
        GameStarter.game = game;
    }

    public static void show() {
        display.setCurrent(beanPage);
    }
}
