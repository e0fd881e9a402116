package com.calvodor.foundation.common.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * A thread with its own Looper that runs posted work in submission order. execute runs the work at
 * once when called on the looper thread and posts it otherwise; asyExecute always posts. Work
 * given before requestStart or after requestStop is dropped.
 */
public class LooperExecutor extends Thread implements Executor {
	private static final String TAG = "LooperExecutor";

	private final Object looperStartedEvent = new Object();
	private Handler handler = null;
	private boolean running = false;
	private long threadId;

	@Override
	public void run() {
		Looper.prepare();
		synchronized (looperStartedEvent) {
			handler = new Handler();
			threadId = Thread.currentThread().getId();
			looperStartedEvent.notify();
		}
		Looper.loop();
	}

	/**
	 * Starts the thread and waits until its handler exists.
	 */
	public synchronized void requestStart() {
		if (running) {
			return;
		}
		running = true;
		handler = null;
		start();
		synchronized (looperStartedEvent) {
			while (handler == null) {
				try {
					looperStartedEvent.wait();
				} catch (InterruptedException e) {
					ZalveToLog.e(TAG, "Can not start looper thread");
					running = false;
				}
			}
		}
	}

	/**
	 * Quits the looper after the work already posted.
	 */
	public synchronized void requestStop() {
		if (!running) {
			return;
		}
		running = false;
		handler.post(new Runnable() {
			@Override
			public void run() {
				Looper.myLooper().quit();
			}
		});
	}

	public boolean checkOnLooperThread() {
		return (Thread.currentThread().getId() == threadId);
	}

	@Override
	public synchronized void execute(final Runnable runnable) {
		if (!running) {
			ZalveToLog.w(TAG, "Running looper executor without calling requestStart()");
			return;
		}
		if (checkOnLooperThread()) {
			runnable.run();
		} else {
			handler.post(runnable);
		}
	}

	public synchronized void asyExecute(final Runnable runnable) {
		if (!running) {
			ZalveToLog.w(TAG, "Running looper executor without calling requestStart()");
			return;
		}
		handler.post(runnable);
	}
}
