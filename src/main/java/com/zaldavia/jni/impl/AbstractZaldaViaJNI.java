/*
 * Connects a native SIP engine to a WebRTC peer connection so that one object can place, answer
 * and end calls. Registration and dialing go through the SIP engine. Media setup goes through
 * PeerConnectionClient, and the two sides meet in one shared CallInfo that holds ids, SDP, ICE
 * settings and renderers. hangup, answer, dail and directCall queue their work on one looper
 * thread so it runs in order, and dail and directCall block until their task is done. Events go
 * back to the listener as JSON strings that carry an activity code and the current call number.
 */
package com.zaldavia.jni.impl;

import android.content.Context;
import android.text.TextUtils;

import com.zaldavia.jni.ZaldaViaJNI;
import com.zaldavia.sipjni.ZaldaViaSipJNI;
import com.calvodor.foundation.common.util.LooperExecutor;
import com.calvodor.foundation.common.util.ZalveToLog;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import org.appspot.apprtc.PeerConnectionClient;
import org.appspot.apprtc.PeerConnectionParameters;
import org.appspot.apprtc.SignalingParameters;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.EglBase;
import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;
import org.webrtc.SurfaceViewRenderer;

/**
 * Bridges the native SIP engine (ZaldaViaSipJNI) and a WebRTC PeerConnectionClient behind the
 * ZaldaViaJNI API. Call state lives in one CallInfo, and most call-control work is queued onto a
 * single looper thread so it runs in order.
 */
public abstract class AbstractZaldaViaJNI extends ZaldaViaJNI implements ZaldaViaSipJNI.StatusListener {
	public String TAG = getClass().getSimpleName();
	
	/**
	 * Guards the one-time rk_initialize call. It is also the lock object that initializeVe and
	 * unInitializeVe synchronize on.
	 */
	public AtomicBoolean isInit = new AtomicBoolean(false);

	public ZaldaViaSipJNI zaldaViaSipJni;

	public ConnectionEvent peerConnectionEvent;

	/**
	 * Shared by every call path. hangup, answer and getCurrentCallno also use this object as a
	 * monitor.
	 */
	public CallInfo callInfo = new CallInfo();

	public ZaldaViaJNI.StatusListener listener;
	public LooperExecutor looperExecutor;

	public Context context;
	
	public CallInfo getCallInfo() {
		return callInfo;
	}

	/**
	 * Starts the looper thread at construction, so queued call-control tasks can run before
	 * initialize is called.
	 */
	public AbstractZaldaViaJNI() {
		looperExecutor = new LooperExecutor();
		looperExecutor.setName("rk_native_thread");
		looperExecutor.requestStart();
	}

	/**
	 * Expects host as "name:port". For example, "name:5060" splits into "name" and port 5060. A
	 * host with no colon throws ArrayIndexOutOfBoundsException, and a non-numeric port throws
	 * NumberFormatException. The SIP engine is initialized first, so zaldaViaSipJni is non-null
	 * when rk_register runs.
	 */
	private int register(final String callId, final String uid, final String pwd, final String host, final int KeepAliveTime) {
		ZalveToLog.i(TAG, String.format("--register--callId : %s, uid : %s, pwd : %s, host : %s，keepalive : %d--", callId, uid, "******", host, KeepAliveTime));

		callInfo.callId = callId;

		callInfo.signalServer = host;
		callInfo.callerId = uid;
		callInfo.callerPwd = pwd;

		initializeVe();
		String[] hostArray = host.split(":");
		callInfo.callState = CallInfo.CallState.CALL_SETUP_STATE;
		callInfo.regId = zaldaViaSipJni.rk_register(uid, pwd, KeepAliveTime, hostArray[0], Integer.parseInt(hostArray[1]), 1, 35);
		return callInfo.regId;
	}

	@Override
	public int register(final String callId, final String uid, final String pwd, final String host) {
		// Uses a fixed keepalive of 30.
		return register(callId, uid, pwd, host, 30);
	}

	@Override
	public void unregister(final int regId) {
		// A negative regId skips the native unregister, but the call state is still reset to free.
		if (regId > -1) {
			ZalveToLog.i(TAG, "--rk_unregister-" + callInfo.regId);
			zaldaViaSipJni.rk_unregister(regId);
			callInfo.regId = -1;
		}

		callInfo.callState = CallInfo.CallState.CALL_FREE_STATE;
	}

	/**
	 * Fetches the SIP singleton if needed, and sets the flag before rk_initialize so later calls
	 * skip initialization.
	 */
	private void initializeVe() {
		synchronized (isInit) {
			if (null == zaldaViaSipJni) {
				zaldaViaSipJni = ZaldaViaSipJNI.getInstance();
			}

			if (!isInit.get()) {
				isInit.set(true);
				ZalveToLog.i(TAG, "--rk_initialize-");
				zaldaViaSipJni.rk_initialize(this);
			}
		}

	}
	
	public void unInitializeVe() {
		synchronized (isInit) {
			if (null == zaldaViaSipJni) {
				zaldaViaSipJni = ZaldaViaSipJNI.getInstance();
			}
		}

	}

	@Override
	public void setcallerid(String name, String users) {
		ZalveToLog.i(TAG, "--setcallerid name : " + name + ", users : " + users);
		initializeVe();
		callInfo.callerName = name;
		callInfo.callerUid = users;
	}

	/**
	 * The hangup work runs on the looper thread, after any tasks already queued.
	 */
	@Override
	public void hangup(final int callno) {
		looperExecutor.execute(new Runnable() {

			@Override
			public void run() {

				if (null != peerConnectionEvent) {
					peerConnectionEvent.cancelTimer();
				}

				synchronized (callInfo) {
					// With no peer connection and no native call, there is nothing to tear down.
					// It only unregisters and reports the call as free.
					if (callInfo.peerConnectionClient == null && callInfo.veCallNo <= -1) {
						unregister(callInfo.regId);
						unInitializeVe();
						notifyCallFree();
						ZalveToLog.i(TAG, "--rk_hangup, not any call so just free anything-");
						return;
					}
				}
					
				ZalveToLog.d(TAG, "--rk_hangup---" + callInfo.veCallNo);
				if (callInfo.veCallNo > -1) {
					zaldaViaSipJni.rk_hangup(callInfo.veCallNo);
				}
				
				// The call number is reset before unregister, so later readers see no active call.
				callInfo.veCallNo = -1;
				callInfo.netWorkChanged = false;
				unregister(callInfo.regId);

				synchronized (callInfo) {
					// The client reference is taken and cleared under the lock, so other
					// synchronized readers see null while close() runs. If no client existed, the
					// free notification is sent here instead.
					PeerConnectionClient peerConnectionClient = callInfo.peerConnectionClient;
					callInfo.peerConnectionClient = null;
					ZalveToLog.d(TAG, "--peerConnectionClient.close()-");
					if (peerConnectionClient != null) {
						ZalveToLog.d(TAG, "--peerConnectionClient.close()-step two");
						callInfo.webrtcState = CallInfo.WebRtcState.STATE_CLOSING;
						peerConnectionClient.close();
					} else {
						notifyCallFree();
					}

				}
				
				unInitializeVe();
				// callInfo.clear() runs last, after the native and WebRTC teardown have used its
				// fields.
				callInfo.clear();
			}
		});

	}

	@Override
	public void answer(final int callNo) {
		looperExecutor.execute(new Runnable() {

			@Override
			public void run() {
				synchronized (callInfo) {
					PeerConnectionClient peerConnectionClient = callInfo.peerConnectionClient;
					if (peerConnectionClient != null) {
						// On the calling side remoteSdp is applied as an ANSWER and must hold the
						// peer's answer SDP. On the answering side createAnswer already applied the offer.
						if (callInfo.isCaller) {
							callInfo.peerConnectionClient.setRemoteDescription(new SessionDescription(
									SessionDescription.Type.fromCanonicalForm(SessionDescription.Type.ANSWER.name()), callInfo.remoteSdp));
						}
						// rk_answer only runs when a peer connection exists. Without one,
						// answering does nothing.
						zaldaViaSipJni.rk_answer(callInfo.veCallNo, " ", 20);
					}
				}
			}
		});

	}

	@Override
	public void mute(boolean mute, int callno) {
		// Mute only applies when a peer connection exists, a native call number is set and the
		// state is connected. Otherwise the request is dropped.
		if (callInfo.peerConnectionClient != null && callInfo.veCallNo > -1
				&& callInfo.callState == CallInfo.CallState.CALL_CONNECTED_STATE) {
			callInfo.peerConnectionClient.muteMedia(mute, callno);
		}
	}

	@Override
	public void setIaxRegInterval(final int interval) {

	}

	/**
	 * Sends event 1 with activity 0 and the current veCallNo. If no listener is set, nothing is
	 * sent.
	 */
	public void notifyCallFree() {
		JSONObject notifyObject = new JSONObject();
		try {
			notifyObject.put("activity", 0);
			notifyObject.put("callNo", callInfo.veCallNo);
			if(listener!=null)
				listener.onEvent(1, notifyObject.toString());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Sends event 1 with activity 4.
	 */
	public void notifyInAnswer() {
		JSONObject notifyObject = new JSONObject();
		try {
			notifyObject.put("activity", 4);
			notifyObject.put("callNo", callInfo.veCallNo);
			if(listener!=null)
				listener.onEvent(1, notifyObject.toString());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}
	
	/**
	 * Sends event 101 with activity 0.
	 */
	public void notifyIceConnected() {
		JSONObject notifyObject = new JSONObject();
		try {
			notifyObject.put("activity", 0);
			notifyObject.put("callNo", callInfo.veCallNo);
			if(listener!=null)
				listener.onEvent(101, notifyObject.toString());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}
	
	/**
	 * Sends event 102 with activity 0.
	 */
	public void notifyIceConnectfailed() {
		JSONObject notifyObject = new JSONObject();
		try {
			notifyObject.put("activity", 0);
			notifyObject.put("callNo", callInfo.veCallNo);
			if(listener!=null)
				listener.onEvent(102, notifyObject.toString());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	@Override
	public int getCurrentCallno() {
		synchronized (callInfo) {
			ZalveToLog.i(TAG, "--getCurrentCallno-WebRTCClostState-" + callInfo.webrtcState);
			// While the WebRTC state is anything other than CLOSED, this returns 1 whatever the
			// ids are.
			if (CallInfo.WebRtcState.STATE_CLOSED != callInfo.webrtcState) {
				return 1;
			}
		}

		ZalveToLog.d(TAG, "--getCurrentCallno-callVE = " + callInfo.veCallNo + ", regId = " + callInfo.regId);
		// Once the WebRTC state is closed, a valid registration id takes priority over the native
		// call number.
		return callInfo.regId > -1 ? callInfo.regId : callInfo.veCallNo;
	}

	@Override
	public void createOffer(boolean isVideoCall) {
		// The video flag must be set before createConnectedToInternal, because
		// getPeerConnectionParameters reads it.
		callInfo.isVideoCall = isVideoCall;
		SignalingParameters signalingParameters = new SignalingParameters(getIceServers(), true, null);
		createConnectedToInternal(signalingParameters);
	}

	@Override
	public void createAnswer(String sdp) {
		createAnswer(sdp, false);
	}

	@Override
	public void createAnswer(String sdp, boolean isAuto) {
		// An auto answer closes the current peerConnectionEvent before building the new
		// connection.
		if (isAuto) {
			if (peerConnectionEvent != null) {
				peerConnectionEvent.close();
			}
		}

		// The call counts as a video call only when the offer SDP contains an "m=video" line.
		callInfo.isVideoCall = sdp.contains("m=video");
		callInfo.remoteSdp = sdp;
		SessionDescription offerSdp = new SessionDescription(
				SessionDescription.Type.fromCanonicalForm(SessionDescription.Type.OFFER.name()),
				callInfo.remoteSdp);
		SignalingParameters signalingParameters = new SignalingParameters(getIceServers(), false, offerSdp);
		createConnectedToInternal(signalingParameters);
	}

	/**
	 * Creates a fresh EGL context for each connection and binds any renderers set through
	 * setVideoDisplay to it. Renderers set later are not initialized for this connection.
	 */
	public void createConnectedToInternal(SignalingParameters signalingParameters) {
		EglBase eglBase = EglBase.create();
		callInfo.eglBase = eglBase;
		if (callInfo.localRender != null) {
			callInfo.localRender.init(eglBase.getEglBaseContext(), null);
		}
		if (callInfo.remoteRender != null) {
			callInfo.remoteRender.init(eglBase.getEglBaseContext(), null);
		}

		callInfo.peerConnectionClient = PeerConnectionClient.getInstance();
		callInfo.peerConnectionClient.createPeerConnectionFactory(context, getPeerConnectionParameters(), peerConnectionEvent);
		callInfo.peerConnectionClient.createPeerConnection(eglBase.getEglBaseContext(), 
				callInfo.localRender, callInfo.remoteRender, signalingParameters);
		// The caller clears both candidate lists and creates an offer. The answerer keeps any
		// received candidates, applies the offer and then creates an answer.
		if (signalingParameters.initiator) {
			callInfo.reciveCandidates.clear();
			callInfo.sendCandidates.clear();
			ZalveToLog.i(TAG, "--createOffer()-");
			callInfo.peerConnectionClient.createOffer();
		} else {
			callInfo.sendCandidates.clear();
			ZalveToLog.i(TAG, "--createAnswer()-");
			callInfo.peerConnectionClient.setRemoteDescription(signalingParameters.offerSdp);
			callInfo.peerConnectionClient.createAnswer();
		}
	}

	/**
	 * Builds the parameters from the values stored by ConfigVideo and rkcall_media_rtcp. The
	 * codecs are fixed to VP8 and OPUS.
	 */
	public PeerConnectionParameters getPeerConnectionParameters() {
		return new PeerConnectionParameters(
				callInfo.isVideoCall, callInfo.viedeoCaptureWidth,
				callInfo.viedeoCaptureHeight, callInfo.captureFrameRate, 0, 
				"VP8", 0, "OPUS", callInfo.rtcpConnection);
	}

	public List<PeerConnection.IceServer> getIceServers() {
		// Without an ICE server, it returns an empty list.
		if (TextUtils.isEmpty(callInfo.iceServer)) {
			return new ArrayList<PeerConnection.IceServer>();
		}

		List<PeerConnection.IceServer> iceServers = new LinkedList<PeerConnection.IceServer>();

		// One host gives two entries. For example, "name:3478" becomes "stun:name:3478" and
		// "turn:name:3478", and only the TURN entry carries the user and password.
		iceServers.add(new PeerConnection.IceServer("stun:" + callInfo.iceServer));
		iceServers.add(new PeerConnection.IceServer("turn:" + callInfo.iceServer, callInfo.iceUser, callInfo.icePwd));

		return iceServers;
	}

	@Override
	public int SendText(int callNo, String sendString) {
		// Text is only sent while a native call number exists. The method returns 0 either way.
		if (callInfo.veCallNo > -1) {
			ZalveToLog.i(TAG, "--real_send_text-" + sendString + ", veCallNo : " + callInfo.veCallNo 
					+ ", called : " + callInfo.called + ", signalServer : " + callInfo.signalServer);
			zaldaViaSipJni.rk_send_text(callInfo.veCallNo, 
					TextUtils.isEmpty(callInfo.called) ? "" : callInfo.called, callInfo.signalServer, sendString);
		}

		return 0;
	}
	
	@Override
	public int StartVideo(int callno, int way) {
		if (callInfo.peerConnectionClient != null && callInfo.veCallNo > -1
				&& callInfo.callState == CallInfo.CallState.CALL_CONNECTED_STATE) {
			callInfo.peerConnectionClient.startVideoSource();
			// Sends a text message only when the call is connected. The time field comes from
			// System.currentTimeMillis().
			SendText(callInfo.veCallNo, String.format(Locale.US, "{\\\"type\\\":1,\\\"value\\\":2,\\\"time\\\":%d}", System.currentTimeMillis()));
		}
		
		return 0;
	}
	
	@Override
	public int StopVideo(int id, int way) {
		if (callInfo.peerConnectionClient != null && callInfo.veCallNo > -1
				&& callInfo.callState == CallInfo.CallState.CALL_CONNECTED_STATE) {
			callInfo.peerConnectionClient.stopVideoSource();
			// Uses the same guard and format as StartVideo, with a different value field.
			SendText(callInfo.veCallNo, String.format(Locale.US, "{\\\"type\\\":1,\\\"value\\\":4,\\\"time\\\":%d}", System.currentTimeMillis()));
		}
		return 0;
	}
	

	/**
	 * Stores the renderers only. They are initialized in createConnectedToInternal, so this must
	 * come before createOffer or createAnswer.
	 */
	@Override
	public int setVideoDisplay(SurfaceViewRenderer localRender, SurfaceViewRenderer remoteRender) {
		callInfo.localRender = localRender;
		callInfo.remoteRender = remoteRender;
		return 0;
	}
	
	
	
	@Override
	public int SetCamera(int callNo, int way, int option) {
		if (callInfo.peerConnectionClient != null) {
			callInfo.peerConnectionClient.setCamera(way);
		}
		
		return 0;
	}

	@Override
	public int PreviewVideo(boolean enable, int way, int mode) {
		return 0;
	}
	
	/**
	 * Clears all call state before storing the ICE settings, so calling this during a call resets
	 * that call's info.
	 */
	@Override
	public void initMediaServer(String remoteHost, String remoteUser, String remotePwd) {
		callInfo.clear();
		callInfo.iceServer = remoteHost;
		callInfo.iceUser = remoteUser;
		callInfo.icePwd = remotePwd;
	}

	@Override
	public int directCall(final String cid, final String localName, final String localPwd, 
			final String localIp, final int localPort, final String destUid, final String remoteSdp) {
		// The latch makes the caller wait until the looper task has set veCallNo, or has left
		// early.
		CountDownLatch lock = new CountDownLatch(1);
		looperExecutor.execute(new Runnable() {

			@Override
			public void run() {
				// Without a peer connection, no dial happens, and the method returns whatever
				// veCallNo already holds.
				if (null == callInfo.peerConnectionClient) {
					lock.countDown();
					return;
				}

				ZalveToLog.i(TAG, String.format(
						"--direct--dail--localName : %s, localPwd : %s  destUid : %s, signalServer : %s, signalPort : %d, cid : %s",
						localName, "******", destUid, localIp, localPort, cid));
				
				initializeVe();
				callInfo.netWorkChanged = false;
				callInfo.isCaller = true;

				callInfo.callerId = localName;
				callInfo.callerPwd = localPwd;
				
				// Stores the signal server in the same "host:port" form that register parses.
				callInfo.signalServer    = localIp + ":" + localPort;
		
				callInfo.called = destUid;
		
				callInfo.callId  = cid;

				// Pushes the name and uid stored by setcallerid to the engine before dialing.
				zaldaViaSipJni.rk_set_callerid(callInfo.callerUid, callInfo.callerName);
				callInfo.veCallNo = zaldaViaSipJni.rk_dial_direct(localName, localPwd, 
						localIp, localPort, 1, destUid, remoteSdp, 35);
			
				lock.countDown();
 			}
		});
		
		try {
			lock.await();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return callInfo.veCallNo;
	}

	@Override
	public int dail(final String destUid, final String host, final String server, 
			final String cid, final String userInfo, final String sdp) {

		// Uses the same blocking pattern as directCall. It dials through the server stored by
		// register, not through the host or server arguments.
		CountDownLatch lock = new CountDownLatch(1);
		looperExecutor.execute(new Runnable() {

			@Override
			public void run() {
				if (null == callInfo.peerConnectionClient) {
					lock.countDown();
					return;
				}

				ZalveToLog.i(TAG, String.format(
						"--dail--destUid : %s, registerUserinfo : %s, cid : %s, host : %s, ext : %s--", destUid, server,
						cid, host, userInfo));
				callInfo.netWorkChanged = false;
				callInfo.isCaller = true;

				callInfo.called = destUid;
				callInfo.ext = userInfo;
				callInfo.callId = cid;

				callInfo.veCallNo = zaldaViaSipJni.rk_dial(callInfo.called, callInfo.signalServer, sdp, 60);
				lock.countDown();
			}
		});

		try {
			lock.await();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		return callInfo.veCallNo;
	}

	@Override
	public void hold(int callno, int way) {
	}

	@Override
	public int setLayout(int mode) {
		return 0;
	}

	@Override
	public void rkcall_media_rtcp(boolean isConnection) {
		callInfo.rtcpConnection = isConnection;
	}

	@Override
	public int SetRotation(int rotation) {
		return 0;
	}

	@Override
	public int setCodecFormat(int format, int callno) {
		return 0;
	}

	@Override
	public void sendDtmf(final int dtmf, String callid, int callno) {
	}

	@Override
	public String getNetStat(int callNo) {
		return null;
	}

	@Override
	public int getNetLevel(int callNo) {
		return 0;
	}

	@Override
	public void updateNetStauts() {
	}
	
	@Override
	public String getCallInfo(int callNo) {
		return null;
	}

	@Override
	public void shutdown() {
	}

	@Override
	public boolean initialize(ZaldaViaJNI.StatusListener listener, Context context) {
		if (null != listener) {
			this.listener = listener;
		}

		if (null != context) {
			this.context = context.getApplicationContext();
		}
		return true;
	}

	@Override
	public boolean changeListener(ZaldaViaJNI.StatusListener listener, Context context) {
		if (null != listener) {
			this.listener = listener;
		}

		if (null != context) {
			this.context = context.getApplicationContext();
		} 

		return true;
	}

	@Override
	public int ConfigVideo(int way, int videoOut_dSW, int videoOut_dSH, int f_max) {
		callInfo.viedeoCaptureWidth = videoOut_dSW;
		callInfo.viedeoCaptureHeight = videoOut_dSH;
		callInfo.captureFrameRate = f_max;
		ZalveToLog.i(TAG, String.format("--ConfigVideo--width : %d, height : %d, rate : %d", videoOut_dSW, videoOut_dSH, f_max));
		return 0;
	}
}
