/*
 * Shows one follow-type list of contacts (chosen by followerType) from ContactManager2 and lets
 * the user search, sort, select or act on each person, depending on the launch arguments. onAttach
 * reads those arguments into mode fields, bindViews and onActivityCreated use them to set up views
 * and the ContactsListAdapter, and only then does loadData fill the list. Data moves from the
 * manager's cache into persons, through sortAndShow into the ContactsPersonList. Network loads use
 * TaskCallback objects whose onPostExecute calls refreshList again. selectedPersons is handed to
 * the adapter and to ContactSelectionHolder, and it is merged with search results in
 * onActivityResult.
 */
package app.contacts.person;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.mobile.common.NoDataTipView;
import com.elnoren.mobile.resource.flower.FriendFlowerData;
import com.elnoren.mobile.resource.flower.UserFlowerData;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.FriendGroup;
import com.elnoren.study.contacts.FriendId;
import com.elnoren.study.contacts.PersonGroup;
import com.elnoren.study.contacts.R;
import com.elnoren.study.contacts.ui.AttentionMemberSearchActivity;
import com.elnoren.study.contacts.ui.ModifyPersonGroupActivity;
import com.elnoren.study.contacts.ui.MovePersonToPersonGroupActivity;
import com.elnoren.study.contacts.ui.ValidateFriendActivity;
import com.elnoren.study.contacts.widget.ContactsPersonList;
import com.elnoren.study.contacts.widget.DeptItemView;
import com.elnoren.study.contacts.widget.FriendItemView;
import com.elnoren.study.contacts.widget.LetterBar;
import com.gartetor.widget.PullToRefreshExpandableListView;
import com.gartetor.widget.SwipeExpandableListView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.base.BackHandler;
import app.datalist.ListRequestCodes;
import app.contacts.ContactManager2;
import app.contacts.SortOptionIds;
import app.contacts.event.ContactsRefreshEvent;
import app.contacts.event.FriendUpdateEvent;
import app.contacts.load.ChatCallback;
import app.contacts.menu.ActionMenu;
import app.contacts.menu.SortMenu;
import app.contacts.selection.ContactSelectionHolder;
import app.base.lifecycle.ActivityLauncher;
import app.base2.util.StringUtils2;
import app.swipeback.PopupManager;
import app.search.ui.SearchSubmitActivity;
import app.window.controller.ServiceHub;
import app.async.TaskCallback;
import app.util2.CommonUtils2;
import app.util2.DensityUtils;
import app.util2.ToastUtils2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

@SuppressWarnings("rawtypes")
@NBSInstrumented
public class MyAttentionMemberFragment2 extends app.list.BaseActionFragment implements BackHandler, View.OnClickListener,
        ExpandableListView.OnChildClickListener, ContactsListAdapter.ContactsActionListener {
    // 请求码定义
    public static final int REQUEST_UNUSED_65042 = 65042;
    /**
     * Results with this code match no branch in onActivityResult and go straight to the
     * superclass.
     */
    public static final int REQUEST_VALIDATE_FRIEND = 65043;
    public static final int REQUEST_ATTENTION_SEARCH = 65045;
    /**
     * openPersonSelect also passes 5 as its request code, so an OK result that comes back here
     * under that code finishes the host with RESULT_OK.
     */
    public static final int REQUEST_EDIT_PERSON = 5;
    public static final int REQUEST_UNUSED_998 = 998;
    public static final int REQUEST_UNUSED_999 = 999;
    public static final int REQUEST_PERSON_GROUP = 1000;
    public static final int REQUEST_MOVE_PERSON = 1001;
    public static final int REQUEST_UNUSED_1003 = 1003;
    /**
     * An OK result under this code triggers loadFromNetwork, which reloads from the server or
     * re-filters, depending on hasListener.
     */
    public static final int REQUEST_RELOAD = 1004;
    /**
     * OK results under this code are forwarded unchanged to ServiceHub's attachment factory rather
     * than handled here.
     */
    public static final int REQUEST_CHAT_SETTINGS = 65281;
    /**
     * Same value (1001) as REQUEST_MOVE_PERSON, so onActivityResult cannot tell the two apart and
     * treats both as REQUEST_MOVE_PERSON.
     */
    public static final int REQUEST_MOVE_PERSON_ALT = 1001;
    public static final int REQUEST_UNUSED_996 = 996;

    public static final int SORT_BY_NAME = 3;
    public static final int SORT_BY_FOLLOW = 4;
    public static final int SORT_BY_FLOWER = 6;
    public static final int SORT_BY_NOTE = 8;

    // 默认值定义
    public static int chatRequestCode = 66;
    public static int maxSelectCount = 2046;


    public NBSTraceUnit _nbs_trace;

    // UI组件
    public ContactsPersonList personList;
    public Button leftButton;
    /**
     * Either the host SearchSubmitActivity's submit button (in choice mode) or this layout's own
     * btnRight; set in bindViews. Its role switches between submitting a selection and opening the
     * action menu.
     */
    public Button rightButton;
    public Button rightButton2;
    /**
     * Its checked state runs opposite to the selection outside requestCode8: checked means nothing
     * is selected and the box offers to select everything, unchecked means everything was just
     * selected.
     */
    public CheckBox selectAllBox;
    public TextView titleText;
    public View bottomLayout;
    public View dividerLine;
    public TextView moveText;
    public TextView deleteText;
    public View searchHeader;
    public NoDataTipView noDataTip;
    public View titleBar;
    public View progressBar;
    public LinearLayout countLayout;
    public TextView countFlagText;

    // 管理器和数据
    public ContactManager2 friendManager;
    /**
     * Loads avatars for the list and serves as the adapter's contacts provider; it is released in
     * onDestroy, so it must not be used after that.
     */
    public ChatCallback personLoader;
    public LoaderManager loaderManager;
    public FragmentActivity hostActivity;
    public ContactsListAdapter listAdapter;

    // 数据列表
    public List<ContactPersonInfo> persons;
    /**
     * The same list object goes to the adapter and to ContactSelectionHolder, so it is changed in
     * place (clear/add/remove) rather than replaced after onAttach has run.
     */
    public ArrayList<ContactPersonInfo> selectedPersons = new ArrayList<ContactPersonInfo>();
    /**
     * Persons shown as disabled by the adapter; taps on them are ignored and select-all skips
     * them, matching by uid. It may be null when the "list_person" argument is missing, and
     * readers check for that.
     */
    public ArrayList<ContactPersonInfo> listPerson = new ArrayList<ContactPersonInfo>();
    public List<FriendFlowerData> flowerList = new ArrayList<FriendFlowerData>();

    // 状态标志
    public boolean hasLoaded = false;
    /**
     * Set after a search result is merged in, which keeps the progress bar hidden during the
     * reload that follows.
     */
    public boolean hasSelectedResult;
    public boolean choiceMode = false;
    public boolean showBottom = false;
    public boolean isAddMember = false;
    /**
     * Set by pull-to-refresh so the next follow-type-1 load forces a server reload;
     * loadFromNetwork clears it right after starting the request, so only one load is forced.
     */
    public boolean forceRefresh = false;

    // 模式参数
    public int listMode;
    /**
     * Value 1 selects the first title string, the loadFriends/reloadFriends2 path and a single
     * unpaged list. Other values use the paged loadFriendPage path and hide the action button when
     * the value is 0.
     */
    public int followerType = 1;
    /**
     * When it is 1, the select-all box stays hidden even in choice mode.
     */
    public int checkAllMode = 0;
    /**
     * 0 sorts by insert time with newest first, 1 groups by letter without reordering, and 2 to 6
     * sort by a UserFlowerData metric in descending order. It also indexes
     * SortOptionIds.sortOptionsWithLetter, so it must stay within that array.
     */
    public int sortType = 0;
    /**
     * Read from ListRequestCodes.extraFrom3; requestCode20 hides the right button in bindViews.
     */
    public int sourceMode;

    // 辅助对象
    public Handler handler = new Handler();
    public FriendGroup friendGroup = null;
    /**
     * Value 11 gives a compact layout: the title bar and count layout are hidden and the total
     * goes into countFlagText instead.
     */
    public int uiFlag = 0;
    /**
     * Overrides every other setting and turns swipe actions off on the list.
     */
    public boolean forbidSwipe = false;

    /**
     * Checks five fields in turn (name, full pinyin, simple pinyin, phone, email) and returns on
     * the first hit. Matching is case sensitive, and spaces are removed only from the field, never
     * from the keyword.
     */
    public boolean matchesKeyword(ContactPersonInfo person, String keyword) {
        if (containsIgnoreSpace(person.getName(), keyword)) {
            return true;
        }

        if (containsIgnoreSpace(person.getFullpinyin(), keyword)) {
            return true;
        }

        if (containsIgnoreSpace(person.getSimplepinyin(), keyword)) {
            return true;
        }

        if (containsIgnoreSpace(person.getPhone(), keyword)) {
            return true;
        }

        if (containsIgnoreSpace(person.getEmail(), keyword)) {
            return true;
        }
        return false;
    }

    /**
     * Null or empty fields never match. Only literal space characters are removed, so "Li Lei"
     * matches keyword "LiLei", but keyword "Li Lei" never matches it, because the keyword still
     * holds its space.
     */
    private boolean containsIgnoreSpace(String name, String keyword) {
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        if (name.replaceAll(" ", "").contains(keyword)) {
            return true;
        }
        return false;
    }

    /**
     * With hasListener (inherited) set, only the keyword filter runs and the network check is
     * skipped. Otherwise it needs a connection: offline, it ends the pull-to-refresh animation and
     * shows a toast without touching the list.
     */
    public void loadData() {
        if (hasListener) {
            filterList();
        } else {
            if (!StringUtils2.isNetworkAvailable(hostActivity)) {
                personList.onRefreshComplete();
                ToastUtils2.show(hostActivity, "亲，请检查你的网络连接…");
            } else {
                this.refreshList();
                updateTitle(false);
            }
        }
    }

    /**
     * Reads a fresh snapshot for followerType from the manager's cache into persons, refilling the
     * same list object in place.
     */
    public void refreshList() {
        persons.clear();
        List<ContactPersonInfo> list = this.friendManager.getFriendsByType(followerType);
        persons.addAll(list);
        // Empty cache before any load means data has not arrived yet, so it fetches. The load
        // callback sets hasLoaded before calling back here, which stops an endless fetch loop when
        // the server also returns nothing.
        if (persons.isEmpty() && !hasLoaded) {
            loadFromNetwork();
        } else {
            // Avatars load asynchronously; the callback only redraws, so rows can first appear
            // without images.
            personLoader.loadAvatars(persons, new TaskCallback() {
                @Override
                public void onPostExecute(Object result) {
                    listAdapter.notifyDataSetChanged();
                }
            });
            personList.setListPerson(persons);
            refreshListView();
            // Runs the onListLoaded hook only in the requestCode3 and requestCode1 modes.
            if (listMode == ListRequestCodes.requestCode3 ||
                    listMode == ListRequestCodes.requestCode1) {
                onListLoaded();
            }
            if (persons.isEmpty()) {
                noDataTip.setVisibility(View.VISIBLE);
            } else {
                noDataTip.setVisibility(View.GONE);
            }
            progressBar.setVisibility(View.GONE);
            updateTitle(false);
        }
    }

    /**
     * Called by refreshList after a list is shown in the requestCode3 or requestCode1 mode; the
     * body here is empty, so subclasses may override it.
     */
    public void onListLoaded() {

    }

    /**
     * Reports the inherited hasListener flag, the same flag that switches loading to keyword
     * filtering.
     */
    @Override
    public boolean hasPrevious() {
        return hasListener;
    }

    /**
     * Rebuilds persons from the manager's full cache, keeping only matches of the inherited
     * keyword, then shows the result without sorting.
     */
    public void filterList() {
        // An empty keyword leaves the list exactly as it was, rather than showing everything or
        // nothing.
        if (TextUtils.isEmpty(keyword)) return;
        persons.clear();
        List<ContactPersonInfo> list = this.friendManager.getFriendsByType(followerType);

        for (ContactPersonInfo temTrack : list) {
            if (matchesKeyword(temTrack, keyword)) {
                persons.add(temTrack);
            }
        }
        personList.setListPerson(persons);
        personList.notifyListChanged();
        if (persons.isEmpty()) {
            noDataTip.setVisibility(View.VISIBLE);
        } else {
            noDataTip.setVisibility(View.GONE);
        }
    }

    /**
     * Same hasListener and connectivity gate as loadData. On success, the callback re-enters
     * refreshList to show the new data.
     */
    public void loadFromNetwork() {
        if (hasListener) {
            filterList();
        } else {
            if (!StringUtils2.isNetworkAvailable(hostActivity)) {
                personList.onRefreshComplete();
                ToastUtils2.show(hostActivity, "亲，请检查你的网络连接…");
            } else {
                TaskCallback getFollowerCallBack = new TaskCallback() {
                    @Override
                    public void onPreExecute() {
                        // The spinner stays hidden after a search result was merged in, so the
                        // list does not flash a loading state.
                        if (hasSelectedResult) {
                            progressBar.setVisibility(View.GONE);
                        } else {
                            progressBar.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onPostExecute(Object result) {
                        // The fragment may have been detached or the activity closed while the
                        // request ran; views are not touched then.
                        if (CommonUtils2.isActivityInvalid(hostActivity) || null == getActivity()) return;
                        hasLoaded = true;
                        personList.onRefreshComplete();
                        refreshList();
                    }
                };
                // Follow type 1 loads the whole friend list (a forced server reload if requested);
                // other types fetch a page with loadFriendPage.
                if (followerType == 1) {
                    if (forceRefresh) friendManager.reloadFriends2(getFollowerCallBack);
                    else friendManager.loadFriends(getFollowerCallBack);
                    forceRefresh = false;
                } else {
                    friendManager.loadFriendPage(getFollowerCallBack, true);
                }
            }
        }
    }

    /**
     * Sorts whatever the list view currently holds, then sets paging. Any non-default sort turns
     * paging off and removes the footer, since a sorted list of part of the data would be
     * misleading. Type 1 has no paging, and other types ask the manager whether more pages exist.
     */
    public void refreshListView() {
        List<ContactPersonInfo> personInfos = personList.getList_person();
        if (personInfos != null) {
            sortAndShow(personInfos);
        }
        if (sortType != 0) {
            personList.setHasMoreData(false);
            personList.removeLoadMoreFooter();

        } else if (followerType == 1) {
            personList.setHasMoreData(false);
            personList.onLoadComplete(true, null);
        } else {
            personList.setHasMoreData(friendManager.hasMorePages());
            personList.onLoadComplete(true, null);
        }
    }


    /**
     * Runs after super so that filterList works with whatever the base class did with the new
     * keyword.
     */
    @Override
    public void filterSuggestions(String keyword) {
        super.filterSuggestions(keyword);
        filterList();
    }

    /**
     * The empty-list tip text depends on followerType; the keyword-filter mode sets its own tip in
     * onActivityCreated instead.
     */
    public void updateEmptyTip() {
        if (followerType == 1) {
            noDataTip.setTipText("快去关注别人吧");
        } else {
            noDataTip.setTipText("快去发挥人格魅力让别人关注你吧");
        }
    }

    /**
     * Runs after onAttach and onCreateView, so the mode fields and views are ready. It configures
     * the adapter from them, then loadData shows cached data first, and refreshFromNetwork reloads
     * unless filtering by keyword.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        listAdapter = new ContactsListAdapter(getActivity());
        listAdapter.setActionListener(this);
        listAdapter.setMultiSelect(choiceMode);
        listAdapter.setDisabledPersons(listPerson);
        listAdapter.setSelectedPersons(selectedPersons);
        listAdapter.setViewType(listMode);
        listAdapter.setShowPersonGroup(false);
        listAdapter.setAllDeletable(true);
        listAdapter.setShowExtra(true);
        listAdapter.setContactsProvider(personLoader);
        // Check marks are shown only in requestCode8 mode; other modes hide them in the adapter.
        if (listMode == ListRequestCodes.requestCode8) {
            listAdapter.setCheckedHidden(false);
        } else {
            listAdapter.setCheckedHidden(true);
        }
        listAdapter.setShowDeptGroup(false);
        noDataTip.reset();
        // Pull-to-refresh exists only in normal list mode; the keyword-filter mode hides the title
        // bar and uses a no-results tip.
        if (!hasListener) {
            personList.setOnRefreshListener(new PullToRefreshExpandableListView.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    forceRefresh = true;
                    loadFromNetwork();
                }
            });
            personList.enableRefresh();
            updateEmptyTip();
        } else {
            noDataTip.setTipText("抱歉，没有找到相应结果");
            titleBar.setVisibility(View.GONE);
        }
        searchHeader.setOnClickListener(this);

        // Outside choice mode, the right button opens the action menu. It is hidden for follow
        // type 0 and for the requestCode26 and requestCode6 modes.
        if (!choiceMode) {
            rightButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.home_menu_left, 0, 0, 0);
            if (followerType == 0) {
                rightButton.setVisibility(View.GONE);
            } else {
                if (listMode == ListRequestCodes.requestCode26 ||
                        listMode == ListRequestCodes.requestCode6) {
                    rightButton.setVisibility(View.GONE);
                }
            }
        }

        // The search header is added only in normal list mode with follow type 1, and never in the
        // compact uiFlag 11 layout.
        if (uiFlag == 11) {
            titleBar.setVisibility(View.GONE);
            countLayout.setVisibility(View.GONE);
        } else {
            countLayout.setVisibility(View.GONE);
            if (!hasListener && followerType == 1)
                personList.addHeaderView(searchHeader);
        }
        // Swiping is off when forbidden, in choice mode, or in requestCode6 mode.
        if (forbidSwipe) {
            personList.setSwipeMode(SwipeExpandableListView.MODE_NONE);
        } else {
            personList.setSwipeMode(choiceMode || listMode == ListRequestCodes.requestCode6 ?
                    SwipeExpandableListView.MODE_NONE : SwipeExpandableListView.MODE_DEFAULT);
        }
        personList.setGroupByLetter(false);
        personList.setAdapter(listAdapter);
        personList.setOnChildClickListener(this);
        updateSelectedCount();
        // Cached data is shown first, and the unconditional server reload that follows refreshes
        // it; in keyword mode only the filter runs.
        loadData();
        if (!hasListener) this.refreshFromNetwork();
    }

    /**
     * Closes any swiped-open row before leaving, then opens validation with need2Validate false,
     * which openValidate passes on as true.
     */
    public void validateFriend(ContactPersonInfo person) {
        personList.closeOpenedItem();
        openValidate(person.getUid(), false);
    }

    /**
     * Checks the request code against each branch in turn; every code, including
     * REQUEST_VALIDATE_FRIEND, also reaches super at the end.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // REQUEST_RELOAD and chatRequestCode both reload only on RESULT_OK; other result codes
        // leave the list unchanged.
        if (requestCode == REQUEST_RELOAD) {
            if (resultCode == Activity.RESULT_OK) {
                loadFromNetwork();
            }
        } else if (requestCode != REQUEST_VALIDATE_FRIEND) {
            if (requestCode == REQUEST_EDIT_PERSON) {
                if (resultCode == Activity.RESULT_OK) {
                    Intent intent = new Intent();
                    hostActivity.setResult(Activity.RESULT_OK, intent);
                    hostActivity.finish();
                }
            } else if (requestCode == REQUEST_CHAT_SETTINGS) {
                if (resultCode == Activity.RESULT_OK) {
                    ServiceHub.getAttachmentFactory().onActivityResult(requestCode, resultCode, data);
                }
            } else if (requestCode == chatRequestCode) {
                if (resultCode == Activity.RESULT_OK) {
                    loadFromNetwork();
                }
            } else if (requestCode == REQUEST_ATTENTION_SEARCH) {
                // 11 is the result code onBackPressed sets, so it means the search screen was left
                // without submitting. Its selection is read from ContactSelectionHolder, merged
                // in, and the list reloads. An OK result instead means the search submitted, and
                // it is passed straight through to the host.
                if (resultCode == 11 && data != null) {
                    ArrayList<ContactPersonInfo> plist = ContactSelectionHolder.getSelected();
                    if (plist != null) {
                        selectedPersons.clear();
                        selectedPersons.addAll(plist);
                        personList.notifyListChanged();
                        ContactSelectionHolder.setSelected(selectedPersons);
                        updateSelectedCount();
                    }
                    hasSelectedResult = true;
                    loadFromNetwork();
                } else if (resultCode == Activity.RESULT_OK) {
                    hostActivity.setResult(Activity.RESULT_OK, data);
                    hostActivity.finish();
                }
            } else if (requestCode == REQUEST_MOVE_PERSON) {
            } else if (requestCode == REQUEST_PERSON_GROUP) {
                if (data != null) {
                    if (resultCode == Activity.RESULT_OK) {
                        hostActivity.setResult(Activity.RESULT_OK, data);
                        hostActivity.finish();
                    } else {
                        // A result that is not OK, or has no data, puts this fragment's selection
                        // back into the shared holder, which the group screen may have changed.
                        ContactSelectionHolder.setSelected(selectedPersons);
                    }
                } else {
                    ContactSelectionHolder.setSelected(selectedPersons);
                }
            }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Runs before onCreateView and onActivityCreated, and every mode field those methods read is
     * set here from the arguments; missing keys fall back to defaults, mostly 0 or false.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        hostActivity = getActivity();
        loaderManager = getLoaderManager();
        friendManager = ContactManager2.getInstance(activity);
        personLoader = new ChatCallback(activity);
        persons = new ArrayList<ContactPersonInfo>();
        // Clears the shared selection before anything is read, so earlier screens do not leak
        // their selection into this one.
        ContactSelectionHolder.clear();
        Bundle extras = getArguments();
        if (extras != null) {
            choiceMode = extras.getBoolean("choiceModel");
            showBottom = extras.getBoolean("isShowBottom", false);
            ArrayList<ContactPersonInfo> selected = extras.getParcelableArrayList("selectedItems");
            if (selected != null) {
                // The key is removed from the arguments bundle so that a later onAttach for this
                // fragment does not apply the same initial selection again.
                extras.remove("selectedItems");
                selectedPersons = selected;
            }
            ArrayList<ContactPersonInfo> selected2 = ContactSelectionHolder.getSelected();
            if (selected2 != null)
                selectedPersons.addAll(selected2);
            // The holder is set whenever arguments exist, so screens started from here read this
            // fragment's selection from it.
            ContactSelectionHolder.setSelected(selectedPersons);
            listMode = extras.getInt(ListRequestCodes.extraFrom, 0);
            sourceMode = extras.getInt(ListRequestCodes.extraFrom3, 0);
            followerType = extras.getInt("isfollower", 0);
            checkAllMode = extras.getInt("checkAll", 0);
            isAddMember = extras.getBoolean("isAddMember", false);
            uiFlag = extras.getInt("ui_flag", 0);
            // Returns null when the key is absent, so listPerson can be null from here on.
            listPerson = extras.getParcelableArrayList("list_person");
            forbidSwipe = extras.getBoolean("forbidSwripe", false);
        }
    }



    /**
     * Sets result 11 on the host, the code onActivityResult treats as leaving a search without
     * submitting, and always consumes the back press.
     */
    @Override
    public boolean onBackPressed() {
        Intent intent = new Intent();
        hostActivity.setResult(11, intent);
        if (!CommonUtils2.isActivityInvalid(hostActivity)) {
            hostActivity.finish();
        }
        return true;
    }

    /**
     * Department rows open or toggle a group. Person rows in listPerson are ignored, matched by
     * uid. Any other child is cast to ContactPersonInfo with a FriendItemView row, so the adapter
     * must supply those types for person rows.
     */
    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        Object obj = personList.getExpandableListAdapter().getChild(groupPosition, childPosition);
        personList.closeOpenedItem();
        if (obj instanceof ContactsDepartmentInfo) {
            if (v instanceof DeptItemView) {
                onDeptItemClick((ContactsDepartmentInfo) obj, (DeptItemView) v);
                return true;
            }
        }
        ContactPersonInfo person = (ContactPersonInfo) obj;
        // Linear uid scan; with no disabled list, or an empty one, every person is clickable.
        if (listPerson != null && listPerson.size() > 0) {
            for (int i = 0; i < listPerson.size(); i++) {
                if (listPerson.get(i).getUid().equals(person.getUid())) {
                    return true;
                }
            }
        }
        // Repaints the bottom bar afterwards because onPersonItemClick may have changed the
        // selection.
        onPersonItemClick(person, (FriendItemView) v);
        if (selectedPersons == null || selectedPersons.size() == 0) {
            setBottomBarStyle(false);
        } else {
            setBottomBarStyle(true);
        }
        return true;
    }

    /**
     * Swaps the colour scheme: a blue bar with white text when something is selected, and a gray
     * bar with blue text and a line-coloured divider when nothing is.
     */
    private void setBottomBarStyle(boolean isSelected) {
        if (isSelected) {
            bottomLayout.setBackgroundColor(getResources().getColor(R.color.bg_blue));
            moveText.setTextColor(getResources().getColor(R.color.white));
            deleteText.setTextColor(getResources().getColor(R.color.white));
            dividerLine.setBackgroundColor(getResources().getColor(R.color.white));
        } else {
            bottomLayout.setBackgroundColor(getResources().getColor(R.color.gray_style));
            moveText.setTextColor(getResources().getColor(R.color.bg_blue));
            deleteText.setTextColor(getResources().getColor(R.color.bg_blue));
            dividerLine.setBackgroundColor(getResources().getColor(R.color.user_line));
        }
    }

    /**
     * Dispatches taps by comparing against the stored view fields; the instrumentation enter and
     * exit calls surround every branch.
     */
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        if (v == searchHeader) {
            // 打开关注成员搜索
            Intent intent = new Intent(hostActivity, AttentionMemberSearchActivity.class);
            // getArguments returns the fragment's own bundle, so the keys written here stay in
            // this fragment's arguments after the search opens.
            Bundle extras = getArguments();
            if (extras == null)
                extras = new Bundle();
            if (extras.containsKey("ContactsDepartmentInfo"))
                extras.remove("ContactsDepartmentInfo");
            extras.putInt(ListRequestCodes.extraFrom2, ListRequestCodes.requestCode40);
            extras.putInt("selCount", selectedPersons == null ? 0
                    : selectedPersons.size());
            extras.putParcelableArrayList("list_person", listPerson);
            intent.putExtras(extras);
            startActivityForResult(intent, REQUEST_ATTENTION_SEARCH);
        } else if (v == rightButton) {
            if (choiceMode) {
                submitSelection();
            } else {
                if (personList != null) {
                    personList.closeOpenedItem();
                }
                showSortMenu(rightButton);
            }
        } else if (v == leftButton) {
            hostActivity.onBackPressed();
        } else if (v == selectAllBox) {
            onSelectAllClick();
        } else if (v == rightButton2) {
            hostActivity.onBackPressed();
        }

        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Only stores the keyword under "kw"; every other argument keeps its default, so listMode is 0
     * and followerType is 0.
     */
    public static MyAttentionMemberFragment2 newInstance(String keyword) {
        MyAttentionMemberFragment2 myAttentionMemberFragment = new MyAttentionMemberFragment2();
        Bundle args = new Bundle();
        args.putString("kw", keyword);
        myAttentionMemberFragment.setArguments(args);
        return myAttentionMemberFragment;
    }

    /**
     * Instrumentation begin and end calls surround inflation; bindViews runs here, after onAttach
     * has set the mode fields it reads.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(MyAttentionMemberFragment2.class.getName(), "com.elnoren.study.contacts.ui.MyAttentionMember2OneFragment", container);
        // Inflated without a parent and kept apart; onActivityCreated adds it as a list header
        // only in some modes.
        searchHeader = inflater.inflate(R.layout.search_bar_normal, null);
        View view = inflater.inflate(R.layout.activity_myfriends, null);
        bindViews(view);
        NBSFragmentSession.fragmentOnCreateViewEnd(MyAttentionMemberFragment2.class.getName(), "com.elnoren.study.contacts.ui.MyAttentionMember2OneFragment");
        return view;
    }

    /**
     * Releases the avatar loader before super, so no loader work should be started after this
     * point.
     */
    @Override
    public void onDestroy() {
        personLoader.release();
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * A guest account always shows the no-data tip. The adapter redraw picks up selection changes
     * made while another screen was in front.
     */
    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(MyAttentionMemberFragment2.class.getName(), "com.elnoren.study.contacts.ui.MyAttentionMember2OneFragment");
        super.onResume();

        if (AccountManager.getInstance().isGuest()) {
            noDataTip.setVisibility(View.VISIBLE);
        }

        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
        NBSFragmentSession.fragmentSessionResumeEnd(MyAttentionMemberFragment2.class.getName(), "com.elnoren.study.contacts.ui.MyAttentionMember2OneFragment");
    }

    /**
     * Registration with EventBus is paired with unregistration in onStop, so events arrive only
     * while the fragment is started, and it is never registered twice.
     */
    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(MyAttentionMemberFragment2.class.getName(), "com.elnoren.study.contacts.ui.MyAttentionMember2OneFragment", this);
        super.onStart();
        EventBus.getDefault().register(this);
        NBSFragmentSession.fragmentStartEnd(MyAttentionMemberFragment2.class.getName(), "com.elnoren.study.contacts.ui.MyAttentionMember2OneFragment");
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * With the default sort, the title shows the count, for example total 12 gives title + "(12)"
     * and 0 or less gives the bare title. With any other sort, it shows that sort's name with an
     * up arrow while the popup is open (checkSort true) or a down arrow otherwise.
     */
    public void updateTitle(boolean checkSort) {
        if (sortType == 0) {
            int total = followerType == 1 ? friendManager.getFriendCount() : friendManager.getFriendPageAllCount();
            if (total <= 0) {
                titleText.setText(getTitle());
            } else {
                titleText.setText(getTitle() + "(" + total + ")");
            }
            if (uiFlag == 11) {
                if (total == 0) {
                    countFlagText.setVisibility(View.GONE);
                } else {
                    countFlagText.setText("人员数量(" + total + ")");
                }
            }
            // The drawable is cleared 50 ms later through the handler, so it runs after work
            // already queued on that looper rather than at once.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    titleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
            }, 50);
            titleText.setCompoundDrawablePadding(DensityUtils.dp2px(hostActivity, 0));
        } else {
            // sortType is used directly as an array index here.
            titleText.setText(SortOptionIds.sortOptionsWithLetter[sortType]);
            titleText.setCompoundDrawablePadding(DensityUtils.dp2px(hostActivity, 2));
            if (checkSort) {
                titleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_up, 0);
            } else {
                titleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_down, 0);
            }
        }
    }

    @Subscribe
    public void onPersonGroupRefresh(FriendUpdateEvent event) {
    }

    /**
     * With the default posting thread mode, this runs on the poster's thread, and loadData updates
     * views, so the event is expected from the main thread.
     */
    @Subscribe
    public void updateList(ContactsRefreshEvent evt) {
        loadData();
    }

    /**
     * Outside requestCode8 mode, it opens the group screen with the group looked up by department
     * id, passing the disabled list and, in choice mode, the add-member flag. In requestCode8 mode
     * it only toggles the row's check box.
     */
    private void onDeptItemClick(ContactsDepartmentInfo dept, DeptItemView v) {
        if (listMode != ListRequestCodes.requestCode8) {
            Bundle extras = getArguments();
            if (extras == null) {
                extras = new Bundle();
            }
            if (choiceMode) {
                extras.putBoolean("isAddMember", true);
            }
            extras.putParcelable("personGroup", friendManager.getGroupById(dept.getId()));
            extras.putBoolean("isShowAll", false);
            extras.putParcelableArrayList("list_person", listPerson);
            ActivityLauncher.startFragmentForResult(this, LoginManager.class, extras, REQUEST_PERSON_GROUP);
        } else {
            toggleDeptChecked(dept, v);
        }
    }

    /**
     * Flips the row's check box, then greys out the done button through updateDoneButton.
     */
    private void toggleDeptChecked(ContactsDepartmentInfo dept, DeptItemView v) {
        if (v.checkBox.isChecked()) {
            v.checkBox.setChecked(false);
        } else {
            v.checkBox.setChecked(true);
        }
        updateDoneButton();
    }

    /**
     * Two-item action menu. Item 0 opens the group sort fragment with extra keys written into this
     * fragment's arguments, and any other item opens the sort popup under the title. The window is
     * registered with PopupManager.
     */
    private void showSortMenu(View anchor) {
        int[] texts = new int[]{R.string.common_batch_edit, R.string.pcenter_message_ranks};
        ActionMenu popup = new ActionMenu();
        popup.setItems(texts);
        PopupWindow window = popup.show(hostActivity);
        popup.setListener(new ActionMenu.ActionMenuListener() {
            @Override
            public void onItemClick(int position) {
                if (position == 0) {
                    Bundle extras = getArguments();
                    extras.putInt("Sort_Key", 9);
                    extras.putInt("person_key", 8);
                    if (extras == null) {
                        extras = new Bundle();
                    }
                    ActivityLauncher.startFragment(getContext(), PersonGroupSortFragment.class, extras);
                } else {
                    showFilterPopup(titleText);
                }
            }
        });
        window.showAsDropDown(anchor);
        PopupManager.getInstance().register(window);
    }

    /**
     * The popup is created with the current sortType. A choice re-sorts the list and resets the
     * title arrow, and on dismiss the arrow goes back to down, or to none for the default sort.
     */
    private void showFilterPopup(View anchor) {
        SortMenu popup = new SortMenu(sortType);
        popup.setListener(new SortMenu.SortMenuListener() {

            @Override
            public void onSortSelected(int sortType) {
                setSortType(sortType);
                updateTitle(false);
            }
        });
        PopupWindow menu = popup.show(hostActivity);
        menu.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                if (sortType != 0) {
                    titleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_down, 0);
                } else {
                    titleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
            }
        });
        // On Android N and later, the popup is placed at an absolute window position just below
        // the anchor. For example, an anchor top at y=120 px, height 48 px and 1 dp = 3 px gives
        // y=171. Older versions use showAsDropDown with the same 1 dp offset.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            int[] location = new int[2];
            anchor.getLocationInWindow(location);
            menu.showAtLocation(hostActivity.getWindow().getDecorView(), Gravity.NO_GRAVITY,
                    0, location[1] + anchor.getHeight()
                            + DensityUtils.dp2px(hostActivity, 1));
        } else {
            menu.showAsDropDown(anchor, 0, DensityUtils.dp2px(hostActivity, 1));
        }
        // Shows the up arrow while the popup is open; the dismiss listener replaces it.
        updateTitle(true);
        PopupManager.getInstance().register(menu);
    }

    /**
     * The adapter gets the new sort before refreshListView re-sorts and re-numbers the current
     * list, so rows and descriptions agree.
     */
    private void setSortType(int sortType) {
        this.sortType = sortType;
        if (listAdapter != null) {
            listAdapter.setSortType(this.sortType);
        }

        refreshListView();
    }

    /**
     * In choice mode it toggles the person in selectedPersons and updates the row's check
     * drawable. Otherwise listMode picks the action: a plugin screen, a group screen, a contacts
     * screen that finishes this host, send-to-contact, or chat by default.
     */
    private void onPersonItemClick(ContactPersonInfo person, FriendItemView v) {
        if (choiceMode) {
            if (isAddMember) {
                // When adding members, people already in friendGroup's user list are skipped by
                // uid, so they cannot be selected twice.
                if (friendGroup != null && friendGroup.getUsers() != null) {
                    for (FriendId friendId : friendGroup.getUsers()) {
                        if (person.getUid().equals(friendId.getUid())) {
                            return;
                        }
                    }
                }
            }
            if (v.checkBox.isChecked()) {
                v.checkBox.setChecked(false);
                v.checkBox.setButtonDrawable(R.drawable.state_unchecked);
                // Removes only the first entry with the same uid, so a person selected twice keeps
                // one entry after a single untick.
                for (int i = 0; i < selectedPersons.size(); i++) {
                    ContactPersonInfo t = selectedPersons.get(i);
                    if (person.getUid().equals(t.getUid())) {
                        selectedPersons.remove(i);
                        break;
                    }
                }
            } else {
                v.checkBox.setChecked(true);
                v.checkBox.setButtonDrawable(R.drawable.group_member_checked);
                selectedPersons.add(person);
            }
            updateSelectedCount();
        } else {
            if (listMode == ListRequestCodes.requestCode3) {
                int right = 0;
                String rights = person.getRights();
                if (!TextUtils.isEmpty(rights)) {
                    // rights must be empty or an integer string; anything else makes parseInt
                    // throw NumberFormatException. For example, "12" gives 12 & 8 = 8, so the
                    // toast shows, and "4" gives 0, so the screen opens.
                    right = Integer.parseInt(rights);
                }
                if ((right & 8) == 0) {
                    Bundle bundle = new Bundle();
                    bundle.putString("uid", person.getUid());
                    bundle.putString("name", person.getName());
                    ServiceHub.getPluginHelper().open(hostActivity, bundle);
                } else {
                    ToastUtils2.show(getActivity(),
                            "该好友收藏不公开哦，请查看其他好友的收藏吧");
                }
            } else if (listMode == ListRequestCodes.requestCode1) {
                Bundle bundle = new Bundle();
                bundle.putString("title", person.getShowName() + "的笔记");
                bundle.putString("fpuid", person.getPuid());
                ServiceHub.getGroupHelper().open(hostActivity, bundle);
            } else if (listMode == ListRequestCodes.requestCode5) {
                Bundle extras = getArguments();
                if (extras == null) {
                    extras = new Bundle();
                }
                extras.putParcelable("personInfo", person);
                ServiceHub.getContactsHelper().open(getContext(), extras);
                getActivity().setResult(Activity.RESULT_OK, new Intent());
                getActivity().finish();
            } else if (listMode == ListRequestCodes.requestCode6) {
                openPersonSelect(person);
            } else {
                openPersonChat(person);
            }
        }
    }

    /**
     * In modes other than requestCode4, requestCode14 and requestCode8, it finishes the host with
     * RESULT_OK and an empty intent, but only when at least one person is selected; otherwise
     * nothing happens.
     */
    private void submitSelection() {
        if (listMode != ListRequestCodes.requestCode4
                && listMode != ListRequestCodes.requestCode14
                && listMode != ListRequestCodes.requestCode8) {
            if (selectedPersons.isEmpty()) {
                return;
            }
            Intent intent = new Intent();
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }
    }

    /**
     * The result comes back under chatRequestCode, and on RESULT_OK onActivityResult reloads the
     * list.
     */
    private void openPersonChat(ContactPersonInfo person) {
        ServiceHub.getActivityLauncher().openForResult(hostActivity, this,
                person.getUid(), person.getPuid(), chatRequestCode);
    }

    /**
     * The CheckBox has already toggled when this runs, so isChecked is the new state. In
     * requestCode8 mode only the label and done button change. Otherwise, a newly unchecked box
     * selects everyone and a newly checked box clears the selection.
     */
    private void onSelectAllClick() {
        if (listMode == ListRequestCodes.requestCode8) {
            if (!selectAllBox.isChecked()) {
                setSelectAllState(false);
            } else {
                setSelectAllState(true);
            }
            updateDoneButton();
            listAdapter.notifyDataSetChanged();
        } else {
            // Selects every shown person not in listPerson. For example, 5 persons with 2 of them
            // disabled gives 3 selected. The label then offers to cancel all.
            if (!selectAllBox.isChecked()) {
                selectedPersons.clear();
                if (listPerson != null) {
                    int totalCount = persons.size();
                    for (int i = 0; i < totalCount; i++) {
                        ContactPersonInfo person = persons.get(i);
                        boolean isInExcludeList = false;
                        // Nested uid scan, so the cost grows with persons times disabled persons.
                        for (ContactPersonInfo excludePerson : listPerson) {
                            if (person.getUid().equals(excludePerson.getUid())) {
                                isInExcludeList = true;
                                break;
                            }
                        }
                        if (!isInExcludeList) {
                            selectedPersons.add(person);
                        }
                    }
                } else {
                    selectedPersons.addAll(persons);
                }
                setSelectAllState(false);
                setBottomBarStyle(true);
            } else {
                selectedPersons.clear();
                setBottomBarStyle(false);
                setSelectAllState(true);
            }
            updateSelectedCount();
            listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The box stays checked while it offers "select all" and unchecked while it offers "cancel
     * all", the opposite of the selection state.
     */
    private void setSelectAllState(boolean isAllSelected) {
        if (isAllSelected) {
            selectAllBox.setChecked(true);
            selectAllBox.setText(getString(R.string.selectAll));
        } else {
            selectAllBox.setChecked(false);
            selectAllBox.setText(getString(R.string.grouplist_CancelAll));
        }
    }

    /**
     * Sets the done text and makes the button unclickable and gray; nothing in this code makes it
     * clickable again.
     */
    private void updateDoneButton() {
        rightButton.setText(getString(R.string.comment_done));
        rightButton.setClickable(false);
        rightButton.setTextColor(getResources().getColor(R.color.normal_gray));
    }

    /**
     * Outside choice mode, or with a null list, the right button is left alone; otherwise the
     * inherited bindButtonAction labels it with the count.
     */
    private void updateSelectedCount() {
        if (selectedPersons != null && choiceMode) {
            int count = selectedPersons.size();
            bindButtonAction(rightButton, count);
        }
    }

    /**
     * Splits seconds into whole minutes and the remainder, adding the remainder only when it is
     * non-zero. For example, 125 gives "2" + time_xs + "5" + time_fz, 60 gives "1" + time_xs, and
     * 45 or 0 give the seconds plus time_fz.
     */
    private String formatDuration(int seconds) {
        int minutes = seconds / 60;
        int remainingSeconds = seconds % 60;
        String timeStr = "";
        if (minutes > 0) {
            timeStr = minutes + getString(R.string.message_contacts_time_xs);
            if (remainingSeconds > 0) {
                timeStr += remainingSeconds + getString(R.string.message_contacts_time_fz);
            }

        } else {
            timeStr = remainingSeconds + getString(R.string.message_contacts_time_fz);
        }
        return timeStr;
    }

    /**
     * Only listMode requestCode3 is stored; the isShowBottom parameter is not written to the
     * arguments, and "isfollower" defaults to 0.
     */
    public static MyAttentionMemberFragment2 newInstanceByFollow(boolean isShowBottom) {
        MyAttentionMemberFragment2 fragment = new MyAttentionMemberFragment2();
        Bundle args = new Bundle();
        args.putInt(ListRequestCodes.extraFrom, ListRequestCodes.requestCode3);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reads the mode fields set in onAttach, so it must run after it, as onCreateView ensures.
     * Visibility depends on several flags, and later checks override earlier ones: the bottom bar
     * can hide the right button, and isAddMember shows it again.
     */
    public void bindViews(View root) {
        leftButton = (Button) root.findViewById(R.id.btnLeft);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(this);
        selectAllBox = (CheckBox) root.findViewById(R.id.btnAllSel);
        // In choice mode inside SearchSubmitActivity, the host's submit button takes the role of
        // the right button and gets this fragment's click listener.
        if (choiceMode && getActivity() instanceof SearchSubmitActivity) {
            rightButton = ((SearchSubmitActivity) getActivity()).getSubmitButton();
        } else {
            rightButton = (Button) root.findViewById(R.id.btnRight);
        }

        if (sourceMode == ListRequestCodes.requestCode20) {
            rightButton.setVisibility(View.GONE);
        } else {
            rightButton.setVisibility(View.VISIBLE);
        }
        rightButton.setOnClickListener(this);
        rightButton2 = (Button) root.findViewById(R.id.btnRight2);
        rightButton2.setVisibility(View.GONE);
        rightButton2.setOnClickListener(this);
        titleText = (TextView) root.findViewById(R.id.tvTitle);
        personList = (ContactsPersonList) root.findViewById(R.id.lv_myfriends);
        LetterBar letterBar = (LetterBar) root.findViewById(R.id.vg_letter_bar);
        personList.setLetterBar(letterBar);
        progressBar = root.findViewById(R.id.pbWait);
        noDataTip = (NoDataTipView) root.findViewById(R.id.vg_no_list_tip);
        titleText.setText(getTitle());
        progressBar.setVisibility(View.GONE);
        titleBar = root.findViewById(R.id.viewTitleBar);
        countLayout = (LinearLayout) root.findViewById(R.id.ll_layout_count);
        countLayout.setVisibility(View.GONE);
        countFlagText = (TextView) root.findViewById(R.id.tv_count_flag);
        bottomLayout = root.findViewById(R.id.llbottom);
        bottomLayout.setVisibility(View.GONE);
        dividerLine = root.findViewById(R.id.viewline);
        moveText = (TextView) root.findViewById(R.id.tvMove);
        if (isAddMember) {
            moveText.setText("添加");
        }
        bottomLayout.setOnClickListener(this);
        deleteText = (TextView) root.findViewById(R.id.tvDel);
        // The bottom bar appears only when showBottom is set and listMode is 0, and then the right
        // button is hidden.
        if (showBottom && this.listMode == 0) {
            bottomLayout.setVisibility(View.VISIBLE);
            this.rightButton.setVisibility(View.GONE);
        } else {
            bottomLayout.setVisibility(View.GONE);
        }
        if (choiceMode) {
            rightButton2.setVisibility(View.GONE);
            rightButton2.setText("完成");
        }

        if (isAddMember) {
            rightButton.setVisibility(View.VISIBLE);

        }
        // Select-all exists only in choice mode with follow type 1, unless checkAllMode is 1. It
        // starts checked, offering to select everyone.
        if (choiceMode && followerType == 1) {

            if (checkAllMode == 1) {
                selectAllBox.setVisibility(View.GONE);
            } else {
                selectAllBox.setVisibility(View.VISIBLE);
            }
            selectAllBox.setOnClickListener(this);
            setSelectAllState(true);
        }

        // Tapping the title reopens the sort popup only while a non-default sort is active.
        titleText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (sortType != 0) {
                    showFilterPopup(v);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        if (selectedPersons == null || selectedPersons.size() == 0) {
            setBottomBarStyle(false);
        } else {
            setBottomBarStyle(true);
        }
    }

    /**
     * Returns "" when the host is gone or the fragment is detached, since getString needs an
     * attached fragment. Otherwise the string depends on followerType.
     */
    private String getTitle() {
        if (CommonUtils2.isActivityInvalid(hostActivity) || getActivity() == null) return "";
        return getString(followerType == 1 ?
                R.string.pcenter_message_my_attention :
                R.string.pcenter_message_attention_my);
    }

    /**
     * Sends a one-person list to the move screen under REQUEST_MOVE_PERSON.
     */
    @Override
    public void onPersonEdit(ContactPersonInfo p) {
        personList.closeOpenedItem();
        Intent intent = new Intent(getActivity(), MovePersonToPersonGroupActivity.class);
        ArrayList<ContactPersonInfo> oldInfo = new ArrayList<ContactPersonInfo>();
        oldInfo.add(p);
        intent.putParcelableArrayListExtra("list_person", oldInfo);
        startActivityForResult(intent, REQUEST_MOVE_PERSON);
    }

    public void onPersonChanged(ContactPersonInfo person) {
        personList.notifyListChanged();
    }

    /**
     * Builds a PersonGroup from the department and opens the edit screen without expecting a
     * result.
     */
    private void modifyGroup(ContactsDepartmentInfo dept) {
        personList.closeOpenedItem();
        Intent intent = new Intent(hostActivity, ModifyPersonGroupActivity.class);
        PersonGroup group = new PersonGroup();
        // The department id must be an integer string; anything else makes parseInt throw
        // NumberFormatException.
        group.setId(Integer.parseInt(dept.getId()));
        group.setName(dept.getName());
        group.setCnt(dept.getUsercount());
        intent.putExtra("personGroup", group);
        startActivity(intent);
    }

    /**
     * The flag is inverted before it is passed on, so need2Validate false sends true.
     */
    private void openValidate(String uid, boolean need2Validate) {
        ValidateFriendActivity.startForResult(hostActivity, REQUEST_VALIDATE_FRIEND,
                uid, !need2Validate);
    }

    /**
     * Does nothing without arguments. Uses request code 5, the same value as REQUEST_EDIT_PERSON.
     */
    private void openPersonSelect(ContactPersonInfo person) {
        Bundle extras = getArguments();
        if (extras == null) return;
        ServiceHub.getAttachmentFactory().sendToContact(getActivity(), this, person, extras, 5);
    }

    private void addSpecialFocusDept(int count) {
        ContactsDepartmentInfo dept = new ContactsDepartmentInfo();
        dept.setName(getString(R.string.pcenter_contents_SpecialFocus));
        dept.setUsercount(count);
    }

    /**
     * Triggered from the adapter's onPersonChecked callback. The manager shows a confirmation
     * dialog, and afterwards the list is re-read from its cache unless the host has gone.
     */
    private void cancelAttention(ContactPersonInfo person) {
        personList.closeOpenedItem();
        friendManager.showDeleteFriendDialog(hostActivity, person.getUid(),
                person.getPuid(), new TaskCallback() {

                    @Override
                    public void onPreExecute() {
                        progressBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onPostExecute(Object result) {
                        if (CommonUtils2.isActivityInvalid(hostActivity)) return;
                        progressBar.setVisibility(View.GONE);
                        refreshList();
                    }
                });
    }

    /**
     * Always forces a full friend reload, whatever followerType is, and keeps the spinner hidden.
     * Its callback then shows the data through refreshList and marks the list as loaded.
     */
    private void refreshFromNetwork() {
        TaskCallback getContactsCallback = new TaskCallback() {

            @Override
            public void onPreExecute() {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onPostExecute(Object result) {
                if (CommonUtils2.isActivityInvalid(hostActivity) || null == getActivity()) return;
                hasLoaded = true;
                personList.onRefreshComplete();
                refreshList();
            }
        };
        friendManager.reloadFriends2(getContactsCallback);
        forceRefresh = false;
    }

    /**
     * Removes each shown person whose puid matches a blocked entry. Each matched blocked entry is
     * removed from the blocked list as well, so one blocked entry removes at most one person. The
     * view and empty tip update only when both lists started non-empty.
     */
    private void removeExistingPersons() {
        List<ContactPersonInfo> persons_new = ContactManager2.getBlockedPersons();
        if (persons_new != null && persons_new.size() > 0 &&
                persons != null && persons.size() > 0) {
            for (int i = 0; i < persons.size(); i++) {
                ContactPersonInfo person = persons.get(i);
                String puid = person.getPuid();
                for (int i_new = 0; i_new < persons_new.size(); i_new++) {
                    if (TextUtils.equals(puid, persons_new.get(i_new).getPuid())) {
                        persons_new.remove(i_new);
                        persons.remove(person);
                        // Steps back so the next pass re-checks the index the removed person
                        // vacated. For example, removing index 2 moves index 3 down to 2, and it
                        // is checked next.
                        i--;
                        break;
                    }
                }
            }
            personList.setListPerson(persons);
            personList.notifyListChanged();
            if (persons.isEmpty()) {
                noDataTip.setVisibility(View.VISIBLE);
            } else {
                noDataTip.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Numbers the persons from 1 in their current order, so it must run after sorting for the rank
     * text to match.
     */
    private void assignNumbers(List<ContactPersonInfo> sortedList) {
        for (int i = 0; i < sortedList.size(); i++) {
            ContactPersonInfo info = sortedList.get(i);
            this.setDescription(i + 1, info);
        }
    }

    /**
     * Default and letter sorts clear the description. Other sorts build rank text from one of four
     * format strings: ranks 1, 2 and 3 each have their own, and 4 and above share one. Then the
     * label and value of the active metric are appended, with 0 shown when the person has no
     * flower data.
     */
    private void setDescription(int i, ContactPersonInfo info) {
        if (sortType == 0 || sortType == 1) {
            info.setShowDesc(null);
        } else {
            String showStr;
            if (i == 1) {
                showStr = getString(R.string.message_contacts_pm);
            } else if (i == 2) {
                showStr = getString(R.string.message_contacts_pm1);
            } else if (i == 3) {
                showStr = getString(R.string.message_contacts_pm2);
            } else {
                showStr = getString(R.string.message_contacts_pm3);
            }
            // The format string receives the rank number, so each rank resource must hold a
            // matching placeholder.
            showStr = String.format(showStr, i);

            UserFlowerData userFlowerData = null;
            userFlowerData = info.getUserFlowerData();

            if (sortType == 2) {
                showStr += getString(R.string.message_contacts_bscl)
                        + (userFlowerData == null ? 0L : userFlowerData.getMySpecialsSubCount());
            } else if (sortType == 3) {
                showStr += getString(R.string.message_contacts)
                        + (userFlowerData == null ? 0 : userFlowerData.getPv());
            } else if (sortType == 4) {
                showStr += getString(R.string.message_contacts_bjs)
                        + (userFlowerData == null ? 0 : userFlowerData.getNote_topic_count());
            } else if (sortType == 5) {
                showStr += getString(R.string.message_contacts_scs)
                        + (userFlowerData == null ? 0 : userFlowerData.getSubCount());
            } else if (sortType == 6) {
                // Read duration is formatted by formatDuration; missing flower data gives a plain
                // 0.
                showStr += getString(R.string.message_contacts_ydsc)
                        + (userFlowerData == null ? 0 : formatDuration(userFlowerData.getReadDuration()));
            }
            info.setShowDesc(showStr);
        }
    }

    /**
     * sortType 1 keeps the order and turns on letter grouping. Other sorts reorder the list in
     * place, number it and hand it back to the view. A null list is skipped in both cases.
     */
    public void sortAndShow(List<ContactPersonInfo> contactPersonInfos) {
        if (sortType == 1) {
            personList.setGroupByLetter(true);
            if (contactPersonInfos != null) {
                assignNumbers(contactPersonInfos);
                personList.setListPerson(contactPersonInfos);
            }
        } else {
            if (contactPersonInfos == null) {
                return;
            }

            personList.setGroupByLetter(false);
            Comparator c = new Comparator<ContactPersonInfo>() {
                @Override
                public int compare(ContactPersonInfo o1, ContactPersonInfo o2) {
                    // Default sort puts larger insert times first, so newly added people lead.
                    if (sortType == 0) {
                        long a = o1.getInsertTime();
                        long b = o2.getInsertTime();
                        if (a == b) {
                            return 0;
                        }
                        return Long.compare(b, a);
                    }
                    UserFlowerData f1 = o1.getUserFlowerData();
                    UserFlowerData f2 = o2.getUserFlowerData();
                    // Persons without flower data sort after those with it, and two persons
                    // without it count as equal.
                    if (f1 == null) {
                        if (f2 == null) {
                            return 0;
                        }
                        return 1;
                    }
                    if (f2 == null) {
                        return -1;
                    }
                    if (sortType == 2) {
                        // Only the sign of the difference counts, and the larger count goes first.
                        // For example, f1 = 5 and f2 = 9 give diff 4, which returns 1, so o2 comes
                        // first.
                        long diff = f2.getMySpecialsSubCount() - f1.getMySpecialsSubCount();
                        if (diff == 0L) {
                            return 0;
                        }
                        return diff > 0L ? 1 : -1;
                    }
                    if (sortType == 3) {
                        return Integer.compare(f2.getPv(), f1.getPv());
                    }
                    if (sortType == 4) {
                        return Integer.compare(f2.getNote_topic_count(), f1.getNote_topic_count());
                    }
                    if (sortType == 5) {
                        return Integer.compare(f2.getSubCount(), f1.getSubCount());
                    }
                    if (sortType == 6) {
                        return Integer.compare(f2.getReadDuration(), f1.getReadDuration());
                    }
                    return 0;
                }
            };
            // Sets the JDK property that asks array sorting to use the legacy merge sort in place
            // of TimSort; it is set again before every sort.
            System.setProperty("java.util.Arrays.useLegacyMergeSort",
                    "true");
            Collections.sort(contactPersonInfos, c);
            assignNumbers(contactPersonInfos);
            personList.setListPerson(contactPersonInfos);
        }
    }

    /**
     * The adapter's department delete action opens the edit screen for that group.
     */
    @Override
    public void onDeptDelete(ContactsDepartmentInfo dept) {
        modifyGroup(dept);
    }

    /**
     * The adapter's check callback starts the cancel-follow dialog for that person; isChecked is
     * not read.
     */
    @Override
    public void onPersonChecked(ContactPersonInfo person, boolean isChecked) {
        cancelAttention(person);
    }

    /**
     * The delete action opens chat, and only in the requestCode3 and requestCode1 modes; other
     * modes ignore it.
     */
    @Override
    public void onPersonDelete(ContactPersonInfo person) {
        if (listMode == ListRequestCodes.requestCode3 || listMode == ListRequestCodes.requestCode1) {
            openPersonChat(person);
        }
    }

    @Override
    public void onOpenChatGroup() {
    }

    /**
     * Passes the adapter's flag straight to validateFriendPerson, which inverts it.
     */
    @Override
    public void onPersonAction(ContactPersonInfo person, boolean isAtt) {
        validateFriendPerson(person, isAtt);
    }

    @Override
    public void onPersonInfo(ContactPersonInfo person) {
    }

    @Override
    public void onDeptEdit(ContactsDepartmentInfo dept) {
    }

    @Override
    public void onDeptDetail(ContactsDepartmentInfo dept) {
    }

    @Override
    public void onDeptRemove(ContactsDepartmentInfo dept) {
    }

    @Override
    public void onDeptInfo(ContactsDepartmentInfo dept) {
    }

    @Override
    public void onDeptMore(DeptItemView deptItemView) {
    }

    public void onTitleChanged(String title) {
    }

    /**
     * After the base class shows its history, the current selection is submitted, subject to
     * submitSelection's mode and non-empty checks.
     */
    @Override
    public void showSearchHistory() {
        super.showSearchHistory();
        submitSelection();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, MyAttentionMemberFragment2.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Closes any open swipe row, then opens validation with the flag inverted, the same as
     * openValidate.
     */
    public void validateFriendPerson(ContactPersonInfo person, boolean validated) {
        personList.closeOpenedItem();
        ValidateFriendActivity.startForResult(hostActivity, REQUEST_VALIDATE_FRIEND,
                person.getUid(), !validated);
    }

    /**
     * Instrumentation calls surround the superclass call; the mode fields were already set in
     * onAttach.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(MyAttentionMemberFragment2.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(MyAttentionMemberFragment2.class.getName());
    }

    /**
     * Reports the pause to instrumentation before the superclass handles it.
     */
    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(MyAttentionMemberFragment2.class.getName(), this);
        super.onPause();
    }
}
