package com.elnoren.mobile.attachment.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.R;
import com.elnoren.mobile.attachment.model.AttChatCourse;
import com.elnoren.mobile.attachment.model.AttMission;

import app.attachment.AttachmentManagerHolder;
import attachment.manager.ChatCourseHandle;
import attachment.manager.LiveListener;
import attachment.manager.LiveManager;

/**
 * Card of a live (chat course of type 4, or a mission of type 17): logo, title and the live's
 * state, which follows the live manager while the view is attached.
 */
public class AttachmentViewLive extends AttachmentCardView {

    /**
     * Live status codes: 0 not started, 1 living, 4 ended, -1 unknown.
     */
    public static final int LIVE_NOT_STARTED = 0;
    public static final int LIVE_LIVING = 1;
    public static final int LIVE_FINISHED = 4;

    public int liveStatusCode = -1;
    public AttChatCourse chatCourse;

    public LiveListener liveListener = new LiveListener() {
        @Override
        public void onLiveStatusChanged(final ChatCourseHandle handle) {
            post(new Runnable() {
                @Override
                public void run() {
                    showLiveStatus(handle);
                }
            });
        }
    };

    public AttachmentViewLive(@NonNull Context context) {
        this(context, null);
    }

    public AttachmentViewLive(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AttachmentViewLive(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected boolean bindCard(Attachment attachment) {
        stopTracking();
        chatCourse = attachment.getAtt_chat_course();
        if (chatCourse != null) {
            setIcon(chatCourse.getLogo(), R.drawable.lib_attachment_icon_live);
            setTitle(chatCourse.getTitle());
            setContent(chatCourse.getSubTitle());
            LiveManager liveManager = AttachmentManagerHolder.getPlayer();
            if (liveManager != null) {
                ChatCourseHandle handle = liveManager.getLiveStatus(chatCourse);
                showLiveStatus(handle != null ? handle : liveManager.getDefaultLiveStatus());
            } else {
                showLiveStatus(null);
            }
            if (isAttachedToWindow()) {
                startTracking();
            }
            return true;
        }
        // A mission announcing a live has no live parameters, so its state is not known.
        AttMission mission = attachment.getAtt_mission();
        if (mission == null) {
            return false;
        }
        setIcon(mission.getAlogo(), R.drawable.lib_attachment_icon_live);
        setTitle(mission.getTitle());
        setContent(mission.getContent());
        showLiveStatus(null);
        return true;
    }

    /**
     * Shows the state of the live; a null handle counts as unknown.
     */
    public void showLiveStatus(ChatCourseHandle handle) {
        liveStatusCode = handle != null ? handle.getLiveStatusCode() : -1;
        if (liveStatusCode == LIVE_NOT_STARTED) {
            setTagText(getContext().getString(R.string.lib_attachment_live_not_started));
        } else if (liveStatusCode == LIVE_LIVING) {
            setTagText(getContext().getString(R.string.lib_attachment_live_living));
        } else if (liveStatusCode == LIVE_FINISHED) {
            setTagText(getContext().getString(R.string.lib_attachment_live_finished));
        } else {
            setTagText(null);
        }
    }

    /**
     * Whether the live has ended; lives that have not may not be forwarded or saved.
     */
    public boolean isLiveFinished() {
        return liveStatusCode == LIVE_FINISHED;
    }

    public int getLiveStatusCode() {
        return liveStatusCode;
    }

    private void startTracking() {
        LiveManager liveManager = AttachmentManagerHolder.getPlayer();
        if (liveManager != null && chatCourse != null) {
            liveManager.addLiveListener(chatCourse, liveListener);
        }
    }

    private void stopTracking() {
        LiveManager liveManager = AttachmentManagerHolder.getPlayer();
        if (liveManager != null) {
            liveManager.removeLiveListener(liveListener);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startTracking();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopTracking();
        super.onDetachedFromWindow();
    }
}
