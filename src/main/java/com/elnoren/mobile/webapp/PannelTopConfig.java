/*
 * Bundles four int switches with a list of PannelTopBntInfo entries so the whole set travels in
 * one Parcel. The four ints go out and come back in a fixed order, followed by the list. The list
 * is flattened with writeTypedList and rebuilt element by element through
 * PannelTopBntInfo.CREATOR. Since a Parcel carries no names, writeToParcel and the Parcel
 * constructor must stay in step field for field.
 */
package com.elnoren.mobile.webapp;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class PannelTopConfig implements Parcelable {
    public int showAudio;
    public int showCamera;
    public int showOl;
    public int showA;
    public ArrayList<PannelTopBntInfo> topBntInfos;

    /**
     * Takes a raw ArrayList and stores the reference as given. Later changes to that list show up
     * here, and its elements are treated as PannelTopBntInfo when the object is parcelled.
     */
    public PannelTopConfig(int showAudio, int showCamera, int showOl, int showA, ArrayList infos) {
        this.showAudio = showAudio;
        this.showCamera = showCamera;
        this.showOl = showOl;
        this.showA = showA;
        this.topBntInfos = infos;
    }
    /**
     * Leaves all four switches at 0 and topBntInfos null until a setter fills them.
     */
    public PannelTopConfig(){}
    public int getShowA() {
        return showA;
    }

    public int getShowAudio() {
        return showAudio;
    }

    public int getShowCamera() {
        return showCamera;
    }

    public int getShowOl() {
        return showOl;
    }

    public ArrayList<PannelTopBntInfo> getTopBntInfos() {
        return topBntInfos;
    }

    public void setShowA(int showA) {
        this.showA = showA;
    }

    public void setShowAudio(int showAudio) {
        this.showAudio = showAudio;
    }

    public void setShowCamera(int showCamera) {
        this.showCamera = showCamera;
    }

    public void setShowOl(int showOl) {
        this.showOl = showOl;
    }

    public void setTopBntInfos(ArrayList<PannelTopBntInfo> topBntInfos) {
        this.topBntInfos = topBntInfos;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.showAudio);
        dest.writeInt(this.showCamera);
        dest.writeInt(this.showOl);
        dest.writeInt(this.showA);
        // A null list is written as a size of -1, which createTypedArrayList turns back into null
        // rather than into an empty list.
        dest.writeTypedList(this.topBntInfos);
    }
    public static final Creator<PannelTopConfig> CREATOR = new Creator<PannelTopConfig>() {
        @Override
        public PannelTopConfig createFromParcel(Parcel parcel) {
            return new PannelTopConfig(parcel);
        }

        @Override
        public PannelTopConfig[] newArray(int size) {
            return new PannelTopConfig[size];
        }
    };
    public PannelTopConfig(Parcel parcel){
        this.showAudio=parcel.readInt();
        this.showCamera=parcel.readInt();
        this.showOl=parcel.readInt();
        this.showA=parcel.readInt();
        // Must stay last to match writeToParcel; each element is rebuilt by PannelTopBntInfo's
        // Parcel constructor.
        this.topBntInfos=parcel.createTypedArrayList(PannelTopBntInfo.CREATOR);
    }
}
