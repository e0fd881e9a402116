package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.mobile.R;

import app.util2.DensityUtils;

/**
 * The course menu of a course chat: course, material, questions, settings, notices, topics,
 * homework, exams, members and others. A click closes the menu and goes to the listener.
 */
public class CourseMenuPopup {

    public OnMenuClickListener listener;// 回调

    public void setListener(OnMenuClickListener listener) {
        this.listener = listener;
    }

    /**
     * Builds the menu with columns entries a row (at least one).
     */
    public PopupWindow create(Context context, int columns) {
        final int[] titles = {R.string.btn_text_course, R.string.topiclist_item_material, R.string.course_more_qa,
                R.string.mine_settings, R.string.attach_notice, R.string.course_topic_label, R.string.course_homework,
                R.string.course_exam, R.string.group_member_title, R.string.curriculum_other};
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        final PopupWindow window = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setOutsideTouchable(true);
        int perRow = Math.max(1, columns);
        int padding = DensityUtils.dp2px(context, 12.0F);
        LinearLayout row = null;
        for (int i = 0; i < titles.length; i++) {
            if (i % perRow == 0) {
                row = new LinearLayout(context);
                row.setOrientation(LinearLayout.HORIZONTAL);
                content.addView(row);
            }
            final int index = i;
            TextView item = new TextView(context);
            item.setText(titles[i]);
            item.setGravity(Gravity.CENTER);
            item.setPadding(padding, padding, padding, padding);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    window.dismiss();
                    onItemClick(index);
                }
            });
            row.addView(item, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        return window;
    }

    private void onItemClick(int index) {
        if (listener == null) {
            return;
        }
        switch (index) {
            case 0:
                listener.onCourseClick();
                break;
            case 1:
                listener.onMaterialClick();
                break;
            case 2:
                listener.onQaClick();
                break;
            case 3:
                listener.onSettingClick();
                break;
            case 4:
                listener.onNoticeClick();
                break;
            case 5:
                listener.onTopicClick();
                break;
            case 6:
                listener.onWorkClick();
                break;
            case 7:
                listener.onExamClick();
                break;
            case 8:
                listener.onMembersClick();
                break;
            default:
                listener.onOtherClick();
                break;
        }
    }

    public interface OnMenuClickListener {
        void onCourseClick();

        void onMaterialClick();

        void onQaClick();

        void onSettingClick();

        void onNoticeClick();

        void onTopicClick();

        void onWorkClick();

        void onExamClick();

        void onMembersClick();

        void onOtherClick();
    }
}
