/*
 * Stores and reads rows of the cloud_belrafen table through Room, mapping each DalneTiaFile1 and
 * its optional nested FolderShare and FolderShare.Rw onto one flat row of 42 columns. The
 * constructor builds two reusable SQL objects on the shared RoomDatabase: an insertion adapter
 * whose bind step writes every field by position, and a delete statement with three placeholders.
 * insertFiles and deleteFiles each run inside their own transaction. queryFiles returns a LiveData
 * that reads the matching rows again whenever the invalidation tracker reports a change to the
 * table. Deletes and queries select rows by the same cloudUserId, cloudType and cfid triple, which
 * insertFiles writes from each entity's own fields.
 */
package app.dalnetia.dao;

import android.arch.lifecycle.ComputableLiveData;
import android.arch.lifecycle.LiveData;
import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;
import android.support.annotation.NonNull;

import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.bean.FolderShare;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Room data access for the cloud_belrafen table: batch insert, delete and an observable query, each
 * filtered by user id, cloud type and cfid.
 */
public class DalneTiaDaoImpl implements DalneTiaFileDao {

    /**
     * Database on which every statement here runs; its transactions wrap insert and delete, and
     * its invalidation tracker drives the refresh of queryFiles.
     */
    public final RoomDatabase __db;

    /**
     * Built once in the constructor and reused for every insertFiles call; it holds the INSERT
     * text and the per-entity binding.
     */
    public final EntityInsertionAdapter __insertionAdapterOfDalneTiaFile;

    /**
     * Delete statement shared across calls; deleteFiles must acquire it before binding and release
     * it afterwards so the pooled statement can be reused.
     */
    public final SharedSQLiteStatement __preparedStmtOfDeleteFiles;

    /**
     * Only wires up the two statement objects; no SQL runs until one of the DAO methods is called.
     */
    public DalneTiaDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfDalneTiaFile = new EntityInsertionAdapter<DalneTiaFile1>(__db) {
            @Override
            public String createQuery() {
                // The column order here fixes the placeholder positions used in bind. puid is 1,
                // and the root fields run to creator at 27. The folder_share_ columns up to
                // folder_share_begin take 28 to 36, and the folder_share_folder_share_rw_ columns
                // take 37 to 42. OR REPLACE means a row whose key collides with an existing one
                // overwrites it instead of failing the batch.
                return "INSERT OR REPLACE INTO `cloud_belrafen`(`puid`,`size`,`uploadDate`,`crc`,`isfile`,`name`,`resid`,`objectId`,`downUrl`,`parentPath`,`isempty`,`suffix`,`thumbnail`,`local_path`,`preview`,`restype`,`filetype`,`filepath`,`cfid`,`cloudUserId`,`cloudType`,`sort`,`topsort`,`extinfo`,`duration`,`restypevalue`,`creator`,`folder_share_owner`,`folder_share_restype`,`folder_share_fType`,`folder_share_weburl`,`folder_share_name`,`folder_share_shareid`,`folder_share_end`,`folder_share_type`,`folder_share_begin`,`folder_share_folder_share_rw_joinpage`,`folder_share_folder_share_rw_inviteCode`,`folder_share_folder_share_rw_shareid`,`folder_share_folder_share_rw_startTime`,`folder_share_folder_share_rw_endTime`,`folder_share_folder_share_rw_resid`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            // Called once per entity; each nullable string gets bindNull or bindString at its
            // fixed index, so adding or moving a column means shifting the indices here and the
            // cursor reads in queryFiles together.
            @Override
            public void bind(SupportSQLiteStatement stmt, DalneTiaFile1 value) {
                if (value.getPuid() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getPuid());
                }
                if (value.getSize() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getSize());
                }
                if (value.getUploadDate() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getUploadDate());
                }
                if (value.getCrc() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getCrc());
                }
                // Booleans are stored as 1 or 0; queryFiles turns any non-zero value back into
                // true.
                final int _tmp;
                _tmp = value.isIsfile() ? 1 : 0;
                stmt.bindLong(5, _tmp);
                if (value.getName() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getName());
                }
                if (value.getResid() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getResid());
                }
                if (value.getObjectId() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getObjectId());
                }
                if (value.getDownUrl() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getDownUrl());
                }
                if (value.getParentPath() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getParentPath());
                }
                final int _tmp_1;
                _tmp_1 = value.isIsempty() ? 1 : 0;
                stmt.bindLong(11, _tmp_1);
                if (value.getSuffix() == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.getSuffix());
                }
                if (value.getThumbnail() == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.getThumbnail());
                }
                if (value.getLocal_path() == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindString(14, value.getLocal_path());
                }
                if (value.getPreview() == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindString(15, value.getPreview());
                }
                if (value.getRestype() == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindString(16, value.getRestype());
                }
                if (value.getFiletype() == null) {
                    stmt.bindNull(17);
                } else {
                    stmt.bindString(17, value.getFiletype());
                }
                if (value.getFilepath() == null) {
                    stmt.bindNull(18);
                } else {
                    stmt.bindString(18, value.getFilepath());
                }
                if (value.getCfid() == null) {
                    stmt.bindNull(19);
                } else {
                    stmt.bindString(19, value.getCfid());
                }
                if (value.getCloudUserId() == null) {
                    stmt.bindNull(20);
                } else {
                    stmt.bindString(20, value.getCloudUserId());
                }
                // Primitive fields are bound directly as longs with no null branch, so these
                // columns are never NULL for a row inserted here.
                stmt.bindLong(21, value.getCloudType());
                stmt.bindLong(22, value.getSort());
                stmt.bindLong(23, value.getTopsort());
                if (value.getExtinfo() == null) {
                    stmt.bindNull(24);
                } else {
                    stmt.bindString(24, value.getExtinfo());
                }
                stmt.bindLong(25, value.getDuration());
                if (value.getRestypevalue() == null) {
                    stmt.bindNull(26);
                } else {
                    stmt.bindString(26, value.getRestypevalue());
                }
                if (value.getCreator() == null) {
                    stmt.bindNull(27);
                } else {
                    stmt.bindString(27, value.getCreator());
                }
                // The share data is embedded in the same row through prefixed columns; its getter
                // is read once into a local so the null check and every binding see the same
                // object.
                final FolderShare tmpShareInfo = value.getShareInfo();
                if (tmpShareInfo != null) {
                    if (tmpShareInfo.getOwner() == null) {
                        stmt.bindNull(28);
                    } else {
                        stmt.bindString(28, tmpShareInfo.getOwner());
                    }
                    if (tmpShareInfo.getRestype() == null) {
                        stmt.bindNull(29);
                    } else {
                        stmt.bindString(29, tmpShareInfo.getRestype());
                    }
                    if (tmpShareInfo.getFType() == null) {
                        stmt.bindNull(30);
                    } else {
                        stmt.bindString(30, tmpShareInfo.getFType());
                    }
                    if (tmpShareInfo.getWeburl() == null) {
                        stmt.bindNull(31);
                    } else {
                        stmt.bindString(31, tmpShareInfo.getWeburl());
                    }
                    if (tmpShareInfo.getName() == null) {
                        stmt.bindNull(32);
                    } else {
                        stmt.bindString(32, tmpShareInfo.getName());
                    }
                    if (tmpShareInfo.getShareid() == null) {
                        stmt.bindNull(33);
                    } else {
                        stmt.bindString(33, tmpShareInfo.getShareid());
                    }
                    if (tmpShareInfo.getEnd() == null) {
                        stmt.bindNull(34);
                    } else {
                        stmt.bindString(34, tmpShareInfo.getEnd());
                    }
                    if (tmpShareInfo.getType() == null) {
                        stmt.bindNull(35);
                    } else {
                        stmt.bindString(35, tmpShareInfo.getType());
                    }
                    // begin is bound as a number whenever shareInfo exists, so column 36 is
                    // non-NULL for any row written with share info; queryFiles relies on that to
                    // rebuild a non-null FolderShare even when all its string fields were null.
                    stmt.bindLong(36, tmpShareInfo.getBegin());
                    // Rw sits one level deeper and is flattened under the
                    // folder_share_folder_share_rw_ prefix into columns 37 to 42.
                    final FolderShare.Rw tmpShareInfoRw = tmpShareInfo.getRw();
                    if (tmpShareInfoRw != null) {
                        if (tmpShareInfoRw.getJoinpage() == null) {
                            stmt.bindNull(37);
                        } else {
                            stmt.bindString(37, tmpShareInfoRw.getJoinpage());
                        }
                        if (tmpShareInfoRw.getInviteCode() == null) {
                            stmt.bindNull(38);
                        } else {
                            stmt.bindString(38, tmpShareInfoRw.getInviteCode());
                        }
                        if (tmpShareInfoRw.getShareid() == null) {
                            stmt.bindNull(39);
                        } else {
                            stmt.bindString(39, tmpShareInfoRw.getShareid());
                        }
                        // startTime and endTime do for Rw what begin does for FolderShare: they
                        // keep at least one Rw column non-NULL, so a present Rw reads back as
                        // present.
                        stmt.bindLong(40, tmpShareInfoRw.getStartTime());
                        stmt.bindLong(41, tmpShareInfoRw.getEndTime());
                        if (tmpShareInfoRw.getResid() == null) {
                            stmt.bindNull(42);
                        } else {
                            stmt.bindString(42, tmpShareInfoRw.getResid());
                        }
                    } else {
                        // A missing Rw writes NULL to all six of its columns, which is the exact
                        // pattern queryFiles treats as a null Rw.
                        stmt.bindNull(37);
                        stmt.bindNull(38);
                        stmt.bindNull(39);
                        stmt.bindNull(40);
                        stmt.bindNull(41);
                        stmt.bindNull(42);
                    }
                } else {
                    // With no share info, all 15 embedded columns from 28 through 42 are NULL; the
                    // query side maps that all-NULL pattern back to a null FolderShare, so a null
                    // shareInfo survives a write and a read unchanged.
                    stmt.bindNull(28);
                    stmt.bindNull(29);
                    stmt.bindNull(30);
                    stmt.bindNull(31);
                    stmt.bindNull(32);
                    stmt.bindNull(33);
                    stmt.bindNull(34);
                    stmt.bindNull(35);
                    stmt.bindNull(36);
                    stmt.bindNull(37);
                    stmt.bindNull(38);
                    stmt.bindNull(39);
                    stmt.bindNull(40);
                    stmt.bindNull(41);
                    stmt.bindNull(42);
                }
            }
        };
        // deleteFiles binds the parameters in the order they appear here: cloudUserId, cloudType,
        // cfid.
        this.__preparedStmtOfDeleteFiles = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // The SQL is fixed, so one compiled statement can be shared and only its arguments
                // change per call.
                final String _query = "DELETE FROM cloud_belrafen WHERE cloudUserId = ? AND cloudType = ? AND cfid = ?";
                return _query;
            }
        };
    }

    /**
     * Runs the whole batch in one transaction: either every entity in the list is written or, if
     * any insert throws, endTransaction rolls all of them back. An empty list opens and commits a
     * transaction with no writes.
     */
    @Override
    public void insertFiles(List<DalneTiaFile1> files) {
        __db.beginTransaction();
        try {
            // Binds and executes the shared INSERT once per element in list order; because of OR
            // REPLACE, a later element that collides with an earlier one in the same list wins.
            __insertionAdapterOfDalneTiaFile.insert(files);
            // Marking success before the finally block is what lets endTransaction commit; an
            // exception thrown by insert skips this line and the batch is rolled back.
            __db.setTransactionSuccessful();
        } finally {
            // Commits if the success flag was set and rolls back otherwise; the finally block
            // ensures this runs on every path out of the try.
            __db.endTransaction();
        }
    }

    /**
     * Returns the number of rows removed. A null cloudUserId or cfId is bound as SQL NULL, and
     * because an equality test against NULL is never true in SQL, such a call deletes nothing and
     * returns 0.
     */
    @Override
    public int deleteFiles(String cloudUserId, int cloudType, String cfId) {
        // The statement is taken from the shared pool before the transaction starts and handed
        // back in the finally block after the transaction ends, so it is released on both success
        // and failure.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteFiles.acquire();
        __db.beginTransaction();
        try {
            // Indices follow the placeholder order of the DELETE text; for example cloudUserId
            // "u1", cloudType 2 and cfId "f9" bind as position 1 to "u1", 2 to 2 and 3 to "f9".
            int _argIndex = 1;
            if (cloudUserId == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, cloudUserId);
            }
            _argIndex = 2;
            _stmt.bindLong(_argIndex, cloudType);
            _argIndex = 3;
            if (cfId == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, cfId);
            }
            // executeUpdateDelete reports how many rows the DELETE changed; for example it returns
            // 3 if three rows matched all three arguments.
            final int _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            // The transaction ends first, so the commit or rollback happens before the statement
            // goes back to the pool.
            __db.endTransaction();
            __preparedStmtOfDeleteFiles.release(_stmt);
        }
    }

    /**
     * Builds and binds the query once, then hands it to a ComputableLiveData. That object runs the
     * query off the caller's thread while the LiveData is observed, and again after each
     * invalidation of cloud_belrafen. Null arguments bind as NULL and, as in deleteFiles, match no
     * row, so the LiveData delivers an empty list.
     */
    @Override
    public LiveData<List<DalneTiaFile1>> queryFiles(String cloudUserId, int cloudType, String cfId) {
        // The filter mirrors the DELETE statement, so deleteFiles called with the same three
        // arguments clears exactly the rows this query shows.
        final String _sql = "SELECT * FROM cloud_belrafen WHERE cloudUserId = ? AND cloudType = ? AND cfid = ?";
        // The pooled query is sized for three arguments and stays bound for the life of the
        // LiveData, so every recompute reuses these bindings rather than reading the method
        // arguments again.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        int _argIndex = 1;
        if (cloudUserId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, cloudUserId);
        }
        _argIndex = 2;
        _statement.bindLong(_argIndex, cloudType);
        _argIndex = 3;
        if (cfId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, cfId);
        }
        // Each compute reads all matching rows into a fresh list, and the LiveData posts that list
        // to its observers.
        return new ComputableLiveData<List<DalneTiaFile1>>() {
            // Stays null until the first compute, then holds the strong reference that keeps the
            // weakly registered observer from being collected while this LiveData lives.
            public InvalidationTracker.Observer _observer;

            @Override
            public List<DalneTiaFile1> compute() {
                // The observer is created lazily on the first compute and registered weakly, so it
                // does not keep this LiveData alive; any change to cloud_belrafen calls invalidate and
                // reruns the query.
                if (_observer == null) {
                    _observer = new InvalidationTracker.Observer("cloud_belrafen") {
                        @Override
                        public void onInvalidated(@NonNull Set<String> tables) {
                            invalidate();
                        }
                    };
                    __db.getInvalidationTracker().addWeakObserver(_observer);
                }
                // The cursor is closed in the finally block even if a column lookup or the mapping
                // of a row throws.
                final Cursor _cursor = __db.query(_statement);
                try {
                    // Column positions are looked up by name once per compute, not once per row;
                    // getColumnIndexOrThrow throws IllegalArgumentException if the result lacks a
                    // named column.
                    final int _cursorIndexOfPuid = _cursor.getColumnIndexOrThrow("puid");
                    final int _cursorIndexOfSize = _cursor.getColumnIndexOrThrow("size");
                    final int _cursorIndexOfUploadDate = _cursor.getColumnIndexOrThrow("uploadDate");
                    final int _cursorIndexOfCrc = _cursor.getColumnIndexOrThrow("crc");
                    final int _cursorIndexOfIsfile = _cursor.getColumnIndexOrThrow("isfile");
                    final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
                    final int _cursorIndexOfResid = _cursor.getColumnIndexOrThrow("resid");
                    final int _cursorIndexOfObjectId = _cursor.getColumnIndexOrThrow("objectId");
                    final int _cursorIndexOfDownUrl = _cursor.getColumnIndexOrThrow("downUrl");
                    final int _cursorIndexOfParentPath = _cursor.getColumnIndexOrThrow("parentPath");
                    final int _cursorIndexOfIsempty = _cursor.getColumnIndexOrThrow("isempty");
                    final int _cursorIndexOfSuffix = _cursor.getColumnIndexOrThrow("suffix");
                    final int _cursorIndexOfThumbnail = _cursor.getColumnIndexOrThrow("thumbnail");
                    final int _cursorIndexOfLocalPath = _cursor.getColumnIndexOrThrow("local_path");
                    final int _cursorIndexOfPreview = _cursor.getColumnIndexOrThrow("preview");
                    final int _cursorIndexOfRestype = _cursor.getColumnIndexOrThrow("restype");
                    final int _cursorIndexOfFiletype = _cursor.getColumnIndexOrThrow("filetype");
                    final int _cursorIndexOfFilepath = _cursor.getColumnIndexOrThrow("filepath");
                    final int _cursorIndexOfCfid = _cursor.getColumnIndexOrThrow("cfid");
                    final int _cursorIndexOfCloudUserId = _cursor.getColumnIndexOrThrow("cloudUserId");
                    final int _cursorIndexOfCloudType = _cursor.getColumnIndexOrThrow("cloudType");
                    final int _cursorIndexOfSort = _cursor.getColumnIndexOrThrow("sort");
                    final int _cursorIndexOfTopsort = _cursor.getColumnIndexOrThrow("topsort");
                    final int _cursorIndexOfExtinfo = _cursor.getColumnIndexOrThrow("extinfo");
                    final int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("duration");
                    final int _cursorIndexOfRestypevalue = _cursor.getColumnIndexOrThrow("restypevalue");
                    final int _cursorIndexOfCreator = _cursor.getColumnIndexOrThrow("creator");
                    final int _cursorIndexOfOwner = _cursor.getColumnIndexOrThrow("folder_share_owner");
                    final int _cursorIndexOfRestype_1 = _cursor.getColumnIndexOrThrow("folder_share_restype");
                    final int _cursorIndexOfFType = _cursor.getColumnIndexOrThrow("folder_share_fType");
                    final int _cursorIndexOfWeburl = _cursor.getColumnIndexOrThrow("folder_share_weburl");
                    final int _cursorIndexOfName_1 = _cursor.getColumnIndexOrThrow("folder_share_name");
                    final int _cursorIndexOfShareid = _cursor.getColumnIndexOrThrow("folder_share_shareid");
                    final int _cursorIndexOfEnd = _cursor.getColumnIndexOrThrow("folder_share_end");
                    final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("folder_share_type");
                    final int _cursorIndexOfBegin = _cursor.getColumnIndexOrThrow("folder_share_begin");
                    final int _cursorIndexOfJoinpage = _cursor.getColumnIndexOrThrow("folder_share_folder_share_rw_joinpage");
                    final int _cursorIndexOfInviteCode = _cursor.getColumnIndexOrThrow("folder_share_folder_share_rw_inviteCode");
                    final int _cursorIndexOfShareid_1 = _cursor.getColumnIndexOrThrow("folder_share_folder_share_rw_shareid");
                    final int _cursorIndexOfStartTime = _cursor.getColumnIndexOrThrow("folder_share_folder_share_rw_startTime");
                    final int _cursorIndexOfEndTime = _cursor.getColumnIndexOrThrow("folder_share_folder_share_rw_endTime");
                    final int _cursorIndexOfResid_1 = _cursor.getColumnIndexOrThrow("folder_share_folder_share_rw_resid");
                    // Pre-sizing to the row count avoids regrowth while adding; zero matching rows
                    // give an empty list, never null.
                    final List<DalneTiaFile1> _result = new ArrayList<DalneTiaFile1>(_cursor.getCount());
                    // moveToNext starts before the first row and returns false after the last, so
                    // each row is visited once and an empty result skips the loop.
                    while(_cursor.moveToNext()) {
                        final DalneTiaFile1 _item;
                        final FolderShare _tmpShareInfo;
                        // A row gets null share info only when all 15 embedded columns are NULL. A
                        // row that insertFiles wrote with share info has begin set, so it fails
                        // this test and builds an object here.
                        if (_cursor.isNull(_cursorIndexOfOwner) && _cursor.isNull(_cursorIndexOfRestype_1) && _cursor.isNull(_cursorIndexOfFType) && _cursor.isNull(_cursorIndexOfWeburl) && _cursor.isNull(_cursorIndexOfName_1) && _cursor.isNull(_cursorIndexOfShareid) && _cursor.isNull(_cursorIndexOfEnd) && _cursor.isNull(_cursorIndexOfType) && _cursor.isNull(_cursorIndexOfBegin) && _cursor.isNull(_cursorIndexOfJoinpage) && _cursor.isNull(_cursorIndexOfInviteCode) && _cursor.isNull(_cursorIndexOfShareid_1) && _cursor.isNull(_cursorIndexOfStartTime) && _cursor.isNull(_cursorIndexOfEndTime) && _cursor.isNull(_cursorIndexOfResid_1)) {
                            _tmpShareInfo = null;
                        } else {
                            final FolderShare.Rw _tmpRw;
                            // The same rule applies one level down: only the six Rw columns decide
                            // whether Rw is null, so a share written without Rw reads back with
                            // getRw returning null.
                            if (_cursor.isNull(_cursorIndexOfJoinpage) && _cursor.isNull(_cursorIndexOfInviteCode) && _cursor.isNull(_cursorIndexOfShareid_1) && _cursor.isNull(_cursorIndexOfStartTime) && _cursor.isNull(_cursorIndexOfEndTime) && _cursor.isNull(_cursorIndexOfResid_1)) {
                                _tmpRw = null;
                            } else {
                                _tmpRw = new FolderShare.Rw();
                                _tmpRw.setJoinpage(_cursor.getString(_cursorIndexOfJoinpage));
                                _tmpRw.setInviteCode(_cursor.getString(_cursorIndexOfInviteCode));
                                _tmpRw.setShareid(_cursor.getString(_cursorIndexOfShareid_1));
                                _tmpRw.setStartTime(_cursor.getLong(_cursorIndexOfStartTime));
                                _tmpRw.setEndTime(_cursor.getLong(_cursorIndexOfEndTime));
                                _tmpRw.setResid(_cursor.getString(_cursorIndexOfResid_1));
                            }
                            // FolderShare is built after Rw so that the finished Rw, or null, can
                            // be attached with setRw at the end.
                            _tmpShareInfo = new FolderShare();
                            _tmpShareInfo.setOwner(_cursor.getString(_cursorIndexOfOwner));
                            _tmpShareInfo.setRestype(_cursor.getString(_cursorIndexOfRestype_1));
                            _tmpShareInfo.setFType(_cursor.getString(_cursorIndexOfFType));
                            _tmpShareInfo.setWeburl(_cursor.getString(_cursorIndexOfWeburl));
                            _tmpShareInfo.setName(_cursor.getString(_cursorIndexOfName_1));
                            _tmpShareInfo.setShareid(_cursor.getString(_cursorIndexOfShareid));
                            _tmpShareInfo.setEnd(_cursor.getString(_cursorIndexOfEnd));
                            _tmpShareInfo.setType(_cursor.getString(_cursorIndexOfType));
                            _tmpShareInfo.setBegin(_cursor.getLong(_cursorIndexOfBegin));
                            _tmpShareInfo.setRw(_tmpRw);
                        }
                        // The file's own columns are copied in the same order in which bind wrote
                        // them on insert.
                        _item = new DalneTiaFile1();
                        _item.setPuid(_cursor.getString(_cursorIndexOfPuid));
                        _item.setSize(_cursor.getString(_cursorIndexOfSize));
                        _item.setUploadDate(_cursor.getString(_cursorIndexOfUploadDate));
                        _item.setCrc(_cursor.getString(_cursorIndexOfCrc));
                        final boolean _tmpIsfile;
                        final int _tmp;
                        // Stored integers map back to booleans by a non-zero test, matching the 1
                        // or 0 that bind writes.
                        _tmp = _cursor.getInt(_cursorIndexOfIsfile);
                        _tmpIsfile = _tmp != 0;
                        _item.setIsfile(_tmpIsfile);
                        _item.setName(_cursor.getString(_cursorIndexOfName));
                        _item.setResid(_cursor.getString(_cursorIndexOfResid));
                        _item.setObjectId(_cursor.getString(_cursorIndexOfObjectId));
                        _item.setDownUrl(_cursor.getString(_cursorIndexOfDownUrl));
                        _item.setParentPath(_cursor.getString(_cursorIndexOfParentPath));
                        final boolean _tmpIsempty;
                        final int _tmp_1;
                        _tmp_1 = _cursor.getInt(_cursorIndexOfIsempty);
                        _tmpIsempty = _tmp_1 != 0;
                        _item.setIsempty(_tmpIsempty);
                        _item.setSuffix(_cursor.getString(_cursorIndexOfSuffix));
                        _item.setThumbnail(_cursor.getString(_cursorIndexOfThumbnail));
                        _item.setLocal_path(_cursor.getString(_cursorIndexOfLocalPath));
                        _item.setPreview(_cursor.getString(_cursorIndexOfPreview));
                        _item.setRestype(_cursor.getString(_cursorIndexOfRestype));
                        _item.setFiletype(_cursor.getString(_cursorIndexOfFiletype));
                        _item.setFilepath(_cursor.getString(_cursorIndexOfFilepath));
                        _item.setCfid(_cursor.getString(_cursorIndexOfCfid));
                        _item.setCloudUserId(_cursor.getString(_cursorIndexOfCloudUserId));
                        // The numeric reads match the bound types: cloudType and topsort come back
                        // as int, sort and duration as long.
                        _item.setCloudType(_cursor.getInt(_cursorIndexOfCloudType));
                        _item.setSort(_cursor.getLong(_cursorIndexOfSort));
                        _item.setTopsort(_cursor.getInt(_cursorIndexOfTopsort));
                        _item.setExtinfo(_cursor.getString(_cursorIndexOfExtinfo));
                        _item.setDuration(_cursor.getLong(_cursorIndexOfDuration));
                        _item.setRestypevalue(_cursor.getString(_cursorIndexOfRestypevalue));
                        _item.setCreator(_cursor.getString(_cursorIndexOfCreator));
                        // Share info is attached last, either null or the object assembled above.
                        _item.setShareInfo(_tmpShareInfo);
                        _result.add(_item);
                    }
                    // Each compute returns a new list, so after every change to the table the
                    // observers receive a separate list rather than an updated one.
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            // Runs when the garbage collector reclaims this ComputableLiveData and returns the
            // bound query to Room's pool; until then the query stays held so that recomputes can
            // reuse it.
            @Override
            public void finalize() {
                _statement.release();
            }
        }.getLiveData();
    }
}
