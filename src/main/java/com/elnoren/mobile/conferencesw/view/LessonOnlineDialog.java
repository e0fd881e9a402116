package com.elnoren.mobile.conferencesw.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.elnoren.mobile.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 更多菜单: the lesson room's bottom dialog with the classroom task items and the setting items.
 * Tapping an item closes the dialog and reports the item's label.
 */
public class LessonOnlineDialog extends Dialog {

    public interface OnItemSelectedListener {
        void onItemSelected(String name);
    }

    public List<String> classItems = new ArrayList<>();
    public List<String> settingItems = new ArrayList<>();
    public ItemAdapter classAdapter;
    public ItemAdapter settingAdapter;
    public TextView classTitleView;
    public GridView classGridView;
    public GridView settingGridView;
    public OnItemSelectedListener listener;

    public LessonOnlineDialog(Context context) {
        super(context);
        classAdapter = new ItemAdapter(classItems);
        settingAdapter = new ItemAdapter(settingItems);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_lesson_online_more);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        classTitleView = (TextView) findViewById(R.id.tv_class_title);
        classGridView = (GridView) findViewById(R.id.gv_class);
        settingGridView = (GridView) findViewById(R.id.gv_setting);
        classGridView.setAdapter(classAdapter);
        settingGridView.setAdapter(settingAdapter);
        classGridView.setOnItemClickListener(new ItemClickListener(classItems));
        settingGridView.setOnItemClickListener(new ItemClickListener(settingItems));
        refresh();
    }

    public void setClassItems(List<String> items) {
        classItems.clear();
        if (items != null) {
            classItems.addAll(items);
        }
        classAdapter.notifyDataSetChanged();
    }

    public void setSettingItems(List<String> items) {
        settingItems.clear();
        if (items != null) {
            settingItems.addAll(items);
        }
        settingAdapter.notifyDataSetChanged();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Redraws both sections; the classroom section is hidden while it has no items.
     */
    public void refresh() {
        if (classGridView != null) {
            int visibility = classItems.isEmpty() ? View.GONE : View.VISIBLE;
            classTitleView.setVisibility(visibility);
            classGridView.setVisibility(visibility);
        }
        classAdapter.notifyDataSetChanged();
        settingAdapter.notifyDataSetChanged();
    }

    public void refreshSettingAdapter() {
        settingAdapter.notifyDataSetChanged();
    }

    public class ItemClickListener implements AdapterView.OnItemClickListener {
        public List<String> items;

        public ItemClickListener(List<String> items) {
            this.items = items;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            dismiss();
            if (listener != null && position < items.size()) {
                listener.onItemSelected(items.get(position));
            }
        }
    }

    public class ItemAdapter extends BaseAdapter {
        public List<String> items;

        public ItemAdapter(List<String> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public String getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView textView = (TextView) convertView;
            if (textView == null) {
                textView = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.item_lesson_online_more, parent, false);
            }
            textView.setText(getItem(position));
            return textView;
        }
    }
}
