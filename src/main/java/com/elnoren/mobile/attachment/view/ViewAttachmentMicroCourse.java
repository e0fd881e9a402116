/*
 * Shows a micro-course attachment: a cover image, a title, a visible tag and, in status 1, a
 * remove button. It has only one- and two-argument constructors. Both inflate the layout detached,
 * add it as a child with explicit layout params, and cache the child views in bindViews. bindData
 * reads the course from the attachment and fills the views only when a course is present.
 */
package com.elnoren.mobile.attachment.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.attachment.R;
import com.elnoren.mobile.attachment.model.MicroCourse;

import app.media.image.ImageLoader2;
import app.base2.util.StringUtils2;

public class ViewAttachmentMicroCourse extends AttachmentView {

    public Context context;
    public RelativeLayout containerLayout;

    public LayoutInflater inflater;
    public View itemView;
    public ImageView coverView;
    public TextView titleView;

    public TextView timeView;
    public TextView tagView;

    public ImageView removeView;
    public ViewGroup container;

    public View getRlcontainer(){
        return containerLayout;
    }

    public ViewAttachmentMicroCourse(Context context) {
        super(context);
        initView(context);
    }

    public ViewAttachmentMicroCourse(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        // Inflating with a null root ignores the layout root's XML layout params. The next lines
        // therefore attach it with an explicit match-parent width and wrap-content height.
        itemView = inflater.inflate(R.layout.lib_attachment_view_microcourse, null);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(itemView, layoutParams);
        bindViews(itemView);
    }

    private void bindViews(View itemView) {
        containerLayout=itemView.findViewById(R.id.rlcontainer);
        coverView = itemView.findViewById(R.id.iv_linker_image);
        titleView = itemView.findViewById(R.id.tv_linkers_contexts);
        // removeView is searched from this view rather than from itemView. It is still found
        // because itemView was added as a child just before bindViews ran.
        removeView = (ImageView) findViewById(R.id.iv_remove);
        timeView = itemView.findViewById(R.id.tv_Time);
        tagView = itemView.findViewById(R.id.tvTag);
        container = itemView.findViewById(R.id.llContainer);
    }

    @Override
    public void bindData() {
        // attachment must be set before this call, since it is read without a null check. When it
        // holds no course, the views keep their previous state.
        MicroCourse microCourse = attachment.getAtt_micro_course();
        if (microCourse != null) {
            // A blank cover shows the bundled drawable directly. Otherwise the cover URL is loaded
            // with that drawable as the placeholder argument.
            if (!StringUtils2.isBlank(microCourse.getCover())) {
                ImageLoader2.load(context,microCourse.getCover(), coverView, R.drawable.lib_attachment_icon_att_weburl2);
            } else {
                coverView.setImageResource(R.drawable.lib_attachment_icon_att_weburl2);
            }
            titleView.setText(microCourse.getTitle());
            // Whenever a course is bound, the time view is hidden and the tag is shown.
            timeView.setVisibility(GONE);
            tagView.setVisibility(VISIBLE);

            setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (operationCallback != null) {
                        operationCallback.onOperation(attachment);
                    }
                }
            });

            // Status 1 shows the remove button wired to notifyListeners(). Other statuses hide it
            // and clear its listener. adjustMargin runs only after this visibility is set.
            if (status == 1) {
                removeView.setVisibility(VISIBLE);
                removeView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        notifyListeners();
                    }
                });
            } else {
                removeView.setVisibility(GONE);
                removeView.setOnClickListener(null);
            }
            adjustMargin(removeView, container);

        }
    }

    @Override
    public View getAttTitleView() {
        return titleView;
    }

}
