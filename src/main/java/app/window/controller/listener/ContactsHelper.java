/*
 * Declares the contacts service: opening pickers and selectors, reading selected persons and
 * counts, saving contacts, and sending a message or building a group from a selection. ServiceHub
 * returns it through getContactsHelper and getPersonCardHelper. The defaults are aliases: four go
 * to openSelector, startGroupChat to openPicker, three to the four-argument openContacts, init to
 * reset, getUnreadCount to getCount, and isInCall and isActive to isEnabled. NO_OP ignores
 * actions, reports false and zero, returns new empty lists, and passes 0 to the selectPerson
 * callback.
 */
package app.window.controller.listener;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.SelPersonInfo;

import app.async.AsyncCallback;

import java.util.ArrayList;
import java.util.List;

public interface ContactsHelper {
    ContactsHelper NO_OP = new NoOpContactsHelper();

    void openPicker(Context context, Bundle args);
    void openContacts(Activity activity, Bundle args, int requestCode);
    /**
     * Only this Fragment overload is reached by the default aliases; the three-argument one is
     * called directly.
     */
    void openContacts(Activity activity, Fragment fragment, Bundle args, int requestCode);
    void openSelector(Context context, Bundle args);
    void reset(Context context);

    boolean isMultiSelect();
    int getCount(String key);
    /**
     * NO_OP returns a new empty ArrayList on each call, so a caller may add to it without
     * affecting later calls.
     */
    ArrayList<ContactPersonInfo> getSelectedPersons(Bundle args);
    List<ContactPersonInfo> getPersons(Context context, String key);
    void saveContacts(Context context, List<ContactPersonInfo> data);
    void sendMessage(Context context, SelPersonInfo sel, String msg, boolean needUpload, AsyncCallback callback);
    /**
     * Creates a chat group from the selection, or adds it to the group jsonData names; the callback
     * gets 1 when the group was made and 0 otherwise.
     */
    void selectPerson(Context context, SelPersonInfo selPersonInfo, String jsonData, boolean isGroup2, AsyncCallback callback);

    boolean isEnabled();

    default void launch(Context context, Bundle args) {
        openSelector(context, args);
    }
    default void open(Context context, Bundle args) {
        openSelector(context, args);
    }
    default void setPersonInfoNextActivity(Context context, Bundle args) {
        openSelector(context, args);
    }
    default void sendPersonCard(Context context, Bundle args) {
        openSelector(context, args);
    }
    default void startGroupChat(Context context, Bundle args) {
        openPicker(context, args);
    }
    default void startSelector(Activity activity, Fragment fragment, Bundle args, int requestCode) {
        openContacts(activity, fragment, args, requestCode);
    }
    default void startForResult(Activity activity, Fragment fragment, Bundle args, int requestCode) {
        openContacts(activity, fragment, args, requestCode);
    }
    default void openChatGroupList(Activity activity, Fragment fragment, Bundle args, int requestCode) {
        openContacts(activity, fragment, args, requestCode);
    }
    default void init(Context context) {
        reset(context);
    }
    /**
     * Under NO_OP this is 0 for every key.
     */
    default int getUnreadCount(String key) {
        return getCount(key);
    }
    /**
     * isInCall and isActive both report isEnabled, so they cannot differ unless an implementation
     * overrides them.
     */
    default boolean isInCall() {
        return isEnabled();
    }
    default boolean isActive() {
        return isEnabled();
    }

    class NoOpContactsHelper implements ContactsHelper {
        @Override
        public void openPicker(Context context, Bundle args) {

        }

        @Override
        public void openContacts(Activity context, Bundle args, int requestCode) {

        }

        @Override
        public void openContacts(Activity context, Fragment fragment, Bundle args, int requestCode) {

        }

        @Override
        public void openSelector(Context context, Bundle args) {

        }

        @Override
        public void reset(Context context) {

        }

        @Override
        public boolean isMultiSelect() {
            return false;
        }

        @Override
        public int getCount(String key) {
            return 0;
        }

        @Override
        public ArrayList<ContactPersonInfo> getSelectedPersons(Bundle args) {
            return new ArrayList<>();
        }

        @Override
        public List<ContactPersonInfo> getPersons(Context context, String key) {
            return new ArrayList<>();
        }

        @Override
        public void saveContacts(Context context, List<ContactPersonInfo> data) {

        }

        @Override
        public void sendMessage(Context context, SelPersonInfo sel, String msg,  boolean needUpload, AsyncCallback callback) {

        }

        @Override
        public void selectPerson(Context context, SelPersonInfo selPersonInfo, String jsonData, boolean isGroup2, AsyncCallback callback) {
            // No helper is installed, so no group is made.
            if (callback != null) {
                // Calls back on the caller's thread before selectPerson returns. A null callback
                // is skipped, so callers may pass none.
                callback.onPostExecute(0);
            }
        }

        @Override
        public boolean isEnabled() {
            // With no helper registered, isInCall and isActive also report false.
            return false;
        }
    }
}
