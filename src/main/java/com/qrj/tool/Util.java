/*
 * Keeps the process-wide state that scenes share in static fields. The record array round-trips
 * through the single record of the store named "record". Images are cached by id until freeCache.
 * Each sound id keeps one prefetched Player that is rewound on every play, while music holds at
 * most one Player, closed whenever it is replaced. shutdown closes all of them.
 */
package com.qrj.tool;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

/**
 * Static services shared by the scenes: the saved record, random numbers, images kept in a cache,
 * music and sound effects, and outlined text. Images by id are /img/id.png, image files /name.png,
 * music /music/id.wav and sounds /sound/id.wav. Where no Player can be made, as on a phone without
 * an audio device, that sound is skipped.
 */
public class Util
{

    public static void loadRecord()
    {
        try
        {
            RecordStore store = RecordStore.openRecordStore("record", true);
            // A new or empty store is left alone, so record keeps its current values, which are
            // zeros at start.
            if(store.getNumRecords() > 0)
            {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                // A record holding fewer ints than record.length ends in an EOFException, logged
                // below, with the earlier entries already filled.
                for(int i = 0; i < record.length; i++)
                    record[i] = in.readInt();

            }
            store.closeRecordStore();
        }
        catch(Exception e)
        {
            System.err.println("loadRecord: " + e);
        }
    }

    public static void saveRecord()
    {
        try
        {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            // Each int takes 4 bytes, so the single entry of record makes a 4-byte record.
            for(int i = 0; i < record.length; i++)
                out.writeInt(record[i]);

            byte data[] = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore("record", true);
            // Record 1 is overwritten once it exists, so the store never grows past one record.
            if(store.getNumRecords() > 0)
                store.setRecord(1, data, 0, data.length);
            else
                store.addRecord(data, 0, data.length);
            store.closeRecordStore();
        }
        catch(Exception e)
        {
            System.err.println("saveRecord: " + e);
        }
    }

    /**
     * Random.nextInt() % n, so the result lies between -n and n; callers take Math.abs.
     */
    public static int random(int n)
    {
        // For example, n = 3 and nextInt() = -7 give -1, and Math.abs makes it 1. n = 0 throws
        // ArithmeticException.
        return rand.nextInt() % n;
    }

    public static Image loadImage(int id)
    {
        Integer key = new Integer(id);
        Image image = (Image)images.get(key);
        if(image == null)
        {
            // A failed load throws before put, so nothing is cached for that id and a later call
            // tries again.
            image = loadImageFile("img/" + id);
            images.put(key, image);
        }
        return image;
    }

    public static Image loadImageFile(String name)
    {
        try
        {
            // A missing resource yields a null stream, which createImage rejects; that failure is
            // wrapped like any other.
            return Image.createImage(Util.class.getResourceAsStream("/" + name + ".png"));
        }
        catch(Exception e)
        {
            throw new RuntimeException("image " + name + ": " + e);
        }
    }

    public static boolean exists(String name)
    {
        // The name is used as given, with no .png added, unlike loadImageFile.
        InputStream in = Util.class.getResourceAsStream("/" + name);
        if(in == null)
            return false;
        try
        {
            in.close();
        }
        catch(Exception e) { }
        return true;
    }

    public static void freeCache()
    {
        images.clear();
    }

    /**
     * Replaces the music playing. loops -1 plays it for ever. Nothing plays while soundOn is false.
     */
    public static void playMusic(int id, int loops)
    {
        // Stopping before the soundOn check means a call with sound off still silences the old
        // music.
        stopMusic();
        if(!soundOn)
            return;
        // createPlayer may return null; start skips it and music stays null, which stopMusic
        // accepts.
        music = createPlayer("/music/" + id + ".wav");
        start(music, loops);
    }

    public static void stopMusic()
    {
        if(music != null)
            music.close();
        music = null;
    }

    public static void loadSound(int id)
    {
        Integer key = new Integer(id);
        // A player that could not be made is not stored, so each later play tries to make it
        // again.
        if(sounds.get(key) == null)
        {
            Player player = createPlayer("/sound/" + id + ".wav");
            if(player != null)
                sounds.put(key, player);
        }
    }

    public static void playEffect(int id, int loops)
    {
        if(!soundOn)
            return;
        loadSound(id);
        Player player = (Player)sounds.get(new Integer(id));
        if(player == null)
            return;
        try
        {
            // Rewinding makes a repeat start from the beginning instead of resuming; a failure
            // here is ignored and start still runs.
            player.stop();
            player.setMediaTime(0);
        }
        catch(Exception e) { }
        start(player, loops);
    }

    public static void playSound(int id)
    {
        playEffect(id, 1);
    }

    public static void shutdown()
    {
        stopMusic();
        // The players are closed before clear, so a later loadSound makes fresh ones.
        for(Enumeration e = sounds.elements(); e.hasMoreElements();)
            ((Player)e.nextElement()).close();

        sounds.clear();
    }

    public static void drawOutlinedString(Graphics g, int color, int outlineColor, String s, int x, int y, int anchor)
    {
        // Four copies shifted one pixel each way form the outline under the main text, and g is
        // left in color.
        g.setColor(outlineColor);
        g.drawString(s, x - 1, y, anchor);
        g.drawString(s, x + 1, y, anchor);
        g.drawString(s, x, y - 1, anchor);
        g.drawString(s, x, y + 1, anchor);
        g.setColor(color);
        g.drawString(s, x, y, anchor);
    }

    static Player createPlayer(String name)
    {
        try
        {
            // prefetch gets the player ready ahead of time so start is quick; catching Throwable
            // turns a missing resource or media error into null.
            Player player = Manager.createPlayer(Util.class.getResourceAsStream(name), "audio/x-wav");
            player.prefetch();
            return player;
        }
        catch(Throwable e)
        {
            return null;
        }
    }

    static void start(Player player, int loops)
    {
        if(player == null)
            return;
        try
        {
            // A loop count of 0 is refused by setLoopCount; the catch then skips the sound.
            player.setLoopCount(loops);
            player.start();
        }
        catch(Throwable e) { }
    }

    /**
     * Checked only when a sound starts, so clearing it does not stop sounds already playing.
     */
    public static boolean soundOn = true;
    /**
     * record[0] is the story chapter to resume.
     */
    public static int record[] = new int[1];
    static Random rand = new Random();
    static Hashtable images = new Hashtable();
    static Hashtable sounds = new Hashtable();
    static Player music;
}
