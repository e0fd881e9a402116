/*
 * Builds the footer of a course group's detail screen from an inflated layout, with a quit or
 * dissolve row, a more-members entry and an end-of-list marker, all hidden at first. bindGroup
 * decides from the course info whether the user is the teacher. It then labels the button and
 * wires its click, which hands the group and that teacher flag to the listener. The listener field
 * is read only at click time, so it can be set before or after bindGroup.
 */
package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.hyphenate.chat.EMGroup;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import app.cache.store.Logger2;

public class CourseDetailFooter extends RelativeLayout {

    public Context context;// 上下文
    public View contentView;// 视图
    public Button quitGroupButton;// 退出群聊退出条
    public ViewGroup quitGroupLayout;// 退出群聊相关布局
    public View memberMoreView;// 查看更多成员
    public View loadFooterView;// 加载更多
    public TextView loadingTextView;//加载更多文本
    public CourseDetailFooterListener listener;// 回调
    public ContactPersonInfo contact;// 个人信息
    public EMGroup group;// 群
    public String uid;// 用户id

    public CourseDetailFooter(Context context) {
        super(context);
        init(context);
    }

    public CourseDetailFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CourseDetailFooter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * 设置群课程详情底部回调监听器
     */
    public void setCourseDetailFooterListener(CourseDetailFooterListener listener) {
        this.listener = listener;
    }

    /**
     * 初始化相关视图
     *
     * @param context
     */
    private void init(Context context) {
        this.context = context;
        // The layout is inflated with a null parent and then added with MATCH_PARENT width and
        // WRAP_CONTENT height, so these params apply instead of any root params in the XML.
        contentView = LayoutInflater.from(context).inflate(R.layout.view_course_detail_footer, null);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(contentView, params);
        bindViews(contentView);
        // A current account must exist when the footer is built. The uid is read once here and
        // never refreshed.
        this.uid = AccountManager.getInstance().getCurrentAccount().getUid();
    }

    /**
     * View初始化
     */
    private void bindViews(View v) {
        quitGroupLayout = (ViewGroup) v.findViewById(R.id.rlQuitGroup);
        quitGroupButton = (Button) v.findViewById(R.id.btnQuitGroup);
        quitGroupLayout.setVisibility(View.GONE);
        memberMoreView = v.findViewById(R.id.v_member_more);
        loadFooterView = v.findViewById(R.id.vLoadFooter);
        loadingTextView = (TextView) loadFooterView.findViewById(R.id.tv_loading);
        // Hiding the spinner and showing the list-end text makes the load footer a fixed
        // end-of-list marker whenever it is later made visible.
        loadFooterView.findViewById(R.id.head_progressBar).setVisibility(View.GONE);
        loadingTextView.setText(v.getContext().getString(R.string.list_end));
        loadFooterView.setVisibility(View.GONE);
    }

    /**
     * 绑定群信息
     */
    public void bindGroup(final EMGroup group, ChatCourseInfo chatCourseInfo) {
        if (group == null) {
            return;
        }
        this.group = group;
        // "Owner" means teacher of the course, taken from chatCourseInfo and not from the group,
        // so chatCourseInfo must be non-null whenever group is.
        final boolean isOwner = chatCourseInfo.isTeacher();
        Logger2.getLogger().getPrinter().print("isGroupOwner = " + isOwner);
        // The row is hidden first and shown only in the non-teacher branch, so a teacher gets the
        // dissolve label set while the row stays hidden.
        quitGroupLayout.setVisibility(View.GONE);
        if (isOwner) {
            quitGroupButton.setText("解散班级");
        } else {
            quitGroupButton.setText("退出课程");
            quitGroupLayout.setVisibility(View.VISIBLE);
        }
        // group and isOwner are captured per call, so each bindGroup replaces the previous
        // handler.
        quitGroupButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The enter and exit calls bracket the click for the monitoring agent and must
                // stay paired.
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // 解散班级/退出课程
                if (listener != null) {
                    listener.onGroupActionClick(group, isOwner);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * 课程群聊回调监听器
     */
    public interface CourseDetailFooterListener {
        /**
         * 解散班级/退出课程
         */
        public void onGroupActionClick(EMGroup group, boolean isOwner);
    }
}
