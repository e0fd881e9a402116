/*
 * Single grid cell on the main screen: who owns it, its category, a key, its ordering and pinning
 * flags, and the resource itself kept as a JSON string. The parsed resource is derived lazily from
 * that string and cached, and the setter clears the cache so the two never disagree. Parcelable
 * support writes and reads the eight stored fields in one fixed order, leaving out the cached
 * parse.
 */
package com.elnoren.mobile.resource.home;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.resource.Resource;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.imaging.GsonProvider;

/**
 * 主页面资源格子
 */
@NBSInstrumented
public class HomeResource implements Parcelable {

    // 资源所属用户
    public String userId;
    // 资源分类
    public String cataid;
    public String key;
    // 应用的Json(Resource)
    public String resourceJson;
    /**
     * Cache of resourceJson in parsed form; transient so Gson does not serialize it, and it is
     * never written to the parcel, so a copy rebuilt from a parcel parses again on first use.
     */
    public transient Resource resource;
    // 更新时间
    public long updateTime;
    // 是否置顶
    public int topSign;
    // 顺序
    public int orderNumber;
    public int recordCount;

    public HomeResource() {

    }

    public String getCataid() {
        return cataid;
    }

    public String getKey() {
        return key;
    }

    public int getOrderNumber() {
        return orderNumber;
    }

    public int getRecordCount() {
        return recordCount;
    }

    public Resource getResource() {
        // Parsing happens on the first call only; later calls return the cached object until
        // setResourceJson clears it.
        if (resource == null) {
            Gson gson = GsonProvider.getGson();
            resource = !(gson instanceof Gson) ? gson.fromJson(resourceJson, Resource.class)
                    : NBSGsonInstrumentation.fromJson(gson, resourceJson, Resource.class);
        }
        return resource;
    }

    public String getResourceJson() {
        return resourceJson;
    }

    public int getTopSign() {
        return topSign;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public String getUserId() {
        return userId;
    }

    public void setCataid(String cataid) {
        this.cataid = cataid;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setOrderNumber(int orderNumber) {
        this.orderNumber = orderNumber;
    }

    public void setRecordCount(int recordCount) {
        this.recordCount = recordCount;
    }

    public void setResourceJson(String resourceJson) {
        // The cache is cleared before the new JSON is stored, so the next getResource call parses
        // the new string instead of returning the old object.
        this.resource = null;
        this.resourceJson = resourceJson;
    }

    public void setTopSign(int topSign) {
        this.topSign = topSign;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the Parcel constructor exactly: four strings, one long, then
        // three ints; any change to one side has to be mirrored on the other.
        dest.writeString(userId);
        dest.writeString(cataid);
        dest.writeString(key);
        dest.writeString(resourceJson);
        dest.writeLong(updateTime);
        dest.writeInt(topSign);
        dest.writeInt(orderNumber);
        dest.writeInt(recordCount);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<HomeResource> CREATOR = new Parcelable.Creator<HomeResource>() {
        public HomeResource createFromParcel(Parcel source) {
            return new HomeResource(source);
        }

        public HomeResource[] newArray(int size) {
            return new HomeResource[size];
        }
    };

    /**
     * Reads the fields back in the same order writeToParcel wrote them; resource stays null until
     * getResource is called.
     */
    public HomeResource(Parcel in) {
        this.userId = in.readString();
        this.cataid = in.readString();
        this.key = in.readString();
        this.resourceJson = in.readString();
        this.updateTime = in.readLong();
        this.topSign = in.readInt();
        this.orderNumber = in.readInt();
        this.recordCount = in.readInt();
    }
}
