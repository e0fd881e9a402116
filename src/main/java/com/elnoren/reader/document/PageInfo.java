/*
 * Identifies a page by its type and number, and carries its file path plus two optional location
 * objects. equals and hashCode use only pageNo and pageType, so two instances with different paths
 * or attached info still count as the same page in sets and map keys.
 */
package com.elnoren.reader.document;

import app.common.reader.book.PageBookInfo;

public class PageInfo {
	public int pageType;
	/** 注意这个添加的页数是起始页 */
	public int pageNo;
	public String filePath;
	public BookPagesInfo bookPagesInfo;
	public PageBookInfo mBookPageInfo;

	public PageInfo() {
	}

	public PageInfo(int type, int no) {
		this.pageType = type;
		this.pageNo = no;
	}

	public PageBookInfo getBookPageInfo() {
		// Created empty on first access, so this getter never returns null.
		if (mBookPageInfo == null)
			mBookPageInfo = new PageBookInfo();

		return mBookPageInfo;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null)
			return false;
		// Exact class comparison, so a subclass instance never equals a PageInfo.
		if (PageInfo.class != o.getClass())
			return false;
		
		PageInfo info = (PageInfo) o;
		return this.pageNo == info.pageNo && this.pageType == info.pageType;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + pageNo;
		result = prime * result + pageType;

		return result;
	}

	@Override
	public String toString() {
		return "PageInfo [pageType=" + pageType + ", pageNo=" + pageNo
				+ ", filePath=" + filePath + ", bookPagesInfo="
				+ bookPagesInfo + "]";
	}

}
