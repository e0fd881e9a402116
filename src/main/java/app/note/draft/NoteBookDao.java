package app.note.draft;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.elnoren.mobile.note.NoteBook;
import com.elnoren.study.account.AccountManager;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import app.database.AbstractRowMapper;
import app.database.RowMapper;
import app.database2.NoteDbHolder;

/**
 * Notebooks of the current account, in the note database table note_book2 (see
 * {@link ChatGroupTable}). As with notes, edit_status 2 marks a book deleted locally and 5 a book
 * to be removed; lists, counts and searches leave both out. A root book has no pcid (null or
 * empty).
 */
public class NoteBookDao extends NoteDbHolder {

    public static final String TABLE = ChatGroupTable.TABLE_NAME;

    /**
     * Books are listed pinned first, then by their sort value.
     */
    public static final String ORDER = "stick desc, cast(sort as real) asc, update_time desc";

    private static final String NOT_DELETED = "edit_status != 2 and edit_status != 5";

    private static final String ROOT = "(pcid is null or pcid = '')";

    public static NoteBookDao instance;

    public static synchronized NoteBookDao getInstance(Context context) {
        if (instance == null) {
            instance = new NoteBookDao(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * The shared dao; may be called on a null reference as it only needs the activity.
     */
    public static NoteBookDao forActivity(Activity activity) {
        return getInstance(activity);
    }

    public Context context;

    public NoteBookDao(Context context) {
        super(context);
        this.context = context;
    }

    public static final RowMapper<NoteBook> BOOK_MAPPER = new AbstractRowMapper<NoteBook>() {
        @Override
        public NoteBook mapRow(Cursor cursor) throws SQLiteException {
            NoteBook book = new NoteBook();
            book.setCid(getString(cursor, ChatGroupTable.COLUMN_LOCAL_ID));
            book.setName(getString(cursor, ChatGroupTable.COLUMN_NAME));
            book.setIntroduce(getString(cursor, ChatGroupTable.COLUMN_INTRODUCE));
            book.setPcid(getString(cursor, ChatGroupTable.COLUMN_PCID));
            book.setEditStatus(getInt(cursor, ChatGroupTable.COLUMN_EDIT_STATUS));
            book.setOpenedState(getInt(cursor, ChatGroupTable.COLUMN_OPENED_STATE));
            book.setOperable(getInt(cursor, ChatGroupTable.COLUMN_OPERABLE));
            book.setUsersGroupId(getString(cursor, ChatGroupTable.COLUMN_USERS_GROUP_ID));
            book.setFriendsGroupIds(getString(cursor, ChatGroupTable.COLUMN_FRIENDS_GROUP_IDS));
            book.setCircleGroupIds(getString(cursor, ChatGroupTable.COLUMN_CIRCLE_GROUP_IDS));
            book.setDeptIds(getString(cursor, ChatGroupTable.COLUMN_DEPT_IDS));
            book.setGroupInfos(getString(cursor, ChatGroupTable.COLUMN_GROUP_INFOS));
            book.setSort(parseSort(getString(cursor, ChatGroupTable.COLUMN_SORT)));
            book.setTop(getInt(cursor, ChatGroupTable.COLUMN_STICK));
            book.setTag(getString(cursor, ChatGroupTable.COLUMN_TAG));
            book.setVersion(getInt(cursor, ChatGroupTable.COLUMN_VERSION_CODE));
            book.setDisplayable(getInt(cursor, ChatGroupTable.COLUMN_DISPLAYABLE));
            book.setNumCount(getInt(cursor, ChatGroupTable.COLUMN_NUM_COUNT));
            book.setCanSync(getInt(cursor, ChatGroupTable.COLUMN_CAN_SYNC));
            book.setLevel(getInt(cursor, ChatGroupTable.COLUMN_LEVEL));
            book.setDeleted(getInt(cursor, ChatGroupTable.COLUMN_DELETED));
            book.setUpdateTime(getLong(cursor, ChatGroupTable.COLUMN_UPDATE_TIME));
            return book;
        }
    };

    private static double parseSort(String sort) {
        if (TextUtils.isEmpty(sort)) {
            return 0;
        }
        try {
            return Double.parseDouble(sort);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String currentUserId() {
        String uid = AccountManager.getInstance().getAccount().getUid();
        return uid == null ? "" : uid;
    }

    private ContentValues toValues(NoteBook book) {
        ContentValues values = new ContentValues();
        values.put(ChatGroupTable.COLUMN_LOCAL_ID, book.getCid());
        values.put(ChatGroupTable.COLUMN_NAME, book.getName());
        values.put(ChatGroupTable.COLUMN_INTRODUCE, book.getIntroduce());
        values.put(ChatGroupTable.COLUMN_PCID, book.getPcid());
        values.put(ChatGroupTable.COLUMN_USER_ID, currentUserId());
        values.put(ChatGroupTable.COLUMN_EDIT_STATUS, book.getEditStatus());
        values.put(ChatGroupTable.COLUMN_OPENED_STATE, book.getOpenedState());
        values.put(ChatGroupTable.COLUMN_OPERABLE, book.getOperable());
        values.put(ChatGroupTable.COLUMN_USERS_GROUP_ID, book.getUsersGroupId());
        values.put(ChatGroupTable.COLUMN_FRIENDS_GROUP_IDS, book.getFriendsGroupIds());
        values.put(ChatGroupTable.COLUMN_CIRCLE_GROUP_IDS, book.getCircleGroupIds());
        values.put(ChatGroupTable.COLUMN_DEPT_IDS, book.getDeptIds());
        values.put(ChatGroupTable.COLUMN_GROUP_INFOS, book.getGroupInfos());
        values.put(ChatGroupTable.COLUMN_SORT, String.valueOf(book.getSort()));
        values.put(ChatGroupTable.COLUMN_STICK, book.getTop());
        values.put(ChatGroupTable.COLUMN_TAG, book.getTag());
        values.put(ChatGroupTable.COLUMN_VERSION_CODE, book.getVersion());
        values.put(ChatGroupTable.COLUMN_DISPLAYABLE, book.getDisplayable());
        values.put(ChatGroupTable.COLUMN_NUM_COUNT, book.getNumCount());
        values.put(ChatGroupTable.COLUMN_CAN_SYNC, book.getCanSync());
        values.put(ChatGroupTable.COLUMN_LEVEL, book.getLevel());
        values.put(ChatGroupTable.COLUMN_DELETED, book.getDeleted());
        values.put(ChatGroupTable.COLUMN_UPDATE_TIME, book.getUpdateTime());
        return values;
    }

    // ---------------------------------------------------------------- setup

    /**
     * Gives the books saved before login (user_id '') to the current account; nothing happens
     * without a logged-in uid.
     */
    public void init() {
        String uid = currentUserId();
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        SQLiteDatabase db = dbManager.getWritableDatabase();
        db.execSQL("update " + TABLE + " set user_id = ? where user_id = ? or user_id is null", new String[]{uid, ""});
    }

    // ---------------------------------------------------------------- reads

    private List<NoteBook> list(String where, String[] args) {
        SQLiteDatabase db = dbManager.getReadableDatabase();
        Cursor cursor = db.query(TABLE, null, where, args, null, null, ORDER);
        return query(cursor, BOOK_MAPPER);
    }

    private String[] withUser(String... args) {
        String[] all = new String[args.length + 1];
        System.arraycopy(args, 0, all, 0, args.length);
        all[args.length] = currentUserId();
        return all;
    }

    /**
     * The book with the local id cid, deleted or not; null when there is none.
     */
    public NoteBook getBook(String cid) {
        if (cid == null) {
            return null;
        }
        SQLiteDatabase db = dbManager.getReadableDatabase();
        Cursor cursor = db.query(TABLE, null, "local_id = ? and user_id = ?", withUser(cid), null, null, null);
        return get(cursor, BOOK_MAPPER);
    }

    public NoteBook getBookById(String cid) {
        return getBook(cid);
    }

    public NoteBook getByCid(String cid) {
        return getBook(cid);
    }

    public NoteBook findByCid(String cid) {
        return getBook(cid);
    }

    public NoteBook findById(String cid) {
        return getBook(cid);
    }

    public NoteBook getNoteBook(String cid) {
        return getBook(cid);
    }

    public NoteBook getNoteBookByCid(String cid) {
        return getBook(cid);
    }

    public NoteBook queryBookByCid(String cid) {
        return getBook(cid);
    }

    public boolean exist(String cid) {
        return getBook(cid) != null;
    }

    /**
     * The book named name directly in the book pcid (null or empty: at the root).
     */
    public NoteBook findByName(String pcid, String name) {
        List<NoteBook> books = listByParent(pcid);
        for (NoteBook book : books) {
            if (TextUtils.equals(book.getName(), name)) {
                return book;
            }
        }
        return null;
    }

    public NoteBook findNoteBook(String pcid, String name) {
        return findByName(pcid, name);
    }

    /**
     * Books directly in the book pcid; null or empty lists the root books.
     */
    public List<NoteBook> listByParent(String pcid) {
        if (TextUtils.isEmpty(pcid)) {
            return listRootBooks();
        }
        return list("pcid = ? and " + NOT_DELETED + " and user_id = ?", withUser(pcid));
    }

    public List<NoteBook> getBooks(String pcid) {
        return listByParent(pcid);
    }

    public List<NoteBook> listBooksByParent(String pcid) {
        return listByParent(pcid);
    }

    public List<NoteBook> listByParentCid(String pcid) {
        return listByParent(pcid);
    }

    public List<NoteBook> listChildBooks(String pcid) {
        return listByParent(pcid);
    }

    public List<NoteBook> listChildren(String pcid) {
        return listByParent(pcid);
    }

    public List<NoteBook> findChildNoteBooks(String pcid) {
        return listByParent(pcid);
    }

    /**
     * The account's first root book in list order (sticky books first); null when it has none.
     */
    public NoteBook getNoteBook() {
        List<NoteBook> books = listRootBooks();
        return books == null || books.isEmpty() ? null : books.get(0);
    }

    public List<NoteBook> listRootBooks() {
        return list(ROOT + " and " + NOT_DELETED + " and user_id = ?", withUser());
    }

    public List<NoteBook> listRootNoteBooks() {
        return listRootBooks();
    }

    /**
     * Every book of the account, at any depth.
     */
    public List<NoteBook> listNotebooks() {
        return list(NOT_DELETED + " and user_id = ?", withUser());
    }

    /**
     * Books whose edit_status is status, e.g. the ones waiting to be synced.
     */
    public List<NoteBook> listBooksByStatus(int status) {
        return list("edit_status = ? and user_id = ?", withUser(String.valueOf(status)));
    }

    /**
     * All books inside the book cid at any depth, parents before their children.
     */
    public List<NoteBook> listDescendants(String cid) {
        List<NoteBook> result = new ArrayList<>();
        List<String> pending = new ArrayList<>();
        pending.add(cid);
        while (!pending.isEmpty()) {
            String parent = pending.remove(0);
            if (TextUtils.isEmpty(parent)) {
                continue;
            }
            for (NoteBook child : listByParent(parent)) {
                result.add(child);
                pending.add(child.getCid());
            }
        }
        return result;
    }

    // ---------------------------------------------------------------- searches

    /**
     * Books whose name contains keyword, directly in the book pcid; with a null pcid, all books.
     */
    public List<NoteBook> queryBooks(String pcid, String keyword) {
        String like = "%" + (keyword == null ? "" : keyword) + "%";
        if (pcid == null) {
            return list("name like ? and " + NOT_DELETED + " and user_id = ?", withUser(like));
        }
        if (pcid.length() == 0) {
            return list("name like ? and " + ROOT + " and " + NOT_DELETED + " and user_id = ?", withUser(like));
        }
        return list("name like ? and pcid = ? and " + NOT_DELETED + " and user_id = ?", withUser(like, pcid));
    }

    /**
     * Books whose name contains keyword, directly in parent; with a null parent, all books.
     */
    public List<NoteBook> queryBooks(String keyword, NoteBook parent) {
        return queryBooks(parent == null ? null : parent.getCid(), keyword);
    }

    public List<NoteBook> searchBooks(String keyword, NoteBook parent) {
        return queryBooks(keyword, parent);
    }

    public List<NoteBook> queryBooksInBook(String cid, String keyword) {
        return queryBooks(cid == null ? "" : cid, keyword);
    }

    public List<NoteBook> searchBooksInBook(String cid, String keyword) {
        return queryBooksInBook(cid, keyword);
    }

    // ---------------------------------------------------------------- counts

    private int count(String sql, String[] args) {
        SQLiteDatabase db = dbManager.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, args);
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    public int countBooks() {
        return count("select count(*) from " + TABLE + " where " + NOT_DELETED + " and user_id = ?", withUser());
    }

    public int countNotebooks() {
        return countBooks();
    }

    /**
     * Books directly in the book pcid; empty counts the root books.
     */
    public int countChildBooks(String pcid) {
        if (TextUtils.isEmpty(pcid)) {
            return count("select count(*) from " + TABLE + " where " + ROOT + " and " + NOT_DELETED
                    + " and user_id = ?", withUser());
        }
        return count("select count(*) from " + TABLE + " where pcid = ? and " + NOT_DELETED + " and user_id = ?",
                withUser(pcid));
    }

    /**
     * Notes (table note2) directly in the book cid; empty counts the notes in no book.
     */
    public int countNotes(String cid) {
        if (TextUtils.isEmpty(cid)) {
            return count("select count(*) from note2 where (notebook_local_id is null or notebook_local_id = '')"
                    + " and " + NOT_DELETED + " and user_id = ?", withUser());
        }
        return count("select count(*) from note2 where notebook_local_id = ? and " + NOT_DELETED + " and user_id = ?",
                withUser(cid));
    }

    public int countChildNotes(String cid) {
        return countNotes(cid);
    }

    public int countBookNotes(NoteBook book) {
        return book == null ? 0 : countNotes(book.getCid());
    }

    // ---------------------------------------------------------------- writes

    /**
     * Adds the book; a book with the same local id is replaced, a new book without one gets a
     * random UUID local id. Returns whether it was stored.
     */
    public boolean insert(NoteBook book) {
        if (book == null) {
            return false;
        }
        if (TextUtils.isEmpty(book.getCid())) {
            book.setCid(UUID.randomUUID().toString());
        }
        SQLiteDatabase db = dbManager.getWritableDatabase();
        return db.insertWithOnConflict(TABLE, null, toValues(book), SQLiteDatabase.CONFLICT_REPLACE) != -1;
    }

    public boolean insertNoteBook(NoteBook book) {
        return insert(book);
    }

    /**
     * Writes every column of the stored book with the book's local id. Returns whether a row
     * changed.
     */
    public boolean update(NoteBook book) {
        if (book == null || TextUtils.isEmpty(book.getCid())) {
            return false;
        }
        SQLiteDatabase db = dbManager.getWritableDatabase();
        return db.update(TABLE, toValues(book), "local_id = ? and user_id = ?", withUser(book.getCid())) > 0;
    }

    public boolean updateBook(NoteBook book) {
        return update(book);
    }

    /**
     * Updates the stored book, or adds it when there is none.
     */
    public boolean saveOrUpdate(NoteBook book) {
        if (book == null) {
            return false;
        }
        return exist(book.getCid()) ? update(book) : insert(book);
    }

    public boolean save(NoteBook book) {
        return saveOrUpdate(book);
    }

    public boolean saveBook(NoteBook book) {
        return saveOrUpdate(book);
    }

    /**
     * Removes the book's row. Returns whether a row was removed.
     */
    public boolean delete(NoteBook book) {
        if (book == null || TextUtils.isEmpty(book.getCid())) {
            return false;
        }
        SQLiteDatabase db = dbManager.getWritableDatabase();
        return db.delete(TABLE, "local_id = ? and user_id = ?", withUser(book.getCid())) > 0;
    }

    public boolean deleteBook(NoteBook book) {
        return delete(book);
    }
}
