package com.qrj.tool;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A box of wrapped text. In the text '|' breaks a line and {rrggbb} switches the colour; a code
 * is not shown and takes no width. Text before any code keeps the colour the graphics has when
 * the box is drawn. The story dialog shows the lines as pages of getVisibleLines() lines.
 */
public class TextBox
{
    /**
     * (x, y) is the top-left corner. width and height include the padding.
     */
    public TextBox(int x, int y, int width, int height)
    {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /**
     * px is kept free on the left and on the right, py at the top and at the bottom.
     */
    public void setPadding(int px, int py)
    {
        padX = px;
        padY = py;
    }

    /**
     * Wraps text to the width less the padding, by the font's character widths: a line may break
     * after any character. A '|' at the very end adds no empty line.
     */
    public void setText(String text, Font font)
    {
        this.font = font;
        int n = text.length();
        StringBuffer buffer = new StringBuffer();
        // Every line is closed by a '|' or holds a character, so there are at most n lines.
        colors = new int[n];
        // The array has n + 1 entries because lineStart[lineCount] is the end of the last line.
        // lineStart[0] stays 0.
        lineStart = new int[n + 1];
        lineCount = 0;
        // -1 marks characters drawn in the graphics' own colour.
        int color = -1;
        int lineWidth = 0;
        for(int i = 0; i < n; i++)
        {
            char c = text.charAt(i);
            if(c == '|')
            {
                // Every '|' closes the current line even when it is empty, so "||" gives an empty
                // line.
                lineStart[++lineCount] = buffer.length();
                lineWidth = 0;
            } else
            if(isColorCode(text, i))
            {
                // Six hex digits give the colour: {ff0000} is 0xff0000. Adding 7 here and 1 in the
                // loop skips all 8 characters of the code.
                color = Integer.parseInt(text.substring(i + 1, i + 7), 16);
                i += 7;
            } else
            {
                int w = font.charWidth(c);
                // lineWidth > 0 keeps at least one character on a line, even one wider than the
                // box, so wrapping always moves on.
                if(lineWidth > 0 && lineWidth + w > width - 2 * padX)
                {
                    lineStart[++lineCount] = buffer.length();
                    lineWidth = 0;
                }
                colors[buffer.length()] = color;
                buffer.append(c);
                lineWidth += w;
            }
        }
        // Closes the last line unless a '|' already closed it. Empty text gives no lines.
        if(buffer.length() > lineStart[lineCount])
            lineStart[++lineCount] = buffer.length();
        shown = buffer.toString();
    }

    public int getLineCount()
    {
        return lineCount;
    }

    public int getVisibleLines()
    {
        // Needs setText first, since the font comes from it. The result is 0 when the font is
        // taller than the inner height.
        return (height - 2 * padY) / font.getHeight();
    }

    /**
     * Draws the lines that fit in the box, starting at firstLine.
     */
    public void draw(Graphics g, int firstLine)
    {
        // Clamped, so a first line past the end draws nothing.
        int first = Math.max(0, Math.min(firstLine, lineCount));
        drawLines(g, first, Math.min(first + getVisibleLines(), lineCount), shown.length());
    }

    public int getPageCount()
    {
        int lines = pageLines();
        // Rounds up: 7 lines at 3 a page make 3 pages. No text still counts as one page.
        return Math.max(1, (lineCount + lines - 1) / lines);
    }

    /**
     * Draws the first chars characters of a page (colour codes do not count) and returns true
     * once the whole page shows.
     */
    public boolean drawPage(Graphics g, int page, int chars)
    {
        // A page past the end clamps to an empty range, which counts as fully shown.
        int first = Math.min(page * pageLines(), lineCount);
        int last = Math.min(first + pageLines(), lineCount);
        drawLines(g, first, last, chars);
        // The page's character count is the start of last minus the start of first.
        return chars >= lineStart[last] - lineStart[first];
    }

    private int pageLines()
    {
        // At least 1, so getPageCount never divides by zero.
        return Math.max(1, getVisibleLines());
    }

    private static boolean isColorCode(String text, int i)
    {
        // The closing '}' must sit at i + 7, so a '{' too near the end is shown as text.
        if(text.charAt(i) != '{' || i + 7 >= text.length() || text.charAt(i + 7) != '}')
            return false;
        for(int k = i + 1; k < i + 7; k++)
            if(Character.digit(text.charAt(k), 16) < 0)
                return false;
        return true;
    }

    /**
     * Draws lines first to last - 1 inside the box, at most limit characters in all, then
     * restores the clip, colour and font of g.
     */
    private void drawLines(Graphics g, int first, int last, int limit)
    {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        int color = g.getColor();
        Font oldFont = g.getFont();
        g.clipRect(x, y, width, height);
        g.setFont(font);
        // limit counts from the first line's start, so it runs on across line ends.
        int end = lineStart[first] + limit;
        for(int i = first; i < last; i++)
        {
            int cx = x + padX;
            int cy = y + padY + (i - first) * font.getHeight();
            for(int k = lineStart[i]; k < lineStart[i + 1] && k < end; k++)
            {
                char c = shown.charAt(k);
                // The colour is set for each character because a code can change it mid-line.
                g.setColor(colors[k] < 0 ? color : colors[k]);
                g.drawChar(c, cx, cy, Graphics.TOP | Graphics.LEFT);
                cx += font.charWidth(c);
            }
        }
        g.setColor(color);
        g.setFont(oldFont);
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    private int x;
    private int y;
    private int width;
    private int height;
    private int padX;
    private int padY;
    private Font font;
    /** The shown characters of all lines, without '|' and colour codes. */
    private String shown;
    /** The colour of each shown character, -1 for the graphics' colour. */
    private int colors[];
    /** Line i is shown.substring(lineStart[i], lineStart[i + 1]). */
    private int lineStart[];
    private int lineCount;
}
