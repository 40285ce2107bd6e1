package com.evsazo.android;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import unnamed.Canvas2;
import unnamed.GameHost;
import unnamed.MediaSourceFactory;
import unnamed.Platform;
import unnamed.ScreenManager;

/**
 * The activity for the MIDP application running inside Android. This must be extended by the user for
 * each MIDP application they wish to create. The abstract stopGame() method is used to stop the application.
 * 
 */
public abstract class AndroidBridgeActivity extends Activity {

	/** Instance of the running MIDlet. */
	protected GameHost midlet;

	/** The current screen being displayed. */
	protected Canvas2 canvas;

	/** The view being used for rendering. */
	protected View view;

	/**
	 * Creates a new instance.
	 * 
	 */
	public AndroidBridgeActivity() {
		// indicate to the Platform adaptor than an instance of the activity exists
		Platform.register(this);
	}

	/**
	 * Returns the properties from the JAD descriptor. This includes the manifest for the JAR and the
	 * properties from the original descriptor file itself.
	 * 
	 * @return Map instance containing the descriptor properties.
	 */
	public static Map readDescriptor() {
		// Entries from the JAD file are applied after the manifest, so a key present in both takes
		// the JAD value.
		Map result = readProperties("MANIFEST.MF");
		result.putAll(readProperties("javaDistrib.jad"));
		return result;
	}

	/**
	 * Returns all the available bytes from a given input stream.
	 * 
	 * @param is
	 *            The input stream to read from.
	 * @return byte[] containing all the available data from the stream, or null if reading failed.
	 */
	public static byte[] readAll(InputStream is) {
		// Stays null if any exception occurs during reading, so callers must be ready for a null
		// array.
		byte[] result = null;
		try {
			// create a buffer wrapper for the input stream
			if (!(is instanceof ByteArrayInputStream)) {
				is = new BufferedInputStream(is);
			}

			// create the destination stream
			int bufSize = is.available();
			// available() may report 0 for streams that cannot estimate their size, so a 1024-byte
			// starting capacity is used instead; the output stream grows as needed.
			if (bufSize <= 0) {
				bufSize = 1024;
			}
			ByteArrayOutputStream os = new ByteArrayOutputStream(bufSize);

			// read the contents of the source stream into the destination one
			int ch;

			// Reads one byte at a time; the BufferedInputStream wrapper keeps this from hitting
			// the underlying stream per byte.
			while ((ch = is.read()) != -1) {
				os.write(ch);
			}

			result = os.toByteArray();
		} catch (Exception ignored) {
		}
		return result;
	}

	/**
	 * Parses "key: value" lines, splitting at the first colon only, so values may contain colons.
	 * Lines without a colon are skipped, and a repeated key keeps the last value.
	 */
	private static Map readProperties(String name) {
		Map result = new HashMap();

		// read all the available descriptor bytes into the buffer
		InputStream is;
		byte[] data = null;
		try {
			is = Platform.getActivity().getAssets().open(name);
			// If readAll fails, data is null and the new String below throws a
			// NullPointerException.
			data = readAll(is);
		} catch (IOException e) {
			e.printStackTrace();
			throw new RuntimeException("Unable to open file " + name);
		}

		// close the input stream
		try {
			is.close();
		} catch (IOException ioe) {
			// ignored on purpose
		}

		// Decodes with the platform default charset.
		String content = new String(data);

		// Splitting on "\n" leaves any "\r" on the line, but trim() removes it from the value.
		String[] lines = content.split("\n");
		for (int i = 0; i < lines.length; i++) {
			String str = lines[i];
			int pos = str.indexOf(':');
			if (pos != -1) {
				String key = str.substring(0, pos).trim();
				String value = str.substring(pos + 1).trim();
				result.put(key, value);
			}
		}

		return result;
	}

	public Canvas2 getCanvas() {
		return canvas;
	}

	/**
	 * Hides the status bar and extends the canvas drawing area to fill the whole screen.
	 * 
	 */
	public void setFullScreen() {
		// requestWindowFeature must run before content is added to the window, otherwise Android
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	/**
	 * Releases all the resources that may have been allocated by the game, such as image data, etc. Sets all the
	 * references in the current class to null.
	 * 
	 */
	protected void releaseResources() {
		// clean all the media resources
		MediaSourceFactory.cleanup();

		// remove the host from the screen manager
		ScreenManager.getInstance(midlet).setHost(null);

		// detach listeners and clear the values for the view
		if (view != null) {
			// The cast assumes the view was created in onCreate as an AndroidBridgeView.
			AndroidBridgeView bridgeView = (AndroidBridgeView) view;
			bridgeView.setCanvas(null);
			bridgeView.setActivity(null);
			SurfaceHolder surfaceHolder = Platform.getSurfaceHolder();
			if (null != surfaceHolder) {
				surfaceHolder.removeCallback(bridgeView);
			}
		}

		// Once these are null, onPause and onResume would throw, because they call midlet without
		// a null check.
		midlet = null;
		canvas = null;
		view = null;

		// release all the available references
		Platform.setActivity(null);
		Platform.setView(null);
		Platform.setSurfaceHolder(null);

		// clear the global objects
		Platform.clearRegistered();
	}

	/**
	 * Called when the activity is destroyed, before the resources are released, so that the subclass can stop
	 * the game.
	 * 
	 */
	protected abstract void stopGame();

	/**
	 * Sets the canvas that is currently shown.
	 * 
	 */
	public void setCanvas(Canvas2 c) {
		canvas = c;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// make sure others know what activity we are running in
		Platform.setActivity(this);

		// set up the media cache, which releaseResources clears
		MediaSourceFactory.setup(getPackageName(), getPackageName());

		view = new AndroidBridgeView(this);

		// make sure others know what view we are using
		Platform.setView(view);

		// read the MANIFEST and JAD descriptors
		final Map descriptor = readDescriptor();

		// read the name of the MIDlet class from the 'MIDlet-1' entry
		String descriptorLine = (String) descriptor.get("MIDlet-1");
		// Drops everything up to the first colon; if there is no colon, indexOf gives -1 and the
		// whole line is kept. The class name must be the third comma-separated field, for example
		// "Name,icon,game.BloonsMIDlet".
		descriptorLine = descriptorLine.substring(descriptorLine.indexOf(":") + 1);
		String[] parts = descriptorLine.split(",");
		// Leading or trailing spaces are not trimmed, so they would make Class.forName fail.
		final String className = parts[2];

		// load and create an instance of the MIDlet class
		try {
			// The class needs a public no-argument constructor and must extend GameHost, or the
			// cast fails and the error is rethrown below.
			midlet = (GameHost) Class.forName(className).newInstance();
		} catch (Throwable t) {
			t.printStackTrace();
			throw new RuntimeException("Unable to create an instance of MIDlet class " + className);
		}

		// launch the main screen
		midlet.start(descriptor);
	}

	@Override
	protected void onDestroy() {
		// destroying
		super.onDestroy();
		// The game is stopped before resources are released, because releaseResources clears
		// midlet.
		if (midlet != null) {
			midlet.destroy(true);
			stopGame();
			releaseResources();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		midlet.pause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		midlet.resume();
	}
}
