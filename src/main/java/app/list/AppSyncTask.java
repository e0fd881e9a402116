/*
 * Runs AppListLoader.loadAppsFor off the main thread for one category and passes the loader's
 * synced flag to the listener.
 */
package app.list;

import android.content.Context;

import com.elnoren.download.MyAsyncTask;

public class AppSyncTask extends MyAsyncTask<String, Void, Boolean> {

	public ResultListener2 listener;
	public Context context;
	public AppListLoader loader;

	public AppSyncTask(Context context) {
		this.context = context;
		loader = new AppListLoader();
	}

	@Override
	public Boolean doInBackground(String... params) {
		// With no argument the category id is "0"; only the first argument is read.
		String cataId = "0";
		if (params != null && params.length > 0) {
			cataId = params[0];
		}
		loader.loadAppsFor(context, cataId);
		// A run that fell back to the stored apps reports false, since each task creates its own
		// loader.
		return loader.getSynced();
	}

	@Override
	public void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if (this.listener != null) {
			this.listener.onResult(result);
		}
	}

	public interface ResultListener2 {
		void onResult(Boolean result);
	}

	public void setListener(AppSyncTask.ResultListener2 listener) {
		this.listener = listener;
	}

}
