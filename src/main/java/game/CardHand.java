package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A sprite on a horizontal strip of frames. Kind 0 is a card: setValue picks one of the strip's 54
 * faces, and (x, y) is the card's bottom-left corner. Kind 1 is an effect of square frames, as tall
 * as the strip, played centred on (x, y).
 */
public class CardHand {
    public Image strip;
    public int kind;
    public int frameWidth;
    public int frameHeight;
    public int index;
    public int x;
    public int y;

    /**
     * kind 0 needs a strip of 54 equal cells. Any other kind is taken as square frames.
     */
    public CardHand(Image strip, int kind) {
        this.strip = strip;
        this.kind = kind;
        frameHeight = strip.getHeight();
        if (kind == 0) {
            // Example: a strip 1080 wide gives cards 20 wide.
            frameWidth = strip.getWidth() / 54;
        } else {
            frameWidth = frameHeight;
        }
    }

    /**
     * The card value is the frame index, so the faces lie in card order, 0 to 53.
     */
    public void setValue(int card) {
        index = card;
    }

    public void setIndex(int frame) {
        index = frame;
    }

    public int getIndex() {
        return index;
    }

    /**
     * The number of whole frames. Kind 0 gives 54.
     */
    public int size() {
        return strip.getWidth() / frameWidth;
    }

    /** Moves to the next frame and stays on the last one. */
    public void update() {
        if (index < size() - 1) {
            index++;
        }
    }

    public void setPosition(int i, int j) {
        x = i;
        y = j;
    }

    public void move(int dx, int dy) {
        x += dx;
        y += dy;
    }

    public void draw(Graphics g) {
        int left = x;
        // For a card, y is the bottom edge, so the top is frameHeight above it.
        int top = y - frameHeight;
        if (kind == 1) {
            // Effects are centred: a 32-pixel frame at (100, 80) is drawn from (84, 64).
            left = x - frameWidth / 2;
            top = y - frameHeight / 2;
        }
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        // clipRect only narrows, so the saved clip is put back below.
        g.clipRect(left, top, frameWidth, frameHeight);
        // Shifts the strip so that frame index lies at left.
        g.drawImage(strip, left - index * frameWidth, top, 0);
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }
}
