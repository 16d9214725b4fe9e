package com.dorbevik.linksoft.util;

/**
 * The image loader the local list holds; thumbnails themselves are loaded with Glide.
 */
public class LoadImage {

    private static LoadImage instance;

    public static synchronized LoadImage getInstance() {
        if (instance == null) {
            instance = new LoadImage();
        }
        return instance;
    }
}
