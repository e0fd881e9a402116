package group.topic.detail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elnoren.mobile.R;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.widget.LieaveItemView;

import java.util.ArrayList;
import java.util.List;

/**
 * Departments with check boxes; a row is checked when its department is in the selected list,
 * which the adapter shares with its screen.
 */
public class DeptAdapter extends BaseAdapter {

    public interface Listener {
        void onItemCheckChanged(int pos, LieaveItemView item);
    }

    public Context context;
    public List<ContactsDepartmentInfo> items;
    public List<ContactsDepartmentInfo> selectedItems = new ArrayList<>();
    public Listener listener;

    public DeptAdapter(Context context, List<ContactsDepartmentInfo> items) {
        this.context = context;
        this.items = items;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setSelectedItems(List<ContactsDepartmentInfo> selectedItems) {
        this.selectedItems = selectedItems;
    }

    /** Adds every shown department that is not selected yet. */
    public void selectAll() {
        for (ContactsDepartmentInfo info : items) {
            if (indexOfSelected(info) < 0) {
                selectedItems.add(info);
            }
        }
        notifyDataSetChanged();
    }

    /** Removes every shown department from the selection. */
    public void deselectAll() {
        for (ContactsDepartmentInfo info : items) {
            int index = indexOfSelected(info);
            if (index >= 0) {
                selectedItems.remove(index);
            }
        }
        notifyDataSetChanged();
    }

    private int indexOfSelected(ContactsDepartmentInfo info) {
        for (int i = 0; i < selectedItems.size(); i++) {
            if (selectedItems.get(i).getId().equals(info.getId())) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final LieaveItemView itemView;
        if (convertView instanceof LieaveItemView) {
            itemView = (LieaveItemView) convertView;
        } else {
            itemView = (LieaveItemView) LayoutInflater.from(context).inflate(R.layout.item_leave_group_dept, parent, false);
        }
        ContactsDepartmentInfo info = items.get(position);
        itemView.bind(info, indexOfSelected(info) >= 0);
        // The box is toggled by its own click; the screen is told so it can update the selection.
        itemView.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemCheckChanged(position, itemView);
                }
            }
        });
        return itemView;
    }
}
