/*
 * Holds one group topic post and moves it between Android components as a Parcelable.
 * writeToParcel writes 35 values in a fixed order, and both the Parcel constructor and
 * readFromParcel read them back in that same order, so the three methods have to change together.
 * The photo120 field is the one field left out of the parcel: getPic120 fills it lazily from
 * photo, and setPhoto and readFromParcel clear it so it is rebuilt from the current photo.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.group.bean.ScoreItem;

import app.util2.CommonUtils2;

import java.util.ArrayList;
import java.util.List;

/**
 * Every field is public, so callers can read and write them without the accessors. Writing photo
 * directly skips the cache reset that setPhoto does, and getPhoto then keeps returning the
 * thumbnail cached for the previous value.
 */
public class TopicBody implements Parcelable {
    public String title;
    public String text_content;
    public List<TopicImage> img_data;
    public List<PraiseUser> praise_users;
    public String updateText;
    public int choice;
    public long create_time;
    public int createrId;
    public String createrName;
    public long id;
    public int isPraise;
    public String photo;
    public int praise_count;
    public int reply_count;
    public int role;
    public int top;
    public String createrFacility;
    public int isRepost;
    public String source_circleName;
    public String source_createrName;
    public String source_createrId;
    public int type;
    public List<Attachment> attachment;
    public int readPersonCount;
    public String shareUrl;
    public UserAuth userAuth;
    public ScoreItem score;
    public List<AtToInfo> atTo;
    public String uuid;
    public int isRtf;
    public String rtf_content;
    public String transInfo;
    // Cached thumbnail URL derived from photo
    public String photo120;
    public long createrPuid;
    public List<TopicTagsBodyInfo> label;//标签列表
    public int isAnonymous;

    public List<AtToInfo> getAtTo() {
        return atTo;
    }

    public List<Attachment> getAttachment() {
        return attachment;
    }

    public int getChoice() {
        return choice;
    }

    public long getCreate_time() {
        return create_time;
    }

    public String getCreaterFacility() {
        return createrFacility;
    }

    public int getCreaterId() {
        return createrId;
    }

    public String getCreaterName() {
        return createrName;
    }

    public long getCreaterPuid() {
        return createrPuid;
    }

    public long getId() {
        return id;
    }

    public List<TopicImage> getImg_data() {
        return img_data;
    }

    public int getIsAnonymous() {
        return isAnonymous;
    }

    public int getIsPraise() {
        return isPraise;
    }

    public int getIsRepost() {
        return isRepost;
    }

    public int getIsRtf() {
        return isRtf;
    }

    public List<TopicTagsBodyInfo> getLabel() {
        return label;
    }

    /**
     * Returns the derived thumbnail URL from getPic120, not the stored photo value. Callers that
     * need the value exactly as received or parceled must use getPhotoRaw.
     */
    public String getPhoto() {
        return getPic120();
    }

    public String getPhotoRaw() {
        return photo;
    }

    /**
     * Builds the thumbnail URL once and reuses it. For example, the first call after photo is set
     * finds photo120 null, asks CommonUtils2.getThumbnailUrl for a URL from photo and stores it.
     * Later calls return the stored string until setPhoto or readFromParcel clears it.
     */
    public String getPic120() {
        // TextUtils.isEmpty treats both null and "" as empty. If the helper returns an empty
        // string, nothing sticks in the cache and the helper is called again on every call.
        if (TextUtils.isEmpty(photo120)) {
            photo120 = CommonUtils2.getThumbnailUrl(photo);
        }
        return photo120;
    }

    public int getPraise_count() {
        return praise_count;
    }

    public List<PraiseUser> getPraise_users() {
        return praise_users;
    }

    public int getReadPersonCount() {
        return readPersonCount;
    }

    public int getReply_count() {
        return reply_count;
    }

    public int getRole() {
        return role;
    }

    public String getRtf_content() {
        return rtf_content;
    }

    public ScoreItem getScore() {
        return score;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getSource_circleName() {
        return source_circleName;
    }

    public String getSource_createrId() {
        return source_createrId;
    }

    public String getSource_createrName() {
        return source_createrName;
    }

    public String getText_content() {
        return text_content;
    }

    public String getTitle() {
        return title;
    }

    public int getTop() {
        return top;
    }

    public String getTransInfo() {
        return transInfo;
    }

    public int getType() {
        return type;
    }

    public String getUpdateText() {
        return updateText;
    }

    public UserAuth getUserAuth() {
        return userAuth;
    }

    public String getUuid() {
        return uuid;
    }

    /**
     * Leaves every reference field null and every number zero. The list fields stay null until
     * set, so callers must check them before iterating.
     */
    public TopicBody() {
    }

    /**
     * Refills an existing instance from a parcel in the same order the Parcel constructor uses. It
     * overwrites every parceled field, so nothing from the object's earlier contents survives
     * except through photo120, which the next steps handle.
     */
    public void readFromParcel(Parcel in) {
        title = in.readString();
        text_content = in.readString();
        img_data = in.createTypedArrayList(TopicImage.CREATOR);
        praise_users = in.createTypedArrayList(PraiseUser.CREATOR);
        updateText = in.readString();
        choice = in.readInt();
        create_time = in.readLong();
        createrId = in.readInt();
        createrName = in.readString();
        id = in.readLong();
        isPraise = in.readInt();
        photo = in.readString();
        // Clears the thumbnail cached for the old photo so that getPic120 derives a new one from
        // the photo just read. Without this, a reused instance would show the previous post's
        // thumbnail.
        photo120 = null;
        praise_count = in.readInt();
        reply_count = in.readInt();
        role = in.readInt();
        top = in.readInt();
        createrFacility = in.readString();
        isRepost = in.readInt();
        source_circleName = in.readString();
        source_createrName = in.readString();
        source_createrId = in.readString();
        type = in.readInt();
        attachment = in.createTypedArrayList(Attachment.CREATOR);
        readPersonCount = in.readInt();
        shareUrl = in.readString();
        userAuth = in.readParcelable(UserAuth.class.getClassLoader());
        score = in.readParcelable(ScoreItem.class.getClassLoader());
        // readList appends to the list it is given, so a new empty list is made first. Reusing the
        // old list would mix the previous mentions with the new ones.
        atTo = new ArrayList<>();
        in.readList(atTo, AtToInfo.class.getClassLoader());
        uuid = in.readString();
        isRtf = in.readInt();
        rtf_content = in.readString();
        transInfo = in.readString();
        createrPuid = in.readLong();
        label = in.createTypedArrayList(TopicTagsBodyInfo.CREATOR);
        isAnonymous = in.readInt();

    }

    /**
     * Stores the caller's list itself, so later changes the caller makes to that list show up in
     * this object and in the next parcel.
     */
    public void setAtTo(List<AtToInfo> atTo) {
        this.atTo = atTo;
    }

    public void setAttachment(List<Attachment> attachment) {
        this.attachment = attachment;
    }

    public void setChoice(int choice) {
        this.choice = choice;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public void setCreaterFacility(String createrFacility) {
        this.createrFacility = createrFacility;
    }

    public void setCreaterId(int createrId) {
        this.createrId = createrId;
    }

    public void setCreaterName(String createrName) {
        this.createrName = createrName;
    }

    public void setCreaterPuid(long createrPuid) {
        this.createrPuid = createrPuid;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setImg_data(List<TopicImage> img_data) {
        this.img_data = img_data;
    }

    public void setIsAnonymous(int isAnonymous) {
        this.isAnonymous = isAnonymous;
    }

    public void setIsPraise(int isPraise) {
        this.isPraise = isPraise;
    }

    public void setIsRepost(int isRepost) {
        this.isRepost = isRepost;
    }

    public void setIsRtf(int isRtf) {
        this.isRtf = isRtf;
    }

    public void setLabel(List<TopicTagsBodyInfo> label) {
        this.label = label;
    }

    /**
     * Clears the cached thumbnail along with the new photo, so the next getPhoto call derives a
     * URL from the new value instead of returning the old one.
     */
    public void setPhoto(String photo) {
        this.photo = photo;
        photo120 = null;
    }

    public void setPraise_count(int praise_count) {
        this.praise_count = praise_count;
    }

    public void setPraise_users(List<PraiseUser> praise_users) {
        this.praise_users = praise_users;
    }

    public void setReadPersonCount(int readPersonCount) {
        this.readPersonCount = readPersonCount;
    }

    public void setReply_count(int reply_count) {
        this.reply_count = reply_count;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public void setRtf_content(String rtf_content) {
        this.rtf_content = rtf_content;
    }

    public void setScore(ScoreItem score) {
        this.score = score;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public void setSource_circleName(String source_circleName) {
        this.source_circleName = source_circleName;
    }

    public void setSource_createrId(String source_createrId) {
        this.source_createrId = source_createrId;
    }

    public void setSource_createrName(String source_createrName) {
        this.source_createrName = source_createrName;
    }

    public void setText_content(String text_content) {
        this.text_content = text_content;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public void setTransInfo(String transInfo) {
        this.transInfo = transInfo;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUpdateText(String updateText) {
        this.updateText = updateText;
    }

    public void setUserAuth(UserAuth userAuth) {
        this.userAuth = userAuth;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * Android finds this public static field by the name CREATOR when it unmarshals a TopicBody.
     * createFromParcel hands the parcel to the Parcel constructor, and newArray makes an empty
     * typed array for parceling arrays of this class.
     */
    public static final Creator<TopicBody> CREATOR = new Creator<TopicBody>() {
        @Override
        public TopicBody createFromParcel(Parcel in) {
            return new TopicBody(in);
        }

        @Override
        public TopicBody[] newArray(int size) {
            return new TopicBody[size];
        }
    };

    /**
     * Returns zero because none of the written values carry file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here is the parcel format. A value that is written must be read at the same
     * position with the same type in both readers. For example, reading create_time with readInt
     * instead of readLong would shift every later read and fill the fields with the wrong data.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(text_content);
        // A typed list is written as a count followed by each element's own writeToParcel, with no
        // class names. A null list is written as the count -1, and createTypedArrayList then gives
        // back null, so null lists survive the round trip as null.
        dest.writeTypedList(img_data);
        dest.writeTypedList(praise_users);
        dest.writeString(updateText);
        dest.writeInt(choice);
        dest.writeLong(create_time);
        dest.writeInt(createrId);
        dest.writeString(createrName);
        dest.writeLong(id);
        dest.writeInt(isPraise);
        dest.writeString(photo);
        dest.writeInt(praise_count);
        dest.writeInt(reply_count);
        dest.writeInt(role);
        dest.writeInt(top);
        dest.writeString(createrFacility);
        dest.writeInt(isRepost);
        dest.writeString(source_circleName);
        dest.writeString(source_createrName);
        dest.writeString(source_createrId);
        dest.writeInt(type);
        dest.writeTypedList(attachment);
        dest.writeInt(readPersonCount);
        dest.writeString(shareUrl);
        // writeParcelable writes the object's class name before its data, or a null marker. The
        // readers therefore pass a class loader to readParcelable to rebuild userAuth and score.
        dest.writeParcelable(userAuth, flags);
        dest.writeParcelable(score, flags);
        // atTo is written with the untyped writeList, which tags each element with its type. That
        // is why the readers use readList with AtToInfo's class loader rather than
        // createTypedArrayList for this one list.
        dest.writeList(atTo);
        dest.writeString(uuid);
        dest.writeInt(isRtf);
        dest.writeString(rtf_content);
        dest.writeString(transInfo);
        // The last three values, createrPuid, label and isAnonymous, close the format. A new field
        // would go after isAnonymous in this method and in both readers.
        dest.writeLong(createrPuid);
        dest.writeTypedList(label);
        dest.writeInt(isAnonymous);

    }

    /**
     * Rebuilds a post from a parcel by reading the 35 values in the order writeToParcel wrote
     * them. This path is used by CREATOR.
     */
    public TopicBody(Parcel in) {
        title = in.readString();                                                       //0
        text_content = in.readString();                                                //1
        img_data = in.createTypedArrayList(TopicImage.CREATOR);                        //2
        praise_users = in.createTypedArrayList(PraiseUser.CREATOR);                    //3
        updateText = in.readString();                                                  //4
        choice = in.readInt();                                                         //5
        create_time = in.readLong();                                                   //6
        createrId = in.readInt();                                                      //7
        createrName = in.readString();                                                 //8
        id = in.readLong();                                                            //9
        isPraise = in.readInt();                                                       //10
        // photo120 is not in the parcel and stays null here. The first getPhoto or getPic120 call
        // derives it from the photo just read.
        photo = in.readString();                                                       //11
        praise_count = in.readInt();                                                   //12
        reply_count = in.readInt();                                                    //13
        role = in.readInt();                                                           //14
        top = in.readInt();                                                            //15
        createrFacility = in.readString();                                             //16
        isRepost = in.readInt();                                                       //17
        source_circleName = in.readString();                                           //18
        source_createrName = in.readString();                                          //19
        source_createrId = in.readString();                                            //20
        type = in.readInt();                                                           //21
        attachment = in.createTypedArrayList(Attachment.CREATOR);                      //22
        readPersonCount = in.readInt();                                                //23
        shareUrl = in.readString();                                                    //24
        userAuth = in.readParcelable(UserAuth.class.getClassLoader());                 //25
        score = in.readParcelable(ScoreItem.class.getClassLoader());                   //26
        // The list is created before the read because readList fills an existing list rather than
        // returning one. This keeps atTo non-null after unparceling even when the written list was
        // empty.
        atTo = new ArrayList<>();
        in.readList(atTo, AtToInfo.class.getClassLoader());                            //27
        uuid = in.readString();                                                        //28
        isRtf = in.readInt();                                                          //29
        rtf_content = in.readString();                                                 //30
        transInfo = in.readString();                                                   //31
        createrPuid = in.readLong();
        label = in.createTypedArrayList(TopicTagsBodyInfo.CREATOR);
        // This is the final value. Reading past it would consume data that does not belong to this
        // object, so no read may be added here without a matching write.
        isAnonymous = in.readInt();

    }

}
