/*
 * Runs one three-seat card game scene: each onKey call redraws the table and advances the branch
 * chosen by screenState, while GameFlow drives the rules and calls back through the GameView
 * methods (onPhaseChanged, getHand, getBid, showMove, onPlayerFinished). Player input is handed
 * over in two steps: getHand or getBid opens an input, the draw code records the choice and sets
 * dirty, and state 2 then calls GameFlow.step once timer has run down to zero. The static mode,
 * level, seat indexes and scores are set by other scenes before onEnter and read by loadResources
 * and the score board. A round moves from the side-card intro through dealing and play, then
 * effects and round-end reactions, then the score board, which either resets the round or leaves
 * the scene.
 */
package game;

import com.qrj.tool.ImageFont;
import com.qrj.tool.Scene;
import com.qrj.tool.TextBox;
import com.qrj.tool.Util;
import exterior.GameCanvas;
import exterior.MainMenu;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreen implements Scene, GameView {

    /**
     * Indexed by seatOne, seatTwo and seatThree; pickCharacters draws from 5 indexes, which
     * matches this array's length.
     */
    public String[] characterNames = {"樱", "伊利雅", "凛", "绫子", "舞"};
    public Image backgroundImage;
    public int backgroundColor = 0xFF9941;
    /**
     * Read only by drawScoreBoard: 0 always starts another round; any other value lets the scores
     * end the run.
     */
    public static int mode;
    /**
     * Used directly as the image resource index for bannerImage in loadResources.
     */
    public static int level;
    public Image bannerImage;
    public Image bottomImage;
    public CardHand cardSprite;
    public CardHand effectSprite;
    /**
     * Copied from GameCanvas in onEnter; every draw method uses it, so nothing may draw before
     * onEnter runs.
     */
    public static Graphics graphics;
    /**
     * seatOne picks the player's sprite sheet; seatTwo and seatThree pick the opponents' avatars
     * and bubble frames.
     */
    public static int seatOne = 0;
    public static int seatTwo;
    public static int seatThree;
    /**
     * Branch selector for onKey: 0 intro, 1 deal, 2 play, 3 score board, 4 effect, 5 and 6 round
     * end, 7 pause menu, 8 help, 9 game over.
     */
    public static int screenState = 0;
    /**
     * Counts onKey calls since the last setScreenState or startMessage; the slide-ins, deal and
     * effect timings all read it, so startMessage also restarts the current state's timing.
     */
    public static int frameCount = 0;
    /**
     * Set when the player's bid or card choice is ready, or when the deal finishes; getHand and
     * getBid clear it when they open a new input.
     */
    public boolean dirty;
    /**
     * Counts down once per state-2 frame and stops at 0; while it is above 0, GameFlow.step is
     * held back so a bubble or effect can be seen.
     */
    public int timer;
    public ImageFont messageBox;
    /**
     * Seat-indexed totals that outlive the scene; close sets the array to null, so loadResources
     * fills in defaults only when nothing has set it since.
     */
    public static int[] scores;
    /**
     * Index 1 takes seatThree's name and index 2 takes seatTwo's, matching seat 1 being drawn with
     * avatarRight and bubbleLeft (both from seatThree) and seat 2 with the seatTwo images.
     */
    public String[] seatNames;
    public ImageFont nameLabel;
    public ImageFont scoreLabel;
    public ImageFont numberLabel;
    public ImageFont valueLabel;
    public Image tableImage;
    public Image blueCardImage;
    public Image redCardImage;
    public Image arrowImage;
    public Image cornerImage;
    public Image speechBubble;
    public Image avatarLeft;
    public Image avatarRight;
    public Image bubbleRight;
    public Image spriteSheet;
    public Image bubbleLeft;
    public Image pointerImage;
    public Image panelImage;
    public Image roundBadge;
    public Image gameOverImage;
    /**
     * Each line is drawn by messageBox, whose ImageFont is built from a fixed character string in
     * loadResources; the existing lines keep to characters in that string.
     */
    public static String[] taunts = {"你厉害", "我不出", "你大", "不管"};
    public static String[] retorts = {"管你", "大你", "管"};
    public static String[] boasts = {"我最大", "别管我"};
    public static String[] winLines = {"赢啦", "不过如此", "运气真好"};
    public static String[] loseLines = {"欺负人", "呜呜呜"};
    public Image sideCardImage;
    public Image sideBackImage;
    /**
     * Frame index into sideBackImage, taken from GameFlow.firstBidder on frame 10 of state 0.
     */
    public int pileOffset;
    /**
     * Counts drawCharacter calls since the last setPhase; when it passes 40, phase drops back to
     * 0.
     */
    public int delayCounter;
    /**
     * Flipped by getBid: true while the bid menu is shown in state 2.
     */
    public boolean bidding;
    /**
     * Index into bidLabels, kept between GameFlow.highestBid and 3 by drawBidMenu.
     */
    public int bidCursor;
    /**
     * -1 until the center action picks a bid, then the chosen bidLabels index.
     */
    public int bidResult;
    public String[] bidLabels = {"一分", "二分", "三分", "不叫"};
    /**
     * Baseline for the player's hand rows, 2 pixels above the bottom edge.
     */
    public final int tableY = GameCanvas.screenHeight - 2;
    /**
     * Filled by the submit action in drawSelectableRow and handed out once by getHand, which then
     * clears it.
     */
    public int[] selectedCards;
    /**
     * One flag per card of players[0] while a choice is open; null otherwise, which makes
     * drawPlayerHand draw a plain row that ignores input.
     */
    public boolean[] cardSelected;
    public int selectedIndex;
    /**
     * Frame of the player's sprite sheet drawn by drawBackground; it reverts to 0 about 41 frames
     * after setPhase.
     */
    public int phase;
    /**
     * Seat whose bubble is shown: 2 on the left edge, any other value on the right.
     */
    public int speaker;
    /**
     * Frame index into the speaker's bubble strip used by drawFrame.
     */
    public int messageStyle;
    public String message;
    public boolean messageVisible;
    public int effectType;
    /**
     * Seat indexes ordered by total score, highest first; both score panels read it.
     */
    public int[] rankOrder = new int[3];
    /**
     * Each seat's change from the last finished round, stored before the zero clamp on totals.
     */
    public int[] scoreDeltas = new int[3];
    /**
     * State restored when the pause menu closes.
     */
    public int previousScreen;
    /**
     * Entry 2 is rewritten on every pause frame to show the current sound setting.
     */
    public String[] menuItems = {"返回游戏", "帮 助", "声音", "返回菜单"};
    public int menuCursor;
    /**
     * Moves the pause pointers by 5 pixels per unit and steps one unit toward 0 each frame; menu
     * input is ignored until it reaches 0.
     */
    public int menuScrollOffset;
    public ImageFont menuLabel;
    public TextBox helpBox;
    public int helpScroll;
    public Image menuTitleImage;
    public Image helpBackground;
    public Image helpTitleImage;
    /**
     * Frame count for the round-end reactions, advanced only by updateRoundEnd.
     */
    int animTicks;

    /**
     * Seat one takes the given character index; the loops retry until each opponent differs from
     * the earlier picks, so the three indexes into characterNames are always distinct. Math.abs
     * keeps the result non-negative if Util.random can return negatives.
     */
    public static void pickCharacters(int i) {
        seatOne = i;

        // the two opponents get distinct random characters
        int iSeat;
        do {
            iSeat = Math.abs(Util.random(5));
        } while (iSeat == seatOne);
        seatTwo = iSeat;

        // With five characters and two excluded, three indexes remain, so this loop still ends.
        do {
            iSeat = Math.abs(Util.random(5));
        } while (iSeat == seatTwo || iSeat == seatOne);
        seatThree = iSeat;
    }

    /**
     * Creates a new array, so loadResources keeps these totals instead of the 20000 defaults.
     */
    public static void initScores(int i, int j, int k) {
        scores = new int[3];
        scores[0] = i;
        scores[1] = j;
        scores[2] = k;
    }

    /**
     * No distinctness or range check here; each value must be 0 to 4, since it indexes
     * characterNames and offsets image resources.
     */
    public static void setSeats(int i, int j, int k) {
        seatOne = i;
        seatTwo = j;
        seatThree = k;
    }

    public static void setMode(int i) {
        mode = i;
    }

    public static void setLevel(int i) {
        level = i;
    }

    /**
     * Order matters: graphics must be set before loadResources calls graphics.getFont, and
     * GameFlow must be reset and given this view before loadResources ends with GameFlow.step.
     */
    public void onEnter() {
        graphics = GameCanvas.graphics;
        GameFlow.reset();
        GameFlow.setView(this);
        setScreenState(0);
        loadResources();

        Util.loadSound(0);
        Util.loadSound(1);
        Util.loadSound(3);
        // The pause menu restarts the music with the same arguments when sound is switched back
        // on.
        Util.playMusic(2, -1);
    }

    /**
     * Many images are chosen by character index: avatars and bubbles at offsets 12 and 17, the
     * sprite sheet at 22, and bannerImage by level, so these values must be set before onEnter.
     * Scores default to 20000 each only when nothing was set through initScores.
     */
    public void loadResources() {
        backgroundImage = Util.loadImage(3);
        bannerImage = Util.loadImage(level);
        tableImage = Util.loadImage(6);
        avatarLeft = Util.loadImage(seatTwo + 12);
        avatarRight = Util.loadImage(seatThree + 12);
        bubbleRight = Util.loadImage(seatTwo + 17);
        bubbleLeft = Util.loadImage(seatThree + 17);
        spriteSheet = Util.loadImage(seatOne + 22);
        cornerImage = Util.loadImageFile("0");
        scoreLabel = new ImageFont(Util.loadImage(28), "底分倍数:", 12, 11);
        scoreLabel.setSpacing(2);
        numberLabel = new ImageFont(Util.loadImage(29), "0123456789", 9, 11);
        numberLabel.setSpacing(2);
        numberLabel.setAnchor(1);
        pointerImage = Util.loadImage(27);
        messageBox = new ImageFont(Util.loadImage(6), "不叫一二三分炸弹飞机带翅膀火箭快出啊睡着了吗你厉害我最大别管赢啦过如此运气真好欺负人呜", 22, 22);
        messageBox.setAnchor(1);
        messageBox.setSpacing(1);
        tableImage = Util.loadImage(7);
        effectSprite = new CardHand(Util.loadImage(51), 1);
        cardSprite = new CardHand(Util.loadImage(0), 0);
        blueCardImage = Util.loadImage(1);
        redCardImage = Util.loadImage(2);
        bottomImage = Util.loadImage(8);
        arrowImage = Util.loadImage(10);
        speechBubble = Util.loadImage(55);
        sideCardImage = Util.loadImage(4);
        sideBackImage = Util.loadImage(5);
        panelImage = Util.loadImage(54);
        // Only when no earlier call created the array, so totals carry over from round to round
        // and from initScores.
        if (scores == null) {
            scores = new int[3];
            scores[0] = 20000;
            scores[1] = 20000;
            scores[2] = 20000;
        }
        valueLabel = new ImageFont(Util.loadImage(52), "0123456789-", 6, 13);
        valueLabel.setAnchor(1);
        valueLabel.setSpacing(1);
        valueLabel.setOffset(1);
        menuTitleImage = Util.loadImageFile("3");
        helpBackground = Util.loadImageFile("4");
        helpTitleImage = Util.loadImage(82);
        menuLabel = new ImageFont(Util.loadImage(50), "故事模式自由新的继续设置帮助关于退出游戏声音开关返回菜单", 22, 21);
        menuLabel.setAnchor(1);
        menuLabel.setSpacing(1);
        messageVisible = false;
        String s0 = "{000000}游戏帮助：|";
        String s1 = s0 + "规则:|";
        String s2 = s1 + "该游戏由三人玩一副牌,地主为一方,其余两家为另一方,双方对战,先出完手中牌的一方胜.|";
        String s3 = s2 + "操作:|";
        String s4 = s3 + "游戏中使用键盘{0000ff}左右{000000}控制光标向左右移动，按键盘{0000ff}上{000000}可以选中想要出的牌，然后按键盘{0000ff}中心键{000000}可以将牌打出.在选中牌的时候,按键盘{0000ff}下{000000}，则会将牌返回手中.|";
        helpBox = new TextBox(15, 60, 198, 239);
        helpBox.setText(s4, graphics.getFont());
        roundBadge = Util.loadImage(80);
        gameOverImage = Util.loadImage(78);
        nameLabel = new ImageFont(Util.loadImage(79), "伊利雅樱凛绫子舞", 17, 17);
        nameLabel.setAnchor(1);
        nameLabel.setSpacing(1);
        // Built after the seat indexes are final; a later setSeats call does not update these
        // names until loadResources runs again.
        seatNames = new String[3];
        seatNames[0] = characterNames[seatOne];
        seatNames[1] = characterNames[seatThree];
        seatNames[2] = characterNames[seatTwo];
        // Starts the rules only after every image and font exists, since the callbacks it may
        // trigger draw or set state.
        GameFlow.step();
    }

    /**
     * Starts a new round without reloading images: GameFlow is reset and stepped, the intro state
     * replays, and a bubble left over from the previous round is hidden.
     */
    public void resetRound() {
        GameFlow.reset();
        GameFlow.step();
        setScreenState(0);
        messageVisible = false;
    }

    /**
     * Resetting frameCount here is what lets every state time itself from 0; the pause and help
     * code assign screenState directly and so keep the paused state's frameCount.
     */
    public static void setScreenState(int i) {
        screenState = i;
        frameCount = 0;
    }

    /**
     * The -6 key opens the pause menu from any state except the menu and help,
     * remembering the current state so the menu can return to it. The menu and help states return
     * before frameCount increases, so a paused animation does not advance.
     */
    public void onKey(int keyCode, int action) {
        // The backdrop, including the player sprite and its phase timer in drawCharacter, is drawn
        // first on every call, also in the pause and help states.
        drawBackground();

        if (screenState != 7 && screenState != 8) {
            if (action == -6) {
                previousScreen = screenState;
                screenState = 7;
            }
        }
        switch (screenState) {
            case 0:
                drawSideCards();
                // The intro needs 10 frames for its slide; after that, any non-zero action
                // advances GameFlow.
                if (frameCount > 9 && action != 0) {
                    GameFlow.step();
                }
                break;

            case 1:
                drawDeal();
                break;

            case 2:
                // Input handlers and the deal only raise dirty; the step itself waits here until
                // any bubble or effect timer has reached 0.
                if (dirty && timer == 0) {
                    GameFlow.step();
                }
                drawHeader();
                drawLeftPile();
                drawRightPile();
                drawPlayerHand(action);
                drawMoves();
                if (bidding) {
                    drawBidMenu(action);
                }
                if (messageVisible) {
                    drawMessage();
                }

                // Decrements before the clamp, so a timer of 15 frees the next step 15 frames
                // later.
                if (--timer < 0) {
                    timer = 0;
                }
                // 48 is the MIDP key code for the 0 key; while it is reported, the score panel is
                // drawn over the play screen.
                if (keyCode == 48) {
                    drawFinalScores();
                }
                break;

            case 3:
                drawLeftPile();
                drawRightPile();
                // Passing 0 as the action keeps the hand drawn but unresponsive while the score
                // board is up.
                drawPlayerHand(0);
                drawMoves();
                drawScoreBoard(action);
                break;

            case 4:
                drawLeftPile();
                drawRightPile();
                drawPlayerHand(action);
                drawMoves();
                updateEffect();
                break;

            case 5:
                drawLeftPile();
                drawRightPile();
                drawPlayerHand(action);
                drawMoves();
                updateRoundEnd();
                break;

            case 6:
                drawLeftPile();
                drawRightPile();
                drawPlayerHand(action);
                drawMoves();
                updateRoundEnd();
                break;

            case 7:
                // Returns before frameCount increments, so a paused state resumes with its timing
                // unchanged.
                drawPauseMenu(action);
                return;

            case 8:
                drawHelp(action);
                return;

            case 9:
                drawLeftPile();
                drawRightPile();
                drawPlayerHand(action);
                drawMoves();
                drawGameOver();
                break;
        }
        frameCount++;
    }

    /**
     * Phase 0 starts the deal animation; phases 1 to 3 announce an opponent's bid in a bubble, or
     * change the player's sprite when seat 0 bids 3; phase 4 holds GameFlow back for 15 frames.
     */
    public void onPhaseChanged(int i) {
        switch (i) {
            case 0:
                setScreenState(1);
                break;

            case 1:
            case 2:
            case 3:
                int j = GameFlow.currentPlayer;
                if (j == 1 || j == 2) {
                    switch (GameFlow.bids[j]) {
                        case 0:
                            startMessage(j, "不叫", 0);
                            break;

                        case 1:
                            startMessage(j, "一分", 0);
                            break;

                        case 2:
                            startMessage(j, "二分", 0);
                            break;

                        case 3:
                            // A bid of 3 uses bubble style 2 instead of style 0.
                            startMessage(j, "三分", 2);
                            break;
                    }
                } else if (GameFlow.bids[j] == 3) {
                    setPhase(2);
                }
                break;

            case 4:
                timer = 15;
                break;
        }
    }

    /**
     * Polled in two steps: while nothing is chosen it opens a fresh choice with all flags cleared
     * and the cursor mid-hand (17 cards give index 8) and returns null; after the submit action it
     * returns the chosen cards once and clears them. Submitting nothing returns an empty array,
     * not null.
     */
    public int[] getHand() {
        if (selectedCards == null) {
            int i = GameFlow.players[0].cardCount();
            cardSelected = new boolean[i];
            selectedIndex = i / 2;
            dirty = false;
            return null;
        }
        int ai[] = selectedCards;
        selectedCards = null;
        return ai;
    }

    /**
     * Toggles: the first call shows the menu with the cursor on the last entry and returns -1; the
     * next call hides it and returns whatever bidResult holds, which is still -1 if nothing was
     * chosen.
     */
    public int getBid() {
        if (bidding) {
            bidding = false;
        } else {
            bidding = true;
            bidCursor = 3;
            bidResult = -1;
            dirty = false;
        }
        return bidResult;
    }

    /**
     * Type 100 is a pass and 7, 9 and 10 start an effect; for seat 0 only the sprite phase and
     * sound change, while an opponent also gets a bubble and a timer that holds the next step.
     */
    public void showMove(int i) {
        if (GameFlow.lastMover == 0) {
            switch (i) {
                case 7:
                    startEffect(2);
                    Util.playEffect(1, 1);
                    setPhase(1);
                    break;

                case 9:
                    startEffect(0);
                    Util.playEffect(3, 1);
                    setPhase(1);
                    break;

                case 10:
                    startEffect(1);
                    Util.playEffect(1, 1);
                    setPhase(1);
                    break;

                case 100:
                    setPhase(5);
                    break;

                default:
                    Util.playEffect(0, 1);
                    break;
            }
        } else {
            switch (i) {
                case 7:
                    startMessage(GameFlow.lastMover, "飞机带翅膀", 1);
                    Util.playEffect(1, 1);
                    startEffect(2);
                    break;

                case 9:
                    startMessage(GameFlow.lastMover, "炸弹", 1);
                    Util.playEffect(3, 1);
                    startEffect(0);
                    timer = 15;
                    break;

                case 10:
                    startMessage(GameFlow.lastMover, "火箭", 1);
                    Util.playEffect(1, 1);
                    startEffect(1);
                    break;
                case 100:
                    // An opponent that passes gets a random taunt with a 20-frame hold.
                    String s = taunts[Math.abs(Util.random(taunts.length))];
                    startMessage(GameFlow.lastMover, s, 5);
                    timer = 20;
                    break;

                default:
                    Util.playEffect(0, 1);
                    // Which boast or retort list is used depends on GameFlow.openedTrick.
                    if (GameFlow.openedTrick()) {
                        String s2 = boasts[Math.abs(Util.random(boasts.length))];
                        startMessage(GameFlow.lastMover, s2, 0);
                        timer = 20;
                    } else {
                        String s3 = retorts[Math.abs(Util.random(retorts.length))];
                        startMessage(GameFlow.lastMover, s3, 2);
                        timer = 20;
                    }
                    break;
            }
        }
    }

    public void onPlayerFinished(int i) {
        // Seat 0 is the player. If the player is the landlord, the player gains twice the stake and
        // each other seat loses one stake; otherwise the two other seats gain one stake
        // each and the landlord loses two. Example: highestBid 3, multiplier 2 gives a stake of
        // 60, so +120 against -60 and -60. Only losses are clamped at zero, so totals never go
        // negative.
        for (int j = 0; j < 3; j++) {
            if (i == GameFlow.landlord) {
                if (j == i) {
                    scoreDeltas[j] = GameFlow.highestBid * GameFlow.multiplier * 10 * 2;
                    scores[j] += scoreDeltas[j];
                } else {
                    scoreDeltas[j] = (-GameFlow.highestBid) * GameFlow.multiplier * 10;
                    scores[j] += scoreDeltas[j];
                    if (scores[j] < 0) {
                        scores[j] = 0;
                    }
                }
            } else if (j != GameFlow.landlord) {
                scoreDeltas[j] = GameFlow.highestBid * GameFlow.multiplier * 10;
                scores[j] += scoreDeltas[j];
            } else {
                scoreDeltas[j] = (-GameFlow.highestBid) * GameFlow.multiplier * 10 * 2;
                scores[j] += scoreDeltas[j];
                if (scores[j] < 0) {
                    scores[j] = 0;
                }
            }
        }

        // order the seats by total score, highest first
        rankOrder = new int[] {
            0, 1, 2
        };
        int ai[] = new int[3];
        System.arraycopy(scores, 0, ai, 0, 3);
        for (int k = 0; k < scores.length; k++) {
            for (int l = k; l < scores.length; l++) {
                if (ai[k] < ai[l]) {
                    int i1 = ai[k];
                    ai[k] = ai[l];
                    ai[l] = i1;
                    i1 = rankOrder[k];
                    rankOrder[k] = rankOrder[l];
                    rankOrder[l] = i1;
                }
            }
        }

        // Seat 2 reacts at once; seat 1 reacts later from updateRoundEnd, so the two bubbles do not
        // overlap.
        setScreenState(5);
        // setScreenState(5) has just reset frameCount, and startMessage resets it again so the
        // bubble slides in from frame 0.
        if (scoreDeltas[2] > 0) {
            startMessage(2, winLines[Math.abs(Util.random(winLines.length))], 1);
        } else {
            startMessage(2, loseLines[Math.abs(Util.random(loseLines.length))], 4);
        }
        // The player's sprite shows phase 1 after a round the player gained points in, phase 4
        // otherwise.
        if (scoreDeltas[0] > 0) {
            setPhase(1);
        } else {
            setPhase(4);
        }
    }

    public void drawSideCards() {
        int x = GameCanvas.screenWidth - 32;
        int y = 210;
        int spacing = 12;
        // During frames 1 to 9 a strip of sideCardImage slides left by 12 pixels a frame. From
        // frame 10 it shows the first bidder's frame from sideBackImage, sampled once at frame 10.
        int i = frameCount - 1;
        if (i < 9) {
            // The clip is 34 pixels wide, one card, while the strip origin shifts a further 34
            // pixels per frame so a new card of the strip shows each time.
            graphics.setClip(x - i * spacing, y, 34, sideCardImage.getHeight());
            graphics.drawImage(sideCardImage, (x - i * spacing) - i * 34, y, 0);
        } else {
            if (i == 9) {
                pileOffset = GameFlow.firstBidder;
            }
            graphics.setClip(x - 10 * spacing, y, 34, sideCardImage.getHeight());
            graphics.drawImage(sideBackImage, (x - 10 * spacing) - pileOffset * 34, y + 33, 0);
        }
        graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    }

    /**
     * Draws frame index of a horizontal strip of 65 by 56 pixel frames by clipping and shifting
     * the image, e.g. index 2 starts the image at x minus 130. Because drawBackground calls it
     * every frame, it also serves as the timer that drops phase back to 0 after 41 calls.
     */
    public void drawCharacter(Image src, int index, int x, int y) {
        int spacing = 65;
        int w = spacing;
        int h = 56;
        graphics.setClip(x, y, w, h);
        graphics.drawImage(src, x - spacing * index, y, 0);
        graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        if (++delayCounter > 40) {
            setPhase(0);
            delayCounter = 0;
        }
    }

    /**
     * Same clipped strip drawing as drawCharacter with 94 by 81 pixel frames; it has no timing
     * side effect.
     */
    public void drawFrame(Image src, int number, int x, int y) {
        int spacing = 94;
        int w = spacing;
        int h = 81;
        graphics.setClip(x, y, w, h);
        graphics.drawImage(src, x - spacing * number, y, 0);
        graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    }

    /**
     * The cursor cycles only through bids above the current highest roll plus "no bid" at index 3.
     * For example, with highestBid 2, the values are 2 and 3, "二分" and "不叫". The center key (8)
     * records the choice and sets dirty so GameFlow receives it.
     */
    public void drawBidMenu(int i) {
        int xOffset = GameCanvas.screenWidth / 2;
        int yOffset = GameCanvas.screenHeight / 2 + 80;
        graphics.drawImage(tableImage, xOffset, yOffset, 3);
        messageBox.drawString(graphics, bidLabels[bidCursor], xOffset, yOffset);
        switch (i) {
            case 1:
            case 5:
                // Wrapping goes to GameFlow.highestBid, not 0: with highestBid 1 the cursor cycles
                // 1, 2, 3, 1.
                if (++bidCursor >= bidLabels.length) {
                    bidCursor = GameFlow.highestBid;
                }
                break;

            case 2:
            case 6:
                if (--bidCursor < GameFlow.highestBid) {
                    bidCursor = bidLabels.length - 1;
                }
                break;

            case 8:
                // Only records the choice; getBid hands it over on its next call.
                bidResult = bidCursor;
                dirty = true;
                break;
        }
    }

    /**
     * One card back per card seat 2 holds, each shifted 3 pixels left and 4 down, so the pile
     * grows down and to the left.
     */
    public void drawLeftPile() {
        int xStart = 40 + 16;
        int yStart = 200;
        int i = GameFlow.players[2].cardCount();
        for (int nx = 0; nx < i; nx++) {
            graphics.drawImage(redCardImage, xStart - nx * 3, yStart + nx * 4, 0);
        }
    }

    /**
     * Mirror of drawLeftPile for seat 1, stepping 3 pixels right per card.
     */
    public void drawRightPile() {
        int x = 156;
        int y = 200;
        int i = GameFlow.players[1].cardCount();
        for (int j = 0; j < i; j++) {
            graphics.drawImage(blueCardImage, x + j * 3, y + j * 4, 0);
        }
    }

    /**
     * Each seat's last move is drawn in its own area, with passes (type 100) left out; seat 0's
     * row spans the width less 40-pixel margins.
     */
    public void drawMoves() {
        if (GameFlow.moves == null) {
            return;
        }
        int xOffset = 40;
        int yOffset = 206;
        if (GameFlow.moves[0] != null && GameFlow.moves[0].type != 100) {
            drawRow(GameFlow.moves[0].cards(), xOffset, yOffset, GameCanvas.screenWidth - xOffset * 2);
        }
        xOffset = 80;
        yOffset = 128;
        if (GameFlow.moves[1] != null && GameFlow.moves[1].type != 100) {
            drawRow(GameFlow.moves[1].cards(), xOffset, yOffset, 160);
        }
        xOffset = 0;
        yOffset = 102;
        if (GameFlow.moves[2] != null && GameFlow.moves[2].type != 100) {
            drawRow(GameFlow.moves[2].cards(), xOffset, yOffset, 160);
        }
    }

    /**
     * Deals over 3 frames per card round: at frame i the left pile shows i/3 plus one when i%3 is
     * 2, the right pile i/3 plus one when i%3 is at least 1, and the player i/3 cards. Example:
     * frame 7 gives 2, 3 and 2. Piles stop at 15, and the player's row reaches 17 cards at frame
     * 51.
     */
    public void drawDeal() {
        int i = frameCount;
        // Frame 51 ends the deal: play starts and dirty lets the next state-2 frame step GameFlow.
        if (i >= 51) {
            i = 51;
            setScreenState(2);
            dirty = true;
        }
        int j = 40 + 16;
        int k = 200;
        int l = i / 3;
        if (i % 3 >= 2) {
            l++;
        }
        if (l > 15) {
            l = 15;
        }
        for (int i1 = 0; i1 < l; i1++) {
            graphics.drawImage(redCardImage, j - i1 * 3, k + i1 * 4, 0);
        }

        j = 156;
        k = 200;
        l = i / 3;
        if (i % 3 >= 1) {
            l++;
        }
        if (l > 15) {
            l = 15;
        }
        for (int j1 = 0; j1 < l; j1++) {
            graphics.drawImage(blueCardImage, j + j1 * 3, k + j1 * 4, 0);
        }

        if (i % 3 >= 0) {
            l++;
        }
        if (i / 3 > 0) {
            // Shows the first i/3 cards of the player's hand, so that hand must already hold at
            // least 17 cards when frame 51 is reached.
            int ai[] = new int[i / 3];
            System.arraycopy(GameFlow.players[0].cards, 0, ai, 0, ai.length);
            drawRow(ai, 0, tableY, GameCanvas.screenWidth);
        }
    }

    /**
     * No hand yet draws nothing; a hand with no open choice draws a plain row that ignores input.
     */
    public void drawPlayerHand(int i) {
        if (GameFlow.players[0].cards == null) {
            return;
        }
        if (cardSelected == null) {
            drawRow(GameFlow.players[0].cards, 0, tableY, GameCanvas.screenWidth);
        } else {
            drawSelectableRow(GameFlow.players[0].cards, 0, tableY, GameCanvas.screenWidth, i);
        }
    }

    /**
     * Lays cards 20 pixels apart and centered when they fit, else spreads them evenly to fill the
     * width; marked cards sit 8 pixels higher and the arrow follows. Actions: 1 marks, 6 unmarks,
     * 5 and 2 move the cursor with wraparound, 8 submits.
     */
    public void drawSelectableRow(int card[], int k, int y, int width, int actionIndex) {
        int spacing = 20;
        int i = card.length;
        int j = spacing * i;
        if (width >= j) {
            j = k + (width - j) / 2;
            for (int l = 0; l < i; l++) {
                if (cardSelected[l]) {
                    cardSprite.setPosition(j + spacing * l, y - 8);
                } else {
                    cardSprite.setPosition(j + spacing * l, y);
                }
                cardSprite.setValue(card[l]);
                cardSprite.draw(graphics);
            }

            // Anchor 33 is HCENTER plus BOTTOM, so the arrow's bottom edge sits 28 pixels above
            // the row, or 36 above it when the card is raised.
            if (cardSelected[selectedIndex]) {
                graphics.drawImage(arrowImage, j + spacing * selectedIndex, y - 28 - 8, 33);
            } else {
                graphics.drawImage(arrowImage, j + spacing * selectedIndex, y - 28, 33);
            }
        } else {
            // not enough room: overlap the cards evenly across the width
            int k1 = (width - spacing) / (i - 1);
            j = k + (width - k1 * (i - 1) - spacing) / 2;
            for (int i1 = 0; i1 < i; i1++) {
                if (cardSelected[i1]) {
                    cardSprite.setPosition(j + k1 * i1, y - 8);
                } else {
                    cardSprite.setPosition(j + k1 * i1, y);
                }
                cardSprite.setValue(card[i1]);
                cardSprite.draw(graphics);
            }

            if (cardSelected[selectedIndex]) {
                graphics.drawImage(arrowImage, j + k1 * selectedIndex, y - 28 - 8, 33);
            } else {
                graphics.drawImage(arrowImage, j + k1 * selectedIndex, y - 28, 33);
            }
        }

        switch (actionIndex) {
            case 6:
                cardSelected[selectedIndex] = false;
                break;

            case 1:
                cardSelected[selectedIndex] = true;
                break;

            case 8:
                // Submitting copies the marked cards in hand order, then clears cardSelected so
                // the row stops taking input and getHand can return the choice.
                int j1 = 0;
                for (int k1 = 0; k1 < cardSelected.length; k1++) {
                    if (cardSelected[k1]) {
                        j1++;
                    }
                }

                selectedCards = new int[j1];
                j1 = 0;
                for (int l1 = 0; l1 < cardSelected.length; l1++) {
                    if (cardSelected[l1]) {
                        selectedCards[j1] = card[l1];
                        j1++;
                    }
                }

                cardSelected = null;
                dirty = true;
                break;

            case 5:
                if (++selectedIndex >= cardSelected.length) {
                    selectedIndex = 0;
                }
                break;

            case 2:
                if (--selectedIndex < 0) {
                    selectedIndex = cardSelected.length - 1;
                }
                break;
        }
    }

    /**
     * Same centered or squeezed layout as drawSelectableRow, without selection. Example: 3 kept
     * cards in a width of 100 at x 68 need 60 pixels and start at 68 + 20 = 88.
     */
    public void drawRow(int ai[], int i, int j, int k) {
        int l = 20;
        int i1 = ai.length;
        int j1 = l * i1;
        if (k >= j1) {
            j1 = i + (k - j1) / 2;
            for (int l1 = 0; l1 < i1; l1++) {
                cardSprite.setPosition(j1 + l * l1, j);
                cardSprite.setValue(ai[l1]);
                cardSprite.draw(graphics);
            }

            return;
        }
        int k1 = (k - l) / (i1 - 1);
        j1 = i + (k - k1 * (i1 - 1) - l) / 2;
        for (int i2 = 0; i2 < i1; i2++) {
            cardSprite.setPosition(j1 + k1 * i2, j);
            cardSprite.setValue(ai[i2]);
            cardSprite.draw(graphics);
        }
    }

    /**
     * Redrawn on every frame: fill colour, backdrop, both avatars, level banner, bottom bar,
     * corner image, the player's sprite and the score captions.
     */
    public void drawBackground() {
        GameCanvas.fillScreen(backgroundColor);
        graphics.drawImage(backgroundImage, 0, 0, 0);
        graphics.drawImage(avatarLeft, 32, 40, 17);
        graphics.drawImage(avatarRight, GameCanvas.screenWidth - 32, 40, 17);
        graphics.drawImage(bannerImage, 34, 45, 0);
        graphics.drawImage(bottomImage, GameCanvas.screenWidth / 2, GameCanvas.screenHeight, 33);
        // Anchor 24 is RIGHT plus TOP, pinning the image to the top right corner.
        graphics.drawImage(cornerImage, GameCanvas.screenWidth, 4, 24);
        drawCharacter(spriteSheet, phase, 2, 0);
        scoreLabel.drawString(graphics, "底分:", 170, 26);
        scoreLabel.drawString(graphics, "倍数:", 170, 40);
    }

    /**
     * The two opponents' remaining card counts are drawn either side of the center, seat 2 on the
     * left and seat 1 on the right.
     */
    public void drawHeader() {
        int ty = 227;
        int sx = GameCanvas.screenWidth / 2;
        graphics.drawImage(roundBadge, sx, ty, 17);
        numberLabel.drawString(graphics, "" + GameFlow.players[2].cardCount(), sx - 14, ty + 17);
        numberLabel.drawString(graphics, "" + GameFlow.players[1].cardCount(), sx + 14, ty + 17);
        // The multiplier, base score, kept cards and landlord pointer appear only after
        // GameFlow passes state 4.
        if (GameFlow.state > 4) {
            numberLabel.drawString(graphics, "" + GameFlow.baseScore, 216, 26);
            numberLabel.drawString(graphics, "" + GameFlow.multiplier, 216, 40);
            drawRow(GameFlow.keptCards, 68, 40, 100);
            switch (GameFlow.landlord) {
                case 0:
                    graphics.drawImage(pointerImage, GameCanvas.screenWidth / 2, 274, 33);
                    break;

                case 1:
                    graphics.drawImage(pointerImage, 166, 198, 33);
                    break;

                case 2:
                    graphics.drawImage(pointerImage, 74, 198, 33);
                    break;
            }
        }
    }

    /**
     * Resets the shared frameCount so the bubble slides in from frame 0. The 24-frame timer holds
     * GameFlow for the bubble's hold time; callers that set timer afterwards replace it.
     */
    public void startMessage(int i, String s, int j) {
        speaker = i;
        message = s;
        messageVisible = true;
        timer = 24;
        frameCount = 0;
        messageStyle = j;
    }

    /**
     * With frames 94 pixels wide moving 28 pixels a frame: for speaker 1 at frame 1 the bubble
     * sits at screenWidth minus 28, rests at screenWidth minus 112, and at frame 27 is back at
     * screenWidth minus 28; the left bubble runs from -112 to 0 and back. From frame 28 it is
     * hidden.
     */
    public void drawMessage() {
        int i = speaker;
        int j = 175;

        // slide in for 4 frames, hold for 20, slide out for 4
        if (i == 1) {
            if (frameCount < 4) {
                drawFrame(bubbleLeft, messageStyle, (GameCanvas.screenWidth - 112) + 7 * 4 * (4 - frameCount), j);
            } else if (frameCount < 24) {
                drawFrame(bubbleLeft, messageStyle, GameCanvas.screenWidth - 112, j);
                drawBubble();
            } else if (frameCount < 28) {
                drawFrame(bubbleLeft, messageStyle, GameCanvas.screenWidth - 4 * 7 * (28 - frameCount), j);
            } else {
                messageVisible = false;
            }
        } else if (frameCount < 4) {
            drawFrame(bubbleRight, messageStyle, -7 * 4 * (4 - frameCount), j);
        } else if (frameCount < 24) {
            drawFrame(bubbleRight, messageStyle, 0, j);
            drawBubble();
        } else if (frameCount < 28) {
            drawFrame(bubbleRight, messageStyle, -7 * 4 * (frameCount - 24), j);
        } else {
            messageVisible = false;
        }
    }

    /**
     * Speaker 2 gets the text panel at the left edge plus 25 pixels; any other speaker gets it 25
     * pixels in from the right edge.
     */
    public void drawBubble() {
        int x;
        int y;
        if (speaker == 2) {
            x = 25;
            y = 146;
        } else {
            x = GameCanvas.screenWidth - 25 - speechBubble.getWidth();
            y = 146;
        }
        graphics.drawImage(speechBubble, x, y, 0);
        messageBox.drawString(graphics, message, x + speechBubble.getWidth() / 2, y + speechBubble.getHeight() / 2);
    }

    /**
     * Resetting delayCounter gives each new phase its full 41 frames before drawCharacter drops it
     * to 0.
     */
    public void setPhase(int i) {
        phase = i;
        delayCounter = 0;
    }

    /**
     * Effect 0 is placed at the screen center, 1 at three quarters down, 2 at three quarters
     * across; the switch to state 4 makes updateEffect run on every frame.
     */
    public void startEffect(int i) {
        effectSprite.setIndex(i);
        switch (i) {
            case 0:
                effectSprite.setPosition(GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2);
                break;

            case 1:
                effectSprite.setPosition(GameCanvas.screenWidth / 2, (GameCanvas.screenHeight / 4) * 3);
                break;

            case 2:
                effectSprite.setPosition((GameCanvas.screenWidth / 4) * 3, GameCanvas.screenHeight / 2);
                break;
        }
        setScreenState(4);
        effectType = i;
    }

    /**
     * Effect 0 ends when the animation reaches its last frame; effects 1 and 2 move 4 pixels per
     * frame, up or left, and end after frame 25, about 104 pixels of travel.
     */
    public void updateEffect() {
        effectSprite.draw(graphics);
        effectSprite.update();
        switch (effectType) {
            case 0:
                if (effectSprite.getIndex() == effectSprite.size() - 1) {
                    setScreenState(2);
                }
                break;

            case 1:
                effectSprite.move(0, -4);
                if (frameCount > 25) {
                    setScreenState(2);
                }
                break;

            case 2:
                effectSprite.move(-4, 0);
                if (frameCount > 25) {
                    setScreenState(2);
                }
                break;
        }
    }

    /**
     * The panel slides up to y 120 over 8 frames, e.g. with a height of 320 it starts at 320 and
     * is at 220 on frame 4; rows appear from frames 9, 13 and 17, and input counts only after
     * frame 16.
     */
    public void drawScoreBoard(int i) {
        int j = 120;
        int k = (GameCanvas.screenWidth - panelImage.getWidth()) / 2;
        if (frameCount < 8) {
            j += ((8 - frameCount) * (GameCanvas.screenHeight - j)) / 8;
        }
        graphics.drawImage(panelImage, k, j, 0);
        int l = 49;
        int i1 = 23 + 4;

        if (frameCount > 8) {
            nameLabel.drawString(graphics, seatNames[rankOrder[0]], k + 34, j + l);
            valueLabel.drawString(graphics, "" + scoreDeltas[rankOrder[0]], k + 89, j + l);
            valueLabel.drawString(graphics, "" + scores[rankOrder[0]], k + 89 + 54, j + l);
        }

        if (frameCount > 12) {
            nameLabel.drawString(graphics, seatNames[rankOrder[1]], k + 34, j + l + i1);
            valueLabel.drawString(graphics, "" + scoreDeltas[rankOrder[1]], k + 89, j + l + i1);
            valueLabel.drawString(graphics, "" + scores[rankOrder[1]], k + 89 + 54, j + l + i1);
        }

        if (frameCount > 16) {
            nameLabel.drawString(graphics, seatNames[rankOrder[2]], k + 34, j + l + i1 * 2);
            valueLabel.drawString(graphics, "" + scoreDeltas[rankOrder[2]], k + 89, j + l + i1 * 2);
            valueLabel.drawString(graphics, "" + scores[rankOrder[2]], k + 89 + 54, j + l + i1 * 2);
        }

        if (frameCount > 16 && i != 0) {
            if (mode == 0) {
                resetRound();
            } else {
                // Outside mode 0: the player with no points gets the game over state, both
                // opponents above 0 means another round, and otherwise Util.record[0] is increased
                // and saved before scene 1 opens with startMode 5.
                if (scores[0] <= 0) {
                    setScreenState(9);
                } else if (scores[1] > 0 && scores[2] > 0) {
                    resetRound();
                } else {
                    Util.record[0]++;
                    Util.saveRecord();
                    MainMenu.startMode = 5;
                    GameCanvas.getInstance().setNextScene(1);
                }
            }
        }
    }

    /**
     * The image stays for 60 frames, then scene 1 opens with startMode 0.
     */
    public void drawGameOver() {
        graphics.drawImage(gameOverImage, GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, 3);
        if (frameCount >= 60) {
            MainMenu.startMode = 0;
            GameCanvas.getInstance().setNextScene(1);
        }
    }

    /**
     * The pointers use anchors 10 (RIGHT plus VCENTER) and 6 (LEFT plus VCENTER), so they face the
     * item from either side 48 pixels off center.
     */
    public void drawPauseMenu(int i) {
        int j = (GameCanvas.screenWidth - menuTitleImage.getWidth()) / 2;
        int k = 64 + 36;
        graphics.drawImage(menuTitleImage, j, k - 70, 0);
        if (Util.soundOn) {
            menuItems[2] = "声音 开";
        } else {
            menuItems[2] = "声音 关";
        }

        for (int l = 0; l < menuItems.length; l++) {
            menuLabel.drawString(graphics, menuItems[l], GameCanvas.screenWidth / 2, k + 16 + l * 36);
        }

        graphics.drawImage(pointerImage, GameCanvas.screenWidth / 2 - 48, k + 16 + menuCursor * 36 - menuScrollOffset * 5, 10);
        graphics.drawImage(pointerImage, GameCanvas.screenWidth / 2 + 48, k + 16 + menuCursor * 36 - menuScrollOffset * 5, 6);
        if (menuScrollOffset > 0) {
            menuScrollOffset--;
        }
        if (menuScrollOffset < 0) {
            menuScrollOffset++;
        }
        if (menuScrollOffset == 0) {
            switch (i) {
                case -7:
                    // Restores the paused state without resetting frameCount, so its animations
                    // pick up where they stopped.
                    screenState = previousScreen;
                    break;

                case 6:
                    // Moving past either end is clamped, not wrapped, and starts no pointer slide.
                    if (++menuCursor >= menuItems.length) {
                        menuCursor = menuItems.length - 1;
                    } else {
                        menuScrollOffset = 4;
                    }
                    break;

                case 1:
                    if (--menuCursor < 0) {
                        menuCursor = 0;
                    } else {
                        menuScrollOffset = -4;
                    }
                    break;

                case 8:
                    switch (menuCursor) {
                        case 0:
                            screenState = previousScreen;
                            break;

                        case 1:
                            screenState = 8;
                            break;

                        case 2:
                            if (Util.soundOn) {
                                Util.soundOn = false;
                                Util.stopMusic();
                            } else {
                                Util.soundOn = true;
                                Util.playMusic(2, -1);
                            }
                            break;

                        case 3:
                            MainMenu.startMode = 0;
                            GameCanvas.getInstance().setNextScene(1);
                            break;
                    }
                    break;
            }
        }
    }

    /**
     * Either -7 or the center action returns to the pause menu and rewinds the scroll; downward
     * scrolling stops at the line count minus half the visible lines.
     */
    public void drawHelp(int i) {
        graphics.drawImage(helpBackground, 0, 0, 0);
        graphics.drawImage(helpTitleImage, 43, 13, 0);
        helpBox.draw(graphics, helpScroll);
        switch (i) {
            case -7:
            case 8:
                screenState = 7;
                helpScroll = 0;
                break;

            case 1:
                if (--helpScroll < 0) {
                    helpScroll = 0;
                }
                break;

            case 6:
                if (++helpScroll > helpBox.getLineCount() - helpBox.getVisibleLines() / 2) {
                    helpScroll--;
                }
                break;
        }
    }

    /**
     * updateRoundEnd is shared by states 5 and 6. Seat 1 reacts at tick 20, and the score board
     * starts at tick 40. Ticks carry over between rounds because they reset only here.
     */
    public void updateRoundEnd() {
        if (++animTicks == 20) {
            if (scoreDeltas[1] > 0) {
                startMessage(1, winLines[Math.abs(Util.random(winLines.length))], 1);
            } else {
                startMessage(1, loseLines[Math.abs(Util.random(loseLines.length))], 4);
            }
        } else if (animTicks >= 40) {
            setScreenState(3);
            animTicks = 0;
        }
        // While seat 0 made the last move, the player's sprite is held at phase 1 on every
        // round-end frame.
        if (GameFlow.lastMover == 0) {
            setPhase(1);
        }
        if (messageVisible) {
            drawMessage();
        }
    }

    /**
     * Recomputes rankOrder from current totals on each call, overwriting the order used by
     * drawScoreBoard; the deltas shown are from the last finished round.
     */
    public void drawFinalScores() {
        int j = 120;
        int k = (GameCanvas.screenWidth - panelImage.getWidth()) / 2;

        int ai[] = new int[] {
            0, 1, 2
        };
        rankOrder = ai;
        ai = new int[3];
        System.arraycopy(scores, 0, ai, 0, 3);

        for (int i1 = 0; i1 < scores.length; i1++) {
            for (int j1 = i1; j1 < scores.length; j1++) {
                if (ai[i1] < ai[j1]) {
                    int k1 = ai[i1];
                    ai[i1] = ai[j1];
                    ai[j1] = k1;
                    k1 = rankOrder[i1];
                    rankOrder[i1] = rankOrder[j1];
                    rankOrder[j1] = k1;
                }
            }
        }

        graphics.drawImage(panelImage, k, j, 0);
        int l = 50;
        int i1 = 23 + 5;
        nameLabel.drawString(graphics, seatNames[rankOrder[0]], k + 34, j + l);
        valueLabel.drawString(graphics, "" + scoreDeltas[rankOrder[0]], k + 86, j + l);
        valueLabel.drawString(graphics, "" + scores[rankOrder[0]], k + 86 + 57, j + l);
        nameLabel.drawString(graphics, seatNames[rankOrder[1]], k + 34, j + l + i1);
        valueLabel.drawString(graphics, "" + scoreDeltas[rankOrder[1]], k + 86, j + l + i1);
        valueLabel.drawString(graphics, "" + scores[rankOrder[1]], k + 86 + 57, j + l + i1);
        nameLabel.drawString(graphics, seatNames[rankOrder[2]], k + 34, j + l + 54);
        valueLabel.drawString(graphics, "" + scoreDeltas[rankOrder[2]], k + 86, j + l + 54);
        valueLabel.drawString(graphics, "" + scores[rankOrder[2]], k + 86 + 57, j + l + 54);
    }

    /**
     * Same as the pause key: hiding the scene during play opens the pause menu, remembering the
     * state to return to.
     */
    public void onHide() {
        if (screenState != 7 && screenState != 8) {
            previousScreen = screenState;
            screenState = 7;
        }
    }

    /**
     * Dropping scores makes the next onEnter start from the 20000 defaults unless initScores runs
     * first.
     */
    public void close() {
        scores = null;
        GameFlow.setView(null);
        Util.freeCache();
    }
}
