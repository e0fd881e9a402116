/*
 * Shows a group's reminder entries in a swipe list that TopicDetailViewModel.getRemindList loads
 * page by page, keyed by the group's bbsid and a lastValue cursor, and lets the user create, edit
 * or delete entries. The same class runs in two modes chosen by the "choiceModel" argument. One is
 * the normal network-backed list. The other is a batch-edit screen that the list launches with
 * itself, passing its current items, where checkboxes fill selectedList and a delete button
 * removes the checked entries. Create, edit and batch-edit screens are started for a result, and a
 * RESULT_OK with either request code reloads the list from page one. topicTags is the one list
 * shared by the adapter, paging, selection and deletion.
 */
package group.topic.detail;

import android.app.Activity;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.RemindListBean;
import com.elnoren.mobile.group.branch.TopicParseList;
import com.elnoren.mobile.group.ui.CreateNewEmergencyActivity;
import com.elnoren.mobile.group.ui.ReminderSettingsAdapter;
import com.elnoren.mobile.group.ui.TopicFolderListItem;
import com.elnoren.mobile.group.viewmodel.TopicDetailViewModel;
import com.elnoren.mobile.group.widget.TopicListFooter;
import com.gartetor.to.TData;
import com.gartetor.widget.ListFooter;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.base.BaseFragment;
import app.base.lifecycle.ActivityLauncher;
import app.util2.StringUtils3;
import app.util2.ToastUtils2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@NBSInstrumented
public class ReviewReminderFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Request code for the create/edit screen; a RESULT_OK coming back with it reloads the list
	 * from the first page.
	 */
	public static final int EDIT_REQUEST_CODE = 28931;
	/**
	 * Request code for the batch-edit instance of this fragment; onActivityResult treats it the
	 * same as EDIT_REQUEST_CODE.
	 */
	public static final int CHOICE_REQUEST_CODE = 4065;

	public NBSTraceUnit traceUnit;

	public View hintLayout;

	public TextView titleView;
	public Button leftButton;
	public Button leftButton2;
	public Button rightButton;
	public Button rightButton2;
	public Button deleteButton;

	public Activity hostActivity;
	public SwipeRecyclerView recyclerView;
	public ReminderSettingsAdapter reminderAdapter;
	public TopicListFooter footer;
	public TopicDetailViewModel viewModel;

	/**
	 * Holds only the latest page and is replaced on each response, while topicTags accumulates
	 * across pages.
	 */
	public List<RemindListBean> remoteList; //网络

	/**
	 * Read once from the arguments in onCreateView; it decides the title, which buttons show,
	 * whether checkboxes are wired and whether items come from the arguments or the network.
	 */
	public boolean choiceMode; //是否是选择模式
	public View noTagView; //没有标签view
	public View progressBar;
	public int fromSource; //来源

	public TextView noDataTip;
	/**
	 * The same list object is handed to the adapter in initView, so it is changed in place (clear,
	 * addAll, remove) and then followed by notifyDataSetChanged rather than reassigned.
	 */
	public List<RemindListBean> topicTags = new ArrayList<>(); //本地

	/**
	 * Paging cursor sent as "lastValue"; empty means page one, which also makes the response
	 * handler clear topicTags before appending.
	 */
	public String lastValue = "";
	/**
	 * Runs updateLoadState 100 ms after a list change instead of inside the same callback.
	 */
	public Handler handler = new Handler();
	public Group groupInfo;
	/**
	 * Entries checked in choice mode, matched to topicTags by uuid string rather than identity;
	 * whether it is empty also decides how deleteTopics picks rows to remove.
	 */
	public List<RemindListBean> selectedList = new ArrayList<>(); // 选择数据列表

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Resetting lastValue before loadTopicPage makes the request fetch page one and clear the
		// old items.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == EDIT_REQUEST_CODE || requestCode == CHOICE_REQUEST_CODE) {
				// 重新分页加载
				lastValue = "";
				loadTopicPage();
			}
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Cached activity used for intents, dialogs, toasts and the layout manager throughout the
		// class.
		hostActivity = getActivity();
	}

	@Override
	public void onClick(View v) {
		NBSActionInstrumentation.onClickEventEnter(v, this);
		if (v.getId() == R.id.btnLeft) {
			hostActivity.onBackPressed();
		} else if (v.getId() == R.id.btnRight || v.getId() == R.id.tv_no_data_tip) {//新建提醒
			openEditor(null);
		} else if (v.getId() == R.id.btnRight2) {//批量编辑
			openChoiceScreen();
		} else if (v.getId() == R.id.btn_delete) {//删除操作
			// Joins the selected uuids with commas and drops the trailing one: uuids "a" and "b"
			// build "a,b," and become "a,b". An empty selection does nothing.
			if (selectedList != null && !selectedList.isEmpty()) {
				String uuids = "";
				for (int i = 0; i < selectedList.size(); i++) {
					uuids += selectedList.get(i).getUuid() + ",";
				}
				if (!TextUtils.isEmpty(uuids)) {
					uuids = uuids.substring(0, uuids.length() - 1);
				}
				showDeleteConfirm(uuids);
			}
		} else if (v.getId() == R.id.btnLeft2) {//全选
			toggleSelectAll();
		}
		NBSActionInstrumentation.onClickEventExit();
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		NBSFragmentSession.fragmentOnCreateViewBegin(ReviewReminderFragment.class.getName(), "com.elnoren.mobile.group.ui.ReviewReminderSettingsFragment", container);
		View view = inflater.inflate(R.layout.fragment_reviewremindersetting_list, null);
		viewModel = ViewModelProviders.of(this).get(TopicDetailViewModel.class);
		// getArguments is dereferenced directly, so this fragment must always be started with an
		// arguments Bundle.
		Bundle args = getArguments();
		choiceMode = args.getBoolean("choiceModel", false);
		fromSource = args.getInt("from", 0);
		groupInfo = args.getParcelable("groupInfo");
		// initView has to run first because addLocalTags and loadTopicPage both use the adapter
		// and views it creates.
		initView(view);
		// In choice mode the items come from the "listTopicTag" argument that openChoiceScreen
		// passes, and no network request is made.
		if (choiceMode) {
			addLocalTags(args.getParcelableArrayList("listTopicTag"));
		} else {
			loadInitialPage();
		}
		NBSFragmentSession.fragmentOnCreateViewEnd(ReviewReminderFragment.class.getName(), "com.elnoren.mobile.group.ui.ReviewReminderSettingsFragment");
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * A null bean (from the add button or the empty-state tip) opens the screen with no entry; a
	 * RESULT_OK from it reaches onActivityResult and reloads.
	 */
	public void openEditor(RemindListBean bean) {
		Intent intent = new Intent(hostActivity, CreateNewEmergencyActivity.class);
		intent.putExtra("groupInfo", groupInfo);
		intent.putExtra("remindListBean", bean);
		startActivityForResult(intent, EDIT_REQUEST_CODE);
	}

	private void loadInitialPage() {
		loadTopicPage();
	}

	private void onItemChanged(RemindListBean bean) {
	}

	// 选择模式下显示传入的数据
	private void addLocalTags(List<RemindListBean> list) {
		// A null or empty list leaves noTagView hidden, as initView set it, and leaves the adapter
		// untouched.
		if (list != null && !list.isEmpty()) {
			noTagView.setVisibility(View.GONE);
			topicTags.addAll(list);
			reminderAdapter.notifyDataSetChanged();
		}
	}

	private void setupListeners() {
		// Each load-more requests the next page using whatever cursor the last response stored in
		// lastValue.
		footer.setOnLoadMoreListener(new ListFooter.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				loadTopicPage();
			}
		});
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				// 滑到底部时触发加载更多
				if (!ReviewReminderFragment.this.recyclerView.canScrollVertically(1) && footer.getStatus() == 0) {
					footer.triggerLoadMore();
				}
				ReviewReminderFragment.this.recyclerView.canScrollVertically(-1);
			}
		});
	}

	// 初始化视图并设置引用
	private void initView(View container) {
		hintLayout = container.findViewById(R.id.ll_cz_hint);
		titleView = (TextView) container.findViewById(com.elnoren.ocr.R.id.tvTitle);
		leftButton = (Button) container.findViewById(R.id.btnLeft);
		leftButton.setOnClickListener(this);
		leftButton2 = (Button) container.findViewById(R.id.btnLeft2);
		leftButton2.setOnClickListener(this);
		rightButton = (Button) container.findViewById(R.id.btnRight);
		rightButton.setCompoundDrawablesWithIntrinsicBounds(com.gartetor.R.drawable.icon_group_add, 0, 0, 0);
		rightButton.setOnClickListener(this);
		rightButton2 = (Button) container.findViewById(R.id.btnRight2);
		rightButton2.setText(R.string.common_edit);
		rightButton2.setOnClickListener(this);
		recyclerView = container.findViewById(R.id.lvTopic);
		recyclerView.setLayoutManager(new LinearLayoutManager(hostActivity));
		progressBar = container.findViewById(R.id.pbWait);
		progressBar.setVisibility(View.GONE);
		noTagView = container.findViewById(R.id.ll_no_tag_view);
		noTagView.setVisibility(View.GONE);
		noDataTip = container.findViewById(R.id.tv_no_data_tip);
		noDataTip.setOnClickListener(this);
		deleteButton = container.findViewById(R.id.btn_delete);
		deleteButton.setOnClickListener(this);
		if (choiceMode) {
			titleView.setText(com.gartetor.R.string.common_batch_edit);
		} else {
			titleView.setText("审核提醒设置");
		}
		// The adapter keeps a reference to topicTags, so later changes to that list appear after
		// notifyDataSetChanged.
		reminderAdapter = new ReminderSettingsAdapter(hostActivity, topicTags);
		reminderAdapter.setSelectMode(choiceMode);
		if (choiceMode) {
			// Checkboxes report to selectionListener only in choice mode; row actions always go to
			// itemListener.
			reminderAdapter.setCheckListener(selectionListener);
		}
		reminderAdapter.setActionListener(itemListener);
		recyclerView.setAdapter(reminderAdapter);

		footer = new TopicListFooter(getActivity());
		recyclerView.addFooterView(footer);

		// The footer starts disabled and the edit button hidden until the first page response sets
		// them.
		footer.setLoadEnable(false);
		rightButton2.setVisibility(View.GONE);
		if (choiceMode) {
			rightButton.setVisibility(View.GONE);
		} else {
			rightButton.setVisibility(View.VISIBLE);
		}
		// Called while selectedList is still empty, so choice mode opens with the select-all label
		// and the inactive delete style.
		updateSelectAllButton();
		updateDeleteButton();
		setupListeners();
	}

	/**
	 * In choice mode the delete button is always visible, and only its colours change with the
	 * selection; onClick itself ignores a click with nothing selected.
	 */
	private void updateDeleteButton() {
		if (choiceMode) {
			if (selectedList.isEmpty()) {
				deleteButton.setTextColor(Color.parseColor("#b3b3b3"));
				deleteButton.setBackgroundColor(Color.TRANSPARENT);
			} else {
				deleteButton.setTextColor(Color.WHITE);
				deleteButton.setBackgroundColor(Color.parseColor("#3E9CFA"));
			}
			deleteButton.setVisibility(View.VISIBLE);
		} else {
			deleteButton.setVisibility(View.GONE);
		}
	}

    /* 更新按钮状态 */
private void updateSelectAllButton() {
        // The label follows isAllSelected and is refreshed after every check change, select-all
        // toggle and delete.
        if (choiceMode) {
            if (isAllSelected()) {
                leftButton2.setText(com.gartetor.R.string.grouplist_CancelAll);
            } else {
                leftButton2.setText(R.string.grouplist_SelectAll);
            }
            leftButton2.setTextColor(Color.parseColor("#0099FF"));
            leftButton2.setVisibility(View.VISIBLE);
        } else {
            leftButton2.setVisibility(View.GONE);
        }
    }


	/**
	 * Starts another instance of this fragment in choice mode with the current items; the cast
	 * holds because topicTags is created as an ArrayList. Its result returns under
	 * CHOICE_REQUEST_CODE.
	 */
	private void openChoiceScreen() {

		Bundle args = new Bundle();
		args.putBoolean("choiceModel", true);
		args.putParcelable("groupInfo", groupInfo);
		args.putParcelableArrayList("listTopicTag", (ArrayList<? extends Parcelable>) topicTags);
		ActivityLauncher.startForResult(hostActivity, ReviewReminderFragment.class, args, CHOICE_REQUEST_CODE);
	}

	private void loadTopicPage() {
		// Without group info there is no bbsid to query, so nothing loads and the progress bar
		// stays hidden.
		if (groupInfo == null) return;
		progressBar.setVisibility(View.VISIBLE);
		Map<String, Object> params = new HashMap<>();
		params.put("bbsid", groupInfo.getBbsid());
		params.put("lastValue", lastValue);
		// Each call observes a new LiveData, bound to this fragment's lifecycle.
		LiveData<TData<TopicParseList<RemindListBean>>> liveData1 =viewModel.getRemindList(params);

		liveData1.observe(this, new Observer<TData<TopicParseList<RemindListBean>>>() {
			@Override
			public void onChanged(@Nullable TData<TopicParseList<RemindListBean>> response) {
				progressBar.setVisibility(View.GONE);
				// A result of 1 takes the data path; any other result hides the hint and edit
				// button, shows the empty view and toasts the server message if one is present.
				if (response.getResult() == 1) {
					if (response.getData() != null) {
                     /* 获取到数据后的操作 */
						if (StringUtils3.isEmpty(lastValue)) {
							// An empty cursor marks this response as page one, so earlier items
							// are dropped; later pages only append.
							topicTags.clear();
						}
						// The cursor is stored before the list is touched so that the next
						// load-more continues after this page.
						lastValue = response.getData().getLastValue();
						int lastPage = response.getData().getLastPage();

						remoteList = response.getData().getList();
						if (remoteList == null || remoteList.isEmpty()) {
							rightButton2.setVisibility(View.GONE);
							noTagView.setVisibility(View.VISIBLE);
							hintLayout.setVisibility(View.GONE);
						} else {
							// The batch-edit button is offered only on the normal list.
							if (!choiceMode) {
								rightButton2.setVisibility(View.VISIBLE);
							}
							noTagView.setVisibility(View.GONE);
							topicTags.addAll(remoteList);
							hintLayout.setVisibility(View.VISIBLE);
						}
						if (reminderAdapter != null) {
							reminderAdapter.notifyDataSetChanged();
						}

                /* 设置下拉加载状态 */
						if (lastPage == 1) {
							// With lastPage 1, a non-empty page shows the end marker and an empty
							// page leaves the footer disabled.
							if (remoteList == null || remoteList.isEmpty()) {
								footer.setLoadEnable(false);
							} else {
								footer.setLoadEnable(true);
								footer.showLoadEnd();
							}
						} else {
							// Any lastPage value other than 1 keeps load-more available.
							footer.setLoadEnable(true);
							footer.showLoadMore();
						}
						// updateLoadState may override the footer state just set, but only if the
						// footer status is 2 when it runs.
						handler.postDelayed(new Runnable() {
							public void run() {
								updateLoadState();
							}
						}, 100);
					}
				} else {
					hintLayout.setVisibility(View.GONE);
					rightButton2.setVisibility(View.GONE);
					noTagView.setVisibility(View.VISIBLE);
					if (!TextUtils.isEmpty(response.getErrorMsg())) {
						ToastUtils2.showText(hostActivity, response.getErrorMsg());
					}
				}
			}

		});
	}


	/**
	 * item操作监听
	 */

	public ReminderSettingsAdapter.ActionListener itemListener = new ReminderSettingsAdapter.ActionListener() {
		@Override
		public void onItemClick(RemindListBean bean, View view) {
			onItemChanged(bean);
		}

		@Override
		public void onItemLongClick(TopicFolderListItem item, RemindListBean bean) {
			openChoiceScreen();
		}

		@Override
		public void onDeleteClick(TopicFolderListItem item, RemindListBean remindListBean) {
			// The swiped row is closed first, even when the bean is null and nothing is deleted.
			item.closeItem(true);
			if (remindListBean == null) return;
			// On the normal list selectedList stays empty, because only choice-mode checkboxes and
			// select-all fill it, so deleteTopics matches this single uuid.
			showDeleteConfirm(remindListBean.getUuid());
		}

		@Override
		public void onEditClick(TopicFolderListItem item, RemindListBean bean) {
			item.closeItem(true);
			openEditor(bean);
		}

		@Override
		public boolean isItemEditable(RemindListBean itemData) {
			return false;
		}

		@Override
		public boolean isItemSelected(RemindListBean itemData) {
			return false;
		}

		@Override
		public void onItemCheckChanged(RemindListBean itemData, boolean closeCurrentPage) {

		}

	};


	/* 处理删除标签网络操作 */
	private void deleteTopics(String uuids) {
		// An empty id string sends no request.
		if (TextUtils.isEmpty(uuids)) return;
		progressBar.setVisibility(View.VISIBLE);
		Map<String, Object> params = new HashMap<>();
		params.put("bbsid", groupInfo.getBbsid());
		params.put("uuids", uuids);
		// The ids go to viewModel.uncollectTopic as the comma-joined "uuids" parameter together
		// with the bbsid.
		LiveData<TData<String>> liveData = viewModel.uncollectTopic(params);
		liveData.observe(this, new Observer<TData<String>>() {
			@Override
			public void onChanged(@Nullable TData<String> response) {
				progressBar.setVisibility(View.GONE);
				if (response.getResult() == 1) {
					if (topicTags != null && !topicTags.isEmpty()) {
						// Walking backwards means a removal never shifts an index that is still to
						// be visited.
						for (int i = topicTags.size() - 1; i >= 0; i--) {
							RemindListBean tag = topicTags.get(i);
							// With a selection, each row whose uuid equals any selected uuid is
							// removed; without one, the whole uuids string is compared to each
							// row's uuid, which fits the single-id swipe delete.
							if (!selectedList.isEmpty()) {
								for (int j = 0; j < selectedList.size(); j++) {
									if (TextUtils.equals(selectedList.get(j).getUuid(), tag.getUuid())) {
										topicTags.remove(tag);
									}
								}
							} else {
								if (TextUtils.equals(uuids, tag.getUuid())) {
									topicTags.remove(tag);
								}
							}
						}
					}
					if (reminderAdapter != null) {
						reminderAdapter.notifyDataSetChanged();
					}
					ToastUtils2.showText(hostActivity, response.getMsg());

					// The selection is cleared only after the removal loop, which reads it, and
					// the buttons are then reset to their empty state.
					selectedList.clear();
					updateSelectAllButton();
					updateDeleteButton();
					// On every successful delete, in either mode, the remaining items become the
					// activity's RESULT_OK data under "listLabelArray".
					Intent intent1 = new Intent();
					intent1.putParcelableArrayListExtra("listLabelArray", (ArrayList<? extends Parcelable>) topicTags);
					getActivity().setResult(Activity.RESULT_OK, intent1);
					// The batch screen finishes once no items are left; otherwise it stays open
					// for further edits.
					if (choiceMode) { //选择
						if (topicTags.isEmpty()) {
							getActivity().finish();
						}
					} else {
						if (topicTags != null && !topicTags.isEmpty()) {
							rightButton2.setVisibility(View.VISIBLE);
							noTagView.setVisibility(View.GONE);
						} else {
							rightButton2.setVisibility(View.GONE);
							noTagView.setVisibility(View.VISIBLE);
						}
					}
					handler.postDelayed(new Runnable() {
						public void run() {
							updateLoadState();
						}
					}, 100);
				} else {
					if (!TextUtils.isEmpty(response.getErrorMsg())) {
						ToastUtils2.showText(hostActivity, response.getErrorMsg());
					}
				}
			}

		});
	}


	public ReminderSettingsAdapter.CheckListener selectionListener = new ReminderSettingsAdapter.CheckListener() {

		@Override
		public boolean isItemChecked(RemindListBean b) {
			// Matching uses the uuid string, and the "" + prefix turns a null uuid into "null", so
			// two null uuids count as equal.
			for (RemindListBean tag : selectedList) {
				if (StringUtils3.isEqual("" + tag.getUuid(), "" + b.getUuid())) {
					return true;
				}
			}
			return false;
		}

		@Override
		public void onItemChecked(boolean isChecked, RemindListBean b) {
			// Unchecking removes only the first selected entry with that uuid; checking appends
			// without looking for duplicates.
			if (!isChecked) {
				for (Iterator<RemindListBean> it = selectedList.iterator(); it.hasNext(); ) {
					RemindListBean tag = it.next();
					if (StringUtils3.isEqual("" + tag.getUuid(), "" + b.getUuid())) {
						it.remove();
						break;
					}
				}
			} else {
				selectedList.add(b);
			}
			updateSelectAllButton();
			updateDeleteButton();
		}

	};


	/**
	 * Acts only when the footer status is 2. It compares data rows (adapter count minus header and
	 * footer views) with the visible span. For example, 11 data rows with positions 0 to 7 visible
	 * gives 11 > 7, so the end marker shows. When the rows fit within the span or nothing is
	 * visible (-1), the footer is disabled.
	 */
	private void updateLoadState() {
		if (footer.getStatus() == 2) {
			LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
			int lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();
			int firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
			if (recyclerView.getAdapter().getItemCount() - recyclerView.getHeaderCount() - recyclerView.getFooterCount() > lastVisibleItemPosition - firstVisibleItemPosition && lastVisibleItemPosition != -1) {
				footer.setLoadEnable(true);
				footer.showLoadEnd();
			} else {
				footer.setLoadEnable(false);
			}
			reminderAdapter.notifyDataSetChanged();
		}
	}


	/**
	 * deleteTopics runs only from the OK button; cancel just dismisses the dialog.
	 */
	private void showDeleteConfirm(String uuids) {
		final CustomerDialog dialog = new CustomerDialog(hostActivity);
		dialog.setMessage("确认删除？");
		dialog.setCancelButton(getString(R.string.topiclist_code_Cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog1, int which) {
				dialog.dismiss();
			}
		});
		dialog.setOkButton(getString(R.string.topiclist_code_Delete), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				deleteTopics(uuids);
			}
		});
		dialog.show();
	}


	/**
	 * Every item in topicTags needs a selected entry with the same uuid string. A null or empty
	 * list counts as not all selected, so the button shows select-all in that case. The cost is
	 * items times selected entries.
	 */
	private boolean isAllSelected() {
		if (topicTags == null || topicTags.isEmpty()) {
			return false;
		}
		boolean allSelected = true;
		for (RemindListBean tag : topicTags) {
			boolean found = false;
			for (RemindListBean selected : selectedList) {
				if (StringUtils3.isEqual("" + tag.getUuid(), "" + selected.getUuid())) {
					if (StringUtils3.isEqual("" + tag.getUuid(), "" + selected.getUuid())) {
						found = true;
					}
				}
			}
			if (!found) {
				allSelected = false;
				break;
			}
		}
		return allSelected;
	}

	/**
	 * Select-all replaces selectedList with every current item, or clears it if all are already
	 * selected; notifyDataSetChanged redraws the checkboxes, which read the selection through
	 * isItemChecked.
	 */
	private void toggleSelectAll() {
		if (topicTags == null) {
			return;
		} else {
			if (isAllSelected()) {
				selectedList.clear();
			} else {
				selectedList.clear();
				selectedList.addAll(topicTags);
			}
		}
		reminderAdapter.notifyDataSetChanged();
		updateSelectAllButton();
		updateDeleteButton();
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		// Each tracing call here and in the lifecycle overrides below is keyed by the class name.
		// Begin calls come before super and end calls after it, so keep that order when editing
		// these methods.
		NBSTraceEngine.startTracingInFragment(ReviewReminderFragment.class.getName());
		super.onCreate(savedInstanceState);
		NBSFragmentSession.fragmentOnCreateEnd(ReviewReminderFragment.class.getName());
	}


	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		NBSFragmentSession.setUserVisibleHint(isVisibleToUser, ReviewReminderFragment.class.getName());
		super.setUserVisibleHint(isVisibleToUser);

	}

	@Override
	public void onPause() {
		NBSFragmentSession.getInstance().fragmentSessionPause(ReviewReminderFragment.class.getName(), this);
		super.onPause();

	}

	@Override
	public void onResume() {
		NBSFragmentSession.fragmentSessionResumeBegin(ReviewReminderFragment.class.getName(), "com.elnoren.mobile.group.ui.ReviewReminderSettingsFragment");
		super.onResume();
		NBSFragmentSession.fragmentSessionResumeEnd(ReviewReminderFragment.class.getName(), "com.elnoren.mobile.group.ui.ReviewReminderSettingsFragment");

	}

	@Override
	public void onStart() {
		NBSFragmentSession.getInstance().fragmentSessionStarted(ReviewReminderFragment.class.getName(), "com.elnoren.mobile.group.ui.ReviewReminderSettingsFragment", this);
		super.onStart();
		NBSFragmentSession.fragmentStartEnd(ReviewReminderFragment.class.getName(), "com.elnoren.mobile.group.ui.ReviewReminderSettingsFragment");
	}

}
