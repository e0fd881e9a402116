/*
 * Shows a microphone icon whose image follows one user's status and speaking volume. setUserId
 * looks up that user's UserStatusData in UserStatusManager and observes its LiveData, and each
 * change passes through updateVolumeFromStatus into setVolume. setVolume picks an image set by
 * source: 1 uses micIconsStyle1, 2 uses micIconsStyle3 and any other value uses micIconsStyle2,
 * with a separate drawable for negative volume. setFrom only stores source, so the new set appears
 * from the next setVolume call.
 */
package com.elnoren.mobile.conferencesw.view;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.elnoren.mobile.R;
import com.elnoren.mobile.conferencesw.UserStatusData;

import app.course.agora.CourseOnlineConfig;
import app.course.agora.UserStatusManager;

import io.agora.rtc.IRtcEngineEventHandler;

public class MicStatusView extends AppCompatImageView {
    /**
     * Eight volume frames; index 0 is shown for volume 0, and positive volumes map to indexes 1 to
     * 7.
     */
    public static final int micIconsStyle2[] = {
            R.mipmap.ic_online_course_mic_2_1,
            R.mipmap.ic_online_course_mic_2_2,
            R.mipmap.ic_online_course_mic_2_3,
            R.mipmap.ic_online_course_mic_2_4,
            R.mipmap.ic_online_course_mic_2_5,
            R.mipmap.ic_online_course_mic_2_6,
            R.mipmap.ic_online_course_mic_2_7,
            R.mipmap.ic_online_course_mic_2_8,
    };

    public static final int micIconsStyle1[] = {
            R.mipmap.ic_online_course_mic_1_1,
            R.mipmap.ic_online_course_mic_1_2,
            R.mipmap.ic_online_course_mic_1_3,
            R.mipmap.ic_online_course_mic_1_4,
            R.mipmap.ic_online_course_mic_1_5,
            R.mipmap.ic_online_course_mic_1_6,
            R.mipmap.ic_online_course_mic_1_7,
            R.mipmap.ic_online_course_mic_1_8,
    };

    /**
     * Only seven frames, so positive volumes map to indexes 1 to 6 here.
     */
    public static final int micIconsStyle3[] = {
            R.mipmap.ic_online_course_mic_3_1,
            R.mipmap.ic_online_course_mic_3_2,
            R.mipmap.ic_online_course_mic_3_3,
            R.mipmap.ic_online_course_mic_3_4,
            R.mipmap.ic_online_course_mic_3_5,
            R.mipmap.ic_online_course_mic_3_6,
            R.mipmap.ic_online_course_mic_3_7,
    };

    public int userId;
    public UserStatusData userStatus;
    public int source;
    public boolean normalStatus;
    public Observer<UserStatusData> statusObserver;

    public MicStatusView(Context context) {
        this(context, null);
    }

    public MicStatusView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Starts in the negative-volume state; source is still 0 at this point, so the default
        // branch shows ic_online_course_no_mic_2.
        setVolume(-1);
        statusObserver = new Observer<UserStatusData>() {
            @Override
            public void onChanged(@Nullable UserStatusData liveDataStatus) {
                updateVolumeFromStatus(liveDataStatus);
            }
        };
    }

    /**
     * Status 2 forces the negative-volume icon; otherwise missing volume info shows frame 0, and
     * present info passes its volume on.
     */
    public void updateVolumeFromStatus(UserStatusData liveDataStatus) {
        if (liveDataStatus == null) {
            return;
        }
        if (liveDataStatus.containStatus(2)) {
            setVolume(-1);
        } else {
            IRtcEngineEventHandler.AudioVolumeInfo audioVolumeInfo = liveDataStatus.getAudioVolumeInfo();
            if (audioVolumeInfo == null) {
                setVolume(0);
            } else {
                setVolume(audioVolumeInfo.volume);
            }
        }
    }

    public void setFrom(int source) {
        this.source = source;
    }

    public void setNomalStaus(boolean isNomalStatus) {
        normalStatus = isNomalStatus;
        setClickable(isNomalStatus);
    }

    public void setUserId(int userId) {
        this.userId = userId;
        // Detaches from the previous user's LiveData first, so that user's updates no longer
        // change this icon.
        if (userStatus != null) {
            userStatus.getLiveDataStatus().removeObserver(statusObserver);
        }
        userStatus = UserStatusManager.getInstance().findStatusByUid(userId);
        if (userStatus != null) {
            // The context must be a LifecycleOwner or the cast throws ClassCastException; LiveData
            // also stops delivering to the observer once that owner is destroyed.
            userStatus.getLiveDataStatus().observe(((LifecycleOwner) getContext()), statusObserver);
        }
    }

    public void setVolume(int volume) {
        if (source == 1) {
            if (volume < 0) {
                // Source 1 only: shows ic_online_course_voice_cont_open when mute-all is 1, both
                // allow flags are 0 and UserStatusManager reports no role assignment for the own
                // uid; otherwise it shows ic_online_course_voice_close.
                if (CourseOnlineConfig.isMuteAll == 1 && CourseOnlineConfig.isAllowUnmuteSelf == 0 &&
                        CourseOnlineConfig.isAllowStudentHandsUpSpeak == 0 && UserStatusManager.hasNoRoleAssignment(String.valueOf(UserStatusManager.getInstance().selfUid))) {
                    setImageResource(R.drawable.ic_online_course_voice_cont_open);
                } else {
                    setImageResource(R.drawable.ic_online_course_voice_close);
                }
            } else if (volume == 0) {
                setImageResource(micIconsStyle1[0]);
            } else {
                // Scales volume onto the frames by integer division; e.g. volume 100 gives
                // (8×100−1)/256+1 = 4, volume 1 gives 1, and volume 255 gives 8, which the next
                // check caps to index 7.
                int volumeLevel = ((micIconsStyle1.length * volume - 1) / 256) + 1;
                if (volumeLevel >= micIconsStyle1.length) {
                    volumeLevel = micIconsStyle1.length - 1;
                }
                setImageResource(micIconsStyle1[volumeLevel]);
            }
        }else if (source == 2) {
            if (volume < 0) {
                setImageResource(R.mipmap.ic_online_course_no_mic_3);
            } else if (volume == 0) {
                setImageResource(micIconsStyle3[0]);
            } else {
                // Same scaling for seven frames; e.g. volume 128 gives (7×128−1)/256+1 = 4, and
                // volume 255 gives 7, which is capped to index 6.
                int volumeLevel = ((micIconsStyle3.length * volume - 1) / 256) + 1;
                if (volumeLevel >= micIconsStyle3.length) {
                    volumeLevel = micIconsStyle3.length - 1;
                }
                setImageResource(micIconsStyle3[volumeLevel]);
            }
        } else {
            if (volume < 0) {
                setImageResource(R.mipmap.ic_online_course_no_mic_2);
            } else if (volume == 0) {
                setImageResource(micIconsStyle2[0]);
            } else {
                int volumeLevel = ((micIconsStyle2.length * volume - 1) / 256) + 1;
                if (volumeLevel >= micIconsStyle2.length) {
                    volumeLevel = micIconsStyle2.length - 1;
                }
                setImageResource(micIconsStyle2[volumeLevel]);
            }
        }
    }

}
