package game;

/**
 * One seat's move in a trick: its type (1 to 12, see GameFlow, or 100 for a pass), the main rank
 * that moves of the same type and size compare by, and the cards played, sorted.
 */
public class Move {

    public int type;
    public int rank;
    private int[] cards;

    public Move(int type, int rank, int[] cards) {
        this.type = type;
        this.rank = rank;
        this.cards = cards;
    }

    /**
     * Returns the array itself, not a copy, so changing it changes the move.
     */
    public int[] cards() {
        return cards;
    }
}
