/*
 * Runs one shared ShelfSync pass on AsyncTask's background thread, then calls the optional
 * listener on the main thread.
 */
package app.book;

import android.content.Context;
import android.os.AsyncTask;

import app.notes.ShelfDao;

public class ShelfSyncTask extends AsyncTask<Object, Object, Object> {
	public Context context;
	public ShelfDao shelfDao;
	public SyncListener listener;
	
	public static interface SyncListener {
		public void onSyncFinished();
	}
	
	public void setListener(SyncListener listener) {
		this.listener = listener;
	}
	
	public ShelfSyncTask(Context context, ShelfDao dao) {
		super();
		this.context = context.getApplicationContext();
		this.shelfDao = dao;
	}

	@Override
	public Object doInBackground(Object... params) {
		ShelfSync.getInstance().sync(context);
		return null;
	}
	
	/**
	 * The listener is called even when sync returned early because a pass was already running.
	 */
	@Override
	public void onPostExecute(Object result) {
		if(listener != null) {
			listener.onSyncFinished();
		}
	};

}
