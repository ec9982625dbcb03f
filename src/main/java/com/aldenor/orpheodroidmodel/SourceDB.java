/*
 * Value object pairing a source uri with the path of its saved file, as the file persistence
 * returns it.
 */
package com.aldenor.orpheodroidmodel;

/**
 * A downloaded source: its uri and the file it is saved in.
 */
public class SourceDB {

    private final String uri;
    private final String filePath;

    public SourceDB(String uri, String filePath) {
        this.uri = uri;
        this.filePath = filePath;
    }

    public String getUri() {
        return uri;
    }

    public String getFilePath() {
        return filePath;
    }
}
