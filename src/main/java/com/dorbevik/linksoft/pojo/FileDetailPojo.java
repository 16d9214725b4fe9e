/*
 * Holds one torrent file entry as a name and a length, filled through its setters.
 */
package com.dorbevik.linksoft.pojo;

/**
 * One file inside a magnet's torrent, as the hash-info service lists it.
 */
public class FileDetailPojo {

    private String name;
    private long length;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getLength() {
        return length;
    }

    public void setLength(long length) {
        this.length = length;
    }
}
