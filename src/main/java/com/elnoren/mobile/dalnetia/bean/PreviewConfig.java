/*
 * Holds the display switches for an image preview screen and passes them either as a Parcel or
 * through Java serialization. Every switch is an int. writeToParcel and the Parcel constructor
 * handle the seven values in one fixed order, and toString prints the same seven. Field
 * declarations are spread through the class, but for parcelling only the write and read order
 * matters.
 */
package com.elnoren.mobile.dalnetia.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class PreviewConfig implements Parcelable ,Serializable{
	/**
	 * Rebuilds a config through the Parcel constructor; newArray only allocates an empty array of
	 * the given size.
	 */
	public static final Parcelable.Creator<PreviewConfig> CREATOR =
			new Parcelable.Creator<PreviewConfig>() {
		@Override
		public PreviewConfig createFromParcel(Parcel source) {
			return new PreviewConfig(source);
		}

		@Override
		public PreviewConfig[] newArray(int size) {
			return new PreviewConfig[size];
		}

	};
	public int getEdit() {
		return edit;
	}

	public int getGetOriginSize() {
		return getOriginSize;
	}

	public int getImmediatelyEdit() {
		return immediatelyEdit;
	}

	public int getJustShowOriginImg() {
		return justShowOriginImg;
	}

	public int getReplace() {
		return replace;
	}

	public int getShowOpt() {
		return showOpt;
	}

	public int getShowReview() {
		return showReview;
	}

	public void setEdit(int edit) {
		this.edit = edit;
	}

	public void setGetOriginSize(int getOriginSize) {
		this.getOriginSize = getOriginSize;
	}

	public void setImmediatelyEdit(int immediatelyEdit) {
		this.immediatelyEdit = immediatelyEdit;
	}

	public void setJustShowOriginImg(int justShowOriginImg) {
		this.justShowOriginImg = justShowOriginImg;
	}

	public void setReplace(int replace) {
		this.replace = replace;
	}

	public void setShowOpt(int showOpt) {
		this.showOpt = showOpt;
	}

	public void setShowReview(int showReview) {
		this.showReview = showReview;
	}

	@Override
	public String toString() {
		return "PreviewConfig{" +
				"edit=" + edit +
				", showReview=" + showReview +
				", showOpt=" + showOpt +
				", justShowOriginImg=" + justShowOriginImg +
				", replace=" + replace +
				", getOriginSize=" + getOriginSize +
				", immediatelyEdit=" + immediatelyEdit +
				'}';
	}

	//可编辑
	public int edit;
	//查看图片时，点击图片出现是否能看集合的按钮
	public int showReview;
	//是否显示悬浮层(包含向右箭头，写笔，选中框，设置头像，旋转) 0代表隐藏 1显示选中框 2进行显示
	public int showOpt;
	//是否只展示原始图片
	public int justShowOriginImg;
	//是否进行图片替换
	public int replace;
	//显示原图大小 1显示 0不显示
	public int getOriginSize;

	/**
	 * With this constructor every switch starts at 0, which for showOpt means hidden and for
	 * getOriginSize means not shown.
	 */
	public PreviewConfig() {
	}

	/**
	 * Reads edit, showReview, showOpt, justShowOriginImg, replace, getOriginSize, immediatelyEdit
	 * in exactly the order writeToParcel writes them. A field added to only one side shifts every
	 * value after it.
	 */
	public PreviewConfig(Parcel in) {
		this.edit = in.readInt();
		this.showReview = in.readInt();
		this.showOpt = in.readInt();
		this.justShowOriginImg = in.readInt();
		this.replace = in.readInt();
		this.getOriginSize = in.readInt();
		this.immediatelyEdit = in.readInt();
	}


	//立即进行编辑而不是展示图片和进行手动编辑
	public int immediatelyEdit;

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * A new switch must be written here and read in the Parcel constructor at the same position.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.edit);
		dest.writeInt(this.showReview);
		dest.writeInt(this.showOpt);
		dest.writeInt(this.justShowOriginImg);
		dest.writeInt(this.replace);
		dest.writeInt(this.getOriginSize);
		dest.writeInt(this.immediatelyEdit);
	}
}
