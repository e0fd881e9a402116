/*
 * Shows one message category as a pull-to-refresh, paged list backed by a local profile store and
 * a server endpoint. Pages are fetched and parsed from JSON on worker threads, then posted to
 * MessageHandler on the main thread. The handler saves every item to the store and then replaces,
 * extends or reloads the shown list. The list listener callbacks and the handler share the page,
 * refreshing and profiles fields: onRefresh starts again from page 1, and onLoadMore works out the
 * next page from the list size. Guests see a login prompt for categories that need login, and
 * tapping an item sends a read receipt, clears its unread flag and opens the detail view for
 * supported types.
 */
package app.messagecenter.list;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.elnoren.mobile.R;
import com.elnoren.mobile.messagecenter.MessageCategory;
import com.elnoren.mobile.messagecenter.MessageCenterActivity;
import com.elnoren.mobile.messagecenter.MessageProfile;
import com.elnoren.mobile.widget.ExtListView;
import com.elnoren.study.account.AccountManager;
import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.api.MicroCourseSaver;
import app.database2.PrefsUtil;
import app.net.http.HttpHelper;
import app.util2.StringUtils3;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import roboguice.fragment.RoboFragment;

@NBSInstrumented
public class MessageListFragment extends RoboFragment {
	public static final String TAG = MessageListFragment.class.getSimpleName();
	public static final int DEFAULT_REQUEST_CODE = 0xff01;

	/**
	 * Page size sent to the server, and the divisor onLoadMore uses to work out the next page
	 * number.
	 */
	public static final int PAGE_SIZE = 20;
	/**
	 * Prefix of the preference key; the category id is appended, so each category keeps its own
	 * refresh time.
	 */
	public static final String LAST_REFRESH_TIME_KEY = "message_center_last_refresh_time";

	public Activity activity;
	public Handler handler;
	@Inject
	@Named("uniqueId")
	public String uniqueId;
	public MessageCategoryStore messageStore;

	public MessageCategory category;
	public View rootView;
	public View unloginView;
	public Button loginButton;
	public ExtListView listView;

	/**
	 * Created once in setupAdapter and handed to the adapter; after that it is only changed with
	 * clear and addAll.
	 */
	public List<MessageProfile> profiles;
	public MessageListAdapter adapter;
	/**
	 * First visible row, updated by the scroll listener and restored when the view is created
	 * again.
	 */
	public int selectedPosition;

	/**
	 * One-based page number for the next network request.
	 */
	public int page = 1;
	/**
	 * Set by onRefresh and cleared only in the MSG_SUCCESS branch; while it is set, the handler
	 * replaces the list instead of appending to it.
	 */
	public boolean refreshing;
	public String selectedId;
	public MessageDetailView loader;
	public NBSTraceUnit _nbs_trace;

	public MessageListFragment() {
		super();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept so the worker thread in loadPageFromNetwork can read string resources through it.
		this.activity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		NBSFragmentSession.fragmentOnCreateViewBegin(MessageListFragment.class.getName(), "com.elnoren.mobile.messagecenter.MessageListFragment", container);
		rootView = inflater.inflate(R.layout.fragment_message_list, container, false);
		NBSFragmentSession.fragmentOnCreateViewEnd(MessageListFragment.class.getName(), "com.elnoren.mobile.messagecenter.MessageListFragment");
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The handler is created on the main thread, so handleMessage runs there even though
		// messages are sent from worker threads.
		handler = new MessageHandler();
		messageStore = new MessageCategoryStore(getActivity());

		// The fragment arguments must carry a serializable "category"; without it, category is
		// null and the next check throws.
		category = (MessageCategory) getArguments().getSerializable("category");
		initViews();
		// Guests see the login prompt for categories that need login. The adapter and detail
		// loader are then created later in onResume, once the user has logged in.
		if (category.getNeedLogin() == 1 && AccountManager.getInstance().isGuest()) {
			unloginView.setVisibility(View.VISIBLE);
		} else {
			if (adapter == null) {
				setupAdapter();
			} else {
				listView.setAdapter(adapter);
				listView.setSelection(selectedPosition);
				if (profiles.size() > 0) {
					// Each profile carries the server's total count, so the first one tells
					// whether more pages remain.
					if (profiles.size() < profiles.get(0).getTotalCount()) {
						listView.setPullLoadEnable(true);
					} else {
						//服务器记录全部读取
						listView.setPullLoadEnable(false);
					}
				}
			}

			loader = new MessageDetailView(getMessageCenterActivity());
			loader.setCallback(new MessageDetailView.LoaderCallback() {
				@Override
				public void onShowList() {
					showMessageList();
				}
			});
		}
	}

	public void startLogin() {
		AccountManager.getInstance().handleNotLoggedIn();
	}

	/**
	 * 获取最后刷新时间
	 */
	private long getLastRefreshTime() {
		String key = LAST_REFRESH_TIME_KEY + "_category_id_" + category.getId();
		return PrefsUtil.getLongOrZero(getActivity(), key);
	}

	/**
	 * 显示刷新时间
	 */
	private String buildRefreshText() {
		// Zero means no refresh was ever saved for this category.
		long lastRefreshTime = getLastRefreshTime();
		if (lastRefreshTime <= 0) {
			return "未加载";
		}
		long current = System.currentTimeMillis();
		long delta = current - lastRefreshTime;
		// With a delta of 90 minutes, the second branch is skipped and the third gives 1 hour,
		// which uses the singular string; 3 hours or more use the plural one.
		if (delta < 2 * 60 * 1000) {
			return getString(R.string.pcenter_replyme_Justnow);
		} else if (delta < 60 * 60 * 1000) {
			return (int) (delta / (60 * 1000)) + getString(R.string.pcenter_replyme_minutesago);
		} else if (delta < 24 * 60 * 60 * 1000) {
			int hrs = (int) (delta / (60 * 60 * 1000));
			if (hrs == 1) {
				return hrs + getString(R.string.comment_hrs_agaio);
			} else {
				return hrs + getString(R.string.pcenter_replyme_hoursago);
			}
		} else {
			// Whole days by integer division; 24*60*60*1000 is 86,400,000, which still fits in an
			// int.
			return (int) (delta / (24 * 60 * 60 * 1000)) + "天前";
		}
	}

	private void saveLastRefreshTime(long lastRefreshTime) {
		String key = LAST_REFRESH_TIME_KEY + "_category_id_" + category.getId();
		PrefsUtil.putLong2(getActivity(), key, lastRefreshTime);
	}

	@NBSInstrumented
	public class ItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			NBSActionInstrumentation.onItemClickEnter(view, position, this);

			// Rows that are not MessageProfile objects are ignored.
			if (!MessageProfile.class.isInstance(parent.getItemAtPosition(position))) {
				NBSActionInstrumentation.onItemClickExit();
				return;
			}

			MessageProfile msg = (MessageProfile) parent.getItemAtPosition(position);

			if (msg.getId() == selectedId) {
				NBSActionInstrumentation.onItemClickExit();
				return;
			}

			selectedId = msg.getId();

			// Sends the read receipt first; it runs on its own thread, so it does not delay the
			// detail view.
			fetchInBackground(msg.getId());

			// Clears the unread flag locally and in the store so the change holds when the list is
			// reloaded from the store.
			if (msg.getUnread() != 0) {

				msg.setUnread(0);
				messageStore.updateProfile(msg);
				adapter.notifyDataSetChanged();

			}
			// Only type ids 1 to 8 open the detail view; any other type shows a toast naming the
			// id.
			int type = msg.getTypeid();
			switch (type) {
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
				case 8: {
					showMessageDetail();
					loader.showDetail(msg);
					selectedId = null;

					break;
				}

				default:

					selectedId = null;

					Toast.makeText(getActivity(), "亲，此类信息(TYPE_ID = " + type + ")暂且无法打开", Toast.LENGTH_SHORT).show();
					break;
			}

			NBSActionInstrumentation.onItemClickExit();
		}
	}

	public class MessageHandler extends Handler {
		public static final int MSG_SUCCESS = 1;
		public static final int MSG_ERROR = 2;

		@Override
		public void handleMessage(Message msg) {

			// Messages can arrive after the fragment has been detached, when there are no views
			// left to update.
			FragmentActivity activity = getActivity();
			if (activity == null) {
				return;
			}
			switch (msg.what) {

				case MSG_SUCCESS:

					listView.stopRefresh();
					listView.stopLoadMore();

					listView.setPullRefreshEnable(true);
					List<MessageProfile> lists = (List<MessageProfile>) msg.obj;

					// Each item is updated if the store already holds that id and uid, otherwise
					// inserted, so the store keeps every page loaded so far.
					if (lists != null && !lists.isEmpty()) {
						for (MessageProfile item : lists) {

							if (messageStore.queryProfile(item.getId(), item.getUid()) != null) {
								messageStore.updateProfile(item);
							} else {
								messageStore.insertProfile(item);
							}

						}
					}

					if (refreshing) {
						saveLastRefreshTime(System.currentTimeMillis());
						refreshing = false;
						if (lists != null && !lists.isEmpty()) {
							// When the first page holds fewer than the total, only that page is
							// shown and paging is enabled; otherwise everything has arrived and
							// the full list is read back from the store.
							if (lists.size() < lists.get(0).getTotalCount()) {

								profiles.clear();
								profiles.addAll(lists);
								adapter.notifyDataSetChanged();

								listView.setPullLoadEnable(true);
							} else {
								listView.setPullLoadEnable(false);
								loadLocalProfiles();
							}
						}
					} else if (lists != null && !lists.isEmpty()) { // 读取的回调
						// Sum of shown and newly loaded profiles. Paging stays enabled only while
						// the server total is above that sum, for example a total of 50 with 20
						// shown and 20 loaded.
						int localTotal = profiles.size() + lists.size();

						if (profiles.size() > 0 && profiles.get(0).getTotalCount() > localTotal) {
							profiles.addAll(lists);
							adapter.notifyDataSetChanged();

							listView.setPullLoadEnable(true);
						} else {
							listView.setPullLoadEnable(false);
							loadLocalProfiles();
						}
					} else {
						// Reached when a load-more returns no items, including the case where the
						// server reports a total of zero.
						listView.setPullLoadEnable(false);
						loadLocalProfiles();
					}
					break;

				case MSG_ERROR:

					listView.stopRefresh();
					listView.stopLoadMore();

					// Error messages carry a user-facing string, which is shown as a toast if
					// present.
					String info = (String) msg.obj;
					if (info != null) {
						Toast.makeText(activity, info, Toast.LENGTH_SHORT).show();
					}
					break;

			}

		}

	}

	/**
	 * Sends the read receipt for a message without waiting: the response is ignored and failures
	 * are only printed.
	 */
	private void fetchInBackground(final String id) {
		if (StringUtils3.isEmpty(id)) {
			return;
		}

		new Thread(new Runnable() {

			@Override
			public void run() {

				String receipts = MicroCourseSaver.readReceiptsUrl(getActivity(), uniqueId, id);

				try {

					HttpHelper.getText(receipts);

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}).start();

	}

	/**
	 * Returns the app's first install time, or 0 if the package cannot be found; requestPage then
	 * builds no URL.
	 */
	private long readInstallTime() {
		long installTime = 0;
		try {
			PackageInfo info = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
			installTime = info.firstInstallTime;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return installTime;
	}

	private MessageCenterActivity getMessageCenterActivity() {
		return (MessageCenterActivity) getActivity();
	}

	/**
	 * Also called from the worker thread for every parsed item.
	 */
	private String getCurrentUid() {
		return AccountManager.getInstance().getCurrentAccount().getUid();
	}


	private void initViews() {
		unloginView = rootView.findViewById(R.id.unloginView);
		loginButton = (Button) rootView.findViewById(R.id.btnLogin);
		loginButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				NBSActionInstrumentation.onClickEventEnter(view, this);
				startLogin();
				NBSActionInstrumentation.onClickEventExit();
			}
		});

		listView = (ExtListView) rootView.findViewById(R.id.elvMessage);
		listView.setOnItemClickListener(new ItemClickListener());

		// Paging starts disabled and is only enabled by the handler once the server total shows
		// more pages.
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(false);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

				// Records the first visible row on each scroll so onActivityCreated can restore
				// it.
				selectedPosition = firstVisibleItem;

			}
		});

		listView.setListViewListener(new ExtListView.ListViewListener() {

			@Override
			public void onRefresh() {

				// Paging is switched off during a refresh, and refreshing is switched off during a
				// load-more, so only one of the two runs at a time.
				listView.setPullLoadEnable(false);

				refreshing = true;
				page = 1;

				loadPageFromNetwork(page);
			}

			@Override
			public void onLoadMore() {

				listView.setPullRefreshEnable(false);

				if (profiles != null && !profiles.isEmpty()) {
					// With 40 profiles shown the next page is 3; with 25 it is 2, because integer
					// division drops the remainder.
					page = profiles.size() / PAGE_SIZE + 1;
				} else {
					page = 1;
				}

				loadPageFromNetwork(page);
			}

			@Override
			public void onUpdateText(TextView refreshTextView) {
				// Called by the list to update its header text with the relative refresh time.
				refreshTextView.setText(buildRefreshText());
			}


		});

	}

	/**
	 * Shows cached profiles at once, then asks the list to start a refresh.
	 */
	private void setupAdapter() {
		profiles = new ArrayList<MessageProfile>();
		adapter = new MessageListAdapter(getActivity(), profiles);
		listView.setAdapter(adapter);

		loadLocalProfiles();
		listView.startRefresh();
	}

	/**
	 * Reads cached profiles for this category and the current user; an empty result leaves the
	 * shown list unchanged.
	 */
	private void loadLocalProfiles() {

		String uid = getCurrentUid();
		List<MessageProfile> list = messageStore.queryProfiles(category.getId(), uid);

		if (list != null && !list.isEmpty()) {
			for (MessageProfile item : list) {
				item.setCategory(category);
			}

			profiles.clear();
			profiles.addAll(list);

			adapter.notifyDataSetChanged();
		}
		// Paging is always disabled here, since the list now shows everything that is stored.
		listView.setPullLoadEnable(false);
	}

	/**
	 * Returns null when the install time is not positive; the caller then reports the load as
	 * failed.
	 */
	private String requestPage(int offset, int limit, long installTime) throws Exception {
		String homePage = null;
		int size = PAGE_SIZE;

		if (installTime <= 0) {
			return homePage;
		}
		homePage = MicroCourseSaver.getMessageListUrl(getActivity(), offset, uniqueId, installTime, limit, size);

		return homePage;
	}

	/**
	 * Shows the activity's loading indicator while the detail view loads; showMessageList
	 * dismisses it through the loader callback.
	 */
	private void showMessageDetail() {

		MessageCenterActivity messageCenterActivity = getMessageCenterActivity();
		if (messageCenterActivity == null)
			return;
		messageCenterActivity.showLoading();
	}

	private void showMessageList() {

		MessageCenterActivity messageCenterActivity = getMessageCenterActivity();
		if (messageCenterActivity == null)
			return;
		messageCenterActivity.dismissLoading();
	}

	private void loadPageFromNetwork(final int offset) {

		// A load hides the login prompt.
		rootView.findViewById(R.id.unloginView).setVisibility(View.GONE);

		new Thread(new Runnable() {

			@Override
			public void run() {

				String url;
				String rt;
				JSONObject jo;
				JSONObject msg;
				JSONArray results;
				MessageProfile profile;
				try {
					// The category id and the page number are passed to requestPage as its first
					// two arguments.
					url = requestPage(category.getId(), offset, readInstallTime());
					if (url == null || url.trim().equals("")) {
						// What 2 is MessageHandler.MSG_ERROR.
						handler.obtainMessage(2, activity.getString(com.gartetor.R.string.loading_failed)).sendToTarget();
						return;
					}
					rt = HttpHelper.getText(url);

					if (rt == null || rt.trim().equals("")) {
						handler.obtainMessage(2, activity.getString(com.gartetor.R.string.loading_failed)).sendToTarget();
						return;
					}
					jo = new JSONObject(rt);
					// A missing or zero "result" counts as failure, and the server's errorMsg is
					// used when present.
					if (jo.optInt("result", 0) == 0) {

						handler.obtainMessage(2, jo.optString("errorMsg", activity.getString(com.gartetor.R.string.loading_failed)))
								.sendToTarget();

						return;
					}

					msg = jo.optJSONObject("msg");
					// If "msg" or "results" is missing, the call throws and the catch below
					// reports a load failure.
					int totalCount = msg.optInt("totalCount", 0);
					// Success without a list: the handler treats it as having no items.
					if (totalCount <= 0) {
						// 当前服务器也没有数据。
						handler.obtainMessage(MessageHandler.MSG_SUCCESS).sendToTarget();
						return;
					}

					results = msg.optJSONArray("results");

					JSONObject item;
					List<MessageProfile> lists = new ArrayList<MessageProfile>();

					// Entries that are not JSON objects are skipped.
					for (int i = 0; i < results.length(); i++) {

						item = results.optJSONObject(i);

						if (item != null) {

							profile = new MessageProfile();
							profile.setCategory(category);
							profile.setUid(getCurrentUid());
							profile.setId(item.optString("id"));
							profile.setCataid(item.optInt("cataid"));
							profile.setTypeid(item.optInt("typeid"));
							profile.setTypename(item.optString("typename"));
							profile.setTitle(item.optString("title"));
							profile.setSender(item.optString("sender"));
							profile.setSendername(item.optString("sendername"));
							profile.setSendtime(item.optLong("sendtime"));
							profile.setEndtime(item.optLong("endtime"));
							profile.setUpdatetime(item.optLong("updatetime"));
							profile.setDescription(item.optString("description"));
							profile.setBody(item.optString("body"));
							profile.setLogoimg(item.optString("logoimg"));
							profile.setInvaild(item.optInt("invaild"));
							profile.setUnread(item.optInt("unread"));
							// The total is stored on every profile so the handler can compare it
							// with the list size.
							profile.setTotalCount(totalCount);

							lists.add(profile);

						}

					}
					handler.obtainMessage(MessageHandler.MSG_SUCCESS, lists).sendToTarget();

				} catch (Exception e) {
					e.printStackTrace();

					handler.obtainMessage(MessageHandler.MSG_ERROR, activity.getString(com.gartetor.R.string.loading_failed))
							.sendToTarget();
				}
			}
		}).start();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Tracing calls wrap each lifecycle method; they do not change the fragment's behaviour.
		NBSTraceEngine.startTracingInFragment(MessageListFragment.class.getName());
		super.onCreate(savedInstanceState);
		NBSFragmentSession.fragmentOnCreateEnd(MessageListFragment.class.getName());
	}

	@Override
	public void onResume() {
		NBSFragmentSession.fragmentSessionResumeBegin(MessageListFragment.class.getName(), "com.elnoren.mobile.messagecenter.MessageListFragment");
		super.onResume();
		// Without a category there is nothing to show yet.
		if (category == null) {
			NBSFragmentSession.fragmentSessionResumeEnd(MessageListFragment.class.getName(), "com.elnoren.mobile.messagecenter.MessageListFragment");
			return;
		}
		if (category.getNeedLogin() == 1 && AccountManager.getInstance().isGuest()) {
			unloginView.setVisibility(View.VISIBLE);
		} else {

			// Creates the adapter and detail loader if onActivityCreated skipped them because the
			// user was a guest at the time, such as after logging in.
			if (adapter == null) {
				setupAdapter();
			}
			if (loader == null) {
				loader = new MessageDetailView(getMessageCenterActivity());
				loader.setCallback(new MessageDetailView.LoaderCallback() {
					@Override
					public void onShowList() {
						showMessageList();
					}
				});
			}
		}
		NBSFragmentSession.fragmentSessionResumeEnd(MessageListFragment.class.getName(), "com.elnoren.mobile.messagecenter.MessageListFragment");
	}

	@Override
	public void onPause() {
		NBSFragmentSession.getInstance().fragmentSessionPause(MessageListFragment.class.getName(), this);
		super.onPause();
	}

	@Override
	public void onStart() {
		NBSFragmentSession.getInstance().fragmentSessionStarted(MessageListFragment.class.getName(), "com.elnoren.mobile.messagecenter.MessageListFragment", this);
		super.onStart();
		NBSFragmentSession.fragmentStartEnd(MessageListFragment.class.getName(), "com.elnoren.mobile.messagecenter.MessageListFragment");
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		NBSFragmentSession.setUserVisibleHint(isVisibleToUser, MessageListFragment.class.getName());
		super.setUserVisibleHint(isVisibleToUser);
	}
}
