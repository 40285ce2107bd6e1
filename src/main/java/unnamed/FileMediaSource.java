/*
 * Plays either a local file or a raw resource by passing all playback to a VideoPlayer delegate,
 * and reports the delegate's state as its own. closeResources deletes a cached file only when the
 * source was built with deleteOnRelease.
 */
package unnamed;

import java.io.File;

public class FileMediaSource extends AbstractPlayer {

	private final boolean deleteOnRelease;

	private final String filePath;

	private final PlayerDelegate delegate;

	protected FileMediaSource(String localFilePath, String contentType, int uid, boolean deleteOnRelease)
	{
		super(contentType, uid);
		this.filePath = localFilePath;
		this.deleteOnRelease = deleteOnRelease;
		delegate = new VideoPlayer(this, contentType, filePath);
	}

	protected FileMediaSource(int rawResourceId, String contentType, int uid) {
		super(contentType, uid);
		// A raw resource has no backing file and keeps deleteOnRelease false, so closeResources
		// never builds a File from this null path.
		this.filePath = null;
		this.deleteOnRelease = false;
		delegate = new VideoPlayer(this, contentType, rawResourceId);
	}

	@Override
	public void setLoopCount(int count) {
		checkLoopCount(count);
		this.loopCount = count;
	}

	@Override
	protected void closeResources() {
		boolean closed = false;
		// While the delegate reports state 0, it is not closed again and its file is not deleted.
		if (getState() != 0) {
			delegate.close();
			closed = true;
		}
		if (closed && deleteOnRelease) {
			new File(filePath).delete();
		}
	}

	@Override
	protected void deallocate() {
		// no-op
	}

	@Override
	protected void startPlayback()
    {
        // 400 is the MMAPI started state; playback is not started again while already in that
        // state.
        if(getState() != 400)
        {
        	// A loop count of -1 asks the delegate to loop without end.
        	delegate.play(loopCount == -1);
        }
    }

	@Override
    protected void stopPlayback() {
        this.delegate.stop();
    }

	@Override
	public long seek(long microSeconds) {

		try
		{
			this.setMediaPosition(microSeconds);
		}
		catch (Throwable e)
		{
			e.printStackTrace();
			// On failure the returned position is 0 instead of the requested one.
			microSeconds = 0;
		}
		return microSeconds;

	}

	@Override
    public int getState()
    {
        // Reports 100 while no delegate has been assigned yet.
        return delegate != null ? delegate.getState() : 100;
    }

}
