package unnamed;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

/**
 * PlayerDelegate over android.media.MediaPlayer. It prepares itself when made. A MediaPlayer call
 * that fails moves it to the Error state and releases the MediaPlayer. The game thread calls in
 * while the callbacks arrive on the main looper, hence the locking.
 */
class VideoPlayer implements PlayerDelegate {

	/** Wakes a thread waiting for a seek to complete. */
	static final class SeekMonitor {
		/**
		 * notifyAll needs this object's monitor; a waiting thread must wait on this same
		 * SeekMonitor.
		 */
		synchronized void seekDone() {
			notifyAll();
		}
	}

	/** The current MediaPlayer, null once released. */
	volatile MediaPlayer mediaPlayer;

	/** The owner, which sends the events to its listeners. */
	final AbstractPlayer events;

	final SeekMonitor seekMonitor = new SeekMonitor();

	private PlayerState state = PlayerState.Idle;

	VideoPlayer(AbstractPlayer owner, String contentType, String filePath) {
		events = owner;
		// A failed open leaves the player in Error without a MediaPlayer; the constructor does not
		// throw.
		open(filePath, 0);
	}

	VideoPlayer(AbstractPlayer owner, String contentType, int rawResourceId) {
		events = owner;
		open(null, rawResourceId);
	}

	/**
	 * Sets the data source (the file, or the raw resource when filePath is null) and prepares.
	 */
	private synchronized void open(String filePath, int rawResourceId) {
		try {
			mediaPlayer = new MediaPlayer();
			PlayerListener listener = new PlayerListener(this);
			// The listeners are in place before the data source is set and prepare runs.
			mediaPlayer.setOnCompletionListener(listener);
			mediaPlayer.setOnErrorListener(listener);
			mediaPlayer.setOnSeekCompleteListener(listener);
			if (filePath != null) {
				mediaPlayer.setDataSource(filePath);
			} else {
				// try-with-resources closes the descriptor once setDataSource returns or throws.
				try (AssetFileDescriptor afd = Platform.getActivity().getResources().openRawResourceFd(rawResourceId)) {
					mediaPlayer.setDataSource(afd);
				}
			}
			changeState(PlayerState.Initialized);
			mediaPlayer.prepare();
			changeState(PlayerState.Prepared);
		} catch (Exception e) {
			fail();
		}
	}

	/**
	 * Moves to the given state if the current one is among its allowed previous states.
	 */
	synchronized void changeState(PlayerState next) {
		// A move not allowed from the current state is ignored without error; setState forces one.
		if (next.allowedPrevious.contains(state)) {
			state = next;
		}
	}

	synchronized void setState(PlayerState next) {
		state = next;
	}

	/**
	 * Releases the MediaPlayer and keeps the state.
	 */
	synchronized void releasePlayer() {
		if (mediaPlayer != null) {
			try {
				mediaPlayer.release();
			} catch (Exception e) {
				// released anyway
			}
			mediaPlayer = null;
		}
	}

	private void fail() {
		// Error is set before the release, and both run under this object's lock.
		setState(PlayerState.Error);
		releasePlayer();
	}

	String errorText(int what) {
		return what == MediaPlayer.MEDIA_ERROR_SERVER_DIED ? "media server died" : "media error " + what;
	}

	@Override
	public synchronized void play(boolean loop) {
		// Started's allowed previous states decide when play may start; after fail or close there
		// is no MediaPlayer and nothing happens.
		if (mediaPlayer != null && PlayerState.Started.allowedPrevious.contains(state)) {
			try {
				mediaPlayer.setLooping(loop);
				mediaPlayer.start();
				changeState(PlayerState.Started);
			} catch (Exception e) {
				fail();
			}
		}
	}

	@Override
	public synchronized void stop() {
		// Only a started player pauses; in any other state stop does nothing.
		if (mediaPlayer != null && state == PlayerState.Started) {
			try {
				mediaPlayer.pause();
				changeState(PlayerState.Paused);
			} catch (Exception e) {
				fail();
			}
		}
	}

	@Override
	public synchronized void close() {
		releasePlayer();
		// End is forced, as changeState could refuse it; a second close finds no MediaPlayer to
		// release.
		setState(PlayerState.End);
	}

	@Override
	public synchronized int getState() {
		return state.getMmapiState();
	}
}
