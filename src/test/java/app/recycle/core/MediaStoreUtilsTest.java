/*
 * Robolectric tests for MediaStoreUtils. They cover moving a private file into the shared
 * MediaStore files collection through the content resolver, and the stream-copy helpers that
 * report progress. The shadow resolver returns the output streams registered for the URIs its
 * inserts produce. That lets the test read what was written, see a call that writes nothing, and
 * simulate a disk that fails mid-copy.
 */
package app.recycle.core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.io.*;
import java.nio.file.Files;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class MediaStoreUtilsTest {
    @Test
    public void saveToMediaStoreMovesTheBytes() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Uri files = MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
        ByteArrayOutputStream first = new ByteArrayOutputStream(), second = new ByteArrayOutputStream();
        // The resolver numbers its inserts 1, 2, ...
        shadowOf(app.getContentResolver()).registerOutputStream(Uri.withAppendedPath(files, "1"), first);
        shadowOf(app.getContentResolver()).registerOutputStream(Uri.withAppendedPath(files, "2"), second);
        // The source sits in the app's private files directory, and a successful save deletes it,
        // so the file is moved rather than copied.
        File old = new File(app.getFilesDir(), "a.jpg");
        Files.write(old.toPath(), "photo".getBytes());
        assertTrue(MediaStoreUtils.saveToMediaStore(app, old.getPath(), "/storage/emulated/0/Pictures/a.jpg"));
        assertEquals("photo", first.toString());
        assertFalse(old.exists());
        // No source file: nothing copied.
        assertFalse(MediaStoreUtils.saveToMediaStore(app, old.getPath(), "/storage/emulated/0/Pictures/b.jpg"));
        assertEquals(0, second.size());
        // A write error mid-copy: false, the source kept and the pending entry removed.
        Uri third = Uri.withAppendedPath(files, "3");
        // Every write throws, so the copy fails on its first byte.
        shadowOf(app.getContentResolver()).registerOutputStream(third, new OutputStream() {
            public void write(int b) throws IOException { throw new IOException("disk full"); }
        });
        Files.write(old.toPath(), "photo".getBytes());
        assertFalse(MediaStoreUtils.saveToMediaStore(app, old.getPath(), "/storage/emulated/0/Pictures/c.jpg"));
        assertTrue(old.exists());
        // The resolver's deleted URIs show that the entry created for the failed save was removed.
        assertTrue(shadowOf(app.getContentResolver()).getDeletedUris().contains(third));
    }

    @Test
    public void copyStreamsCopyReportAndClose() {
        boolean[] closed = new boolean[2];
        // close() is overridden to record that copyStreamWithProgress closes both streams itself.
        InputStream in = new ByteArrayInputStream(new byte[1000000]) {
            public void close() { closed[0] = true; }
        };
        ByteArrayOutputStream out = new ByteArrayOutputStream() {
            public void close() { closed[1] = true; }
        };
        List<Long> progress = new ArrayList<>();
        assertTrue(MediaStoreUtils.copyStreamWithProgress(in, out, progress::add));
        // The reports are percentages: 0 first, 100 at the end, and the one step between them that
        // the asserted list shows.
        assertEquals(Arrays.asList(0L, 52L, 100L), progress);
        assertEquals(1000000, out.size());
        assertTrue(closed[0] && closed[1]);
        // A stream that cannot tell its length, as pipes and sockets do.
        progress.clear();
        // available() returning 0 hides the total, so only the initial 0 is reported, yet the copy
        // still succeeds.
        assertTrue(MediaStoreUtils.copyStreamWithProgress(new FilterInputStream(new ByteArrayInputStream(new byte[10])) {
            public int available() { return 0; }
        }, new ByteArrayOutputStream(), progress::add));
        assertEquals(Collections.singletonList(0L), progress);
        ByteArrayOutputStream copy = new ByteArrayOutputStream();
        assertTrue(MediaStoreUtils.copyStream(new ByteArrayInputStream("abc".getBytes()), copy));
        assertEquals("abc", copy.toString());
        // A null input gives false instead of an exception.
        assertFalse(MediaStoreUtils.copyStream(null, copy));
    }
}
