package com.calvodor.sdkbase.impl;

import com.calvodor.sdkbase.HttpCallback;
import com.calvodor.sdkbase.Progress;
import com.calvodor.sdkbase.Result;
import com.calvodor.sdkbase.ZalveTo;
import com.calvodor.sdkbase.ZalveToLog;
import com.calvodor.sdkbase.http.ZalveToHttpKit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the messages of the account, from getMessage answers and from LPS pushes, and hands
 * each module its own: every message names its module in "ptype" (0 base, 1 chat, 2 audio/video,
 * ...), and the callback set for that ptype gets the "msg" texts. The highest message id "sl"
 * seen is kept under key_max_message_id, acknowledged to the server, and is where the next
 * getMessage starts. A getMessage answer looks like
 * {"code":0,"result":[{"sl":12,"ptype":1,"msg":"..."}]}.
 */
public class BaseMessageManager implements HttpCallback {

    public static final String TAG = "BaseMessageManager";

    public static final String KEY_MAX_MESSAGE_ID = "key_max_message_id";

    public static BaseMessageManager mInstance;

    public static synchronized BaseMessageManager getInstance() {
        if (mInstance == null) {
            mInstance = new BaseMessageManager();
        }
        return mInstance;
    }

    @Override
    public void onThreadProgress(Progress progress) {
    }

    @Override
    public void onThreadResponse(Result result) {
        int type = result.getType();
        if (BaseHttpRequestType.BASE_GET_MESSAGE == type) {
            if (result.getResultCode() == 0) {
                onGetMessageResult(result.getJsonResult());
            } else if (1011 == result.getResultCode() || 1010 == result.getResultCode()) {
                ZalveToImpl.httpResponseOnAccountAbnormal(result.getResultCode());
            } else {
                ZalveToLog.w(TAG, "getMessage failed, code = " + result.getResultCode());
            }
        } else if (BaseHttpRequestType.BASE_ACK_MESSAGE == type || BaseHttpRequestType.BASE_PUSH_MESSAGE == type) {
            if (result.getResultCode() != 0) {
                ZalveToLog.w(TAG, "request type " + type + " failed, code = " + result.getResultCode());
            }
        }
    }

    /**
     * A message pushed over LPS, in the form of one item of a getMessage answer.
     */
    public void onReceivedMessage(String message) {
        try {
            JSONArray items = new JSONArray();
            items.put(new JSONObject(message));
            dispatch(items);
        } catch (JSONException e) {
            ZalveToLog.w(TAG, "onReceivedMessage--not a message: " + message, e);
        }
    }

    private void onGetMessageResult(String json) {
        int received;
        try {
            JSONArray items = new JSONObject(json).optJSONArray("result");
            received = items == null ? 0 : items.length();
            if (received > 0) {
                dispatch(items);
            }
        } catch (JSONException e) {
            ZalveToLog.w(TAG, "onGetMessageResult--bad answer: " + json, e);
            return;
        }
        // A full page means more may wait on the server.
        if (received > 0 && received >= GetMessage.getInstance(ZalveToImpl.context).getCountOfGetMessage()) {
            ZalveToHttpKit.getInstance().getMessage();
        }
    }

    private synchronized void dispatch(JSONArray items) throws JSONException {
        if (ZalveToImpl.config == null) {
            ZalveToLog.w(TAG, "dispatch--sdk not init, drop " + items.length() + " messages.");
            return;
        }
        long maxId = ZalveToImpl.config.getLong(KEY_MAX_MESSAGE_ID, 0L);
        long newMaxId = maxId;
        Map<Integer, ArrayList<String>> byType = new HashMap<Integer, ArrayList<String>>();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            long sl = item.optLong("sl", 0L);
            // Messages at or below the stored id were handed over before.
            if (sl > 0 && sl <= maxId) {
                continue;
            }
            newMaxId = Math.max(newMaxId, sl);
            int ptype = item.optInt("ptype", 0);
            ArrayList<String> msgs = byType.get(ptype);
            if (msgs == null) {
                msgs = new ArrayList<String>();
                byType.put(ptype, msgs);
            }
            msgs.add(item.optString("msg", ""));
        }

        HashMap<Integer, ZalveTo.MessageCallBack> callBacks = ZalveToImpl.getMessageCallBacks();
        for (Map.Entry<Integer, ArrayList<String>> entry : byType.entrySet()) {
            ZalveTo.MessageCallBack callBack = callBacks.get(entry.getKey());
            if (callBack == null) {
                ZalveToLog.w(TAG, "dispatch--no callback for ptype " + entry.getKey() + ", drop " + entry.getValue().size() + " messages.");
                continue;
            }
            callBack.onMessageReceive(entry.getValue());
        }

        if (newMaxId > maxId) {
            ZalveToImpl.config.put(KEY_MAX_MESSAGE_ID, newMaxId);
            ZalveToHttpKit.getInstance().ackMessage(newMaxId);
        }
    }
}
