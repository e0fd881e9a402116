package app.contacts.person;

import android.arch.lifecycle.Observer;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.CommonReceiver;
import com.elnoren.study.contacts.ContactPersonGroup;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.R;
import com.elnoren.study.contacts.viewmodel.BuildDeptViewModel;
import com.elnoren.study.contacts.viewmodel.ContactAllViewModel;
import com.elnoren.study.contacts.widget.ContactsPersonList;
import com.gartetor.to.TList;
import com.gartetor.to.TMsgList2;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.base.BackHandler;
import app.base.BaseFragment;
import app.cache.store.Logger2;
import app.contacts.ContactGroupBuilder;
import app.contacts.ContactManager;
import app.contacts.cache.DataCache;
import app.contacts.dao.ContactPersonInfoDao;
import app.contacts.dao.ContactsDepartmentDao;
import app.contacts.load.ContactActionListener;
import app.datalist.ListRequestCodes;
import app.search.history.SearchBaseView;
import app.search.history.SearchCallback;
import app.task.BackgroundTask;
import app.task.TaskCallback;
import app.task.TaskExecutor;
import app.util2.CommonUtils2;
import app.util2.ToastUtils2;
import app.window.controller.ServiceHub;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

@NBSInstrumented
public class ContactPersonFragment extends BaseFragment implements BackHandler,
        View.OnClickListener,
        ContactsListAdapter.ContactsActionListener,
        SearchBaseView,
        ContactActionListener {

    public static final int DEFAULT_FLAG = 65280;
    public static boolean multiSelectMode = false;

    // view
    public ContactsPersonList personList;
    public CheckBox selectAllBox;
    public Button actionButton;
    public TextView titleView;
    public TextView emptyText;
    public ImageView avatarView;
    public View footerView;
    public View loadingView;
    public View emptyView;
    public ProgressBar progressBar;
    public ViewGroup contentContainer;

    // business param
    public boolean choiceMode;
    public int contactType;
    public String deptId;
    public BuildDeptViewModel deptViewModel;
    public ContactAllViewModel contactViewModel;
    public ArrayList<CommonReceiver> receivers;
    public int fragmentType;
    public int currentUnitId;
    public int selectedCount;
    public String maxSelectHint;

    // logic
    public ContactManager contactManager;
    public FragmentActivity activity;
    public ContactsListAdapter adapter;
    public SearchCallback contactsCallback;
    public DataCache<ContactsDepartmentInfo> contrastSelector;
    public ContactsDepartmentDao deptDao;
    public ContactPersonInfoDao personDao;
    public ContactsDepartmentInfo currentDept;
    public List<ContactsDepartmentInfo> deptList;

    public ArrayList<ContactPersonInfo> selectedPersonList = new ArrayList<ContactPersonInfo>();
    public ArrayList<ContactsDepartmentInfo> selectedDepts = new ArrayList<ContactsDepartmentInfo>();
    public ArrayList<ContactsDepartmentInfo> contrastDepts = new ArrayList<ContactsDepartmentInfo>();
    public boolean isOnlyPerson = false;
    public int checkedCount = 0;
    public boolean hasLoaded = false;
    public int pageIndex3 = 1;
    public boolean isInitialized = false;
    public int launchMode = 0;
    public boolean alreadyLoadFriend = false;
    public boolean hasMore2 = false;
    public int displayMode = 0;
    public boolean needTitleUpdate = false;
    public boolean showUserCount = false;
    public String addressBookFid = "";
    public int fromNote = 0;
    public int deptState = 0;
    public int fromNoticeReceiver;
    public int fromAddGroupMemberMode;
    public int newJsp = 0;
    public int fromModule = 0;
    public String fullName = "";
    public int lastPersonCount = 0;
    public boolean hasTitleSized = false;
    public boolean needRefreshView = true;
    public String deptKey = "";
    public String selectMode = "";
    public ContactPersonInfo currentPerson = null;
    public int addGroupNewMember = 0;
    public String serviceId = "";
    public int showSelectAll = 0;
    public List<ContactPersonInfo> allPersons = null;
    public String currentTitle = "";
    public int extraPersonCount = 0;
    public List<ContactsDepartmentInfo> deptListCache = new ArrayList<ContactsDepartmentInfo>();
    public List<ContactPersonInfo> filteredPersons = null;
    // all persons loaded page by page for the current department
    public ArrayList<ContactPersonInfo> loadedPersons = new ArrayList<>();
    public boolean searchPending = false;
    public List<ContactPersonInfo> rootPersons = null;
    public int deptUserCount = 0;
    public List<ContactPersonInfo> extraPersons = new ArrayList<>();
    public String photoUrlFormat = "http://photo.contacts.example/p/%s_80";

    public static boolean setMultiSelectMode(boolean multiSelectMode) {
        ContactPersonFragment.multiSelectMode = multiSelectMode;
        return multiSelectMode;
    }

    private void setActionButtonVisible(boolean visible) {
        if (actionButton == null) {
            return;
        }
        if (visible) {
            actionButton.setVisibility(View.VISIBLE);
        } else {
            actionButton.setVisibility(View.GONE);
        }
    }

    /**
     * In search mode, visibility depends only on showSelectAll being 1 and choice mode. Otherwise
     * the box shows only when asked to, and when the adapter has selectable persons.
     */
    private void refreshSelectAllVisibility(boolean isShow){
        if (selectAllBox == null) {
            return;
        }
        if(isSearchMode()){
            if (showSelectAll == 1 && choiceMode) {
                selectAllBox.setVisibility(View.VISIBLE);
            } else {
                selectAllBox.setVisibility(View.GONE);
            }
        }else if(isShow && adapter.hasSelectablePersons()){
            selectAllBox.setVisibility(hasSelectableItems() ? View.VISIBLE : View.GONE);
        } else{
            selectAllBox.setVisibility(View.GONE);
        }
    }

    /**
     * When checked, the box text reads "select all", and when unchecked it reads "cancel select
     * all".
     */
    private void setSelectAllChecked(boolean checked) {
        if (checked) {
            selectAllBox.setChecked(true);
            selectAllBox.setText(getString(R.string.public_select_all));
        } else {
            selectAllBox.setChecked(false);
            selectAllBox.setText(getString(R.string.public_cancel_select_all));
        }
    }

    /**
     * The title is only changed in displayMode 0. fullName takes precedence over the department
     * name, and only the fullName path records currentTitle.
     */
    private void showTitleWithCount(int count) {
        if (displayMode == 0) {
            if (!TextUtils.isEmpty(fullName)) {
                titleView.setText(fullName + "(" + count + ")");
                currentTitle = fullName;
            } else {
                titleView.setText(currentDept.getName() + "(" + count + ")");
            }
            if (!hasTitleSized) {
                setTitleSizeListener();
            }
        }
    }

    // true when adding group members and the person is the current account
    private boolean isPersonSelected(ContactPersonInfo person){
        // This is only true in add-group-member mode, and it calls getCurrentAccount() without a
        // null check, so an account must be signed in.
        if(fromAddGroupMemberMode == 1
                && TextUtils.equals(AccountManager.getInstance().getCurrentAccount().getPuid(), person.getPuid())){
            return true;
        }
        return false;
    }

    private void openPersonDetail(ContactPersonInfo info) {
        // Without arguments the profile is not opened, since the arguments are passed through to
        // it.
        Bundle arguments = getArguments();
        if (arguments == null) {
            return;
        }
        ServiceHub.getPersonHelper().openPersonProfile(getActivity(), this, info, arguments, 5);
    }

    @Override
    public void onOpenChatGroup() {
        Bundle args = new Bundle();
        args.putString("title", getStringSafe(R.string.pcenter_notes_group_addmember_MyGrouChatme));
        ServiceHub.getContactsHelper().openChatGroupList(activity, this, args, 1);
    }

    @Override
    public void showSearchHistory() {
        refreshPersonList2();
    }

    public String getStringSafe(int resId) {
        // Returns an empty string when the fragment is not attached, because activity resources
        // may be unavailable then.
        if (isAdded()) {
            return activity.getString(resId);
        }
        return "";
    }

    private String encodeUtf8(String searchkey) {
        // Empty input and an encoding failure both return an empty string, so callers cannot tell
        // the two apart.
        if (TextUtils.isEmpty(searchkey)) {
            return "";
        }
        try {
            return URLEncoder.encode(searchkey, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "";
    }

    public void notifyAdapterChanged(boolean hasSelectHint) {
        if (personList != null && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void setContentVisible(boolean visible) {
        contentContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private int getUnreadCount(String chatgroupid) {
        return ServiceHub.getContactsHelper().getUnreadCount(chatgroupid);
    }

    private void validateGroupName(String groupName) {
        if (groupName.length() == 0) {
            ToastUtils2.showToast(activity,
                    R.string.message_create_group_name_null);
        } else {
            // A name made only of digits is treated as a phone number attempt, and the message
            // depends on whether its length is under, over or exactly 11. Any other non-empty name
            // gets the email error.
            if (Pattern.matches("^[0-9]+$", groupName)) {
                int length = groupName.length();
                String tishi = "";
                if (length < 11) {
                    String msg = String
                            .format(activity
                                            .getResources().getString(
                                            R.string.message_create_group_phone_less
                                    ),
                                    length);
                    tishi = msg;
                } else if (length > 11) {
                    String msg = String
                            .format(activity
                                            .getResources().getString(
                                            R.string.message_create_group_phone_more
                                    ),
                                    length);
                    tishi = msg;
                } else if (length == 11) {
                    tishi = "亲，这个手机号不存在哦╯﹏╰";
                }
                ToastUtils2.showText(activity, tishi);
            } else {
                ToastUtils2
                        .showToast(activity,
                                R.string.message_create_group_email_error);
            }
        }
    }

    private void loadDeptPersonsBy(String searchName){
        // Returns early only when there is neither a search callback nor a department id. The
        // local deptId below shadows the field and is taken from currentDept, staying empty when
        // there is none.
        if(contactsCallback == null && TextUtils.isEmpty(deptId)){
            return;
        }
        String deptId = "";
        if(currentDept != null) {
            deptId = currentDept.getId();
            updateTitle();
        }
        // The page to request comes from how many persons are already loaded, at 20 per page: with
        // 40 loaded, page 3 is fetched. This only holds if every page before the last returned
        // exactly 20 entries.
        final int pageIndex = loadedPersons.size()/20 + 1;

        // The observer is bound to this fragment's lifecycle, so results that arrive after the
        // fragment is gone are not delivered.
        contactViewModel.fetchPersonPageByKeyword(addressBookFid, deptId, searchName, pageIndex, 20, serviceId).observe(this, new Observer<TMsgList2<TList<ContactPersonInfo>>>() {
            @Override
            public void onChanged(@Nullable TMsgList2<TList<ContactPersonInfo>> tMsgList2) {
                // A result code of 1 counts as success; anything else, including a null response,
                // shows the server message or a fallback text.
                if(tMsgList2 != null && tMsgList2.getResult() == 1){
                    if(tMsgList2.getData() != null && !tMsgList2.getData().getList().isEmpty()) {
                        List<ContactPersonInfo> persons = tMsgList2.getData().getList();
                        // 头像
                        fillPhotoUrls(persons);
                        // Pages accumulate in loadedPersons, and the whole list is handed to
                        // addPersons each time rather than just the new page.
                        loadedPersons.addAll(persons);
                    }
                    if (loadedPersons != null) {
                        addPersons(loadedPersons);
                    } else {
                        addPersons(new ArrayList<ContactPersonInfo>());
                    }
                    if(adapter != null){
                        adapter.notifyDataSetChanged();
                    }

                    // With no data block the page count is 0, so any page index ends paging.
                    int pageCount = tMsgList2.getData() != null ? tMsgList2.getData().getPageCount() : 0;
                    // On the last page, paging is switched off and a final loadMore call is posted
                    // 120 ms later so the list can settle its footer after this update.
                    if(pageIndex >= pageCount){
                        personList.setHasMoreData(false);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                personList.loadMore(true, null);
                            }
                        }, 120);
                    }else{
                        personList.setHasMoreData(true);
                    }
                    // An empty result after a successful load shows the empty text instead of the
                    // list.
                    if(loadedPersons.isEmpty()){
                        setContentVisible(true);
                        emptyView.setVisibility(View.GONE);
                        emptyText.setVisibility(View.VISIBLE);
                    }else {
                        emptyView.setVisibility(View.GONE);
                        emptyText.setVisibility(View.GONE);
                    }
                }else{
                    String msg = "";
                    if(tMsgList2 != null){
                        msg = tMsgList2.getErrorMsg();
                    }
                    if(TextUtils.isEmpty(msg)){
                        msg = "加载失败";
                    }
                    ToastUtils2.showText(getActivity(), msg);
                }
                // These steps run on both success and failure so the loading view and refresh or
                // load-more indicators never stay stuck.
                loadingView.setVisibility(View.GONE);
                personList.finishLoadMore();
                personList.finishRefresh();
            }
        });
    }

    private void fillPhotoUrls(List<ContactPersonInfo> persons) {
        // Only persons with no picture but a puid get a generated URL. The puid is put into
        // photoUrlFormat through String.format, so the format must contain exactly one %s.
        for (int i = 0; i < persons.size(); i++) {
            ContactPersonInfo person = persons.get(i);
            if (TextUtils.isEmpty(person.getPic()) && !TextUtils.isEmpty(person.getPuid())) {
                person.setPic(String.format(photoUrlFormat, person.getPuid()));
            }
        }
    }

    private void onUnitsPostExecute(List<ContactPersonInfo> list) {
        Logger2.getLogger().getConfig().info("ContactPersonFragment", "onUnitsPostExecute...");
        personList.finishRefresh();
        loadingView.setVisibility(View.GONE);
        // A department with hideUser set to 1 shows no persons, whatever the loader returned.
        if (currentDept != null && currentDept.getHideUser() == 1) {
            list = new ArrayList<>();
        }
        bindPersons(list);
        if (list != null && !list.isEmpty()) {
            refreshSelectAllVisibility(true);
            // The action button rules differ by contact type, origin and selection mode. The check
            // on choiceMode below runs afterwards and hides the button whenever choice mode is
            // off, overriding the earlier branches.
            if (contactType != ListRequestCodes.TYPE_ORGANIZATION) {
                if (fragmentType == ListRequestCodes.FROM_CONTACTS) {
                    setActionButtonVisible(true);
                } else if (fragmentType != ListRequestCodes.FROM_NOTICE && fromModule != 11) {
                    // In contrast mode with no extra persons, the button stays hidden even though
                    // persons are listed.
                    if (list != null && list.size() > 0 && extraPersonCount == 0 && "contrast".equals(selectMode)) {
                        setActionButtonVisible(false);
                    } else {
                        setActionButtonVisible(true);
                    }
                } else if (choiceMode) {
                    setActionButtonVisible(true);
                } else {
                    setActionButtonVisible(false);
                }
            }
            if (!choiceMode) {
                setActionButtonVisible(false);
            }
            // This reads currentDept without a null check, so this branch expects a current
            // department to be set.
            currentTitle = currentDept.getName();
            // The title count includes extraPersonCount on top of the listed persons, for example
            // 18 listed plus 2 extra shows "(20)".
            showTitleWithCount(list.size() + extraPersonCount);
            markSelectedPersons(list);
            int count = list.size() + extraPersonCount;
            // Auto load-more is only triggered when the count changed since the last time, 350 ms
            // later so the list has been laid out first.
            if (lastPersonCount != count) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        personList.autoLoadMore();
                    }
                }, 350L);
            }
        } else {
            // With no persons, the empty text is shown only when the adapter also holds no
            // departments.
            deptList = adapter.getDepartments();
            if (deptList == null || deptList.isEmpty()) {
                setContentVisible(true);
                emptyView.setVisibility(View.GONE);
                emptyText.setVisibility(View.VISIBLE);
            }
            // The department's own user count is shown in the title only when showUserCount is on
            // and the count is positive.
            if (deptUserCount > 0 && showUserCount) {
                currentTitle = currentDept.getName();
                showTitleWithCount(deptUserCount);
            }
            refreshSelectAllVisibility(false);
            setTitleSizeListener();
        }
    }

    public void updateRootListView(final boolean _contrast) {
        Logger2.getLogger().getConfig().info("ContactPersonFragment", "updateRootListView = " + _contrast);
        // load departments and persons in the background
        loadingView.setVisibility(View.VISIBLE);
        avatarView.setVisibility(View.GONE);
        TaskExecutor.getInstance().execute(new BackgroundTask<List<ContactPersonGroup>>() {

            @Override
            public List<ContactPersonGroup> doInBackground() {
                // Outside a search, departments come from the fid when one is set, otherwise from
                // the top level. During a search, the top level is reloaded only under the
                // deptState, notice and fid or serviceId conditions below.
                if (isDeptMode()) {
                    if(!isSearching()){
                        if (!TextUtils.isEmpty(addressBookFid)) {
                            Logger2.getLogger().getConfig().info("ContactPersonFragment", "updateRootListView fid_mu");
                            deptList = deptDao.findByFid(contactType != ListRequestCodes.TYPE_ORGANIZATION, addressBookFid);
                        } else {
                            Logger2.getLogger().getConfig().info("ContactPersonFragment", "updateRootListView no fid_mu");
                            deptList = deptDao.findTopLevel(contactType != ListRequestCodes.TYPE_ORGANIZATION);
                        }
                    }else if(isSearching()){
                        if (deptState == 1 && fromNoticeReceiver == 0
                                && (TextUtils.isEmpty(addressBookFid) || !TextUtils.isEmpty(serviceId))) {
                            Logger2.getLogger().getConfig().info("ContactPersonFragment", "updateRootListView else");
                            deptList = deptDao.findTopLevel(contactType != ListRequestCodes.TYPE_ORGANIZATION);
                        }
                    }
                }
                // Each department's chat unread count is only set when positive, so departments
                // without unread messages keep their previous value.
                if (deptList != null && deptList.size() > 0) {
                    StringBuffer chatIds = new StringBuffer();
                    for (int i = 0; i < deptList.size(); i++) {
                        if (deptList.get(i).getDeptConfig() != null) {
                            String chatgroupid = deptList.get(i).getDeptConfig().getChatgroupid();
                            if (!TextUtils.isEmpty(chatgroupid)) {
                                int unread_count = getUnreadCount(chatgroupid);
                                if (unread_count > 0) {
                                    deptList.get(i).setChatUnreadCount(unread_count);
                                }
                            }
                            // Circle ids are collected as a comma-terminated list, for example
                            // "a,b,".
                            String circleid = deptList.get(i).getDeptConfig().getCircleid();
                            if (!TextUtils.isEmpty(circleid)) {
                                chatIds.append(circleid + ",");
                            }
                        }
                    }
                }
                if (contactType == ListRequestCodes.TYPE_ORGANIZATION && contactType != ListRequestCodes.TYPE_ORGANIZATION) {
                    rootPersons = personDao.listFriendsOrGroups(contactType != ListRequestCodes.TYPE_ORGANIZATION);
                    if (rootPersons == null || rootPersons.isEmpty()) {
                        return null;
                    }
                } else {
                    rootPersons = new ArrayList<ContactPersonInfo>();
                }

                // Every root person is marked as show type 1. For organization contacts they are
                // also made non-deletable.
                for (ContactPersonInfo person : rootPersons) {
                    person.setShowType(1);
                    if (contactType == ListRequestCodes.TYPE_ORGANIZATION) {
                        person.setCanDel(false);
                    }
                }

                // Sorting only happens when displayMode is not 0. Mode 0 is also what is passed to
                // buildGroups as the grouping flag.
                if (displayMode != 0) {
                    Collections.sort(rootPersons, personComparator);
                }

                List<ContactPersonGroup> _resultList = ContactGroupBuilder.getInstance().buildGroups(rootPersons, displayMode == 0);

                return _resultList;
            }

        }).setCallback(new TaskCallback<List<ContactPersonGroup>>() {
            @Override
            public void onComplete(List<ContactPersonGroup> _resultList) {

                // Results that arrive after the activity is destroyed are dropped, since the views
                // below would no longer be valid.
                if (CommonUtils2.isActivityDestroyed(activity)) {
                    return;
                }
                // Content is treated as loaded when either root persons or departments exist. Only
                // then is hasLoaded set.
                if ((rootPersons != null && !rootPersons.isEmpty()) || (deptList != null && !deptList.isEmpty())) {
                    markSelectedPersons(rootPersons);
                    showDeptContent(_resultList, rootPersons);
                    if(contactType == ListRequestCodes.TYPE_ORGANIZATION && launchMode == 2){
                        setContentVisible(true);
                        contentContainer.setVisibility(View.GONE);
                    }else{
                        setContentVisible(false);
                    }
                    onDeptListLoaded(deptList);
                    hasLoaded = true;
                } else {
                    // In contrast mode an empty result resets the department view and posts the
                    // visibility update 500 ms later. It then returns early, so the action button
                    // logic below is skipped.
                    if (_contrast) {
                        resetDeptView();
                        searchPending = false;
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                setContentVisible(true);
                                onDeptListLoaded(deptList);
                            }
                        }, 500);
                        return;
                    }
                    setContentVisible(true);
                    if (contactType == ListRequestCodes.TYPE_ORGANIZATION){
                        emptyView.setVisibility(View.GONE);
                    }else{
                        emptyView.setVisibility(View.GONE);
                    }
                    showDeptContent(new ArrayList<ContactPersonGroup>(), new ArrayList<ContactPersonInfo>());
                    emptyText.setText("亲，没有部门");

                    // On the first page with a pending title update, the empty text stays hidden
                    // even though it was just set.
                    if (needTitleUpdate && pageIndex3 == 1) {
                        emptyText.setVisibility(View.GONE);
                    } else {
                        emptyText.setVisibility(View.VISIBLE);
                    }
                    onDeptListLoaded(deptList);
                }

                // For organization contacts opened with launchMode 2, the button is shown only
                // when newJsp is 1 and is otherwise left as it was.
                if(contactType == ListRequestCodes.TYPE_ORGANIZATION && launchMode == 2){
                    if(newJsp == 1) {
                        setActionButtonVisible(true);
                    }
                } else if (rootPersons == null || rootPersons.isEmpty()) {
                    // With no root persons, organization contacts, fromNote 5 or deptState 1
                    // always show the button. In the newJsp case, only the reader origin hides it.
                    if (contactType == ListRequestCodes.TYPE_ORGANIZATION || fromNote == 5 || deptState == 1) {
                        setActionButtonVisible(true);
                    }else if (newJsp == 1 ) {
                        if (fragmentType == ListRequestCodes.FROM_READER) {
                            setActionButtonVisible(false);
                        }else{
                            setActionButtonVisible(true);
                        }
                    } else {
                        if (choiceMode) {
                            setActionButtonVisible(true);
                        } else {
                            setActionButtonVisible(false);
                        }
                    }
                } else {
                    setActionButtonVisible(true);
                }

                loadingView.setVisibility(View.GONE);
            }

            @Override
            public void onError(Throwable e) {

            }
        });
    }
}
