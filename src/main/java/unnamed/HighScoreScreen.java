package unnamed;

/**
 * Name entry and high-score table screen; it keeps up to eight entries, persisted in slot 1
 * together with BoardView.advanceSteps.
 */
public class HighScoreScreen extends TextEntry
{

    private BloonsCanvas game;

    public String name;
    public static Sprite sprites[];

    private int maxEntries = 8;

    int rowSpacing = 2;
    public int score;

    public static int maxNameLength = 8;

    int nameOffset;

    private long millis;
    /**
     * On-screen key positions relative to the keypad sprite's top-left corner; index i matches
     * sprite i + 6 and the key code chosen in onPress.
     */
    private int keyXOffset[] = {
            0, 66, 139, 205, 268, 3, 83, 170, 247, 28, 131, 209
    };
    private int keyYOffset[] = {
            4, 11, 13, 12, 12, 64, 66, 67, 71, 120, 118, 122
    };

    public HighScoreEntry entries[];

    int pressedKey = 0;
    int pressedIndex = 0;
    boolean keyHeld;
    public boolean inputConsumed;

    /**
     * Absolute key rectangles, refilled by every paint call; onPress hit-tests against them, so a
     * press before the first paint sees all zeros.
     */
    private int bmpX[] = new int[keyXOffset.length];
    private int bmpY[] = new int[keyXOffset.length];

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
     * The loop stops at the first empty slot, the first entry with the same name, or the last
     * slot. A same-name entry is replaced only when the new score is at least as high. A full
     * table replaces its last entry only when the new score beats it. Every path sets flag, so the
     * table is always saved.
     */
    public void insertEntry(String name, int score)
    {
        boolean flag = false;
        for(int i = 0; i < entries.length;)
        {
            if(entries[i] == null)
            {
                entries[i] = new HighScoreEntry();
                entries[i].playerName = name;
                entries[i].score = score;
                flag = true;
                loadSprites();
                game.mapScreen.state = 10;
                break;
            }
            if(entries[i].playerName.equals(name))
            {
                loadSprites();
                if(entries[i].score <= score)
                {
                    entries[i].playerName = name;
                    entries[i].score = score;
                    game.mapScreen.state = 10;
                } else
                {
                    game.mapScreen.state = 10;
                }
                flag = true;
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
                game.mapScreen.state = 10;
                flag = true;
                break;
            }
            i++;
        }

        // The descending sort puts the replaced last slot back in rank order.
        sortEntries(false);
        if(flag)
            saveEntries();
    }

    /**
     * Blank names, or names that start with a space, restart entry with empty text instead of
     * being stored.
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
            game.mapScreen.selectedSlot = 0;
            return;
        }
    }

    /**
     * Reads an int, then a name/score pair per slot. A missing score is not read after an empty
     * name, so the layout depends on how saveEntries writes it.
     */
    public void loadEntries()
    {
        BloonsCanvas.inputPos = 0;
        BloonsCanvas.inputBuffer = game.loadPersistedData(1);
        if(null != BloonsCanvas.inputBuffer)
        {
            BoardView boardview = game.mapScreen.shopScreen;
            BoardView.advanceSteps = BloonsCanvas.readInt();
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
     * Writes only the non-null entries, after advanceSteps. Eight short names and scores fit in
     * the 512-byte buffer.
     */
    public void saveEntries()
    {
        BloonsCanvas.outputPos = 0;
        BloonsCanvas.outputBuffer = new byte[512];
        BloonsCanvas.writeInt(BoardView.advanceSteps);
        for(int i = 0; i < entries.length; i++)
            if(entries[i] != null)
            {
                BloonsCanvas.writeString(entries[i].playerName);
                BloonsCanvas.writeInt(entries[i].score);
            }

        game.saveData(1, BloonsCanvas.outputBuffer);
    }

    public void clearSprites()
    {
        sprites = null;
    }

    public void begin(int score)
    {
        loadSprites();
        millis = System.currentTimeMillis();
        cursorVisible = true;
        this.score = score;
        name = "";
        start("");
    }

    public void draw(Graphics g)
    {
        paint(g);
    }

    public void drawEntries(Graphics g)
    {
        // Vertically centres sprite 3; name and score columns sit 125 px inside its left and right
        // edges.
        int y0 = BloonsCanvas.halfHeight - (sprites[3].getTransformedHeight(0) >> 1);
        game.mapScreen.drawCenteredText(g, 14, BloonsCanvas.halfWidth, 2);
        game.drawLayers(game.mapScreen.fonts);
        int textH = game.getCanvasHeight();
        sprites[3].paint(g, BloonsCanvas.halfWidth - (sprites[3].getTransformedWidth(0) >> 1), y0, 0);
        String s = game.getStringAt(24);
        game.drawText(g, s, (BloonsCanvas.halfWidth - (sprites[3].getTransformedWidth(0) >> 1)) + 125, y0 + 40, game.regionAnchor);
        s = game.getStringAt(25);
        // Drops the last three characters of string 25 before showing it as the score header.
        game.drawText(g, s.substring(0, s.length() - 3).toUpperCase(), BloonsCanvas.halfWidth + (sprites[3].getTransformedWidth(0) >> 1) - 125, y0 + 40, game.spacingA);
        int j = 10 + y0 + textH;
        // After insertEntry and a sort, a null first slot means the table is empty, and a
        // placeholder message is shown.
        if(entries[0] == null)
        {
            game.drawText(g, game.getStringAt(66), BloonsCanvas.halfWidth, BloonsCanvas.halfHeight - textH, game.textAnchor);
        } else
        {
            for(int i = 0; i < entries.length; i++)
                if(entries[i] != null)
                {
                    game.drawText(g, entries[i].playerName, (BloonsCanvas.halfWidth - (sprites[3].getTransformedWidth(0) >> 1)) + 125, (textH * i + j) + 40, game.regionAnchor);
                    game.drawText(g, (new StringBuilder()).append("").append(entries[i].score).toString(), (BloonsCanvas.halfWidth + (sprites[3].getTransformedWidth(0) >> 1)) - 125, (textH * i + j) + 40, game.spacingA);
                }

        }
        if(game.mapScreen.resumeFlag)
            game.mapScreen.drawButtonPair(g, 75, 6);
        else
            game.mapScreen.drawButtonPair(g, 75, 7);
    }

    /**
     * false sorts by score from high to low, true from low to high. Null slots are skipped and
     * stay where they are.
     */
    public void sortEntries(boolean flag)
    {
        if(!flag)
        {
            for(int i = 0; i < entries.length; i++)
                for(int i1 = i + 1; i1 < entries.length; i1++)
                    if(entries[i] != null && entries[i1] != null && entries[i].score < entries[i1].score)
                    {
                        HighScoreEntry highscoreentry = entries[i];
                        entries[i] = entries[i1];
                        entries[i1] = highscoreentry;
                    }

            return;
        }
        for(int j = 0; j < entries.length; j++)
            for(int j1 = j + 1; j1 < entries.length; j1++)
                if(entries[j] != null && entries[j1] != null && entries[j].score > entries[j1].score)
                {
                    HighScoreEntry highscoreentry1 = entries[j];
                    entries[j] = entries[j1];
                    entries[j1] = highscoreentry1;
                }

    }

    public void onPress(int x, int y)
    {
        touchActive = true;
        keyHeld = true;
        // Sentinel values: -1000 before any hit test, -100 for "no key"; keyHeld is cleared again
        // when the name is too long.
        pressedKey = -1000;

        //check if the entered name is too long
        //return if true
        if(name.length() > maxNameLength)
        {
            keyHeld = false;
            return;
        }

        //check if pressed somewhere on the keyboard
        for(int i = 0; i < bmpX.length; i++)
        {
            // When no key matches, the loop leaves pendingAction and pressedIndex at -100. On a
            // match it returns at once with the mapped code.
            if(game.isInRect(x, y, bmpX[i], bmpY[i], sprites[i + 6].getTransformedWidth(0), sprites[i + 6].getTransformedHeight(0)))
            {
                //map the keyboard index to its key code
                switch(i)
                {
                default:
                    pressedKey = -100;
                    break;
                // Keys 0–8 send the codes for '1'–'9', key 9 sends '*', key 10 sends '0' and key
                // 11 sends '#', just as a phone keypad would.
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

    public void paint(Graphics g1)
    {
        // The panel (sprite 5) and keypad (sprite 4) are centred together as one block; the keypad
        // begins 2 px above the panel's bottom edge.
        int y0 = BloonsCanvas.halfHeight - (sprites[5].getTransformedHeight(0) >> 1) - (sprites[4].getTransformedHeight(0) >> 1);
        int x0 = BloonsCanvas.halfWidth - (sprites[5].getTransformedWidth(0) >> 1);
        int i = BloonsCanvas.halfWidth - (sprites[4].getTransformedWidth(0) >> 1);
        //sets the value for the keyboard buttons
         
         
        int k = (sprites[5].getTransformedHeight(0) + y0) - 2;
        int[] buttons = new int[] 
        {keyXOffset[0] + i, keyXOffset[1] + i, keyXOffset[2] + i, keyXOffset[3] + i, 
        keyXOffset[4] + i, keyXOffset[5] + i, keyXOffset[6] + i, keyXOffset[7] + i, 
        keyXOffset[8] + i, keyXOffset[9] + i, keyXOffset[10] + i, keyXOffset[11] + i};
        
        int buttonsY[] = new int[] 
        {keyYOffset[0] + k, keyYOffset[1] + k, keyYOffset[2] + k, keyYOffset[3] + k, 
        keyYOffset[4] + k, keyYOffset[5] + k, keyYOffset[6] + k, keyYOffset[7] + k, 
        keyYOffset[8] + k, keyYOffset[9] + k, keyYOffset[10] + k, keyYOffset[11] + k};
        
        // Caches the key rectangles for onPress, so the keypad layout has to be painted before
        // touch input can hit.
        for(int j1 = 0; j1 <= 11; j1++)
        {
            bmpX[j1] = buttons[j1];
            bmpY[j1] = buttonsY[j1];
        }

        game.drawLayers(game.mapScreen.fonts);
        game.getCanvasHeight();
        int titleY = y0 + (sprites[0].getTransformedHeight(0) >> 2);
        sprites[5].paint(g1, x0, y0 - 0, 0);
        sprites[0].paint(g1, BloonsCanvas.halfWidth - (sprites[0].getTransformedWidth(0) >> 1), titleY, 0);
        g1.setColor(0);
        game.drawLayers(game.mapScreen.menuFont);
        String s = game.getStringAt(22);
        game.drawText(g1, s, BloonsCanvas.halfWidth - (game.getStringLength(s) >> 1), titleY + game.getCanvasHeight(), game.regionAnchor);
        s = (new StringBuilder()).append("").append(score).toString();
        game.drawText(g1, s, BloonsCanvas.halfWidth - (game.getStringLength(s) >> 1), (titleY + sprites[0].getTransformedHeight(0)) - game.getCanvasHeight(), game.regionAnchor);
        game.drawLayers(game.mapScreen.fonts);
        g1.setColor(0x808080);
        int l3 = (titleY + sprites[0].getTransformedHeight(0)) - 0 + game.getCanvasHeight();
        game.drawText(g1, game.getStringAt(23), BloonsCanvas.halfWidth, l3, game.textAnchor);
        g1.setColor(0);
        // Name box: twice the width of string 23, centred, two text lines high, starting two lines
        // below the prompt.
        g1.drawRect((BloonsCanvas.halfWidth - game.getStringLength(game.getStringAt(23))) + 0, l3 + (game.getCanvasHeight() << 1) - 0, game.getStringLength(game.getStringAt(23)) << 1, game.getCanvasHeight() << 1);

        int j3 = (BloonsCanvas.halfWidth - game.getStringLength(game.getStringAt(23))) + 0;
        int k3 = l3 + (game.getCanvasHeight() << 1) - 0 + game.getCanvasHeight();

        if(game != null && name != null)
            game.drawText(g1, name, (BloonsCanvas.halfWidth - game.getStringLength(game.getStringAt(23))) + 0 + 4, k3, game.regionAnchor);
        if(cursorVisible)
            BloonsCanvas.fillArea(g1, (j3 + 4) + game.getStringLength(name), k3, 2, game.getCanvasHeight());
        s = game.getStringAt(58);
        game.drawText(g1, s, BloonsCanvas.halfWidth, y0 + sprites[5].getTransformedHeight(0) - 0 - (game.getCanvasHeight() << 1), game.textAnchor);

        //draw the virtual keyboard
        sprites[4].paint(g1, i, k, 0);

        for(int j2 = 0; j2 < bmpX.length; j2++)
        {
            //the key that is held down is not drawn
            if(keyHeld)
            {
                //when the key index is the one pressed
                if(j2 == pressedIndex)
                {
                    continue;
                }
            }

            sprites[j2 + 6].paint(g1, bmpX[j2] - 1, bmpY[j2] + 1, 0);
        }

        // Soft key 8 is offered only once some name text exists.
        if(game.mapScreen.resumeFlag)
        {
            if(name.length() > 0)
                game.mapScreen.drawButtonPair(g1, 8, 6);
            else
                game.mapScreen.drawButtonPair(g1, 75, 6);
        } else
        if(name.length() > 0)
            game.mapScreen.drawButtonPair(g1, 8, 7);
        else
            game.mapScreen.drawButtonPair(g1, 75, 7);
    }

    public void onRelease(int x, int y)
    {
        keyHeld = false;
        touchActive = false;
    }

    /**
     * Caret blink: hidden after 500 ms, shown again and the timer reset after 1000 ms.
     */
    public void update()
    {
        if(poll())
        {
            name = getText();
            if(name.length() > maxNameLength)
                nameOffset = name.length();
            else
            if(nameOffset > name.length())
            {
                nameOffset = 0;
                start(name);
            }
            // Once poll ends entry, the result is committed straight away.
            if(!isActive())
                commitName();
            if(System.currentTimeMillis() - millis > 500L && cursorVisible)
                cursorVisible = false;
            else
            if(System.currentTimeMillis() - millis > 0x3e8L)
            {
                millis = System.currentTimeMillis();
                cursorVisible = true;
            }
        }
        inputConsumed = false;
    }
}
