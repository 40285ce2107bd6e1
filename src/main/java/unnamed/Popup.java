package unnamed;

/**
 * A displayable shown over the current canvas; the ScreenManager shows and hides it.
 */
public abstract class Popup extends Displayable {

	/**
	 * Subclasses do their own setup; this class keeps no shown state.
	 */
	public abstract void show();

	public abstract void hide();
}
