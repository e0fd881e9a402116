/*
 * Holds one editor entry: id, title, body text, image paths and attachments. It travels between
 * Android components as a Parcelable. Attachments are kept in two forms, a typed list and a JSON
 * string, and each setter clears the other form. Each getter rebuilds its form from the other one
 * on demand, using the shared Gson from GsonProvider, and keeps the result. writeToParcel and the
 * Parcel constructor must handle the fields in the same fixed order.
 */
package com.elnoren.mobile.editor.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.elnoren.mobile.attachment.Attachment;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.imaging.GsonProvider;
import app.util2.StringUtils3;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class EditorData implements Parcelable {
    public String id;
    public String title;
    public String content;
    public String describe;
    public ArrayList<String> imgList;
    public ArrayList<Attachment> attachmentList;
    public String attachmentListStr;
    public String noteContent;
    public String text;
    /* 添加附件名称 */
    public String attachTitles;

    public EditorData() {
    }

    public String getAttachTitles() {
        return attachTitles;
    }

    public void setAttachTitles(String attachTitles) {
        this.attachTitles = attachTitles;
    }

    /**
     * Parses only when the list is absent and the JSON string is non-empty, then keeps the parsed
     * list. After setAttachmentListStr, the first call parses and later calls return the same
     * list. A parse failure returns null and leaves the field null, so the next call tries again.
     * When both forms are empty the result is null.
     */
    public ArrayList<Attachment> getAttachmentList() {
        if (attachmentList == null && !StringUtils3.isEmpty(attachmentListStr)) {
            try {
                Gson gson = GsonProvider.getGson();
                // The TypeToken keeps the generic element type, which erasure would otherwise
                // lose, so Gson builds Attachment objects for the list.
                Type type = new TypeToken<ArrayList<Attachment>>(){}.getType();
                attachmentList = gson.fromJson(attachmentListStr, type);
            } catch (Exception ignored) {
                return null;
            }
        }
        return attachmentList;
    }

    /**
     * Clearing the string makes getAttachmentListStr serialize the new list instead of returning
     * JSON for the old one.
     */
    public void setAttachmentList(ArrayList<Attachment> attachmentList) {
        this.attachmentListStr = null;
        this.attachmentList = attachmentList;
    }

    /**
     * Serializes only when the string is empty and a list exists, and keeps the JSON for later
     * calls. If neither form is set, it returns the stored null or empty value.
     */
    public String getAttachmentListStr() {
        if (StringUtils3.isEmpty(attachmentListStr)) {
            if (attachmentList != null) {
                Gson gson = GsonProvider.getGson();
                attachmentListStr = gson.toJson(attachmentList);
            }
        }
        return attachmentListStr;
    }

    /**
     * Clearing the list makes the next getAttachmentList parse this string.
     */
    public void setAttachmentListStr(String attachmentListStr) {
        this.attachmentList = null;
        this.attachmentListStr = attachmentListStr;
    }

    /**
     * Never returns null: a null or empty content comes back as "". getTitle follows the same
     * rule.
     */
    public String getContent() {
        return TextUtils.isEmpty(content) ? "" : content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public ArrayList<String> getImgList() {
        return imgList;
    }

    public void setImgList(ArrayList<String> imgList) {
        this.imgList = imgList;
    }

    public String getNoteContent() {
        return noteContent;
    }

    public void setNoteContent(String noteContent) {
        this.noteContent = noteContent;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTitle() {
        return TextUtils.isEmpty(title) ? "" : title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Both attachment forms are written, so the receiver gets whichever of them was filled at the
     * time. The read order in the Parcel constructor must match this order exactly.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.title);
        dest.writeString(this.content);
        dest.writeString(this.describe);
        dest.writeStringList(this.imgList);
        dest.writeTypedList(this.attachmentList);
        dest.writeString(this.attachmentListStr);
        dest.writeString(this.noteContent);
        dest.writeString(this.text);
        dest.writeString(this.attachTitles);
    }

    /**
     * Reads the fields in the order writeToParcel wrote them. Reordering only one side would shift
     * every later field into the wrong slot.
     */
    public EditorData(Parcel in) {
        this.id = in.readString();
        this.title = in.readString();
        this.content = in.readString();
        this.describe = in.readString();
        this.imgList = in.createStringArrayList();
        this.attachmentList = in.createTypedArrayList(Attachment.CREATOR);
        this.attachmentListStr = in.readString();
        this.noteContent = in.readString();
        this.text = in.readString();
        this.attachTitles = in.readString();
    }

    public static final Creator<EditorData> CREATOR = new Creator<EditorData>() {
        @Override
        public EditorData createFromParcel(Parcel source) {
            return new EditorData(source);
        }

        @Override
        public EditorData[] newArray(int size) {
            return new EditorData[size];
        }
    };
}
