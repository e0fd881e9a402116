/*
 * Parcelable holder for the promotion payload: a list of Ad entries, Rights and CurUserConfig
 * objects, a version string and four int settings. The Parcel constructor and writeToParcel handle
 * the same eight fields in the same order, and CREATOR rebuilds instances through that
 * constructor.
 */
package com.elnoren.mobile.activity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class PromotionData implements Parcelable {

    /**
     * Written with writeTypedList and read back with createTypedArrayList, so a null list comes
     * back as null and each entry is rebuilt by Ad.CREATOR.
     */
    public List<Ad> ad;
    public Rights rights;
    public CurUserConfig curUserConfig;
    public String version;
    public int forbidShare;
    public int inviteCodeDuration;
    public int realnameForYunpan;
    public int realnameForAlbumAndCamera;

    public List<Ad> getAd() {
        return ad;
    }

    public void setAd(List<Ad> ad) {
        this.ad = ad;
    }

    public Rights getRights() {
        return rights;
    }

    public void setRights(Rights rights) {
        this.rights = rights;
    }

    public CurUserConfig getCurUserConfig() {
        return curUserConfig;
    }

    public void setCurUserConfig(CurUserConfig curUserConfig) {
        this.curUserConfig = curUserConfig;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Reads must follow the order used in writeToParcel exactly. Adding or moving a field means
     * changing both places together, or every later value is read from the wrong position.
     */
    public PromotionData(Parcel in) {
        ad = in.createTypedArrayList(Ad.CREATOR);
        rights = in.readParcelable(Rights.class.getClassLoader());
        curUserConfig = in.readParcelable(CurUserConfig.class.getClassLoader());
        version = in.readString();
        forbidShare = in.readInt();
        inviteCodeDuration = in.readInt();
        realnameForYunpan = in.readInt();
        realnameForAlbumAndCamera = in.readInt();
    }

    public int getForbidShare() {
        return forbidShare;
    }

    public void setForbidShare(int forbidShare) {
        this.forbidShare = forbidShare;
    }

    public int getInviteCodeDuration() {
        return inviteCodeDuration;
    }

    public void setInviteCodeDuration(int inviteCodeDuration) {
        this.inviteCodeDuration = inviteCodeDuration;
    }

    public void setRealnameForAlbumAndCamera(int realnameForAlbumAndCamera) {
        this.realnameForAlbumAndCamera = realnameForAlbumAndCamera;
    }

    public void setRealnameForYunpan(int realnameForYunpan) {
        this.realnameForYunpan = realnameForYunpan;
    }

    public int getRealnameForAlbumAndCamera() {
        return realnameForAlbumAndCamera;
    }

    public int getRealnameForYunpan() {
        return realnameForYunpan;
    }

    /**
     * Rebuilds instances from a parcel through the Parcel constructor and sizes arrays for
     * parcelled arrays of this type.
     */
    public static final Creator<PromotionData> CREATOR = new Creator<PromotionData>() {
        @Override
        public PromotionData createFromParcel(Parcel in) {
            return new PromotionData(in);
        }

        @Override
        public PromotionData[] newArray(int size) {
            return new PromotionData[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0, so no special content flags are reported for this object.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(ad);
        dest.writeParcelable(rights, flags);
        dest.writeParcelable(curUserConfig, flags);
        dest.writeString(version);
        dest.writeInt(forbidShare);
        dest.writeInt(inviteCodeDuration);
        dest.writeInt(realnameForYunpan);
        dest.writeInt(realnameForAlbumAndCamera);
    }

}
