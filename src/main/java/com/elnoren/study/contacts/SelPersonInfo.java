/*
 * Holds a selection as six typed lists (people, departments, groups, chat groups, common receivers
 * and classes) plus a derived person list that updateData builds. Each list is an ArrayListObj, an
 * inner list that copies its adds, removes and clears into the shared selDataInfo. getSelDataInfo
 * rebuilds selDataInfo from the lists whenever it is empty. The object travels as a Parcelable;
 * selDataInfo is not written and is rebuilt on demand after reading. A static person pool set with
 * setStaticPersonData is appended by the next Parcel constructor; both constructors and clear
 * empty that pool, so it must be filled after the instance is created and before it is read back.
 */
package com.elnoren.study.contacts;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.mobile.attachment.model.AttChatGroup;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.notify.bean.SelReceiverInfo;

import app.util2.StringUtils3;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 功能:选人数据
 */
public class SelPersonInfo implements Parcelable {
    public ArrayListObj<ContactPersonInfo> list_person;//联系人数据
    /**
     * The transient modifier affects only Java-style serialization; writeToParcel still writes
     * this list explicitly. It is rebuilt from list_person by updateData and backs the person
     * positions of getItem.
     */
    public transient ArrayListObj<ContactPersonInfo> list_person_all;//全部联系人(可去重)
    public ArrayListObj<ContactsDepartmentInfo> list_dept;//部门
    public ArrayListObj<Group> list_group;//群组
    public ArrayListObj<AttChatGroup> list_chat_group;//聊天群组
    public ArrayListObj<CommonReceiver> list_common;//常用接收者
    public ArrayListObj<Clazz> list_clazz;//班级
    /**
     * Reassigned in the Parcel constructor. The inner ArrayListObj instances always read this
     * field through their outer instance, so they see the new object.
     */
    public SelDataInfo selDataInfo = new SelDataInfo();

    /**
     * Written to the parcel as one byte, and read back to decide whether the static pool is
     * appended.
     */
    public boolean useStaticData = false;


    /**
     * Shared by every instance, not per object. It is filled by setStaticPersonData and emptied by
     * both constructors, by clear and at the end of every Parcel read.
     */
    public static ArrayList<ContactPersonInfo> TEMP_LIST_PERSON = new ArrayList<>();

    /**
     * 设置静态数据池, 反序列化时会追加到联系人列表
     */
    public void setStaticPersonData(List<ContactPersonInfo> list) {
        // The pool is replaced rather than extended, so only the most recent list is appended on
        // the next read.
        TEMP_LIST_PERSON.clear();
        TEMP_LIST_PERSON.addAll(list);
        useStaticData = true;
    }

    public void setUseStaticData(boolean useStaticData) {
        this.useStaticData = useStaticData;
    }

    public boolean isUseStaticData() {
        return useStaticData;
    }

    public SelPersonInfo() {
        // Creating any new instance empties the shared pool, including a pool that another
        // instance filled earlier.
        TEMP_LIST_PERSON.clear();
        list_person = new ArrayListObj<>();
        list_person_all = new ArrayListObj<>();
        list_dept = new ArrayListObj<>();
        list_group = new ArrayListObj<>();
        list_clazz = new ArrayListObj<>();
        list_chat_group = new ArrayListObj<>();
        list_common = new ArrayListObj<>();
    }

    /**
     * 获取选中联系人全部数据（由updateData生成）
     */
    public ArrayList<ContactPersonInfo> getList_person_all() {
        return list_person_all;
    }

    /**
     * 获取选中的联系人数据
     *
     * @param types :如果为空 返回全部类型
     */
    public ArrayList<ContactPersonInfo> getPersonList(int... types) {
        // With no types the live list_person is returned, so changes made to it still pass through
        // the ArrayListObj overrides. Otherwise a detached copy is returned.
        if (types == null || types.length == 0)
            return list_person;

        ArrayList<ContactPersonInfo> list = new ArrayList<>();
        for (ContactPersonInfo info : list_person) {
            boolean b = false;
            // A person is kept if its type matches any of the given types. For example, types (6,
            // 7) keep persons of type 6 or 7, in list order.
            for (int type : types) {
                if (info.getType() == type) {
                    b = true;
                    break;
                }
            }

            if (b) {
                list.add(info);
            }
        }
        return list;
    }

    /**
     * 设置联系人列表
     *
     * @param type: 删除该类型的原有数据  再添加新的
     */
    public void setPersonList(List<ContactPersonInfo> list, int type) {
        // Walks backwards so that removing index i does not shift the entries still to be checked.
        for (int i = list_person.size() - 1; i >= 0; i--) {
            ContactPersonInfo info = list_person.get(i);
            if (info.getType() == type) {
                list_person.remove(i);
                selDataInfo.remove(info);
            }
        }

        addPersonList(list, type);
    }

    /**
     * 添加联系人列表
     *
     * @param type 标识数据来源
     */
    public void addPersonList(List<ContactPersonInfo> list, int type) {
        if (list == null) {
            return;
        }
        for (ContactPersonInfo info : list) {
            // Stamps the type on the caller's own objects, so the objects in the given list are
            // changed as well.
            info.setType(type);
        }
        addPersonList(list);
    }

    public void addPersonList(List<ContactPersonInfo> list) {
        // This overload has no null check. A null list makes the overridden addAll iterate null
        // and throw NullPointerException.
        list_person.addAll(list);
        for (ContactPersonInfo info : list) {
            selDataInfo.addItem(info);
        }
    }

    /**
     * 获取部门
     *
     * @param hasCustom: true返回非自建部门 false返回自建部门
     */
    public ArrayList<ContactsDepartmentInfo> getDepartmentList(boolean hasCustom) {
        ArrayList<ContactsDepartmentInfo> list = new ArrayList<>();
        for (ContactsDepartmentInfo deptInfo : list_dept) {
            // With hasCustom true, departments whose custom value is not 1 are kept; with false,
            // only those whose custom value is 1 are kept. For example, custom 0 passes only when
            // hasCustom is true.
            if ((deptInfo.getCustom() == 1) == !hasCustom)
                list.add(deptInfo);
        }
        return list;
    }

    /**
     * 设置部门数据
     * 删除flag类型的部门 再添加新的
     *
     * @param hasCustom: true 删除非自建部门 false 删除自建部门
     */
    public void setDepartmentInfoList(List<ContactsDepartmentInfo> list, boolean hasCustom) {
        for (int i = list_dept.size() - 1; i >= 0; i--) {
            ContactsDepartmentInfo dept = list_dept.get(i);
            // Removes exactly the subset that getDepartmentList(hasCustom) would return, then
            // appends the new list. Departments of the other kind stay untouched.
            if ((dept.getCustom() == 1) == !hasCustom) {
                list_dept.remove(i);
            }
        }
        addDepartmentInfoList(list, hasCustom);
    }

    /**
     * 添加部门
     *
     * @param hasCustom: 未使用
     */
    public void addDepartmentInfoList(List<ContactsDepartmentInfo> list, boolean hasCustom) {
        list_dept.addAll(list);
    }


    public ArrayList<Group> getList_group() {
        // Returns a plain copy, so changes to the result reach neither list_group nor selDataInfo.
        ArrayList<Group> list = new ArrayList<>();
        list.addAll(list_group);
        return list;
    }

    public void addGroupList(List<Group> list) {
        list_group.addAll(list);
        for (Group group : list) {
            selDataInfo.addItem(group);
        }
    }

    public void clear() {
        TEMP_LIST_PERSON.clear();
        // Each ArrayListObj.clear strips the selDataInfo entries of its own element class. The
        // final selDataInfo.clear then drops anything left over.
        list_person.clear();
        list_dept.clear();
        list_group.clear();
        list_chat_group.clear();
        list_common.clear();
        list_clazz.clear();
        list_person_all.clear();

        selDataInfo.clear();
    }


    public void addItem(Object obj) {
        if (obj instanceof ContactPersonInfo) {
            // Duplicates are detected with equals. The overridden add records the new item in
            // selDataInfo. Objects of any other type are ignored.
            if (!list_person.contains(obj)) {
                list_person.add((ContactPersonInfo) obj);
            }
        } else if (obj instanceof ContactsDepartmentInfo) {
            if (!list_dept.contains(obj)) {
                list_dept.add((ContactsDepartmentInfo) obj);
            }
        } else if (obj instanceof Group) {
            if (!list_group.contains(obj)) {
                list_group.add((Group) obj);
            }
        } else if (obj instanceof Clazz) {
            if (!list_clazz.contains(obj)) {
                list_clazz.add((Clazz) obj);
            }
        } else if (obj instanceof AttChatGroup) {
            if (!list_chat_group.contains(obj)) {
                list_chat_group.add((AttChatGroup) obj);
            }
        } else if (obj instanceof CommonReceiver) {
            if (!list_common.contains(obj)) {
                list_common.add((CommonReceiver) obj);
            }
        }
    }

    public void removeItem(Object obj) {
        if (obj instanceof ContactPersonInfo) {
            list_person.remove((ContactPersonInfo) obj);
        } else if (obj instanceof ContactsDepartmentInfo) {
            list_dept.remove((ContactsDepartmentInfo) obj);
        } else if (obj instanceof Group) {
            list_group.remove((Group) obj);
        } else if (obj instanceof AttChatGroup) {
            list_chat_group.remove((AttChatGroup) obj);
        } else if (obj instanceof CommonReceiver) {
            list_common.remove((CommonReceiver) obj);
        } else if (obj instanceof Clazz) {
            list_clazz.remove((Clazz) obj);
        }

        // Runs for every object, even one of none of the listed types or one that no list held.
        selDataInfo.remove(obj);
    }

    /**
     * 获取选中的数据，为空时从各列表重新生成
     */
    public SelDataInfo getSelDataInfo() {
        // Rebuilds only when selDataInfo is empty but some list has items, for example after a
        // Parcel read. Entries are added in this order: groups, chat groups, common receivers,
        // departments, classes, persons.
        if (selDataInfo.isEmpty() && getSize() > 0) {
            for (Group obj : list_group) {
                selDataInfo.addItem(obj);
            }

            for (AttChatGroup obj : list_chat_group) {
                selDataInfo.addItem(obj);
            }

            for (CommonReceiver obj : list_common) {
                selDataInfo.addItem(obj);
            }

            for (ContactsDepartmentInfo obj : list_dept) {
                selDataInfo.addItem(obj);
            }

            for (Clazz obj : list_clazz) {
                selDataInfo.addItem(obj);
            }

            for (ContactPersonInfo obj : list_person) {
                selDataInfo.addItem(obj);
            }
        }

        return selDataInfo;
    }

    public int getSize() {
        // list_person_all is not counted, because it is derived from list_person.
        return list_person.size() + list_dept.size() + list_group.size() + list_clazz.size() +
                list_chat_group.size() + list_common.size();
    }

    /**
     * 根据UID移除选中的联系人
     */
    public void removeAllPersonByUid(String uid) {
        // A null or empty uid removes nothing. The comparison is written as uid.equals, so a
        // person whose uid is null never matches.
        if (StringUtils3.isEmpty(uid)) {
            return;
        }
        for (int i = list_person.size() - 1; i >= 0; i--) {
            ContactPersonInfo personInfo = list_person.get(i);
            if (uid.equals(personInfo.getUid())) {
                list_person.remove(i);
                selDataInfo.remove(personInfo);
            }
        }
    }

    /**
     * 根据PUID移除选中的联系人
     */
    public void removeAllPersonByPuid(String puid) {
        if (StringUtils3.isEmpty(puid)) {
            return;
        }
        for (int i = list_person.size() - 1; i >= 0; i--) {
            ContactPersonInfo personInfo = list_person.get(i);
            if (puid.equals(personInfo.getPuid())) {
                list_person.remove(i);
                selDataInfo.remove(personInfo);
            }
        }
    }

    /**
     * Positions run through groups, then departments, then list_person_all, not list_person. For
     * example, with 2 groups and 3 departments, position 4 maps to department index 2 and position
     * 6 maps to list_person_all index 1. A position past the end throws IndexOutOfBoundsException.
     */
    public Object getItem(int position) {
        int len1 = list_group.size();
        if (position < len1)
            return list_group.get(position + 0);
        int len2 = list_dept.size();
        if (position < len1 + len2)
            return list_dept.get(position - len1);
        return list_person_all.get(position - len1 - len2);
    }

    public void updateData(boolean man) {
        // Because list_person_all is an ArrayListObj, clearing it strips selDataInfo entries of
        // its first element's class, and the addAll below adds each copied person back.
        list_person_all.clear();
        if (man) {
            ArrayList<ContactPersonInfo> person_list = new ArrayList<>();
            for (ContactPersonInfo info1 : list_person) {
                boolean f = false;
                int type1 = info1.getType();
                // 这些类型的联系人需要去重
                if (type1 == 6 || type1 == 7
                        || type1 == 9
                        || type1 == 0
                        || type1 == 12
                        || type1 == 13
                        || type1 == 14
                        || type1 == 15) {
                    for (ContactPersonInfo info2 : person_list) {
                        if (info1.equals(info2)) {
                            f = true;
                            break;
                        }
                    }
                    if (!f) person_list.add(info1);
                } else {
                    person_list.add(info1);
                }

            }
            list_person_all.addAll(person_list);
        } else {
            list_person_all.addAll(list_person);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor: person, department,
        // group, chat group, common receiver, class, all-persons, then the flag byte.
        dest.writeTypedList(list_person);
        dest.writeTypedList(list_dept);
        dest.writeTypedList(list_group);
        dest.writeTypedList(list_chat_group);
        dest.writeTypedList(list_common);
        dest.writeTypedList(list_clazz);
        dest.writeTypedList(list_person_all);
        dest.writeByte(useStaticData ? (byte) 1 : (byte) 0);
    }

    public SelPersonInfo(Parcel in) {
        // The copying constructor passes its collection to the ArrayList constructor, not to the
        // overridden addAll.
        list_person = new ArrayListObj<>(in.createTypedArrayList(ContactPersonInfo.CREATOR));
        list_dept = new ArrayListObj<>(in.createTypedArrayList(ContactsDepartmentInfo.CREATOR));
        list_group = new ArrayListObj<>(in.createTypedArrayList(Group.CREATOR));
        list_chat_group = new ArrayListObj<>(in.createTypedArrayList(AttChatGroup.CREATOR));
        list_common = new ArrayListObj<>(in.createTypedArrayList(CommonReceiver.CREATOR));
        list_clazz = new ArrayListObj<>(in.createTypedArrayList(Clazz.CREATOR));
        list_person_all = new ArrayListObj<>(in.createTypedArrayList(ContactPersonInfo.CREATOR));
        useStaticData = in.readByte() != 0;
        selDataInfo = new SelDataInfo();

        // The static pool is appended through the overridden addAll, so selDataInfo is emptied
        // again for getSelDataInfo to rebuild; the pool is then cleared and is consumed by one
        // deserialization only.
        if (useStaticData) {
            list_person.addAll(TEMP_LIST_PERSON);
            selDataInfo.clear();
        }

        // Cleared whether or not the pool was used, so a pool set for one read never reaches a
        // later one.
        TEMP_LIST_PERSON.clear();
    }

    public static final Creator<SelPersonInfo> CREATOR = new Creator<SelPersonInfo>() {
        @Override
        public SelPersonInfo createFromParcel(Parcel in) {
            return new SelPersonInfo(in);
        }

        @Override
        public SelPersonInfo[] newArray(int size) {
            return new SelPersonInfo[size];
        }
    };


    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        if (!(obj instanceof SelPersonInfo)) {
            return false;
        }

        SelPersonInfo selPersonInfo = (SelPersonInfo) obj;

        // selDataInfo is compared only by size. list_person_all and useStaticData take no part in
        // equality.
        if (selPersonInfo.selDataInfo.size() != selDataInfo.size()) {
            return false;
        }

        if (!selPersonInfo.list_person.equals(this.list_person)) {
            return false;
        }

        if (!selPersonInfo.list_clazz.equals(this.list_clazz)) {
            return false;
        }

        if (!selPersonInfo.list_dept.equals(this.list_dept)) {
            return false;
        }

        if (!selPersonInfo.list_group.equals(this.list_group)) {
            return false;
        }

        if (!selPersonInfo.list_chat_group.equals(this.list_chat_group)) {
            return false;
        }

        if (!selPersonInfo.list_common.equals(this.list_common)) {
            return false;
        }

        return true;
    }

    /**
     * Non-static, so every instance writes to the selDataInfo of its enclosing SelPersonInfo.
     * Changes through add(T), addAll, both remove overloads and clear are copied into selDataInfo.
     * Other ArrayList mutators are inherited unchanged.
     */
    public class ArrayListObj<T extends Parcelable> extends ArrayList<T> {
        public static final String DATA_KEY = "data_key";


        public ArrayListObj() {
            super();
        }

        public ArrayListObj(@NonNull Collection<? extends T> c) {
            super(c);
        }

        @Override
        public boolean add(T object) {
            selDataInfo.addItem(object);

            return super.add(object);
        }

        @Override
        public T remove(int index) {
            // The element is read before super.remove so that it is still present. An out-of-range
            // index throws in get before selDataInfo is touched.
            selDataInfo.remove(get(index));

            return super.remove(index);
        }

        @Override
        public boolean remove(Object object) {
            // The entry is removed from selDataInfo even when this list does not hold the object.
            selDataInfo.remove(object);
            return super.remove(object);
        }

        @Override
        public boolean addAll(Collection<? extends T> c) {
            for (T object : c) {
                // Each element is added to selDataInfo before the list itself grows.
                selDataInfo.addItem(object);
            }

            return super.addAll(c);
        }

        @Override
        public void clear() {
            // An empty list has no element class to match, so selDataInfo is left as it is.
            if (this.size() == 0) {
                return;
            }

            // Matching uses the exact runtime class of the first element, so entries of a subclass
            // or of another class stay.
            Class<?> cls = this.get(0).getClass();

            for (int i = 0; i < selDataInfo.size(); ++i) {
                SelReceiverInfo info = selDataInfo.get(i);
                if (info.getObj().getClass() == cls) {
                    selDataInfo.remove(i);
                    // i steps back after each removal so that the entry that moved into slot i is
                    // checked next. For example, [g1, p, g2] cleared from a Group list removes g1,
                    // keeps p, then removes g2.
                    --i;
                }
            }

            super.clear();
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }

            if (!(obj instanceof ArrayListObj)) {
                return false;
            }

            ArrayListObj list = (ArrayListObj) obj;
            if (this.size() != list.size()) {
                return false;
            }

            // retainAll on a copy returns false only when every element of this list is found in
            // the other, so order is ignored. For example, [a, b] equals [b, a], and [a, a] equals
            // [a, b], but [a, b] does not equal [a, a].
            boolean b = new ArrayList<T>(this).retainAll(list);
            return !b;
        }
    }
}
