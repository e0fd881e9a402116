package com.elnoren.router.reader.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A book read online: the answer of the path server for a book protocol, handed to the pdz
 * reader as the "cBookonline" extra.
 */
public class CBookOnline implements Parcelable {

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
    public String serverAuth;
    public String ssRand;
    public String userAccount;
    public String ssct;
    public String certFilePath;
    public String pageInfo;
    public int pageType;
    public String extraUserName;

    public CBookOnline() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    public CBookOnline(Parcel in) {
        bookName = in.readString();
        author = in.readString();
        ssId = in.readString();
        publisher = in.readString();
        publishDate = in.readString();
        startPage = in.readInt();
        pages = in.readInt();
        mediaType = in.readString();
        bookAuth = in.readString();
        bookUrl = in.readString();
        serverAuth = in.readString();
        ssRand = in.readString();
        userAccount = in.readString();
        ssct = in.readString();
        certFilePath = in.readString();
        pageInfo = in.readString();
        pageType = in.readInt();
        extraUserName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(bookName);
        dest.writeString(author);
        dest.writeString(ssId);
        dest.writeString(publisher);
        dest.writeString(publishDate);
        dest.writeInt(startPage);
        dest.writeInt(pages);
        dest.writeString(mediaType);
        dest.writeString(bookAuth);
        dest.writeString(bookUrl);
        dest.writeString(serverAuth);
        dest.writeString(ssRand);
        dest.writeString(userAccount);
        dest.writeString(ssct);
        dest.writeString(certFilePath);
        dest.writeString(pageInfo);
        dest.writeInt(pageType);
        dest.writeString(extraUserName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CBookOnline> CREATOR = new Creator<CBookOnline>() {
        @Override
        public CBookOnline createFromParcel(Parcel in) {
            return new CBookOnline(in);
        }

        @Override
        public CBookOnline[] newArray(int size) {
            return new CBookOnline[size];
        }
    };

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getSsId() {
        return ssId;
    }

    public void setSsId(String ssId) {
        this.ssId = ssId;
    }

    public String getPublisher() {
        return publisher;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public String getPublishDate() {
        return publishDate;
    }

    public void setPublishDate(String publishDate) {
        this.publishDate = publishDate;
    }

    public int getStartPage() {
        return startPage;
    }

    public void setStartPage(int startPage) {
        this.startPage = startPage;
    }

    public int getPages() {
        return pages;
    }

    public void setPages(int pages) {
        this.pages = pages;
    }

    public String getMediaType() {
        return mediaType;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public String getBookAuth() {
        return bookAuth;
    }

    public void setBookAuth(String bookAuth) {
        this.bookAuth = bookAuth;
    }

    public String getBookUrl() {
        return bookUrl;
    }

    public void setBookUrl(String bookUrl) {
        this.bookUrl = bookUrl;
    }

    public String getServerAuth() {
        return serverAuth;
    }

    public void setServerAuth(String serverAuth) {
        this.serverAuth = serverAuth;
    }

    public String getSsRand() {
        return ssRand;
    }

    public void setSsRand(String ssRand) {
        this.ssRand = ssRand;
    }

    public String getUserAccount() {
        return userAccount;
    }

    public void setUserAccount(String userAccount) {
        this.userAccount = userAccount;
    }

    public String getSsct() {
        return ssct;
    }

    public void setSsct(String ssct) {
        this.ssct = ssct;
    }

    public String getCertFilePath() {
        return certFilePath;
    }

    public void setCertFilePath(String certFilePath) {
        this.certFilePath = certFilePath;
    }

    public String getPageInfo() {
        return pageInfo;
    }

    public void setPageInfo(String pageInfo) {
        this.pageInfo = pageInfo;
    }

    public int getPageType() {
        return pageType;
    }

    public void setPageType(int pageType) {
        this.pageType = pageType;
    }

    public String getExtraUserName() {
        return extraUserName;
    }

    public void setExtraUserName(String extraUserName) {
        this.extraUserName = extraUserName;
    }
}
