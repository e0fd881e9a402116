/*
 * Queues logout requests in a stored JSON array and sends each one to its host on a background
 * handler thread, retrying failures. logout appends an entry under key.logout.request in
 * CommonConfig and posts WHAT_DO_REQUEST; systemWakeUp posts the same message from a new thread,
 * and clearCache deletes the whole queue. RequestHandler reads the queue, sends every entry, then
 * merges the outcomes into a fresh read so entries added meanwhile survive. Every read and write
 * of the stored array happens under the INSTANCE lock, so appends and merges do not overwrite each
 * other.
 */
package com.calvodor.sdkbase.impl;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.calvodor.sdkbase.Progress;
import com.calvodor.sdkbase.Request;
import com.calvodor.android.http.RequestTask;
import com.calvodor.sdkbase.Result;
import com.calvodor.sdkbase.HttpCallback;
import com.calvodor.android.lps.util.NetWorkUtil;
import com.calvodor.foundation.common.util.ZalveToLog;
import com.calvodor.sdkbase.util.CommonConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.http.HttpHost;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogoutManager {

	public static final String TAG = "LogoutManager";
	
	/**
	 * Thresholds checked in process: 10000 for transport failures (HTTP code -1) and 1000 for any
	 * other non-success code.
	 */
	public static final int MAX_IO_ERROR_CNT = 1000 * 10;
	public static final int MAX_SERVER_ERROR_CNT = 1000;
	
	/**
	 * Both values run the same process(); the second exists so hasMessages can tell whether a
	 * delayed retry is already pending.
	 */
	public static final int WHAT_DO_REQUEST = 1;
	public static final int WHAT_RE_DO_REQUEST = 2;
	
	public static LogoutManager INSTANCE = new LogoutManager();
	
	public static LogoutManager getInstance() {
		return INSTANCE;
	}

	public RequestHandler requestHandler;
	public CommonConfig commconfig;

	public Context context;
	
	/**
	 * Runs its body once, keyed on commconfig being null; synchronized so concurrent callers
	 * cannot start two handler threads, and it keeps the application context rather than the one
	 * passed in.
	 */
	private synchronized void init(Context context) {
		if (commconfig == null) {
			this.context = context.getApplicationContext();
			this.commconfig = new CommonConfig(this.context);

			HandlerThread ht = new HandlerThread("logoutrequest");
			ht.start();
			requestHandler = new RequestHandler(ht.getLooper());
		}
	}

	public void systemWakeUp(final Context con) {
		if (con == null && this.context == null) {
			return;
		}
		// Task carries the chosen context into the runnable, falling back to the stored one when
		// con is null.
		new Thread(new Task(con == null ? this.context : con) {
			@Override
			public void run() {
				init(this.con);
				requestHandler.sendEmptyMessage(WHAT_DO_REQUEST);
			}
		}).start();
		
	}
	public void clearCache(final Context con, final String info) {
		if (con == null && this.context == null) {
			return;
		}
		// init does nothing once commconfig exists.
		init(con == null ? this.context : con);
		
		synchronized (INSTANCE) {
			
			// Drops every pending entry, so none of them is sent.
			this.commconfig.remove("key.logout.request");
			
		}
	}
	
	public void logout(final Context con, String host, int port, String tocken, String session) {
		if (con == null && this.context == null) {
			return;
		}
		init(con); // 保证初始化
		
		synchronized (INSTANCE) {
			
			try {
				JSONObject req = new JSONObject();
				// The id is the map key process uses to match an entry's sent copy with the
				// re-read stored copy.
				req.put("id", UUID.randomUUID().toString());
				req.put("host", host);
				req.put("tocken", tocken);
				req.put("port", port);
				req.put("io_error_cnt", 0);
				req.put("server_error_cnt", 0);
				req.put("session", session);
				
				// Defaults to "[]" when nothing is stored; the read-append-write runs under the
				// lock so a concurrent merge in process cannot lose the new entry.
				JSONArray reqArray = new JSONArray(
						this.commconfig.getString("key.logout.request", "[]"));
				reqArray.put(req);
				
				this.commconfig.put("key.logout.request", reqArray.toString());
			} catch (JSONException e) {
				ZalveToLog.w(TAG, "logout data error", e);
				// Nothing was stored, so no message is posted.
				return;
			}
		}
		requestHandler.sendEmptyMessage(WHAT_DO_REQUEST);
		
	}
	
	public abstract class Task implements Runnable {
		public final Context con;

		public Task(Context con) {
			this.con = con;
		}
	}
	
	public class RequestHandler extends Handler {

		public RequestHandler(Looper looper) {
			super(looper);
		}
		
		/**
		 * Parses the stored queue into a map keyed by id, a later duplicate id replacing an
		 * earlier one; any parse error, such as one entry lacking a field, yields an empty map for
		 * the whole pass.
		 */
		private Map<String, TockenRequest> getReqList() {
			String requestList = null; 
			synchronized (INSTANCE) {
				requestList = commconfig.getString("key.logout.request", "[]");
			}
			Map<String, TockenRequest> reqMap = new HashMap<String, TockenRequest>();
			
			try {
				JSONArray reqArray = new JSONArray(requestList);
				int len = reqArray.length();
				for (int i = 0; i < len; i++) {
					JSONObject jreq = reqArray.getJSONObject(i);
					TockenRequest treq = new TockenRequest();
					treq.id = jreq.getString("id");
					treq.host = jreq.getString("host");
					treq.tocken = jreq.getString("tocken");
					treq.port = jreq.getInt("port");
					treq.ioErrorCnt = jreq.getInt("io_error_cnt");
					treq.serverErrorCnt = jreq.getInt("server_error_cnt");
					treq.session = jreq.getString("session");
					reqMap.put(treq.id, treq);
				}
			} catch (Exception e) {
				ZalveToLog.w(TAG, "handler request", e);
				reqMap = new HashMap<String, LogoutManager.TockenRequest>();
			}
			return reqMap;
		}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every message, whatever its what, leads to process.
			process();
		}
		
		private void process() {
			
			Map<String, TockenRequest> reqMap = getReqList();
			if (reqMap.size() == 0) {
				return;
			}
			// Requests go out one by one on the handler thread outside the lock, so logout can
			// append while they run.
			for (final TockenRequest treq : reqMap.values()) {
				processReq(treq);
			}
			
			boolean needReDoRequest = false;
			synchronized (INSTANCE) {
				
				// Re-read under the lock to pick up entries added while requests were being sent.
				Map<String, TockenRequest> oriReqMap = getReqList();
				List<TockenRequest> oriRequestList = new ArrayList<LogoutManager.TockenRequest>();
				
				for (Map.Entry<String, TockenRequest> item : oriReqMap.entrySet()) {
					TockenRequest newok = reqMap.get(item.getKey());
					
					// An entry missing from the first snapshot was added during sending and is
					// kept unchanged.
					if (newok == null) {
						oriRequestList.add(item.getValue());
					} else {
						boolean ok = newok.sucess;
						// 退登成功或者两种失败次数都到达阈值的请求将被丢弃
						if (!ok
								&& (newok.ioErrorCnt < MAX_IO_ERROR_CNT || newok.serverErrorCnt < MAX_SERVER_ERROR_CNT)) {
							oriRequestList.add(newok);
							// A retry is scheduled only when some counter moved; e.g. an entry
							// stored with ioErrorCnt 2 that fails again reaches 3, so
							// needReDoRequest becomes true. If every entry was skipped for lack of
							// network, nothing changed and no retry is scheduled.
							if (newok.ioErrorCnt != item.getValue().ioErrorCnt
									|| newok.serverErrorCnt != item.getValue().serverErrorCnt) {
								needReDoRequest = true;
							}
						}
					}
				}
				
				JSONArray resArray = new JSONArray();
				for (TockenRequest treq : oriRequestList) {
					try {
						// An entry that fails to serialize is logged and left out of the saved
						// queue.
						resArray.put(treq.toJson());
					} catch (JSONException e) {
						ZalveToLog.w(TAG, "process", e);
					}
				}
				
				commconfig.put("key.logout.request", resArray.toString());
				
				// 3 * 60 * 1000 = 180000 ms, three minutes; the hasMessages check keeps delayed
				// retries from piling up.
				if (oriRequestList.size() > 0 && needReDoRequest && (!hasMessages(WHAT_RE_DO_REQUEST))) {
					sendEmptyMessageDelayed(WHAT_RE_DO_REQUEST, 3 * 60 * 1000);
				}
			}
			
		}
		
		private void processReq(final TockenRequest treq) {
			// 判断是否有网路
			if (!NetWorkUtil.isNetworkAvailable(context)) {
				return;
			}
			
			int timeOut = 1000;

			// Uses https on the stored host and port.
			Request request = new Request(timeOut, new HttpHost(treq.host, treq.port, "https"), "/3.0/logOut.do");
			request.requesterId = UUID.randomUUID().toString();
			request.params.put("ss", treq.session);
			request.params.put("mid", treq.tocken);

			// 设置回调接口
			request.mHttpCallback = new HttpCallback() {
				@Override
				public void onThreadResponse(Result res) {
					int httpCode = res.getHttpCode();
					// 404 counts as success like 200, so the entry is dropped; -1 counts as an I/O
					// failure and any other code as a server failure.
					if (200 == httpCode || 404 == httpCode) {
						treq.sucess = true;
					} else if (-1 == httpCode) {
						treq.ioErrorCnt += 1;
					} else {
						treq.serverErrorCnt += 1;
					}
				}

				@Override
				public void onThreadProgress(Progress progress) {
				}
			};
			
			// run is called directly on the handler thread rather than started on a new thread.
			new RequestTask(request).run();
		}
		
	}
	
	public class TockenRequest {

		public String id;
		public String host;
		public String tocken;
		public int port;
		public int ioErrorCnt;
		public int serverErrorCnt;
		public String session;
		/**
		 * Not written by toJson, so it lasts only for the current pass.
		 */
		public boolean sucess = false;
		
		private TockenRequest() {
		}
		
		/**
		 * Uses the same keys getReqList reads, so an entry round-trips through storage.
		 */
		private JSONObject toJson() throws JSONException {
			JSONObject jo = new JSONObject();
			jo.put("id", id);
			jo.put("host", host);
			jo.put("tocken", tocken);
			jo.put("port", port);
			jo.put("io_error_cnt", ioErrorCnt);
			jo.put("server_error_cnt", serverErrorCnt);
			jo.put("session", session);
			
			return jo;
		}
	}
}
