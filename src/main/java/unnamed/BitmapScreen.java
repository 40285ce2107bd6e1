package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.SurfaceHolder;

/**
  * BitmapScreen is a 2D canvas that simply draws to a back buffer bitmap that is then presented 
  * to the surface when present() is called. 
  */
public class BitmapScreen extends Canvas2 {

	boolean buffered;
	private Canvas canvas;
	private Image buffer;
	private Rect clipRect;
	
    /**
      * Creates a new <code>BitmapScreen</code> instance
      */
    protected BitmapScreen(boolean buffered) {
        this.buffered = buffered;
        clipRect = new Rect ();
        Platform.register(this);
    }  

    /**
      * Ensure that the backbuffer exists and is of the correct dimension.
      */
    private void ensureBuffer(int width, int height) {

        // Leave this image if it has the correct dimensions 
        if (buffer != null) {
            if (buffer.getWidth() == width && buffer.getHeight() == height) {
                 // Current backbuffer is ok.
                return;
            }

            // The old bitmap is recycled before replacement so its native memory is freed at once.
            buffer.getBitmap().recycle();
        }

        // Make the backbuffer
        buffer = Image.createImage(width, height, Bitmap.Config.RGB_565);
    }

    /**
      * Returns the graphics of the back buffer, recreating the buffer if the screen size changed.
      */
    protected Graphics getRenderTarget() {
    	
        // Checked on every call so a surface size change rebuilds the buffer before drawing.
        if (buffer == null || buffer.getHeight() != getHeight() || buffer.getWidth() != getWidth()) {
            ensureBuffer(getWidth(), getHeight());
        }
        return buffer.getGraphics();
    }

    /**
      * Reveal the contents of the screen.
      */
    public void present() {

    	SurfaceHolder surfaceHolder = Platform.getSurfaceHolder();
    	// Without a surface or when lockCanvas returns null the frame is skipped; getRenderTarget
    	// must have run first or buffer is null.
    	if (null != surfaceHolder) {
    		canvas = surfaceHolder.lockCanvas();
    		if (null != canvas) {
		        // unlockCanvasAndPost is reached only after a successful lock, as the surface
		        // requires.
		        canvas.drawBitmap (buffer.getBitmap(), 0, 0, null);
	    		surfaceHolder.unlockCanvasAndPost(canvas);
    		}
    	}
    }  
}
