/*
 * Copies bytes between streams and moves a file into the Android MediaStore. copyStream and
 * copyStreamWithProgress copy one stream into another in 512 KB chunks, optionally reporting
 * percentage progress, and close both streams. saveToMediaStore inserts a MediaStore row for the
 * target path: on Android 10 and later under a relative path with a pending flag, on older
 * versions under a free numbered file name found with findImageUri. It then copies the source into
 * the row and deletes the source when the byte counts agree.
 */
package app.recycle.core;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.util.Log;

import androidx.annotation.Nullable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.recycle.common.CloseUtils;
import app.recycle.common.TimeUtils;
import kotlin.io.ByteStreamsKt;
import kotlin.io.FilesKt;

public class MediaStoreUtils {
    private static final String TAG = "MediaStoreUtils";

    /**
     * 512 * 1024 = 524,288 bytes per read.
     */
    private static final int BUFFER_SIZE = 512 * 1024;

    /**
     * Utility method to pipe the data from the given {@link InputStream}
     * into the provided {@link OutputStream}.
     */
    public static boolean copyStream(InputStream in, OutputStream out) {
        return copyStreamWithProgress(in, out, null);
    }

    /**
     * Returns true only when the input reaches end of stream without an IOException; once past the
     * null check, both streams are closed in every case, so callers must not reuse them.
     */
    public static boolean copyStreamWithProgress(InputStream in,
                                                 OutputStream out,
                                                 @Nullable ProgressListener progressListener) {
        if (in == null || out == null) {
            return false;
        }
        final byte[] buffer = new byte[BUFFER_SIZE];
        int bytesCopied;
        try {
            if (progressListener != null) {
                // available() gives only an estimate of the remaining bytes. Streams that report 0
                // get no progress past the first 0.
                long totalBytes = in.available();
                progressListener.onProgress(0);
                int soFar = 0;
                while ((bytesCopied = in.read(buffer)) != -1) {
                    out.write(buffer, 0, bytesCopied);
                    soFar += bytesCopied;
                    if (totalBytes > 0) {
                        // Reports a percent of the estimate: with totalBytes 2,000,000 and a first
                        // read of 524,288, this gives 100 * 524,288 / 2,000,000 = 26. Progress can
                        // pass 100 when more bytes arrive than available() reported.
                        progressListener.onProgress(100L * soFar / totalBytes);
                    }
                }
            } else {
                while ((bytesCopied = in.read(buffer)) != -1) {
                    out.write(buffer, 0, bytesCopied);
                    // Without a listener, the output is flushed after each chunk.
                    out.flush();
                }
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public interface ProgressListener {
        void onProgress(long progress);
    }

    @Nullable
    private static Uri findImageUri(ContentResolver resolver, String path) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return null;
        }
        File file = new File(path);
        // A readable existing file is enough to count the path as taken, without querying
        // MediaStore.
        if (file.canRead() && file.exists()) {
            Log.v(TAG, "query: path: $path exists");
            return Uri.fromFile(file);
        }
        Uri result = null;
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projections = new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};
        // Looks for an image row whose DATA column equals the path; only the first row is used,
        // and its id builds the content Uri.
        Cursor c = resolver.query(uri, projections, MediaStore.Images.Media.DATA + "== ?", new String[]{path}, null);
        if (c != null) {
            if (c.moveToNext()) {
                int id = c.getColumnIndexOrThrow(BaseColumns._ID);
                result = ContentUris.withAppendedId(uri, c.getLong(id));
                Log.v(TAG, "query: path: $path exists uri: $existsUri");
            }
            c.close();
        }
        return result;
    }

    /**
     * Returns true only when the copy's byte count equals the source length and the source is then
     * deleted; it returns false when the target has no parent, the directory can't be made, the
     * sizes differ or an IOException occurs.
     */
    public static boolean saveToMediaStore(Context context, String oldFilePath, String newFilePath) {
        ContentValues values = new ContentValues();
        File originalFile = new File(oldFilePath);
        File newFile = new File(newFilePath);

        String parent = newFile.getParent();
        if (parent == null) {
            return false;
        }
        String displayName = newFile.getName();
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, TimeUtils.currentTime());
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, displayName);
        FileInputStream inputStream = null;
        OutputStream outputStream = null;
        ContentResolver resolver = context.getContentResolver();
        Uri insertUri = null;
        Uri collection;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // The shared-storage prefix is stripped to make a relative path:
            // /storage/emulated/0/Pictures/Restored becomes Pictures/Restored.
            String relativePath = parent.replace("/storage/emulated/0/", "");
            Log.d(TAG, "relative path: " + relativePath);
            values.put(MediaStore.Files.FileColumns.RELATIVE_PATH, relativePath);
            // IS_PENDING 1 keeps the new entry hidden from other apps until it is reset to 0 after
            // the copy.
            values.put(MediaStore.Files.FileColumns.IS_PENDING, 1);

            collection = MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
        } else {
            File directory = new File(parent);
            if (directory.exists() || directory.mkdirs()) {
                File file = new File(directory, displayName);
                String nameNoExtension = FilesKt.getNameWithoutExtension(file);
                String ext = FilesKt.getExtension(file);
                Uri existsUri = findImageUri(resolver, file.getAbsolutePath());
                int i = 1;
                // Numbers the name until neither a file nor a row holds it: if photo.jpg is taken,
                // photo(1).jpg is tried, then photo(2).jpg, and so on.
                while (existsUri != null) {
                    String newName = nameNoExtension + "(" + i + ")" + "." + ext;
                    file = new File(directory, newName);
                    existsUri = findImageUri(resolver, file.getAbsolutePath());
                    i++;
                }
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
                values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
            } else {
                Log.e(TAG, "save: error: can't create Pictures directory");
                return false;
            }
            collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        }
        try {
            // A failed insert is only logged; insertUri stays null, and the copy falls back to
            // writing newFile directly.
            insertUri = resolver.insert(collection, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (insertUri == null) {
                outputStream = new FileOutputStream(newFile);
            } else {
                outputStream = resolver.openOutputStream(insertUri);
            }
            inputStream = new FileInputStream(originalFile);
            final long bytesCopied = ByteStreamsKt.copyTo(inputStream, outputStream, 8192);
            values.clear();
            // On Android 10 and later with a row, clearing IS_PENDING publishes it; otherwise the
            // size is recorded and a media scan of newFile is requested.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && insertUri != null) {
                values.put(MediaStore.Files.FileColumns.IS_PENDING, 0);
            } else {
                values.put(MediaStore.MediaColumns.SIZE, originalFile.length());
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(newFile));
                context.sendBroadcast(mediaScanIntent);
            }
            if (insertUri != null) {
                // Without a row there is nothing to update, so the values put above are applied
                // only when insertUri exists.
                resolver.update(insertUri, values, null, null);
            }
            //对比源文件图片
            Log.e(TAG, "bytesCopied: " + bytesCopied + ", oringalFile: " + originalFile.length());
            // The source is deleted only after a full-length copy, so a short copy keeps it.
            if (bytesCopied == originalFile.length()) {
                return originalFile.delete();
            }
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            // A failed copy leaves no half-written entry behind.
            if (insertUri != null) {
                resolver.delete(insertUri, null, null);
            }
        } finally {
            CloseUtils.closeQuietly(outputStream);
            CloseUtils.closeQuietly(inputStream);
        }
        return false;
    }
}
