// Phone stand-in (test code only): the person and the phone that start and use the app.
package phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;

import unnamed.GameCanvas;
import unnamed.Platform;

/**
 * Phone stand-in: what a person and the phone do to the app, under Robolectric. It starts the
 * launcher activity from its launch intent, creates the screen surface once the view has a size,
 * gives taps, drags and keys through the activity's window, lets real time pass while the main
 * looper runs, and takes the frames that the game posts to the surface.
 */
public class Phone {

	public final ActivityController<? extends Activity> controller;
	public final Activity activity;
	private SurfaceShadow.BitmapHolder holder;

	private Phone(ActivityController<? extends Activity> controller) {
		this.controller = controller;
		this.activity = controller.get();
	}

	/** Starts the app as its launcher icon would, and creates its surface. */
	public static Phone start() {
		// The phone plays any sound file it is given. The sounds never reach their end here:
		// Robolectric's player posts two events at each end of a looping sound, so a looping
		// sound would flood the main looper.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(Integer.MAX_VALUE, 0));
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
		Class<? extends Activity> type;
		try {
			type = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		Phone phone = new Phone(Robolectric.buildActivity(type, launch).setup());
		phone.createSurface();
		return phone;
	}

	private void createSurface() {
		View view = Platform.getView();
		for (int i = 0; i < 100 && view.getWidth() == 0; i++) {
			idle();
		}
		holder = ((SurfaceShadow) Shadow.extract(view)).getBitmapHolder();
		holder.create(view.getWidth(), view.getHeight());
		idle();
	}

	/** Runs the main looper once. */
	public void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the given time pass, running the main looper as it goes. */
	public void run(long millis) {
		long end = System.currentTimeMillis() + millis;
		do {
			idle();
			SystemClock.sleep(10);
		} while (System.currentTimeMillis() < end);
		idle();
	}

	public void press(int x, int y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
	}

	public void move(int x, int y) {
		touch(MotionEvent.ACTION_MOVE, x, y);
	}

	public void release(int x, int y) {
		touch(MotionEvent.ACTION_UP, x, y);
	}

	/** A tap: press, a short hold, release. */
	public void tap(int x, int y) {
		press(x, y);
		run(120);
		release(x, y);
	}

	/** A drag from one point to another in the given time. */
	public void drag(int x1, int y1, int x2, int y2, long millis) {
		press(x1, y1);
		int steps = 8;
		for (int i = 1; i <= steps; i++) {
			run(millis / steps);
			move(x1 + (x2 - x1) * i / steps, y1 + (y2 - y1) * i / steps);
		}
		run(60);
		release(x2, y2);
	}

	/** A key pressed and let go, through the activity's window. */
	public void key(int keyCode) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		idle();
	}

	public void back() {
		key(KeyEvent.KEYCODE_BACK);
	}

	private void touch(int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		// Each event gets its own down time, unlike a real gesture, where move and up events keep
		// their press's time.
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		activity.dispatchTouchEvent(event);
		event.recycle();
		idle();
	}

	/** The person leaves the app. */
	public void leave() {
		controller.pause().stop();
		idle();
	}

	/** The person comes back to the app. */
	public void comeBack() {
		controller.restart().resume().visible().topActivityResumed(true);
		idle();
	}

	/** The last frame shown, or null. */
	public Bitmap frame() {
		return holder.getFrame();
	}

	public int frameCount() {
		return holder.getFrameCount();
	}

	/** Closes the app: the surface goes, the activity is destroyed and the game thread ends. */
	public void close() {
		if (!activity.isDestroyed()) {
			holder.destroy();
			controller.pause().stop().destroy();
		}
		idle();
		Thread thread = GameCanvas.getGameThread();
		if (thread != null) {
			try {
				thread.join(3000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	public static void writePng(Bitmap bitmap, File file) throws IOException {
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
