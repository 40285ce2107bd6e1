/*
 * Holds the state of a one-line text input fed by a MultiTapInput and the on-screen keypad. start
 * opens entry with the given text. filterKey passes each key to the multi-tap converter, and poll,
 * called once per frame, advances the converter and applies its last character to currentText.
 * Entry ends on a newline, on a held on-screen key 8 or 27, or on a backspace with empty text,
 * copying currentText into resultText.
 */
package unnamed;

public class TextEntry
{


    /**
     * True when the given key is held on the on-screen keyboard,
     * or when the left soft key (button 4) is pressed and the key is 27.
     */
    private boolean matchesKey(int key)
    {
        if(!game.gameScreen.nameEntry.keyHeld || game.pendingAction != key)
        {
            if(game.pressedButton != game.buttonPause || key != 27)
                return false;
        }
        return true;
    }

    public int filterKey(int key)
    {
        if(active)
        {

            key = multiTap.handleKey(key);

            // At the length limit, entry stops once the multi-tap timeout has run out or a
            // different key was pressed, so the last letter can still be cycled until then.
            if(currentText.length() >= HighScoreScreen.maxNameLength)
            {
                if(multiTap.keyTimeoutMs <= 0)
                {
                    stop(false);
                } else
                if(multiTap.keyChanged)
                {

                    multiTap.keyChanged = false;
                    stop(false);
                }
            }
        } else
        if(matchesKey('#'))
        {
            start(currentText);
        } else
        if(matchesKey(8) || matchesKey(27))
        {
            start(currentText);
        }
        return key;
    }

    public String getResult()
    {
        return resultText;
    }

    public String getText()
    {
        return currentText;
    }

    /**
     * Returns true while entry is active. Enter, or key 8 or 27, commits currentText to
     * resultText.
     */
    public boolean poll()
    {
        boolean wasActive = false;
        if(active)
        {
            wasActive = true;
            multiTap.tick(game.getFrameMillis());
            char c = multiTap.getLastChar();
            if(c == '\n' || matchesKey(8) || matchesKey(27))
            {
                resultText = currentText;
                active = false;
                multiTap.setEnabled(false);
            } else
            if(c == '\b' || c == '\177' || matchesKey('#'))
            {

                if(currentText.length() > 0)
                {
                    if (game.gameScreen.nameEntry.touchActive)
                    {
                        currentText = currentText.substring(0, currentText.length() - 1);
                        game.gameScreen.nameEntry.touchActive = false;
                    }
                } else
                {
                    resultText = currentText;
                    active = false;
                    multiTap.setEnabled(false);
                }
            } else
            if(c != ' ' && c > ' ')
            {
                if(multiTap.isLastWrapped() && currentText.length() > 0)
                    currentText = currentText.substring(0, currentText.length() - 1);
                currentText = (new StringBuilder()).append(currentText).append(c).toString();
            }
        }
        return wasActive;
    }

    public void start(String s)
    {
        active = true;
        resultText = s;
        currentText = s;

        // Enabling the converter resets it, so a new entry starts in upper case with no pending
        // letter.
        multiTap.setEnabled(true);
    }

    public void stop(boolean multiTapEnabled)
    {

        resultText = currentText;
        active = false;
        multiTap.setEnabled(multiTapEnabled);
        // The cursor is left visible once entry stops.
        cursorVisible = true;
    }

    public boolean isActive()
    {
        return active;
    }

    public TextEntry(BloonsCanvas game)
    {
        cursorVisible = false;
        this.game = game;
        multiTap = new MultiTapInput();
    }

    private boolean active;
    private String resultText;
    private String currentText;
    public boolean cursorVisible;

    public BloonsCanvas game;

    public static final String caseModes[] = {
            "abc", "Abc", "ABC"
    };
    public MultiTapInput multiTap;
}
