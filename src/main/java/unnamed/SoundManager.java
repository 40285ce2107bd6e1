package unnamed;

/**
 * Sound player with one media player per channel. The sounds are read from the resources; a
 * sound that fails to load stays silent.
 */
public class SoundManager implements SoundPlayer {

	private final MediaSource[] channels;

	private boolean enabled;

	/**
	 * Creates the player and registers it as the canvas's sound manager, which pause and exit stop.
	 */
	public SoundManager(GameCanvas canvas, int channelCount) {
		channels = new MediaSource[channelCount];
		// Pause and exit reach this player through the canvas from here on.
		canvas.soundManager = this;
	}

	/**
	 * Loads sound <code>resourceId</code> into <code>channel</code> with the given MMAPI loop
	 * count (-1 loops for ever).
	 */
	@Override
	public synchronized void loadSound(int channel, int resourceId, int loops, int unused) {
		try {
			MediaSource player = MediaSourceFactory.createFromStream(ResourceLoader.openStream(resourceId), "audio/x-wav");
			player.setLoopCount(loops);
			// Set only after a load succeeds; a failed load leaves what the channel held before.
			channels[channel] = player;
		} catch (Exception e) {
			// the channel stays silent
		}
	}

	/**
	 * Starts the player of <code>channel</code>, if sound is enabled.
	 */
	@Override
	public synchronized void startChannel(int unused, int channel) {
		// While disabled, starts are ignored; setEnabled(false) does not stop a player already
		// running. A channel outside the array throws here, outside the try.
		if (enabled && channels[channel] != null) {
			try {
				channels[channel].start();
			} catch (Exception e) {
				// the channel stays silent
			}
		}
	}

	/**
	 * Stops every channel; the game passes -1.
	 */
	@Override
	public synchronized void stopAll(int id) {
		for (int i = 0; i < channels.length; i++) {
			if (channels[i] != null) {
				// The players stay in their channels; only shutdown closes and clears them.
				channels[i].stop();
			}
		}
	}

	/**
	 * Nothing calls volumeUp/volumeDown; the view's volume keys move the music stream.
	 */
	@Override
	public void setChannelVolume(int channel, int volume) {
	}

	@Override
	public synchronized void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * Called every frame by the game thread; the players run on their own.
	 */
	public void run() {
	}

	/**
	 * Stops and closes every channel; safe to repeat.
	 */
	@Override
	public synchronized void shutdown() {
		for (int i = 0; i < channels.length; i++) {
			if (channels[i] != null) {
				channels[i].close();
				// Cleared so a second shutdown skips it and startChannel finds nothing to start.
				channels[i] = null;
			}
		}
	}
}
