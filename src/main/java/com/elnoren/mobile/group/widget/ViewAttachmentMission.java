/*
 * Renders one type-30 attachment as a card with a header image, a title and, for atype 34, a text
 * body, and wires tap and long-press handling. Either constructor inflates the layout, looks up
 * the child views and adds the layout to this view, so the view fields are set before
 * bindAttachment runs. bindAttachment reads the AttMission held by the attachment, fills the
 * views, and picks the icon and line limits from the mission's atype. The click handlers reach the
 * stored context and the inherited long-click listener through the static accessors.
 */
package com.elnoren.mobile.group.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttMission;
import com.elnoren.mobile.group.ViewAttachment;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import app.attachment.AttachmentOpener;
import app.util2.CommonUtils2;
import app.util2.StringUtils3;

/**
 *绑任务附件样式
 */
public class ViewAttachmentMission extends ViewAttachment {

    public TextView titleView;
    public ImageView headerView;
    /**
     * Body text; every bind hides it first, and only atype 34 with non-empty content shows it
     * again.
     */
    public TextView contentView5;
    public RelativeLayout container;
    /**
     * Context from the constructor; used to load the header image and handed to AttachmentOpener
     * on tap.
     */
    public Context mContext;

    public ViewAttachmentMission(Context context) {
        super(context);
        initLayout(context);
    }

    public ViewAttachmentMission(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context);
    }

    private void initLayout(Context context) {
        mContext = context;
        // Inflated with a null root, so the layout root's own layout params are dropped and the
        // params built on the next line give match-parent width and wrap-content height. The
        // result is stored in the inherited contentView, which also gets the long-press listener.
        contentView = LayoutInflater.from(context).inflate(R.layout.view_attachment_mission, null);
        LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Views are looked up before the layout is attached; bindAttachment relies on these fields
        // being set.
        bindViews(contentView);
        this.addView(contentView, lp);
    }

    private void bindViews(View v) {
        titleView = (TextView) v.findViewById(R.id.tvMissionTitle);
        headerView = (ImageView) v.findViewById(R.id.ivMissionHeader);
        container = (RelativeLayout) v.findViewById(R.id.rlContainer);
        contentView5 = (TextView) v.findViewById(R.id.tvMissionContent);
    }

    @Override
    public void bindAttachment(final Attachment attachment, boolean showBg) {
        if (attachment != null) {
            // 30: mission attachment
            if (attachment.getAtt_mission() != null && attachment.getAttachmentType() == 30) {
                final AttMission attMission = attachment.getAtt_mission();
                String name = attMission.getTitle();
                String blog = attMission.getContent();
                // Hidden up front so that every atype except 34 shows only the icon and title.
                contentView5.setVisibility(View.GONE);
                if (!StringUtils3.isEmpty(name)) {
                    titleView.setText(name);
                    // One line by default; the atype 34 block below may raise it to two when no
                    // body is shown.
                    titleView.setMaxLines(1);
                    titleView.setVisibility(View.VISIBLE);
                } else {
                    titleView.setVisibility(View.GONE);
                }

                String imgUrl = attMission.getAlogo();
                headerView.setVisibility(View.VISIBLE);
                //当为通知类型时加载通知logo
                if (attMission.getAtype() == 34) {
                    headerView.setImageResource(R.drawable.icon_att_notice);
                } else {
                    if (StringUtils3.isEmpty(imgUrl)) {
                        headerView.setImageResource(R.drawable.icon_att_default_pic);
                    } else {
                        // The default picture is passed to the loader as its fallback image.
                        CommonUtils2.loadImage(mContext,imgUrl,headerView,R.drawable.icon_att_default_pic);
                    }
                }
                // Listeners are attached only when showBg is true: a tap on the container opens
                // the attachment, and a long press on the whole content view goes to the inherited
                // long-click listener.
                if (showBg) {
                    container.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSActionInstrumentation.onClickEventEnter(v, this);
                            AttachmentOpener.openAttachment(getMissionContext(ViewAttachmentMission.this), attachment);
                            NBSActionInstrumentation.onClickEventExit();
                        }
                    });
                    contentView.setOnLongClickListener(new OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            NBSActionInstrumentation.onLongClickEventEnter(v, this);
                            // The listener is checked for null before use; returning true consumes
                            // the long press even when no listener is set.
                            if (getAttachmentCallback(ViewAttachmentMission.this) != null) {
                                getLongClickCallback(ViewAttachmentMission.this).onContentLongClick();
                            }
                            NBSActionInstrumentation.onLongClickEventExit();
                            return true;
                        }
                    });

                }

                if (attMission.getAtype() == 34) {
                    if (StringUtils3.isEmpty(blog)) {
                        contentView5.setVisibility(View.GONE);
                    } else {
                        contentView5.setVisibility(View.VISIBLE);
                        contentView5.setText(blog);
                    }
                    // Example: title and body both present gives one line each; body only gives a
                    // two-line body at 14sp in #333333; title only gives a two-line title. If both
                    // are hidden, nothing changes here.
                    if(titleView.getVisibility() == View.VISIBLE && contentView5.getVisibility() == View.VISIBLE){
                        titleView.setMaxLines(1);
                        contentView5.setMaxLines(1);
                    }else if(titleView.getVisibility() == View.GONE && contentView5.getVisibility() == View.VISIBLE){
                        contentView5.setTextSize(14);
                        contentView5.setTextColor(Color.parseColor("#333333"));
                        contentView5.setMaxLines(2);
                    }
                    else if(contentView5.getVisibility() == View.GONE && titleView.getVisibility() == View.VISIBLE){
                        titleView.setMaxLines(2);
                    }
                }
            } else {
                // An attachment that is not type 30, or that has no mission, only loses its tap
                // listener; the views keep what an earlier bind put in them.
                container.setOnClickListener(null);
            }
        } else {
            container.setOnClickListener(null);
        }
    }

    /**
     * Static accessors used by the anonymous handlers; both long-click accessors return the same
     * inherited listener.
     */
    public static Context getMissionContext(ViewAttachmentMission vm) {
        return vm.mContext;
    }

    public static OnContentLongClickListener getLongClickCallback(ViewAttachmentMission vm) {
        return vm.longClickListener;
    }

    public static OnContentLongClickListener getAttachmentCallback(ViewAttachmentMission vm) {
        return vm.longClickListener;
    }

    /**
     * Returns the container that receives the tap listener.
     */
    public View getRlcontainer() {
        return container;
    }
}
