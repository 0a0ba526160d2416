package com.zalravo.blackbox.util2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Test;

/** Loop cleanup of the temp directory: the oldest files go first, until the folder is under the limit. */
public class FileUtilsTest {

    private static File write(File dir, String name, int bytes, long modified) throws IOException {
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[bytes]);
        }
        assertTrue(f.setLastModified(modified));
        return f;
    }

    @Test
    public void trimDirectoryDeletesOldestUntilBelowLimit() throws IOException {
        File dir = Files.createTempDirectory("trim").toFile();
        File oldest = write(dir, "c.mp4", 100, 1_000_000L);
        File middle = write(dir, "a.mp4", 100, 2_000_000L);
        File newest = write(dir, "b.mp4", 100, 3_000_000L);

        FileUtils.trimDirectory(dir.getPath(), 250);

        assertFalse(oldest.exists());
        assertTrue(middle.exists());
        assertTrue(newest.exists());
        assertEquals(200, FileUtils.getDirectorySize(dir.getPath()));

        FileUtils.trimDirectory(dir.getPath(), 1000);
        assertTrue(middle.exists());
    }
}
