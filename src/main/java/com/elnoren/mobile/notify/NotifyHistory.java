/*
 * Stores one remembered notification target: owner, id, target type, a raw JSON payload and
 * timing/type values, plus model objects decoded from that JSON. Each typed getter parses json
 * into its model class on first use and caches the result, so json must hold the shape that
 * matches targetType. getName picks the getter by targetType and, for a receiver group, joins its
 * members' names. createReceverGroupId derives an order-independent id from the members' ids. The
 * Parcel constructor and writeToParcel must read and write fields in the same order.
 */
package com.elnoren.mobile.notify;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.mobile.attachment.model.AttChatGroup;
import com.elnoren.mobile.group.Group;
import com.elnoren.study.contacts.CommonReceiver;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.imaging.GsonProvider;
import app.util2.Md5Utils;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 通知历史记录
 */
@NBSInstrumented
public class NotifyHistory implements Parcelable {

    /**
     * Used by Android to rebuild instances from a Parcel, and also by the Parcel constructor to
     * rebuild the nested member list.
     */
    public static final Creator<NotifyHistory> CREATOR = new Creator<NotifyHistory>() {
        @Override
        public NotifyHistory createFromParcel(Parcel source) {
            return new NotifyHistory(source);
        }

        @Override
        public NotifyHistory[] newArray(int size) {
            return new NotifyHistory[size];
        }
    };

    /**
     * 小组
     */
    public static final int TARGET_TYPE_GROUP = 1;
    /**
     * 部门
     */
    public static final int TARGET_TYPE_DEPT = 2;
    /**
     * 个人
     */
    public static final int TARGET_TYPE_PERSON = 3;
    /**
     * 课程
     */
    public static final int TARGET_TYPE_COURSE = 4;
    /**
     * 群
     */
    public static final int TARGET_TYPE_CHAT_GROUP = 5;

    /**
     * A group of receivers: for this type, json holds an array of NotifyHistory entries, each with
     * its own type and json.
     */
    public static final int TARGET_TYPE_NOTICE_RECEIVER_GROUP = 6;
    /**
     * 单位
     */
    public static final int TARGET_TYPE_UNIT = 7;
    /**
     * 单位部门
     */
    public static final int TARGET_TYPE_UNIT_DEPT = 8;

    public String userId;
    public String id;
    public int targetType;
    /**
     * Serialized target whose shape depends on targetType; the getters below decode it lazily.
     */
    public String json;
    public long updateTime;
    public int useType;
    public int notifyType;

    /**
     * Decoded caches; each stays null until its getter, its setter or the Parcel constructor fills
     * it.
     */
    public Group group;
    public ContactsDepartmentInfo contactsDepartmentInfo;
    public Clazz clazz;
    public ContactPersonInfo contactPersonInfo;
    public AttChatGroup attChatGroup;
    public List<NotifyHistory> listReceverGroup;
    /**
     * Not written to or read from the Parcel, so after unparceling it is rebuilt from json on the
     * first getCommonReceiver call.
     */
    public CommonReceiver mCommonReceiver;

    public NotifyHistory() {
    }

    /**
     * Reads must follow writeToParcel's exact order; reading one field out of place misaligns
     * every field after it.
     */
    public NotifyHistory(Parcel in) {
        this.userId = in.readString();
        this.id = in.readString();
        this.targetType = in.readInt();
        this.json = in.readString();
        this.updateTime = in.readLong();
        this.useType = in.readInt();
        this.notifyType = in.readInt();
        this.group = in.readParcelable(Group.class.getClassLoader());
        this.contactsDepartmentInfo = in.readParcelable(ContactsDepartmentInfo.class.getClassLoader());
        this.clazz = in.readParcelable(Clazz.class.getClassLoader());
        this.contactPersonInfo = in.readParcelable(ContactPersonInfo.class.getClassLoader());
        this.attChatGroup = in.readParcelable(AttChatGroup.class.getClassLoader());
        // Members are rebuilt through this same CREATOR, so nested entries unparcel recursively.
        this.listReceverGroup = in.createTypedArrayList(NotifyHistory.CREATOR);
    }

    /**
     * Returns null when there are no members or no member has a non-empty id. Sorting makes the
     * result independent of member order: members with ids [b, a] or [a, b] both serialize to
     * ["a","b"] and hash to the same value.
     */
    public String createReceverGroupId() {
        String id = null;
        if (listReceverGroup != null && !listReceverGroup.isEmpty()) {
            List<String> listId = new ArrayList<String>();
            for (NotifyHistory receverInfo : listReceverGroup) {
                if (!TextUtils.isEmpty(receverInfo.getId())) {
                    listId.add(receverInfo.getId());
                }
            }
            if (listId.isEmpty()) {
                return null;
            }
            Collections.sort(listId);
            Gson gson = GsonProvider.getGson();
            String json = NBSGsonInstrumentation.toJson(gson,listId);
            id = Md5Utils.md5Half(json.toString());
            // Overwrites this entry's own id, so getId then returns the derived group id.
            this.id = id;
        }
        return id;
    }

    public AttChatGroup getAttChatGroup() {
        // Parses json on first call and caches the bean. A null json yields a null bean, which
        // leaves the field null, so the next call parses again. Nothing checks targetType here;
        // the caller chooses the matching getter, and the other single-model getters follow the
        // same pattern.
        if (attChatGroup == null) {
            Gson gson = GsonProvider.getGson();
            String jsonString = getJson();
            Class<AttChatGroup> tClass = AttChatGroup.class;
            AttChatGroup bean = NBSGsonInstrumentation.fromJson(gson, jsonString, tClass);
            attChatGroup =bean ;
        }
        return attChatGroup;
    }

    public Clazz getClazz() {
        if (clazz == null) {
            Gson gson = GsonProvider.getGson();
            String jsonString = getJson();
            Class<Clazz> tClass = Clazz.class;
            Clazz bean = NBSGsonInstrumentation.fromJson(gson, jsonString, tClass);
            clazz =  bean;
        }
        return clazz;
    }

    public CommonReceiver getCommonReceiver() {
        if (mCommonReceiver == null) {
            Gson gson = GsonProvider.getGson();
            String jsonString = getJson();
            Class<CommonReceiver> tClass = CommonReceiver.class;
            CommonReceiver bean = NBSGsonInstrumentation.fromJson(gson, jsonString, tClass);
            mCommonReceiver = bean;
        }
        return mCommonReceiver;
    }

    public ContactPersonInfo getContactPersonInfo() {
        if (contactPersonInfo == null) {
            Gson gson = GsonProvider.getGson();
            String jsonString = getJson();
            Class<ContactPersonInfo> tClass = ContactPersonInfo.class;
            ContactPersonInfo bean = NBSGsonInstrumentation.fromJson(gson, jsonString, tClass);
            contactPersonInfo = bean;
        }
        return contactPersonInfo;
    }

    public ContactsDepartmentInfo getContactsDepartmentInfo() {
        if (contactsDepartmentInfo == null) {
            Gson gson = GsonProvider.getGson();
            String jsonString = getJson();
            Class<ContactsDepartmentInfo> tClass = ContactsDepartmentInfo.class;
            ContactsDepartmentInfo bean = NBSGsonInstrumentation.fromJson(gson, jsonString, tClass);
            contactsDepartmentInfo = bean;
        }
        return contactsDepartmentInfo;
    }

    public Group getGroup() {
        if (group == null) {
            Gson gson = GsonProvider.getGson();
            String jsonString = getJson();
            Class<Group> tClass = Group.class;
            Group bean = NBSGsonInstrumentation.fromJson(gson, jsonString, tClass);
            group = bean;
        }
        return group;
    }

    /**
     * 目标id
     */
    public String getId() {
        return id;
    }

    public String getJson() {
        return json;
    }

    public List<NotifyHistory> getListReceverGroup() {
        // Decodes json as a list of NotifyHistory through a TypeToken, because a plain Class
        // cannot carry the generic element type.
        if (listReceverGroup == null) {
            Gson gson = GsonProvider.getGson();

            String json = this.json;
            Type type = new TypeToken<ArrayList<NotifyHistory>>() {
            }.getType();
            listReceverGroup =  NBSGsonInstrumentation.fromJson(gson, json, type);
        }
        return listReceverGroup;
    }

    /**
     * 目标名称
     */
    public String getName() {
        // Each known type uses the getter for its model; an unknown type returns null, as does a
        // receiver group with no members.
        if (targetType == TARGET_TYPE_GROUP) {
            return getGroup().getName();
        } else if (targetType == TARGET_TYPE_DEPT) {
            return getContactsDepartmentInfo().getName();
        } else if (targetType == TARGET_TYPE_PERSON) {
            return getContactPersonInfo().getName();
        } else if (targetType == TARGET_TYPE_COURSE) {
            return getClazz().name;
        } else if (targetType == TARGET_TYPE_CHAT_GROUP) {
            return getAttChatGroup().getGroupName();
        } else if (targetType == TARGET_TYPE_NOTICE_RECEIVER_GROUP) {
            // The getListReceverGroup call fills listReceverGroup, so the direct field reads after
            // it see the decoded list.
            if (getListReceverGroup() != null && !listReceverGroup.isEmpty()) {
                StringBuilder builder = new StringBuilder();
                for (NotifyHistory item : listReceverGroup) {
                    // Recursive: each member resolves its own name from its own targetType.
                    builder.append(item.getName());
                    builder.append("、");
                }
                // Removes the trailing separator. For example, members A and B build "A、B、", which
                // becomes "A、B".
                if (builder.length() > 0) {
                    builder.deleteCharAt(builder.length() - 1);
                }
                return builder.toString();
            }
        } else if (targetType == TARGET_TYPE_UNIT || targetType == TARGET_TYPE_UNIT_DEPT) {
            return getCommonReceiver().getName();
        }
        return null;
    }

    public int getNotifyType() {
        return notifyType;
    }

    /**
     * 目标类型
     */
    public int getTargetType() {
        return targetType;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public int getUseType() {
        return useType;
    }

    public String getUserId() {
        return userId;
    }

    public void setAttChatGroup(AttChatGroup attChatGroup) {
        this.attChatGroup = attChatGroup;
    }

    public void setClazz(Clazz clazz) {
        this.clazz = clazz;
    }

    public void setContactPersonInfo(ContactPersonInfo contactPersonInfo) {
        this.contactPersonInfo = contactPersonInfo;
    }

    public void setContactsDepartmentInfo(ContactsDepartmentInfo contactsDepartmentInfo) {
        this.contactsDepartmentInfo = contactsDepartmentInfo;
    }

    public void setGroup(Group group) {
        this.group = group;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public void setListReceverGroup(List<NotifyHistory> listReceverGroup) {
        this.listReceverGroup = listReceverGroup;
    }

    public void setNotifyType(int notifyType) {
        this.notifyType = notifyType;
    }

    public void setTargetType(int targetType) {
        this.targetType = targetType;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setUseType(int useType) {
        this.useType = useType;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.userId);
        dest.writeString(this.id);
        dest.writeInt(this.targetType);
        dest.writeString(this.json);
        dest.writeLong(this.updateTime);
        dest.writeInt(this.useType);
        dest.writeInt(this.notifyType);
        dest.writeParcelable(this.group, flags);
        dest.writeParcelable(this.contactsDepartmentInfo, flags);
        dest.writeParcelable(this.clazz, flags);
        dest.writeParcelable(this.contactPersonInfo, flags);
        dest.writeParcelable(this.attChatGroup, flags);
        // Pairs with createTypedArrayList in the constructor; a null list is written as a marker
        // and reads back as null.
        dest.writeTypedList(this.listReceverGroup);
    }
}
