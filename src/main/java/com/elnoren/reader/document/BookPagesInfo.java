/*
 * Holds a book page's location as a file id, a content id and an offset, plus the start index of
 * the current batch of fetched pages. getRecord writes the three location fields as a
 * "vfileID|contentID|offset" string, and setRecord parses such a string back into them. index is
 * not part of the record, so it does not survive that round trip.
 */
package com.elnoren.reader.document;

import android.text.TextUtils;

import app.base2.util.StringUtils2;

/**
 * 
 * 类描述：摘要所在书页信息
 *
 */
public class BookPagesInfo {

	public int index = 0; // 获取有效数据的索引，该索引应该是当前批次获取书页的开始索引
	public int vfileID = 0;
	public int contentID = 0;
	public int offset = 0;

	public BookPagesInfo() {
	}

	public BookPagesInfo(String record) {
		setRecord(record);
	}

	private BookPagesInfo getBookPageInfo(String record) {
		if (!record.equals("")) {
			String strArray[] = record.split("|");
			for (int j = 0; j < strArray.length; j++) {
				if (TextUtils.isEmpty(strArray[j])) {
					if (0 == j)
						this.vfileID = Integer.valueOf(strArray[0]);

				}
			}
		}
		return null;
	}

	/** 获取书籍签引的ContentID */
	public int getContentID() {
		return contentID;
	}

	/** 获取书页的fileID */
	public int getFileID() {
		return vfileID;
	}

	/** 获取书页的索引 */
	public int getIndex() {
		return index;
	}
	
	/** 获取书页偏移量 */
	public int getOffset() {
		return offset;
	}

	public String getRecord() {
		// For example vfileID 12, contentID 3 and offset 40 give "12|3|40".
		return vfileID + "|" + contentID + "|" + offset;
	}


	public void setContentID(int contentID) {
		this.contentID = contentID;
	}

	public void setFileID(int fileID) {
		this.vfileID = fileID;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	/** 设置签引记录 */
	public int setRecord(String record) {
		if (record != "") {
			// Piece 0 goes to vfileID, 1 to contentID and 2 to offset; an empty piece leaves its
			// field unchanged, and pieces after the third are ignored.
			String strArray[] = StringUtils2.split(record, "|");
			for (int j = 0; j < strArray.length; j++) {
				if (!strArray[j].equals("")) {
					if (0 == j)
						this.vfileID = Integer.valueOf(strArray[0]);
					
					if (1 == j)
						this.contentID = Integer.valueOf(strArray[1]);
					
					if (2 == j)
						this.offset = Integer.valueOf(strArray[2]);
				}
			}
		}
		// Always returns 0, so the result carries no parse status.
		return 0;
	}

	@Override
	public String toString() {
		return "index:"+ index + ", fileID:"+vfileID+ ", contentID:" + contentID + ", offset:" + offset;
	}
	
	
}
