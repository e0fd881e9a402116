/*
 * Lets the user choose a target folder for one topic, sends the move request to the server and
 * returns the outcome to the calling screen. onCreate binds the views, then reads the folder list,
 * topic, group and current folder from the launching intent's extras. It adds a root-folder header
 * row above the folder list and then attaches the listeners. A tap on the header or on a folder
 * row goes through moveTopicToFolder, which runs the request in loader 0, and
 * MoveFolderLoaderCallbacks finishes the activity once the server reports success. The create
 * button opens TopicCreateFolderActivity, and a folder it returns is inserted at the top of the
 * list.
 */
package com.elnoren.mobile.group;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.ui.TopicCreateFolderActivity;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.DepDataLoader;
import com.gartetor.to.TData;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.util2.ToastUtils2;
import app.api.ApiUrls;
import app.group.listing.TopicNavigator;
import app.base.lifecycle.BaseActivity;

import java.util.ArrayList;

@NBSInstrumented
public class MoveTopicToFolderActivity extends BaseActivity implements View.OnClickListener {
	public static final int REQUEST_CODE_MOVE = 0;
	public static final int REQUEST_CODE_CREATE = 0;

	public TextView titleView;
	public Button leftButton;
	public Button rightButton;
	public ListView listview;
	public View viewLoading;

	public LoaderManager lm;
	public TopicFolderAdapter adapter;
	/**
	 * Filled from the "folder" extra and shown by the adapter. onActivityResult adds to it, and
	 * both result paths hand it back as "folderList".
	 */
	public ArrayList<TopicFolder> folders;
	public Topic topic;
	public Group group;
	public TopicFolder currentFolder;
	public TopicFolder createdFolder;
	public NBSTraceUnit traceUnit;
	// 移动成功后作为 isNeedFush 返回
	public int actionType = 0;
	// 标记是否有创建新的folder
	public int folderCreated = 0;
	public ArrayList<Topic> selectedTopics = new ArrayList<Topic>();

	private void initListener() {
		leftButton.setOnClickListener(this);
		// The header row counts as ListView position 1 less than nothing, i.e. position 0, so
		// position 1 maps to folders.get(0) and position 3 maps to folders.get(2).
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				NBSActionInstrumentation.onItemClickEnter(view, position, this);
				// 第 0 项是根目录的头部视图
				moveTopicToFolder(folders.get(position - 1));
				NBSActionInstrumentation.onItemClickExit();
			}
		});
	}

	/**
	 * Sets actionType to 1 and opens TopicCreateFolderActivity in create mode for the current
	 * group. The new folder comes back through onActivityResult under REQUEST_CODE_CREATE.
	 */
	private void startCreateFolder(boolean isCreate) {
		actionType = 1;
		Intent intent = new Intent(MoveTopicToFolderActivity.this, TopicCreateFolderActivity.class);
		Bundle bundle = new Bundle();
		bundle.putBoolean("isCreate", true);
		bundle.putParcelable("groupInfo", group);
		intent.putExtras(bundle);
		startActivityForResult(intent, REQUEST_CODE_CREATE);

	}

	private void setupViews() {
		titleView.setVisibility(View.VISIBLE);
		titleView.setText(getString(R.string.sub_moveToFolder));

		rightButton.setVisibility(View.VISIBLE);
		rightButton.setBackgroundResource(R.drawable.note_create_folder);
		rightButton.setOnClickListener(this);

		// With no extras, folders stays null and getCount returns 0, so only the root header row
		// is shown.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			folders = bundle.getParcelableArrayList("folder");
			topic = bundle.getParcelable("topic");
			group = bundle.getParcelable("group");
			currentFolder = bundle.getParcelable("mfolder");
		}

		// The root row passes null to moveTopicToFolder, which treats null as folder id 0.
		View headView = getLayoutInflater().inflate(R.layout.item_topicfolder_root, null);
		TextView textView = (TextView) headView.findViewById(R.id.root);
		textView.setText(getString(R.string.comment_root_folder));
		headView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v, this);
				moveTopicToFolder(null);
				NBSActionInstrumentation.onClickEventExit();
			}
		});
		// The header is added before setAdapter because older Android versions accept header views
		// only before an adapter is set.
		listview.addHeaderView(headView);
		adapter = new TopicFolderAdapter();
		listview.setAdapter(adapter);

		lm = getSupportLoaderManager();

	}

	/**
	 * Returns early with a toast when the chosen folder is the topic's current one. It compares
	 * folder ids, with null standing for root id 0. Otherwise it shows the loading view and starts
	 * loader 0 with the move URL in the "url" argument. Destroying loader 0 first makes initLoader
	 * create a fresh loader for the new arguments, instead of reusing the previous loader and its
	 * earlier result.
	 */
	private void moveTopicToFolder(final TopicFolder folder) {
		if (folder == null) {
			if (topic.getFolderId() == 0) {
				ToastUtils2.showShortToast(this, "已在该目录下");
				return;
			}
		} else {
			if (folder.getId() == topic.getFolderId()) {
				ToastUtils2.showShortToast(this, "已在该目录下");
				return;
			}

		}
		lm.destroyLoader(0);
		Bundle args = new Bundle();
		viewLoading.setVisibility(View.VISIBLE);
		String url = "";
		// A move to root sends folder id "0" with an empty folder uuid and sets actionType to 1. A
		// move to a real folder sends that folder's id and uuid and sets actionType to 0. The
		// caller later receives this value as isNeedFush.
		if (folder == null) {
			url = ApiUrls.addTopicToFolderUrl(AccountManager.getInstance().getCurrentAccount().getPuid(), topic.getUuid()
					+ "", "0", "");
			actionType = 1;
		} else {
			actionType = 0;
			url = ApiUrls.addTopicToFolderUrl(AccountManager.getInstance().getCurrentAccount().getPuid(), topic.getUuid()
					+ "", folder.getId() + "", folder.getFolder_uuid());
		}
		args.putString("url", url);
		lm.initLoader(0, args, new MoveFolderLoaderCallbacks());

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Going back still reports RESULT_OK, with isNeedFush 1 and the current folder list. This way
	 * folders created on this screen reach the caller even when no topic was moved.
	 */
	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putInt("isNeedFush", 1);
		bundle.putParcelableArrayList("folderList", folders);
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Positions here are adapter positions, which exclude the header row. getItemId simply returns
	 * the position.
	 */
	public class TopicFolderAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return folders == null ? 0 : folders.size();
		}

		@Override
		public Object getItem(int position) {
			return folders.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row view is reused, and only its name text is rewritten.
			if (convertView == null) {
				convertView = View.inflate(MoveTopicToFolderActivity.this, R.layout.item_topicfolder_move, null);
			}
			((TextView) convertView.findViewById(R.id.tv_name)).setText(folders.get(position).getName());
			return convertView;
		}
	}

	/**
	 * Runs the move request by giving the args bundle, which holds "url", to a DepDataLoader that
	 * returns the response as TData<String>.
	 */
	public class MoveFolderLoaderCallbacks implements LoaderManager.LoaderCallbacks<TData<String>> {

		@Override
		public Loader<TData<String>> onCreateLoader(int id, Bundle args) {
			DepDataLoader<String> loader = new DepDataLoader<String>(MoveTopicToFolderActivity.this, args,
					String.class);
			return loader;
		}

		@Override
		public void onLoadFinished(Loader<TData<String>> loader, TData<String> data) {
			// The loading view is hidden on both outcomes. A result of 1 counts as success; any
			// other value shows the error message and keeps the screen open so the user can pick
			// again.
			viewLoading.setVisibility(View.GONE);
			if (data.getResult() == 1) {
				ToastUtils2.showShortToast(MoveTopicToFolderActivity.this, data.getMsg());
				// On success it refreshes TopicNavigator and returns isNeedFush = actionType, the
				// moved topic under "needFulsh" and the folder list.
				TopicNavigator.getInstance().refresh();

				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putInt("isNeedFush", actionType);
				bundle.putParcelable("needFulsh", topic);
				bundle.putParcelableArrayList("folderList", folders);
				intent.putExtras(bundle);
				setResult(RESULT_OK, intent);
				finish();
			} else {
				ToastUtils2.showShortToast(MoveTopicToFolderActivity.this, data.getErrorMsg());
			}

		}

		@Override
		public void onLoaderReset(Loader<TData<String>> loader) {
		}

	}

	@Override
	public void onClick(View v) {
		NBSActionInstrumentation.onClickEventEnter(v, this);
		switch (v.getId()) {
		case R.id.btnLeft:
			onBackPressed();
			break;
		case R.id.btnRight:
			startCreateFolder(true);
			break;
		default:
			break;
		}
		NBSActionInstrumentation.onClickEventExit();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Acts only when the created screen returns folderType 1 together with a "topicFolder".
		if (requestCode == REQUEST_CODE_CREATE && data != null) {
			Bundle bundle = data.getExtras();
			if (bundle.getInt("folderType") == 1) {
				TopicFolder folder = bundle.getParcelable("topicFolder");
				if (folder != null) {
					// group.getId() is a String here and is parsed to int, so a non-numeric id
					// makes parseInt throw NumberFormatException.
					folder.setCircleId(Integer.parseInt(group.getId()));
					createdFolder = folder;
					// Inserting at index 0 puts the new folder in the first row directly under the
					// root header. folderCreated is then set to 1 to record that a folder was
					// added.
					folders.add(0, folder);
					folderCreated = 1;
					adapter.notifyDataSetChanged();
					TopicNavigator.getInstance().refresh();
				}
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// bindViews must run before setupViews and initListener, because both of those use the
		// bound views. The NBS calls bracket the creation for tracing.
		NBSTraceEngine.startTracing(MoveTopicToFolderActivity.class.getName());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_movetopic2folder);
		bindViews();
		setupViews();
		initListener();
		NBSAppInstrumentation.activityCreateEndIns();
	}

	private void bindViews() {
		titleView = (TextView) findViewById(R.id.tvTitle);
		leftButton = (Button) findViewById(R.id.btnLeft);
		rightButton = (Button) findViewById(R.id.btnRight);
		listview = (ListView) findViewById(R.id.listview);
		viewLoading = findViewById(R.id.viewLoading);

	}

	/**
	 * Each lifecycle override wraps its super call in the NBS instrumentation calls and adds no
	 * other behaviour.
	 */
	@Override
	public void onRestart() {
		NBSAppInstrumentation.activityRestartBeginIns(
				MoveTopicToFolderActivity.class.getName());
		super.onRestart();
		NBSAppInstrumentation.activityRestartEndIns();
	}

	@Override
	public void onResume() {
		NBSAppInstrumentation.activityResumeBeginIns(
				MoveTopicToFolderActivity.class.getName());
		super.onResume();
		NBSAppInstrumentation.activityResumeEndIns();
	}

	@Override
	public void onStart() {
		NBSApplicationStateMonitor.getInstance().activityStarted(
				MoveTopicToFolderActivity.class.getName());
		super.onStart();
		NBSAppInstrumentation.activityStartEndIns();
	}

	@Override
	public void onStop() {
		NBSApplicationStateMonitor.getInstance().activityStopped(
				MoveTopicToFolderActivity.class.getName());
		super.onStop();
	}
}
