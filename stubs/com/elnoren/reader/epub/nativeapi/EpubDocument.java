// Stand-in for com.elnoren.reader.epub.nativeapi.EpubDocument, the Java side of the reader's native
// epub engine, whose library is not available here. Every native step answers failure (-1) and
// no document opens, so callers take their "can't open" path.
package com.elnoren.reader.epub.nativeapi;

import android.graphics.Bitmap;

public class EpubDocument {

    public static final int ERROR = -1;

    private static EpubDocument instance;

    private reader.pages.EventListener eventListener;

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

    /**
     * The number of chapter files of the open document.
     */
    public int nativeGetChapterCount() {
        return ERROR;
    }

    /**
     * The table of contents of the open document, or null.
     */
    public Catalog[] nativeGetCatalogs() {
        return null;
    }

    /**
     * Lays out a chapter with the current settings; its page count.
     */
    public int nativeLayoutChapter(int chapterIndex) {
        return ERROR;
    }

    /**
     * Draws a page of a laid-out chapter into bitmap and fills where its text starts and where
     * the next page starts.
     */
    public int nativeDrawPage(int chapterIndex, int pageIndex, Bitmap bitmap, Bookmark start, Bookmark end) {
        return ERROR;
    }

    /**
     * The page (from 1) of its chapter that a place falls on.
     */
    public int nativeGetPageNumber(int fileId, int contentId, int offset) {
        return ERROR;
    }

    /**
     * The rectangles (left, top, right, bottom, ...) the text between two places covers on a
     * page, or null.
     */
    public float[] nativeGetMarkRects(int chapterIndex, int pageIndex, int fileId, int contentId, int offset,
                                      int fileId2, int contentId2, int offset2) {
        return null;
    }

    /**
     * The text of a drawn page, or null.
     */
    public String nativeGetPageText(int chapterIndex, int pageIndex) {
        return null;
    }

    /**
     * The listener of the document's events (download progress and layout state); this
     * stand-in never has events to send.
     */
    public void setOnEventListener(reader.pages.EventListener listener) {
        this.eventListener = listener;
    }

    /**
     * Closes the open document; true when none is open any more.
     */
    public boolean closeDocument() {
        return true;
    }
}
