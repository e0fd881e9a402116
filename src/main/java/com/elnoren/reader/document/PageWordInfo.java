package com.elnoren.reader.document;

/**
 * 
 * 类描述：页面文字信息，原生阅读器排版一页后填入
 *
 */
public class PageWordInfo {
	/** 页面上的字数 */
	public int wordCount = 0;
	/** 每个字的区域，依次为 left, top, right, bottom */
	public int[] wordRects;
	/** 页面的文字 */
	public String content = "";
	/** 页面第一个字的记录 */
	public String firstWordRecord = "";
	/** 页面最后一个字的记录 */
	public String lastWordRecord = "";

	public PageWordInfo() {
	}

	public String getFirstWordRecord() {
		return firstWordRecord;
	}

	public String getLastWordRecord() {
		return lastWordRecord;
	}
}
