/*
 * Toggles a file between plain and locked in place. setLocked reads the current state from the
 * trailing marker, then either masks the head and appends the marker or truncates the marker and
 * unmasks the head. Because XOR with the same mask undoes itself, one routine does both. Every
 * public entry point is synchronized on the singleton, so two changes to the same file do not
 * interleave within this class.
 */
package com.dorbevik.linksoft.util;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.List;

/**
 * Locks a video file in place: the first bytes are XORed with a mask and a marker trailer is
 * appended. A file is locked iff it ends with the marker.
 */
public class FileEnDecryptManager {

    /**
     * At most this many leading bytes are masked.
     */
    private static final int HEAD_SIZE = 1024;
    private static final byte MASK = (byte) 0x5A;
    /**
     * The trailer appended to a locked file, 16 bytes long.
     */
    private static final byte[] MARKER = "LINKSOFT-LOCKED!".getBytes();

    private static FileEnDecryptManager instance;

    private FileEnDecryptManager() {
    }

    public static synchronized FileEnDecryptManager getInstance() {
        if (instance == null) {
            instance = new FileEnDecryptManager();
        }
        return instance;
    }

    // Lock the file if it is not locked yet; true when locked afterwards.
    public synchronized boolean initLock(String path) {
        // A file that is already locked is left unchanged and still gives true.
        return setLocked(path, true);
    }

    public synchronized void lockAll(List<File> files) {
        if (files == null) {
            return;
        }
        for (File f : files) {
            // Per-file results are ignored, so one failure does not stop the rest.
            setLocked(f.getPath(), true);
        }
    }

    public synchronized void openLockAll(List<File> files) {
        if (files == null) {
            return;
        }
        for (File f : files) {
            setLocked(f.getPath(), false);
        }
    }

    // Unlock for good; true when plain afterwards.
    public synchronized boolean canOpenLockSuccess(String path) {
        return setLocked(path, false);
    }

    // Repair-reset: bring the file back to its plain bytes.
    public synchronized boolean cleanLock(String path) {
        return setLocked(path, false);
    }

    // Bring the file into the wanted state; false if missing or on error.
    private boolean setLocked(String path, boolean lock) {
        // A null path, a missing file or a directory gives false without opening anything.
        if (path == null || !new File(path).isFile()) {
            return false;
        }
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(path, "rw");
            // The state comes only from the trailer, so a plain file that happens to end with the
            // marker counts as locked.
            boolean locked = isLocked(raf);
            if (lock && !locked) {
                long len = raf.length();
                // Masks using the length before the marker is added, so the marker itself is never
                // XORed.
                xorHead(raf, len);
                raf.seek(len);
                raf.write(MARKER);
            } else if (!lock && locked) {
                // A 500-byte file locked to 516 bytes unlocks to length 500. It is truncated
                // first, then its first 500 bytes are unmasked.
                long len = raf.length() - MARKER.length;
                raf.setLength(len);
                xorHead(raf, len);
            }
            // Also true when the file was already in the wanted state.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private boolean isLocked(RandomAccessFile raf) throws IOException {
        long len = raf.length();
        // A file shorter than the marker can never be locked.
        if (len < MARKER.length) {
            return false;
        }
        byte[] tail = new byte[MARKER.length];
        raf.seek(len - MARKER.length);
        raf.readFully(tail);
        return Arrays.equals(tail, MARKER);
    }

    // XOR the first up-to-HEAD_SIZE bytes of a file of the given length.
    private void xorHead(RandomAccessFile raf, long len) throws IOException {
        // A 500-byte file masks all 500 bytes; a 5000-byte file masks only the first 1024.
        byte[] head = new byte[(int) Math.min(HEAD_SIZE, len)];
        raf.seek(0);
        raf.readFully(head);
        for (int i = 0; i < head.length; i++) {
            head[i] ^= MASK;
        }
        raf.seek(0);
        raf.write(head);
    }
}
