/*
 * Describes one entry made of ids, names, URLs, integer codes and an optional nested SourceConfig,
 * and passes the whole tree between Android components as a Parcelable. writeToParcel writes each
 * field in declaration order and hands sourceConfig to writeParcelable, which records its class
 * and then calls SourceConfig.writeToParcel. The Parcel constructor reads the same sequence back
 * and uses SourceConfig's class loader to rebuild the nested object through its CREATOR. The
 * parcel carries no field names, so the two methods must stay aligned position by position. The
 * nested object's own field order must stay aligned in the same way.
 */
package com.elnoren.mobile.attachment.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class SubjectSettings implements Parcelable {
    public String aid;
    public String appid;
    public String appname;
    public String appurl;
    /**
     * None of the int fields has an initializer. An object made with the no-argument constructor
     * holds 0 in each int and null in every String and in sourceConfig.
     */
    public int available;
    public int bind;
    public String cataid;
    public String description;
    public int isWebapp;
    public String loginUrl;
    public String loginkey;
    public String logopath;
    public int logoshowtype;
    public int needLogin;
    public int needRegist;
    public int norder;
    public String otherConfig;
    public String properties;
    public int rights;
    public String usable;
    public int useClientTool;
    public int toolbarType;
    public int level;
    public String dxid;
    public String npName;
    public String coverUrl;
    public String cover;
    /**
     * May be null. writeParcelable records null and readParcelable then returns null, so a missing
     * source survives a round trip.
     */
    public SourceConfig sourceConfig;
    public String sourcePuid;

    /**
     * createFromParcel delegates to the Parcel constructor. newArray only allocates an array of
     * nulls.
     */
    public static final Creator<SubjectSettings> CREATOR = new Creator<SubjectSettings>() {
        @Override
        public SubjectSettings createFromParcel(Parcel in) {
            return new SubjectSettings(in);
        }

        @Override
        public SubjectSettings[] newArray(int size) {
            return new SubjectSettings[size];
        }
    };

    public String getAid() {
        return aid;
    }

    public String getAppid() {
        return appid;
    }

    public String getAppname() {
        return appname;
    }

    public String getAppurl() {
        return appurl;
    }

    public int getAvailable() {
        return available;
    }

    public int getBind() {
        return bind;
    }

    public String getCataid() {
        return cataid;
    }

    public String getCover() {
        return cover;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getDescription() {
        return description;
    }

    public String getDxid() {
        return dxid;
    }

    public int getIsWebapp() {
        return isWebapp;
    }

    public int getLevel() {
        return level;
    }

    public String getLoginUrl() {
        return loginUrl;
    }

    public String getLoginkey() {
        return loginkey;
    }

    public String getLogopath() {
        return logopath;
    }

    public int getLogoshowtype() {
        return logoshowtype;
    }

    public int getNeedLogin() {
        return needLogin;
    }

    public int getNeedRegist() {
        return needRegist;
    }

    public int getNorder() {
        return norder;
    }

    public String getNpName() {
        return npName;
    }

    public String getOtherConfig() {
        return otherConfig;
    }

    public String getProperties() {
        return properties;
    }

    public int getRights() {
        return rights;
    }

    /**
     * Returns the nested object itself, so edits made through it change what this object later
     * writes.
     */
    public SourceConfig getSourceConfig() {
        return sourceConfig;
    }

    public String getSourcePuid() {
        return sourcePuid;
    }

    public int getToolbarType() {
        return toolbarType;
    }

    public String getUsable() {
        return usable;
    }

    public int getUseClientTool() {
        return useClientTool;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public void setAppname(String appname) {
        this.appname = appname;
    }

    public void setAppurl(String appurl) {
        this.appurl = appurl;
    }

    public void setAvailable(int available) {
        this.available = available;
    }

    public void setBind(int bind) {
        this.bind = bind;
    }

    public void setCataid(String cataid) {
        this.cataid = cataid;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDxid(String dxid) {
        this.dxid = dxid;
    }

    public void setIsWebapp(int isWebapp) {
        this.isWebapp = isWebapp;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setLoginUrl(String loginUrl) {
        this.loginUrl = loginUrl;
    }

    public void setLoginkey(String loginkey) {
        this.loginkey = loginkey;
    }

    public void setLogopath(String logopath) {
        this.logopath = logopath;
    }

    public void setLogoshowtype(int logoshowtype) {
        this.logoshowtype = logoshowtype;
    }

    public void setNeedLogin(int needLogin) {
        this.needLogin = needLogin;
    }

    public void setNeedRegist(int needRegist) {
        this.needRegist = needRegist;
    }

    public void setNorder(int norder) {
        this.norder = norder;
    }

    public void setNpName(String npName) {
        this.npName = npName;
    }

    public void setOtherConfig(String otherConfig) {
        this.otherConfig = otherConfig;
    }

    public void setProperties(String properties) {
        this.properties = properties;
    }

    public void setRights(int rights) {
        this.rights = rights;
    }

    public void setSourceConfig(SourceConfig sourceConfig) {
        this.sourceConfig = sourceConfig;
    }

    public void setSourcePuid(String sourcePuid) {
        this.sourcePuid = sourcePuid;
    }

    public void setToolbarType(int toolbarType) {
        this.toolbarType = toolbarType;
    }

    public void setUsable(String usable) {
        this.usable = usable;
    }

    public void setUseClientTool(int useClientTool) {
        this.useClientTool = useClientTool;
    }

    public SubjectSettings() {

    }

    /**
     * Ints and strings alternate in a fixed pattern; for example, available and bind are two ints
     * between appurl and cataid. Reading an int where a string was written, or the reverse,
     * misaligns every field after it.
     */
    public SubjectSettings(Parcel in) {
        aid = in.readString();
        appid = in.readString();
        appname = in.readString();
        appurl = in.readString();
        available = in.readInt();
        bind = in.readInt();
        cataid = in.readString();
        description = in.readString();
        isWebapp = in.readInt();
        loginUrl = in.readString();
        loginkey = in.readString();
        logopath = in.readString();
        logoshowtype = in.readInt();
        needLogin = in.readInt();
        needRegist = in.readInt();
        norder = in.readInt();
        otherConfig = in.readString();
        properties = in.readString();
        rights = in.readInt();
        usable = in.readString();
        useClientTool = in.readInt();
        toolbarType = in.readInt();
        level = in.readInt();
        dxid = in.readString();
        npName = in.readString();
        coverUrl = in.readString();
        cover = in.readString();
        // Passing SourceConfig's class loader lets the class name stored by writeParcelable
        // resolve to SourceConfig and its CREATOR. The nested object's data sits between cover and
        // sourcePuid, so sourcePuid can only be read after the whole SourceConfig has been
        // consumed.
        sourceConfig = in.readParcelable(SourceConfig.class.getClassLoader());
        sourcePuid = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(aid);
        dest.writeString(appid);
        dest.writeString(appname);
        dest.writeString(appurl);
        dest.writeInt(available);
        dest.writeInt(bind);
        dest.writeString(cataid);
        dest.writeString(description);
        dest.writeInt(isWebapp);
        dest.writeString(loginUrl);
        dest.writeString(loginkey);
        dest.writeString(logopath);
        dest.writeInt(logoshowtype);
        dest.writeInt(needLogin);
        dest.writeInt(needRegist);
        dest.writeInt(norder);
        dest.writeString(otherConfig);
        dest.writeString(properties);
        dest.writeInt(rights);
        dest.writeString(usable);
        dest.writeInt(useClientTool);
        dest.writeInt(toolbarType);
        dest.writeInt(level);
        dest.writeString(dxid);
        dest.writeString(npName);
        dest.writeString(coverUrl);
        dest.writeString(cover);
        // flags is passed through so the nested SourceConfig is written under the same flags as
        // this object.
        dest.writeParcelable(sourceConfig, flags);
        dest.writeString(sourcePuid);
    }

    /**
     * Returns 0 because neither this object nor its nested SourceConfig writes a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
