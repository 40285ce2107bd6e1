// Phone stand-in (test code only): a SurfaceView shadow whose surface is a bitmap.
package phone;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Phone stand-in: a Robolectric shadow of SurfaceView whose SurfaceHolder draws into a Bitmap, as
 * a phone's screen surface would. Robolectric's own holder gives no canvas and never creates the
 * surface; this one gives a canvas on a bitmap, keeps each posted frame, and fires the surface
 * callbacks when the runner creates, changes or destroys the surface.
 */
@Implements(SurfaceView.class)
public class SurfaceShadow extends ShadowSurfaceView {

	private final BitmapHolder holder = new BitmapHolder();

	@Implementation
	@Override
	protected SurfaceHolder getHolder() {
		return holder;
	}

	public BitmapHolder getBitmapHolder() {
		return holder;
	}

	/** A SurfaceHolder backed by a Bitmap. */
	public static class BitmapHolder implements SurfaceHolder {
		private final List<Callback> callbacks = new ArrayList<>();
		private Bitmap surface;
		private Bitmap frame;
		private int frames;

		/** Creates the surface of the given size and tells the callbacks, as the phone does. */
		public void create(int width, int height) {
			synchronized (this) {
				surface = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			}
			for (Callback c : new ArrayList<>(callbacks)) {
				c.surfaceCreated(this);
			}
			for (Callback c : new ArrayList<>(callbacks)) {
				c.surfaceChanged(this, PixelFormat.RGBA_8888, width, height);
			}
		}

		/** Destroys the surface and tells the callbacks. */
		public void destroy() {
			for (Callback c : new ArrayList<>(callbacks)) {
				c.surfaceDestroyed(this);
			}
			synchronized (this) {
				surface = null;
			}
		}

		/** The last posted frame (a copy), or null before the first. */
		public synchronized Bitmap getFrame() {
			return frame == null ? null : frame.copy(Bitmap.Config.ARGB_8888, false);
		}

		/** How many frames were posted. */
		public synchronized int getFrameCount() {
			return frames;
		}

		@Override
		public void addCallback(Callback callback) {
			callbacks.add(callback);
		}

		@Override
		public void removeCallback(Callback callback) {
			callbacks.remove(callback);
		}

		@Override
		public boolean isCreating() {
			// Always false in this stub, while Android reports true as its callbacks for a new
			// surface run.
			return false;
		}

		@Override
		public void setType(int type) {
		}

		@Override
		public void setFixedSize(int width, int height) {
		}

		@Override
		public void setSizeFromLayout() {
		}

		@Override
		public void setFormat(int format) {
		}

		@Override
		public void setKeepScreenOn(boolean screenOn) {
		}

		@Override
		public Canvas lockCanvas() {
			synchronized (this) {
				return surface == null ? null : new Canvas(surface);
			}
		}

		@Override
		public Canvas lockCanvas(Rect dirty) {
			return lockCanvas();
		}

		@Override
		public synchronized void unlockCanvasAndPost(Canvas canvas) {
			if (surface != null) {
				frame = surface.copy(Bitmap.Config.ARGB_8888, false);
				frames++;
			}
		}

		@Override
		public synchronized Rect getSurfaceFrame() {
			return surface == null ? new Rect() : new Rect(0, 0, surface.getWidth(), surface.getHeight());
		}

		@Override
		public Surface getSurface() {
			// Gives null, unlike Android, which returns the view's Surface.
			return null;
		}
	}
}
