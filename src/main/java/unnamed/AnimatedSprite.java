/*
 * Plays a frame animation stored in an AnimationData and moves the sprite by each frame's offset.
 * select decodes one animation word into a frame count, a start index into the shared frames array
 * and a signed loop count. advance then spends elapsed time against per-frame durations,
 * interpolates the offset, and adds the change in offset to posX and posY through the transform
 * held in flags. paint draws the frame picked by the last advance and clears phase, which advance
 * uses to decide which passed frames may be shown. advance and getFrameId read the track without a
 * null check, so a track must be set and select called first.
 */
package unnamed;

public class AnimatedSprite extends Drawable {
    /**
     * Stays -1 until select stores the chosen animation number.
     */
    private short index = -1;
    private char segments;
    private char baseIndex;
    private AnimationData track;
    private short lastIndex;
    private char progress;
    private short accumX;
    private short accumY;
    private short currentIndex;
    public byte priority = -1;
    private byte loops;
    public byte flags;
    public short posX;
    public short posY;
    public short prevX;
    public short prevY;
    private byte phase;

    public AnimatedSprite() {}

    public AnimatedSprite(AnimationData track) {
        this.track = track;
    }

    public void setTrack(AnimationData track) {
        this.track = track;
    }

	/**
	 * The extra offset and the XOR of the transform bits are undone after painting; because paint
	 * clears phase, this call clears it too.
	 */
	@Override
	public void shift(Graphics g, int dx, int dy, int transform) {
		posX += dx;
		posY += dy;
		flags ^= transform;
		paint(g);
		posX -= dx;
		posY -= dy;
		flags ^= transform;
	}

    public int getIndex() {
        return index;
    }

    public int getLoops() {
        // advance never decrements a negative count, so any negative value plays without end and
        // is reported as -1.
        return loops < 0 ? -1 : (int)loops;
    }

    public int getFrameId() {
        return track.frames[baseIndex + lastIndex] >>> 22;
    }

    /**
     * Animation word: frame count in bits 0-9, signed loop count in bits 10-15, start index in
     * bits 16-31. For example, word 0x00050C03 gives 3 frames, 3 loops and base 5. The offsets
     * loaded from frame 0 are then zeroed, so the first advance moves the sprite by the full frame
     * offset.
     */
    public void select(int animation) {
        index = (short)animation;
        int word = track.animations[animation];
        segments = (char)(word & 0x3ff);
        baseIndex = (char)(word >>> 16);
        loops = (byte)((word << 16) >> 26);
        loadFrame(0);
        accumX = 0;
        accumY = 0;
    }

    // frame word: frame id in bits 22-31, x offset in bits 12-21, y offset in bits 2-11, interpolation in bits 0-1
    public void loadFrame(int frame) {
        int word = track.frames[baseIndex + frame];
        progress = 0;
        accumX = (short)((word << 10) >> 22);
        accumY = (short)((word << 20) >> 22);
        currentIndex = (short)frame;
        lastIndex = currentIndex;
        // Bits 6-7 of a frame's flag byte hold its phase; bits 0-5 index the durations table.
        phase = (byte)((track.frameFlags[baseIndex + lastIndex] >> 6) & 3);
    }

    /**
     * Returns false once the loop count reaches zero. A finite count is decremented at each wrap,
     * and the final frame is held with the elapsed time set to its full duration.
     */
    public boolean advance(int dt) {
        // Once finished, prev is set equal to the current position so callers see no movement.
        if (loops == 0) {
            prevX = posX;
            prevY = posY;
            return false;
        }
        if (segments == 0) return false;
        int elapsed = progress + dt;
        short shownIndex = currentIndex;
        int duration;
        while (true) {
            duration = track.durations[track.frameFlags[baseIndex + currentIndex] & 0x3f];
            if (elapsed < duration) break;
            elapsed -= duration;
            // Passing the last frame either ends a finite count, holding that frame, or wraps to
            // frame 0. On a wrap the last frame's offset is subtracted from the stored offset, so
            // the next delta continues from the current position instead of jumping back.
            if (++currentIndex == segments) {
                if (loops > 0 && --loops == 0) {
                    currentIndex--;
                    elapsed = duration;
                    break;
                }
                currentIndex = 0;
                int word = track.frames[baseIndex + (segments - 1)];
                accumX -= (word << 10) >> 22;
                accumY -= (word << 20) >> 22;
            }
            // A frame whose phase is below the stored phase is passed without being shown.
            // Otherwise it becomes the shown frame, and a phase-3 frame ends the catch-up at once,
            // leaving any extra elapsed time for the next call.
            int framePhase = (track.frameFlags[baseIndex + currentIndex] >> 6) & 3;
            if (phase > framePhase) continue;
            phase = (byte)framePhase;
            shownIndex = currentIndex;
            if (framePhase == 3) break;
        }
        int word = track.frames[baseIndex + currentIndex];
        int nx = (word << 10) >> 22;
        int ny = (word << 20) >> 22;
        // interpolate towards the next frame's offset
        if ((word & 3) > 0 && loops != 0 && (currentIndex + 1 != segments || loops != 1)) {
            int wrapX, wrapY, next;
            // On the last frame the target is frame 0's offset plus this frame's offset, matching
            // the subtraction done on a wrap.
            if (currentIndex + 1 == segments) {
                wrapY = ny;
                wrapX = nx;
                next = 0;
            }else{
                next = currentIndex + 1;
                wrapX = 0;
                wrapY = 0;
            }
            int nextWord = track.frames[next + baseIndex];
            // fraction is progress in 1/4096 units. For elapsed=50 and duration=100, fraction=2048,
            // which puts the offset halfway to the next frame.
            int fraction = (elapsed << 12) / duration;
            ny = (fraction * (wrapY + ((nextWord << 20) >> 22) - ny) >> 12) + ny;
            nx += (wrapX + ((nextWord << 10) >> 22) - nx) * fraction >> 12;
        }

		// Only the change in offset since the previous call is applied to the position.
		int dx = nx - accumX;
		int dy = ny - accumY;

		progress = (char)elapsed;
		accumX = (short)nx;
		accumY = (short)ny;
		lastIndex = shownIndex;
		prevX = posX;
		prevY = posY;

		// Flag bit 4 swaps the axes. Without it, bit 2 negates the x delta and bit 1 the y delta.
		// With it, bit 1 negates the x delta taken from dy and bit 2 the y delta taken from dx.
		if (flags == 0) {
			posX += dx;
			posY += dy;
		} else if ((flags & 4) == 0) {
			posX += (flags & 2) == 0 ? dx : -dx;
			posY += (flags & 1) == 0 ? dy : -dy;
		}else{
			posX += (flags & 1) == 0 ? dy : -dy;
			posY += (flags & 2) == 0 ? dx : -dx;
		}
		return loops != 0;
    }

    @Override
    public void paint(Graphics g) {
        // Nothing is drawn before a track is set or for an empty animation. After drawing, phase
        // is reset so the next advance may show any frame again.
        if (track == null || segments == 0) return;
        int frameId = track.frames[baseIndex + lastIndex] >>> 22;
        track.drawFrame(g, frameId, posX, posY, flags);
        phase = 0;
    }

    public void setX(int x) {
        posX = (short)x;
    }

    public void setY(int y) {
        posY = (short)y;
    }
}
