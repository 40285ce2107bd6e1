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
	static final int[] LANGUAGE_ROW_Y = { 54, 105, 155, 205, 254 };

	protected Phone phone;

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
		return canvas().mapScreen;
	}

	/** Lets time pass until the condition holds, or fails after the given time. */
	void waitFor(String what, BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("Timed out waiting for " + what);
			}
			phone.run(50);
		}
	}

	void waitForState(int state) {
		waitFor("screen state " + state, () -> canvas() != null && canvas().mapScreen != null
				&& screen().state == state, 60000);
	}

	/** Starts the app and waits for the language rows. */
	void startToLanguages() {
		phone = Phone.start();
		waitForState(4);
		phone.run(500);
	}
}
