/*
 * Holds one notice attachment (its text and images, sender and recipient names, read, praise and
 * reply counters, and display flags) as public fields with accessors. The @JsonAdapter annotations
 * on imgs and extendParam send those two fields through custom Gson adapters instead of default
 * handling. Identity rests on the integer id alone: equals and hashCode both use only it, so sets
 * and maps treat two notices with the same id as one entry even when other fields differ.
 * Parceling writes twenty-nine values in a fixed sequence that the Parcel constructor reads back
 * in the same sequence, so both must change together.
 */
package com.elnoren.mobile.attachment.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.attachment.utils.JsonStringListTypeAdapter;
import com.elnoren.mobile.attachment.utils.JsonStringTypeAdapter;

import com.google.gson.annotations.JsonAdapter;

import java.util.List;

public class AttNotice implements Parcelable {
    public int id;
    public String logo;
    public String title;
    public String content;
    /**
     * Gson converts this field with JsonStringListTypeAdapter instead of its default list
     * handling, so the conversion rules for imgs live in that adapter.
     */
    @JsonAdapter(JsonStringListTypeAdapter.class)
    public List<String> imgs;
    public int send_sign;
    public int sendTag;
    public int createrId;
    public int createrPuid;
    public int count_all;
    public int count_read;
    public long insertTime;
    public String createrName;
    public List<String> toNames;
    public int isread;
    public int isPraise;
    public int praise_count;
    public int reply_count;
    public int sourceType;
    public String tag;
    public String shareUrl;
    public String sourceUrl;
    public int isProcess;
    public int folderId;
    public String idCode;
    public String letterMode;
    public int allowComments;//是否允许评论

    public int isRtf;
    /**
     * Gson converts this field with JsonStringTypeAdapter, and the result is held here as a single
     * String, so callers parse any structure inside it themselves.
     */
    @JsonAdapter(JsonStringTypeAdapter.class)
    public String extendParam; //扩展参数 json 字符串

    /**
     * Leaves fields at Java defaults: null references and 0 for every int and long, including id,
     * which equals and hashCode rely on.
     */
    public AttNotice() {
    }


    public int getAllowComments() {
        return allowComments;
    }

    public String getContent() {
        return content;
    }


    public int getCount_all() {
        return count_all;
    }


    public int getCount_read() {
        return count_read;
    }

    public int getCreaterId() {
        return createrId;
    }


    public String getCreaterName() {
        return createrName;
    }


    public int getCreaterPuid() {
        return createrPuid;
    }

    public String getExtendParam() {
        return extendParam;
    }

    public int getFolderId() {
        return folderId;
    }

    public int getId() {
        return id;
    }

    public String getIdCode() {
        return idCode;
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    public List<String> getImgs() {
        return imgs;
    }

    public long getInsertTime() {
        return insertTime;
    }


    public int getIsPraise() {
        return isPraise;
    }

    public int getIsProcess() {
        return isProcess;
    }

    public int getIsRtf() {
        return isRtf;
    }

    public int getIsread() {
        return isread;
    }


    public String getLetterMode() {
        return letterMode;
    }


    public String getLogo() {
        return logo;
    }

    public int getPraise_count() {
        return praise_count;
    }

    public int getReply_count() {
        return reply_count;
    }

    public int getSendTag() {
        return sendTag;
    }

    public int getSend_sign() {
        return send_sign;
    }

    public String getShareUrl() {
        return shareUrl;
    }


    public int getSourceType() {
        return sourceType;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }


    public String getTag() {
        return tag;
    }

    public String getTitle() {
        return title;
    }


    public List<String> getToNames() {
        return toNames;
    }


    public void setAllowComments(int allowComments) {
        this.allowComments = allowComments;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCount_all(int count_all) {
        this.count_all = count_all;
    }


    public void setCount_read(int count_read) {
        this.count_read = count_read;
    }


    public void setCreaterId(int createrId) {
        this.createrId = createrId;
    }


    public void setCreaterName(String createrName) {
        this.createrName = createrName;
    }


    public void setCreaterPuid(int createrPuid) {
        this.createrPuid = createrPuid;
    }

    public void setExtendParam(String extendParam) {
        this.extendParam = extendParam;
    }

    public void setFolderId(int folderId) {
        this.folderId = folderId;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIdCode(String idCode) {
        this.idCode = idCode;
    }

    public void setImgs(List<String> imgs) {
        this.imgs = imgs;
    }

    public void setInsertTime(long insertTime) {
        this.insertTime = insertTime;
    }


    public void setIsPraise(int isPraise) {
        this.isPraise = isPraise;
    }

    public void setIsProcess(int isProcess) {
        this.isProcess = isProcess;
    }

    public void setIsRtf(int isRtf) {
        this.isRtf = isRtf;
    }

    public void setIsread(int isread) {
        this.isread = isread;
    }


    public void setLetterMode(String letterMode) {
        this.letterMode = letterMode;
    }


    public void setLogo(String logo) {
        this.logo = logo;
    }


    public void setPraise_count(int praise_count) {
        this.praise_count = praise_count;
    }

    public void setReply_count(int reply_count) {
        this.reply_count = reply_count;
    }

    public void setSendTag(int sendTag) {
        this.sendTag = sendTag;
    }

    public void setSend_sign(int send_sign) {
        this.send_sign = send_sign;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }


    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }


    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }


    public void setTag(String tag) {
        this.tag = tag;
    }


    public void setTitle(String title) {
        this.title = title;
    }


    public void setToNames(List<String> toNames) {
        this.toNames = toNames;
    }


    /**
     * Two notices are equal exactly when their ids match. For example, notices with id 7 and
     * titles "A" and "B" compare equal, so adding both to a HashSet keeps only the first.
     */
    @Override
    public boolean equals(Object obj) {

        if (this == obj) {   //判断给出的是否是对自已的引用
            return true;
        }

        // Comparing getClass, rather than using instanceof, means an instance of a subclass never
        // equals an AttNotice, which keeps equals symmetric.
        if (obj == null || AttNotice.class != obj.getClass()) {
            return false;
        }
        AttNotice notice = (AttNotice) obj;
        // Only id is compared. Every other field, including title and counters, is ignored.
        if (this.id == notice.id) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returning id keeps hashCode consistent with equals: equal ids give equal hashes, for example
     * id 42 gives 42. Changing id while the notice sits in a HashSet or HashMap leaves it in the
     * wrong bucket.
     */
    @Override
    public int hashCode() {
        return this.id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this static field by its name CREATOR, and each rebuilt notice comes from the
     * Parcel constructor below.
     */
    public static final Creator<AttNotice> CREATOR = new Creator<AttNotice>() {
        @Override
        public AttNotice createFromParcel(Parcel in) {
            return new AttNotice(in);
        }

        @Override
        public AttNotice[] newArray(int size) {
            return new AttNotice[size];
        }
    };

    /**
     * The write order, with ints, strings, two string lists and one long, must stay in step with
     * the Parcel constructor, field by field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.logo);
        dest.writeString(this.title);
        dest.writeString(this.content);
        // Both imgs and toNames go out as string lists. On the reading side createStringArrayList
        // gives the receiver new ArrayList instances.
        dest.writeStringList(this.imgs);
        dest.writeInt(this.send_sign);
        dest.writeInt(this.sendTag);
        dest.writeInt(this.createrId);
        dest.writeInt(this.createrPuid);
        dest.writeInt(this.count_all);
        dest.writeInt(this.count_read);
        dest.writeLong(this.insertTime);
        dest.writeString(this.createrName);
        dest.writeStringList(this.toNames);
        dest.writeInt(this.isread);
        dest.writeInt(this.isPraise);
        dest.writeInt(this.praise_count);
        dest.writeInt(this.reply_count);
        dest.writeInt(this.sourceType);
        dest.writeString(this.tag);
        dest.writeString(this.shareUrl);
        dest.writeString(this.sourceUrl);
        dest.writeInt(this.isProcess);
        dest.writeInt(this.folderId);
        dest.writeString(this.idCode);
        dest.writeString(this.letterMode);
        dest.writeInt(this.allowComments);
        dest.writeInt(this.isRtf);
        dest.writeString(this.extendParam);
    }

    /**
     * Reads the twenty-nine values in writeToParcel's order. Reordering either side silently moves
     * values into the wrong fields, since many neighbours share the int or String type.
     */
    public AttNotice(Parcel in) {
        this.id = in.readInt();
        this.logo = in.readString();
        this.title = in.readString();
        this.content = in.readString();
        this.imgs = in.createStringArrayList();
        this.send_sign = in.readInt();
        this.sendTag = in.readInt();
        this.createrId = in.readInt();
        this.createrPuid = in.readInt();
        this.count_all = in.readInt();
        this.count_read = in.readInt();
        this.insertTime = in.readLong();
        this.createrName = in.readString();
        this.toNames = in.createStringArrayList();
        this.isread = in.readInt();
        this.isPraise = in.readInt();
        this.praise_count = in.readInt();
        this.reply_count = in.readInt();
        this.sourceType = in.readInt();
        this.tag = in.readString();
        this.shareUrl = in.readString();
        this.sourceUrl = in.readString();
        this.isProcess = in.readInt();
        this.folderId = in.readInt();
        this.idCode = in.readString();
        this.letterMode = in.readString();
        this.allowComments = in.readInt();
        this.isRtf = in.readInt();
        this.extendParam = in.readString();
    }

}
