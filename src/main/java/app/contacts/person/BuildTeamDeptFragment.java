/*
 * Shows the member list of a team or department being created or edited, and lets its creator add
 * or remove members. Arguments are read in onViewCreated and views are bound there;
 * onActivityCreated then builds the adapter and DAOs, works out whether the current user is the
 * creator, and calls loadMembers. The members fetched through the view model are ordered, flagged
 * for deletion, written to the local contact and person-department tables, and drawn by
 * showPersons. Static fields such as selectedPersons and editedDeptName, and the saved flags on
 * BuildPersonActivity and BuildNewDeptActivity, carry state between this screen, the member picker
 * and the edit page. onResume reads those flags to decide whether to reload members or only update
 * the header.
 */
package app.contacts.person;

import android.app.Activity;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonGroup;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.PersonsDeptsInfo;
import com.elnoren.study.contacts.R;
import com.elnoren.study.contacts.bean.CreateDeptData;
import com.elnoren.study.contacts.ui.BuildNewDeptActivity;
import com.elnoren.study.contacts.ui.BuildPersonActivity;
import com.elnoren.study.contacts.ui.ValidateFriendActivity;
import com.elnoren.study.contacts.viewmodel.ContactAllViewModel;
import com.elnoren.study.contacts.widget.ContactsPersonList;
import com.elnoren.study.contacts.widget.DeptItemView;
import com.elnoren.study.contacts.widget.DeptTeamView;
import com.elnoren.study.contacts.widget.LetterBar;
import com.elnoren.study.contacts.widget.PersonItemView;
import com.gartetor.to.TMsg;
import com.gartetor.to.TMsgList;
import com.gartetor.widget.SwipeExpandableListView;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.base.BackHandler;
import app.base.BaseFragment;
import app.contacts.ContactGroupBuilder;
import app.contacts.ContactManager;
import app.contacts.dao.ContactPersonInfoDao;
import app.contacts.dao.PersonsDeptsDao;
import app.contacts.selection.ContactSelectionHolder;
import app.base.lifecycle.ActivityLauncher;
import app.window.controller.ServiceHub;
import app.event.ChatRefreshEvent;
import app.imaging.GsonProvider;
import app.async.AsyncCallback;
import app.util2.ToastUtils2;
import app.datalist.ListRequestCodes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;

/**
 * 新建团队、部门fragment
 */
@NBSInstrumented
public class BuildTeamDeptFragment extends BaseFragment implements BackHandler, View.OnClickListener, ContactsListAdapter.ContactsActionListener, DeptTeamView.GroupInfoHeaderListener {
    public static final int MODE_SINGLE = 1;
    public static final int REQUEST_CODE_MEMBER = 3;
    public static final String FROM_ADD_GROUP_MEMBER = "addGroupMember";
    public static final int RESULT_CODE_BACK = 11;
    /**
     * Set to true after the first successful load. While true, later loads neither show the wait
     * view nor toast an error. onResume sets it back to false before it reloads.
     */
    public boolean isLoading = false;
    /**
     * Created lazily in onActivityCreated. It is only added to the list as a header when
     * deptJsonData is non-empty.
     */
    public DeptTeamView headerView;// 团队信息头部

    public ContactsDepartmentInfo deptInfo;
    /**
     * True only when the department is custom (custom == 1) and its creator id equals myUid. This
     * gates the delete flags set in loadMembers.
     */
    public boolean isCreator = false; // 是否是群主，默认不是
    public int sourceType;
    public int extraSource;
    public int teamCode = 0;//创建团队的类型
    public ContactsPersonList personList;
    public View waitView;
    public ImageView loadingImage;
    public boolean choiceModel;//true多选，false单选
    public boolean onlyChoicePerson = false;//只允许选择人员，不能选中部门/群组
    public Button leftButton, rightButton;
    public TextView titleView;
    public CheckBox selectAllBox;
    public ContactsListAdapter adapter;
    public ContactAllViewModel viewModel;
    /**
     * Starts equal to REQUEST_CODE_MEMBER (3), which is the only mode in which onResume acts on
     * the saved flags.
     */
    public int mode = 3;
    public ContactPersonInfoDao contactDao;
    /**
     * May become null, because onViewCreated copies it with getString. Every reader checks it with
     * TextUtils.isEmpty, which treats null and "" as empty.
     */
    public String deptJsonData = "";
    /**
     * Parsed from the account uid in onActivityCreated. It is -1 when that uid is not a valid
     * integer.
     */
    public int myUid;//当前登录用户的id
    public PersonsDeptsDao personsDeptsDao;   //人员部门中间dao
    public ContactManager contactManager;
    public Activity activity;
    /**
     * Holds the LiveData of the most recent delete request. Each deletePerson call replaces it and
     * observes the new one.
     */
    public LiveData<TMsg<String>> deleteResult;
    public int state = 0;

    /**
     * Adding a member from the header always goes through the member picker.
     */
    private void onAddMemberClick() {
        openMemberPicker();
    }

    /**
     * 创建部门时保存页面内的团队人员信息
     */
    public static ArrayList<ContactPersonInfo> selectedPersons = new ArrayList<>();
    /**
     * 创建部门时修改页面的部门名称
     */
    public static String editedDeptName = "";
    public NBSTraceUnit _nbs_trace;

    /**
     * Joins the uids that personsDeptsDao currently stores for this department into a
     * comma-separated string. Loop: uids 5 and 9 give "5,9,". The trailing comma is then stripped,
     * giving "5,9". With no department id or no stored rows the result is "".
     */
    private String buildUidList() {
        StringBuilder sb = new StringBuilder();
        if (deptInfo == null || TextUtils.isEmpty(deptInfo.getId())) {
            return sb.toString();
        }
        List<PersonsDeptsInfo> personList = personsDeptsDao.getPersonsByDeptId(deptInfo.getId());
        if (personList != null && personList.size() > 0) {
            for (int i = 0; i < personList.size(); i++) {
                sb.append(personList.get(i).getUid() + ",");
            }
        }
        // Only runs when something was appended, so an empty builder never has a character deleted
        // from it.
        if (!TextUtils.isEmpty(sb.toString()) && sb.substring(sb.length() - 1, sb.length()).equals(",")) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    /**
     * Asks the view model for the department's members and handles the reply in a lifecycle-bound
     * observer. Any callback that is not null hides the wait view, even after a failed request.
     */
    private void loadMembers() {
        if (deptInfo == null) {
            return;
        }
        // The spinner appears only until a load has succeeded. Reloads after that run without it.
        if (!isLoading) {
            waitView.setVisibility(View.VISIBLE);
        }
        this.viewModel.fetchPersons(deptInfo.getId(), "").observe(this, new Observer<TMsgList<ContactPersonInfo>>() {
            @Override
            public void onChanged(@Nullable TMsgList<ContactPersonInfo> tMsgList) {
                personList.hideLoading();

                if (tMsgList != null) {
                    if (tMsgList.getResult() == 1) {

                        List<ContactPersonInfo> listsource = new ArrayList<>();
                        ArrayList<ContactPersonInfo> contactPersonInfos = new ArrayList<ContactPersonInfo>();
                        if (tMsgList.getMsg() != null && !tMsgList.getMsg().isEmpty()) {
                            // The creator's id is compared as a string against each person's uid,
                            // for example creator 7 becomes "7".
                            int creatoriId = getDeptInfo(BuildTeamDeptFragment.this).getCreatorid();
                            String uidStr = "" + creatoriId;
                            String currentUId = AccountManager.getInstance().getAccount().getDxfid();
                            // An empty account id is replaced before it is compared with each
                            // person's dxfid.
                            if (TextUtils.isEmpty(currentUId)) {
                                currentUId = "-2";
                            }
                            for (Object object : tMsgList.getMsg()) {
                                if (object instanceof ContactPersonInfo) {
                                    ContactPersonInfo personInfo = (ContactPersonInfo) object;
                                    contactPersonInfos.add(personInfo);
                                    // 队长放在最前面
                                    if (uidStr.equals(personInfo.getUid())) {
                                        // The creator row keeps showType 3 in every case, but it
                                        // is inserted at index 0 only for custom departments.
                                        // Otherwise the creator is left out of the displayed list.
                                        personInfo.setShowType(3);
                                        if (getDeptInfo(BuildTeamDeptFragment.this) != null && getDeptInfo(BuildTeamDeptFragment.this).getCustom() == 1) { // 只有自定义(即创建的)才有队长
                                            listsource.add(0, personInfo);
                                        } // else 不把队长放入列表
                                    } else {
                                        // 创建者可删除队员(除去队长)，自己不显示删除
                                        if (isCreatorOf(BuildTeamDeptFragment.this)) {
                                            personInfo.setCanDel(true);
                                            if (!currentUId.equals(personInfo.getDxfid())) {
                                                personInfo.setShowType(2);
                                            }
                                        }
                                        listsource.add(personInfo);
                                    }
                                }
                            }

                            // 人员信息入库
                            if (!contactPersonInfos.isEmpty()) {
                                // The stale rows are removed using the uids that personsDeptsDao
                                // still holds. This must happen before saveDeptPersons below
                                // replaces that mapping, or the old members could no longer be
                                // found.
                                contactDao.removeByUidsUnit("2", getMemberUids(BuildTeamDeptFragment.this), "-1");
                                // All fetched members, including the creator, become the shared
                                // selection. openMemberPicker later passes it to the picker.
                                selectedPersons = contactPersonInfos;
                                for (ContactPersonInfo contactPersonInfo : contactPersonInfos) {
                                    contactPersonInfo.setCata(2);
                                    if (getDeptInfo(BuildTeamDeptFragment.this) != null) {
                                        contactPersonInfo.setDeptID(getDeptInfo(BuildTeamDeptFragment.this).getId());
                                    }
                                }
                                String deptId = "";
                                if (getDeptInfo(BuildTeamDeptFragment.this) != null) {
                                    deptId = getDeptInfo(BuildTeamDeptFragment.this).getId();
                                }
                                contactDao.insertFriendsByDept(contactPersonInfos, "2", deptId, "-1");
                                if (getPersonsDeptsDao(BuildTeamDeptFragment.this) != null) {
                                    getPersonsDeptsDao(BuildTeamDeptFragment.this)
                                            .saveDeptPersons(getDeptInfo(BuildTeamDeptFragment.this), contactPersonInfos, "-1");
                                }
                            }

                            // 根据从哪进入到通讯录来现实不同的界面
                            if (extraSource != ListRequestCodes.requestCode20) {
                                rightButton.setVisibility(View.VISIBLE);
                            }
                        }
                        // Runs on every successful result, so an empty member list still redraws
                        // the list and the header count.
                        showPersons(listsource);
                        // Marks the first load as done. Later reloads are quiet until onResume
                        // clears the flag.
                        setLoading(BuildTeamDeptFragment.this, true);
                        if (adapter.getGroupCount() == 0) {
                            setEmptyState(true);
                        } else {
                            setEmptyState(false);
                        }
                    } else {
                        if (!isLoading) {
                            ToastUtils2.showToast(activity, tMsgList.getErrorMsg());
                        }
                    }

                    getWaitView(BuildTeamDeptFragment.this).setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Redraws the list and the header's member count. When BuildPersonActivity.showMembers is
     * false, the list is replaced with an empty one, so the header shows "0" and no rows are
     * drawn, whatever was fetched.
     */
    public void showPersons(List<ContactPersonInfo> persons) {
        if (headerView != null) {
            if (BuildPersonActivity.showMembers) {
                headerView.setIsShowText(true);
            } else {
                headerView.setIsShowText(false);
                persons = new ArrayList<>();
            }
            headerView.setTvMemberLableText(persons.size() + "");
        }
        // Grouping is built with its second argument false, and showGroups also turns off letter
        // grouping, so the list is not split by initial letter.
        List<ContactPersonGroup> group = ContactGroupBuilder.getInstance().buildGroups(persons, false);
        showGroups(group, persons);

    }

    public void showGroups(List<ContactPersonGroup> groups, List<ContactPersonInfo> persons) {
        this.personList.setGroupByLetter(false);
        // A null grouping leaves the previous rows on screen.
        if (null != groups) {
            personList.setList_group(groups);
            personList.refresh();
        }
    }

    /**
     * Opens the contact picker with flags marking this as an add-team-member request limited to
     * persons. The current department id is passed as "pid" when it is known.
     */
    public void openMemberPicker() {
        Bundle bd = new Bundle();
        bd.putBoolean("showDeptList", true);
        bd.putBoolean("showSearchHeader", true);
        bd.remove("dept");
        bd.putInt(ListRequestCodes.extraFrom3, ListRequestCodes.requestCode20);
        bd.putInt("newTeamDept", 2);
        if (null != deptInfo)
            bd.putString("pid", deptInfo.getId());
        bd.putString("from", FROM_ADD_GROUP_MEMBER);
        bd.putInt(ListRequestCodes.extraFrom, ListRequestCodes.requestCode4);//成员类型为添加团队成员
        bd.putBoolean("onlyChoicePerson", true);
        bd.putParcelableArrayList("selectedItems", new ArrayList<>());
        // The picker gets the current members through this holder rather than through the bundle,
        // where "selectedItems" is sent empty.
        ContactSelectionHolder.setSelectedPersons(selectedPersons);
        ActivityLauncher.launch(getContext(), AllContactNewFragment2.class, bd);
    }

    /**
     * Both buttons start visible. With department JSON present, the footer switches to team mode:
     * team title, left button hidden, right button reads OK without an icon.
     */
    public void setupFooter() {
        leftButton.setVisibility(View.VISIBLE);
        rightButton.setVisibility(View.VISIBLE);
        // 有部门数据时显示团队标题和确定按钮
        if (!TextUtils.isEmpty(deptJsonData)) {
            titleView.setText(getResources().getString(R.string.pcenter_contents_team));
            leftButton.setVisibility(View.GONE);
            rightButton.setText(R.string.comment_ok);
            rightButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
    }

    private void setupChildClick() {
        // Tapping a person row refreshes chat, through the posted event, and then opens that
        // user's profile. The listener returns true for every child, so taps on rows that are not
        // persons are consumed and do nothing.
        personList.setOnChildClickListener(new android.widget.ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
                                        long id) {
                Object child = adapter.getChild(groupPosition, childPosition);
                if (child instanceof ContactPersonInfo && v instanceof PersonItemView) {
                    PersonItemView personItemView = (PersonItemView) v;
                    if (personItemView != null) {
                        ContactPersonInfo person = personItemView.getPersonInfo();
                        if (person != null) {
                            EventBus.getDefault().post(new ChatRefreshEvent(getContext()));
                            ServiceHub.getInstance().openUserProfile(activity, person.getUid(), person.getPuid());
                        }
                    }
                }
                return true;
            }
        });


    }
    /**
     * 删除某联系人
     *
     * @param person 某联系人model
     */
    public void deletePerson(final ContactPersonInfo person) {
        // Any swiped row is closed first, so the list is not left with an open item while the
        // request runs.
        personList.closeOpenedItems();

        waitView.setVisibility(View.VISIBLE);
        // The uid is sent as a one-element JSON array under "userids", for example ["42"] for uid
        // 42.
        final JSONArray array = new JSONArray();
        array.put(person.getUid());
        Map<String, String> map = new HashMap<>();
        map.put("userids", NBSJSONArrayInstrumentation.toString(array));

        // Without a department an empty id is sent to the request.
        deleteResult = viewModel.fetchWithParams(deptInfo != null ? deptInfo.getId() : "", map);
        deleteResult.observe(this, new Observer<TMsg<String>>() {
            @Override
            public void onChanged(@Nullable TMsg<String> tMsg) {
                getWaitView(BuildTeamDeptFragment.this).setVisibility(View.GONE);
                if (tMsg != null) {
                    String text;
                    if (tMsg.getResult() == 1) {
                        text = tMsg.getMsg();
                        if (TextUtils.isEmpty(text))
                            text = "删除联系人成功";

                        // On success the person is removed both from the local department table,
                        // by puid, and from the list currently shown. showPersons then redraws the
                        // list and updates the header count.
                        List<ContactPersonInfo> listsource  = personList.getList_person();
                        if (listsource != null) {
                            if (person != null && getDeptInfo(BuildTeamDeptFragment.this) != null) {
                                contactDao.deletePersonFromDept(person.getPuid(), getDeptInfo(BuildTeamDeptFragment.this).getId());
                                // Removal from the displayed list depends on
                                // ContactPersonInfo.equals matching the row object that the
                                // adapter passed in.
                                listsource.remove(person);
                            }
                            showPersons(listsource);
                        }

                    } else {
                        text = tMsg.getErrorMsg();
                        if (TextUtils.isEmpty(text))
                            text = "删除联系人失败";
                    }
                    ToastUtils2.showToast(activity, text);
                }

            }
        });
        }

    @Override
    public void onPersonAction(ContactPersonInfo personInfo, boolean isAgreed) {
        // The last argument is the inverse of isAgreed. 3 is passed as given.
        ValidateFriendActivity.start(activity, 3, personInfo.getUid(), !isAgreed);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
        // The view model is scoped to this fragment, so it must exist before onActivityCreated and
        // the observers use it.
        viewModel = ViewModelProviders.of(this).get(ContactAllViewModel.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(BuildTeamDeptFragment.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(BuildTeamDeptFragment.class.getName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(BuildTeamDeptFragment.class.getName(), "com.elnoren.study.contacts.ui.BuildTeamDeptQRCodeFragment",container);
        View view = inflater.inflate(R.layout.fragment_person2, null);
        NBSFragmentSession.fragmentOnCreateViewEnd(BuildTeamDeptFragment.class.getName(), "com.elnoren.study.contacts.ui.BuildTeamDeptQRCodeFragment");
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Runs after onViewCreated, so the argument fields and the views bound in bindViews are
        // already set.
        super.onActivityCreated(savedInstanceState);
        // 让Arrays.sort使用旧的归并排序实现
        System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
        contactManager = ContactManager.getInstance(activity);
        adapter = new ContactsListAdapter(activity);
        contactDao = ContactPersonInfoDao.getInstance(activity);
        personsDeptsDao = PersonsDeptsDao.getInstance(activity);
        // getArguments() must not be null here. The "dept" parcelable may be absent, and every
        // later use checks deptInfo for null.
        deptInfo = getArguments().getParcelable("dept");
        setupChildClick();
        adapter.setMultiSelect(choiceModel);
        adapter.setCheckedHidden(onlyChoicePerson);//只允许选择人员，不能选中部门/群组
        adapter.setViewType(sourceType);
        adapter.setListMode(extraSource);
        adapter.setContactType(teamCode);
        adapter.setScopeType(3);
        // Rows can be swiped, to reveal delete or edit, only in single-select mode and when not
        // opened with requestCode6.
        boolean listMode = choiceModel || sourceType == ListRequestCodes.requestCode6;
        personList.setItemMode(!listMode ? SwipeExpandableListView.ITEM_MODE_SWIPE : SwipeExpandableListView.ITEM_MODE_NORMAL);
        personList.setOpenLongClickMod(true);
        try {
            myUid = Integer.parseInt(AccountManager.getInstance().getAccount().getUid());
        } catch (NumberFormatException e) {
            myUid = -1;
            e.printStackTrace();
        }
        // If the uid failed to parse, myUid is -1, so the user counts as creator only when
        // creatorid is also -1.
        if (deptInfo != null && deptInfo.getCustom() ==1 && deptInfo.getCreatorid() == myUid ) {
            isCreator = true;
        } else {
            isCreator = false;
        }


        setupFooter();
        personList.setAdapter(adapter);
        adapter.setActionListener(this);
        // Observation is bound to this fragment's lifecycle, so results arrive once it is started,
        // after headerView below has been created.
        loadMembers();
        personList.setHasMoreData(false);
        personList.reset();
        if (headerView == null) {
            headerView = new DeptTeamView(activity);
            headerView.setContactAllVewModel(viewModel);

        }
        // 注册团队信息点击事件
        if (!TextUtils.isEmpty(deptJsonData)) {
            // The shared edited name is cleared each time a header is set up, so a name from an
            // earlier session does not carry over to onResume or onHeaderClick.
            editedDeptName = "";
            Gson gson = GsonProvider.getGson();
            // Both branches parse deptJsonData into CreateDeptData. The second goes through the
            // tracing wrapper.
            CreateDeptData createDeptData = !(gson instanceof Gson)
                    ? gson.fromJson(deptJsonData, CreateDeptData.class)
                    : NBSGsonInstrumentation.fromJson(gson, deptJsonData, CreateDeptData.class);
            if (createDeptData != null) {
                headerView.setCreateDeptData(createDeptData);
            }
            headerView.setGroupInfoHeaderListener(this);
            personList.addHeaderView(headerView);
            personList.setGroupByLetter(false);
        }
    }

    public void notifyAdapterChanged(boolean needReload) {
        if (null != personList && null != adapter) {
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * Consumes the back press: it hands RESULT_CODE_BACK with an empty intent to the caller and
     * closes the host activity.
     */
    @Override
    public boolean onBackPressed() {
        Intent resultData = new Intent();
        activity.setResult(RESULT_CODE_BACK, resultData);
        activity.finish();
        return true;
    }

    @Override
    public boolean hasPrevious() {
        return true;
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(BuildTeamDeptFragment.class.getName(), "com.elnoren.study.contacts.ui.BuildTeamDeptQRCodeFragment");
        super.onResume();
        // The saved flags are static and are set on other screens. When a person was saved, the
        // member list is reloaded. When only the department was saved, just the header name is
        // updated. Both flags are cleared in either branch, so each save causes one refresh.
        if (BuildPersonActivity.personSaved && mode == REQUEST_CODE_MEMBER) { // 更新团队人员信息
            isLoading = false;
            loadMembers();
            BuildNewDeptActivity.deptSaved = false;
            BuildPersonActivity.personSaved = false;
        } else if(BuildNewDeptActivity.deptSaved && mode == REQUEST_CODE_MEMBER) { // 更新团队信息
            isLoading = false;
            if (headerView != null) {
                if (!TextUtils.isEmpty(editedDeptName)) {
                    headerView.setTvLabGroupNameText(editedDeptName);
                }
            }
            BuildNewDeptActivity.deptSaved = false;
            BuildPersonActivity.personSaved = false;
        }
        // Runs on every resume, even when neither flag is set.
        notifyAdapterChanged(true);
        NBSFragmentSession.fragmentSessionResumeEnd(BuildTeamDeptFragment.class.getName(), "com.elnoren.study.contacts.ui.BuildTeamDeptQRCodeFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, BuildTeamDeptFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);

    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(BuildTeamDeptFragment.class.getName(), "com.elnoren.study.contacts.ui.BuildTeamDeptQRCodeFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(BuildTeamDeptFragment.class.getName(), "com.elnoren.study.contacts.ui.BuildTeamDeptQRCodeFragment");
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(BuildTeamDeptFragment.class.getName(), this);
        super.onPause();
    }

    public void setEmptyState(boolean show) {
    }

    /**
     * Called from onViewCreated, before onActivityCreated, because setup there uses personList,
     * waitView and the buttons.
     */
    private void bindViews(View view) {
        selectAllBox = (CheckBox) view.findViewById(R.id.btnAllSel);
        selectAllBox.setVisibility(View.GONE);
        personList = (ContactsPersonList) view
                .findViewById(R.id.listView);
        // 透明的缓存背景色
        personList.setCacheColorHint(0);
        waitView = view.findViewById(R.id.pbWait);
        loadingImage = (ImageView) view.findViewById(R.id.ivLoad);
        LetterBar letterBar = (LetterBar) view.findViewById(R.id.vg_letter_bar);
        personList.setLetterBar(letterBar);
        waitView.setVisibility(View.GONE);
        loadingImage.setVisibility(View.GONE);
        leftButton = (Button) view.findViewById(R.id.btnLeft);
        rightButton = (Button) view.findViewById(R.id.btnRight);
        titleView = (TextView) view.findViewById(R.id.tvTitle);
        titleView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view, this);
        if (view.getId() == R.id.btnLeft) {
            activity.onBackPressed();
        } else if (view.getId() == R.id.btnRight) {
            // The right button confirms: it triggers a contact reload with no callback, clears the
            // shared selection, shows the success toast and sets both saved flags. Screens that
            // check those flags in onResume then refresh once.
            if (contactManager != null) {
                contactManager.loadContactData((AsyncCallback) null);
            }
            //创建部门成功后，就得清除数据
            if (!selectedPersons.isEmpty()) {
                selectedPersons.clear();
            }
            ToastUtils2.showToast(activity, getString(R.string.pcenter_team_new_success));
            // Both flags are set before going back, so a screen resumed next that checks them sees
            // the new state.
            BuildNewDeptActivity.deptSaved = true;
            BuildPersonActivity.personSaved = true;
            activity.onBackPressed();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful member request refreshes the list. The rows already loaded are
        // refreshed, not fetched again.
        if (requestCode == REQUEST_CODE_MEMBER && resultCode == Activity.RESULT_OK) {
            personList.refresh();
        }

    }

    @Override
    public void onDeptMore(DeptItemView deptItemView) {
    }

    @Override
    public void onDeptInfo(ContactsDepartmentInfo deptInfo) {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            sourceType = bundle.getInt(ListRequestCodes.extraFrom);
            extraSource = bundle.getInt(ListRequestCodes.extraFrom3);
            teamCode = bundle.getInt("TeamCode", 0);
            deptJsonData = bundle.getString("deptJsonData");
            choiceModel = bundle.getBoolean("choiceModel");
            // Any add-member entry point (the "from" tag or requestCode4, 9 or 10) forces
            // multi-select. The value is written back into the arguments so later reads of
            // "choiceModel" agree.
            boolean fromAddMember = FROM_ADD_GROUP_MEMBER.equals(bundle.getString("from")) || sourceType == ListRequestCodes.requestCode4 ||
                    sourceType == ListRequestCodes.requestCode10 || sourceType == ListRequestCodes.requestCode9 ;
            if (fromAddMember) {
                choiceModel = true;
                bundle.putBoolean("choiceModel",choiceModel);
            }
            onlyChoicePerson = bundle.getBoolean("onlyChoicePerson", false);
        }
        bindViews(view);
    }

    @Override
    public void onPersonDelete(ContactPersonInfo person) {
        // canDel is set only in loadMembers, for non-creator rows when the current user is the
        // creator. Every other row is refused with a toast.
        if(!person.isCanDel()) {
            ToastUtils2.showToast(activity, "无法删除该联系人");
            return;
        }

        // Deletion runs only after the user confirms in the dialog. Cancel does nothing.
        new CustomerDialog(activity).setMessage("确定删除？")
                .setCancelButton("取消", null)
                .setOkButton("删除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        deletePerson(person);
                    }
                })
                .show();
    }

    /**
     * 打开部门编辑页
     * @param deptInfo 部门信息
     */
    @Override
    public void onDeptDelete(ContactsDepartmentInfo deptInfo) {
        // Although named as a delete callback, it opens the department edit page and closes any
        // swiped row.
        Intent intent = new Intent(activity, BuildNewDeptActivity.class);
        intent.putExtra("dept", deptInfo);
        startActivity(intent);
        personList.closeOpenedItems();
    }

    @Override
    public void onOpenChatGroup() {

    }

    @Override
    public void onPersonChecked(ContactPersonInfo personInfo, boolean selected) {
    }

    @Override
    public void onPersonInfo(ContactPersonInfo personInfo) {
    }

    @Override
    public void onPersonEdit(ContactPersonInfo person) {
    }

    @Override
    public void onDeptDetail(ContactsDepartmentInfo deptInfo) {
    }



    /**
     * Opens the edit page for this department. If a name was edited earlier in the session,
     * deptInfo is renamed first, so the edit page shows the latest name.
     */
    @Override
    public void onHeaderClick() {
        Intent intent = new Intent(activity, BuildNewDeptActivity.class);
        if(!TextUtils.isEmpty(editedDeptName) && deptInfo !=null) {
            deptInfo.setName(editedDeptName);
        }
        intent.putExtra("dept", deptInfo);
        startActivity(intent);
        personList.closeOpenedItems();
    }

    @Override
    public void onDeptEdit(ContactsDepartmentInfo deptInfo) {
    }

    @Override
    public void onDeptRemove(ContactsDepartmentInfo deptInfo) {
    }

    @Override
    public void onAddMemberRequested() {
        onAddMemberClick();
    }

    /**
     * These static accessors let the anonymous observers above read and set this fragment's fields
     * through an explicit instance.
     */
    public static ContactsDepartmentInfo getDeptInfo(BuildTeamDeptFragment fragment) {
        return fragment.deptInfo;
    }

    public static String getMemberUids(BuildTeamDeptFragment fragment) {
        return fragment.buildUidList();
    }

    public static PersonsDeptsDao getPersonsDeptsDao(BuildTeamDeptFragment fragment) {
        return fragment.personsDeptsDao;
    }

    /**
     * Stores the value on the fragment and returns the same value.
     */
    public static boolean setLoading(BuildTeamDeptFragment fragment, boolean isLoading) {
        fragment.isLoading = isLoading;
        return isLoading;
    }

    public static boolean isLoadingOf(BuildTeamDeptFragment fragment) {
        return fragment.isLoading;
    }

    public static View getWaitView(BuildTeamDeptFragment fragment) {
        return fragment.waitView;
    }

    public static boolean isCreatorOf(BuildTeamDeptFragment fragment) {
        return fragment.isCreator;
    }
}
