/*
 * Runs the name-entry screen shown after a game, and the eight-entry high-score table. begin sets
 * the score and starts text entry. update polls the inherited TextEntry each frame. Once entry
 * ends, commitName passes the trimmed name to insertEntry, which places it, sorts the table and
 * writes it back to persistent slot 1. paint lays out the on-screen keypad and records each key's
 * position in keyX and keyY, which onPress reads for hit testing, so a frame must be painted
 * before touches are handled.
 */
package unnamed;

/**
 * Name entry and high-score table screen; it keeps up to eight entries, persisted in slot 1
 * together with BoardView.openedRounds.
 */
public class HighScoreScreen extends TextEntry
{

    private BloonsCanvas game;

    public String name;
    public static Sprite sprites[];

    /**
     * Table size; entries gets this many slots, all null until loadEntries or insertEntry fills
     * them.
     */
    private int maxEntries = 8;

    int rowSpacing = 2;
    public int score;

    /**
     * Also read by TextEntry.filterKey, which ends entry once the name reaches this length.
     */
    public static int maxNameLength = 8;

    int nameOffset;

    private long blinkStart;
    /**
     * Pixel offsets of the twelve keypad keys from the keypad sprite's top-left corner, in the
     * same order as sprites 6 to 17 and the codes chosen in onPress.
     */
    private int keyXOffset[] = {
            0, 66, 139, 205, 268, 3, 83, 170, 247, 28, 131, 209
    };
    private int keyYOffset[] = {
            4, 11, 13, 12, 12, 64, 66, 67, 71, 120, 118, 122
    };

    public HighScoreEntry entries[];

    /**
     * Code and index of the touched key; -100 means the press hit no key.
     */
    int pressedKey = 0;
    int pressedIndex = 0;
    /**
     * Read by TextEntry.matchesKey: pendingAction counts as a pressed key only while this is true.
     * paint also hides the key at pressedIndex while it is set.
     */
    boolean keyHeld;
    public boolean inputConsumed;

    /**
     * Absolute key positions, rebuilt by every paint call from the offsets above.
     */
    private int keyX[] = new int[keyXOffset.length];
    private int keyY[] = new int[keyXOffset.length];

    /**
     * Set on each press and cleared by TextEntry.poll after one deletion, so a single touch
     * removes at most one character.
     */
    public boolean touchActive;

    public HighScoreScreen(BloonsCanvas game, int type)
    {
        super(game);
        score = 0;
        nameOffset = 0;
        pressedKey = 0;
        pressedIndex = 0;
        keyHeld = false;
        inputConsumed = false;
        touchActive = false;
        this.game = game;
        entries = new HighScoreEntry[maxEntries];
        loadEntries();
    }

    /**
     * Loads the sprite group only once, while flush runs on every call.
     */
    public static void loadSprites()
    {
        if(sprites == null)
            sprites = ResourceLoader.loadSprites(6144);
        ResourceLoader.flush();
    }

    /**
     * Walks the slots in order and stops at the first one that applies. An empty slot takes the
     * new entry. An entry with the same name keeps the higher of its old and new scores. If the
     * last slot is reached with neither, that entry is replaced only when the new score beats it.
     * Example: full scores 900 down to 200 and a new 350 replace the 200, then sortEntries moves
     * 350 above 300. Each path also loads sprites and sets the game screen state to 10.
     */
    public void insertEntry(String name, int score)
    {
        boolean placed = false;
        for(int i = 0; i < entries.length;)
        {
            if(entries[i] == null)
            {
                entries[i] = new HighScoreEntry();
                entries[i].playerName = name;
                entries[i].score = score;
                placed = true;
                loadSprites();
                game.gameScreen.state = 10;
                break;
            }
            if(entries[i].playerName.equals(name))
            {
                loadSprites();
                if(entries[i].score <= score)
                {
                    entries[i].playerName = name;
                    entries[i].score = score;
                    game.gameScreen.state = 10;
                } else
                {
                    game.gameScreen.state = 10;
                }
                placed = true;
                break;
            }
            if(i == entries.length - 1)
            {
                if(entries[i].score < score)
                {
                    entries[i].playerName = name;
                    entries[i].score = score;
                }
                loadSprites();
                game.gameScreen.state = 10;
                placed = true;
                break;
            }
            i++;
        }

        // Sorting runs before saving so the written order matches the ranking; with eight slots
        // every path above sets placed, so each call saves.
        sortEntries(false);
        if(placed)
            saveEntries();
    }

    /**
     * An empty result, or one starting with a space, restarts entry with an empty name instead of
     * saving. The empty check comes first, so charAt(0) only runs on a non-empty name. Otherwise
     * the trimmed name is inserted with the current score and the game's pending score is cleared.
     */
    public void commitName()
    {
        name = getResult();
        if(name.equals("") || " ".equals((new StringBuilder()).append(name.charAt(0)).toString()))
        {
            start("");
            return;
        } else
        {
            insertEntry(name.trim(), score);
            game.gameScreen.pendingScore = 0;
            return;
        }
    }

    /**
     * Reads slot 1 through the canvas's shared input buffer after resetting its position. It reads
     * one int for openedRounds, then a name string for each slot. A score int follows each
     * non-empty name taken into an empty slot. This order must match saveEntries. With no saved
     * data, entries already present are cleared, which leaves their names null.
     */
    public void loadEntries()
    {
        BloonsCanvas.inputPos = 0;
        BloonsCanvas.inputBuffer = game.loadPersistedData(1);
        if(null != BloonsCanvas.inputBuffer)
        {
            BoardView.openedRounds = BloonsCanvas.readInt();
            for(int i = 0; i < entries.length; i++)
            {
                String s = BloonsCanvas.readString();
                if(!s.equals("") && entries[i] == null)
                {
                    entries[i] = new HighScoreEntry();
                    entries[i].playerName = s;
                    entries[i].score = BloonsCanvas.readInt();
                }
            }

        } else
        {
            for(int j = 0; j < entries.length; j++)
                if(entries[j] != null)
                    entries[j].clear();

        }
    }

    /**
     * Writes only the non-null entries, after openedRounds. Eight short names and scores fit in
     * the 512-byte buffer.
     */
    public void saveEntries()
    {
        // Position and buffer are reset so earlier writes to the shared output buffer are not
        // saved with this table.
        BloonsCanvas.outputPos = 0;
        BloonsCanvas.outputBuffer = new byte[512];
        BloonsCanvas.writeInt(BoardView.openedRounds);
        for(int i = 0; i < entries.length; i++)
            if(entries[i] != null)
            {
                BloonsCanvas.writeString(entries[i].playerName);
                BloonsCanvas.writeInt(entries[i].score);
            }

        game.saveData(1, BloonsCanvas.outputBuffer);
    }

    /**
     * Dropping the shared group makes the next loadSprites load it again.
     */
    public void clearSprites()
    {
        sprites = null;
    }

    /**
     * Must run before update and paint for a new entry. It loads the sprites they index, restarts
     * the cursor blink timer, stores the score shown on screen and opens text entry with an empty
     * name.
     */
    public void begin(int score)
    {
        loadSprites();
        blinkStart = System.currentTimeMillis();
        cursorVisible = true;
        this.score = score;
        name = "";
        start("");
    }

    public void draw(Graphics g)
    {
        paint(g);
    }

    /**
     * Draws the table on the sprites[3] panel, centered on screen. Names are left-aligned 125
     * pixels inside its left edge and scores right-aligned 125 inside its right edge. Rows are one
     * font height apart, starting 40 below listTop. Each entry is drawn at its own slot's row, so
     * an empty slot leaves a blank row. A null entries[0] is taken as an empty table, and string
     * 66 is shown instead.
     */
    public void drawEntries(Graphics g)
    {
        int y0 = BloonsCanvas.halfHeight - (sprites[3].getTransformedHeight(0) >> 1);
        game.gameScreen.drawCenteredText(g, 14, BloonsCanvas.halfWidth, 2);
        game.setFont(game.gameScreen.fonts);
        int textH = game.getFontHeight();
        sprites[3].paint(g, BloonsCanvas.halfWidth - (sprites[3].getTransformedWidth(0) >> 1), y0, 0);
        String s = game.getStringAt(24);
        game.drawText(g, s, (BloonsCanvas.halfWidth - (sprites[3].getTransformedWidth(0) >> 1)) + 125, y0 + 40, game.regionAnchor);
        s = game.getStringAt(25);
        // The second header drops its last three characters and is shown in upper case.
        game.drawText(g, s.substring(0, s.length() - 3).toUpperCase(), BloonsCanvas.halfWidth + (sprites[3].getTransformedWidth(0) >> 1) - 125, y0 + 40, game.topRightAnchor);
        int listTop = 10 + y0 + textH;
        if(entries[0] == null)
        {
            game.drawText(g, game.getStringAt(66), BloonsCanvas.halfWidth, BloonsCanvas.halfHeight - textH, game.textAnchor);
        } else
        {
            for(int i = 0; i < entries.length; i++)
                if(entries[i] != null)
                {
                    game.drawText(g, entries[i].playerName, (BloonsCanvas.halfWidth - (sprites[3].getTransformedWidth(0) >> 1)) + 125, (textH * i + listTop) + 40, game.regionAnchor);
                    game.drawText(g, (new StringBuilder()).append("").append(entries[i].score).toString(), (BloonsCanvas.halfWidth + (sprites[3].getTransformedWidth(0) >> 1)) - 125, (textH * i + listTop) + 40, game.topRightAnchor);
                }

        }
        if(game.gameScreen.resumeFlag)
            game.gameScreen.drawButtonPair(g, 75, 6);
        else
            game.gameScreen.drawButtonPair(g, 75, 7);
    }

    /**
     * Exchange sort over all slot pairs, descending by score unless ascending is true. A pair that
     * includes a null slot is never swapped, so empty slots keep their positions. Example: scores
     * 300 and 350 in slots 6 and 7 become 350 and 300 in descending order.
     */
    public void sortEntries(boolean ascending)
    {
        if(!ascending)
        {
            for(int i = 0; i < entries.length; i++)
                for(int k = i + 1; k < entries.length; k++)
                    if(entries[i] != null && entries[k] != null && entries[i].score < entries[k].score)
                    {
                        HighScoreEntry swap = entries[i];
                        entries[i] = entries[k];
                        entries[k] = swap;
                    }

            return;
        }
        for(int i = 0; i < entries.length; i++)
            for(int k = i + 1; k < entries.length; k++)
                if(entries[i] != null && entries[k] != null && entries[i].score > entries[k].score)
                {
                    HighScoreEntry swap = entries[i];
                    entries[i] = entries[k];
                    entries[k] = swap;
                }

    }

    /**
     * Hit-tests the touch against the key rectangles stored by the last paint, sized by each key
     * sprite. On a hit it sets game.pendingAction to the key's character code, which TextEntry
     * then treats as a keypress. A name already longer than maxNameLength ignores the press and
     * drops the held state.
     */
    public void onPress(int x, int y)
    {
        touchActive = true;
        keyHeld = true;
        pressedKey = -1000;

        //check if the entered name is too long
        //return if true
        if(name.length() > maxNameLength)
        {
            keyHeld = false;
            return;
        }

        //check if pressed somewhere on the keyboard
        for(int i = 0; i < keyX.length; i++)
        {
            // When no key matches, the loop leaves pendingAction and pressedIndex at -100. On a
            // match it returns at once with the mapped code.
            if(game.isInRect(x, y, keyX[i], keyY[i], sprites[i + 6].getTransformedWidth(0), sprites[i + 6].getTransformedHeight(0)))
            {
                //map the keyboard index to its key code
                switch(i)
                {
                // Keys 0 to 8 give '1' to '9', key 9 gives '*', key 10 gives '0' and key 11 gives
                // '#', following a phone keypad layout.
                default:
                    pressedKey = -100;
                    break;
                case 0:
                    pressedKey = 49;
                    break;
                case 1:
                    pressedKey = 50;
                    break;
                case 2:
                    pressedKey = 51;
                    break;
                case 3:
                    pressedKey = 52;
                    break;
                case 4:
                    pressedKey = 53;
                    break;
                case 5:
                    pressedKey = 54;
                    break;
                case 6:
                    pressedKey = 55;
                    break;
                case 7:
                    pressedKey = 56;
                    break;
                case 8:
                    pressedKey = 57;
                    break;
                case 9:
                    pressedKey = 42;
                    break;
                case 10:
                    pressedKey = 48;
                    break;
                case 11:
                    pressedKey = 35;
                    break;
                }

                if(pressedKey != -100)
                {
                    game.pendingAction = pressedKey;
                    pressedIndex = i;
                    return;
                }
                game.pendingAction = -100;
                pressedIndex = -100;
                continue;
            }

            //the press was outside the bounds of this key
            game.pendingAction = -100;
            pressedIndex = -100;
        }


    }

    /**
     * Centers panel sprites[5] with keypad sprites[4] directly below it, overlapping by 2 pixels,
     * so the pair as a whole is centered vertically. Example: with the keypad's left edge at 100,
     * key 1 sits at x 166 and key 5 at x 103.
     */
    public void paint(Graphics g)
    {
        int y0 = BloonsCanvas.halfHeight - (sprites[5].getTransformedHeight(0) >> 1) - (sprites[4].getTransformedHeight(0) >> 1);
        int x0 = BloonsCanvas.halfWidth - (sprites[5].getTransformedWidth(0) >> 1);
        int keypadX = BloonsCanvas.halfWidth - (sprites[4].getTransformedWidth(0) >> 1);
        //sets the value for the keyboard buttons
         
         
        int keypadY = (sprites[5].getTransformedHeight(0) + y0) - 2;
        int[] buttonsX = new int[] 
        {keyXOffset[0] + keypadX, keyXOffset[1] + keypadX, keyXOffset[2] + keypadX, keyXOffset[3] + keypadX, 
        keyXOffset[4] + keypadX, keyXOffset[5] + keypadX, keyXOffset[6] + keypadX, keyXOffset[7] + keypadX, 
        keyXOffset[8] + keypadX, keyXOffset[9] + keypadX, keyXOffset[10] + keypadX, keyXOffset[11] + keypadX};
        
        int buttonsY[] = new int[] 
        {keyYOffset[0] + keypadY, keyYOffset[1] + keypadY, keyYOffset[2] + keypadY, keyYOffset[3] + keypadY, 
        keyYOffset[4] + keypadY, keyYOffset[5] + keypadY, keyYOffset[6] + keypadY, keyYOffset[7] + keypadY, 
        keyYOffset[8] + keypadY, keyYOffset[9] + keypadY, keyYOffset[10] + keypadY, keyYOffset[11] + keypadY};
        
        // Stored for onPress, so touch hit testing always uses the layout of the most recent
        // frame.
        for(int i = 0; i <= 11; i++)
        {
            keyX[i] = buttonsX[i];
            keyY[i] = buttonsY[i];
        }

        game.setFont(game.gameScreen.fonts);
        game.getFontHeight();
        int titleY = y0 + (sprites[0].getTransformedHeight(0) >> 2);
        sprites[5].paint(g, x0, y0, 0);
        sprites[0].paint(g, BloonsCanvas.halfWidth - (sprites[0].getTransformedWidth(0) >> 1), titleY, 0);
        g.setColor(0);
        game.setFont(game.gameScreen.menuFont);
        String s = game.getStringAt(22);
        game.drawText(g, s, BloonsCanvas.halfWidth - (game.getTextWidth(s) >> 1), titleY + game.getFontHeight(), game.regionAnchor);
        s = (new StringBuilder()).append("").append(score).toString();
        game.drawText(g, s, BloonsCanvas.halfWidth - (game.getTextWidth(s) >> 1), (titleY + sprites[0].getTransformedHeight(0)) - game.getFontHeight(), game.regionAnchor);
        game.setFont(game.gameScreen.fonts);
        g.setColor(0x808080);
        int promptY = (titleY + sprites[0].getTransformedHeight(0)) + game.getFontHeight();
        game.drawText(g, game.getStringAt(23), BloonsCanvas.halfWidth, promptY, game.textAnchor);
        g.setColor(0);
        // The name box is centered, twice the width of prompt string 23 and two font heights tall,
        // placed two font heights below the prompt.
        g.drawRect(BloonsCanvas.halfWidth - game.getTextWidth(game.getStringAt(23)), promptY + (game.getFontHeight() << 1), game.getTextWidth(game.getStringAt(23)) << 1, game.getFontHeight() << 1);

        int nameBoxX = BloonsCanvas.halfWidth - game.getTextWidth(game.getStringAt(23));
        int nameY = promptY + (game.getFontHeight() << 1) + game.getFontHeight();

        if(game != null && name != null)
            game.drawText(g, name, (BloonsCanvas.halfWidth - game.getTextWidth(game.getStringAt(23))) + 4, nameY, game.regionAnchor);
        if(cursorVisible)
            BloonsCanvas.fillArea(g, (nameBoxX + 4) + game.getTextWidth(name), nameY, 2, game.getFontHeight());
        s = game.getStringAt(58);
        game.drawText(g, s, BloonsCanvas.halfWidth, y0 + sprites[5].getTransformedHeight(0) - (game.getFontHeight() << 1), game.textAnchor);

        //draw the virtual keyboard
        sprites[4].paint(g, keypadX, keypadY, 0);

        // Skipping the held key lets the keypad sprite underneath show in its place.
        for(int i = 0; i < keyX.length; i++)
        {
            //the key that is held down is not drawn
            if(keyHeld)
            {
                //when the key index is the one pressed
                if(i == pressedIndex)
                {
                    continue;
                }
            }

            // Each key is drawn 1 pixel left of and 1 pixel below its stored hit position.
            sprites[i + 6].paint(g, keyX[i] - 1, keyY[i] + 1, 0);
        }

        // The first button label switches from 75 to 8 once a name has been typed; resumeFlag
        // picks 6 or 7 for the second.
        if(game.gameScreen.resumeFlag)
        {
            if(name.length() > 0)
                game.gameScreen.drawButtonPair(g, 8, 6);
            else
                game.gameScreen.drawButtonPair(g, 75, 6);
        } else
        if(name.length() > 0)
            game.gameScreen.drawButtonPair(g, 8, 7);
        else
            game.gameScreen.drawButtonPair(g, 75, 7);
    }

    /**
     * Clearing keyHeld ends the key's effect in TextEntry.matchesKey and makes paint draw the key
     * again.
     */
    public void onRelease(int x, int y)
    {
        keyHeld = false;
        touchActive = false;
    }

    /**
     * Runs once per frame. poll still returns true on the frame entry ends, so the isActive check
     * below commits the name in that same frame.
     */
    public void update()
    {
        if(poll())
        {
            name = getText();
            // A name longer than the limit records its length in nameOffset. A stored offset
            // beyond the current length is reset, and entry restarts with the current text.
            if(name.length() > maxNameLength)
                nameOffset = name.length();
            else
            if(nameOffset > name.length())
            {
                nameOffset = 0;
                start(name);
            }
            if(!isActive())
                commitName();
            // The blink cycle lasts one second: the cursor hides 500 ms after blinkStart and
            // reappears, with the timer restarted, after 1000 ms. It only advances while entry is
            // active.
            if(System.currentTimeMillis() - blinkStart > 500L && cursorVisible)
                cursorVisible = false;
            else
            if(System.currentTimeMillis() - blinkStart > 1000L)
            {
                blinkStart = System.currentTimeMillis();
                cursorVisible = true;
            }
        }
        // Cleared every frame, whether or not entry is active.
        inputConsumed = false;
    }
}
