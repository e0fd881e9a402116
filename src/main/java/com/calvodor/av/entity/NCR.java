/*
 * Models the call request push. parseNotifyMsg fills every field from the pushed JSON, including
 * SDP, auth, ICE and relay ports, while getJson writes back only type, srcname, src, rs, id,
 * isvideo and time.
 */
package com.calvodor.av.entity;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.calvodor.sdkbase.ZalveToLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 呼叫CR
 */
@NBSInstrumented
public class NCR extends AVPushMsg {

	public static final  String TYPE = "NCR";
	
	/**
	 * 源用户名，自己
	 */
	public String srcname = null;
	
	/**
	 * 源uid
	 */
	public String src = null;
	
	/**
	 * 服务器地址
	 */
	public String rs = null;
	
	/**
	 * SDP
	 */
	public String sdp;
	
	/**
	 * 通话id
	 */
	public String callId = null;
	
	/**
	 * 通话类型： true表示视频通话；false表示语音通话
	 */
	public boolean isVideoCall = false;
	
	/**
	 * 时间戳,毫秒
	 */
	public long time = 0;
	
	/**
	 * 目标用户名， 对方
	 */
	public String destname = null;
	
	/**
	 * 认证名
	 */
	public String authName;
	
	/**
	 * 认证密码
	 */
	public String authPwd;
	
	/**
	 * iceServer
	 */
	public String iceServer;
	
	/**
	 * RS信令地址wss端口
	 */
	public String rsWssPort;
	
	/**
	 * RS信令地址tls端口
	 */
	public String rsTlsPort;
	
	/**
	 * RS信令地址tcp端口
	 */
	public String rsTcpPort;
	
	@Override
	public String getType() {
		return TYPE;
	}
	
	@Override
	public String getJson() {
		try {
			JSONObject jsonObject = new JSONObject();
			
			jsonObject.put("type", TYPE);
			jsonObject.put("srcname", srcname);
			jsonObject.put("src", src);
			jsonObject.put("rs", rs);
			jsonObject.put("id", callId);
			// The video flag travels as the integer 1 or 0 rather than a JSON boolean, which
			// matches how parseNotifyMsg reads it.
			jsonObject.put("isvideo", isVideoCall ? 1 : 0);
			jsonObject.put("time", time);
			
			// sdp, destname, the auth fields, iceServer and the port fields are not written, so
			// passing getJson output through build loses them.
			return NBSJSONObjectInstrumentation.toString(jsonObject);
		} catch (JSONException e) {
			ZalveToLog.w(TYPE, "getJson--parse error, info=" + e.getMessage());
			return "";
		}
	}
	
	/**
	 * Wire keys differ from field names: id, authnm, authpwd, ice, tcp, tls, wss and dest. A
	 * missing string becomes "" and a missing time 0.
	 */
	public static AVPushMsg parseNotifyMsg(JSONObject jsonObject) {
		NCR ncr = new NCR();
		
		ncr.srcname = getString(jsonObject, "srcname");
		ncr.src = getString(jsonObject, "src");
		ncr.rs = getString(jsonObject, "rs");
		ncr.callId = getString(jsonObject, "id");
		ncr.authName = getString(jsonObject, "authnm");
		ncr.iceServer = getString(jsonObject, "ice");
		ncr.authPwd = getString(jsonObject, "authpwd");
		// Only exactly 1 means video; 0, 2 or a missing key all give a voice call.
		ncr.isVideoCall = getInt(jsonObject, "isvideo") == 1;
		ncr.time = getLong(jsonObject, "time");
		ncr.rsTcpPort = getString(jsonObject, "tcp");
		ncr.rsTlsPort = getString(jsonObject, "tls");
		ncr.rsWssPort = getString(jsonObject, "wss");
		ncr.sdp = getString(jsonObject, "sdp");
		ncr.destname = getString(jsonObject, "dest");
		
		return ncr;
	}
}
