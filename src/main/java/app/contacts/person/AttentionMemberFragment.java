/*
 * Shows one contact list, chosen by the follower argument, in an expandable list where the user
 * can search, sort, pick people or departments, and open actions on a person. onAttach reads the
 * arguments that set the mode (choiceMode, follower, listType, pickMode, uiFlag). onCreateView and
 * initViews bind the views, and onActivityCreated configures the adapter and list and then starts
 * loading. Data comes from the shared ContactManager2: requestPersonList fetches from the network,
 * refreshPersonList copies the cached list into allPersons, and updateListView with sortAndShow
 * orders and displays it. Selections live in selectedPersons and selectedDepartments and go back
 * to the calling activity through result intents or ContactSelectionHolder.
 */
package app.contacts.person;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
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
import com.elnoren.study.contacts.PersonGroup;
import com.elnoren.study.contacts.FriendId;
import com.elnoren.study.contacts.R;
import com.elnoren.study.contacts.ui.AttentionMemberSearchActivity;
import com.elnoren.study.contacts.ui.ModifyPersonGroupActivity;
import com.elnoren.study.contacts.ui.ValidateFriendActivity;
import com.elnoren.study.contacts.widget.ContactsPersonList;
import com.elnoren.study.contacts.widget.DeptItemView;
import com.elnoren.study.contacts.widget.FriendItemView;
import com.elnoren.study.contacts.widget.LetterBar;
import com.gartetor.widget.PullToRefreshAndLoadExpandableListView;
import com.gartetor.widget.PullToRefreshExpandableListView;
import com.gartetor.widget.SwipeExpandableListView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.base.BackHandler;
import app.contacts.ContactManager2;
import app.contacts.SortOptionIds;
import app.contacts.load.ChatCallback;
import app.contacts.menu.ActionMenu;
import app.contacts.menu.SortMenu;
import app.contacts.event.ContactsRefreshEvent;
import app.contacts.selection.ContactSelectionHolder;
import app.datalist.ListRequestCodes;
import common.imageloader.ImageLoader2;
import app.base2.util.StringUtils2;
import app.list.BaseActionFragment;
import app.search.SearchHost;
import app.search.history.SearchCallback;
import app.search.ui.SearchSubmitActivity;
import app.swipeback.PopupManager;
import app.async.TaskCallback;
import app.util2.CommonUtils2;
import app.util2.DensityUtils;
import app.util2.ToastUtils2;
import app.window.controller.ServiceHub;
import app.image3.ActionViewUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * The fragment is itself the listener for its buttons, for child clicks and for the adapter's row
 * actions, so nearly every UI callback routes back into this one object and its shared fields.
 */
@NBSInstrumented
public class AttentionMemberFragment extends BaseActionFragment
        implements BackHandler, View.OnClickListener, ExpandableListView.OnChildClickListener,
        ContactsListAdapter.ContactsActionListener {

    /**
     * Request codes passed to startActivityForResult or to launchers. onActivityResult acts only
     * on RELOAD, ADD_FRIEND, REFRESH, VALIDATE_FRIEND, PERSON_INFO, SELECT_MEMBER and SCAN.
     * PROFILE results skip straight to the superclass.
     */
    public static final int REQUEST_CODE_SCAN = 65281;
    public static final int REQUEST_CODE_FOLLOW = 996;
    public static final int REQUEST_CODE_CHOOSE_FRIEND = 3;
    public static final int REQUEST_CODE_MOVE_FRIEND = 65042;
    public static final int REQUEST_CODE_ADD_FRIEND = 65043;
    public static final int REQUEST_CODE_SELECT_MEMBER = 65045;
    public static final int REQUEST_CODE_PERSON_INFO = 5;
    public static final int REQUEST_CODE_RENAME_GROUP = 998;
    public static final int REQUEST_CODE_EDIT_GROUP = 999;
    public static final int REQUEST_CODE_USER_INFO = 1000;
    public static final int REQUEST_CODE_CREATE_GROUP = 1001;
    public static final int REQUEST_CODE_FORWARD = 4;
    public static final int REQUEST_CODE_GROUP_CHAT = 6;
    public static final int REQUEST_CODE_MANAGE = 8;
    public static final int REQUEST_CODE_SELECT_DEPT = 1003;
    public static final int REQUEST_CODE_RELOAD = 1004;
    /**
     * Not final, so any class can reassign it. openProfile reads its current value on every call.
     */
    public static int REQUEST_CODE_PROFILE = 66;
    public static int REQUEST_CODE_CHAT = 2046;
    public static final int REQUEST_CODE_REFRESH = 65044;
    public static final int REQUEST_CODE_VALIDATE_FRIEND = 65046;

    /**
     * Set in onAttach and used as the context for dialogs, toasts, popups and launched activities.
     * It is also checked with isActivityDestroyed before async callbacks touch views.
     */
    public Activity activity;
    public LoaderManager loaderManager;
    /**
     * Shared instance from ContactManager2.getInstance. It holds the cached friend lists, the
     * server's total count and the paging state that refreshPersonList, updateTitle and
     * updateListView read.
     */
    public ContactManager2 dataSource;

    public ImageLoader2 imageLoader;
    /**
     * Created in onAttach, handed to the adapter as its contacts provider, and released in
     * onDestroy.
     */
    public ChatCallback personLoader;

    /**
     * In choice mode inside a SearchSubmitActivity, rightButton is the host activity's submit
     * button, not one from this layout.
     */
    public Button leftButton, rightButton, rightButton2;
    public TextView titleView;
    public CheckBox selectAllBox;

    public View waitView;

    /**
     * The expandable list that displays allPersons. It also owns the pull-to-refresh, next-page
     * loading, letter bar and header views.
     */
    public ContactsPersonList personList;
    // 搜索结果列表时，承载它的搜索页面（由 setCallback 设置）
    public SearchHost searchHost;
    /**
     * Created in onActivityCreated, so it is null until then; onResume checks for null before
     * notifying it.
     */
    public AttentionListAdapter adapter;

    public View bottomBar; // 移动、删除好友
    public LinearLayout countLayout;
    public TextView moveButtonText;
    public TextView deleteButtonText;
    public View bottomDivider;

    public boolean choiceMode = false; // 是否选择模式
    /**
     * Selects which list is shown. The default of 1 is overwritten in onAttach by
     * getInt("isfollower"), which yields 0 when the arguments lack that key. Value 1 loads the
     * whole list at once; any other value loads it page by page.
     */
    public int follower = 1;
    /**
     * Created in onAttach and then only refilled in place. The same instance is handed to
     * personList, so clear and addAll here change what the list holds.
     */
    public List<ContactPersonInfo> allPersons;

    /**
     * In onAttach it may be replaced by the list stored in the arguments Bundle under
     * "selectedItems". That lets the selection survive when the fragment is recreated from its
     * arguments.
     */
    public ArrayList<ContactPersonInfo> selectedPersons = new ArrayList<ContactPersonInfo>();
    /**
     * Taken from the "list_person" argument. Bundle.getParcelableArrayList returns null when that
     * key is absent, so every use checks for null. People with these uids cannot be toggled, and
     * select-all skips them.
     */
    public ArrayList<ContactPersonInfo> originalPersons = new ArrayList<ContactPersonInfo>();

    public List<FriendFlowerData> flowerList = new ArrayList<FriendFlowerData>();

    /**
     * 0 sorts by insert time with the newest first. 1 groups by letter without sorting. 2 sorts by
     * page views and 3 by read duration, both descending. The value also indexes
     * SortOptionIds.sortOptionsWithLetter in updateTitle.
     */
    public int sortMode = 0;
    public View searchBar;
    public NoDataTipView noDataTip;
    /**
     * Bound to the looper of the thread that constructs the fragment. Only updateTitle uses it, to
     * clear the title arrow after a delay.
     */
    public Handler handler = new Handler();

    public View titleBar;
    public boolean showBottom = false;
    public TextView countFlag;


    /**
     * Inflated on its own in onCreateView. Its department info carries the count that
     * getDepartmentCount reads and that toggleTopSign adjusts.
     */
    public DeptItemView departmentItem;
    /**
     * In department-pick mode (listType requestCode8), select-all copies this list. Elsewhere only
     * its emptiness matters, for the no-data tip.
     */
    public List<ContactsDepartmentInfo> departments = new ArrayList<>();
    public ArrayList<ContactsDepartmentInfo> selectedDepartments = new ArrayList<>();
    /**
     * Read from the ListRequestCodes.extraFrom argument. It decides what a tap on a person does,
     * what doneAction returns, and whether department selection is active.
     */
    public int listType;
    /**
     * When it equals requestCode41, the selection is handed over through ContactSelectionHolder
     * instead of an intent extra.
     */
    public int pickMode;
    public boolean addMember = false; // 是否是添加群成员

    /**
     * Set once the first network request completes. refreshPersonList then stops asking for more
     * data when the cache is empty, so an empty server list shows the tip instead of requesting
     * again and again.
     */
    public boolean loadedOnce = false;
    public FriendGroup friendGroup = null;
    /**
     * When uiFlag is 11, the title bar and right button are hidden, the count layout is shown, and
     * updateTitle writes its own count text.
     */
    public int uiFlag = 0;
    public int defaultState = 0;
    /**
     * Set by filterSuggestions. When it is already true at onActivityCreated, the search bar is
     * not added as a list header.
     */
    public boolean searched = false;
    public NBSTraceUnit traceUnit;

    /**
     * Stores only the keyword under "kw". onAttach therefore reads follower, listType, pickMode
     * and uiFlag as 0 and choiceMode as false.
     */
    public static AttentionMemberFragment newInstance(String kw) {
        AttentionMemberFragment fragment = new AttentionMemberFragment();
        Bundle args = new Bundle();
        args.putString("kw", kw);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void filterSuggestions(String searchKey) {
        super.filterSuggestions(searchKey);
        if (!TextUtils.isEmpty(searchKey)) {
            filterPersons();
            searched = true;
        }
    }

    /**
     * Rebuilds allPersons from the cached list of the current follower type, keeping the people
     * that matchesKeyword accepts. It then refreshes personList and shows the no-data tip when
     * nothing matched. It returns early on an empty keyword, so an empty search never clears the
     * list.
     */
    public void filterPersons() {
        if (TextUtils.isEmpty(keyword))
            return;
        allPersons.clear();
        for (ContactPersonInfo person : dataSource.getFriendsByType(follower)) {
            if (matchesKeyword(person, keyword))
                allPersons.add(person);
        }
        personList.setListPerson(allPersons);
        personList.refresh();
        if (allPersons.isEmpty()) {
            noDataTip.setVisibility(View.VISIBLE);
        } else {
            noDataTip.setVisibility(View.GONE);
        }
    }

    /**
     * Only menu item type 2 acts; it opens the sort popup anchored to the title, not to this
     * anchor.
     */
    private void showFilterPopup(View anchor) {
        ActionMenu menu = new ActionMenu();
        PopupWindow popup = menu.show(activity);
        menu.setListener(new ActionMenu.ActionMenuListener() {
            @Override
            public void onItemClick(int type) {
                if (type == 2) {
                    showSortPopup(titleView);
                }
            }
        });
        popup.showAsDropDown(anchor);
        PopupManager.getInstance().track(popup);
    }

    /**
     * While the popup is open, updateTitle(true) shows an up arrow. On dismiss the title gets a
     * down arrow if a non-default sort is active, or no arrow for mode 0. Choosing a sort re-sorts
     * the current list and resets the arrow to down.
     */
    private void showSortPopup(View anchor) {
        SortMenu sortMenu = new SortMenu(sortMode);
        sortMenu.setListener(new SortMenu.SortMenuListener() {
            @Override
            public void onSortSelected(int sort) {
                setSortModeAndReload(sort);
                updateTitle(false);
            }
        });
        PopupWindow popup = sortMenu.show(activity);
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (sortMode != 0) {
                    titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_down, 0);
                } else {
                    titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
            }
        });
        // On Android N and later, the popup is placed in decor-view coordinates, just below the
        // anchor's bottom edge plus 1 dp. Earlier versions use showAsDropDown with the same 1 dp
        // offset.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            int[] location = new int[2];
            anchor.getLocationInWindow(location);//对应分层中最底层PhoneWindow即DecorView的坐标
            popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, location[1] + anchor.getHeight() + DensityUtils.dpToPx(activity, 1.0F));
        } else {
            popup.showAsDropDown(anchor, 0, DensityUtils.dpToPx(activity, 1.0F));
        }
        // Called after showing the popup, so the arrow points up while it is open.
        updateTitle(true);
        PopupManager.getInstance().track(popup);
    }

    /**
     * 设置排序模式
     */
    private void setSortModeAndReload(int sort) {
        // Only re-sorts what personList already holds; no network fetch happens.
        sortMode = sort;
        updateListView();
    }

    /**
     * In mode 0 the title is the list name with a count. For follower 0 the count is the server's
     * total rather than the loaded size, so with 20 loaded and a total of 120 it shows "(120)". A
     * count of 0 or less shows the bare name. In other modes the title is the sort name with an up
     * arrow when up is true and a down arrow otherwise.
     */
    public void updateTitle(boolean up) {
        int mode = sortMode;
        if (mode == 0) {
            int allCount = allPersons.size();
            if (follower == 0) {// 显示服务器返回的最大值
                allCount = dataSource.getFriendPageAllCount();
            }
            if (allCount <= 0) {
                titleView.setText(getTitleText());
            } else {
                titleView.setText(getTitleText() + "(" + allCount + ")");
            }

            // When uiFlag is 11, the title text set above is overwritten with a fixed label plus
            // the count. countFlag is shown only when the count is non-zero.
            if (uiFlag == 11) {
                if (allCount == 0) {
                    countFlag.setVisibility(View.GONE);
                    titleView.setText("粉丝(" + 0 + ")");
                } else {
                    countFlag.setVisibility(View.VISIBLE);
                    countFlag.setText("人员数量(" + allCount + ")");
                    titleView.setText("粉丝(" + allCount + ")");
                }
            }

            // The arrow is removed through the handler 50 ms after this call rather than
            // immediately.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
            }, 50L);
            titleView.setCompoundDrawablePadding(DensityUtils.dpToPx(activity, 0.0F));
        } else {
            // sortMode is used directly as an array index, so only values within
            // sortOptionsWithLetter's bounds reach this line.
            titleView.setText(SortOptionIds.sortOptionsWithLetter[mode]);
            titleView.setCompoundDrawablePadding(DensityUtils.dpToPx(activity, 2.0F));
            if (up) {
                titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_up, 0);
            } else {
                titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_down, 0);
            }
        }
    }

    /**
     * Sets listType to requestCode3 and turns choice mode on. follower is not stored, so onAttach
     * reads it as 0.
     */
    public static AttentionMemberFragment newInstanceForChoice(boolean showBottom) {
        AttentionMemberFragment fragment = new AttentionMemberFragment();
        Bundle data = new Bundle();
        data.putInt(ListRequestCodes.extraFrom, ListRequestCodes.requestCode3);
        data.putBoolean("choiceModel", true);
        data.putBoolean("isShowBottom", showBottom);
        fragment.setArguments(data);
        return fragment;
    }

    private void openProfile(ContactPersonInfo person) {
        ServiceHub.getActivityLauncher().openProfile(activity, this, person.getUid(), null, REQUEST_CODE_PROFILE);
    }

    /**
     * listType requestCode4 and requestCode40 do nothing here. requestCode8 returns the selected
     * departments. Every other type returns the selected people. An empty selection does nothing,
     * so the activity stays open.
     */
    private void doneAction() {
        if ((listType == ListRequestCodes.requestCode4)
                || (listType == ListRequestCodes.requestCode40)) {
        } else if ((listType == ListRequestCodes.requestCode8)) { // 选择部门
            if (!selectedDepartments.isEmpty()) {
                Intent data = new Intent();
                data.putParcelableArrayListExtra("selectedDeptItems", selectedDepartments);
                getActivity().setResult(Activity.RESULT_OK, data);
                getActivity().finish();
            }
        } else {
            if (!selectedPersons.isEmpty()) {
                Intent data = new Intent();
                // With pickMode requestCode41, the people go to ContactSelectionHolder and the
                // result intent carries no extras. Otherwise a trimmed copy travels in the intent.
                if (pickMode == ListRequestCodes.requestCode41) {
                    ContactSelectionHolder.setPersons(selectedPersons);
                } else {
                    data.putParcelableArrayListExtra("selectedItems", copyPersons());
                }
                getActivity().setResult(Activity.RESULT_OK, data);
                getActivity().finish();
            }
        }
    }

    /**
     * The department id must be numeric text, because Integer.parseInt throws
     * NumberFormatException otherwise. Only the id, name and user count are copied into the
     * PersonGroup that the edit screen receives.
     */
    private void openEditGroup(ContactsDepartmentInfo dept) {

        personList.closeSearch();
        Intent intent = new Intent(activity, ModifyPersonGroupActivity.class);
        PersonGroup group = new PersonGroup();
        group.setId(Integer.parseInt(dept.getId()));
        group.setName(dept.getName());
        group.setCnt(dept.getUsercount());
        intent.putExtra("personGroup", group);
        this.startActivityForResult(intent, REQUEST_CODE_EDIT_GROUP);
    }

    private void followPerson(ContactPersonInfo person) {
        // 取消关注某人
        personList.closeSearch();
        // The data source shows the confirmation dialog and runs the task. waitView is shown
        // before the task and hidden after it, and the list is then rebuilt from the cache. The
        // destroyed-activity check stops view updates after the screen is gone.
        dataSource.showDeleteFriendDialog(activity, person.getUid(), person.getPuid(), new TaskCallback() {
            @Override
            public void onPostExecute(Object result) {
                if (CommonUtils2.isActivityDestroyed(activity)) {
                    return;
                }
                waitView.setVisibility(View.GONE);
                refreshPersonList();
            }

            @Override
            public void onPreExecute() {
                waitView.setVisibility(View.VISIBLE);
            }
        });
    }

    private void chatWithPerson(ContactPersonInfo person) {

        // The fragment's arguments are forwarded as the payload to send, so nothing is sent when
        // the fragment has no arguments.
        Bundle extra = getArguments();
        if (extra == null) {
            return;
        }
        ServiceHub.getAttachmentFactory().sendToContact(getActivity(), this, person, extra, REQUEST_CODE_PERSON_INFO);
    }


    /**
     * Builds new objects holding only uid, puid, name and pic, so result intents carry just these
     * four fields of each selected person.
     */
    private ArrayList<ContactPersonInfo> copyPersons() {
        ArrayList<ContactPersonInfo> ps = new ArrayList<ContactPersonInfo>();
        for (ContactPersonInfo p : selectedPersons) {
            ContactPersonInfo personInfo = new ContactPersonInfo();
            personInfo.setUid(p.getUid());
            personInfo.setPuid(p.getPuid());
            personInfo.setName(p.getName());
            personInfo.setPic(p.getPic());
            ps.add(personInfo);
        }
        return ps;
    }


    /**
     * Returns 0 when the department item has no info yet, which toggleTopSign then adjusts by plus
     * or minus 1.
     */
    private int getDepartmentCount() {
        ContactsDepartmentInfo focusInfo = departmentItem.getDepartmentInfo();
        if (focusInfo != null) {
            return focusInfo.getUsercount();
        }
        return 0;
    }

    /**
     * 获取窗口标题
     */
    private String getTitleText() {
        // Returns an empty string once the activity is gone, so the title can still be set safely
        // during teardown. follower 1 picks one string resource, and every other value picks the
        // other.
        if (CommonUtils2.isActivityDestroyed(activity) || getActivity() == null) {
            return "";
        }
        int resId = R.string.pcenter_message_attention_my;
        if (follower == 1) {
            resId = R.string.pcenter_message_my_attention;
        }
        return getString(resId);
    }

    /**
     * The checkbox's checked state means "show Select all". When it reads unchecked here, everyone
     * is selected and the label becomes the cancel text. When it reads checked, the selection is
     * cleared.
     */
    private void onSelectAllClick() {
        if (listType == ListRequestCodes.requestCode8) {
            if (!selectAllBox.isChecked()) {
                selectedDepartments.clear();
                selectedDepartments.addAll(departments);
                setSelectAllState(false);
            } else {
                selectedDepartments.clear();
                setSelectAllState(true);
            }
            updateDoneButton();
            adapter.notifyDataSetChanged();
        } else {
            if (!selectAllBox.isChecked()) {
                selectedPersons.clear();
                // Selects everyone in allPersons except those whose uid appears in
                // originalPersons. With 5 people of whom 2 are original, 3 end up selected. This
                // is a nested scan, so its cost is the list size times the number of original
                // people.
                if (originalPersons != null) {
                    for (int i = 0; i < allPersons.size(); i++) {
                        boolean isOriginal = false;
                        ContactPersonInfo person = allPersons.get(i);
                        for (ContactPersonInfo person1 : originalPersons) {
                            if (person.getUid().equals(person1.getUid())) {
                                isOriginal = true;
                                break;
                            }
                        }
                        if (!isOriginal) {
                            selectedPersons.add(person);
                        }
                    }
                } else {
                    selectedPersons.addAll(allPersons);
                }
                setSelectAllState(false);
                updateBottomBarStyle(true);
            } else {
                selectedPersons.clear();
                updateBottomBarStyle(false);
                setSelectAllState(true);
            }
            updateDoneCount();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 完成按钮
     */
    private void updateDoneButton() {
        // Only department selection is counted here. With 2 selected the button reads the done
        // text followed by "(2)", is clickable and blue. With 0 it shows the plain text, grey, and
        // ignores clicks.
        int count = selectedDepartments.size();
        if (count == 0) {
            rightButton.setText(getString(R.string.comment_done));
            rightButton.setClickable(false);
            rightButton.setTextColor(getResources().getColor(R.color.normal_gray));
        } else {
            StringBuilder doneText = new StringBuilder();
            doneText.append(getString(R.string.comment_done));
            doneText.append('(');
            doneText.append(count);
            doneText.append(')');
            rightButton.setText(doneText.toString());
            rightButton.setClickable(true);
            rightButton.setTextColor(getResources().getColor(R.color.normal_blue));
        }
    }

    /**
     * 移动，删除按钮样式
     *
     * @param isSelectPerson true:有联系人被选中，false:没有联系人被选中
     */
    private void updateBottomBarStyle(boolean isSelectPerson) {
        // Selected style: blue bar with white text and divider. Unselected style: grey bar with
        // blue text.
        if (isSelectPerson) {
            bottomBar.setBackgroundColor(getResources().getColor(R.color.bg_blue));
            moveButtonText.setTextColor(getResources().getColor(R.color.white));
            deleteButtonText.setTextColor(getResources().getColor(R.color.white));
            bottomDivider.setBackgroundColor(getResources().getColor(R.color.white));
        } else {
            bottomBar.setBackgroundColor(getResources().getColor(R.color.gray_style));
            moveButtonText.setTextColor(getResources().getColor(R.color.bg_blue));
            deleteButtonText.setTextColor(getResources().getColor(R.color.bg_blue));
            bottomDivider.setBackgroundColor(getResources().getColor(R.color.user_line));
        }
    }

    private void updateDoneCount() {
        // Does nothing outside choice mode. Inside a search host the count goes to the host.
        // Otherwise only follower 0 shows and updates the right button; follower 1 outside a
        // search leaves it unchanged.
        ArrayList<ContactPersonInfo> persons = selectedPersons;
        if (persons == null || !choiceMode) {
            return;
        }
        int selCount = persons.size();
        if (searchHost != null) {
            Button button = rightButton;
            if (button != null) {
                updateDoneButtonWithCount(selectedPersons, selCount, button);
            }
        } else if (follower == 0) {
            rightButton.setVisibility(View.VISIBLE);
            updateDoneButtonWithCount(selectedPersons, selCount, rightButton);
        }
    }

    private void updateDoneButtonWithCount(ArrayList<ContactPersonInfo> persons, int count, Button button) {
        // A search host receives the count through setSelectedCount. Without one, ActionViewUtils
        // updates the given button.
        SearchHost host = searchHost;
        if (host != null) {
            host.setSelectedCount(count);
        } else {
            ActionViewUtils.updateSelectedCount(getActivity(), button, count);
        }
    }

    @Override
    public void showSearchHistory() {
        // After the base class shows the history, doneAction runs. With a non-empty selection this
        // returns it and finishes the activity.
        super.showSearchHistory();
        doneAction();
    }

    @Override
    public void onDeptInfo(ContactsDepartmentInfo dept) {

    }

    @Override
    public void onDeptEdit(ContactsDepartmentInfo dept) {
        openEditGroup(dept);
    }

    @Override
    public void onDeptDelete(ContactsDepartmentInfo dept) {

    }

    @Override
    public void onPersonChecked(ContactPersonInfo person, boolean checked) {
        followPerson(person);
    }

    @Override
    public void onPersonEdit(ContactPersonInfo person) {

    }

    @Override
    public void onPersonDelete(ContactPersonInfo person) {
        // Only listType requestCode3 or requestCode1 opens the profile on this action. Other types
        // ignore it.
        if (listType == ListRequestCodes.requestCode3 || listType == ListRequestCodes.requestCode1) {
            openProfile(person);
        }
    }

    @Override
    public void onOpenChatGroup() {

    }

    public void validateFriend(ContactPersonInfo person, boolean accept) {
        personList.closeSearch();
        // The last argument is the negation of accept, so accepting passes false.
        ValidateFriendActivity.start(activity, REQUEST_CODE_VALIDATE_FRIEND, person.getUid(), !accept);
    }

    public void addFriend(ContactPersonInfo person) {
        // Uses REQUEST_CODE_ADD_FRIEND, whose OK result rebuilds the list from the cache in
        // onActivityResult.
        personList.closeSearch();
        openValidateFriend(person.getUid(), false);
    }

    private void openValidateFriend(String uid, boolean accept) {
        ValidateFriendActivity.start(activity, REQUEST_CODE_ADD_FRIEND, uid, !accept);
    }

    public void loadData() {
        // Inside a search host, loading only filters the cached list. Otherwise, when the network
        // is unavailable, it stops the loading indicator and shows a toast. With a network it
        // rebuilds from the cache, and refreshPersonList itself requests data when the cache is
        // empty.
        if (searchHost != null) {
            filterPersons();
            return;
        }
        if (!StringUtils2.isNetworkAvailable(activity)) {
            personList.hideLoading();
            ToastUtils2.show(activity, "亲，请检查你的网络连接…");
        } else {
            refreshPersonList();
        }
    }

    public void refreshPersonList() {
        // Reads the cached list for the current follower type. If it is empty before any request
        // has finished, it starts a network request and returns; that request's callback calls
        // back here with loadedOnce set, so the recursion stops after one round.
        allPersons.clear();
        allPersons.addAll(dataSource.getFriendsByType(follower));
        if (allPersons.isEmpty() && !loadedOnce) {
            requestPersonList();
            return;
        }
        personList.setListPerson(allPersons);
        updateListView();

        // onPersonsChanged runs only for listType requestCode3 and requestCode1, while
        // onPersonsLoaded runs every time. Both are empty hooks in this class.
        if (listType == ListRequestCodes.requestCode3 || listType == ListRequestCodes.requestCode1) {
            onPersonsChanged();
        }
        onPersonsLoaded(allPersons);

        // The tip shows only when both people and departments are empty.
        if (allPersons.isEmpty() && departments.isEmpty()) {
            noDataTip.setVisibility(View.VISIBLE);
        } else {
            noDataTip.setVisibility(View.GONE);
        }

        waitView.setVisibility(View.GONE);
        updateTitle(false);
    }

    public void onPersonsLoaded(List<ContactPersonInfo> persons) {
    }

    public void onPersonsChanged() {
    }

    public void onKeywordChanged(String tempKeyword) {
    }

    public void updateListView() {
        // Sorts whatever list personList currently holds, not allPersons directly. The department
        // item is hidden when that list is null or empty.
        List<ContactPersonInfo> sortedPersons = personList.getList_person();
        if (sortedPersons != null) {
            sortAndShow(sortedPersons);
        }
        if (sortedPersons == null || sortedPersons.isEmpty()) {
            departmentItem.setVisibility(View.GONE);
        } else {
            departmentItem.setVisibility(View.VISIBLE);
        }
        // Non-default sorts turn off paging, because the sorted order covers only the loaded part.
        // In mode 0, follower 1 has no more pages, since it loads the whole list at once; other
        // values ask the data source.
        if (sortMode != 0) {
            personList.setHasMoreData(false);
            personList.stopLoading();
        } else {
            if (follower == 1) {
                personList.setHasMoreData(false);
            } else {
                personList.setHasMoreData(dataSource.hasMorePages());
            }
            personList.refreshList(true, null);
        }
    }

    public void updateEmptyTip() {
        // follower 1 gets a "go follow others" tip; other values get a "nobody follows you yet"
        // tip.
        if (follower == 1) {
            noDataTip.setTipText("快去关注别人吧");
        } else {
            noDataTip.setTipText("暂时还没有人关注您");
        }
    }

    public void loadNextPage() {
        // Asks the data source for another page, passing false where requestPersonList passes
        // true. The list is rebuilt from the cache only if the activity is still alive.
        dataSource.loadFriendPage(new TaskCallback() {
            @Override
            public void onPostExecute(Object result) {
                if (!CommonUtils2.isActivityDestroyed(activity) && getActivity() != null) {
                    refreshPersonList();
                }
            }
        }, false);
    }

    @Override
    public boolean hasPrevious() {
        // Reports a previous screen only when the fragment is hosted by a search page.
        return searchHost != null;
    }

    @Override
    public void setCallback(SearchCallback callback) {
        super.setCallback(callback);
        // A callback that does not implement SearchHost clears searchHost, which switches loadData
        // and requestPersonList back to network loading.
        searchHost = callback instanceof SearchHost ? (SearchHost) callback : null;
    }

    public void requestPersonList() {
        // follower 1 fetches the whole list with fetchFriends. Other values load the first page
        // through loadFriendPage(callback, true). Inside a search host it only filters the cache,
        // and without a network it stops loading and shows a toast.
        if (searchHost != null) {
            filterPersons();
            return;
        }

        if (!StringUtils2.isNetworkAvailable(activity)) {
            personList.hideLoading();
            ToastUtils2.show(activity, "亲，请检查你的网络连接…");
        } else {
            TaskCallback callback = new TaskCallback() {
                @Override
                public void onPreExecute() {

                    waitView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onPostExecute(Object result) {
                    if (CommonUtils2.isActivityDestroyed(activity) || getActivity() == null) {
                        return;
                    }
                    // loadedOnce must be set before refreshPersonList. Otherwise an empty result
                    // would make refreshPersonList request the list again.
                    loadedOnce = true;
                    personList.hideLoading();
                    refreshPersonList();
                    // For paged lists the list's stack-from-bottom flag is switched on and then
                    // off, leaving it off.
                    if (follower != 1) {
                        if (!personList.isStackFromBottom()) {
                            personList.setStackFromBottom(true);
                        }
                        personList.setStackFromBottom(false);
                    }


                }
            };
            if (follower == 1) {
                dataSource.fetchFriends(callback);
            } else {
                dataSource.loadFriendPage(callback, true);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter needs follower, defaultState, listType, choiceMode and the shared selection
        // lists, all set in onAttach, so it is built here rather than earlier.
        adapter = new AttentionListAdapter(getActivity(), follower, defaultState);
        adapter.setActionListener(this);
        adapter.setMultiSelect(choiceMode);
        adapter.setDisabledPersons(originalPersons);
        adapter.setSelectedPersons(selectedPersons);
        adapter.setViewType(listType);
        adapter.setShowPersonGroup(false);// 不显示分组
        adapter.setAllDeletable(true);
        adapter.setShowCheckBox(true);
        adapter.setContactsProvider(personLoader);

        // Department-pick mode (requestCode8) shows department checkboxes and passes
        // selectedDepartments as disabled departments. Every other mode hides checked items.
        if (listType == ListRequestCodes.requestCode8) {
            adapter.setCheckedHidden(false);
            adapter.setDisabledDepts(selectedDepartments);
        } else {
            adapter.setCheckedHidden(true);
        }

        adapter.setShowDeptGroup(false);// 不显示部门分组
        noDataTip.reset();
        // Only a stand-alone list gets pull-to-refresh, which fetches from the network, plus the
        // empty tip for its follower type. A search list gets a "no results" tip and no title bar.
        if (searchHost == null) {
            personList.setOnRefreshListener(new PullToRefreshExpandableListView.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    requestPersonList();
                }
            });
            personList.setup();
            updateEmptyTip();
        } else {
            noDataTip.setTipText("抱歉，没有找到相应结果");
            titleBar.setVisibility(View.GONE);
        }
        searchBar.setOnClickListener(this);
        // Outside choice mode the right button becomes a menu icon. It is hidden for follower 0
        // and for listType requestCode14 and requestCode6.
        if (!choiceMode) {
            rightButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.home_menu_left, 0, 0, 0);
            if (follower == 0) {
                rightButton.setVisibility(View.GONE);
            } else if (listType == ListRequestCodes.requestCode14 || listType == ListRequestCodes.requestCode6) {
                rightButton.setVisibility(View.GONE);
            }
        }

        if (searchHost != null) { // 这是搜索的列表
            titleBar.setVisibility(View.GONE);
            countLayout.setVisibility(View.GONE);
        } else {
            if (uiFlag == 11) {
                titleBar.setVisibility(View.GONE);
                countLayout.setVisibility(View.VISIBLE);
                rightButton.setVisibility(View.GONE);
            } else {

                countLayout.setVisibility(View.GONE);
                // The search bar becomes a list header only for follower 1 and only when no search
                // has run yet.
                if (!searched && follower == 1) {
                    personList.addHeaderView(searchBar);
                }
            }
        }
        personList.setSwipeMode(SwipeExpandableListView.DEFAULT_SWIPE_MODE);
        personList.setGroupByLetter(false);
        personList.setAdapter(adapter);
        personList.setOnChildClickListener(this);
        personList.setLoadNextPageListener(new PullToRefreshAndLoadExpandableListView.OnLoadNextPageListener() {

            @Override
            public void onLoadNextPage() {
                AttentionMemberFragment.this.loadNextPage();
            }
        });
        // loadData and requestPersonList both run on start. loadData shows the cache, or starts a
        // request if the cache is empty and nothing has loaded, and requestPersonList then fetches
        // fresh data regardless.
        updateDoneCount();
        loadData();
        requestPersonList();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // RELOAD and REFRESH refetch from the network. ADD_FRIEND and VALIDATE_FRIEND only rebuild
        // from the cache. Every result, handled or not, still reaches the superclass at the end.
        if (requestCode == REQUEST_CODE_RELOAD) {
            if (resultCode == Activity.RESULT_OK) {
                requestPersonList();
            }
        } else if (requestCode == REQUEST_CODE_ADD_FRIEND) {
            if (resultCode == Activity.RESULT_OK) {
                refreshPersonList();
            }
        } else if (requestCode == REQUEST_CODE_REFRESH) {
            if (resultCode == Activity.RESULT_OK) {
                requestPersonList();
            }
        } else if (requestCode == REQUEST_CODE_VALIDATE_FRIEND) {
            if (resultCode == Activity.RESULT_OK) {
                personList.refresh();
                refreshPersonList();
            }
        } else if (requestCode != REQUEST_CODE_PROFILE) {
            if (requestCode == REQUEST_CODE_PERSON_INFO) {
                // An OK result from the send screen closes this activity with RESULT_OK as well.
                if (resultCode == Activity.RESULT_OK) {
                    activity.setResult(Activity.RESULT_OK, new Intent());
                    activity.finish();
                }
            } else if (requestCode == REQUEST_CODE_SELECT_MEMBER) {
                // Result code 11 is the code this fragment's own onBackPressed returns. Here it
                // carries an updated selection that replaces the current one. An OK result instead
                // forwards the intent and finishes this activity.
                if (resultCode == 11 && data != null) {
                    //选择
                    ArrayList<ContactPersonInfo> selectedItems = data
                            .getParcelableArrayListExtra("selectedItems");
                    if (selectedItems != null) {
                        selectedPersons.clear();
                        selectedPersons.addAll(selectedItems);
                        personList.refresh();
                        updateDoneCount();
                    }
                } else if (resultCode == Activity.RESULT_OK) {
                    //完成
                    activity.setResult(Activity.RESULT_OK, data);
                    activity.finish();
                }
            } else if (requestCode == REQUEST_CODE_SCAN && resultCode == Activity.RESULT_OK) {
                // Scan results are passed on only when OK.
                ServiceHub.getAttachmentFactory().onActivityResult(requestCode, resultCode, data);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Activity activity) {
        // All argument-driven state is read here, before onCreateView and onActivityCreated use
        // it. Without arguments, every mode field keeps its initial value.
        super.onAttach(activity);
        this.activity = activity;
        this.loaderManager = getLoaderManager();
        dataSource = ContactManager2.getInstance(activity);
        allPersons = new ArrayList<ContactPersonInfo>();
        imageLoader = ImageLoader2.getInstance();
        personLoader = new ChatCallback(activity);
        Bundle extra = getArguments();
        if (extra != null) {
            choiceMode = extra.getBoolean("choiceModel", false);
            showBottom = extra.getBoolean("isShowBottom", false);

            // A list already stored in the Bundle becomes selectedPersons, and the people held in
            // ContactSelectionHolder are then appended to it.
            ArrayList<ContactPersonInfo> selectItems = extra.getParcelableArrayList("selectedItems");
            if (selectItems != null) {
                selectedPersons = selectItems;
            }
            ArrayList<ContactPersonInfo> personInfos = ContactSelectionHolder.getPersons();
            if (personInfos != null) {
                selectedPersons.addAll(personInfos);
            }
            listType = extra.getInt(ListRequestCodes.extraFrom);
            pickMode = extra.getInt(ListRequestCodes.extraFrom2);
            // In choice mode with nothing stored yet, the live list is put into the arguments. A
            // later onAttach with the same arguments then finds the selection.
            if (choiceMode && selectItems == null) { // 支持在bundle中保存数据
                extra.putParcelableArrayList("selectedItems", selectedPersons);
            }
            follower = extra.getInt("isfollower");
            addMember = extra.getBoolean("isAddMember", false);
            uiFlag = extra.getInt("ui_flag");
            defaultState = extra.getInt("default_state");
            // Overwrites the empty default; it is null when the argument is absent.
            originalPersons = extra.getParcelableArrayList("list_person");
        }
    }

    @Override
    public boolean onBackPressed() {
        // Always consumes back: the selection is handed back with result code 11, the same as when
        // a pick is finished, and the activity is closed if it still exists. pickMode
        // requestCode41 uses the holder instead of the intent.
        Intent intent = new Intent();
        if (pickMode == ListRequestCodes.requestCode41) {
            ContactSelectionHolder.setPersons(selectedPersons);
        } else {
            intent.putParcelableArrayListExtra("selectedItems", copyPersons());
        }
        activity.setResult(11, intent);
        if (!CommonUtils2.isActivityDestroyed(activity)) {
            activity.finish();
        }
        return true;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                int childPosition, long id) {
        // Department rows are consumed without action. People in originalPersons are ignored. Any
        // other tap toggles the person and restyles the bottom bar by whether anything is
        // selected.
        Object object = personList.getExpandableListAdapter()
                .getChild(groupPosition, childPosition);
        personList.closeSearch();
        if (object instanceof ContactsDepartmentInfo) {
            return true;
        }
        ContactPersonInfo person = (ContactPersonInfo) object;
        if (originalPersons != null && originalPersons.size() > 0) {
            for (int i = 0; i < originalPersons.size(); i++) {
                if (originalPersons.get(i).getUid().equals(person.getUid())) {
                    return true;
                }
            }
        }

        // Person rows must be FriendItemView instances, since the view is cast directly.
        togglePersonSelect(person, (FriendItemView) v);
        if (selectedPersons != null && selectedPersons.size() != 0) {
            updateBottomBarStyle(true);
        } else {
            updateBottomBarStyle(false);
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        if (v == searchBar) {
            Intent intent = new Intent(activity, AttentionMemberSearchActivity.class);
            // This is the fragment's own argument Bundle, not a copy, so removing the department
            // key and putting selCount change the fragment's arguments too.
            Bundle extra = getArguments();
            if (extra == null) {
                extra = new Bundle();
            }
            if (extra.containsKey("ContactsDepartmentInfo")) {
                extra.remove("ContactsDepartmentInfo");
            }
            extra.putInt("selCount", selectedPersons == null ? 0 : selectedPersons.size());
            intent.putExtras(extra);
            startActivityForResult(intent, REQUEST_CODE_SELECT_MEMBER);
        } else if (v == rightButton) {
            // In choice mode the right button finishes the pick. Otherwise it opens the filter
            // menu, which leads to sorting.
            if (choiceMode) {
                doneAction();
            } else {
                showFilterPopup(rightButton);
            }
        } else if (v == leftButton) {
            activity.onBackPressed();
        } else if (v == departmentItem) {
            // 部门项点击不做处理
        } else if (v == selectAllBox) {
            onSelectAllClick();
        } else if (v == rightButton2) {
            activity.onBackPressed();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The tracing calls wrap view creation.
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.study.contacts.ui.AttentionMemberFragment", container);
        // The search bar and department item are inflated without a parent. They are attached
        // later, as a list header and through setVisibility calls, rather than by this layout.
        searchBar = inflater.inflate(R.layout.search_bar_normal, null);
        departmentItem = (DeptItemView) inflater.inflate(R.layout.item_contacts_dept, null);
        View view = inflater.inflate(R.layout.activity_myfriends, null);
        initViews(view);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.study.contacts.ui.AttentionMemberFragment");
        return view;
    }

    /**
     * Relies on the fields onAttach has set. The bottom bar shows only when showBottom is set and
     * listType is 0, and it then hides the right button. addMember forces the right button visible
     * again. Select-all appears only in choice mode with follower 1, starting checked with the
     * "select all" label.
     */
    public void initViews(View view) {

        leftButton = (Button) view.findViewById(R.id.btnLeft);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(this);
        selectAllBox = (CheckBox) view.findViewById(R.id.btnAllSel);
        if (choiceMode && getActivity() instanceof SearchSubmitActivity) {
            rightButton = ((SearchSubmitActivity) getActivity()).getSubmitButton();
        } else {
            rightButton = (Button) view.findViewById(R.id.btnRight);
        }
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(this);
        rightButton2 = (Button) view.findViewById(R.id.btnRight2);
        rightButton2.setVisibility(View.GONE);
        rightButton2.setOnClickListener(this);

        titleView = (TextView) view.findViewById(R.id.tvTitle);

        personList = (ContactsPersonList) view.findViewById(R.id.lv_myfriends);
        LetterBar letterBar = (LetterBar) view.findViewById(R.id.vg_letter_bar);
        personList.setLetterBar(letterBar);

        waitView = view.findViewById(R.id.pbWait);
        noDataTip = (NoDataTipView) view.findViewById(R.id.vg_no_list_tip);
        titleView.setText(getTitleText());

        waitView.setVisibility(View.GONE);

        titleBar = view.findViewById(R.id.viewTitleBar);

        countLayout = (LinearLayout) view.findViewById(R.id.ll_layout_count);
        countFlag = (TextView) view.findViewById(R.id.tv_count_flag);
        countFlag.setVisibility(View.GONE);
        bottomBar = view.findViewById(R.id.llbottom);
        bottomBar.setVisibility(View.GONE);
        bottomDivider = view.findViewById(R.id.viewline);
        moveButtonText = (TextView) view.findViewById(R.id.tvMove);
        if (addMember) {
            moveButtonText.setText("添加");
        }

        bottomBar.setOnClickListener(this);

        deleteButtonText = (TextView) view.findViewById(R.id.tvDel);
        if (showBottom
                && listType == 0) {
            bottomBar.setVisibility(View.VISIBLE);
            rightButton.setVisibility(View.GONE);
        } else {
            bottomBar.setVisibility(View.GONE);
        }

        if (choiceMode) {
            rightButton2.setVisibility(View.GONE);
            rightButton2.setText("完成");
        }
        if (addMember) {
            rightButton.setVisibility(View.VISIBLE);
        }

        // 部门按钮
        departmentItem.setDisplayOptions(false, false, false);
        departmentItem.setOnClickListener(this);

        if (choiceMode && follower == 1) {
            selectAllBox.setVisibility(View.VISIBLE);
            selectAllBox.setOnClickListener(this);
            setSelectAllState(true);
        }
        // Tapping the title opens the sort popup only when a non-default sort is active. In mode 0
        // the title does nothing.
        titleView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (sortMode == 0) {
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
                showSortPopup(v);
                NBSActionInstrumentation.onClickEventExit();
            }

        });
        if (selectedPersons != null
                && selectedPersons.size() != 0) {
            updateBottomBarStyle(true);
        } else {
            updateBottomBarStyle(false);
        }


    }

    /**
     * Checked shows the "select all" text; unchecked shows the cancel-all text. onSelectAllClick
     * reads this state to decide what to do.
     */
    private void setSelectAllState(boolean checked) {
        if (checked) {
            selectAllBox.setChecked(true);
            selectAllBox.setText(getString(R.string.selectAll));
        } else {
            selectAllBox.setChecked(false);
            selectAllBox.setText(getString(R.string.grouplist_CancelAll));
        }
    }

    private void showFocusDepartment(int count) {
        // A new department info is built on every call, so only the name and the given count are
        // kept.
        ContactsDepartmentInfo focusDepartment = new ContactsDepartmentInfo();
        focusDepartment.setName(getString(R.string.pcenter_contents_SpecialFocus));
        focusDepartment.setUsercount(count);
        departmentItem.setDepartmentInfo(focusDepartment);
        departmentItem.setVisibility(View.VISIBLE);
    }

    public void toggleTopSign(ContactPersonInfo person) {
        // Flips the person's top sign and moves the focus count with it. With a count of 4,
        // marking an unmarked person shows 5, and unmarking shows 3.
        if (person.getTopsign() == 0) {
            showFocusDepartment(getDepartmentCount() + 1);
            person.setTopsign(1);
        } else {
            showFocusDepartment(getDepartmentCount() - 1);
            person.setTopsign(0);
        }
        personList.refresh();
    }

    private void toggleDeptSelect(ContactsDepartmentInfo dept, DeptItemView itemView) {
        // Unchecking removes the first selected department with an equal id; checking appends it.
        // The done button is updated either way.
        if (itemView.checkBox.isChecked()) {
            itemView.checkBox.setChecked(false);
            for (int i = 0; i < selectedDepartments.size(); i++) {
                ContactsDepartmentInfo selected = selectedDepartments.get(i);
                if (dept.getId().equals(selected.getId())) {
                    selectedDepartments.remove(i);
                    break;
                }
            }
        } else {
            itemView.checkBox.setChecked(true);
            selectedDepartments.add(dept);
        }
        updateDoneButton();
    }

    private void togglePersonSelect(ContactPersonInfo person, FriendItemView itemView) {
        // In choice mode with addMember, people already among friendGroup's users are ignored when
        // friendGroup is set. Unchecking removes the first entry with the same uid; checking
        // appends the person.
        if (choiceMode) {
            if (addMember) {
                // 已在群组中的成员不可再选
                if (friendGroup != null && friendGroup.getUsers() != null) {
                    for (FriendId friendId : friendGroup.getUsers()) {
                        if (person.getUid().equals(friendId.getUid())) {
                            return;
                        }
                    }
                }
            }
            if (itemView.checkBox.isChecked()) {
                itemView.checkBox.setChecked(false);
                itemView.checkBox.setButtonDrawable(R.drawable.state_unchecked);
                for (int i = 0; i < selectedPersons.size(); i++) {
                    ContactPersonInfo selected = selectedPersons.get(i);
                    if (person.getUid().equals(selected.getUid())) {
                        selectedPersons.remove(i);
                        break;
                    }
                }
            } else {
                itemView.checkBox.setChecked(true);
                itemView.checkBox.setButtonDrawable(R.drawable.group_member_checked);
                selectedPersons.add(person);
            }
            updateDoneCount();
        } else {
            // Outside choice mode a tap does something different for each listType: open favorites
            // (requestCode3), open notes (requestCode1), send a person card and finish
            // (requestCodeSendPerson), chat (requestCode6), or open the profile for any other
            // value.
            if (listType == ListRequestCodes.requestCode3) {
                // rights must be empty or numeric, because Integer.parseInt throws on other text.
                // For example, rights "12" gives 12 & 8 = 8, so the toast is shown instead of the
                // favorites.
                int rights = !TextUtils.isEmpty(person.getRights()) ? Integer.parseInt(person.getRights()) : 0;
                // 权限位 8 表示收藏不公开
                if ((rights & 8) == 0) {
                    Bundle bundle = new Bundle();
                    bundle.putString("uid", person.getUid());
                    bundle.putString("name", person.getName());
                    ServiceHub.getFavoriteHelper().openFriendFavorites(activity, bundle);
                } else {
                    ToastUtils2.show(getActivity(), "该好友收藏不公开哦，请查看其他好友的收藏吧");
                }
            } else if (listType == ListRequestCodes.requestCode1) {
                Bundle bundle = new Bundle();
                bundle.putString("title", person.getShowName() + "的笔记");
                bundle.putString("fpuid", person.getPuid());
                ServiceHub.getNoteHelper().openFriendNotes(activity, bundle);
            } else if (listType == ListRequestCodes.requestCodeSendPerson) {
                Bundle extra = getArguments();
                if (extra == null) {
                    extra = new Bundle();
                }
                extra.putParcelable("personInfo", person);
                ServiceHub.getPersonCardHelper().sendPersonCard(getContext(), extra);
                // The card is sent before the activity finishes with RESULT_OK.
                getActivity().setResult(Activity.RESULT_OK, new Intent());
                getActivity().finish();
            } else if (listType == ListRequestCodes.requestCode6) {
                chatWithPerson(person);
            } else {
                openProfile(person);
            }
        }
    }

    /**
     * Checks name, full pinyin, short pinyin, phone and email in that order and stops at the first
     * field that matches.
     */
    public boolean matchesKeyword(ContactPersonInfo person, String key) {
        if (containsKeyword(person.getName(), key)) {
            return true;
        }
        if (containsKeyword(person.getFullpinyin(), key)) {
            return true;
        }
        if (containsKeyword(person.getSimplepinyin(), key)) {
            return true;
        }
        if (containsKeyword(person.getPhone(), key)) {
            return true;
        }
        if (containsKeyword(person.getEmail(), key)) {
            return true;
        }
        return false;
    }

    /**
     * Spaces are removed from the field but not from the key, and the match is case-sensitive. So
     * "zhang san" matches "gs", but "Zhang" does not match "zh".
     */
    private boolean containsKeyword(String text, String key) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        return text.replaceAll(" ", "").contains(key);
    }

    @Override
    public void onPersonInfo(ContactPersonInfo person) {

    }

    @Override
    public void onPersonAction(ContactPersonInfo person, boolean accept) {
        // The adapter's accept or reject action opens the validation screen for that person.
        validateFriend(person, accept);
    }

    @Override
    public void onDeptDetail(ContactsDepartmentInfo dept) {

    }

    @Override
    public void onDeptRemove(ContactsDepartmentInfo dept) {

    }

    @Override
    public void onDeptMore(DeptItemView itemView) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate and ends after it.
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(getClass().getName());
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.elnoren.study.contacts.ui.AttentionMemberFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.study.contacts.ui.AttentionMemberFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onDestroy() {
        // Releases the ChatCallback created in onAttach.
        personLoader.release();
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
        // Unregistering here pairs with registering in onResume, so refresh events reach this
        // fragment only while it is resumed.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.elnoren.study.contacts.ui.AttentionMemberFragment");
        super.onResume();
        EventBus.getDefault().register(this);
        // 游客列表为空
        if (AccountManager.getInstance().isGuest()) {
            noDataTip.setVisibility(View.VISIBLE);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.elnoren.study.contacts.ui.AttentionMemberFragment");
    }

    @Subscribe
    public void updateList(ContactsRefreshEvent evt) {
        loadData();
    }

    public void sortAndShow(List<ContactPersonInfo> sortedPersons) {
        // Mode 1 does not sort. It only turns on letter grouping and clears the descriptions.
        if (sortMode == 1) {
            personList.setGroupByLetter(true);
            if (sortedPersons != null) {
                updateShowDesc(sortedPersons);
                personList.setListPerson(sortedPersons);
            }
            return;
        }
        if (sortedPersons == null) {
            return;
        }
        personList.setGroupByLetter(false);
        Comparator<ContactPersonInfo> c = new Comparator<ContactPersonInfo>() {
            @Override
            public int compare(ContactPersonInfo lhs, ContactPersonInfo rhs) {
                // 若模式为插入时间排序
                if (sortMode == 0) {
                    // Mode 0 puts the newest first. Insert times 100, 300 and 200 come out as 300,
                    // 200, 100.
                    if (lhs.getInsertTime() == rhs.getInsertTime()) {
                        return 0;
                    }
                    // 将后插入的放置在前。
                    return Long.compare(rhs.getInsertTime(), lhs.getInsertTime());
                }

                // In modes 2 and 3, people without flower data go after those with it, and two
                // people without data compare equal.
                UserFlowerData lData = lhs.getUserFlowerData();
                UserFlowerData rData = rhs.getUserFlowerData();

                // 若被比较方无数据 返回比较方" 1 "，比较方无数据返回被比较方" -1"；都没有返回" 0 ";都有则在下面继续比较。
                if (lData == null) {
                    return rData == null ? 0 : 1;
                } else {
                    if (rData == null) {
                        return -1;
                    }
                }

                //		按浏览量排序
                if (sortMode == 2) {
                    // Sorts by page views, highest first. Comparing lhs 5 with rhs 9 returns a
                    // positive value, so the 5 goes after the 9.
                    return Integer.compare(rData.getPv(), lData.getPv());
                }
                //		按时长排序
                if (sortMode == 3) {
                    return Integer.compare(rData.getReadDuration(), lData.getReadDuration());
                }
                // Any other mode leaves the order as it was.
                return 0;
            }

        };

        // Sets the JDK property that selects the legacy merge sort before sorting. System
        // properties are process-wide, so it stays set afterwards.
        System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");

        Collections.sort(sortedPersons, c);

        updateShowDesc(sortedPersons);
        personList.setListPerson(sortedPersons);

        // Unlike updateListView, this visibility check uses allPersons rather than the sorted
        // list.
        if (allPersons.isEmpty()) {
            departmentItem.setVisibility(View.GONE);
        } else {
            departmentItem.setVisibility(View.VISIBLE);
        }
    }

    private void updateShowDesc(List<ContactPersonInfo> sortedPersons) {
        // Ranks are positions counted from 1, so they must be built after sorting to match the
        // order on screen.
        for (int i = 0; i < sortedPersons.size(); i++) {
            ContactPersonInfo cInfo = sortedPersons.get(i);
            buildDescription(i + 1, cInfo);
        }
    }

    private void buildDescription(int num, ContactPersonInfo sortedPerson) {
        // Modes 0 and 1 show no description. Modes 2 and 3 show "rank N," followed by the page
        // views or the read duration, with 0 when there is no flower data. Any other mode gets
        // only the rank prefix. For example, rank 3 in mode 3 with 135 minutes gives the prefix
        // for rank 3, the duration label, and "2小时15分钟".
        if (sortMode == 0
                || sortMode == 1
        ) {
            sortedPerson.setShowDesc(null);
            return;
        }
        //此处根据浏览量和时长给予排名
        String desc = String.format("第%d名，", num);
        UserFlowerData userFlowerData = sortedPerson.getUserFlowerData();
        if (sortMode == 2) {
            desc = desc
                    + getString(R.string.message_contacts)
                    + (userFlowerData == null ? 0 : userFlowerData.getPv());
        } else if (sortMode == 3) {
            desc = desc + "阅读时长："
                    + (userFlowerData == null ? 0 : formatDuration(userFlowerData.getReadDuration()));
        }
        sortedPerson.setShowDesc(desc);
    }

    // 分钟数转为“x小时y分钟”
    private String formatDuration(int minutes) {
        // 135 minutes gives 2 hours and 15 minutes. 120 gives "2小时" with no minutes part. 45 gives
        // "45分钟", and 0 gives "0分钟".
        int hours = minutes / 60;
        int rest = minutes % 60;
        String text;
        if (hours > 0) {
            text = hours + "小时";
            if (rest > 0) {
                text = text + rest + "分钟";
            }
        } else {
            text = rest + "分钟";
        }
        return text;
    }

}
