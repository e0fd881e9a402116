/*
 * Stores and reads a reader's bookmarks and font settings in the user SQLite database returned by
 * CReader.get().getCallback().getCReaderUserDB(). The bookMark table holds two kinds of row per
 * ssid: a row with a NULL title that serves as the book's current-page record (position, font and
 * readRecord), and any number of titled named bookmarks marked with bmType 1. saveMark keeps the
 * page record current by calling hasPageMark and then either updateMark or insertBookMark.
 * insertNamedMark calls hasNamedMark first so that duplicate titles are refused. The bookFont
 * table holds font entries, and getDefaultFont reads back the row whose fontDefault is 1. Most
 * methods catch failures and turn them into -1, false, null or an empty map, while queryNamedMarks
 * and queryPageCursor let query errors reach the caller.
 */
package reader.bookmark;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.reader.CReader;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.module.reader.core.util.PageTypeFormatter;

import java.util.HashMap;
import java.util.Map;

/**
 * No fields are kept and each method fetches the database again, so any instance can be used; the
 * two static methods take the database as an argument instead.
 */
@NBSInstrumented
public class BookmarkDao {
	
	/**
	 * 插入一条书签, 可以是页书签或命名书签
	 * 
	 * @param ssid
	 *            图书唯一标识
	 * @param title
	 *            标题为null时，表示是枚举书签
	 * @param pageType
	 *            页类型
	 * 
	 * @param pageNo
	 *            页码
	 * @param remark
	 *            书签备注
	 * 
	 * @param fontNo
	 *            字号
	 * 
	 * @param fontType
	 *            字体文件名
	 * @param readRecord
	 *            阅读记录
	 * @return >0 为成功, 失败返回-1
	 */
	public long insertBookMark(String ssid, String title, int pageType,
			int pageNo, String remark, int fontNo, String fontType, String readRecord) {
		// Stays -1 if building the values or the insert throws; SQLiteDatabase.insert itself
		// returns the new row id, or -1 when the insert fails.
		long ret = -1;
		try {
			ContentValues cv = new ContentValues();
			cv.put("ssid", ssid);
			// With a null title, title and bmType are left out of the row, which is how saveMark
			// stores the current-page record that the 'title IS NULL' lookups find.
			if (title != null) {
				cv.put("title", title);
				cv.put("bmType", 1); // 命名书签
			}
			cv.put("pageType", pageType);
			cv.put("pageNo", pageNo);
			cv.put("remark", remark);
			// Both timestamps start at the current time in milliseconds; later writes through
			// saveMark and updateMarkTitle refresh only updateTime, so insertTime keeps the
			// creation time.
			cv.put("insertTime", System.currentTimeMillis());
			cv.put("updateTime", System.currentTimeMillis());
			cv.put("fontNo", fontNo);
			cv.put("fontType", fontType);
			cv.put("readRecord", readRecord);
			ret = CReader.get().getCallback().getCReaderUserDB()
					.insert("bookMark", null, cv);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * 获取页类型名称
	 * 
	 * @param pageType
	 *            页类型
	 * @return 页类型名称
	 */
	public String getPageTypeName(int pageType) {
		return PageTypeFormatter.getName(pageType);
	}

	/**
	 * 查询指定图书的命名书签(cursor形式显示), 按插入时间升序
	 * 
	 * @param ssid
	 *            图书ID
	 * @return 查询游标
	 */
	public Cursor queryNamedMarks(String ssid) {
		String[] columns = new String[] { "ssid", "title", "pageType",
				"pageNo", "readRecord", "remark", "insertTime", "updateTime" };
		// Distinct query whose ORDER BY sits at the end of the selection text while the orderBy
		// argument is null, so moving it into that argument means removing it from the selection;
		// the cursor is unpositioned and the caller must close it.
		return CReader
				.get()
				.getCallback()
				.getCReaderUserDB()
				.query(true, "bookMark", columns,
						"ssid=? AND title NOT NULL ORDER BY insertTime ASC",
						new String[] { String.valueOf(ssid) },
						null, null, null, null);
	}
	
	/**
	 * 获取指定ssid的当前页记录
	 * 
	 * @param ssid
	 *            图书ID
	 * 
	 * @return 字段说明：pageType, pageNo, fontName, fontSize, readRecord; 无记录时为空
	 */
	public Map<String,Object> getPageRecord(String ssid){ 
		// Returned empty when no page record exists or the query fails, so callers must check for
		// missing keys rather than for null.
		Map<String,Object> map =new HashMap<String,Object>();
		Cursor cursor =null;
		try {
			String[] columns = new String[] { "ssid","title","pageType",
					"pageNo","remark","fontType","fontNo","readRecord"};
			cursor = CReader
					.get()
					.getCallback()
					.getCReaderUserDB()
					.query(true, "bookMark", columns,
							"ssid=? AND title IS NULL",
							new String[] { String.valueOf(ssid) },
							null, null, null, null);
			// Only the first matching row is read if one ssid has more than one page record.
			if(cursor.getCount()>0){
				cursor.moveToFirst();
				// pageType and pageNo are read by positions 2 and 3 of the columns array, so
				// reordering that array changes these reads; the font values are read by name and
				// stored under the keys fontName and fontSize.
				map.put("pageType",cursor.getInt(2));
				map.put("pageNo",cursor.getInt(3));
				map.put("fontName",cursor.getString(cursor.getColumnIndex("fontType")));
				map.put("fontSize",cursor.getInt(cursor.getColumnIndex("fontNo")));
				map.put("readRecord",cursor.getString(cursor.getColumnIndex("readRecord")));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			try {
				if(cursor !=null){
					cursor.close();
					
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return map;
	}

	/**
	 * 查询指定ssid的点评内容
	 * 
	 * @param ssid
	 *            图书ID
	 * @return 查询游标, 出错时为null, 游标需要关闭
	 */
	public Cursor queryComments(String ssid) {
		Cursor cursor = null;
		try {
			String[] columns = new String[] { "ssid", "title", "timer",
					"publisher"};
            // Unlike the other queries, the cursor is already moved to its first row; it is null
            // if the query threw, and the caller must close it.
            cursor = CReader.get().getCallback().getCReaderUserDB()
            		.query(true, "commentTable", columns,
					"ssid=? AND title NOT NULL ORDER BY timer ASC",
					new String[] { String.valueOf(ssid) }, null, null, null, null);
            if(cursor != null) {
            	cursor.moveToFirst();
            }
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println(e.getMessage());
		}
		return cursor;
	}

	/**
	 * 判断是否已有当前页书签
	 * 
	 * @param ssid
	 *            图书ID
	 * @return true 存在
	 */
	public boolean hasPageMark(String ssid) {
		boolean ret = false;
		Cursor cursor = null;
		try {
			String[] columns = new String[] { "ssid", "title", "pageType",
					"pageNo", "remark", "insertTime", "updateTime" };

			cursor = CReader
					.get()
					.getCallback()
					.getCReaderUserDB()
					.query(true,
							"bookMark",
							columns,
							"ssid=? AND title IS NULL",
							new String[] { String.valueOf(ssid) }, null, null, null, null);
			// Any count above zero of title-NULL rows gives true; a query error leaves false.
			if (cursor.getCount() > 0) {
				ret = true;
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (cursor != null) {
					cursor.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

	/**
	 * 判断指定命名是否存在(相同ssid下)
	 * 
	 * @param ssid
	 *            图书ID
	 * @param title
	 *            书签标题
	 * @return true 存在
	 */
	public boolean hasNamedMark(String ssid, String title) {
		// Stays false if the query throws, and that exception is dropped without printing.
		boolean ret = false;
		Cursor cursor = null;
		try {
			String[] columns = new String[] { "ssid", "title", "pageType",
					"pageNo", "remark", "insertTime", "updateTime" };

			// String.valueOf turns a null title into the text "null", so it matches a literal
			// title "null" and not the page record.
			cursor = CReader
					.get()
					.getCallback()
					.getCReaderUserDB()
					.query(true,
							"bookMark",
							columns,
							"ssid=? AND title=?",
							new String[] { String.valueOf(ssid), String.valueOf(title) },
							null, null, null, null);
			if (cursor.getCount() > 0) {
				ret = true;
			}
		} catch (Exception e) {
		} finally {
			try {
				if (cursor != null) {
					cursor.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

	/**
	 * 格式化页码, 如"第3页"
	 * 
	 * @param pageNo
	 *            页码
	 * @return 页码文字
	 */
	public String formatPageNumber(int pageNo) {
		String tempStr;
		// For pageNo 3 this gives "第3页"; insertNamedMark uses it to build default titles.
		tempStr = String.format("第%d页", pageNo);
		return tempStr;
	}

	/**
	 * 按标题查询指定图书的书签, 标题为null时查询页书签
	 * 
	 * @param ssid
	 *            图书ID
	 * @param title
	 *            书签标题
	 * @return 查询游标
	 * @throws SQLException
	 */
	public Cursor queryPageCursor(String ssid, String title) throws SQLException {
		Cursor cursor = null;
		String[] columns = new String[] { "ssid", "title", "pageType",
				"pageNo", "readRecord", "remark", "insertTime", "updateTime" };
		String where = "";
		String[] whereArgs;
		// A non-null title selects that named mark and a null title selects the current-page
		// record.
		if (title != null) {
			// 指定标题书签
			where = "ssid=? AND title=?";
			whereArgs = new String[] { String.valueOf(ssid), title };
		} else {
			// 枚举书签
			where = "ssid=? AND title IS NULL";
			whereArgs = new String[] { String.valueOf(ssid) };
		}
		// Query errors are not caught here; moveToFirst returns false on an empty result and that
		// is not checked, so callers must test getCount and close the cursor.
		cursor = CReader.get().getCallback().getCReaderUserDB().query(true, "bookMark", columns, where, whereArgs, null, null,
				null, null);
		if (cursor != null) {
			cursor.moveToFirst();
		}
		return cursor;
	}

	/**
	 * 判断指定图书的指定页面是否已存在命名书签
	 * 
	 * @param ssid
	 *            图书ID
	 * @param pageType
	 *            页类型
	 * @param pageNo
	 *            页码
	 * @return true 存在
	 */
	public boolean hasMarkAt(String ssid, int pageType, int pageNo) {
		boolean ret = false;
		Cursor cursor = null;

		try {
			String[] columns = new String[] { "ssid", "title", "pageType",
					"pageNo", "remark", "insertTime", "updateTime" };
			// pageType and pageNo are joined into the selection text while only ssid is bound, so
			// pageType 2 and pageNo 15 give 'ssid=? AND pageType=2 AND pageNo=15 AND title is not
			// null', which excludes the page record.
			cursor = CReader
					.get()
					.getCallback()
					.getCReaderUserDB()
					.query(true,
							"bookMark",
							columns,
							"ssid=? AND pageType=" + pageType
									+ " AND pageNo=" + pageNo
									+ " AND title is not null",
							new String[] { String.valueOf(ssid) }, null,
							null, null, null);
			if (cursor.getCount() > 0) {
				ret = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (cursor != null) {
					cursor.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

	/**
	 * 插入一条命名书签, 同名书签已存在时不插入
	 * 
	 * @param ssid
	 *            图书唯一标识
	 * @param title
	 *            为空时使用页类型名称加页码, 或者用户指定
	 * @param pageType
	 *            页类型
	 * @param pageNo
	 *            页码
	 * @param readRecord
	 *            阅读记录
	 * @param remark
	 *            书签备注
	 * 
	 * @return >0: 插入成功, -2 命名书签已存在, -1表示失败
	 */
	public long insertNamedMark(String ssid, String title, int pageType,
			int pageNo, String readRecord, String remark) {
		long ret = -1;
		try {
			// A null title throws here and the catch returns -1; an empty title becomes the page
			// type name, a space and the page text, so pageNo 12 ends in " 第12页".
			if (title.equals("")) {
				title = getPageTypeName(pageType) + " "
						+ formatPageNumber(pageNo);
			}

			// 判断是否存在同名书签
			if (hasNamedMark(ssid, title)) {
				return -2;
			}

			// fontNo and fontType are not put into this row, unlike in insertBookMark.
			ContentValues cv = new ContentValues();
			cv.put("ssid", ssid);
			cv.put("title", title);
			cv.put("pageType", pageType);
			cv.put("pageNo", pageNo);
			cv.put("remark", remark);
			cv.put("bmType", 1); // 命名书签
			cv.put("readRecord", readRecord);
			cv.put("insertTime", System.currentTimeMillis());
			cv.put("updateTime", System.currentTimeMillis());
			ret = CReader.get().getCallback().getCReaderUserDB()
					.insert("bookMark", null, cv);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * 插入字体设置
	 * 
	 * @param fontTitle
	 *            字体标题, 为空时使用fontName
	 * @param fontName
	 *            字体文件名
	 * 
	 * @return 0 成功, -1 字体文件名为空, -2 插入失败
	 */
	public int insertFont(String fontTitle, String fontName) {
		// fontName and fontTitle must not be null: these checks run outside the try, so a null
		// raises NullPointerException to the caller.
		if (fontName.equals("")) {
			return -1;
		}
		if (fontTitle.equals("")) {
			fontTitle = fontName;
		}

		SQLiteDatabase db = CReader.get().getCallback().getCReaderUserDB();

		try {
			// 插入一条字体记录到数据库
			String sql = "INSERT INTO bookFont (fontTitle, fontName, insertTime, updateTime) VALUES (?, ?, "
					+ System.currentTimeMillis()
					+ ", "
					+ System.currentTimeMillis()
					+ ");";
			// The titles are bound as arguments while both timestamps are joined into the SQL text
			// as numbers; fontDefault is not given here, unlike in insertDefaultFont.
			db.execSQL(sql, new Object[] { fontTitle, fontName });
		} catch (Exception e) {

			// Any SQLException from execSQL gives -2 and is not printed.
			return -2;
		}

		return 0;
	}

	/**
	 * 删除指定图书的命名书签
	 * 
	 * @param ssid
	 *            图书ID
	 * @return true 成功, false失败
	 */
	public boolean deleteNamedMarks(String ssid) {
		try {
			// In SQL, NULL<>'' is not true, so the title-NULL page record is kept, as are rows
			// whose title is an empty string; false also results when nothing matched.
			int s = CReader
					.get()
					.getCallback()
					.getCReaderUserDB()
					.delete("bookMark","ssid=? AND title<>''",
							new String[] { String.valueOf(ssid) });
			if (s > 0) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 重置全部字号为4号格式
	 * 
	 */
	public static void resetFontNo(SQLiteDatabase db) {
		try {
			// Changes every row of bookMark for every book, page records and named marks alike.
			String sql = "UPDATE bookMark SET fontNo=4";
			db.execSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除指定页的书签
	 * 
	 * @param ssid
	 *            图书ID
	 * @param pageType
	 *            页面类型
	 * @param pageNo
	 *            页面编号
	 * @return true:成功， false:失败，(不存在或删除执行错误)
	 */
	public boolean deletePageMark(String ssid, int pageType, int pageNo) {
		try {
			boolean ret = false;
			// The selection does not test title, so the page record and any named marks at that
			// page are all removed; pageType 1 and pageNo 7 give 'ssid=? AND pageType=1 AND
			// pageNo=7'.
			int ok = CReader
					.get()
					.getCallback()
					.getCReaderUserDB()
					.delete("bookMark","ssid=? AND pageType=" + pageType
							+ " AND pageNo=" + pageNo,
							new String[] { String.valueOf(ssid) });
			if (ok > 0) {
				ret = true;
			}

			return ret;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 删除一个命名书签
	 * 
	 * @param ssid
	 *            图书ID
	 * @param title
	 *            书签标题
	 * @return true 成功, false失败
	 */
	public boolean deleteNamedMark(String ssid, String title) {
		try {
			// As in hasNamedMark, a null title is sent as the text "null".
			int i = CReader
					.get()
					.getCallback()
					.getCReaderUserDB()
					.delete("bookMark",
							"ssid=? AND title=?",
							new String[] { String.valueOf(ssid), String.valueOf(title) });
			if (i > 0) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;

	}
	
	/**
	 * 删除此图书的所有书签
	 * 
	 * @param ssid
	 *            图书ID
	 * @return true 成功, false失败
	 */
	public boolean deleteAllMarks(String ssid) {
		try {
			// Removes the page record and all named marks of the ssid; false also means the book
			// had no rows.
			int i = CReader
					.get()
					.getCallback()
					.getCReaderUserDB()
					.delete("bookMark","ssid=?", new String[] { String.valueOf(ssid) });
			if (i > 0) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;

	}

	/**
	 * 重命名
	 * 
	 * @param ssid
	 *            图书ID
	 * @param oldTitle
	 *            原标题
	 * @param newTitle
	 *            新标题
	 * 
	 * @return true 成功
	 */
	public boolean updateMarkTitle(String ssid, String oldTitle, String newTitle) {
		try {
			// An oldTitle of null renames the page record, because updateMark treats null as that
			// row; unlike insertNamedMark, no duplicate check is made on newTitle.
			ContentValues cv = new ContentValues();
			cv.put("title", newTitle);
			cv.put("updateTime", System.currentTimeMillis());
			return updateMark(ssid, oldTitle, cv);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 更新书签
	 * 
	 * @param ssid
	 *            图书ID
	 * @param title
	 *            书签标题, 为null时更新页书签
	 * @return true 有记录被更新
	 */
	public boolean updateMark(String ssid, String title, ContentValues cv) {
		boolean ret = false;
		try {
			// cv is applied as given, so only the columns it holds change; true when at least one
			// row was updated.
			if (title != null) {
				if (CReader
						.get()
						.getCallback()
						.getCReaderUserDB()
						.update("bookMark", cv,
								"ssid=? AND title=?",
								new String[] { String.valueOf(ssid), title }) > 0) {
					ret = true;
				}
			} else {
				// 枚举书签
				if (CReader.get().getCallback().getCReaderUserDB()
						.update("bookMark", cv, "ssid=? AND title IS NULL",
								new String[] { String.valueOf(ssid) }) > 0) {
					ret = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * 保存当前页书签, 已存在时更新, 否则插入.
	 * 
	 * @param ssid
	 *            图书ID
	 * @return true 成功
	 */
	public boolean saveMark(String ssid, int pageType, int pageNo, int fontNo,
			String fontType, String readRecord) {
		try {

			// cv has no title and no insertTime, so an update keeps the row a page record and
			// keeps its original insert time.
			ContentValues cv = new ContentValues();
			cv.put("ssid", ssid);
			cv.put("pageType", pageType);
			cv.put("pageNo", pageNo);
			cv.put("remark", "");
			cv.put("updateTime", System.currentTimeMillis());
			cv.put("fontNo", fontNo);
			cv.put("fontType", fontType);
			cv.put("readRecord", readRecord);
			// The existence check and the write are separate statements with no transaction; the
			// insert path passes a null title to insertBookMark, which sets both timestamps.
			if (hasPageMark(ssid)) {
				return updateMark(ssid, null, cv);
			} else {
				return insertBookMark(ssid, null, pageType, pageNo, "", fontNo,
						fontType, readRecord) > 0;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	/**
	 * 获取默认字体
	 * 
	 * @return 字段说明：title, name; 无默认字体时为空
	 */
	public Map<String,Object> getDefaultFont(){
		Map<String,Object> map =new HashMap<String,Object>();
		Cursor cursor =null;
		try {
			String[] columns = new String[] { "fontTitle","fontName"};
			cursor = CReader
					.get()
					.getCallback()
					.getCReaderUserDB()
					.query(true, "bookFont", columns,
							"fontDefault = 1", null,
							null, null, null, null);
			// Values are read by positions 0 and 1 of columns from the first fontDefault = 1 row;
			// the map is empty when no such row exists or the query fails.
			if(cursor.getCount()>0){
				cursor.moveToFirst();
				map.put("title",cursor.getString(0));
				map.put("name",cursor.getString(1));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			try {
				if(cursor !=null){
					cursor.close();
					
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return map;
	}
	
	/**
	 * 插入默认的字体设置(黑体)
	 * 
	 */
	public static void insertDefaultFont(SQLiteDatabase db) {
		try {
			// Writes the row that getDefaultFont reads, with fontDefault 1; nothing here checks
			// for an existing default row, so each successful call adds another one.
			String sql = "INSERT INTO bookFont (fontTitle, fontName, fontDefault, insertTime, updateTime) VALUES ('黑体', 'simhei.ttf', 1, "
					+ System.currentTimeMillis()
					+ ", "
					+ System.currentTimeMillis()
					+ ");";
			db.execSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
