package com.qrj.tool;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws strings with glyphs cut from one horizontal strip of equal cells: the k-th character of
 * chars is the k-th cell.
 */
public class ImageFont
{
    /**
     * glyphs holds chars.length() cells, each glyphWidth wide, from left to right.
     */
    public ImageFont(Image glyphs, String chars, int glyphWidth, int glyphHeight)
    {
        this.glyphs = glyphs;
        this.chars = chars;
        this.glyphWidth = glyphWidth;
        this.glyphHeight = glyphHeight;
    }

    /**
     * 1 centres the whole string on x, 0 starts it at x.
     */
    public void setAnchor(int anchor)
    {
        this.anchor = anchor;
    }

    public void setSpacing(int spacing)
    {
        this.spacing = spacing;
    }

    public void setOffset(int offset)
    {
        this.offset = offset;
    }

    /**
     * y is the middle of the glyphs before the offset, as the callers centre images on the same
     * y. A character not in chars draws nothing but still takes one glyph's width and the spacing.
     */
    public void drawString(Graphics g, String s, int x, int y)
    {
        int n = s.length();
        if(anchor == 1 && n > 0)
            x -= (n * glyphWidth + (n - 1) * spacing) / 2;
        // Turns the middle into the top edge. With glyphHeight 12 and offset 0, y 50 becomes 44.
        y += offset - glyphHeight / 2;
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        for(int i = 0; i < n; i++)
        {
            int cell = chars.indexOf(s.charAt(i));
            if(cell >= 0)
            {
                // Each glyph is clipped inside the clip set before the call.
                g.setClip(clipX, clipY, clipWidth, clipHeight);
                // clipRect only narrows the clip, so without the reset above each glyph would also
                // be cut by the previous glyph's cell.
                g.clipRect(x, y, glyphWidth, glyphHeight);
                // Shifts the strip left so that the chosen cell lands at x.
                g.drawImage(glyphs, x - cell * glyphWidth, y, Graphics.TOP | Graphics.LEFT);
            }
            x += glyphWidth + spacing;
        }
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    private Image glyphs;
    private String chars;
    private int glyphWidth;
    private int glyphHeight;
    private int anchor;
    private int spacing;
    private int offset;
}
