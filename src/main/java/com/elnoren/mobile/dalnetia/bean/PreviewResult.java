/*
 * Reports what the user did in an image preview: the operation, the image's position, its local
 * path or URL, and whether it came from the service. It travels as a Parcelable or Serializable
 * value. opt holds MODE_DELTE, MODE_REPLACE or 0 for no action. The Parcel layout orders the
 * fields differently from both the declarations and toString.
 */
package com.elnoren.mobile.dalnetia.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class PreviewResult implements Parcelable,Serializable {
	public static final Creator<PreviewResult> CREATOR = new Creator<PreviewResult>() {
		@Override
		public PreviewResult createFromParcel(Parcel source) {
			return new PreviewResult(source);
		}

		@Override
		public PreviewResult[] newArray(int size) {
			return new PreviewResult[size];
		}
	};

	//1 删除 2替换 0不执行操作
	public static final int MODE_DELTE = 1;
	public static final int MODE_REPLACE = 2;
	public String getImagePath() {
		return imagePath;
	}

	public int getOpt() {
		return opt;
	}

	public int getPosition() {
		return position;
	}

	public String getUrl() {
		return url;
	}

	public boolean isFromService() {
		return isFromService;
	}

	public void setFromService(boolean fromService) {
		isFromService = fromService;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public void setOpt(int opt) {
		this.opt = opt;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public String toString() {
		return "PreviewResult{" +
				"opt=" + opt +
				", isFromService=" + isFromService +
				", position=" + position +
				", imagePath='" + imagePath + '\'' +
				", url='" + url + '\'' +
				'}';
	}

	public int opt;
	/**
	 * Parcelled as a single byte, 1 for true and 0 for false.
	 */
	public boolean isFromService;
	public int position;
	public String imagePath;
	public String url;

	/**
	 * opt starts at 0, the no-action value, isFromService at false, and both strings at null.
	 */
	public PreviewResult() {
	}

	public PreviewResult(Parcel in) {
		this.opt = in.readInt();
		// Any nonzero byte reads as true. The sequence opt, flag, imagePath, url, position must
		// stay in step with writeToParcel, even though position is declared before the strings.
		this.isFromService = in.readByte() != 0;
		this.imagePath = in.readString();
		this.url = in.readString();
		this.position = in.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.opt);
		dest.writeByte(this.isFromService ? (byte) 1 : (byte) 0);
		dest.writeString(this.imagePath);
		dest.writeString(this.url);
		dest.writeInt(this.position);
	}
}
