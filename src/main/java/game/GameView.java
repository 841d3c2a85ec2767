package game;

/**
 * What GameFlow calls back on the table: phases of the round, the player's bid and cards, the
 * moves made and the end of the round.
 */
public interface GameView {

    public void onPhaseChanged(int phase);

    /**
     * A choice is handed over once and then null, as the view in GameFlowTest does.
     */
    public int[] getHand();

    public int getBid();

    public void showMove(int type);

    public void onPlayerFinished(int seat);
}
