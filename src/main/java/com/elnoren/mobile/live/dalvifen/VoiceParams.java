/*
 * Carries the settings for an audio live session between Android components as a Parcelable, so a
 * VoiceParams can be put in an Intent and read back with getParcelableExtra. Most fields are plain
 * strings with getters and setters. funConfig holds JSON text that getFunConfigs parses into the
 * nested FunConfig on demand. writeToParcel and the Parcel constructor must handle fields in the
 * same order, and CREATOR is what Android uses to rebuild an instance. FunConfig is also
 * Parcelable with its own matching order, though VoiceParams stores it only as the JSON string.
 */
package com.elnoren.mobile.live.dalvifen;

import android.os.Parcel;
import android.os.Parcelable;

import app.imaging.GsonProvider;
import app.util2.StringUtils3;

public class VoiceParams implements Parcelable {

    public static final String START_VOICE_LIVE = "1";       //开启音频直播
    public static final String STOP_VOICE_LIVE = "0";        //关闭音频直播

    public static final int VOICE_STREAM_TYPE = 1;      //音频流类型
    public static final int VOICE_PLAY_TYPE = 2;      //音频播放类型
    public static final int VOICE_REPLAY_TYPE = 3;      //音频回放

    public String playUrl;//播放地址
    public String funConfig;
    public String puid;
    public String liveId;
    public String pushUrl;
    public String status;
    public String streamName;
    public String vdoid;
    public String mp4Url;
    /**
     * VOICE_STREAM_TYPE, VOICE_PLAY_TYPE and VOICE_REPLAY_TYPE hold the values 1, 2 and 3
     * described here; the field itself accepts any int and defaults to 0.
     */
    public int audioLiveType;                  //音频推流类型:2音频播放，1音频流，3音频回放
    /**
     * Kept as an int rather than a boolean and sent through the parcel with writeInt.
     */
    public int hasUnfinishedClassroomLive;     //是否有未结束的课堂直播

    /**
     * Leaves every string null and both ints 0 until setters or direct field assignment fill them.
     */
    public VoiceParams() {
    }

    public int getHasUnfinishedClassroomLive() {
        return hasUnfinishedClassroomLive;
    }

    public void setHasUnfinishedClassroomLive(int hasUnfinishedClassroomLive) {
        this.hasUnfinishedClassroomLive = hasUnfinishedClassroomLive;
    }

    public FunConfig getFunConfigs() {
        // Parses funConfig with Gson on each call and returns a new FunConfig, so changes to the
        // returned object are not written back to funConfig. A value StringUtils3 reports as empty
        // gives null, and malformed JSON makes Gson throw.
        return StringUtils3.isEmpty(funConfig) ? null : GsonProvider.get().fromJson(funConfig, FunConfig.class);
    }

    public String getFunConfig() {
        return funConfig;
    }

    public void setFunConfig(String funConfig) {
        this.funConfig = funConfig;
    }

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public String getLiveId() {
        return liveId;
    }

    public void setLiveId(String liveId) {
        this.liveId = liveId;
    }

    public String getPushUrl() {
        return pushUrl;
    }

    public void setPushUrl(String pushUrl) {
        this.pushUrl = pushUrl;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getAudioLiveType() {
        return audioLiveType;
    }

    public void setAudioLiveType(int audioLiveType) {
        this.audioLiveType = audioLiveType;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }

    public String getStreamName() {
        return streamName;
    }

    public void setStreamName(String streamName) {
        this.streamName = streamName;
    }

    public String getVdoid() {
        return vdoid;
    }

    public void setVdoid(String vdoid) {
        this.vdoid = vdoid;
    }

    public String getMp4Url() {
        return mp4Url;
    }

    public void setMp4Url(String mp4Url) {
        this.mp4Url = mp4Url;
    }

    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is funConfig, puid, liveId, pushUrl, status, streamName, vdoid, mp4Url,
        // audioLiveType, playUrl, hasUnfinishedClassroomLive. playUrl goes tenth though it is
        // declared first. The Parcel constructor must read in exactly this sequence or every later
        // value shifts.
        dest.writeString(this.funConfig);
        dest.writeString(this.puid);
        dest.writeString(this.liveId);
        dest.writeString(this.pushUrl);
        dest.writeString(this.status);
        dest.writeString(this.streamName);
        dest.writeString(this.vdoid);
        dest.writeString(this.mp4Url);
        dest.writeInt(this.audioLiveType);
        dest.writeString(this.playUrl);
        dest.writeInt(this.hasUnfinishedClassroomLive);
    }

    public VoiceParams(Parcel in) {
        // Reads the fields back in the writeToParcel order, so a new field must be added at the
        // same position in both methods.
        this.funConfig = in.readString();
        this.puid = in.readString();
        this.liveId = in.readString();
        this.pushUrl = in.readString();
        this.status = in.readString();
        this.streamName = in.readString();
        this.vdoid = in.readString();
        this.mp4Url = in.readString();
        this.audioLiveType = in.readInt();
        this.playUrl = in.readString();
        this.hasUnfinishedClassroomLive = in.readInt();
    }

    /**
     * Android reads this static CREATOR field to rebuild a VoiceParams from a parcel, such as
     * inside getParcelableExtra; newArray only allocates the array.
     */
    public static final Parcelable.Creator<VoiceParams> CREATOR = new Parcelable.Creator<VoiceParams>() {
        @Override
        public VoiceParams createFromParcel(Parcel source) {
            return new VoiceParams(source);
        }

        @Override
        public VoiceParams[] newArray(int size) {
            return new VoiceParams[size];
        }
    };

    /**
     * Target type for the JSON in funConfig as parsed by getFunConfigs; its iclassuid is what
     * VoiceActivity passes to FunManager.
     */
    public static class FunConfig implements Parcelable {

        public int funTag;
        public String iclassuid;
        public String courseId;
        public String classId;
        public String synClassroomId;

        public FunConfig() {
        }

        public String getClassId() {
            return classId;
        }

        public void setClassId(String classId) {
            this.classId = classId;
        }

        public String getCourseId() {
            return courseId;
        }

        public void setCourseId(String courseId) {
            this.courseId = courseId;
        }

        public int getFunTag() {
            return funTag;
        }

        public void setFunTag(int funTag) {
            this.funTag = funTag;
        }

        public String getIclassuid() {
            return iclassuid;
        }

        public void setIclassuid(String iclassuid) {
            this.iclassuid = iclassuid;
        }

        public String getSynClassroomId() {
            return synClassroomId;
        }

        public void setSynClassroomId(String synClassroomId) {
            this.synClassroomId = synClassroomId;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes funTag first, then iclassuid, courseId, classId and synClassroomId, and the
            // Parcel constructor below follows the same order.
            dest.writeInt(this.funTag);
            dest.writeString(this.iclassuid);
            dest.writeString(this.courseId);
            dest.writeString(this.classId);
            dest.writeString(this.synClassroomId);
        }

        public FunConfig(Parcel in) {
            // Must mirror the FunConfig write order above, starting with the int funTag.
            this.funTag = in.readInt();
            this.iclassuid = in.readString();
            this.courseId = in.readString();
            this.classId = in.readString();
            this.synClassroomId = in.readString();
        }

        /**
         * Needed only when a FunConfig is parceled on its own; VoiceParams never writes one,
         * carrying the JSON string instead.
         */
        public static final Parcelable.Creator<FunConfig> CREATOR = new Parcelable.Creator<FunConfig>() {
            @Override
            public FunConfig createFromParcel(Parcel source) {
                return new FunConfig(source);
            }

            @Override
            public FunConfig[] newArray(int size) {
                return new FunConfig[size];
            }
        };
    }
}
