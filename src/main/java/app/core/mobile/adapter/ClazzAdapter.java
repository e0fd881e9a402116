package app.core.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.mobile.R;

import java.util.List;

/**
 * 班级多选列表：每行一个班级名和勾选框，勾选状态由 SelectionListener 提供和接收
 */
public class ClazzAdapter extends BaseAdapter {

    public Context context;
    public List<Clazz> clazzList;
    public SelectionListener selectionListener;

    public ClazzAdapter(Context context, List<Clazz> clazzList) {
        this.context = context;
        this.clazzList = clazzList;
    }

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    @Override
    public int getCount() {
        return clazzList == null ? 0 : clazzList.size();
    }

    @Override
    public Clazz getItem(int position) {
        return clazzList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_clazz_selector, parent, false);
            holder = new ViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_selector);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final Clazz clazz = getItem(position);
        holder.nameView.setText(clazz.name);
        // The listener is detached while the recycled row's state is set, so only user toggles
        // are reported.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(selectionListener != null && selectionListener.isSelected(clazz));
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (selectionListener != null) {
                    selectionListener.onSelectionChanged(isChecked, clazz);
                }
            }
        });
        return convertView;
    }

    public static class ViewHolder {
        public TextView nameView;
        public CheckBox checkBox;
    }

    public interface SelectionListener {
        boolean isSelected(Clazz clazz);

        void onSelectionChanged(boolean isChecked, Clazz clazz);
    }
}
