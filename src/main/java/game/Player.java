package game;

/**
 * One seat's hand. cards is kept sorted ascending by value, which is also by rank; null or empty
 * means no cards.
 */
public class Player {

    public int[] cards;

    public int cardCount() {
        return cards == null ? 0 : cards.length;
    }

    /** Adds the given cards to the hand and sorts it. */
    public void add(int[] c) {
        // A null hand counts as empty; the n > 0 check below keeps arraycopy off a null array.
        int n = cardCount();
        int[] a = new int[n + c.length];
        if (n > 0) {
            System.arraycopy(cards, 0, a, 0, n);
        }
        System.arraycopy(c, 0, a, n, c.length);
        GameFlow.sort(a);
        cards = a;
    }

    /**
     * Takes the given cards out of the hand. Returns false and leaves the hand as it was when one
     * of them is not in it.
     */
    public boolean remove(int[] c) {
        int n = cardCount();
        boolean[] used = new boolean[n];
        for (int i = 0; i < c.length; i++) {
            int j = 0;
            // used stops one hand card from matching two equal cards in c, so a pair needs a pair
            // in hand.
            while (j < n && (used[j] || cards[j] != c[i])) {
                j++;
            }
            if (j == n) {
                return false;
            }
            used[j] = true;
        }
        // Reached only once every card was found, so the hand changes only when all of them are
        // present.
        int[] a = new int[n - c.length];
        int k = 0;
        for (int j = 0; j < n; j++) {
            if (!used[j]) {
                a[k++] = cards[j];
            }
        }
        cards = a;
        return true;
    }
}
