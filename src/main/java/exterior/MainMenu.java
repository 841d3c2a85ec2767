/*
 * Runs the front-end screens that share one Scene object: an animated opening, a sliding main
 * menu, help and about pages, a picker that starts a game, and a script-driven story mode. The
 * field mode selects the screen, and switchScreen releases the story screen's state when leaving
 * it, resets tick and calls the new screen's init method. Each onKey call draws one full frame of
 * the active screen and handles its action in the same pass, then advances tick. Story mode
 * installs a ScriptEngine handler whose commands call the slot, dialog, fade, bubble and portrait
 * methods here. Both picker and story leave through GameScreen statics and
 * GameCanvas.setNextScene.
 */
package exterior;

import com.qrj.script.CommandHandler;
import com.qrj.script.ScriptCommand;
import com.qrj.script.ScriptEngine;
import com.qrj.tool.ImageFont;
import com.qrj.tool.Scene;
import com.qrj.tool.TextBox;
import com.qrj.tool.Util;

import game.GameScreen;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One object serves all six screens, so each screen's fields sit side by side and only those of
 * the current mode are meaningful.
 */
public class MainMenu
    implements Scene
{
    /**
     * Starting in mode 0 means the first switchScreen from onEnter never sees mode 5 and releases
     * nothing.
     */
    public MainMenu()
    {
        mode = 0;
    }

    public void onEnter()
    {
        // Every draw method uses these cached copies, so onEnter has to run before the first
        // onKey.
        graphics = GameCanvas.graphics;
        screenWidth = GameCanvas.screenWidth;
        screenHeight = GameCanvas.screenHeight;
        // Mode 0 plays the opening, which hands over to the menu by itself.
        switchScreen(startMode);
    }

    public void onHide()
    {
    }

    public void close()
    {
        Util.shutdown();
        ScriptEngine.stop();
    }

    public void switchScreen(int newMode)
    {
        // Only the story screen needs explicit release; leaving it stops the script engine and
        // clears Util's cache before the next screen loads.
        switch(mode)
        {
        case 5: // '\005'
            releaseResources();
            break;
        }
        mode = newMode;
        tick = 0;
        switch(mode)
        {
        case 0: // '\0'
        // Modes 0 and 1 share the menu assets, so the opening's own switch to mode 1 loads them a
        // second time.
        case 1: // '\001'
            initMenu();
            break;

        case 2: // '\002'
            initHelp();
            break;

        case 3: // '\003'
            initPicker();
            break;

        case 4: // '\004'
            initAbout();
            break;

        case 5: // '\005'
            initScript();
            break;
        }
    }

    public void onKey(int keyCode, int action)
    {
        // There is no separate paint step: each update method paints its screen and reacts to
        // action in one call.
        switch(mode)
        {
        case 0: // '\0'
            drawOpening(action);
            break;

        case 1: // '\001'
            updateMenu(action);
            break;

        case 2: // '\002'
            updateHelp(action);
            break;

        case 3: // '\003'
            updatePicker(action);
            break;

        case 4: // '\004'
            updateAbout(action);
            break;

        case 5: // '\005'
            updateStory(action);
            break;
        }
        // tick advances after the update, so when the update itself switched screens the new
        // screen first sees tick 1, not 0.
        tick++;
    }

    public void initMenu()
    {
        bgTile = Util.loadImage(30);
        bgPattern = Util.loadImage(32);
        titleImage = Util.loadImage(46);
        personImage = Util.loadImage(44);
        cardImage = Util.loadImage(45);
        flashImages = new Image[3];
        flashImages[0] = Util.loadImage(49);
        flashImages[1] = Util.loadImage(48);
        flashImages[2] = Util.loadImage(47);
        groundImage = Util.loadImageFile("2");
        // Menu labels are drawn with this bitmap font rather than the device font.
        menuList = new ImageFont(Util.loadImage(50), "\u6545\u4E8B\u6A21\u5F0F\u81EA\u7531\u65B0\u7684\u7EE7\u7EED\u8BBE\u7F6E\u5E2E\u52A9\u5173\u4E8E\u9000\u51FA\u6E38\u620F\u58F0\u97F3\u5F00\u5173\u8FD4\u56DE\u83DC\u5355", 22, 21);
        menuList.setAnchor(1);
        menuList.setSpacing(1);
        menuList.setOffset(4);
        // The same call is used by the sound toggle in updateMenu to restart the music.
        Util.playMusic(0, -1);
    }

    /**
     * Paints bgTile across the top, then a 64-pixel grid of bgPattern in which every other row is
     * offset by 32 pixels, giving a staggered layout.
     */
    public void drawBackground()
    {
        bgOffset++;
        for(int i = 0; i < screenWidth; i += bgTile.getWidth())
            graphics.drawImage(bgTile, i, 0, 0);

        // shift falls from 128 to 1 as bgOffset grows, so both start coordinates lie between -192
        // and -65 and move one pixel down and right per frame; e.g. bgOffset 1 gives shift 127 and
        // a start of -191, and 128 pixels later the two-row pattern repeats exactly.
        int shift = 128 - bgOffset % 128;
        int row = 0;
        for(int y = -64 - shift; y < screenHeight; y += 64)
        {
            row++;
            for(int x = -64 - shift; x < screenWidth; x += 64)
                if(row % 2 == 1)
                    graphics.drawImage(bgPattern, x + 32, y, 0);
                else
                    graphics.drawImage(bgPattern, x, y, 0);

        }

    }

    /**
     * Opening keyed to tick: the title drops in during ticks 0-3, the flash image steps through
     * three frames from tick 4, the person slides in from the right during 10-13, the card drops
     * during 14-17, the ground slides in during 18-21. Input is ignored.
     */
    public void drawOpening(int action)
    {
        drawBackground();
        int titleX = 94;
        int titleY = 20;
        if(tick < 4)
            titleY -= ((titleY + titleImage.getHeight()) / 4) * (4 - tick);
        graphics.drawImage(titleImage, titleX, titleY, 0);
        int flashX = 60;
        int flashY = 92;
        if(tick >= 4)
            if(tick < 6)
                graphics.drawImage(flashImages[0], flashX, flashY, 3);
            else
            if(tick < 8)
                graphics.drawImage(flashImages[1], flashX, flashY, 3);
            else
                graphics.drawImage(flashImages[2], flashX, flashY, 3);
        int personX = 50;
        int personY = 90;
        if(tick >= 10)
        {
            if(tick < 14)
                personX += ((screenWidth - personX) / 4) * (14 - tick);
            graphics.drawImage(personImage, personX, personY, 0);
        }
        int cardX = 121;
        int cardY = 80;
        if(tick >= 14)
        {
            if(tick < 18)
                cardY -= ((cardY + cardImage.getHeight()) / 4) * (18 - tick);
            graphics.drawImage(cardImage, cardX, cardY, 0);
        }
        int groundX = 0;
        int groundY = 240;
        if(tick >= 18)
        {
            if(tick < 22)
                groundX += (screenWidth / 4) * (22 - tick);
            for(int x = groundX; x < screenWidth; x += groundImage.getWidth())
                graphics.drawImage(groundImage, x, groundY, 6);

        }
        // The last opening frame is already drawn; the switch reloads the menu assets and resets
        // tick.
        if(tick >= 22)
            switchScreen(1);
    }

    /**
     * Redraws the opening's final layout, then a three-label carousel on the ground strip: the
     * previous and next labels at the screen edges and the focused one centred.
     */
    public void updateMenu(int action)
    {
        drawBackground();
        graphics.drawImage(titleImage, 94, 20, 0);
        graphics.drawImage(flashImages[2], 60, 92, 3);
        graphics.drawImage(personImage, 50, 90, 0);
        graphics.drawImage(cardImage, 121, 80, 0);
        int y = 240;
        // The sound label is rewritten every frame from Util.soundOn, so a toggle below shows on
        // the next frame.
        if(Util.soundOn)
            menuItems[2] = "\u58F0\u97F3 \u5F00";
        else
            menuItems[2] = "\u58F0\u97F3 \u5173";
        // focusIndex only catches up with menuIndex while no slide runs, so during a slide the old
        // label set is drawn and moved, and the new centre appears once slideOffset is 0.
        if(slideOffset == 0)
        {
            focusIndex = menuIndex;
            int side = focusIndex - 1;
            if(side < 0)
                side = menuItems.length - 1;
            menuList.drawString(graphics, menuItems[side], 0, y);
            side = focusIndex + 1;
            if(side >= menuItems.length)
                side = 0;
            menuList.drawString(graphics, menuItems[side], screenWidth, y);
            for(int x = 0; x < screenWidth; x += groundImage.getWidth())
                graphics.drawImage(groundImage, x, y, 6);

            menuList.drawString(graphics, menuItems[focusIndex], screenWidth / 2, y);
        } else
        {
            int shift = 0;
            if(slideOffset < 0)
            {
                // Stepping back starts at -screenWidth/2 and moves screenWidth/8 per frame; with
                // width 240 the drawn shift goes 0, 30, 60, 90 while slideOffset goes -120, -90,
                // -60, -30, then 0, where the static branch takes over.
                shift = screenWidth / 2 + slideOffset;
                slideOffset += screenWidth / 8;
            } else
            if(slideOffset > 0)
            {
                // Mirror of the branch above for stepping forward: with width 240 the shift goes
                // 0, -30, -60, -90, moving the labels left.
                shift = -screenWidth / 2 + slideOffset;
                slideOffset -= screenWidth / 8;
            }
            int side = focusIndex - 1;
            if(side < 0)
                side = menuItems.length - 1;
            menuList.drawString(graphics, menuItems[side], shift, y);
            side = focusIndex + 1;
            if(side >= menuItems.length)
                side = 0;
            menuList.drawString(graphics, menuItems[side], screenWidth + shift, y);
            menuList.drawString(graphics, menuItems[focusIndex], screenWidth / 2 + shift, y);
            for(int x = 0; x < screenWidth; x += groundImage.getWidth())
                graphics.drawImage(groundImage, x, y, 6);

        }
        // Actions are only read on frames with no slide running, so one that arrives mid-slide is
        // dropped.
        if(slideOffset == 0)
            switch(action)
            {
            // Action values 8, 2 and 5 coincide with the MIDP Canvas game actions FIRE, LEFT and
            // RIGHT.
            case 8: // '\b'
                if(slideOffset != 0)
                    return;
                // Matches positions in menuItems: 0 loads the saved record and opens story mode, 1
                // the picker, 2 toggles sound in place, 3 help, 4 about, 5 asks GameCanvas for
                // scene 3.
                switch(focusIndex)
                {
                case 1: // '\001'
                    switchScreen(3);
                    break;

                case 0: // '\0'
                    Util.loadRecord();
                    switchScreen(5);
                    break;

                case 4: // '\004'
                    switchScreen(4);
                    break;

                case 2: // '\002'
                    if(Util.soundOn)
                    {
                        Util.soundOn = false;
                        Util.stopMusic();
                    } else
                    {
                        Util.soundOn = true;
                        Util.playMusic(0, -1);
                    }
                    break;

                case 3: // '\003'
                    switchScreen(2);
                    break;

                case 5: // '\005'
                    GameCanvas.getInstance().setNextScene(3);
                    break;
                }
                break;

            case 2: // '\002'
                // Both directions wrap around the six labels and set the slide start; the slide
                // itself plays over the following frames.
                menuIndex--;
                if(menuIndex < 0)
                    menuIndex = menuItems.length - 1;
                slideOffset = -screenWidth / 2;
                slideWidth = screenWidth;
                break;

            case 5: // '\005'
                menuIndex++;
                if(menuIndex >= menuItems.length)
                    menuIndex = 0;
                slideOffset = screenWidth / 2;
                slideWidth = screenWidth;
                break;
            }
    }

    /**
     * Card faces and portraits come from consecutive ids, so index i in both arrays belongs to the
     * same choice later passed to GameScreen.pickCharacters.
     */
    public void initPicker()
    {
        bgTile = Util.loadImage(30);
        laneImage = Util.loadImage(31);
        bgPattern = Util.loadImage(32);
        cardBackImage = Util.loadImageFile("1");
        cardFaces = new Image[5];
        portraits = new Image[5];
        for(int i = 0; i < cardFaces.length; i++)
        {
            cardFaces[i] = Util.loadImage(33 + i);
            portraits[i] = Util.loadImage(38 + i);
        }

        effectImages = new Image[4];
        // Entry 0 is shown on the final countdown frame and entries 3 down to 1 on the frames
        // before it.
        effectImages[0] = Util.loadImage(81);
        effectImages[1] = Util.loadImage(47);
        effectImages[2] = Util.loadImage(48);
        effectImages[3] = Util.loadImage(49);
        overlayImage = Util.loadImage(43);
        // -100 is the idle value: any negative countdown lets updatePicker read input.
        countdown = -100;
    }

    /**
     * Draws a ring of five cards in the left lane and the chosen portrait on the right, plays an
     * eight-frame spin after each move, and after fire runs a short countdown before starting a
     * game.
     */
    public void updatePicker(int action)
    {
        drawBackground();
        graphics.setColor(0xff9941);
        graphics.fillRect(0, 0, 48, screenHeight);
        // Java's % keeps the sign of spin, so a negative spin can start the lane up to two image
        // heights above the top; the loop still tiles down past the bottom.
        int laneY = -laneImage.getHeight() + (spin * 12) % laneImage.getHeight();
        for(; laneY < screenHeight; laneY += laneImage.getHeight())
            graphics.drawImage(laneImage, 48, laneY, 0);

        int cardX = 40;
        if(spin == 0)
        {
            // Cards at offsets -2 to 2 around curIndex sit 104 pixels apart with wrap-around into
            // 0..4; only the centre card keeps its face, the others are covered by cardBackImage.
            for(int k = -2; k < 3; k++)
            {
                int index = curIndex + k;
                if(index < 0)
                    index += 5;
                if(index >= 5)
                    index -= 5;
                graphics.drawImage(cardFaces[index], cardX, screenHeight / 2 + k * 104, 3);
                if(k != 0)
                    graphics.drawImage(cardBackImage, cardX, screenHeight / 2 + k * 104, 3);
            }

            graphics.drawImage(portraits[curIndex], (screenWidth - 96) / 2 + 96, screenHeight / 2, 3);
        } else
        {
            for(int l = -2; l < 3; l++)
            {
                int index = curIndex + l;
                if(index < 0)
                    index += 5;
                if(index >= 5)
                    index -= 5;
                // During a spin every card is covered and the column is offset by 104 * spin / 8,
                // so spin 8 starts a full card step down and shrinks to 0.
                graphics.drawImage(cardFaces[index], cardX, screenHeight / 2 + l * 104 + (104 * spin) / 8, 3);
                graphics.drawImage(cardBackImage, cardX, screenHeight / 2 + l * 104 + (104 * spin) / 8, 3);
            }

            int portraitX = (screenWidth - 96) / 2 + 96;
            // distance runs 8 down to 1: at 8 to 5 the old portrait slides right a quarter of its
            // width per frame, at 4 nothing is drawn and frontIndex switches to curIndex, and at 3
            // to 1 the new one slides back; e.g. distances 5 and 3 both offset it by three
            // quarters of its width.
            int distance = Math.abs(spin);
            if(distance > 4)
            {
                portraitX += (portraits[frontIndex].getWidth() / 4) * (8 - distance);
                graphics.drawImage(portraits[frontIndex], portraitX, screenHeight / 2, 3);
            } else
            if(distance == 4)
                frontIndex = curIndex;
            else
            {
                portraitX += (portraits[frontIndex].getWidth() / 4) * distance;
                graphics.drawImage(portraits[frontIndex], portraitX, screenHeight / 2, 3);
            }
        }
        // spin moves one step toward 0 after drawing, so each move plays eight frames before input
        // is read again.
        if(spin > 0)
            spin--;
        else
        if(spin < 0)
            spin++;
        int buttonX = 204;
        int buttonY = 260;
        // countdown is decremented before use: 5 becomes 4 and draws nothing, 3, 2 and 1 draw
        // effectImages[3] to [1] over the overlay, and 0 draws effectImages[0] and starts the
        // game.
        if(countdown >= 0)
        {
            countdown--;
            if(countdown <= 0)
            {
                graphics.drawImage(overlayImage, buttonX, buttonY, 3);
                graphics.drawImage(effectImages[0], buttonX, buttonY, 3);
                if(countdown == 0)
                {
                    // Gameplay is set up through GameScreen statics before the scene change: the
                    // picked index, mode 0, and level 69 plus the absolute value of
                    // Util.random(4).
                    GameScreen.pickCharacters(curIndex);
                    GameScreen.setMode(0);
                    GameScreen.setLevel(Math.abs(Util.random(4)) + 69);
                    GameCanvas.getInstance().setNextScene(2);
                }
            } else
            if(countdown < 4)
            {
                graphics.drawImage(overlayImage, buttonX, buttonY, 3);
                graphics.drawImage(effectImages[countdown], buttonX, buttonY, 3);
            }
        } else
        if(spin == 0)
            switch(action)
            {
            // Input is read only when idle, with no countdown and no spin: -7 returns to the menu,
            // 6 and 1 move curIndex with wrap-around and start a spin of -8 or 8, and 8 starts the
            // countdown at 5.
            case -7: 
                switchScreen(1);
                break;

            case 6: // '\006'
                curIndex--;
                if(curIndex < 0)
                    curIndex = 4;
                spin = -8;
                break;

            case 1: // '\001'
                curIndex++;
                if(curIndex >= 5)
                    curIndex = 0;
                spin = 8;
                break;

            case 8: // '\b'
                countdown = 5;
                break;
            }
    }

    /**
     * Slots 0 and 1 sit on the left edge and 2 and 3 at 94 pixels from the right edge; slots 0 and
     * 2 are at y 70 and 1 and 3 near the bottom, and rowY holds the matching dialog row centres.
     * slotX, slotY and rowY have four entries, the other tables five.
     */
    public void initScript()
    {
        slotImageIndex = new int[5];
        portraits = new Image[5];
        slotStates = new int[5];
        slotFrames = new int[5];
        slotX = new int[] {
            0, 0, screenWidth - 94, screenWidth - 94
        };
        slotY = new int[] {
            70, screenHeight - 70 - 81, 70, screenHeight - 70 - 81
        };
        rowY = new int[] {
            35, screenHeight - 35, 35, screenHeight - 35
        };
        slotTimers = new int[5];
        slotImages = new Image[5];
        // Ids are loaded as 56, 57, 58, 59, 58, 57, so cycling by tick in drawDialog plays the
        // frames forward and back.
        dialogFrames = new Image[6];
        dialogFrames[0] = Util.loadImage(56);
        dialogFrames[1] = Util.loadImage(57);
        dialogFrames[2] = Util.loadImage(58);
        dialogFrames[3] = Util.loadImage(59);
        dialogFrames[4] = Util.loadImage(58);
        dialogFrames[5] = Util.loadImage(57);
        // The handler is in place before the first ScriptEngine.update call from updateStory.
        bindScript();
        // Util.record[0] names the saved script; when that file is missing the record is reset to
        // 0 and 0.xml is loaded.
        if(Util.exists(Util.record[0] + ".xml"))
        {
            ScriptEngine.load(Util.record[0] + ".xml");
        } else
        {
            Util.record[0] = 0;
            ScriptEngine.load("0.xml");
        }
        Util.playMusic(1, -1);
    }

    /**
     * Runs from switchScreen when leaving the story screen: drops the story tables, stops the
     * engine and clears Util's cache.
     */
    public void releaseResources()
    {
        bgImage = null;
        slotImageIndex = null;
        slotStates = null;
        slotX = null;
        slotY = null;
        rowY = null;
        slotTimers = null;
        slotFrames = null;
        slotImages = null;
        tempImage = null;
        dialogFrames = null;
        ScriptEngine.stop();
        Util.freeCache();
    }

    /**
     * Used by script command 15 before loading another script: slot images, states and frames
     * start fresh, while positions, timers and dialog state carry over.
     */
    public void resetSlots()
    {
        slotImageIndex = new int[5];
        portraits = new Image[5];
        slotStates = new int[5];
        slotFrames = new int[5];
        slotImages = new Image[5];
        tempImage = null;
    }

    /**
     * One story frame: background and portraits, then the slots in order, then dialog, bubble,
     * fade and one ScriptEngine.update.
     */
    public void updateStory(int action)
    {
        drawPortraits();
        for(int j = 0; j < slotImageIndex.length; j++)
        {
            // An active slot whose pooled image is not loaded is skipped entirely, its timer
            // included; state 0 matches no case and draws nothing.
            if(slotStates[j] != 0 && slotImages[slotImageIndex[j]] == null)
                continue;
            switch(slotStates[j])
            {
            case 1: // '\001'
                // Slide-in: the timer goes 4 to 0 and the offset is timer * 112 / 4, 28 pixels per
                // step, so the first drawn frame is 84 pixels out and the last in place; slots 0
                // and 1 come from the left, 2 and 3 from the right.
                slotTimers[j]--;
                if(slotTimers[j] <= 0)
                    slotStates[j] = 2;
                if(j < 2)
                    drawSlot(slotImages[slotImageIndex[j]], slotFrames[slotImageIndex[j]], slotX[j] - (slotTimers[j] * 112) / 4, slotY[j]);
                else
                    drawSlot(slotImages[slotImageIndex[j]], slotFrames[slotImageIndex[j]], slotX[j] + (slotTimers[j] * 112) / 4, slotY[j]);
                break;

            case 2: // '\002'
                drawSlot(slotImages[slotImageIndex[j]], slotFrames[slotImageIndex[j]], slotX[j], slotY[j]);
                // A settled slot draws dialog, bubble and fade and advances the script, then
                // returns, so later slots are neither drawn nor animated this frame and the tail
                // after the loop cannot run a second update.
                drawDialog(action);
                drawBubble();
                switch(fadeMode)
                {
                case 1: // '\001'
                    drawFadeIn();
                    break;

                case 2: // '\002'
                    drawFadeOut();
                    break;
                }
                ScriptEngine.update();
                return;

            case 3: // '\003'
                // Slide-out mirrors slide-in with offset (4 - timer) * 28, from 28 to 112 pixels,
                // and then returns the slot to state 0.
                slotTimers[j]--;
                if(slotTimers[j] <= 0)
                    slotStates[j] = 0;
                if(j < 2)
                    drawSlot(slotImages[slotImageIndex[j]], slotFrames[slotImageIndex[j]], slotX[j] - ((4 - slotTimers[j]) * 112) / 4, slotY[j]);
                else
                    drawSlot(slotImages[slotImageIndex[j]], slotFrames[slotImageIndex[j]], slotX[j] + ((4 - slotTimers[j]) * 112) / 4, slotY[j]);
                break;
            }
        }

        // Reached only when no slot is settled, e.g. before any slot entered or while all are
        // sliding.
        if(dialogVisible)
            drawDialog(action);
        drawBubble();
        switch(fadeMode)
        {
        case 1: // '\001'
            drawFadeIn();
            break;

        case 2: // '\002'
            drawFadeOut();
            break;
        }
        ScriptEngine.update();
    }

    /**
     * Fills a pooled image entry with id 17 + imageId; slotImageIndex picks which pooled image
     * each slot shows.
     */
    public void setSlotImage(int index, int imageId)
    {
        slotImages[index] = Util.loadImage(17 + imageId);
    }

    /**
     * The box is 195x49, placed 4 pixels below the top of the 70-pixel row band around rowY; the
     * waiting flag set here is cleared by drawDialog after the last page.
     */
    public void showDialog(int row, String text)
    {
        textPos = 0;
        scrollPos = 0;
        dialogIndex = row;
        dialog = new TextBox(26, (rowY[row] - 35) + 4, 195, 49);
        dialog.setPadding(2, 2);
        dialog.setText(text, graphics.getFont());
        ScriptEngine.setWaiting(true);
        dialogVisible = true;
    }

    public void drawDialog(int action)
    {
        if(!dialogVisible)
        {
            return;
        } else
        {
            // tick modulo 6 steps through the frame table once per frame.
            graphics.drawImage(dialogFrames[tick % dialogFrames.length], screenWidth / 2, rowY[dialogIndex], 3);
            graphics.setColor(textColor);
            // scrollPos grows by one each frame and is handed to drawPage as its progress
            // argument; its return value decides what a key does below.
            boolean flag = dialog.drawPage(graphics, textPos, scrollPos++);
            // action 0 counts as no key: the page keeps drawing without advancing.
            if(action == 0)
                return;
            // On a true return a key moves to the next page and restarts scrollPos; after the last
            // page the waiting flag is cleared and the box hidden and dropped.
            if(flag)
            {
                textPos++;
                if(textPos >= dialog.getPageCount())
                {
                    ScriptEngine.setWaiting(false);
                    dialogVisible = false;
                    dialog = null;
                } else
                {
                    scrollPos = 0;
                }
                return;
            }
            // Otherwise a key adds 1000 to scrollPos, which drawPage receives on the next frame.
            scrollPos += 1000;
            return;
        }
    }

    public void setSlotIndex(int index, int slot)
    {
        slotImageIndex[slot] = index;
    }

    /**
     * Frames are keyed by pooled image index, so two slots showing the same image share one frame.
     */
    public void setSlotFrame(int index, int frame)
    {
        slotFrames[index] = frame;
    }

    /**
     * Both slide states last four frames, counted down in updateStory.
     */
    public void startSlotIn(int slot)
    {
        slotStates[slot] = 1;
        slotTimers[slot] = 4;
    }

    public void startSlotOut(int slot)
    {
        slotStates[slot] = 3;
        slotTimers[slot] = 4;
    }

    /**
     * Leaves for scene 2 in GameScreen mode 1, whereas the picker uses mode 0.
     */
    public void enterStage(int first, int second, int third)
    {
        GameScreen.setSeats(first, second, third);
        GameScreen.setMode(1);
        GameCanvas.getInstance().setNextScene(2);
    }

    public void setScores(int first, int second, int third)
    {
        GameScreen.initScores(first, second, third);
    }

    /**
     * Clears and saves the script index, then replays the opening; since the current mode is 5,
     * switchScreen releases the story state first.
     */
    public void resetToMenu()
    {
        Util.record[0] = 0;
        Util.saveRecord();
        switchScreen(0);
    }

    public void setTextColor(int red, int green, int blue)
    {
        // Each channel is masked to 8 bits before packing into 0xRRGGBB; e.g. (255, 128, 0) gives
        // 0xFF8000, and 300 contributes only 300 & 0xFF = 44.
        textColor = (red & 0xff) << 16 | (green & 0xff) << 8 | blue & 0xff;
    }

    /**
     * Both fades run 16 frames counted down in fadeSteps; updateStory reads fadeMode each frame
     * and it returns to 0 when the count runs out.
     */
    public void startFadeIn(int red, int green, int blue)
    {
        fadeColor = (red & 0xff) << 16 | (green & 0xff) << 8 | blue & 0xff;
        fadeSteps = 16;
        fadeMode = 1;
    }

    public void startFadeOut(int red, int green, int blue)
    {
        fadeColor = (red & 0xff) << 16 | (green & 0xff) << 8 | blue & 0xff;
        fadeSteps = 16;
        fadeMode = 2;
    }

    public void drawFadeIn()
    {
        // The first frame paints the whole screen in the fade colour.
        if(fadeSteps == 16)
        {
            GameCanvas.fillScreen(fadeColor);
        } else
        {
            // Alpha is 0x11 times the steps left, from 0xFF at step 15 to 0x11 at step 1,
            // uncovering the scene; at 15 the product wraps into the sign bit but its top byte
            // still reads 0xFF. The 16x16 tile is rebuilt each frame and repeated across the
            // screen.
            int pixel = fadeColor | 0x11000000 * fadeSteps;
            int pixels[] = new int[16 * 16];
            for(int k = 0; k < pixels.length; k++)
                pixels[k] = pixel;

            Image image = Image.createRGBImage(pixels, 16, 16, true);
            for(int j = 0; j < screenHeight; j += 16)
            {
                for(int l = 0; l < screenWidth; l += 16)
                    graphics.drawImage(image, l, j, 0);

            }

        }
        fadeSteps--;
        if(fadeSteps <= 0)
        {
            fadeMode = 0;
            return;
        }
    }

    public void drawFadeOut()
    {
        // level counts 0 to 15 as fadeSteps falls; 0 fills the screen with the colour, and 1 to 15
        // lay a tile whose alpha rises from 0x11 to 0xFF.
        int level = 16 - fadeSteps;
        if(level == 0)
        {
            GameCanvas.fillScreen(fadeColor);
        } else
        {
            int pixel = fadeColor | 0x11000000 * level;
            int pixels[] = new int[256];
            for(int l = 0; l < pixels.length; l++)
                pixels[l] = pixel;

            Image image = Image.createRGBImage(pixels, 16, 16, true);
            for(int k = 0; k < screenHeight; k += 16)
            {
                for(int x = 0; x < screenWidth; x += 16)
                    graphics.drawImage(image, x, k, 0);

            }

        }
        fadeSteps--;
        if(fadeSteps <= 0)
        {
            fadeMode = 0;
            return;
        }
    }

    /**
     * The file name is built from 2 + index, e.g. index 1 loads file "3"; a new bubble restarts
     * the timer.
     */
    public void showBubble(int index)
    {
        bubbleVisible = true;
        bubbleTimer = 0;
        bubbleImage = Util.loadImageFile("" + (2 + index));
    }

    public void drawBubble()
    {
        if(!bubbleVisible)
            return;
        // The caller's clip is saved because the slide narrows it to single lines; it is restored
        // on every path from here.
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        int width = bubbleImage.getWidth();
        int height = bubbleImage.getHeight();
        int x = GameCanvas.screenWidth / 2 - width / 2;
        int y = GameCanvas.screenHeight / 2;
        int slideFrames = 8;
        // slides in one line at a time: even lines from the left, odd lines from the right
        if(++bubbleTimer < slideFrames)
        {
            // With width 240 and bubbleTimer 1, even lines draw at 15 minus the image width and
            // odd lines at 225; by timer 7 they reach 105 minus width and 135. From 8 to 39 the
            // image is drawn centred, and at 40 it hides.
            for(int line = 0; line < height; line++)
            {
                graphics.setClip(0, y + line, GameCanvas.screenWidth, 1);
                if(line % 2 == 0)
                    graphics.drawImage(bubbleImage, (GameCanvas.screenWidth * bubbleTimer) / 2 / slideFrames - width, y, 0);
                else
                    graphics.drawImage(bubbleImage, GameCanvas.screenWidth - (GameCanvas.screenWidth * bubbleTimer) / 2 / slideFrames, y, 0);
            }

        } else
        if(bubbleTimer < 40)
            graphics.drawImage(bubbleImage, x, y, 0);
        else
            bubbleVisible = false;
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /**
     * Slot images are horizontal strips of 94x81 frames; the clip window shows one frame by
     * shifting the strip left by frame * 94. The clip is then reset to the full screen, not to its
     * earlier value.
     */
    public void drawSlot(Image image, int frame, int x, int y)
    {
        graphics.setClip(x, y, 94, 81);
        graphics.drawImage(image, x - frame * 94, y, 0);
        graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    }

    public void setLeftPortrait(int index)
    {
        // drawPortraits raises leftSlide after drawing, so the portrait appears at -1, -3/4, -1/2,
        // -1/4 of its width and then fully in view; the right one mirrors this from the right
        // edge.
        leftSlide = -4;
        leftPortrait = Util.loadImage(38 + index);
    }

    public void setRightPortrait(int index)
    {
        rightSlide = 4;
        rightPortrait = Util.loadImage(38 + index);
    }

    public void drawPortraits()
    {
        if(bgImage != null)
            graphics.drawImage(bgImage, 0, 0, 0);
        else
            GameCanvas.fillScreen(170);
        // Portraits are centred vertically on screenHeight/2 + 60, the left one anchored by its
        // left edge (6) and the right one by its right edge (10).
        if(leftPortrait != null)
            graphics.drawImage(leftPortrait, (leftSlide * leftPortrait.getWidth()) / 4, screenHeight / 2 + 60, 6);
        if(rightPortrait != null)
            graphics.drawImage(rightPortrait, screenWidth + (rightSlide * rightPortrait.getWidth()) / 4, screenHeight / 2 + 60, 10);
        // The counters clamp at 0, so settled portraits stay put until a new one is set.
        leftSlide++;
        if(leftSlide > 0)
            leftSlide = 0;
        rightSlide--;
        if(rightSlide < 0)
            rightSlide = 0;
    }

    /**
     * Also passes level imageId + 9 to GameScreen and clears both portraits, so portraits a script
     * sets before its background are lost.
     */
    public void setBackground(int imageId)
    {
        bgImage = Util.loadImage(imageId);
        GameScreen.setLevel(imageId + 9);
        leftPortrait = null;
        rightPortrait = null;
    }

    /**
     * Installs the handler only when ScriptEngine has none, so it stays bound to the first
     * MainMenu that installed it; each command id maps to one story method with arguments read by
     * position.
     */
    public void bindScript()
    {
        if(ScriptEngine.handler != null)
            return;
        ScriptEngine.setHandler(new CommandHandler() {

            public void execute(ScriptCommand command)
            {
                switch(command.id)
                {
                // Unknown ids are reported on System.err and otherwise ignored.
                default:
                    System.err.println("\u811A\u672C\u9519\u8BEF , \u4E0D\u80FD\u8BC6\u522B\u7684 \u547D\u4EE4 :" + command.id);
                    break;

                case 0: // '\0'
                    ScriptEngine.jump(command.getInt(0));
                    break;

                case 1: // '\001'
                    setBackground(command.getInt(0));
                    break;

                case 2: // '\002'
                    setSlotImage(command.getInt(0), command.getInt(1));
                    break;

                case 3: // '\003'
                    showDialog(command.getInt(0), command.getString(1));
                    break;

                case 4: // '\004'
                    setSlotIndex(command.getInt(0), command.getInt(1));
                    break;

                case 5: // '\005'
                    setSlotFrame(command.getInt(0), command.getInt(1));
                    break;

                case 6: // '\006'
                    startSlotIn(command.getInt(0));
                    break;

                case 7: // '\007'
                    startSlotOut(command.getInt(0));
                    break;

                case 8: // '\b'
                    enterStage(command.getInt(0), command.getInt(1), command.getInt(2));
                    break;

                case 9: // '\t'
                    setScores(command.getInt(0), command.getInt(1), command.getInt(2));
                    break;

                case 10: // '\n'
                    resetToMenu();
                    break;

                case 11: // '\013'
                    startFadeIn(command.getInt(0), command.getInt(1), command.getInt(2));
                    break;

                case 12: // '\f'
                    startFadeOut(command.getInt(0), command.getInt(1), command.getInt(2));
                    break;

                case 13: // '\r'
                    setTextColor(command.getInt(0), command.getInt(1), command.getInt(2));
                    break;

                case 14: // '\016'
                    showBubble(command.getInt(0));
                    break;

                case 15: // '\017'
                    // Slot tables are reset even when the named file does not exist, in which case
                    // no script is loaded.
                    resetSlots();
                    String s = command.getString(0) + ".xml";
                    if(Util.exists(s))
                        ScriptEngine.load(s);
                    break;

                case 16: // '\020'
                    setLeftPortrait(command.getInt(0));
                    break;

                case 17: // '\021'
                    setRightPortrait(command.getInt(0));
                    break;

                case 18: // '\022'
                    Util.playSound(command.getInt(0));
                    break;

                case 19: // '\023'
                    Util.playEffect(command.getInt(0), 1);
                    break;
                }
            }

        });
    }

    public void initHelp()
    {
        // The '|' characters and brace-wrapped tokens are passed through to TextBox.setText
        // unchanged.
        String s = "{000000}\u6E38\u620F\u5E2E\u52A9\uFF1A|";
        s = s + "\u89C4\u5219:|";
        s = s + "\u8BE5\u6E38\u620F\u7531\u4E09\u4EBA\u73A9\u4E00\u526F\u724C,\u5730\u4E3B\u4E3A\u4E00\u65B9,\u5176\u4F59\u4E24\u5BB6\u4E3A\u53E6\u4E00\u65B9,\u53CC\u65B9\u5BF9\u6218,\u5148\u51FA\u5B8C\u624B\u4E2D\u724C\u7684\u4E00\u65B9\u80DC.|";
        s = s + "\u64CD\u4F5C:|";
        s = s + "\u6E38\u620F\u4E2D\u4F7F\u7528\u952E\u76D8{0000ff}\u5DE6\u53F3{000000}\u63A7\u5236\u5149\u6807\u5411\u5DE6\u53F3\u79FB\u52A8\uFF0C\u6309\u952E\u76D8{0000ff}\u4E0A{000000}\u53EF\u4EE5\u9009\u4E2D\u60F3\u8981\u51FA\u7684\u724C\uFF0C\u7136\u540E\u6309\u952E\u76D8{0000ff}\u4E2D\u5FC3\u952E{000000}\u53EF\u4EE5\u5C06\u724C\u6253\u51FA.\u5728\u9009\u4E2D\u724C\u7684\u65F6\u5019,\u6309\u952E\u76D8{0000ff}\u4E0B{000000}\uFF0C\u5219\u4F1A\u5C06\u724C\u8FD4\u56DE\u624B\u4E2D.|";
        helpBox = new TextBox(15, 60, 198, 239);
        helpBox.setText(s, graphics.getFont());
        panelImage = Util.loadImageFile("4");
        helpTitle = Util.loadImage(82);
    }

    /**
     * Uses bgTile from the menu assets; initHelp does not load it.
     */
    public void updateHelp(int action)
    {
        for(int j = 0; j < screenWidth; j += bgTile.getWidth())
            graphics.drawImage(bgTile, j, 0, 0);

        graphics.drawImage(panelImage, 0, 0, 0);
        graphics.drawImage(helpTitle, 43, 13, 0);
        helpBox.draw(graphics, scrollY);
        switch(action)
        {
        default:
            break;

        // Both return to the menu and reset scrollY so the next visit starts at the top.
        case -7: 
        case 8: // '\b'
            switchScreen(1);
            scrollY = 0;
            break;

        case 1: // '\001'
            scrollY--;
            if(scrollY < 0)
                scrollY = 0;
            break;

        case 6: // '\006'
            scrollY++;
            // Scrolling stops once scrollY would pass the line count minus half the visible lines;
            // e.g. 30 lines with 10 visible allow scrollY up to 25.
            if(scrollY > helpBox.getLineCount() - helpBox.getVisibleLines() / 2)
                scrollY--;
            break;
        }
    }

    public void initAbout()
    {
        String lines[] = new String[8];
        lines[0] = "\u5173\u4E8E\uFF1A";
        lines[1] = "\u5236\u4F5C\u56E2\u961F\uFF1A";
        lines[2] = "  \u67D0\u67D0\u5DE5\u4F5C\u5BA4";
        lines[3] = "\u5BA2\u670D\u90AE\u7BB1\uFF1A";
        lines[4] = " support@mail.example";
        lines[5] = "\u672C\u5E94\u7528\u7ECF\u8FC7\u4E2D\u56FD\u79FB\u52A8\u6D4B";
        lines[6] = "\u8BD5\u8BA4\u8BC1\u4E2D\u5FC3\u5B89\u5168\u6D4B\u8BD5\uFF0C";
        lines[7] = "\u611F\u8C22\u60A8\u7684\u652F\u6301\uFF01";
        aboutLines = lines;
        aboutTitle = Util.loadImage(83);
        panelImage = Util.loadImageFile("4");
    }

    public void updateAbout(int action)
    {
        for(int j = 0; j < screenWidth; j += bgTile.getWidth())
            graphics.drawImage(bgTile, j, 0, 0);

        graphics.drawImage(panelImage, 0, 0, 0);
        graphics.drawImage(aboutTitle, 43, 13, 0);
        // The return label alternates white and yellow each tick and is anchored BASELINE | RIGHT
        // (72) two pixels in from the corner.
        if(tick % 2 == 0)
            graphics.setColor(0xffffff);
        else
            graphics.setColor(0xffff00);
        graphics.drawString("\u8FD4\u56DE", GameCanvas.screenWidth - 2, GameCanvas.screenHeight - 2, 72);
        // Lines are 22 pixels apart from y 72, so the eighth sits at 226.
        for(int k = 0; k < aboutLines.length; k++)
            Util.drawOutlinedString(graphics, 0xffffff, 0, aboutLines[k], 21, 8 + k * 22 + 64, 0);

        switch(action)
        {
        case -7: 
            switchScreen(1);
            break;
        }
    }

    public Graphics graphics;
    /**
     * Current screen: 0 opening, 1 menu, 2 help, 3 picker, 4 about, 5 story.
     */
    public int mode;
    public int screenWidth;
    public int screenHeight;
    public int tick;
    /**
     * Screen chosen by onEnter; being static, it is shared by every MainMenu.
     */
    public static int startMode = 0;
    public Image titleImage;
    public Image flashImages[];
    public Image personImage;
    public Image cardImage;
    public Image groundImage;
    public int bgOffset;
    public ImageFont menuList;
    int slideWidth;
    public int focusIndex;
    public int menuIndex;
    /**
     * Nonzero while the menu carousel slides; its sign gives the direction and it steps toward 0
     * by screenWidth/8 a frame.
     */
    public int slideOffset;
    public String menuItems[] = {
        "\u6545\u4E8B\u6A21\u5F0F", "\u81EA\u7531\u6A21\u5F0F", "\u58F0\u97F3 \u5F00", "\u6E38\u620F\u5E2E\u52A9", "\u6E38\u620F\u5173\u4E8E", "\u9000\u51FA\u6E38\u620F"
    };
    public Image bgTile;
    public Image laneImage;
    public Image bgPattern;
    public Image cardBackImage;
    public Image cardFaces[];
    public Image portraits[];
    public Image effectImages[];
    public Image overlayImage;
    /**
     * Portrait drawn during a spin; it lags curIndex until the spin's midpoint.
     */
    public int frontIndex;
    public int curIndex;
    /**
     * Spin frames left, -8 to 8; the sign follows the direction of the last move.
     */
    public int spin;
    /**
     * Picker countdown, 5 after fire and lowered each frame; negative values mean idle.
     */
    public int countdown;
    public Image bgImage;
    public int slotImageIndex[];
    /**
     * Per-slot state: 0 hidden, 1 sliding in, 2 settled, 3 sliding out.
     */
    public int slotStates[];
    public int slotX[];
    public int slotY[];
    public int rowY[];
    /**
     * Frames left in a slot's slide, set to 4 when a slide starts.
     */
    public int slotTimers[];
    public int slotFrames[];
    public Image slotImages[];
    public Image tempImage;
    public Image dialogFrames[];
    public int textColor;
    boolean dialogVisible;
    int dialogIndex;
    TextBox dialog;
    /**
     * Current dialog page index, passed to drawPage with scrollPos as its progress.
     */
    int textPos;
    int scrollPos;
    public int fadeColor;
    /**
     * Frames left in the current fade, from 16; fadeMode 1 is fade-in, 2 fade-out, 0 none.
     */
    public int fadeSteps;
    public int fadeMode;
    Image leftPortrait;
    /**
     * Portrait slide counters in quarters of the image width: left goes -4 up to 0, right 4 down
     * to 0.
     */
    int leftSlide;
    Image rightPortrait;
    int rightSlide;
    public boolean bubbleVisible;
    /**
     * Frames since showBubble: 1 to 7 slide in, up to 39 held, 40 hides.
     */
    public int bubbleTimer;
    public Image bubbleImage;
    public Image panelImage;
    public TextBox helpBox;
    /**
     * First visible line of the help box.
     */
    public int scrollY;
    public Image helpTitle;
    public String aboutLines[];
    public Image aboutTitle;
}
