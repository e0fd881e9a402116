/*
 * A broadcast receiver that reacts when neither the mobile nor the Wi-Fi connection reports itself
 * as connected. It waits 1.5 seconds, then shows the connection-closed toast only if StringUtils2
 * still reports no available and no connected network. A short drop while the device switches
 * networks therefore passes without a toast. setListener stores a NetworkChangeListener on the
 * receiver.
 */
package com.elnoren.mobile.group;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import com.elnoren.mobile.R;

import app.util2.ToastUtils2;
import app.base2.util.StringUtils2;

public class NetWorkChangeReceiver extends BroadcastReceiver {

	// 用于延迟再次检查网络状态
	public Handler handler = new Handler();
	@Override
	public void onReceive(final Context context, Intent intent) {
		
		// 获取手机的连接服务管理器，这里是连接管理器类
	    ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE) ;

	    // 获取当前连接的网络的状态
	    NetworkInfo mobNetInfo = conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
	    NetworkInfo wifiNetInfo = conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

	    // 判断WiFi网络和移动网络是否都未连接
	    if((mobNetInfo== null || !mobNetInfo.isConnected()) && (wifiNetInfo == null|| !wifiNetInfo.isConnected())) {
	    	handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// 延迟后再次确认网络仍不可用
					if (!StringUtils2.isNetworkAvailable(context)&& !StringUtils2.isNetworkConnected(context)) {
						ToastUtils2.showToast(context, context.getString(R.string.net_connection_closed_message));
					}
				}
			}, 1500);
	    }
	}
	
	public NetworkChangeListener listener;
	
	public void setListener(NetworkChangeListener listener){
		this.listener = listener;
	}
	
	public interface NetworkChangeListener{

		public void onNetworkLost();
	}
}
