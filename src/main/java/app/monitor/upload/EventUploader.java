/*
 * Sends buffered monitoring data to the collector through Retrofit calls from MonitorApi,
 * asynchronously via enqueue. uploadUserEvents takes the per-puid events from UserEventReporter,
 * converts and signs them, and posts them to app/collect. It hands the batch back to
 * UserEventReporter.saveUserEvents on a failed call, a non-2xx status or a reply whose type is not
 * success. uploadMonitorData snapshots MonitorCache.networkDataQueue, posts it as JSON and removes
 * the snapshot only after a success reply.
 */
package app.monitor.upload;

import android.text.TextUtils;

import com.elnoren.monitor.bean.MonitorUserEventData;

import app.net.ApiClient;
import app.lib.base.util.StringUtils2;
import app.analytics.MonitorManager;
import app.monitor.cache.MonitorCache;
import app.monitor.upload2.ApiSigner;
import app.monitor.upload2.DeviceInfoProvider;
import app.monitor.upload2.UserEventReporter;

import com.alibaba.fastjson.JSON;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventUploader {

    /**
     * The class lock keeps two calls from taking and converting events at once. The callbacks run
     * later, outside the lock.
     */
    public static synchronized void uploadUserEvents() {
        // When offline, this returns before taking events, so they stay with UserEventReporter.
        if (!StringUtils2.isNetworkConnected(MonitorManager.appContext)) return;
        // Copying into a local map gives the callbacks this exact batch to hand back on failure.
        Map cachedEvents = new HashMap<>();
        cachedEvents.putAll(UserEventReporter.takeCachedEvents());
        List<MonitorUserEventData> monitorUserEventData = UserEventReporter.toUserEventData(cachedEvents);
        if (monitorUserEventData == null || monitorUserEventData.size() <= 0) return;
        MonitorApi api = ApiClient.builder().baseUrl(MonitorApi.baseUrl).create(MonitorApi.class);
        // The signed parameter map becomes the form body; the version string goes into the query.
        Call<Map<String, String>> record = api.postCollect(UserEventReporter.buildSignedParams(monitorUserEventData), "1.1.2");
        record.enqueue(new Callback<Map<String, String>>() {
            @Override
            public void onResponse(Call<Map<String, String>> call, Response<Map<String, String>> response) {
                // A non-successful HTTP status requeues the events for a later attempt.
                if (response.isSuccessful()) {
                    Map<String, String> body = response.body();
                    // A 2xx reply counts as success only when the body holds type equal to
                    // success. Any other body puts the batch back.
                    if (!body.isEmpty() && body.containsKey("type") && TextUtils.equals(body.get("type"), "success")) {
                        String message = "上传用户行为返回成功：" + body;
                    } else {
                        String message = "上传用户行为返回失败：" + body;
                        //如果失败，缓存到本地，下次上传
                        UserEventReporter.saveUserEvents(cachedEvents);
                    }
                } else {
                    UserEventReporter.saveUserEvents(cachedEvents);
                }
            }

            // Network or conversion errors requeue the same batch, so the events are sent again on
            // a later call.
            @Override
            public void onFailure(Call<Map<String, String>> call, Throwable t) {
                //如果失败，缓存到本地，下次上传
                UserEventReporter.saveUserEvents(cachedEvents);
            }
        });
    }

    /**
     * Returns at once when the queue is empty.
     */
    public static void uploadMonitorData() {
        //判断是否有数据
        if (MonitorCache.networkDataQueue.size() <= 0) return;
        MonitorApi api = ApiClient.builder().baseUrl(MonitorApi.baseUrl).create(MonitorApi.class);
        // removeAll matches by equals, so after success it also removes queued records equal to
        // any sent one.
        final List<Object> sentData = new ArrayList<Object>(MonitorCache.networkDataQueue);
        // fastjson serializes the whole snapshot into the data field, next to secretId and the app
        // version.
        Call<Map<String, String>> report = api.postMobileData(ApiSigner.secretId, DeviceInfoProvider.appVersion, "Token", JSON.toJSONString(sentData));
        report.enqueue(new Callback<Map<String, String>>() {
            @Override
            public void onResponse(Call<Map<String, String>> call, Response<Map<String, String>> response) {
                if (response.isSuccessful()) {
                    Map<String, String> body = response.body();
                    if (!body.isEmpty() && body.containsKey("type") && TextUtils.equals(body.get("type"), "success")) {
                        //成功处理
                        String message = "上传监控信息成功：" + body;
                        // Removes only the records that were sent; records added while the request
                        // was in flight stay queued.
                        MonitorCache.networkDataQueue.removeAll(sentData);
                    }
                }
            }

            // On failure or a non-success reply nothing is removed, so the next call resends these
            // records along with newer ones.
            @Override
            public void onFailure(Call<Map<String, String>> call, Throwable t) {
            }
        });
    }
}
