package app.study.mobile.note.adapter;

import android.content.Context;

import com.elnoren.mobile.note.NotePraiseUser;
import com.elnoren.study.contacts.ContactPersonInfo;

import app.contacts.load.ContactsHelper;
import app.contacts.person.ContactListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The users who praised a notice, drawn as contact rows. The list is kept by reference: the screen
 * fills it page by page and calls notifyDataSetChanged.
 */
public class NoticePraiseUserAdapter extends ContactListAdapter {

    public ContactsHelper contactsHelper;

    @SuppressWarnings("unchecked")
    public NoticePraiseUserAdapter(Context context, List<NotePraiseUser> users) {
        super(context, (List) users);
    }

    public void setOnFriendActionListener(OnFriendActionListener listener) {
        setActionListener(listener);
    }

    public void setContactsHelper(ContactsHelper contactsHelper) {
        this.contactsHelper = contactsHelper;
    }

    /**
     * A copy of the rows as contacts.
     */
    public List<ContactPersonInfo> getList() {
        List<ContactPersonInfo> list = new ArrayList<ContactPersonInfo>();
        if (items != null) {
            for (Object item : items) {
                list.add((ContactPersonInfo) item);
            }
        }
        return list;
    }
}
