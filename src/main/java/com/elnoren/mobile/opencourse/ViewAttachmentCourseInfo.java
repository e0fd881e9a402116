/*
 * Shows a course-info attachment as a card: an image, the course name and an owner name, and on
 * tap opens the course's link in the web viewer. Both constructors save the context and call
 * initView, which inflates the layout once and caches its child views. bindAttachment then only
 * changes text, images and visibility on those cached views, so initView must run before any bind.
 * When asked, bindAttachment also adds a tap handler that starts WebAppViewerActivity with a
 * WebViewerParams extra, and a long-press handler that forwards to the inherited
 * longClickListener.
 */
package com.elnoren.mobile.opencourse;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.Att_CourseInfo;
import com.elnoren.mobile.group.ViewAttachment;
import com.elnoren.mobile.group.ui.GroupAvatar;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import app.main.mobile.theme.ActivityResumeRegistry;

public class ViewAttachmentCourseInfo extends ViewAttachment {
    public GroupAvatar avatar;//公开头像
    public TextView titleView;
    public TextView tagView;
    public TextView classNameView;//公开班级名称
    /**
     * Used to inflate the layout, to build the tap Intent and to resolve theme resources in
     * setupOrientation.
     */
    public Context context;
    /**
     * Cached by initView and recoloured by setupOrientation.
     */
    public View rlContainer;//展示课程信息的视图

    public ViewAttachmentCourseInfo(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public View getRlcontainer() {
        return rlContainer;
    }

    @Override
    public void bindAttachment(Attachment attachment, boolean addListener) {
        // Rejects a null attachment, a missing lesson, or any type other than 21. The card is
        // hidden and both handlers are cleared, so a view bound earlier to a clickable attachment
        // does not keep its old handlers.
        if(attachment == null || ((attachment != null && attachment.getAtt_lesson() == null)
                || (attachment != null && attachment.getAttachmentType() != 21))){
            contentView.setVisibility(GONE);
            contentView.setOnClickListener(null);
            contentView.setOnLongClickListener(null);
            return;
        }
        contentView.setVisibility(VISIBLE);
        Att_CourseInfo course = attachment.getAtt_lesson();
        if(course == null){
            return;
        }
        // Held in final locals so the click handler below uses the values from this bind.
        final String name = course.getName();//课程名称
        final String picurl = course.getImageurl();//图标地址
        final String uname = course.getUname();
        final String surl = course.getSurl();//点击之后链接地址
        // A null image URL falls back to a placeholder drawable; this branch leaves the avatar's
        // visibility as it was.
        if(picurl == null){
            avatar.setImageResource(R.drawable.ic_group_head_item);
        }else{
            avatar.setImage(picurl);
            avatar.setVisibility(VISIBLE);
        }
        // A null name hides its view instead of showing an empty line; uname is handled the same
        // way below.
        if(name == null){
            classNameView.setVisibility(GONE);
        }else{
            classNameView.setText(name);
            classNameView.setVisibility(VISIBLE);
        }
        if (uname == null) {
            titleView.setVisibility(GONE);
        } else {
            titleView.setText(uname);
            titleView.setVisibility(VISIBLE);
        }
        // When addListener is false, no handlers are set, and handlers from an earlier bind are
        // left in place.
        if (addListener) {
            contentView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(final View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    // With no link the tap does nothing, but the exit call still runs so each
                    // enter is paired with an exit.
                    if (surl == null) {
                        NBSActionInstrumentation.onClickEventExit();
                        return;
                    }
                    WebViewerParams params = new WebViewerParams();
                    params.setTitle("加入课程");
                    params.setUrl(surl);
                    params.setUseClientTool(1);
                    // The Intent is built with the stored context but started from the clicked
                    // view's context.
                    Intent intent = new Intent(context, WebAppViewerActivity.class);
                    intent.putExtra("webViewerParams", params);
                    v.getContext().startActivity(intent);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            contentView.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    NBSActionInstrumentation.onLongClickEventEnter(view, this);
                    if (longClickListener != null) {
                        longClickListener.onContentLongClick();
                    }
                    NBSActionInstrumentation.onLongClickEventExit();
                    // Returning true consumes the long press, so no click is delivered after it.
                    return true;
                }
            });
        }
    }

    public void initView() {
        // Inflated with a null root, so the layout's own root params are dropped; the full-width,
        // wrap-height params are applied on addView instead.
        contentView = LayoutInflater.from(context).inflate(R.layout.view_attachment_courseinfo, null);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        addView(contentView, lp);
        avatar = (GroupAvatar) contentView.findViewById(R.id.ivImage);
        titleView = (TextView) contentView.findViewById(R.id.tvTitle);
        tagView = (TextView) contentView.findViewById(R.id.tvTag);
        classNameView = (TextView) contentView.findViewById(R.id.tvClassName);
        rlContainer = contentView.findViewById(R.id.rlcontainer);
    }

    public ViewAttachmentCourseInfo(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public void setupOrientation(){
        // Reads rlContainer and the text views, so it must only be called after initView. Each
        // resource is resolved through ActivityResumeRegistry against the stored context.
        rlContainer.setBackgroundResource(ActivityResumeRegistry.getDrawableRes(context, R.drawable.bg_circle_border_ff0099ff));
        classNameView.setTextColor(ActivityResumeRegistry.getColor(context, R.color.textcolor_black));
        titleView.setTextColor(ActivityResumeRegistry.getColor(context, R.color.CommentTextColor2));
    }
}
