/*
 * A single row for one help request. It shows text naming the requesting group and has go and
 * cancel buttons that report back through OnHelpActionListener. Every constructor inflates the row
 * layout and adds it as the only child. setData binds a HelpMessage and looks up its group in
 * LessonOnlineManager, hiding the row when no group is found. Clicks forward the bound message
 * with a type code, so setData and setListener must both have been called for a click to carry a
 * message to anyone.
 */
package com.elnoren.mobile.conferencesw.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.conferencesw.LessonOnlineManager;
import com.elnoren.mobile.conferencesw.bean.HelpMessage;
import com.elnoren.mobile.conferencesw.bean.LessonGroup;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * @Description: 求助消息item
 */
@NBSInstrumented
public class HelpMessageItemView extends LinearLayout implements View.OnClickListener {

    public TextView helpTextView;
    public TextView goButton;
    public TextView cancelButton;

    public HelpMessage message;

    /**
     * type is 1 for the go button and 2 for the cancel button; msg is the message bound by setData
     * at the time of the click.
     */
    public interface OnHelpActionListener {
        void onHelpAction(int type, HelpMessage msg);
    }

    public OnHelpActionListener listener;

    public HelpMessageItemView(Context context) {
        super(context);

        initView(context);
    }

    public HelpMessageItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public HelpMessageItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // Inflating with a null parent drops the root element's layout attributes; addView then
        // gives it this LinearLayout's default params.
        View rootView = LayoutInflater.from(context).inflate(R.layout.activity_lesson_online_help_item, null);
        helpTextView = (TextView) rootView.findViewById(R.id.tv_help);
        goButton = (TextView) rootView.findViewById(R.id.tv_go);
        cancelButton = (TextView) rootView.findViewById(R.id.tv_cancel);

        goButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        addView(rootView);
    }

    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view, this);
        // Views are matched by identity against the two stored button references; clicks from
        // anything else are ignored.
        if (view == goButton) {
            // With no listener set, clicks do nothing.
            if (null != listener)
                listener.onHelpAction(1, message);
        } else if (view == cancelButton){
            if (null != listener)
                listener.onHelpAction(2, message);
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    public void setData(HelpMessage m) {
         message = m;
        // m must be non-null; the group ID is read from it before any check.
        String groupId = message.getGroupId();
        LessonGroup group = LessonOnlineManager.getInstance(getContext()).getLessonGroup(groupId);
        if (null != group){
            setVisibility(VISIBLE);
            // The string resource carries a format placeholder that is filled with the group's
            // name.
            String msg = String.format(getContext().getString(R.string.course_online_teacher_for_help), group.getGroupName());
            helpTextView.setText(msg);
        }else {
            // GONE removes the row from layout entirely, so an unknown group takes no space and
            // its buttons cannot be clicked.
            setVisibility(GONE);
        }
    }

    public void setListener(OnHelpActionListener listener) {
        this.listener = listener;
    }
}
