package unnamed;

import com.evsazo.android.AndroidBridgeActivity;

public class ScreenManager {

	private static ScreenManager instance = null;
	private Canvas2 screen;
	private Popup popup;
	private GameHost host;
	
	private ScreenManager() {
		Platform.register(this);
	}
	
	private GameHost getHost() {
		return host;
	}
	
	public static ScreenManager getInstance(GameHost host) {
		if (null != instance) {
			// A request with a different host discards the singleton and builds a new one bound to
			// that host.
			if (instance.getHost () != host) {
				instance = null;
			}
		}
		if (null == instance) {
			instance = new ScreenManager();
			instance.setHost(host);
		}
		return instance;
	}

	public void show(Displayable d) {
		if (d instanceof Canvas2) {
			// Showing a canvas dismisses any popup currently shown.
			if (null != popup) {
				popup.hide();
				popup = null;
			}

			// The view is attached only for the first canvas; later canvases leave screen
			// unchanged and only call showNotify on it.
			if (null == screen) {
				screen = (Canvas2) d;
				AndroidBridgeActivity activity = Platform.getActivity();
				activity.setCanvas (screen);
				activity.setContentView (Platform.getView());
				// without focus the view's onKeyDown never runs and Back goes to the activity
				Platform.getView().requestFocus();
			} else {
				screen.showNotify();
			}
		} else {
			if (null != screen) {
				screen.hideNotify();
			}
			// Any non-Canvas2 displayable must be a Popup, otherwise the cast throws
			// ClassCastException.
			popup = (Popup)d;
			popup.show();
		}
	}

	public void setHost(GameHost host) {
		this.host = host;
	}
	
}
