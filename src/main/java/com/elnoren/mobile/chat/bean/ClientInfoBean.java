/*
 * Records a client's API version, client version string, device, id, puid, and insert and update
 * times, parcelled as one int followed by six strings. The constructor and writeToParcel follow
 * the same field order, and toString prints every field for inspection.
 */
package com.elnoren.mobile.chat.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ClientInfoBean implements Parcelable {
    /**
     * apiVersion is the only numeric field. The insert and update times here are strings, unlike
     * the long timestamps in ChatGroupPublicBean, so callers must parse them before comparing.
     */
    public int apiVersion;
    public String clientVersion;
    public String device;
    public String id;
    public String insertTime;
    public String puid;
    public String updateTime;

    /**
     * Reads the int first and then the six strings, matching the sequence in writeToParcel.
     * Reading a string first would misinterpret the int's bytes.
     */
    public ClientInfoBean(Parcel in) {
        apiVersion = in.readInt();
        clientVersion = in.readString();
        device = in.readString();
        id = in.readString();
        insertTime = in.readString();
        puid = in.readString();
        updateTime = in.readString();
    }

    public int getApiVersion() {
        return apiVersion;
    }

    public String getClientVersion() {
        return clientVersion;
    }

    public String getDevice() {
        return device;
    }

    public String getId() {
        return id;
    }

    public String getInsertTime() {
        return insertTime;
    }

    public String getPuid() {
        return puid;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setApiVersion(int apiVersion) {
        this.apiVersion = apiVersion;
    }

    public void setClientVersion(String clientVersion) {
        this.clientVersion = clientVersion;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setInsertTime(String insertTime) {
        this.insertTime = insertTime;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    @Override
    public String toString() {
        // Output looks like ClientInfoBean{apiVersion=3, clientVersion='1.0', device='...', ...}.
        // apiVersion appears unquoted as a number, while each string is wrapped in single quotes,
        // so a null shows as 'null'.
        return "ClientInfoBean{" +
                "apiVersion=" + apiVersion +
                ", clientVersion='" + clientVersion + '\'' +
                ", device='" + device + '\'' +
                ", id='" + id + '\'' +
                ", insertTime='" + insertTime + '\'' +
                ", puid='" + puid + '\'' +
                ", updateTime='" + updateTime + '\'' +
                '}';
    }

    public static final Creator<ClientInfoBean> CREATOR = new Creator<ClientInfoBean>() {
        @Override
        public ClientInfoBean createFromParcel(Parcel in) {
            return new ClientInfoBean(in);
        }

        @Override
        public ClientInfoBean[] newArray(int size) {
            return new ClientInfoBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The int goes first, and the constructor depends on that position.
        dest.writeInt(apiVersion);
        dest.writeString(clientVersion);
        dest.writeString(device);
        dest.writeString(id);
        dest.writeString(insertTime);
        dest.writeString(puid);
        dest.writeString(updateTime);
    }
}
