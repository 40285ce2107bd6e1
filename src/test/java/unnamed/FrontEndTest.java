/*
 * Checks the screens reached from the language rows and the main menu by tapping them as a person
 * would, using the coordinates and wait helpers of GameTestBase. The helpers open and backToMenu
 * work as a pair: open taps a menu row and waits for its screen state, and backToMenu leaves by
 * the dialog's right button when the state is 12 and by the phone's Back otherwise, then waits for
 * the menu (state 7). The tests cover the French text chosen by a language row, each menu row's
 * target state, scrolling the help text by dragging its strip, the about text fitting without
 * scrolling, and the more-games dialog with and without an address in the descriptor.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Language rows, main menu, help, about and more games. */
public class FrontEndTest extends GameTestBase {

	/** Taps a main menu row and waits for the screen it opens. */
	void open(int row, int state) {
		phone.tap(ROW_X, MENU_ROW_Y[row]);
		waitForState(state);
		phone.run(600);
	}

	/** The right soft key (Back on the dialog) or the phone's Back returns to the main menu. */
	void backToMenu() {
		// State 12 is the dialog, whose buttons are only tapped once its slide-in offset has
		// returned to 0.
		if (screen().state == 12) {
			waitFor("the dialog to settle", () -> screen().slideOffset == 0, 5000);
			phone.tap(NO_X, BUTTON_Y);
		} else {
			phone.back();
		}
		waitForState(7);
		phone.run(600);
	}

	@Test
	public void languageRowSetsTheFollowingTexts() {
		startToLanguages();
		chooseLanguage(1);
		assertEquals("Voulez-vous du son ?", canvas().getStringAt(2));
	}

	@Test
	public void mainMenuRowsOpenTheirScreens() {
		startToMainMenu(false);
		boolean sound = canvas().soundReady;
		phone.tap(ROW_X, MENU_ROW_Y[1]);
		waitFor("sound toggled", () -> canvas().soundReady != sound, 5000);
		// These are the target states per menu row. Row 1 toggles sound and opens no screen, so it
		// is marked -1 and skipped here, having been checked just above.
		int[] states = { 8, -1, 10, 11, 14, 12 };
		for (int row = 0; row < states.length; row++) {
			if (states[row] > 0) {
				open(row, states[row]);
				backToMenu();
			}
		}
	}

	@Test
	public void dragOnTheHelpStripScrollsWithinTheText() {
		startToMainMenu(false);
		open(3, 11);
		TextPanel panel = screen().textPanel;
		// The help text is wrapped to two thirds of the landscape width. A line may be wider only
		// when it holds no space to break at.
		int width = (BloonsCanvas.landscapeWidth << 1) / 3;
		for (String line : panel.layout.lines) {
			assertTrue(line, canvas().getTextWidth(line) <= width || line.indexOf(' ') < 0);
		}
		int x = GameScreen.scrollThumbX + 10;
		phone.drag(x, 60, x, 100, 300);
		assertTrue(panel.scrollY < 0);
		// The lowest scroll position is one line height below zero for each line past those
		// visible. For example, 20 lines with 8 visible at height 10 give -120.
		int end = -panel.lineHeight * (panel.layout.getLineCount() - panel.visibleLines);
		// A single drag may not cover the whole range, so up to four drags are made, stopping as
		// soon as the end is reached.
		for (int i = 0; i < 4 && panel.scrollY != end; i++) {
			phone.drag(x, 20, x, 300, 400);
		}
		assertEquals(end, panel.scrollY);
		for (int i = 0; i < 4 && panel.scrollY != 0; i++) {
			phone.drag(x, 300, x, 20, 400);
		}
		// One more drag once already at the top checks that scrolling stops at 0 instead of going
		// past it.
		phone.drag(x, 300, x, 20, 400);
		assertEquals(0, panel.scrollY);
	}

	@Test
	public void aboutShowsNameAndVersion() {
		startToMainMenu(false);
		open(4, 14);
		TextPanel panel = screen().textPanel;
		String text = String.join(" ", panel.layout.lines);
		assertTrue(text, text.contains("Acme Studio") && text.contains("1.0.0"));
		// The text fits its panel: it has no scroll range, and the screen keeps drawing.
		assertTrue(panel.layout.getLineCount() <= panel.visibleLines);
		phone.drag(GameScreen.scrollThumbX + 10, 60, GameScreen.scrollThumbX + 10, 200, 300);
		assertEquals(0, panel.scrollY);
		int frames = phone.frameCount();
		waitFor("frames after about", () -> phone.frameCount() > frames + 5, 5000);
	}

	@Test
	public void moreGamesWithoutAddressIsADialogThatBackLeaves() {
		startToMainMenu(false);
		open(5, 12);
		assertEquals("Leave the game to see more games?", String.join(" ", screen().textPanel.layout.lines));
		// Without an address, Yes keeps the dialog open at state 12. Afterwards no activity may
		// have been started.
		phone.tap(YES_X, BUTTON_Y);
		phone.run(500);
		assertEquals(12, screen().state);
		backToMenu();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void moreGamesWithAddressOpensItAndExits() throws Exception {
		startToMainMenu(false);
		// The test's own descriptor value: put into the running host's descriptor, then read again
		// by the canvas as at its start.
		Field descriptor = GameHost.class.getDeclaredField("descriptor");
		descriptor.setAccessible(true);
		((Map<String, String>) descriptor.get(canvas().midlet)).put("more_games_url", "http://example.com/games");
		// Setting the flag lets readAppProperties, called by reflection, read the descriptor again
		// with the new key.
		canvas().midlet.propertiesUnread = true;
		Method read = BloonsCanvas.class.getDeclaredMethod("readAppProperties");
		read.setAccessible(true);
		read.invoke(canvas());
		phone.tap(ROW_X, MENU_ROW_Y[5]);
		Intent[] started = new Intent[1];
		// The assignment inside the condition keeps the intent, because getNextStartedActivity
		// hands each started intent out only once.
		waitFor("the address opened", () -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 10000);
		assertEquals(Intent.ACTION_VIEW, started[0].getAction());
		assertEquals("http://example.com/games", started[0].getDataString());
		waitFor("the app to end", () -> phone.activity.isFinishing(), 10000);
		// The app ends instead of going back to the main menu (state 7).
		assertNotEquals(7, screen().state);
	}
}
