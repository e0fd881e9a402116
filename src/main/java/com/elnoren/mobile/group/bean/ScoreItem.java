package com.elnoren.mobile.group.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * The score of a topic or reply (JSON "score"): the average of all scores, the current user's own
 * score and how many members scored it.
 */
public class ScoreItem implements Parcelable, Serializable {

    private double avg_score;
    private double my_score;
    private int total_num;

    public ScoreItem() {
    }

    public double getAvg_score() {
        return avg_score;
    }

    public void setAvg_score(double avg_score) {
        this.avg_score = avg_score;
    }

    public double getMy_score() {
        return my_score;
    }

    public void setMy_score(double my_score) {
        this.my_score = my_score;
    }

    public int getTotal_num() {
        return total_num;
    }

    public void setTotal_num(int total_num) {
        this.total_num = total_num;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(this.avg_score);
        dest.writeDouble(this.my_score);
        dest.writeInt(this.total_num);
    }

    protected ScoreItem(Parcel in) {
        this.avg_score = in.readDouble();
        this.my_score = in.readDouble();
        this.total_num = in.readInt();
    }

    public static final Creator<ScoreItem> CREATOR = new Creator<ScoreItem>() {
        @Override
        public ScoreItem createFromParcel(Parcel source) {
            return new ScoreItem(source);
        }

        @Override
        public ScoreItem[] newArray(int size) {
            return new ScoreItem[size];
        }
    };
}
