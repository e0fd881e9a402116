/*
 * Builds requests for a messaging service's HTTP endpoints and hands them to a shared HttpKit,
 * which carries them out. The host comes from ZalveToImpl when set, else from the built-in
 * constants, and `setRootHost` can replace it later. Message calls go to the API host, and profile
 * calls go to the root host. Most calls add the session from ZalveToImpl under "ss". Replies go to
 * BaseMessageManager for message traffic, to BaseHttpManager for profile calls, or to a wrapper
 * that forwards them to a caller's callback. ZalveToImpl.context must be set before the first
 * `getInstance` call.
 */
package com.calvodor.sdkbase.http;

import android.content.Context;
import android.text.TextUtils;

import com.calvodor.sdkbase.HttpCallback;
import com.calvodor.sdkbase.Progress;
import com.calvodor.sdkbase.ZalveToLog;
import com.calvodor.sdkbase.Request;
import com.calvodor.sdkbase.Result;
import com.calvodor.sdkbase.impl.BaseHttpRequestType;
import com.calvodor.sdkbase.impl.BaseMessageManager;
import com.calvodor.sdkbase.impl.GetMessage;
import com.calvodor.sdkbase.impl.ZalveToImpl;

import java.util.HashMap;

import org.apache.http.HttpHost;

public class ZalveToHttpKit {

	/**
	 * Shared singleton, filled in by `getInstance`.
	 */
	public static ZalveToHttpKit mInstance;
	
	public Context mContext;
	
	/**
	 * Static and reassigned by every constructor call, so all instances share the HttpKit of the
	 * most recent one.
	 */
	public static HttpKit mKit;
		
	public String TAG = ZalveToHttpKit.class.getSimpleName();
	
	public static final String HOST_URL = "api.messaging.example";
	public static final int HOST_PORT = 443;
	
	/**
	 * `rootHost` serves profile calls and `apiHost` serves message calls. Both always use the
	 * "https" scheme.
	 */
	public HttpHost rootHost = null;
	public HttpHost apiHost;
	
	public ZalveToHttpKit() {
		mKit = HttpKit.getInstance(ZalveToImpl.context);
		mContext = ZalveToImpl.context;
		// A root host set on ZalveToImpl wins; otherwise the built-in host and port are used. The
		// API host starts equal to the root host.
		if(!TextUtils.isEmpty(ZalveToImpl.rootHost)) {
			rootHost = new HttpHost(ZalveToImpl.rootHost, ZalveToImpl.rootPort, "https");
		} else {
			rootHost = new HttpHost(HOST_URL, HOST_PORT, "https");
		}
		apiHost = rootHost;
	}
	
	/**
	 * Description：发送消息
	 * 
	 * @param dst
	 * @param messageType
	 * @param ptype
	 * @param msg
	 * @param httpCb
	 */
	private void pushMessage(String dst, String messageType,
			int ptype, String msg, HttpCallback httpCb) {

		// 没有注册成功，则直接返回
		if (ZalveToImpl.config == null) {
			// Returns silently, without sending and without calling `httpCb`.
			return;
		}

		// The path is relative, so the request resolves against whatever `apiHost` holds at call
		// time.
		Request request = new Request(BaseHttpRequestType.BASE_PUSH_MESSAGE, getApiHost(), "/3.0/pushMessage.do");
		request.params = new HashMap<String, String>();
		request.params.put("ss", ZalveToImpl.getSession());
		request.params.put("dst", dst);
		request.params.put("msg", msg);
		request.params.put("type",messageType);
		request.params.put("ptype", String.valueOf(ptype));
		// A null callback falls back to the shared message manager.
		request.mHttpCallback = httpCb == null ? BaseMessageManager.getInstance() : httpCb;
		mKit.execute(request);
	}
	
	/**
	 * 发送未读消息的ack给服务器，通知已经收到
	 * 
	 * @param sl
	 */
	public void ackMessage(long sl) {
		Request request = new Request(BaseHttpRequestType.BASE_ACK_MESSAGE, getApiHost(), "/3.0/ackMessage.do");
		request.params = new HashMap<String, String>();
		request.params.put("ss", ZalveToImpl.getSession());
		// "sl" is the caller's number, sent as text, for example 42 becomes "42".
		request.params.put("sl", String.valueOf(sl));
		request.mHttpCallback = BaseMessageManager.getInstance();
		mKit.execute(request);
	}
	
	/**
	 * 执行数据访问请求，需要处理session问题
	 * @param request
	 * @param ptype
	 */
	public void realRequest(Request request, int ptype) {
		// A request with null params is allowed. Any "ss" or "ptype" the caller already put in the
		// map is overwritten.
		if(request.params == null) {
			request.params = new HashMap<String, String>();
		}
		
		String session = ZalveToImpl.getSession();
		request.params.put("ss", session);
		request.params.put("ptype", String.valueOf(ptype));
		mKit.execute(request);
	}
	
	/**
	 * Same parameter setup as `realRequest`, but the Result comes back from `directRequest` to the
	 * caller instead of going through `execute`.
	 */
	public Result directChatRequest(Request request, int ptype){
		if(request.params == null) {
			request.params = new HashMap<String, String>();
		}
		
		String session = ZalveToImpl.getSession();
		request.params.put("ss", session);
		request.params.put("ptype", String.valueOf(ptype));
		
		return mKit.directRequest(request);
	}
	
	public void setRootHost(String host, int port) {
		// Also resets `apiHost`, so message calls follow the new root from then on.
		this.rootHost = new HttpHost(host, port, "https");
		this.apiHost = rootHost;
	}
	
	/**
	 * Lazily created with no locking; the first call needs ZalveToImpl.context already set, since
	 * the constructor reads it.
	 */
	public static ZalveToHttpKit getInstance() {
		if(mInstance == null) {
			mInstance = new ZalveToHttpKit();
		}
		return mInstance;
	}
	
	public HttpHost getApiHost() {
		return this.apiHost;
	}
	
	public void setApiHost(String host) {
	}
	
	public void destroyClient() {
		// Hands off to HttpKit's `clearHttpRequest`.
		mKit.clearHttpRequest();
	}
	
	/**
	 * 中止指定的请求
	 * 
	 * @param requestId
	 */
	public void abortHttpRequest(String requestId) {
		mKit.abortHttpRequest(requestId);
	}
	
	public void getMessage() {
		
		// Both guards log a warning and return without sending, so the caller gets no callback.
		if(ZalveToImpl.config == null) {
			ZalveToLog.w(TAG, "getMessage do nothing, because config was null.");
			return;
		}
		
		if(getApiHost() == null) {
			ZalveToLog.w(TAG, "getMessage do nothing, because apiHost was null.");
			return;
		}
		
		// Resumes from the highest stored message id. When none is stored it starts at 0.
		long sl = ZalveToImpl.config.getLong("key_max_message_id", 0L);
		int limite = GetMessage.getInstance(mContext).getCountOfGetMessage();//每次获取的消息数量
		
		Request request = new Request(BaseHttpRequestType.BASE_GET_MESSAGE, getApiHost(), "/3.0/getMessage.do");
		request.params = new HashMap<String, String>();
		request.params.put("ss", ZalveToImpl.getSession());
		request.params.put("sl", String.valueOf(sl));
		request.params.put("l", String.valueOf(limite));
		
		// Tagged with a fixed requester id and the MESSAGE type, then sent through
		// `getMessageExecute` rather than the plain `execute` path.
		request.requesterId = "ZALVETO_GET_MESSAGE";
		request.requestType = Request.RequestType.MESSAGE;
		request.mHttpCallback = BaseMessageManager.getInstance();
		
		mKit.getMessageExecute(request);
	}
	
	/**
	 * Description：发送自定义消息
	 * 
	 * @param dst
	 * @param mesContent
	 * @param mesType
	 * @param callBack
	 */
	public void sendUserDefinedMsg(String dst, String mesContent, String mesType,
			final ZalveToImpl.ZalveToSendUserMsgCallBack callBack) {
		
		Request request = new Request(BaseHttpRequestType.BASE_SEND_USER_MESSAGE, getApiHost(), "/3.0/sendUserMsg.do");
		request.params = new HashMap<String, String>();
		request.params.put("username", ZalveToImpl.getUserName());
		request.params.put("dst", dst);
		request.params.put("key", mesType);
		request.params.put("content", mesContent);
		// Turns the server result into the caller's callback. Progress is passed on unchanged.
		// Result code 0 calls `onSuccess(null)`.
		request.mHttpCallback = new HttpCallback(){

			@Override
			public void onThreadProgress(Progress progress) {
				
				if(callBack != null) {
					callBack.onThreadProgress(progress);
				}
			}

			@Override
			public void onThreadResponse(Result resultData) {
				
				// 发送成功
				if(0 == resultData.getResultCode()) {
				    if (callBack != null)
				        callBack.onSuccess(null);
					}else {
					// Only two codes reach `onFailed`. For example, 1007 becomes 1002, while any
					// other nonzero code, such as 500, becomes 1. A null `callBack` is skipped on
					// every path.
					int resultCode = resultData.getResultCode();
					
					// 用户帐号已经被注销的错误码统一改为用户帐号未注册的错误码
					if(1007 == resultCode) {
						resultCode = 1002;
					} 
					// 其它互动平台的错误码统一改为通迅错误码,该错误码只针对该接口
					else {
					    resultCode = 1;
					}
                    if (callBack != null)
                        callBack.onFailed(resultCode);
				}
			}
		};
		mKit.execute(request);
		 
	}
	
	public void getMyProfile(String appKey, String username, String password, String bundleid, String platform_version, 
			String rk_version,String android_version,String manufacturer,String devicemodel,String extend_capacity) {
		
		// Uses `rootHost`, not `apiHost`, and sends no session. The username and password also go
		// into `request.obj` as well as the params, so they travel with the request object.
		Request request = new Request(BaseHttpRequestType.BASE_GET_PROFILE,
				rootHost, "/3.0/getProfile.do");
		
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("key", appKey);
		params.put("username", username);
		params.put("pwd", password);
		params.put("pkgnm", bundleid);
		params.put("os", platform_version);
		params.put("osv",rk_version);
		params.put("sdkver", android_version);	
		params.put("mf", manufacturer);
		params.put("md",devicemodel);
		params.put("cap",extend_capacity);
		
		HashMap<String, Object> obj = new HashMap<String, Object>();
		obj.put("userName", username);
		obj.put("pwd", password);
		
		request.obj = obj;		
		
		request.params = params;
		request.mHttpCallback = BaseHttpManager.getInstance();
		mKit.execute(request);
	}
	
	public void updateMyProfile(String session, String appKey, String username, String password, String bundleid, String platform_version, 
			String rk_version,String android_version,String manufacturer,String devicemodel,String extend_capacity, String messageId){
		
		// Same path as `getMyProfile`, but with a different request type, plus the session under
		// "ss".
		Request request = new Request(BaseHttpRequestType.BASE_UPDATE_PROFILE, rootHost, "/3.0/getProfile.do");
		
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("ss", session);
		params.put("key", appKey);
		params.put("username", username);
		params.put("pwd", password);
		params.put("pkgnm", bundleid);
		params.put("os", platform_version);
		params.put("osv",rk_version);
		params.put("sdkver", android_version);	
		params.put("mf", manufacturer);
		params.put("md",devicemodel);
		params.put("cap",extend_capacity);
		
		HashMap<String, Object> obj = new HashMap<String, Object>();
		// "mid" is added to both `params` and `obj` only for a non-empty `messageId`. A null or
		// empty one leaves it out of both.
		if(!TextUtils.isEmpty(messageId)){
			params.put("mid", messageId);
			obj.put("mid", messageId);
		}
		obj.put("userName", username);
		obj.put("pwd", password);
		
		
		request.obj = obj;
		
		request.params = params;
		request.mHttpCallback = BaseHttpManager.getInstance();
		mKit.execute(request);
	}
	
}
