package unnamed;

/**
 * Signals a failure in media playback.
 */
public class PlaybackException
    extends Exception
{

	/**
	 * Constructs an instance of <code>PlaybackException</code> with an unspecified message.
	 */
	public PlaybackException()
	{
	}

    /**
     * Constructs an instance of <code>PlaybackException</code> with the specified message.
     * @param msg the message.
     */
    public PlaybackException(String msg)
    {
        super(msg);
    }
}
