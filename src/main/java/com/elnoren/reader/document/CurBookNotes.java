package com.elnoren.reader.document;

/**
 * 
 * 类描述：整本书的笔记
 *
 */
public class CurBookNotes {
	public int count = 0;
	public NoteInfo[] notes;

	public CurBookNotes() {
	}
}
