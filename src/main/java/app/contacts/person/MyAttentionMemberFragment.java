/*
 * Shows a follow list, people the user follows when followType is 1 and otherwise the other
 * direction, as a pull-to-refresh expandable list with group rows, optional multi-selection,
 * several sort modes and keyword filtering. Lifecycle order matters: onAttach reads the arguments
 * and seeds ContactSelectionHolder, onCreateView inflates and binds views, and onActivityCreated
 * configures the adapter and list before calling reloadPersons. Data flows from reloadGroups into
 * refreshList; when the local list is still empty, refreshList calls fetchFriendsFromServer, whose
 * callback calls refreshList again. allPersons, selectedPersons, groupList and sortMode are shared
 * by nearly every method, and results go back to the host activity through setResult and finish.
 */
package app.contacts.person;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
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
import com.elnoren.mobile.forward.ForwardPictureInfo;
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
import com.gartetor.to.TData;
import com.gartetor.to.TDataList;
import com.gartetor.widget.PullToRefreshExpandableListView;
import com.gartetor.widget.SwipeExpandableListView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.base.BackHandler;
import app.base.lifecycle.ActivityLauncher;
import app.base2.util.StringUtils2;
import app.contacts.ContactManager2;
import app.contacts.SortOptionIds;
import app.contacts.event.ContactsRefreshEvent;
import app.contacts.event.FriendUpdateEvent;
import app.contacts.load.ChatCallback;
import app.contacts.menu.ActionMenu;
import app.contacts.menu.SortMenu;
import app.contacts.selection.ContactSelectionHolder;
import app.datalist.ListRequestCodes;
import common.imageloader.ImageLoader2;
import app.list.BaseActionFragment;
import app.search.ui.SearchSubmitActivity;
import app.async.AsyncCallback;
import app.async.TaskCallback;
import app.swipeback.PopupManager;
import app.util2.CommonUtils2;
import app.util2.DensityUtils;
import app.util2.StringUtils3;
import app.util2.ToastUtils2;
import app.window.controller.ServiceHub;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

@NBSInstrumented
public class MyAttentionMemberFragment extends BaseActionFragment  implements BackHandler, View.OnClickListener, ExpandableListView.OnChildClickListener, ContactsListAdapter.ContactsActionListener {

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult;
     * REQUEST_CODE_MOVE_PERSON and REQUEST_CODE_MOVE_PERSON_ALT both equal 1001, so either name
     * reaches the same branch.
     */
    public static final int REQUEST_CODE_GROUP_PICK = 3;
    public static final int REQUEST_CODE_FRIEND_PICK = 65042;
    public static final int REQUEST_CODE_VALIDATE_FRIEND = 65043;
    public static final int REQUEST_CODE_SEARCH_MEMBER = 65045;
    public static final int REQUEST_CODE_FINISH_CHAIN = 5;
    public static final int REQUEST_CODE_SORT_PICK = 998;
    public static final int REQUEST_CODE_DETAIL_REFRESH = 999;
    public static final int REQUEST_CODE_SUB_PAGE = 1000;
    public static final int REQUEST_CODE_MOVE_PERSON = 1001;
    public static final int REQUEST_CODE_PICK_ALT = 4;
    public static final int REQUEST_CODE_SELECT_ALT = 6;
    public static final int REQUEST_CODE_CHOICE_ALT = 8;
    public static final int REQUEST_CODE_GROUP_EDIT = 1003;
    public static final int REQUEST_CODE_GROUP_REFRESH = 1004;
    public static final int REQUEST_CODE_MOVE_PERSON_ALT = 1001;
    public static final int REQUEST_CODE_ALT_PICK = 996;
    /**
     * Mutable and static, so a change here affects every instance; openPersonPage starts the
     * profile screen with it and onActivityResult refetches friends when that screen returns
     * RESULT_OK.
     */
    public static int requestCodeProfile = 66;

    public static int maxListSize = 2046;
    public FragmentActivity hostActivity;
    public LoaderManager loaderManager;

    public Button backButton;
    public Button doneButton;
    public Button extraButton;

    /**
     * Set to true only in the fetchFriendsFromServer callback, just before it calls refreshList;
     * this stops an empty server result from starting another fetch, so there is one fetch and not
     * a loop.
     */
    public boolean hasLoaded = false;

    /**
     * Created in onAttach; refreshList and filterPersons clear and refill this same list, and it
     * is the list handed to personList.setListPerson, so list and field must be updated together.
     */
    public List<ContactPersonInfo> allPersons;

    public ImageLoader2 sessionHelper;
    public DeptItemView departmentHeaderView;

    public ContactsPersonList personList;
    public ContactsListAdapter personAdapter;
    public ContactManager2 contactManager;
    public ChatCallback avatarLoader;

    // 关注类型：1 我的关注，否则为关注我的
    public int followType = 1;
    /**
     * onAttach may replace this with the "selectedItems" argument before onActivityCreated gives
     * it to the adapter; after that, code clears and refills it in place so the adapter and
     * ContactSelectionHolder keep seeing the same list.
     */
    public ArrayList<ContactPersonInfo> selectedPersons = new ArrayList<>();
    /**
     * Filled from the "list_person" argument, so it is null when that key is absent; clicks on
     * these persons are ignored and select-all skips them, and both places check for null first.
     */
    public ArrayList<ContactPersonInfo> excludedPersons = new ArrayList<>();
    /**
     * Read by clearFlowerDataCache, which empties it once any loaded person lacks flower data.
     */
    public List<FriendFlowerData> flowerDataList = new ArrayList<>();

    public TextView titleText;
    public LinearLayout countLayout;
    public TextView countText;
    public View loadingView;
    public View titleBar;
    public NoDataTipView emptyTipView;
    public View searchBarView;


    /**
     * 选择列表
     */
    public CheckBox selectAllBox;

    public View bottomBar;
    public TextView moveButtonText;
    public TextView deleteButtonText;
    public View dividerLine;
    /**
     * 0 sorts by insert time, newest first; 1 groups rows by letter without a comparator; 2 to 6
     * sort by a flower-data metric in descending order; the value also indexes
     * SortOptionIds.sortOptionsWithLetter for the title.
     */
    public int sortMode = 0;

    /**
     * Created at field initialisation, so it posts to the looper of the thread that constructs the
     * fragment; updateFilterLabel uses it for its delayed icon reset.
     */
    public Handler handler = new Handler();
    public boolean showBottom = false;

    /**
     * 分组列表相关
     */
    public List<ContactsDepartmentInfo> groupList = new ArrayList<>();

    /**
     * Used only when listMode is ListRequestCodes.requestCode8; group rows toggle membership here,
     * and finishWithSelection returns it under "selectedDeptItems".
     */
    public ArrayList<ContactsDepartmentInfo> selectedGroups = new ArrayList<>();

    /**
     * Read from the ListRequestCodes.extraFrom argument (0 when missing); it selects what a person
     * click does, which buttons show and whether group rows are selectable.
     */
    public int listMode;
    public boolean choiceMode = false;

    /**
     * When true, a choice-mode click on a person already in friendGroup's users is ignored, and
     * bindViews relabels the move button and keeps the done button visible.
     */
    public boolean addMemberMode = false;

    public FriendGroup friendGroup = null;

    /**
     * The value 11 hides the title bar and shows the count row, where updateFilterLabel writes the
     * total.
     */
    public int uiFlag = 0;

    /**
     * Set by pull-to-refresh and by setPendingRefresh; for followType 1, fetchFriendsFromServer
     * picks reloadFriends2 when it is set and fetchFriends otherwise, then clears it.
     */
    public boolean pendingRefresh = false;

    public ArrayList<ForwardPictureInfo> forwardPictures;

    public NBSTraceUnit traceUnit;

    /**
     * Puts only the keyword under "kw", so when onAttach reads this bundle, listMode and
     * followType are 0 and choiceMode is false.
     */
    public static MyAttentionMemberFragment newInstanceWithKeyword(String keyword) {
        MyAttentionMemberFragment fragment = new MyAttentionMemberFragment();
        Bundle args = new Bundle();
        args.putString("kw", keyword);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Runs after onAttach and onCreateView, so the arguments read into choiceMode, listMode,
     * followType and excludedPersons and the views bound in bindViews are ready when the adapter
     * is configured here.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        personAdapter = new ContactsListAdapter(getActivity());
        personAdapter.setActionListener(this);
        personAdapter.setMultiSelect(choiceMode);
        personAdapter.setDisabledPersons(excludedPersons);

        // The adapter gets the live selectedPersons list, which is why later code clears and
        // refills it in place instead of assigning a new list.
        personAdapter.setSelectedPersons(selectedPersons);
        personAdapter.setViewType(listMode);
        personAdapter.setShowPersonGroup(false);
        personAdapter.setAllDeletable(true);
        personAdapter.setShowExtra(true);
        personAdapter.setContactsProvider(avatarLoader);

        // In requestCode8 mode, rows show check boxes and the adapter receives selectedGroups,
        // which toggleGroupSelection and onSelectAllClicked keep up to date.
        if (listMode == ListRequestCodes.requestCode8) {
            personAdapter.setCheckedHidden(false);
            personAdapter.setDisabledDepts(selectedGroups);
        } else {
            personAdapter.setCheckedHidden(true);
        }

        personAdapter.setShowDeptGroup(false);
        emptyTipView.resetState();

        // Without hasListener the list supports pull-to-refresh; each pull sets pendingRefresh
        // before fetching, so the followType 1 path uses reloadFriends2. With hasListener the
        // screen shows a "no results" tip and hides the title bar.
        if (!hasListener) {
            personList.setOnRefreshListener(new PullToRefreshExpandableListView.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    pendingRefresh = true;
                    refreshFriendCache();
                    fetchFriendsFromServer();
                }
            });
            personList.enableRefresh();
            updateEmptyTip();
        } else {
            emptyTipView.setTipText("抱歉，没有找到相应结果");
            titleBar.setVisibility(View.GONE);
        }

        searchBarView.setOnClickListener(this);
        // Outside choice mode, the done button opens the action menu (see onClick). It is hidden
        // for followType 0, and for other follow types when listMode is requestCode26 or
        // requestCode6.
        if (choiceMode == false) {
            doneButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.home_menu_left, 0);
            if (followType != 0) {
                if (listMode == ListRequestCodes.requestCode26 || listMode == ListRequestCodes.requestCode6) {
                    doneButton.setVisibility(View.GONE);
                }
            } else {
                doneButton.setVisibility(View.GONE);
            }
        }
        // With uiFlag 11 the count row replaces the title bar and no search header is added;
        // otherwise the search header is added only for followType 1 without hasListener.
        if (uiFlag == 11) {
            titleBar.setVisibility(View.GONE);
            countLayout.setVisibility(View.VISIBLE);
        } else {
            countLayout.setVisibility(View.GONE);

            /**添加点击搜索框**/
            if (!hasListener && followType == 1) {
                personList.addHeaderView(searchBarView);
            }
        }

        // The swipe row menu is turned off in choice mode and in requestCode6 mode, so swipe
        // actions such as delete or edit only appear when browsing.
        personList.setSwipeMode((choiceMode || listMode == ListRequestCodes.requestCode6) ? SwipeExpandableListView.SWIPE_DISABLED : SwipeExpandableListView.SWIPE_ENABLED);
        personList.setGroupByLetter(false);
        personList.setAdapter(personAdapter);
        personList.setOnChildClickListener(this);

        // Sets the done button count from any preselection before reloadPersons starts loading
        // data.
        updateSelectedCount();
        reloadPersons();
    }

    /**
     * Handles results from screens started here: some codes refetch or reload groups, and others
     * pass RESULT_OK and its data to the host and finish it; super runs last for every code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_GROUP_REFRESH) {
            if (resultCode == Activity.RESULT_OK) {
                fetchFriendsFromServer();
            }

        } else if (requestCode == REQUEST_CODE_VALIDATE_FRIEND) {
            if (resultCode == Activity.RESULT_OK) {
                reloadGroups();
            }
        } else if (requestCode == REQUEST_CODE_FINISH_CHAIN) {
            if (resultCode == Activity.RESULT_OK) {
                hostActivity.setResult(Activity.RESULT_OK, new Intent());
                hostActivity.finish();
            }
        } else if (requestCode == requestCodeProfile) {
            if (resultCode == Activity.RESULT_OK) {
                fetchFriendsFromServer();
            }

        } else if (requestCode == REQUEST_CODE_SEARCH_MEMBER) {
            // Result 11 is also what this fragment's onBackPressed sets, so a back press from the
            // search screen returns here. The shared selection is copied into selectedPersons in
            // place, published again and counted, and then the list is refetched.
            if (resultCode == 11 && data != null) {
                ArrayList<ContactPersonInfo> selections = ContactSelectionHolder.getSelection();
                if (selections != null) {
                    selectedPersons.clear();
                    selectedPersons.addAll(selections);
                    personList.notifyChanged();
                    ContactSelectionHolder.setSelection(selectedPersons);

                    updateSelectedCount();
                }
                fetchFriendsFromServer();
            } else if (resultCode == Activity.RESULT_OK) {
                hostActivity.setResult(Activity.RESULT_OK, data);
                hostActivity.finish();
            }
        } else if (requestCode != REQUEST_CODE_MOVE_PERSON_ALT) {
            // After the sub-page, groups are reloaded; RESULT_OK with data finishes the host with
            // that data, and any other result publishes this page's selection again so the holder
            // matches it.
            if (requestCode == REQUEST_CODE_SUB_PAGE) {
                reloadGroups();
                if (data != null) {
                    if (resultCode == Activity.RESULT_OK) {
                        hostActivity.setResult(Activity.RESULT_OK, data);
                        hostActivity.finish();
                    } else {
                        ContactSelectionHolder.setSelection(selectedPersons);
                    }
                } else {
                    ContactSelectionHolder.setSelection(selectedPersons);

                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Runs before onCreateView and onActivityCreated, which depend on the fields set here from the
     * arguments.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        hostActivity = getActivity();
        loaderManager = getLoaderManager();

        // These helpers need only the activity, so they are created on attach and are ready before
        // any view or callback uses them.
        contactManager = ContactManager2.getInstance(activity);
        avatarLoader = new ChatCallback(activity);
        allPersons = new ArrayList<>();
        sessionHelper = ImageLoader2.getInstance();

        // 清除缓存的选择项
        ContactSelectionHolder.clearSelection();

        Bundle arguments = getArguments();
        if (arguments != null) {
            choiceMode = arguments.getBoolean("choiceModel");
            showBottom = arguments.getBoolean("isShowBottom", false);

            ArrayList<ContactPersonInfo> selections = arguments.getParcelableArrayList("selectedItems");
            if (selections != null) {
                // The key is removed after it is read, so a later attach with the same argument
                // bundle does not reset selectedPersons back to the original list.
                arguments.remove("selectedItems");
                selectedPersons = selections;
            }

            ArrayList<ContactPersonInfo> cached = ContactSelectionHolder.getSelection();
            if (cached != null) {
                // addAll does not remove duplicates, so a person present in both the argument list
                // and the cache appears twice in selectedPersons.
                selectedPersons.addAll(cached);
            }

            ContactSelectionHolder.setSelection(selectedPersons);

            // Missing keys read as 0 or false, which overrides followType's starting value of 1;
            // for example, a bundle without "isfollower" leaves followType at 0.
            listMode = arguments.getInt(ListRequestCodes.extraFrom);
            followType = arguments.getInt("isfollower");
            addMemberMode = arguments.getBoolean("isAddMember", false);
            uiFlag = arguments.getInt("ui_flag");

            excludedPersons = arguments.getParcelableArrayList("list_person");
        }

    }

    /**
     * Always reports result 11 with an empty intent and returns true to consume the back press;
     * finish is skipped when the host is already destroyed.
     */
    @Override
    public boolean onBackPressed() {
        Intent data = new Intent();
        hostActivity.setResult(11, data);
        if (!CommonUtils2.isActivityDestroyed(hostActivity)) {
            hostActivity.finish();
        }
        return true;
    }

    /**
     * Group rows go to onDeptItemClick; any other child is cast to ContactPersonInfo. A person
     * whose uid is in excludedPersons is consumed without action, and after any other click the
     * bottom bar colours show whether anything is selected.
     */
    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        Object item = personList.getExpandableListAdapter().getChild(groupPosition, childPosition);

        personList.closeMenu();
        if (item instanceof ContactsDepartmentInfo && v instanceof DeptItemView) {
            onDeptItemClick((ContactsDepartmentInfo) item, (DeptItemView) v);
            return true;
        }

        ContactPersonInfo person = (ContactPersonInfo) item;

        if (excludedPersons != null && excludedPersons.size() > 0) {
            for (int i = 0; i < excludedPersons.size(); i++) {
                if (excludedPersons.get(i).getUid().equals(person.getUid())) {
                    return true;
                }
            }
        }
        onPersonClicked(person, (FriendItemView) v);
        if (selectedPersons == null || selectedPersons.size() == 0) {
            setBottomBarSelected(false);
        } else {
            setBottomBarSelected(true);
        }
        return true;
    }

    /**
     * In choice mode a click toggles the row's check box and membership in selectedPersons;
     * otherwise listMode chooses the action, and any mode not listed opens the person's profile
     * page.
     */
    private void onPersonClicked(ContactPersonInfo person, FriendItemView personView) {
        if (choiceMode) {
            if (addMemberMode) {
                boolean inGroup = false;
                if (friendGroup != null && friendGroup.getUsers() != null) {
                    for (FriendId id : friendGroup.getUsers()) {
                        if (person.getUid().equals(id.getUid())) {
                            inGroup = true;
                            break;
                        }
                    }
                }
                if (inGroup) {
                    return;
                }
            }

            // Unchecking removes the first entry with the same uid; checking appends without
            // looking for an existing entry, because the check box state already says the person
            // is not selected.
            if (personView.checkBox.isChecked()) {
                personView.checkBox.setChecked(false);
                personView.checkBox.setButtonDrawable(R.drawable.state_unchecked);
                for (int i = 0; i < selectedPersons.size(); i++) {
                    ContactPersonInfo p = selectedPersons.get(i);
                    if (person.getUid().equals(p.getUid())) {
                        selectedPersons.remove(i);
                        break;
                    }
                }

            } else {
                personView.checkBox.setChecked(true);
                personView.checkBox.setButtonDrawable(R.drawable.group_member_checked);
                selectedPersons.add(person);
            }

            updateSelectedCount();
            return;
        }

        if (listMode == ListRequestCodes.requestCode3) {
            // Rights is parsed as an integer (empty reads as 0, non-numeric text throws
            // NumberFormatException) and bit 8 blocks the launch: "12" gives 12 & 8 = 8 and shows
            // the toast, while "4" gives 0 and opens the plugin.
            int rights = TextUtils.isEmpty(person.getRights()) ? 0 : Integer.parseInt(person.getRights());

            if ((rights & 8) == 0) {
                Bundle collection = new Bundle();
                collection.putString("uid", person.getUid());
                collection.putString("name", person.getName());
                ServiceHub.getPluginHelper().launch(hostActivity, collection);
            } else {
                ToastUtils2.show(getActivity(), "该好友收藏不公开哦，请查看其他好友的收藏吧");
            }
        } else if (listMode == ListRequestCodes.requestCode1) {
            Bundle sessionInfo = new Bundle();
            sessionInfo.putString("title", person.getShowName() + "的笔记");
            sessionInfo.putString("fpuid", person.getPuid());

            ServiceHub.getNoteHelper().openFriendNotes(hostActivity, sessionInfo);
        } else if (listMode == ListRequestCodes.requestCode5) {
            // Writes "personInfo" into the fragment's own argument bundle when one exists, then
            // finishes the host with RESULT_OK right after launching.
            Bundle forwardArgs = getArguments();
            if (forwardArgs == null) {
                forwardArgs = new Bundle();
            }
            forwardArgs.putParcelable("personInfo", person);
            ServiceHub.getContactsHelper().launch(getContext(), forwardArgs);
            getActivity().setResult(Activity.RESULT_OK, new Intent());
            getActivity().finish();
        } else if (listMode == ListRequestCodes.requestCode6) {
            openPersonCard(person);
        } else {
            openPersonPage(person);
        }
    }

    /**
     * Returns without action when the fragment has no arguments; the request code 5 equals
     * REQUEST_CODE_FINISH_CHAIN, which onActivityResult handles by finishing the host with
     * RESULT_OK.
     */
    private void openPersonCard(ContactPersonInfo person) {
        Bundle arguments = getArguments();
        if (arguments == null) {
            return;
        }
        ServiceHub.getAttachmentFactory().sendToContact(getActivity(), this, person, arguments, 5);
    }

    /**
     * Dispatches clicks by view identity. Back and the extra button go through the host's
     * onBackPressed, and the done button either finishes with the selection or opens the action
     * menu, depending on choiceMode.
     */
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        if (v == searchBarView) {
            Intent intent = new Intent(hostActivity, AttentionMemberSearchActivity.class);
            // getArguments returns the fragment's own bundle, so these removals and puts change it
            // for later reads too; putExtras then places its entries on the intent.
            Bundle args = getArguments();
            if (args == null) {
                args = new Bundle();
            }

            if (args.containsKey("ContactsDepartmentInfo")) {
                args.remove("ContactsDepartmentInfo");
            }

            args.putInt(ListRequestCodes.extraFrom2, ListRequestCodes.requestCode40);
            args.putInt("selCount",selectedPersons == null? 0:selectedPersons.size());
            args.putParcelableArrayList("list_person",excludedPersons);
            intent.putExtras(args);
            startActivityForResult(intent, REQUEST_CODE_SEARCH_MEMBER);


        } else if (v == doneButton) {
            if (choiceMode) {
                finishWithSelection();
            } else {
                if (personList != null) {
                    personList.closeMenu();
                }
                showMoreMenu(doneButton);
            }
        } else if (v == backButton) {
            hostActivity.onBackPressed();
        } else if (v == departmentHeaderView) {

        } else if (v == selectAllBox) {
            onSelectAllClicked();
        } else if (v == extraButton) {
            hostActivity.onBackPressed();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * requestCode2 and requestCode4 never finish from here. requestCode8 needs at least one
     * selected group, and the other modes need at least one selected person; the person result
     * intent has no extras, while selectedPersons is the list published to ContactSelectionHolder.
     */
    private void finishWithSelection() {
        if (listMode == ListRequestCodes.requestCode2 || listMode == ListRequestCodes.requestCode4) {
            return;
        }
        if (listMode == ListRequestCodes.requestCode8) {
            if (selectedGroups.isEmpty()) {
                return;
            }
            Intent data = new Intent();
            data.putParcelableArrayListExtra("selectedDeptItems", selectedGroups);
            getActivity().setResult(Activity.RESULT_OK, data);
            getActivity().finish();
            return;
        }
        if (!selectedPersons.isEmpty()) {
            Intent data = new Intent();
            getActivity().setResult(Activity.RESULT_OK, data);
            getActivity().finish();
        }
    }

    /**
     * The search bar and group header are inflated without a parent because they are attached
     * later as a list header or shown separately; bindViews runs here, before onActivityCreated
     * reads any of these views.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(MyAttentionMemberFragment.class.getName(), "com.elnoren.study.contacts.ui.MyAttentionMemberFragment", container);
        searchBarView = inflater.inflate(R.layout.search_bar_normal, null);
        departmentHeaderView = (DeptItemView) inflater.inflate(R.layout.item_contacts_dept, null);

        View contentView = inflater.inflate(R.layout.activity_myfriends, null);
        bindViews(contentView);

        NBSFragmentSession.fragmentOnCreateViewEnd(MyAttentionMemberFragment.class.getName(), "com.elnoren.study.contacts.ui.MyAttentionMemberFragment");
        return contentView;
    }

    /**
     * Releases the avatar loader created in onAttach.
     */
    @Override
    public void onDestroy() {
        avatarLoader.release();
        super.onDestroy();

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * personAdapter is null until onActivityCreated, so the redraw is skipped when resume comes
     * first; guest accounts always see the empty tip.
     */
    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(MyAttentionMemberFragment.class.getName(), "com.elnoren.study.contacts.ui.MyAttentionMemberFragment");
        super.onResume();

        if (AccountManager.getInstance().isGuest()) {
            emptyTipView.setVisibility(View.VISIBLE);
        }

        if (personAdapter != null) {
            personAdapter.notifyDataSetChanged();
        }
        NBSFragmentSession.fragmentSessionResumeEnd(MyAttentionMemberFragment.class.getName(), "com.elnoren.study.contacts.ui.MyAttentionMemberFragment");
    }

    /**
     * Only delivered between the EventBus register in onStart and the unregister in onStop.
     */
    @Subscribe
    public void onPersonGroupRefresh(FriendUpdateEvent event) {
        reloadGroups();
    }

    /**
     * 重新加载分组列表
     */
    private void reloadGroups() {
        // Each PersonGroup becomes a deletable row whose id is the group id as a string; editGroup
        // later parses it back, so ids must stay numeric. personAdapter must exist, so this only
        // works after onActivityCreated.
        groupList.clear();
        List<PersonGroup> groups = ContactManager2.getGroupsCopy();
        for (PersonGroup g : groups) {
            ContactsDepartmentInfo diri = new ContactsDepartmentInfo();
            diri.setId("" + g.getId());
            diri.setName(g.getName());
            diri.setCanDel(true);
            diri.setUsercount(g.getCnt());
            groupList.add(diri);
        }
        personAdapter.setDepartments(groupList);
        personList.notifyChanged();

        // The empty tip is shown only when there are neither persons nor groups; refreshList
        // repeats this check after it rebuilds allPersons.
        if (allPersons.isEmpty() && groupList.isEmpty()) {
            emptyTipView.setVisibility(View.VISIBLE);
        } else {
            emptyTipView.setVisibility(View.GONE);
        }
        // The groups are in place, so the person list is now rebuilt, which can start a server
        // fetch.
        refreshList();
        updateFilterLabel(false);
    }

    /**
     * All three callback stages do nothing, so this method itself updates no views;
     * pull-to-refresh calls it alongside fetchFriendsFromServer.
     */
    private void refreshFriendCache() {
        contactManager.refreshGroups(new AsyncCallback() {

            @Override
            public void onPreExecute() {
            }

            @Override
            public void onUpdateProgress(Object value) {
            }

            @Override
            public void onPostExecute(Object result) {
            }
        });
    }

    /**
     * 刷新列表
     */
    public void refreshList() {
        // Reloads from the contact manager for the current followType. An empty result before the
        // first fetch starts fetchFriendsFromServer and returns; that fetch sets hasLoaded and
        // calls this method again, which then goes on to the empty-list display.
        allPersons.clear();
        allPersons.addAll(contactManager.getFriendsByType(followType));
        if (allPersons.isEmpty() && !hasLoaded) {
            fetchFriendsFromServer();
            return;
        }

        List<ContactPersonInfo> loading = allPersons;
        // Avatars load asynchronously, and the adapter is redrawn when they arrive, after the list
        // below has already been shown.
        avatarLoader.loadAvatars(loading, new TaskCallback() {
            @Override
            public void onPostExecute(Object result) {
                personAdapter.notifyDataSetChanged();
            }
        });
        personList.setListPerson(allPersons);
        // Sorts the list now held by personList for the current sortMode and sets the load-more
        // state.
        updateListState();

        if (listMode == ListRequestCodes.requestCode3 || listMode == ListRequestCodes.requestCode1) {
            onDataLoaded();
        }

        // Blocked persons are removed after sorting, and then flower data is reset if any
        // remaining person lacks it.
        removeBlockedPersons();
        clearFlowerDataCache(allPersons);

        if (allPersons.isEmpty() && groupList.isEmpty()) {
            emptyTipView.setVisibility(View.VISIBLE);
        } else {
            emptyTipView.setVisibility(View.GONE);
        }
        loadingView.setVisibility(View.GONE);
        updateFilterLabel(false);
    }

    /**
     * For each person, the first blocked entry with the same puid is removed from both lists, and
     * i is stepped back to revisit the shifted index. For example, persons [A,B,C] with blocked
     * [B] end as [A,C]. The list returned by getBlockedPersons is itself modified, so each blocked
     * entry removes at most one person.
     */
    private void removeBlockedPersons() {
        List<ContactPersonInfo> blocked = ContactManager2.getBlockedPersons();
        if (blocked != null && blocked.size() > 0) {
            if (allPersons != null && allPersons.size() > 0) {
                for (int i = 0; i < allPersons.size(); i++) {
                    ContactPersonInfo person = allPersons.get(i);
                    String puid = person.getPuid();
                    for (int j = 0; j < blocked.size(); j++) {
                        ContactPersonInfo b = blocked.get(j);
                        if (TextUtils.equals(puid, b.getPuid())) {
                            blocked.remove(j);
                            allPersons.remove(person);
                            i--;
                            break;
                        }
                    }
                }

                personList.setListPerson(allPersons);
                personList.notifyChanged();
                if (allPersons.isEmpty() && groupList.isEmpty()) {
                    emptyTipView.setVisibility(View.VISIBLE);
                } else {
                    emptyTipView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Clears flowerDataList when at least one person has no flower data. For example, three
     * persons of whom one lacks data clear it, while a list where all have data, or an empty list,
     * leaves it as it is.
     */
    public void clearFlowerDataCache(List<ContactPersonInfo> persons) {
        List<ContactPersonInfo> copy = new ArrayList<>(persons);
        for (int i = 0; i < copy.size(); i++) {
            ContactPersonInfo p = copy.get(i);
            if (p.getUserFlowerData() != null) {
                copy.remove(i);
                i--;
            }
        }
        if (copy.isEmpty()) {
            return;
        }
        flowerDataList.clear();
    }

    /**
     * Called by refreshList only in requestCode3 and requestCode1 modes.
     */
    public void onDataLoaded() {
    }

    /**
     * True only with hasListener.
     */
    @Override
    public boolean hasPrevious() {
        if (hasListener) {
            return true;
        }
        return false;
    }

    private void attachFlowerData(ContactPersonInfo person) {
        ArrayList<FriendFlowerData> flowerList = new ArrayList<>(flowerDataList);
        for (FriendFlowerData flower : flowerList) {
            if (flower == null) {
                continue;
            }

            String fuid = flower.getPuid();
            String puid = person.getPuid();
            if (TextUtils.equals(fuid, puid)) {
                person.setUserFlowerData(flower.getCount());
                break;
            }
        }
    }

    /**
     * In sortMode 0 the title shows the friend total, for example 12 gives "title(12人)" and 0
     * gives the bare title, and the arrow icon is removed 50 ms later through handler. Other modes
     * show the sort option name with an up arrow while the popup is open (isExpand) and a down
     * arrow otherwise.
     */
    public void updateFilterLabel(boolean isExpand) {
        if (sortMode == 0) {
            int total = contactManager.getFriendCount();
            if (total <= 0) {
                titleText.setText(getTitleText());
            } else {
                titleText.setText(getTitleText() + "(" + total + "人)");
            }

            if (uiFlag == 11) {
                if (total == 0) {
                    countText.setVisibility(View.GONE);
                } else {
                    countText.setText("人员数量(" + total + ")");
                    countText.setVisibility(View.VISIBLE);
                }
            }

            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    titleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
            }, 50);
            titleText.setCompoundDrawablePadding(DensityUtils.dp2px(hostActivity, 0));
        } else {
            titleText.setText(SortOptionIds.sortOptionsWithLetter[sortMode]);
            titleText.setCompoundDrawablePadding(DensityUtils.dp2px(hostActivity, 2));
            if (isExpand) {
                titleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_up, 0);
            } else {
                titleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_down, 0);
            }
        }
    }

    /**
     * The tip wording depends only on followType: 1 gets one text and every other value gets the
     * other.
     */
    public void updateEmptyTip() {
        if (followType == 1) {
            emptyTipView.setTipText("快去关注别人吧");
        } else {
            emptyTipView.setTipText("快去发挥人格魅力让别人关注你吧");
        }
    }

    /**
     * Outside requestCode8, a group row opens LoginManager for that group with request code
     * REQUEST_CODE_SUB_PAGE; in choice mode "isAddMember" is written into the fragment's own
     * argument bundle and stays there. In requestCode8 the row toggles selection.
     */
    private void onDeptItemClick(ContactsDepartmentInfo dept, DeptItemView headerView) {
        if (listMode != ListRequestCodes.requestCode8) {
            Bundle args = getArguments();
            if (args == null) {
                args = new Bundle();
            }
            if (choiceMode) {
                args.putBoolean("isAddMember", true);
            }

            PersonGroup group = contactManager.getGroupById(dept.getId());
            args.putParcelable("personGroup", group);
            args.putBoolean("isShowAll", false);
            args.putParcelableArrayList("list_person", excludedPersons);
            ActivityLauncher.launch(this, LoginManager.class, args, REQUEST_CODE_SUB_PAGE);
        } else {
            toggleGroupSelection(dept, headerView);
        }
    }

    /**
     * Unchecking removes the first selected group with the same id, and checking appends; the done
     * button then shows the new count.
     */
    private void toggleGroupSelection(ContactsDepartmentInfo dept, DeptItemView headerView) {
        if (headerView.checkBox.isChecked()) {
            headerView.checkBox.setChecked(false);
            for (int i = 0; i < selectedGroups.size(); i++) {
                ContactsDepartmentInfo d = selectedGroups.get(i);
                if (dept.getId().equals(d.getId())) {
                    selectedGroups.remove(i);
                    break;
                }
            }
        } else {
            headerView.checkBox.setChecked(true);
            selectedGroups.add(dept);
        }

        updateDoneButton();
    }

    /**
     * With no groups selected the done button is grey and not clickable; otherwise it shows the
     * count, for example 3 groups gives the done label followed by "(3)", and it becomes clickable
     * and blue.
     */
    private void updateDoneButton() {
        int count = selectedGroups.size();

        if (count == 0) {
            doneButton.setText(getString(R.string.comment_done));
            doneButton.setClickable(false);
            doneButton.setTextColor(ContextCompat.getColor(hostActivity, R.color.normal_gray));
        } else {
            String text = getString(R.string.comment_done) + "(" + count + ")";
            doneButton.setText(text);
            doneButton.setClickable(true);
            doneButton.setTextColor(ContextCompat.getColor(hostActivity, R.color.normal_blue));
        }
    }

    /**
     * Stores the mode, passes it to the adapter and re-sorts through updateListState, then selects
     * list group 1 when group rows exist and 0 when they do not.
     */
    private void setSortMode(int sort_mode) {
        sortMode = sort_mode;

        if (personAdapter != null) {
            personAdapter.setSortType(sortMode);
        }

        updateListState();

        if (groupList == null || groupList.isEmpty()) {
            personList.setSelectedGroup(0);
        } else {
            personList.setSelectedGroup(1);
        }
    }

    /**
     * Sorts the list held by personList. Load-more is switched off for any non-default sort and
     * for followType 1; in mode 0 with another followType it follows contactManager.hasMorePages.
     */
    public void updateListState() {
        List<ContactPersonInfo> persons = personList.getList_person();
        if (persons != null) {
            sortPersons(persons);
        }

        if (persons == null || persons.isEmpty()) {
            departmentHeaderView.setVisibility(View.GONE);
        } else {
            departmentHeaderView.setVisibility(View.VISIBLE);
        }

        if (sortMode != 0) {
            personList.setHasMoreData(false);
            personList.hideLoadMore();
        } else {
            if (followType == 1) {
                // 我关注的
                personList.setHasMoreData(false);
            } else {
                personList.setHasMoreData(contactManager.hasMorePages());
            }
            personList.setLoadMoreState(true, null);
        }
    }

    /**
     * Mode 1 switches to letter grouping and only clears descriptions, without a comparator. Other
     * modes sort in place, rank and describe each person, and hand the list back to personList.
     */
    public void sortPersons(List<ContactPersonInfo> persons) {
        if (sortMode == 1) {
            personList.setGroupByLetter(true);
            if (persons != null) {
                buildDesc(persons);
                personList.setListPerson(persons);
            }
            return;
        }

        if (persons == null) {
            return;
        }
        personList.setGroupByLetter(false);
        Comparator<ContactPersonInfo> comparator = new Comparator<ContactPersonInfo>() {

            @Override
            public int compare(ContactPersonInfo p1, ContactPersonInfo p2) {
                // Mode 0 puts the later insert time first: times 200 and 100 return -1, so 200
                // comes first.
                if (sortMode == 0) {
                    long i1 = p1.getInsertTime();
                    long i2 = p2.getInsertTime();

                    if (i1 == i2) {
                        return 0;
                    }

                    return i1 >= i2 ? -1 : 1;
                }

                // Persons without flower data go after those with it in modes 2 to 6, and two
                // persons without it compare equal.
                UserFlowerData u1 = p1.getUserFlowerData();
                UserFlowerData u2 = p2.getUserFlowerData();
                if (u1 == null) {
                    if (u2 == null) {
                        return 0;
                    } else {
                        return 1;
                    }
                } else {
                    if (u2 == null) {
                        return -1;
                    }
                }

                // Each case compares the second value against the first, so larger counts come
                // first; any mode without a case returns 0, and Collections.sort is stable, so
                // those persons keep their order.
                switch (sortMode) {
                    case 2:
                        long l1 = u1.getMySpecialsSubCount();
                        long l2 = u2.getMySpecialsSubCount();
                        return l1 == l2 ? 0 : (l1 > l2 ? -1 : 1);
                    case 3:
                        return Integer.compare(u2.getPv(), u1.getPv());
                    case 4:
                        return Integer.compare(u2.getNote_topic_count(), u1.getNote_topic_count());
                    case 5:
                        return Integer.compare(u2.getSubCount(), u1.getSubCount());
                    case 6:
                        return Integer.compare(u2.getReadDuration(), u1.getReadDuration());
                }

                return 0;
            }

        };

        // System properties are process-wide, so this setting is visible to all code in the app,
        // not only to this sort.
        System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");

        Collections.sort(persons, comparator);
        // Ranks are numbered after sorting, so each description matches the person's position in
        // the sorted list.
        buildDesc(persons);

        personList.setListPerson(persons);

        if (allPersons.isEmpty()) {
            departmentHeaderView.setVisibility(View.GONE);
        } else {
            departmentHeaderView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Ranks start at 1 and follow list order.
     */
    private void buildDesc(List<ContactPersonInfo> persons) {
        int index = 1;
        for (ContactPersonInfo p : persons) {
            buildDescription(index++, p);
        }
    }

    /**
     * Modes 0 and 1 clear the description. Other modes use separate format strings for ranks 1, 2
     * and 3 and a shared one for rank 4 and above, then append a metric label and value, with 0
     * when flower data is missing. For example, mode 3, rank 5 and pv 120 gives the rank-4+ string
     * for 5, the browse label and "120".
     */
    private void buildDescription(int index, ContactPersonInfo person) {
        if (sortMode == 0 || sortMode == 1) {
            person.setShowDesc(null);
            return;
        }

        String desc;
        if (index == 1) {
            desc = String.format(getString(R.string.message_contacts_pm), index);
        } else if (index == 2) {
            desc = String.format(getString(R.string.message_contacts_pm1), index);
        } else if (index == 3) {
            desc = String.format(getString(R.string.message_contacts_pm2), index);
        } else {
            desc = String.format(getString(R.string.message_contacts_pm3), index);
        }

        UserFlowerData flower = person.getUserFlowerData();

        if (sortMode == 2) {
            desc += getString(R.string.message_contacts_bscl) + (flower == null ? 0 : flower.getMySpecialsSubCount());
        } else if (sortMode == 3) {// 浏览
            desc += getString(R.string.message_contacts) + (flower == null ? 0 : flower.getPv());
        } else if (sortMode == 4) {// 笔记
            desc += getString(R.string.message_contacts_bjs) + (flower == null ? 0 : flower.getNote_topic_count());
        } else if (sortMode == 5) {// 被收藏
            desc += getString(R.string.message_contacts_scs) + (flower == null ? 0 : flower.getSubCount());
        } else if (sortMode == 6) {// 时长
            desc += getString(R.string.message_contacts_ydsc) + (flower == null ? 0 : formatDuration(flower.getReadDuration()));
        }
        person.setShowDesc(desc);
    }

    /**
     * Splits seconds into whole and remaining units of 60: 125 gives 2 and 5, with both labels;
     * 120 gives only "2" and the first label; 45 and 0 give the remainder with the second label.
     */
    private String formatDuration(int duration) {
        int m = duration / 60;
        int s = duration % 60;

        String desc = "";
        if (m > 0) {
            desc = m + getString(R.string.message_contacts_time_xs);
            if (s > 0) {
                desc += s + getString(R.string.message_contacts_time_fz);
            }
        } else {
            desc = s + getString(R.string.message_contacts_time_fz);
        }

        return desc;
    }

    /**
     * 选择区
     */
    private void setSelectAllChecked(boolean checked) {
        // The label describes the next action: checked shows "select all" and unchecked shows
        // "cancel all", so callers pass false after selecting everything.
        if (checked) {
            selectAllBox.setChecked(true);
            selectAllBox.setText(getString(R.string.selectAll));
        } else {
            selectAllBox.setChecked(false);
            selectAllBox.setText(getString(R.string.grouplist_CancelAll));
        }
    }

    /**
     * A CheckBox toggles itself before its click listener runs, so isChecked here is already the
     * new state. The box starts checked with the "select all" label; a tap unchecks it, selects
     * everything and shows "cancel all", and the next tap checks it again and clears the
     * selection.
     */
    private void onSelectAllClicked() {
        if (listMode == ListRequestCodes.requestCode8) {
            if (!selectAllBox.isChecked()) {
                selectedGroups.clear();
                selectedGroups.addAll(groupList);
                setSelectAllChecked(false);
            } else {
                selectedGroups.clear();
                setSelectAllChecked(true);
            }
            updateDoneButton();
            personAdapter.notifyDataSetChanged();
        } else {
            if (!selectAllBox.isChecked()) {
                selectedPersons.clear();
                // Persons whose uid appears in excludedPersons are left out, matching the click
                // handling that ignores them.
                if (excludedPersons != null) {
                    for (int i = 0; i < allPersons.size(); i++) {
                        ContactPersonInfo vo = allPersons.get(i);
                        boolean exists = false;
                        for (ContactPersonInfo alrExcludedPerson : excludedPersons) {
                            if (vo.getUid().equals(alrExcludedPerson.getUid())) {
                                exists = true;
                                break;
                            }
                        }
                        if (exists == false) {
                            selectedPersons.add(vo);
                        }
                    }
                } else {
                    selectedPersons.addAll(allPersons);
                }
                setSelectAllChecked(false);

                setBottomBarSelected(true);
            } else {
                selectedPersons.clear();
                setBottomBarSelected(false);
                setSelectAllChecked(true);
            }
            updateSelectedCount();
            personAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The count is the size of selectedPersons; it is only shown in choice mode, and
     * bindButtonAction puts it on the done button.
     */
    private void updateSelectedCount() {
        if (selectedPersons != null && choiceMode) {
            int count = 0;
            for (int i = 0; i < selectedPersons.size(); i++) {
                ContactPersonInfo p = selectedPersons.get(i);
                count++;
            }
            bindButtonAction(doneButton, count);
        }
    }

    /**
     * 管理帮组按钮，点击事件
     */
    private void openGroupEditor() {
        // Starts the group editor without a group extra, unlike editGroup, which passes the group
        // being edited.
        startActivity(new Intent(hostActivity, ModifyPersonGroupActivity.class));
    }

    /**
     * Highlights the bottom bar (blue background, white text) when anything is selected, and
     * returns it to grey with blue text otherwise.
     */
    private void setBottomBarSelected(boolean isSelectAll) {
        // 设置选中后背景色
        if (isSelectAll) {
            bottomBar.setBackgroundColor(ContextCompat.getColor(hostActivity, R.color.bg_blue));
            moveButtonText.setTextColor(ContextCompat.getColor(hostActivity, R.color.white));
            deleteButtonText.setTextColor(ContextCompat.getColor(hostActivity, R.color.white));
            dividerLine.setBackgroundColor(ContextCompat.getColor(hostActivity, R.color.white));
        } else {
            bottomBar.setBackgroundColor(ContextCompat.getColor(hostActivity, R.color.gray_style));
            moveButtonText.setTextColor(ContextCompat.getColor(hostActivity, R.color.bg_blue));
            deleteButtonText.setTextColor(ContextCompat.getColor(hostActivity, R.color.bg_blue));
            dividerLine.setBackgroundColor(ContextCompat.getColor(hostActivity, R.color.user_line));
        }
    }

    /**
     * After the base behaviour, the current selection is returned through finishWithSelection,
     * under the same rules as the done button.
     */
    @Override
    public void showSearchHistory() {
        super.showSearchHistory();
        finishWithSelection();
    }

    /**
     * Runs the base handling first, then filters the list by the keyword.
     */
    @Override
    public void filterSuggestions(String kw) {
        super.filterSuggestions(kw);
        filterPersons();
    }

    /**
     * The instrumentation calls wrap each lifecycle step and do not change the fragment's own
     * behaviour.
     */
    @Override
    public void onCreate(Bundle bundle) {
        NBSTraceEngine.startTracingInFragment(MyAttentionMemberFragment.class.getName());
        super.onCreate(bundle);
        NBSFragmentSession.fragmentOnCreateEnd(MyAttentionMemberFragment.class.getName());
    }

    /**
     * EventBus registration is paired with the unregister in onStop, so both subscriber methods
     * only run while the fragment is started.
     */
    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(MyAttentionMemberFragment.class.getName(), "com.elnoren.study.contacts.ui.MyAttentionMemberFragment", this);
        super.onStart();
        EventBus.getDefault().register(this);
        NBSFragmentSession.fragmentStartEnd(MyAttentionMemberFragment.class.getName(), "com.elnoren.study.contacts.ui.MyAttentionMemberFragment");
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(MyAttentionMemberFragment.class.getName(), this);
        super.onPause();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, MyAttentionMemberFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * A contacts refresh event reloads through the same path as first display, including the
     * network check.
     */
    @Subscribe
    public void updateList(ContactsRefreshEvent event) {
        reloadPersons();
    }

    /**
     * Group deletion starts from the adapter's row menu and goes through a confirmation dialog in
     * deleteGroup.
     */
    @Override
    public void onDeptDelete(ContactsDepartmentInfo department) {
        deleteGroup(department);
    }

    @Override
    public void onDeptDetail(ContactsDepartmentInfo department) {

    }

    @Override
    public void onOpenChatGroup() {

    }

    /**
     * Closes the swipe menu, then asks the contact manager to confirm and delete. On result 1 the
     * row is removed from groupList by equals, and any other result shows the server message or a
     * fallback text; a null result only hides the progress.
     */
    private void deleteGroup(final ContactsDepartmentInfo department) {
        personList.closeMenu();
        contactManager.showDeleteGroupsDialog(hostActivity, department.getId(), null, new AsyncCallback() {
            @Override
            public void onPreExecute() {
                loadingView.setVisibility(View.VISIBLE);
            }

            @SuppressWarnings({"rawtypes", "unchecked"})
            @Override
            public void onPostExecute(Object rst) {
                loadingView.setVisibility(View.GONE);
                personList.onRefreshComplete();
                if (rst == null) {
                    return;
                }
                TData rs = (TData) rst;
                if (rs.getResult() == 1) {
                    getGroupList(MyAttentionMemberFragment.this).remove(department);
                    personAdapter.setDepartments(getGroupList(MyAttentionMemberFragment.this));
                    personList.notifyChanged();
                    if (getGroupList(MyAttentionMemberFragment.this).isEmpty() && allPersons.isEmpty()) {
                        if (allPersons.isEmpty() && getGroupList(MyAttentionMemberFragment.this).isEmpty()) {
                            emptyTipView.setVisibility(View.VISIBLE);
                        } else {
                            emptyTipView.setVisibility(View.GONE);
                        }
                    }

                } else {
                    String errorMsg = rs.getErrorMsg();
                    if (StringUtils3.isEmpty(errorMsg)) {
                        errorMsg = "抱歉，删除分组失败~~(>_<)~~，请稍后再试";
                    }
                    ToastUtils2.show(hostActivity, errorMsg);
                }
            }

            @Override
            public void onUpdateProgress(Object value) {
            }

        });
    }

    @Override
    public void onDeptInfo(ContactsDepartmentInfo department) {

    }

    @Override
    public void onDeptMore(DeptItemView headerView) {

    }

    /**
     * Editing a group opens the group editor with that group's data.
     */
    @Override
    public void onDeptEdit(ContactsDepartmentInfo department) {
        editGroup(department);
    }

    @Override
    public void onDeptRemove(ContactsDepartmentInfo department) {

    }

    /**
     * The string id is parsed back to an int: reloadGroups stored group 7 as "7", which becomes 7
     * again; a non-numeric id throws NumberFormatException.
     */
    private void editGroup(ContactsDepartmentInfo department) {
        personList.closeMenu();
        Intent intent = new Intent(hostActivity, ModifyPersonGroupActivity.class);

        PersonGroup g = new PersonGroup();
        g.setId(Integer.parseInt(department.getId()));
        g.setName(department.getName());
        g.setCnt(department.getUsercount());

        intent.putExtra("personGroup", g);
        startActivity(intent);
    }

    private void addPersonToGroup(ContactPersonInfo person) {
        contactManager.addMembersToGroup(person.getName(), "" + person.getId(), allPersons, new AsyncCallback() {
            @Override
            public void onPreExecute() {
                loadingView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPostExecute(Object rst) {
                loadingView.setVisibility(View.GONE);
                if (rst == null) {
                    return;
                }
                TDataList rs = (TDataList) rst;
                if (rs.getResult() == 1) {
                    hostActivity.setResult(Activity.RESULT_OK);
                    hostActivity.finish();
                } else {
                    String errorMsg = rs.getErrorMsg();
                    if (StringUtils3.isEmpty(errorMsg)) {
                        errorMsg = rs.getErrorMsg();
                    }
                    if (StringUtils3.isEmpty(errorMsg)) {
                        errorMsg = "抱歉，添加个人失败~~(>_<)~~，请稍后再试";
                    }
                    ToastUtils2.show(hostActivity, errorMsg);
                }
            }

            @Override
            public void onUpdateProgress(Object value) {
            }
        });
    }

    @Override
    public void onPersonInfo(final ContactPersonInfo person) {

    }

    /**
     * The local list declared here has the same name as the personList field, so the field's
     * closeMenu has to be called first; the result returns under request code 1001, which
     * onActivityResult does not act on.
     */
    @Override
    public void onPersonEdit(ContactPersonInfo person) {
        personList.closeMenu();
        Intent intent = new Intent(getActivity(), MovePersonToPersonGroupActivity.class);
        ArrayList<ContactPersonInfo> personList = new ArrayList<>();
        personList.add(person);
        intent.putParcelableArrayListExtra("list_person", personList);
        startActivityForResult(intent, REQUEST_CODE_MOVE_PERSON_ALT);
    }

    /**
     * Only requestCode3 and requestCode1 respond, by opening the profile page; other modes ignore
     * this action.
     */
    @Override
    public void onPersonDelete(ContactPersonInfo person) {
        if (listMode == ListRequestCodes.requestCode3 || listMode == ListRequestCodes.requestCode1) {
            openPersonPage(person);
        }
    }

    /**
     * The checked flag is ignored, and every call opens the unfollow dialog.
     */
    @Override
    public void onPersonChecked(final ContactPersonInfo person, boolean checked) {
        unfollowPerson(person);
    }

    /**
     * Shows the header row with the localized special-focus name and the given count; toggleTop
     * calls it with the current count plus or minus one.
     */
    private void showSpecialFocusHeader(int num) {
        ContactsDepartmentInfo department = new ContactsDepartmentInfo();
        department.setName(getString(R.string.pcenter_contents_SpecialFocus));
        department.setUsercount(num);
        departmentHeaderView.setDepartmentInfo(department);
        departmentHeaderView.setVisibility(View.VISIBLE);
    }

    /**
     * checked is passed as isShield, and requestValidation inverts it before starting
     * ValidateFriendActivity.
     */
    @Override
    public void onPersonAction(ContactPersonInfo person, boolean checked) {
        requestValidation(person, checked);
    }

    /**
     * With hasListener the list is only filtered locally. Offline, the pull-to-refresh spinner is
     * stopped and a toast is shown, and nothing else runs; otherwise groups and then persons
     * reload.
     */
    public void reloadPersons() {
        if (hasListener) {
            filterPersons();
            return;
        }

        if (!StringUtils2.isNetworkConnected(hostActivity)) {
            personList.onRefreshComplete();
            ToastUtils2.show(hostActivity, "亲，请检查你的网络连接…");
            return;
        }

        reloadGroups();
    }

    /**
     * An empty keyword leaves the list as it is. Otherwise allPersons is rebuilt from the
     * manager's list for followType, keeping the matches, and the empty tip follows the result.
     */
    public void filterPersons() {
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        allPersons.clear();
        List<ContactPersonInfo> persons = contactManager.getFriendsByType(followType);
        for (ContactPersonInfo person : persons) {
            if (matchesKeyword(person, keyword)) {
                allPersons.add(person);
            }
        }
        personList.setListPerson(allPersons);
        personList.notifyChanged();

        if (allPersons.isEmpty()) {
            emptyTipView.setVisibility(View.VISIBLE);
        } else {
            emptyTipView.setVisibility(View.GONE);
        }
    }

    /**
     * A person matches when any of name, full pinyin, simple pinyin, phone or email contains the
     * keyword, checked in that order; empty fields never match.
     */
    public boolean matchesKeyword(ContactPersonInfo person, String keyword) {
        if (containsIgnoreSpaces(person.getName(), keyword)) {
            return true;
        }

        if (containsIgnoreSpaces(person.getFullpinyin(), keyword)) {
            return true;
        }

        if (containsIgnoreSpaces(person.getSimplepinyin(), keyword)) {
            return true;
        }

        if (containsIgnoreSpaces(person.getPhone(), keyword)) {
            return true;
        }

        if (containsIgnoreSpaces(person.getEmail(), keyword)) {
            return true;
        }

        return false;
    }

    private boolean containsIgnoreSpaces(String value, String keyword) {
        if (TextUtils.isEmpty(value)) {
            return false;
        }

        // 检索时，忽略所有空格
        String cleaned = value.replaceAll(" ", "");
        // Only spaces in the value are removed, and the check is case-sensitive: "Li Ming" matches
        // "LiM" but not "li" or "Li M", because the keyword keeps its own spaces.
        return cleaned.contains(keyword);
    }

    /**
     * In search mode it only filters locally, and offline it stops the spinner and shows a toast.
     * Otherwise it loads from the server, and its callback skips work when the host is gone, then
     * sets hasLoaded before refreshList so an empty result does not fetch again.
     */
    public void fetchFriendsFromServer() {
        if (hasListener) {
            filterPersons();
            return;
        }

        if (!StringUtils2.isNetworkConnected(hostActivity)) {
            personList.onRefreshComplete();
            ToastUtils2.show(hostActivity, "亲，请检查你的网络连接…");
            return;
        }

        TaskCallback callback = new TaskCallback() {
            @Override
            public void onPreExecute() {
                loadingView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPostExecute(Object result) {
                if (CommonUtils2.isActivityDestroyed(hostActivity) || getActivity() == null) {
                    return;
                }

                hasLoaded = true;
                personList.onRefreshComplete();
                refreshList();
            }
        };

        // For followType 1, the loader depends on pendingRefresh, which is cleared after the
        // choice; other follow types load a friend page with the flag true.
        if (followType == 1) { // 我的关注
            if (pendingRefresh) {
                contactManager.reloadFriends2(callback);
            } else {
                contactManager.fetchFriends(callback);
            }
            pendingRefresh = false;
        } else {
            contactManager.loadFriendPage(callback, true);
        }
    }

    /**
     * Closes the swipe menu, then opens ValidateFriendActivity with the inverse of isShield; its
     * RESULT_OK reloads groups through onActivityResult.
     */
    public void requestValidation(ContactPersonInfo person, boolean isShield) {
        personList.closeMenu();
        ValidateFriendActivity.start(hostActivity, REQUEST_CODE_VALIDATE_FRIEND, person.getUid(), !isShield);
    }

    /**
     * Static accessors that let callers outside the fragment reach its private methods and state.
     */
    public static void refreshFriendCacheFor(MyAttentionMemberFragment fragment) {
        fragment.refreshFriendCache();
    }

    public static void openSortPopup(MyAttentionMemberFragment fragment, View anchor) {
        fragment.showSortPopup(anchor);
    }

    public static void applySortMode(MyAttentionMemberFragment fragment, int sort) {
        fragment.setSortMode(sort);
    }

    /**
     * Returns the live groupList, so removals made through it, as deleteGroup does, change the
     * fragment's list directly.
     */
    public static List getGroupList(MyAttentionMemberFragment fragment) {
        return fragment.groupList;
    }

    public static void openGroupEditorFor(MyAttentionMemberFragment fragment) {
        fragment.openGroupEditor();
    }

    /**
     * Returns the value it stored, so a caller can set the flag and use the result in one
     * expression.
     */
    public static boolean setPendingRefresh(MyAttentionMemberFragment fragment, boolean value) {
        fragment.pendingRefresh = value;
        return value;
    }

    /**
     * Only ListRequestCodes.extraFrom is set, so onAttach reads choiceMode as false and followType
     * as 0 from this bundle.
     */
    public static MyAttentionMemberFragment newChoiceInstance(boolean choice) {
        MyAttentionMemberFragment fragment = new MyAttentionMemberFragment();
        Bundle args = new Bundle();
        // 来源
        args.putInt(ListRequestCodes.extraFrom, ListRequestCodes.requestCode3);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Menu position 0 opens the group editor, position 1 opens the group sort page with "Sort_Key"
     * 9 written into the fragment's own arguments, and any other position opens the sort popup
     * under the title; the window is registered with PopupManager.
     */
    private void showMoreMenu(View anchor) {
        ActionMenu actionMenu = new ActionMenu();
        PopupWindow windowdow = actionMenu.show(hostActivity);
        actionMenu.setListener(new ActionMenu.ActionMenuListener() {

            @Override
            public void onItemClick(int position) {
                if (position == 0) {
                    windowdow.dismiss();
                    openGroupEditor();
                } else if (position == 1) {
                    Bundle forwardArgs = getArguments();
                    if (forwardArgs == null) {
                        forwardArgs = new Bundle();
                    }
                    forwardArgs.putInt("Sort_Key", 9);
                    ActivityLauncher.launch(getContext(), PersonGroupSortFragment.class, forwardArgs);
                } else {
                    openSortPopup(MyAttentionMemberFragment.this, titleText);
                }
            }
        });
        windowdow.showAsDropDown(anchor);
        PopupManager.getInstance().register(windowdow);
    }

    /**
     * Choosing a sort applies it and collapses the title arrow, and dismissing the popup shows a
     * down arrow for non-default sorts and no arrow for mode 0.
     */
    private void showSortPopup(View anchor) {
        SortMenu sortMenu = new SortMenu(sortMode);
        sortMenu.setListener(new SortMenu.SortMenuListener() {

            @Override
            public void onSortSelected(int position) {
                setSortMode(position);
                updateFilterLabel(false);
            }
        });
        PopupWindow windowdow = sortMenu.show(hostActivity);
        windowdow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                if (sortMode != 0) {
                    titleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_down, 0);
                } else {
                    titleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
            }
        });

        // From API 24 (N) on, the popup is placed at window coordinates 1 dp below the anchor's
        // bottom edge; older versions use showAsDropDown with the same 1 dp offset.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            int[] location = new int[2];
            anchor.getLocationInWindow(location);
            windowdow.showAtLocation(hostActivity.getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, location[1] + anchor.getHeight() + DensityUtils.dp2px(hostActivity, 1));
        } else {
            windowdow.showAsDropDown(anchor, 0, DensityUtils.dp2px(hostActivity, 1));
        }

        // Marks the title as expanded while the popup is open.
        updateFilterLabel(true);
        PopupManager.getInstance().register(windowdow);
    }

    /**
     * Closes the swipe menu and opens the friend validation screen for this uid; passing false
     * here reaches ValidateFriendActivity as true.
     */
    public void cancelAttention(final ContactPersonInfo person) {
        personList.closeMenu();

        validateFriend(person.getUid(), false);

    }

    private void validateFriend(final String uid, boolean isCare) {
        ValidateFriendActivity.start(hostActivity, REQUEST_CODE_VALIDATE_FRIEND, uid, !isCare);
    }

    /**
     * Changes only local state: topsign flips between 0 and 1, and the header count moves by one;
     * for example, count 3 with topsign 0 becomes 4 with topsign 1.
     */
    public void toggleTop(final ContactPersonInfo person) {
        if (person.getTopsign() == 0) {
            showSpecialFocusHeader(getDeptUserCount() + 1);
            person.setTopsign(1);
        } else {
            showSpecialFocusHeader(getDeptUserCount() - 1);
            person.setTopsign(0);
        }
        personList.notifyChanged();
    }

    /**
     * Returns 0 when the header has no department info yet.
     */
    private int getDeptUserCount() {
        ContactsDepartmentInfo dept = departmentHeaderView.getDepartmentInfo();
        if (dept == null) {
            return 0;
        }
        return dept.getUsercount();
    }

    /**
     * After the delete dialog completes, the list is rebuilt from the contact manager unless the
     * host has been destroyed.
     */
    private void unfollowPerson(final ContactPersonInfo person) {
        personList.closeMenu();

        contactManager.showDeleteFriendDialog(hostActivity, person.getUid(), person.getPuid(), new TaskCallback() {
            @Override
            public void onPreExecute() {
                loadingView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPostExecute(Object result) {
                if (CommonUtils2.isActivityDestroyed(hostActivity)) {
                    return;
                }

                loadingView.setVisibility(View.GONE);
                refreshList();
            }
        });
    }

    /**
     * Uses requestCodeProfile, so a RESULT_OK from the profile screen refetches friends in
     * onActivityResult.
     */
    private void openPersonPage(ContactPersonInfo info) {
        ServiceHub.getActivityLauncher().launch(hostActivity, this, info.getUid(), null, requestCodeProfile);
    }

    /**
     * Returns an empty title when the host is destroyed or the fragment is detached, since
     * getString needs an attached fragment.
     */
    private String getTitleText() {
        if (CommonUtils2.isActivityDestroyed(hostActivity) || getActivity() == null) {
            return "";
        }
        return getString(followType == 1 ? R.string.pcenter_message_my_attention : R.string.pcenter_message_attention_my);
    }

    /**
     * Runs from onCreateView, before onActivityCreated, using the flags set in onAttach. In choice
     * mode inside SearchSubmitActivity the done button is the host's submit button, so visibility
     * changes here also affect the host.
     */
    public void bindViews(View root) {
        backButton = (Button) root.findViewById(R.id.btnLeft);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        selectAllBox = (CheckBox) root.findViewById(R.id.btnAllSel);
        if (choiceMode && getActivity() instanceof SearchSubmitActivity) {
            doneButton = ((SearchSubmitActivity) getActivity()).getSubmitButton();
        } else {
            doneButton = (Button) root.findViewById(R.id.btnRight);
        }
        doneButton.setVisibility(View.VISIBLE);
        doneButton.setOnClickListener(this);
        extraButton = (Button) root.findViewById(R.id.btnRight2);
        extraButton.setVisibility(View.GONE);
        extraButton.setOnClickListener(this);

        titleText = (TextView) root.findViewById(R.id.tvTitle);

        personList = (ContactsPersonList) root.findViewById(R.id.lv_myfriends);
        LetterBar letterBar = (LetterBar) root.findViewById(R.id.vg_letter_bar);
        personList.setLetterBar(letterBar);

        loadingView = root.findViewById(R.id.pbWait);
        emptyTipView = (NoDataTipView) root.findViewById(R.id.vg_no_list_tip);

        titleText.setText(getTitleText());
        loadingView.setVisibility(View.GONE);

        titleBar = root.findViewById(R.id.viewTitleBar);
        countLayout = (LinearLayout) root.findViewById(R.id.ll_layout_count);
        countLayout.setVisibility(View.GONE);
        countText = (TextView) root.findViewById(R.id.tv_count_flag);

        bottomBar = root.findViewById(R.id.llbottom);
        bottomBar.setVisibility(View.GONE);
        dividerLine = root.findViewById(R.id.viewline);

        moveButtonText = (TextView) root.findViewById(R.id.tvMove);
        if (addMemberMode) {
            moveButtonText.setText("添加");
        }
        bottomBar.setOnClickListener(this);
        deleteButtonText = (TextView) root.findViewById(R.id.tvDel);
        // The bottom bar replaces the done button only when showBottom is set and listMode is 0;
        // in add-member mode the done button is made visible again further down.
        if (showBottom && listMode == 0) {
            bottomBar.setVisibility(View.VISIBLE);
            doneButton.setVisibility(View.GONE);
        } else {
            bottomBar.setVisibility(View.GONE);
        }

        if (choiceMode) {
            extraButton.setVisibility(View.GONE);
            extraButton.setText("完成");
        }
        if (addMemberMode) {
            doneButton.setVisibility(View.VISIBLE);
        }

        departmentHeaderView.setOptions(false, false, false);
        departmentHeaderView.setOnClickListener(this);

        // Select-all appears only in choice mode for followType 1 and starts checked, showing the
        // "select all" label (see onSelectAllClicked).
        if (choiceMode && followType == 1) {
            selectAllBox.setVisibility(View.VISIBLE);
            selectAllBox.setOnClickListener(this);
            setSelectAllChecked(true);
        }

        // Tapping the title opens the sort popup only when a non-default sort is active.
        titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (sortMode == 0) {
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
                MyAttentionMemberFragment.openSortPopup(MyAttentionMemberFragment.this, v);
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // Colours the bottom bar from any preselected persons, so it matches the selection from
        // the start.
        if (selectedPersons == null || selectedPersons.size() == 0) {
            setBottomBarSelected(false);
        } else {
            setBottomBarSelected(true);
        }
    }
}
