/*
 * Steps GameFlow's round one call at a time against a scripted view. After the deal it stacks the
 * seats' hands to check bidding, which card sets count as which move type, the rules for
 * following, bombs and the computer seats' choices. Seat 0 is the player, whose bids and cards
 * come only from the view. GameFlow keeps its state in static fields, so every test starts a new
 * round through deal or table.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GameFlowTest {

    /** Like GameScreen: a bid or a choice is handed over once, then -1 or null. */
    static class View implements GameView {
        /**
         * Each value is given out once, and a second ask in the same step gets -1 or null; asks
         * counts both kinds of ask.
         */
        int bid = -1;
        int[] hand;
        int asks;
        int phase = -1;
        int shown;
        int finished = -1;

        public void onPhaseChanged(int p) {
            phase = p;
        }

        public int[] getHand() {
            asks++;
            int[] c = hand;
            hand = null;
            return c;
        }

        public int getBid() {
            asks++;
            int r = bid;
            bid = -1;
            return r;
        }

        public void showMove(int type) {
            shown = type;
        }

        public void onPlayerFinished(int seat) {
            finished = seat;
        }
    }

    View v = new View();

    /** Cards of these ranks, suits in turn; 13 and 14 are the jokers. */
    static int[] h(int... ranks) {
        int[] c = new int[ranks.length];
        int[] used = new int[15];
        for (int i = 0; i < c.length; i++) {
            // A card is rank * 4 plus a suit that counts up with each repeat of that rank, and the
            // jokers are 52 and 53. For example, h(5, 5, 13) gives 20, 21, 52.
            c[i] = ranks[i] > 12 ? ranks[i] + 39 : ranks[i] * 4 + used[ranks[i]]++;
        }
        return c;
    }

    /** Deals with seat lord bidding first; it bids 3 and the seats then hold these hands. */
    void table(int lord, int[] a, int[] b, int[] c) {
        // The lord gets the rocket and four rank-12 cards. The two steps run its bid and then
        // close the bidding.
        deal(lord);
        GameFlow.players[lord].cards = h(13, 14, 12, 12, 12, 12);
        v.bid = 2;
        GameFlow.step();
        GameFlow.step();
        assertEquals(lord, GameFlow.landlord);
        // The hands are replaced only after the landlord has taken the bottom cards.
        GameFlow.players[0].cards = a;
        GameFlow.players[1].cards = b;
        GameFlow.players[2].cards = c;
    }

    /** A new round, dealt and shown, with firstBidder set. */
    void deal(int firstBidder) {
        GameFlow.reset();
        GameFlow.setView(v);
        GameFlow.step();
        // Set between the two steps: the first deals, and the second opens the bidding from
        // firstBidder.
        GameFlow.firstBidder = firstBidder;
        GameFlow.step();
        assertEquals(0, v.phase);
    }

    /** The player chooses cards of these ranks from the hand; true when taken, not asked again. */
    boolean play(int... ranks) {
        int[] hand = GameFlow.players[0].cards.clone();
        int[] c = new int[ranks.length];
        for (int i = 0; i < c.length; i++) {
            int j = 0;
            // Takes an unused card of each rank and marks it -1, so a repeated rank picks another
            // copy; every rank must be in the hand.
            while (hand[j] < 0 || GameFlow.rank(hand[j]) != ranks[i]) {
                j++;
            }
            c[i] = hand[j];
            hand[j] = -1;
        }
        v.hand = c;
        v.asks = 0;
        GameFlow.step();
        // A refused set makes GameFlow ask again within the same step, so asks reaches 2.
        return v.asks == 1;
    }

    int lead(int... ranks) {
        // Seat 0 is lord and holds exactly these cards; the other two seats each hold one card of
        // rank 0.
        table(0, h(ranks), h(0), h(0));
        return play(ranks) ? GameFlow.moves[0].type : -1;
    }

    Move move(int seat) {
        GameFlow.step();
        return GameFlow.moves[seat];
    }

    @Test
    public void eachTypeIsNamedAndOtherSetsAreRefused() {
        int[][] sets = {{5}, {5, 5}, {5, 5, 5}, {5, 5, 5, 0}, {5, 5, 5, 0, 0}, {0, 1, 2, 3, 4},
            {0, 0, 0, 1, 1, 1, 5, 5}, {0, 0, 0, 1, 1, 1, 5, 5, 6, 6}, {0, 0, 1, 1, 2, 2},
            {5, 5, 5, 5}, {13, 14}, {0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3},
            {5, 5, 5, 5, 0, 1}, {5, 5, 5, 5, 0, 0, 1, 1}};
        int[] types = {1, 2, 3, 4, 5, 6, 7, 7, 8, 9, 10, 11, 12, 12};
        for (int i = 0; i < sets.length; i++) {
            // Two types take two forms each: 7 is two consecutive triples with two more cards or
            // two pairs, and 12 is four of a kind with two singles or two pairs.
            assertEquals(types[i], lead(sets[i]));
        }
        int[][] wrong = {{0, 1}, {0, 0, 1, 1}, {8, 9, 10, 11, 12}, {0, 1, 2, 3}, {0, 0, 0, 0, 1},
            {0, 0, 0, 2, 2, 2, 5, 6}, {0, 0, 0, 1, 1, 1, 2}, {}};
        for (int i = 0; i < wrong.length; i++) {
            assertEquals(-1, lead(wrong[i]));
            assertEquals(2, v.asks);
            assertEquals(wrong[i].length, GameFlow.players[0].cardCount());
        }
    }

    @Test
    public void followingNeedsSameTypeSizeAndHigherRankAndTwoPassesEndTheTrick() {
        // Seat 0 leads a five-card run. Seat 1 beats it with rank 1, its lowest card, and seat 2,
        // holding one rank-12 card, passes.
        table(0, h(0, 1, 2, 3, 4, 1, 2, 3, 4, 5, 6, 7, 9, 9), h(1, 2, 3, 4, 5, 6, 11), h(12));
        assertTrue(play(0, 1, 2, 3, 4));
        assertTrue(GameFlow.openedTrick());
        Move m = move(1);
        assertEquals(6, m.type);
        assertEquals(1, m.rank);
        assertEquals(5, m.cards().length);
        assertEquals(100, move(2).type);
        // Refused in turn for its size, its type and a rank not above 1; 2 to 6 is then taken
        // without opening a trick.
        assertFalse(play(2, 3, 4, 5, 6, 7));
        assertFalse(play(9, 9));
        assertFalse(play(1, 2, 3, 4, 5));
        assertTrue(play(2, 3, 4, 5, 6));
        assertFalse(GameFlow.openedTrick());
        // Seat 1 has only 6 and 11 left and passes. That second pass ends the trick, clears the
        // moves and gives seat 0 a new lead.
        assertEquals(100, move(1).type);
        GameFlow.step();
        assertEquals(100, v.shown);
        assertEquals(null, GameFlow.moves[0]);
        assertEquals(0, GameFlow.currentPlayer);
        assertTrue(play(7));
        assertTrue(GameFlow.openedTrick());
    }

    @Test
    public void bombsAndTheRocketBeatAllAndDoubleTheMultiplier() {
        table(0, h(12, 12, 1, 1, 1, 1, 3, 3, 3, 3, 0, 0), h(2, 2, 2, 2, 13, 14), h(0));
        assertTrue(play(12, 12));
        // A bomb beats the pair and doubles the multiplier to 2.
        assertEquals(9, move(1).type);
        assertEquals(2, GameFlow.multiplier);
        assertEquals(100, move(2).type);
        // A lower bomb and a pair are refused. A higher bomb doubles the multiplier to 4 and the
        // rocket doubles it to 8; seat 1, now out of cards, ends the round, so later steps show
        // nothing.
        assertFalse(play(1, 1, 1, 1));
        assertFalse(play(0, 0));
        assertTrue(play(3, 3, 3, 3));
        assertEquals(4, GameFlow.multiplier);
        assertEquals(10, move(1).type);
        assertEquals(8, GameFlow.multiplier);
        assertEquals(1, v.finished);
        v.shown = 0;
        GameFlow.step();
        assertEquals(0, v.shown);
    }

    @Test
    public void computerSeatsLeadLowRankBeatSmallestSparePartnerOrPass() {
        table(2, h(1, 1, 7), h(5, 5, 12), h(0, 0, 3, 3, 4, 4, 9));
        // Lord seat 2 leads its lowest pair. Seat 1 passes over its partner's pair, and seat 2
        // beats that pair with pair 3, its smallest higher pair.
        Move m = move(2);
        assertEquals(2, m.type);
        assertEquals(0, m.rank);
        assertTrue(play(1, 1));
        assertEquals(100, move(1).type);
        m = move(2);
        assertEquals(2, m.type);
        assertEquals(3, m.rank);
        // An empty choice is taken as a pass when following, though it is refused as a lead. Seat
        // 1 then beats pair 3 with pair 5, which seat 2's pair 4 cannot beat.
        assertTrue(play());
        assertEquals(5, move(1).rank);
        assertEquals(100, move(2).type);
    }

    @Test
    public void biddingTakesOnlyHigherBidsAndThreeEndsIt() {
        deal(1);
        GameFlow.players[1].cards = h(11, 12, 12);
        GameFlow.players[2].cards = h(11, 12, 13);
        GameFlow.step();
        // Seat 1 bids 1 and seat 2 passes.
        assertEquals(1, GameFlow.bids[1]);
        assertEquals(1, v.phase);
        GameFlow.step();
        assertEquals(0, GameFlow.bids[2]);
        assertEquals(2, GameFlow.currentPlayer);
        GameFlow.step();
        assertEquals(2, v.phase);
        // Seat 0's first answer is not above bid 1, so it is refused and asked again. The next
        // answer records 2 and closes the bidding.
        v.bid = 0;
        GameFlow.step();
        GameFlow.step();
        assertEquals(0, GameFlow.bids[0]);
        assertEquals(2, v.phase);
        v.bid = 1;
        GameFlow.step();
        assertEquals(2, GameFlow.bids[0]);
        GameFlow.step();
        assertEquals(4, v.phase);
        assertEquals(0, GameFlow.landlord);
        // The base score is 10 per bid point, so 2 gives 20; the landlord's 17 dealt cards plus
        // the 3 bottom cards make 20.
        assertEquals(20, GameFlow.baseScore);
        assertEquals(20, GameFlow.players[0].cardCount());
        assertTrue(GameFlow.state > 4);

        deal(0);
        // A bid of 3 by seat 0 ends the bidding at once: seat 1, though strong, never bids, and
        // the base becomes 30.
        GameFlow.players[1].cards = h(13, 14, 12, 12, 12, 12);
        v.bid = 2;
        GameFlow.step();
        GameFlow.step();
        assertEquals(4, v.phase);
        assertEquals(0, GameFlow.bids[1]);
        assertEquals(30, GameFlow.baseScore);
    }

    @Test
    public void nobodyBidsAndANewDealFollows() {
        deal(0);
        GameFlow.players[1].cards = h(0, 1);
        GameFlow.players[2].cards = h(0, 1);
        // With no bid taken, phase 3 shows and the next step redeals: the landlord, the highest
        // bid and all bids are cleared, and each seat gets 17 cards.
        v.bid = 3;
        GameFlow.step();
        GameFlow.step();
        GameFlow.step();
        assertEquals(3, v.phase);
        GameFlow.step();
        assertEquals(0, v.phase);
        assertEquals(-1, GameFlow.landlord);
        assertEquals(0, GameFlow.highestBid);
        assertTrue(GameFlow.state < 5);
        for (int i = 0; i < 3; i++) {
            assertEquals(0, GameFlow.bids[i]);
            assertEquals(17, GameFlow.players[i].cardCount());
        }
    }
}
