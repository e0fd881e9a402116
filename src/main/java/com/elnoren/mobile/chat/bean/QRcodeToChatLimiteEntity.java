/*
 * Room entity stored in the QRcodeToChatLimiteEntity table, with one row per record of a uid, a
 * toUid and a sendTime. The same object can be passed through a Parcel. The public no-arg
 * constructor lets Room create rows, and the Parcel constructor restores the fields in the order
 * writeToParcel wrote them.
 */
package com.elnoren.mobile.chat.bean;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.os.Parcel;
import android.os.Parcelable;

/*
   功能：二维码同聊的限制记录
 */
@Entity(tableName = "QRcodeToChatLimiteEntity")
public class QRcodeToChatLimiteEntity implements Parcelable {

    /**
     * With autoGenerate on a long key, an id of 0 on insert lets SQLite assign the next key, while
     * a nonzero id is stored as given.
     */
    @PrimaryKey(autoGenerate = true)
    public long id; //在数据库中的主键
    public String uid;   //每个人都有不同的uid
    public long sendTime;  //发送时间
    public String toUid;

    public String getToUid() {
        return toUid;
    }

    public void setToUid(String toUid) {
        this.toUid = toUid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getSendTime() {
        return sendTime;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is id, uid, toUid, sendTime, which is not the field declaration order; the
        // Parcel constructor mirrors it and must change along with it.
        dest.writeLong(id);
        dest.writeString(uid);
        dest.writeString(toUid);
        dest.writeLong(sendTime);
    }

    public static final Parcelable.Creator<QRcodeToChatLimiteEntity> CREATOR = new Parcelable.Creator<QRcodeToChatLimiteEntity>() {
        @Override
        public QRcodeToChatLimiteEntity createFromParcel(Parcel source) {
            return new QRcodeToChatLimiteEntity(source);
        }

        @Override
        public QRcodeToChatLimiteEntity[] newArray(int size) {
            return new QRcodeToChatLimiteEntity[size];
        }
    };

    public QRcodeToChatLimiteEntity() {

    }

    public QRcodeToChatLimiteEntity(Parcel in) {
        id = in.readLong();
        uid = in.readString();
        toUid = in.readString();
        sendTime = in.readLong();
    }
}
