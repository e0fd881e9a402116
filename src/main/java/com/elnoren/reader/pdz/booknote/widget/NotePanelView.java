package com.elnoren.reader.pdz.booknote.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.common.reader.core.note.config.NoteConfig;

/**
 * The tool row shown while notes are drawn on pdz pages: pen, line, highlighter, highlight box and
 * eraser, and "done" to leave note editing (reported as -1). The chosen tool is highlighted.
 */
public class NotePanelView extends LinearLayout implements View.OnClickListener {

    public interface OnNotePanelClickListener {
        void onToolSelected(int action);
    }

    public static final int ACTION_EXIT = -1;

    private static final int SELECTED_COLOR = Color.parseColor("#3D82F0");
    private static final int NORMAL_COLOR = Color.parseColor("#333333");

    private final List<TextView> toolViews = new ArrayList<>();
    private OnNotePanelClickListener listener;

    public NotePanelView(Context context) {
        this(context, null);
    }

    public NotePanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setBackgroundColor(Color.WHITE);
        addTool("画笔", NoteConfig.TOOL_PEN);
        addTool("直线", NoteConfig.TOOL_LINE);
        addTool("荧光笔", NoteConfig.TOOL_HIGHLIGHT_LINE);
        addTool("框选", NoteConfig.TOOL_HIGHLIGHT_RECT);
        addTool("橡皮", NoteConfig.TOOL_ERASER);
        addTool("完成", ACTION_EXIT);
    }

    private void addTool(String text, int action) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTag(action);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(NORMAL_COLOR);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        view.setPadding(0, padding, 0, padding);
        view.setOnClickListener(this);
        addView(view, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        toolViews.add(view);
    }

    public void setOnNotePanelClickListener(OnNotePanelClickListener listener) {
        this.listener = listener;
    }

    /**
     * Highlights the tool; other values leave no tool highlighted.
     */
    public void setSelect(int tool) {
        for (TextView view : toolViews) {
            view.setTextColor((Integer) view.getTag() == tool ? SELECTED_COLOR : NORMAL_COLOR);
        }
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    @Override
    public void onClick(View v) {
        int action = (Integer) v.getTag();
        if (action != ACTION_EXIT) {
            setSelect(action);
        }
        if (listener != null) {
            listener.onToolSelected(action);
        }
    }
}
