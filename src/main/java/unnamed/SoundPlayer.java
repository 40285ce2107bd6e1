package unnamed;

/**
 * Interface for a sound player.
 * 
 */
public interface SoundPlayer {
	
	/**
	 * Plays the sample identified by the value of the <code>id</code> 
	 * argument.
	 * 
	 */
	void play(int id);
	
	/**
	 * Plays a tone of the given <code>frequency</code> and 
	 * <code>duration</code>.
	 * 
	 */
	void playTone(int frequency, int duration);
	
	/**
	 * Plays a sequence of tones starting at <code>base</code>, with the given 
	 * tone <code>duration</code>, <code>volume</code> and maximum playback 
	 * duration.
	 * 
	 */
	void playSequence(int base, int duration, int volume, int maxDuration);
	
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
