package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Multi-tap rules of the name entry: cycling a key's letters, timeout, * case and # space. */
public class MultiTapInputTest {

	private final MultiTapInput input = new MultiTapInput();

	/** Presses a key and returns the character the next tick shows, '+' when it replaces the last. */
	private String press(char key, int millisBefore) {
		// Time passes before the press, so a long wait lets the timeout run out.
		input.tick(millisBefore);
		input.handleKey(key);
		input.tick(0);
		return input.getLastChar() + (input.isLastWrapped() ? "+" : "");
	}

	@Test
	public void keysCycleTheirLettersAndStarToggleCase() {
		input.setEnabled(true);
		assertEquals("A", press('2', 0));
		assertEquals("B+", press('2', 100));
		assertEquals("C+", press('2', 100));
		// After its letters the key gives its digit, then wraps back to 'A'.
		assertEquals("2+", press('2', 100));
		assertEquals("A+", press('2', 100));
		// After the 750 ms timeout the same key starts a new letter; another key does at once.
		assertEquals("A", press('2', 800));
		assertEquals("D", press('3', 100));
		// '*' shows no character; it only switches case for the next letter.
		assertEquals("\0", press('*', 100));
		assertEquals("d", press('3', 100));
		assertEquals(" ", press('#', 100));
		assertEquals("\0", press('*', 100));
		assertEquals("G", press('4', 100));
	}
}
