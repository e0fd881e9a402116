/*
 * Lets the user search people, departments and groups by keyword and pick receivers from the
 * combined results. A call to search() clears the person lists and starts a search: either a local
 * cache and friend search that then chains into a paged server query through a Loader, or the
 * server query alone. Persons are merged without duplicates into personResults; departments from
 * the department cache and groups matched by name are appended after them in displayList, which
 * the adapter shows. Working selection lists sit beside "original" lists taken from the arguments,
 * and original entries cannot be unchecked. showSearchHistory returns the working lists to the
 * host activity and finishes it, and onAttach must run first because it builds the adapter, caches
 * and view models.
 */
package app.course.select;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.branch.GroupManager;
import com.elnoren.mobile.notify.viewmodel.NoticeViewModel;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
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
import app.base.lifecycle.ActivityLauncher;
import app.net.Resource2;
import app.base2.task.BackgroundTask;
import app.base2.task.TaskCallback;
import app.base2.task.TaskExecutor;
import app.base2.task.TaskHandle;
import app.attachment.convert.GroupListener;
import app.attachment.convert.TopicCacheManager;
import app.attachment.videoupload.ConversationManager;
import app.contacts.ContactManager2;
import app.contacts.dao.ContactPersonInfoDao;
import app.contacts.dao.ContactsDepartmentDao;
import app.contacts.event.FollowStatusEvent;
import app.contacts.selection.ContactSelectionHolder;
import app.contacts.load.UnitDeptCountManager;
import app.contacts.load.UserLoadManager;
import app.contacts.person.GroupMemberFragment;
import app.datalist.ListRequestCodes;
import app.list.BaseActionFragment;
import app.util2.StringUtils3;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Receives list item clicks directly, and add-friend and department clicks through the adapter
 * listener interfaces wired up in onAttach.
 */
@NBSInstrumented
public class SearchReceiverFragment extends BaseActionFragment implements AdapterView.OnItemClickListener,
        SearchReceiverAdapter.PersonSelectListener, SearchReceiverAdapter.DepartmentSelectListener {
    /**
     * Page numbers are derived from list sizes: with 40 persons already loaded, 40 / 20 + 1
     * requests page 3.
     */
    private static final int PAGE_SIZE = 20;
    /**
     * The only id onCreateLoader accepts. The loader is destroyed before each init and after each
     * delivery, so every page request gets a fresh loader built from its own URL argument.
     */
    private static final int LOADER_ID = 0x45;
    /**
     * Request codes handled by onActivityResult: friend validation, department picking and group
     * member picking.
     */
    private static final int REQUEST_VALIDATE = 0x3;
    private static final int REQUEST_DEPT_PICK = 0xb;
    private static final int REQUEST_GROUP_PICK = 0x5;
    public NBSTraceUnit traceUnit;
    private Activity        hostActivity;
    private ContactsDepartmentDao departmentCache;
    private ContactPersonInfoDao contactCache;
    private ConversationManager friendManager;
    /**
     * Handle of the background cache search. A still-running handle is cancelled before a new
     * search starts.
     */
    TaskHandle searchTask;
    private LoaderManager loaderManager;

    private SwipeListView         listView;
    private TextView              noDataTipView;
    private View                  loadingView;
    private View                  reloadView;
    private SearchReceiverAdapter adapter;
    /**
     * Raw mixed list of persons, departments and groups, in that order. The adapter holds this
     * same reference from onAttach, so it is only ever cleared and refilled, never reassigned.
     */
    private ArrayList             displayList             = new ArrayList();
    /**
     * Every person the server loader returned, duplicates included. Its size sets the next loader
     * page, and performSearch resets it.
     */
    private ArrayList<ContactPersonInfo> searchedPersons         = new ArrayList<>();
    /**
     * Deduplicated persons shown in the list. Its size sets the page for loadContactPage.
     */
    private ArrayList<ContactPersonInfo> personResults            = new ArrayList<>();
    /**
     * Working person selection. onAttach and onActivityResult replace it with the list from
     * ContactSelectionHolder when that list is non-null.
     */
    private ArrayList<ContactPersonInfo> selectedPersons         = new ArrayList<>(); // 已经选择的
    //原始已选人员
    private ArrayList<ContactPersonInfo> selectedPersonsOriginal = new ArrayList<>();
    private int                          sourceType;//进入该页面的来源
    private boolean showContacts;           // 是否显示最近联系人
    private boolean choiceModel   = false; // 选择模式
    private int                    fromType;
    private String                 keyword8;
    /**
     * Read from "isManagerGroup". When true, groups come from the server query in
     * loadGroupSearchResults instead of GroupManager's list.
     */
    private boolean                managerGroupFlag;
    /**
     * Format with one %s placeholder, filled with a person's puid by fillPhotoUrls.
     */
    private String                 photoUrlFormat    = "http://photo.example/p/%s_80";
    private ContactAllViewModel    contactViewModel;
    private NoticeViewModel noticeViewModel;

    //搜索到的群组列表
    private ArrayList<Group> searchGroups         = new ArrayList<>();

    //选中的协作群组列表
    private ArrayList<Group> selectedGroups  = new ArrayList<>();

    //原始选中的协作群组列表
    private ArrayList<Group> selectedGroupsOriginal  = new ArrayList<>();

    /**
     * Rebuilt by each loadDepartments call and appended after the persons in displayList.
     */
    private List<ContactsDepartmentInfo> departments = new ArrayList<>();

    private ArrayList<ContactsDepartmentInfo> selectedDeptsOriginal = new ArrayList<>();  //原始选中的部门列表
    private ArrayList<ContactsDepartmentInfo> selectedDepts = new ArrayList<>();  //选中的部门列表

    //只支持选择人
    private boolean onlyChoicePerson;
    //只支持选择群
    private boolean onlyChoiceGroup;
    /**
     * Both owner ids start empty and are passed unchanged to the paged person fetch.
     */
    private String  ownerUid         = "";
    private String  ownerFid         = "";
    private int     fromNotice;


    /**
     * Registered in onAttach and unregistered in onDestroy. It keeps the join state of listed
     * groups in step with group changes.
     */
    GroupListener groupChangeListener = new GroupListener() {
        @Override
        public void onGroupChanged(Group group) {
            updateGroupJoinStatus(group);
        }
    };



    /**
     * Delivers one page of server person results, then chains into the department and group
     * loading that ends in showSearchResults.
     */
    private final class ContactLoaderCallbacks implements LoaderManager.LoaderCallbacks<TDataList<ContactPersonInfo>> {

        @Override
        public Loader<TDataList<ContactPersonInfo>> onCreateLoader(int id, Bundle args) {
            // The "url" in args comes from loadPersonsFromLoader. Any other id gets no loader.
            if (id == LOADER_ID) {
                return new DataListLoader<ContactPersonInfo>(hostActivity, args, ContactPersonInfo.class, false);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TDataList<ContactPersonInfo>> loader, TDataList<ContactPersonInfo> data) {
            // Destroyed right after delivery, so the next initLoader with this id builds a new
            // loader instead of handing back this result.
            loaderManager.destroyLoader(LOADER_ID);
            loadingView.setVisibility(View.GONE);
            listView.finishLoadMore();
            listView.finishRefresh();
            // Only result 1 counts as success. On any other result the progress views are reset
            // and the lists are left as they were.
            if (data.getResult() == 1) {
                List<ContactPersonInfo> list = data.getData().getList();
                // Merges first so showSearchResults, which the group branch eventually calls, sees
                // the new persons.
                addPersonResults(list);
                loadDepartments();
                if (managerGroupFlag) {
                    loadGroupSearchResults();
                } else {
                    loadGroupsForChoice();
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<TDataList<ContactPersonInfo>> loader) {

        }
    }

    /**
     * Stores the keyword under "kw". Searching only starts through search(), and openGroupDetail
     * strips "kw" before passing the arguments on.
     */
    public static SearchReceiverFragment newInstance(String keyword){
        SearchReceiverFragment fragment = new SearchReceiverFragment();
        Bundle bundle = new Bundle();
        bundle.putString("kw",keyword);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Does nothing for request code 62 or person-only mode. Otherwise it fills departments with
     * the keyword search results, unless sourceType is request code 1, followed by the name search
     * results.
     */
    private void loadDepartments() {

        if (fromType == ListRequestCodes.requestCode62 || onlyChoicePerson) {
            return;
        }

        // Cleared first so repeated calls, one per search or last page, do not pile up entries.
        departments.clear();
        List<ContactsDepartmentInfo> searchResultArrayList = null ;
        if ( sourceType == ListRequestCodes.requestCode1) {
        }else{
              searchResultArrayList = departmentCache.search(keyword8);

        }

        // The first search is skipped for request code 1 and may also return null, so an empty
        // list is used to take the name results.
        if (null == searchResultArrayList) {
            searchResultArrayList = new ArrayList<>();
        }

        searchResultArrayList.addAll(departmentCache.searchByName(keyword8, false));

        if (null != searchResultArrayList && searchResultArrayList.size() > 0) {
            departments.addAll(searchResultArrayList);
        }
    }

    /**
     * Person-only mode goes straight to the contact page. Otherwise the cached GroupManager groups
     * are filtered when present and not in manager mode, else groups are loaded first. If that
     * load fails, the contact page is not requested and only the spinner is hidden.
     */
    private void loadGroups() {

        if (!onlyChoicePerson) {
            loadingView.setVisibility(View.VISIBLE);
            List<Group> list = GroupManager.getInstance(getActivity()).getGroups();
            if (list != null && list.size() > 0 && !managerGroupFlag) {
                loadingView.setVisibility(View.GONE);
                filterGroupsByKeyword(list);
                //读取联系人分页数据
                loadContactPage(keyword8);
            } else {
                GroupManager.getInstance(getActivity()).loadGroups(getActivity(), new GroupManager.LoadCallback() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onResult(boolean success, String msg) {
                        loadingView.setVisibility(View.GONE);
                        if (success) {
                            List<Group> list = GroupManager.getInstance(getActivity()).getGroups();
                            filterGroupsByKeyword(list);
                            //读取联系人分页数据
                            loadContactPage(keyword8);
                        }
                    }
                });
            }
        }else{
            //读取联系人分页数据
            loadContactPage(keyword8);
        }

    }


    /**
     * Requests the next page of persons matching the keyword through the view model and rebuilds
     * displayList when the page arrives.
     */
    private void loadContactPage(String keyword) {
        // hasListener comes from the base class. When it is set, an empty keyword stops the
        // request.
        if (hasListener) {
            if (StringUtils3.isEmpty(keyword8)) {
                return;
            }
        }
        if (adapter.getCount() == 0) {
            loadingView.setVisibility(View.VISIBLE);
        }
        // Based on the merged personResults: 45 entries gives 45 / 20 + 1 = page 3.
        final int nextPage = personResults.size() / PAGE_SIZE + 1;

        // Each call adds a new observer tied to this fragment's lifecycle.
        contactViewModel.fetchPersonPageByKeyword(ownerUid, "", keyword, nextPage, PAGE_SIZE, ownerFid + "")
                .observe(this, new Observer<TMsgList2<TList<ContactPersonInfo>>>() {

                    @Override
                    public void onChanged(@Nullable TMsgList2<TList<ContactPersonInfo>> tMsgList2) {

                        if (tMsgList2 != null && tMsgList2.getResult() == 1) {
                            if (tMsgList2.getData() != null && !tMsgList2.getData().getList().isEmpty()) {
                                List<ContactPersonInfo> list = tMsgList2.getData().getList();

                                // Fills missing photo URLs before the persons are stored and
                                // shown.
                                fillPhotoUrls(list);

                                personResults.addAll(list);
                            }

                            appendPersonResults(personResults);

                            // displayList is rebuilt from scratch on every page so earlier pages
                            // are not repeated.
                            displayList.clear();
                            displayList.addAll(personResults);

                            int count = tMsgList2.getData().getPageCount();
                            // With page 3 of 3, departments and groups are appended after the
                            // persons and paging stops. With page 2 of 3, more pages stay enabled.
                            if (nextPage >= count) {

                                // 直到所有的人加载完，加载部门信息
                                loadDepartments();

                                displayList.addAll(departments);
                                displayList.addAll(searchGroups);
                                listView.setHasMoreData(false);
                                // The end-of-list footer is shown 120 ms later on the main looper
                                // rather than during this update.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        listView.showLoadEnd(true, null);
                                    }
                                }, 120);
                            } else {
                                listView.setHasMoreData(true);
                            }
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }

                            if (displayList.isEmpty()) {
                                noDataTipView.setVisibility(View.VISIBLE);
                                noDataTipView.setText(com.gartetor.R.string.common_no_search_result);
                            } else {
                                noDataTipView.setVisibility(View.GONE);
                            }
                        }

                        // Runs on failure or null results too, so the spinner and pull indicators
                        // always stop.
                        loadingView.setVisibility(View.GONE);
                        listView.finishLoadMore();
                        listView.finishRefresh();
                    }

                });
    }



    private boolean isFidMatch() {

        String myFid = AccountManager.getInstance().getCurrentAccount().getFid();
        if (StringUtils3.isEqual(myFid, "1385")) {
            if (fromNotice == 1) {
            }
        }

        return false;
    }

    /**
     * Group-only mode skips persons and goes to departments and groups. Otherwise it requests the
     * next server page of persons through the Loader.
     */
    private void loadPersonsFromLoader() {
        if (onlyChoiceGroup) {
            listView.finishRefresh();
            loadDepartments();
            if (managerGroupFlag) {
                loadGroupSearchResults();
            } else {
                loadGroupsForChoice();
            }
        } else {
            // initLoader reuses an existing loader with the same id and ignores new args, so the
            // old one is destroyed first.
            loaderManager.destroyLoader(LOADER_ID);
            if (adapter.getCount() == 0) {
                loadingView.setVisibility(View.VISIBLE);
            }
            reloadView.setVisibility(View.GONE);
            reloadView.setOnClickListener(null);
            // Page is based on searchedPersons, which counts duplicates too, so pages keep
            // advancing even when many results were already shown.
            int nextPage = searchedPersons.size() / PAGE_SIZE + 1;
            String url = ApiUrls.searchUserWithCntUrl(keyword8, nextPage, PAGE_SIZE);
            Bundle args = new Bundle();
            args.putString("url", url);
            loaderManager.initLoader(LOADER_ID, args, new ContactLoaderCallbacks());
        }
    }

    /**
     * Local search. A background task searches cached contacts and loads departments, then the
     * callback merges friends and search hits into personResults and shows groups before chaining
     * into the server pages.
     */
    private void searchContacts() {
        loadingView.setVisibility(View.VISIBLE);
        // Declared final so the callback can fill them after the background task finishes.
        final List searchResults = Collections.synchronizedList(new ArrayList());
        final List friendResults = Collections.synchronizedList(new ArrayList());
        if (null != searchTask && !searchTask.isCanceled()) {
            searchTask.cancel();
        }
        searchTask = TaskExecutor.getInstance().execute(new BackgroundTask<List<ContactPersonInfo>>() {
            @Override
            public List<ContactPersonInfo> doInBackground() {
                // Departments are loaded here too, so they are ready when the callback shows
                // results.
                List<ContactPersonInfo> persons = getCachedContacts(keyword8);
                loadDepartments();
                return persons;
            }
        });
        searchTask.setCallback(new TaskCallback<List<ContactPersonInfo>>() {
            @Override
            public void onComplete(List<ContactPersonInfo> persons) {
                // Builds the person list with department data from the cached hits, which may be
                // null in group-only mode.
                List<ContactPersonInfo> conPersons = UnitDeptCountManager.getInstance(hostActivity)
                        .buildContactListWithDepts(persons);
                if (conPersons != null && !conPersons.isEmpty()) {
                    searchResults.addAll(conPersons);
                }
                // perspns is a copy of the cached hits. Friends already present in it are dropped
                // from it and not added again.
                List<ContactPersonInfo> perspns = new ArrayList<>();
                if (conPersons != null) {
                    perspns.addAll(conPersons);
                }
                List<ContactPersonInfo> renmais = ContactManager2.getInstance(hostActivity)
                        .getFriendsByType(1);
                List<ContactPersonInfo> tem = new ArrayList<>();
                // Friends of type 1 that match the keyword are marked type 14, and only those
                // missing from the cached hits are collected in tem. With hits A, B and matching
                // friends A, C, only C is appended.
                for (ContactPersonInfo renmai : renmais) {
                    if (renmai.isSearchResult(keyword8)) {
                        renmai.setType(14);
                        int index = perspns.indexOf(renmai);
                        if (index < 0) {
                            tem.add(renmai);
                        } else {
                            perspns.remove(index);
                        }
                    }
                }
                searchResults.addAll(tem);
                // Sorted against the keyword before the friend merge, which keeps this order for
                // the appended entries.
                UserLoadManager.getInstance(hostActivity).sortPersons(searchResults, keyword8);
                if (!onlyChoiceGroup) {
                    List<ContactPersonInfo> temFriends = friendManager.searchFriends(keyword8);
                    if (temFriends != null && !temFriends.isEmpty()) {
                        friendResults.addAll(temFriends);
                    }
                    personResults.clear();
                    // Friends go first, then search hits that are not already among them. Friends
                    // [F1] and hits [F1, X] give [F1, X].
                    if (friendResults != null && !friendResults.isEmpty()) {
                        // 把不在好友结果中的搜索结果追加到好友结果后面
                        for (int i = 0; i < searchResults.size(); i++) {
                            ContactPersonInfo info = (ContactPersonInfo) searchResults.get(i);
                            boolean flag = false;
                            for (int j = 0; j < friendResults.size(); j++) {
                                // friendResults is a raw list, so each entry is type-checked
                                // before the cast.
                                if (friendResults.get(j) instanceof ContactPersonInfo) {
                                    ContactPersonInfo friend = (ContactPersonInfo) friendResults.get(j);
                                    if (isSamePerson(friend, info)) {
                                        flag = true;
                                        break;
                                    }
                                }
                            }
                            if (!flag) {
                                friendResults.add(searchResults.get(i));
                            }
                        }
                        personResults.addAll(friendResults);
                    } else {
                        personResults.addAll(searchResults);
                    }
                }

                // Uses only groups GroupManager already holds; nothing is loaded here.
                // filterGroupsAndShow redraws the list when a keyword is set.
                if (!onlyChoicePerson) {
                    List<Group> groupInfoList = GroupManager.getInstance(getActivity()).getGroups();
                    if (null != groupInfoList && groupInfoList.size() > 0 && !managerGroupFlag) {
                        filterGroupsAndShow(groupInfoList);
                    }
                }

                if (adapter != null) adapter.notifyDataSetChanged();
                loadingView.setVisibility(View.GONE);
                // Server pages are then merged in by addPersonResults through the loader
                // callbacks.
                loadPersonsFromLoader();
            }

            @Override
            public void onError(Throwable t) {
            }
        });
    }

    /**
     * Records every result in searchedPersons to pace paging, marks each non-null person type 11,
     * and adds only persons not already in personResults. With 20 results of which 3 are present,
     * searchedPersons grows by 20 and personResults by 17.
     */
    private void addPersonResults(List<ContactPersonInfo> results) {
        searchedPersons.addAll(results);
        for (ContactPersonInfo user : results) {
            if (user == null) {
                continue;
            }

            boolean repeat = false;
            for (ContactPersonInfo pi : personResults) {
                if (isSamePerson(user, pi)) {
                    repeat = true;
                    break;
                }
            }
            user.setType(11);
            if (!repeat) {
                personResults.add(user);
            }
        }
    }

    //追加不重复的人员
    private void appendPersonResults(List<ContactPersonInfo> results) {
        searchedPersons.addAll(results);
        for (ContactPersonInfo user : results) {
            if (user == null) {
                continue;
            }

            boolean repeat = false;
            for (ContactPersonInfo pi : personResults) {
                if (isSamePerson(user, pi)) {
                    repeat = true;
                    break;
                }
            }
            if (!repeat) {
                personResults.add(user);
            }
        }
    }

    //没有头像时按 puid 拼出头像地址
    private void fillPhotoUrls(List<ContactPersonInfo> list) {
        for (int i = 0; i < list.size(); i++) {
            ContactPersonInfo info = list.get(i);
            if (StringUtils3.isEmpty(info.getPic()) && !StringUtils3.isEmpty(info.getPuid())) {
                info.setPic(String.format(photoUrlFormat, info.getPuid()));
            }
        }
    }

    /**
     * Fetches only the first page of matching groups, PAGE_SIZE long, from the server. On success
     * it replaces searchGroups and redraws; on any other outcome the list is left as it was.
     */
    private void loadGroupSearchResults() {
        if (onlyChoicePerson) {
            return;
        }
        noticeViewModel.fetchGroups(100, 0, keyword8, 1, PAGE_SIZE)
                .observe(this,
                        new Observer<Resource2<TDataList<Group>>>() {

                            @Override
                            public void onChanged(@Nullable Resource2<TDataList<Group>> resource) {
                                if (resource.isSuccess()) {
                                    TDataList<Group> tDataList = resource.data;
                                    if (tDataList != null && tDataList.getResult() == 1) {

                                        List<Group> list = tDataList.getData().getList();

                                        searchGroups.clear();

                                        if (list != null) {
                                            searchGroups.addAll(list);
                                        }

                                        showSearchResults();
                                    }
                                }
                            }
                        });
    }

    /**
     * Person-only mode shows results at once. Otherwise cached groups are filtered and shown, or
     * loaded first if there are none. A failed load shows nothing new.
     */
    private void loadGroupsForChoice() {
        if (onlyChoicePerson) {
            showSearchResults();
        } else {
            List<Group> groupInfoList = GroupManager.getInstance(getActivity()).getGroups();
            if (null != groupInfoList && groupInfoList.size() > 0) {
                filterGroupsAndShow(groupInfoList);
            } else {
                GroupManager.getInstance(getActivity()).loadGroups(getActivity(), new GroupManager.LoadCallback() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onResult(boolean success, String msg) {
                        if (success) {
                            List<Group> list = GroupManager.getInstance(getActivity()).getGroups();
                            //过滤数据 且显示
                            filterGroupsAndShow(list);
                        }
                    }
                });
            }
        }
    }



    /**
     * Both person lists are cleared so page numbers restart at 1 for the new keyword.
     */
    private void performSearch() {

        searchedPersons.clear();
        personResults.clear();
        listView.finishLoadMore();

        if (hasListener) {
            if (StringUtils3.isEmpty(keyword8)) {
                return;
            }
        }
        // When isFidMatch() holds, the list is emptied and loadGroups runs. Otherwise showContacts
        // chooses between the local search, which chains into the loader, and the loader alone.
        if (isFidMatch()) {
            if (noDataTipView != null) {
                noDataTipView.setVisibility(View.GONE);
            }
            displayList.clear();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            loadGroups();
        } else {
            if (showContacts) {
                searchContacts();
            } else {
                loadPersonsFromLoader();
            }
        }
    }


    /**
     * Returns null in group-only mode, so no cached persons are searched.
     */
    private List<ContactPersonInfo> getCachedContacts(String keyword) {
        if (onlyChoiceGroup) {
            return null;
        }
        return contactCache.searchAllByKeyword(keyword);
    }

    //显示搜索的结果
    private void showSearchResults() {
        displayList.clear();
        displayList.addAll(personResults);
        displayList.addAll(departments);
        displayList.addAll(searchGroups);
        adapter.notifyDataSetChanged();

        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.showLoadEnd(true, hostActivity.getResources().getString(R.string.list_end));
            }
        }, 100);

        if (displayList.isEmpty()) {
            noDataTipView.setText(getString(com.gartetor.R.string.common_no_search_result));
            noDataTipView.setVisibility(View.VISIBLE);
        } else {
            noDataTipView.setVisibility(View.GONE);
        }
    }

    /**
     * Net count of newly picked items. With 2 original and 5 selected persons, 1 original and 1
     * selected group, and no departments, the count is 3; the base class shows it.
     */
    private void updateSelectionCount() {
        int checkSize = selectedPersons.size() - selectedPersonsOriginal.size()
                + selectedGroups.size() - selectedGroupsOriginal.size()
                + selectedDepts.size() - selectedDeptsOriginal.size();
        bindButtonAction((Button) null, checkSize);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After friend validation, only the list is redrawn.
        if (requestCode == REQUEST_VALIDATE) {
            if (resultCode == Activity.RESULT_OK) {
                adapter.notifyDataSetChanged();
            }
        } else if (requestCode == REQUEST_GROUP_PICK) {
            if (resultCode == Activity.RESULT_OK) {
                // A group or department pick in the opened screen ends this screen as well: its
                // selections are adopted and returned at once through showSearchHistory.
                ArrayList<ContactPersonInfo> tempPersons = ContactSelectionHolder.getSelectedPersons(true);
                ArrayList<Group> groupArrayList = data.getParcelableArrayListExtra("selectedGroupItems");
                if (null != tempPersons) {
                    selectedPersons = tempPersons;
                }
                if (null != groupArrayList) {
                    selectedGroups = groupArrayList;
                }
                showSearchHistory();
            }
        } else if (requestCode == REQUEST_DEPT_PICK) {
            if (resultCode == Activity.RESULT_OK) {
                ArrayList<ContactPersonInfo> tempPersons = ContactSelectionHolder.getSelectedPersons(true);
                ArrayList<ContactsDepartmentInfo> deptArrayList = data.getParcelableArrayListExtra("selectedDeptItems");
                if (null != tempPersons) {
                    selectedPersons = tempPersons;
                }
                if (null != deptArrayList) {
                    selectedDepts = deptArrayList;
                }
                showSearchHistory();
            }
        }
    }

    /**
     * Sets up everything a search needs. Argument selections are copied into both the working and
     * the original lists, so the originals stay fixed while the working lists change. keyword8 is
     * still null here, so the adapter keyword stays null until search().
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        hostActivity = activity;
        contactViewModel = ViewModelProviders.of(this).get(ContactAllViewModel.class);
        loaderManager = getLoaderManager();
        noticeViewModel = ViewModelProviders.of(this).get(NoticeViewModel.class);
        departmentCache = ContactsDepartmentDao.getInstance(activity);
        contactCache = ContactPersonInfoDao.getInstance(activity);
        friendManager = ConversationManager.getInstance(activity);
        TopicCacheManager.getInstance().registerObserver(groupChangeListener);
        Bundle args = getArguments();
        if (null != args) {
            sourceType = args.getInt(ListRequestCodes.extraFrom, 0);
            showContacts = args.getBoolean("showContacts", false);
            choiceModel = args.getBoolean("choiceModel", false);
            managerGroupFlag = args.getBoolean("isManagerGroup", false);
            onlyChoicePerson = args.getBoolean("onlyChoicePerson", false);
            onlyChoiceGroup = args.getBoolean("onlyChoiceGroup", false);
            ArrayList<Group> givenSelectGroups = args.getParcelableArrayList("selectedGroupItems");
            if (null != givenSelectGroups) {
                selectedGroups.clear();
                selectedGroups.addAll(givenSelectGroups);

                selectedGroupsOriginal.clear();
                selectedGroupsOriginal.addAll(givenSelectGroups);
            }

            ArrayList<ContactsDepartmentInfo> givenSelectDepts = args.getParcelableArrayList("selectedDeptItems");
            if (null != givenSelectDepts) {
                selectedDepts.clear();
                selectedDepts.addAll(givenSelectDepts);
                selectedDeptsOriginal.clear();
                selectedDeptsOriginal.addAll(givenSelectDepts);
            }
            fromType = args.getInt("mFrom", 0);
            fromNotice = args.getInt("fromNotice", 0);

        }

        adapter = new SearchReceiverAdapter(getActivity(), displayList);
        adapter.setKeyword(keyword8);
        adapter.setShowContacts(showContacts);
        adapter.setChoiceModel(choiceModel);
        adapter.setFrom(fromType);

        // Preselected persons are only loaded in choice mode, so outside it
        // selectedPersonsOriginal stays empty.
        if (choiceModel) {
            ArrayList<ContactPersonInfo> persons = ContactSelectionHolder.getSelectedPersons(true);
            if (null != persons) {
                selectedPersons = (persons);
                selectedPersonsOriginal.addAll(persons);
            }
            adapter.setSelectedPersons(selectedPersons);
            adapter.setOriginalSelectedPersons(selectedPersonsOriginal);
        }
        adapter.setOriginalSelectedDepts(selectedDeptsOriginal);
        adapter.setSelectedDepts(selectedDepts);
        adapter.setPersonSelectListener((SearchReceiverAdapter.PersonSelectListener) this);
        adapter.setDepartmentSelectListener((SearchReceiverAdapter.DepartmentSelectListener) this);
        adapter.setSelectionCallback(selectionCallback);
    }

    /**
     * Wraps inflation in tracing hooks. The layout is inflated without a parent.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(SearchReceiverFragment.class.getName(), "com.elnoren.mobile.notify.ui.SearchReceiverFragment", container);
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_search_person, null);
        bindViews(view);
        NBSFragmentSession.fragmentOnCreateViewEnd(SearchReceiverFragment.class.getName(), "com.elnoren.mobile.notify.ui.SearchReceiverFragment");
        return view;
    }

    /**
     * The adapter from onAttach must already exist when it is set on the list here.
     */
    private void bindViews(View view) {
        listView = (SwipeListView) view.findViewById(R.id.listView);
        loadingView = view.findViewById(R.id.pbWait);
        reloadView = view.findViewById(R.id.viewReload);
        noDataTipView = (TextView) view.findViewById(R.id.tvNoDataTip);
        noDataTipView.setText(com.gartetor.R.string.common_no_search_result);
        reloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // Next-page requests from the list only trigger loadGroups when isFidMatch() holds.
        listView.setLoadNextPageListener(new PullToRefreshAndLoadListView.OnLoadNextPageListener() {
            @Override
            public void onLoadNextPage() {
                if (isFidMatch()) {
                    loadGroups();
                }
            }
        });
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // Shows the starting count from the argument selections.
        updateSelectionCount();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        TopicCacheManager.getInstance().unregisterObserver(groupChangeListener);
    }

    /**
     * Persons toggle in choice mode when the row is a FriendItemView. Departments toggle through
     * onDepartmentClick instead of here. Folder groups are ignored, and other groups toggle or
     * open their member list. Each return path closes the tracing call opened at the top.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NBSActionInstrumentation.onItemClickEnter(view, position, this);
        Object item = parent.getItemAtPosition(position);
        if (item instanceof ContactPersonInfo) {  //人员
            ContactPersonInfo info = (ContactPersonInfo) item;
            if (choiceModel && view instanceof FriendItemView) {
                toggleContactCheck(info, (FriendItemView) view);
            }
            refreshSearch();
        } else if (item instanceof ContactsDepartmentInfo) {

        } else if (item instanceof Group) {
            Group group = (Group) item;
            if (group.getIsFolder() == 1) {//是文件夹，不处理
                NBSActionInstrumentation.onItemClickExit();
                return;
            }
            if (choiceModel && onlyChoiceGroup) {
                selectGroup(group);
                NBSActionInstrumentation.onItemClickExit();
                return;
            }

            // An already selected group is deselected here instead of opened. Unselected groups
            // open their detail for member picking.
            if (choiceModel && isGroupSelected(group)) {//多选
                selectGroup(group);
                NBSActionInstrumentation.onItemClickExit();
                return;
            }

            openGroupDetail(group);
        }
        NBSActionInstrumentation.onItemClickExit();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(SearchReceiverFragment.class.getName(), "com.elnoren.mobile.notify.ui.SearchReceiverFragment");
        super.onResume();
        if (null != adapter) {
            adapter.notifyDataSetChanged();
        }
        updateSelectionCount();
        NBSFragmentSession.fragmentSessionResumeEnd(SearchReceiverFragment.class.getName(), "com.elnoren.mobile.notify.ui.SearchReceiverFragment");
    }

    /**
     * EventBus registration is paired with unregistration in onStop, so follow-state events only
     * arrive while the fragment is started.
     */
    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(SearchReceiverFragment.class.getName(), "com.elnoren.mobile.notify.ui.SearchReceiverFragment", this);
        super.onStart();
        EventBus.getDefault().register(this);
        NBSFragmentSession.fragmentStartEnd(SearchReceiverFragment.class.getName(), "com.elnoren.mobile.notify.ui.SearchReceiverFragment");
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Any follow state change redraws the list so rows show the new state.
     */
    @Subscribe
    public void updateFollowState(FollowStatusEvent event) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The adapter asks this for group row state. Matching is by group id.
     */
    private SearchReceiverAdapter.SelectionCallback selectionCallback = new SearchReceiverAdapter.SelectionCallback() {
        @Override
        public int getChoiceMode() {
            // Returns 1 outside choice mode and 0 inside it.
            return !choiceModel ? 1 : 0;
        }

        @Override
        public boolean isGroupPreselected(Group item) {
            if (null == selectedGroupsOriginal || null == item) {
                return false;
            }
            for (int i = 0; i < selectedGroupsOriginal.size(); i++) {
                Group p = selectedGroupsOriginal.get(i);
                if (null != p && StringUtils3.isEqual(p.getId(), item.getId())) {
                    return true;
                }
            }

            return false;
        }

        @Override
        public boolean isGroupChecked(Group item) {
            if (null == selectedGroups || null == item) {
                return false;
            }
            for (int i = 0; i < selectedGroups.size(); i++) {
                Group p = selectedGroups.get(i);
                if (null != p && StringUtils3.isEqual(p.getId(), item.getId())) {
                    return true;
                }
            }

            // Reached only when no id matched, and then falls back to the list's equals-based
            // lookup.
            return selectedGroups.contains(item);
        }

        @Override
        public void onGroupChecked(Group item, boolean checked) {
            // Ignores the checked flag and toggles, so the result follows the current selection
            // state.
            selectGroup(item);
        }

        @Override
        public boolean isGroupDisabled(Group item) {
            return false;
        }

        @Override
        public void onGroupClick(Group item) {

        }

    };

    /**
     * Matches by id and skips null entries. A null group is never selected.
     */
    private boolean isGroupSelected(Group currentGroup) {
        if (null == currentGroup) {
            return false;
        }
        for (Group selectedGroupInfo : selectedGroups) {
            if (null != selectedGroupInfo &&
                    StringUtils3.isEqual(selectedGroupInfo.getId(),
                            currentGroup.getId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reuses and changes this fragment's own argument bundle, so arguments must have been set, as
     * newInstance does. The current selections are forwarded, and the result comes back as
     * REQUEST_GROUP_PICK.
     */
    private void openGroupDetail(Group groupInfo) {
        Bundle args = getArguments();
        args.putString("groupId",groupInfo.getId());
        args.putBoolean("choiceModel", choiceModel);
        args.putParcelableArrayList("selectedItems", selectedPersons);
        args.putParcelableArrayList("selectedGroupItems", selectedGroups);
        args.remove("kw");
        ActivityLauncher.startForResult(this, GroupMemberFragment.class,
                args, REQUEST_GROUP_PICK);
    }

    /**
     * An empty keyword leaves searchGroups as it is. Matching is a case-sensitive substring test:
     * "club" matches "Chess club" but not "Chess Club".
     */
    private void filterGroupsByKeyword(List<Group> groupInfos) {
        if (StringUtils3.isEmpty(keyword8)) {
            return;
        }
        // 克隆一份, 防止污染缓存数据
        ArrayList<Group> allGroupItems = new ArrayList<>(groupInfos);
        // 群里过滤群组数据
        if (searchGroups != null && searchGroups.size() > 0) {
            searchGroups.clear();
        }

        if (allGroupItems.size() > 0) {
            for (Group group : allGroupItems) {
                if (group.getName().contains(keyword8)) {
                    searchGroups.add(group);
                }
            }
        }
    }

    /**
     * Matches by bbsid, not id. Only a listed group whose join state differs is updated with the
     * new join state and member count, and the loop stops at the first such group.
     */
    private void updateGroupJoinStatus(Group group) {
        if (null == group) {
            return;
        }
        for (Parcelable parcelable : searchGroups) {
            if (!(parcelable instanceof Group)) {
                continue;
            }
            Group item = (Group) parcelable;
            if (StringUtils3.isEqual(item.getBbsid(), group.getBbsid())
                    && item.getStatus_join() != group.getStatus_join()) {
                item.setStatus_join(group.getStatus_join());
                item.setMem_count(group.getMem_count());
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Original departments never change. A department already selected with the same id is
     * removed; any other is added.
     */
    private void toggleDepartment(ContactsDepartmentInfo departmentInfo) {
        if (null == departmentInfo) {
            return;
        }

        //原始被选中的类别 不切换状态
        for (ContactsDepartmentInfo dept : selectedDeptsOriginal) {
            if (null != dept && StringUtils3.isEqual(dept.getId(), departmentInfo.getId())) {
                return;
            }
        }
        //最新被选中的类别 切换状态
        for (ContactsDepartmentInfo dept : selectedDepts) {
            if (null != dept && StringUtils3.isEqual(dept.getId(), departmentInfo.getId())) {
                //移除
                selectedDepts.remove(departmentInfo);
                return;
            }
        }
        //该类别被选中
        selectedDepts.add(departmentInfo);
    }

    /**
     * Same rule as toggleDepartment. The matched list entry itself is removed.
     */
    private void toggleGroup(Group groupInfo) {
        if (null == groupInfo) {
            return;
        }

        //原始被选中的类别 不切换状态
        for (Group group : selectedGroupsOriginal) {
            if (null != group && StringUtils3.isEqual(group.getId(), groupInfo.getId())) {
                return;
            }
        }
        //最新被选中的类别 切换状态
        for (Group group : selectedGroups) {
            if (null != group && StringUtils3.isEqual(group.getId(), groupInfo.getId())) {
                //移除
                selectedGroups.remove(group);
                return;
            }
        }
        //该类别被选中
        selectedGroups.add(groupInfo);
    }

    /**
     * Called by the adapter when a department row is tapped.
     */
    @Override
    public void onDepartmentClick(ContactsDepartmentInfo item) {
        // 点击部门事件
        toggleDepartment(item);
        adapter.notifyDataSetChanged();
        updateSelectionCount();
    }

    /**
     * Null or empty keywords are ignored, and the previous keyword and results stay.
     */
    public void search(String keyword8) {
        if (!StringUtils3.isEmpty(keyword8)) {
            this.keyword8 = keyword8;
             adapter.setKeyword(keyword8);
            performSearch();
        }
    }

    /**
     * Before returning, each selected group takes the name of the listed group with the same id,
     * so the returned groups carry current names. The three working lists go back as the host's OK
     * result, and the host is finished.
     */
    @Override
    public void showSearchHistory() {
        Intent data = new Intent();

        for (Group group : selectedGroups) {
            if (null == group) {
                continue;
            }
            for (Parcelable parcelable : searchGroups) {
                Group temp = null;
                if (parcelable instanceof Group) {
                    temp = (Group) parcelable;
                } else {
                    continue;
                }
                if (StringUtils3.isEqual(group.getId(), temp.getId())) {
                    group.setName(temp.getName());
                    break;
                }
            }
        }
        data.putParcelableArrayListExtra("selectedItems", selectedPersons);
        data.putParcelableArrayListExtra("selectedDeptItems", selectedDepts);
        data.putParcelableArrayListExtra("selectedGroupItems", selectedGroups);
        hostActivity.setResult(Activity.RESULT_OK, data);
        hostActivity.finish();
    }

    /**
     * The result returns as REQUEST_VALIDATE, and the last argument is the negation of isRenMai.
     */
    @Override
    public void onAddFriend(ContactPersonInfo item, boolean isRenMai) {
        ContactPersonInfo info = item;
        ValidateFriendActivity.start(hostActivity,
                REQUEST_VALIDATE, info.getUid(), !isRenMai);
    }

    /**
     * Public entry for toggling a group from outside. It redraws and recounts after the toggle.
     */
    public void selectGroup(Group group) {
        toggleGroup(group);
        adapter.notifyDataSetChanged();
        updateSelectionCount();
    }

    /**
     * Preselected persons are locked. For others, the row's checkbox state decides the direction:
     * a checked box is unchecked and the first matching person removed, otherwise it is checked
     * and the person added.
     */
    private void toggleContactCheck(ContactPersonInfo personInfo, FriendItemView itemView) {
        if (null == personInfo) {
            return;
        }

        if (choiceModel) {
            if (null != selectedPersonsOriginal && selectedPersonsOriginal.size() > 0) {
                for (int i = 0; i < selectedPersonsOriginal.size(); i++) {
                    ContactPersonInfo selectedPerson = selectedPersonsOriginal.get(i);
                    if (isSamePerson(personInfo, selectedPerson)) {
                        return;
                    }
                }
            }

            if (itemView.checkBox.isChecked()) {
                itemView.checkBox.setChecked(false);
                itemView.checkBox.setButtonDrawable(com.gartetor.R.drawable.state_unchecked);

                for (int i = 0; i < selectedPersons.size(); i++) {
                    ContactPersonInfo selectedPerson = selectedPersons.get(i);
                    if (isSamePerson(personInfo, selectedPerson)) {
                        //移除
                        selectedPersons.remove(i);
                        break;
                    }
                }
            } else {
                itemView.checkBox.setChecked(true);
                itemView.checkBox.setButtonDrawable(com.gartetor.R.drawable.group_member_checked);
                selectedPersons.add(personInfo);
            }

            updateSelectionCount();
        }
    }

    /**
     * Spaces are removed from the text only, not from the keyword, and matching is case-sensitive:
     * "Li Ming" becomes "LiMing", which contains "LiM".
     */
    private boolean containsKeyword(String parent, String keyword8) {
        if (StringUtils3.isEmpty(parent)) {
            return false;
        }
        parent = parent.replaceAll(" ", "");
        return parent.contains(keyword8);
    }


    /**
     * Same filter as filterGroupsByKeyword, but it also redraws the list. An empty keyword returns
     * without redrawing.
     */
    private void filterGroupsAndShow(List<Group> groupInfoList) {
        if (StringUtils3.isEmpty(keyword8)) {
            return;
        }

        ArrayList<Group> allGroupInfos = new ArrayList<>(groupInfoList);
        // 群里过滤群组数据
        if (searchGroups != null && searchGroups.size() > 0) {
            searchGroups.clear();
        }
        if (allGroupInfos.size() > 0) {
            for (Group info : allGroupInfos) {
                if (info.getName().contains(keyword8)) {
                    searchGroups.add(info);
                }
            }
        }
        showSearchResults();
    }

    /**
     * 判断是否 同一个人
     */
    private boolean isSamePerson(ContactPersonInfo info1, ContactPersonInfo info2) {
        if (null == info1 || null == info2) {
            return false;
        }
        return info1.equals(info2);
    }

    /**
     * 列表中已存在同一联系人且其 puid 为空时，用传入的联系人替换
     */
    private boolean replaceExistingPerson(List<ContactPersonInfo> contacts, ContactPersonInfo contactPersonInfo) {
        int pos = contacts.indexOf(contactPersonInfo);
        if (pos > -1) {
            ContactPersonInfo formerInfo = contacts.get(pos);
            if (StringUtils3.isEmpty(formerInfo.getPuid())) {
                contacts.remove(pos);
                contactPersonInfo.setLastReadTime(formerInfo.getLastReadTime());
                contactPersonInfo.setType(formerInfo.getType());
                contacts.add(pos, contactPersonInfo);
            } else {

            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Tries name, full pinyin and short pinyin in order. Phone and email are checked only for
     * keywords longer than 3 characters, so "abc" never matches a phone but "abcd" can.
     */
    public boolean matchesKeyword(ContactPersonInfo personInfo, String keyword) {
        if (containsKeyword(personInfo.getName(), keyword)) {
            return true;
        } else if (containsKeyword(personInfo.getFullpinyin(), keyword)) {
            return true;
        } else if (containsKeyword(personInfo.getSimplepinyin(), keyword)) {
            return true;
        } else if (keyword.length() > 3) {
            if (containsKeyword(personInfo.getPhone(), keyword)) {
                return true;
            } else if (containsKeyword(personInfo.getEmail(), keyword)) {
                return true;
            }
        }
        return false;
    }


    /**
     * These lifecycle overrides only add tracing hooks around the base calls.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(SearchReceiverFragment.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(SearchReceiverFragment.class.getName());
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(SearchReceiverFragment.class.getName(), this);
        super.onPause();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, SearchReceiverFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

}
