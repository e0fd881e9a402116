package com.elnoren.reader.document;

/**
 * 
 * 类描述：书籍目录的一项
 *
 */
public class bookCatelog {
	public int id = 0;
	/** 目录级别 */
	public int level = 0;
	public String title = "";
	/** 起始页号 */
	public int pageNum = 0;
	/** 章节所在文件 */
	public String path = "";
	/** 章节起始的签引记录 */
	public BookPagesInfo record;

	public bookCatelog() {
	}
}
