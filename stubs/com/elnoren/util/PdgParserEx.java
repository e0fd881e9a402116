// Stand-in for com.elnoren.util.PdgParserEx, the Java side of the native pdg/pdz book parser,
// whose library is not available here. No book file can be read: there is no certificate and no
// metadata, and no file is written, so callers take their "can't read this book" path.
package com.elnoren.util;

public class PdgParserEx {

    public static final int ERROR = -1;

    /**
     * The certificate XML of the book file, or null when there is none.
     */
    public String getCert(String bookFilePath, String type, String gid) {
        return null;
    }

    /**
     * Writes the decrypted book to outputPath; answers ERROR as nothing can be decrypted here.
     */
    public int getOutputFile(String bookFilePath, String outputPath, String bookKey) {
        return ERROR;
    }

    /**
     * The metadata XML of the opened book, or null when there is none.
     */
    public String getMetaData() {
        return null;
    }

    /**
     * The metadata XML of the book file at path, or null when there is none.
     */
    public String getMetaDataEx(String path) {
        return null;
    }
}
