/*
 * Checks the file lock on real temporary files: initLock changes a file's bytes in place, and
 * canOpenLockSuccess restores them. The batch calls lockAll and openLockAll are run twice and
 * mixed with single calls, to show that files are neither locked twice nor unlocked twice.
 */
package com.dorbevik.linksoft.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class FileEnDecryptManagerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final FileEnDecryptManager lock = FileEnDecryptManager.getInstance();

    @Test
    public void lockChangesBytesAndUnlockRestoresThem() throws Exception {
        // Sizes 0, 10 and 5000 cover an empty, a short and a longer file. Because even the empty
        // file must differ once locked, locking has to add bytes, not only rewrite the existing
        // ones.
        for (int size : new int[]{0, 10, 5000}) {
            File f = file(size);
            byte[] plain = Files.readAllBytes(f.toPath());
            assertTrue(lock.initLock(f.getPath()));
            assertFalse(Arrays.equals(plain, Files.readAllBytes(f.toPath())));
            assertTrue(lock.canOpenLockSuccess(f.getPath()));
            assertArrayEquals(plain, Files.readAllBytes(f.toPath()));
        }
        // A file that does not exist cannot be locked and reports false.
        assertFalse(lock.initLock(new File(tmp.getRoot(), "gone.mp4").getPath()));
    }

    @Test
    public void lockAllAndOpenLockAllAreSafeToRepeat() throws Exception {
        File a = file(3000);
        File b = file(700);
        byte[] plainA = Files.readAllBytes(a.toPath());
        List<File> both = Arrays.asList(a, b);
        // b is locked first, so lockAll meets one locked file and one plain file.
        lock.initLock(b.getPath());
        lock.lockAll(both);
        byte[] lockedA = Files.readAllBytes(a.toPath());
        byte[] lockedB = Files.readAllBytes(b.toPath());
        // A second lockAll, and an initLock on the already locked a, must leave the bytes
        // unchanged, so locks do not stack.
        lock.lockAll(both);
        lock.initLock(a.getPath());
        assertArrayEquals(lockedA, Files.readAllBytes(a.toPath()));
        assertArrayEquals(lockedB, Files.readAllBytes(b.toPath()));
        lock.openLockAll(both);
        // Unlocking twice must likewise leave a in its plain bytes.
        lock.openLockAll(both);
        // cleanLock on the now-plain a must leave its content as it is.
        lock.cleanLock(a.getPath());
        assertArrayEquals(plainA, Files.readAllBytes(a.toPath()));
        lock.lockAll(both);
        // Whatever cleanLock does to the locked b, openLockAll must still restore a.
        lock.cleanLock(b.getPath());
        lock.openLockAll(both);
        assertArrayEquals(plainA, Files.readAllBytes(a.toPath()));
    }

    private File file(int size) throws Exception {
        byte[] bytes = new byte[size];
        // Seeding Random with the size makes each file's content the same on every run.
        new Random(size).nextBytes(bytes);
        File f = tmp.newFile();
        Files.write(f.toPath(), bytes);
        return f;
    }
}
