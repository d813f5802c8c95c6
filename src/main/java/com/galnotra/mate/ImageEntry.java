/*
 * Pairs an image's bucket name with its file path; only the path can be read back.
 */
package com.galnotra.mate;

public class ImageEntry {

    private String bucket;
    private String path;

    public ImageEntry(String bucket, String path) {
        this.bucket = bucket;
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
