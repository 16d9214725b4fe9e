/*
 * Lists the file suffixes the local scan treats as video or music.
 */
package com.dorbevik.linksoft.util;

import java.util.Arrays;
import java.util.List;

/**
 * File suffixes the local scan knows, lower case with the dot.
 */
public class Const {

    /**
     * Arrays.asList gives a fixed-size list, so add or remove throws
     * UnsupportedOperationException.
     */
    public static final List<String> VIDEO_FORMAT_LIST = Arrays.asList(".mp4", ".mkv", ".avi", ".rmvb",
            ".rm", ".wmv", ".flv", ".mov", ".3gp", ".m4v", ".mpg", ".mpeg", ".ts", ".webm", ".vob");

    public static final List<String> MUSIC_FORMAT_LIST = Arrays.asList(".mp3", ".wav", ".flac", ".aac",
            ".m4a", ".ogg", ".wma", ".ape", ".amr");
}
