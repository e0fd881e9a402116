/*
 * Groups the enums for client platform, screen-share state, video and microphone state, audio
 * output route, per-user actions, room lifecycle and camera facing. Each constant carries a wire
 * value (an int, a string or both), set through a private constructor and exposed by a getter.
 * Every enum except AudioSpeakModel has a static parse that walks values() in declaration order
 * and returns the first match or null. String parses ignore case, while int parses compare
 * exactly.
 */
package com.zalveto.conferenceengine.constants;

public class RKConfConstants {

    /**
     * Platform names are matched case-insensitively by parse, so "Android" yields android; null or
     * unknown names yield null.
     */
    public enum OsType{

        android("android"),

        ios("ios"),

        webim("webim"),

        windows("windows"),

        mac("mac"),

        ipad("ipad"),

        apad("apad")

        ;

        public String name;

        private OsType(String name){

            this.name = name;
        }

        public String getName() {
            return name;
        }

        public static OsType parse(String name){

            for (OsType osType : OsType.values()){

                if (osType.getName().equalsIgnoreCase(name)){

                    return osType;
                }
            }

            return null;
        }

        /**
         * Like every enum here, toString prints the stored value instead of the constant name, so
         * String.valueOf(OsType.ios) gives OsType{name=ios}; Enum.valueOf still expects the
         * constant name.
         */
        @Override
        public String toString() {
            return String.format("OsType{" +
                    "name=%s" +
                    "}",
                    name);
        }
    }

    /**
     * 投屏的状态
     */
    public enum ShareState{

        /**
         * OPEN is 0 and CLOSE is 1, the same two codes VideoState uses for OPEN and CLOSE.
         */
        OPEN(0),

        CLOSE(1)
        ;

        public int value;

        private ShareState(int value){

            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Any code other than 0 or 1 returns null.
         */
        public static ShareState parse(int state){

            for (ShareState shareState : ShareState.values()){

                if (shareState.getValue() == state){

                    return shareState;
                }
            }
            return null;
        }

        @Override
        public String toString() {
            return String.format("ShareState{" +
                    "value=%d" +
                    "}",
                    value);
        }
    }

    /**
     * 视频的状态
     */
    public enum VideoState{

        OPEN(0),

        CLOSE(1),

        /**
         * BE_CLOSED (2) is a separate code from CLOSE (1), the same split AudioState makes between
         * MUTE and BE_MUTED.
         */
        BE_CLOSED(2),
        /**
         * 无视频设备
         */
        NO_DEVICE(3)

        ;
        public int value;

        private VideoState(int state){
            this.value = state;
        }

        public int getValue() {
            return value;
        }

        /**
         * Codes 0 to 3 map to constants; anything else, for example 4, returns null.
         */
        public static VideoState parse(int value){

            for (VideoState videoState : VideoState.values()){

                if (videoState.getValue() == value){

                    return videoState;
                }
            }

            return null;
        }

        @Override
        public String toString() {
            return String.format("VideoState{" +
                    "value=%d" +
                    "}",
                    value);
        }
    }

    /**
     * 麦克风的状态
     */
    public enum AudioState{

        OPEN(0),

        MUTE(1),

        BE_MUTED(2),

        /**
         * 无麦克风设备
         */
        NO_DEVICE(3)

        ;

        public int value;

        private AudioState(int value){
            this.value = value;
        }

        public int getValue()
        {
            return value;
        }

        /**
         * Returns null for codes outside 0 to 3.
         */
        public static AudioState parse(int value){

            for (AudioState audioState : AudioState.values()){

                if (audioState.getValue() == value){

                    return audioState;
                }
            }

            return null;
        }

        @Override
        public String toString() {
            return String.format("AudioState{" +
                    "value=%d" +
                    "}",
                    value);
        }
    }

    /**
     * 音频的播放模式
     */
    public enum AudioSpeakModel{

        SPEAKER("SPEAKER"),

        PHONE("PHONE"),

        HEADSET("HEADSET"),

        BLUETOOTH("BLUETOOTH")

        ;

        /**
         * The enum has no parse; because each stored name equals its constant name, Enum.valueOf
         * maps such a string back.
         */
        public final String name;

        private AudioSpeakModel(String name){

            this.name = name;
        }

        public String getName() {
            return name;
        }

        @Override
        public String toString() {
            return String.format("AudioSpeakModel{" +
                    "name=%s" +
                    "}",
                    name);
        }
    }

    /**
     * 用户操作对应状态
     */
    public enum UserState{

        /**
         * Codes do not follow declaration order: UNPUBLISH_AUDIO (6) comes before
         * PUBLISH_VIDEO_CAMERA (4), and VIDEO_BEUNMUTE (16) before VIDEO_BEMUTE (15), so ordinal()
         * differs from getValue().
         */
        JOIN("Join", 1),

        LEAVE("Leave", 2),

        PUBLISH_AUDIO("PublishAudio", 3),

        UNPUBLISH_AUDIO("UnPublishAudio", 6),

        PUBLISH_VIDEO_CAMERA("PublishVideoCamera", 4),

        UNPUBLISH_VIDEO_CAMERA("UnPublishVideoCamera", 7),

        PUBLISH_VIDEO_SHARE("PublishVideoShare", 5),

        UNPUBLISH_VIDEO_SHARE("UnPublishVideoShare", 8),

        /**
         * 增加屏蔽对方操作定义
         */
        AUDIO_MUTE("audioMute", 9),

        AUDIO_UNMUTE("audioUnMute", 10),

        AUDIO_BEMUTE("audioBeMute", 11),

        AUDIO_BEUNMUTE("audioBeUnMute", 12),

        VIDEO_MUTE("videoMute", 13),

        VIDEO_UNMUTE("videoUnMute", 14),

        VIDEO_BEUNMUTE("videoBeUnMute", 16),

        VIDEO_BEMUTE("videoBeMute", 15),

        /**
         *被踢消息
         */
        BEKICKOUT("beKickout", 17)
        ;

        public String name;
        public int value;

        private UserState(String name,int value){
            this.name = name;
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public int getValue() {
            return value;
        }

        /**
         * Case-insensitive name lookup. The mute names match the strType labels RKLPSNotification
         * produces, so videoBeMute returns VIDEO_BEMUTE with value 15, while that class's kickout
         * label does not equal beKickout and returns null.
         */
        public static UserState parse(String name){

            for (UserState userState : UserState.values()){

                if (userState.getName().equalsIgnoreCase(name)){

                    return userState;
                }
            }

            return null;
        }

        @Override
        public String toString() {
            return String.format("UserState{" +
                    "name=%s, value=%d" +
                    "}",
                    name, value);
        }
    }

    /**
     * Lifecycle states named by uppercase strings; RESUME carries 8 though it is declared between
     * INTERRUPTED (4) and CLOSE (5), so compare by getValue(), not ordinal().
     */
    public enum RoomState{

        INIT("INIT", 1),

        STARTING("STARTING", 2),

        STARTED("STARTED", 3),

        INTERRUPTED("INTERRUPTED", 4),

        RESUME("RESUME", 8),

        CLOSE("CLOSE", 5),

        AUDIO_MUTE("AUDIO_MUTE", 6),

        AUDIO_UNMUTE("AUDIO_UNMUTE", 7)
        ;

        public String name;
        public int value;

        private RoomState(String name, int value){

            this.name = name;
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public int getValue() {
            return value;
        }

        /**
         * Matches names ignoring case, so "started" returns STARTED, and unknown names return
         * null.
         */
        public static RoomState parse(String name){

            for (RoomState roomState : RoomState.values()){

                if (roomState.getName().equalsIgnoreCase(name)){

                    return roomState;
                }
            }

            return null;
        }

        @Override
        public String toString() {
            return String.format("RoomState{" +
                    "name=%s, value=%d" +
                    "}",
                    name, value);
        }
    }

    /**
     * 当时设置前后置摄像头时，使用的定义
     */
    public enum CameraDevice{

        BACK(0),

        FRONT(1)
        ;
        public int value;

        private CameraDevice(int value){
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * BACK is 0 and FRONT is 1; any other code returns null.
         */
        public static CameraDevice parse(int value){

            for (CameraDevice cameraDevice : CameraDevice.values()){

                if (cameraDevice.getValue() == value){

                    return cameraDevice;
                }
            }

            return null;
        }

        @Override
        public String toString() {
            return String.format("CameraDevice{" +
                    "value=%d" +
                    "}",
                    value);
        }
    }
}
