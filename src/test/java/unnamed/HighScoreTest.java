package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Field;

import org.junit.Test;

/** Name entry on the keypad, the table, and the table kept in slot 1 across starts. */
public class HighScoreTest extends GameTestBase {

	/** Taps keypad key i (0-8 digits 1-9, 9 '*', 10 '0', 11 '#') at the rectangle paint filled. */
	void key(int i) throws Exception {
		// The keypad sprites start at index 6. The tap goes to the centre of the key's
		// untransformed size.
		phone.tap(rect("keyX")[i] + HighScoreScreen.sprites[i + 6].getTransformedWidth(0) / 2,
				rect("keyY")[i] + HighScoreScreen.sprites[i + 6].getTransformedHeight(0) / 2);
		phone.run(200);
	}

	static int[] rect(String name) throws Exception {
		Field f = HighScoreScreen.class.getDeclaredField(name);
		f.setAccessible(true);
		// keyX and keyY are private, so they are read by reflection from the live name entry.
		return (int[]) f.get(screen().nameEntry);
	}

	static String table() {
		StringBuilder s = new StringBuilder();
		for (HighScoreEntry e : screen().nameEntry.entries) {
			s.append(e == null ? "-" : e.playerName + "=" + e.score).append(' ');
		}
		return s.toString().trim();
	}

	@Test
	public void nameEnteredOnTheKeypadIsInTheTableAfterARestart() throws Exception {
		startToMainMenu(false);
		phone.tap(ROW_X, MENU_ROW_Y[2]);
		waitForState(10);
		assertNull("an empty table", screen().nameEntry.entries[0]);
		phone.tap(NO_X, BUTTON_Y);
		waitForState(7);
		phone.run(600);
		// A quit round leaves its score here; the high-score row then opens name entry.
		screen().pendingScore = 1234;
		phone.tap(ROW_X, MENU_ROW_Y[2]);
		waitForState(9);
		phone.run(600);
		// Key 1 is digit 2: pressed twice it gives 'B'. The 900 ms wait passes the multi-tap
		// timeout, so the letter is kept.
		key(1);
		key(1);
		phone.run(900);
		// '*' switches to lower case, then digit 2 gives 'a'.
		key(9);
		key(1);
		phone.run(900);
		assertEquals("Ba", screen().nameEntry.getText());
		phone.tap(YES_X, BUTTON_Y);
		waitForState(10);
		assertEquals("Ba=1234 - - - - - - -", table());
		// Closing and starting again shows the table comes back from storage.
		phone.close();
		startToMainMenu(false);
		assertEquals("Ba=1234 - - - - - - -", table());
		// At full length the next key ends entry, and what was typed is the result.
		screen().pendingScore = 99;
		phone.tap(ROW_X, MENU_ROW_Y[2]);
		waitForState(9);
		phone.run(600);
		// Digits 2 to 9 each start a new letter, giving 8. The ninth press, on a different key,
		// finds the name full and ends entry.
		for (int k : new int[] { 1, 2, 3, 4, 5, 6, 7, 8, 1 }) {
			key(k);
		}
		assertFalse(screen().nameEntry.isActive());
		assertEquals(8, screen().nameEntry.getText().length());
		assertEquals(screen().nameEntry.getText(), screen().nameEntry.getResult());
	}

	@Test
	public void tableKeepsEightSortedEntriesInSlotOne() {
		startToLanguages();
		chooseLanguage(0);
		HighScoreScreen scores = screen().nameEntry;
		for (int i = 1; i <= 8; i++) {
			scores.insertEntry("P" + i, i * 10);
		}
		assertEquals("P8=80 P7=70 P6=60 P5=50 P4=40 P3=30 P2=20 P1=10", table());
		// 5 is below every entry and is dropped. Names may repeat, and each insert pushes the
		// lowest entry off the end.
		scores.insertEntry("LOW", 5);
		scores.insertEntry("P3", 25);
		scores.insertEntry("P2", 75);
		scores.insertEntry("TOP", 99);
		assertEquals("TOP=99 P8=80 P2=75 P7=70 P6=60 P5=50 P4=40 P3=30", table());
		// openedRounds is saved with the table. It is reset to 0 so the value read back can only
		// come from storage.
		BoardView.openedRounds = 7;
		scores.saveEntries();
		BoardView.openedRounds = 0;
		HighScoreScreen loaded = new HighScoreScreen(canvas(), 0);
		screen().nameEntry = loaded;
		assertEquals("TOP=99 P8=80 P2=75 P7=70 P6=60 P5=50 P4=40 P3=30", table());
		assertEquals(7, BoardView.openedRounds);
		// Touched and painted right after begin, before the first poll has read the text.
		loaded.begin(5);
		loaded.onPress(0, 0);
		loaded.draw(Image.createImage(480, 320).getGraphics());
	}
}
