package com.qrj.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class TextBoxTest
{
    @BeforeClass
    public static void start() throws Exception
    {
        exterior.Device.start();
        font = Font.getDefaultFont();
        w = font.charWidth('W');
        h = font.getHeight();
    }

    /** Two W fit a line and two lines the box: WW, WW, W ('|'), W make two pages. */
    @Test
    public void wrapsByWidthAndBreaksIntoPages()
    {
        // 2w + 6 + w/2, less padding 3 on each side, leaves room for two W but not three; 2h + 2 +
        // h/2, less 1 above and below, leaves room for two lines.
        TextBox box = new TextBox(0, 0, 2 * w + 6 + w / 2, 2 * h + 2 + h / 2);
        box.setPadding(3, 1);
        box.setText("WWWWW|W", font);
        assertEquals(4, box.getLineCount());
        assertEquals(2, box.getPageCount());
        Image image = Image.createImage(3 * w + 6, 3 * h + 2);
        // The third argument counts the characters shown, and the result is true once the page is
        // drawn in full; page 0 holds 4 characters, so 3 leaves it unfinished.
        assertFalse(box.drawPage(image.getGraphics(), 0, 3));
        // Cells read from the inner corner (3, 1): WW on the first line, one W on the second, the
        // third line empty.
        assertEquals("##.|#..|...", cells(image, 3, 1));
        assertTrue(box.drawPage(image.getGraphics(), 0, 4));
        assertFalse(box.drawPage(image.getGraphics(), 1, 1));
        assertTrue(box.drawPage(image.getGraphics(), 1, 2));
        image = Image.createImage(3 * w + 6, 3 * h + 2);
        // Page 1 shows its two W, one on each line.
        box.draw(image.getGraphics(), 2);
        assertEquals("#..|#..|...", cells(image, 3, 1));
    }

    /** A code is not shown, takes no width and no count, and switches the colour. */
    @Test
    public void colourCodesSwitchTheColour()
    {
        TextBox box = new TextBox(0, 0, 2 * w, h);
        // The code takes no width, so W, the code and W fit on one line of a box 2w wide.
        box.setText("W{ff0000}W", font);
        assertEquals(1, box.getLineCount());
        Image image = Image.createImage(3 * w, h);
        Graphics g = image.getGraphics();
        // Blue is the colour in force before the code, so the first W reads 'b'.
        g.setColor(0x0000ff);
        assertTrue(box.drawPage(g, 0, 2));
        // The third cell is blank because the code itself draws nothing.
        assertEquals("br.", cells(image, 0, 0));
    }

    /** The space is not in the strip: a blank cell. Cells are clipped; offset 1; centred on 4. */
    @Test
    public void imageFontLeavesAGapForAnUnknownCharacter()
    {
        Image strip = Image.createImage(4, 2);
        Graphics g = strip.getGraphics();
        g.setColor(0xff0000);
        g.fillRect(0, 0, 2, 2);
        g.setColor(0x00ff00);
        g.fillRect(2, 0, 2, 2);
        // Each character is a 2 by 2 cell: 'a' is the red half of the strip, 'b' the green half.
        ImageFont f = new ImageFont(strip, "ab", 2, 2);
        f.setAnchor(1);
        f.setSpacing(1);
        f.setOffset(1);
        Image image = Image.createImage(9, 3);
        // The width is 2 + 1 + 2 + 1 + 2 = 8 with spacing 1 between cells; centred on 4, it starts
        // at 0 and leaves column 8 blank.
        f.drawString(image.getGraphics(), "b a", 4, 1);
        StringBuffer row = new StringBuffer();
        for(int i = 0; i < 9; i++)
            row.append(ink(image, i, 1, 1, 1));
        assertEquals("gg....rr.", row.toString());
        // Nothing reaches row 0.
        assertEquals('.', ink(image, 0, 0, 9, 1));
    }

    /** Each w by h cell from x0, y0 as ink(), rows split by '|'. */
    static String cells(Image image, int x0, int y0)
    {
        StringBuffer s = new StringBuffer();
        // Only whole cells are read; a partial strip at the right or bottom edge is left out.
        for(int y = y0; y + h <= image.getHeight(); y += h)
        {
            if(y > y0)
                s.append('|');
            for(int x = x0; x + w <= image.getWidth(); x += w)
                s.append(ink(image, x, y, w, h));
        }
        return s.toString();
    }

    /** 'r', 'g' or 'b' if the area holds that pure colour, else '#' if not all white, else '.'. */
    static char ink(Image image, int x, int y, int width, int height)
    {
        int rgb[] = new int[width * height];
        image.getRGB(rgb, 0, width, x, y, width, height);
        char c = '.';
        for(int i = 0; i < rgb.length; i++)
        {
            // Alpha is dropped, so only the colour is compared.
            int p = rgb[i] & 0xffffff;
            // One pure red, green or blue pixel decides at once, even among other ink.
            if(p == 0xff0000 || p == 0xff00 || p == 0xff)
                return p == 0xff0000 ? 'r' : p == 0xff00 ? 'g' : 'b';
            if(p != 0xffffff)
                c = '#';
        }
        return c;
    }

    static Font font;
    static int w;
    static int h;
}
