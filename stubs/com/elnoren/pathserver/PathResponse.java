// Stand-in for com.elnoren.pathserver.PathResponse of the reader's path-server library, which is
// not served: the answer of the path server for a "book://" protocol, with the members the app
// reads.
package com.elnoren.pathserver;

import java.io.Serializable;

public class PathResponse implements Serializable {

    public int errorCode;
    public String errorMsg;
    public String bookName;
    public String author;
    public String ssId;
    public String publisher;
    public String publishDate;
    public int startPage;
    public int pages;
    public String mediaType;
    public String bookAuth;
    public String bookUrl;
    public String pdzUrl;
    public String serverAuth;
    public String ssRand;
    public String userAccount;
    public String ssct;
    public String certFilePath;
    public String pageInfo;
    public int pageType;

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public String getBookName() {
        return bookName;
    }

    public String getAuthor() {
        return author;
    }

    public String getSSId() {
        return ssId;
    }

    public String getPublisher() {
        return publisher;
    }

    public String getPublishDate() {
        return publishDate;
    }

    public int getStartPage() {
        return startPage;
    }

    public int getPages() {
        return pages;
    }

    public String getMediaType() {
        return mediaType;
    }

    public String getBookAuth() {
        return bookAuth;
    }

    public String getBookUrl() {
        return bookUrl;
    }

    public String getPdzUrl() {
        return pdzUrl;
    }

    public String getServerAuth() {
        return serverAuth;
    }

    public String getSSRand() {
        return ssRand;
    }

    public String getUserAccount() {
        return userAccount;
    }

    public String getSSCT() {
        return ssct;
    }

    public String getCertFilePath() {
        return certFilePath;
    }
}
