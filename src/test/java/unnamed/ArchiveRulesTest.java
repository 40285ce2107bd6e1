/*
 * Tests of the resource archive loader, run under Robolectric with native graphics. MemoryArchive
 * serves archive files from a map of byte arrays by path, and the static helpers build index
 * blocks, chunks and a small PNG in memory. The first two tests build plain and chunked archives
 * this way and read their entries back through read(id). The other three tests load the game's own
 * string tables, sprite sets and animations through the static ResourceLoader. Because the loader
 * keeps its current chunk, dropChunk resets both loaders after each test.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The archive formats as the loader reads them (archives built here, in memory), and the
 * strings, sprite sets and animations the game loads from the placeholder archives.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ArchiveRulesTest {

	/** An archive whose files are the given byte arrays, by path. */
	static class MemoryArchive extends RpResourceLoader {
		/**
		 * Keyed by full path, such as "/res/raw/rp9.rp"; tests put files here before reading an
		 * id.
		 */
		final Map<String, byte[]> files = new HashMap<>();

		@Override
		public DataInputStream openResource(String path) {
			byte[] b = files.get(path);
			// A path with no entry gives a null stream instead of an exception.
			return b == null ? null : new DataInputStream(new ByteArrayInputStream(b));
		}
	}

	final MemoryArchive archive = new MemoryArchive();

	@After
	public void dropChunk() {
		// The current chunk is shared by all archives: leave none loaded.
		archive.reset();
		ResourceLoader.flush();
	}

	/** The index block: width flag, count, sizes, flags. */
	static byte[] index(boolean wide, byte[]... entries) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(b);
		// 0x40 marks two-byte sizes and 0x41 four-byte sizes; then a u16 count and one size per
		// entry. Two narrow entries of 5 and 0 bytes give 40 0002 0005 0000 and then the flags.
		d.writeByte(wide ? 0x41 : 0x40);
		d.writeShort(entries.length);
		for (byte[] e : entries) {
			if (wide) {
				d.writeInt(e.length);
			} else {
				d.writeShort(e.length);
			}
		}
		// One zero flag byte per entry, after all the sizes.
		d.write(new byte[entries.length]);
		return b.toByteArray();
	}

	static byte[] concat(byte[]... parts) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (byte[] p : parts) {
			b.write(p, 0, p.length);
		}
		return b.toByteArray();
	}

	static byte[] u32(int v) {
		// Big-endian, as DataInputStream.readInt expects: 258 becomes 00 00 01 02.
		return new byte[] { (byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v };
	}

	static byte[] chunk(String type, byte[] payload) {
		// A chunk is a four-byte type tag, the u32 payload length, a u32 of 1, then the payload.
		return concat(type.getBytes(), u32(payload.length), u32(1), payload);
	}

	static byte[] png() {
		// A 3 by 2 image with six different colours, so pixels can be checked after decoding;
		// column 2 is blue on row 0 and grey on row 1.
		Bitmap bitmap = Bitmap.createBitmap(new int[] { 0xFFFF0000, 0xFF00FF00, 0xFF0000FF, -1, 0xFF000000, 0xFF808080 },
				3, 2, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, b);
		return b.toByteArray();
	}

	byte[] read(int id) throws IOException {
		// The trailing read must return -1, which shows the stream stops at the entry's size
		// instead of running into the next entry.
		byte[] b = new byte[archive.getSize(id)];
		DataInputStream in = archive.openStream(id);
		in.readFully(b);
		assertEquals("entry " + id + " ends at its size", -1, in.read());
		return b;
	}

	@Test
	public void plainArchiveWithTwoAndFourByteSizes() throws IOException {
		byte[][] entries = { "first".getBytes(), new byte[0], "third entry".getBytes() };
		// The same entries are written with both size widths. reset between passes makes the
		// loader parse the replaced rp9 file again.
		for (boolean wide : new boolean[] { false, true }) {
			byte[] data = concat(entries);
			// A plain archive is the index, a u32 data length, then the entries back to back.
			// Entry i has id 9 << 10 | i, so entry 2 is 9218.
			archive.files.put("/res/raw/rp9.rp", concat(index(wide, entries), u32(data.length), data));
			archive.reset();
			for (int i = 0; i < entries.length; i++) {
				assertArrayEquals("wide " + wide + " entry " + i, entries[i], read(9 << 10 | i));
			}
		}
	}

	@Test
	public void chunkedArchiveReadsItsIndexAndItsDataAcrossParts() throws IOException {
		byte[] image = png();
		byte[][] entries = { "abc".getBytes(), image, "xyz".getBytes() };
		byte[] data = concat(entries);
		// The cut falls in the middle of the PNG, so entry 1 starts in part 1 and ends in part 2.
		int split = 3 + image.length / 2;
		byte[] part1 = new byte[split], part2 = new byte[data.length - split];
		System.arraycopy(data, 0, part1, 0, split);
		System.arraycopy(data, split, part2, 0, part2.length);
		// FSLM payload: total data length, part count, then the length of each part.
		byte[] list = concat(u32(data.length), u32(2), u32(part1.length), u32(part2.length));
		// Part 0 holds only the header, the RPHe index chunk and the FSLM list; the entry bytes
		// live in parts 1 and 2.
		archive.files.put("/res/raw/rp3part0.rp", concat("%RP%".getBytes(), new byte[] { 0, 4, 0, 2 },
				chunk("RPHe", index(false, entries)), chunk("FSLM", list)));
		archive.files.put("/res/raw/rp3part1.rp", part1);
		archive.files.put("/res/raw/rp3part2.rp", part2);
		// Entries are read out of order, last first.
		assertArrayEquals(entries[2], read(3 << 10 | 2));
		assertArrayEquals(entries[0], read(3 << 10));
		assertArrayEquals(image, read(3 << 10 | 1));
		// With a null key the image is decoded from bytes gathered across both parts.
		Image loaded = archive.loadImage(3 << 10 | 1, null);
		assertEquals(3, loaded.getWidth());
		assertEquals(0xFF0000FF, loaded.getBitmap().getPixel(2, 0));
		assertEquals(0xFF808080, loaded.getBitmap().getPixel(2, 1));
	}

	@Test
	public void everyLanguageTableHoldsAllItsStringsInGlyphsTheFontsHave() throws Exception {
		// Unsafe.allocateInstance creates the canvas with default field values and without running
		// any constructor.
		Field unsafeField = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
		unsafeField.setAccessible(true);
		Object unsafe = unsafeField.get(null);
		// loadStrings and getStringAt need none of what the canvas's constructor starts.
		GameCanvas canvas = (GameCanvas) unsafe.getClass().getMethod("allocateInstance", Class.class)
				.invoke(unsafe, BloonsCanvas.class);
		// These are the three font sprite sets. Character c uses glyph c - 32, which must exist
		// and be wider than 0 in every font; newlines are exempt.
		Sprite[][] fonts = { ResourceLoader.loadSprites(2053), ResourceLoader.loadSprites(3074),
				ResourceLoader.loadSprites(4096) };
		Set<String> questions = new HashSet<>();
		for (int language = 0; language < 5; language++) {
			// The five language tables are ids 9216 to 9220, and strings 0 to 68 are checked in
			// each.
			canvas.loadStrings(9216 + language);
			for (int i = 0; i <= 68; i++) {
				String s = canvas.getStringAt(i);
				assertNotNull("language " + language + " string " + i, s);
				for (char c : s.toCharArray()) {
					for (Sprite[] font : fonts) {
						assertTrue("language " + language + " string " + i + " char " + c,
								c == '\n' || c >= 32 && c - 32 < font.length && font[c - 32].width > 0);
					}
				}
			}
			assertTrue(canvas.getStringAt(25).length() >= 3);
			// add returns false on a duplicate, so string 2 must differ in every language.
			assertTrue("a text of its own", questions.add(canvas.getStringAt(2)));
		}
	}

	/**
	 * Each pair is a sprite set id and the least number of sprites it must hold.
	 */
	static final int[][] SPRITE_SETS = { { 1025, 1 }, { 1026, 51 }, { 2050, 5 }, { 2051, 1 }, { 2052, 6 },
			{ 2053, 224 }, { 2054, 18 }, { 2055, 5 }, { 3072, 18 }, { 3073, 3 }, { 3074, 224 }, { 3075, 9 },
			{ 4096, 224 }, { 4097, 1 }, { 4098, 6 }, { 5124, 1 }, { 5125, 9 }, { 6144, 18 }, { 7170, 4 },
			{ 7171, 1 }, { 7172, 6 }, { 7173, 1 } };

	@Test
	public void spriteSetsCutTheirRegionsFromOneSharedImage() {
		for (int[] set : SPRITE_SETS) {
			Sprite[] sprites = ResourceLoader.loadSprites(set[0]);
			assertTrue(set[0] + " has " + sprites.length, sprites.length >= set[1]);
			for (Sprite s : sprites) {
				// Every sprite must hold the very image object of the first sprite, not merely an
				// equal one.
				assertSame(sprites[0].image, s.image);
				assertTrue(set[0] + " sprite size", s.width > 0 && s.height > 0);
				assertTrue(set[0] + " region inside its image", s.srcX >= 0 && s.srcY >= 0
						&& s.srcX + s.width <= s.image.getWidth() && s.srcY + s.height <= s.image.getHeight());
			}
		}
		// Two font sets must not share one image.
		assertNotSame(ResourceLoader.loadSprites(2053)[0].image, ResourceLoader.loadSprites(3074)[0].image);
	}

	@Test
	public void animationsNameTheirFramesAndTheFiniteOnesEnd() {
		// animation, its frames, tracks, finite
		int[][] animations = { { 1024, 1025, 1, 1 }, { 2048, 2055, 1, 0 }, { 5120, 5124, 1, 1 }, { 7168, 7173, 2, 1 } };
		for (int[] a : animations) {
			AnimationData data = ResourceLoader.loadAnimation(a[0]);
			Sprite[] sprites = ResourceLoader.loadSprites(a[1]);
			data.setSprites(sprites);
			assertTrue(a[0] + " tracks", data.animations.length >= a[2]);
			for (int track = 0; track < a[2]; track++) {
				AnimatedSprite sprite = new AnimatedSprite(data);
				sprite.select(track);
				Image[] screen = new Image[1];
				int steps = 0;
				// The cap is 1200 steps of 50 ms, which is 60 seconds. A finite track must stop
				// advancing before the cap, and an endless one runs until it.
				while (sprite.advance(50) && steps < 1200) {
					assertTrue(a[0] + " frame id", sprite.getFrameId() < sprites.length);
					steps++;
				}
				assertEquals(a[0] + " ends: " + steps, a[3] == 1, steps < 1200);
				sprite.setX(240);
				sprite.setY(160);
				sprite.paint(DrawingRulesTest.blank(screen, 480, 320));
				assertTrue(a[0] + " draws", DrawingRulesTest.box(screen[0])[2] > 0);
			}
		}
	}
}
