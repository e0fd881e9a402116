package com.elnoren.reader.document;

/**
 * 
 * 类描述：原生阅读器输出的一页：页面图片数据、页号和页面文字信息
 *
 */
public class PageOutDataInfo {
	/** 页面图片数据 */
	public byte[] data;
	public int width = 0;
	public int height = 0;
	/** 当前页号 */
	public int pageNum = 0;
	/** 总页数 */
	public int pageCount = 0;
	/** 页类型 */
	public int pageType = 0;
	/** 返回状态，0 为成功 */
	public int status = 0;
	/** 页面起始位置的签引记录 */
	public BookPagesInfo record;
	public PageWordInfo pageWordInfo;

	public PageOutDataInfo() {
	}
}
