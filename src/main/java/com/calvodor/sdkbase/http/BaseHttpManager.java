/*
 * Receives pushed server messages and HTTP thread results for the SDK through one lazily created
 * shared instance. Setting a user-defined message listener also registers this object with
 * ZalveTo. Messages then arrive in onMessageReceive, where they are copied, parsed with PushMsg
 * and filtered to PPM items before the listener is told. HTTP results are passed straight to the
 * CallBack given to setCallBack, and progress reports are ignored.
 */
package com.calvodor.sdkbase.http;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.calvodor.sdkbase.HttpCallback;
import com.calvodor.sdkbase.Progress;
import com.calvodor.sdkbase.ZalveTo;
import com.calvodor.sdkbase.ZalveToLog;
import com.calvodor.sdkbase.Result;
import com.calvodor.sdkbase.impl.PPM;
import com.calvodor.sdkbase.impl.PushMsg;
import com.calvodor.sdkbase.interfaces.ZalveToReceivedUserDefinedMsgCallBack;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class BaseHttpManager implements HttpCallback, ZalveTo.MessageCallBack {
	public static final String TAG = BaseHttpManager.class.getSimpleName();

	public ZalveToReceivedUserDefinedMsgCallBack mUserDefinedListener;
	public CallBack mCallBack;

	public static BaseHttpManager mInstance = null;

	/**
	 * Created on the first call and reused afterwards.
	 */
	public static BaseHttpManager getInstance() {
		if (null == mInstance) {
			mInstance = new BaseHttpManager();
		}
		return mInstance;
	}

	/**
	 * 处理服务器的ppm推送消息
	 * 
	 * @param msgs
	 */
	private synchronized void processReceivedMsgs(List<String> msgs) {
		if (null == msgs || 0 == msgs.size()) {
			return;
		}

		ZalveToLog.d(TAG, "processReceivedMsgs()--start");

		final List<PPM> ppmList = new ArrayList<PPM>(msgs.size());
		PushMsg pushMsg = null;
		for (String itemMsg : msgs) {
			// 得到解析后的具体消息类型以及相应的值
			pushMsg = PushMsg.build(itemMsg);
			if (null == pushMsg) {
				continue;
			}

			// 根据消息类型分别进行处理
			String pushType = pushMsg.getType();
			if ("PPM".equals(pushType)) { // 服务器推送PPM
				ppmList.add((PPM) pushMsg);
			}
		}

		if (ppmList.size() > 0) {
			// One PPM goes to onReceivedUserDefinedMsg as separate fields, while two or more go
			// together as one JSON array string. For example, three PPMs give one call with three
			// objects holding sender, content and time, and no PPM gives no call at all.
			if (1 == ppmList.size()) {
				if (null != mUserDefinedListener) {
					PPM ppm = ppmList.get(0);
					mUserDefinedListener.onReceivedUserDefinedMsg(ppm.sender, ppm.content, ppm.time);
				}
			} else {
				JSONArray array = new JSONArray();
				JSONObject obj;
				for (PPM ppm : ppmList) {
					try {
						obj = new JSONObject();
						obj.put("sender", ppm.sender);
						obj.put("content", ppm.content);
						obj.put("time", ppm.time);
						array.put(obj);
					} catch (JSONException e) {
						// An item that fails to serialise is left out, and the rest are still
						// sent.
						ZalveToLog.e(TAG, "processReceivedMsgs()--create json array error, info=" + e.getMessage(), e);
					}
				}

				if (null != mUserDefinedListener) {
					mUserDefinedListener.onReceivedUserDefinedMsgs(NBSJSONArrayInstrumentation.toString(array));
				}
			}
		}
	}

	@Override
	public void onMessageReceive(ArrayList<String> msgs) {
		if (null == msgs || msgs.size() <= 0) {
			return;
		}

		// Works on a copy, so later changes to the caller's list do not affect processing.
		List<String> copyMsgs = new ArrayList<String>();
		copyMsgs.addAll(msgs);

		this.processReceivedMsgs(copyMsgs);
	}

	@Override
	public void onThreadProgress(Progress progress) {
	}

	@Override
	public void onThreadResponse(Result result) {
		// setCallBack must have been called first, because a null mCallBack throws here.
		mCallBack.doCallBack(result);

	}

	public void setOnZalveToReceivedUserDefinedMsgCallBack(ZalveToReceivedUserDefinedMsgCallBack callback) {
		mUserDefinedListener = callback;
		// Besides storing the listener, this registers the object with ZalveTo to receive
		// messages.
		ZalveTo.setMessageCallBack(0, this);
	}

	public void setCallBack(CallBack callBack) {
		mCallBack = callBack;
	}

	public interface CallBack {
		void doCallBack(Result rlt);
	}
}
