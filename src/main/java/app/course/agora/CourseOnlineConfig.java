/*
 * Keeps the current meeting's permission and display settings as static integer flags plus a
 * member list and watermark text, so any code can read them without holding an instance. The flags
 * hold 1 or 0, which LoginSuccessTask tests with == 1 and == 0. updateConfig overwrites every flag
 * and the text in one call and logs most of them; resetConfig restores the initial values and also
 * empties the member list. Because the fields are plain statics, whichever method ran last decides
 * what every reader sees.
 */
package app.course.agora;

import app.cache.store.Logger2;

import java.util.ArrayList;
import java.util.List;

public class CourseOnlineConfig {

    /**
     * These initial values match the ones resetConfig writes back, so a reset returns to the same
     * state the class starts in; change both places together.
     */
    public static int isAllowToLeave = 1;
    public static int isAllowUnmuteSelf = 1;
    public static int isLockMeet = 0;
    public static int isMuteAll = 0;
    public static int isAllowExitChat = 0;
    public static int isCloseVideoAll = 0;
    public static int isAllowVideoSelf = 1;
    public static int isCloseScreenAll = 0;
    public static int isAllowScreenSelf = 1;
    public static int waterMark = 0 ;//是否显示水印
    public static int dynamicWaterMark = 0; //是否添加动态水印
    /**
     * Shared mutable list that updateConfig never touches and only resetConfig clears, so entries
     * added elsewhere survive later updates.
     */
    public static List<String> memberList = new ArrayList<>();
    public static String waterMarkText="";
    public static int onWaitRoom = 0;//是否开启等候室
     public static int isAllowStudentHandsUpSpeak = 1;
    public static int isAllowStudentHandsUpVideo = 1;
    public static int isAllowStudentHandsUpShare = 1;
    public static int isAllowStudentShare = 1;
     public static int memberIntoMute = 1;// 静音加入
    public static int isAllowRaiseHand = 1;
    public static int isAllowChatSelf = 1;

    /**
     * Takes all twenty settings by position, so callers must pass them in exactly this order;
     * swapping two int arguments still compiles and stores the wrong flag. No value is
     * range-checked, and waterMarkText is stored as given.
     */
    public static void updateConfig(int allowToLeave
            , int allowUnmuteSelf
            , int lockMeet
            , int muteAll
            , int allowExitChat
            , int closeVideoAll
            , int allowVideoSelf
            , int closeScreenAll
            , int allowScreenSelf
            , int waterMark
            , int dynamicWaterMark
            , String waterMarkText
            , int onWaitRoom
            , int allowStudentHandsUpSpeak
            , int allowStudentHandsUpVideo
            , int allowStudentHandsUpShare
            , int allowStudentShare
            , int memberIntoMute
            , int isAllowRaiseHand
            , int isAllowChatSelf) {
        CourseOnlineConfig.isAllowToLeave = allowToLeave;
        CourseOnlineConfig.isAllowUnmuteSelf = allowUnmuteSelf;
        CourseOnlineConfig.isLockMeet = lockMeet;
        CourseOnlineConfig.isMuteAll = muteAll;
        CourseOnlineConfig.isAllowExitChat = allowExitChat;
        CourseOnlineConfig.isCloseVideoAll = closeVideoAll;
        CourseOnlineConfig.isAllowVideoSelf = allowVideoSelf;
        CourseOnlineConfig.isCloseScreenAll = closeScreenAll;
        CourseOnlineConfig.isAllowScreenSelf = allowScreenSelf;
        // From here on several parameters share names with the fields, so the class qualifier is
        // what makes each assignment reach the static field instead of the parameter itself.
        CourseOnlineConfig.waterMark=waterMark;
        CourseOnlineConfig.dynamicWaterMark=dynamicWaterMark;
        CourseOnlineConfig.waterMarkText=waterMarkText;
        CourseOnlineConfig.onWaitRoom = onWaitRoom;
        CourseOnlineConfig.isAllowStudentHandsUpSpeak = allowStudentHandsUpSpeak;
        CourseOnlineConfig.isAllowStudentHandsUpVideo = allowStudentHandsUpVideo;
        CourseOnlineConfig.isAllowStudentHandsUpShare = allowStudentHandsUpShare;
        CourseOnlineConfig.isAllowStudentShare = allowStudentShare;
        CourseOnlineConfig.memberIntoMute = memberIntoMute;
        CourseOnlineConfig.isAllowRaiseHand = isAllowRaiseHand;
        CourseOnlineConfig.isAllowChatSelf = isAllowChatSelf;
        // Builds one log line from the values read back after assignment; isAllowRaiseHand,
        // isAllowChatSelf and waterMarkText are not part of it.
        Logger2.getLogger().log("isAllowToLeave = " + CourseOnlineConfig.isAllowToLeave + " isAllowUnmuteSelf = "
                + CourseOnlineConfig.isAllowUnmuteSelf + " isLockMeet = " + CourseOnlineConfig.isLockMeet
                + " isMuteAll = " + CourseOnlineConfig.isMuteAll
                + " isAllowExitChat = " + CourseOnlineConfig.isAllowExitChat
                + " isCloseVideoAll = " + CourseOnlineConfig.isCloseVideoAll
                + " isAllowVideoSelf = " + CourseOnlineConfig.isAllowVideoSelf
                + " isCloseScreenAll = " + CourseOnlineConfig.isCloseScreenAll
                + " isAllowScreenSelf = " + CourseOnlineConfig.isAllowScreenSelf
                + " waterMark = " + CourseOnlineConfig.waterMark
                + " dynamicWaterMark = " + CourseOnlineConfig.dynamicWaterMark
                + " onWaitRoom = " + CourseOnlineConfig.onWaitRoom+ "isAllowStudentHandsUpSpeak"+allowStudentHandsUpSpeak
                + "isAllowStudentHandsUpVideo"+CourseOnlineConfig.isAllowStudentHandsUpVideo+"isAllowStudentHandsUpShare"+CourseOnlineConfig.isAllowStudentHandsUpShare
                +"isAllowStudentShare"+CourseOnlineConfig.isAllowStudentShare
                +  "memberIntoMute"+CourseOnlineConfig.memberIntoMute);
    }

    /**
     * Logs first, then puts every setting back to its start value. Unlike updateConfig it also
     * clears memberList, making this the only method here that empties the list.
     */
    public static void resetConfig() {
        Logger2.getLogger().log("CourseOnlineConfig--init----");
        CourseOnlineConfig.isAllowToLeave = 1;
        CourseOnlineConfig.isAllowUnmuteSelf = 1;
        CourseOnlineConfig.isLockMeet = 0;
        CourseOnlineConfig.isMuteAll = 0;
        CourseOnlineConfig.isAllowExitChat = 0;
        CourseOnlineConfig.isCloseVideoAll = 0;
        CourseOnlineConfig.isAllowVideoSelf = 1;
        CourseOnlineConfig.isCloseScreenAll = 0;
        CourseOnlineConfig.isAllowScreenSelf = 1;
        CourseOnlineConfig.waterMark = 0;
        CourseOnlineConfig.dynamicWaterMark = 0;
        CourseOnlineConfig.memberList.clear();
        CourseOnlineConfig.waterMarkText = "";
        CourseOnlineConfig.onWaitRoom=0;
        CourseOnlineConfig.isAllowStudentShare = 1;
        CourseOnlineConfig.isAllowStudentHandsUpSpeak = 1;
        CourseOnlineConfig.isAllowStudentHandsUpVideo = 1;
        CourseOnlineConfig.isAllowStudentHandsUpShare = 1;
        CourseOnlineConfig.memberIntoMute = 1;
        CourseOnlineConfig.isAllowRaiseHand = 1;
        CourseOnlineConfig.isAllowChatSelf = 1;
    }

}
