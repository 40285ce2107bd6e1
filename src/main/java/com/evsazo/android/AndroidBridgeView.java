package com.evsazo.android;

import android.content.Context;
import android.graphics.Rect;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import unnamed.Canvas2;
import unnamed.EventDispatcher;
import unnamed.KeyMapper;
import unnamed.Platform;

/**
 * The SurfaceView used for displaying MIDP games and processing input.
 * 
 */
public class AndroidBridgeView extends SurfaceView implements SurfaceHolder.Callback {

	/** The active canvas. */
	protected Canvas2 canvas;

	/**
	 * This is set to null in releaseResources; getCanvas then returns null.
	 */
	protected AndroidBridgeActivity activity;

	/**
	 * Creates a new instance inside the given Activity, which will manage the view
	 * 
	 * @param context
	 *            The Activity owning this View
	 */
	public AndroidBridgeView(Context context) {
		super(context);

		// indicate to the Platform adaptor than an instance of the view exists
		Platform.register(this);

		// register to receieve callbacks when the surface is created/destroyed or
		// its attributes are changed
		getHolder().addCallback(this);

		// this view can receive and handle inputs
		setFocusable(true);
		setFocusableInTouchMode(true);

		// store a reference to the current activity
		activity = (AndroidBridgeActivity) context;
	}

	private boolean hasSize() {
		return (getWidth() > 0 && getHeight() > 0);
	}

	private void setVisible(boolean visible) {
		if (visible) {
			// Activation waits until both the surface exists and the view has a non-zero size, so
			// the canvas never starts on an unusable surface.
			if (surfaceReady && hasSize()) {
				EventDispatcher.activate(getCanvas());
			}
		} else {
			EventDispatcher.deactivate(getCanvas());
		}
	}

	public Canvas2 getCanvas() {
		// the view still gets visibility calls after the activity has been released
		if (canvas == null && activity != null) {
			canvas = activity.getCanvas();
		}
		return canvas;
	}

	/**
	 * Sets the canvas whose event methods will be called by this view
	 * 
	 */
	public void setCanvas(Canvas2 c) {
		canvas = c;
	}

	/**
	 * Sets the activity that manages this view
	 * 
	 */
	public void setActivity(AndroidBridgeActivity activity) {
		this.activity = activity;
	}

	/**
	 * Use the volume keys to control the Android's music audio stream. This method should be called from
	 * onKeyDown().
	 * 
	 * @param keyCode
	 *            The value in event.getKeyCode().
	 */
	public void handleVolumeKey(int keyCode) {
		// Any other key is ignored here and still goes to the canvas in onKeyDown.
		if (keyCode != KeyEvent.KEYCODE_VOLUME_DOWN && keyCode != KeyEvent.KEYCODE_VOLUME_UP) {
			return;
		}

		// Control the volume of audio-related streams
		if (audioManager == null) {
			// The AudioManager is looked up on first use and cached in a field.
			audioManager = (AudioManager) Platform.getActivity().getSystemService(Context.AUDIO_SERVICE);
		}
		audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, keyCode == KeyEvent.KEYCODE_VOLUME_DOWN ? AudioManager.ADJUST_LOWER
				: AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
	}

	private AudioManager audioManager;

	@Override
	protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
		// call the event handlers of the canvas
		setVisible(gainFocus);

		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// handle volume key request
		handleVolumeKey(keyCode);

		// map the android keycode to a corresponding MIDP value, then pass
		// the event to the canvas
		EventDispatcher.keyPressed(getCanvas(), KeyMapper.map(keyCode, event));

		// slow down fast key presses
		try {
			// Sleeps on the UI thread for 35 ms to throttle event delivery, which delays all input
			// handling.
			Thread.sleep(35);
		} catch (InterruptedException ex) {
		}

		// indicate that the system should not process this keypress
		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// map the android keycode to a corresponding MIDP value, then pass
		// the event to the canvas
		EventDispatcher.keyReleased(getCanvas(), KeyMapper.map(keyCode, event));

		// slow down fast key presses
		try {
			Thread.sleep(35);
		} catch (InterruptedException ex) {
		}

		// indicate that the system should not process this keypress
		return true;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		EventDispatcher.sizeChanged(getCanvas(), w, h);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// sometimes the canvas pointer can be initialized to null
		if (canvas == null && activity != null) {
			canvas = activity.getCanvas();
		}
		
		int x = Math.round(event.getX());
		int y = Math.round(event.getY());
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// canvas may still be null here if the activity has no canvas yet.
			EventDispatcher.pointerPressed(canvas, x, y);
			break;
		case MotionEvent.ACTION_MOVE:
			EventDispatcher.pointerDragged(canvas, x, y);
			break;
		case MotionEvent.ACTION_UP:
			EventDispatcher.pointerReleased(canvas, x, y);
			break;
		}

		Thread.yield();

		// slow down fast touch events
		try {
			// A 50 ms throttle per touch event also rate-limits ACTION_MOVE drags.
			Thread.sleep(50);
		} catch (InterruptedException ex) {
		}

		return true;
	}

	/** Remainder of the trackball motion below the movement threshold */
	private float trackballRemainderX;
	private float trackballRemainderY;

	@Override
	public boolean onTrackballEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// fire key
			EventDispatcher.keyPressed(getCanvas(), -5);
			break;
		case MotionEvent.ACTION_UP:
			EventDispatcher.keyReleased(getCanvas(), -5);
			break;
		case MotionEvent.ACTION_MOVE:
			// Motion left over from earlier events is carried forward, so slow movement adds up
			// until it crosses the threshold.
			float mx = event.getX() + trackballRemainderX;
			float my = event.getY() + trackballRemainderY;

			// One key per event per axis at most; for example mx = 2.0 emits one right key and
			// keeps a 1.25 remainder for the next event.
			if (mx > .75f || mx < -.75f) {
				// impose a threshold for movement in the horizontal direction
				final boolean right = (mx > 0);
				// right or left key
				final int keyCode = right ? -4 : -3;
				EventDispatcher.keyPressed(getCanvas(), keyCode);
				EventDispatcher.keyReleased(getCanvas(), keyCode);

				// remember how faraway from the threshold the movement
				// has traveled
				if (right) {
					trackballRemainderX = mx - .75f;
				} else {
					trackballRemainderX = mx + .75f;
				}
			} else {
				trackballRemainderX = mx;
			}

			// ditto for vertical direction
			if (my > .75f || my < -.75f) {
				final boolean down = (my > 0);
				// down or up key
				final int keyCode = down ? -2 : -1;
				EventDispatcher.keyPressed(getCanvas(), keyCode);
				EventDispatcher.keyReleased(getCanvas(), keyCode);
				if (down) {
					trackballRemainderY = my - .75f;
				} else {
					trackballRemainderY = my + .75f;
				}
			} else {
				trackballRemainderY = my;
			}

			break;
		}

		// slow down fast key presses
		try {
			Thread.sleep(35);
		} catch (InterruptedException ex) {
		}

		return true;
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		// call the event handlers of the canvas
		setVisible(hasWindowFocus);

		super.onWindowFocusChanged(hasWindowFocus);
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		setVisible(visibility == View.VISIBLE);
		super.onWindowVisibilityChanged(visibility);
	}

	private boolean surfaceReady;

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		Platform.setPixelFormat(format);

		// inform the game that the screen size has changed
		EventDispatcher.sizeChanged(getCanvas(), w, h);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// make the surface visible to others
		Platform.setSurfaceHolder(getHolder());
		surfaceReady = true;
		setVisible(true);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// reset the surface to null before the surface is actually destroyed
		Platform.setSurfaceHolder(null);
		surfaceReady = false;
		setVisible(false);
	}
}
