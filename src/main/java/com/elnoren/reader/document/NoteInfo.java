package com.elnoren.reader.document;

/**
 * 
 * 类描述：书页上的一条笔记或高亮
 *
 */
public class NoteInfo {
	public int noteId = 0;
	/** 笔记类型，例如高亮、划线、批注 */
	public int noteType = 0;
	public int pageNo = 0;
	public String color = "";
	/** 选中的文字 */
	public String content = "";
	/** 批注内容 */
	public String noteText = "";
	/** 起止位置的签引记录 */
	public String startRecord = "";
	public String endRecord = "";
	public long dateTime = 0;

	public NoteInfo() {
	}
}
