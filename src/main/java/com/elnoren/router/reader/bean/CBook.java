/*
 * Holds the metadata and local file locations of one book and lets it travel between Android
 * components as a Parcel. The Parcel constructor reads the fields in exactly the order
 * writeToParcel writes them. CREATOR hands that constructor to the framework when a CBook is
 * unparcelled. calcId derives an identifier from the book file at path, reading at most
 * ID_CALC_FETCH_LENGTH bytes, but it leaves storing that identifier in id to the caller. The other
 * public fields are also reached through plain getters and setters that neither validate nor
 * convert.
 */
package com.elnoren.router.reader.bean;

import android.os.Parcel;
import android.os.Parcelable;

import hash.util.FileHash;

import java.io.File;

/**
 * 书籍
 */

public class CBook implements Parcelable {

    /**
     * 计算ID时，设置最多计算fetchLength个字节。
     * 局限性：比如前4M全是信息页，后面才是实际内容，显然不合适
     */
    public static final int ID_CALC_FETCH_LENGTH = 1024 * 1024 * 4;

    /**
     * calcId does not fill this in; a caller that wants the file-derived identifier must assign
     * the returned value here, for example through setId.
     */
    public String    id;
    /**
     * Written with writeParcelable, so the Parcel also records its class, and read back with the
     * BookFormat class loader.
     */
    public BookFormat format;
    public String    title;
    public String    path;
    public String    unzipPath;
    public String    ssid;
    public String    dxid;
    public String    coverUrl;
    public String    coverPath;
    public String    isbn;
    public String    author;
    public String    publisher;
    public String    publishDate;
    public String    classification;
    public String    description;
    public String    pageUrl;
    public String    downloadUrl;
    /**
     * The only long field; it is parcelled with writeLong/readLong, so its slot must stay between
     * downloadUrl and bookMark on both sides.
     */
    public long      size;
    public String    bookMark;
    /**
     * Parcelled as a single byte: 1 for true, 0 for false.
     */
    public boolean   deleteAfterRead;
    public int       readFrom; // 来源渠道
    public int       source;
    public String    analysisExt;
    public int       bookSource;
    public String    extras;     // 预留字段信息

    /**
     * Leaves every field at its Java default (null, 0 or false) for callers that fill the book
     * through setters.
     */
    public CBook() {
    }

    /**
     * Rebuilds a book from a Parcel. Each read must mirror the matching write in writeToParcel,
     * because a Parcel has no field names and one missing or reordered read shifts every later
     * value.
     */
    public CBook(Parcel in) {
        id = in.readString();
        format = in.readParcelable(BookFormat.class.getClassLoader());
        title = in.readString();
        path = in.readString();
        unzipPath = in.readString();
        ssid = in.readString();
        dxid = in.readString();
        coverUrl = in.readString();
        coverPath = in.readString();
        isbn = in.readString();
        author = in.readString();
        publisher = in.readString();
        publishDate = in.readString();
        classification = in.readString();
        description = in.readString();
        pageUrl = in.readString();
        downloadUrl = in.readString();
        size = in.readLong();
        bookMark = in.readString();
        // Only the byte 1 counts as true; any other value read here gives false.
        deleteAfterRead = in.readByte() == 1;
        readFrom = in.readInt();
        source = in.readInt();
        analysisExt = in.readString();
        bookSource = in.readInt();
        extras = in.readString();
    }

    /**
     * Passes the file at path and the cap of 4 × 1024 × 1024 = 4,194,304 bytes to FileHash. The
     * result is only returned and id is left unchanged.
     */
    public String calcId() {
        return FileHash.compute(new File(path), ID_CALC_FETCH_LENGTH);
    }

    public String getAnalysisExt() {
        return analysisExt;
    }

    public String getAuthor() {
        return author;
    }

    public String getBookMark() {
        return bookMark;
    }

    public int getBookSource() {
        return bookSource;
    }

    public String getClassification() {
        return classification;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getDescription() {
        return description;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getDxid() {
        return dxid;
    }

    /**
     * 预留字段信息，不做解析，由业务方自定义做解析
     */
    public String getExtras() {
        return extras;
    }

    public BookFormat getFormat() {
        return format;
    }

    public String getId() {
        return id;
    }

    public String getIsbn() {
        return isbn;
    }

    public String getPageUrl() {
        return pageUrl;
    }

    public String getPath() {
        return path;
    }

    public String getPublishDate() {
        return publishDate;
    }

    public String getPublisher() {
        return publisher;
    }

    public int getReadFrom() {
        return readFrom;
    }

    public long getSize() {
        return size;
    }

    public int getSource() {
        return source;
    }

    public String getSsid() {
        return ssid;
    }

    public String getTitle() {
        return title;
    }

    public String getUnzipPath() {
        return unzipPath;
    }

    public boolean isDeleteAfterRead() {
        return deleteAfterRead;
    }

    public void setAnalysisExt(String analysisExt) {
        this.analysisExt = analysisExt;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setBookMark(String bookMark) {
        this.bookMark = bookMark;
    }

    public void setBookSource(int bookSource) {
        this.bookSource = bookSource;
    }

    public void setClassification(String classification) {
        this.classification = classification;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setDeleteAfterRead(boolean deleteAfterRead) {
        this.deleteAfterRead = deleteAfterRead;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setDxid(String dxid) {
        this.dxid = dxid;
    }

    public void setExtras(String extras) {
        this.extras = extras;
    }

    public void setFormat(BookFormat format) {
        this.format = format;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsbn(String isbn) {
        this.isbn = isbn;
    }

    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setPublishDate(String publishDate) {
        this.publishDate = publishDate;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public void setReadFrom(int readFrom) {
        this.readFrom = readFrom;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUnzipPath(String unzipPath) {
        this.unzipPath = unzipPath;
    }

    /**
     * Returns 0 because no field written by writeToParcel is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        // The flags received here are passed on to the nested format.
        dest.writeParcelable(format, flags);
        dest.writeString(title);
        dest.writeString(path);
        dest.writeString(unzipPath);
        dest.writeString(ssid);
        dest.writeString(dxid);
        dest.writeString(coverUrl);
        dest.writeString(coverPath);
        dest.writeString(isbn);
        dest.writeString(author);
        dest.writeString(publisher);
        dest.writeString(publishDate);
        dest.writeString(classification);
        dest.writeString(description);
        dest.writeString(pageUrl);
        dest.writeString(downloadUrl);
        dest.writeLong(size);
        dest.writeString(bookMark);
        dest.writeByte((byte) (deleteAfterRead ? 1 : 0));
        dest.writeInt(readFrom);
        dest.writeInt(source);
        dest.writeString(analysisExt);
        dest.writeInt(bookSource);
        dest.writeString(extras);
    }

    /**
     * Required by the Android Parcelable contract; the framework looks it up by this exact name to
     * recreate books from a Parcel.
     */
    public static final Creator<CBook> CREATOR = new Creator<CBook>() {
        @Override
        public CBook createFromParcel(Parcel in) {
            return new CBook(in);
        }

        @Override
        public CBook[] newArray(int size) {
            // Only allocates an array of the requested length with null slots, which the framework
            // then fills.
            return new CBook[size];
        }
    };

}
