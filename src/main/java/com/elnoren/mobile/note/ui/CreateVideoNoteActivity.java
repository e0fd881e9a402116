/*
 * Hosts a video player above a note editor so notes and screenshots can be taken while a video
 * plays. The video fragment reports playback progress to the listener, which forwards whole-second
 * ticks and the video attachment to the note fragment. The lower panel switches between the note
 * editor and a danmaku panel by fragment tag, adding each fragment on first use and then hiding or
 * showing the existing ones. Callbacks passed to both fragments read position, play state and
 * screenshots from the video fragment and can seek it.
 */
package com.elnoren.mobile.note.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.live.DanmakuModel;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.base.player.media.callback.BitmapCallback;
import app.base.lifecycle.BaseActivity;
import app.attachment.player.AttachmentVideoFragment;
import app.core.base.util.DisplayUtils;
import app.live.room.NoopDanmakuController;
import app.main.feature.video.danmaku.DanmakuFragment;
import app.util2.StringUtils3;
import app.util2.ToastUtils2;
import note.detail.CreateNoteEditorFragment;
import note.detail.CreateVideoNoteFragment;

/**
 * 视频笔记编辑界面
 * <p>
 * 视频笔记在视频播放过程中进行截图，可与截图作为笔记内容
 */
@NBSInstrumented
public class CreateVideoNoteActivity extends BaseActivity implements CreateNoteEditorFragment.EditorFinishListener {

    /**
     * Fragment tag for the note editor, also kept in mCurrentTag to track which panel is showing.
     */
    public static String noteTag = "tag_note";
    public static final String messageTag = "tag_message";

    public CreateVideoNoteFragment mCreateVideoNoteFragment;
    /**
     * Starts on the note tag because initViews shows the note fragment first.
     */
    public String mCurrentTag = noteTag;
    public DanmakuFragment mDanmakuFragment;

    public ImageView mSwitchInteractionBtn;
    public Attachment mVideoAttachment;
    public NBSTraceUnit traceUnit;

    /**
     * Holds whole seconds, not milliseconds; the -1 start means the first progress callback, even
     * at position 0, always passes the check below.
     */
    public long lastUpdateTime = -1;//最近更新的时间
    /**
     * Attached to the video fragment in initVideoFragment and shared with the note fragment
     * through the calls below.
     */
    public AttachmentVideoFragment.PlaybackListener listener = new AttachmentVideoFragment.PlaybackListener() {

        @Override
        public void onProgress(long currentPosition, long totalDuration) {

            // 以1秒为单位刷新进度
            if (lastUpdateTime == currentPosition / 1000) {
                return;
            } else {
                lastUpdateTime = currentPosition / 1000;
            }
            if (mVideoAttachment != null && mCreateVideoNoteFragment != null) {
                // Reports only once the attachment is known, so ticks before the video is ready or
                // a matching attachment arrives are dropped.
                mCreateVideoNoteFragment.onTickRemoved(mVideoAttachment.getCid(), lastUpdateTime);
            }
        }

        @Override
        public void onVideoReady() {
            // Builds the attachment only when onCreate did not take one from the intent, and
            // builds it at most once.
            if (mVideoFragment != null && mVideoAttachment == null) {
                mVideoAttachment = mVideoFragment.buildNoteVideoAttachment();
                if (mCreateVideoNoteFragment != null) {
                    mCreateVideoNoteFragment.setVideoAttachment(mVideoAttachment);
                }
            }
        }
    };
    public AttachmentVideoFragment mVideoFragment;

    private void initVideoFragment() {
        mVideoFragment = new AttachmentVideoFragment();
        // Receives the same intent extras the note fragment later gets, and the progress listener
        // is set before the fragment is added.
        mVideoFragment.setArguments(getIntent().getExtras());
        mVideoFragment.setProgressListener(listener);
        getSupportFragmentManager().beginTransaction().add(R.id.fl_video, mVideoFragment).commitAllowingStateLoss();
    }

    private void switchMode() {
        // Toggles between the two panels; mCurrentTag is updated after the swap so the next click
        // goes the other way.
        if (StringUtils3.isEqual(mCurrentTag, noteTag)) {
            showMessageFragment();
            mSwitchInteractionBtn.setImageResource(R.drawable.ic_video_note);
            mCurrentTag = messageTag;
        } else {
            showNoteFragment();
            mSwitchInteractionBtn.setImageResource(R.drawable.ic_video_chat);
            mCurrentTag = noteTag;
        }
    }

    private void initViews() {
        int screenWidth = DisplayUtils.getScreenWidth(getApplicationContext());
        // Gives a 16:9 player, but the width is truncated before multiplying: 1080 / 16 = 67.5,
        // cast to 67, times 9 = 603 rather than 607.
        int height = (int) (screenWidth / 16f) * 9;
        FrameLayout flVideo = (FrameLayout) findViewById(R.id.fl_video);
        ViewGroup.LayoutParams layoutParams = flVideo.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = height;
        flVideo.setLayoutParams(layoutParams);

        mSwitchInteractionBtn = (ImageView) findViewById(R.id.iv_interact);
        mSwitchInteractionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                switchMode();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // The video fragment must exist before the note fragment is shown, since the recorder
        // callbacks and onVideoReady read mVideoFragment.
        initVideoFragment();
        showNoteFragment();
    }

    private void showMessageFragment() {
        Fragment fragmentByTag = getSupportFragmentManager().findFragmentByTag(messageTag);
        // A null lookup means the danmaku panel was never added, so it is built with its
        // controller; later calls only toggle visibility.
        if (fragmentByTag == null) {
            mDanmakuFragment = new DanmakuFragment();
            mDanmakuFragment.setDanmakuController(new NoopDanmakuController() {
                @Override
                public long getCurrentPosition() {
                    if (mVideoFragment != null) {
                        return mVideoFragment.getCurrentPosition();
                    }
                    // Reports position 0 when no player exists.
                    return 0;
                }

                @Override
                public void onDanmaku(DanmakuModel danmaku) {
                    if (mVideoFragment != null) {
                        if (danmaku != null) {
                            // Tapping a danmaku seeks the player to that danmaku's time.
                            mVideoFragment.seekTo(danmaku.getTime());
                        }
                    }
                }
            });
            // The note fragment is hidden only if it is attached, so adding the danmaku panel
            // works either way.
            if (mCreateVideoNoteFragment != null && mCreateVideoNoteFragment.isAdded()) {
                getSupportFragmentManager().beginTransaction().hide(mCreateVideoNoteFragment).add(R.id.fl_write_note, mDanmakuFragment, messageTag).commitAllowingStateLoss();
            } else {
                getSupportFragmentManager().beginTransaction().add(R.id.fl_write_note, mDanmakuFragment, messageTag).commitAllowingStateLoss();
            }
        } else {
            // This path runs only after the danmaku panel was added, which also means the note
            // fragment exists by then.
            getSupportFragmentManager().beginTransaction().hide(mCreateVideoNoteFragment).show(fragmentByTag).commitAllowingStateLoss();
        }
    }

    private void showNoteFragment() {
        Fragment fragmentByTag = getSupportFragmentManager().findFragmentByTag(noteTag);
        if (fragmentByTag == null) {
            mCreateVideoNoteFragment = new CreateVideoNoteFragment();
            Bundle extras = getIntent().getExtras();
            if (extras==null){
                extras=new Bundle();
            }
            // The note fragment is told not to record; this flag travels with the intent extras it
            // gets.
            extras.putBoolean("canRecord",false);
            mCreateVideoNoteFragment.setArguments(extras);
            mCreateVideoNoteFragment.setEditorFinishListener(this);
            mCreateVideoNoteFragment.setRecorder(new NoopDanmakuController() {
                @Override
                public long getCurrentPosition() {
                    if (mVideoFragment != null) {
                        return mVideoFragment.getCurrentPosition();
                    }
                    return 0;
                }

                @Override
                public Attachment getAttachment() {
                    if (mVideoFragment != null) {
                        return mVideoFragment.buildNoteVideoAttachment();
                    }
                    return null;
                }

                @Override
                public boolean isPlaying() {
                    if (mVideoFragment != null) {
                        return mVideoFragment.isPlaying();
                    }
                    return false;
                }

                @Override
                public void onStatus(int status, String chatContent) {
                    if (mVideoFragment != null) {
                        // Treats the status value as seconds: status 5 seeks to 5000 ms.
                        mVideoFragment.seekTo(status * 1000);
                    }
                }

                @Override
                public void release() {
                    if (mVideoFragment != null) {
                        // Each screenshot the player delivers is passed on as a capture to the
                        // note fragment.
                        mVideoFragment.setScreenshotListener(new BitmapCallback() {
                            @Override
                            public void onBitmap(Bitmap bitmap) {
                                mCreateVideoNoteFragment.addCapture(bitmap);
                            }
                        });
                    }
                }
            });

            // An attachment already known from the intent is given at once; otherwise onVideoReady
            // supplies it later.
            if (mVideoAttachment != null) {
                mCreateVideoNoteFragment.setVideoAttachment(mVideoAttachment);
            }
            getSupportFragmentManager().beginTransaction().add(R.id.fl_write_note, mCreateVideoNoteFragment, noteTag).commitAllowingStateLoss();
        } else {
            // Reached only after switching away to the danmaku panel, so that fragment is present
            // to hide.
            getSupportFragmentManager().beginTransaction().hide(mDanmakuFragment).show(fragmentByTag).commitAllowingStateLoss();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(CreateVideoNoteActivity.class.getName());
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_write_video_note);
        // Only an attachment with type code 51 is kept; any other, or none, leaves
        // mVideoAttachment null until the player is ready.
        Attachment videoAttachment = (Attachment) getIntent().getParcelableExtra("videoAttachment");
        if (videoAttachment != null && videoAttachment.getAttachmentType() == 51) {
            mVideoAttachment = videoAttachment;
        }
        // Must follow setContentView, because initViews looks up the layout's views.
        initViews();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onNoteSaved() {
        ToastUtils2.showShort(this, "保存成功");
        if (mCreateVideoNoteFragment != null) {
            // After a save the editor is reset to a fresh note and this activity is registered
            // again as its finish listener.
            mCreateVideoNoteFragment.createNewNote();
            mCreateVideoNoteFragment.setEditorFinishListener(this);
        }
    }

    @Override
    public void onBackPressed() {
        // Back is handed wholly to the note fragment; super is not called, so closing the screen
        // depends on that fragment.
        if (mCreateVideoNoteFragment != null) {
            mCreateVideoNoteFragment.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        // Tracing markers wrap the superclass call so that the resume step is timed.
        NBSAppInstrumentation.activityResumeBeginIns(CreateVideoNoteActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(CreateVideoNoteActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onStart() {
        // Reports the start to the monitoring library before the superclass runs.
        NBSApplicationStateMonitor.getInstance().activityStarted(CreateVideoNoteActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        // Reports the stop to the monitoring library, mirroring the start report in onStart.
        NBSApplicationStateMonitor.getInstance().activityStopped(CreateVideoNoteActivity.class.getName());
        super.onStop();
    }
}
