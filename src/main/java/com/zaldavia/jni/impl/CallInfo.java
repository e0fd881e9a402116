/*
 * Holds the mutable state of one call and its registration: signalling identifiers, SDP strings,
 * ICE server credentials, renderers, the WebRTC client, capture settings and the candidate lists.
 * Fields are public and written directly by other code, and only the counters' accessors are
 * synchronized. clear() returns a reused instance to its idle defaults so the next call starts
 * from a free state.
 */
package com.zaldavia.jni.impl;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.appspot.apprtc.PeerConnectionClient;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.SurfaceViewRenderer;

public class CallInfo{
	/** 0  后置摄像头. */
	public final static int CAMERA_FACING_BACK = 0;
	/** 1  前置摄像头. */
	public static final int CAMERA_FACING_FRONT = 1;
	/**
	 * Process-wide counters shared by every instance; each starts at 1 and is handed out by the
	 * synchronized getters below.
	 */
	public static int GLOBAL_REG_NUM = 1;
	public static int GLOBAL_CALL_NUM = 1;
	
	public enum CallState{
		CALL_SETUP_STATE,
		CALL_FREE_STATE,
		CALL_CONNECTED_STATE
	}
	
	public enum WebRtcState{
		STATE_CONNECTED,
		STATE_CLOSING,
		STATE_CLOSED
	}
	
	public CallState callState = CallState.CALL_FREE_STATE;
	public int regId = -1;
	/**
	 * -1 means no call number is assigned; ConnectionEvent treats any value above -1 as an active
	 * call.
	 */
	public int veCallNo = -1;
	public String localSdp;
	public String remoteSdp;
	public SurfaceViewRenderer localRender;
	public SurfaceViewRenderer remoteRender;
	public PeerConnection.IceGatheringState iceGatheringState = PeerConnection.IceGatheringState.NEW;
	public String iceServer;
	public String iceUser;
	public String icePwd;
	public boolean isCaller = false;
	public boolean isVideoCall = false;
	public String called;
	public String signalServer;
	public String ext;
	public volatile PeerConnectionClient peerConnectionClient;
	public EglBase eglBase;
	public String callId;
	public boolean isReciveRegisterEvent = false;
	public int cameraId = CAMERA_FACING_FRONT;

	public WebRtcState webrtcState = WebRtcState.STATE_CLOSED;
	
	public String callerId;
    public String callerPwd;
    public int viedeoCaptureWidth = 640;
    public int viedeoCaptureHeight = 480;
    public int captureFrameRate = 15;

	public List<IceCandidate> reciveCandidates = new ArrayList<IceCandidate>();
	public List<IceCandidate> sendCandidates = new ArrayList<IceCandidate>();
	
	public Set<String> sipMessage =  new HashSet<String>();

	public boolean rtcpConnection = true; /*use rtcp*/
	public boolean netWorkChanged = false; /* is reinvited*/

	/**
	 * Post-increment under the class lock: the first call returns 1 and the next returns 2, so
	 * concurrent callers never share a number until the int wraps past Integer.MAX_VALUE.
	 */
	public synchronized static int getNextCallNo(){
		return GLOBAL_CALL_NUM++;
	}
	
	/**
	 * Restores per-call fields to their declared defaults and empties the candidate lists and
	 * message set in place, so references already held to those collections stay valid.
	 */
	public void clear(){
		regId = -1;
		veCallNo = -1;
		localSdp = null;
		remoteSdp = null;
		localRender = null;
		remoteRender = null;
		iceGatheringState = PeerConnection.IceGatheringState.NEW;
		iceServer = null;
		iceUser = null;
		icePwd = null;
		isCaller = false;
		isVideoCall = false;
		called = null;
		signalServer = null;
		ext = null;
		peerConnectionClient = null;
		eglBase = null;
		callId = null;
		callerId = null;
        callerPwd = null;
		isReciveRegisterEvent = false;
		cameraId = CAMERA_FACING_FRONT;
		callState = CallState.CALL_FREE_STATE;
		rtcpConnection = true;
		viedeoCaptureWidth = 640;
		viedeoCaptureHeight = 480;
		captureFrameRate = 15;
		reciveCandidates.clear();
		sendCandidates.clear();
		sipMessage.clear();
	}
	
	public static synchronized int getNextRegNo(){
		return GLOBAL_REG_NUM++;
	}
	
	public CallInfo(){
		
	}
	
	public String callerName = "";
    public String callerUid = "";
	public List<IceCandidate> ices = new ArrayList<IceCandidate>();
}
