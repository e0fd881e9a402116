/*
 * Holds one resource entry's fields as a mutable record and moves it between Android components as
 * a Parcelable. The Parcel constructor reads the fields in exactly the order writeToParcel writes
 * them, and CREATOR routes unmarshalling to that constructor. The raw otherConfig JSON text is
 * parsed on demand by getOtherConfigs into a cached OtherConfigs. setOtherConfig clears that
 * cache, so the next read parses the new text. equals compares only a subset of the fields, and
 * the IResourceInfo methods expose resourceType and appId.
 */
package com.elnoren.mobile.app;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.IResourceInfo;
import com.elnoren.mobile.resource.WfwUnitConfig;

import app.util2.StringUtils3;

import org.json.JSONObject;

public class AppInfo implements IResourceInfo, Parcelable {
    public static final int AVAILABLE_NOT = 0;
    public static final int AVAILABLE_OPEN = 1;
    public static final int AVAILABLE_OPEN_WITH_MSG = 2;
    public static final int AVAILABLE_OPEN_IN_LIST = 12;

    public String aid;
    public String appId;
    public String id;
    public String name;
    public String description;
    public String logoUrl;
    public String cataId;
    public String url;
    public String loginUrl;
    public String properties;
    public String msg;
    public String otherConfig;
    /**
     * Not written to or read from the parcel. It is a parse cache of otherConfig, filled by
     * getOtherConfigs and dropped by setOtherConfig.
     */
    public transient OtherConfigs otherConfigs;
    public int level;
    public String jsonStr;

    public String accountKey;
    public int loginId;

    public String usable;

    public int available;

    public int needLogin;

    public int focus;

    public int useClientTool;

    public int order;

    public boolean isAdded;

    public String owner;

    public int resourceType;
    public long updateTime;

    public String unit;
    public String unitId;
    public String author;
    public long subCount;

    /**
     * 微服务单位信息
     */
    public WfwUnitConfig wfwUnitConfig;

    /**
     * Reads fields in the same order writeToParcel writes them. A field added, removed or moved in
     * one method must change the same way in the other, or every later read gets the wrong value.
     * otherConfigs is not read here, so it starts null and is rebuilt lazily from otherConfig.
     */
    public AppInfo(Parcel in) {
        aid = in.readString();
        appId = in.readString();
        id = in.readString();
        name = in.readString();
        cataId = in.readString();
        description = in.readString();
        logoUrl = in.readString();
        url = in.readString();
        loginUrl = in.readString();
        properties = in.readString();
        msg = in.readString();
        accountKey = in.readString();
        loginId = in.readInt();
        available = in.readInt();
        needLogin = in.readInt();
        focus = in.readInt();
        useClientTool = in.readInt();
        order = in.readInt();
        usable = in.readString();
        // isAdded travels as one byte, 1 for true and 0 for false. Any nonzero byte reads back as
        // true.
        isAdded = in.readByte() != 0;
        owner = in.readString();
        unitId = in.readString();
        resourceType = in.readInt();
        otherConfig = in.readString();
        updateTime = in.readLong();
        jsonStr = in.readString();

        author = in.readString();
        unit = in.readString();
        level = in.readInt();
        // Uses WfwUnitConfig's class loader so the nested Parcelable class can be resolved. A null
        // written by writeParcelable reads back as null.
        wfwUnitConfig = in.readParcelable(WfwUnitConfig.class.getClassLoader());
        subCount = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(aid);
        dest.writeString(appId);
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(cataId);
        dest.writeString(description);
        dest.writeString(logoUrl);
        dest.writeString(url);
        dest.writeString(loginUrl);
        dest.writeString(properties);
        dest.writeString(msg);
        dest.writeString(accountKey);
        dest.writeInt(loginId);
        dest.writeInt(available);
        dest.writeInt(needLogin);
        dest.writeInt(focus);
        dest.writeInt(useClientTool);
        dest.writeInt(order);
        dest.writeString(usable);
        dest.writeByte((byte) (isAdded ? 1 : 0));
        dest.writeString(owner);
        dest.writeString(unitId);
        dest.writeInt(resourceType);
        dest.writeString(otherConfig);
        dest.writeLong(updateTime);
        dest.writeString(jsonStr);
        dest.writeString(author);
        dest.writeString(unit);
        dest.writeInt(level);
        dest.writeParcelable(wfwUnitConfig, flags);
        dest.writeLong(subCount);
    }

    /**
     * Parcel unmarshalling looks up this static field by name and builds each AppInfo through the
     * Parcel constructor.
     */
    public static final Parcelable.Creator<AppInfo> CREATOR = new Parcelable
            .Creator<AppInfo>() {
        @Override
        public AppInfo createFromParcel(Parcel in) {
            return new AppInfo(in);
        }

        @Override
        public AppInfo[] newArray(int size) {
            return new AppInfo[size];
        }
    };

    public AppInfo() {
    }

    /**
     * Returns true only when focus is 0; for example, focus 1 gives false.
     */
    public boolean canCancelSub() {
        return focus == 0;
    }

    /**
     * Null-safe string match: two nulls count as equal, but one null and one non-null do not. For
     * example, (null, null) gives true and (null, "a") gives false.
     */
    private boolean stringEqual(String s1, String s2) {
        return (s1 != null && s2 != null && s1.equals(s2)) || (s1 == null && s2 == null);
    }

    /**
     * Compares only id, aid, cataId, name, url, logoUrl, loginUrl, msg, usable, available,
     * needLogin and useClientTool. Other fields such as appId, description, order or isAdded never
     * affect the result.
     */
    @Override
    public boolean equals(Object o) {
        if (null == o) return false;
        AppInfo slider = (AppInfo) o;

        return stringEqual(id, slider.id) && stringEqual(aid, slider.aid)
                && stringEqual(cataId, slider.cataId) && stringEqual(name, slider.name)
                && stringEqual(url, slider.url) && stringEqual(logoUrl, slider.logoUrl)
                && available == slider.available && stringEqual(loginUrl, slider.loginUrl)
                && needLogin == slider.needLogin && useClientTool == slider.useClientTool
                && stringEqual(msg, slider.msg) && stringEqual(usable, slider.usable);
    }

    public String getAccountKey() {
        return accountKey;
    }

    public String getAid() {
        return aid;
    }

    public String getAppId() {
        return appId;
    }

    public int getAvailable() {
        return available;
    }

    public String getCataId() {
        return cataId;
    }

    public String getDescription() {
        return description;
    }

    public int getFocus() {
        return focus;
    }

    public String getId() {
        return id;
    }

    public String getJsonStr() {
        return jsonStr;
    }

    public int getLevel() {
        return level;
    }

    public int getLoginId() {
        return loginId;
    }

    public String getLoginUrl() {
        return loginUrl;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getMsg() {
        return msg;
    }

    public String getName() {
        return name;
    }

    public int getNeedLogin() {
        return needLogin;
    }

    public int getOrder() {
        return order;
    }

    public String getOtherConfig() {
        return otherConfig;
    }

    /**
     * Parses otherConfig at most once per value and caches the result in otherConfigs, so later
     * calls return the same object without parsing. When nothing is cached and
     * StringUtils3.isEmpty says otherConfig is empty, it returns null.
     */
    public OtherConfigs getOtherConfigs() {
        if (otherConfigs == null && !StringUtils3.isEmpty(otherConfig)) {
            // The object is created and cached before parsing. If the JSON is malformed, the
            // exception is only printed, and the cached object keeps a null authorPuid. Later
            // calls do not retry until setOtherConfig clears the cache.
            otherConfigs = new OtherConfigs();
            try {
                JSONObject jsonObject = new JSONObject(otherConfig);
                // optString returns an empty string, not null, when "authorPuid" is missing.
                otherConfigs.setAuthorPuid(jsonObject.optString("authorPuid"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return otherConfigs;
    }

    /**
     * Inner non-static class, so each instance keeps a reference to the AppInfo that created it.
     */
    public class OtherConfigs {
        public String authorPuid;

        public String getAuthorPuid() {
            return authorPuid;
        }

        public void setAuthorPuid(String authorPuid) {
            this.authorPuid = authorPuid;
        }
    }

    public String getOwner() {
        return owner;
    }

    public String getProperties() {
        return properties;
    }

    public String getUrl() {
        return url;
    }

    public String getUsable() {
        return usable;
    }

    public int getUseClientTool() {
        return useClientTool;
    }

    public boolean isAdded() {
        return isAdded;
    }

    public void setAccountKey(String accountKey) {
        this.accountKey = accountKey;
    }

    public void setAdded(boolean added) {
        isAdded = added;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAvailable(int available) {
        this.available = available;
    }

    public void setCataId(String cataId) {
        this.cataId = cataId;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setFocus(int focus) {
        this.focus = focus;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setJsonStr(String jsonStr) {
        this.jsonStr = jsonStr;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setLoginId(int loginId) {
        this.loginId = loginId;
    }

    public void setLoginUrl(String loginUrl) {
        this.loginUrl = loginUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNeedLogin(int needLogin) {
        this.needLogin = needLogin;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    /**
     * Clearing the cache makes the next getOtherConfigs call parse the new text instead of
     * returning values from the old one.
     */
    public void setOtherConfig(String otherConfig) {
        this.otherConfig = otherConfig;
        setOtherConfigs(null);
    }

    public void setOtherConfigs(OtherConfigs otherConfigs) {
        this.otherConfigs = otherConfigs;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public void setProperties(String properties) {
        this.properties = properties;
    }


    public void setUrl(String url) {
        this.url = url;
    }

    public void setUsable(String usable) {
        this.usable = usable;
    }

    public void setUseClientTool(int useClientTool) {
        this.useClientTool = useClientTool;
    }

    /**
     * Reports the resourceType field as this entry's IResourceInfo type.
     */
    @Override
    public int myResourceType() {
        return resourceType;
    }

    /**
     * Reports appId as the site id, not id or aid.
     */
    @Override
    public String mySiteId() {
        return appId;
    }

    public int getResourceType() {
        return resourceType;
    }

    public void setResourceType(int resourceType) {
        this.resourceType = resourceType;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public long getSubCount() {
        return subCount;
    }

    public void setSubCount(long subCount) {
        this.subCount = subCount;
    }

    public String getUnitId() {
        return unitId;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public WfwUnitConfig getWfwUnitConfig() {
        return wfwUnitConfig;
    }

    public void setWfwUnitConfig(WfwUnitConfig wfwUnitConfig) {
        this.wfwUnitConfig = wfwUnitConfig;
    }
}
