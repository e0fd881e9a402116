package app.common.reader.core.model;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

import note.shape.AbstractNoteShape;

/**
 * One page of a pdz book, named by its page type (1 cover ... 6 body text ... 8 back cover) and
 * its number within that type, with the rendered image once it is loaded and the note shapes drawn
 * on it.
 */
public class PageInfo {

    private int pageType;
    private int pageNo;
    private Bitmap bitmap;
    private String imagePath;
    private int width;
    private int height;
    private int loadCount;
    private boolean noteDataLoaded;
    private final List<AbstractNoteShape> notes = new ArrayList<>();

    public PageInfo() {
    }

    public PageInfo(int pageType, int pageNo) {
        this.pageType = pageType;
        this.pageNo = pageNo;
    }

    public int getPageType() {
        return pageType;
    }

    public void setPageType(int pageType) {
        this.pageType = pageType;
    }

    public int getPageNo() {
        return pageNo;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * True once the page image is in memory.
     */
    public boolean isLoaded() {
        return bitmap != null && !bitmap.isRecycled();
    }

    public int getLoadCount() {
        return loadCount;
    }

    public void setLoadCount(int loadCount) {
        this.loadCount = loadCount;
    }

    /**
     * True while the page's notes were never fetched.
     */
    public boolean needLoadNotes() {
        return !noteDataLoaded;
    }

    public boolean isNoteDataLoaded() {
        return noteDataLoaded;
    }

    public void setNoteDataLoaded(boolean noteDataLoaded) {
        this.noteDataLoaded = noteDataLoaded;
    }

    public List<AbstractNoteShape> getNotes() {
        return notes;
    }

    /**
     * Drops the page's note shapes; they are fetched again the next time the page needs them.
     */
    public void clearNotes() {
        notes.clear();
        noteDataLoaded = false;
    }

    /**
     * Frees the page image, so the page loads again when it is shown.
     */
    public void recycle() {
        Bitmap old = bitmap;
        bitmap = null;
        if (old != null && !old.isRecycled()) {
            old.recycle();
        }
    }

    public boolean isSamePage(int pageType, int pageNo) {
        return this.pageType == pageType && this.pageNo == pageNo;
    }
}
