/*
 * Parcelable set of read and praise counters for topics and notes, plus two totals. The totals are
 * stored fields set on their own, and nothing here sums the per-kind counts into them.
 * writeToParcel and the Parcel constructor handle the six longs in one fixed order: topic praise,
 * note read, note praise, topic read, total read, total praise. This order differs from the getter
 * order, so a new field must go at the same place in both.
 */
package com.elnoren.study.mine;

import android.os.Parcel;
import android.os.Parcelable;

public class StatisticCount implements Parcelable {

    /**
     * Counts are long so they can hold values beyond Integer.MAX_VALUE; the no-argument
     * constructor leaves all six at 0.
     */
    public long topicPraiseCount;
    public long noteReadCount;
    public long notePraiseCount;
    public long topicReadCount;

    public long totalReadCount;
    public long totalPraiseCount;

    public StatisticCount() {
    }

    public long getNotePraiseCount() {
        return notePraiseCount;
    }

    public long getNoteReadCount() {
        return noteReadCount;
    }

    public long getTopicPraiseCount() {
        return topicPraiseCount;
    }

    public long getTopicReadCount() {
        return topicReadCount;
    }

    public long getTotalPraiseCount() {
        return totalPraiseCount;
    }

    public long getTotalReadCount() {
        return totalReadCount;
    }

    public void setNotePraiseCount(long notePraiseCount) {
        this.notePraiseCount = notePraiseCount;
    }

    public void setNoteReadCount(long noteReadCount) {
        this.noteReadCount = noteReadCount;
    }

    public void setTopicPraiseCount(long topicPraiseCount) {
        this.topicPraiseCount = topicPraiseCount;
    }

    public void setTopicReadCount(long topicReadCount) {
        this.topicReadCount = topicReadCount;
    }

    public void setTotalPraiseCount(long totalPraiseCount) {
        this.totalPraiseCount = totalPraiseCount;
    }

    public void setTotalReadCount(long totalReadCount) {
        this.totalReadCount = totalReadCount;
    }

    public static final Creator<StatisticCount> CREATOR = new Creator<StatisticCount>() {
        @Override
        public StatisticCount createFromParcel(Parcel in) {
            return new StatisticCount(in);
        }

        @Override
        public StatisticCount[] newArray(int size) {
            return new StatisticCount[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each value goes through writeLong as eight bytes, so the six fields add 48 bytes to the
        // parcel.
        dest.writeLong(topicPraiseCount);
        dest.writeLong(noteReadCount);
        dest.writeLong(notePraiseCount);
        dest.writeLong(topicReadCount);
        dest.writeLong(totalReadCount);
        dest.writeLong(totalPraiseCount);
    }

    public StatisticCount(Parcel in) {
        topicPraiseCount = in.readLong();
        noteReadCount = in.readLong();
        notePraiseCount = in.readLong();
        topicReadCount = in.readLong();
        totalReadCount = in.readLong();
        totalPraiseCount = in.readLong();
    }
}
