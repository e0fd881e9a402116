/*
 * Shows the current user's favourited RSS items in a list, reloads them when the stored favourites
 * version changes, and opens the reader for a tapped item. loadFavorites runs a loader over the
 * user's FavoriteStore: onPreExecute clears the adapter and starts a fresh pending buffer, each
 * progress update adds one item to that buffer and may start a cover image download, and
 * onPostExecute moves the buffer into the adapter and shows the empty view when nothing arrived.
 * Touch events pass through a swipe gesture detector first, and the back and done buttons finish
 * the activity.
 */
package com.elnoren.mobile.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.rss.RssChannelItemInfo;
import com.elnoren.mobile.rss.ui.RssChannelContentReadActivity;
import com.elnoren.study.account.AccountManager;
import com.gartetor.widget.GestureRelativeLayout;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.swipeback.BaseActivity;
import lib.mobile.app.rss.RssFavoriteLoader;
import app.mobile.main.channel.ChannelListResult;
import app.main.mobile.shelf.prefs.ShelfPrefs;
import app.favorite.FavoriteStore;
import lib.mobile.app.rss.adapter.RssChannelAdapter;
import app.api.FileDownloadTask;
import app.async.TaskCallback;
import app.util2.ToastUtils2;
import app.util2.SwipeGestureListener;
import app.util2.StringUtils3;
import app.common.file.PathUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 我收藏的Rss列表。
 */
@NBSInstrumented
public class RssFavoriteActivity extends BaseActivity
        implements View.OnClickListener,
        RssChannelAdapter.ChannelItemListener,
        AbsListView.OnScrollListener{

	/**
	 * Backing list given to the adapter; the size checks in onChannelItemClick and onPostExecute
	 * read this list directly.
	 */
	public List<RssChannelItemInfo> channelItems;
	public RssChannelAdapter adapter;

	public View titleBar;
	public ListView listView;
	public View doneBtn;
	public View progressBar;

	/** 收藏列表存储 */
	public FavoriteStore favoriteStore;

	/** 上一次的版本号 */
	public long lastVersion = 0;

	/**
	 * A new loader is created on each loadFavorites call.
	 */
	public RssFavoriteLoader loadTask;

	/**
	 * Null until the first onPreExecute creates it; items collect here while loading and reach the
	 * adapter in one batch in onPostExecute.
	 */
	public ArrayList<RssChannelItemInfo> pendingItems;

	public TextView titleNameView;

	public RelativeLayout containerLayout;

	public Button backBtn;

	/**
	 * Passed to the loader and compared with the result's page count; nothing in this class
	 * changes it from 1.
	 */
	public int page = 1;

	/**
	 * True from onPreExecute until onPostExecute.
	 */
	public boolean loading = false;

	public GestureDetector gestureScanner;

	public GestureRelativeLayout gestureLayout;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The gesture detector sees every touch first; when it reports the event as handled, the
		// view hierarchy never receives it.
		if (gestureScanner.onTouchEvent(ev)) {
			return true;
		}
		// 返回事件解析结果
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onClick(View v) {
		NBSActionInstrumentation.onClickEventEnter(v, this);
		int id = v.getId();
		if (id == R.id.btnDone) {
			finish();
		} else if (id == R.id.btnBack) {
			finish();
			// Back also plays the slide-out animation, while done only closes.
			overridePendingTransition(R.anim.scale_in_left,
					R.anim.slide_out_right);

		}
		NBSActionInstrumentation.onClickEventExit();
	}
	public NBSTraceUnit _nbs_trace;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		NBSTraceEngine.startTracing(RssFavoriteActivity.class.getName());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rss_channel_content);
		// Must follow setContentView, since everything below uses the fields it fills.
		injectViews();

		channelItems = new ArrayList<RssChannelItemInfo>();
		adapter = new RssChannelAdapter(this, channelItems);
		adapter.setFavorite(true);
		adapter.setListener(this);
		String uid = AccountManager.getInstance().getCurrentAccount().getUid();
		// The store is per user, so it is opened with the current account's uid.
		favoriteStore = FavoriteStore.getInstance(getApplicationContext(), uid);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(this);
		// 更新标题
		titleNameView.setText(R.string.my_favorites);
		Button btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(this);

		// Loading starts before lastVersion is read, so the first onResume finds the versions
		// equal and does not load again.
		loadFavorites();
		// 上次的版本号
		lastVersion = ShelfPrefs.getFavoritesVersion(this);
		btnBack.setOnClickListener(this);
		// The anonymous listener only forwards consumeSwipeDownLong to its base, so swipe handling
		// is whatever SwipeGestureListener does.
		gestureScanner = new GestureDetector(this,
				new SwipeGestureListener(this) {

					@Override
					public boolean consumeSwipeDownLong() {
						return super.consumeSwipeDownLong();
					}

				});
		NBSAppInstrumentation.activityCreateEndIns();
	}

	private void injectViews() {
		titleBar = findViewById(R.id.activityTitle);
		titleBar.setVisibility(View.VISIBLE);
		listView = (ListView) findViewById(R.id.lvRssChannelContent);
		progressBar = findViewById(R.id.pbRssChannelContentWait);
		gestureLayout = (GestureRelativeLayout) findViewById(R.id.mrlContainer);
		titleNameView = (TextView) findViewById(R.id.tvTitle);
		doneBtn = findViewById(R.id.btnDone);
		// Done is hidden; the back button set up in onCreate is the visible way out.
		doneBtn.setVisibility(View.GONE);
		// Dividers start off; onScroll turns the footer divider on once the list has rows.
		listView.setHeaderDividersEnabled(false);
		listView.setFooterDividersEnabled(false);
		listView.setOnScrollListener(this);
	}

	@Override
	public void onResume() {
		NBSAppInstrumentation.activityResumeBeginIns(RssFavoriteActivity.class.getName());
		super.onResume();
		// 收藏的列表发生变化，需要重新加载显示
		long version = ShelfPrefs.getFavoritesVersion(this);
		// Any difference between the stored and the loaded version triggers a full reload.
		if (version != lastVersion) {
			lastVersion = version;
			loadFavorites();
		}
		NBSAppInstrumentation.activityResumeEndIns();
	}

	@Override
	public void onChannelItemClick(RssChannelItemInfo channelItem, int position) {
		// Taps outside the current list or without an item are ignored.
		if (position < 0 || position >= channelItems.size()) {
			return;
		}
		if (channelItem == null) {
			return;
		}
		Intent intent = new Intent(this, RssChannelContentReadActivity.class);
		// The reader gets a 1-based position, so the first row is sent as 1, along with the item
		// id and a favourite flag.
		intent.putExtra("position", position + 1);
		intent.putExtra("id", channelItem.getId());
		intent.putExtra("favorite", true);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
	}

	private void handleLoadedItem(Object item) {
		// Every loaded item is buffered, but resource type 11 skips the cover step.
		RssChannelItemInfo result = (RssChannelItemInfo) item;
		pendingItems.add(result);

		if (result.getResourceType() == 11) {
			return;
		}
		// 如果文章图片不为空则下载图片
		String imageUrl = result.getIphCover();// 图片地址
		String path = PathUtils.getCoverPath(result.getId());
		File file = path != null ? new File(path) : null;
		// A download starts only for a URL-shaped cover address with a cover path and no file
		// there yet; the path check comes before file.exists(), so a null file is never
		// dereferenced.
		if (imageUrl != null && path != null
				&& StringUtils3.isUrl(imageUrl)
				&& !file.exists()) {// 有图片地址但本地文件不存在
			FileDownloadTask task = new FileDownloadTask();
			// The source URL and the target path are the task's two parameters.
			task.executeOnExecutor(new String[]{imageUrl, path});
		}

	}

	private void addPendingToAdapter() {
		// Adds the whole batch, refreshes once, then empties the buffer for the next load.
		for (RssChannelItemInfo item : pendingItems) {
			adapter.addItem(item);
		}
		adapter.notifyDataSetChanged();
		pendingItems.clear();
	}

	private void loadFavorites() {
		loadTask = new RssFavoriteLoader(this);
		loadTask.setStore(favoriteStore);
		loadTask.setCallback(new TaskCallback() {

			@Override
			public void onUpdateProgress(Object progress) {
				// Each progress value is one RssChannelItemInfo; the spinner hides when the first
				// one arrives.
				handleLoadedItem(progress);
				progressBar.setVisibility(View.GONE);
			}

			@Override
			public void onPreExecute() {
				loading = true;
				// The adapter is cleared and the buffer allocated before any progress arrives, so
				// handleLoadedItem always has a list to add to.
				adapter.clearItems();
				pendingItems = new ArrayList<RssChannelItemInfo>();
			}

			@Override
			public void onPostExecute(Object result) {
				addPendingToAdapter();
				ChannelListResult data = (ChannelListResult) result;
				// Nothing happens when more pages exist or the result reports items none of which
				// were listed; only an empty list with no items reported shows the empty view and
				// toast. Example: 0 shown and totalCount 0 shows them; 10 shown with pageCount 3
				// and page 1 shows nothing.
				if ((channelItems.size() > 0 && data.getPageCount() > page)
						|| (channelItems.size() <= 0 && data.getTotalCount() > 0)) {

				} else {
					if (channelItems.size() <= 0) {
						View view = findViewById(R.id.view_no_content);
						view.setVisibility(View.VISIBLE);
						ToastUtils2.show(RssFavoriteActivity.this,
								R.string.message_no_favorite);
					}
				}
				progressBar.setVisibility(View.GONE);
				loading = false;
			}
		});
		loadTask.setPage(page);
		// Empty parameter array; the page and store are already set on the loader.
		loadTask.start(new String[0]);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// The footer divider is shown only when the list has rows.
		if (totalItemCount == 0) {
			listView.setFooterDividersEnabled(false);
		} else {
			listView.setFooterDividersEnabled(true);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onRestart() {
		NBSAppInstrumentation.activityRestartBeginIns(RssFavoriteActivity.class.getName());
		super.onRestart();
		NBSAppInstrumentation.activityRestartEndIns();
	}

	@Override
	public void onStart() {
		// The tracing calls here and in onRestart and onStop only bracket the framework calls.
		NBSApplicationStateMonitor.getInstance().activityStarted(RssFavoriteActivity.class.getName());
		super.onStart();
		NBSAppInstrumentation.activityStartEndIns();
	}

	@Override
	public void onStop() {
		NBSApplicationStateMonitor.getInstance().activityStopped(RssFavoriteActivity.class.getName());
		super.onStop();
	}

}
