package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The drawing rules every screen rests on: Graphics colour, clip and translation, MIDP region
 * transforms, sprite offsets and bitmap-font text, checked on the pixels drawn.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawingRulesTest {

	/**
	 * Opaque black: blank() fills with it, and box() counts every other colour as drawn.
	 */
	static final int BG = 0xFF000000;

	/** A 3x2 image whose six pixels all differ. */
	static Image source() {
		int[] px = new int[6];
		for (int i = 0; i < 6; i++) {
			// Each step adds 0x102030, so pixel 0 is 0x10203F and pixel 5 is 0x60C12F. No pixel is
			// black, so box() sees all six.
			px[i] = 0x102030 * (i + 1) + 0x0F;
		}
		// With processAlpha false, MIDP draws each pixel opaque whatever its top byte holds.
		return Image.createRGBImage(px, 3, 2, false);
	}

	/** A 30x30 image filled with opaque black, and its Graphics. */
	static Graphics blank(Image[] out) {
		return blank(out, 30, 30);
	}

	static Graphics blank(Image[] out, int w, int h) {
		out[0] = Image.createImage(w, h);
		Graphics g = out[0].getGraphics();
		g.setColor(0);
		g.fillRect(0, 0, w, h);
		return g;
	}

	/** x, y, w, h of what is not background. */
	static int[] box(Image image) {
		// On an image with nothing drawn, x1 stays -1, so the width comes out -1 - 9999 + 1 =
		// -9999. The text test reads a negative width as "nothing drawn".
		int x0 = 9999, y0 = 9999, x1 = -1, y1 = -1;
		for (int y = 0; y < image.getHeight(); y++) {
			for (int x = 0; x < image.getWidth(); x++) {
				if (image.getBitmap().getPixel(x, y) != BG) {
					x0 = Math.min(x0, x);
					y0 = Math.min(y0, y);
					x1 = Math.max(x1, x);
					y1 = Math.max(y1, y);
				}
			}
		}
		return new int[] { x0, y0, x1 - x0 + 1, y1 - y0 + 1 };
	}

	/** Where MIDP puts source pixel (u, v) of a w x h region for each transform 0..7. */
	static int[] midp(int t, int u, int v, int w, int h) {
		// Rows follow the MIDP transform order: 0 NONE, 1 MIRROR_ROT180, 2 MIRROR, 3 ROT180, 4
		// MIRROR_ROT270, 5 ROT90, 6 ROT270, 7 MIRROR_ROT90. Rows 4 to 7 swap the axes, so the
		// result is h wide and w tall.
		int[][] at = { { u, v }, { u, h - 1 - v }, { w - 1 - u, v }, { w - 1 - u, h - 1 - v }, { v, u },
				{ h - 1 - v, u }, { v, w - 1 - u }, { h - 1 - v, w - 1 - u } };
		return at[t];
	}

	@Test
	public void colourIsOpaqueClipReplacesAndFollowsTranslationAndEachGraphicsStartsFresh() {
		Image[] img = new Image[1];
		Graphics g = blank(img);
		int white = 0xFFFFFFFF;
		assertEquals("setColor(0) fills opaque black", BG, img[0].getBitmap().getPixel(5, 5));
		// Translations add up, so the origin ends at 6,6.
		g.translate(5, 5);
		g.translate(1, 1);
		// The clip is given in translated coordinates, so it covers image pixels 6..9 on both
		// axes.
		g.setClip(0, 0, 4, 4);
		g.setColor(0xFFFFFF);
		// -6,-6 is the image origin, so this rectangle covers the whole image and only the clip
		// limits it.
		g.fillRect(-6, -6, 30, 30);
		assertArrayEquals("clip relative to the added translations", new int[] { 6, 6, 4, 4 }, box(img[0]));
		// At origin 6,6 this clip covers pixels 16..17, so 17,17 is filled and 18,18 is not.
		g.setClip(10, 10, 2, 2);
		g.fillRect(-6, -6, 30, 30);
		assertEquals("a new clip replaces the old", white, img[0].getBitmap().getPixel(17, 17));
		assertEquals(BG, img[0].getBitmap().getPixel(18, 18));
		// A new Graphics starts with no translation and the whole image as its clip, whatever the
		// earlier one was left with.
		Graphics fresh = img[0].getGraphics();
		fresh.setColor(255, 0, 0);
		fresh.fillRect(0, 0, 1, 1);
		fresh.fillRect(29, 29, 1, 1);
		assertEquals("origin 0,0", 0xFFFF0000, img[0].getBitmap().getPixel(0, 0));
		assertEquals("whole-image clip", 0xFFFF0000, img[0].getBitmap().getPixel(29, 29));
		fresh.setColor(0);
		fresh.fillRect(0, 0, 30, 30);
		fresh.setColor(0xFFFFFF);
		fresh.drawRect(2, 3, 4, 5);
		// drawRect(2, 3, 4, 5) touches x 2..6 and y 3..8, which is 5 by 6 pixels.
		assertArrayEquals("drawRect outlines w+1 by h+1", new int[] { 2, 3, 5, 6 }, box(img[0]));
	}

	@Test
	public void drawRegionPlacesEveryPixelByTheMidpTransformAndAnchorsTheTransformedSize() {
		Image src = source();
		for (int t = 0; t < 8; t++) {
			Image[] img = new Image[1];
			Graphics g = blank(img);
			// HCENTER | BOTTOM at 10, 20: the transformed region is w' x h'.
			g.drawRegion(src, 0, 0, 3, 2, t, 10, 20, 1 | 32);
			// Integer halving puts the left edge at 9 both ways: 10 - 3/2 and 10 - 2/2.
			int tw = t >= 4 ? 2 : 3, th = t >= 4 ? 3 : 2;
			assertArrayEquals("transform " + t, new int[] { 10 - tw / 2, 20 - th, tw, th }, box(img[0]));
			for (int v = 0; v < 2; v++) {
				for (int u = 0; u < 3; u++) {
					int[] at = midp(t, u, v, 3, 2);
					// Each source pixel must land where midp() puts it, counted from the region's
					// top-left corner.
					assertEquals("transform " + t + " pixel " + u + "," + v, src.getBitmap().getPixel(u, v),
							img[0].getBitmap().getPixel(10 - tw / 2 + at[0], 20 - th + at[1]));
				}
			}
		}
	}

	@Test
	public void spritePaintsItsRegionAtTheTransformedOffset() {
		Image sheet = Image.createImage(8, 8);
		// Anchor 20 (TOP | LEFT) copies the region to 4,5 of the sheet, where the sprite's source
		// rectangle points.
		sheet.getGraphics().drawRegion(source(), 0, 0, 3, 2, 0, 4, 5, 20);
		Sprite s = new Sprite();
		// position -1, 2; source 4, 5; size 3 x 2
		s.setAttributes(new short[] { -1, 2, 4, 5, 3, 2, 0, 0, 0, 0 });
		s.image = sheet;
		for (int t = 0; t < 8; t++) {
			// The sprite's rectangle around its reference point, turned as MIDP turns a point.
			int[] a = midpPoint(t, -1, 2), b = midpPoint(t, -1 + 3, 2 + 2);
			// For ROT90 (5): a = (-2, -1) and b = (-4, 2), giving offset -4,-1 and size 2 x 3.
			int[] expect = { Math.min(a[0], b[0]), Math.min(a[1], b[1]), Math.abs(b[0] - a[0]), Math.abs(b[1] - a[1]) };
			assertArrayEquals("offsets, transform " + t, expect, new int[] { s.getOffsetX(t), s.getOffsetY(t),
					s.getTransformedWidth(t), s.getTransformedHeight(t) });
			Image[] img = new Image[1];
			Graphics g = blank(img);
			s.paint(g, 12, 14, t);
			assertArrayEquals("painted, transform " + t,
					new int[] { 12 + expect[0], 14 + expect[1], expect[2], expect[3] }, box(img[0]));
			// The first sheet pixel (4, 5) lands where midp() puts source pixel 0,0.
			int[] at = midp(t, 0, 0, 3, 2);
			assertEquals("first pixel, transform " + t, sheet.getBitmap().getPixel(4, 5),
					img[0].getBitmap().getPixel(12 + expect[0] + at[0], 14 + expect[1] + at[1]));
		}
	}

	/** A point turned about the origin: 5 (ROT90) is clockwise on a y-down screen. */
	static int[] midpPoint(int t, int x, int y) {
		// This turns corners, not pixels, so it has none of midp's "- 1" terms.
		int[][] at = { { x, y }, { x, -y }, { -x, y }, { -x, -y }, { y, x }, { -y, x }, { y, -x }, { -y, -x } };
		return at[t];
	}

	/** Effects are drawn at the floor of their fixed-point place, left of the screen too. */
	@Test
	public void fixedPointFloorRoundsTowardMinusInfinity() {
		// In 16.16 fixed point, 98304 is 1.5 and -98304 is -1.5. Flooring gives -2; truncation
		// would give -1.
		assertEquals(1, FixedMath.floor(98304));
		assertEquals(-1, FixedMath.floor(-65536));
		assertEquals(-2, FixedMath.floor(-98304));
	}

	@Test
	public void textIsMeasuredAndPlacedByTheAdvanceOfItsGlyphs() {
		Image sheet = Image.createImage(8, 4);
		Graphics sg = sheet.getGraphics();
		sg.setColor(0xFFFFFF);
		sg.fillRect(0, 0, 8, 4);
		// Glyph i is character i + 32. Width is 2 + i % 4: glyph 33 is 3 wide, 201 is 3 wide and
		// 34 is 4 wide.
		Sprite[] font = new Sprite[224];
		for (int i = 0; i < font.length; i++) {
			font[i] = new Sprite();
			// glyph widths 2, 3, 4, 5, ...; all 4 high
			font[i].setAttributes(new short[] { 0, 0, 0, 0, (short) (2 + i % 4), 4, 0, 0, 0, 0 });
			font[i].image = sheet;
		}
		CanvasHelper text = new CanvasHelper();
		String s = "A\u00e9\n\u4e00B";
		// 'A' = 65 -> glyph 33 (3 wide), 'é' = 233 -> glyph 201 (3 wide), 'B' -> glyph 34 (4 wide);
		// '\n' and U+4E00 have no glyph.
		Image[] img = new Image[1];
		Graphics g = blank(img);
		// With no font, width and height are 0 and drawText draws nothing.
		text.setFont(null);
		assertEquals(0, text.measureWidth(s, 0, s.length()));
		assertEquals(0, text.getHeight());
		text.drawText(g, s, 10, 10, 20);
		assertTrue("no font draws nothing", box(img[0])[2] < 0);
		text.setFont(font);
		assertEquals(4, text.getHeight());
		// 'A' plus 'é': 3 + 3 = 6.
		assertEquals(6, text.substringWidth(s, 0, 2));
		// 3 + 3 + 4 = 10: '\n' and U+4E00 add no width and do not start a second line.
		assertEquals(10, text.measureWidth(s, 0, s.length()));
		// {anchor, x, y} rows: TOP | LEFT at 10,10; HCENTER | VCENTER at 10 - 5, 10 - 2; RIGHT |
		// BOTTOM at 10 - 10, 10 - 4; 17 is TOP | HCENTER.
		int[][] anchors = { { 20, 10, 10 }, { 1 | 2, 5, 8 }, { 8 | 32, 0, 6 }, { 17, 5, 10 } };
		for (int[] a : anchors) {
			// Replaces img[0] with a fresh black image before each anchor.
			blank(img);
			text.drawText(img[0].getGraphics(), s, 10, 10, a[0]);
			assertArrayEquals("anchor " + a[0], new int[] { a[1], a[2], 10, 4 }, box(img[0]));
		}
	}
}
