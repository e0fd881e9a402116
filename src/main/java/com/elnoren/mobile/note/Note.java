/*
 * Holds one note's data, passes it between Android components as a Parcelable, and orders notes in
 * lists through Comparable. Attachments and the temporary attachment each live in two forms: a
 * parsed object and a Gson JSON string. Each setter clears the other form and the getters rebuild
 * it lazily, so callers should go through the accessors rather than the public fields. Editor data
 * is loaded lazily through ServiceHub from editorId, and once present it supplies the attachment
 * list in place of the note's own. convertToReduceNote and getNoteTitle derive short display forms
 * from the full content.
 */
package com.elnoren.mobile.note;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttNote;
import com.elnoren.mobile.editor.bean.EditorData;
import com.google.gson.Gson;

import app.image3.ParcelUtil;
import app.imaging.GsonProvider;
import app.util2.StringUtils3;
import app.window.controller.ServiceHub;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Natural order puts notes whose top is 1 ahead of the rest, then sorts by ascending sort value
 * and then by newest updateTime. equals and hashCode each look at only a subset of the fields.
 */
public class Note implements Parcelable, Comparable<Note> {

    public String cid;
    public String notebookCid;
    public String title;
    /**
     * May contain image markers matched by IMAGE_PATTEN, which convertToReduceNote strips before
     * shortening.
     */
    public String content;
    public long createTime;
    public long updateTime;
    /**
     * Parsed images; imgsStr is a separate string, and nothing here derives one from the other.
     */
    public ArrayList<NoteImage> imgs;
    public String imgsStr;
    /**
     * compareTo treats a value of 1 as ordering this note ahead of notes with any other value.
     */
    public int top = 0;
    public int type = 0;
    /**
     * Ordering key within the same top value, compared in ascending order.
     */
    public double sort;
    public int version = 0;
    public int editStatus = 0;
    public String userId;
    public String shareUrl;
    /**
     * JSON form of the attachment list. getAttachments fills it from the list when it is empty,
     * and getAttachment and getAttachment2 parse it when the list is null.
     */
    public String attachments;
    public int picture_uploaded = 1;
    public String relationId;
    public String tag;
    /**
     * Key that getEditorData uses to fetch editor data; setEditorData overwrites it with the
     * data's own id.
     */
    public String editorId;
    public int isRtf ;
    public int action;
    public int isNormalSave;

    //附件列表
    public ArrayList<Attachment> attachment;
    /**
     * Object form of the temporary attachment, paired with tempAttachment_str as its JSON form;
     * each setter clears the other form.
     */
    public Attachment tempAttachment;
    public String tempAttachment_str;

    public String resourcesId;
    public int resourcesType;
    public String extension;
    public String note_uuid;
    public int delete;
    //是否同步过
    public int isSync;
    public int category;
    public String draftCid;
    public String readStatisticUrl;
    public String transInfo;
    public String attachTitles;
    /**
     * Loaded on demand from editorId by getEditorData; while non-null it owns the attachment list
     * that getAttachment returns.
     */
    public EditorData editorData;
    public String textContent;

    public Attachment getTempAttachment() {
        // Parses the JSON only when no object is held, so an object set directly wins over an
        // older string; an empty or null string leaves the result null.
        if (tempAttachment == null && !TextUtils.isEmpty(tempAttachment_str)) {
            tempAttachment = GsonProvider.getGson().fromJson(tempAttachment_str, new TypeToken<Attachment>() {
            }.getType());
        }
        return tempAttachment;
    }

    public void setTempAttachment(Attachment tempAttachment) {
        // Clearing the string makes getTempAttachment_str serialize the new object instead of
        // returning old JSON.
        this.tempAttachment_str = null;
        this.tempAttachment = tempAttachment;
    }

    public String getTempAttachment_str() {
        // Re-serializes on every call while an object is held, so edits made to the object after
        // it was set show up in the string.
        if (tempAttachment != null) {
            tempAttachment_str = GsonProvider.getGson().toJson(tempAttachment);
        }
        return tempAttachment_str;
    }

    public void setTempAttachment_str(String tempAttachment_str) {
        // Dropping the object forces the next getTempAttachment to parse this string.
        this.tempAttachment = null;
        this.tempAttachment_str = tempAttachment_str;
    }

    public static final Parcelable.Creator<Note> CREATOR = new Parcelable.Creator<Note>() {
        @Override
        public Note createFromParcel(Parcel source) {
            return new Note(source);
        }

        @Override
        public Note[] newArray(int size) {
            return new Note[size];
        }
    };

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Adding, removing or
     * reordering a field on one side without the other shifts every later read and garbles the
     * rebuilt note.
     */
    public Note(Parcel p) {
        cid = p.readString();
        notebookCid = p.readString();
        title = p.readString();
        content = p.readString();
        createTime = p.readLong();
        updateTime = p.readLong();
        // createTypedArrayList returns null when a null list was written, so imgs comes back as
        // null, not as an empty list.
        imgs = p.createTypedArrayList(NoteImage.CREATOR);
        imgsStr = p.readString();
        top = p.readInt();
        type = p.readInt();
        sort = p.readDouble();
        version = p.readInt();
        editStatus = p.readInt();
        attachment = p.createTypedArrayList(Attachment.CREATOR);
        shareUrl = p.readString();
        attachments = p.readString();
        picture_uploaded = p.readInt();
        // Both forms of the temporary attachment are written and read, so whichever form was
        // current survives the round trip.
        tempAttachment = p.readParcelable(Attachment.class.getClassLoader());
        tempAttachment_str = p.readString();
        relationId = p.readString();
        tag = p.readString();
        editorId = p.readString();
        editorData = p.readParcelable(EditorData.class.getClassLoader());
        isRtf = p.readInt();
        action = p.readInt();
        isNormalSave = p.readInt();
        resourcesType = p.readInt();
        resourcesId = p.readString();
        extension = p.readString();
        note_uuid = p.readString();
        delete = p.readInt();
        isSync = p.readInt();
        category = p.readInt();
        draftCid = p.readString();
        readStatisticUrl = p.readString();
        transInfo = p.readString();
        attachTitles = p.readString();
        textContent=p.readString();
    }

    public Note() {
    }

    /**
     * userId is not written, so a note rebuilt from a parcel, including one made by clone, has a
     * null userId.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cid);
        dest.writeString(notebookCid);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeLong(createTime);
        dest.writeLong(updateTime);
        dest.writeTypedList(imgs);
        dest.writeString(imgsStr);
        dest.writeInt(top);
        dest.writeInt(type);
        dest.writeDouble(sort);
        dest.writeInt(version);
        dest.writeInt(editStatus);
        dest.writeTypedList(attachment);
        dest.writeString(shareUrl);
        dest.writeString(attachments);
        dest.writeInt(picture_uploaded);
        dest.writeParcelable(tempAttachment, flags);
        dest.writeString(tempAttachment_str);
        dest.writeString(relationId);
        dest.writeString(tag);
        dest.writeString(editorId);
        dest.writeParcelable(editorData, flags);
        dest.writeInt(isRtf);
        dest.writeInt(action);
        dest.writeInt(isNormalSave);
        dest.writeInt(resourcesType);
        dest.writeString(resourcesId);
        dest.writeString(extension);
        dest.writeString(note_uuid);
        dest.writeInt(delete);
        dest.writeInt(isSync);
        dest.writeInt(category);
        dest.writeString(draftCid);
        dest.writeString(readStatisticUrl);
        dest.writeString(transInfo);
        dest.writeString(attachTitles);
        dest.writeString(textContent);
    }

    public String getCid() {
        return cid;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getNotebookCid() {
        return notebookCid;
    }

    public void setNotebookCid(String notebookCid) {
        this.notebookCid = notebookCid;
    }

    public int getPicture_uploaded() {
        return picture_uploaded;
    }

    public void setPicture_uploaded(int picture_uploaded) {
        this.picture_uploaded = picture_uploaded;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getUpdateTime() {
        // A note that was never updated reports its creation time, and the fallback is stored in
        // the field. For example, createTime 1000 with updateTime 0 returns 1000, and the field
        // then also holds 1000.
        if (updateTime == 0) {
            updateTime = createTime;
        }
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public ArrayList<NoteImage> getImgs() {
        return imgs;
    }

    public void setImgs(ArrayList<NoteImage> imgs) {
        this.imgs = imgs;
    }

    public int getImageCount() {
        return imgs == null ? 0 : imgs.size();
    }

    public String getImgsStr() {
        return imgsStr;
    }

    public void setImgsStr(String imgsStr) {
        this.imgsStr = imgsStr;
    }


    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getDelete() {
        return delete;
    }

    public void setDelete(int delete) {
        this.delete = delete;
    }

    public double getSort() {
        return sort;
    }

    public void setSort(double sort) {
        this.sort = sort;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getEditStatus() {
        return editStatus;
    }

    public void setEditStatus(int editStatus) {
        this.editStatus = editStatus;
    }

    public ArrayList<Attachment> getAttachment() {
        // Calling getEditorData may load editor data from ServiceHub. If any is found, its list is
        // returned and the note's own attachment fields are left untouched.
        if (getEditorData() != null) {
            return editorData.getAttachmentList();
        }
        // Parses the cached JSON only once; later calls return the same list object, so changes
        // made to it persist without re-parsing.
        if (attachment == null && !TextUtils.isEmpty(attachments)) {
            Gson gson = GsonProvider.getGson();
            Type type = new TypeToken<ArrayList<Attachment>>() {
            }.getType();
            attachment = gson.fromJson(attachments, type);
        }
        return attachment;
    }

    public void setAttachment(ArrayList<Attachment> attachment) {
        // Keeps the editor data's list, when that data is present or can be loaded, in step with
        // the note's own list.
        if (getEditorData() != null) {
            editorData.setAttachmentList(attachment);
        }
        // Clearing the JSON lets getAttachments serialize the new list.
        attachments = null;
        this.attachment = attachment;
        if (attachment != null) {
            for (Attachment attachment1 : attachment) {
                AttNote attNote = attachment1.getAtt_note();
                if (attNote != null) {
                    String content = attNote.getContentTxt();
                    // Attachment note text longer than 50 characters is cut to its first 48,
                    // changing the passed attachments in place. An 80-character text becomes 48
                    // characters, while a text of exactly 50 is kept whole.
                    if (!TextUtils.isEmpty(content) && content.length() > 50) {
                        content = content.substring(0, 48);
                        attNote.setContentTxt(content);
                    }
                }
            }
        }
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    //生成精简的笔记，不带附件和编辑器数据，标题和内容会被截短
    public Note convertToReduceNote() {
        // Builds a fresh note and copies the identity, timing and ordering fields; imgs is shared
        // by reference with this note, not copied.
        Note note = new Note();
        note.setCid(cid);
        note.setNotebookCid(notebookCid);
        note.setCreateTime(createTime);
        // Uses getUpdateTime, so a zero updateTime on this note is filled from createTime on both
        // notes.
        note.setUpdateTime(getUpdateTime());
        note.setImgsStr(getImgsStr());
        note.setVersion(version);
        note.setEditStatus(editStatus);
        note.setTop(top);
        note.setType(type);
        note.setImgs(imgs);
        note.setSort(sort);
        note.setTag(tag);
        note.setEditorId(editorId);
        note.setIsRtf(isRtf);
        note.setAttachment(null);
        note.setRelationId(relationId);
        note.setResourcesId(resourcesId);
        note.setResourcesType(resourcesType);
        note.setCategory(category);
        note.setTransInfo(transInfo);
        String title = getTitle();
        if (!TextUtils.isEmpty(title)) {
            title = title.trim();
        }
        // A title over 50 characters is cut at the char index reached 45 code points in; for a
        // 60-letter ASCII title that index is 45. If the title holds fewer than 45 code points,
        // for example 30 emoji stored as 60 chars, offsetByCodePoints throws, the catch only logs,
        // and the full trimmed title is kept.
        if (title != null && title.length() > 50) {
            try {
                title = StringUtils3.substring(title, 0, title.offsetByCodePoints(0, 45));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        note.setTitle(title);
        note.setEditorData(null);
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(content)) {
            sb.append(content);
            //清除图片标记
            Matcher matcher = IMAGE_PATTEN.matcher(sb);
            while (matcher.find()) {
                sb.replace(matcher.start(), matcher.end(), "");
                matcher = IMAGE_PATTEN.matcher(sb);
            }
        }
        // Null or empty content yields an empty string here, never null.
        String content = sb.toString();
        // Applies the same 50-character check and 45-code-point cut as the title, after image
        // markers are removed, so the length check counts only the remaining text.
        if (content.length() > 50) {
            try {
                content = StringUtils3.substring(content, 0, content.offsetByCodePoints(0, 45));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        note.setContent(content);
        note.setExtension(extension);
        return note;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getResourcesType() {
        return resourcesType;
    }

    public void setResourcesType(int resourcesType) {
        this.resourcesType = resourcesType;
    }

    public String getResourcesId() {
        return resourcesId;
    }

    public void setResourcesId(String resourcesId) {
        this.resourcesId = resourcesId;
    }

    public String getRelationId() {
        return relationId;
    }

    public void setRelationId(String relationId) {
        this.relationId = relationId;
    }

    public String getNote_uuid() {
        return note_uuid;
    }

    public void setNote_uuid(String note_uuid) {
        this.note_uuid = note_uuid;
    }

    public int getIsSync() {
        return isSync;
    }

    public void setIsSync(int isSync) {
        this.isSync = isSync;
    }

    public String getDraftCid() {
        return draftCid;
    }

    public void setDraftCid(String draftCid) {
        this.draftCid = draftCid;
    }

    public String getAttachTitles() {
        return attachTitles;
    }

    public void setAttachTitles(String attachTitles) {
        this.attachTitles = attachTitles;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public int sortExcludeTop(Note o) {
        // Equal sort values fall back to updateTime, newest first: updateTime 200 against 100
        // gives -1. The field is read directly, so a zero updateTime is not replaced by createTime
        // here.
        if (this.sort == o.sort) {
            if (this.updateTime == o.updateTime) {
                return 0;
            }
            return this.updateTime > o.updateTime ? -1 : 1;
        }
        // Otherwise the order is ascending by sort: 1.0 against 2.0 gives -1.
        return this.sort > o.sort ? 1 : -1;
    }

    @Override
    public int compareTo(Note o) {
        // When top differs, this note is placed first only if its own top is 1; any other value
        // places it after.
        if (this.top == o.top) {
            return sortExcludeTop(o);
        } else {
            return this.top == 1 ? -1 : 1;
        }
    }

    public String getEditorId() {
        return editorId;
    }

    public void setEditorId(String editorId) {
        this.editorId = editorId;
    }

    public int getIsRtf() {
        return isRtf;
    }

    public EditorData getEditorData() {
        // Loads once from ServiceHub when an id is known, passing whether editStatus equals 5. A
        // null result leaves the field null, so the load is tried again on the next call.
        if (editorData == null && !TextUtils.isEmpty(editorId)) {
            editorData = ServiceHub.getInstance().getEditorData(editorId, editStatus == 5);
        }
        return editorData;
    }

    public void setEditorData(EditorData editorData) {
        this.editorData = editorData;
        if (editorData != null) {
            // Passing null leaves editorId as it was, so a later getEditorData may load editor
            // data again by that id.
            editorId = editorData.getId();
        }
    }

    public void setIsRtf(int isRtf) {
        this.isRtf = isRtf;
    }

    public Attachment getAttachment0() {
        // Reads only the local list; unlike getAttachment, it neither consults editor data nor
        // parses the JSON.
        if (attachment != null && !attachment.isEmpty()) {
            return attachment.get(0);
        }
        return null;
    }

    public void setAttachment0(Attachment att) {
        // Replaces the first attachment, or inserts it into an empty or absent list. attachments
        // is left as it is, and getAttachments re-serializes only while that string is empty.
        if (this.attachment == null) {
            this.attachment = new ArrayList<>();
        }
        if (!this.attachment.isEmpty()) {
            this.attachment.remove(0);
        }
        this.attachment.add(0, att);

    }

    public void setAttachments(String attachments) {
        // Dropping the list makes getAttachment and getAttachment2 parse this string on their next
        // call.
        this.attachment = null;
        this.attachments = attachments;
    }

    public String getAttachments() {
        // Serializes only when no JSON is held and the list has items, so an empty list returns
        // whatever attachments already holds, possibly null.
        if (TextUtils.isEmpty(attachments) && attachment != null && !attachment.isEmpty()) {
            attachments = GsonProvider.getGson().toJson(attachment);
        }
        return attachments;
    }

    /**
     * Works like setAttachment, including the cut from 50 to 48 characters, but never touches
     * editor data.
     */
    public void setAttachment2(ArrayList<Attachment> attachment) {
        attachments = null;
        this.attachment = attachment;
        if (attachment != null) {
            for (Attachment attachment1 : attachment) {
                AttNote attNote = attachment1.getAtt_note();
                if (attNote != null) {
                    String content = attNote.getContentTxt();
                    if (!TextUtils.isEmpty(content) && content.length() > 50) {
                        content = content.substring(0, 48);
                        attNote.setContentTxt(content);
                    }
                }
            }
        }
    }

    public ArrayList<Attachment> getAttachment2() {
        // Reads the note's own attachments and skips editor data, parsing the JSON once when the
        // list is null.
        if (attachment == null && !TextUtils.isEmpty(attachments)) {
            Gson gson = GsonProvider.getGson();
            Type type = new TypeToken<ArrayList<Attachment>>() {
            }.getType();
            attachment = gson.fromJson(attachments, type);
        }
        return attachment;
    }

    public int getIsNormalSave() {
        return isNormalSave;
    }

    public void setIsNormalSave(int isNormalSave) {
        this.isNormalSave = isNormalSave;
    }

    public String getReadStatisticUrl() {
        return readStatisticUrl;
    }

    public void setReadStatisticUrl(String readStatisticUrl) {
        this.readStatisticUrl = readStatisticUrl;
    }

    public String getTransInfo() {
        return transInfo;
    }

    public void setTransInfo(String transInfo) {
        this.transInfo = transInfo;
    }

    // 笔记内容中图片标记（№♂◎┟ξψ┽xxx）的匹配规则
    public static final Pattern IMAGE_PATTEN = Pattern.compile("\\\uff08\u2116\u2642\u25ce\u251f\u03be\u03c8\u253d(\\w|-){32,39}(\\.\\w{2,4})?\\\uff09");

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires exactly the same class, so an instance of a subclass never equals a Note.
        if (o == null || getClass() != o.getClass()) return false;

        Note note = (Note) o;

        // Compares a chosen subset of fields; createTime, updateTime, version, imgs, tag and
        // userId, among others, are not checked.
        if (top != note.top) return false;
        if (!TextUtils.equals(transInfo, note.transInfo)) return false;
        if (category != note.category) return false;
        if (resourcesType != note.resourcesType) return false;
        if (!TextUtils.equals(resourcesId, note.resourcesId)) return false;
        if (!TextUtils.equals(extension, note.extension)) return false;
        if (isNormalSave != note.isNormalSave) return false;
        if (editStatus != note.editStatus) return false;
        if (Double.compare(note.sort, sort) != 0) return false;
        if (cid != null ? !cid.equals(note.cid) : note.cid != null)
            return false;
        if (notebookCid != null ? !notebookCid.equals(note.notebookCid) : note.notebookCid != null)
            return false;
        if (title != null ? !title.equals(note.title) : note.title != null) return false;
        if (content != null ? !content.equals(note.content) : note.content != null)
            return false;

        // Serializing for the comparison goes through setTempAttachment_str, which clears the
        // object on both notes. After equals, each note holds only the JSON, and getTempAttachment
        // parses it anew.
        if (TextUtils.isEmpty(tempAttachment_str) && tempAttachment != null) {
            setTempAttachment_str(GsonProvider.getGson().toJson(tempAttachment));
        }
        if (TextUtils.isEmpty(note.tempAttachment_str) && note.tempAttachment != null) {
            note.setTempAttachment_str(GsonProvider.getGson().toJson(note.tempAttachment));
        }

        if (!TextUtils.equals(tempAttachment_str, note.tempAttachment_str))
            return false;

        // This side may load editor data through ServiceHub, while the other side uses only its
        // field. Content is compared only when both sides have editor data, so a missing one on
        // either side does not count as a difference.
        EditorData editorData1 = getEditorData();
        EditorData editorData2 = note.editorData;
        if (editorData1 != null && editorData2 != null) {
            if (!TextUtils.equals(editorData1.getContent(), editorData2.getContent())) {
                return false;
            }
        }

        // Attachment lists are compared by their Gson JSON, so order and every serialized field
        // matter; the attachments strings are not consulted.
        if (attachment == null && note.attachment == null) return true;
        if (attachment == null || note.attachment == null) return false;
        String attSting1 = GsonProvider.getGson().toJson(attachment);
        String attSting2 = GsonProvider.getGson().toJson(note.attachment);

        return attSting1.equals(attSting2);
    }

    @Override
    public int hashCode() {
        // Combines cid, notebookCid, title, content, top, sort and the attachment list with the
        // usual multiplier of 31.
        int result = cid != null ? cid.hashCode() : 0;
        result = 31 * result + (notebookCid != null ? notebookCid.hashCode() : 0);
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (content != null ? content.hashCode() : 0);
        result = 31 * result + top;
        long temp;
        temp = Double.doubleToLongBits(sort);
        // Folds the 64 bits of sort into an int by XORing the high half onto the low half, as
        // Double.hashCode does.
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + (attachment != null ? attachment.hashCode() : 0);
        return result;
    }

    //从内容中读取图片
    public ArrayList<NoteImage> getAllImgsFromContent(Context context) {
        // Hands the raw content, image markers included, to ContentItems, which extracts the
        // images.
        ContentItems items = new ContentItems(context);
        items.setContentText(content);
        return items.getAllNoteImages();
    }

    //读取标题，优先取标题，其次从内容生成，都没有时用附件或红包作为标题
    public String getNoteTitle(Context context) {
        // Starts from an empty string, so the method returns empty, never null, when no source
        // yields a title.
        String title = "";
        if (!TextUtils.isEmpty(this.title)) {
            title = this.title;
        } else {
            if (!TextUtils.isEmpty(content)) {
                ContentItems items = new ContentItems(context);
                items.setContentText(content);
                title = items.createTitle();
            }
            if (TextUtils.isEmpty(title)) {
                title = "";
                if (attachment != null && !attachment.isEmpty()) {
                    // The red-packet label is chosen only when every attachment has a red packet;
                    // one attachment without one selects the other label, and an empty or null
                    // list leaves the title empty.
                    boolean isRedPackage = true;
                    for (Attachment att : attachment) {
                        if (att.getAtt_red_packet() == null) {
                            isRedPackage = false;
                            break;
                        }
                    }
                    if (isRedPackage) {
                        title = "[\u7ea2\u5305]";
                    } else {
                        title = "[\u9644\u4ef6]";
                    }
                }
            }
        }
        return title;
    }

    public String getTextContent() {
        return textContent;
    }

    public void setTextContent(String textContent) {
        this.textContent = textContent;
    }

    @Override
    public Object clone() {
        // Copies through a parcel round trip, so the copy is complete only while writeToParcel and
        // the Parcel constructor stay in step.
        return ParcelUtil.copyParcelable(this);
    }
}
