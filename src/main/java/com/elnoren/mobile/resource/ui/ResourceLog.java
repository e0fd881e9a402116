/*
 * Holds one logged resource entry for a user and catalog. The entry keeps the resource as a JSON
 * string, along with its update time, pin flag, order number and record count. The Resource object
 * itself is transient and is rebuilt lazily from resourceJson by getResource, using the shared
 * Gson instance. Only the JSON string and the plain fields cross a Parcel. The transient
 * selection, sync and params fields are never parcelled, so they return to defaults after a round
 * trip.
 */
package com.elnoren.mobile.resource.ui;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.resource.Resource;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.imaging.GsonProvider;

@NBSInstrumented
public class ResourceLog implements Parcelable {
    public String userId;
    public String cataid;
    public String key;
    //资源
    public transient Resource resource;
    /**
     * This string carries the resource across serialization. setResource does not update it, so a
     * Resource set only as an object is lost once the log is parcelled.
     */
    public String resourceJson;
    //更新时间
    public long updateTime;
    //置顶标记
    public int topSign;
    //顺序号
    public int orderNumber;
    //记录数
    public int recordCount;
    public int showInHp;

    public transient boolean isSelected;//是否已经被选中
    public transient boolean isSynced;//是否已经同步
    /**
     * params is an opaque attachment set by callers and never serialized here.
     */
    public transient Object params;


    public String getCataid() {
        return cataid;
    }

    public void setCataid(String cataid) {
        this.cataid = cataid;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public int getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(int orderNumber) {
        this.orderNumber = orderNumber;
    }

    public Object getParams() {
        return params;
    }

    public void setParams(Object params) {
        this.params = params;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public boolean isSynced() {
        return isSynced;
    }

    public void setSynced(boolean synced) {
        isSynced = synced;
    }


    /**
     * The JSON is decoded only when no object is cached and the JSON is present; after that the
     * cached object is returned. If setResourceJson is called after the first decode, the old
     * object is still returned. If both fields are null, the result is null.
     */
    public Resource getResource() {
        //将Json转为对象
        if (resource == null && resourceJson != null) {
            Gson gson = GsonProvider.get();
            resource = NBSGsonInstrumentation.fromJson(gson, resourceJson, Resource.class);
        }
        return resource;
    }

    /**
     * This replaces only the cached object; resourceJson keeps its old value.
     */
    public void setResource(Resource resource) {
        this.resource = resource;
    }

    public String getResourceJson() {
        return resourceJson;
    }

    public void setResourceJson(String resourceJson) {
        this.resourceJson = resourceJson;
    }

    public int getRecordCount() {
        return recordCount;
    }

    public void setRecordCount(int recordCount) {
        this.recordCount = recordCount;
    }


    public int getShowInHp() {
        return showInHp;
    }

    public void setShowInHp(int showInHp) {
        this.showInHp = showInHp;
    }

    public int getTopSign() {
        return topSign;
    }

    public void setTopSign(int topSign) {
        this.topSign = topSign;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public int describeContents() {
        // A value of 0 says the parcelled contents hold no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // These nine writes must stay in the same order and use the same types as the reads in the
        // Parcel constructor, or every later field is read misaligned.
        dest.writeString(this.userId);
        dest.writeString(this.cataid);
        dest.writeString(this.key);
        dest.writeString(this.resourceJson);
        dest.writeLong(this.updateTime);
        dest.writeInt(this.topSign);
        dest.writeInt(this.orderNumber);
        dest.writeInt(this.recordCount);
        dest.writeInt(this.showInHp);
    }

    public ResourceLog() {
    }

    /**
     * After unparcelling, resource is null again, so the first getResource call decodes it from
     * resourceJson.
     */
    public ResourceLog(Parcel in) {
        this.userId = in.readString();
        this.cataid = in.readString();
        this.key = in.readString();
        this.resourceJson = in.readString();
        this.updateTime = in.readLong();
        this.topSign = in.readInt();
        this.orderNumber = in.readInt();
        this.recordCount = in.readInt();
        this.showInHp = in.readInt();
    }

    /**
     * Android uses this to rebuild instances from a Parcel; newArray returns an array filled with
     * nulls.
     */
    public static final Parcelable.Creator<ResourceLog> CREATOR = new Parcelable.Creator<ResourceLog>() {
        @Override
        public ResourceLog createFromParcel(Parcel source) {
            return new ResourceLog(source);
        }

        @Override
        public ResourceLog[] newArray(int size) {
            return new ResourceLog[size];
        }
    };
}
