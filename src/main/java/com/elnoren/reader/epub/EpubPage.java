package com.elnoren.reader.epub;

import android.graphics.Bitmap;

import com.elnoren.reader.epub.nativeapi.Bookmark;

import app.shared.reader.epub.Chapter;

import lib.core.reader.pages.PageInfo;

/**
 * One entry of the epub page list. A FILE entry stands for a chapter (file) that is not laid out
 * yet; a PAGE entry is one page of a laid-out chapter, with its number in the chapter and, once
 * drawn, its image and the places its text starts and ends at. A page whose pageIndex is -1 only
 * shows its chapter name. flag marks the page as bookmarked.
 */
public class EpubPage {

    public enum PageType {
        FILE, PAGE
    }

    private PageType type = PageType.PAGE;
    private int fileId;
    private int pageNumber;
    private PageInfo pageInfo;
    private Bitmap bitmap;
    private boolean flag;
    private Bookmark start;
    private Bookmark end;
    private Chapter chapter;

    /**
     * The chapter the entry belongs to.
     */
    public Chapter getChapter() {
        return chapter;
    }

    public void setChapter(Chapter chapter) {
        this.chapter = chapter;
    }

    public PageType getType() {
        return type;
    }

    public void setType(PageType type) {
        this.type = type;
    }

    public int getFileId() {
        return fileId;
    }

    public void setFileId(int fileId) {
        this.fileId = fileId;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public PageInfo getPageInfo() {
        return pageInfo;
    }

    public void setPageInfo(PageInfo pageInfo) {
        this.pageInfo = pageInfo;
    }

    /**
     * The page's place in its chapter, -1 when it has none.
     */
    public int getPageIndex() {
        return pageInfo == null ? -1 : pageInfo.getPageIndex();
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    /**
     * Where the page's text starts; null before the page is drawn.
     */
    public Bookmark getStart() {
        return start;
    }

    public void setStart(Bookmark start) {
        this.start = start;
    }

    /**
     * Where the next page's text starts; null before the page is drawn.
     */
    public Bookmark getEnd() {
        return end;
    }

    public void setEnd(Bookmark end) {
        this.end = end;
    }
}
