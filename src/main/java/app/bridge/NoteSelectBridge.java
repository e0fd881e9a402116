/*
 * Reads the notes chosen on another screen from a result Intent. The intent carries a holder id;
 * it is used to fetch a DataHolder of SelectNoteData, and that data is copied into a new list.
 */
package app.bridge;

import android.content.Intent;
import android.text.TextUtils;

import com.elnoren.library.data.DataHolder;
import com.elnoren.mobile.note.bean.SelectNoteData;

import app.window.controller.listener.IntentResultHelper;

import java.util.ArrayList;

public class NoteSelectBridge implements IntentResultHelper {

    @Override
    public Object getSelectedNotes(Intent data) {
        // data must not be null.
        String holderId = data.getStringExtra("_note_data_holder_id");
        ArrayList selectNoteData = new ArrayList<>();
        // A missing id, holder or data gives an empty list, never null.
        if (!TextUtils.isEmpty(holderId)) {
            DataHolder dataHolder = DataHolder.get(holderId, SelectNoteData.class);
            if (dataHolder != null) {
                SelectNoteData noteData = (SelectNoteData) dataHolder.getData();
                if (noteData != null) {
                    // addAll works because SelectNoteData is a Collection.
                    selectNoteData.addAll(noteData);
                }
            }
        }
        return selectNoteData;
    }

    @Override
    public void remove(String s) {

    }
}
