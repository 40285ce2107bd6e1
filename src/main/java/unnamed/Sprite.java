package unnamed;

/**
 * An image region drawn at an offset with a transform.
 *
 */
public class Sprite extends Drawable {
	
	public short positionX;
	public short positionY;
	/**
	 * Width of the sprite (in pixels)
	 */
	public short width;
	/**
	 * Height of the sprite (in pixels)
	 */
	public short height;
	public short anchorX;
	public short anchorY;
	public short animSpeed;
	public short frame;
	
	/**
	 * Flip flag, taken from the top bit of the packed frame value
	 */
	public byte flipFlag;
	short srcX;
	short srcY;
	/**
	 * The image of the sprite
	 */
	Image image;
	/**
	 * Not read anywhere in this class.
	 */
	static private int formatSignature = 55524;

	Sprite() {
	}

	/**
	 * All sprites in the group share a single Image instance.
	 */
	static void setImage(Sprite[] sprites, int imageId, byte[] data) {
		Image image = ResourceLoader.loadImage(imageId, data);
		for (int i = 0; i < sprites.length; i++) {
			sprites[i].image = image;
		}
	}

	/**
	 * Bit 4 of the transform marks a swap of the X and Y axes, not a plain horizontal flip.
	 */
	public static boolean swapsAxes(int transform) {
		return ((transform & 4) != 0);
	}

	/**
	 * Replaces each sprite in the array with its realized copy, unless the
	 * first sprite is already realized.
	 * 
	 * @param sprites
	 *            an array of sprites
	 * @see #realize()
	 * @see #isRealized()
	 * 
	 */
	public static void realizeAll(Sprite[] sprites) {
		// Only the first sprite is checked, so the array is assumed to be either all realized or
		// all unrealized.
		if (sprites.length > 0 && !sprites[0].isRealized()) {
			for (int i = 0; i < sprites.length; i++) {
				sprites[i] = sprites[i].realize();
			}
		}
	}

	/**
	 * srcX, srcY and image are not copied here; copySource and copyImage handle those.
	 */
	void copyTo(Sprite newSprite) {
		newSprite.positionX = positionX;
		newSprite.positionY = positionY;
		newSprite.width = width;
		newSprite.height = height;
		newSprite.anchorX = anchorX;
		newSprite.anchorY = anchorY;
		newSprite.frame = frame;
		newSprite.animSpeed = animSpeed;
		newSprite.flipFlag = flipFlag;
	}

	@Override
	public void paint(Graphics g, int ax, int ay, int transform) {
		// In getOffsetX and getOffsetY, bit 4 swaps the axes, bit 2 mirrors X and bit 1 mirrors Y.
		// For example, with transform 2, positionX 3 and width 10, the offset X is -13.
		int x = ax + getOffsetX(transform);
		int y = ay + getOffsetY(transform);

		int w = width;
		int h = height;
		int sx = srcX;
		int sy = srcY;

		if (w <= 0 || h <= 0) {
			return;
		}

		// anchor: top left
		g.drawRegion(image, sx, sy, w, h, transform, x, y, 20);
	}

	/**
	 * Needs at least 10 entries, in this order: position, source, size, anchor, packed frame, then
	 * animation speed.
	 */
	void setAttributes(short[] attributes) {
		positionX = attributes[0];
		positionY = attributes[1];
		srcX = attributes[2];
		srcY = attributes[3];
		width = attributes[4];
		height = attributes[5];
		anchorX = attributes[6];
		anchorY = attributes[7];

		// Set frame and flip data:
		// the low 15 bits hold the frame, the top bit the flip flag
		this.frame = (short) ( attributes[8] & ~(1 << 15) );
		this.animSpeed = attributes[9];
		this.flipFlag = (byte) (attributes[8] >>> 15);
	}
	/**
	 * Returns a realized copy of this sprite.
	 * 
	 * @return a realized copy of this sprite
	 * @see #copyWithFrame(int)
	 * @see #setFrame(int)
	 * @see #isRealized()
	 */
	public Sprite realize() {
		// Called before every RealizedSprite is created.
		ResourceLoader.freeMemory();

		return new RealizedSprite(this);
	}

	/**
	 * Get the horizontal offset of the sprite relative to its drawing
	 * position for the given transform.
	 * 
	 * @param transform
	 * @return Integer
	 */
	public int getOffsetX(int transform) {
		if ((transform & 4) != 0) {
			if ((transform & 1) == 0) {
				return positionY;
			} else {
				return -this.positionY - this.height;
			}

		} else if ((transform & 2) != 0) {
			return -this.positionX - this.width;
		} else {
			return this.positionX;
		}

	}
	/**
	 * Returns a flag indicating whether the current sprite is realized.
	 * 
	 * @return a flag indicating whether the current sprite is realized.
	 * @see #realize()
	 */
	public boolean isRealized() {
		// Always false in the base class; realizeAll relies on RealizedSprite overriding this.
		return false;
	}

	/**
	 * Get the vertical offset of the sprite relative to its drawing
	 * position for the given transform.
	 * 
	 * @param transform
	 * @return int
	 */

	public int getOffsetY(int transform) {
		if ((transform & 4) != 0) {
			if ((transform & 2) == 0) {
				return this.positionX;
			} else {
				return -this.positionX - this.width;
			}

		} else if ((transform & 1) != 0) {
			return -this.positionY - this.height;
		} else {
			return this.positionY;
		}
	}
	
	/**
	 * Get the transformed width of the sprite.
	 * 
	 * @param transform
	 * @return the width in pixels
	 *  */
	public int getTransformedWidth(int transform) {
		// A transform with the axis-swap bit exchanges width and height.
		if ((transform & 4) != 0) {
			return this.height;
		} else {
			return this.width;
		}
	}
	
	/**
	 * Get the transformed height of the sprite.
	 * 
	 * @param transform
	 * @return the height in pixels
	 *  */
	public int getTransformedHeight(int transform) {
		if ((transform & 4) != 0) {
			return this.width;
		} else {
			return this.height;
		}
	}

	/**
	 * Creates a realized copy of this sprite and sets the given frame on it.
	 * 
	 * @param frame
	 *            the new frame number
	 * @return the realized copy
	 * @see #setFrame(int)
	 * @see #realize()
	 */
	public Sprite copyWithFrame(int frame) {
		Sprite sprite = this.realize();
		sprite.setFrame(frame);
		return sprite;
	}

	/**
	 * Does nothing in the base class, so copyWithFrame only changes the frame where a subclass
	 * overrides this.
	 */
	public void setFrame(int frame) {

	}

	void copySource(Sprite otherSprite) {
		otherSprite.srcX = this.srcX;
		otherSprite.srcY = this.srcY;
	}

	void copyImage(Sprite copy) {
		copy.image = this.image;
	}

}
