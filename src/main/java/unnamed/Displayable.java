package unnamed;

/**
 * Something the ScreenManager can show: a Canvas2 or a Popup.
 */
public abstract class Displayable {

	public abstract int getWidth();

	public abstract int getHeight();

	public abstract boolean isShown();

	/**
	 * Receives the new width and height in pixels.
	 */
	protected abstract void onSizeChanged(int w, int h);
}
