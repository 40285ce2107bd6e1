package unnamed;

import com.evsazo.android.AndroidBridgeActivity;

import java.io.File;
import java.io.InputStream;

public class MediaSourceFactory
{
	/**
	 * All known mime types for audio files.
	 */
	private static String audioMimeTypes[] = {
		"audio/x-ms-wma", "audio/amr", "audio/midi", "audio/x-wav", "audio/sp-midi", "audio/mpeg"
	};

	/**
	 * All own locator top-level names.
	 */
	private static String locators[] =
	{
		"apk", "file"
	};

	private static int nextSourceId;

	/**
	 * The directory where stream data is cached.
	 */
	private static File cacheDir;

	/**
	 * @param inputStream the stream to read from;
	 * @param mimeType the MIME name of the media data in the given inputStream
	 * @return the media source created from the given inputStream, or null if it could not be cached;
	 */
	public static MediaSource createFromStream(InputStream inputStream, String mimeType)
	{
		if (!cacheDir.exists())
		{
			cacheDir.mkdirs();
			cacheDir.exists();
		}
		// The id also names the file, so ids are not reused until setup resets them and clears the
		// cache.
		int sourceId = nextSourceId++;
		File file = new File(cacheDir, "media" + sourceId + ".tmp");
		try { IoUtil.copyToFile(inputStream, file); } catch (Exception e) { return null; }
		return new FileMediaSource(file.getPath(), mimeType, sourceId, true);
	}

	/**
	 * Deletes files one level deep only; a subfolder makes the folder delete fail.
	 */
	private static void deleteDirectory(File dir)
	{
		if (dir.isDirectory())
		{
			File files[] = dir.listFiles();
			for (int n = 0; n < files.length; n++)
				files[n].delete();
			dir.delete();
		}
	}

	/**
	 * Initializes this factory and clears its cache directory.
	 * @param applicationName
	 * @param cacheName name of the folder holding the media cache
	 */
	public static void setup(String applicationName, String cacheName)
	{
		nextSourceId = 0;
		AndroidBridgeActivity activity = Platform.getActivity();
		cacheName = IoUtil.toDirectoryName(cacheName);
		cacheDir = new File(activity.getCacheDir() + "/" + cacheName + "/media");
		clearCache();
	}

	/**
	 * Clears the cache.
	 */
	public static void cleanup()
	{
		clearCache();
	}

	/**
	 * Deletes the files in the cache dir and the dir itself.
	 */
	private static void clearCache()
	{
		deleteDirectory(cacheDir);
	}

	/**
	 * Create a media source by its URL.
	 */
	public static MediaSource createSource(String uri)
	{
		String prefix = uri.substring(0, Math.min(7, uri.length())).toLowerCase();
		String contentType = IoUtil.getContentType(uri);
		MediaSource src = null;
		if (prefix.startsWith("file://"))
		{
			uri = uri.substring("file://".length());
		}
		else if (prefix.startsWith("http://") || prefix.startsWith("rtsp://"))
		{
			src = null;
		}
		else
		{
			String rurl = uri;
			if (prefix.startsWith("apk://"))
			{
				rurl = rurl.substring("apk://".length());
			}
			if (rurl.startsWith("/"))
			{
				rurl = rurl.substring(1);
			}
			if (rurl.startsWith("res/raw/"))
			{
				rurl = rurl.substring("res/raw/".length());
			}
			int pos = rurl.indexOf('.');
			if (pos >= 0)
			{
				rurl = rurl.substring(0, pos);
			}
			rurl = rurl.toLowerCase();
			AndroidBridgeActivity activity = Platform.getActivity();
			// An unknown name gives id 0.
			int id = activity.getResources().getIdentifier(rurl, "raw", activity.getPackageName());
			src = new FileMediaSource(id, contentType, nextSourceId++);
			uri = null;
		}
		if (src == null)
		{
			src = new FileMediaSource(uri, contentType, nextSourceId++, false);
		}
		return src;
	}
}
