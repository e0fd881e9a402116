/*
 * Searches people and departments by keyword and shows them in a paged list, either to open a
 * person's card or to pick several entries for the calling screen. filterSuggestions starts each
 * search. In customized mode it runs searchContacts and then searchRemote through the view model;
 * otherwise it runs resetSearch, a local background search followed by the paged loader that
 * loadNextPage starts. shownItems is the adapter's backing list, while results holds only remote
 * rows and sets the next page number. selectedItems, selectedDepts, the static selectedPersons and
 * selectedDeptsCopy hold the selection, which goes back to the host through setResult and finish.
 * The adapter is built in onAttach and the views in onCreateView, so both exist once
 * onActivityCreated wires them together.
 */
package app.contacts.person;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.R;
import com.elnoren.study.contacts.ui.ChooseContactsPersonnelActivity;
import com.elnoren.study.contacts.ui.ValidateFriendActivity;
import com.elnoren.study.contacts.viewmodel.ContactAllViewModel;
import com.elnoren.study.contacts.widget.FriendItemView;
import com.gartetor.loader.DataListLoader;
import com.gartetor.to.TDataList;
import com.gartetor.to.TList;
import com.gartetor.to.TMsgList2;
import com.gartetor.widget.PullToRefreshAndLoadListView;
import com.gartetor.widget.SwipeListView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.api.ApiUrls;
import app.base2.task.BackgroundTask;
import app.base2.task.TaskCallback;
import app.base2.task.TaskExecutor;
import app.base2.task.TaskHandle;
import app.base2.util.StringUtils2;
import app.list.KeyboardUtils;
import app.contacts.ContactManager2;
import app.contacts.dao.ContactPersonInfoDao;
import app.contacts.dao.ContactsDepartmentDao;
import app.contacts.event.FollowStatusEvent;
import app.contacts.load.UnitDeptCountManager;
import app.contacts.load.UserLoadManager;
import app.contacts.selection.ContactSelectionHolder;
import app.datalist.ListRequestCodes;
import app.list.BaseActionFragment;
import app.util2.ToastUtils2;
import app.window.controller.ServiceHub;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 搜索
 */
@NBSInstrumented
public class SearchPersonFragment extends BaseActionFragment implements AdapterView.OnItemClickListener, View.OnClickListener, ContactListAdapter.OnFriendActionListener {

	/**
	 * onActivityResult and onItemClick match against these request and mode codes;
	 * MODE_SELECT_DEPT is compared with addGroupMode, which comes from the arguments.
	 */
	public static int REQUEST_PERSON_DETAIL = 66;
	public static int MODE_SELECT_DEPT = 11;
	public static final int REQUEST_CHOOSE_ITEMS = 0xff01;
	public static int REQUEST_CODE_EXTRA = 2046;
	public static final int REQUEST_SELECT_DEPT = 0xff00;
	public static final int REQUEST_PROFILE_CARD = 0xff02;
	
	/**
	 * The page requested next is results.size() / PAGE_SIZE + 1, so 40 remote rows already held
	 * asks for page 3.
	 */
	public static final int PAGE_SIZE = 20;
	public static final int LOADER_ID_SEARCH = 69;

	public static final int REQUEST_ADD_MEMBER = 3;
	public static final int REQUEST_FRIEND_CHECK = 23;

	public View waitView;
	public View reloadView;
	public SwipeListView listView;
	public TextView emptyTipView;

	public View footerView;

	public ContactListAdapter adapter;
	public Activity hostActivity;
	/**
	 * Remote rows received so far, including rows not shown because they duplicate a shown entry;
	 * it only drives paging and is never handed to the adapter.
	 */
	public ArrayList<ContactPersonInfo> results;
	/**
	 * Current search keyword, set by filterSuggestions and read by the background tasks and the
	 * remote requests.
	 */
	public String keyword2;

	public LoaderManager loaderManager;

	/**
	 * Total hit count from the last successful loader response; paging stops once results reaches
	 * it.
	 */
	public int totalCount;

	public ContactAllViewModel viewModel;

	public ContactPersonInfoDao contactManager;
	public ContactsDepartmentDao conversationManager;

	public NBSTraceUnit traceUnit;

	/**
	 * At most one local search task is kept; starting a new one cancels this one first.
	 */
	public TaskHandle currentTask;
	/**
	 * Handed to the adapter as its item list, so clearing or adding here changes what is displayed
	 * after notifyDataSetChanged; it holds both ContactPersonInfo and ContactsDepartmentInfo
	 * entries.
	 */
	public List<Parcelable> shownItems = Collections.synchronizedList(new ArrayList<Parcelable>());
	/**
	 * When false, onActivityCreated asks for the first remote page at once; when true, a footer is
	 * shown and remote paging starts only when it is clicked.
	 */
	public boolean showContacts = false;

	/*多选*/
	public boolean choiceModel = false; // 选择模式(多选)

	public ArrayList<ContactPersonInfo> selectedItems = new ArrayList<>(); // 选中项
	/**
	 * Static, so it is shared by every instance; onAttach may replace it with the holder's list,
	 * and entries in it cannot be toggled by toggleContactSelection.
	 */
	public static ArrayList<ContactPersonInfo> selectedPersons = new ArrayList<>(); // 全选人

	public ArrayList<ContactsDepartmentInfo> selectedDepts = new ArrayList<>(); // 选中部门

	public int addGroupMode = 0;//添加群组成员 从哪进入

	public String contrastFrom; // 从哪里开启的选人
	public String unitFid; // 单位id

	public int fromNotice = 0;//从哪进入

	public int functionalDept = 0;//显示功能科室
	public int fromCustomized = 0;//从自定义标签进入
	public int showJoinTeam;//是否显示加入群组
	public int fromNoticeReceiver;//从哪进入 通知接收人
    public String serviceId;

	public int pageMode;
	public int pageSource;

    public static SearchPersonFragment newInstance(String keyword) {
		SearchPersonFragment fragment = new SearchPersonFragment();
		Bundle args = new Bundle();
		args.putString("kw", keyword);
		fragment.setArguments(args);
		return fragment;
	}

	private boolean isCustomizedMode() {
		return fromCustomized == ChooseContactsPersonnelActivity.FROM_CUSTOMIZED;
	}

	/**
	 * Snapshot of the departments passed in; toggleDeptSelection refuses to change them and
	 * updateSelectedCount leaves them out of the count.
	 */
	public ArrayList<ContactsDepartmentInfo> selectedDeptsCopy = new ArrayList<>();

	/**
	 * Returns the current selection to the host and finishes it. With functionalDept 1 both
	 * persons and departments are returned, even when empty; otherwise at least one selectedItems
	 * entry is required, and that check runs before selectedPersons are merged in, so preselected
	 * persons alone do not pass it.
	 */
	@Override
	public void showSearchHistory() {
		if (functionalDept == 1) {
			if (fromNotice == 1) {
				if (selectedPersons != null && selectedPersons.size() > 0) {
					for (ContactPersonInfo info : selectedPersons) {
						selectedItems.add(info);
					}
				}
				if (selectedDeptsCopy != null && selectedDeptsCopy.size() > 0) {
					for (ContactsDepartmentInfo info : selectedDeptsCopy) {
						// selectedDepts can be the same list the copy was filled from, so without
						// this check every preselected department would be added a second time.
						if (!selectedDepts.contains(info)) {
							selectedDepts.add(info);
						}
					}
				}
			}
			Intent intent = new Intent();
			intent.putParcelableArrayListExtra("selectedItems", this.selectedItems);
			intent.putParcelableArrayListExtra("selectedDeptItems", selectedDepts);
			getActivity().setResult(Activity.RESULT_OK, intent);
			getActivity().finish();
		} else {
			if (selectedItems == null || selectedItems.isEmpty()) {
				ToastUtils2.show(getActivity(), "至少选中一个要添加的人");
				return;
			}
			if (fromNotice == 1) {
				if (selectedPersons != null && selectedPersons.size() > 0) {
					for (ContactPersonInfo info : selectedPersons) {
						selectedItems.add(info);
					}
				}
			}
			Intent intent = new Intent();
			intent.putParcelableArrayListExtra("selectedItems", this.selectedItems);
			getActivity().setResult(Activity.RESULT_OK, intent);
			getActivity().finish();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The adapter comes from onAttach and listView from onCreateView, and both run before this
		// callback.
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		// Without showContacts the first remote page is requested right away; with it, a footer
		// waits for a click, which onClick turns into paging.
		if (!showContacts) {
			loadNextPage();
		} else {
			createFooterView(hostActivity);
			listView.resetLoadState();
			listView.addFooterView(footerView);

			// Outside customized mode the paging listener is removed, so reaching the bottom loads
			// nothing until the footer is clicked and onClick reinstalls it.
			if (!isCustomizedMode()) {
				listView.setLoadNextPageListener(null);
			}
			footerView.setOnClickListener(this);
		}
		// Shows the count for any items that were preselected through the arguments.
		updateSelectedCount();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both the added-friend and the person-detail results only redraw rows; the person-detail
		// case redraws whatever the result code is.
		if (requestCode == REQUEST_ADD_MEMBER && resultCode == Activity.RESULT_OK) {//添加好友成功
			adapter.notifyDataSetChanged();
		} else if (requestCode == REQUEST_PERSON_DETAIL) {
			adapter.notifyDataSetChanged();
		} else if (requestCode == REQUEST_FRIEND_CHECK && resultCode == Activity.RESULT_OK) {
			// A confirmed friend check ends this screen too, with an empty OK result.
			Intent intentResult = new Intent();
			getActivity().setResult(Activity.RESULT_OK, intentResult);
			getActivity().finish();
		} else if (requestCode == REQUEST_CHOOSE_ITEMS && resultCode == Activity.RESULT_OK) {

			ServiceHub.getAttachmentFactory().onActivityResult(requestCode,resultCode,data);

		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		hostActivity = activity;
		// Scoped to this fragment, so the same view model is returned for the life of the
		// fragment.
		viewModel = ViewModelProviders.of(this).get(ContactAllViewModel.class);
		loaderManager = getLoaderManager();

		contactManager = ContactPersonInfoDao.getInstance(activity);
		conversationManager = ContactsDepartmentDao.getInstance(activity);

		Bundle args = getArguments();
		if (args != null) {
			choiceModel = args.getBoolean("choiceModel", false);
			showContacts = args.getBoolean("showContacts", false);
			ArrayList<ContactPersonInfo> selectedItems1 = args.getParcelableArrayList("selectedItems");
			ArrayList<ContactsDepartmentInfo> selectedDeptItems = args.getParcelableArrayList("selectedDeptItems");
			addGroupMode = args.getInt("AddGroupNewMember2Activity", 0);

			contrastFrom = args.getString("contrastFrom", "");
			unitFid = args.getString("unitFid", "");
			serviceId = args.getString("serviceId", "");
			fromNoticeReceiver = args.getInt("fromNoticeReceiver", 0);

			// The lists from the arguments are used as they are, so the adapter, the result intent
			// and the caller's bundle all work on the same list objects; when absent, the empty
			// defaults stay.
			if (selectedItems1 != null) {
				this.selectedItems = selectedItems1;
			}
			if (selectedDeptItems != null) {
				this.selectedDepts = selectedDeptItems;
				// Records the departments chosen before this screen opened, which later cannot be
				// unchecked or counted again.
				selectedDeptsCopy.addAll(selectedDeptItems);
			}

			pageMode = args.getInt(ListRequestCodes.extraFrom2);
			pageSource = args.getInt(ListRequestCodes.extraFrom3);

			fromNotice = args.getInt("fromNotice", 0);
			functionalDept = args.getInt("functionalDept", 0);

			fromCustomized = args.getInt("from_customized", 0);
			showJoinTeam = args.getInt("showJoinTeam", 0);//是否显示加入群组
		}

		results = new ArrayList<>();
		adapter = new ContactListAdapter(getActivity(), shownItems);
		adapter.setSearchKeyword(keyword2);
		adapter.setCustomizedChoose(isCustomizedMode());
		adapter.setShowExtra(true);
		adapter.setDepartmentViewType(showJoinTeam);
		if (choiceModel) {//多选
			// With contrastFrom "contrast" choice mode stays on, but the rows show no check boxes.
			if (contrastFrom.equals("contrast")) {
				adapter.setCheckable(false);
			}else {
				adapter.setCheckable(choiceModel);
			}
			adapter.setSelectedPersons(selectedItems);
			adapter.setSelectedDepartments(selectedDepts);

			// A selection list from the holder replaces the static selectedPersons and is drawn as
			// extra, already chosen persons.
			ArrayList<ContactPersonInfo> selectionList = ContactSelectionHolder.getSelectionList(true);
			if (selectionList != null) {
				selectedPersons = selectionList;
			}
			adapter.setExtraPersons(selectedPersons);

			adapter.setExtraDepartments(selectedDeptsCopy);
		}
		adapter.setActionListener(this);
	}

	@Override
	public void onClick(View v) {
	    NBSActionInstrumentation.onClickEventEnter(v, this);
		// Removing the footer and installing the paging listener hands further loading over to
		// scroll-to-bottom, after which the first page is requested directly.
		if (v == footerView) {
			listView.removeFooterView(footerView);
			listView.setLoadNextPageListener(new PullToRefreshAndLoadListView.OnLoadNextPageListener() {
				@Override
				public void onLoadNextPage() {
					loadNextPage();
				}
			});
			listView.setHasMoreData(true);
			loadNextPage(); //加载下一页
		}
		NBSActionInstrumentation.onClickEventExit();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    NBSFragmentSession.fragmentOnCreateViewBegin(SearchPersonFragment.class.getName(), "com.elnoren.study.contacts.ui.SearchPersonFragment", container);
		super.onCreateView(inflater, container, savedInstanceState);
		// Inflated without a parent view; bindViews must run here because onActivityCreated and
		// the search methods use the bound views.
		View rootView = inflater.inflate(R.layout.fragment_search_person, null);
		bindViews(rootView);

	    NBSFragmentSession.fragmentOnCreateViewEnd(SearchPersonFragment.class.getName(), "com.elnoren.study.contacts.ui.SearchPersonFragment");
		return rootView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	    NBSActionInstrumentation.onItemClickEnter(view, position, this);
		// The row can be a person or a department, since shownItems mixes both.
		Parcelable info = (Parcelable) parent.getItemAtPosition(position);
		if (info instanceof ContactPersonInfo) {//点击人员  进入名片 / 多选
			ContactPersonInfo personInfo = (ContactPersonInfo) info;
		    if (personInfo == null) {
		        NBSActionInstrumentation.onItemClickExit();
		    	return;
		    }
			// This pageMode takes priority over choice mode: the tapped person is passed to the
			// attachment factory with REQUEST_FRIEND_CHECK instead of being selected.
			if (pageMode == ListRequestCodes.requestCode6) {
				openPersonDetail(personInfo);
			} else if(choiceModel) {//多选
				toggleContactSelection(personInfo, (FriendItemView) view);
			} else if (addGroupMode == MODE_SELECT_DEPT) {
				// Single pick: the person is appended to selectedItems and returned immediately.
				Intent intent = new Intent();
				selectedItems.add(personInfo);
				intent.putParcelableArrayListExtra("selectedItems", selectedItems);
				getActivity().setResult(Activity.RESULT_OK, intent);
				getActivity().finish();
			} else {
			    ServiceHub.getActivityLauncher().showPersonDetail(getActivity(), this, personInfo.getUid(), personInfo.getPuid(), REQUEST_PERSON_DETAIL);
			}
			refreshSearch();
		} else if (info instanceof ContactsDepartmentInfo) {
			ContactsDepartmentInfo departmentInfo = (ContactsDepartmentInfo) info;
			if(choiceModel) {//多选
				toggleDeptSelection(departmentInfo, (FriendItemView) view);
			} else if (addGroupMode == MODE_SELECT_DEPT) {
				// Department single pick mirrors the person case, returning the whole
				// selectedDepts list.
				Intent intentDept = new Intent();
				selectedDepts.add(departmentInfo);
				intentDept.putParcelableArrayListExtra("selectedDeptItems", selectedDepts);
				getActivity().setResult(Activity.RESULT_OK, intentDept);
				getActivity().finish();
			}
		}
	    NBSActionInstrumentation.onItemClickExit();
	}

	@Override
	public void onStart() {
	    NBSFragmentSession.getInstance().fragmentSessionStarted(SearchPersonFragment.class.getName(), "com.elnoren.study.contacts.ui.SearchPersonFragment", this);
		super.onStart();
		// Registered only between onStart and onStop, so follow-status events refresh the rows
		// only while the fragment is started.
		EventBus.getDefault().register(this);

	    NBSFragmentSession.fragmentStartEnd(SearchPersonFragment.class.getName(), "com.elnoren.study.contacts.ui.SearchPersonFragment");
	}

	@Override
	public void onStop() {
		EventBus.getDefault().unregister(this);
		super.onStop();
	}

	@Subscribe
	public void updateFollowState(FollowStatusEvent event) {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	private void bindViews(View rootView) {
		listView = (SwipeListView) rootView.findViewById(R.id.listView);
		listView.setOnItemClickListener(this);
		waitView = rootView.findViewById(R.id.pbWait);
		reloadView = rootView.findViewById(R.id.viewReload);
		emptyTipView = (TextView) rootView.findViewById(R.id.tvNoDataTip);
		emptyTipView.setText(R.string.common_no_search_result);
		reloadView.setOnClickListener(this);

		// Reaching the bottom of the list requests the next page.
		listView.setLoadNextPageListener(new PullToRefreshAndLoadListView.OnLoadNextPageListener() {
			@Override
			public void onLoadNextPage() {
				loadNextPage();
			}
		});

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Any state other than idle (0), such as dragging or flinging, hides the soft
				// keyboard.
				if (scrollState != 0) {
					KeyboardUtils.hideKeyboard(getActivity().getCurrentFocus());
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}

	/**
	 * Does nothing when the fragment has no arguments; otherwise the whole argument bundle is
	 * forwarded with the contact.
	 */
	private void openPersonDetail(ContactPersonInfo contact) {
		Bundle arguments = getArguments();
		if (arguments == null) {
			return;
		}
		ServiceHub.getAttachmentFactory().sendToContact(getActivity(),this,contact,arguments,REQUEST_FRIEND_CHECK);

	}

	@Override
	public void filterSuggestions(String keyword) {
		if (!TextUtils.isEmpty(keyword)) {
			waitView.setVisibility(View.VISIBLE);
			emptyTipView.setVisibility(View.GONE);
			reloadView.setVisibility(View.GONE);
			this.keyword2 = keyword;

			adapter.setSearchKeyword(keyword2);
			// Customized mode clears both the shown rows and the remote rows, so paging restarts
			// at page 1 before searchContacts runs.
			if (isCustomizedMode()) {
				if (shownItems != null) {
					shownItems.clear();
				}
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				listView.removeFooterView(footerView);
				results.clear();
				searchContacts();
			} else {
				resetSearch();
			}
		}
	}

	/**
	 * Orders by full pinyin, then by name; a null value on either side counts as equal at that
	 * level. Unequal strings give 1 or -1, so "li" before "liu" gives -1.
	 */
	private void sortByPinyin(List<ContactPersonInfo> results) {
		Collections.sort(results, new Comparator<ContactPersonInfo>() {
			@Override
			public int compare(ContactPersonInfo lhs, ContactPersonInfo rhs) {
		        if (lhs.getFullpinyin() == null || rhs.getFullpinyin() == null || lhs.getFullpinyin().compareTo(rhs.getFullpinyin()) == 0) {
				    if (lhs.getName()== null || rhs.getName()== null || lhs.getName().compareTo(rhs.getName()) == 0) {
				    	return 0;
				    }
		            return lhs.getName().compareTo(rhs.getName()) >= 0 ? 1 : -1;
		        }
				return lhs.getFullpinyin().compareTo(rhs.getFullpinyin()) >= 0 ? 1 : -1;
			}
		});
	}

	public void createFooterView(Context context) {
		footerView = LayoutInflater.from(context).inflate(R.layout.item_footer_conversation_search, null);
	}

	@Override
	public void onFriendAction(ContactPersonInfo info, boolean added) {
		// The flag passed on is the opposite of added.
		ValidateFriendActivity.start(hostActivity, REQUEST_ADD_MEMBER ,info.getUid(), info.getPuid(), !added);
	}

	/**
	 * Persons in selectedPersons are locked by puid and taps on them do nothing. The check box
	 * state of the row decides whether to add or remove; removal deletes the first entry matching
	 * by puid when both have one, otherwise by uid.
	 */
	private void toggleContactSelection(ContactPersonInfo info, FriendItemView view) {//多选
		if(choiceModel) {
			if (selectedPersons != null && selectedPersons.size() > 0) {
				for (int i = 0; i < selectedPersons.size(); i++) {
					if (TextUtils.equals(info.getPuid(), selectedPersons.get(i).getPuid())) {
						return;
					}
				}
			}

			if (view.checkBox.isChecked()) {
				view.checkBox.setChecked(false);
				view.checkBox.setButtonDrawable(R.drawable.state_unchecked);
				for (int i = 0; i < selectedItems.size(); i++) {
					ContactPersonInfo personInfo = selectedItems.get(i);
					if (!TextUtils.isEmpty(info.getPuid()) && ! TextUtils.isEmpty(personInfo.getPuid())) {//通过pid去判断是否相同
						if (TextUtils.equals(info.getPuid(), personInfo.getPuid())) {
							selectedItems.remove(i);
							break;
						}
					} else if (!TextUtils.isEmpty(info.getUid()) && ! TextUtils.isEmpty(personInfo.getUid()) && info.getUid().equals(personInfo.getUid())){//通过uid去判断是否相同
						selectedItems.remove(i);
						break;
					}
				}
			} else {
				view.checkBox.setChecked(true);
				selectedItems.add(info);
				view.checkBox.setButtonDrawable(R.drawable.group_member_checked);
			}
			updateSelectedCount();
		}
	}

	/**
	 * Same flow as toggleContactSelection for departments: entries in selectedDeptsCopy are locked
	 * by id, and removal matches by id.
	 */
	private void toggleDeptSelection(ContactsDepartmentInfo info, FriendItemView view) {//多选
		if(choiceModel) {
			if (selectedDeptsCopy != null && selectedDeptsCopy.size() > 0) {
				for (int i = 0; i < selectedDeptsCopy.size(); i++) {
					if (TextUtils.equals(info.getId(), selectedDeptsCopy.get(i).getId())) {
						return;
					}
				}
			}

			if (view.checkBox.isChecked()) {
				view.checkBox.setChecked(false);
				view.checkBox.setButtonDrawable(R.drawable.state_unchecked);
				for (int i = 0; i < selectedDepts.size(); i++) {
					ContactsDepartmentInfo departmentInfo = selectedDepts.get(i);
					if (info.getId().equals(departmentInfo.getId())) {
						selectedDepts.remove(i);
						break;
					}
				}
			} else {
				view.checkBox.setChecked(true);
				selectedDepts.add(info);
				view.checkBox.setButtonDrawable(R.drawable.group_member_checked);
			}
			updateSelectedCount();
		}
	}

	/**
	 * Preselected departments are subtracted, so 2 persons and 3 departments, one of them
	 * preselected, give 2 + 3 - 1 = 4. The count is only updated in choice mode.
	 */
	private void updateSelectedCount() {
		if (selectedItems != null && selectedDepts != null && choiceModel) {
			if (selectedDepts!= null && selectedDepts.size() > 0) {
				bindButtonAction((Button) null, selectedItems.size() + selectedDepts.size()-selectedDeptsCopy.size());
			} else {
				bindButtonAction((Button) null, selectedItems.size());
			}
		}
	}

	/**
	 * Name and both pinyin forms are always checked; phone and email only when the keyword has at
	 * least 4 characters, so "1380" can match a phone number but "138" cannot. Matching is a
	 * case-sensitive substring test.
	 */
	public boolean matchesKeyword(ContactPersonInfo person, String keyword) {
		if (containsText(person.getName(), keyword)) {
			return true;
		}
		if (containsText(person.getFullpinyin(), keyword)) {
			return true;
		}
		if (containsText(person.getSimplepinyin(), keyword)) {
			return true;
		}

		if (keyword.length() > 3) {// 4位以上才能搜索手机号/邮箱
			if (containsText(person.getPhone(), keyword)) {
				return true;
			}
			if (containsText(person.getEmail(), keyword)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Spaces are removed from the content only, so "zhang san" matches "zhangsan", but a keyword
	 * that contains a space never matches.
	 */
	private boolean containsText(String content, String keyword) {
		if (TextUtils.isEmpty(content)) {
			return false;
		}
		content = content.replaceAll(" ", "");
		return content.contains(keyword);
	}

	/**
	 * Clears the shown and remote rows, then runs the local search in the background. When
	 * StringUtils2.isActivityValid returns false, the callback only updates the wait and empty
	 * views; when it returns true, it goes on to request a remote page through loadNextPage.
	 */
	private void resetSearch() {
		results.clear();
		shownItems.clear();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		listView.removeFooterView(footerView);//移除查看更多footview
		listView.resetLoadState();

		// With a listener set and no keyword, the list stays cleared and no search starts.
		if (hasListener && TextUtils.isEmpty(keyword2)) {
			return;
		}

		// Cancelling the earlier task keeps its callback from adding rows for an old keyword.
		if (currentTask != null && !currentTask.isCanceled()) {
			currentTask.cancel();
		}
		currentTask = TaskExecutor.getInstance().execute(new BackgroundTask<List<Parcelable>>() {
			@Override
			public List<Parcelable> doInBackground() {
			    // Without showContacts the task returns null and the callback adds nothing.
			    if (showContacts) {

					// showJoinTeam 3 switches to the conversation search.
					if (showJoinTeam == 3) {
						return buildConversationResults();
					}
			        return buildContactResults();
			    }
				return null;
			}
		});
		currentTask.setCallback(new TaskCallback<List<Parcelable>>() {
			@Override
			public void onComplete(List<Parcelable> result) {
				if (result != null && !result.isEmpty()) {
					shownItems.addAll(result);
				}

				if (!StringUtils2.isActivityValid(hostActivity)) {
					waitView.setVisibility(View.GONE);
					if (shownItems.isEmpty()) {
						emptyTipView.setVisibility(View.VISIBLE);
						emptyTipView.setText(R.string.common_no_search_result);
					} else {
						emptyTipView.setVisibility(View.GONE);
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				} else {
					loadNextPage();        //加载下一页
				}
			}

			@Override
			public void onError(Throwable t) {
			}
		});
	}

	private void onSearchDone() {
	}

	/**
	 * Collects database matches with their departments and type-1 friends that match the keyword,
	 * tagging those friends type 14, then sorts them. Without choice mode it adds more friends
	 * that pass matchesKeyword. In choice mode the helper's persons come first and are merged by
	 * puid.
	 */
	private List<Parcelable> buildContactResults() {
		List<Parcelable> resultList = Collections.synchronizedList(new ArrayList<Parcelable>());

		List<Parcelable> extra = Collections.synchronizedList(new ArrayList<Parcelable>());
		List<Parcelable> datas = new ArrayList<>();
		List<ContactPersonInfo> temps = contactManager.searchAllByKeyword(keyword2);
		temps = UnitDeptCountManager.getInstance(hostActivity).buildContactListWithDepts(temps);

		if (!(temps == null || temps.isEmpty())) {
			datas.addAll(temps);
		}
		List<ContactPersonInfo> dataCopy = new ArrayList<ContactPersonInfo>();
		if (temps != null) {
			dataCopy.addAll(temps);
		}
		List<ContactPersonInfo> persons = ContactManager2.getInstance(hostActivity).getFriendsByType(1);
		temps = new ArrayList<ContactPersonInfo>();
		for (ContactPersonInfo p : persons) {
			if (p.isSearchResult(keyword2)) {
				p.setType(14);
				// indexOf relies on equals; a friend already found in the database is skipped and
				// its copy removed, so a later equal friend would be added.
				int idx = dataCopy.indexOf(p);
				if (idx < 0) {
					temps.add(p);
				} else {
					dataCopy.remove(idx);
				}
			}
		}
		datas.addAll(temps);
		UserLoadManager.getInstance(hostActivity).sortPersons((List) datas, keyword2);

		if (!choiceModel) {
			// The extra friend pass is skipped only in pageMode requestCode6 when the current
			// account's fid is "0".
			if (!(pageMode == ListRequestCodes.requestCode6 && TextUtils.equals("0", AccountManager.getInstance().getCurrentAccount().getFid()))) {
				List<ContactPersonInfo> pp = ContactManager2.getInstance(getContext()).getFriendsByType(1);
				boolean kk = false;
				if (!(pp == null || pp.isEmpty())) {
					kk = true;
				}
				if (kk) {
					sortByPinyin(pp);
				}
				for (ContactPersonInfo tt : pp) {
					if (matchesKeyword(tt, keyword2)) {
						if (!datas.contains(tt)) {
							tt.setType(14);
							datas.add(tt);
						}
					}
				}
			}
		} else {
			temps = ServiceHub.getContactsHelper().getPersons(hostActivity, keyword2);
			if (!( temps == null || temps.isEmpty())) {
				extra.addAll(temps);
			}
		}

		// Helper persons are kept first, followed by entries from datas whose puid none of them
		// share; with no helper persons datas is used as it is.
		resultList.clear();
		if (!(extra == null || extra.isEmpty())) {
			for (int i = 0; i < datas.size(); i++) {
				boolean found = false;
				for (int j = 0; j < extra.size(); j++) {
					if (extra.get(j) instanceof ContactPersonInfo) {
						ContactPersonInfo p = (ContactPersonInfo) extra.get(j);
						if (TextUtils.equals(p.getPuid(), ((ContactPersonInfo) datas.get(i)).getPuid())) {
							found = true;
							break;
						}
					}
				}
				if (!found) {
					extra.add(datas.get(i));
				}
			}

			resultList.addAll(extra);
		} else {
			resultList.addAll(datas);
		}
		// With functionalDept 1, department matches are appended after all persons.
		if (functionalDept == 1) {
			resultList.addAll(conversationManager.search(keyword2));
		}
		return resultList;
	}

	//查找会话
	private List<Parcelable> buildConversationResults() {
		// Database matches are de-duplicated by equals and tagged type 8, then the
		// department-built list is appended, all of it is sorted, and custom conversation matches
		// are added last.
		List<Parcelable> resultList = Collections.synchronizedList(new ArrayList<Parcelable>());

		List<ContactPersonInfo> tempDatas = new ArrayList<ContactPersonInfo>();
		List<ContactPersonInfo> datas = contactManager.searchByKeywordAndType(keyword2, false);
		if (!(datas == null || datas.isEmpty())) {
			for (ContactPersonInfo cpi : datas) {
				if (!tempDatas.contains(cpi)) {
					cpi.setType(8);
					tempDatas.add(cpi);
				}
			}
		}

		List<ContactPersonInfo> deptDatas = UnitDeptCountManager.getInstance(hostActivity).buildContactListWithDepts(tempDatas);
		if (!(deptDatas == null || deptDatas.isEmpty())) {
			tempDatas.addAll(deptDatas);
		}

		resultList.clear();
		UserLoadManager.getInstance(hostActivity).sortPersons(tempDatas, keyword2);
		resultList.addAll(tempDatas);

		resultList.addAll(conversationManager.searchCustom(keyword2));

		return resultList;
	}

	/**
	 * A format template whose %s is filled with the person's puid.
	 */
	public String photoUrlPattern = "http://photo.example/p/%s_80"; // 头像地址模板

	/**
	 * Only persons with no picture but a puid get one; the objects are changed in place, so the
	 * caller's list sees the new values.
	 */
	private void fillPhotoUrls(List<ContactPersonInfo> personInfos) {
		for (int i = 0; i < personInfos.size(); i++) {
			ContactPersonInfo personInfo = personInfos.get(i);
			if (TextUtils.isEmpty(personInfo.getPic()) && !TextUtils.isEmpty(personInfo.getPuid())) {
				personInfo.setPic(String.format(photoUrlPattern, personInfo.getPuid()));
			}
		}
	}

	//联系人过滤展示
	private void searchContacts() {
		// Local unit search runs only when fromNotice is 1 and fromNoticeReceiver is not 1;
		// otherwise the task returns null and only the remote search fills the list.
		if (currentTask != null && !currentTask.isCanceled()) {
			currentTask.cancel();
		}
		currentTask = TaskExecutor.getInstance().execute(new BackgroundTask<List<ContactPersonInfo>>() {
			@Override
			public List<ContactPersonInfo> doInBackground() {
				if (fromNotice == 1 && fromNoticeReceiver != 1) {//本地取出过滤后的联系人
					return contactManager.searchUnitByKeyword(keyword2);
				} else {
					return null;
				}
			}
		});
		currentTask.setCallback(new TaskCallback<List<ContactPersonInfo>>() {
			@Override
			public void onComplete(List<ContactPersonInfo> result) {
				if (result != null && !result.isEmpty()) {
					shownItems.addAll(result);
				}
				// The local result is passed on so remote rows with the same puid are not shown
				// twice.
				searchRemote(keyword2, result);
			}

			@Override
			public void onError(Throwable t) {
			}
		});
	}

	/**
	 * Requests one remote page and adds its rows to shownItems, skipping any puid already in
	 * localResult.
	 */
	private void searchRemote(String keyword, final List<ContactPersonInfo> localResult) {
		if (hasListener && TextUtils.isEmpty(keyword2)) {
			return;
		}
		// The spinner is shown only on an empty list, so loading later pages does not cover the
		// rows.
		if (adapter.getCount() == 0) {
			waitView.setVisibility(View.VISIBLE);
		}

		// Page number here is derived from the remote rows held in results, so local rows added
		// by searchContacts do not shift the page.
		int pageNum = results.size()/PAGE_SIZE + 1;
		// The observer is bound to this fragment's lifecycle; each call observes a new request.
		viewModel.fetchPersonPageByKeyword(unitFid, "", keyword, pageNum, PAGE_SIZE, "" + serviceId).observe(this, new Observer<TMsgList2<TList<ContactPersonInfo>>>() {
			@Override
			public void onChanged(@Nullable TMsgList2<TList<ContactPersonInfo>> personInfoTDataList) {
				if (personInfoTDataList != null) {
					// Only result 1 updates the list; any other response or null leaves the rows
					// as they are, but still hides the spinner below.
					if (personInfoTDataList.getResult() == 1) {
						if (personInfoTDataList.getData() != null && !personInfoTDataList.getData().getList().isEmpty()) {
							List<ContactPersonInfo> result = personInfoTDataList.getData().getList();
							fillPhotoUrls(result);
							// All remote rows go into results, duplicates included, so the page
							// number follows the server's pages and not the shown count.
							results.addAll(result);

							if (localResult != null && !localResult.isEmpty()) {
								for (ContactPersonInfo cpi: result) {
									boolean shouldInsert = true;
									for (ContactPersonInfo local: localResult) {
										if (TextUtils.equals(local.getPuid(), cpi.getPuid())) {
											shouldInsert = false;
											break;
										}
									}

									if (shouldInsert) {
										shownItems.add(cpi);
									}
								}
							} else {
								shownItems.addAll(result);
							}
						}

						if (adapter != null) {
							adapter.setItems(shownItems);
							adapter.notifyDataSetChanged();
						}

						//判断是否显示查看更多
						int totalPage= personInfoTDataList.getData() != null ? personInfoTDataList.getData().getPageCount() : 0;
						// For example, page 2 of 2 ends paging and sets the footer state 120 ms
						// later through a new Handler; page 1 of 2 keeps paging on.
						if (pageNum >= totalPage) { //当前页为最后一页，footView消失
							listView.setHasMoreData(false);
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									listView.setFooterState(true,null);
								}
							}, 120);
						} else {  //有下页，继续显示footView
							listView.setHasMoreData(true);
						}

						if (shownItems.isEmpty()) {
							emptyTipView.setVisibility(View.VISIBLE);
							emptyTipView.setText(R.string.common_no_search_result);
						} else {
							emptyTipView.setVisibility(View.GONE);
						}
					}
				}
				// Runs for every response, failed or not, so the spinner and pull-to-refresh state
				// are always reset.
				waitView.setVisibility(View.GONE);
				listView.resetLoadState();
				listView.onRefreshComplete();
			}
		});
	}

	/**
	 * 加载下一页
	 */
	private void loadNextPage() {
		// Customized mode pages through the view model without a local list to de-duplicate
		// against.
		if (isCustomizedMode()) {
			searchRemote(keyword2, null);
			return;
		}
		// initLoader returns an existing loader with the same id and ignores the new bundle, so
		// destroying it first makes the new page URL take effect.
		loaderManager.destroyLoader(LOADER_ID_SEARCH);

		if (adapter.getCount() == 0) {
            waitView.setVisibility(View.VISIBLE);
        }
		reloadView.setVisibility(View.GONE);
		reloadView.setOnClickListener(null);

		// With 20 remote rows held, page 2 is requested.
		int pageNum = results.size()/PAGE_SIZE + 1;
		String url = ApiUrls.searchUserWithCntUrl(keyword2, pageNum, PAGE_SIZE);

		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		loaderManager.initLoader(LOADER_ID_SEARCH, bundle, new PersonLoaderCallbacks());
	}

	/**
	 * 搜索到结果追加到列表
	 * @param result
	 */
	private void appendResults(List<ContactPersonInfo> result) {
		// Every row goes into results for paging. Each is tagged type 11, and only rows not
		// already shown are added and saved through contactManager.
		results.addAll(result);
		for (ContactPersonInfo contact : result) {
			boolean isContain = false;
			for (Parcelable p : shownItems) {
				if (!(p instanceof ContactPersonInfo)) {
					continue;
				}
				ContactPersonInfo info = (ContactPersonInfo)p;
				// Identity is checked by puid when both sides have one; uid is used only when
				// either puid is empty.
				if (!TextUtils.isEmpty(contact.getPuid()) && !TextUtils.isEmpty(info.getPuid())) {  //通过puid判断是否为同一对象
					if (TextUtils.equals(contact.getPuid(), info.getPuid())) {
						isContain = true;
						break;
					}
				} else if (!TextUtils.isEmpty(contact.getUid()) && !TextUtils.isEmpty(info.getUid())) { //通过uid判断是否为同一对象
					if (TextUtils.equals(contact.getUid(), info.getUid())) {
						isContain = true;
						break;
					}
				}
			}
			contact.setType(11);
			if (!isContain) {
				shownItems.add(contact);

				if (contactManager != null) {
					contactManager.saveOne(contact);
				}
			}
		}
	}

	/**
	 * 在已有的搜索记录中查找该搜索结果
	 * @param searchRecords
	 * @param searchResult
	 * @return false: 在搜索记录中未找到
	 *         true: 在搜索记录中已存在
	 */
	private boolean isSearchRecordFound(List<ContactPersonInfo> searchRecords, ContactPersonInfo searchResult) {
		int index = searchRecords.indexOf(searchResult);
		if (index > -1) {
			ContactPersonInfo existing = searchRecords.get(index);
			if (!TextUtils.isEmpty(existing.getPuid())) {
				return true;
			}
			searchRecords.remove(index);

			// 保留type和最近通讯时间，更新其他数据
			searchResult.setLastReadTime(existing.getLastReadTime());
			searchResult.setType(existing.getType());
			searchRecords.add(index, searchResult); // 添加为原位置，保持显示不变
		}
		return index > -1;
	}

	/**
	 * Builds the loader for the search URL and merges each finished page into the list.
	 */
	public final class PersonLoaderCallbacks implements LoaderManager.LoaderCallbacks<TDataList<ContactPersonInfo>> {

		@Override
		public Loader<TDataList<ContactPersonInfo>> onCreateLoader(int id, Bundle args) {
			// Any other id gets no loader.
			if (id == LOADER_ID_SEARCH) {
				return new DataListLoader<>(hostActivity, args, ContactPersonInfo.class, false);
			}
			return null;
		}

		@Override
		public void onLoadFinished(Loader<TDataList<ContactPersonInfo>> loader, TDataList<ContactPersonInfo> result) {
			// The loader is dropped as soon as its data arrives, so the next loadNextPage builds a
			// new one for the next page.
			loaderManager.destroyLoader(LOADER_ID_SEARCH);
			if (result.getResult() == 1) {
				totalCount = result.getData().getAllCount();
				// An empty results list means this is the first page, so the adapter is pointed at
				// shownItems before rows are appended.
				if (results.isEmpty()) {
					adapter.setItems(shownItems);
				}
				appendResults(result.getData().getList());
				adapter.notifyDataSetChanged();
				// With totalCount 45, pages bring results to 20, 40 and then 45, and paging stops
				// after the third.
				if (results.size() >= totalCount) { //当前页为最后一页，footView消失
					listView.setHasMoreData(false);
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							listView.setFooterState(true,null);
						}
					}, 150);
				} else {  //有下页，继续显示footView
					listView.setHasMoreData(true);
				}

				if (shownItems.isEmpty()) {
					emptyTipView.setVisibility(View.VISIBLE);
					emptyTipView.setText(R.string.common_no_search_result);
				} else {
					emptyTipView.setVisibility(View.GONE);
				}
			} else {
				// On failure results is unchanged, so the reload button, shown only on an empty
				// list, asks for the same page again.
				if (shownItems.isEmpty()) {
					reloadView.setVisibility(View.VISIBLE);
					reloadView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
						    NBSActionInstrumentation.onClickEventEnter(v, this);
							loadNextPage();
						    NBSActionInstrumentation.onClickEventExit();
						}
					});
				}

				// A server message is shown when present; otherwise a fixed "加载失败" (loading
				// failed) message.
				String errorMsg = result.getErrorMsg();
				if (TextUtils.isEmpty(errorMsg)) {
					errorMsg = "加载失败";
				}
				ToastUtils2.show(getActivity(), errorMsg);
			}
			// Runs after success or failure, so the spinner and load state are reset in both
			// cases.
			waitView.setVisibility(View.GONE);
			listView.resetLoadState();
			listView.onRefreshComplete();
		}

		@Override
		public void onLoaderReset(Loader<TDataList<ContactPersonInfo>> loader) {
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    // Tracing calls wrap the lifecycle methods; each begin or start call pairs with an end
	    // call around the super call.
	    NBSTraceEngine.startTracingInFragment(SearchPersonFragment.class.getName());
	    super.onCreate(savedInstanceState);
		NBSFragmentSession.fragmentOnCreateEnd(SearchPersonFragment.class.getName());
	}

	@Override
	public void onPause() {
	    NBSFragmentSession.getInstance().fragmentSessionPause(SearchPersonFragment.class.getName(), this);
		super.onPause();
	}

	@Override
	public void onResume() {
	    NBSFragmentSession.fragmentSessionResumeBegin(SearchPersonFragment.class.getName(), "com.elnoren.study.contacts.ui.SearchPersonFragment");
	    super.onResume();
	    NBSFragmentSession.fragmentSessionResumeEnd(SearchPersonFragment.class.getName(), "com.elnoren.study.contacts.ui.SearchPersonFragment");
   }

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
	    NBSFragmentSession.setUserVisibleHint(isVisibleToUser, SearchPersonFragment.class.getName());
	    super.setUserVisibleHint(isVisibleToUser);
   }
}
