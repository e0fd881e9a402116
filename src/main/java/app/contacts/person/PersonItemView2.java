/*
 * Subclass of ContactsListAdapter that adds no behaviour: it passes the context to the parent and
 * routes getPersonView straight to it.
 */
package app.contacts.person;

import android.content.Context;
import android.view.View;

import com.elnoren.study.contacts.ContactPersonInfo;

public class PersonItemView2 extends ContactsListAdapter {
    public PersonItemView2(Context context) {
        super(context);
    }

    /**
     * Delegates unchanged to ContactsListAdapter.
     */
    @Override
    public View getPersonView(ContactPersonInfo personInfo, View contentView) {
        return super.getPersonView(personInfo, contentView);
    }
}
