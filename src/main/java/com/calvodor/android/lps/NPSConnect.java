/*
 * Runs one MQTT connection for a connection type, using the Paho client. Public calls (connect,
 * ping, disconnect) and the Paho callbacks only post messages to LPSHandler. LPSHandler runs on
 * its own HandlerThread, so connectLPS, pingLPS, reconnect and disconnectLPS run one at a time
 * there, under a partial wake lock. Repeating pings and one-shot reconnect attempts go through
 * ScheduleAlarmsManager, whose TaskTime callbacks post back into the same handler, but only while
 * the shared working flag is true. Connection state, auth results and incoming payloads are
 * reported to RKPushNotifyService through startService intents tagged with the type. After a
 * disconnect is handled the looper quits, so later messages are not processed.
 */
package com.calvodor.android.lps;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;

import com.calvodor.android.lps.util.NetWorkUtil;
import com.calvodor.android.lps.util.ZalveToLog;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.MqttSecurityException;
import org.eclipse.paho.client.mqttv3.MqttTopic;

/**
 * lps的代理类，主动发起一些lps的相关操作，如连接或断开等
 * 
 */
public class NPSConnect implements MqttCallback {
	/**
	 * Used as the log tag and as the wake lock tag.
	 */
	public static final String TAG = NPSConnect.class.getSimpleName();

	/**
	 * MQTT的连接设置
	 */
	public static final int KEEP_ALIVE = 600;// 保持连接
	/**
	 * Passed to setConnectionTimeout in init; KEEP_ALIVE above goes to setKeepAliveInterval, both
	 * in seconds for Paho.
	 */
	public static final int CONN_TIMEOUT = 8;// 连接超时，单位：秒
	public static final int LPS_QOS = 2;// 传输的消息的服务质量级别

	/**
	 * reconnect() adds 1 to reconnectCnt before each attempt. After failed attempts 1 to 3 it
	 * schedules another one. After the fourth failure the count is 4, which is greater than 3, so
	 * the chain stops and the count goes back to 0.
	 */
	public static final int LPS_MAX_RECONNECT_TIMES = 3;// 最大重连次数。
	
	/**
	 * pingTask keeps the short interval while pingCnt is below 180000 / 60000 + 1 = 4, then
	 * switches to this one.
	 */
	public final int LPS_PING_LONG_INTERVAL = 60*3*1000;// 每隔180s ping一次LPS
	public final int LPS_PING_SHORT_INTERVAL = 60*1000;
	/**
	 * Delay of the one-shot reconnect alarm set by startLPSReconnect.
	 */
	public final int LPS_RECONNECT_INTERVAL = 5*1000;// 每隔5s重连一次lps

	/**
	 * Same strings as the literal alarm keys passed to scheduleAlarms and cancelAlarms below.
	 */
	public static final String ACTION_PING = "lps.ping";
	public static final String ACTION_RECONNECT = "lps.reconnect";

	/** Held while the handler processes a message */
	public PowerManager.WakeLock sWakeLock = null;
	
	/**
	 * Alarms are keyed by action string plus type, so connections of different types don't cancel
	 * each other's alarms.
	 */
	public ScheduleAlarmsManager scheduleAlarmsManager;

	/**
	 * LPSHandler drops queued copies of PING and RECONNECT when it handles one, so bursts of these
	 * collapse into a single run.
	 */
	public final int WHAT_MSG_CONNECT = 0;
	public final int WHAT_MSG_RECONNECT = 1;
	public final int WHAT_MSG_PING = 2;
	public final int WHAT_MSG_DISCONNECT = 3;

	/**
	 * 实例化LPSclient
	 */
	public LPSMqttClient mMqttClient = null;
	/**
	 * Built once in init and reused by every connect and reconnect; connectLPS fills in the user
	 * name and password.
	 */
	public MqttConnectOptions mConnOpts = null;

	/**
	 * Set by connectLPS; reconnect refuses to run while mHost or mClientId is still empty.
	 */
	public String mIp = null;
	public String mPort = null;
	public String mHost = null;
	public String mClientId = null;
	
	/**
	 * Reset by startLPSPing and increased once per ping attempt; it decides which interval
	 * pingTask returns.
	 */
	public AtomicInteger pingCnt = new AtomicInteger(0); //ping的次数
	/**
	 * True from connect() until disconnect(). It is also the monitor that keeps the flag check and
	 * the scheduling or posting it guards from interleaving.
	 */
	public AtomicBoolean working = new AtomicBoolean(false);
	public AtomicInteger reconnectCnt = new AtomicInteger(0); //重连的次数
	/**
	 * Updated around each connect, reconnect, ping failure and teardown step; getConnectState
	 * returns it as is.
	 */
	public ConnectState connectState = ConnectState.DISCONNECT;

	public Looper mLooper;
	public LPSHandler mLPSHandler;

	/**
	 * Goes into alarm keys, intent MIME type and the message extra, so receivers can tell
	 * connections apart.
	 */
	public final String type;
	
	public final Context mContext;
	
	public OnRemoveListener removeListener;
	
	public String password;
	public String topic;

	/**
	 * 创建一个lps连接
	 * @param context
	 * @param type：lps唯一标记 coral/voip/tpns...
	 */
	public NPSConnect(Context context, String type) {
		// init runs here, so each instance starts its own HandlerThread and wake lock.
		this.mContext = context;
		this.type = type;
		
		init();
	}

	/**
	 * 用户发起连接lps
	 * @param ip lps的ip
	 * @param port lps的端口号
	 * @param clientId lps客户端id
	 */
	public void connect(final String ip, final String port, String clientId, String password, String topic) {
		// Sets working before posting so that the ping and reconnect paths started by connectLPS
		// pass their working checks. ip, port, clientId and topic travel in the map read by the
		// CONNECT case; the password stays only in the field.
		synchronized (working) {
			working.set(true);
			connectState = ConnectState.CONNECTING;
			
			this.password = password;
			this.topic = topic;
			this.mClientId = clientId;
			
			final HashMap<String, String> conn = new HashMap<String, String>();
			conn.put("ip", ip);
			conn.put("port", port);
			conn.put("clientId", clientId);
			conn.put("topic", topic);
			
			sendMessage(WHAT_MSG_CONNECT, conn);
		}
	}
	
	/**
	 * 主动ping 
	 */
	public void ping() {
		// Only posts; the actual ping runs later in pingLPS on the handler thread.
		synchronized (working) {
			if (working.get()) {
				writeLog(3, "----------------ping() begin------------------");
				sendMessage(WHAT_MSG_PING, null);
				writeLog(3, "----------------ping() end------------------");
			} else {
				writeLog(3, "----------------ping() do nothing, because work = " + working.get() + "------------------");
			}
		}
	}
	
	/**
	 * 主动重连
	 */
	private void directReconnect() {
		// Posts at once instead of waiting for the 5 s alarm; used after a lost connection or a
		// failed ping.
		synchronized (working) {
			if (working.get()) {
				writeLog(3, "directReconnect--begin");
				mLPSHandler.sendEmptyMessage(WHAT_MSG_RECONNECT);
				writeLog(3, "directReconnect--end");
			} else {
				writeLog(3, "directReconnect--do nothing, because working = " + working.get());
			}
		}
	}

	/**
	 * 连接任务完成之后关闭这个客户端
	 */
	public void disconnect() {
		// A second call returns early. Clearing working first makes the TaskTime callbacks return
		// -1 and stop. Removing queued messages before posting DISCONNECT means only the message
		// currently being handled can run before teardown.
		synchronized (working) {
			if (!working.get()) {
				writeLog(5, "----------------disconnect--donothing because working was false----------------");
				return;
			}
			
			writeLog(5, "----------------disconnect--begin----------------");
			working.set(false);
			
			scheduleAlarmsManager.clearAll();
			mLPSHandler.removeMessages(WHAT_MSG_PING);
			mLPSHandler.removeMessages(WHAT_MSG_RECONNECT);
			mLPSHandler.removeMessages(WHAT_MSG_CONNECT);
			mLPSHandler.removeMessages(WHAT_MSG_DISCONNECT);
				
			sendMessage(WHAT_MSG_DISCONNECT, null);	
			writeLog(5, "----------------disconnect--end----------------");
		}
	}
	
	/**
	 * 与TCP断开连接时回调
	 */
	@Override
	public void connectionLost(Throwable cause) {
		writeLog(5, "----------------connectionLost begin------------------");
		writeLog(5, "connectionLost--info=" + getStackTraceString(cause));
		
		// Listeners see DISCONNECT before the immediate reconnect posts CONNECTING.
		notifyConnectionChange(connectState = ConnectState.DISCONNECT);
		
		directReconnect();
		writeLog(5, "----------------connectionLost end------------------");
	}

	/**
	 * 消息传递完成时回调
	 */
	@Override
	public void deliveryComplete(IMqttDeliveryToken daliveryToken) {
		writeLog(4, "----------------deliveryComplete------------------");
	}

	/**
	 * lps有消息过来时的回调
	 */
	@Override
	public void messageArrived(String topicName, MqttMessage message) throws Exception {
		// The topic handle is kept so the retained message can be cleared on the same topic.
		MqttTopic topic = mMqttClient.getTopic(topicName);
		writeLog(4, "----------------messageArrived begin------------------");
		
		// 获取到透传消息
		String content = new String(message.getPayload(), "UTF-8");
		writeLog(4, String.format("messageArrived--msg=%s, isRetained=%s", content, message.isRetained()));
		// 将透传消息交给通知服务
		messageNotify(content);
		
		// An empty retained MQTT message makes the broker drop its retained copy, so the same
		// payload is not sent again on the next subscribe.
		if (message.isRetained()) {
			// 清空保留消息
			MqttMessage clear_msg = new MqttMessage(new byte[0]);
			clear_msg.setQos(0);
			clear_msg.setRetained(true);
			topic.publish(clear_msg);
		}
		
		if (mMqttClient != null && mMqttClient.isConnected()) {
			// Content containing "-" is acknowledged. For example, "abc-42" splits to
			// ["abc","42"], and "<clientId> 42 OK" is published on client_feedback.
			if (content.indexOf("-") > -1) {
				// 返回透传信息到服务器
				MqttTopic feedback_topic = mMqttClient.getTopic("client_feedback");
				String[] feedback_elements = content.split("-");
				String server_entity_msgID = feedback_elements[1];// 发回实体ID和消息ID
				String feedback = String.format("%s %s %s", mClientId, server_entity_msgID, "OK");
				ZalveToLog.i(TAG, "feedback content = " + feedback);
				feedback_topic.publish(new MqttMessage(feedback.getBytes("UTF-8")));
			}
		}
		
		writeLog(4, "----------------messageArrived end------------------");
	}

	private void init() {

		/** Make sure we have the CPU lock required to perform these actions */
		PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
		// A partial wake lock keeps the CPU running while the screen may be off.
		sWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);// 设置wakelock级别为只阻止CPU启动
		
		// The looper of this thread backs mLPSHandler, so all network work runs in sequence off
		// the caller's thread.
		HandlerThread thread = new HandlerThread(RKPushService.class.getSimpleName());
		thread.start();
		mLooper = thread.getLooper();
		mLPSHandler = new LPSHandler(mLooper);

		mConnOpts = new MqttConnectOptions();
		mConnOpts.setKeepAliveInterval(KEEP_ALIVE);
		mConnOpts.setConnectionTimeout(CONN_TIMEOUT);
		// With a clean session the broker keeps no subscription between connections, which is why
		// connect and reconnect both subscribe again.
		mConnOpts.setCleanSession(true);
		
		scheduleAlarmsManager = new ScheduleAlarmsManager(mContext);
	}

	/**
	 * The listener is told before disconnect() clears working and cancels alarms; a false auth
	 * result is sent after that.
	 */
	private void lpsAuthFailed() {
		writeLog(3, "----------------lpsAuthFailed begin------------------");
		if (removeListener != null) {
			removeListener.onRemove(this);
		}
		 
		disconnect();
		notifyAuthResult(false);
		writeLog(3, "----------------lpsAuthFailed begin------------------");
	}
	
	private void connectLPS(String ip, String port, String clientId, String topic) {
		writeLog(3, "connect--begin");

		// 连接前先断开已有的连接
		writeLog(3, "connect--do disconnect before connect.");
		// Drops any earlier client so only one client delivers callbacks to this object.
		disconnectLPS();

		writeLog(3, String.format("connect--ip=%s, port=%s, clientId=%s", ip, port, clientId));
		mIp = ip;
		mPort = port;
		mClientId = clientId;
		this.topic = topic;
		
		
		mHost = String.format("tcp://%s:%s", mIp, mPort);

		try {
			mMqttClient = new LPSMqttClient(mHost, mClientId, null);
			mMqttClient.setCallback(this);

			writeLog(4,
					"connect--set connect options. host = " + mHost + ", username = " + mClientId + ", password = " + maskPassword() + ", topic = " + mClientId);
			mConnOpts.setUserName(mClientId);
			if (!TextUtils.isEmpty(password)) {
				mConnOpts.setPassword(password.toCharArray());
			}
			
			connectState = ConnectState.CONNECTING;
			notifyConnectionChange(ConnectState.CONNECTING);
			
			writeLog(5, "connect--1. connect");
			// Success is declared only after both connect and subscribe return; an exception from
			// either goes to the catch blocks below.
			mMqttClient.connect(mConnOpts);

			writeLog(5, "connect--2. subscribe");
			mMqttClient.subscribe(topic, LPS_QOS);

			writeLog(5, "connect--3. success, so stop lps reconnect, and start lps ping.");
			
			connectState = ConnectState.CONNECTED;
			notifyConnectionChange(connectState);
			notifyAuthResult(true);
			stopLPSReconnect();
			
		} catch (MqttSecurityException e) {
			notifyConnectionChange(connectState = ConnectState.DISCONNECT);
			writeLog(5, "connect--MqttSecurityException info=" + getStackTraceString(e));
			// 通知auth模块重新过auth服务器认证
			lpsAuthFailed();
			return;
		} catch (MqttException e) {
			notifyConnectionChange(connectState = ConnectState.DISCONNECT);
			writeLog(5, "connect--MqttException info=" + getStackTraceString(e));
			writeLog(5, "connect--LPS connect failed, then start lps reconnect.");
			// 连接LPS失败，进行重连
			startLPSReconnect();
		}
		
		startLPSPing();
		writeLog(3, "connect--end");
	}

	/**
	 * Runs on the handler thread. mMqttClient is kept, so reconnect can later reuse it.
	 */
	private void disconnectLPS() {
		writeLog(5, "disconnect--begin");
		if (mMqttClient != null) {
			try {
				connectState = ConnectState.DISCONNECTING;
				// 不接收lps的任何消息
				mMqttClient.setCallback(null);
				
				writeLog(3, "disconnect--do disconnect 1.");
				// 客户端关闭topic订阅，关闭tcp的连接
				mMqttClient.disconnect();
				writeLog(3, "disconnect--do disconnect 2.");
				connectState = ConnectState.DISCONNECT;
			} catch (MqttException e) {
				// If Paho's disconnect throws, the state stays DISCONNECTING.
				writeLog(5, "disconnect--exception info=" + getStackTraceString(e));
				e.getStackTrace();
			}
		}
		writeLog(5, "disconnect--end");
	}

	/**
	 * Returns early when no client exists or working is false. If the TCP link is down, it
	 * reconnects at once instead of pinging.
	 */
	private void pingLPS() {

		// 获取网络状态
		writeLog(3, "ping--begin pingCnt = " + pingCnt.intValue() + ", network state : " + NetWorkUtil.isNetworkAvailable(mContext));
		
		if (mMqttClient == null) {
			writeLog(5, "ping--service not start, so return.");
			return;
		}
		
		synchronized (working) {
			if (!working.get()) {
				writeLog(5, "ping--working = " + working.get() + ", so return.");
				return;
			}
		}
		
		boolean isTcpConnected = mMqttClient.isConnected();
		
		if (!isTcpConnected) {
			// 主动发起连接操作
			writeLog(5, "ping--lps is unconnected, and start lps reconnect.");
			// 连接LPS失败，进行重连
			directReconnect();
			return;
		}
		
		
		try {
			// The count goes up before the ping, so failed attempts also move the timer toward the
			// long interval.
			pingCnt.incrementAndGet();

			writeLog(3, "ping--do ping.");
			mMqttClient.ping();
			writeLog(3, "ping--sucess.");
		} catch (MqttException e) {
			notifyConnectionChange(connectState = ConnectState.DISCONNECT);
			writeLog(5, "ping--exception info=" + getStackTraceString(e));
			
			writeLog(5, "ping--ping failed, start direconnect reconnect.");
			directReconnect();
		} 
		writeLog(3, "ping--end");
	}

	/**
	 * Requires an earlier connectLPS to have created the client and host; otherwise it does
	 * nothing and schedules nothing.
	 */
	private void reconnect() {
		writeLog(5, "reconnect--begin");
		if (TextUtils.isEmpty(mHost) || TextUtils.isEmpty(mClientId) || mConnOpts == null || mMqttClient == null) {
			writeLog(5, String.format("reconnect--some params null or empty, so return. host=%s, topic=%s", mHost, mClientId));
			return;
		}

		writeLog(3, "reconnect--reconnectCount=" + reconnectCnt.intValue() + ", network state : " + NetWorkUtil.isNetworkAvailable(mContext));
		
		writeLog(4,
				"reconnect--host = " + mHost + ", username = " + mClientId + ", password = " + maskPassword() + ", topic = " + mClientId);
		try {
			if (!mMqttClient.isConnected()) {
				reconnectCnt.incrementAndGet();
				
				connectState = ConnectState.CONNECTING;
				notifyConnectionChange(ConnectState.CONNECTING);
				
				writeLog(5, "reconnect--1. connect");
				mMqttClient.connect(mConnOpts);

				writeLog(5, "reconnect--2. subscribe");
				mMqttClient.subscribe(topic, LPS_QOS);

				writeLog(5, "reconnect--3. success, so getmessage, reset reconnectCount value, stop lps reconnect, and start lps ping.");
				connectState = ConnectState.CONNECTED;
				notifyConnectionChange(connectState);
				stopLPSReconnect();
				startLPSPing();
			} else {
				// Already connected: the failure count resets and one ping is queued unless a ping
				// is already pending.
				reconnectCnt.set(0);
				writeLog(5, "connect was connected, so just ping oneces.");
				// 已经连接，则立即ping一次
				if (!mLPSHandler.hasMessages(WHAT_MSG_PING)) {
					mLPSHandler.sendEmptyMessage(WHAT_MSG_PING);
				}
			}
			
		} catch (MqttSecurityException e) {
			notifyConnectionChange(connectState = ConnectState.DISCONNECT);
			writeLog(5, "reconnect--MqttSecurityException info=" + getStackTraceString(e));
			// 通知auth模块重新过auth服务器认证
			lpsAuthFailed();
			return;
		} catch (MqttException e) {
			notifyConnectionChange(connectState = ConnectState.DISCONNECT);
			writeLog(5, "reconnect--exception info=" + getStackTraceString(e));
		} 
		
		// Decides whether to chain another 5 s attempt based on reconnectCnt; see
		// LPS_MAX_RECONNECT_TIMES.
		if (!mMqttClient.isConnected()) {
			if (reconnectCnt.get() > LPS_MAX_RECONNECT_TIMES) {
				writeLog(5, "reconnect failed but reconnectCnt = " + reconnectCnt.get() + ", so not start reconnect.");
				reconnectCnt.set(0);
			} else {
				startLPSReconnect();
				writeLog(4, "reconnect failed reconnectCnt = " + reconnectCnt.get() + " start reconnect.");
			}
		}
		
		writeLog(5, "reconnect--end");
	}

	/**
	 * 开始lps的ping
	 */
	private synchronized void startLPSPing() {
		writeLog(3, "startLPSPing--begin");

		pingCnt.set(0);
		scheduleAlarmsManager.scheduleAlarms("lps.ping", type, pingTask, LPS_PING_SHORT_INTERVAL);
		
		writeLog(3, "startLPSPing--end");
	}
	
	/**
	 * Returns the delay in ms until its next run, or -1 to cancel. With pingCnt 0 to 3 it returns
	 * 60000; from 4 on it returns 180000.
	 */
	public ScheduleAlarmsManager.TaskTime pingTask = new ScheduleAlarmsManager.TaskTime() {

		@Override
		public long time(Intent intent) {
			int id = intent.getIntExtra("id", 0);
			writeLog(3, "ping tasktime working = " + working.get() + ", ping cnt = " + pingCnt.intValue() + ", id = " + id);
			
			synchronized (NPSConnect.this.working) {
				if (NPSConnect.this.working.get()) {
					sendMessage(WHAT_MSG_PING, null);
					return pingCnt.get() < (LPS_PING_LONG_INTERVAL / LPS_PING_SHORT_INTERVAL + 1) ? LPS_PING_SHORT_INTERVAL : LPS_PING_LONG_INTERVAL;
				} else {
					// 取消任务
					return -1;
				}
			}
		}
		
	};
	
	/**
	 * 开始lps的重连操作
	 */
	private void startLPSReconnect() {
		synchronized (working) {
			if (working.get()) {
				writeLog(3, "startLPSReconnect--begin");
				scheduleAlarmsManager.scheduleAlarms("lps.reconnect", type, reconnect, LPS_RECONNECT_INTERVAL);
				writeLog(3, "startLPSReconnect--end");
			} else {
				writeLog(3, "startLPSReconnect--do nothing, because working = " + working.get());
			}
		}
	}
	
	/**
	 * Always returns -1, so the alarm fires once; any further attempt is scheduled by reconnect()
	 * itself.
	 */
	public ScheduleAlarmsManager.TaskTime reconnect = new ScheduleAlarmsManager.TaskTime() {

		@Override
		public long time(Intent intent) {
			int id = intent.getIntExtra("id", 0);
			writeLog(3, "reconnect tasktime working = " + working.get() + ", reconnect cnt = " + reconnectCnt.intValue() + ", id = " + id);
			
			synchronized (NPSConnect.this.working) {
				if (NPSConnect.this.working.get()) {
					sendMessage(WHAT_MSG_RECONNECT, null);
				}
				
				// 不再做循环
				return -1;
			}
		}
		
	};

	/**
	 * 停止lps的ping
	 */
	private void stopLPSPing() {
		writeLog(5, "stopLPSPing--begin");
		
		scheduleAlarmsManager.cancelAlarms("lps.ping", type);
		mLPSHandler.removeMessages(WHAT_MSG_PING);

		writeLog(5, "stopLPSPing--end");
	}

	/**
	 * 停止lps的重连
	 */
	private void stopLPSReconnect() {
		// Also resets reconnectCnt, so the next failure chain starts counting from 0.
		writeLog(5, "stopLPSReconnect--begin");
		
		scheduleAlarmsManager.cancelAlarms("lps.reconnect", type);
		mLPSHandler.removeMessages(WHAT_MSG_RECONNECT);
		reconnectCnt.set(0);
		
		writeLog(5, "stopLPSReconnect--end");
	}

	/**
	 * Message.obtain takes a message from the system pool instead of allocating a new one.
	 */
	private void sendMessage(int what, Object obj) {
		Message msg = Message.obtain();
		msg.what = what;
		msg.obj = obj;
		mLPSHandler.sendMessage(msg);
	}

	/**
	 * Synchronized on this, together with wakeUpRelease; the null check covers a lock dropped by
	 * wakeUpRelease(true).
	 */
	private void wakeUpAcquire() {
		synchronized (this) {
			if (sWakeLock != null)
				sWakeLock.acquire();
		}
	}

	/**
	 * Releases only if held; in this class it is only called with false, so the lock object is
	 * kept.
	 */
	private void wakeUpRelease(boolean isFinish) {
		synchronized (this) {
			if (sWakeLock != null) {
				if (sWakeLock.isHeld())
					sWakeLock.release();
				
				if (isFinish) {
					sWakeLock = null;
				}
			}
		}
	}

	/**
	 * Explicit component in this package, with the type set as the MIME type so the service can
	 * tell which connection is reporting.
	 */
	private Intent createServiceIntent(String action) {
		Intent intent = new Intent(mContext, RKPushNotifyService.class);
		intent.setAction(action);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setPackage(mContext.getPackageName());
		intent.setType(type);
		return intent;
	}
	
	/**
	 * Hands the UTF-8 payload to the notify service along with the connection type.
	 */
	private void messageNotify(String content) {
		writeLog(4, "messageNotify--begin--msg=" + content);
		final Intent intent = createServiceIntent("lps.message.receive");
		intent.putExtra("lps.message.key", content);
		intent.putExtra("lps.message.type", type);
		mContext.startService(intent);
		writeLog(4, "messageNotify--end");
	}
	
	private void notifyAuthResult(boolean result) {
		final Intent intent = createServiceIntent("lps.auth.result.broadcast");
		intent.putExtra("key.auth.result", result);
		mContext.startService(intent);
	}
	
	/**
	 * Sends the numeric value of the state, not the enum.
	 */
	private void notifyConnectionChange(ConnectState state) {
		writeLog(3, "----------------notifyConnectionChange begin------------------");
		
		final Intent intent = createServiceIntent("lps.connection.state.change");
		intent.putExtra("key.connection.state.int", state.value());
		mContext.startService(intent);	
		writeLog(3, "----------------notifyConnectionChange begin------------------");
	}
	
	public ConnectState getConnectState() {
		return connectState;
	}

	private Intent createIntent(String action) {
		Intent i = new Intent(action);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.setPackage(mContext.getPackageName());
		i.setComponent(new ComponentName(mContext, RKPushBroadcastReceiver.class));
		i.setType(type);
	    return i;
	}

	/** 获取stack trace 字符串 */
	public static String getStackTraceString(Throwable tr) {
		if (tr == null) {
			return "";
		}
		
		// This is to reduce the amount of log spew that apps do in the non-error
		// condition of the network being unavailable.
		Throwable t = tr;
		while (t != null) {
			if (t instanceof UnknownHostException) {
				return "UnknownHostException";
			}
			t = t.getCause();
		}

		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		tr.printStackTrace(pw);
		pw.flush();
		return sw.toString();
	}

	/** 日志中不输出密码明文 */
	private String maskPassword() {
		return TextUtils.isEmpty(password) ? "" : "******";
	}

	private void writeLog(int level, String msg) {
		ZalveToLog.log(level, TAG, msg);
	}

	
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append(mIp).append(":").append(mPort).append("_");
		builder.append(mClientId).append("_").append(mHost);
		return builder.toString();
	}
	
	

	/**
	 * Every message is handled between wakeUpAcquire and wakeUpRelease, so the CPU stays awake for
	 * each network step.
	 */
	public class LPSHandler extends Handler {

		public LPSHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			wakeUpAcquire();
			writeLog(3, "LPSHandler--HandleMessage--begin--what=" + msg.what);
			super.handleMessage(msg);

			switch (msg.what) {
			case WHAT_MSG_CONNECT:
				@SuppressWarnings("unchecked")
				HashMap<String, String> conn = (HashMap<String, String>) msg.obj;
				connectLPS(conn.get("ip"), conn.get("port"), conn.get("clientId"), conn.get("topic"));
				break;
			case WHAT_MSG_PING:
				// Removes queued duplicates so several pings posted close together lead to one
				// network ping.
				removeMessages(msg.what);
				pingLPS();
				break;
			case WHAT_MSG_RECONNECT:
				removeMessages(msg.what);
				reconnect();
				break;
				
			// Stops ping and reconnect, then quits the looper, which ends the HandlerThread.
			case WHAT_MSG_DISCONNECT:
				disconnectLPS();
				stopLPSPing();
				stopLPSReconnect();
				
				removeMessages(WHAT_MSG_CONNECT);
				removeMessages(WHAT_MSG_DISCONNECT);
				
				Looper looper = getLooper();
				if (looper != null) {
					looper.quit();
				}
				break;

			default:
				break;
			}
			writeLog(3, "LPSHandler--HandleMessage--end");
			wakeUpRelease(false);
		}
	}
	
	/**
	 * 连接因认证失败被移除时回调
	 */
	public interface OnRemoveListener {
		void onRemove(NPSConnect connect);
	}

	public void setOnRemoveListener(OnRemoveListener listener) {
		this.removeListener = listener;
	}
}
