package com.elnoren.reader.pdz.bean;

/**
 * The pdz book being read: where its file is, what it is and where it was opened from.
 */
public class Book {

    private String uniqueId;
    private String bookPath;
    private String title;
    private int bookType;
    private String ssId;
    private int readFrom;
    private int source;
    private String analysisExt;

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public String getBookPath() {
        return bookPath;
    }

    public void setBookPath(String bookPath) {
        this.bookPath = bookPath;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getBookType() {
        return bookType;
    }

    public void setBookType(int bookType) {
        this.bookType = bookType;
    }

    public String getSsId() {
        return ssId;
    }

    public void setSsId(String ssId) {
        this.ssId = ssId;
    }

    public int getReadFrom() {
        return readFrom;
    }

    public void setReadFrom(int readFrom) {
        this.readFrom = readFrom;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public String getAnalysisExt() {
        return analysisExt;
    }

    public void setAnalysisExt(String analysisExt) {
        this.analysisExt = analysisExt;
    }
}
