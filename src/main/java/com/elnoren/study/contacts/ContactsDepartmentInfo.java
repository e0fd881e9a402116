/*
 * Holds one department of a contacts directory, with its counters, pinyin search keys and an
 * optional configuration, and moves it between Android components as a Parcelable. The Parcel
 * constructor and writeToParcel must read and write the same fields in the same order, including
 * the nested Deptconfig, which in turn nests a Config; a mismatch shifts every later value. The
 * configuration can arrive as a Deptconfig object or as raw JSON in deptConfigJson, which
 * getDeptConfig turns into an object on demand. equals and hashCode rest on id only.
 */
package com.elnoren.study.contacts;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import app.imaging.GsonProvider;

public class ContactsDepartmentInfo implements Parcelable {

    public String id;
    public String name;
    public int level;
    public String pid;


    public int type;
    public int custom;
    public int creatorid;
    public boolean canDel;
    public int usercount;
    public int groupUnreadCount;
    public int chatUnreadCount;
    public String unit;
    public String fid;
    public int open;
    public String fullpinyin;
    public String simplepinyin;
    public String ppath;
    public Deptconfig deptConfig;
    public String deptConfigJson;
    public int hideUser;



    public int noticeReceiveType;
    /**
     * transient keeps this flag out of Gson output by default, and writeToParcel never writes it,
     * so it is false on any copy rebuilt from a Parcel.
     */
    public transient boolean isShowContact;
    public String serviceId;



    /**
     * The Parcel layout is config, deptid, expiretime, incode, showQrcode, status, chatgroupid,
     * circleid, which differs from the declaration order, so keep the constructor and
     * writeToParcel in step with each other rather than with the fields.
     */
    public static class Deptconfig implements Parcelable {
        public Config config;
        public long expiretime;
        public int deptid;
        public int showQrcode;
        public String incode;
        public int status;
        public String chatgroupid;
        public String circleid;

        /**
         * No-arg constructor, used when building the object in code and available to Gson when
         * getDeptConfig parses deptConfigJson.
         */
        public Deptconfig() {

        }


        public Deptconfig(Parcel in) {
            // The nested Config is read first, with its own class loader; a null config written by
            // writeParcelable reads back as null.
            config = in.readParcelable(Config.class.getClassLoader());
            deptid = in.readInt();
            expiretime = in.readLong();
            incode = in.readString();
            showQrcode = in.readInt();
            status = in.readInt();
            chatgroupid = in.readString();
            circleid = in.readString();
        }

        /**
         * Lets Parcel rebuild a Deptconfig; the outer class's Parcel constructor reaches it
         * through readParcelable with this class's loader.
         */
        public static final Creator<Deptconfig> CREATOR = new Creator<Deptconfig>() {
            @Override
            public Deptconfig createFromParcel(Parcel in) {
                return new Deptconfig(in);
            }

            @Override
            public Deptconfig[] newArray(int size) {
                return new Deptconfig[size];
            }
        };

        public Config getConfig() {
            return config;
        }

        public void setConfig(Config config) {
            this.config = config;
        }

        public String getChatgroupid() {
            return chatgroupid;
        }

        public void setChatgroupid(String chatgroupid) {
            this.chatgroupid = chatgroupid;
        }

        public String getCircleid() {
            return circleid;
        }

        public void setCircleid(String circleid) {
            this.circleid = circleid;
        }

        public long getExpiretime() {
            return expiretime;
        }

        public void setExpiretime(long expiretime) {
            this.expiretime = expiretime;
        }

        public int getDeptid() {
            return deptid;
        }

        public void setDeptid(int deptid) {
            this.deptid = deptid;
        }

        public String getIncode() {
            return incode;
        }

        public void setIncode(String incode) {
            this.incode = incode;
        }

        public int getShowqrcode() {
            return showQrcode;
        }

        public void setShowqrcode(int showQrcode) {
            this.showQrcode = showQrcode;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        @Override
        public int describeContents() {
            // 0 because no field holds a file descriptor.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // This order must match the Parcel constructor exactly.
            dest.writeParcelable(this.config, flags);
            dest.writeInt(this.deptid);
            dest.writeLong(this.expiretime);
            dest.writeString(this.incode);
            dest.writeInt(this.showQrcode);
            dest.writeInt(this.status);
            dest.writeString(this.chatgroupid);
            dest.writeString(this.circleid);
        }
    }

    /**
     * Two link strings nested inside Deptconfig, parceled as plain strings in the order code2Url,
     * shortLink.
     */
    public static class Config implements Parcelable {
        public String code2Url;
        /**
         * 短链接
         */
        public String shortLink;

        public Config() {

        }

        public Config(Parcel in) {
            code2Url = in.readString();
            shortLink = in.readString();
        }

        public static final Creator<Config> CREATOR = new Creator<Config>() {
            @Override
            public Config createFromParcel(Parcel in) {
                return new Config(in);
            }

            @Override
            public Config[] newArray(int size) {
                return new Config[size];
            }
        };

        public String getCode2url() {
            return code2Url;
        }

        public void setCode2url(String code2Url) {
            this.code2Url = code2Url;
        }

        public String getShortlink() {
            return shortLink;
        }

        public void setShortlink(String shortLink) {
            this.shortLink = shortLink;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.code2Url);
            dest.writeString(this.shortLink);
        }
    }

    /**
     * Empty record; every field keeps its Java default until set.
     */
    public ContactsDepartmentInfo() {
    }

    /**
     * Must mirror writeToParcel field for field: fid is read before open and unit after it, unlike
     * the declaration order, and serviceId and noticeReceiveType come last.
     */
    public ContactsDepartmentInfo(Parcel in) {
        id = in.readString();
        name = in.readString();
        level = in.readInt();
        pid = in.readString();
        type = in.readInt();
        custom = in.readInt();
        creatorid = in.readInt();
        // canDel travels as one byte, 1 for true and 0 for false; any non-zero byte reads back as
        // true.
        canDel = in.readByte() != 0;
        usercount = in.readInt();
        groupUnreadCount = in.readInt();
        chatUnreadCount = in.readInt();
        fid = in.readString();
        open = in.readInt();
        unit = in.readString();
        fullpinyin = in.readString();
        simplepinyin = in.readString();
        ppath = in.readString();
        // Both the raw JSON and the parsed object are carried, so a copy keeps whichever form the
        // sender had, and getDeptConfig on the copy does not parse again if deptConfig came
        // through.
        deptConfigJson = in.readString();
        deptConfig = in.readParcelable(Deptconfig.class.getClassLoader());
        hideUser = in.readInt();
        serviceId = in.readString();
        noticeReceiveType = in.readInt();
    }

    /**
     * Used by Parcel and by ListContactsDepartmentInfo, which rebuilds its depts list through
     * createTypedArrayList with this CREATOR.
     */
    public static final Creator<ContactsDepartmentInfo> CREATOR = new Creator<ContactsDepartmentInfo>() {
        @Override
        public ContactsDepartmentInfo createFromParcel(Parcel in) {
            return new ContactsDepartmentInfo(in);
        }

        @Override
        public ContactsDepartmentInfo[] newArray(int size) {
            return new ContactsDepartmentInfo[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getCustom() {
        return custom;
    }

    public void setCustom(int custom) {
        this.custom = custom;
    }

    public int getCreatorid() {
        return creatorid;
    }

    public void setCreatorid(int creatorid) {
        this.creatorid = creatorid;
    }

    public boolean isCanDel() {
        return canDel;
    }

    public void setCanDel(boolean canDel) {
        this.canDel = canDel;
    }

    public int getUsercount() {
        return usercount;
    }

    public void setUsercount(int usercount) {
        this.usercount = usercount;
    }

    public int getGroupUnreadCount() {
        return groupUnreadCount;
    }

    public void setGroupUnreadCount(int groupUnreadCount) {
        this.groupUnreadCount = groupUnreadCount;
    }

    public int getChatUnreadCount() {
        return chatUnreadCount;
    }

    public void setChatUnreadCount(int chatUnreadCount) {
        this.chatUnreadCount = chatUnreadCount;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public int getOpen() {
        return open;
    }

    public void setOpen(int open) {
        this.open = open;
    }

    public String getFullpinyin() {
        return fullpinyin;
    }

    public void setFullpinyin(String fullpinyin) {
        this.fullpinyin = fullpinyin;
    }

    public String getSimplepinyin() {
        return simplepinyin;
    }

    public void setSimplepinyin(String simplepinyin) {
        this.simplepinyin = simplepinyin;
    }

    public String getPpath() {
        return ppath;
    }

    public void setPpath(String ppath) {
        this.ppath = ppath;
    }

    /**
     * Setting deptConfig here leaves deptConfigJson untouched, so the two can disagree;
     * getDeptConfig returns this object whenever it is non-null.
     */
    public void setDeptConfig( Deptconfig deptconfig){
        this.deptConfig = deptconfig;
    }

    public void setDeptConfigJson(  String deptConfigJson){
        this.deptConfigJson = deptConfigJson;
    }

    public String getDeptConfigJson() {
        return deptConfigJson;
    }

    public int getHideUser() {
        return hideUser;
    }

    public void setHideUser(int hideUser) {
        this.hideUser = hideUser;
    }

    // Lazily parses the config from its JSON form on first access.
    public Deptconfig getDeptConfig() {
        // Parsing runs only while no object is cached; the result, possibly null, is stored in
        // deptConfig, so later calls return the same instance and later edits to deptConfigJson
        // have no effect until deptConfig is set back to null.
        if (deptConfig == null && !TextUtils.isEmpty(""+ this.deptConfigJson)) {
            deptConfig = GsonProvider.getGson().fromJson(this.deptConfigJson,Deptconfig.class);
        }
        return deptConfig;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeInt(this.level);
        dest.writeString(this.pid);
        dest.writeInt(this.type);
        dest.writeInt(this.custom);
        dest.writeInt(this.creatorid);
        dest.writeByte(this.canDel ? (byte) 1 : (byte) 0);
        dest.writeInt(this.usercount);
        dest.writeInt(this.groupUnreadCount);
        dest.writeInt(this.chatUnreadCount);
        dest.writeString(this.fid);
        dest.writeInt(this.open);
        dest.writeString(this.unit);
        dest.writeString(this.fullpinyin);
        dest.writeString(this.simplepinyin);
        dest.writeString(this.ppath);
        dest.writeString(this.deptConfigJson);
        // writeParcelable records the class name, so the reader needs Deptconfig's class loader,
        // which the Parcel constructor passes.
        dest.writeParcelable(this.deptConfig, flags);
        dest.writeInt(this.hideUser);
        dest.writeString(this.serviceId);
        dest.writeInt(this.noticeReceiveType);
    }

    @Override
    public String toString() {
        // Only id, name, level and pid appear; level is quoted like the string fields.
        return "ContactsDepartmentInfo{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", level='" + level + '\'' +
                ", pid='" + pid + '\'' +
                '}';
    }

    /**
     * Equality depends only on id and the exact class, so two records with the same id but
     * different names or counts are equal. Two null ids also compare equal. hashCode is derived
     * from id alone, so equal objects hash the same in hash-based collections.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj != null) {
            if (ContactsDepartmentInfo.class == obj.getClass()) {
                ContactsDepartmentInfo cod = (ContactsDepartmentInfo) obj;
                return TextUtils.equals(id, cod.id);
            }
        }
        return false;
    }


    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }


    public int getNoticeReceiveType() {
        return noticeReceiveType;
    }

    public void setNoticeReceiveType(int noticeReceiveType) {
        this.noticeReceiveType = noticeReceiveType;
    }


    public boolean isShowContact() {
        return isShowContact;
    }

    public void setShowContact(boolean showContact) {
        isShowContact = showContact;
    }
}
