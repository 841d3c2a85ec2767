package com.qrj.script;

import java.io.InputStream;
import java.util.Vector;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;

/**
 * Plays a script one command a frame through the handler. A script is a UTF-8 XML resource with
 * one element for each command, its arguments in order:
 * <pre>&lt;script&gt;&lt;c id="3"&gt;&lt;a&gt;0&lt;/a&gt;&lt;a&gt;text&lt;/a&gt;&lt;/c&gt;&lt;/script&gt;</pre>
 */
public class ScriptEngine
{
    public static void setHandler(CommandHandler h)
    {
        handler = h;
    }

    /**
     * Reads the resource of that name from the class path root and starts at its first command.
     * A script that cannot be read is reported on stderr and leaves the engine stopped.
     */
    public static void load(String name)
    {
        // Stopping first means a failed load leaves the engine stopped, so update never reads the
        // null commands.
        stop();
        try
        {
            InputStream in = ScriptEngine.class.getResourceAsStream("/" + name);
            if(in == null)
                throw new Exception("not found");
            KXmlParser parser = new KXmlParser();
            parser.setInput(in, "UTF-8");
            Vector list = new Vector();
            Vector args = new Vector();
            int id = 0;
            for(int type = parser.next(); type != XmlPullParser.END_DOCUMENT; type = parser.next())
            {
                if(type == XmlPullParser.START_TAG && "c".equals(parser.getName()))
                {
                    // A c without an id, or with an id that is not a number, fails the whole load.
                    id = Integer.parseInt(parser.getAttributeValue(null, "id").trim());
                    // Arguments are gathered anew for each command, so an a outside any c is
                    // dropped here.
                    args.removeAllElements();
                } else
                if(type == XmlPullParser.START_TAG && "a".equals(parser.getName()))
                {
                    // nextText reads up to the closing a tag, so an argument holds text only.
                    args.addElement(parser.nextText());
                } else
                if(type == XmlPullParser.END_TAG && "c".equals(parser.getName()))
                {
                    // The arguments are copied out because args is reused for the next command.
                    String a[] = new String[args.size()];
                    args.copyInto(a);
                    list.addElement(new ScriptCommand(id, a));
                }
            }
            in.close();
            commands = new ScriptCommand[list.size()];
            list.copyInto(commands);
        }
        catch(Exception e)
        {
            System.err.println("script " + name + ": " + e);
            commands = null;
            return;
        }
        next = 0;
        // An empty script loads but does not run.
        running = commands.length > 0;
    }

    /**
     * Hands the next command to the handler unless the engine is waiting or stopped. The counter
     * moves on before the command runs, so a jump or a load inside it picks the next command. The
     * engine stops when no command is left.
     */
    public static void update()
    {
        if(!running || waiting)
            return;
        // The counter moves on before execute, so a jump made by the handler replaces the move to
        // the next command.
        ScriptCommand command = commands[next++];
        if(handler != null)
            handler.execute(command);
        // This runs after the handler, so a jump out of range ends the script here. If the handler
        // has already stopped the engine, it is left stopped.
        if(running && (next < 0 || next >= commands.length))
            stop();
    }

    /**
     * While waiting, update does nothing. stop clears the flag too.
     */
    public static void setWaiting(boolean wait)
    {
        waiting = wait;
    }

    /**
     * The next command is number n, counted from 0, of the script loaded now.
     */
    public static void jump(int n)
    {
        // n is checked only at the end of update.
        next = n;
    }

    public static void stop()
    {
        running = false;
        waiting = false;
    }

    public static CommandHandler handler;
    /**
     * The script loaded now, and the number of its next command.
     */
    static ScriptCommand commands[];
    static int next;
    static boolean running;
    static boolean waiting;
}
