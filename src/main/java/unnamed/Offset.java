/*
 * Mutable x, y and angle triple that can be zeroed, copied from another offset, or summed
 * componentwise.
 */
package unnamed;

public class Offset {

	public int x;
	public int y;
	public int angle;
	
	public Offset() {
		reset();
	}
	
	public void copyFrom (Offset offset) {
		x     = offset.x;
		y     = offset.y;
		angle = offset.angle;
	}
	
	public void add(Offset offset) {
		x += offset.x;
		y += offset.y;
		angle += offset.angle;
	}

	public void reset() {
		x = y = angle = 0;
	}
}
