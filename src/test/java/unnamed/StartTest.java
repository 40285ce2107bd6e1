package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Test;
import org.robolectric.annotation.Config;

public class StartTest extends GameTestBase {

	@Test
	public void appOpensToTheLanguageRows() {
		startToLanguages();
		Bitmap frame = phone.frame();
		// More than ten frames show that the game loop keeps posting, not just one draw.
		assertTrue(phone.frameCount() > 10);
		// A language row is drawn over the backdrop: its colour differs from the backdrop beside it.
		assertNotEquals(frame.getPixel(10, LANGUAGE_ROW_Y[2]), frame.getPixel(ROW_X - 40, LANGUAGE_ROW_Y[2]));
	}

	/** Screens 176 to 240 high get text size 10. */
	@Test
	@Config(qualifiers = "w320dp-h240dp-land-mdpi")
	public void aScreen240HighGetsTheMiddleTextSize() {
		startToLanguages();
		assertEquals(10, screen().textSize);
	}
}
