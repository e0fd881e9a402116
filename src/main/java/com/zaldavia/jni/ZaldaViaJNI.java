package com.zaldavia.jni;

import android.content.Context;

import com.zaldavia.jni.impl.ZaldaViaJNIImpl;
import com.zaldavia.jni.interfaces.RKCallStatisticalCallBack;

import org.webrtc.SurfaceViewRenderer;

/**
 * Call-control API of the SIP engine bridge: registration, dialing, answering, media and
 * statistics. ZaldaViaJNIImpl is the single implementation.
 */
public abstract class ZaldaViaJNI {

	/**
	 * Receives engine events as a type code and a JSON payload.
	 */
	public interface StatusListener {
		void onEvent(int type, String jsonString);
	}

	public static ZaldaViaJNI getInstance() {
		return ZaldaViaJNIImpl.getInstance();
	}

	public abstract boolean initialize(StatusListener listener, Context context);

	public abstract boolean changeListener(StatusListener listener, Context context);

	public abstract int register(String callId, String uid, String pwd, String host);

	public abstract void unregister(int regId);

	public abstract void setcallerid(String name, String users);

	public abstract void hangup(int callno);

	public abstract void answer(int callNo);

	public abstract void mute(boolean mute, int callno);

	public abstract void setIaxRegInterval(int interval);

	public abstract int getCurrentCallno();

	public abstract void createOffer(boolean isVideoCall);

	public abstract void createAnswer(String sdp);

	public abstract void createAnswer(String sdp, boolean isAuto);

	public abstract int SendText(int callNo, String sendString);

	public abstract int StartVideo(int callno, int way);

	public abstract int StopVideo(int id, int way);

	public abstract int setVideoDisplay(SurfaceViewRenderer localRender, SurfaceViewRenderer remoteRender);

	public abstract int SetCamera(int callNo, int way, int option);

	public abstract int PreviewVideo(boolean enable, int way, int mode);

	public abstract void initMediaServer(String remoteHost, String remoteUser, String remotePwd);

	public abstract int directCall(String cid, String localName, String localPwd, String localIp, int localPort,
			String destUid, String remoteSdp);

	public abstract int dail(String destUid, String host, String server, String cid, String userInfo, String sdp);

	public abstract void hold(int callno, int way);

	public abstract int setLayout(int mode);

	public abstract void rkcall_media_rtcp(boolean isConnection);

	public abstract int SetRotation(int rotation);

	public abstract int setCodecFormat(int format, int callno);

	public abstract void sendDtmf(int dtmf, String callid, int callno);

	public abstract String getNetStat(int callNo);

	public abstract int getNetLevel(int callNo);

	public abstract void updateNetStauts();

	public abstract String getCallInfo(int callNo);

	public abstract void shutdown();

	public abstract int ConfigVideo(int way, int videoOut_dSW, int videoOut_dSH, int f_max);

	public abstract void getStatisticalData(boolean state, RKCallStatisticalCallBack rkCallStatisticalCallBack, long time);
}
