package unnamed;

/**
 * Public entry points for the view into the protected event methods of Canvas2. A null canvas is
 * ignored.
 */
public final class EventDispatcher {

	/**
	 * Only static forwarders, so no instances.
	 */
	private EventDispatcher() {
	}

	/**
	 * Each forwarder runs the canvas method on the calling thread and passes the key code
	 * unchanged.
	 */
	public static void keyPressed(Canvas2 canvas, int keyCode) {
		if (canvas != null) {
			canvas.onKeyPressed(keyCode);
		}
	}

	public static void keyReleased(Canvas2 canvas, int keyCode) {
		if (canvas != null) {
			canvas.onKeyReleased(keyCode);
		}
	}

	public static void pointerPressed(Canvas2 canvas, int x, int y) {
		if (canvas != null) {
			canvas.onPointerPressed(x, y);
		}
	}

	public static void pointerDragged(Canvas2 canvas, int x, int y) {
		if (canvas != null) {
			canvas.onPointerDragged(x, y);
		}
	}

	public static void pointerReleased(Canvas2 canvas, int x, int y) {
		if (canvas != null) {
			canvas.onPointerReleased(x, y);
		}
	}

	public static void sizeChanged(Canvas2 canvas, int w, int h) {
		if (canvas != null) {
			canvas.onSizeChanged(w, h);
		}
	}

	/**
	 * The surface is ready and the view has a size: showNotify() lets the game thread run (GameCanvas:
	 * requestState(2)).
	 */
	public static void activate(Canvas2 canvas) {
		if (canvas != null) {
			canvas.showNotify();
		}
	}

	/**
	 * The view lost focus, visibility or its surface: hideNotify() pauses the game (requestState(1)).
	 */
	public static void deactivate(Canvas2 canvas) {
		if (canvas != null) {
			canvas.hideNotify();
		}
	}
}
