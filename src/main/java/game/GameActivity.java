package game;

import com.evsazo.android.AndroidBridgeActivity;

import unnamed.GameCanvas;

/**
 * The launcher activity: starts the MIDlet named in the descriptor and stops its game thread.
 */
public class GameActivity extends AndroidBridgeActivity {

	@Override
	protected void stopGame() {
		Thread thread = GameCanvas.getGameThread();
		if (thread != null) {
			try {
				// Waits at most one second for the game thread to end.
				thread.join(1000);
			} catch (InterruptedException e) {
				// Restores the interrupt flag for the caller.
				Thread.currentThread().interrupt();
			}
		}
	}
}
