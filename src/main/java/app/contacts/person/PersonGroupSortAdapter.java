package app.contacts.person;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elnoren.study.contacts.PersonGroup;
import com.elnoren.study.contacts.R;

import java.util.List;

/**
 * 分组排序/批量编辑列表: one row per person group with its member count. In selectable mode a
 * row shows whether its group is among the selected groups, matched by id.
 */
public class PersonGroupSortAdapter extends BaseAdapter {

    public List<PersonGroup> groups;
    public Context context;
    /**
     * The "Sort_Key" the page was opened with.
     */
    public int sortKey;
    public boolean selectable = false;
    public List<PersonGroup> selectedGroups;

    public PersonGroupSortAdapter(List<PersonGroup> groups, Context context, int sortKey) {
        this.groups = groups;
        this.context = context;
        this.sortKey = sortKey;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public void setSelectedGroups(List<PersonGroup> selectedGroups) {
        this.selectedGroups = selectedGroups;
    }

    public boolean isSelected(PersonGroup group) {
        if (selectedGroups == null) {
            return false;
        }
        for (PersonGroup selected : selectedGroups) {
            if (selected.getId() == group.getId()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getCount() {
        return groups == null ? 0 : groups.size();
    }

    @Override
    public PersonGroup getItem(int position) {
        return groups.get(position);
    }

    @Override
    public long getItemId(int position) {
        return groups.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_person_group_sort, parent, false);
            holder = new ViewHolder();
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_group_selected);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_group_name);
            holder.countView = (TextView) convertView.findViewById(R.id.tv_group_count);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        PersonGroup group = getItem(position);
        holder.nameView.setText(group.getName());
        holder.countView.setText(String.valueOf(group.getCnt()));
        holder.checkBox.setVisibility(selectable ? View.VISIBLE : View.GONE);
        holder.checkBox.setChecked(selectable && isSelected(group));
        return convertView;
    }

    static class ViewHolder {
        CheckBox checkBox;
        TextView nameView;
        TextView countView;
    }
}
