/*
 * Keeps chat HTTP requests in a SQLite queue and sends them one at a time from a background
 * thread. sendRequest passes each Request to the worker, which stores it through RequestDao; the
 * worker loop reads the oldest row, rebuilds and sends it through ZalveTo.directChatRequest, then
 * deletes it on success or after too many counted failures. start must run before sendRequest.
 */
package com.calvodor.chat.impl;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;
import com.calvodor.chat.db.RequestDao;
import com.calvodor.sdkbase.ZalveTo;
import com.calvodor.sdkbase.ZalveToLog;
import com.calvodor.sdkbase.Request;
import com.calvodor.sdkbase.Result;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpCacheSend {

	/**
	 * Rows whose stored request_count is above this are deleted unsent: a count of 5 is still
	 * sent, 6 is dropped.
	 */
	public static final int MAX_RETRY_COUNT = 5;
	public String TAG = HttpCacheSend.class.getSimpleName();
	public SendThread sendThread;

	public HttpCacheSend() {
	}

	/**
	 * Before start or after stop the request is only logged, never stored.
	 */
	public synchronized void sendRequest(Request req) {
		if (sendThread != null) {
			sendThread.addRequest(req);
		} else {
			ZalveToLog.w(TAG, "sendRequest but sendThread was null.");
		}
	}

	/**
	 * Interrupting clears the old worker's running flag so its loop ends; the new one starts
	 * without waiting.
	 */
	public synchronized void start(SQLiteDatabase database) {
		if (sendThread != null) {
			sendThread.interrupt();
		}
		sendThread = new SendThread(database);
		sendThread.setName("HttpCacheSend");
		sendThread.start();
	}

	public synchronized void stop() {
		if (sendThread != null) {
			sendThread.interrupt();
			sendThread = null;
		}
	}

	@NBSInstrumented
	public class SendThread extends Thread {
		public final SQLiteDatabase db;
		public final RequestDao requestDao;

		public AtomicBoolean running = new AtomicBoolean(false);

		public long id;
		public int retryCnt;

		public SendThread(SQLiteDatabase db) {
			this.db = db;
			requestDao = new RequestDao(db);
		}

		/**
		 * The notify cuts short a wait in rest(), so a new row is read without sitting out the 30
		 * second idle pause.
		 */
		public void addRequest(Request req) {
			long retId = requestDao.insertRequest(req);
			ZalveToLog.d(TAG, "insert new req id = " + retId);
			synchronized (this) {
				notify();
			}
		}

		/**
		 * Flag first: rest() swallows the InterruptedException, so only running ends the loop.
		 */
		@Override
		public void interrupt() {
			running.set(false);
			super.interrupt();
		}

		private void rest(long time) {
			synchronized (this) {
				try {
					wait(time);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * Returns null on an empty table or invalid parameter JSON. The parameter column is a JSON
		 * array of key/value objects, e.g. [{"key":"a","value":"1"}] gives params {a=1}; the host
		 * comes from ZalveTo.getAPIHost() at read time.
		 */
		public Request next() {
			Cursor cursor = null;
			try {
				cursor = NBSSQLiteInstrumentation.query(db, "zalveto_chat_http", null, null, null, null, null, "create_time ASC, _id ASC", "1");
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						id = cursor.getLong(cursor.getColumnIndex("_id"));
						retryCnt = cursor.getInt(cursor.getColumnIndex("request_count"));
						String requestUrl = cursor.getString(cursor.getColumnIndex("url"));
						int mType = cursor.getInt(cursor.getColumnIndex("type"));
						Request request = new Request(mType, ZalveTo.getAPIHost(), requestUrl);
						request.method = Request.Method.valueOf(cursor.getString(cursor.getColumnIndex("method")));
						request.params = new HashMap<>();
						request.requestType = Request.RequestType.valueOf(cursor.getString(cursor.getColumnIndex("request_type")));
						request.requesterId = cursor.getString(cursor.getColumnIndex("request_id"));
						
						String parameter = cursor.getString(cursor.getColumnIndex("parameter"));
						if (!TextUtils.isEmpty(parameter)) {
							JSONArray params = new JSONArray(parameter);
							int size = params.length();
							for (int i = 0; i < size; i++) {
								JSONObject object = params.getJSONObject(i);
								request.params.put(object.getString("key"), object.getString("value"));
							}
						}
						return request;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			return null;
		}

		@Override
		public void run() {
			super.run();
			while (running.get()) {
				Request request = next();
				if (request != null) {
					Result result;
					ZalveToLog.d(TAG, "retry cnt = " + retryCnt + ", maxRetryCnt = " + MAX_RETRY_COUNT);
					if (retryCnt > MAX_RETRY_COUNT) {
						int row = requestDao.delRequest(id);
						ZalveToLog.w(TAG, "retry cnt timeout ,so delete  req delId = " + row);
					} else {
						result = ZalveTo.directChatRequest(request);
						// Code 0 deletes the row; 9997 counts as server busy and retries after 100
						// ms uncounted; any other code except 1 and 2 calls increatedRequestId to
						// count the failure and waits 5 s; null, 1 and 2 wait 5 s uncounted, so
						// they can retry without limit.
						if (result == null || result.getResultCode() != 0) {
							if (result != null && result.getResultCode() == 9997) {
								ZalveToLog.d(TAG, "server was busy, so wait 100 ms.");
								rest(100);
							} else if (result != null
									&& (result.getResultCode() != 1 && result
											.getResultCode() != 2)) {
								// 非网络错误时累加重试次数
								int increateId = requestDao.increatedRequestId(id);
								ZalveToLog.w(TAG, "not network error code so add retry count,, request errorCode = "
										+ result.getResultCode() + ", increateId = " + increateId);
								rest(5 * 1000);
							} else {
								ZalveToLog.w(TAG, "request errorCode = " + (result == null ? "null" : String.valueOf(result.getResultCode())));
								rest(5 * 1000);
							}
						} else {
							int row = requestDao.delRequest(id);
							ZalveToLog.d(TAG, "delete a req delId = " + row);
						}
					}
				} else {
					rest(30 * 1000);
				}
			}
		}

		@Override
		public synchronized void start() {
			// running is set first so run() does not see false and exit at once.
			running.set(true);
			super.start();
		}
	}
}
