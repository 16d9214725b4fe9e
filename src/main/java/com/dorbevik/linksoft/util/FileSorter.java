package com.dorbevik.linksoft.util;

import java.io.File;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * 1 modified newest first, 2 modified oldest first, 3 size largest first, 4 size smallest first,
 * 5 name A to Z, 6 name Z to A, 7 random (each file draws one random key, so the order is
 * consistent within one sort).
 */
public class FileSorter implements Comparator<File> {

    private final int type;
    private final Map<File, Integer> randomKeys = new HashMap<>();
    private final Random random = new Random();

    public FileSorter(int type) {
        this.type = type;
    }

    @Override
    public int compare(File a, File b) {
        switch (type) {
            case 1:
                return Long.compare(b.lastModified(), a.lastModified());
            case 2:
                return Long.compare(a.lastModified(), b.lastModified());
            case 3:
                return Long.compare(b.length(), a.length());
            case 4:
                return Long.compare(a.length(), b.length());
            case 5:
                return a.getName().compareToIgnoreCase(b.getName());
            case 6:
                return b.getName().compareToIgnoreCase(a.getName());
            case 7:
                return Integer.compare(randomKey(a), randomKey(b));
            default:
                return 0;
        }
    }

    private int randomKey(File file) {
        Integer key = randomKeys.get(file);
        if (key == null) {
            key = random.nextInt();
            randomKeys.put(file, key);
        }
        return key;
    }
}
