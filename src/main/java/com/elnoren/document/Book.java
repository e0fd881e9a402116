/*
 * Holds the metadata, download state and reading position of one book, document or video, along
 * with lookup tables that map file extensions to type codes and MIME types. The Book_Type_* codes
 * are indexes into exts, exts2 and mimeType, so the single bookType field picks the extension, the
 * type name and the MIME type. The is* predicates test ranges or single values of that code.
 * Equality rests on ssid: equals and hashCode agree when ssid is set and fall back to object
 * identity when it is null. toNameValuePairs flattens a subset of the fields into Apache
 * HttpClient name-value pairs.
 */
package com.elnoren.document;

import app.base2.util.StringUtils2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 图书实体
 */
public class Book implements Serializable {

	public static final long serialVersionUID = -4819480154392137451L;

	// 扩展名及对应值
	public static final String[] exts = { ".pdz", ".epub", ".pdf", ".pdg", ".txt", ".pdzx", ".doc", ".xls", ".ppt", ".docx", ".xlsx", ".pptx", ".pdf", ".txt",".wps",".mp4" };
	/**
	 * exts2 lists the same extensions without the leading dot, in the same order, so getBookType
	 * accepts either spelling. Note that .pdf and .txt each appear twice, at indexes 2 and 12 and
	 * at 4 and 13.
	 */
	public static final String[] exts2 = { "pdz", "epub", "pdf", "pdg", "txt", "pdzx", "doc", "xls", "ppt", "docx", "xlsx", "pptx", "pdf", "txt","wps", "mp4" };
	// 图书根据扩展名对应的 MimeType
	public static final String[] mimeType = { "application/pdz", "text/*", "application/pdf", "application/pdg", "text/plain", "application/pdzx", "application/msword", "application/vnd.ms-excel", "application/vnd.ms-powerpoint", "application/vnd.openxmlformats-officedocument.wordprocessingml.document", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", "application/vnd.openxmlformats-officedocument.presentationml.presentation", "application/pdf", "text/plain", "application/vnd.ms-works", "video/mp4" };
	/**
	 * getResourceTypeName indexes this with resourcetype minus one, so resource type 1 selects the
	 * first entry.
	 */
	public static final String[] resName = { "图书", "论文", "文档", "视频" };
	
	/** 来自搜索结果中的图书类型 **/
	public static final int FROM_TYPE_ONLINE = 1;
	/** 来自书架的图书类型 **/
	public static final int FROM_TYPE_SHELF = 0;
	/** 来自本地的图书类型 **/
	public static final int FROM_TYPE_LOCAL = 2;
	/** 来自图片扫描的书籍 */
	public static final int FROM_TYPE_PIC = 3;
	
	// 扩展名枚举
	/** Pdz文件扩展名 **/
	public static final int Book_Type_Pdz = 0;
	/** Epub文件扩展名 **/
	public static final int Book_Type_Epub = 1;
	/** Pdf文件扩展名 **/
	public static final int Book_Type_Pdf = 2;
	/** Pdg文件扩展名 **/
	public static final int Book_Type_Pdg = 3;
	/** Txt文件扩展名 **/
	public static final int Book_Type_Txt = 4;
	/** Pdzx文件扩展名 **/
	public static final int Book_Type_Pdzx = 5;
	/** Doc文件扩展名 **/
	public static final int Book_Type_Doc = 6;
	/** Xls文件扩展名 **/
	public static final int Book_Type_Xls = 7;
	/** Ppt文件扩展名 **/
	public static final int Book_Type_Ppt = 8;
	/** Docx文件扩展名 **/
	public static final int Book_Type_Docx = 9;
	/** Xlsx文件扩展名 **/
	public static final int Book_Type_Xlsx = 10;
	/** Pptx文件扩展名 **/
	public static final int Book_Type_Pptx = 11;
	/** 文档类Pdf文件扩展名 **/
	public static final int Book_Type_Doc_Pdf = 12;
	/** 文档类Txt文件扩展名 **/
	public static final int Book_Type_Doc_Txt = 13;
	/** Wps文件扩展名 **/
	public static final int Book_Type_Wps = 14;
	/** Mp4视频扩展名 **/
	public static final int VIDEO_TYPE_MP4 = 15;
	
	// 下载状态：作为 completed 字段的取值
	/** 自动停止 **/
	public static final int BOOK_AUTO_STOPPED = 0;
	/** 已经完成 **/
	public static final int BOOK_FINISHED = 1;
	/** 用户暂停了下载 **/
	public static final int BOOK_USER_PAUSED = 2;
	
	// 图书来源：作为 book_source 字段的取值
	/** 来源： 导入的图书 **/
	public static final int Book_Source_Import = 0;
	/** 来源： Opds图书库中选择的图书 **/
	public static final int Book_Source_Opds = 1;
	/**
	 * Book_Source_Elnoren and Book_Source_Gede are not among the codes that isFromShuCheng
	 * accepts.
	 */
	public static final int Book_Source_Elnoren = 2;
	public static final int Book_Source_Gede = 3;
	/** 来源： 来源于移动图书库 **/
	public static final int Book_Source_Webapp = 4;
	/** 来源： 来源于云盘 **/
	public static final int Book_Source_YunPan = 5;
	/**
	 * These three codes, together with Opds and ShuCheng, are the sources that isFromShuCheng
	 * groups.
	 */
	public static final int Book_Source_ShuShiJie = 6;
	public static final int Book_Source_ShuKu = 7;
	public static final int Book_Source_ShuYuan = 8;
	/** 书城图书 */
	public static final int Book_Source_ShuCheng = 10;
	/** 学科图书 */
	public static final int BOOK_SOURCE_SUBJECT = 12;
	/** 学科图书章节 */
	public static final int BOOK_SOURCE_SUBJECT_CHAPTER = 13;
	/** 云盘 */
	public static final int BOOK_SOURCE_CLOUD_DISK = 14;
	/** 从网页获得的文件 */
	public static final int BOOK_SOURCE_WEB = 11;

	/**
	 * Returns true for codes 1, 6, 7, 8 and 10 only; any other value, including the default 0,
	 * gives false.
	 */
	public static boolean isFromShuCheng(int source) {
		return source == Book_Source_Opds
				|| source == Book_Source_ShuShiJie
				|| source == Book_Source_ShuKu
				|| source == Book_Source_ShuYuan
				|| source == Book_Source_ShuCheng;
	}
	
	public String title; // 图书名称
	public String ssid; // 图书 ssid
	public String md5; // 图书md5值
	public String subject; // 简介
	public String description; // 描述
	public String author; // 作者
	public String cover; // 封面地址
	public byte[] coverData; // 封面内容（二进制）
	public String publishdate; // 出版时间
	public String publisher; // 出版社
	public String pdzUrl; // 图书中二进制文件下载地址
	public String bookProtocol; // 图书下载协议
	public String bookProtocol2; // 图书下载协议
	public String pageUrl; // 图书在线阅读地址
	public String bookMark; // 图书书签
	public String extras; // 图书额外信息
	public String classify; // 图书分类

	public String uuid; // 唯一标识
	public String certUrl; // 图书来源的网页地址
	public long insertTime; // 图书插入时间
	public long updateTime; // 更新时间
	public long downloadTime; // 下载完成时间
	public int fromType; // 来源
	public String statisticExt;   /*统计扩展*/
	public int statisticFrom;
	//---------------图书阅读信息	-----------------
	public String bookPath; // 本地二进制文件保存路径
	public String courseId; // 课程ID
	/**
	 * Holds one of the Book_Source_* codes; the default 0 equals Book_Source_Import.
	 */
	public int book_source = 0; // 图书来源
	/**
	 * Index into exts, exts2 and mimeType as given by the Book_Type_* codes. The default -1
	 * matches no type, so every is* predicate returns false and getBookExt falls back to .pdz.
	 */
	public int bookType = -1; // 图书类型
	public int newOrderBy =-1; // 新的排序位置
	public int orderBy; // 图书列表中的位置
	/**
	 * toNameValuePairs sends this value as totalPage; pageNum is a separate field with its own
	 * getter and setter.
	 */
	public int pageNo; // 图书页数
	public int pageNum; // 页数
	public int pageType; // 页面类型
	public int totals = 0;
	/**
	 * Read as a 1-based index into resName; the default 0 and out-of-range values show the first
	 * name.
	 */
	public int resourcetype=0;
	public String extInfo; // 扩展信息
	public int userType = 0; // 用户类型
	public int isImport; // 导入类型
	/**
	 * Takes one of BOOK_AUTO_STOPPED, BOOK_FINISHED or BOOK_USER_PAUSED, so the default 0 reads as
	 * auto-stopped.
	 */
	public int completed; // 图书下载完成情况 
	// 期刊所需信息
	public int startPage; // 开始页码
	/**
	 * Selection state that is not part of equals or hashCode, so toggling it does not change the
	 * book's identity in hash-based collections.
	 */
	public boolean checked = false; // 图书是否选中
	public String studentId; //学生id
	public String language;//语言
	public String shuchengId;//书城id
	public int currentPage; // 当前阅读页数

	/**
	 * The ssid given here is what equals and hashCode compare. The no-argument constructor leaves
	 * ssid null, so such a book equals only itself.
	 */
	public Book(String ssid, String title) {
		super();
		this.ssid = ssid;
		this.title = title;
	}
	public Book(String ssid) {
		super();
		this.ssid = ssid;
	}
	public Book() {
		super();
	}
	
	/**
	 * Compares the whole lowercased argument with the dotted list first, then with the plain list.
	 * Only a bare extension matches: ".EPUB" and "epub" both give 1, while a full name such as
	 * "a.pdf" gives -1, as does null. For the duplicated .pdf and .txt the first index wins, so
	 * the result is 2 or 4, never 12 or 13.
	 */
	public static int getBookType(String fileName) {
		if (fileName != null) {
			for (int i = 0; i < exts.length; i++) {
				if (fileName.toLowerCase().equals(exts[i]))
					return i;
			}
		}
		if (fileName != null) {
			for (int i = 0; i < exts2.length; i++) {
				if (fileName.toLowerCase().equals(exts2[i]))
					return i;
			}
		}
		return -1;
	}
	
	/**
	 * Out-of-range codes, including the unset -1, yield the first extension, .pdz, instead of
	 * null.
	 */
	public static String getBookExt(int bookType) {
		String bookext = exts[0];
		if (bookType >= 0 && bookType < exts.length) {
			bookext = exts[bookType];
		}
		return bookext;
	}
	
	@Override
	public boolean equals(Object o) {
		if (o !=null && o instanceof Book) {
			Book b = (Book) o;
			// A Book whose ssid is null never matches by ssid. When the ssids differ, the result
			// falls back to identity.
			if(ssid!=null&&ssid.equals(b.ssid)){
				return true;
			}
		}
		return super.equals(o);
	}
	public String getAuthor() {
		return author;
	}
	public String getBookMark() {
		return bookMark;
	}
	public String getBookPath() {
		return bookPath;
	}
	public String getBookProtocol() {
		return bookProtocol;
	}
	
	public String getBookProtocol2() {
		return bookProtocol2;
	}
	
	public int getBookType() {
		return bookType;
	}

	public String getBookTypeName() {
		if (bookType >= 0 && bookType < exts.length){
			String res = exts[bookType].substring(1);
			return res;
		}
		return "*/*";
	}

	public int getBook_source() {
		return book_source;
	}
	
	public String getCertUrl() {
		return certUrl;
	}
	/**
	 * Same lookup as the static getBookExt, applied to this book's bookType.
	 */
	public String getBookExt() {
		String bookext = exts[0];
		if (bookType >= 0 && bookType < exts.length) {
			bookext = exts[bookType];
		}
		return bookext;
	}

	public String getClassify() {
		return classify;
	}

	public int getCompleted() {
		return completed;
	}
	public String getCourseId() {
		return courseId;
	}

	public String getCover() {
		return cover;
	}


	public byte[] getCoverData() {
		return coverData;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public String getDescription() {
		return description;
	}

	public String getExtras() {
		return extras;
	}
	
	public long getInsertTime() {
		return insertTime;
	}
	
	public String getLanguage() {
		return language;
	}
	public String getMd5() {
		return md5;
	}



	/**
	 * This list follows the order of exts, so each bookType maps to the MIME type of its
	 * extension. Out-of-range types give the wildcard.
	 */
	public String getMimeType(int bookType) {
		if (bookType >= 0 && bookType < mimeType.length)
			return mimeType[bookType];
		else
			return "*/*";
	}

	public int getNewOrderBy() {
		return newOrderBy;
	}
	public int getOrderBy() {
		return orderBy;
	}

	public int getPageNum() {
		return pageNum;
	}

	public String getPageUrl() {
		return pageUrl;
	}

	public String getPdzUrl() {
		return pdzUrl;
	}
	public String getPublishdate() {
		return publishdate;
	}

	public String getPublisher() {
		return publisher;
	}
	public int getResourcetype() {
		return resourcetype;
	}
	/**
	 * For example, resourcetype 3 selects resName[2]. Zero, negative numbers and values above 4
	 * all give resName[0].
	 */
	public String getResourceTypeName() {
		String res = resName[0];
		if(resourcetype>0 && resourcetype<=resName.length)
			res=resName[resourcetype-1];
		return res;
	}
	
	public String getShuchengId() {
		return shuchengId;
	}
	public String getSsid() {
		return ssid;
	}

	public int getStartPage() {
		return startPage;
	}

	public String getSubject() {
		return subject;
	}
	public String getTitle() {
		return title;
	}
	/**
	 * Cuts at the last occurrence of the extension, which need not be at the end, and the match is
	 * case-sensitive. With bookType 4, "a.txt" becomes "a", "notes.txt.bak" becomes "notes" and
	 * "A.TXT" stays unchanged. When bookType is unset, ".pdz" is stripped, because getBookExt
	 * falls back to it.
	 */
	public String getTitleWithoutExt() {
		String be = getBookExt();
		String title = this.title;
		// The extension is stripped only when both the extension and the title are present.
		if (!StringUtils2.isEmpty(be)&&!StringUtils2.isEmpty(title)) {
			int index = this.title.lastIndexOf(be);
			if(index>-1)
				title = this.title.substring(0, index);
		}
		return title;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public int getUserType() {
		return userType;
	}

	
	public String getUuid() {
		return uuid;
	}
	/**
	 * True only for a non-blank certUrl whose trimmed, lowercased form begins with "http", which
	 * covers both http and https. A null certUrl gives false.
	 */
	public boolean hasCertUrl(){
		return certUrl!=null&&!certUrl.trim().equals("")&&certUrl.trim().toLowerCase(Locale.getDefault()).startsWith("http");
	}

	@Override
	public int hashCode() {
		// When ssid is null this falls back to the identity hash. equals compares by ssid, so the
		// hash is derived from it as well.
		return ssid == null ? super.hashCode() : ssid.hashCode()^0x7a28fe;
	}

	/**
	 * Covers codes 0 to 5, Pdz through Pdzx. Office files, the document-class Pdf and Txt codes 12
	 * and 13, and video all fall outside this range.
	 */
	public boolean isBook() {
		int bookType = getBookType();
		return bookType >= Book_Type_Pdz && bookType <= Book_Type_Pdzx;
	}

	public boolean isChecked() {
		return checked;
	}

	/**
	 * Covers codes 6 to 14: Word, Excel and PowerPoint in both formats, the document-class Pdf and
	 * Txt, and Wps. Mp4 (15) is excluded, and the range does not overlap isBook, so the two are
	 * never both true.
	 */
	public boolean isDocument() {
		int bookType = getBookType();
		return bookType >= Book_Type_Doc  && bookType <= Book_Type_Wps;
	}

	/**
	 * 是否为ePub书籍
	 */
	public boolean isEpub() {
		int bookType = getBookType();
		return bookType == Book_Type_Epub;
	}

	/**
	 * 是否是Excel
	 */
	public boolean isMsExcel() {
		int bookType = getBookType();
		return bookType == Book_Type_Xls || bookType == Book_Type_Xlsx;
	}

	public boolean isMsOffice() {
		// Combines the Word, Excel and PowerPoint checks; Wps is not included.
		return isMsWord() || isMsExcel() || isMsPpt();
	}

	/**
	 * 是否是Ppt
	 */
	public boolean isMsPpt() {
		int bookType = getBookType();
		return bookType == Book_Type_Ppt || bookType == Book_Type_Pptx;
	}

	/**
	 * 是否是Word
	 */
	public boolean isMsWord() {
		int bookType = getBookType();
		return bookType == Book_Type_Doc || bookType == Book_Type_Docx;
	}
	
	/** 判断是否为视频; **/
	public boolean isVideo(){
		// Mp4 is the only video code in exts, so this gives the same result as isVideoMp4.
		return isVideoMp4();
	}

	/** 判断是否为Mp4视频 **/
	public boolean isVideoMp4() {
		int bookType = getBookType();
		return bookType == VIDEO_TYPE_MP4;
	}
	
	public boolean isWps() {
		int bookType = getBookType();
		return bookType == Book_Type_Wps;
	}

	public void setAuthor(String author) {
		this.author = author;
	}
	public void setBookMark(String bookMark) {
		this.bookMark = bookMark;
	}

	public void setBookPath(String bookPath) {
		this.bookPath = bookPath;
	}
	public void setBookProtocol(String bookProtocol) {
		// A null argument is stored as an empty string; any other value is trimmed of surrounding
		// whitespace.
		this.bookProtocol = bookProtocol==null?"":bookProtocol.trim();
	}
	
	public void setBookProtocol2(String bookProtocol2) {
		// Applies the same null-to-empty and trimming rule as setBookProtocol.
		this.bookProtocol2 = bookProtocol2==null?"":bookProtocol2.trim();
	}
	
	public void setBookType(int bookType) {
		this.bookType = bookType;
	}
	public void setBook_source(int bookSource) {
		this.book_source = bookSource;
	}
	
	public void setCertUrl(String certUrl) {
		this.certUrl = certUrl;
	}
	
	public void setChecked(boolean checked) {
		this.checked = checked;
	}
	
	public void setClassify(String classify) {
		this.classify = classify;
	}
	
	public void setCompleted(int completed) {
		this.completed = completed;
	}
	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}
	public void setCover(String cover) {
		// A null cover is stored as an empty string and other values are trimmed, the same as the
		// protocol setters.
		this.cover = cover==null?"":cover.trim();
	}
	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}
	
	public void setExtras(String extras) {
		this.extras = extras;
	}
	public void setInsertTime(long insertTime) {
		this.insertTime = insertTime;
	}
	public void setMd5(String md5) {
		this.md5 = md5;
	}
	public void setNewOrderBy(int newOrderBy) {
		this.newOrderBy = newOrderBy;
	}
	public void setOrderBy(int orderBy) {
		this.orderBy = orderBy;
	}
	
	public void setPageNum(int pageNum) {
		this.pageNum = pageNum;
	}
	
	public void setPageUrl(String pageUrl) {
		this.pageUrl = pageUrl;
	}
	
	public void setPdzUrl(String pdzUrl) {
		this.pdzUrl = pdzUrl;
	}
	public void setPublishdate(String publishdate) {
		this.publishdate = publishdate;
	}
	
	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}
	public void setResourcetype(int resourcetype) {
		this.resourcetype = resourcetype;
	}
	public void setShuchengId(String shuchengId) {
		this.shuchengId = shuchengId;
	}
	public void setSsid(String ssid) {
		this.ssid = ssid;
	}
	public void setStartPage(int startPage) {
		this.startPage = startPage;
	}
	public void setSubject(String subject) {
		this.subject = subject;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}
	
	public void setUserType(int userType) {
		this.userType = userType;
	}

	
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	/**
	 * 转换为提交的参数格式
	 */
	public List<NameValuePair> toNameValuePairs() {
		// ssid and book_source are converted through string concatenation, so a null ssid is sent
		// as the text "null". title, author and the other strings are passed unchanged and may be
		// null. The introduce parameter carries subject, and totalPage carries pageNo, not
		// pageNum.
		List<NameValuePair> ns = new ArrayList<NameValuePair>();
		ns.add(new BasicNameValuePair("ssid", ssid + ""));
		ns.add(new BasicNameValuePair("title", title));
		ns.add(new BasicNameValuePair("author", author));
		ns.add(new BasicNameValuePair("introduce", subject));
		ns.add(new BasicNameValuePair("publisher", publisher));
		ns.add(new BasicNameValuePair("publishdate", publishdate));
		ns.add(new BasicNameValuePair("bookSource", book_source + ""));
		ns.add(new BasicNameValuePair("cover", cover));

		ns.add(new BasicNameValuePair("totalPage", pageNo + ""));
		ns.add(new BasicNameValuePair("extras", extras));
		return ns;
	}
}
