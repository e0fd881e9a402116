/*
 * Describes one department node and its child departments, so a list of these forms a tree that
 * can travel between components as a Parcelable. The Parcel constructor reads seventeen scalar
 * fields in the exact order writeToParcel writes them, id first, which differs from the
 * declaration order, and reads children last. Because children have the same type, parceling
 * recurses down the whole subtree, so the tree must be finite and free of cycles or the recursion
 * never ends.
 */
package com.elnoren.mobile.office.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class DepartmentBean implements Parcelable {

    public String category;
    public long createtime;
    public int creatorid;
    public int custom;
    public int fid;
    public String name;
    public int id;
    public int level;
    public int open;
    public int pid;
    public String ppath;
    public int privilege;
    public int rootdept;
    public int usercount;
    public int subdeptcount;
    public String simplepinyin;
    public String fullpinyin;

    /**
     * Child departments of the same type; null and empty are both allowed and both survive a
     * parcel round trip unchanged.
     */
    public List<DepartmentBean> children;

    public DepartmentBean() {
    }

    /**
     * Read order is id, category, createtime, creatorid, custom, fid, level, name, open, pid,
     * ppath, privilege, rootdept, usercount, subdeptcount, simplepinyin, fullpinyin, then
     * children; any change must be mirrored in writeToParcel.
     */
    public DepartmentBean(Parcel in) {
        id = in.readInt();
        category = in.readString();
        createtime = in.readLong();
        creatorid = in.readInt();
        custom = in.readInt();
        fid = in.readInt();
        level = in.readInt();
        name = in.readString();
        open = in.readInt();
        pid = in.readInt();
        ppath = in.readString();
        privilege = in.readInt();
        rootdept = in.readInt();
        usercount = in.readInt();
        subdeptcount = in.readInt();
        simplepinyin = in.readString();
        fullpinyin = in.readString();
        // Recurses: each child is built through this same CREATOR, which in turn reads that
        // child's own children, so for a tree three levels deep this constructor runs once for
        // every node at every level.
        children = in.createTypedArrayList(DepartmentBean.CREATOR);
    }

    /**
     * Declared after the fields but used by the constructor above for children; that works because
     * the constructor only runs after class initialization has set CREATOR.
     */
    public static final Creator<DepartmentBean> CREATOR = new Creator<DepartmentBean>() {
        @Override
        public DepartmentBean createFromParcel(Parcel in) {
            return new DepartmentBean(in);
        }

        @Override
        public DepartmentBean[] newArray(int size) {
            return new DepartmentBean[size];
        }
    };

    public String getCategory() {
        return category;
    }

    /**
     * Returns the stored list itself, not a copy, so edits by the caller change this node's
     * subtree.
     */
    public List<DepartmentBean> getChildren() {
        return children;
    }

    public long getCreatetime() {
        return createtime;
    }

    public int getCreatorid() {
        return creatorid;
    }

    public int getCustom() {
        return custom;
    }

    public int getFid() {
        return fid;
    }

    public String getFullpinyin() {
        return fullpinyin;
    }

    public int getId() {
        return id;
    }

    public int getLevel() {
        return level;
    }

    public String getName() {
        return name;
    }

    public int getOpen() {
        return open;
    }

    public int getPid() {
        return pid;
    }

    public String getPpath() {
        return ppath;
    }

    public int getPrivilege() {
        return privilege;
    }

    public int getRootdept() {
        return rootdept;
    }

    public String getSimplepinyin() {
        return simplepinyin;
    }

    public int getSubdeptcount() {
        return subdeptcount;
    }

    public int getUsercount() {
        return usercount;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    /**
     * Stores the given list as is; the same list placed under two parents would be written twice
     * when the tree is parceled.
     */
    public void setChildren(List<DepartmentBean> children) {
        this.children = children;
    }

    public void setCreatetime(long createtime) {
        this.createtime = createtime;
    }

    public void setCreatorid(int creatorid) {
        this.creatorid = creatorid;
    }

    public void setCustom(int custom) {
        this.custom = custom;
    }

    public void setFid(int fid) {
        this.fid = fid;
    }

    public void setFullpinyin(String fullpinyin) {
        this.fullpinyin = fullpinyin;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOpen(int open) {
        this.open = open;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public void setPpath(String ppath) {
        this.ppath = ppath;
    }

    public void setPrivilege(int privilege) {
        this.privilege = privilege;
    }

    public void setRootdept(int rootdept) {
        this.rootdept = rootdept;
    }

    public void setSimplepinyin(String simplepinyin) {
        this.simplepinyin = simplepinyin;
    }

    public void setSubdeptcount(int subdeptcount) {
        this.subdeptcount = subdeptcount;
    }

    public void setUsercount(int usercount) {
        this.usercount = usercount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(category);
        dest.writeLong(createtime);
        dest.writeInt(creatorid);
        dest.writeInt(custom);
        dest.writeInt(fid);
        dest.writeInt(level);
        dest.writeString(name);
        dest.writeInt(open);
        dest.writeInt(pid);
        dest.writeString(ppath);
        dest.writeInt(privilege);
        dest.writeInt(rootdept);
        dest.writeInt(usercount);
        dest.writeInt(subdeptcount);
        dest.writeString(simplepinyin);
        dest.writeString(fullpinyin);
        // Writes children last, recursing into each child's writeToParcel, so the output grows
        // with the whole subtree.
        dest.writeTypedList(children);
    }
}
