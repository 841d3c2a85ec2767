package exterior;

import com.qrj.tool.Scene;
import game.GameScreen;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * The one full-screen Canvas of the program. Scenes draw into an off-screen buffer, graphics, and
 * get onKey once a frame; the loop runs about ten frames a second. Scene 1 is MainMenu, kept for the
 * run; 2 is GameScreen, made anew for each table, so that nothing of a left table (an open bid
 * menu, a selection) carries over; 3 ends the program.
 */
public class GameCanvas extends Canvas
    implements Runnable
{
    public GameCanvas(MIDlet midlet)
    {
        this.midlet = midlet;
        instance = this;
        // Full screen is set before the size is read, so the buffer covers the whole screen.
        setFullScreenMode(true);
        screenWidth = getWidth();
        screenHeight = getHeight();
        buffer = Image.createImage(screenWidth, screenHeight);
        graphics = buffer.getGraphics();
        // The scenes read the size when they are created, so they come after it.
        menu = new MainMenu();
        // The menu is entered on the first frame, not here.
        nextScene = 1;
    }

    public static GameCanvas getInstance()
    {
        return instance;
    }

    /**
     * Fills the off-screen buffer, not the display.
     */
    public static void fillScreen(int rgb)
    {
        graphics.setColor(rgb);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
    }

    /**
     * Takes effect at the start of the next frame. 0 means no change.
     */
    public void setNextScene(int next)
    {
        nextScene = next;
    }

    public void start()
    {
        running = true;
        new Thread(this).start();
    }

    public void run()
    {
        while(running)
        {
            long start = System.currentTimeMillis();
            frame();
            // Sleeps out the rest of 100 ms. A frame that runs long starts the next one at once.
            long rest = 100 - (System.currentTimeMillis() - start);
            if(rest > 0)
                try
                {
                    Thread.sleep(rest);
                }
                catch(InterruptedException e) { }
        }
    }

    /**
     * One frame: a scene change asked for since the last one, then the scene's onKey with the key
     * held now and the action of a key pressed since the last frame, then the buffer is shown.
     */
    void frame()
    {
        if(nextScene != 0)
        {
            int next = nextScene;
            // Cleared before close and onEnter, so a scene asked for by them waits for the next
            // frame.
            nextScene = 0;
            if(scene != null)
                scene.close();
            if(next == 3)
            {
                running = false;
                midlet.notifyDestroyed();
                // No onKey and no repaint once the program ends.
                return;
            }
            // Any value other than 1 or 3 makes a new GameScreen.
            scene = next == 1 ? menu : new GameScreen();
            scene.onEnter();
        }
        int action = 0;
        int key = pressedKey;
        // Taken and cleared together, so a press counts in one frame only. Of several presses
        // between frames, only the last is kept.
        pressedKey = 0;
        // The soft keys pass through as their key codes instead of being mapped by getGameAction.
        if(key == -6 || key == -7)
            action = key;
        else
        if(key != 0)
            action = getGameAction(key);
        scene.onKey(heldKey, action);
        repaint();
        // Waits for paint, so the next frame does not draw into the buffer while it is being
        // shown.
        serviceRepaints();
    }

    protected void paint(Graphics g)
    {
        g.drawImage(buffer, 0, 0, 0);
    }

    protected void keyPressed(int keyCode)
    {
        heldKey = keyCode;
        pressedKey = keyCode;
    }

    protected void keyReleased(int keyCode)
    {
        // Any release clears the held key, even if another key is still down.
        heldKey = 0;
    }

    protected void hideNotify()
    {
        if(scene != null)
            scene.onHide();
    }

    public static Graphics graphics;
    public static int screenWidth;
    public static int screenHeight;
    static GameCanvas instance;
    MIDlet midlet;
    Image buffer;
    MainMenu menu;
    Scene scene;
    int nextScene;
    boolean running;
    int heldKey;
    int pressedKey;
}
