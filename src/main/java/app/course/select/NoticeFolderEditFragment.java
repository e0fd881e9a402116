/*
 * Lets the user create a notification folder or rename an existing one, and edit its notice range:
 * a list of people (type 1) and departments (type 3) shown in a swipe list whose header holds the
 * name field and the add button. Whether a folder arrived in the arguments decides the mode. For a
 * new folder the range is kept only in memory and sent with the name on confirm. For an existing
 * folder each addition or removal goes to the server at once, and confirm only saves the name. An
 * existing folder's range is paged from the server using keyword as the cursor and the footer to
 * ask for more, and results go back to the host activity as a "folders" extra before it finishes.
 */
package app.course.select;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.notify.bean.Folders;
import com.elnoren.mobile.notify.bean.NoticeFilter;
import com.elnoren.mobile.notify.bean.NoticeFolderOperInfo;
import com.elnoren.mobile.notify.bean.PullFilter;
import com.elnoren.mobile.notify.viewmodel.NoticeViewModel;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.gartetor.to.TData;
import com.gartetor.widget.ListFooter;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.util2.CommonUtils2;
import app.util2.ToastUtils2;
import app.base.BaseFragment;
import app.contacts.person.AllContactNewFragment2;
import app.contacts.selection.ContactSelectionHolder;
import app.datalist.ListRequestCodes;
import app.notice.api.NoticeSyncTask;
import notice.data.NoticeRepo;
import app.notice.db.FolderManager;
import app.notice.db.NoticeFolderDao;
import app.net.Resource2;
import app.base.lifecycle.ActivityLauncher;
import app.base2.util.StringUtils2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class NoticeFolderEditFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Request code passed to the contact picker and matched in onActivityResult; any other code,
     * or a result other than OK, is ignored there.
     */
    public static final int REQUEST_CODE_PICK_MEMBER = 0xff01;
    public FolderManager folderManager;

    public EditText nameInput;
    public Button cancelButton;
    public Button confirmButton;
    public View loadingView;
    public ImageView addIcon;
    public SwipeRecyclerView recyclerView;
    public ListFooter footer;
    /**
     * Draws filters; it is given the same list object, so the code changes filters directly and
     * then calls notifyDataSetChanged.
     */
    public NoticeFilterAdapter adapter;
    public ImageView deleteIcon;
    //当前编辑的通知文件夹,不为空代表编辑,为空代表新建
    public Folders folder;
    public Activity hostActivity;

    /**
     * Local store that receives an operation record whenever a rename finishes without a confirmed
     * server reply (see finishWithFolder).
     */
    public NoticeFolderDao operLogger;

    /**
     * Builds the operation record that operLogger stores.
     */
    public NoticeSyncTask operInfoFactory;

    public NoticeViewModel viewModel;

    /**
     * Current notice range, shared with the adapter. In edit mode it mirrors the pages fetched
     * from the server; in create mode it is the only copy and is sent whole by saveNewFolder.
     */
    public List<NoticeFilter> filters = new ArrayList<>();

    /**
     * Paging cursor for loadFilterList. Null means start from the first page and replace the list;
     * otherwise it holds the last value of the previous page and the next page is appended.
     * Anything wanting a full reload sets it back to null first.
     */
    public String keyword;
    /**
     * Set once an existing folder's range was changed on the server, so updateSaveButton enables
     * confirm even when the name is unchanged.
     */
    public boolean filtersChanged;
    /**
     * Main-thread handler used to delay footer checks by 50 ms after list changes.
     */
    public Handler handler = new Handler();
    public NBSTraceUnit traceUnit;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        hostActivity = activity;
        // These are fetched here because onAttach runs before onCreateView, and initView and the
        // click paths use them without null checks.
        folderManager = FolderManager.getInstance(hostActivity);
        operLogger = NoticeFolderDao.getInstance(hostActivity);
        operInfoFactory = NoticeSyncTask.getInstance(hostActivity);
        // ViewModel scoped to this fragment; the LiveData its fetch methods return is observed
        // with this fragment as the lifecycle owner.
        viewModel = ViewModelProviders.of(this).get(NoticeViewModel.class);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // Clicks within 300 ms of the previous one are dropped. The instrumentation exit call
        // still runs on this early return, so every enter call is paired with an exit.
        if (CommonUtils.isFastClick(300L)) {
            NBSActionInstrumentation.onClickEventExit();
            return;
        }
        if (v.equals(cancelButton)) {
            hostActivity.setResult(Activity.RESULT_CANCELED);
            hostActivity.finish();
        } else if (v.equals(confirmButton)) {
            // In edit mode confirm only saves the name, because range changes were already sent to
            // the server as they were made.
            if (folder != null) {//编辑名称
                saveFolderName(folder, nameInput.getText().toString());
            } else {//新建(同时添加通知范围)
                saveNewFolder(nameInput.getText().toString());
            }
        } else if (v.equals(deleteIcon)) {
            nameInput.setText("");
            nameInput.setSelection(0);
        } else if (v.equals(addIcon)) {
            openMemberPicker();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(NoticeFolderEditFragment.class.getName(),
                "com.elnoren.mobile.notify.ui.NoticeListFolderFragment", container);
        View rootView = inflater.inflate(R.layout.fragment_noticefolder_edit, container, false);
        // Arguments are read before initView because the "noticeFolder" parcelable decides the
        // mode and the title. A missing bundle or key leaves folder null, and the screen then
        // creates a new folder.
        Bundle arguments = getArguments();
        if (arguments != null) {
            folder = arguments.getParcelable("noticeFolder");
        }
        initView(rootView);
        NBSFragmentSession.fragmentOnCreateViewEnd(NoticeFolderEditFragment.class.getName(),
                "com.elnoren.mobile.notify.ui.NoticeListFolderFragment");
        return rootView;
    }

    private void initView(View rootView) {
        // The name field, clear icon and add icon live in a separate header layout that is added
        // to the list as a header view, so they scroll with the range. Lookups for them use view;
        // the title, buttons and list use rootView.
        View view = LayoutInflater.from(hostActivity).inflate(R.layout.notice_folder_edit_header, null);

        TextView title = rootView.findViewById(com.elnoren.ocr.R.id.tvTitle);
        nameInput = view.findViewById(R.id.editName);
        nameInput.requestFocus();
        deleteIcon = view.findViewById(R.id.iv_delete);
        deleteIcon.setOnClickListener(this);
        // The rename title and prefilled name need a folder with a non-empty name. A folder with
        // an empty name keeps the new-folder title but is still saved as a rename on confirm.
        if (folder != null && !TextUtils.isEmpty(folder.getFolderName())) {
            title.setText(getString(com.gartetor.R.string.note_Rename));
            nameInput.setText(folder.getFolderName());
            nameInput.setSelection(folder.getFolderName().length());
            deleteIcon.setVisibility(View.VISIBLE);
        } else {
            title.setText(getString(R.string.menu_group_list_new_folder));
        }

        cancelButton = rootView.findViewById(R.id.btnLeft);
        cancelButton.setOnClickListener(this);
        confirmButton = rootView.findViewById(R.id.btnRight);
        confirmButton.setOnClickListener(this);

        loadingView = rootView.findViewById(R.id.pbWait);
        loadingView.setVisibility(View.GONE);
        TextView tvLoading = rootView.findViewById(R.id.tvLoading);
        tvLoading.setText("正在保存..");

        addIcon = view.findViewById(R.id.ivAdd);
        addIcon.setOnClickListener(this);
        recyclerView = rootView.findViewById(R.id.rvRules);
        recyclerView.setLayoutManager(new LinearLayoutManager(hostActivity));
        recyclerView.setSwipeItemMenuEnabled(false);
        footer = new ListFooter(hostActivity);
        // Load-more only fetches for an existing folder; in create mode every item is local and
        // the footer stays in its no-more-data state.
        footer.setOnLoadMoreListener(new ListFooter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (folder != null) {
                    loadFilterList();
                }
            }
        });
        footer.hide();
        recyclerView.addHeaderView(view);
        recyclerView.addFooterView(footer);
        // After each scroll state change the footer's visibility is recomputed; then an idle stop
        // at the last row asks the footer to load more.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                updateLoadMoreState();
                handleScrollState(newState);
            }
        });
        adapter = new NoticeFilterAdapter(hostActivity, filters);
        adapter.setRemoveListener(new NoticeFilterAdapter.FilterRemoveListener() {
            @Override
            public void onRemove(NoticeFilter pair) {
                // For an existing folder the removal is sent to the server by the filter's id and
                // confirm is enabled. In both modes the row is removed locally without waiting for
                // the reply.
                if (folder != null) {//更新-删除
                    removeFilter(pair.getId() + "");
                    filtersChanged = true;
                    updateSaveButton();
                }
                filters.remove(pair);
                adapter.notifyDataSetChanged();
                // The 50 ms delay lets the list lay out the change before updateLoadMoreState
                // reads the visible positions.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        updateLoadMoreState();
                    }
                }, 50);
            }
        });
        recyclerView.setAdapter(adapter);

        // An existing folder's range starts with keyword null, so the first load clears the list
        // and fills it.
        if (folder != null) {
            loadFilterList();
        } else {
            footer.showNoMoreData();
        }

        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Input longer than 16 characters is cut to the first 16 and the cursor is moved
                // to the end. The setText call runs this watcher again with 16 characters, which
                // passes the check, so the cut happens once; pasting 20 characters keeps the first
                // 16 and shows the toast.
                if (s != null) {
                    String name = s.toString();
                    if (name.length() > 16) {
                        nameInput.setText(name.substring(0, 16));
                        nameInput.setSelection(16);
                        ToastUtils2.showToast(hostActivity, "最多16个字哦");
                    }
                }
                if (nameInput.getText().length() > 0) {
                    deleteIcon.setVisibility(View.VISIBLE);
                } else {
                    deleteIcon.setVisibility(View.GONE);
                }
                updateSaveButton();
            }
        });
        // Sets the initial button state, since the prefilled name was set before this watcher was
        // attached and so triggered no update.
        updateSaveButton();
    }

    private void handleScrollState(int newState) {
        // Load-more fires only when scrolling stops and the last visible position equals the
        // adapter's last index; with 10 items reported, that means position 9 is on screen.
        LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int lastPosition = manager.findLastVisibleItemPosition();
        int allCount = recyclerView.getAdapter().getItemCount() - 1;
        if (newState == RecyclerView.SCROLL_STATE_IDLE && allCount == lastPosition) {
            footer.performLoadMore();
        }
    }

    private void loadFilterList() {
        // The folder id is sent as a string, with keyword as the page cursor.
        String where = folder.getId() + "";
        viewModel.fetchPullFilter(where, keyword)
                .observe(this, new Observer<Resource2<TData<PullFilter>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TData<PullFilter>> response) {
                        if (response.isSuccess()) {
                            TData<PullFilter> data = response.data;
                            if (data == null || data.getResult() != 1) {
                                return;
                            }
                            PullFilter pullList = data.getData();
                            if (pullList == null) {
                                return;
                            }
                            // The list is cleared only for a null cursor, so earlier pages are
                            // kept when appending. A reply whose result is not 1, or that carries
                            // no data, changes nothing, not even the cursor.
                            if (keyword == null) {
                                filters.clear();
                            }
                            // A lastPage of 1 marks the final page, so the footer stops loading
                            // and shows no more data; any other value keeps load-more on.
                            if (pullList.getLastPage() == 1) {
                                footer.setLoadEnable(false);
                                footer.showNoMoreData();
                            } else {
                                footer.setLoadEnable(true);
                                footer.showLoadMoreHint();
                            }
                            // The cursor is stored even when the page has no items, so the next
                            // load-more continues after it.
                            keyword = "" + pullList.getLastValue();//下面加载更多使用
                            List<NoticeFilter> pairs = pullList.getList();
                            if (!StringUtils2.isAllEmpty(pairs)) {
                                filters.addAll(pairs);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                });
    }

    private void updateLoadMoreState() {
        // The footer shows only when the list holds more rows than the visible span and something
        // is laid out. For 12 items the count is 11: with positions 0 to 7 visible the span is 7
        // and the footer shows, while with 0 to 11 visible the span is 11, not less, so it hides.
        // A last position of -1 hides it.
        LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int lastPosition = manager.findLastVisibleItemPosition();
        int firstPosition = manager.findFirstVisibleItemPosition();
        int itemCount = recyclerView.getAdapter().getItemCount() - 1;
        int visibleCount = lastPosition - firstPosition;
        if (itemCount > visibleCount && lastPosition != -1) {
            footer.show();
        } else {
            footer.hide();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return from the picker opened with this request code is handled.
        if (requestCode == REQUEST_CODE_PICK_MEMBER && resultCode == Activity.RESULT_OK) {
            ArrayList<ContactPersonInfo> selectedItems = null;
            ArrayList<ContactsDepartmentInfo> selectedDeptItems = null;
            if (data != null) {
                selectedItems = data.getParcelableArrayListExtra("selectedItems");
                selectedDeptItems = data.getParcelableArrayListExtra("selectedDeptItems");
            }
            // When the result carries no people, the selection kept in ContactSelectionHolder is
            // used instead; departments come only from the result intent.
            if (StringUtils2.isAllEmpty(selectedItems)) {
                selectedItems = ContactSelectionHolder.getSelectedPersons(true);
            }

            List<NoticeFilter> pairs = new ArrayList<>();
            if (!StringUtils2.isAllEmpty(selectedItems)) {
                for (ContactPersonInfo item : selectedItems) {
                    String puid = item.getPuid();
                    // A pick already in the range with the same id and type is skipped. The check
                    // runs against filters only, so picks in the new batch are not compared with
                    // each other.
                    if (!hasFilter(puid, 1)) {
                        NoticeFilter pair = new NoticeFilter();
                        pair.setType(1);
                        pair.setDataId(item.getPuid());
                        pair.setName(item.getShowName());
                        pair.setPic(item.getPic());
                        pairs.add(pair);
                    }
                }
            }
            if (!StringUtils2.isAllEmpty(selectedDeptItems)) {
                for (ContactsDepartmentInfo item : selectedDeptItems) {
                    String id = item.getId();
                    if (!hasFilter(id, 3)) {
                        NoticeFilter pair = new NoticeFilter();
                        pair.setType(3);
                        pair.setDataId(item.getId());
                        pair.setName(item.getName());
                        // An open value of 2 marks the department as functional; buildFilterJson
                        // then sends funDept 1 for it.
                        pair.setFuncDept(item.getOpen() == 2);//是否为职能部门
                        pairs.add(pair);
                    }
                }
            }
            if (!StringUtils2.isAllEmpty(pairs)) {
                // Edit mode sends the new picks to the server, and they appear only once
                // addFilters reloads the list. Create mode puts them at the top of the local list
                // right away.
                if (folder != null) {//更新-添加
                    addFilters(buildFilterJson(pairs));
                    filtersChanged = true;
                    updateSaveButton();
                } else {//新建
                    filters.addAll(0, pairs);
                    adapter.notifyDataSetChanged();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            updateLoadMoreState();
                        }
                    }, 50);
                }
            }
        }
    }

    private void updateSaveButton() {
        // Confirm is enabled only for a non-empty name; in edit mode it also needs a different
        // name or a changed range. Editing a folder named Work with the text Work and no range
        // change leaves it grey and unclickable, and typing Works turns it blue and clickable.
        if (nameInput.getText().length() > 0) {
            if (folder != null
                    && TextUtils.equals(folder.getFolderName(), nameInput.getText())
                    && !filtersChanged) {
                confirmButton.setTextColor(Color.parseColor("#b3b3b3"));
                confirmButton.setClickable(false);
            } else {
                confirmButton.setTextColor(Color.parseColor("#0099FF"));
                confirmButton.setClickable(true);
            }
        } else {
            confirmButton.setTextColor(Color.parseColor("#b3b3b3"));
            confirmButton.setClickable(false);
        }
    }

    /**
     * Linear scan that matches both dataId and type, so a person and a department with the same id
     * are kept apart.
     */
    private boolean hasFilter(String dataId, int type) {
        for (NoticeFilter filter : filters) {
            if (TextUtils.equals(filter.getDataId(), dataId) && filter.getType() == type) {
                return true;
            }
        }
        return false;
    }

    /**
     * 仅保存文件夹名称
     */
    private void saveFolderName(Folders target, String name) {
        // Guests are sent to the login handling and nothing is saved.
        if (AccountManager.getInstance().isGuest()) {
            AccountManager.getInstance().handleNotLoggedIn();
            return;
        }

        // Without network the name is saved only locally, together with an operation record, the
        // same as when the server call fails.
        if (!StringUtils2.isNetworkAvailable(hostActivity)) {
            finishWithFolder(name, true);
        } else {
            NoticeRepo.getInstance().observeNoticeDetail(this, target.getUuid(), name, null,
                    new Observer<Resource2<TData<Folders>>>() {
                        @Override
                        public void onChanged(@Nullable Resource2<TData<Folders>> response) {
                            // Replies that arrive after the host activity is destroyed are
                            // ignored, since finishing would set a result on it and finish it.
                            if (CommonUtils2.isActivityDestroyed(hostActivity)) {
                                return;
                            }
                            // Loading shows the spinner. A failed call, or a result other than 1,
                            // falls back to the local save with an operation record; only a result
                            // of 1 finishes without one.
                            if (response.isLoading()) {
                                loadingView.setVisibility(View.VISIBLE);
                            } else if (response.isError()) {
                                finishWithFolder(name, true);
                            } else if (response.isSuccess()) {
                                loadingView.setVisibility(View.GONE);
                                TData<Folders> data = response.data;
                                if (data == null || data.getResult() != 1) {
                                    finishWithFolder(name, true);
                                } else {
                                    finishWithFolder(name, false);
                                }
                            }
                        }
                    });
        }
    }

    /**
     * 关闭当前页面
     *
     * @param name 要确定名称
     */
    private void finishWithFolder(String name, boolean isOfflineFinish) {
        // Works on the folder field, which is the target saveFolderName was called with, and needs
        // it non-null. The renamed folder is always stored locally; with isOfflineFinish, an
        // operation record built with code 1 is also kept whenever toFolderOperInfo returns one.
        folder.setFolderName(name);
        folderManager.saveFolder(folder);
        if (isOfflineFinish) {
            NoticeFolderOperInfo info = operInfoFactory.toFolderOperInfo(folder, 1);
            if (info != null) {
                operLogger.saveFolder(info);
            }
        }

        // The renamed folder goes back under "folders" with RESULT_OK on both the offline path and
        // the online path.
        Intent data = new Intent();
        data.putExtra("folders", folder);
        hostActivity.setResult(Activity.RESULT_OK, data);
        hostActivity.finish();
    }

    /**
     * 新建文件夹
     */
    private void saveNewFolder(String name) {
        // Creating needs the network and, unlike renaming, has no local fallback; here the network
        // check runs before the guest check.
        if (!StringUtils2.isNetworkAvailable(hostActivity)) {
            ToastUtils2.showNoNetwork(hostActivity);
            return;
        }
        if (AccountManager.getInstance().isGuest()) {
            AccountManager.getInstance().handleNotLoggedIn();
            return;
        }

        // In create mode the range sent is the in-memory list; an empty range gives a null json.
        String json = buildFilterJson(filters);
        viewModel.fetchFolderData(name, json)
                .observe(this, new Observer<Resource2<TData<Folders>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TData<Folders>> response) {
                        if (CommonUtils2.isActivityDestroyed(hostActivity)) {
                            return;
                        }
                        if (response.isLoading()) {
                            loadingView.setVisibility(View.VISIBLE);
                        } else if (response.isError()) {
                            loadingView.setVisibility(View.GONE);
                            ToastUtils2.showToast(hostActivity, "保存失败");
                        } else if (response.isSuccess()) {
                            loadingView.setVisibility(View.GONE);
                            TData<Folders> data = response.data;
                            // A success without a body leaves the spinner hidden and the screen
                            // open.
                            if (data == null) {
                                return;
                            }
                            // On result 1 the returned folder is stored locally when present and
                            // goes back under "folders", which is null if the server sent none.
                            // Any other result shows the server's error message and keeps the
                            // screen open.
                            if (data.getResult() == 1) {//新建成功
                                Folders data1 = data.getData();
                                if (data1 != null) {
                                    folderManager.saveFolder(data1);
                                    ToastUtils2.showToast(hostActivity, data.getMsg());
                                }

                                Intent intent = new Intent();
                                intent.putExtra("folders", data1);
                                hostActivity.setResult(Activity.RESULT_OK, intent);
                                hostActivity.finish();
                            } else {
                                ToastUtils2.showToast(hostActivity, data.getErrorMsg());
                            }
                        }
                    }
                });
    }

    /**
     * 构建通知范围json
     *
     * @param list 通知范围集合
     * @return 通知范围数组的json
     */
    @Nullable
    private String buildFilterJson(List<NoticeFilter> list) {
        // When isAllEmpty reports the list empty, null is returned rather than an empty array.
        // Each item becomes an object with type, dataId and name, plus funDept 1 only for
        // functional departments; one person and one functional department give
        // [{"type":1,"dataId":"p1","name":"A"},{"type":3,"dataId":"d1","name":"B","funDept":1}]. A
        // JSONException stops the loop, and the items added so far are returned.
        JSONArray array = new JSONArray();
        if (StringUtils2.isAllEmpty(list)) {
            return null;
        }
        try {
            for (NoticeFilter item : list) {
                JSONObject object = new JSONObject();
                object.put("type", item.getType());
                object.put("dataId", item.getDataId());
                object.put("name", item.getName());
                if (item.isFuncDept()) {
                    object.put("funDept", 1);
                }
                array.put(object);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The array is turned into text through the instrumentation helper.
        return NBSJSONArrayInstrumentation.toString(array);
    }

    /**
     * 给文件夹添加过滤条件
     */
    private void addFilters(String json) {
        // Only a result of 1 triggers a reload from the first page, which is how the new picks
        // reach the list; any other outcome leaves the list as it was.
        String where = folder.getId() + "";
        viewModel.fetchStringPair(where, json).observe(this, new Observer<Resource2<TData<String>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<String>> response) {
                if (response.isSuccess()) {
                    TData<String> data = response.data;
                    if (data == null) {
                        return;
                    }
                    if (data.getResult() == 1) {//保存成功
                        keyword = null;
                        loadFilterList();
                    }
                }
            }
        });
    }

    private void removeFilter(String id) {
        viewModel.fetchStringByPair(folder.getId() + "", id)
                .observe(this, new Observer<Resource2<TData<String>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TData<String>> response) {
                        // The row was already removed locally, so an error or a result other than
                        // 1 resets the cursor and reloads from the server to show the range as it
                        // really stands. A result of 1 needs nothing more.
                        if (response.isError()) {
                            keyword = null;
                            loadFilterList();
                        } else if (response.isSuccess()) {
                            TData<String> data = response.data;
                            if (data == null) {
                                return;
                            }
                            if (data.getResult() == 1) {//保存成功

                            } else {
                                keyword = null;
                                loadFilterList();
                            }
                        }
                    }
                });

    }

    private void openMemberPicker() {
        // Options for the contact picker screen, which returns its selection to onActivityResult
        // through REQUEST_CODE_PICK_MEMBER.
        Bundle data = new Bundle();
        data.putBoolean("showDeptList", true);
        data.putBoolean("showSearchHeader", true);
        data.remove("dept");
        data.putInt(ListRequestCodes.extraFrom3,
                ListRequestCodes.requestCode20);
        data.putInt("newTeamDept", 2);
        data.putString("from", "addGroupMember");
        data.putBoolean("onlyChoicePerson", true);
        data.putInt("fromNotice", 1);
        data.putInt("functionalDept", 1);
        data.putInt("fromType", 0);
        ActivityLauncher.launchForResult(this, AllContactNewFragment2.class, data, REQUEST_CODE_PICK_MEMBER);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // From here on the lifecycle overrides only wrap the super call with tracing session calls
        // for this class.
        NBSTraceEngine.startTracingInFragment(NoticeFolderEditFragment.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(NoticeFolderEditFragment.class.getName());
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(NoticeFolderEditFragment.class.getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(NoticeFolderEditFragment.class.getName(),
                "com.elnoren.mobile.notify.ui.NoticeListFolderFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(NoticeFolderEditFragment.class.getName(),
                "com.elnoren.mobile.notify.ui.NoticeListFolderFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance()
                .fragmentSessionStarted(NoticeFolderEditFragment.class.getName(),
                        "com.elnoren.mobile.notify.ui.NoticeListFolderFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(NoticeFolderEditFragment.class.getName(),
                "com.elnoren.mobile.notify.ui.NoticeListFolderFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Passes the visibility change to the tracing session before handing it to the base class.
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, NoticeFolderEditFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

}
