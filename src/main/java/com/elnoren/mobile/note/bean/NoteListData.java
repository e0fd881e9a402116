/*
 * Bundles three lists into one Parcelable: notes, drafts and notebooks. writeToParcel writes them
 * as typed lists. The Parcel constructor, reached through CREATOR, reads them back in the same
 * order using NoteInfo.CREATOR and NoteBook.CREATOR. Unlike the other beans, it has no
 * readFromParcel for refilling an existing instance.
 */
package com.elnoren.mobile.note.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteInfo;

import java.util.List;

public class NoteListData implements Parcelable {
    /**
     * noteList and list_Draft both hold NoteInfo. Writing or reading them in the other order would
     * raise no error and would silently swap notes and drafts.
     */
    public List<NoteInfo> noteList;
    public List<NoteInfo> list_Draft;
    public List<NoteBook> list_notebook;

    public NoteListData() {
    }

    public List<NoteInfo> getList_Draft() {
        return list_Draft;
    }

    public List<NoteBook> getList_notebook() {
        return list_notebook;
    }

    public List<NoteInfo> getNoteList() {
        return noteList;
    }

    public void setList_Draft(List<NoteInfo> list_Draft) {
        this.list_Draft = list_Draft;
    }

    public void setList_notebook(List<NoteBook> list_notebook) {
        this.list_notebook = list_notebook;
    }

    public void setNoteList(List<NoteInfo> noteList) {
        this.noteList = noteList;
    }

    public static final Parcelable.Creator<NoteListData> CREATOR = new Parcelable.Creator<NoteListData>() {
        public NoteListData createFromParcel(Parcel in) {
            return new NoteListData(in);
        }

        public NoteListData[] newArray(int size) {
            return new NoteListData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(noteList);
        dest.writeTypedList(list_Draft);
        dest.writeTypedList(list_notebook);
    }

    public NoteListData(Parcel source) {
        // A list written as null comes back as null, not empty. Any other list comes back as an
        // ArrayList, whatever List type was set.
        noteList = source.createTypedArrayList(NoteInfo.CREATOR);
        list_Draft = source.createTypedArrayList(NoteInfo.CREATOR);
        list_notebook = source.createTypedArrayList(NoteBook.CREATOR);
    }
}
