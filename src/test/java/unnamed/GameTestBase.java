package unnamed;

import static org.junit.Assert.fail;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import phone.Phone;
import phone.SurfaceShadow;

/**
 * Starts the app from its launcher activity on a 480x320 landscape phone and walks the front end
 * as a person would, with taps.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SurfaceShadow.class, qualifiers = "w480dp-h320dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class GameTestBase {

	/** Centre x of the language rows and their centres in y, English first. */
	static final int ROW_X = 240;
	/**
	 * Centres in the 480x320 landscape layout, top row first.
	 */
	static final int[] LANGUAGE_ROW_Y = { 54, 105, 155, 205, 254 };
	/** The sound question's yes and no buttons, bottom left and right. */
	static final int YES_X = 30, NO_X = 450, BUTTON_Y = 306;
	/** Centres in y of the main menu rows: play, sound, high scores, help, about, more games. */
	static final int[] MENU_ROW_Y = { 56, 97, 139, 181, 223, 265 };

	protected Phone phone;

	/**
	 * Runs even after a failed test, so the next test starts a fresh app.
	 */
	@After
	public void closeApp() {
		if (phone != null) {
			phone.close();
		}
	}

	static BloonsCanvas canvas() {
		return (BloonsCanvas) GameCanvas.instance;
	}

	static GameScreen screen() {
		return canvas().gameScreen;
	}

	/** Lets time pass until the condition holds, or fails after the given time. */
	void waitFor(String what, BooleanSupplier condition, long millis) {
		// Wall-clock deadline. Each pass runs the phone 50 ms so the game moves between checks. A
		// condition that already holds costs no time.
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("Timed out waiting for " + what);
			}
			phone.run(50);
		}
	}

	void waitForState(int state) {
		// canvas and gameScreen stay null until the game has started, so they are checked before
		// the state.
		waitFor("screen state " + state, () -> canvas() != null && canvas().gameScreen != null
				&& screen().state == state, 60000);
	}

	/** Starts the app and waits for the language rows. */
	void startToLanguages() {
		phone = Phone.start();
		waitForState(4);
		phone.run(500);
	}

	void chooseLanguage(int row) {
		phone.tap(ROW_X, LANGUAGE_ROW_Y[row]);
		waitForState(5);
	}

	/** Starts the app, picks English, answers the sound question and opens the main menu. */
	void startToMainMenu(boolean sound) {
		startToLanguages();
		chooseLanguage(0);
		// The buttons are tapped only once the question has finished sliding in.
		waitFor("the sound question", () -> screen().slideOffset == 0, 10000);
		phone.tap(sound ? YES_X : NO_X, BUTTON_Y);
		waitForState(6);
		phone.run(500);
		// A tap anywhere on state 6 leads on to the main menu.
		phone.tap(ROW_X, 160);
		waitForState(7);
		phone.run(1000);
	}
}
