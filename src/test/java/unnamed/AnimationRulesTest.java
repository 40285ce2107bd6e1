package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * AnimatedSprite.advance over AnimationData tracks: frame order, loop counts, offsets and their
 * interpolation.
 */
public class AnimationRulesTest {

	/** A frame word: id, x and y offsets, interpolation. */
	static int frame(int id, int x, int y, int interpolate) {
		// id from bit 22, x in bits 12 to 21, y in bits 2 to 11, interpolation in bits 0 to 1;
		// frame(1, 10, -5, 0) stores -5 as 0x3FB.
		return id << 22 | (x & 0x3FF) << 12 | (y & 0x3FF) << 2 | interpolate;
	}

	/** One track of the given frames, each lasting 100 ms, with the given loop count. */
	static AnimatedSprite play(int loops, int... frames) {
		AnimationData data = new AnimationData();
		data.frames = frames;
		data.frameFlags = new byte[frames.length];
		data.durations = new int[] { 100 };
		// A second track in front, so the base index is used.
		data.animations = new int[] { 1, frames.length - 1 | (loops & 0x3F) << 10 | 1 << 16 };
		AnimatedSprite sprite = new AnimatedSprite(data);
		sprite.select(1);
		return sprite;
	}

	@Test
	public void aFiniteLoopCountEndsOnTheLastFrameAndHoldsIt() {
		// Frame 9 is never shown: the track starts at index 1, as the expected sequence 0120122
		// shows.
		AnimatedSprite a = play(2, frame(9, 0, 0, 0), frame(0, 0, 0, 0), frame(1, 0, 0, 0), frame(2, 0, 0, 0));
		assertEquals(2, a.getLoops());
		StringBuilder shown = new StringBuilder().append(a.getFrameId());
		for (int i = 0; i < 5; i++) {
			assertTrue("still running at step " + i, a.advance(100));
			shown.append(a.getFrameId());
		}
		assertFalse(a.advance(100));
		shown.append(a.getFrameId());
		assertFalse(a.advance(1000));
		shown.append(a.getFrameId());
		// Two loops of 0, 1, 2, then the last frame holds once advance returns false, even after a
		// long step.
		assertEquals("0120122" + "2", shown.toString());
		assertEquals(0, a.getLoops());
	}

	@Test
	public void anEndlessLoopKeepsCyclingAndAddsItsOffsetsEachCycle() {
		// Frames move 0, +10, +20 in x and 0, -5, -5 in y (signed 10-bit fields); mirrored in x by
		// flag bit 1.
		AnimatedSprite a = play(-1, 0, frame(0, 0, 0, 0), frame(1, 10, -5, 0), frame(2, 20, -5, 0));
		assertEquals(-1, a.getLoops());
		a.setX(100);
		a.setY(50);
		// Each cycle moves the base by its last offset (20), so frame 0 of the next cycle sits at
		// 120, then 140.
		int[] xs = { 110, 120, 120, 130, 140, 140, 150 };
		int[] ids = { 1, 2, 0, 1, 2, 0, 1 };
		for (int i = 0; i < xs.length; i++) {
			assertTrue(a.advance(100));
			assertEquals("frame at step " + i, ids[i], a.getFrameId());
			assertEquals("x at step " + i, xs[i], a.posX);
		}
		// Two finished cycles of -5 each, plus frame 1's own -5.
		assertEquals(50 - 5 - 5 - 5, a.posY);
		a.flags = 2;
		a.advance(100);
		assertEquals("mirrored in x", 140, a.posX);
		assertEquals(35, a.posY);
		for (int i = 0; i < 100; i++) {
			// 70 ms steps do not line up with the 100 ms frames; an endless track never returns
			// false.
			assertTrue(a.advance(70));
		}
	}

	@Test
	public void anInterpolatedFrameMovesPartWayToTheNextOffset() {
		AnimatedSprite a = play(1, 0, frame(0, 0, 0, 1), frame(1, 40, -8, 0), frame(2, 40, -8, 0));
		a.advance(50);
		assertEquals(0, a.getFrameId());
		// Halfway through the 100 ms interpolated frame, x and y are halfway to frame 1's offsets
		// 40 and -8.
		assertEquals(20, a.posX);
		assertEquals(-4, a.posY);
		a.advance(25);
		assertEquals(30, a.posX);
		a.advance(25);
		assertEquals(1, a.getFrameId());
		assertEquals(40, a.posX);
		assertEquals(-8, a.posY);
	}
}
