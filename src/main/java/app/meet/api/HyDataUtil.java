/*
 * Static wrappers that send one MeetApi request per call and pass the resulting Resource2
 * emissions to an optional Observer. Each method builds a MeetApi proxy against MeetApi.BASE_URL
 * through ApiClient, calls one endpoint and subscribes to the returned LiveData; with a null
 * callback the emissions are simply dropped. Two methods tie delivery to a LifecycleOwner cast
 * from the Context. The rest use observeForever, whose observer stays attached regardless of any
 * lifecycle. Several methods read the puid from the signed-in account through AccountManager, so
 * they assume getCurrentAccount returns an account.
 */
package app.meet.api;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.Observer;
import android.content.Context;

import com.elnoren.mobile.conferencesw.bean.LessonGroupData;
import com.elnoren.mobile.conferencesw.bean.MeetExtend;
import com.elnoren.mobile.conferencesw.bean.MeetingBean;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.gartetor.to.TData;
import com.gartetor.to.TDataListNew;

import app.net.ApiClient;
import app.net.Resource2;
import app.cache.store.Logger2;

import java.util.HashMap;

public class HyDataUtil {
    public static final String TAG = "HyDataUtil";

    /**
     * Resolves a scanned QR code to a room id for the signed-in account. The context must be a
     * LifecycleOwner such as an Activity or Fragment, or the cast throws ClassCastException.
     * Results reach the callback only while that owner is at least STARTED, and the observer is
     * removed when the owner is destroyed.
     */
    public static void getMeetingRoomId(Context context, String qrcode,
                                        final Observer<Resource2<TData<String>>> callback) {
        ApiClient.withBaseUrl(MeetApi.BASE_URL).create(MeetApi.class)
                .getMeetingRoomId(AccountManager.getInstance().getCurrentAccount().getPuid(), qrcode)
                .observe((LifecycleOwner) context, (Resource2<TData<String>> s) -> {
                    if (callback != null) {
                        callback.onChanged(s);
                    }
                });
    }

    /**
     * Sends one typed setting through the GET form of meetSet, with type as the type query and
     * value as an int. setMeetingParams posts to the same path with a combined params string
     * instead.
     */
    public static void setMeetingValue(String puid, String meeetUUID, String type, int value,
                                       final Observer<Resource2<TData<String>>> callback) {
        ApiClient.withBaseUrl(MeetApi.BASE_URL).create(MeetApi.class).setMeetingValue(puid, meeetUUID, type, value)
                .observeForever(s -> {
                    if (callback != null) {
                        callback.onChanged(s);
                    }
                });
    }

    /**
     * Passes type unchanged as the int type query of queryDetailGroup, alongside the meeting uuid,
     * class id and activity id.
     */
    public static void getGroupDetail(String uuid, String meetClassId, String activeId, int type,
                                      final Observer<Resource2<TData<LessonGroupData>>> callback) {
        ApiClient.withBaseUrl(MeetApi.BASE_URL).create(MeetApi.class).queryDetailGroup(uuid, meetClassId, activeId,
                type).observeForever(s -> {
            if (callback != null) {
                callback.onChanged(s);
            }
        });
    }


    /**
     * Arguments bind to MeetApi.getMeeting by position after the signed-in account's puid. So the
     * puid argument fills the uuid query, uuid fills classid, classId fills qrcode and qrCode
     * fills ext. It has the same LifecycleOwner requirement as getMeetingRoomId.
     */
    public static void getMeeting(Context context, String puid, String uuid, String classId,
                                  String qrCode, final Observer<Resource2<TData<MeetingBean>>> callback) {
        ApiClient.withBaseUrl(MeetApi.BASE_URL).create(MeetApi.class)
                .getMeeting(AccountManager.getInstance().getCurrentAccount().getPuid(), puid, uuid
                        , classId, qrCode)
                .observe((LifecycleOwner) context, bean -> {
                    if (callback != null) {
                        callback.onChanged(bean);
                    }
                });
    }

    public static void getMeetingSetting(String puid, String uuid, Observer<Resource2<TData<MeetExtend>>> callback) {
        Logger2.getLogger().i(TAG, "getMeetingSetting..");
        ApiClient.withBaseUrl(MeetApi.BASE_URL).create(MeetApi.class)
                .getMeetingSetting(puid, uuid).observeForever(s -> {
            if (callback != null) {
                callback.onChanged(s);
            }
        });
    }

    /**
     * Ends the meeting as the signed-in account. The empty observer keeps the LiveData active but
     * discards each emission.
     */
    public static void endMeeting(String meeetUUID, String endStatus, Observer<Resource2<TData<String>>> callback) {
        ApiClient.withBaseUrl(MeetApi.BASE_URL).create(MeetApi.class)
                .endMeeting(AccountManager.getInstance().getCurrentAccount().getPuid(), meeetUUID,
                        endStatus).observeForever(s -> {
        });
    }

    /**
     * The puid argument is sent as the meet_uuid query of stopGroupActivity, and meetClassId is
     * sent as classId.
     */
    public static void stopGroupActivity(String puid, String meetClassId, String activeId,
                                         final Observer<Resource2<TData<String>>> callback) {
        ApiClient.withBaseUrl(MeetApi.BASE_URL).create(MeetApi.class).stopGroupActivity(puid, meetClassId, activeId)
                .observeForever(s -> {
                    if (callback != null) {
                        callback.onChanged(s);
                    }
                });
    }

    /**
     * Each map entry becomes one query parameter on the endMeeting path. A null map, key or value
     * makes Retrofit throw when the request is built.
     */
    public static void endMeetingByParams(HashMap<String, String> params, Observer<Resource2<TData<String>>> callback) {
        ApiClient.withBaseUrl(MeetApi.BASE_URL).create(MeetApi.class).endMeetingByParams(params)
                .observeForever(s -> {
                });
    }

    /**
     * Calls the delClazzUser path, declared as getGroupDetail in MeetApi. The signed-in account's
     * puid goes in puid, memberPuid and meetClassId fill memberPuid and classId, the puid argument
     * fills uuid, and isBan passes through unchanged.
     */
    public static void removeClassMember(String puid, String memberPuid, String meetClassId, int isBan,
                                         Observer<Resource2<TData<String>>> callback) {
        ApiClient.withBaseUrl(MeetApi.BASE_URL).create(MeetApi.class).getGroupDetail(AccountManager.getInstance()
                .getCurrentAccount().getPuid(), memberPuid, meetClassId, puid, isBan)
                .observeForever(s -> {
                    if (callback != null) {
                        callback.onChanged(s);
                    }
                });
    }

    /**
     * Requests ypoint.html with meetId as meetid, the puid argument as meetcode and the signed-in
     * account's puid as puid; the outcome is observed and discarded.
     */
    public static void getYPoint(String puid, int meetId, int level) {
        ApiClient.withBaseUrl(MeetApi.BASE_URL).create(MeetApi.class).getYPoint(meetId, puid, AccountManager.getInstance()
                .getCurrentAccount().getPuid(), level).observeForever(s -> {
        });
    }

    /**
     * Requests gpoint.html with the signed-in puid as puid, the puid argument as meetcode, meetId
     * as meetid, channelId as createid, and join and out unchanged.
     */
    public static void getGPoint(String puid, int meetId, String channelId, int join, int out) {
        ApiClient.withBaseUrl(MeetApi.BASE_URL).create(MeetApi.class).getGPoint(AccountManager.getInstance()
                .getCurrentAccount().getPuid(), puid, meetId, channelId, join, out).observeForever(s -> {
        });
    }

    /**
     * Maps by position onto shareScreenPointer: tag becomes the isEnd field, recoding_id becomes
     * channelId and tag1 becomes tag. The reply is decoded as a ContactPersonInfo.
     */
    public static void shareScreenPointer(String shareUid, String uuid, int tag,
                                          String recoding_id, String openVideoPeople, int tag1, Observer<Resource2<TData<ContactPersonInfo>>> callback) {
        ApiClient.withBaseUrl(MeetApi.BASE_URL).create(MeetApi.class).shareScreenPointer(shareUid, uuid, tag, recoding_id
                , openVideoPeople, tag1).observeForever(s -> {
            if (callback != null) {
                callback.onChanged(s);
            }
        });
    }

    /**
     * Posts the whole params string as one form field to meetSet, so the caller owns its encoding.
     */
    public static void setMeetingParams(String puid, String meetUUID, String params, Observer<Resource2<TData<String>>> callback) {
        Logger2.getLogger().i(TAG, "meetSet..");
        ApiClient.withBaseUrl(MeetApi.BASE_URL).create(MeetApi.class).setMeetingParams(puid, meetUUID, params)
                .observeForever(s -> {
                    if (callback != null) {
                        callback.onChanged(s);
                    }
                });
    }

    /**
     * Every identity value travels as a query parameter; Retrofit URL-encodes each one and omits
     * any that is null. The reply is a TDataListNew list of strings.
     */
    public static void getWatermarkInfo(String puid, String uuid, String name, String fid, String school,
                                        String phone, String aliasName, Observer<Resource2<TDataListNew<String>>> callback) {
        Logger2.getLogger().i(TAG, "getWatermarkInfo..");
        ApiClient.withBaseUrl(MeetApi.BASE_URL).create(MeetApi.class).getWatermarkInfo(uuid, puid, name, fid, school,
                phone, aliasName).observeForever(s -> {
            if (callback != null) {
                callback.onChanged(s);
            }
        });
    }
}
