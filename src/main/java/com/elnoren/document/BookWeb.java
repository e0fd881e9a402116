/*
 * Carries one web-sourced book's details and passes them between Android components as a
 * Parcelable. writeToParcel writes four strings, two ints and six strings in a fixed order, and
 * the Parcel constructor, reached through CREATOR, reads them back in that same order. Adding or
 * moving a field means changing both methods together, or values land in the wrong fields.
 */
package com.elnoren.document;

import android.os.Parcel;
import android.os.Parcelable;

public class BookWeb implements Parcelable {
	public String bookName;
	public String author;
	public String publisher;
	public String publishdate;
	public String remoteUrl;
	public String coverUrl;
	public String type;
	public String uniqueID;
	public String message;
	public int pageNum;
	/**
	 * Starts at -1 unless set; both the Parcel constructor and writeToParcel carry it through
	 * parceling.
	 */
	public int specifyPage = -1; // 指定阅读页码
	public String referenceUrl;

	
	/**
	 * Android uses CREATOR to rebuild instances and arrays from a Parcel; each instance is read
	 * through the Parcel constructor.
	 */
	public static final Parcelable.Creator<BookWeb> CREATOR = new Creator<BookWeb>() {
		public BookWeb createFromParcel(Parcel in) {
			return new BookWeb(in);
		}

		public BookWeb[] newArray(int size) {
			return new BookWeb[size];
		}
	};
	public BookWeb() {
		super();
	}

	/**
	 * Reads must mirror writeToParcel exactly, because strings and ints share one sequential
	 * stream. Reading pageNum before publishdate, for example, would shift every later value.
	 */
	public BookWeb(Parcel source) {
		bookName = source.readString();
		author = source.readString();
		publisher = source.readString();
		publishdate = source.readString();
		pageNum = source.readInt();
		specifyPage = source.readInt();
		remoteUrl = source.readString();
		coverUrl = source.readString();
		type = source.readString();
		uniqueID = source.readString();
		message = source.readString();
		referenceUrl =source.readString();
	}
	
	/**
	 * Returning 0 declares that the parcel contains no file descriptors.
	 */
	public int describeContents() {
		return 0;
	}

	public String getAuthor() {
		return author;
	}

	public String getBookName() {
		return bookName;
	}

	public String getCoverUrl() {
		return coverUrl;
	}

	public String getMessage() {
		return message;
	}
	public int getPageNum() {
		return pageNum;
	}
	public String getPublishdate() {
		return publishdate;
	}

	public String getPublisher() {
		return publisher;
	}
	public String getReferenceUrl() {
		return referenceUrl;
	}
	
	public String getRemoteUrl() {
		return remoteUrl;
	}
	
	public int getSpecifyPage() {
		return specifyPage;
	}
	public String getType() {
		return type;
	}

	public String getUniqueID() {
		return uniqueID;
	}

	public void setAuthor(String author) {
		this.author = author;
	}
	public void setBookName(String bookName) {
		this.bookName = bookName;
	}
	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public void setPageNum(int pageNum) {
		this.pageNum = pageNum;
	}

	public void setPublishdate(String publishdate) {
		this.publishdate = publishdate;
	}
	
	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}
	
	public void setReferenceUrl(String referenceUrl) {
		this.referenceUrl = referenceUrl;
	}
	
	public void setRemoteUrl(String remoteUrl) {
		this.remoteUrl = remoteUrl;
	}
	public void setSpecifyPage(int specifyPage) {
		this.specifyPage = specifyPage;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setUniqueID(String uniqueID) {
		this.uniqueID = uniqueID;
	}

	/**
	 * The write order here defines the parcel layout that the Parcel constructor reads back; the
	 * flag argument is not consulted.
	 */
	public void writeToParcel(Parcel dest, int flag) {
		dest.writeString(bookName);
		dest.writeString(author);
		dest.writeString(publisher);
		dest.writeString(publishdate);
		dest.writeInt(pageNum);
		dest.writeInt(specifyPage);
		dest.writeString(remoteUrl);
		dest.writeString(coverUrl);
		dest.writeString(type);
		dest.writeString(uniqueID);
		dest.writeString(message);
		dest.writeString(referenceUrl);
	}


}
