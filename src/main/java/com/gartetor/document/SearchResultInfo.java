package com.gartetor.document;

/**
 * One scanned book in the scan history: its ISBN, title and cover address.
 */
public class SearchResultInfo implements java.io.Serializable {

    private String isbn;
    private String title;
    private String coverUrl;

    public String getIsbn() {
        return isbn;
    }

    public void setIsbn(String isbn) {
        this.isbn = isbn;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }
}
