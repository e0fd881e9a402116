/*
 * Saves one app to an AppDao store for the current account in the background. It inserts the app
 * only if the store lacks that aid for the account's uid and fid, then calls the listener when
 * done.
 */
package app.list;

import android.content.Context;

import com.elnoren.mobile.app.AppInfo;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.download.MyAsyncTask;

import app.list.db.AppDao;

import app.async.AsyncCallback;

public class AppSaveTask extends MyAsyncTask<AppInfo, Void, Void> {
	
	
	public AsyncCallback listener;
	public Context context;
	public AppDao store;
	
	public AppSaveTask(Context context, AppDao store) {
		this.context = context;
		this.store = store;
	}
	
	@Override
	public void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	public Void doInBackground(AppInfo... params) {
		// Only the first argument is used, and a null app does nothing.
		AppInfo appInfo = params[0];
		if(appInfo == null) {
			return null;
		}
		Account account = AccountManager.getInstance().getCurrentAccount();
		// The app object itself is changed: owner and unit are set before the lookup and the
		// insert.
		appInfo.setOwner(account.getUid());
		appInfo.setUnitId(account.getFid());
		boolean bExist = store.containsApp(appInfo.getAid(), account.getUid(), account.getFid());
		if(!bExist) {
			store.insertApp(appInfo);
		}
		
		return null;
	}

	@Override
	public void onPostExecute(Void result) {
		super.onPostExecute(result);
		if(this.listener != null) {
			this.listener.onPostExecute(result);
		}
		this.context = null;
		this.listener = null;
	}
	

	@Override
	public void setListener(AsyncCallback listener) {
		this.listener = listener;
	}
}
