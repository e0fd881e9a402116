/*
 * Supplies list rows for a list of Clazz items, each row showing the class name, its student count
 * and a check box that is visible only while selection mode is on. Two caller-supplied lists
 * decide how the check box looks. Classes in selected get a fixed checked image, and their row
 * ignores taps. Classes in checkedClazzes are drawn as checked, and all the rest as unchecked.
 * Taps on the left area of any other row go to the registered ClazzClickListener, and the adapter
 * itself changes neither list in response.
 */
package app.classtask;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.ArrayList;
import java.util.List;

public class ClazzSelectAdapter extends BaseAdapter {
    
    /**
     * Matched by id in containsClazzId; a match locks the row, so these classes cannot be tapped.
     */
    public ArrayList<Clazz> selected = new ArrayList<Clazz>();
    
    /**
     * Matched by the id field in isChecked; it stays null until setCheckedClazzes is called, and
     * while null every row is drawn unchecked.
     */
    public ArrayList<Clazz> checkedClazzes;
    public ClazzClickListener clickListener;
    public boolean selectionMode;
    public List<Clazz> clazzes;
    public Context context;
    
    public ClazzSelectAdapter(List<Clazz> clazzes, Context context) {
        this.clazzes = clazzes;
        this.context = context;
    }

    @Override
    public int getCount() {
        return clazzes.size();
    }

    @Override
    public Object getItem(int position) {
        return clazzes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the item id, so ids do not stay with an item when the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Recycled rows reuse the ViewHolder kept in the view tag instead of looking up the child
        // views again.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.sel_clazz_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final Clazz clazz = clazzes.get(position);
        if (selectionMode) {
            holder.checkBox.setVisibility(View.VISIBLE);
        } else {
            holder.checkBox.setVisibility(View.GONE);
        }
        if (null != clazz) {
            holder.nameView.setText(clazz.name);
            holder.countView.setText("" + clazz.studentcount);
            // The listener is set on every bind, before the selected check, so a recycled row that
            // was locked before gets its tap handling back.
            holder.leftArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    NBSActionInstrumentation.onClickEventEnter(arg0, this);
                    if (null != clickListener) {
                        clickListener.onClazzClick(clazz);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            // A class already in selected takes precedence over checkedClazzes, and clearing its
            // listener makes a tap on it do nothing.
            if (containsClazzId(clazz.getId())) {
                holder.leftArea.setOnClickListener(null);
                holder.checkBox.setButtonDrawable(com.gartetor.R.drawable.group_member_mr_checked);
            } else {
                if (isChecked(clazz)) {
                    holder.checkBox.setButtonDrawable(com.gartetor.R.drawable.group_member_checked);
                    holder.checkBox.setChecked(isChecked(clazz));
                } else {
                    holder.checkBox.setChecked(isChecked(clazz));
                    holder.checkBox.setButtonDrawable(com.gartetor.R.drawable.state_unchecked);
                }
            }
        }
        return convertView;
    }
    
    public ArrayList<Clazz> getSelected() {
        return selected;
    }

    public void setSelected(ArrayList<Clazz> selected) {
        this.selected = selected;
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
    }

    public void setCheckedClazzes(ArrayList<Clazz> checkedClazzes) {
        this.checkedClazzes = checkedClazzes;
    }

    public interface ClazzClickListener {
        void onClazzClick(Clazz clazz);
    }

    public void setClickListener(ClazzClickListener listener) {
        clickListener = listener;
    }
    
    public boolean containsClazzId(String clazzId) {
        if (null == selected || selected.isEmpty()) {
            return false;
        }
        for (Clazz node : selected) {
            // The stored id is turned into a string before comparing, so a null id becomes the
            // text null rather than throwing.
            if (("" + node.getId()).equals(clazzId)) {
                return true;
            }
        }
        return false;
    }
    
    private boolean isChecked(Clazz clazz) {
        if (null == checkedClazzes) {
            return false;
        }
        for (Clazz node : checkedClazzes) {
            if (node.id.equals(clazz.id)) {
                return true;
            }
        }
        return false;
    }
    
    public static class ViewHolder {
        public CheckBox checkBox;
        public TextView nameView;
        public TextView countView;
        public View leftArea;
        
        public ViewHolder(View v) {
            checkBox = (CheckBox) v.findViewById(R.id.cb_selected);
            nameView = (TextView) v.findViewById(R.id.tvName);
            leftArea = v.findViewById(R.id.v_left_area);
            countView = (TextView) v.findViewById(R.id.tv_num_count);
        }
    }

}
