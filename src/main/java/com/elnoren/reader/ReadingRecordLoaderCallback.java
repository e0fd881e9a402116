package com.elnoren.reader;

import com.elnoren.reader.db.ReadingRecord;
import com.elnoren.router.reader.bean.CBook;

/**
 * Receives, on the main thread, the reading record loaded for a book (null when it has none).
 */
public interface ReadingRecordLoaderCallback {

    void onComplete(String key, CBook book, ReadingRecord record);
}
