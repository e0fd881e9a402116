/*
 * Runs one multi-party voice or video meeting call on top of the native engine. dial asks the API
 * server for a room in getRoom and registers with the engine. A successful register reply in
 * processRegisterEvent calls createOffer, and the SDP that comes back as event 100 is dialed by
 * realDial. Engine events (onEvent) and inbox messages (onMessageReceive) are handled on the
 * single looperExecutor thread, and everything reaching the app callback goes through mHandler on
 * the main looper. mCurrentMeetingInfo.callState gates most work, with 0 treated as idle;
 * switchToIdle clears call fields, the mMeetingDao member store, the dial timer and the audio
 * mode. init must run before dial, because it creates mAudioManager, mMeetingDao and
 * looperExecutor.
 */
package com.calvodor.multiVoice.impl;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.zaldavia.jni.ZaldaViaJNI;
import com.calvodor.foundation.common.util.LooperExecutor;
import com.calvodor.multiVoice.ZalveToMeetingInfo;
import com.calvodor.multiVoice.ZalveToMeetingInvitedInfoBean;
import com.calvodor.multiVoice.ZalveToMeetingManager;
import com.calvodor.multiVoice.ZalveToMeetingMuteType;
import com.calvodor.multiVoice.ZalveToMeetingRole;
import com.calvodor.multiVoice.ZalveToMeetingType;
import com.calvodor.multiVoice.ZalveToMeetingUserBean;
import com.calvodor.multiVoice.ZalveToVMRslType;
import com.calvodor.multiVoice.RKMeetingCameraDevice;
import com.calvodor.multiVoice.RKVMVideoQuality;
import com.calvodor.multiVoice.dao.MeetingDao;
import com.calvodor.multiVoice.interfaces.ZalveToMeetingStateCallBack;
import com.calvodor.multiVoice.util.MeetingAudioUtils;
import com.calvodor.multiVoice.util.Util;
import com.calvodor.sdkbase.HttpCallback;
import com.calvodor.sdkbase.Progress;
import com.calvodor.sdkbase.ZalveTo;
import com.calvodor.sdkbase.ZalveToLog;
import com.calvodor.sdkbase.Request;
import com.calvodor.sdkbase.Result;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.RendererCommon;
import org.webrtc.SurfaceViewRenderer;

/**
 * One shared instance acts as the engine's StatusListener, through onEvent, and as the SDK message
 * callback that init registers under type 6.
 */
@NBSInstrumented
public class ZalveToMeetingManagerImpl extends ZalveToMeetingManager implements ZaldaViaJNI.StatusListener, ZalveTo.MessageCallBack {
	public static final String TAG = "ZalveToMeetingManagerImpl";
	/**
	 * Both getInstance and getInnerInstance create and return this same object; both are
	 * synchronized on the class, so only one instance is ever made.
	 */
	public static ZalveToMeetingManagerImpl mInstance = null;

	/**
	 * Seconds. DialTimer.start multiplies this by 1000, so an unanswered dial is torn down 15000
	 * ms after register is sent.
	 */
	public static final int TASK_DIAL_TIME_OUT = 15;
	
	/**
	 * Values for Message.what that mHandler switches on. They must stay distinct; a Message left
	 * at what 0 matches no case and is ignored.
	 */
	public static final int MSG_WHAT_EVENT_CALL_STATE = 1;
	public static final int MSG_WHAT_EVENT_USER_STATE = 2;
	public static final int MSG_WHAT_RK_GET_MEETING_INFO = 3;
	public static final int MSG_WHAT_RK_PARSE_MEETING_RESULT = 4;
	public static final int MSG_WHAT_EVENT_MEETING_STATE = 5;
	
	public ZaldaViaJNI mEngine = null;
	/**
	 * mRoomId is the server prefix plus the room plus a role suffix (see getRoom). uiRoomId is the
	 * id the caller passed in and is what syncMeetingInfo sends. mMeetingId is non-empty only
	 * after getRoom succeeds, and every control request returns early without it.
	 */
	public String mCallId, mRoomId, mRs, mPreFix, uiRoomId, mMeetingId;
	/**
	 * -1 means no engine call. mCallNo is filled by realDial and then overwritten by each state
	 * event. mRegid is compared with the id in register replies.
	 */
	public int mCallNo = -1, mRegid = -1;

	/**
	 * Set only by getRoom; dial stores the same type separately in
	 * mCurrentMeetingInfo.meetingType, which is the value the event code reads.
	 */
	public int meetingType;

	/**
	 * -1 when the device has no camera; otherwise set by init and updated by setCamera.
	 */
	public int mCameraId = -1;
	
	/**
	 * Static and shared by all instances. createVideoView reorders the two values by orientation
	 * without changing the pair.
	 */
	public static int mCaptureWidth, mCaptureHeight;

	public AudioManager mAudioManager;

	// orientation of display;
	public int mOrientation = 1;

	/**
	 * The reason sent with call state 4 when a hangup is reported. It is 0 after connect or a user
	 * hangup, 4003 on dial timeout, and 1 after register failure or switchToIdle.
	 */
	public int mHangupReason = 0;

	/**
	 * Created in init. It is cleared by dial and switchToIdle, and rewritten wholesale by
	 * parseMeetingInfos.
	 */
	public MeetingDao mMeetingDao;
	
	/**
	 * Chooses the _00 or _01 room suffix in getRoom and the role of the default self entry in
	 * parseMeetingInfos.
	 */
	public ZalveToMeetingRole roleType = ZalveToMeetingRole.RKMEETING_ROLE_GUEST;
	
	/**
	 * Non-null from the getRoom success until activity 4 or switchToIdle. The timeout task
	 * compares itself with this field to detect that it is stale.
	 */
	public DialTimer mDialTimer;
	
	/**
	 * Replaced on every accepted dial and null before the first one, which is why each use is
	 * null-checked.
	 */
	public ZalveToMeetingStateCallBack mCallStateCallBack;
	
	/**
	 * The live call state and conference-wide flags. getMeetingInfo hands out this same object
	 * rather than a copy.
	 */
	public ZalveToMeetingInfoImpl mCurrentMeetingInfo = new ZalveToMeetingInfoImpl();
	
	/**
	 * The single worker thread for engine work. init replaces it on every call, and unInit sets it
	 * to null.
	 */
	public LooperExecutor looperExecutor;

	/**
	 * Only fetches the engine singleton; init must still be called before dialing.
	 */
	public ZalveToMeetingManagerImpl() {
		mEngine = ZaldaViaJNI.getInstance();
	}

	/**
	 * Prefers camera id 1 when the device has more than one camera and uses 0 when it has exactly
	 * one. For example, with 2 cameras the result is 1; with no camera hardware the -1 default is
	 * kept.
	 */
	@SuppressLint("NewApi")
	private int getDefaultCameraId() {
		int defaultId = -1;
		if (!Util.checkCameraHardware()) {
			// No camera on this device
		} else {
			int cameraCount = Camera.getNumberOfCameras();
			if (cameraCount > 1) {
				return 1;
			} else {
				return 0;
			}
		}
		return defaultId;
	}

	/**
	 * Same object as getInstance, but typed as the implementation so internal code can reach its
	 * fields.
	 */
	public static synchronized ZalveToMeetingManagerImpl getInnerInstance() {
		if (mInstance == null)
			mInstance = new ZalveToMeetingManagerImpl();
		return mInstance;
	}
	
	public static synchronized ZalveToMeetingManager getInstance() {
		if (mInstance == null)
			mInstance = new ZalveToMeetingManagerImpl();
		return mInstance;
	}
	
	/**
	 * Checks mCallNo once before queuing and again inside the task, because a state event or
	 * switchToIdle may reset it to -1 in between.
	 */
	private void hold(final boolean hold) {
		if (-1 == mCallNo) {
			return;
		}
		
		looperExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				if (-1 != mCallNo) {
					ZalveToLog.d(TAG, 
							String.format("hold--callno=%s, holdstatus=%s", mCallNo, hold));
					mEngine.hold(mCallNo, hold ? 1 : 0);
				}
			}
		});
	}
	
	/**
	 * Builds both renderers and gives them to the engine. Only the remote one is kept, for
	 * getRemoteRenderer. The capture size is then normalized: 640x480 with mOrientation 1 becomes
	 * width 480 and height 640, and with any other orientation it stays 640x480.
	 */
	public void createVideoView() {
		SurfaceViewRenderer localRender = new SurfaceViewRenderer(ZalveTo.getContext());
		mRemoteSurfaceView = new SurfaceViewRenderer(ZalveTo.getContext());
		mRemoteSurfaceView.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
		
		mEngine.setVideoDisplay(localRender, mRemoteSurfaceView);
		int minLength = Math.min(mCaptureWidth, mCaptureHeight);
		int maxLength = Math.max(mCaptureWidth, mCaptureHeight);

		if (1 == mOrientation) {
			mCaptureHeight = maxLength;
			mCaptureWidth = minLength;
		} else {
			mCaptureWidth = maxLength;
			mCaptureHeight = minLength;
		}
	}

	/**
	 * getRoom info
	 * 
	 * @param id
	 *          room id
	 */
	private void getRoom(String id, ZalveToMeetingType type, ZalveToVMRslType rsltype) {
		// Stores the caller's room id and type, then asks the server for the room. rsltype is sent
		// only for video meetings. The response decides whether to register with the engine or to
		// report a failure and go idle.
		ZalveToLog.d(TAG, "----------getRoom--begin----------");
		uiRoomId = id;
		meetingType = type.getMeetingType();
		// Kept in a field so that cancelHttpRequest, from hangup or activity 0, can cancel it
		// while it is still in flight.
		getRoomRequest = new Request(MeetingHttpRequestType.MULTI_VOICE_GET_ROOM, 
				ZalveTo.getAPIHost(), "/3.0/getRoom.do");
		getRoomRequest.params = new HashMap<String, String>();
		getRoomRequest.params.put("room", id);
		getRoomRequest.params.put("uname", ZalveTo.getUserName());
		getRoomRequest.params.put("type", String.valueOf(type.getMeetingType()));
		if (type == ZalveToMeetingType.MEETING_TYPE_VIDEO) {
			getRoomRequest.params.put("rsltype", String.valueOf(rsltype.getRslType()));
		}
		getRoomRequest.mHttpCallback = new HttpCallback() {
			
			@Override
			public void onThreadResponse(Result result) {
				if (result.getResultCode() == 0) {
					JSONObject jo = new JSONObject();
					try {
						jo = new JSONObject(result.getJsonResult());
						mRs = jo.getString("rs");
						mPreFix = jo.getString("prefix");
						mMeetingId = jo.getString("room");
						// For example, prefix "p" and room "10251" give "p10251", then "p10251_00"
						// for a guest or "p10251_01" for any other role.
						mRoomId = mPreFix + mMeetingId;
						if (roleType == ZalveToMeetingRole.RKMEETING_ROLE_GUEST) {
							mRoomId =  mRoomId + "_00";
						} else {
							mRoomId =  mRoomId + "_01";
						}
						// Falls back to 3046 when the response has no tcp field.
						mTcpPort = jo.optInt("tcp", 3046);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					ZalveToLog.w(TAG, "roomInfo : " + result.getJsonResult());
					mEngine.rkcall_media_rtcp(false);
					mEngine.setcallerid(ZalveTo.getUserName(), ZalveTo.getUserName());
					
					// The timer starts before register, so the 15 s limit covers register, offer
					// and dial until activity 4 stops it.
					mDialTimer = new DialTimer();
					mDialTimer.start();
					// The reply arrives as engine event 0 and is matched against mRegid. The
					// server address is the form "rs:port", for example "host:3046".
					mRegid = mEngine.register(mCallId, ZalveTo.getUserName(), 
							ZalveTo.getPwd() == null ? "12345" : ZalveTo.getPwd(), 
									mRs + ":" + mTcpPort);
				}else if (result.getResultCode() == 4008) {
					
					// Server code 4008 is reported as call state 4 with reason 4006. Any other
					// non-zero code gives reason 1. In both cases the message is queued before
					// switchToIdle runs, and it is delivered later on the main thread.
					ZalveToLog.w(TAG, "dial--get room error, errorcode:" + result.getResultCode());
					sendCallStateMessage(4, 4006);
					switchToIdle();
					
				}else {
					ZalveToLog.w(TAG, "dial--get room error, errorcode:" + result.getResultCode());
					sendCallStateMessage(4, 1);
					switchToIdle();
				}
			}
			
			@Override
			public void onThreadProgress(Progress progress) {
				
			}
		};
		ZalveTo.multiVoiceRequest(getRoomRequest);
		ZalveToLog.d(TAG, "----------getRoom--end----------");
	}
	
	/**
	 * Only the getRoom request is tracked. The control requests further down are fire-and-forget.
	 */
	public Request getRoomRequest;
	public int mTcpPort;
	public SurfaceViewRenderer mRemoteSurfaceView;

	/**
	 * Sets the field to null after cancelling, so a second call does nothing.
	 */
	private void cancelHttpRequest() {
		if (null != getRoomRequest) {
			getRoomRequest.cancelRequest();
			getRoomRequest = null;
		}
	}
	
	/**
	 * 
	 * @Description 呼叫定时器
	 */
	public class DialTimer {

		/**
		 * A new Timer is made on each start. stop dereferences this field, so stop must only
		 * follow start.
		 */
		public Timer timer = null;

		public void start() {
			ZalveToLog.d(TAG, "start---dialtimer schedule begin");
			timer = new Timer();
			// Fires on the Timer thread and posts the timeout work to looperExecutor. On timeout
			// the hangup reason is 4003, and it reaches the UI through mHandler.
			timer.schedule(new TimerTask() {
				
				@Override
				public void run() {
					ZalveToLog.i(TAG, "start---dialtimer schedule run");
					// Read into a local because unInit can set the field to null at any time. The
					// task then quits instead of throwing.
					final LooperExecutor executor = looperExecutor;
					if (executor == null) {
						return;
					}
					executor.execute(new Runnable() {
						@Override
						public void run() {
							// Timer.cancel cannot recall a task that has already been queued. This
							// identity check makes a timer that was stopped, replaced or cleared
							// by switchToIdle do nothing.
							if (mDialTimer != DialTimer.this) {
								return;
							}
							mHangupReason = 4003;
							mEngine.hangup(mCallNo);
							
							sendCallStateMessage(4, mHangupReason);
							
							switchToIdle();
						}
					});
				}
			}, TASK_DIAL_TIME_OUT * 1000);
			
			ZalveToLog.d(TAG, "start---dialtimer schedule end");
		}

		/**
		 * Cancels the pending timeout. Any task already posted to the executor is caught by the
		 * identity check in start.
		 */
		public void stop() {
			timer.cancel();
			ZalveToLog.d(TAG, "stop---dialtimer cancle");
		}
	}

	/**
	 * Bound to the main looper, so every app callback below runs on the main thread. It is built
	 * during construction, so ZalveTo.getContext() must already return a context when the instance
	 * is first created.
	 */
	public Handler mHandler = new Handler(ZalveTo.getContext().getMainLooper(), new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			final int what = msg.what;
			
			switch (what) {
			case MSG_WHAT_EVENT_CALL_STATE:
				if (null != mCallStateCallBack) {
					mCallStateCallBack.onCallStateCallback(msg.arg1, msg.arg2);
				}
				break;
				
			case MSG_WHAT_EVENT_USER_STATE:
				// A map built by processConfEvent, holding userName and the raw event id as
				// strings.
				HashMap<String, String> map = (HashMap<String, String>) msg.obj;
				String userName = map.get("userName");
				int state = Integer.parseInt(map.get("state"));
				// map the conference event id to the member state passed on
				int userState;
				// For example, event 5 becomes 7 and event 7 becomes 9, which processUserChanged
				// treats as a member deletion. Ids 8 to 12 never reach this case, because
				// processConfEvent routes them to MSG_WHAT_EVENT_MEETING_STATE.
				switch (state) {
				case 1:
				case 2:
				case 3:
				case 4:
				case 6:
				case 13:
				case 14:
				case 15:
				case 16:
				case 17:
				case 18:
				case 19:
					userState = state;
					break;
				case 5:
					userState = 7;
					break;
				case 7:
					userState = 9;
					break;
				default:
					userState = 0;
					break;
				}
				processUserChanged(userName, userState);
				break;
				
			case MSG_WHAT_RK_GET_MEETING_INFO:
				// switchToIdle removes pending sync messages, but this check also covers a message
				// that was already dispatched when the call ended.
				if (mCurrentMeetingInfo.callState != 0) {
					syncMeetingInfo();
				}
				break;
				
			case MSG_WHAT_RK_PARSE_MEETING_RESULT:
				parseMeetingInfos((String) msg.obj);
				break;
			
			case MSG_WHAT_EVENT_MEETING_STATE:
				// The conference-wide mute flags are updated only inside the callback null check.
				// A state outside 8 to 12 would be passed on as 0.
				map = (HashMap<String, String>) msg.obj;
				state = Integer.parseInt(map.get("state"));
				int stateType = 0;
				if (null != mCallStateCallBack) {
					switch (state) {
					case 8:
						stateType = 2;
						break;
					case 9:
						mCurrentMeetingInfo.currentMeetingAudioState = true;
						stateType = 3;		// 整个会议室音频静音
						break;
					case 10:
						mCurrentMeetingInfo.currentMeetingAudioState = false;
						stateType = 4;		// 整个会议室取消音频静音
						break;
					case 11:
						mCurrentMeetingInfo.currentMeetingVideoState = true;
						stateType = 5;		// 整个会议室视频静音
						break;
					case 12:
						mCurrentMeetingInfo.currentMeetingVideoState = false;
						stateType = 6;		// 整个会议室取消视频静音
						break;
					}		
					
					mCallStateCallBack.onConfStateChangeCallBack(stateType);
				}
				break;
			}

			// Returning false lets the Handler's own handleMessage run as well.
			return false;
		}
	});

	/**
	 * 
	 * @Description 发送呼叫状态通知到Handle
	 * @param state 呼叫状态
	 * @param reason 原因
	 */
	private void sendCallStateMessage(int state, int reason) {
		// Posting, rather than calling directly, keeps state callbacks on the main thread and in
		// the order they were sent.
		Message msg = mHandler.obtainMessage();
		msg.what = MSG_WHAT_EVENT_CALL_STATE;
		msg.arg1 = state;
		msg.arg2 = reason;
		msg.sendToTarget();
	}

	/**
	 * @Description 切换到空闲状态
	 * 
	 */
	private void switchToIdle() {
		// Needs init to have run, since it uses mMeetingDao and mAudioManager. It is called from
		// the executor thread, HTTP callbacks and unInit. The timer is stopped so that a late
		// timeout cannot hang up a call that has already ended.
		mHangupReason = 1;
		mCallNo = -1;
		mRs = null;
		mRoomId = null;
		mMeetingId = null;
		mPreFix = null;
		mMeetingDao.clearAllDatas();
		mCurrentMeetingInfo.clear();
		if (mDialTimer != null) {
			mDialTimer.stop();
			mDialTimer = null;
		}
		
		setAudioMode(false);
		// Drops the delayed sync that activity 4 scheduled, so no meeting info request follows an
		// ended call.
		mHandler.removeMessages(MSG_WHAT_RK_GET_MEETING_INFO);	// 删除信息获取请求
	}

	/**
	 * Safe to call again: the previous executor is stopped before a new one is started. The
	 * default camera id is resolved only here.
	 */
	public void init() {
		if (mAudioManager == null)
			mAudioManager = (AudioManager) ZalveTo.getContext().getSystemService(Context.AUDIO_SERVICE);
		
		mMeetingDao = new MeetingDao(ZalveTo.getContext());
		if (null != looperExecutor) {
			looperExecutor.requestStop();
		}
		looperExecutor = new LooperExecutor();
		looperExecutor.setName("metting_call_event_dispatcher");
		looperExecutor.requestStart();

		mCameraId = getDefaultCameraId();

		// Routes type 6 messages to onMessageReceive.
		ZalveTo.setMessageCallBack(6, this);
	}

	/**
	 * dial. The result is reported through the callback.
	 * 
	 * @param roomId
	 *          room number
	 * @param role
	 *          create role
	 * @param datype
	 *          meeting type
	 * @param rstype 
	 * 			the type of video quality
	 * @param listener
	 *          {@link ZalveToMeetingStateCallBack} method
	 */
	@Override
	public void dial(String roomId, ZalveToMeetingRole role, ZalveToMeetingType datype, ZalveToVMRslType rstype, final ZalveToMeetingStateCallBack listener) {
		/* 判断参数是否合法 */
		if (TextUtils.isEmpty(roomId) || roomId.length() > 50 || listener == null) {
			// Rejects an empty room id, one longer than 50 characters, or a null listener with
			// state 4 and reason 3. This report is made directly on the caller's thread, and
			// nothing is reported when the listener itself is null.
			ZalveToLog.w(TAG, "dial--some params is error.");
			if (listener != null) {
				listener.onCallStateCallback(4, 3);
			}

			return;
		}
		// 判断SDK是否初始化成功
		if (!ZalveTo.isSDKInitSuccess()) {
			ZalveToLog.w(TAG, "dial--SDK has not been initialized.");
			// Reported synchronously with state 4 and reason 4; no state is changed.
			listener.onCallStateCallback(4, 4);
		} else {
			// 已经有通话体存在则不允许发起呼叫
			int curr_callNo = mEngine.getCurrentCallno();
			// A negative value means the engine has no call. A non-idle callState left from an
			// earlier call is reset before the new call starts.
			if (curr_callNo < 0) {
				// call status has error, so reset it
				if (mCurrentMeetingInfo.callState != 0) {
					ZalveToLog.w(TAG, String.format("dial-- is idle, but curr call state is %d, so need to reset call infos.", mCurrentMeetingInfo.callState));
					switchToIdle();
				}
				
				// save params
				mCurrentMeetingInfo.meetingType = datype.getMeetingType();
				// Must be set before getRoom, whose response reads it to pick the room suffix.
				roleType = role;
				mCallStateCallBack = listener;
				
				// create call id
				mCallId = Util.createNewCallId();
				
				// change call status
				mCurrentMeetingInfo.callState = 2;
				// State 2 with reason 4000 is reported synchronously, before any network work.
				mCallStateCallBack.onCallStateCallback(mCurrentMeetingInfo.callState, 4000);
				
				mMeetingDao.clearAllDatas();
										
				// Makes the engine deliver events for this call to onEvent.
				mEngine.changeListener(this, ZalveTo.getContext());

				getRoom(roomId, datype, rstype);
			} else {
				// Reason 9 when this manager still has a meeting; reason 8 when the engine's call
				// was not made here, as the log says.
				int err_code = 0;
				if (mCurrentMeetingInfo.callState != 0) {
					err_code = 9;
					ZalveToLog.w(TAG, String.format("dial--curr time has meeting, callNo=%d, so return.", curr_callNo));
				} else {
					err_code = 8;
					ZalveToLog.w(TAG, String.format("dial--curr time has av call, callNo=%d, so return.", curr_callNo));
				}
				
				// 已经有其他通话体存在，则通知发起方
				listener.onCallStateCallback(4, err_code);
			}
		}
	}

	/**
	 * Returns the unchanged mCameraId when there is no camera hardware. Otherwise it forwards the
	 * device to the engine with the current mCallNo (possibly -1) and mOrientation, and stores the
	 * new id.
	 */
	@Override
	public int setCamera(RKMeetingCameraDevice device) {
		ZalveToLog.d(TAG, "----------setCamera--begin----------");
		if (!Util.checkCameraHardware()) {
			ZalveToLog.w(TAG, "setCamera--has not camera hardware.");
			return mCameraId;
		}
		ZalveToLog.d(TAG, String.format("setCamera--callno=%s,cameraId=%s", mCallNo, mCameraId));

		mEngine.SetCamera(mCallNo, device.getCamera(), mOrientation);
		ZalveToLog.d(TAG, "----------setCamera--end----------");
		return mCameraId = device.getCamera();
	}
	

	/**
	 * 外呼时的状态处理函数
	 * 外呼时只允许此函数一个线程执行
	 * @param eventString 响应事件字符串
	 */
	private void processRegisterEvent(String eventString) {
		// Runs on the executor. It ignores events while idle and replies whose id differs from
		// mRegid. On reply 0 it asks the engine for an offer, which comes back as event 100. Any
		// other reply hangs up with reason 1 and reports nothing here.
		ZalveToLog.d(TAG, "----------processRegisterEvent--begin----------");
		int state = mCurrentMeetingInfo.callState;
		if (state == 0) {
			ZalveToLog.d(TAG, "procesStateEvent--current call status has idle.");
			return;
		}

		ZalveToLog.d(TAG, "processRegisterEvent--eventstring=" + eventString);
		JSONObject rInfo;
		int retValue = -1;
		try {
			rInfo = new JSONObject(eventString);
			int recId = rInfo.optInt("id");
			if (recId != mRegid) {
				ZalveToLog.w(TAG, "recive register event, but register id not equals, recId : " + recId + ", regId : " + mRegid);
				return ;
			}
			retValue = rInfo.getInt("reply");
			if (retValue == 0) {
				if (mCurrentMeetingInfo.meetingType == ZalveToMeetingType.MEETING_TYPE_VIDEO.getMeetingType()) {
					// The view is created before state 1 is posted, so getRemoteRenderer is
					// non-null when the app handles that state.
					createVideoView();

					sendCallStateMessage(1, 4000);
					
					setVideoQuality(RKVMVideoQuality.VIDEO_QUALITY_LOW);
				}
				
				boolean isVideoVersion = (mCurrentMeetingInfo.meetingType == ZalveToMeetingType.MEETING_TYPE_VIDEO.getMeetingType());
				mEngine.createOffer(isVideoVersion);
			} else {
				ZalveToLog.w(TAG, "register failed.");
				
				mHangupReason = 1;	// 底层错误
				mEngine.hangup(mCallNo);
				
			}
		} catch (Exception e) {
			ZalveToLog.e(TAG, "register json error." + e.getMessage(), e);
		}
		ZalveToLog.d(TAG, "----------processRegisterEvent--end----------");
	}
	
	
	private void procesStateEvent(String eventContent) {
		// Runs on the executor and ignores events while idle. Activity 0 ends the call and
		// activity 4 marks it connected; other activities only update mCallNo.
		ZalveToLog.d(TAG, "----------procesStateEvent--begin----------");
		if (mCurrentMeetingInfo.callState == 0) {
			ZalveToLog.d(TAG, "procesStateEvent--current call status has idle.");
			return;
		}

		ZalveToLog.d(TAG, "procesStateEvent--eventcontent=" + eventContent);
		// Every square bracket is replaced with ^ or * before parsing, so no bracket reaches the
		// JSON parser.
		eventContent = eventContent.replace("[", "^");
		eventContent = eventContent.replace("]", "*");
		JSONObject callStateInfo;
		int activity;
		int callno = -1;
		try {
			callStateInfo = new JSONObject(eventContent);
			activity = callStateInfo.getInt("activity");
			callno = callStateInfo.getInt("callNo");
			mCallNo = callno;
			switch (activity) {
			case 0:	// 挂断
				// The pending getRoom request is cancelled. The report uses mHangupReason, which
				// is 0 after hangup(), 4003 after a timeout, or 1 after a register failure.
				cancelHttpRequest();
				mCurrentMeetingInfo.callState = 4;
				sendCallStateMessage(4, mHangupReason);
				switchToIdle();
				break;
			case 4:
				// The timer is stopped first so it cannot fire on a connected call. The audio mode
				// is then switched, state 3 with reason 4000 is reported, and a meeting info sync
				// is scheduled 500 ms later.
				if (mDialTimer != null) {
					mDialTimer.stop();
					mDialTimer = null;
				}
				
				setAudioMode(true);
				
				mHangupReason = 0;
				mCurrentMeetingInfo.callState = 3;
				sendCallStateMessage(mCurrentMeetingInfo.callState, 4000);
				
				mHandler.sendEmptyMessageDelayed(MSG_WHAT_RK_GET_MEETING_INFO, 500);	// 通话成功, 延迟同步会议信息
				
				break;
			default:
				break;
			}

			if (mCurrentMeetingInfo.callState == 4) {
				switchToIdle();
			}

		} catch (Exception e) {
			// Any parse or processing error is treated as an ended call: state 4 with reason 1,
			// then idle.
			ZalveToLog.i(TAG, "procesStateEvent--exception info=" + e.getMessage());

			sendCallStateMessage(4, 1);// 异常情况，已挂断处理
			switchToIdle();
		}
		ZalveToLog.d(TAG, "----------procesStateEvent--end----------");
	}

	private void realDial(final String roomid, final String rsHost, 
			final String user, final String sdp) {
		ZalveToLog.d(TAG, "----------realDial--begin----------");
		// This is already called on the executor, so the dial runs as a later task on the same
		// thread. The engine's call number is stored in mCallNo.
		looperExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				mCallNo = mEngine.dail(roomid, rsHost, user, mCallId, "/nortp", sdp);
				// log only the account part, not the password after ':'
				String logUser = (user != null && user.indexOf(':') >= 0) ? user.substring(0, user.indexOf(':')) : user;
				ZalveToLog.d(TAG, 
						String.format("dial--roomid=%s,rsHost=%s,user=%s,cid=%s, callno=%s",
								roomid, rsHost, logUser, "/nortp", mCallNo));
			}
		});
		ZalveToLog.d(TAG, "----------realDial--end----------");
		
	}

	private void processConfEvent(String eventContent) {
		// Runs on the executor. Only info strings that start with CNF are used; they are split on
		// single spaces. Field 4 is the user and field 5 is the numeric event id.
		ZalveToLog.d(TAG, "----------processConfEvent--begin----------");
		if (mCurrentMeetingInfo.callState == 0) {
			ZalveToLog.d(TAG, "processConfEvent--current call status has idle.");
			return;
		}

		ZalveToLog.d(TAG, "processConfEvent--content:" + eventContent);
		try {
			JSONObject event = new JSONObject(eventContent);
			String info = event.getString("info");
			// CNF 15 conf: 10251_00 user: 10_1480150576708 add: cache
			if (info.startsWith("CNF")) {
				// info[2]:conf info[3]:公司+房间号 info[4]:用户名 info[5]:事件id
				String infos[] = info.split(" ");

				if (mCallStateCallBack != null) {
					int change = Integer.parseInt(infos[5]);
					// Ids outside the listed cases leave this Message at what 0, which mHandler
					// ignores. A message is sent only while a state callback is set.
					Message msg = mHandler.obtainMessage();
					switch (change) {
					case 1:	// 有人加入了房间
					case 2:	// 有人离开了房间
					case 3:
					case 4:
					case 5:
					case 6:
					case 7:
					case 13:
					case 14:
					case 15:
					case 16:
					case 17:
					case 18:
					case 19:
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("userName", infos[4]);
						map.put("state", infos[5]);
						msg.what = MSG_WHAT_EVENT_USER_STATE;
						msg.obj = map;
						break;
						
					case 8:
					case 9:
					case 10:
					case 11:
					case 12:
						map = new HashMap<String, String>();
						map.put("state", infos[5]);
						msg.what = MSG_WHAT_EVENT_MEETING_STATE;
						msg.obj = map;
						break;
					default:
						break;
					}
					
					mHandler.sendMessage(msg);

				}
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		ZalveToLog.d(TAG, "----------processConfEvent--end----------");
	}

	private void processLogEvent(String eventContent) {
		ZalveToLog.i(TAG, "IAX LOG: " + eventContent);
	}

	private void processRecievedMsgs(List<String> msgs) {
		// Parses each message on its own, so a malformed one is skipped without dropping the rest.
		// Only those whose type is "INV" become invite beans.
		ZalveToLog.d(TAG, "----------processRecievedMsgs--begin----------");
		final int msgCount = msgs.size();
		final List<ZalveToMeetingInvitedInfoBean> infos = new ArrayList<ZalveToMeetingInvitedInfoBean>(msgCount);
		for (int i = 0; i < msgCount; i++) {
			String msg = msgs.get(i);
			try {
				JSONObject json = new JSONObject(msg);
				String type = json.getString("type");
				if ("INV".equals(type)) {
					ZalveToMeetingInvitedInfoBean info = ZalveToMeetingInvitedInfoBean.parseJson(msg);
					if(null != info) {
						infos.add(info);
					}
					
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		ZalveToLog.d(TAG, "----------processRecievedMsgs--end----------");
	}

	/**
	 * 
	 * @Description 解析成员状态变更消息
	 * @param userName 
	 * @param state 成员状态
	 */
	private void processUserChanged(String userName, int state) {
		// Runs on the main thread from mHandler. The mapped state updates the member store: 2 and
		// 9 delete; 3/4 set audio 2/1; 5 sets audio 3; 6/7 set video 2/1; 8 sets video 3; 1 and 19
		// add a member; 13/14 set role 1/2; 15/16 set share 1/0; 17/18 set audio 3/2. The same
		// state, including an unmapped 0, is then forwarded to the callback.
		ContentValues values = null;
		int audioState;
		switch (state) {
		case 2:
		case 9:	// 成员删除
			mMeetingDao.delUser(userName);
			
			break;
		case 3:
		case 4:
			audioState = 4 == state ? 1 : 2;
			values = new ContentValues();
			values.put("audio_state", audioState);
			
			mMeetingDao.updateUser(userName, values);
			break;
		case 5:
			values = new ContentValues();
			values.put("audio_state", 3);
			
			mMeetingDao.updateUser(userName, values);
			break;
		case 6:
		case 7:
			audioState = 7 == state ? 1 : 2;
			values = new ContentValues();
			values.put("video_state", audioState);
			
			mMeetingDao.updateUser(userName, values);
			break;
		case 8:
			values = new ContentValues();
			values.put("video_state", 3);
			
			mMeetingDao.updateUser(userName, values);
			break;

		case 1:
		case 19:
			ZalveToMeetingUserBeanImpl userBeanImpl = new ZalveToMeetingUserBeanImpl();
			userBeanImpl.account = userName;
			userBeanImpl.memberState = 1;	// 已入会
			// A join with state 19 records audio state 4; a plain join (state 1) records 2.
			userBeanImpl.audioState = state == 19 ? 4 : 2;	// 音频播放状态
			userBeanImpl.videoState = 2;	// 视频播放状态
			userBeanImpl.role = 2;	// 角色
			userBeanImpl.shareState = 0;
			
			mMeetingDao.addUser(userBeanImpl);
			break;
			
		case 13:
		case 14:
			audioState = 13 == state ? 1 : 2;
			values = new ContentValues();
			values.put("role", audioState);
			
			mMeetingDao.updateUser(userName, values);
			break;
		
		case 15:
		case 16:
			values = new ContentValues();
			values.put("share_state", 15 == state ? 1 : 0);
			mMeetingDao.updateUser(userName, values);
			
			// Member share events also set the conference-wide share flag, so the last 15 or 16
			// received decides it.
			mCurrentMeetingInfo.currentMeetingShareState = (15 == state);
			break;
			
		case 17:
		case 18:
			audioState = 17 == state ? 3 : 2;
			values = new ContentValues();
			values.put("audio_state", audioState);
			
			mMeetingDao.updateUser(userName, values);
			break;
			
		default:
			break;
		}
		
		if (null != mCallStateCallBack) {
			mCallStateCallBack.onConfMemberStateChangeCallBack(userName, state);
		}

	}
	
	/**
	 * Returns a new empty map while idle, otherwise the stored members.
	 */
	@Override
	public Map<String, ZalveToMeetingUserBean> getAttendeeInfos() {
		if (mCurrentMeetingInfo.callState == 0) {
			ZalveToLog.d(TAG, "----------getAttendeeInfos--failed--- callState IDLE-------");
			return new HashMap<String, ZalveToMeetingUserBean>();
		}
		return mMeetingDao.queryAllUserBeans();
	}
	
	/**
	 * Returns a new empty list while idle, otherwise the members the store returns as talking.
	 */
	@Override
	public List<ZalveToMeetingUserBean> getTalkingList() {
		if (mCurrentMeetingInfo.callState == 0) {
			ZalveToLog.d(TAG, "----------getTalkingList--failed--- callState IDLE-------");
			return new ArrayList<ZalveToMeetingUserBean>();
		}
		
		List<ZalveToMeetingUserBean> allUserBeans = mMeetingDao.queryTalkingUsers();
		ZalveToLog.d(TAG, "----------getTalkingList--successful-------" + allUserBeans.toString());
		return allUserBeans;
	}

	/**
	 * Returns null while idle. Otherwise it returns the live shared object, after setting
	 * currentMeetingState to true.
	 */
	@Override
	public ZalveToMeetingInfo getMeetingInfo() {
		ZalveToLog.d(TAG, "----------getMeetingInfo--begin----------");
		if (mCurrentMeetingInfo.callState == 0) {
			ZalveToLog.d(TAG, "getMeetingInfo--- mCurrCallState has idle");
			return null;
		}
		final ZalveToMeetingInfoImpl impl = mCurrentMeetingInfo;
		impl.currentMeetingState = true;
		ZalveToLog.d(TAG, "----------getMeetingInfo--end----------");
		return impl;
	}

	@Override
	public void muteLocal(boolean mute, ZalveToMeetingMuteType muteType) {
		ZalveToLog.d(TAG, "----------mute--begin----------");
		ZalveToLog.d(TAG, String.format("mute--mutestatus:%b muteType %d", mute, muteType.getMute()));
		switch (muteType) {
		case MEETING_MUTE_TYPE_AUDIO:
		case MEETING_MUTE_TYPE_ALL:
			if (-1 == mCallNo) {
				return;
			}
			if (muteType == ZalveToMeetingMuteType.MEETING_MUTE_TYPE_ALL) {
				mEngine.mute(mute, 2);
			}
			break;
		case MEETING_MUTE_TYPE_VIDEO:
			if (-1 == mCallNo) {
				return;
			}
			mEngine.mute(mute, 2);
			break;

		default:
			break;
		}
		ZalveToLog.d(TAG, "----------mute--end----------");
	}

	/**
	 * Moves every engine event onto the executor, so events are processed one at a time in arrival
	 * order. looperExecutor must be non-null, which holds between init and unInit.
	 */
	@Override
	public void onEvent(final int type, final String jsonString) {
		looperExecutor.execute(new Runnable() {
			@Override
			public void run() {
				ZalveToLog.i(TAG, String.format("onEvent--type=%s, json=%s", type, jsonString));
				// parse process
				switch (type) {
				case 0:	// 注册返回
					processRegisterEvent(jsonString);
					break;
				case 1:	// 状态回调
					procesStateEvent(jsonString);
					break;
				case 4:	// 会议状态变化
					processConfEvent(jsonString);
					break;
				case 3:
					break;
					
				case 100:
					// Uses the same "rs:port" server address that register used, and the offer SDP
					// carried by this event.
					realDial(mRoomId, mRs + ":" + mTcpPort, ZalveTo.getUserName() + ":" + ZalveTo.getPwd(), jsonString);
					break;
				default:
					break;
				}
			}
		});
	}
	

	/**
	 * Copies the list before queuing, so changes the caller makes afterwards do not affect
	 * processing. A null or empty list is ignored.
	 */
	@Override
	public void onMessageReceive(final ArrayList<String> msgList) {
		looperExecutor.execute(new Runnable() {
			@Override
			public void run() {
				if (null != msgList && msgList.size() > 0) {
					List<String> msgs = new ArrayList<String>();
					msgs.addAll(msgList);
					processRecievedMsgs(msgs);
				}
			}
		});
	}
	
	/**
	 * unInit rk service
	 */
	public void unInit() {
		// reset parameter
		if (null != looperExecutor) {
			// The executor is stopped before the reset, so no queued engine task runs against the
			// cleared state.
			looperExecutor.requestStop();
			looperExecutor = null;
		}
		switchToIdle();
	}

	/**
	 * true is used on connect: speakerphone off, and the mode from MeetingAudioUtils is applied
	 * only if it differs from the current mode. false is used by switchToIdle: normal mode and
	 * speakerphone off.
	 */
	private void setAudioMode(boolean emue) {

		if (emue) {
			mAudioManager.setSpeakerphoneOn(false);
			int audio_mode = MeetingAudioUtils.getAudioMode();
			if (mAudioManager.getMode() != audio_mode) {
				mAudioManager.setMode(audio_mode);
			}
		} else {
			mAudioManager.setMode(AudioManager.MODE_NORMAL);
			mAudioManager.setSpeakerphoneOn(false);
		}

	}

	/**
	 * Returns silently when no room has been fetched. The server result is mapped to a reason,
	 * with 0 staying 0, 4007 becoming 4004 and anything else becoming 1. It is reported through
	 * onConfControlResultCallBack with operation code 5000.
	 */
	@Override
	public void meetingClose(String roomId) {
		ZalveToLog.d(TAG, "----------meetingClose--begin----------");
		if (TextUtils.isEmpty(mMeetingId)) {
			return ;
		}
		
		Request request = new Request(MeetingHttpRequestType.MULTI_MEDIA_CLOSE_MEETING, ZalveTo.getAPIHost(), 
				"/3.0/closeMeeting.do");
		request.params = new HashMap<String, String>();
		request.params.put("uname", ZalveTo.getUserName());
		request.params.put("room", roomId);
		request.mHttpCallback = new HttpCallback() {
			
			@Override
			public void onThreadResponse(Result result) {
				int resultCode = result.getResultCode();
				int reason = 0;
				switch (resultCode) {
				case 0:
					ZalveToLog.d(TAG, "meetingClose success-->" + result.getJsonResult());
					break;
				case 4007:// 会议不存在
					ZalveToLog.d(TAG, "meetingClose failed-->" + result.getJsonResult());
					reason = 4004;
					break;

				default:
					ZalveToLog.d(TAG, "meetingClose failed-->" + result.getJsonResult());
					reason = 1;
					break;
				}
				if (null != mCallStateCallBack) {
					mCallStateCallBack.onConfControlResultCallBack(5000, reason);
				}
			}
			
			@Override
			public void onThreadProgress(Progress progress) {
				
			}
		};
		ZalveTo.multiVoiceRequest(request);
		ZalveToLog.d(TAG, "----------meetingClose--end----------");
	}
	
	/**
	 * Sends mutestate 1 or 0 for the whole room. Results 4007 and 4009 map to reasons 4004 and
	 * 4005, and other failures to 1. They are reported with operation code 5001.
	 */
	@Override
	public void meetingMute(String roomId, boolean mute) {
		ZalveToLog.d(TAG, "----------meetingMute--begin----------");
		if (TextUtils.isEmpty(mMeetingId)) {
			return ;
		}
		
		Request request = new Request(MeetingHttpRequestType.MULTI_MEDIA_MUTE_MEETING, ZalveTo.getAPIHost(),
				"/3.0/muteMeeting.do");
		request.params = new HashMap<String, String>();
		request.params.put("uname", ZalveTo.getUserName());
		request.params.put("room", roomId);
		if (mute) {
			request.params.put("mutestate", "1");
		} else {
			request.params.put("mutestate", "0");
		}
		
		request.mHttpCallback = new HttpCallback() {
			
			@Override
			public void onThreadResponse(Result result) {
				int resultCode = result.getResultCode();
				int reason = 0;
				
				switch (resultCode) {
				case 0:
					ZalveToLog.d(TAG, "meetingMute success-->" + result.getJsonResult());
					break;
					
				case 4007:
					reason = 4004;
					break;
				
				case 4009:
					reason = 4005;
					break;
					
				default:
					ZalveToLog.d(TAG, "meetingMute failed-->" + result.getJsonResult());
					reason = 1;
					break;
				}
				
				if (null != mCallStateCallBack) {
					mCallStateCallBack.onConfControlResultCallBack(5001, 
							reason);
				}
			}
			
			@Override
			public void onThreadProgress(Progress progress) {
				
			}
		};
		ZalveTo.multiVoiceRequest(request);
		ZalveToLog.d(TAG, "----------meetingMute--end----------");
	}


	/**
	 * uname is the target member and ctluname is the local user. mediatype is 0 for audio and 1
	 * for video, and is left out for other mute types. Results 4002, 4007, 4010/4012 and 4011 map
	 * to 4001, 4004, 4005 and 4007, and are reported with code 5002.
	 */
	@Override
	public void mute(String roomId, boolean mute, ZalveToMeetingMuteType type, String mUser) {
		ZalveToLog.d(TAG, "----------mute--begin----------");
		if (TextUtils.isEmpty(mMeetingId)) {
			return ;
		}
		
		Request request = new Request(MeetingHttpRequestType.MULTI_MEDIA_MUTE_MB_MEDIA, ZalveTo.getAPIHost(),
				"/3.0/muteMemberMedia.do");
		request.params = new HashMap<String, String>();
		request.params.put("uname", mUser);
		request.params.put("room", roomId);
		request.params.put("ctluname", ZalveTo.getUserName());
		if (mute) {
			request.params.put("mutestate", "1");
		} else {
			request.params.put("mutestate", "0");
		}
		if (ZalveToMeetingMuteType.MEETING_MUTE_TYPE_AUDIO == type) {
			request.params.put("mediatype", "0");
		} else if (ZalveToMeetingMuteType.MEETING_MUTE_TYPE_VIDEO == type) {
			request.params.put("mediatype", "1");
		}
		
		request.mHttpCallback = new HttpCallback() {
			
			@Override
			public void onThreadResponse(Result result) {
				int resultCode = result.getResultCode();
				int reason = 0;
				
				switch (resultCode) {
				case 0:
					ZalveToLog.d(TAG, "mute success-->" + result.getJsonResult());
					break;
					
				case 4002:
					reason = 4001;
					break;
					
				case 4007:
					reason = 4004;
					break;
					
				case 4010:
				case 4012:
					reason = 4005;
					break;
				
				case 4011:
					reason = 4007;
					break;
					
				default:
					ZalveToLog.d(TAG, "mute failed-->" + result.getJsonResult());
					reason = 1;
					break;
				}
				
				if (null != mCallStateCallBack) {
					mCallStateCallBack.onConfControlResultCallBack(5002, 
							reason);
				}
			}
			
			@Override
			public void onThreadProgress(Progress progress) {
				
			}
		};
		ZalveTo.multiVoiceRequest(request);
		ZalveToLog.d(TAG, "----------mute--end----------");
	}

	@Override
	public void hangup() {
		ZalveToLog.d(TAG, "----------hangup--begin----------");
		cancelHttpRequest();
		
		looperExecutor.execute(new Runnable() {
			@Override
			public void run() {
				ZalveToLog.d(TAG, String.format("hangup--callno=%s", mCallNo));
				mHangupReason = 0;
				mEngine.hangup(mCallNo);
			}
		});
		
		ZalveToLog.d(TAG, "----------hangup--end----------");
	}
	
	/**
	 * Sends lookstate 1 or 0 for member mUser, with the local user as ctluname. Result 4007 maps
	 * to 4004 and other failures to 1, reported with operation code 5003.
	 */
	@Override
	public void lookVideo(String roomId, String mUser, boolean look) {
		ZalveToLog.d(TAG, "----------lookVideo--begin----------");
		if (TextUtils.isEmpty(mMeetingId)) {
			return ;
		}
		
		Request request = new Request(MeetingHttpRequestType.MULTI_MEDIA_LOOK_MB_VIDEO, ZalveTo.getAPIHost(),
				"/3.0/lookMemberVideo.do");
		request.params = new HashMap<String, String>();
		request.params.put("uname", mUser);
		request.params.put("room", roomId);
		request.params.put("ctluname", ZalveTo.getUserName());
		if (look) {
			request.params.put("lookstate", "1");
		} else {
			request.params.put("lookstate", "0");
		}
		
		request.mHttpCallback = new HttpCallback() {
			
			@Override
			public void onThreadResponse(Result result) {
				int resultCode = result.getResultCode();
				
				int reason = 0;
				
				switch (resultCode) {
				case 0:
					ZalveToLog.d(TAG, "lookVideo success-->" + result.getJsonResult());
					break;
					
				case 4007:
					reason = 4004;
					break;
					
				default:
					ZalveToLog.d(TAG, "lookVideo failed-->" + result.getJsonResult());
					reason = 1;
					break;
				}
				
				if (null != mCallStateCallBack) {
					mCallStateCallBack.onConfControlResultCallBack(5003, 
							reason);
				}
			}
			
			@Override
			public void onThreadProgress(Progress progress) {
				
			}
		};
		ZalveTo.multiVoiceRequest(request);
		ZalveToLog.d(TAG, "----------lookVideo--end----------");
	}


	/**
	 * Sends kickstate 1 or 0 for member mUser. Results 4002 and 4007 map to 4001 and 4004, and
	 * other failures to 1, reported with operation code 5004.
	 */
	@Override
	public void kickOut(final String roomId, final String mUser, boolean kickOut) {
		ZalveToLog.d(TAG, "----------kickOut--begin----------");
		if (TextUtils.isEmpty(mMeetingId)) {
			return ;
		}
		
		Request request = new Request(MeetingHttpRequestType.MULTI_MEDIA_KICK_MEMBER, ZalveTo.getAPIHost(),
				"/3.0/kickMember.do");
		request.params = new HashMap<String, String>();
		request.params.put("uname", mUser);
		request.params.put("room", roomId);
		request.params.put("ctluname", ZalveTo.getUserName());
		if (kickOut) {
			request.params.put("kickstate", "1");
		} else {
			request.params.put("kickstate", "0");
		}
		
		request.mHttpCallback = new HttpCallback() {
			
			@Override
			public void onThreadResponse(Result result) {
				int resultCode = result.getResultCode();
				
				int reason = 0;
				
				switch (resultCode) {
				case 0:
					ZalveToLog.d(TAG, "kickOut success-->" + result.getJsonResult());
					break;

				case 4002:
					reason = 4001;
					break;
				
				case 4007:
					reason = 4004;
					break;
					
				default:
					ZalveToLog.d(TAG, "kickOut failed-->" + result.getJsonResult());
					reason = 1;
					break;
				}
				
				if (null != mCallStateCallBack) {
					mCallStateCallBack.onConfControlResultCallBack(5004, 
							reason);
				}
			}
			
			@Override
			public void onThreadProgress(Progress progress) {
				
			}
		};
		ZalveTo.multiVoiceRequest(request);
		ZalveToLog.d(TAG, "----------kickOut--end----------");
	}
	
	/**
	 * Sends the caller's uiRoomId, not the prefixed mRoomId. A response that arrives after the
	 * call went idle is dropped. The result string is posted to the main thread for parsing only
	 * when its inner object has no "result" value; isNull is true both for a missing key and for a
	 * JSON null.
	 */
	private void syncMeetingInfo() {
		ZalveToLog.d(TAG, "----------syncMeetingInfo--begin----------");
		if (TextUtils.isEmpty(mMeetingId)) {
			return ;
		}
		
		Request request = new Request(MeetingHttpRequestType.MULTI_VOICE_GET_ROOM_INFO, ZalveTo.getAPIHost(), 
				"/3.0/getMeetingInfo.do");
		request.params = new HashMap<String, String>();
		request.params.put("room", uiRoomId);
		request.mHttpCallback = new HttpCallback() {
			
			@Override
			public void onThreadResponse(Result result) {
				int resultCode = result.getResultCode();
				
				switch (resultCode) {
				case 0:
					// 如果在解析同步信息结果，如果已经挂断了就不做处理了
					if (mCurrentMeetingInfo.callState == 0) {
						return ;
					}
					ZalveToLog.d(TAG, "syncMeetingInfo-->" + result.getJsonResult());
					try {
						JSONObject meetingInfo = new JSONObject(result.getJsonResult());	// 同步信息
						JSONObject status = new JSONObject(meetingInfo.getString("result"));
						if (status.isNull("result")) {
							// 解析
							Message msg = mHandler.obtainMessage();
							msg.what = MSG_WHAT_RK_PARSE_MEETING_RESULT;
							msg.obj = meetingInfo.getString("result");
							msg.sendToTarget();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
					
				default:
					break;
				}
			}
			
			@Override
			public void onThreadProgress(Progress progress) {
				
			}
		};
		ZalveTo.multiVoiceRequest(request);
		ZalveToLog.d(TAG, "----------syncMeetingInfo--end----------");
	}
	
	private void parseMeetingInfos(String meetingInfo) {
		// Runs on the main thread. Conference mute flags set to "1" are replayed as meeting-state
		// messages 9 and 11, so the callback hears them; other values clear the flags directly.
		// Each "mbs" entry becomes a member bean, with callbacks 13, 4, 7 or 15 fired for
		// non-default role, mute, video mute and share. The resulting list replaces the whole
		// member store.
		ZalveToLog.d(TAG, "----------parseMeetingInfos--begin----------");
		// 当前在线人员,当前会议室音视频是否静音/ 解析成功
		boolean hasCurrUser = false;
		List<ZalveToMeetingUserBean> attendeeInfos = null;
		try {
			JSONObject jObj = new JSONObject(meetingInfo);
			Message msg = mHandler.obtainMessage();
			
			// 解析音视频是否为静音状态
			if (jObj.has("cnfmute")) {
				if (jObj.getString("cnfmute").equals("1")) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("state", "9");
					msg.what = MSG_WHAT_EVENT_MEETING_STATE;
					msg.obj = map;
					mHandler.sendMessage(msg);
				}else {
					mCurrentMeetingInfo.currentMeetingAudioState = false;
				}
			}
			if (jObj.has("cnfvmute")) {
				if (jObj.getString("cnfvmute").equals("1")) {
					// a message already queued cannot be sent again
					msg = mHandler.obtainMessage();
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("state", "11");
					msg.what = MSG_WHAT_EVENT_MEETING_STATE;
					msg.obj = map;
					mHandler.sendMessage(msg);
				}else {
					mCurrentMeetingInfo.currentMeetingVideoState = false;
				}
			}
			if (jObj.has("cnfshare")) {
				if (jObj.getString("cnfshare").equals("1")) {
					mCurrentMeetingInfo.currentMeetingShareState = true;
				}else {
					mCurrentMeetingInfo.currentMeetingShareState = false;
				}
			}
			
			// 解析会议成员列表
			JSONArray rs_array = new JSONArray((jObj.has("mbs")) ?
					jObj.getString("mbs") : "");
			int count = rs_array.length();
			if (count > 0) {
				attendeeInfos = new ArrayList<ZalveToMeetingUserBean>(count);
				JSONObject mb;
				for (int i = 0; i < count; i++) {
					mb = new JSONObject(rs_array.getJSONObject(i).toString());
					ZalveToMeetingUserBeanImpl userBean = new ZalveToMeetingUserBeanImpl();
					userBean.account = mb.has("un") ? mb.getString("un") : "";
					userBean.memberState = mb.has("ste") ? mb.getInt("ste") : 0;	// 成员状态
					if (mb.has("role")) {	// 角色
						// Server role 0 is stored as 2 and any other value as 1.
						if (mb.getInt("role") == 0) {
							userBean.role = 2;
						}else {
							userBean.role = 1;
							
							if (null != mCallStateCallBack) {
								mCallStateCallBack.onConfMemberStateChangeCallBack(userBean.account, 13);
							}
							
						}
					}
					if (mb.has("mute")) {	// 音频静音状态
						int audioState = mb.getInt("mute");
						// 0 - 正常, 1 - 收听权（听话权）静音, 2 - 发言权静音, 3 - 同时静音, 4 - 角色为观察者被禁止发言, 5 - 角色为观察者被禁听
						switch (audioState) {
						case 0:	// 正常
							userBean.audioState = 2;
							break;
						case 1:	// 1 收听权静音
						case 2:	// 发言权静音
							userBean.audioState = 1;
							
							if (null != mCallStateCallBack) {
								mCallStateCallBack.onConfMemberStateChangeCallBack(userBean.account, 4);
							}
							break;
						case 3:
							userBean.audioState = 3;
							break;
						case 4:
							userBean.audioState = 4;
							break;

						default:
							break;
						}
					}
					if (mb.has("vmute")) {	// 0 默认状态, 收/发视频都正常,1收设置	视频静音,2发设置	禁止发视频
						if (mb.getInt("vmute") == 0) {
							userBean.videoState = 2;
						}else {
							userBean.videoState = 1;
							if (null != mCallStateCallBack) {
								mCallStateCallBack.onConfMemberStateChangeCallBack(userBean.account, 7);
							}
						}
					}
					if (mb.has("share")) {
						int shareState = mb.getInt("share");
						if (0 == shareState) {
							userBean.shareState = 0;
						}else {
							userBean.shareState = 1;
							if (null != mCallStateCallBack) {
								mCallStateCallBack.onConfMemberStateChangeCallBack(userBean.account, 15);
							}
						}
					}
					
					// Compared case-insensitively. The local user is moved to index 0 so that it
					// always comes first in the stored list.
					if (userBean.account.equalsIgnoreCase(ZalveTo.getUserName())) {
						// 如果服务器回复的数据里面有我自己的信息
						hasCurrUser = true;
						attendeeInfos.add(0, userBean);
					}else {
						attendeeInfos.add(userBean);
					}

				}

			}
		} catch (Exception ex) {
			// An error part way through keeps the members parsed so far; the self entry is still
			// added below if it was not seen.
			ZalveToLog.w(TAG, "parseMeetingInfos--exception info=" + ex.getMessage());
		}
		if (null == attendeeInfos) {
			attendeeInfos = new ArrayList<ZalveToMeetingUserBean>();
		}
		// 识别出自己的信息
		if (!hasCurrUser) {
			ZalveToMeetingUserBeanImpl userBean = new ZalveToMeetingUserBeanImpl();
			userBean.account = ZalveTo.getUserName();
			if (roleType == ZalveToMeetingRole.RKMEETING_ROLE_GUEST) {	// 角色
				userBean.role = 2;
			}else {
				userBean.role = 1;									
			}
			userBean.memberState = 1;	// 成员状态
			userBean.audioState = 2;	// 音频播放状态
			userBean.videoState = 2;	// 视频播放状态
			userBean.shareState = 0;
			attendeeInfos.add(0, userBean);
		}
		// 保存所有成员状态信息
		mMeetingDao.syncAllUserInfos(attendeeInfos);
		if (null != mCallStateCallBack) {
			mCallStateCallBack.onConfStateSYNCallBack();
		}
		
		ZalveToLog.d(TAG, "----------parseMeetingInfos--end----------");
	}  

	/**
	 * LOW configures 352x288 at 15 fps, MEDIUM 640x480 at 15 fps, and HIGH 1280x720 at 25 fps.
	 * processRegisterEvent applies LOW for every successful video register.
	 */
	@Override
	public void setVideoQuality(RKVMVideoQuality videoQuality) {

		switch (videoQuality) {
		
		case VIDEO_QUALITY_LOW:
			mEngine.ConfigVideo(0, 352, 288, 15);				
			break;
			
		case VIDEO_QUALITY_MEDIUM:
			mEngine.ConfigVideo(0, 640, 480, 15);				
			break;
			
		case VIDEO_QUALITY_HIGH:
			mEngine.ConfigVideo(0, 1280, 720, 25);				
			break;
			
		default:
			break;
		}
		
	}

	/**
	 * Null until a video register succeeds and createVideoView runs.
	 */
	@Override
	public SurfaceViewRenderer getRemoteRenderer() {
		return mRemoteSurfaceView;
	}
}
