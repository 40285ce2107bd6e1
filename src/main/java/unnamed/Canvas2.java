package unnamed;

import android.util.AndroidRuntimeException;
import android.view.View;

/** 
 * Android specific canvas
 *
 */
abstract public class Canvas2 extends Displayable {
	
	private static boolean fullScreenMode = false;

	/**
	 * Protected constructor for subclassing
	 */
	protected Canvas2() {}

	/**
	 * Called when the canvas is paused: it lost focus or its surface, or a popup covers it.
	 */
	protected void hideNotify() {
	}
	
	/**
	 * Called when a key is pressed.
	 */
	protected void onKeyPressed(int keyCode) {
	}
	
	/**
	 * Called when the canvas can run: its surface is ready, or it is shown again.
	 */
	protected void showNotify() {
		
	}
	
	/**
	 * Called when a key is released.
	 */
	protected void onKeyReleased(int keyCode) {
		
	}

	/**
	 * Passing false has no effect; once full screen is set, it is never undone here.
	 */
	public void setFullScreenMode(boolean mode) {
		if(mode) {
			try{
				// If setFullScreen throws, it throws from requestWindowFeature, and the window
				// flags are then not set.
				Platform.getActivity().setFullScreen();
			}catch(AndroidRuntimeException e){
				// requestWindowFeature throws once content has been added
			}
		}
	}

	@Override
	public int getHeight() {
		return Platform.getView().getHeight();
	}

	@Override
	public int getWidth() {
		return Platform.getView().getWidth();
	}

	@Override
	public boolean isShown() {
		View view = Platform.getView();
		// A shown view with zero size counts as not shown, which matches the size check the view
		// uses before it activates the canvas.
		return view.isShown() && view.getWidth() > 0 && view.getHeight() > 0;
	}
	
	@Override
	protected void onSizeChanged(int w, int h) {
	}

	protected void onPointerPressed(int x, int y) {
	}

	protected void onPointerReleased(int x, int y) {
	}

	protected void onPointerDragged(int x, int y) {
	}

}
