/*
 * Connects Java code to a native EPUB engine whose library is loaded in the static initializer.
 * The native methods cover opening and closing books, fetching and moving between pages, the
 * catalog, notes, highlights, reading records and the engine's own margins. The Java fields hold
 * layout, font and user settings, which callers read and write through plain getters and setters.
 * One shared instance comes from getInstance, which resets the layout defaults on every call.
 * Status changes come in through onParseStatusChanged and reach a single listener together with
 * the previous status.
 */
package com.elnoren.util;

import android.content.Context;

import com.elnoren.document.Book;
import com.elnoren.reader.document.BitmapInfoBak;
import com.elnoren.reader.document.BookPagesInfo;
import com.elnoren.reader.document.CurBookNotes;
import com.elnoren.reader.document.CurPageNotes;
import com.elnoren.reader.document.NoteInfo;
import com.elnoren.reader.document.PageOutDataInfo;
import com.elnoren.reader.document.PageWordInfo;
import com.elnoren.reader.document.bookCatelog;

import app.lib.common.util.DensityUtil;
import d.g.reader.ReaderDefaults;

public class EpubParser {
    /**
     * Shared instance, created on the first getInstance call and reused after that.
     */
    public static EpubParser epubParser;
    /**
     * Cached field description of PageOutDataInfo, built on first use by getPageOutDataInfoTpye.
     */
    public JniParm pageOutDataInfoType;
    public float m_Density;
    public float m_floatParagraphSpace;
    public float m_floatVertSpace;
    /**
     * initMember does not reset this, so it keeps whatever was last assigned.
     */
    public int[] m_nFontSizeMap = new int[0];
    public int m_nFontSize;
    public int m_nMarginBottom;
    public int m_nMarginLeft;
    public int m_nMarginRight;
    public int m_nMarginTop;
    public int m_nOutputHeight;
    public int m_nOutputWidth;
    public int m_nTabSize;
    public int m_nWordSpace;
    public int m_nZoomMode;
    public int m_nZoomType;
    /**
     * Replaced on every getInstance call; initMember uses it for the density and the top margin.
     */
    public Context mContext = null;
    public String m_strBindingInfo;
    public String m_strDid;
    public String m_strFontFilePath;
    public String m_strFontFilePathEng;
    public String m_strFontTitle;
    public String m_strFontTitleEng;
    public String m_strOutputPath;
    public String m_strReadBkFile;
    public String m_strSSNum;
    public String m_strUserName;
    public ParseStatusListener onParseStatusChangedListener;
    /**
     * The status last passed to the listener; -1 after initMember means none has been reported
     * yet.
     */
    public int lastStatus;


    /**
     * These parse statuses share the values 1 to 3 with the page-edge and error codes below, so a
     * value must be read against the group its source belongs to.
     */
    public static final int EPUB_OPEN_SUCCESS = 0 ; //打开书籍成功
    public static final int EPUB_PARSE_COMPUTE = 1 ; //正在打开分析电子书
    public static final int EPUB_CANDRAW_CURRENT = 2 ;
    public static final int EPUB_CATEGORY_COMPUTE = 3 ;
    /**
     * 上一页到头了
     */
    public static final int EPUB_REACH_FIRSTPAGE = 1;
    /**
     * 下一页到头了
     */
    public static final int EPUB_REACH_LASTPAGE = 2;
    /**
     * 有错误发生
     */
    public static final int EPUB_ERROR_OCCURRED = 3;

    public static EpubParser getInstance(Context c) {
        // Creation happens only once, but the lines after it run on every call: the context is
        // replaced and initMember restores the layout defaults, dropping values set earlier
        // through the setters.
        if (epubParser==null) {
            epubParser = new EpubParser();
        }
        epubParser.mContext = c;
        epubParser.initMember();
        return epubParser;
    }

    /**
     * Resets only layout, font and status fields. The did, user name, binding info, output and
     * record paths, and the listener keep their values across getInstance calls.
     */
    private void initMember() {
        m_nOutputWidth = 0;
        m_nOutputHeight = 0;
        m_nZoomType = 0;
        m_nZoomMode = 0;
        m_floatVertSpace = 0.5f;
        m_floatParagraphSpace = 0.5f;
        m_nWordSpace=1; //默认字间距为1

        // Left, right and bottom are fixed numbers, while the top margin is computed from the
        // context through DensityUtil.
        m_nMarginLeft = 44;
        m_nMarginRight = 52;
        m_nMarginTop = DensityUtil.dp2px(mContext, 50.0f);
        m_nMarginBottom = 61;
        m_nTabSize = 1; //默认缩进

        m_nFontSize = 0;

        m_Density = DensityUtil.getDensity(mContext);

        // Default font names and file paths, one pair for the plain fields and one for the Eng
        // fields, point at fixed files on device storage.
        m_strFontTitle = "simhei";
        m_strFontFilePath = "/mnt/sdcard/ssreader/resources/fonts/simhei.ttf";

        m_strFontTitleEng = "times";
        m_strFontFilePathEng = "/mnt/sdcard/ssreader/resources/fonts/times.ttf";
        lastStatus = -1;
    }

    /**
     * The native methods are bound to the library loaded by the static block at the end of the
     * class. That block runs when the class is initialized, so the library is in place before any
     * of them can be called.
     */
    public native int setHighLightColorTypeAutoChange(int value);

    public native int initJavaClass();

    public native int openBook(String bookPath);
    public native int openBookNew(String bookPath);

    public native PageOutDataInfo getCurrentPage();

    public native int setZoomRatio(int zoomRatio);

    public native int getZoomRatio();

    public native void setVertSpace(float vertSpace);

    public native int getVertSpace();

    public native int outputSizeChaged(int outputWidth, int outputHeight);

    public native int zoomOut();

    public native int zoomIn();

    public native int zoomDefault();

    public native PageOutDataInfo getNextPage(boolean isRecord);

    public native PageOutDataInfo getPrevPage(boolean isRecord);

    public native int getFlipStaus();

    public native bookCatelog[] getCatalog(String did);

    public native int gotoCatalog(int id);

    public native PageOutDataInfo gotoInterPage(String strPath);

    public native int getStatus();

    public native byte[] getMultiFileData(String strFilePath, int nPage);

    public native int getWordSpace();

    public native int getTabSize();

    public native byte[] modifyCurPageNoteById(NoteInfo noteInfo, String strApp);

    public native byte[] deleteCurPageNoteById(int i);

    public native byte[] drawCurPageHighLight(NoteInfo noteInfo, String strApp);

    public native BitmapInfoBak drawCurPageHighLightObj(NoteInfo noteInfo, String strApp, String xmlString);

    public native int pushRecordIntoBuffer(BookPagesInfo recordID, String pathID);

    public native int popRecordBuffer();

    public native PageOutDataInfo gotoPage(int pageID);

    public native CurPageNotes getCurPageNotes(String path, String noteXml);

    public native BookPagesInfo[] getEbookPagesInfo(String path);

    public native int setEbookPagesInfo(BookPagesInfo[] xmls, String path);

    public native int setCurrentBookRecordPath(String path);

    public native BookPagesInfo getCurrentRecord(String did);

    public native bookCatelog getChapterInfoByPageNumber(int pageId, int inter_jump_number, String strPath);

    public native int getCurrentPageNum();

    public native int getLastError();

    public native int getPageNumberByRecord(BookPagesInfo record, String did);

    public native PageOutDataInfo getPageByRecord(BookPagesInfo record, String did);

    public native int setCurrentPageNum(int pageID);

    public native int getAllPageNum();

    public native void setCurrentPageNumber(int pageID);

    public native int setCurPageWordInfo(PageWordInfo wordInfo, String strPath, String color, String content);

    public native int setBackgroundColor(int Red,int Green,int Blue);

    public native int setForegroundColor(int Red,int Green,int Blue);

    public native CurBookNotes getBookNotes(String xml, String path);

    public native int closeBook();

    public native int setBookNotes(CurBookNotes bookNotes, String path, String xml);

    public native int setCurrentRecord(BookPagesInfo record, String did);

    public native int movePageToRecord(BookPagesInfo record, String did);

    public native int setPageEndRecord(BookPagesInfo record, String did);

    public native String getContentByRecordAndLength(BookPagesInfo record, int nextCount,
            String did);

    public native BookPagesInfo getPageEndRecord(String did);

    // 获取页面的bookCatelog对象
    public native bookCatelog getChapterInfoByRecordAndChapterLevel(BookPagesInfo record,
            int levelStart, String did, String bookPath);

    public native Book getBookInfo(String path, String did, int viewWidth, int viewHeight);

    public native String getPageInfoFileName();

    /**
     * These read and write the engine's margins, which are kept apart from the m_nMargin fields.
     * setMargin and the single-margin Java setters do not reach the engine.
     */
    public native int getJniMarginBottom();

    public native int getJniMarginLeft();

    public native int getJniMarginRight();

    public native int getJniMarginTop();

    public native void setJniMargin(int left, int top, int right, int bottom);

    public native void setJniMarginBottom(int marginBottom);

    public native void setJniMarginLeft(int marginLeft);

    public native void setJniMarginRight(int marginRight);

    public native void setJniMarginTop(int marginTop);

    /**
     * Uses the width and height cached in ReaderDefaults as the view size for the native lookup.
     */
    public Book getBookInfo(String path, String did) {
        return this.getBookInfo(path, did, ReaderDefaults.cachedWidth, ReaderDefaults.cachedHeight);
    }

    public String getBindingInfo() {
        return m_strBindingInfo;
    }

    public float getDensity() {
        return m_Density;
    }

    public String getDid() {
        return this.m_strDid;
    }

    public String getFontFilePath() {
        return m_strFontFilePath;
    }

    public String getFontFilePathEng() {
        return m_strFontFilePathEng;

    }

    public int getFontSize() {
        return m_nFontSize;
    }

    public int[] getFontSizeMap() {
        return m_nFontSizeMap;
    }

    public String getFontTitle() {
        return m_strFontTitle;
    }

    public String getFontTitleEng() {
        return m_strFontTitleEng;

    }

    /**
     * Reads the field set by setLineSpace, not the engine value returned by the native
     * getVertSpace.
     */
    public float getLineSpaceEpub() {
        return m_floatVertSpace;

    }

    public int getMarginBottom() {
        return m_nMarginBottom;
    }

    public int getMarginLeft() {
        return m_nMarginLeft;
    }

    public int getMarginRight() {
        return m_nMarginRight;
    }

    public int getMarginTop() {
        return m_nMarginTop;
    }

    public int getOutputHeight() {
        return m_nOutputHeight;

    }

    public String getOutputPath() {
        return m_strOutputPath;
    }

    public int getOutputWidth() {
        return m_nOutputWidth;

    }

    /**
     * Builds the reflective description once and returns the same object afterwards; initMember
     * does not clear it.
     */
    public JniParm getPageOutDataInfoTpye() {
        if (pageOutDataInfoType == null) {
            pageOutDataInfoType = new JniParm(PageOutDataInfo.class);
        }
        return pageOutDataInfoType;
    }

    public float getParagraphSpaceEpub() {
        return m_floatParagraphSpace;

    }

    public String getReadBk() {
        return m_strReadBkFile;

    }

    public String getSSNum() {
        return m_strSSNum;
    }

    /**
     * Returns the Java field, unlike the native getTabSize, which asks the engine.
     */
    public int getTabSizeEpub() {
        return m_nTabSize;

    }

    public String getUserName() {
        return m_strUserName;
    }

    /**
     * Returns the Java field, unlike the native getWordSpace.
     */
    public int getWordSpaceEpub() {
        return m_nWordSpace;
    }

    public int getZoomMode() {
        return m_nZoomMode;
    }

    public int getZoomType() {
        return m_nZoomType;
    }

    public void onParseStatusChanged(int newstatus) {
        // Without a listener the call does nothing and lastStatus stays unchanged. With one,
        // reports of 1 and then 0 after initMember reach it as (-1, 1) and then (1, 0).
        if (this.onParseStatusChangedListener != null) {
            this.onParseStatusChangedListener.onParseStatusChanged(this.lastStatus, newstatus);
            this.lastStatus = newstatus;
        }
    }



    public void setBindingInfo(String bindingInfo) {
        this.m_strBindingInfo = bindingInfo;
    }

    public void setDensity(float density) {
        this.m_Density = density;
    }

    public void setDid(String m_strDid) {
        this.m_strDid = m_strDid;
    }

    public void setFontFilePath(String fontFilePath) {
        this.m_strFontFilePath = fontFilePath;

    }

    public void setFontFilePathEng(final String fontFilePathEng) {

        this.m_strFontFilePathEng = fontFilePathEng;
    }

    public void setFontSize(int fontSize) {
        this.m_nFontSize = fontSize;
    }

    public void setFontTitle(String fontTitle) {
        this.m_strFontTitle = fontTitle;
    }

    public void setFontTitleEng(final String fontTitleEng) {
        this.m_strFontTitleEng = fontTitleEng;
    }

    /**
     * Stores into m_floatVertSpace, which getLineSpaceEpub reads; the native setVertSpace is
     * separate.
     */
    public void setLineSpace(float lineSpace) {
        this.m_floatVertSpace = lineSpace;
    }

    /**
     * Changes only the Java fields; the engine margins are set through setJniMargin.
     */
    public void setMargin(int left, int top, int right, int bottom) {
        this.m_nMarginLeft = left;
        this.m_nMarginTop = top;
        this.m_nMarginRight = right;
        this.m_nMarginBottom = bottom;
    }

    public void setMarginBottom(int marginBottom) {
        this.m_nMarginBottom = marginBottom;
    }

    public void setMarginLeft(int marginLeft) {
        this.m_nMarginLeft = marginLeft;
    }

    public void setMarginRight(int marginRight) {
        this.m_nMarginRight = marginRight;
    }

    public void setMarginTop(int marginTop) {
        this.m_nMarginTop = marginTop;
    }

    /**
     * Also calls the native initJavaClass every time a listener is set, including when null is
     * passed.
     */
    public void setOnParseStatusChangedListener(
            ParseStatusListener onParseStatusChangedListener) {
        this.onParseStatusChangedListener = onParseStatusChangedListener;
        initJavaClass();
    }

    public void setOutputHeight(int outputHeight) {
        this.m_nOutputHeight = outputHeight;
    }

    public void setOutputPath(String outputPath) {
        this.m_strOutputPath = outputPath;
    }

    public void setOutputWidth(int outputWidth) {
        this.m_nOutputWidth = outputWidth;
    }

    public void setParagraphSpace(float paragraphSpace) {
        this.m_floatParagraphSpace = paragraphSpace;
    }

    public void setReadBk(String readBk) {
        this.m_strReadBkFile = readBk;
    }

    public void setSSNum(String num) {
        this.m_strSSNum = num;
    }

    public void setTabSize(int tabSize) {
        this.m_nTabSize = tabSize;
    }

    public void setUserName(String userName) {
        this.m_strUserName = userName;
    }

    public void setWordSpace(int wordSpace) {
        this.m_nWordSpace = wordSpace;
    }

    public void setZoomMode(int zoomMode) {
        this.m_nZoomMode = zoomMode;
    }

    public void setZoomType(int zoomType) {
        this.m_nZoomType = zoomType;
    }

    /**
     * Receives the status before and after each change reported through onParseStatusChanged.
     */
    public static interface ParseStatusListener {
        public void onParseStatusChanged(final int oldStatus, final int newStatus);
    }


    static {

        // Runs once when the class is initialized. If loading fails, the thrown error stops class
        // initialization, and later uses of the class fail as well.
        System.loadLibrary("EpubReader9");
    }
}
