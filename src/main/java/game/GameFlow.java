package game;

import com.qrj.tool.Util;

/**
 * The rules and the turn engine of a round, all static. Cards are 0 to 53: value / 4 is the rank
 * from 3 (0) up to A (11) and 2 (12); 52 and 53 are the small and the big joker, ranks 13 and 14
 * here. Seat 0 is the player, 1 the right and 2 the left; play goes 0, 1, 2, 0. Each step() does
 * one action and tells the view; a step that waits for the player changes nothing, so the next
 * step asks again.
 */
public class GameFlow {

    /** The three hands. */
    public static Player[] players;
    /** Each seat's move in the current trick, null before play and for a seat yet to move. */
    public static Move[] moves;
    /** Each seat's bid in points, 0 for no bid. */
    public static int[] bids;
    /** The highest bid so far, and the winning bid once the landlord is known. */
    public static int highestBid;
    /** The seat that just bid while bidding; the seat to move while playing. */
    public static int currentPlayer;
    /** The landlord, -1 until the bidding is settled. */
    public static int landlord;
    /** Doubled by each bomb and rocket. */
    public static int multiplier;
    /** The seat that made the last move, -1 before play. */
    public static int lastMover;
    /** The seat that bids first. */
    public static int firstBidder;
    /**
     * 0 new round, 1 dealt, 2 bidding, 3 bidding over, 5 playing, 6 round over. 4 is not used, so
     * above 4 means the landlord is known.
     */
    public static int state;
    /** The base of the round, 10 times the winning bid. */
    public static int baseScore;
    /** The 3 cards kept for the landlord. */
    public static int[] keptCards;

    /** The order sets of cards are named in, so four of a kind with two pairs is no plane. */
    private static final int[] TYPES = {10, 9, 11, 12, 7, 8, 6, 5, 4, 3, 2, 1};

    private static GameView view;
    private static int bidCount;
    private static int bidder;
    /** The move to beat and its seat; null when the next move leads. */
    private static Move last;
    private static int lastSeat;
    private static int passes;
    private static boolean opened;

    /** Starts a round: no cards, no bids, no moves, multiplier 1, no landlord. */
    public static void reset() {
        // reset leaves view as it is. setView must be called before step does anything.
        players = new Player[3];
        for (int i = 0; i < 3; i++) {
            players[i] = new Player();
        }
        moves = null;
        bids = new int[3];
        highestBid = 0;
        currentPlayer = 0;
        landlord = -1;
        multiplier = 1;
        lastMover = -1;
        firstBidder = 0;
        state = 0;
        baseScore = 0;
        keptCards = null;
        bidCount = 0;
        bidder = -1;
        last = null;
        passes = 0;
        opened = false;
    }

    public static void setView(GameView v) {
        view = v;
    }

    /** True when the move just made opened its trick. */
    public static boolean openedTrick() {
        return opened;
    }

    /** Moves the round on by one action. */
    public static void step() {
        if (view == null) {
            return;
        }
        // States 4 and 6 match no case, so after a round ends step does nothing until reset.
        switch (state) {
            case 0:
                deal();
                state = 1;
                break;

            case 1:
                state = 2;
                view.onPhaseChanged(0);
                break;

            case 2:
                bid();
                break;

            case 3:
                settle();
                break;

            case 5:
                play();
                break;
        }
    }

    /** Shuffles, deals 17 cards a seat, keeps 3, draws the first bidder and clears the bids. */
    private static void deal() {
        int[] deck = new int[54];
        for (int i = 0; i < 54; i++) {
            deck[i] = i;
        }
        // Math.abs of random(i + 1) lies in 0 to i, so each card swaps with one at or before it.
        for (int i = 53; i > 0; i--) {
            int j = Math.abs(Util.random(i + 1));
            int k = deck[i];
            deck[i] = deck[j];
            deck[j] = k;
        }
        for (int p = 0; p < 3; p++) {
            int[] hand = new int[17];
            // Seat p gets deck cards 17p to 17p + 16. Cards 51 to 53 are kept.
            System.arraycopy(deck, p * 17, hand, 0, 17);
            // Fresh hands, so dealing again after no bid does not add to the old cards.
            players[p] = new Player();
            players[p].add(hand);
        }
        keptCards = new int[3];
        System.arraycopy(deck, 51, keptCards, 0, 3);
        sort(keptCards);
        firstBidder = Math.abs(Util.random(3));
        currentPlayer = firstBidder;
        bids = new int[3];
        highestBid = 0;
        bidCount = 0;
        bidder = -1;
    }

    /**
     * One seat's bid. The player's menu index 0 to 2 is one to three points and 3 no bid; a bid
     * not above highestBid is refused by opening the menu again.
     */
    private static void bid() {
        // Seats bid in turn from firstBidder: with firstBidder 2 the order is 2, 0, 1.
        int seat = (firstBidder + bidCount) % 3;
        int b;
        if (seat == 0) {
            int i = view.getBid();
            // A negative value means no choice yet. Nothing changes, so the next step asks again.
            if (i < 0) {
                return;
            }
            b = i < 3 ? i + 1 : 0;
            // Example: with highestBid 2, menu index 0 or 1 is refused and index 3 passes. A
            // refusal changes no state.
            if (i > 3 || (b != 0 && b <= highestBid)) {
                view.getBid();
                return;
            }
        } else {
            b = strength(players[seat].cards);
            // A computer never bids at or below the highest bid; it passes instead.
            if (b <= highestBid) {
                b = 0;
            }
        }
        bids[seat] = b;
        if (b > 0) {
            highestBid = b;
            bidder = seat;
        }
        currentPlayer = seat;
        // A bid of three points ends the bidding at once. Otherwise it ends after all three seats.
        if (++bidCount == 3 || b == 3) {
            state = 3;
        }
        // The phase passed is the number of bids made, 1 to 3.
        view.onPhaseChanged(bidCount);
    }

    /**
     * A computer seat's bid from its hand: an A counts 1, a 2 counts 2, the jokers 3 and 4, a
     * bomb 4 more; 5 points bid one, 8 two, 11 three.
     */
    private static int strength(int[] h) {
        int[] cnt = counts(h);
        int s = 0;
        for (int r = 0; r < 15; r++) {
            if (r > 10) {
                // Ranks 11 (A) to 14 (big joker) count 1 to 4.
                s += (r - 10) * cnt[r];
            }
            if (cnt[r] == 4) {
                s += 4;
            }
        }
        // Example: s = 8 gives (8 - 2) / 3 = 2. Integer division goes toward zero, so any s below
        // 5 gives 0.
        return Math.min(3, (s - 2) / 3);
    }

    /**
     * Ends the bidding: with no bid the cards are dealt again, else the highest bidder becomes
     * the landlord, takes the kept cards and leads.
     */
    private static void settle() {
        // With no bid, the cards are dealt again and a new first bidder is drawn.
        if (highestBid == 0) {
            deal();
            state = 2;
            view.onPhaseChanged(0);
            return;
        }
        landlord = bidder;
        players[bidder].add(keptCards);
        // One point gives a base of 10, three points give 30.
        baseScore = 10 * highestBid;
        currentPlayer = bidder;
        // The trick starts empty. last is still null, so the landlord leads.
        moves = new Move[3];
        state = 5;
        view.onPhaseChanged(4);
    }

    /**
     * One seat's move. The player's choice is refused, by asking for it again, when it names no
     * type, does not beat, is not in the hand, or is a pass while leading.
     */
    private static void play() {
        int seat = currentPlayer;
        Player p = players[seat];
        Move m;
        if (seat == 0) {
            int[] c = view.getHand();
            // null means no choice yet, and the next step asks again.
            if (c == null) {
                return;
            }
            // An empty selection is a pass: type 100, rank -1.
            m = c.length == 0 ? new Move(100, -1, c) : parse(c);
            boolean ok;
            if (m == null) {
                ok = false;
            } else if (m.type == 100) {
                // A pass is refused only when leading.
                ok = last != null;
            } else {
                // remove is called only when the move beats the trick.
                ok = beats(m, last) && p.remove(c);
            }
            if (!ok) {
                view.getHand();
                return;
            }
        } else {
            m = choose(seat);
            if (m.type != 100) {
                p.remove(m.cards());
            }
        }
        // lastMover counts passes too; lastSeat does not.
        lastMover = seat;
        currentPlayer = (seat + 1) % 3;
        opened = false;
        if (m.type == 100) {
            moves[seat] = m;
            // both others passed: the trick ends and the last to play leads
            if (++passes == 2) {
                moves = new Move[3];
                last = null;
            }
        } else {
            // Read before last is replaced, since a null last means this move leads.
            opened = last == null;
            moves[seat] = m;
            last = m;
            lastSeat = seat;
            // A real move restarts the count of passes.
            passes = 0;
            if (m.type == 9 || m.type == 10) {
                // Example: a bomb and then the rocket make the multiplier 4.
                multiplier *= 2;
            }
        }
        view.showMove(m.type);
        // Only the seat that just moved can have emptied its hand. State 6 stops step.
        if (p.cardCount() == 0) {
            state = 6;
            view.onPlayerFinished(seat);
        }
    }

    /**
     * A computer seat's move: leading, all cards of its lowest rank; else a pass on the partner's
     * move, else the smallest move of the trick's type that beats it, a bomb, the rocket or a pass.
     */
    private static Move choose(int seat) {
        int[] h = players[seat].cards;
        if (last == null) {
            int n = 1;
            // n counts the cards at the start of the hand that share h[0]'s rank. parse names 1 to
            // 4 equal cards as a single, pair, triple or bomb.
            while (n < h.length && rank(h[n]) == rank(h[0])) {
                n++;
            }
            int[] c = new int[n];
            System.arraycopy(h, 0, c, 0, n);
            return parse(c);
        }
        Move m = null;
        // A computer tries to beat only when it or the seat to beat is the landlord, so partners
        // pass on each other.
        if (seat == landlord || lastSeat == landlord) {
            // last.rank + 1 tries only higher main ranks.
            m = find(h, last.type, last.cards().length, last.rank + 1);
            if (m == null) {
                // A bomb of any rank. The beats check in find keeps it above a bomb being beaten.
                m = find(h, 9, 4, 0);
            }
            if (m == null) {
                // The rocket: two ranks from 13, the two jokers.
                m = find(h, 10, 2, 0);
            }
        }
        return m == null ? new Move(100, -1, new int[0]) : m;
    }

    /**
     * The lowest move in the hand h of this type and size, with main rank from on, that beats the
     * move to beat; null if there is none.
     */
    private static Move find(int[] h, int type, int n, int from) {
        int[] cnt = counts(h);
        int[] t = new int[15];
        // Main ranks are tried upward, so the first that fits is the lowest.
        for (int m = from; m < 15; m++) {
            if (build(cnt, t, type, n, m)) {
                // the lowest cards of each rank the move needs
                int[] c = new int[n];
                int k = 0;
                // Takes the first cards of each needed rank, in hand order.
                for (int i = 0; i < h.length; i++) {
                    int r = rank(h[i]);
                    if (t[r] > 0) {
                        t[r]--;
                        c[k++] = h[i];
                    }
                }
                Move mv = parse(c);
                // parse may name the cards otherwise than type, so the move is checked against the
                // trick again.
                if (mv != null && beats(mv, last)) {
                    return mv;
                }
            }
        }
        return null;
    }

    /**
     * Names a set of cards: types 1 single, 2 pair, 3 triple, 4 triple with one card, 5 triple
     * with a pair, 6 straight, 7 plane with wings, 8 pairs in a row, 9 bomb, 10 rocket, 11 plane,
     * 12 four with two singles or two pairs. Null when it is none of them.
     */
    static Move parse(int[] c) {
        int[] cnt = counts(c);
        int[] t = new int[15];
        for (int i = 0; i < TYPES.length; i++) {
            // Main ranks are tried from the top, so cards that fit one type at two ranks take the
            // higher one.
            for (int m = 14; m >= 0; m--) {
                if (build(cnt, t, TYPES[i], c.length, m)) {
                    int[] s = new int[c.length];
                    System.arraycopy(c, 0, s, 0, s.length);
                    // A sorted copy. The caller's array keeps its order.
                    sort(s);
                    return new Move(TYPES[i], m, s);
                }
            }
        }
        return null;
    }

    /**
     * Fills t with the number of cards of each rank a move of this type, n cards and main rank m
     * takes, and tells whether the counts cnt hold them. The move is len ranks in a row from m
     * with c cards each (a row of more than one rank stops at A), then w wings of ws cards each
     * from the lowest other ranks. As t then adds up to n, the counts of a set of n cards are of
     * this move exactly when they hold it.
     */
    private static boolean build(int[] cnt, int[] t, int type, int n, int m) {
        int len = 1;
        int c = 1;
        int w = 0;
        int ws = 1;
        boolean ok;
        switch (type) {
            case 1:
                ok = n == 1;
                break;

            case 2:
                c = 2;
                ok = n == 2;
                break;

            case 3:
                c = 3;
                ok = n == 3;
                break;

            case 4:
                c = 3;
                w = 1;
                ok = n == 4;
                break;

            case 5:
                c = 3;
                w = 1;
                ws = 2;
                ok = n == 5;
                break;

            case 6:
                len = n;
                ok = n >= 5;
                break;

            case 7:
                c = 3;
                // Wings are singles when n is a multiple of 4, and pairs otherwise. Example: 10
                // cards give ws 2 and len 2, two triples with two pairs.
                ws = n % 4 == 0 ? 1 : 2;
                len = n / (3 + ws);
                w = len;
                ok = len >= 2 && n % (3 + ws) == 0;
                break;

            case 8:
                c = 2;
                len = n / 2;
                ok = len >= 3 && n % 2 == 0;
                break;

            case 9:
                c = 4;
                ok = n == 4;
                break;

            case 10:
                len = 2;
                // The rocket is only ranks 13 and 14.
                ok = n == 2 && m == 13;
                break;

            case 11:
                c = 3;
                len = n / 3;
                ok = len >= 2 && n % 3 == 0;
                break;

            case 12:
                c = 4;
                w = 2;
                // 8 cards take two pairs as wings, 6 cards take two singles.
                ws = n == 8 ? 2 : 1;
                ok = n == 6 || n == 8;
                break;

            default:
                ok = false;
        }
        for (int r = 0; r < 15; r++) {
            t[r] = 0;
        }
        // A row must end at A (rank 11), so 2 and the jokers are never in one. Example: a 5-card
        // straight from rank 7 ends at rank 11.
        if (!ok || (len > 1 && type != 10 && m + len > 12)) {
            return false;
        }
        for (int r = m; r < m + len; r++) {
            if (cnt[r] < c) {
                return false;
            }
            t[r] = c;
        }
        for (int r = 0; r < 15 && w > 0; r++) {
            if (t[r] == 0) {
                // Wings come from the lowest ranks outside the row. One rank may give several: 3
                // cards give three single wings.
                for (int a = cnt[r]; a >= ws && w > 0; a -= ws) {
                    t[r] += ws;
                    w--;
                }
            }
        }
        return w == 0;
    }

    /**
     * Whether a beats b, the move to beat (null when leading): the rocket beats everything, a
     * bomb all but a higher bomb and the rocket, else same type and size with a higher rank.
     */
    static boolean beats(Move a, Move b) {
        // When leading, any move is allowed.
        if (b == null || a.type == 10) {
            return true;
        }
        if (b.type == 10) {
            return false;
        }
        // A bomb beats any other type except the rocket, which was handled above.
        if (a.type == 9 && b.type != 9) {
            return true;
        }
        // The sizes must match: a 5-card straight cannot beat a 6-card one.
        return a.type == b.type && a.cards().length == b.cards().length && a.rank > b.rank;
    }

    /** The rank of a card: 0 (3) to 12 (2), 13 the small and 14 the big joker. */
    static int rank(int card) {
        // Example: card 13 is rank 3, a 6. Card 52 is 13 and card 53 is 14.
        return card < 52 ? card / 4 : card - 39;
    }

    /** How many cards of each rank the cards hold. */
    private static int[] counts(int[] h) {
        int[] cnt = new int[15];
        for (int i = 0; i < h.length; i++) {
            cnt[rank(h[i])]++;
        }
        return cnt;
    }

    /** Sorts ascending, in place. */
    static void sort(int[] a) {
        for (int i = 1; i < a.length; i++) {
            int v = a[i];
            int j = i - 1;
            while (j >= 0 && a[j] > v) {
                a[j + 1] = a[j];
                j--;
            }
            a[j + 1] = v;
        }
    }
}
