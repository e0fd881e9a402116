/*
 * Shows the device's address-book contacts in an indexed, expandable list, asks the server which
 * of their phone numbers belong to registered users, and lets the user pick contacts, open a
 * person, or invite someone who is not registered. Arguments read in onAttach set the selection
 * mode, the list mode and the starting selection before initViews builds the views, and
 * onActivityCreated then calls loadContacts. The query result goes to matchContactsByPhone, which
 * posts the phone numbers, swaps the matched server records into the local list, shows that list
 * and stores the matches through saveContacts. selectedPersons is shared by the adapter, the done
 * button and every exit path. Typing in search re-runs the load through filterSuggestions, and
 * results from the search, friend-validation, person-detail and plugin screens come back through
 * onActivityResult.
 */
package app.contacts.person;

import android.app.Activity;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.forward.ForwardPictureInfo;
import com.elnoren.mobile.resource.flower.FriendFlowerData;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.R;
import com.elnoren.study.contacts.ui.SystemContactsSearchActivity;
import com.elnoren.study.contacts.ui.ValidateFriendActivity;
import com.elnoren.study.contacts.viewmodel.ContactAllViewModel;
import com.elnoren.study.contacts.widget.ContactsPersonList;
import com.elnoren.study.contacts.widget.DeptItemView;
import com.elnoren.study.contacts.widget.LetterBar;
import com.elnoren.study.contacts.widget.PersonItemView;
import com.gartetor.to.TMsg;
import com.gartetor.to.TMsgList;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.api.ApiUrls;
import app.window.controller.ServiceHub;
import app.datalist.ListRequestCodes;
import app.datalist.ThreadPools;
import app.list.BaseActionFragment;
import app.contacts.FriendFlowerLoader;
import app.contacts.load.ChatCallback;
import app.contacts.load.ContactsHelper;
import app.main.net.callback.RequestCallback;

import common.imageloader.ImageLoader2;
import app.base.task.ApiRequest;
import app.async.TaskCallback;
import app.util2.CommonUtils2;
import app.util2.ToastUtils2;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.concurrent.Executor;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

/**
 * 本地通讯录好友显示、选择列表
 */
@NBSInstrumented
public class SystemContactsFragment extends BaseActionFragment implements View.OnClickListener,
        ContactsListAdapter.ContactsActionListener {

    /**
     * Request codes for startActivityForResult, told apart in onActivityResult.
     * REQUEST_PERSON_INFO works out to 3 + 2 = 5 and REQUEST_OTHER to REQUEST_PLUGIN + 1, so any
     * new code must not collide with these values.
     */
    public static final int REQUEST_SEARCH = 1;
    public static final int REQUEST_VALIDATE_FRIEND = 3;
    public static final int REQUEST_PERSON_INFO = REQUEST_VALIDATE_FRIEND + 2;
    public static int PAGE_SIZE = 2046;
    public static final String FROM_ADD_GROUP_MEMBER = "addGroupMember";
    public static final int REQUEST_SCAN = 0xff00;
    public static final int REQUEST_PLUGIN = 0xff01;
    public static final int REQUEST_OTHER = REQUEST_PLUGIN + 1;
    private Button backButton;
    private Button doneButton;

    private LinearLayout selectedLayout;
    private FragmentActivity activity;

    private RelativeLayout contentLayout, headerLayout;
    private TextView emptyHintView;
    private TextView hintView;
    private ImageView loadImage;

    private ContactsPersonList personList;
    private PersonItemView2 adapter;

    /**
     * List mode from the extraFrom argument. requestCode5 forces single pick, requestCode4 and
     * requestCode6 return the selection after a person-detail result, and the value is also passed
     * to the adapter.
     */
    private int mode;// 标记
    private boolean isAddGroupMember;

    private ArrayList<ForwardPictureInfo> forwardPictures;
    /**
     * True means multi-select with a counted done button; false means a tap on a person acts on
     * that person at once.
     */
    private boolean choiceModel = true;

    private View progressBar;
    private ImageLoader2 settings = ImageLoader2.getInstance();

    public static final Executor EXECUTOR = ThreadPools.defaultExecutor();

    /**
     * Contacts chosen so far. After onAttach this is never null, and it is what every finishing
     * path returns under "selectedItems".
     */
    private ArrayList<ContactPersonInfo> selectedPersons;
    /**
     * From the extraFrom2 argument; requestCode6 sends single taps to openPersonDetail instead of
     * the user-info screen.
     */
    private int source;
    /**
     * Set when the list is empty and the screen is not in search mode. Once set it stays set,
     * which keeps the "no results" toast from showing on later empty loads.
     */
    private boolean permissionDenied = false;


    private ContactsHelper helper;
    private ChatCallback contactsManager;
    private ContactAllViewModel viewModel;
    private LiveData<TMsg<String>> inviteLiveData;


    private View searchBar;
    private TextView titleView;
    /**
     * Decided in onAttach by whether searchCallback is set. When true, the title bar and search
     * bar are hidden and an empty list does not switch to the empty hint.
     */
    private boolean isFromSearch = false;
    /**
     * Filter text passed to the contacts query; it comes from the arguments or from
     * filterSuggestions.
     */
    private String keywords;
    private View titleBar;
    private NBSTraceUnit traceUnit;

    /**
     * Finishes the host activity with RESULT_OK and the current selection, the same result the
     * done button gives.
     */
    public void onSelectDone() {
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("selectedItems", selectedPersons);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    @Override
    public void filterSuggestions(String text) {
        super.filterSuggestions(text);
        // The new text is stored before reloading because loadContacts reads keywords, not a
        // parameter.
        keywords = text;
        loadContacts();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loading waits until here because it needs helper from onAttach and progressBar from
        // initViews.
        loadContacts();
        boolean fromSearchActivity = getActivity() instanceof SystemContactsSearchActivity;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SEARCH) {
            // 11 is the result code this class's own onBackPressed sets, so here the search screen
            // was left without a final pick and only its selection is taken over.
            if (resultCode == 11 && data != null) {
                ArrayList<ContactPersonInfo> list = data.getParcelableArrayListExtra("selectedItems");
                if (list != null) {
                    // Clearing and refilling keeps the same list instance that initViews handed to
                    // the adapter, rather than replacing it.
                    selectedPersons.clear();
                    selectedPersons.addAll(list);
                    list.clear();
                }
                personList.getExpandableListAdapter().notifyDataSetChanged();
                updateDoneButton();
            } else if (resultCode == Activity.RESULT_OK) {
                getActivity().setResult(Activity.RESULT_OK, data);
                getActivity().finish();
                return;
            }
        } else if (requestCode == REQUEST_VALIDATE_FRIEND) {
            // Validating or removing a friend can change how a row looks, so the list is redrawn
            // whatever the result.
            personList.getExpandableListAdapter().notifyDataSetChanged();
        } else if (requestCode == REQUEST_PERSON_INFO) {
            if (resultCode == Activity.RESULT_OK) {
                // The selection was set to the single tapped person in onChildClick, so in mode
                // requestCode4 or requestCode6 that one person is returned.
                int f = this.mode;
                if (f == ListRequestCodes.requestCode4 || f == ListRequestCodes.requestCode6) {
                    Intent intent = new Intent();
                    intent.putParcelableArrayListExtra("selectedItems", selectedPersons);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                }
            }
        } else if (requestCode == REQUEST_PLUGIN) {
            // Plugin results are forwarded only on RESULT_OK; other codes are ignored.
            if (resultCode == Activity.RESULT_OK) {
                ServiceHub.getAttachmentFactory().onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onAttach(Activity activity1) {
        // This runs before onCreateView, so every flag that initViews reads (choiceModel, mode,
        // isFromSearch, selectedPersons) must be settled here.
        super.onAttach(activity1);
        this.activity = getActivity();
        helper = new ContactsHelper(activity1);
        contactsManager = new ChatCallback(activity1);
        // The view model is scoped to this fragment, so the invite request in inviteFriend belongs
        // to this screen.
        viewModel = ViewModelProviders.of(this).get(ContactAllViewModel.class);
        Bundle bundle = getArguments();
        if (bundle != null) {
            String from = bundle.getString("from");
            mode = bundle.getInt(ListRequestCodes.extraFrom);
            source = bundle.getInt(ListRequestCodes.extraFrom2);
            selectedPersons = bundle.getParcelableArrayList("selectedItems");
            isAddGroupMember = FROM_ADD_GROUP_MEMBER.equals(from);
            choiceModel = bundle.getBoolean("choiceModel", true);
            // Mode requestCode5 overrides any choiceModel argument and makes taps act on a single
            // person.
            if (mode == ListRequestCodes.requestCode5) {
                choiceModel = false;
            }
            isFromSearch = bundle.getBoolean("isFromSearch");
            isFromSearch = searchCallback != null;
            keywords = bundle.getString("keywords");
        }
        // Without arguments or a passed selection, the screen starts with an empty, non-null
        // selection.
        if (selectedPersons == null) {
            selectedPersons = new ArrayList<>();
        }
    }

    @Override
    public boolean onBackPressed() {
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("selectedItems", selectedPersons);
        getActivity().setResult(11, intent);
        getActivity().finish();
        return true;
    }

    @Override
    public void onClick(View v) {
        // Every return path below calls onClickEventExit first, so the enter and exit tracing
        // hooks stay paired.
        NBSActionInstrumentation.onClickEventEnter(v, this);
        if (v.equals(searchBar)) {
            Intent intent = new Intent(getActivity(), SystemContactsSearchActivity.class);
            // The search screen gets this fragment's own arguments plus the current choice mode,
            // the selection and its count, so it can open with the same picks.
            Bundle extras = getArguments();
            if (extras == null) {
                extras = new Bundle();
            }
            extras.putBoolean("choiceModel", choiceModel);
            extras.putParcelableArrayList("selectedItems", selectedPersons);
            extras.putInt("selCount", selectedPersons.size());
            intent.putExtras(extras);
            startActivityForResult(intent, REQUEST_SEARCH);
        } else if (v.equals(backButton)) {
            // Back goes through the activity, so it ends up in this fragment's onBackPressed
            // result.
            getActivity().onBackPressed();
        } else if (v.equals(doneButton)) {
            if (mode == ListRequestCodes.requestCode4) {
                // In both branches an empty selection does nothing; the activity finishes with
                // RESULT_OK only when at least one person is picked.
                if (selectedPersons.isEmpty()) {
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
                Intent data = new Intent();
                data.putParcelableArrayListExtra("selectedItems", selectedPersons);
                getActivity().setResult(Activity.RESULT_OK, data);
                getActivity().finish();
            } else {
                if (selectedPersons.isEmpty()) {
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
                Intent intent = new Intent();
                intent.putParcelableArrayListExtra("selectedItems", selectedPersons);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(SystemContactsFragment.class.getName(), "com.elnoren.study.contacts.ui.SystemContactsFragment", container);
        // The search bar is inflated on its own, before initViews, because initViews sets its
        // click listener and may add it as a list header.
        searchBar = inflater.inflate(R.layout.search_bar_normal, null);
        View rootView = inflater.inflate(R.layout.system_contacts, null);
        initViews(rootView);
        NBSFragmentSession.fragmentOnCreateViewEnd(SystemContactsFragment.class.getName(), "com.elnoren.study.contacts.ui.SystemContactsFragment");
        return rootView;
    }

    @Override
    public void onDestroy() {
        // The contacts provider is released before super.onDestroy so it is not held past this
        // fragment.
        contactsManager.release();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(SystemContactsFragment.class.getName(), "com.elnoren.study.contacts.ui.SystemContactsFragment");
        super.onResume();
        // The selection may have changed in another screen, so the done label and the rows are
        // refreshed on every return.
        updateDoneButton();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        NBSFragmentSession.fragmentSessionResumeEnd(SystemContactsFragment.class.getName(), "com.elnoren.study.contacts.ui.SystemContactsFragment");
    }

    private void initViews(View rootView) {
        titleBar = rootView.findViewById(R.id.titleBar);
        titleView = rootView.findViewById(R.id.tvTitle);
        emptyHintView = rootView.findViewById(R.id.tv_iscontacts_have);
        contentLayout = rootView.findViewById(R.id.rl_relativelayout);
        contentLayout.setVisibility(View.VISIBLE);
        titleView.setText(getString(R.string.pcenter_message_SendWeChat_PhoneContacts));
        backButton = rootView.findViewById(R.id.btnBack);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);

        doneButton = rootView.findViewById(R.id.btnRight);
        // The done button only becomes visible in multi-select mode; the layout's separate btnDone
        // is always hidden.
        if (choiceModel) {
            doneButton.setVisibility(View.VISIBLE);
        }
        doneButton.setOnClickListener(this);
        rootView.findViewById(R.id.btnDone).setVisibility(View.GONE);
        searchBar.setOnClickListener(this);

        personList = rootView.findViewById(R.id.listView);
        // In search mode there is no title bar or header; otherwise the search bar is added as the
        // list's first header row.
        if (isFromSearch) {
            titleBar.setVisibility(View.GONE);
            searchBar.setVisibility(View.GONE);
        } else {
            titleBar.setVisibility(View.VISIBLE);
            searchBar.setVisibility(View.VISIBLE);
            personList.addHeaderView(searchBar);
        }

        // The adapter gets the same selection list, mode and callbacks as this fragment, so row
        // checkmarks follow selectedPersons.
        adapter = new PersonItemView2(getActivity());
        adapter.setMultiSelect(choiceModel);
        adapter.setSelectedPersons(selectedPersons);
        adapter.setListMode(mode);
        adapter.setActionListener(this);
        adapter.setContactsProvider(contactsManager);
        personList.setAdapter(adapter);
        personList.setOnSelectedItemUpdateListener(new ContactsPersonList.OnSelectedItemUpdateListener() {
            @Override
            public void onUpdate(List<ContactPersonInfo> selectedItems) {
                // Keeps the done button's count in step with the list's selection updates.
                updateDoneButton();
            }
        });

        progressBar = rootView.findViewById(R.id.pbWait);
        loadImage = rootView.findViewById(R.id.ivLoad);
        loadImage.setOnClickListener(this);

        selectedLayout = rootView.findViewById(R.id.llSelected);

        LetterBar letterbar = rootView.findViewById(R.id.vg_letter_bar);
        personList.setLetterBar(letterbar);
        personList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

                Object object = personList.getExpandableListAdapter().getChild(groupPosition, childPosition);
                // Department rows and views that are not person items are ignored, but the click
                // is still consumed by returning true.
                if (!(object instanceof ContactsDepartmentInfo) && v instanceof PersonItemView) {
                    PersonItemView personView = (PersonItemView) v;
                    if (!choiceModel) {
                        ContactPersonInfo person = personView.getPersonInfo();
                        // Single-pick mode replaces the selection with just this person, so a
                        // later REQUEST_PERSON_INFO result returns exactly one contact.
                        selectedPersons = new ArrayList<>();
                        selectedPersons.add(person);
                        if (source == ListRequestCodes.requestCode6) {
                            openPersonDetail(personView.getPersonInfo());
                        } else {
                            // Contacts of type 4 get no user-info screen; the tap is simply
                            // consumed.
                            if (person.getType() == 4) {
                                return true;
                            }
                            ServiceHub.getActivityLauncher().openUserInfo(getContext(), person.getUid(), null);
                        }
                    } else {
                        // Multi-select mode only toggles the row.
                        personView.toggleSelect();
                    }
                }
                return true;
            }
        });
        personList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long itemID) {
                // Positions come from the list itself, which includes the search header, so the
                // type check skips header rows.
                Object o = parent.getItemAtPosition(pos);
                if (o instanceof ContactPersonInfo) {
                    ContactPersonInfo info = (ContactPersonInfo) o;
                    // Only contacts still at status 2 (every local contact gets it in
                    // matchContactsByPhone) that have a phone number can be invited.
                    if (info.getStatus() == 2 && !TextUtils.isEmpty(info.getPhone())) {
                        onPersonInfo(info);
                    }
                }
                return true;
            }
        });
    }

    private void openPersonDetail(ContactPersonInfo info) {
        // Without fragment arguments nothing opens. Otherwise the result returns to
        // onActivityResult under REQUEST_PERSON_INFO.
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }
        ServiceHub.getAttachmentFactory().sendToContact(getActivity(), this, info, bundle, REQUEST_PERSON_INFO);
    }

    @Override
    public void onPersonInfo(final ContactPersonInfo info) {

        // Confirm dialog; only the OK button sends the invite, cancel just closes it.
        new CustomerDialog(activity).setMessage(info.getShowName() + "还没有使用云学客户端\n快邀请你的小伙伴吧")
                .setCancelButton("取消", null)
                .setOkButton("发送", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        inviteFriend(info);
                    }
                })
                .show();
    }

    public void inviteFriend(ContactPersonInfo info) {
        personList.showLoading();
        // Each call starts a new request with its own LiveData and observer, keyed by the person's
        // uid, phone and email.
        inviteLiveData = viewModel.sendInviteMsg(info.getUid(), info.getPhone(), info.getEmail());
        // The observer is bound to this fragment's lifecycle, so a result that arrives after the
        // fragment is destroyed is not delivered.
        inviteLiveData.observe(this, new Observer<TMsg<String>>() {
            @Override
            public void onChanged(@Nullable TMsg<String> msg) {
                progressBar.setVisibility(View.GONE);
                if (msg != null) {
                    String message;
                    // A result of 1 shows the server message, or a default success text when that
                    // message is empty; anything else shows the error message or a default failure
                    // text.
                    if (msg.getResult() == 1) {
                        message = msg.getMsg();
                        if (TextUtils.isEmpty(message)) {
                            message = "发送邀请成功";
                        }
                    } else {
                        message = msg.getErrorMsg();
                        if (TextUtils.isEmpty(message)) {
                            message = "发送邀请失败";
                        }
                    }
                    ToastUtils2.show(activity, message);
                }
            }
        });
    }

    /**
     * 根据获取到的本地通讯录，查询手机号是否已注册，同时更新通讯录展示、保存
     */
    private void matchContactsByPhone(final List<ContactPersonInfo> list) {
        // Outside search mode an empty address book is taken as missing contacts permission and
        // the empty hint is shown.
        if (!isFromSearch) {
            if (list.isEmpty()) {
                showEmptyView("请检查是否开启手机通讯录访问权限?");
                permissionDenied = true;
            }
        }

        String url = ApiUrls.userStatusUrl(1);
        List params = new ArrayList();
        // Nothing to match, so the list is hidden. In search mode this toasts "no results", unless
        // permissionDenied was set earlier.
        if (list == null || list.isEmpty()) {
            if (!permissionDenied) {
                ToastUtils2.show(activity, "抱歉，没找到相应的结果");
            }
            personList.setVisibility(View.GONE);
            return;
        }
        personList.setVisibility(View.VISIBLE);


        JSONArray array = new JSONArray();
        for (ContactPersonInfo info : list) {
            // Every local contact starts at status 2. Server records that replace contacts below
            // carry the status the server sends.
            info.setStatus(2);
            try {
                if (!TextUtils.isEmpty(info.getPhone())) {
                    // Numbers are sent as longs. A phone such as "12-34" throws
                    // NumberFormatException and is left out of the request, but stays in the list.
                    array.put(Long.parseLong(info.getPhone()));
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        // If no contact has a usable phone, no request is made and the local list, all at status
        // 2, is shown as it is.
        if (array.length() == 0) {
            personList.setListPerson(list);
            return;
        }
        // The phone array goes as one form field, "phones", in its JSON text form.
        params.add(new BasicNameValuePair("phones", NBSJSONArrayInstrumentation.toString(array)));
        new ApiRequest<>(activity, url,
                params, ContactPersonInfo.class, null)
                .execute(new RequestCallback() {
                    @Override
                    public void onComplete(Object obj) {

                        // The callback is typed by the ContactPersonInfo class given to
                        // ApiRequest, so the result is read as a list message of contacts.
                        TMsgList<ContactPersonInfo> tmsglist = (TMsgList<ContactPersonInfo>) obj;
                        List<ContactPersonInfo> list2 = tmsglist.getMsg();
                        List<ContactPersonInfo> saveList = new ArrayList<>();
                        if (tmsglist.getResult() == 1 && list2 != null) {
                            for (ContactPersonInfo item : list2) {
                                int index = 0;
                                // Example: the local list is [A phone "100", B no phone], and the
                                // server returns one record with phone "100". The record matches A
                                // at index 0, takes A's name as its description, replaces A in
                                // place, and only it goes into saveList. Matching compares phone
                                // strings, so a number that parsed to a different text form would
                                // not match.
                                for (; index < list.size(); index++) {
                                    ContactPersonInfo info = list.get(index);
                                    if (!TextUtils.isEmpty(info.getPhone()) && TextUtils.equals(info.getPhone(), item.getPhone())) {
                                        item.setShowDesc(info.getName());
                                        // Removing and re-adding at the same index keeps the list
                                        // order, so the letter grouping is unchanged.
                                        list.remove(index);
                                        list.add(index, item);
                                        saveList.add(item);
                                        break;
                                    }
                                }
                            }
                        }
                        // Unmatched contacts stay as local entries; only the matched server
                        // records are stored.
                        personList.setListPerson(list);
                        saveContacts(saveList);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // On a request error the local list is still shown, with every contact at
                        // status 2.
                        personList.setListPerson(list);
                        ToastUtils2.show(activity, "获取联系人状态失败");
                    }
                });
    }

    private void showEmptyView(String text) {
        // Hides the list area and search bar and shows the fixed hint view in their place.
        contentLayout.setVisibility(View.GONE);
        emptyHintView.setVisibility(View.VISIBLE);
        searchBar.setVisibility(View.GONE);
    }


    //加载本地通讯录
    private void loadContacts() {
        // The query runs with the current keywords; onPreExecute shows the progress bar and
        // onPostExecute hides it again.
        helper.queryContacts(keywords, new TaskCallback() {
            @Override
            public void onPostExecute(Object result) {
                // The query can finish after the activity is gone; returning early avoids touching
                // its views.
                if (CommonUtils2.isActivityDestroyed(activity)) {
                    return;
                }
                // A result that is not a List skips matching, but the progress bar is still hidden
                // below.
                if (result instanceof List<?>) {
                    List<ContactPersonInfo> list = new ArrayList<>();
                    if (list.size() > 0) {
                        list.clear();
                    }
                    List<ContactPersonInfo> contacts = (List<ContactPersonInfo>) result;
                    matchContactsByPhone(contacts);
                }
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onPreExecute() {
                progressBar.setVisibility(View.VISIBLE);
            }
        });
    }

    // 多选模式下在完成按钮上显示已选人数
    private void updateDoneButton() {
        // Only multi-select mode changes the button. For example, 3 picks show the done text
        // followed by "(3)", a highlight color and a clickable button; 0 picks show the plain
        // text, grey and not clickable.
        if (choiceModel) {
            ArrayList<ContactPersonInfo> selected = this.selectedPersons;
            if (selected != null) {
                int size = selected.size();
                if (size > 0) {
                    doneButton.setText(getString(R.string.comment_done) + "(" + size + ")");
                    doneButton.setTextColor(0xFF0099FF);
                    doneButton.setClickable(true);
                } else {
                    doneButton.setText(getString(R.string.comment_done));
                    doneButton.setTextColor(0xFF999999);
                    doneButton.setClickable(false);
                }
            }
        }
    }

    @Override
    public void onPersonChecked(ContactPersonInfo person, boolean checked) {
        // Opens friend validation for this person. The account is the phone, or the email when the
        // phone is empty, and removeFriend is true when the row was unchecked; the result comes
        // back as REQUEST_VALIDATE_FRIEND.
        Intent intent = new Intent(getActivity(), ValidateFriendActivity.class);
        String phone = person.getPhone();
        intent.putExtra("account", TextUtils.isEmpty(phone) ? person.getEmail() : phone);
        intent.putExtra("name", person.getName());
        intent.putExtra("removeFriend", !checked);
        intent.putExtra("friendid", person.getUid());
        intent.putExtra("friendPid", person.getPuid());
        startActivityForResult(intent, REQUEST_VALIDATE_FRIEND);
    }

    private void saveContacts(List<ContactPersonInfo> list) {
        // Only the server-matched contacts from matchContactsByPhone arrive here; an empty list
        // stores nothing.
        if (list == null || list.isEmpty()) {
            return;
        }
        List<String> puids = new ArrayList<>();
        FriendFlowerLoader flowerLoader = new FriendFlowerLoader(activity);
        flowerLoader.collectPuids(list);
        // The rows are redrawn once the save task reports back.
        contactsManager.save(list, new TaskCallback() {
            @Override
            public void onPostExecute(Object result) {
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void applyFlowerData(ContactPersonInfo object, List<FriendFlowerData> flowerDatas) throws ConcurrentModificationException {
        // Gives the contact the count of the first entry with the same puid. Entries with an empty
        // puid are skipped, and a contact with an empty puid matches none.
        for (FriendFlowerData item : flowerDatas) {
            if (TextUtils.isEmpty(item.getPuid()) || TextUtils.isEmpty(object.getPuid())) {
                continue;
            }
            if (TextUtils.equals(item.getPuid(), object.getPuid())) {
                object.setUserFlowerData(item.getCount());
                break;
            }
        }
    }

    /**
     * These callbacks, through onPersonDelete, have empty bodies, so those actions do nothing on
     * this screen.
     */
    @Override
    public void onOpenChatGroup() {

    }

    @Override
    public void onDeptMore(DeptItemView view) {

    }

    @Override
    public void onDeptInfo(ContactsDepartmentInfo department) {

    }

    @Override
    public void onDeptDetail(ContactsDepartmentInfo department) {

    }

    @Override
    public void onPersonAction(ContactPersonInfo person, boolean checked) {

    }

    @Override
    public void onDeptEdit(ContactsDepartmentInfo department) {

    }

    @Override
    public void onDeptDelete(ContactsDepartmentInfo department) {

    }

    @Override
    public void onDeptRemove(ContactsDepartmentInfo department) {

    }

    @Override
    public void onPersonEdit(ContactPersonInfo person) {

    }

    @Override
    public void onPersonDelete(ContactPersonInfo person) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This and the lifecycle overrides after it wrap the super call in the tracing library's
        // session hooks, keyed by this class name.
        NBSTraceEngine.startTracingInFragment(SystemContactsFragment.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(SystemContactsFragment.class.getName());
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(SystemContactsFragment.class.getName(), this);
        super.onPause();
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(SystemContactsFragment.class.getName(), "com.elnoren.study.contacts.ui.SystemContactsFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(SystemContactsFragment.class.getName(), "com.elnoren.study.contacts.ui.SystemContactsFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, SystemContactsFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
