package app.contacts.load;

import android.arch.lifecycle.LifecycleOwner;
import android.content.Context;

import com.elnoren.study.contacts.ContactPersonInfo;

import app.async.TaskCallback;
import app.contacts.ContactSearcher;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the phone's contacts for a screen. The context must be the screen's activity: the result is
 * delivered while it is alive.
 */
public class ContactsHelper {

    public Context context;

    public ContactsHelper(Context context) {
        this.context = context;
    }

    /**
     * Gives the contacts whose name, phone or email contains keywords (all contacts with a phone
     * when keywords is empty) to onPostExecute as a List of ContactPersonInfo; a failed read gives
     * an empty result.
     */
    public void queryContacts(String keywords, final TaskCallback callback) {
        callback.onPreExecute();
        new ContactSearcher(context).searchContactsAsync((LifecycleOwner) context, keywords,
                new app.base2.task.TaskCallback<List<ContactPersonInfo>>() {
                    @Override
                    public void onComplete(List<ContactPersonInfo> result) {
                        callback.onPostExecute(result);
                    }

                    @Override
                    public void onError(Throwable t) {
                        callback.onPostExecute(new ArrayList<ContactPersonInfo>());
                    }
                });
    }

    /**
     * Lets go of the screen when it is destroyed.
     */
    public void destroy() {
        context = null;
    }
}
