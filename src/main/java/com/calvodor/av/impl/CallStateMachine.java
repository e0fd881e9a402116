/*
 * Drives a call through CallState by turning native engine callbacks into CallEvent objects, which
 * go to the handler of the current state. onEvent reposts each engine event onto the
 * looperExecutor thread, where it is routed by type to the state, control, register, log, ICE or
 * SDP handling. setState swaps callState and callStateProcess together, and
 * innerSynProcessCallEvent forwards to whichever handler is current when it runs. The shared
 * callInfo carries the call id, SDP, timing and hang-up reason between handlers and into call-log
 * entries. A single-thread scheduler runs delayed tasks.
 */
package com.calvodor.av.impl;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.zaldavia.jni.ZaldaViaJNI;
import com.calvodor.av.ZalveToAVCallLog;
import com.calvodor.av.entity.CallEvent;
import com.calvodor.av.entity.CallInfo;
import com.calvodor.av.state.CallStateProcess;
import com.calvodor.av.state.CalledConnectingProcess;
import com.calvodor.av.state.CalledPrepareProcess;
import com.calvodor.av.state.CallingPrepareProcess;
import com.calvodor.av.state.IdleProcess;
import com.calvodor.av.state.TalkingProcess;
import com.calvodor.av.util.AVAudioHelper;
import com.calvodor.foundation.common.util.LooperExecutor;
import com.calvodor.sdkbase.ZalveTo;
import com.calvodor.sdkbase.ZalveToLog;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class CallStateMachine implements ZaldaViaJNI.StatusListener {
	public final static String TAG = "CallStateMachine"; // 日志标记

	/**
	 * One handler per CallState, filled by initStateMap; setState reads its handler from here.
	 */
	public Map<CallState, CallStateProcess> stateMap;
	public CallStateProcess callStateProcess;
	public CallState callState; // 当前状态
	public Object stateLock; // 状态锁
	public ScheduledExecutorService scheduledExecutorService;
	public LooperExecutor looperExecutor; // 用于处理事务的单开线程
	public CallInfo callInfo; // 用于保存通话相关的信息
	public ZaldaViaJNI mEngine;

	public CallStateMachine(ZalveToAVManagerImpl manager, LooperExecutor looperExecutor) {
		stateMap = new HashMap<CallState, CallStateProcess>();
		callState = CallState.IDLE;
		stateLock = new Object();
		if (scheduledExecutorService != null) {
			scheduledExecutorService.shutdownNow();
		}
		// A single worker thread runs every task passed to schedule, one after another.
		scheduledExecutorService = Executors.newScheduledThreadPool(1);

		this.looperExecutor = looperExecutor; // 处理事务的线程
		callInfo = new CallInfo();
		// initStateMap must run before setState, because setState looks the handler up in
		// stateMap.
		initStateMap();
		setState(CallState.IDLE);

		this.mEngine = ZaldaViaJNI.getInstance();
	}

	/**
	 * Stores the locally gathered SDP in callInfo and queues an event with action 0 for the
	 * current handler; a null or empty string is ignored and queues nothing.
	 */
	private void gatheringSDP(String localSdp) {
		if (TextUtils.isEmpty(localSdp)) {
			return;
		}

		callInfo.localSdp = localSdp;
		CallEvent callEvent = new CallEvent();
		callEvent.action = 0;
		processCallEvent(callEvent);
	}

	private void initStateMap() {
		stateMap.put(CallState.IDLE, new IdleProcess(this));
		stateMap.put(CallState.CALLING_PREPARE, new CallingPrepareProcess(this));
		stateMap.put(CallState.CALLED_PREPARE, new CalledPrepareProcess(this));
		stateMap.put(CallState.CALLED_CONNECTING, new CalledConnectingProcess(this));
		stateMap.put(CallState.TALKING, new TalkingProcess(this));
	}

	/**
	 * Dispatches on the activity field, which is -1 when absent and so matches no case; activities
	 * 0, 2 and 4 are handled and all others do nothing. Any exception, including bad JSON, sends
	 * sendMessage(5, 3009), switches the manager to idle and resets the state to IDLE.
	 */
	private void procesStateEvent(String eventStr) {
		ZalveToLog.d(TAG, "----------procesStateEvent--begin----------");

		ZalveToLog.d(TAG, "procesStateEvent--eventStr: " + eventStr);

		// Square brackets become '^' and '*' before parsing, so any string value containing them
		// is read back with those characters instead.
		String json = eventStr.replace("[", "^");
		json = json.replace("]", "*");

		try {
			JSONObject jsonObject = new JSONObject(json);

			int activity = -1;
			if (jsonObject.has("activity")) {
				activity = jsonObject.getInt("activity");
			}

			int iaxNo = -1;
			if (jsonObject.has("callNo")) {
				iaxNo = jsonObject.getInt("callNo");
			}

			ZalveToLog.d(TAG, "procesStateEvent--iaxNo=" + iaxNo);

			switch (activity) {
			case 0:
				// 通话结束
				if ( getCallState() == CallState.IDLE ) { //收到callfree时通过reason来报告callback呼叫，这里不进行处理报告
					ZalveToLog.w(TAG, "current call state was idle, so not process callfree");
					return;
				}

				// Action 12 is run synchronously rather than queued, so the current handler
				// processes it before the hangUpReason checks below and before the reset to IDLE.
				CallEvent hangupCallEvent = new CallEvent();
				hangupCallEvent.action = 12;
				innerSynProcessCallEvent(hangupCallEvent);

				// A call-log entry is written for any positive reason except 3010; its type comes
				// from callState, which setState(IDLE) further down has not yet reset.
				if (callInfo.hangUpReason > 0 && callInfo.hangUpReason != 3010) {
					reciveCallFreeAddCallLog();
				}
				
				if (callInfo.hangUpReason > 0) {
					// When the reason is positive, a callee whose manager mCallState is still 0
					// gets message 1 with the caller name, the video flag and the time in seconds;
					// otherwise the reason is sent as message 5.
					if (ZalveToAVManagerImpl.getInstance().mCallState == 0
							&& callInfo.isCaller == false) {
						ZalveToLog.i(TAG, "callfree report misscall");
						Message msg = Message.obtain();
						Bundle data = new Bundle();
						data.putString("name", callInfo.remoteAccount);
						data.putBoolean("isVideoCall", callInfo.isVideoCall);
						data.putLong("time", System.currentTimeMillis() / 1000);
						msg.setData(data);
						msg.what = 1;
						ZalveToAVManagerImpl.getInstance().sendMessage(msg);
					} else {
						ZalveToLog.i(TAG, "callfree report callstate");
						ZalveToAVManagerImpl.getInstance().sendMessage(5, callInfo.hangUpReason);
					}
					
				}

				ZalveToAVManagerImpl.getInstance().switchToIdle();
				setState(CallState.IDLE);
				break;
			case 1:
				break;
			case 2:
				// 主叫收到振铃事件
				String remoteCallId = jsonObject.optString("cid");
				ZalveToLog.d(TAG, String.format("procesStateEvent--curr callid=%s, remote callId=%s", callInfo.mCallId, remoteCallId));
				// Only a cid matching the current call id is accepted, so a ring for another call
				// is dropped. On a match the engine answers iaxNo, which is -1 if callNo was
				// absent.
				if (TextUtils.isEmpty(remoteCallId) || !remoteCallId.equals(callInfo.mCallId)) {
					return;
				}

				callInfo.log("caller_sipring");
				CallEvent ringcallEvent = new CallEvent();
				ringcallEvent.action = 13;
				innerSynProcessCallEvent(ringcallEvent);

				callInfo.iaxNo = iaxNo;
				ZalveToLog.d(TAG, String.format("procesStateEvent--answer iaxno=%s", iaxNo));
				callInfo.log("caller_set_calleesdp");
				callInfo.log("caller_sipanswer");
				mEngine.answer(iaxNo);
				break;
			case 4:
				// 被叫接听电话
				callInfo.log("sip_in_answer");
				// Sets the manager's mCallState to 4, so the hang-up branch above no longer sees
				// 0; the answered push goes out only when this side is not the caller.
				ZalveToAVManagerImpl.getInstance().mCallState = 4;

				AVAudioHelper.getInstance().stopAudioPlayer();

				// 被叫方通知服务器已接通
				if (callInfo.isCaller == false) {
					ZalveToAVManagerImpl.getInstance().pushCalledAnswerReceivedMessage(ZalveTo.getUserName(),
							callInfo.mCallId);
				}

				ZalveToAVManagerImpl.getInstance().setAudioMode(true);

				CallEvent talkCallEvent = new CallEvent();
				talkCallEvent.action = 11;
				innerSynProcessCallEvent(talkCallEvent);

				// Taken after the talk event and before switching to TALKING;
				// reciveCallFreeAddCallLog measures talk duration from it.
				callInfo.callAnswerTime = System.currentTimeMillis();
				setState(CallState.TALKING);
				ZalveToAVManagerImpl.getInstance().sendMessage(4, 3000);

				if (callInfo.isVideoCall) {
					ZalveToLog.i(
							TAG,
							"-------------------------------report video init---------------------------------------------");
					ZalveToAVManagerImpl.getInstance().sendMessage(11, 3000);
				}
				break;
			}
		} catch (Exception e) {
			ZalveToLog.d(TAG, "procesStateEvent--exception info=" + e.getMessage());
			ZalveToAVManagerImpl.getInstance().sendMessage(5, 3009);
			ZalveToAVManagerImpl.getInstance().switchToIdle();
			setState(CallState.IDLE);
		}
		ZalveToLog.d(TAG, "----------procesStateEvent--end----------");
	}

	/**
	 * Acts only while a call is active. The JSON must carry int type and value, and only type 1
	 * with value 1, 2 or 4 does anything, each sending its own message code with 3000; value 4
	 * also marks the current video as closed. A parse error is only logged.
	 */
	private void processControlEvent(String eventStr) {
		ZalveToLog.d(TAG, "----------processControlEvent--begin----------");
		if (CallState.IDLE == getCallState()) { // 空闲直接返回
			ZalveToLog.d(TAG, "procesStateEvent--current call status has idle.");
			return;
		}
		ZalveToLog.d(TAG, "processControlEvent--eventStr： " + eventStr);
		try {
			JSONObject controlEventJsonObj = new JSONObject(eventStr);
			// 控制类型
			int type = controlEventJsonObj.getInt("type");
			// 控制的值
			int value = controlEventJsonObj.getInt("value");

			if (1 == type) {
				switch (value) {
				case 1:
					ZalveToAVManagerImpl.getInstance().sendMessage(11, 3000);
					break;
				case 2:
					ZalveToAVManagerImpl.getInstance().sendMessage(12, 3000);
					break;
				case 4:
					callInfo.mIsCurrVideoOpen = false;
					ZalveToAVManagerImpl.getInstance().sendMessage(13, 3000);
					break;
				}
			}
		} catch (JSONException e) {
			ZalveToLog.e(TAG, "processControlEvent--exception info： " + eventStr, e);
		}
		ZalveToLog.d(TAG, "----------processControlEvent--end----------");
	}

	private void processLogEvent(String eventStr) {
		ZalveToLog.i(TAG, "IAX LOG:" + eventStr);
	}

	/**
	 * Queues an action-10 event whose key_register_event is true only when reply is 0. A reply
	 * whose id differs from callInfo.regId is dropped, and a missing id reads as 0. A missing
	 * reply or bad JSON queues the event with false, and nothing happens while idle.
	 */
	private void processRegisterEvent(String eventStr) {
		ZalveToLog.d(TAG, "----------processRegisterEvent--begin----------");
		if (CallState.IDLE == getCallState()) { // 空闲直接返回
			ZalveToLog.d(TAG, "processRegisterEvent--current call status has idle.");
			return;
		}

		ZalveToLog.d(TAG, "processRegisterEvent--eventstring=" + eventStr);

		CallEvent callEvent = new CallEvent();
		callEvent.action = 10;
		try {

			JSONObject jsonobject = new JSONObject(eventStr);

			int id = jsonobject.optInt("id");

			if (id != callInfo.regId) {
				ZalveToLog.w(TAG, "recive register event, but register id not equals, recId : " + id + ", regId : "
						+ callInfo.regId);
				return;
			}

			int retuslt = jsonobject.getInt("reply"); // 根据回复状态判断是否成功
			ZalveToLog.d(TAG, "processRegisterEvent--register result=" + retuslt);

			callEvent.put("key_register_event", retuslt == 0);
			processCallEvent(callEvent);
		} catch (Exception e) {
			ZalveToLog.w(TAG, "processRegisterEvent--exception info=" + e.getMessage());
			callEvent.put("key_register_event", false);
			processCallEvent(callEvent);
		}
		ZalveToLog.d(TAG, "----------processRegisterEvent--end----------");
	}

	/**
	 * 根据状态机的不同状态，增加不同的呼叫记录
	 */
	private void reciveCallFreeAddCallLog() {
		ZalveToAVCallLog tmpAVCallLog = new ZalveToAVCallLog();
		tmpAVCallLog.realCallId = callInfo.mCallId;
		tmpAVCallLog.number = callInfo.remoteAccount;
		tmpAVCallLog.isVideoCall = callInfo.isVideoCall;

		tmpAVCallLog.start = callInfo.callStartTime;

		// Outgoing prepare gives type 2 and called states give type 1, both with zero duration;
		// TALKING gives 3 or 2 depending on callInfo.callType. Other states set neither field
		// here.
		switch (callState) {
		case CALLING_PREPARE:
			tmpAVCallLog.callType = 2;
			tmpAVCallLog.duration = 0;
			break;
		case CALLED_PREPARE:
		case CALLED_CONNECTING:
			tmpAVCallLog.callType = 1;
			tmpAVCallLog.duration = 0;
			break;
		case TALKING:
			if (this.callInfo.callType == 0) {
				tmpAVCallLog.callType = 3;
			} else {
				tmpAVCallLog.callType = 2;
			}

			// Rounds up to whole seconds: an answer 61,200 ms ago gives ceil(61.2) = 62, and no
			// answer time gives 0.
			tmpAVCallLog.duration = this.callInfo.callAnswerTime > 0 ? ((int) Math
					.ceil((System.currentTimeMillis() - this.callInfo.callAnswerTime) / 1000.0)) : 0;
			tmpAVCallLog.realStart = this.callInfo.callAnswerTime;
			break;
		}
		ZalveToLog.d(TAG, "add log : " + tmpAVCallLog);
		boolean result = ZalveToAVManagerImpl.getInstance().addCallLog(tmpAVCallLog);
		ZalveToLog.i(TAG, "add calllog result : " + result);
	}

	public CallInfo getCallInfo() {
		return callInfo;
	}

	public CallState getCallState() {
		synchronized (stateLock) {
			return callState;
		}
	}

	public ZaldaViaJNI getZaldaViaJNI() {
		return mEngine;
	}

	/**
	 * Synchronized on this, so no two events run a handler at once. callStateProcess is read
	 * without stateLock, and a handler that calls setState changes which handler the next event
	 * reaches.
	 */
	public synchronized void innerSynProcessCallEvent(final CallEvent callEvent) {
		callStateProcess.processCallEvent(callEvent);
	}

	@Override
	public void onEvent(final int type, final String jsonString) {

		// Only reposts, so all the handling below runs on the looper thread rather than the
		// engine's callback thread; types not listed are ignored.
		looperExecutor.asyExecute(new Runnable() {

			@Override
			public void run() {
				ZalveToLog.i(TAG, String.format("onEvent--type=%s,json=%s", type, jsonString));

				switch (type) {
				case 1:
					procesStateEvent(jsonString);
					break;
				case 6:
					processControlEvent(jsonString);
					break;
				case 0:
					processRegisterEvent(jsonString);
					break;
				case 3:
					processLogEvent(jsonString);
					break;
				case 101:
					callInfo.log("ice_connected");
					break;

				case 100:
					gatheringSDP(jsonString);
					break;

				case 102:
					CallEvent disConnectEvent = new CallEvent();
					disConnectEvent.action = 14;
					// Queued through processCallEvent rather than run directly, which adds a
					// second hop onto the looper.
					processCallEvent(disConnectEvent);
					break;
				}
			}
		});

	}

	/**
	 * The handler is picked when the task runs, not when it is queued, so a state change in
	 * between redirects the event.
	 */
	public void processCallEvent(final CallEvent callEvent) {
		looperExecutor.asyExecute(new Runnable() {

			@Override
			public void run() {
				innerSynProcessCallEvent(callEvent);
			}
		});
	}

	/**
	 * delay is in seconds, e.g. 30 runs the command thirty seconds later on the scheduler thread;
	 * the returned future can cancel it.
	 */
	public ScheduledFuture<?> schedule(Runnable command, int delay) {
		ScheduledFuture<?> scheduledFuture = null;
		scheduledFuture = scheduledExecutorService.schedule(command, delay, TimeUnit.SECONDS);
		return scheduledFuture;
	}

	/**
	 * A state missing from stateMap would leave callStateProcess null.
	 */
	public void setState(CallState state) {
		synchronized (stateLock) {
			callState = state;
			callStateProcess = stateMap.get(callState);
		}
	}
}
