package unnamed;

import android.view.SurfaceHolder;
import android.view.View;

import com.evsazo.android.AndroidBridgeActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Static registry of the running activity, its view and surface, and the objects that need them.
 * The view and holder are written by the UI thread and read by the game thread.
 */
public final class Platform {

	/**
	 * Volatile so a value set on one thread is seen by the next read on another, without locking.
	 */
	private static volatile AndroidBridgeActivity activity;

	private static volatile View view;

	private static volatile SurfaceHolder surfaceHolder;

	private static volatile int pixelFormat;

	/**
	 * Guarded by its own monitor; register and clearRegistered both take it.
	 */
	private static final List registered = new ArrayList();

	private Platform() {
	}

	/**
	 * Records an object that uses the platform (activity, view, screens, fonts).
	 */
	public static void register(Object o) {
		synchronized (registered) {
			registered.add(o);
		}
	}

	public static AndroidBridgeActivity getActivity() {
		return activity;
	}

	public static void setActivity(AndroidBridgeActivity a) {
		activity = a;
	}

	public static View getView() {
		return view;
	}

	public static void setView(View v) {
		view = v;
	}

	public static SurfaceHolder getSurfaceHolder() {
		return surfaceHolder;
	}

	public static void setSurfaceHolder(SurfaceHolder holder) {
		surfaceHolder = holder;
	}

	public static void setPixelFormat(int format) {
		pixelFormat = format;
	}

	/**
	 * Forgets the registered objects and the pixel format.
	 */
	public static void clearRegistered() {
		synchronized (registered) {
			registered.clear();
		}
		// Written outside the lock; the field is volatile and needs none.
		pixelFormat = 0;
	}
}
