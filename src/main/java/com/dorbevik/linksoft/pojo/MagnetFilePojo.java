/*
 * Holds a torrent's summary and its file list, filled through plain setters and read back through
 * getters.
 */
package com.dorbevik.linksoft.pojo;

import java.util.List;

/**
 * A magnet's torrent as the hash-info service answers it: name, extension, total length, files.
 */
public class MagnetFilePojo {

    private String name;
    private String extension;
    private long length;
    /**
     * Null until setFiles is called; the list is stored as given.
     */
    private List<FileDetailPojo> files;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public long getLength() {
        return length;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public List<FileDetailPojo> getFiles() {
        return files;
    }

    public void setFiles(List<FileDetailPojo> files) {
        this.files = files;
    }
}
