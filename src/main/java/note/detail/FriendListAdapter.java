/*
 * Reuses ContactAdapter's rows for a friend list, turning off selection on each FriendItemView and
 * showing the contact's insert time.
 */
package note.detail;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.widget.FriendItemView;

import java.util.List;

import app.contacts.person.ContactAdapter;
import app.image3.TimeFormatter2;

public class FriendListAdapter extends ContactAdapter {

    public FriendListAdapter(Context context, List list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = super.getView(position, convertView, parent);

        // Rows of any other view class are returned exactly as the base adapter built them.
        if (v instanceof FriendItemView) {
            FriendItemView itemView = (FriendItemView) v;
            itemView.setSelectable(false);
            ContactPersonInfo person = getItem(position);
            // An insert time of 0 is treated as no time and hides the view. The else branch also
            // makes the view visible again on recycled rows.
            if (person.getInsertTime() == 0) {
                itemView.tvTime.setVisibility(View.GONE);
            } else {
                itemView.tvTime.setVisibility(View.VISIBLE);
                itemView.tvTime.setText(TimeFormatter2.format(person.getInsertTime()));
            }
        }
        return v;
    }
}
