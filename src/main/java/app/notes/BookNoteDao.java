package app.notes;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.document.BookNote;
import com.elnoren.reader.document.WordInfo;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import app.util2.Logger2;
import app.book.util.DatabaseHolder;

import java.util.ArrayList;

/**
 * Data access for the bookNote table. Every method takes the shared database from DatabaseHolder
 * and does nothing when that returns null. Each insert, query and delete goes through
 * NBSSQLiteInstrumentation. A note is found by its book, its file, and its start and end
 * positions, each a content id plus an offset; no method here looks rows up by row id.
 */
@NBSInstrumented
public class BookNoteDao{
    /**
     * Holds the result of the latest loadNotes or loadBookNotes call. Each call assigns a new
     * list, so a list returned earlier is not changed by a later load. When the database is
     * unavailable, the loaders return this field as it stands: null before any load, otherwise the
     * previous result.
     */
    public ArrayList<BookNote> noteList;
    /**
     * Set by the constructor only; the methods here get their database from DatabaseHolder, not
     * from this context.
     */
    public Context mContext;

    public BookNoteDao(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Stores a note from separate fields and returns the new row id, or -1 when the database is
     * unavailable.
     */
    public long insertNoteFields(String bookId,
                                 int fileID, int bConId, int eConId,
                                 int bOffset, int eOffset,
                                 String note, int type, int color) {

        // These column keys are the same names the loaders read back with getColumnIndex, so a
        // renamed column has to change in both places.
        ContentValues cv = new ContentValues();
        cv.put("bookID", bookId);
        cv.put("fileID", fileID);
        cv.put("bcontentID", bConId);
        cv.put("econtentID", eConId);
        cv.put("boffset", bOffset);
        cv.put("eoffset", eOffset);
        cv.put("type", type);
        cv.put("color", color);
        // time and date come from two separate clock reads, so they can differ by a millisecond.
        // loadBookNotes sorts on date.
        cv.put("time", System.currentTimeMillis());
        cv.put("date", System.currentTimeMillis());
        cv.put("note", note);
        // Stays -1 when DatabaseHolder has no database, which is the unavailable result described
        // above.
        long index = -1;
        SQLiteDatabase database= DatabaseHolder.getDatabase();
        if (null != database) {
         // The variable is declared as SQLiteDatabase and is not null here, so this test is never
         // true; the database always goes through the instrumentation wrapper.
         if (!(database instanceof SQLiteDatabase)){
             index = database.insert("bookNote", null, cv);
         }
         else{
             index = NBSSQLiteInstrumentation.insert( database, "bookNote", null, cv);
         }
        // Logged whenever a database was present, whatever index the insert returned.
        Logger2.log("bookNoteManager", "insert success");
        }
        return index;
    }

    /**
     *
     * @param note
     * @return
     *      新增记录的行号
     *      -1:数据库不可用
     */
    public long insertNote(BookNote note) {
        // Same column mapping as insertNoteFields, with values from the BookNote getters. The
        // stored time and date are the current clock, not any time the note already holds.
        ContentValues cv = new ContentValues();
        cv.put("bookID", note.getBookId());
        cv.put("fileID", note.getFileId());
        cv.put("bcontentID", note.getbContentId());
        cv.put("econtentID", note.geteContentId());
        cv.put("boffset", note.getbOffset());
        cv.put("eoffset", note.geteOffset());
        cv.put("type", note.getType());
        cv.put("color", note.getColor());
        cv.put("time", System.currentTimeMillis());
        cv.put("date", System.currentTimeMillis());
        cv.put("note", note.getNote());

        long index = -1;
        SQLiteDatabase database= DatabaseHolder.getDatabase();
        if (null != database) {
             if (!(database instanceof SQLiteDatabase)){
                 index = database.insert("bookNote",null,cv);
             }
             else{
                 index = NBSSQLiteInstrumentation.insert(database,"bookNote",null,cv);
             }
            Logger2.log("bookNoteManager", "insert success " + index);
        }
        return index;
    }
    /**
     * Loads every note whose bookID and fileID both match. consumeID is the file id, turned into a
     * string for the bind argument, so 7 becomes "7". The query has no order by clause, unlike
     * loadBookNotes.
     */
    public ArrayList<BookNote> loadNotes(String bookId, int consumeID) {
        SQLiteDatabase database= DatabaseHolder.getDatabase();
        if(null!=database){
            String sqlstr = "select * from bookNote where bookID= ? and fileID = ?";
            Cursor cursor;
            if (!(database instanceof SQLiteDatabase)){
                cursor = database.rawQuery(sqlstr,
                        new String[] { bookId, consumeID + "" });

            }
            else{
                cursor = NBSSQLiteInstrumentation.rawQuery(database,
                        sqlstr,new String[] { bookId, consumeID + "" });
            }
            // A fresh list on each call, so a null or empty cursor gives an empty list rather than
            // the previous result.
            noteList = new ArrayList<BookNote>();
            noteList.clear();
            // The cursor is closed in this branch, after all rows are read.
            if (null != cursor && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    // Each column is looked up by name, so the column order of select * does not
                    // matter. The type column goes into the note's type.
                    BookNote note = new BookNote();
                    String _bookid = cursor.getString(cursor.getColumnIndex("bookID"));
                    int _fileID = cursor.getInt(cursor.getColumnIndex("fileID"));
                    int _bconID = cursor.getInt(cursor.getColumnIndex("bcontentID"));
                    int _econID = cursor.getInt(cursor.getColumnIndex("econtentID"));
                    int _boffset = cursor.getInt(cursor.getColumnIndex("boffset"));
                    int _eoffset = cursor.getInt(cursor.getColumnIndex("eoffset"));
                    int _style = cursor.getInt(cursor.getColumnIndex("type"));
                    String _note = cursor.getString(cursor.getColumnIndex("note"));
                    int _color = cursor.getInt(cursor.getColumnIndex("color"));
                    long _date = cursor.getLong(cursor.getColumnIndex("date"));
                    long _time = cursor.getLong(cursor.getColumnIndex("time"));
                    note.setBookId(_bookid);
                    note.setFileId(_fileID);
                    note.setbContentId(_bconID);
                    note.seteContentId(_econID);
                    note.setbOffset(_boffset);
                    note.seteOffset(_eoffset);
                    note.setDate(_date);
                    note.setTime(_time);
                    note.setNote(_note);
                    note.setColor(_color);
                    note.setType(_style);
                    noteList.add(note);
                }
                cursor.close();
            }
        }
        return noteList;
    }

   //删除图书的所有笔记
    public int deleteNotesOfBook(String bookId) {
        SQLiteDatabase database= DatabaseHolder.getDatabase();
        // count stays -1 when the database is unavailable, while the other delete methods return 0
        // in that case. Otherwise it is the number of rows removed.
        int count = -1;
        if (null != database) {
            // SQLite column names are case-insensitive, so bookId here matches the bookID column
            // written by the inserts.
            String whereClause = "bookId = ?";
            String[] whereArgs = {bookId};
            if (!(database instanceof SQLiteDatabase)){
              count = database.delete("bookNote", whereClause, whereArgs);
            }
            else{
                count = NBSSQLiteInstrumentation.delete(database,"bookNote", whereClause, whereArgs);
            }
        }
        return count;
    }

    public ArrayList<BookNote> loadBookNotes(String bookId) {
        SQLiteDatabase database= DatabaseHolder.getDatabase();
        if(null!=database){
            // Sorts by fileID ascending, then newest date first within each file. For example,
            // rows (file 2, date 100), (file 1, date 50) and (file 1, date 90) come back as file
            // 1/90, file 1/50, file 2/100.
            String sqlstr = "select * from bookNote where bookID= ? order by fileID asc , date desc";
            Cursor cursor;
            if (!(database instanceof SQLiteDatabase)){
                cursor = database.rawQuery(sqlstr,
                        new String[] { bookId});

            }
            else{
                cursor = NBSSQLiteInstrumentation.rawQuery(database,
                        sqlstr,new String[] { bookId});
            }
            // Replaced on each call as in loadNotes; a query with no rows yields an empty list.
            noteList = new ArrayList<BookNote>();
            noteList.clear();
            if (null != cursor && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    BookNote note = new BookNote();
                    String _bookid = cursor.getString(cursor.getColumnIndex("bookID"));
                    int _fileID = cursor.getInt(cursor.getColumnIndex("fileID"));
                    int _bconID = cursor.getInt(cursor.getColumnIndex("bcontentID"));
                    int _econID = cursor.getInt(cursor.getColumnIndex("econtentID"));
                    int _boffset = cursor.getInt(cursor.getColumnIndex("boffset"));
                    int _eoffset = cursor.getInt(cursor.getColumnIndex("eoffset"));
                    int _style = cursor.getInt(cursor.getColumnIndex("type"));
                    String _note = cursor.getString(cursor.getColumnIndex("note"));
                    int _color = cursor.getInt(cursor.getColumnIndex("color"));
                    long _date = cursor.getLong(cursor.getColumnIndex("date"));
                    long _time = cursor.getLong(cursor.getColumnIndex("time"));
                    note.setBookId(_bookid);
                    note.setFileId(_fileID);
                    note.setbContentId(_bconID);
                    note.seteContentId(_econID);
                    note.setbOffset(_boffset);
                    note.seteOffset(_eoffset);
                    note.setDate(_date);
                    note.setTime(_time);
                    note.setNote(_note);
                    note.setColor(_color);
                    note.setType(_style);
                    noteList.add(note);
                }
                cursor.close();
            }
        }
        return noteList;
    }

    /**
     * Removes rows that match all six position fields of the note. Its text, type and color play
     * no part, so every stored note with the same range is deleted and counted.
     */
    public int deleteNote(BookNote note) {
        SQLiteDatabase database= DatabaseHolder.getDatabase();
        // 0 when there is no database, as in deleteNoteRange and deleteNoteByWords.
        int count = 0;
        if (null != database) {
            String whereClause = "bookId = ? and fileId = ? and bcontentID = ? and econtentID = ? and boffset = ? and eoffset = ?";
            // The values follow the placeholder order: book, file, start content, end content,
            // start offset, end offset.
            String[] whereArgs = {note.getBookId(),
                    note.getFileId() + "", note.getbContentId() + "",
                    note.geteContentId() + "", note.getbOffset() + "",
                    note.geteOffset() + ""};
            if (!(database instanceof SQLiteDatabase)){
               count = database.delete("bookNote", whereClause, whereArgs);
            }
            else{
                count = NBSSQLiteInstrumentation.delete( database,"bookNote", whereClause, whereArgs);
            }
    }
    return count;
}

    /**
     * Finds a note that starts at startWord or ends at endWord. Only one end has to match, so a
     * selection that shares just its first word with a stored note still finds it. Returns null
     * when the database is unavailable or nothing matches.
     */
    public BookNote findNote(String bookId,int fileId,WordInfo startWord,WordInfo endWord){
        String sql = "select * from bookNote"
                + " where bookId = ? and fileId = ? and ("
                + "(bcontentID = ? and boffset = ?) or ( econtentID = ? and eoffset = ?)"
                + ")";
        SQLiteDatabase database= DatabaseHolder.getDatabase();
        BookNote note = null;
        if (null != database) {

            // startWord fills the bcontentID and boffset pair and endWord the econtentID and
            // eoffset pair, in the order of the placeholders in sql.
            String[] whereArgs = {bookId, fileId + "",
                    startWord.contentID+"",startWord.offset +"",
                    endWord.contentID + "",endWord.offset+""};
            Cursor cursor;
            if (!(database instanceof SQLiteDatabase)){
                cursor = database.rawQuery(sql, whereArgs);
            }
            else{
                cursor = NBSSQLiteInstrumentation.rawQuery(database,sql, whereArgs);
            }
            if (null != cursor && cursor.getCount() > 0) {
                // 多条匹配时返回最后一条
                while (cursor.moveToNext()) {
                    // Each row builds a new note that replaces the one before, so the last
                    // matching row is what gets returned.
                    note = new BookNote();
                    String _bookid = cursor.getString(cursor.getColumnIndex("bookID"));
                    int _fileID = cursor.getInt(cursor.getColumnIndex("fileID"));
                    int _bconID = cursor.getInt(cursor.getColumnIndex("bcontentID"));
                    int _econID = cursor.getInt(cursor.getColumnIndex("econtentID"));
                    int _boffset = cursor.getInt(cursor.getColumnIndex("boffset"));
                    int _eoffset = cursor.getInt(cursor.getColumnIndex("eoffset"));
                    int _style = cursor.getInt(cursor.getColumnIndex("type"));
                    String _note = cursor.getString(cursor.getColumnIndex("note"));
                    int _color = cursor.getInt(cursor.getColumnIndex("color"));
                    long _date = cursor.getLong(cursor.getColumnIndex("date"));
                    long _time = cursor.getLong(cursor.getColumnIndex("time"));
                    note.setBookId(_bookid);
                    note.setFileId(_fileID);
                    note.setbContentId(_bconID);
                    note.seteContentId(_econID);
                    note.setbOffset(_boffset);
                    note.seteOffset(_eoffset);
                    note.setDate(_date);
                    note.setTime(_time);
                    note.setNote(_note);
                    note.setColor(_color);
                    note.setType(_style);
                }
                cursor.close();
            }
        }

        return note;
    }

    /**
     * Same exact six-field match as deleteNote, with the fields passed directly. Returns the
     * number of rows removed, or 0 without a database.
     */
    public int deleteNoteRange(String bookId,int fileID,int bConId,int eConId,int bOffset,int eOffset){
        SQLiteDatabase database= DatabaseHolder.getDatabase();
        int count = 0;
        if (null != database) {
            String whereClause = "bookId = ? and fileId = ? and bcontentID = ? and econtentID = ? and boffset = ? and eoffset = ?";
            String[] whereArgs = {  bookId,
                    fileID + "",
                    bConId+"",
                    eConId+"",
                    bOffset+"",
                    eOffset+"" };
            if (!(database instanceof SQLiteDatabase)){
                count = database.delete("bookNote", whereClause, whereArgs);
            }
            else{
                count = NBSSQLiteInstrumentation.delete( database,"bookNote", whereClause, whereArgs);
            }
        }
        return count;
    };

    //按照word删除笔记：先按开始和结束位置同时匹配，未删除时再只按开始位置、最后只按结束位置匹配
    public int deleteNoteByWords(String bookId,int fileID, WordInfo startWord, WordInfo endWord)
    {
        SQLiteDatabase database = DatabaseHolder.getDatabase();
        int count = 0;

        if (null != database)
        {
            String whereClause = "bookId = ? and fileId = ? and bcontentID = ? and econtentID = ? and boffset = ? and eoffset = ?";
            // Both content ids come before both offsets here, to match the order of whereClause
            // rather than the start and end grouping of the words.
            String[] whereArgs = {  bookId,
                    fileID + "",
                    startWord.contentID +"",
                    endWord.contentID + "",
                    startWord.offset + "",
                    endWord.offset+""  };

            if (!(database instanceof SQLiteDatabase)){
                count = database.delete("bookNote", whereClause, whereArgs);
            }
            else{
                count = NBSSQLiteInstrumentation.delete( database,"bookNote", whereClause, whereArgs);
            }

            // The looser start-only match runs only when the exact match removed nothing. For
            // example, with start (3,10) and end (5,2), it first deletes rows with all four
            // values, then any row starting at content 3 offset 10, then any row ending at content
            // 5 offset 2.
            if(count<=0)
            {
                String whereClauseStart = "bookId = ? and fileId = ? and bcontentID = ?  and boffset = ? ";
                String[] whereArgsStart = {  bookId,
                        fileID + "",
                        startWord.contentID +"",
                        startWord.offset + ""};

                if (!(database instanceof SQLiteDatabase)){
                    count = database.delete("bookNote", whereClauseStart, whereArgsStart);
                }
                else{
                    count = NBSSQLiteInstrumentation.delete( database,"bookNote", whereClauseStart, whereArgsStart);
                }
            }

            // Runs when neither earlier delete removed a row; count is then the result of this
            // last attempt alone.
            if(count<=0)
            {
                String whereClauseEnd = "bookId = ? and fileId = ? and econtentID = ?  and eoffset = ? ";
                String[] whereArgsEnd= {  bookId,
                        fileID + "",
                        endWord.contentID + "",
                        endWord.offset+""  };

                if (!(database instanceof SQLiteDatabase)){
                    count = database.delete("bookNote", whereClauseEnd, whereArgsEnd);
                }
                else{
                    count = NBSSQLiteInstrumentation.delete( database,"bookNote", whereClauseEnd, whereArgsEnd);
                }
            }
        }
        // The count comes from the first step that deleted something, or is 0 if none of the three
        // steps removed a row or the database was unavailable.
        return count;
    }
}
