package com.calvodor.sdkbase;

import android.content.Context;

import com.calvodor.sdkbase.http.ZalveToHttpKit;
import com.calvodor.sdkbase.impl.ZalveToImpl;
import com.calvodor.sdkbase.interfaces.InitCallBack;

import java.util.ArrayList;

import org.apache.http.HttpHost;

/**
 * Entry of the SDK: init and uninit, the login state, product limits, and the requests of the
 * chat, audio/video call and multi-voice modules, all kept in ZalveToImpl.
 */
public class ZalveTo {

    /** ptype of the chat module's requests. */
    public static final int PTYPE_CHAT = 1;
    /** ptype of the audio/video call module's requests. */
    public static final int PTYPE_AV = 2;
    /** ptype of the multi-voice module's requests. */
    public static final int PTYPE_MULTI_VOICE = 3;

    /**
     * Receives the notify messages of one message type (see setMessageCallBack).
     */
    public interface MessageCallBack {
        void onMessageReceive(ArrayList<String> msgs);
    }

    public static void init(Context appContext, String userName, String password, InitCallBack initCallBack) {
        ZalveToImpl.init(appContext, userName, password, initCallBack);
    }

    public static void unInit() {
        ZalveToImpl.unInit();
    }

    public static boolean isSDKInitSuccess() {
        return ZalveToImpl.isSDKInitSuccess();
    }

    public static Context getContext() {
        return ZalveToImpl.context;
    }

    public static void setRootHost(String host, int port) {
        ZalveToImpl.setRootHost(host, port);
    }

    public static HttpHost getAPIHost() {
        return ZalveToImpl.getAPIHost();
    }

    public static String getUid() {
        return ZalveToImpl.getUid();
    }

    public static String getUserName() {
        return ZalveToImpl.getUserName();
    }

    public static String getPwd() {
        return ZalveToImpl.getPwd();
    }

    public static String notificationDisplayName() {
        return ZalveToImpl.notificationDisplayName();
    }

    /**
     * 设置通知类消息回调，callBack为null时取消
     */
    public static void setMessageCallBack(int messageType, MessageCallBack callBack) {
        ZalveToImpl.setMessageCallBack(messageType, callBack);
    }

    public static int getMaxNumOfCreateGroups() {
        return ZalveToImpl.getMaxNumOfCreateGroups();
    }

    public static int getMaxNumOfGroupUsers() {
        return ZalveToImpl.getMaxNumOfGroupUsers();
    }

    public static long getMediaMmsMaxSize() {
        return ZalveToImpl.getMediaMmsMaxSize();
    }

    public static int getAudioMmsMaxDuration() {
        return ZalveToImpl.getAudioMmsMaxDuration();
    }

    public static int getVideoMmsMaxDuration() {
        return ZalveToImpl.getVideoMmsMaxDuration();
    }

    /**
     * 聊天请求，结果通过request.mHttpCallback返回
     */
    public static void chatRequest(Request request) {
        ZalveToHttpKit.getInstance().realRequest(request, PTYPE_CHAT);
    }

    /**
     * 同步发送聊天请求，直接返回结果
     */
    public static Result directChatRequest(Request request) {
        return ZalveToHttpKit.getInstance().directChatRequest(request, PTYPE_CHAT);
    }

    public static void avRequest(Request request) {
        ZalveToHttpKit.getInstance().realRequest(request, PTYPE_AV);
    }

    public static void multiVoiceRequest(Request request) {
        ZalveToHttpKit.getInstance().realRequest(request, PTYPE_MULTI_VOICE);
    }
}
