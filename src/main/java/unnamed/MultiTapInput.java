/*
 * Turns phone keypad presses into characters by multi-tap. Pressing a digit again before the
 * timeout runs out steps to the next letter on that key, '*' toggles letter case and '#' produces
 * a space. handleKey stores the character as pending. tick, run once per frame, moves it into
 * lastChar and counts the timeout down, so a character becomes readable only after the next tick.
 */
package unnamed;

public class MultiTapInput
{

    private static final String keyLetters[] = {
        "0", "111", "abc2", "def3", "ghi4", "jkl5", "mno6", "pqrs7", "tuv8", "wxyz9"
    };

    /**
     * Milliseconds left in which a repeat press of the same digit cycles its letter; 0 or less
     * starts a new letter.
     */
    public int keyTimeoutMs;

    private int caseMode;
    private char pendingChar;
    /**
     * Set when a repeat press replaces the character from the previous frame, telling the reader
     * to remove that character first.
     */
    private boolean wrapped;

    private int prevCaseMode;
    private char lastChar;
    private boolean lastWrapped;

    private boolean awaitingNext;
    
    private int lastKey, letterIndex, prevKey;
    
    private volatile boolean enabled;
    
    public boolean keyChanged;

    private int mapKey(int key)
    {
        if(key == '*')
        {
            nextCase();
            letterIndex = 0;
            keyTimeoutMs = 0;
            key = 0;
        } else
        if(key == '#')
        {
            key = 32;
            letterIndex = 0;
            keyTimeoutMs = 0;
        } else
        if(key >= 48 && key <= 57)
        {            
            String letters = keyLetters[key - 48];
            // Example: two presses of '2' within the timeout give index 0 and then 1, so 'a' and
            // then 'b'. Because tick copied lastKey into prevKey between the presses, wrapped is
            // set and the 'a' is replaced.
            if(key == lastKey && keyTimeoutMs > 0)
            {
                letterIndex++;
                if(letterIndex >= letters.length())
                    letterIndex = 0;
                if(prevKey == key)
                    wrapped = true;
            } else
            {
                lastKey = key;
                letterIndex = 0;
                keyChanged = true;
            }
            key = letters.charAt(letterIndex);
            keyTimeoutMs = 750;
        } else
        {
            // Any other key ends the cycle, so the next digit starts a fresh letter.
            letterIndex = 0;
            keyTimeoutMs = 0;
        }
        return key;
    }

    /**
     * '*' toggles caseMode between 1 (upper case, the start) and 0 (lower case).
     */
    private void nextCase()
    {
        caseMode++;
        if(caseMode > 1)
            caseMode = 0;
        awaitingNext = false;
    }

    public int handleKey(int key)
    {
        if(key != 0 && enabled)
        {
            key = mapKey(key);
            // Printable characters, backspace and newline are stored and reported as consumed by
            // returning 0; other keys pass through.
            if(key >= 32 && key <= 127 || key == 8 || key == 10)
            {
                pendingChar = (char)key;
                // Upper-case mode converts an ASCII lower-case letter by subtracting 32.
                if(pendingChar >= 'a' && pendingChar <= 'z' && caseMode == 1)
                    pendingChar -= 32;

                if(keyTimeoutMs <= 0)
                    awaitingNext = false;

                key = 0;
            }
        }
        return key;
    }

    public void tick(int frameTime)
    {
        if(enabled)
        {
	        if(keyTimeoutMs > 0)
	            keyTimeoutMs -= frameTime;
	        
	        prevCaseMode = caseMode;
	        lastChar = pendingChar;
	        pendingChar = '\0';
	        lastWrapped = wrapped;
	        wrapped = false;
	        
	        keyChanged = false;
	        prevKey = lastKey;
        }
    }

    public void reset()
    {
        awaitingNext = false;
        keyChanged = false;
        lastKey = 0;
        letterIndex = 0;
        prevKey = 0;
        caseMode = 1;
        pendingChar = '\0';
        wrapped = false;
        prevCaseMode = 1;
        lastChar = '\0';
        lastWrapped = false;
    }

    public MultiTapInput()
    {
        enabled = false;
        keyChanged = false;
    }

    public char getLastChar()
    {
        return lastChar;
    }

    public boolean isLastWrapped()
    {
        return lastWrapped;
    }

    public void setEnabled(boolean on)
    {
        enabled = on;
        reset();
    }
}
