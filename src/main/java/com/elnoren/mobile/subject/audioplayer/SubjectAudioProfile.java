/*
 * Holds the descriptive fields of one audio item as public strings and lets it pass between
 * Android components as a Parcelable. writeToParcel writes the eight strings in a fixed order, and
 * the Parcel constructor reads them back in that same order. CREATOR wraps that constructor for
 * the framework. A new field has to be added to both methods at the same position, or every later
 * field is read into the wrong slot.
 */
package com.elnoren.mobile.subject.audioplayer;

import android.os.Parcel;
import android.os.Parcelable;

public class SubjectAudioProfile implements Parcelable{
	public String mediaId; //音频ID
	public String mediaTitle;
	public String mediaLogoURL; //音频LogoURL
	public String mediaLocalPath;
	public String mediaPath;
	public String mediaInfoUrl;
	/**
	 * Kept as text exactly as supplied; nothing here parses or checks it.
	 */
	public String duration;
	public String sourceUrl;//音频资源地址
	
	
	
	public String getDuration() {
		return duration;
	}

	public String getMediaId() {
		return mediaId;
	}

	public String getMediaInfoUrl() {
		return mediaInfoUrl;
	}

	public String getMediaLocalPath() {
		return mediaLocalPath;
	}

	public String getMediaLogoURL() {
		return mediaLogoURL;
	}

	public String getMediaPath() {
		return mediaPath;
	}

	public String getMediaTitle() {
		return mediaTitle;
	}
	
	public String getSourceUrl() {
		return sourceUrl;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public void setMediaId(String mediaId) {
		this.mediaId = mediaId;
	}

	public void setMediaInfoUrl(String mediaInfoUrl) {
		this.mediaInfoUrl = mediaInfoUrl;
	}

	public void setMediaLocalPath(String mediaLocalPath) {
		this.mediaLocalPath = mediaLocalPath;
	}

	public void setMediaLogoURL(String mediaLogoURL) {
		this.mediaLogoURL = mediaLogoURL;
	}

	public void setMediaPath(String mediaPath) {
		this.mediaPath = mediaPath;
	}

	public void setMediaTitle(String mediaTitle) {
		this.mediaTitle = mediaTitle;
	}
	
	public void setSourceUrl(String sourceUrl) {
		this.sourceUrl = sourceUrl;
	}

	@Override
	public int describeContents() {
		// Zero means the flattened form holds no file descriptors, only strings.
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match the read order in the Parcel constructor. Null fields are
		// written too, so the count stays fixed at eight.
		dest.writeString(mediaId);
		dest.writeString(mediaTitle);
		dest.writeString(mediaLogoURL);
		dest.writeString(mediaLocalPath);
		dest.writeString(mediaPath);
		dest.writeString(mediaInfoUrl);
		dest.writeString(duration);
		dest.writeString(sourceUrl);
	}
	
	/**
	 * Reads the strings in the order writeToParcel wrote them. Swapping any two lines here would
	 * silently exchange those two fields.
	 */
	public SubjectAudioProfile(Parcel in) {
		this.mediaId = in.readString();
		this.mediaTitle = in.readString();
		this.mediaLogoURL = in.readString();
		this.mediaLocalPath = in.readString();
		this.mediaPath = in.readString();
		this.mediaInfoUrl = in.readString();
		this.duration = in.readString();
		this.sourceUrl = in.readString();
	}
	//must have CREATOR
	public static final Parcelable.Creator<SubjectAudioProfile> CREATOR = new Parcelable.Creator<SubjectAudioProfile>(){
		@Override
		public SubjectAudioProfile createFromParcel(Parcel source) {
			// Called by the framework when it rebuilds a profile from a Parcel, for example when
			// it is taken from an Intent extra.
			return new SubjectAudioProfile(source);
		}
		
		@Override
		public SubjectAudioProfile[] newArray(int size) {
			// Returns an array of nulls that the framework then fills.
			return new SubjectAudioProfile[size];
		}
	};
}
