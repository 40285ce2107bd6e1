package unnamed;

/**
 * Interface for a sound player.
 * 
 */
public interface SoundPlayer {
	
	/**
	 * Stops every channel; the game passes -1 as <code>id</code>.
	 * 
	 */
	void stopAll(int id);
	
	/**
	 * Starts the sound loaded into <code>channel</code>.
	 * 
	 */
	void startChannel(int unused, int channel);
	
	/**
	 * Loads sound <code>resourceId</code> into <code>channel</code> with the 
	 * given MMAPI loop count (-1 loops for ever).
	 * 
	 */
	void loadSound(int channel, int resourceId, int loops, int unused);
	
	/**
	 * Sets the volume of the given channel.
	 * 
	 * @param channel the sound channel whose volume is to be set
	 * @param volume the volume amount
	 */
	void setChannelVolume(int channel, int volume);
	
	/**
	 * Turns the sound player on or off.
	 * 
	 * @param enabled true if the sound should be enabled or false otherwise
	 */
	void setEnabled(boolean enabled);
	
	/**
	 * Stops and releases all the resources currently in use by the sound player.
	 *
	 */
	void shutdown();
}
