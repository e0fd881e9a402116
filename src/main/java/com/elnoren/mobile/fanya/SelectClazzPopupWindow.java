package com.elnoren.mobile.fanya;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.view.ClazzItem;

import app.util2.StringUtils3;

import java.util.ArrayList;
import java.util.List;

/**
 * Drop-down under the class screen's toolbar listing the course's classes (the selected one
 * highlighted), with a search row on top and a "create class" row below. Choices go to the
 * {@link OnClazzSelectListener}; closing the window calls onDismiss.
 */
public class SelectClazzPopupWindow {

    private PopupWindow popupWindow;
    private OnClazzSelectListener listener;

    public void setListener(OnClazzSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Builds the window with the items; {@link #showAt} opens it.
     */
    public void show(Activity activity, final List<ClazzItem> items) {
        View view = LayoutInflater.from(activity).inflate(R.layout.pw_select_clazz, null);
        ListView listView = view.findViewById(R.id.lv_select_clazz);
        List<String> titles = new ArrayList<>();
        for (ClazzItem item : items) {
            titles.add(StringUtils3.isEmpty(item.getSubtitle()) ? item.getTitle()
                    : item.getTitle() + "  " + item.getSubtitle());
        }
        listView.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, titles) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView textView = (TextView) super.getView(position, convertView, parent);
                textView.setTextColor(items.get(position).isSelect() ? 0xFF0099FF : 0xFF333333);
                return textView;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                dismiss();
                if (listener != null) {
                    listener.onClazzSelected(items.get(position));
                }
            }
        });
        view.findViewById(R.id.tv_select_clazz_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onSearch();
                }
            }
        });
        view.findViewById(R.id.tv_select_clazz_create).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onCreateClass();
                }
            }
        });
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (listener != null) {
                    listener.onDismiss();
                }
            }
        });
    }

    /**
     * Opens the window below anchor.
     */
    public void showAt(Activity activity, View anchor) {
        if (popupWindow != null && !activity.isFinishing()) {
            popupWindow.showAsDropDown(anchor);
        }
    }

    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public interface OnClazzSelectListener {
        void onClazzSelected(ClazzItem item);

        void onCreateClass();

        void onDismiss();

        void onSearch();
    }
}
