package exterior;

import com.qrj.tool.Util;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The start: creates the GameCanvas once, shows it and starts its frame loop.
 */
public class GameMIDlet extends MIDlet
{

    protected void startApp()
    {
        // startApp can run again after a pause. The canvas and its thread are made only once.
        if(canvas != null)
            return;
        canvas = new GameCanvas(this);
        Display.getDisplay(this).setCurrent(canvas);
        canvas.start();
    }

    protected void pauseApp()
    {
    }

    protected void destroyApp(boolean unconditional)
    {
        // Closes the music and sound players.
        Util.shutdown();
    }

    GameCanvas canvas;
}
