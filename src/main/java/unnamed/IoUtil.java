package unnamed;

import com.evsazo.android.AndroidBridgeActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class IoUtil {

    private IoUtil() {
    }

    /**
     * Copies the stream into the file and closes both.
     */
    public static void copyToFile(InputStream in, File file) throws IOException {
        // The whole stream is read into memory before the file is opened.
        byte[] data = AndroidBridgeActivity.readAll(in);
        in.close();
        // An existing file is overwritten.
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(data);
        } finally {
            // The file is closed even when the write throws.
            out.close();
        }
    }

    /**
     * Makes a name safe as a folder name: every character but letters, digits, '-' and '_'
     * becomes '_'.
     */
    public static String toDirectoryName(String name) {
        StringBuffer sb = new StringBuffer(name.length());
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            // isLetterOrDigit also keeps non-ASCII letters such as 'é'; "a b.c" becomes "a_b_c".
            sb.append(Character.isLetterOrDigit(c) || c == '-' || c == '_' ? c : '_');
        }
        return sb.toString();
    }

    /**
     * The MIME type for the extension of a file name or URI, or null for one not known.
     */
    public static String getContentType(String uri) {
        // The check ignores case, so ".WAV" matches. The lowering uses the default locale.
        String name = uri.toLowerCase();
        if (name.endsWith(".wav")) {
            return "audio/x-wav";
        } else if (name.endsWith(".mid") || name.endsWith(".midi")) {
            return "audio/midi";
        } else if (name.endsWith(".mp3")) {
            return "audio/mpeg";
        } else if (name.endsWith(".amr")) {
            return "audio/amr";
        } else if (name.endsWith(".wma")) {
            return "audio/x-ms-wma";
        }
        return null;
    }
}
