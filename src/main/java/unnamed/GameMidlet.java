/*
 * Application entry point: the constructor keeps the running instance in a static field, startApp
 * creates one GameCanvas2 on first start and shows it on every start, and quitApp ends the
 * application through that stored instance.
 */
package unnamed;

import com.cv.sms.SmsFeeApi;

import javax.microedition.lcdui.Display;

public class GameMidlet extends SmsFeeApi
{
    public static GameMidlet instance = null;

    public GameMidlet()
    {
        try
        {
            instance = this;
            System.out.println("GameMidlet ini finished!");
        }
        catch (Exception ex)
        {
            System.out.println("GameMidlet err?" + ex);
        }
    }

    public void startApp()
    {
        try
        {
            if (GameMidlet.display == null)
                GameMidlet.display = Display.getDisplay(this);
            // mainScreen is static and built only once, so a restart after pauseApp shows the same
            // canvas with its state.
            if(mainScreen==null){
            	mainScreen = new GameCanvas2(this);
            }
            Display.getDisplay(this).setCurrent(mainScreen);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public void pauseApp()
    {
    }

    public void destroyApp(boolean unconditional)
    {
    }

    public static void quitApp()
    {
        try
        {
            // If no instance was ever constructed, the exception raised here is caught and only
            // printed.
            GameMidlet.instance.destroyApp(true);
            GameMidlet.instance.notifyDestroyed();
            System.gc();
        }
        catch (Exception ex)
        {
            System.out.println("quitApp err:" + ex);
        }
    }

    public static GameCanvas gameCanvas = null;
    public static GameCanvas2 mainScreen;
    public static Display display = null;
}
