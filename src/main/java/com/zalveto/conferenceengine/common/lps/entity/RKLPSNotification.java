/*
 * Turns one JSON message for a given receiver into an RKLPSNotification. parseMsgData copies the
 * raw event, roomID, opt, uid and status fields, then classifies the event name into a
 * NotificationType and a matching strType label. Audio and video mute events go through
 * setMuteState, which combines status with whether the operator equals the target to pick one of
 * four outcomes each. Room-wide events also set roomStateNotification. An empty event or any
 * exception while reading yields null instead of a partial object.
 */
package com.zalveto.conferenceengine.common.lps.entity;

import app.logging.Logger2;

import org.json.JSONObject;

public class RKLPSNotification {
    public static final String TAG = "RKLPSNotification";
    /**
     * Numeric codes for each outcome parseMsgData can assign; DEFAULT is never assigned here, so
     * an unrecognised event leaves notificationType null.
     */
    public enum NotificationType {

        /**
         * 未知类型
         */
        DEFAULT(0),

        /**
         * 自己屏蔽了麦克风
         */
        MUTE_AUDIO(1),

        /**
         * 自己取消屏蔽了麦克风
         */
        UNMUTE_AUDIO(2),

        /**
         * 被他人屏蔽了麦克风
         */
        BEMUTE_AUDIO(3),

        /**
         * 被他人取消屏蔽了麦克风
         */
        BEUNMUTE_AUDIO(4),

        /**
         * 自己屏蔽了摄像头
         */
        MUTE_VIDEO(5),

        /**
         * 自己取消屏蔽了摄像头
         */
        UNMUTE_VIDEO(6),

        /**
         * 被他人屏蔽了摄像头
         */
        BEMUTE_VIDEO(7),

        /**
         * 被他人取消屏蔽了摄像头
         */
        BEUNMUTE_VIDEO(8),

        /**
         * 被踢出会议
         */
        BEKICKOUT(9),

        /**
         * 会议全体禁言
         */
        MUTE_ROOM(10),

        /**
         * 会议全体解除禁言
         */
        UNMUTE_ROOM(11),

        /*
        * 关闭会议
         */
        CLOSE_ROOM(12),

        /*
        * 重复登录
         */
        REPEAT_LOGIN(13)
        ;

        public int value;

        private NotificationType(int state) {
            this.value = state;
        }

        public int getValue() {
            return value;
        }

        /**
         * Linear scan over values(); returns null for any code outside 0 to 13.
         */
        public static NotificationType parse(int value){

            for (NotificationType notificationType : NotificationType.values()){

                if (notificationType.getValue() == value){

                    return notificationType;
                }
            }

            return null;
        }

        /**
         * Replaces the default constant name, so RKLPSNotification.toString prints, for example,
         * NotificationType{value=3} for BEMUTE_AUDIO.
         */
        @Override
        public String toString() {
            return String.format("NotificationType{" +
                    "value=%d" +
                    "}",
                    value);
        }

    }

    /**
     * 解析LPS返回对应通知。通知类型data中包含如下个字段：
     * 1、event				用来判定通知的类型
     * 2、status				表示通知的子类型
     * 3、RoomID			会议的ID
     * 4、Opt				操作人
     * 5、uid				被操作人
     */
    public JSONObject data;
    public NotificationType notificationType;
    public String notificationName;
    public String roomId;

    /**
     * Operator and target user ids, left null when opt or uid is missing from the message.
     */
    public String optUid;
    public String beOptUid;

    /**
     * Taken from the caller's argument, not from the message.
     */
    public String receiver;
    public boolean roomStateNotification = false;
    /**
     * Stays 0 when the message has no status field, and every status check below treats 0 as the
     * not-muted case.
     */
    public int status;
    /**
     * Short label of the outcome; several values, such as audioMute and videoBeUnMute, equal
     * UserState names in RKConfConstants, so UserState.parse maps them.
     */
    public String strType;


    /**
     * Returns null when the event is empty or any JSON read throws; otherwise it returns an object
     * even for an unrecognised event name, with notificationType and strType left null.
     */
    public static RKLPSNotification parseMsgData(String receiver, JSONObject msgData){

        RKLPSNotification RKLPSNotification = new RKLPSNotification();

        RKLPSNotification.data = msgData;
        RKLPSNotification.receiver = receiver;
        try{
            // org.json's getString throws JSONException for a missing key, which the catch turns
            // into null, so the check below matters for an empty value.
            String notificationName = msgData.getString("event");
            if (notificationName == null || "".equals(notificationName)){

                Logger2.log(6, TAG, "parseMsgData--msgdata format error, " +
                        "it doesn't contains event field or event value is empty. ");
                return null;
            }
            RKLPSNotification.notificationName = notificationName;

            // roomID is required in the same way; opt, uid and status below are read only when
            // present.
            String roomId = msgData.getString("roomID");
            RKLPSNotification.roomId = roomId;

            if(msgData.has("opt")){
                String optUid = msgData.getString("opt");
                RKLPSNotification.optUid = optUid;
            }

            if(msgData.has("uid")){
                String beOptUid = msgData.getString("uid");
                RKLPSNotification.beOptUid = beOptUid;
            }

            if(msgData.has("status")){

                int status = msgData.getInt("status");
                RKLPSNotification.status = status;
            }

            // Event names compare ignoring case, so muteaudio and MUTEAUDIO both take the
            // MuteAudio branch.
            if (notificationName.equalsIgnoreCase("RepeatLogin")){

                RKLPSNotification.notificationType = NotificationType.REPEAT_LOGIN;
                RKLPSNotification.strType = "repeatLogin";
            }else if (notificationName.equalsIgnoreCase("MuteAudio")){

                RKLPSNotification.setMuteState(true);

            }else if (notificationName.equalsIgnoreCase("MuteVideo")){

                RKLPSNotification.setMuteState(false);

            }else if(notificationName.equalsIgnoreCase("MuteRoom")){

                // Only the MuteRoom and CloseRoom events set this flag; RepeatLogin, mute and
                // KickOut events leave it false.
                RKLPSNotification.roomStateNotification = true;
                // Status 1 means the room is muted; any other value, including an absent status,
                // means unmuted.
                if (1 == RKLPSNotification.status){

                    RKLPSNotification.notificationType = NotificationType.MUTE_ROOM;
                    RKLPSNotification.strType = "roomMute";
                }else {

                    RKLPSNotification.notificationType = NotificationType.UNMUTE_ROOM;
                    RKLPSNotification.strType = "roomUnMute";
                }

            } else if (notificationName.equalsIgnoreCase("CloseRoom")){

                RKLPSNotification.notificationType = NotificationType.CLOSE_ROOM;
                RKLPSNotification.strType = "roomClose";
                RKLPSNotification.roomStateNotification = true;
            }else if(notificationName.equalsIgnoreCase("KickOut")){

                RKLPSNotification.notificationType = NotificationType.BEKICKOUT;
                RKLPSNotification.strType = "kickout";
            }
        }catch (Exception e){
            Logger2.log(6, TAG, "parseMsgData--parse data exception. ", e);
            return null;
        }

        return RKLPSNotification;
    }

    /**
     * Picks one of eight outcomes from three inputs: status 1 or not (mute or unmute), optUid
     * equal to beOptUid or not (self or another), and isAudio. Example: status 1, opt u1, uid u2
     * and audio give BEMUTE_AUDIO with strType audioBeMute.
     */
    private void setMuteState(boolean isAudio){

        // status 为 1 表示屏蔽，否则为取消屏蔽
        if (1 == this.status){

            // 操作人与被操作人相同即为自己操作
            if(optUid.equals(beOptUid)){

                String aStrType;
                // audio and video
                if (isAudio){

                    aStrType = "audioMute";
                    notificationType = NotificationType.MUTE_AUDIO;
                }else {

                    aStrType = "videoMute";
                    notificationType = NotificationType.MUTE_VIDEO;
                }
                strType = aStrType;
            }else {

                String aStrType;
                if (isAudio){

                    aStrType = "audioBeMute";
                    notificationType = NotificationType.BEMUTE_AUDIO;
                }else {

                    aStrType = "videoBeMute";
                    notificationType = NotificationType.BEMUTE_VIDEO;
                }
                strType = aStrType;
            }

        }else {

            // As in the mute branch, equals is called on optUid, so a message without opt throws
            // here and parseMsgData returns null; a null beOptUid simply counts as another user.
            if(optUid.equals(beOptUid)){

                String aStrType;
                if (isAudio){

                    aStrType = "audioUnMute";
                    notificationType = NotificationType.UNMUTE_AUDIO;
                }else {

                    aStrType = "videoUnMute";
                    notificationType = NotificationType.UNMUTE_VIDEO;
                }
                strType = aStrType;
            }else {

                String aStrType;
                if (isAudio){

                    aStrType = "audioBeUnMute";
                    notificationType = NotificationType.BEUNMUTE_AUDIO;
                }else {

                    aStrType = "videoBeUnMute";
                    notificationType = NotificationType.BEUNMUTE_VIDEO;
                }
                strType = aStrType;
            }
        }
    }

    public String getNotificationName() {
        return notificationName;
    }

    public NotificationType getNotificationType() {
        return notificationType;
    }

    public String getOptUid() {
        return optUid;
    }

    public String getBeOptUid() {
        return beOptUid;
    }

    public String getReceiver() {
        return receiver;
    }

    public boolean isRoomStateNotification() {
        return roomStateNotification;
    }

    public String getRoomId() {
        return roomId;
    }

    public int getStatus() {
        return status;
    }

    public String getStrType() {
        return strType;
    }

    /**
     * Leaves out the raw data JSON; notificationType appears through its own toString, for example
     * NotificationType{value=12} for a closed room.
     */
    @Override
    public String toString() {
        return new StringBuffer(TAG).append("{")
                .append("notificationType=")
                .append(notificationType)
                .append(", notificationName=")
                .append(notificationName)
                .append(", roomId=")
                .append(roomId)
                .append(", optUid=")
                .append(optUid)
                .append(", beOptUid=")
                .append(beOptUid)
                .append(", receiver=")
                .append(receiver)
                .append(", isRoomStateNotification=")
                .append(roomStateNotification)
                .append(", status=")
                .append(status)
                .append(", strType=")
                .append(strType)
                .append("}")
                .toString();
    }

}
