/*
 * Adds a read time to contact rows. It reuses ContactAdapter's row and, when that row is a
 * FriendItemView, either shows the reader time formatted by TimeFormatter2 or hides the time view
 * when the time is 0.
 */
package app.course.select;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.widget.FriendItemView;

import app.contacts.person.ContactAdapter;
import app.image3.TimeFormatter2;

import java.util.List;

public class ReaderListAdapter extends ContactAdapter {

    public ReaderListAdapter(Context context, List list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        if (view instanceof FriendItemView) {
            FriendItemView friendItemView = (FriendItemView) view;
            ContactPersonInfo person = getItem(position);
            // Both branches set visibility, because a recycled row arrives with the previous row's
            // time view state.
            if (person.getReaderTime() == 0) {
                friendItemView.timeView.setVisibility(View.GONE);
            } else {
                friendItemView.timeView.setVisibility(View.VISIBLE);
                friendItemView.timeView.setText(TimeFormatter2.format(person.getReaderTime()));
            }
        }
        return view;
    }
}
