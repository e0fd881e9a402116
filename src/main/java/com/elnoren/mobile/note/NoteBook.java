package com.elnoren.mobile.note;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.elnoren.mobile.attachment.model.AttNoteBook;

/**
 * A note folder: its id (cid), parent (pcid), sharing settings and sync state.
 */
public class NoteBook implements Parcelable {

    private String cid;
    private String name;
    private int openedState;
    private int operable;
    private String usersGroupId;
    private int editStatus;
    private String introduce;
    private String pcid;
    private String friendsGroupIds;
    private double sort;
    private int top;
    private String circleGroupIds;
    private String deptIds;
    private int version;
    private boolean showIcon;
    private String tag;
    private int displayable;
    private int numCount;
    private int canSync;
    private AttNoteBook attNoteBook;
    private long updateTime;
    private String groupInfos;
    private int level;
    private int deleted;

    public NoteBook() {
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getOpenedState() {
        return openedState;
    }

    public void setOpenedState(int openedState) {
        this.openedState = openedState;
    }

    public int getOperable() {
        return operable;
    }

    public void setOperable(int operable) {
        this.operable = operable;
    }

    public String getUsersGroupId() {
        return usersGroupId;
    }

    public void setUsersGroupId(String usersGroupId) {
        this.usersGroupId = usersGroupId;
    }

    public int getEditStatus() {
        return editStatus;
    }

    public void setEditStatus(int editStatus) {
        this.editStatus = editStatus;
    }

    public String getIntroduce() {
        return introduce;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public String getPcid() {
        return pcid;
    }

    public void setPcid(String pcid) {
        this.pcid = pcid;
    }

    public String getFriendsGroupIds() {
        return friendsGroupIds;
    }

    public void setFriendsGroupIds(String friendsGroupIds) {
        this.friendsGroupIds = friendsGroupIds;
    }

    public double getSort() {
        return sort;
    }

    public void setSort(double sort) {
        this.sort = sort;
    }

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public String getCircleGroupIds() {
        return circleGroupIds;
    }

    public void setCircleGroupIds(String circleGroupIds) {
        this.circleGroupIds = circleGroupIds;
    }

    public String getDeptIds() {
        return deptIds;
    }

    public void setDeptIds(String deptIds) {
        this.deptIds = deptIds;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public boolean getShowIcon() {
        return showIcon;
    }

    public void setShowIcon(boolean showIcon) {
        this.showIcon = showIcon;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public int getDisplayable() {
        return displayable;
    }

    public void setDisplayable(int displayable) {
        this.displayable = displayable;
    }

    public int getNumCount() {
        return numCount;
    }

    public void setNumCount(int numCount) {
        this.numCount = numCount;
    }

    public int getCanSync() {
        return canSync;
    }

    public void setCanSync(int canSync) {
        this.canSync = canSync;
    }

    public AttNoteBook getAttNoteBook() {
        return attNoteBook;
    }

    public void setAttNoteBook(AttNoteBook attNoteBook) {
        this.attNoteBook = attNoteBook;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public String getGroupInfos() {
        return groupInfos;
    }

    public void setGroupInfos(String groupInfos) {
        this.groupInfos = groupInfos;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getDeleted() {
        return deleted;
    }

    public void setDeleted(int deleted) {
        this.deleted = deleted;
    }

    /**
     * Whether the publishing settings (open state, groups, departments, users, tag, introduction)
     * differ from the other book's.
     */
    public boolean isChangedOpenedState(NoteBook other) {
        if (other == null) {
            return true;
        }
        return openedState != other.openedState
                || !TextUtils.equals(friendsGroupIds, other.friendsGroupIds)
                || !TextUtils.equals(circleGroupIds, other.circleGroupIds)
                || !TextUtils.equals(deptIds, other.deptIds)
                || !TextUtils.equals(usersGroupId, other.usersGroupId)
                || !TextUtils.equals(tag, other.tag)
                || !TextUtils.equals(introduce, other.introduce);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.cid);
        dest.writeString(this.name);
        dest.writeInt(this.openedState);
        dest.writeInt(this.operable);
        dest.writeString(this.usersGroupId);
        dest.writeInt(this.editStatus);
        dest.writeString(this.introduce);
        dest.writeString(this.pcid);
        dest.writeString(this.friendsGroupIds);
        dest.writeDouble(this.sort);
        dest.writeInt(this.top);
        dest.writeString(this.circleGroupIds);
        dest.writeString(this.deptIds);
        dest.writeInt(this.version);
        dest.writeByte(this.showIcon ? (byte) 1 : (byte) 0);
        dest.writeString(this.tag);
        dest.writeInt(this.displayable);
        dest.writeInt(this.numCount);
        dest.writeInt(this.canSync);
        dest.writeValue(this.attNoteBook);
        dest.writeLong(this.updateTime);
        dest.writeString(this.groupInfos);
        dest.writeInt(this.level);
        dest.writeInt(this.deleted);
    }

    protected NoteBook(Parcel in) {
        this.cid = in.readString();
        this.name = in.readString();
        this.openedState = in.readInt();
        this.operable = in.readInt();
        this.usersGroupId = in.readString();
        this.editStatus = in.readInt();
        this.introduce = in.readString();
        this.pcid = in.readString();
        this.friendsGroupIds = in.readString();
        this.sort = in.readDouble();
        this.top = in.readInt();
        this.circleGroupIds = in.readString();
        this.deptIds = in.readString();
        this.version = in.readInt();
        this.showIcon = in.readByte() != 0;
        this.tag = in.readString();
        this.displayable = in.readInt();
        this.numCount = in.readInt();
        this.canSync = in.readInt();
        this.attNoteBook = (AttNoteBook) in.readValue(NoteBook.class.getClassLoader());
        this.updateTime = in.readLong();
        this.groupInfos = in.readString();
        this.level = in.readInt();
        this.deleted = in.readInt();
    }

    public static final Creator<NoteBook> CREATOR = new Creator<NoteBook>() {
        @Override
        public NoteBook createFromParcel(Parcel source) {
            return new NoteBook(source);
        }

        @Override
        public NoteBook[] newArray(int size) {
            return new NoteBook[size];
        }
    };
}
