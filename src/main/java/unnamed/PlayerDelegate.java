package unnamed;

/**
 * The platform player behind a FileMediaSource.
 */
interface PlayerDelegate {

	void close();

	/**
	 * With loop true the media repeats until stop or close.
	 */
	void play(boolean loop);

	void stop();

	/**
	 * @return the MMAPI state: 400 started, 300 prefetched, 200 realized, 0 closed.
	 */
	int getState();
}
