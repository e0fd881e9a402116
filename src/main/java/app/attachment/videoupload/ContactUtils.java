package app.attachment.videoupload;

import android.os.Bundle;

import com.elnoren.study.contacts.ContactPersonInfo;

import java.util.ArrayList;

import app.contacts.selection.ContactSelectionHolder;

/**
 * Reads the persons a person picker handed back.
 */
public class ContactUtils {

    /**
     * The "selectedItems" of the picker's result, or, when the picker left them in
     * {@link ContactSelectionHolder}, those (the holder is cleared).
     */
    public static ArrayList<ContactPersonInfo> getPersonsFromExtras(Bundle extras) {
        ArrayList<ContactPersonInfo> persons = extras == null ? null : extras.<ContactPersonInfo>getParcelableArrayList("selectedItems");
        if (persons == null) {
            persons = ContactSelectionHolder.getSelectedPersons(true);
        }
        return persons;
    }

    /**
     * Same as {@link #getPersonsFromExtras(Bundle)}.
     */
    public static ArrayList<ContactPersonInfo> getPersonList(Bundle extras) {
        return getPersonsFromExtras(extras);
    }
}
