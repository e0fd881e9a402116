package app.list;

import android.content.Context;

import com.elnoren.mobile.app.AppInfo;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.download.MyAsyncTask;

import app.list.db.AppDao;

import app.async.AsyncCallback;
import app.base2.util.StringUtils2;

import java.util.Iterator;
import java.util.List;

public class AppListTask extends MyAsyncTask<Integer, AppInfo, List<AppInfo>> {

	public boolean focusOnly = false;
	public AsyncCallback listener;
	public Context context;
	public AppDao store;
	public final static String EMPTY = "";
	public boolean showLoading = true;
	public boolean offlineMode = true;

	/**
	 * A screen that keeps its own app store; a task started from it reads that store unless
	 * another is set.
	 */
	public interface StoreProvider {
		AppDao getAppStore();
	}

	public AppListTask(Context context) {
		this.context = context;
		if (context instanceof StoreProvider) {
			this.store = ((StoreProvider) context).getAppStore();
		}
	}

	@Override
	public void onPreExecute() {
		if (this.listener != null && this.showLoading) {
			this.listener.onPreExecute();
		}

	}

	@Override
	public List<AppInfo> doInBackground(Integer... params) {
		// Without offline mode the stored apps are shown only while the network is there.
		if (!this.offlineMode && !StringUtils2.isNetworkAvailable(this.context)) {
			return null;
		}
		if (params != null && params.length != 0) {
			int[] array = new int[params.length];
			for (int i = 0; i < params.length; i++) {
				array[i] = params[i].intValue();
			}

			Account account = AccountManager.getInstance().getCurrentAccount();
			List<AppInfo> result = this.store.queryApps(account.getUid(),
					account.getFid(), this.focusOnly);
			if (result != null && !result.isEmpty()) {
				AppInfo appInfo;
				// each app is published as progress until the task is cancelled
				for (Iterator localIterator = result.iterator(); localIterator
						.hasNext(); publishProgress(new AppInfo[] { appInfo })) {
					appInfo = (AppInfo) localIterator.next();

					if (isCancelled())
						break;
				}
			}
			return result;
		}
		return null;
	}

	public void setFocusOnly(boolean focusOnly) {
		this.focusOnly = focusOnly;
	}

	@Override
	public void onProgressUpdate(AppInfo... values) {
		if (isCancelled())
			return;
		AppInfo progress = values[0];
		if (this.listener != null) {
			this.listener.onUpdateProgress(progress);
		}
	}

	@Override
	public void onPostExecute(List<AppInfo> result) {
		super.onPostExecute(result);
		if (this.listener != null) {
			this.listener.onPostExecute(result);
		}
		this.context = null;
		this.listener = null;
	}

	@Override
	public void setListener(AsyncCallback listener) {
		this.listener = listener;
	}

	public void setAsyncTaskListener(AsyncCallback listener) {
		setListener(listener);
	}

	/**
	 * Whether the listener is told that the load starts (and so shows its loading view).
	 */
	public void setLoadingState(boolean showLoading) {
		this.showLoading = showLoading;
	}

	/**
	 * Whether the stored apps may be shown without a network.
	 */
	public void setOfflineMode(boolean offlineMode) {
		this.offlineMode = offlineMode;
	}

	public void setStore(AppDao store) {
		this.store = store;
	}
}
