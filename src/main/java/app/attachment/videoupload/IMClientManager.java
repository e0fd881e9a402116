/*
 * Holds one shared client for the CXIM library. Building it fills a config with the Android device
 * type and the app data directory, registers itself as the connection delegate and initializes the
 * client. Connection callbacks send "success" or "failure" broadcasts to the app. Some failure
 * states schedule a re-login of the current account on a bounded thread pool. destroy logs out,
 * stops the pool and clears the shared instance, so the next getInstance builds a new one.
 */
package app.attachment.videoupload;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.elnoren.study.account.AccountManager;
import com.ndk.cxim.CXIMChatManager;
import com.ndk.cxim.CXIMClient;
import com.ndk.cxim.CXIMConfig;
import com.ndk.cxim.CXIMDefines;
import com.ndk.cxim.room.CXIMChatRoomManager;

import app.cache.store.Logger2;
import app.im.connection.IMConnectionListener;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class IMClientManager implements IMConnectionListener {
	private static volatile IMClientManager instance			= null;
	private static final String TAG							= IMClientManager.class.getSimpleName();
	/**
	 * Five core threads and a queue of 100. Threads beyond five, up to ten, start only once the
	 * queue is full and stop after 30 s idle. Tasks beyond that are dropped without error.
	 */
	private final ExecutorService executor = new ThreadPoolExecutor(5, 10,
			30L, TimeUnit.SECONDS,
			new LinkedBlockingQueue<Runnable>(100),
			new ThreadPoolExecutor.DiscardPolicy());
	private Context appContext;

	public IMClientManager(Context context) {
		// Keeps the application context so the singleton does not hold an activity.
		appContext = context.getApplicationContext();
		initClient();
	}

	public static IMClientManager getInstance(Context context) {
		if (instance == null) {
			synchronized (IMClientManager.class) {
				if (instance == null) {
					instance = new IMClientManager(context);
				}
			}
		}
		return instance;
	}

	private void initClient() {

		// 获得im的基础配置类
		CXIMConfig config = new CXIMConfig();
		config.Device = CXIMDefines.CXDevice.CXDevice_android;
		// 设置数据库路径，这步必须做
		config.fileDir = getDataPath();
		Logger2.getLogger().e(TAG, "=======the chat db path is : " + config.fileDir);

		//初始化连接状态的回调
		CXIMClient.getInstance().delegate = this;
		//得到配置类，进行初始化
		CXIMClient.getInstance().init(config);
	}

	public CXIMChatManager getChatManager () {
		return CXIMClient.getInstance().chatManager;
	}

	public CXIMChatRoomManager getChatRoomManager() {
		return CXIMClient.getInstance().chatRoomManager;
	}

	public boolean isConnected() {
		return CXIMClient.getInstance().isConnect();
	}

	/**
	 * 登录
	 */
	public void login2(String uid) {
		Logger2.getLogger().e(TAG, "===========login");

		CXIMClient.getInstance().login(uid);
		CXIMClient.getInstance().setIsAutoLoginObj(true);
	}

	/**
	 * 登出
	 */
	public void logout2() {
		Logger2.getLogger().e(TAG, "===========log out");
		CXIMClient.getInstance().logout();
	}

	private static String getTag() {
		return TAG;
	}

	public String getDataPath() {
		return appContext.getFilesDir().getParent();
	}

	@Override
	public void onConnectionLost() {
		Logger2.getLogger().i(TAG ,"=======lost connect");
		Intent intent = new Intent();
		intent.setAction("failure");
		appContext.sendBroadcast(intent);

	}

	@Override
	public void onDisconnected(int state) {
		Logger2.getLogger().i(TAG ,"=======disconnect state | state : " + state);
	}

	@Override
	public void onConnectStateChanged(int state) {
		Logger2.getLogger().i(TAG ,"=========connect state | state: " + state);
		// State 4 broadcasts success. States 3 and -1 schedule a re-login. Other states are only
		// logged.
		if(state == 4) {
			Logger2.getLogger().i(TAG ,"=======subscribe success");
			Intent intent = new Intent();
			intent.setAction("success");
			appContext.sendBroadcast(intent);
		} else if(state == 3 || state == -1) {
			Logger2.getLogger().i(TAG ,"=======subscribe failure");
			if (!executor.isShutdown()) {
				executor.execute(new Runnable() {
					@Override
					public void run() {
						try {
							// Waits 1 s before re-login so repeated failures do not retry in a
							// tight loop. An interrupt cancels the re-login.
							TimeUnit.SECONDS.sleep(1);
						} catch (InterruptedException e) {
							Thread.currentThread().interrupt();
							Logger2.getLogger().e(getTag(), Log.getStackTraceString(e));
							return;
						}
						// Reads the current account's uid when the task runs, not when it was
						// scheduled.
						CXIMClient.getInstance().login(AccountManager.getInstance().getCurrentAccount().getUid());
					}
				});
			}
		}
	}

	/**
	 * At sign-out: logs out of IM, stops re-login and drops the instance, so the next account
	 * gets a new client manager.
	 */
	public void destroy() {
		logout2();
		shutdownExecutor();
		synchronized (IMClientManager.class) {
			// Clears the field only if it still points here, so destroying a stale manager does
			// not drop a newer one.
			if (instance == this) {
				instance = null;
			}
		}
	}

	public void shutdownExecutor() {
		// shutdownNow interrupts a waiting re-login task, which then returns without logging in.
		executor.shutdownNow();
	}
}
