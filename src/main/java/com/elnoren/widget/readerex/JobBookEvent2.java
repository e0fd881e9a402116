package com.elnoren.widget.readerex;

/**
 * Posted on the default EventBus when the reader reports the reading position of a book that may
 * be a course job: the book's ssid, the current page and the book's page count.
 */
public class JobBookEvent2 {

    public JobBook jobBook;

    public JobBookEvent2(JobBook jobBook) {
        this.jobBook = jobBook;
    }

    public JobBook getJobBook() {
        return jobBook;
    }

    /**
     * The reading position: the page number and page type the reader is on, and the page count.
     */
    public static class JobBook {
        public String ssid;
        public int curPageNo;
        public int curPageType;
        public int pages;

        public String getSsid() {
            return ssid;
        }

        public void setSsid(String ssid) {
            this.ssid = ssid;
        }

        public int getCurPageNo() {
            return curPageNo;
        }

        public void setCurPageNo(int curPageNo) {
            this.curPageNo = curPageNo;
        }

        public int getCurPageType() {
            return curPageType;
        }

        public void setCurPageType(int curPageType) {
            this.curPageType = curPageType;
        }

        public int getPages() {
            return pages;
        }

        public void setPages(int pages) {
            this.pages = pages;
        }
    }
}
