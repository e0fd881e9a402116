package com.elnoren.study.screencast;

import app.api.ApiUrls;

/**
 * Settings of the classroom screen cast: whether web pages may cast by url, and the addresses of
 * the cast service, all under ApiUrls.baseUrl so tests can point them at a local server.
 */
public class ScreenCastConfig {

    /**
     * 1 turns off casting by url from web pages (CLIENT_SCREEN_CAST_EVENT); 0 allows it.
     */
    private static int screenCastEnable = 0;

    public static int getScreenCastEnable() {
        return screenCastEnable;
    }

    public static void setScreenCastEnable(int enable) {
        screenCastEnable = enable;
    }

    /**
     * Address of the cast state request; "status" switches the cast when given.
     */
    public static String statusUrl(String courseId, String classId, String puid, Integer status) {
        StringBuilder query = new StringBuilder();
        ApiUrls.add(query, "courseId", courseId);
        ApiUrls.add(query, "classId", classId);
        ApiUrls.add(query, "puid", puid);
        if (status != null) {
            ApiUrls.add(query, "status", status);
        }
        return ApiUrls.url("screen-cast-status", query);
    }

    /**
     * Websocket address of the cast service for one user: the http base turned into ws.
     */
    public static String socketUrl(String uid) {
        StringBuilder query = new StringBuilder();
        ApiUrls.add(query, "uid", uid);
        String url = ApiUrls.url("screen-cast-socket", query);
        if (url.startsWith("https")) {
            return "wss" + url.substring(5);
        }
        return "ws" + url.substring(4);
    }
}
