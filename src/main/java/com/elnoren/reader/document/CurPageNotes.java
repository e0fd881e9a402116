package com.elnoren.reader.document;

/**
 * 
 * 类描述：当前页的笔记
 *
 */
public class CurPageNotes {
	public int pageNo = 0;
	public int count = 0;
	public NoteInfo[] notes;

	public CurPageNotes() {
	}
}
