// Stand-in for com.elnoren.reader.epub.nativeapi.EpubDocument, the Java side of the reader's native
// epub engine, whose library is not available here. Every native step answers failure (-1) and
// no document opens, so callers take their "can't open" path.
package com.elnoren.reader.epub.nativeapi;

public class EpubDocument {

    public static final int ERROR = -1;

    private static EpubDocument instance;

    public static synchronized EpubDocument get() {
        if (instance == null) {
            instance = new EpubDocument();
        }
        return instance;
    }

    public int nativeSetCacheDir(String cacheDir) {
        return ERROR;
    }

    public int nativeSetFontResource(String[] fontPaths) {
        return ERROR;
    }

    public int nativeLayout(int width, int height, int left, int top, int right, int bottom, float density) {
        return ERROR;
    }

    public int nativeSetBackgroundColor(int color) {
        return ERROR;
    }

    public int nativeSetTextLevel(int level) {
        return ERROR;
    }

    public EpubInfo nativeOpenDocument(String path) {
        return null;
    }

    public void closeDocument() {
    }
}
