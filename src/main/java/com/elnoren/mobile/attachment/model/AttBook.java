package com.elnoren.mobile.attachment.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Attachment card of a book from the reader: title, author, cover and the links to open or download it.
 * bookType tells the kind of book (4, 5 and 6 cannot be forwarded).
 */
public class AttBook implements Parcelable {

    private String bookTitle;
    private String bookAuthor;
    private String bookCoverUrl;
    private String bookContent;
    private String bookUrl;
    private String bookDetailUrl;
    private String bookDownUrl;
    private String bookDXId;
    private String bookSSId;
    private String bookISBN;
    private String bookPublishDate;
    private String bookPublisher;
    private String bookSubject;
    private int bookType;
    private String bookChapter;
    private String bookExtract;
    private String bookMark;

    public AttBook() {
    }

    public String getBookTitle() {
        return bookTitle;
    }

    public void setBookTitle(String bookTitle) {
        this.bookTitle = bookTitle;
    }

    public void setBookAuthor(String bookAuthor) {
        this.bookAuthor = bookAuthor;
    }

    public String getBookCoverUrl() {
        return bookCoverUrl;
    }

    public void setBookCoverUrl(String bookCoverUrl) {
        this.bookCoverUrl = bookCoverUrl;
    }

    public String getBookContent() {
        return bookContent;
    }

    public void setBookContent(String bookContent) {
        this.bookContent = bookContent;
    }

    public String getBookUrl() {
        return bookUrl;
    }

    public void setBookUrl(String bookUrl) {
        this.bookUrl = bookUrl;
    }

    public void setBookDetailUrl(String bookDetailUrl) {
        this.bookDetailUrl = bookDetailUrl;
    }

    public void setBookDownUrl(String bookDownUrl) {
        this.bookDownUrl = bookDownUrl;
    }

    public void setBookDXId(String bookDXId) {
        this.bookDXId = bookDXId;
    }

    public String getBookSSId() {
        return bookSSId;
    }

    public void setBookSSId(String bookSSId) {
        this.bookSSId = bookSSId;
    }

    public void setBookISBN(String bookISBN) {
        this.bookISBN = bookISBN;
    }

    public void setBookPublishDate(String bookPublishDate) {
        this.bookPublishDate = bookPublishDate;
    }

    public void setBookPublisher(String bookPublisher) {
        this.bookPublisher = bookPublisher;
    }

    public void setBookSubject(String bookSubject) {
        this.bookSubject = bookSubject;
    }

    public int getBookType() {
        return bookType;
    }

    public void setBookType(int bookType) {
        this.bookType = bookType;
    }

    public void setBookChapter(String bookChapter) {
        this.bookChapter = bookChapter;
    }

    public void setBookExtract(String bookExtract) {
        this.bookExtract = bookExtract;
    }

    public void setBookMark(String bookMark) {
        this.bookMark = bookMark;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.bookTitle);
        dest.writeString(this.bookAuthor);
        dest.writeString(this.bookCoverUrl);
        dest.writeString(this.bookContent);
        dest.writeString(this.bookUrl);
        dest.writeString(this.bookDetailUrl);
        dest.writeString(this.bookDownUrl);
        dest.writeString(this.bookDXId);
        dest.writeString(this.bookSSId);
        dest.writeString(this.bookISBN);
        dest.writeString(this.bookPublishDate);
        dest.writeString(this.bookPublisher);
        dest.writeString(this.bookSubject);
        dest.writeInt(this.bookType);
        dest.writeString(this.bookChapter);
        dest.writeString(this.bookExtract);
        dest.writeString(this.bookMark);
    }

    protected AttBook(Parcel in) {
        this.bookTitle = in.readString();
        this.bookAuthor = in.readString();
        this.bookCoverUrl = in.readString();
        this.bookContent = in.readString();
        this.bookUrl = in.readString();
        this.bookDetailUrl = in.readString();
        this.bookDownUrl = in.readString();
        this.bookDXId = in.readString();
        this.bookSSId = in.readString();
        this.bookISBN = in.readString();
        this.bookPublishDate = in.readString();
        this.bookPublisher = in.readString();
        this.bookSubject = in.readString();
        this.bookType = in.readInt();
        this.bookChapter = in.readString();
        this.bookExtract = in.readString();
        this.bookMark = in.readString();
    }

    public static final Creator<AttBook> CREATOR = new Creator<AttBook>() {
        @Override
        public AttBook createFromParcel(Parcel source) {
            return new AttBook(source);
        }

        @Override
        public AttBook[] newArray(int size) {
            return new AttBook[size];
        }
    };
}
