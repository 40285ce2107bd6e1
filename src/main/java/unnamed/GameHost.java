package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.evsazo.android.AndroidBridgeActivity;

import java.util.Map;

/**
 * Base class of the MIDlet, created by the activity from the descriptor's 'MIDlet-1' entry.
 */
public abstract class GameHost {

	/** The descriptor properties (manifest and JAD). */
	private Map descriptor;

	/**
	 * Keeps the descriptor. It does not call resume(): the activity's onResume does.
	 */
	public void start(Map descriptor) {
		// The map is kept as given, not copied.
		this.descriptor = descriptor;
	}

	public abstract void resume();

	public abstract void pause();

	public abstract void destroy(boolean unconditional);

	/**
	 * @return the descriptor value for the key, or null.
	 */
	public String getAppProperty(String key) {
		// start must have run, or there is no map to read. A value that is not a String makes the
		// cast throw.
		return (String) descriptor.get(key);
	}

	/**
	 * The MIDlet is done: finishes the activity.
	 */
	public void exit() {
		AndroidBridgeActivity activity = Platform.getActivity();
		// With no activity there is nothing to finish.
		if (activity != null) {
			activity.finish();
		}
	}

	/**
	 * Opens the address in another application (ACTION_VIEW).
	 */
	public void platformRequest(String url) {
		AndroidBridgeActivity activity = Platform.getActivity();
		if (activity != null) {
			try {
				// When no application handles the address, the call does nothing.
				activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			} catch (ActivityNotFoundException e) {
				// nothing can open the address
			}
		}
	}
}
