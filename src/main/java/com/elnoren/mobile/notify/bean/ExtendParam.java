/*
 * Holds an extension-parameter JSON string and a read-statistics flag, and passes them between
 * Android components as a Parcelable. getCourseId parses the string on every call to pull out a
 * course id. writeToParcel and the Parcel constructor must handle showRead before cparams.
 */
package com.elnoren.mobile.notify.bean;

import android.os.Parcel;
import android.os.Parcelable;

import app.base2.util.StringUtils2;

import org.json.JSONObject;

public class ExtendParam implements Parcelable {
    public String cparams;                            //扩展参数
    public int showRead;                              //是否显示阅读统计

    public ExtendParam(){

    }

    /**
     * Parses cparams on every call and returns funConfig.content.courseId only when
     * funConfig.funTag is 1. For example, {"funConfig":{"funTag":1,"content":{"courseId":"7"}}}
     * gives "7". Empty input, malformed JSON, any other tag, or a missing funConfig all give "". A
     * missing funConfig makes optJSONObject return null, and the exception from using it is
     * caught.
     */
    public String getCourseId() {
        if (StringUtils2.isEmpty(this.cparams)) {
            return "";
        }
        try {
            JSONObject jsonObject = new JSONObject(this.cparams);
            JSONObject funConfig = jsonObject.optJSONObject("funConfig");
            if (funConfig.optInt("funTag") == 1) {
                JSONObject content = funConfig.optJSONObject("content");
                if (content != null && content.has("courseId")) {
                    return content.optString("courseId");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public String getCparams() {
        return cparams;
    }

    public int getShowRead() {
        return showRead;
    }

    public void setCparams(String cparams) {
        this.cparams = cparams;
    }

    public void setShowRead(int showRead) {
        this.showRead = showRead;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This field order is the order the Parcel constructor reads the values back.
        dest.writeInt(this.showRead);
        dest.writeString(this.cparams);
    }

    public ExtendParam(Parcel in) {
        this.showRead = in.readInt();
        this.cparams = in.readString();
    }

    public static final Parcelable.Creator<ExtendParam> CREATOR = new Parcelable.Creator<ExtendParam>() {
        @Override
        public ExtendParam createFromParcel(Parcel source) {
            return new ExtendParam(source);
        }

        @Override
        public ExtendParam[] newArray(int size) {
            return new ExtendParam[size];
        }
    };
}
