/*
 * Holds the mutable state of one call, covering ids, direction, media flags, SDP, relay and ICE
 * settings, times and hang-up reason. The log methods write through FileLog, and reset returns
 * most fields to their idle values between calls.
 */
package com.calvodor.av.entity;

import com.calvodor.av.util.FileLog;
import com.calvodor.sdkbase.ZalveTo;

/**
 * 通话相关的信息
 */
public class CallInfo {

	/**
	 * 呼入
	 */
	public static final int CALLTYPE_INCOMING = 0;
	
	/**
	 * 呼出
	 */
	public static final int CALLTYPE_OUTGOING = 1;

	
	/**
	 * 通话id
	 */
	public String mCallId;
	
	/**
	 * 呼叫类型：呼入、呼出
	 */
	public int callType;
	
	/**
	 * 通话类型：true表示视频通话；false表示语音通话
	 */
	public boolean isVideoCall;
	
	public int regId;
	
	/**
	 * -1 means no number has been assigned yet; reset puts it back.
	 */
	public int iaxNo = -1;

	public boolean mIsCurrVideoOpen = true;
	
	/**
	 * 标识是否为主叫方
	 */
	public boolean isCaller = false;
	
	/**
	 * 对方帐号
	 */
	public String remoteAccount;
	
	/**
	 * 对方UID
	 */
	public String remoteUid;
	
	/**
	 * 最后一次拨打电话的时间
	 */
	public long lastDialTime;
	
	/**
	 * 呼叫应答的时间
	 */
	public long callAnswerTime;
	
	/**
	 * 呼叫开始的时间
	 */
	public long callStartTime;

	public String localSdp;
	
	public String remoteSdp;
	
	public String rs;
	public String rsWssPort;
	public String rsTlsPort;
	public String rsTcpPort;
	
	public String iceServer;
	
	public String iceUser;
	
	public String icePwd;
	
	/**
	 * 挂断的原因
	 */
	public int hangUpReason = 3000;

	/**
	 * ice链接失败的标志，为true表示ice链接失败，否则ice链接成功连接上了
	 */
	public boolean iceConnectedFailed = false;
	
	/**
	 * 写日志
	 */
	public void log(String msg) {
		// FileLog takes the calling party first and the called party second, so the local user
		// name goes first only when this side placed the call.
		if (isCaller) {
			FileLog.log(mCallId, msg, ZalveTo.getUserName(), remoteAccount);
		} else {
			FileLog.log(mCallId, msg, remoteAccount, ZalveTo.getUserName());
		}
	}
	
	/**
	 * 写日志
	 */
	public void log(String msg, boolean isOpenH) {
		if (isCaller) {
			FileLog.log(mCallId, msg, ZalveTo.getUserName(), remoteAccount, isOpenH);
		} else {
			FileLog.log(mCallId, msg, remoteAccount, ZalveTo.getUserName(), isOpenH);
		}
	}
	
	/**
	 * 重置通话相关状态
	 */
	public void reset() {
		// mCallId, callType, lastDialTime, the rs ports and the ICE settings keep their values
		// from the previous call, and regId becomes -1 although a new object starts it at 0.
		iaxNo = -1;
		isVideoCall = false;
		regId = -1;
		mIsCurrVideoOpen = true;
		isCaller = false;
		remoteAccount = "";
		remoteUid = "";
		callAnswerTime = 0;
		callStartTime = 0;
		localSdp = "";
		remoteSdp = "";
		rs = "";
		iceConnectedFailed = false;
		hangUpReason = 3000;
	}
}
