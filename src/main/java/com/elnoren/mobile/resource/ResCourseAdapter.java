package com.elnoren.mobile.resource;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.R;

import java.util.List;

/**
 * List adapter of the course list editor: one row a course, class or folder. In EDIT mode a
 * selectable row shows a check box that reports to the SelectionListener; in MOVE mode a folder
 * that can't take the selection is greyed. mode holds a ShowMode ordinal.
 */
public class ResCourseAdapter extends BaseAdapter {

    public Context context;

    public List<Resource> resources;

    public boolean selectable;

    public int mode;

    public SelectionListener selectionListener;

    public ResCourseAdapter(Context context, List<Resource> resources) {
        this.context = context;
        this.resources = resources;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public void setShowMode(int mode) {
        this.mode = mode;
    }

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    @Override
    public int getCount() {
        return resources == null ? 0 : resources.size();
    }

    @Override
    public Resource getItem(int position) {
        return resources.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_res_course_edit, parent, false);
        }
        final Resource resource = getItem(position);
        CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.cb_selector);
        TextView title = (TextView) convertView.findViewById(R.id.tv_title);
        TextView content = (TextView) convertView.findViewById(R.id.tv_content);
        TextView tag = (TextView) convertView.findViewById(R.id.tv_tag);

        Object contents = resource.getContents();
        String name = null;
        String info = null;
        if (contents instanceof Course) {
            name = ((Course) contents).name;
            info = ((Course) contents).teacherfactor;
        } else if (contents instanceof Clazz) {
            Clazz clazz = (Clazz) contents;
            name = clazz.course != null ? clazz.course.name : clazz.name;
            info = clazz.name;
        } else if (contents instanceof FolderInfo) {
            name = ((FolderInfo) contents).getFolderName();
        }
        title.setText(name);
        content.setText(info);
        content.setVisibility(info == null || info.length() == 0 ? View.GONE : View.VISIBLE);
        tag.setVisibility(resource.getTopsign() == 1 ? View.VISIBLE : View.GONE);

        // The old listener is dropped before setChecked, so restoring a recycled row does not
        // report the previous row's resource.
        checkBox.setOnCheckedChangeListener(null);
        if (selectable && mode == ShowMode.EDIT.ordinal() && selectionListener != null) {
            checkBox.setVisibility(View.VISIBLE);
            checkBox.setChecked(selectionListener.isSelected(resource));
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    selectionListener.onSelectionChanged(isChecked, resource);
                }
            });
        } else {
            checkBox.setVisibility(View.GONE);
        }

        if (mode == ShowMode.MOVE.ordinal() && selectionListener != null) {
            title.setTextColor(selectionListener.isValidTarget(resource) ? 0xFF333333 : 0xFF999999);
        } else {
            title.setTextColor(0xFF333333);
        }
        return convertView;
    }

    public enum ShowMode {
        NORMAL,
        EDIT,
        MOVE
    }

    public interface SelectionListener {

        void onSelectionChanged(boolean selected, Resource resource);

        boolean isSelected(Resource resource);

        boolean isValidTarget(Resource resource);
    }
}
