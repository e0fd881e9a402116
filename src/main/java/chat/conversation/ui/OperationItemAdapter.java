/*
 * Turns a list of OperationItem objects into OperationItemView rows for an adapter-backed list,
 * reusing the row view the list passes back when there is one.
 */
package chat.conversation.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.elnoren.mobile.chat.widget.OperationItemView;

import app.chat.message.OperationItem;

import java.util.List;

public class OperationItemAdapter extends ArrayAdapter<OperationItem> {

    public OperationItemAdapter(Context context, int layoutId, List<OperationItem> list) {
        super(context, layoutId, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are built in code rather than from the layout id, and the cast below assumes every
        // recycled view came from this method.
        if (convertView == null) {
            convertView = new OperationItemView(parent.getContext());
        }
        OperationItemView itemView = (OperationItemView) convertView;
        itemView.setOperationItem(getItem(position));

        return convertView;
    }

}
