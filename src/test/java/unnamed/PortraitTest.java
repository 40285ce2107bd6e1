package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;

import org.junit.Test;
import org.robolectric.annotation.Config;

/**
 * On a portrait panel the landscape game is drawn turned clockwise, landscape (x, y) at portrait
 * (319 - y, x), and touches are turned back.
 */
@Config(qualifiers = "w320dp-h480dp-port-mdpi")
public class PortraitTest extends GameTestBase {

	@Test
	public void theGameIsDrawnTurnedAndATouchLandsOnTheRowUnderIt() {
		startToLanguages();
		Bitmap frame = phone.frame();
		assertEquals(320, frame.getWidth());
		assertEquals(480, frame.getHeight());
		// Landscape y 205 is portrait x 319 - 205 = 114.
		int px = 319 - LANGUAGE_ROW_Y[3];
		// Portrait y is landscape x. Near the panel edge (10) the colour differs from a point on
		// the row (200).
		assertNotEquals("the row is drawn across the panel", frame.getPixel(px, 10), frame.getPixel(px, ROW_X - 40));
		// Portrait (114, 240) turns back to landscape (240, 205), the centre of row 3.
		phone.tap(px, ROW_X);
		waitForState(5);
		assertEquals(3, screen().lastLanguageRow);
	}
}
