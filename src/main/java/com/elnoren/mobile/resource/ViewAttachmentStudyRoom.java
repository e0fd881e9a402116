/*
 * Attachment card that shows a user's collection for attachments of type 22 that carry study-room
 * data. Both constructors inflate the layout and bind its child views. bindAttachment hides the
 * card for any other attachment. Otherwise it sets the title and, when enabled, installs the click
 * and long-click handlers. A click opens the current user's own resource screen when the account's
 * uid or puid matches, and otherwise opens a collection list for that user. setupOrientation
 * applies themed background and text colors.
 */
package com.elnoren.mobile.resource;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttStudyRoom;
import com.elnoren.mobile.group.ViewAttachment;
import com.elnoren.mobile.group.ui.ContainerFragmentActivity;
import com.elnoren.study.account.AccountManager;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import app.main.mobile.theme.ActivityResumeRegistry;
import app.course.create.CollectionListFragment;
import app.util2.StringUtils3;

/**
 * 空间的收藏
 *
 */
public class ViewAttachmentStudyRoom extends ViewAttachment {

    public LayoutInflater inflater;
    public Context context;
    public TextView titleView;
    public ImageView imageView;
    public View container;

    public ViewAttachmentStudyRoom(Context context) {
        super(context);
        initLayout(context);
    }

    public ViewAttachmentStudyRoom(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context);
    }

    private void initLayout(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        // Inflated with no parent, so the layout params are supplied explicitly: full width and
        // wrap-content height.
        contentView = inflater.inflate(R.layout.view_attachment_study_room, null);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        addView(contentView, lp);
        bindViews(contentView);
    }

    private void bindViews(View contentView) {
        imageView = (ImageView) contentView.findViewById(R.id.ivImage);
        titleView = (TextView) contentView.findViewById(R.id.tvTitle);
        container = contentView.findViewById(R.id.rlcontainer);
    }

    /**
     * Exposes the bordered container so callers can style or measure it.
     */
    public View getRlcontainer() {
        return container;
    }

    @Override
    public void bindAttachment(final Attachment attachment, boolean enable) {
        // Hidden for a null attachment, any type other than 22, or missing study-room data. The
        // listeners are cleared so handlers from an earlier bind do not remain on a hidden card.
        if (attachment == null || attachment.getAttachmentType() != 22
                || attachment.getAtt_bookroom() == null) {
            contentView.setVisibility(View.GONE);
            contentView.setOnClickListener(null);
            contentView.setOnLongClickListener(null);
            return;
        }
        contentView.setVisibility(View.VISIBLE);
        final AttStudyRoom studyRoom = attachment.getAtt_bookroom();
        // The title is the study room's user name followed by a fixed suffix.
        titleView.setText(studyRoom.getUserName() + "的收藏");
        // When enable is false no listeners are set here, and any set by an earlier enabled bind
        // stay attached.
        if (enable) {
            contentView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);

                    // A match on either uid or puid counts as the current user's own collection.
                    if (StringUtils3.isEqual(AccountManager.getInstance().getCurrentAccount().getUid(), studyRoom.getUid())
                            || StringUtils3.isEqual(AccountManager.getInstance().getCurrentAccount().getPuid(), studyRoom.getpUid())) {

                        // The own collection opens ResourceActivity, with the back button flag
                        // nested in an "args" bundle.
                        Intent intent = new Intent(context, ResourceActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("isShowBackBtn", true);
                        intent.putExtra("args", bundle);
                        getContext().startActivity(intent);

                    } else {
                        // Another user's collection opens a generic container activity. It is
                        // given the fragment class name and a "data" bundle holding the user's
                        // name, puid and uid.
                        Intent intent = new Intent(context, ContainerFragmentActivity.class);
                        intent.putExtra("class", CollectionListFragment.class.getName());
                        Bundle bundle = new Bundle();
                        bundle.putString("name", studyRoom.getUserName());
                        bundle.putString("puid", studyRoom.getpUid());
                        bundle.putString("uid", studyRoom.getUid());
                        intent.putExtra("data", bundle);
                        getContext().startActivity(intent);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            contentView.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    NBSActionInstrumentation.onLongClickEventEnter(v, this);
                    if (longClickListener != null) {
                        longClickListener.onContentLongClick();
                    }
                    NBSActionInstrumentation.onLongClickEventExit();
                    // The long press is always consumed, even when no longClickListener is set, so
                    // no click fires after it.
                    return true;
                }
            });
        }
    }

    public void setupOrientation() {
        // Resources are looked up through ActivityResumeRegistry, so the current theme decides the
        // drawable and color.
        container.setBackgroundResource(ActivityResumeRegistry.getDrawableRes(context, R.drawable.bg_circle_border_ff0099ff));
        titleView.setTextColor(ActivityResumeRegistry.getColor(context, R.color.textcolor_black));
    }
}
