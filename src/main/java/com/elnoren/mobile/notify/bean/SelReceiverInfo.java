/*
 * Wraps one selected receiver together with a type code taken from its runtime class. The receiver
 * can be a person, class, chat group, group, department or common receiver. Equality and hashing
 * depend only on the wrapped object, so a collection of these acts like a set of the underlying
 * receivers. Parcelling writes the type first and then the wrapped Parcelable.
 */
package com.elnoren.mobile.notify.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.mobile.attachment.model.AttChatGroup;
import com.elnoren.mobile.group.Group;
import com.elnoren.study.contacts.CommonReceiver;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;

import java.util.Objects;

public class SelReceiverInfo implements Parcelable {

    public static final int TYPE_PERSON = 1;
    public static final int TYPE_GROUP = 2;
    public static final int TYPE_DEPARTMENT = 3;
    public static final int TYPE_CHATGROUP = 4;
    public static final int TYPE_CLAZZ = 5;
    public static final int TYPE_COMMON=6;
    public int type;
    public Parcelable obj;
    /**
     * The first instanceof check that matches sets the type. A null or unrecognised object gets
     * type 0, which matches none of the TYPE_ constants.
     */
    public SelReceiverInfo(Parcelable parcelable){
        obj = parcelable;
        if (parcelable instanceof ContactPersonInfo){
            type = TYPE_PERSON;
        }else  if (parcelable instanceof Clazz){
            type = TYPE_CLAZZ;
        }else if (parcelable instanceof AttChatGroup){
            type = TYPE_CHATGROUP;
        }else if (parcelable instanceof Group){
            type = TYPE_GROUP;
        }else if (parcelable instanceof ContactsDepartmentInfo){
            type = TYPE_DEPARTMENT;
        }else if(parcelable instanceof  CommonReceiver){
            type=TYPE_COMMON;
        }else {
            type = 0;
        }
    }
    public SelReceiverInfo(){

    }

    public int getType() {
        return type;
    }

    public Parcelable getObj() {
        return obj;
    }

    public void setObj(Parcelable obj) {
        this.obj = obj;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null)
            return false;
        // Only an object whose class is exactly SelReceiverInfo is unwrapped. Any other object,
        // including a subclass, is compared directly with the wrapped obj, so info.equals(person)
        // is true when obj equals person.
        Class c=o.getClass();
        if (SelReceiverInfo.class == c) {
            SelReceiverInfo info =(SelReceiverInfo)o;
            return Objects.equals(obj, info.obj);
        }
        return Objects.equals(o, obj);
    }

    @Override
    public int hashCode() {
        return Objects.hash(obj);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        // writeParcelable also records the object's class name so that readParcelable can recreate
        // the concrete type. The class loader passed when reading must be able to load that class.
        dest.writeParcelable(this.obj, flags);
    }

    public SelReceiverInfo(Parcel in) {
        this.type = in.readInt();
        this.obj = in.readParcelable(SelReceiverInfo.class.getClassLoader());
    }

    public static final Creator<SelReceiverInfo> CREATOR = new Creator<SelReceiverInfo>() {
        @Override
        public SelReceiverInfo createFromParcel(Parcel source) {
            return new SelReceiverInfo(source);
        }

        @Override
        public SelReceiverInfo[] newArray(int size) {
            return new SelReceiverInfo[size];
        }
    };
}
