package app.recycle.common;

import java.io.Closeable;
import java.io.IOException;

public class CloseUtils {

    /**
     * Closes the stream, if any, ignoring a failure to close it.
     */
    public static void closeQuietly(Closeable closeable) {
        // Null is accepted, so a caller can pass a stream that never opened.
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
