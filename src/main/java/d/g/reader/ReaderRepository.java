/*
 * Gives the reader one process-wide access point to its database for preferences and reading
 * records. Reads go straight to the DAOs and return either a plain value or LiveData. Each write
 * runs inside an AsyncLoader2 whose compute returns a PageResult, delivered through the LiveData
 * that load returns. Write failures, including exceptions, come back as an error result carrying
 * false and are not thrown.
 */
package d.g.reader;

import android.arch.lifecycle.LiveData;
import android.content.Context;
import android.support.annotation.NonNull;

import com.elnoren.reader.db.CReaderDatabase;
import com.elnoren.reader.db.Preference;
import com.elnoren.reader.db.ReadingRecord;

import reader.pages.AsyncLoader2;
import reader.pages.PageResult;

public class ReaderRepository {

    public static ReaderRepository instance;

    public CReaderDatabase database;

    public ReaderRepository(Context context) {
        database = CReaderDatabase.getInstance(context.getApplicationContext());
    }

    /**
     * Creates the instance lazily under a class lock, with a second null check so that concurrent
     * first calls build only one; it keeps the application context, not the caller's context.
     */
    public static ReaderRepository getInstance(Context context) {
        if (instance == null) {
            synchronized (ReaderRepository.class) {
                if (instance == null) {
                    instance = new ReaderRepository(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public Preference getPreference(String key) {
        return database.preferenceDao().getPreference(key);
    }

    /**
     * @param preference 数据
     * @return LiveData
     */
    public LiveData<PageResult<Boolean>> upsertPreference(Preference preference) {
        return new AsyncLoader2<Preference, Boolean>() {
            @NonNull
            @Override
            public PageResult<Boolean> compute(Preference preference) {
                PageResult<Boolean> result;
                try {
                    // Existence is checked by passing the preference's user id as the key. A
                    // missing row is inserted and an existing one is replaced, and a DAO return
                    // value above 0 counts as success.
                    if (database.preferenceDao().getPreference(preference.getUserId()) == null) {
                        if (database.preferenceDao().insertPreference(preference) > 0) {
                            result = PageResult.success(true);
                        } else {
                            result = PageResult.error("保存失败", false);
                        }
                    } else {
                        if (database.preferenceDao().insertOrReplacePreference(preference) > 0) {
                            result = PageResult.success(true);
                        } else {
                            result = PageResult.error("更新失败", false);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // The exception message becomes the error text and may be null.
                    result = PageResult.error(e.getMessage(), false);
                }
                return result;
            }
        }.load(preference);
    }

    /**
     * @param userId
     * @return LiveData
     */
    public LiveData<Preference> observePreference(@NonNull String userId) {
        return database.preferenceDao().observePreference(userId);
    }

    /**
     * @param preference 数据
     * @return LiveData
     */
    public LiveData<PageResult<Boolean>> updatePreference(Preference preference) {
        return new AsyncLoader2<Preference, Boolean>() {
            @NonNull
            @Override
            public PageResult<Boolean> compute(Preference preference) {
                PageResult<Boolean> result;
                try {
                    // Unlike upsertPreference, this only updates, so a DAO return of 0 or less
                    // gives an error result.
                    if (database.preferenceDao().updatePreference(preference) > 0) {
                        result = PageResult.success(true);
                    } else {
                        result = PageResult.error("保存失败", false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    result = PageResult.error(e.getMessage(), false);
                }
                return result;
            }
        }.load(preference);
    }

    public ReadingRecord getReadingRecord(@NonNull String userId, @NonNull String bookKey) {
        return database.readingRecordDao().getReadingRecord(userId, bookKey);
    }

    public LiveData<ReadingRecord> observeReadingRecord(@NonNull String userId, @NonNull String bookKey) {
        return database.readingRecordDao().observeReadingRecord(userId, bookKey);
    }

    public LiveData<PageResult<Boolean>> saveReadingRecord(ReadingRecord readingRecord) {
        return new AsyncLoader2<ReadingRecord, Boolean>() {
            @NonNull
            @Override
            public PageResult<Boolean> compute(ReadingRecord record) {
                PageResult<Boolean> result;
                try {
                    // Looks up the stored record by user id and book id, then inserts when none
                    // exists and updates otherwise.
                    ReadingRecord local = database.readingRecordDao().getReadingRecord(record.getUserId(), record.getBookId());
                    if (local == null) {
                        if (database.readingRecordDao().insertReadingRecord(record) > 0) {
                            result = PageResult.success(true);
                        } else {
                            result = PageResult.error("保存失败", false);
                        }
                    } else {
                        // If either the page number or the page count is zero, both are taken from
                        // the stored record. For example, an incoming 0 of 300 against a stored 12
                        // of 300 saves 12 of 300. This changes the record object the caller passed
                        // in.
                        if (record.getPageNumber() == 0 || record.getPageCount() == 0) {
                            record.setPageNumber(local.getPageNumber());
                            record.setPageCount(local.getPageCount());
                        }
                        if (database.readingRecordDao().updateReadingRecord(record) > 0) {
                            result = PageResult.success(true);
                        } else {
                            result = PageResult.error("更新失败", false);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    result = PageResult.error(e.getMessage(), false);
                }
                return result;
            }
        }.load(readingRecord);
    }

}
