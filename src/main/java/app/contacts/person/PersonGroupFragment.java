/*
 * Shows the user's contact groups in a pull-to-refresh swipe list, and either manages them or lets
 * the caller pick from them, depending on the fragment arguments. onCreateView binds the views
 * first. onActivityCreated then reads the arguments, sets up the headers, buttons and an adapter
 * over the shared personGroups list, and starts a network fetch; onResume reloads that same list
 * from the manager's cached copy. In choice mode, tapping a row toggles it in selectedPersonGroups
 * and the right button returns the selection; otherwise a tap opens a group page, and its result
 * may be passed back through the host activity. Editing, deleting and sorting come from the
 * adapter's swipe actions and the title-bar buttons.
 */
package app.contacts.person;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.PersonGroup;
import com.elnoren.study.contacts.R;
import com.elnoren.study.contacts.ui.ModifyPersonGroupActivity;
import com.elnoren.study.contacts.ui.SearchPersonGroupMemberActivity;
import com.elnoren.study.contacts.widget.PersonGroupItemNewView;
import com.gartetor.to.TData;
import com.gartetor.to.TDataList;
import com.gartetor.widget.PullToRefreshListView;
import com.gartetor.widget.SwipeExpandableListView;
import com.gartetor.widget.SwipeListView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.base.BaseFragment;
import app.base.lifecycle.ActivityLauncher;
import app.base2.util.StringUtils2;
import app.swipeback.PopupManager;
import app.contacts.ContactManager2;
import app.contacts.menu.GroupPopupMenu;
import app.contacts.selection.ContactSelectionHolder;
import app.datalist.ListRequestCodes;
import app.async.AsyncCallback;
import app.util2.StringUtils3;
import app.util2.ToastUtils2;
import app.window.controller.ServiceHub;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class PersonGroupFragment extends BaseFragment implements View.OnClickListener,
		PersonGroupAdapter.OnGroupActionListener {

	/**
	 * Trace handle declared for the performance-instrumentation calls that wrap the lifecycle
	 * methods below.
	 */
	public NBSTraceUnit _nbs_trace;
	/**
	 * Request codes for child screens; onActivityResult tells the flows apart by these values.
	 */
	public static final int REQUEST_SEARCH = 1;
	public static final int REQUEST_CREATE_GROUP = 2;
	public static final int REQUEST_MODIFY_GROUP = 4;
	public static final int REQUEST_SORT_GROUP = 3;
	public static final int REQUEST_OPEN_GROUP = 5;
	public static final int REQUEST_PICK_FROM_GROUP = 6;

	/**
	 * Starts at 2046; it is public and static, so other code can change it for every instance.
	 */
	public static int requestCodeBase = 2046;
	/**
	 * Sent as the "from" extra by openMemberPicket so the member picker can tell where it was
	 * opened from.
	 */
	public static final String FROM_ADD_GROUP_MEMBER = "addGroupMember";

	public static final int REQUEST_TITLE_ADD = 11;
	/** 添加人（返回请求码） **/
	public static final int REQUEST_ADD_MEMBER = 1004;
	/**
	 * View references filled in by bindViews during onCreateView, so they are non-null from
	 * onActivityCreated onward.
	 */
	public ViewGroup noListTipView;
	public TextView noDataTipView;
	public Button leftButton;
	public Button rightButton;
	public Button rightButton2;
	public View loadingView;
	public ImageView loadButton;
	public SwipeListView listView;
	public View rootView;
	public View searchHeader;
	public CheckBox checkAllBox;

	/**
	 * Host activity captured in onAttach. It is used as the Context and is the screen that
	 * receives setResult/finish when a selection is returned.
	 */
	public Activity activity;

	/**
	 * Manager instance obtained in onActivityCreated; it performs the network group refresh and
	 * the delete dialog.
	 */
	public ContactsDepartmentInfo department;
	public TextView titleView;
	public ContactManager2 personGroupManager;

	/**
	 * The adapter's backing list. It is cleared and refilled in place by fetchGroups and
	 * refreshGroupsLocally, so the adapter keeps the same reference.
	 */
	public List<PersonGroup> personGroups;
	public PersonGroupAdapter adapter;

	/**
	 * Passed unchanged to the adapter constructor; it is read from the "choiceModelFlag" argument.
	 */
	public int choiceModelFlag = 0;
	/**
	 * When true, rows are checkable and the right button returns selectedPersonGroups instead of
	 * opening the group editor.
	 */
	public boolean choiceModel;

	public boolean showSearchHeader = false; // 是否显示搜索框
	public boolean isSearchEnabled = false; // 是否打开搜索检索
	public String keyword;// 搜索关键词
	public int pageNo = 1;
	public boolean isDirty = false;
	public boolean isFirstLoad = false;
	/**
	 * selectedItems is the list handed back when isAddMember is set; selectedPersonGroups is the
	 * list handed back in plain choice mode.
	 */
	public ArrayList<PersonGroup> selectedItems = new ArrayList<PersonGroup>();
	public ArrayList<PersonGroup> selectedPersonGroups = new ArrayList<PersonGroup>();
	/**
	 * Read from the arguments; toggleGroupSelection uses it to decide how a tapped group is opened
	 * and which result code is expected.
	 */
	public int requestFlag;
	public int pageCount;
	public int totalCount;
	/**
	 * Add-member mode: the edit and sort buttons are hidden, and the search header passes
	 * choiceModel=true to the search screen.
	 */
	public boolean isAddMember = false;
	public String title = "";

	/**
	 * Handed to the member picker as "list_person" by openMemberPicket.
	 */
	public List<ContactPersonInfo> personInfoList = new ArrayList<ContactPersonInfo>();// （选中的人）

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Each lifecycle override wraps the super call with tracing start/end calls; the super
		// call stays between them so the traced span covers the framework work.
		NBSTraceEngine.startTracingInFragment(PersonGroupFragment.class.getName());
		super.onCreate(savedInstanceState);
		NBSFragmentSession.fragmentOnCreateEnd(PersonGroupFragment.class.getName());
	}

	@Override
	public void onPause() {
		NBSFragmentSession.getInstance().fragmentSessionPause(PersonGroupFragment.class.getName(), this);
		super.onPause();
	}

	@Override
	public void onStart() {
		NBSFragmentSession.getInstance().fragmentSessionStarted(PersonGroupFragment.class.getName(), "com.elnoren.study.contacts.ui.PersonGroupFragment", this);
		super.onStart();
		NBSFragmentSession.fragmentStartEnd(PersonGroupFragment.class.getName(), "com.elnoren.study.contacts.ui.PersonGroupFragment");
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		NBSFragmentSession.setUserVisibleHint(isVisibleToUser, PersonGroupFragment.class.getName());
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Arguments are optional; with no bundle every flag keeps its field default, which gives
		// management mode with no keyword and no search header.
		Bundle bundle = getArguments();
		ServiceHub.getInstance().onEnterPersonGroup();
		if (bundle != null) {
			keyword = bundle.getString("kw");
			showSearchHeader = bundle.getBoolean("showSearchHeader", false);
			requestFlag = bundle.getInt(ListRequestCodes.KEY_REQUEST_FLAG, 0);
			choiceModel = bundle.getBoolean("choiceModel", false);
			choiceModelFlag = bundle.getInt("choiceModelFlag", 0);
			// getParcelableArrayList returns null when the key is absent, so an empty list is used
			// instead in that case.
			selectedPersonGroups = bundle.getParcelableArrayList("selectPersonGroups");
			if (selectedPersonGroups == null) {
				selectedPersonGroups = new ArrayList<PersonGroup>();
			}
			// Unlike selectPersonGroups, no empty-list fallback is applied here, so selectedItems
			// is null when the caller leaves it out.
			selectedItems = bundle.getParcelableArrayList("selectedItems");
			isAddMember = bundle.getBoolean("isAddMember", false);
			title = bundle.getString("title");
		}

		// 编辑分组模式
		if (!choiceModel || !isAddMember) {
			// Swiping is enabled in every case except choice mode combined with add-member mode.
			// For example, choiceModel=true with isAddMember=false still enables swipe.
			listView.setSwipeMode(SwipeExpandableListView.SWIPE_MODE_ENABLED);
		}
		// These need listView, bound in onCreateView, and must run before setAdapter below; the
		// tip header is added to the list here.
		setupRefresh();
		addTipHeader();
		setupViews();
		if (choiceModel) {
			// Sets the right button's initial "done" label from the groups that were preselected
			// in the arguments.
			updateDoneButton();
		}
		listView.showRefreshing();

		this.personGroupManager = ContactManager2.getInstance(activity);
		this.personGroups = new ArrayList<PersonGroup>();

		this.adapter = new PersonGroupAdapter(this.personGroups, this.activity, choiceModelFlag);
		adapter.setOnGroupActionListener(this);
		adapter.setChoiceModel(choiceModel);
		adapter.setSelectedGroups(selectedPersonGroups);

		listView.setAdapter(adapter);

		// Network fetch; its result replaces the contents of personGroups when it arrives.
		loadGroups();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// For open-group, pick and search results, a successful child result ends the host
		// activity. Open-group returns an empty Intent, while pick and search pass the child's
		// data on unchanged.
		if (requestCode == REQUEST_OPEN_GROUP) {
			if (resultCode == Activity.RESULT_OK) {
				activity.setResult(Activity.RESULT_OK, new Intent());
				activity.finish();
			}
		} else if (requestCode == REQUEST_PICK_FROM_GROUP) {
			if (resultCode == Activity.RESULT_OK && data != null) {
				activity.setResult(Activity.RESULT_OK, data);
				activity.finish();
			}
		} else if (requestCode == REQUEST_SEARCH) {
			if (resultCode == Activity.RESULT_OK && data != null) {
				activity.setResult(Activity.RESULT_OK, data);
				activity.finish();
			}
		} else if (requestCode == REQUEST_MODIFY_GROUP && resultCode == Activity.RESULT_OK) {
			// After the group editor reports success, the list is reloaded from the cache and the
			// member picker opens at once.
			refreshGroupsLocally();
			reopenMemberPicker();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		NBSActionInstrumentation.onClickEventEnter(v, this);
		// Dispatch goes by view id for the title-bar buttons. The right button either opens the
		// group editor (management) or finishes with the current selection (choice or add-member).
		if (v.getId() == R.id.btnLeft) {
			activity.onBackPressed();
		} else if (v.getId() == R.id.btnRight) {
			if (!choiceModel && !isAddMember) {// 编辑分组方式
				openModifyGroupPage();
			} else {
				finishWithSelection();
			}

		} else if (v.getId() == R.id.btnRight2) { // 调整排序
			if (!choiceModel && !isAddMember) {// 编辑分组方式
				launchSortPage();
			}
		} else if (v.getId() != R.id.ivLoad && v == searchHeader) {
			Intent intent = new Intent(activity, SearchPersonGroupMemberActivity.class);
			// The fragment's own arguments bundle is reused and changed in place. The
			// "personGroup" key that toggleGroupSelection may have stored there is removed so the
			// search covers all groups.
			Bundle bundle = getArguments();
			if (bundle == null) {
				bundle = new Bundle();
			}
			if (bundle.containsKey("personGroup")) {
				bundle.remove("personGroup");
			}
			bundle.putBoolean("isShowAll", true);
			if (isAddMember) {
				bundle.putParcelableArrayList("selectedItems", selectedItems);
				bundle.putBoolean("choiceModel", true);

				intent.putExtras(bundle);
				startActivityForResult(intent, REQUEST_SEARCH);
			} else {
				intent.putExtras(bundle);
				startActivityForResult(intent, REQUEST_SEARCH);
			}
		}
		NBSActionInstrumentation.onClickEventExit();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		NBSFragmentSession.fragmentOnCreateViewBegin(PersonGroupFragment.class.getName(), "com.elnoren.study.contacts.ui.PersonGroupFragment", container);
		// The search header is inflated without a parent. It is attached to the list only by
		// addSearchHeader, and only when showSearchHeader is set.
		searchHeader = inflater.inflate(R.layout.search_bar_normal, null);// 初始化头部搜索
		rootView = inflater.inflate(R.layout.fragment_person_group, null);
		bindViews(rootView);
		View view = rootView;
		NBSFragmentSession.fragmentOnCreateViewEnd(PersonGroupFragment.class.getName(), "com.elnoren.study.contacts.ui.PersonGroupFragment");
		return view;
	}

	@Override
	public void onResume() {
		NBSFragmentSession.fragmentSessionResumeBegin(PersonGroupFragment.class.getName(), "com.elnoren.study.contacts.ui.PersonGroupFragment");
		super.onResume();
		// Runs on every resume, including the first one, because onActivityCreated has already
		// built the adapter by then. This shows cached groups before the network fetch finishes.
		refreshGroupsLocally();
		NBSFragmentSession.fragmentSessionResumeEnd(PersonGroupFragment.class.getName(), "com.elnoren.study.contacts.ui.PersonGroupFragment");
	}

	/** 设置下拉刷新 */
	public void setupRefresh() {
		// Pull-to-refresh is wired up only when no keyword argument was given; with a keyword the
		// header exists but pulling does not call fetchGroups.
		listView.setupRefreshHeader();
		// 如果是搜索关键字，则不能刷新
		if (TextUtils.isEmpty(keyword)) {
			listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
				@Override
				public void onRefresh() {
					fetchGroups();
				}
			});
		}
	}

	/**
	 * The isAddMember parameter is not read; only notifyDataSetChanged happens, and only once the
	 * list and adapter exist.
	 */
	public void refreshAdapter(boolean isAddMember) {
		if (listView != null && adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/** 显示空提示 */
	public void showEmptyTip(boolean isEmpty) {
		noListTipView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
	}

	/**
	 * Keeps the checkbox state and its label in step: checked shows the check-all text, unchecked
	 * shows the not-check-all text.
	 */
	private void setCheckAll(boolean checked) {
		if (checked) {
			checkAllBox.setChecked(true);
			checkAllBox.setText(getString(R.string.message_contacts_checkAll));
		} else {
			checkAllBox.setChecked(false);
			checkAllBox.setText(getString(R.string.message_contacts_notcheckAll));
		}
	}

	/** 获取联系人组 */
	private void loadGroups() {
		// Without a network connection the refresh spinner is stopped and a toast is shown instead
		// of starting a request.
		if (!StringUtils2.isNetworkAvailable(activity)) {
			listView.onRefreshComplete();
			ToastUtils2.show(activity, "亲，请检查你的网络连接…");
			return;
		} else {
			fetchGroups();
		}
	}

	private void fetchGroups() {
		if (!StringUtils2.isNetworkAvailable(activity)) {
			listView.onRefreshComplete();
			ToastUtils2.show(activity, "亲，请检查你的网络连接…");
			return;
		}

		// The callback runs the loading indicator around the request; the pull-to-refresh spinner
		// is ended in onPostExecute whatever the outcome.
		this.personGroupManager.refreshGroups(new AsyncCallback() {

			@Override
			public void onPreExecute() {
				loadingView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onUpdateProgress(Object progress) {
			}

			@Override
			public void onPostExecute(Object result) {
				loadingView.setVisibility(View.GONE);
				listView.onRefreshComplete();
				// A null result returns early and leaves the current list unchanged.
				if (result == null) {
					return;
				}
				TDataList data = (TDataList) result;
				// A result code of 1 means success. The list is cleared only on success with
				// non-null data, so a failed request keeps the groups already shown.
				if (data.getResult() == 1) {
					if (data.getData() != null) {
						List<PersonGroup> list = data.getData().getList();
						personGroups.clear();
						// When a non-empty list is loaded, the empty tip is hidden and the search
						// header is added.
						if (!list.isEmpty()) {
							personGroups.addAll(list);
							adapter.notifyDataSetChanged();
							showEmptyTip(false);
							addSearchHeader();
						} else {
							adapter.notifyDataSetChanged();
							showEmptyTip(true);
						}
					}
				} else {
					// The server's message is preferred; the built-in apology text is used only
					// when it is empty.
					String error = data.getErrorMsg();
					if (StringUtils3.isEmpty(error)) {
						error = "抱歉，获取分组列表失败~~(>_<)~~，请稍后再试";
					}
					ToastUtils2.show(activity, error);
				}
			}
		});
	}

	private void refreshGroupsLocally() {
		personGroups.clear();
		// Reloads from the manager's static copy rather than the network. The search header is
		// removed when the list is empty and re-added otherwise, but only when showSearchHeader is
		// set.
		personGroups.addAll(ContactManager2.getGroupsCopy());
		adapter.notifyDataSetChanged();
		if (personGroups.isEmpty()) {
			showEmptyTip(true);
			if (showSearchHeader) {
				listView.removeHeaderView(searchHeader);
			}
		} else {
			showEmptyTip(false);
			if (showSearchHeader) {
				addSearchHeader();
			}
		}
	}

	// 打开编辑分组页面
	private void openModifyGroupPage() {
		// The result comes back as REQUEST_MODIFY_GROUP, which on success leads on to the member
		// picker.
		ServiceHub.getInstance().onCreateGroup();
		Intent intent = new Intent(activity, ModifyPersonGroupActivity.class);
		startActivityForResult(intent, REQUEST_MODIFY_GROUP);
	}

	private void reopenMemberPicker() {
		openMemberPicket();
	}

	/**
	 * Builds a fresh argument bundle for the contact picker in single-person selection mode, with
	 * an empty selectedItems list. It passes the first loaded group, if there is one, as
	 * "personGroup".
	 */
	public void openMemberPicket() {
		ServiceHub.getInstance().onAddGroupMember();
		Bundle bundle = new Bundle();
		bundle.putBoolean("showDeptList", true);
		bundle.putBoolean("showSearchHeader", true);
		bundle.remove("dept");
		bundle.putInt(ListRequestCodes.KEY_SELECT_MODE, ListRequestCodes.SELECT_MODE_PERSON);
		bundle.putInt("newTeamDept", 2);
		bundle.putString("pid", "");
		bundle.putString("from", FROM_ADD_GROUP_MEMBER);
		bundle.putInt(ListRequestCodes.KEY_REQUEST_FLAG, ListRequestCodes.FLAG_ADD_GROUP_MEMBER);
		bundle.putBoolean("onlyChoicePerson", true);
		bundle.putParcelableArrayList("selectedItems", new ArrayList<PersonGroup>());

		if(personGroups != null && personGroups.size() > 0){
			bundle.putParcelable("personGroup", personGroups.get(0));
		}
		bundle.putInt("falg", 101);
		bundle.putParcelableArrayList("list_person", (ArrayList) this.personInfoList);// 选中的人
		// Clears the shared holder of selected persons before launching, so the picker starts with
		// nothing selected.
		ContactSelectionHolder.setSelectedPersons(new ArrayList<ContactPersonInfo>());
		ActivityLauncher.startForResult(this, AllContactNewFragment2.class, bundle, REQUEST_ADD_MEMBER);
	}


	public void setupViews() {
		// A non-empty title argument overrides the default "my groups" string.
		if(!TextUtils.isEmpty(title)){
			this.titleView.setText(title);
		}else {
			this.titleView.setText(activity.getString(R.string.pcenter_message_my_Persongroup));
		}
		this.leftButton.setVisibility(View.VISIBLE);
		this.rightButton2.setText(R.string.edit);
		this.rightButton2.setTextColor(activity.getResources().getColor(R.color.normal_black));
		// Only management mode gets the add-group icon; in choice mode updateDoneButton supplies
		// the button text instead.
		if (!choiceModel) {
			this.rightButton
					.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_group_add, 0, 0, 0);
		}
		// Add-member mode hides both right buttons; every other mode shows both.
		if (isAddMember) {
			this.rightButton.setVisibility(View.GONE);
			this.rightButton2.setVisibility(View.GONE);
		} else {
			this.rightButton.setVisibility(View.VISIBLE);
			this.rightButton2.setVisibility(View.VISIBLE);
		}

		this.leftButton.setOnClickListener(this);
		this.rightButton.setOnClickListener(this);
		this.rightButton2.setOnClickListener(this);

		this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				NBSActionInstrumentation.onItemClickEnter(view, position, this);
				// Only rows of the group item view type react, so taps on the tip or search header
				// rows are ignored here.
				if (view instanceof PersonGroupItemNewView) {
					PersonGroupItemNewView itemView = (PersonGroupItemNewView) view;
					PersonGroup group = itemView.getPersonInfo();
					// Opening the group with this exact name is reported to ServiceHub before the
					// normal selection handling runs.
					if(group != null && TextUtils.equals(group.getName(), "特别关注")){
						ServiceHub.getInstance().onOpenSpecialFollow();
					}
					toggleGroupSelection(group, itemView);
				}
				NBSActionInstrumentation.onItemClickExit();
			}
		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				if (!choiceModel && !isAddMember) {
					launchSortPage();
				}
				// Returning true consumes the long press in every mode, even when no sort page is
				// launched.
				return true;
			}
		});


	}

	private void bindViews(View view) {

		// Looks up and caches every view the other methods use. The loading indicator and load
		// button start hidden, and the title is forced visible.
		noListTipView = (ViewGroup) view.findViewById(R.id.vg_no_list_tip);
		noDataTipView = (TextView) view.findViewById(R.id.tv_no_data_tip);
		checkAllBox = (CheckBox) view.findViewById(R.id.btnAllSel);
		listView = (SwipeListView) view.findViewById(R.id.listView);

		loadingView = view.findViewById(R.id.pbWait);
		loadButton = (ImageView) view.findViewById(R.id.ivLoad);
		loadButton.setOnClickListener(this);
		loadingView.setVisibility(View.GONE);
		loadButton.setVisibility(View.GONE);

		leftButton = (Button) view.findViewById(R.id.btnLeft);
		rightButton = (Button) view.findViewById(R.id.btnRight);
		rightButton2 = (Button) view.findViewById(R.id.btnRight2);
		titleView = (TextView) view.findViewById(R.id.tvTitle);
		titleView.setVisibility(View.VISIBLE);
	}

	/**
	 * Removing before adding keeps the header from being attached twice, because fetchGroups and
	 * refreshGroupsLocally can each call this on every load.
	 */
	private void addSearchHeader() {
		if (showSearchHeader) {
			// The search header is removed first (no effect when it is not attached) and then
			// added, so it is never attached twice.
			listView.removeHeaderView(searchHeader);
			listView.addHeaderView(searchHeader);
			searchHeader.setOnClickListener(this);
		}
	}

	/**
	 * Adds an inflated tip row as the first list header; it is called once from onActivityCreated,
	 * before the adapter is set.
	 */
	private void addTipHeader() {
		View vHead = LayoutInflater.from(activity).inflate(R.layout.fragment_person_group_tip_header,null);
		listView.addHeaderView(vHead);
	}

	/**
	 * Labels the right button with the done text plus the count, for example three selected groups
	 * give the done text followed by "(3)", and a count of 0 gives the plain done text. In choice
	 * mode the button stays clickable even at 0; in the other branch, 0 greys it out and disables
	 * it.
	 */
	private void updateDoneButton() {
		if (selectedPersonGroups != null) {
			int count = selectedPersonGroups.size();
			if (choiceModel) {// 选中模式
				String doneText = this.getString(R.string.comment_done) + "(" + count + ")";
				if (count == 0) {
					doneText = this.getString(R.string.comment_done);
				}
				rightButton.setText(doneText);
				rightButton.setClickable(true);
				rightButton.setTextColor(ContextCompat.getColor(activity, R.color.normal_blue));
			} else {

				if (count == 0) {
					rightButton.setText(this.getString(R.string.comment_done));
					rightButton.setClickable(false);
					rightButton.setTextColor(ContextCompat.getColor(activity, R.color.normal_gray));
				} else {
					String doneText = this.getString(R.string.comment_done) + "(" + count + ")";
					rightButton.setText(doneText);
					rightButton.setClickable(true);
					rightButton.setTextColor(ContextCompat.getColor(activity, R.color.normal_blue));
				}
			}

		}
	}

	/**
	 * Add-member mode takes priority and returns selectedItems; otherwise choice mode returns
	 * selectedPersonGroups. In any other mode the method does nothing.
	 */
	private void finishWithSelection() {
		if (isAddMember) {
			Intent intent = new Intent();
			intent.putParcelableArrayListExtra("selectedItems", selectedItems);
			activity.setResult(Activity.RESULT_OK, intent);
			activity.finish();
		} else if (choiceModel) {
			Intent intent = new Intent();
			intent.putParcelableArrayListExtra("selectPersonGroups", selectedPersonGroups);
			activity.setResult(Activity.RESULT_OK, intent);
			activity.finish();
		}
	}

	@Override
	public void onDeleteGroup(final PersonGroup group) {
		// Any row left open by a swipe is closed before the dialog is shown.
		listView.closeOpenedItems();

		// The group id goes to the manager as a string. On success the same object is removed from
		// personGroups, and an empty list then shows the tip and drops the search header.
		personGroupManager.showDeleteGroupsDialog((Context) activity, group.getId() + "",
				(List) null, new AsyncCallback() {

					@Override
					public void onPreExecute() {
						loadingView.setVisibility(View.VISIBLE);
					}

					@Override
					public void onUpdateProgress(Object progress) {
					}

					@Override
					public void onPostExecute(Object result) {
						loadingView.setVisibility(View.GONE);
						listView.onRefreshComplete();
						if (result == null) {
							return;
						}
						TData data = (TData) result;
						if (data.getResult() == 1) {
							personGroups.remove(group);
							adapter.notifyDataSetChanged();
							if (personGroups.isEmpty()) {
								showEmptyTip(true);
								if (showSearchHeader) {
									listView.removeHeaderView(searchHeader);
								}
							}
						} else {
							// Failure keeps the group in the list and shows the server message, or
							// the fallback text when that is empty.
							String error = data.getErrorMsg();
							if (StringUtils3.isEmpty(error)) {
								error = "抱歉，删除分组失败~~(>_<)~~，请稍后再试";
							}
							ToastUtils2.show(activity, error);
						}
					}
				});
	}

	@Override
	public void onSortGroups(PersonGroup group) {
		listView.closeOpenedItems();
		launchSortPage();
	}

	// 启动分组排序页面
	private void launchSortPage() {
		Bundle bundle = new Bundle();
		// The sort page is started without a result code, so the reordered list is picked up by
		// refreshGroupsLocally on the next onResume.
		bundle.putInt("Sort_Key", 9);
		ActivityLauncher.start(this.getContext(), PersonGroupSortFragment.class, bundle);
	}

	@Override
	public void onEditGroup(final PersonGroup group) {
		listView.closeOpenedItems();
		Intent intent = new Intent(activity, ModifyPersonGroupActivity.class);
		intent.putExtra("personGroup", group);
		startActivity(intent);
	}

	private void toggleGroupSelection(final PersonGroup group, PersonGroupItemNewView entry) {
		// Selection mode: the row's checkbox state decides whether to add or remove. Removal
		// matches by id and drops only the first match; adding appends the group object.
		if (choiceModel && !isAddMember) {
			if (entry.checkBox.isChecked()) {
				entry.checkBox.setChecked(false);
				for (int i = 0; i < selectedPersonGroups.size(); i++) {
					PersonGroup p = selectedPersonGroups.get(i);
					if (group.getId() == p.getId()) {
						selectedPersonGroups.remove(i);
						break;
					}
				}
			} else {
				entry.checkBox.setChecked(true);
				selectedPersonGroups.add(group);
			}
			updateDoneButton();
		} else {
			// Open mode: the group goes into the fragment's own arguments bundle, which is changed
			// in place, with isShowAll=false.
			if (group == null) {
				return;
			}
			Bundle bundle = getArguments();
			if (bundle == null) {
				bundle = new Bundle();
			}
			bundle.putParcelable("personGroup", group);
			bundle.putBoolean("isShowAll", false);
			// The chat flags expect REQUEST_OPEN_GROUP; the contact, member and receiver pick
			// flags expect REQUEST_PICK_FROM_GROUP, whose data is forwarded. Any other flag opens
			// the page with no result.
			if (this.requestFlag == ListRequestCodes.FLAG_START_CHAT || this.requestFlag == ListRequestCodes.FLAG_INVITE_CHAT) {
				ActivityLauncher.startForResult(this, LoginManager.class, bundle, REQUEST_OPEN_GROUP);
			} else if (this.requestFlag == ListRequestCodes.FLAG_PICK_CONTACTS) {
				ActivityLauncher.startForResult(this, LoginManager.class, bundle, REQUEST_PICK_FROM_GROUP);
			} else if (requestFlag == ListRequestCodes.FLAG_PICK_MEMBERS || requestFlag == ListRequestCodes.FLAG_PICK_RECEIVERS) {
				ActivityLauncher.startForResult(this, LoginManager.class, bundle, REQUEST_PICK_FROM_GROUP);
			} else {
				ActivityLauncher.start(this.getContext(), LoginManager.class, bundle);
			}
		}
	}

	/**
	 * Builds the group menu: create-group opens the group editor and batch-edit opens the sort
	 * page, each dismissing the popup first. The popup is registered with PopupManager after it is
	 * shown.
	 */
	private void showPopupMenu(View anchor) {
		GroupPopupMenu groupMenu = new GroupPopupMenu();
		final PopupWindow popupWindow = groupMenu.createPopup(activity);
		groupMenu.setOnMenuItemListener(new GroupPopupMenu.OnMenuItemListener() {
			@Override
			public void onMenuItemClick(int resId) {
				if (resId == R.string.myfriend_createGroup) {
					popupWindow.dismiss();
					openModifyGroupPage();
				} else if (resId == R.string.common_batch_edit) {
					popupWindow.dismiss();
					launchSortPage();
				}
			}
		});
		popupWindow.showAsDropDown(anchor);

		PopupManager.getInstance().register(popupWindow);
	}

	private void onMenuClicked(View v) {
		// Any swiped-open row is closed before the menu appears over it.
		if (listView != null && listView.hasOpenedItem()) {
			listView.closeOpenedItems();
		}
		showPopupMenu(v);
	}


}
