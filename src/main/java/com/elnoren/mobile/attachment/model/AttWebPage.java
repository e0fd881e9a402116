/*
 * Describes a web page link attachment: logo, title, URL, optional content, chapter, extract,
 * toolbar and resource type codes, plus a nested SourceConfig. It is passed between Android
 * components as a Parcelable. Fields are written to and read from the parcel in one shared fixed
 * order, and the nested config is stored as a Parcelable of its own.
 */
package com.elnoren.mobile.attachment.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.attachment.bean.SourceConfig;

public class AttWebPage implements Parcelable{

	public String logo;
	public String title;
	public String url;
	public int showContent;
	public String content;
	/**
	 * This default of 2 applies to instances built with the no-argument constructor. One read from
	 * a parcel takes whatever value was written.
	 */
	public int toolbarType=2;
	public SourceConfig sourceConfig;
	public int type=0;
	public String chapter;
	public String extract;
	public int resType = 0;

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getShowContent() {
		return showContent;
	}

	public void setShowContent(int showContent) {
		this.showContent = showContent;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}


	public int getToolbarType() {
		return toolbarType;
	}

	public void setToolbarType(int toolbarType) {
		this.toolbarType = toolbarType;
	}

	public SourceConfig getSourceConfig() {
		return sourceConfig;
	}

	public void setSourceConfig(SourceConfig sourceConfig) {
		this.sourceConfig = sourceConfig;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getChapter() {
		return chapter;
	}

	public void setChapter(String chapter) {
		this.chapter = chapter;
	}

	public String getExtract() {
		return extract;
	}

	public void setExtract(String extract) {
		this.extract = extract;
	}

	public int getResType() {
		return resType;
	}

	public void setResType(int resType) {
		this.resType = resType;
	}

	public AttWebPage() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order here is not the order of the field declarations, since content comes before
		// url. The Parcel constructor mirrors this sequence, and the two must be changed together.
		dest.writeString(this.logo);
		dest.writeString(this.title);
		dest.writeString(this.content);
		dest.writeString(this.url);
		dest.writeInt(this.showContent);
		dest.writeInt(this.toolbarType);
		// writeParcelable records the class name before the object's own data and also accepts
		// null. This lets a missing sourceConfig round-trip as null.
		dest.writeParcelable(this.sourceConfig, flags);
		dest.writeString(this.chapter);
		dest.writeString(this.extract);
		dest.writeInt(this.resType);
	}

	public AttWebPage(Parcel in) {
		this.logo = in.readString();
		this.title = in.readString();
		this.content = in.readString();
		this.url = in.readString();
		this.showContent = in.readInt();
		this.toolbarType = in.readInt();
		// SourceConfig's class loader is passed so that the class name stored by writeParcelable
		// can be resolved when the object is rebuilt.
		this.sourceConfig = in.readParcelable(SourceConfig.class.getClassLoader());
		this.chapter = in.readString();
		this.extract = in.readString();
		this.resType = in.readInt();
	}

	public static final Parcelable.Creator<AttWebPage> CREATOR = new Parcelable.Creator<AttWebPage>() {
		@Override
		public AttWebPage createFromParcel(Parcel source) {
			return new AttWebPage(source);
		}

		@Override
		public AttWebPage[] newArray(int size) {
			return new AttWebPage[size];
		}
	};
}
