/*
 * An ArrayList of any Parcelable items that adds no members.
 */
package com.elnoren.mobile.note.bean;

import android.os.Parcelable;

import java.util.ArrayList;

public class SelectNoteData extends ArrayList<Parcelable> {
}
