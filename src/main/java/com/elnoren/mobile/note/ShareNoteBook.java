package com.elnoren.mobile.note;

/**
 * 共享笔记列表中的笔记本(文件夹),显示在笔记之前
 */
public class ShareNoteBook extends NoteBook {
}
