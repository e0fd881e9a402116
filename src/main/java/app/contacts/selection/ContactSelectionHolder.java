package app.contacts.selection;

import com.elnoren.study.contacts.ContactPersonInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the persons picked on one contacts screen until the next screen reads them. A large
 * selection does not fit into an Intent, so it is handed over here instead; a read with
 * clear true takes the persons out of the holder.
 */
public class ContactSelectionHolder {

    private static final ArrayList<ContactPersonInfo> selected = new ArrayList<ContactPersonInfo>();

    /**
     * Replaces the held persons with a copy of persons (none when it is null).
     */
    public static synchronized void setSelected(List<ContactPersonInfo> persons) {
        selected.clear();
        if (persons != null) {
            selected.addAll(persons);
        }
    }

    /**
     * Replaces the held persons with at most max of persons, in their order.
     */
    public static synchronized void setSelected(List<ContactPersonInfo> persons, int max) {
        selected.clear();
        if (persons != null) {
            selected.addAll(persons.size() > max ? persons.subList(0, max) : persons);
        }
    }

    /**
     * Returns a copy of the held persons; with clear true the holder is emptied.
     */
    public static synchronized ArrayList<ContactPersonInfo> getSelected(boolean clear) {
        ArrayList<ContactPersonInfo> persons = new ArrayList<ContactPersonInfo>(selected);
        if (clear) {
            selected.clear();
        }
        return persons;
    }

    public static ArrayList<ContactPersonInfo> getSelected() {
        return getSelected(false);
    }

    public static synchronized void clear() {
        selected.clear();
    }

    public static void clearSelection() {
        clear();
    }

    public static void setSelectedPersons(List<ContactPersonInfo> persons) {
        setSelected(persons);
    }

    public static void setSelectedPersons(List<ContactPersonInfo> persons, int max) {
        setSelected(persons, max);
    }

    public static void setSelectedPersonsWithLimit(List<ContactPersonInfo> persons, int max) {
        setSelected(persons, max);
    }

    public static void setSelectedList(List<ContactPersonInfo> persons) {
        setSelected(persons);
    }

    public static void setSelectedList(List<ContactPersonInfo> persons, int max) {
        setSelected(persons, max);
    }

    public static void setSelectedItems(List<ContactPersonInfo> persons) {
        setSelected(persons);
    }

    public static void setPersons(List<ContactPersonInfo> persons) {
        setSelected(persons);
    }

    public static void setSelection(List<ContactPersonInfo> persons) {
        setSelected(persons);
    }

    public static void save(List<ContactPersonInfo> persons) {
        setSelected(persons);
    }

    public static void saveSelection(List<ContactPersonInfo> persons) {
        setSelected(persons);
    }

    public static void savePersons(List<ContactPersonInfo> persons, int max) {
        setSelected(persons, max);
    }

    public static void holdPersons(List<ContactPersonInfo> persons) {
        setSelected(persons);
    }

    public static void putPersons(List<ContactPersonInfo> persons) {
        setSelected(persons);
    }

    public static ArrayList<ContactPersonInfo> getSelectedPersons(boolean clear) {
        return getSelected(clear);
    }

    public static ArrayList<ContactPersonInfo> getSelectedList(boolean clear) {
        return getSelected(clear);
    }

    public static ArrayList<ContactPersonInfo> getSelectedItems(boolean clear) {
        return getSelected(clear);
    }

    public static ArrayList<ContactPersonInfo> getSelectedContacts(boolean clear) {
        return getSelected(clear);
    }

    public static ArrayList<ContactPersonInfo> getSelectionList(boolean clear) {
        return getSelected(clear);
    }

    public static ArrayList<ContactPersonInfo> getContacts(boolean clear) {
        return getSelected(clear);
    }

    public static ArrayList<ContactPersonInfo> getPersons(boolean clear) {
        return getSelected(clear);
    }

    public static ArrayList<ContactPersonInfo> getPersons() {
        return getSelected(false);
    }

    public static ArrayList<ContactPersonInfo> getSelection() {
        return getSelected(false);
    }

    public static ArrayList<ContactPersonInfo> takePersons(boolean clear) {
        return getSelected(clear);
    }

    public static ArrayList<ContactPersonInfo> load(boolean clear) {
        return getSelected(clear);
    }
}
