package app.core.reader.common;

import android.view.View;

import com.elnoren.reader.bookreader.EnumReaderButton;

/**
 * Implemented by the reader screen that hosts the reader panels; the panels read the state of the
 * open book from it.
 */
public interface ReaderActionListener {

    BookReaderInfo getBookReaderInfo();

    /**
     * A panel control was used; value is what it chose (see EnumReaderButton).
     */
    void onClickButton(EnumReaderButton button, View view, int value);
}
