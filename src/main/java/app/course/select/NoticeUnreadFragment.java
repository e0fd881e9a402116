package app.course.select;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.bean.ReaderList;
import com.elnoren.mobile.notify.bean.TDataReaderList;
import com.elnoren.mobile.notify.ui.NoticeReadersActivity;
import com.elnoren.mobile.notify.ui.NoticeUnReadersSearchActivity;
import com.elnoren.mobile.notify.viewmodel.NoticeViewModel;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ui.ValidateFriendActivity;
import com.gartetor.to.TData;
import com.gartetor.widget.PullToRefreshAndLoadListView;

import app.image3.ActionViewUtils;
import app.net.Resource2;
import app.base2.util.StringUtils2;
import app.swipeback.AppContext;
import app.util2.CommonUtils2;
import app.util2.DensityUtils;
import app.util2.ToastUtils2;
import app.popup2.CacheManager;
import app.contacts.load.ChatCallback;
import app.contacts.FriendFlowerLoader;
import app.contacts.event.FollowStatusEvent;
import app.contacts.person.ContactAdapter.ContactActionListener;
import app.datalist.ListRequestCodes;
import app.list.BaseActionFragment;
import app.search.history.SearchCallback;
import notice.popup.NotifySendMenu;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * 通知未读/已读人员列表
 */
public class NoticeUnreadFragment extends BaseActionFragment implements AdapterView.OnItemClickListener,
        ContactActionListener {

    public static final int PAGE_SIZE = 20;
    public static final int FIRST_PAGE = 1;
    public static final int REQUEST_VALIDATE_FRIEND = 65091;
    public static final int REQUEST_READERS = 2;
    private PullToRefreshAndLoadListView listView;
    private TextView emptyTip;
    private View loadingView, reloadView;

    private View searchBar;
    private LoaderManager loaderManager;
    private FriendFlowerLoader contactProvider;
    private ReaderListAdapter adapter;

    private Handler handler = new Handler();
    private ArrayList<ContactPersonInfo> allReaders;
    private ArrayList<ContactPersonInfo> selectedReaders = new ArrayList<>();
    private ArrayList<ContactPersonInfo> unselectedReaders = new ArrayList<>();

    private NoticeInfo notice;
    private boolean isRead;
    private int pageNo = FIRST_PAGE;
    private String lastValue;

    private int unreadCount;
    private int readCount;
    private String keyword;

    private CheckBox selectAllBox;
    private Button backButton;
    private Button remindButton;

    private NotifySendMenu remindPopup;
    private ChatCallback resourceManager;
    private NoticeViewModel viewModel;
    private SearchCallback selectionListener;
    private String unselectedUids;
    private String selectedUids;

    private RelativeLayout titleBar;

    public static NoticeUnreadFragment newInstance(Bundle args) {
        NoticeUnreadFragment f = new NoticeUnreadFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.loaderManager = getLoaderManager();
        this.viewModel = ViewModelProviders.of(this).get(NoticeViewModel.class);

        contactProvider = new FriendFlowerLoader(getActivity());
        resourceManager = new ChatCallback(getActivity());

        Bundle args = getArguments();

        Object obj = CacheManager.getInstance().get("notice");
        if (obj != null) {
            notice = (NoticeInfo) obj;
        }

        isRead = args.getBoolean("read");
        keyword = args.getString("kw");
        if (selectionListener == null) {
            listView.addHeaderView(searchBar);
            selectAllBox.setChecked(true);
        } else {
            titleBar.setVisibility(View.GONE);

            boolean allSelect = args.getBoolean("allSelect");
            selectAllBox.setChecked(allSelect);
            selectedReaders = args.getParcelableArrayList("selectedItems");
            unselectedReaders = args.getParcelableArrayList("unselectedItems");
            updateRemindButton();
        }

        searchBar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), NoticeUnReadersSearchActivity.class);
                CacheManager.getInstance().put("notice", notice);

                Bundle args = new Bundle(getArguments());
                args.putBoolean("choiceModel", true); //让子fragment开启选择模式
                args.putInt(ListRequestCodes.extraFrom, ListRequestCodes.requestCode31);
                args.putInt("selCount", selectedReaders.size());
                args.putParcelableArrayList("selectedItems", selectedReaders);
                args.putParcelableArrayList("unselectedItems", unselectedReaders);
                args.putBoolean("allSelect", selectAllBox.isChecked());
                intent.putExtras(args);
                startActivityForResult(intent, REQUEST_READERS);
            }
        });

        listView.setLoadNextPageListener(new PullToRefreshAndLoadListView.LoadNextPageListener() {

            public void onLoadNextPage() {
                loadReaders(false);
            }
        });
        listView.setOnItemClickListener(this);

        listView.startRefreshing();
        loadingView.setVisibility(View.VISIBLE);
        loadReaders(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_VALIDATE_FRIEND) {
            if (resultCode == Activity.RESULT_OK) {
                adapter.notifyDataSetChanged();
            }
        } else if (requestCode == REQUEST_READERS) {
            if (resultCode == Activity.RESULT_CANCELED && data != null) {
                ArrayList<ContactPersonInfo> selectedItems = data.getParcelableArrayListExtra("selectedItems");
                ArrayList<ContactPersonInfo> unselectedItems = data.getParcelableArrayListExtra("unselectedItems");
                if (selectedItems != null) {
                    selectedReaders.clear();
                    selectedReaders.addAll(selectedItems);
                }
                if (unselectedItems != null) {
                    unselectedReaders.clear();
                    unselectedReaders.addAll(unselectedItems);
                }
                updateRemindButton();
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("selectedItems", selectedReaders);
        intent.putParcelableArrayListExtra("unselectedItems", unselectedReaders);
        getActivity().setResult(Activity.RESULT_CANCELED, intent);

        return super.onBackPressed();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_notify_unread, null);
        listView = (PullToRefreshAndLoadListView) rootView.findViewById(R.id.lvUser);
        emptyTip = (TextView) rootView.findViewById(R.id.tvNoDataTip);
        loadingView = rootView.findViewById(R.id.viewLoading);
        reloadView = rootView.findViewById(R.id.viewReload);
        reloadView.setVisibility(View.GONE);
        reloadView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                reloadView.setVisibility(View.GONE);
                loadReaders(true);
            }
        });

        remindButton = (Button) rootView.findViewById(R.id.tv_remind);
        selectAllBox = (CheckBox) rootView.findViewById(R.id.cb_select_all);

        titleBar = (RelativeLayout) rootView.findViewById(com.gartetor.R.id.rl_title);
        backButton = (Button) rootView.findViewById(R.id.btnLeft);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putParcelableArrayListExtra("selectedItems", selectedReaders);
                intent.putParcelableArrayListExtra("unselectedItems", unselectedReaders);
                getActivity().setResult(Activity.RESULT_CANCELED, intent);
                getActivity().finish();
            }
        });

        remindButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                CommonUtils2.hideSoftInput(getActivity(), getView());
                collectSelections();
                showSelectionPopup();
            }
        });

        selectAllBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (buttonView.isChecked()) {
                    buttonView.setText("取消全选");
                } else {
                    buttonView.setText("全选");
                }
            }
        });
        selectAllBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectAll();
            }
        });
        searchBar = inflater.inflate(R.layout.search_bar_normal, null);
        return rootView;
    }

    @Override
    public void onDestroy() {
        resourceManager.release();
        CacheManager.getInstance().remove("notice");
        super.onDestroy();
    }

    @Subscribe
    public void onFollowStatusUpdate(FollowStatusEvent event) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ContactPersonInfo obj = (ContactPersonInfo) parent.getItemAtPosition(position);
        if (obj != null) {
            if (selectAllBox.isChecked()) {
                if (unselectedReaders.contains(obj)) {
                    for (int i = 0; i < unselectedReaders.size(); i++) {
                        ContactPersonInfo person = unselectedReaders.get(i);
                        if (obj.getUid().equals(person.getUid())) {
                            unselectedReaders.remove(i);
                            selectedReaders.add(obj);
                            break;
                        }
                    }
                } else {
                    unselectedReaders.add(obj);
                    selectedReaders.remove(obj);
                }
            } else {
                if (selectedReaders.contains(obj)) {
                    for (int i = 0; i < selectedReaders.size(); i++) {
                        ContactPersonInfo person = selectedReaders.get(i);
                        if (obj.getUid().equals(person.getUid())) {
                            selectedReaders.remove(i);
                            break;
                        }
                    }
                } else {
                    selectedReaders.add(obj);
                }
            }
            updateRemindButton();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 加载通知阅读列表数据
     *
     * @param reload 是否重新加载
     */
    private void loadReaders(boolean reload) {
        if (CommonUtils2.isActivityDestroyed(getContext())) {
            return;
        }
        if (notice == null) return;
        loadingView.setVisibility(View.VISIBLE);
        reloadView.setVisibility(View.GONE);
        emptyTip.setVisibility(View.GONE);

        if (reload) {
            pageNo = FIRST_PAGE;
        }

        viewModel.fetchReaderList("" + notice.getId(), notice.getIdCode(), isRead ? "1" : "0", keyword, reload ? null : lastValue, "" + PAGE_SIZE, "" + pageNo)
                .observe(NoticeUnreadFragment.this, new Observer<Resource2<TDataReaderList>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TDataReaderList> listResource2) {
                        if (listResource2.isSuccess()) {
                            if (CommonUtils2.isActivityDestroyed(getActivity())) {
                                return;
                            }

                            loadingView.setVisibility(View.GONE);
                            TDataReaderList readerResult = listResource2.data;
                            if (readerResult == null) {
                                if (allReaders == null || allReaders.isEmpty()) {
                                    reloadView.setVisibility(View.VISIBLE);
                                }
                                ToastUtils2.showText(getActivity(), "数据加载失败了");
                                return;
                            }

                            if (readerResult.getResult() == 1) {
                                ReaderList readerList = readerResult.getData();
                                if (readerList != null) {
                                    if (readerList.getCount_read() > 0) {
                                        readCount = readerList.getCount_read();
                                    }
                                    if (readerList.getCount_noread() > 0) {
                                        unreadCount = readerList.getCount_noread();
                                    }

                                    if (getActivity() instanceof NoticeReadersActivity) {
                                        NoticeReadersActivity act = (NoticeReadersActivity) getActivity();
                                        act.setReadCount(readCount);
                                        act.setUnreadCount(unreadCount);
                                    }

                                    if (allReaders == null || reload) {
                                        allReaders = new ArrayList<>();
                                        adapter = new ReaderListAdapter(getActivity(), allReaders);
                                        adapter.setChatCallback(resourceManager);
                                        adapter.setContactActionListener(NoticeUnreadFragment.this);
                                        adapter.setChoiceMode(true);
                                        adapter.setSelectedItems(selectedReaders);
                                        listView.setAdapter(adapter);
                                    }

                                    List<ContactPersonInfo> curReaders = readerList.getList();
                                    if (curReaders != null) {
                                        for (int i = curReaders.size() - 1; i >= 0; i--) {
                                            ContactPersonInfo reader = curReaders.get(i);
                                            if (reader == null || TextUtils.isEmpty(reader.getUid())) {
                                                curReaders.remove(i);
                                            }
                                        }
                                        allReaders.addAll(curReaders);
                                        if (selectionListener == null && selectAllBox.isChecked()) {
                                            selectedReaders.addAll(curReaders);
                                            for (ContactPersonInfo unselected : unselectedReaders) {
                                                selectedReaders.remove(unselected);
                                            }
                                        }

                                        adapter.notifyDataSetChanged();
                                        updateRemindButton();
                                        resizeAvatars();

                                        adapter.notifyDataSetChanged();
                                        onListUpdated();
                                    }

                                    if (allReaders.size() > 0) {
                                        emptyTip.setVisibility(View.GONE);
                                    } else {
                                        emptyTip.setVisibility(View.VISIBLE);
                                    }

                                    if (readerList.getLastPage() == 1) {
                                        listView.setHasMoreData(false);
                                    } else {
                                        listView.setHasMoreData(true);
                                    }

                                    if (allReaders.isEmpty()) {
                                        listView.onRefreshComplete();
                                        String tip = getString(R.string.groupinfo_noresult_message);
                                        ToastUtils2.showText(getActivity(), tip);
                                    } else {
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                listView.setLoadComplete(true, null);
                                            }
                                        }, 100);
                                    }

                                    if (listView.isRefreshing()) {
                                        listView.onRefreshComplete();
                                    }

                                    lastValue = readerList.getLastValue();//最后点传过来的值
                                    pageNo++;
                                }
                            } else {//加载异常
                                if (allReaders != null && !allReaders.isEmpty()) {
                                    if (!TextUtils.isEmpty(readerResult.getErrorMsg())) {
                                        ToastUtils2.showText(getActivity(), readerResult.getErrorMsg());
                                    } else {
                                        ToastUtils2.showText(getActivity(), "数据加载失败了");
                                    }
                                    if (readerResult.getResult() == 0 && readerResult.getErrorCode() == -1) {
                                        listView.setHasMoreData(false);
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                listView.setLoadComplete(true, null);
                                            }
                                        }, 100);
                                    }
                                } else {
                                    reloadView.setVisibility(View.VISIBLE);
                                }
                            }
                        } else if (listResource2.isError()) {
                            loadingView.setVisibility(View.GONE);
                            if (listView.isRefreshing()) {
                                listView.onRefreshComplete();
                            }
                            if (allReaders == null || allReaders.isEmpty()) {
                                reloadView.setVisibility(View.VISIBLE);
                            } else {
                                listView.setLoadComplete(true, null);
                            }
                            ToastUtils2.showText(getActivity(), "数据加载失败了");
                        }
                    }
                });
    }

    private void updateRemindButton() {
        if (selectedReaders == null) {
            return;
        }
        int count = selectionListener == null ? selectAllBox.isChecked() ? unreadCount - unselectedReaders.size() : selectedReaders.size() : selectedReaders.size();
        ActionViewUtils.showSelectedCount(getActivity(), remindButton, count);
    }

    /**
     * 根据选择状态生成选中/未选中人员的 puid 列表
     */
    private void collectSelections() {
        if (selectAllBox.isChecked()) {
            if (allReaders.size() - selectedReaders.size() == 0) {
                selectedUids = "";
                unselectedUids = "";
            } else {
                List<String> lst = new ArrayList<>();
                for (int i = 0; i < unselectedReaders.size(); i++) {
                    ContactPersonInfo friend = unselectedReaders.get(i);
                    lst.add(friend.getPuid());
                }
                unselectedUids = lst.toString();
                unselectedUids = unselectedUids.substring(1, unselectedUids.length() - 1);
                selectedUids = "";
            }
        } else {
            List<String> lst = new ArrayList<>();
            for (int i = 0; i < selectedReaders.size(); i++) {
                ContactPersonInfo friend = selectedReaders.get(i);
                lst.add(friend.getPuid());
            }
            selectedUids = lst.toString();
            selectedUids = selectedUids.substring(1, selectedUids.length() - 1);
            unselectedUids = "";
        }
    }

    private void selectAll() {
        unselectedReaders.clear();
        if (selectAllBox.isChecked()) {
            selectedReaders.clear();
            selectedReaders.addAll(allReaders);
        } else {
            selectedReaders.clear();
        }
        adapter.notifyDataSetChanged();
        updateRemindButton();
    }

    private void showSelectionPopup() {
        if (remindPopup == null) {
            remindPopup = new NotifySendMenu(getActivity());
            remindPopup.setListener(new NotifySendMenu.SendMenuListener() {
                //发送短信
                public void onSmsSelected() {
                    showSmsRemindDialog();
                }

                // 发送Email
                public void onEmailSelected() {
                    showEmailRemindDialog();
                }

                @Override
                public void onCancel() {
                }

                @Override
                public void onCallSelected() {
                    showCallRemindDialog();
                }

                @Override
                public void onWxSelected() {
                    showWxRemindDialog();
                }

                @Override
                public void onAppSelected() {
                    showInAppRemindDialog();
                }
            });
        }
        remindPopup.showAtLocation(getView(), Gravity.BOTTOM, 0, 0);
    }

    private void showInAppRemindDialog() {
        final int count = selectionListener == null ? selectAllBox.isChecked() ? unreadCount - unselectedReaders.size() : selectedReaders.size() : selectedReaders.size();
        String message = getString(R.string.message_notice_UnreadInAppReminder) + count + getString(R.string.message_notice_Unread);

        CustomerDialog dialog = new CustomerDialog(getActivity());
        dialog.setMessage(message);
        dialog.setCancelButton(R.string.comment_cancle, null);
        dialog.setOkButton(com.gartetor.R.string.comment_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sendInAppRemind();
            }
        });
        dialog.show();
    }

    private void sendInAppRemind() {
        if (!StringUtils2.isNetworkAvailable(getActivity())) {
            ToastUtils2.showNoNetwork(getActivity());
            return;
        }
        if (AccountManager.getInstance().needLogin()) {
            AccountManager.getInstance().toLogin();
        } else {
            viewModel.sendRemind(notice.getId() + "", "0", "0", "0", "1", "0", selectedUids, unselectedUids)
                    .observe(NoticeUnreadFragment.this, new Observer<Resource2<TData<NoticeInfo>>>() {
                        @Override
                        public void onChanged(@Nullable Resource2<TData<NoticeInfo>> info) {
                            if (info.isSuccess()) {
                                TData<NoticeInfo> noticeResult = info.data;
                                if (noticeResult == null) {
                                    return;
                                }
                                if (noticeResult.getResult() == 1) {
                                    ToastUtils2.showText(getActivity(), noticeResult.getMsg());
                                    getActivity().setResult(Activity.RESULT_OK);
                                    getActivity().finish();
                                } else {
                                    ToastUtils2.showText(getActivity(), noticeResult.getErrorMsg());
                                }
                            } else if (info.isError()) {
                                if (info.error != null) {
                                    ToastUtils2.showText(getActivity(), info.error.getMessage());
                                }
                            }
                        }
                    });
        }
    }

    private void showCallRemindDialog() {
        final int count = selectionListener == null ? selectAllBox.isChecked() ? unreadCount - unselectedReaders.size() : selectedReaders.size() : selectedReaders.size();
        String message = getString(R.string.message_notice_UnreadCallReminder) + count + getString(R.string.message_notice_Unread);

        CustomerDialog dialog = new CustomerDialog(getActivity());
        dialog.setMessage(message);
        dialog.setCancelButton(R.string.comment_cancle, null);
        dialog.setOkButton(com.gartetor.R.string.comment_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sendCallRemind();
            }
        });
        dialog.show();
    }

    private void sendCallRemind() {
        if (!StringUtils2.isNetworkAvailable(getActivity())) {
            ToastUtils2.showNoNetwork(getActivity());
            return;
        }
        if (AccountManager.getInstance().needLogin()) {
            AccountManager.getInstance().toLogin();
        } else {
            viewModel.sendRemind(notice.getId() + "", "0", "0", "1", "0", "0", selectedUids, unselectedUids)
                    .observe(NoticeUnreadFragment.this, new Observer<Resource2<TData<NoticeInfo>>>() {
                        @Override
                        public void onChanged(@Nullable Resource2<TData<NoticeInfo>> info) {
                            if (info.isSuccess()) {
                                TData<NoticeInfo> noticeResult = info.data;
                                if (noticeResult == null) {
                                    return;
                                }
                                if (noticeResult.getResult() == 1) {
                                    ToastUtils2.showText(getActivity(), noticeResult.getMsg());
                                    getActivity().setResult(Activity.RESULT_OK);
                                    getActivity().finish();
                                } else {
                                    ToastUtils2.showText(getActivity(), noticeResult.getErrorMsg());
                                }
                            } else if (info.isError()) {
                                if (info.error != null) ToastUtils2.showText(getActivity(), info.error.getMessage());
                            }
                        }
                    });
        }
    }

    private void showWxRemindDialog() {
        final int count = selectionListener == null ? selectAllBox.isChecked() ? unreadCount - unselectedReaders.size() : selectedReaders.size() : selectedReaders.size();
        String message = String.format(getString(R.string.message_notice_UnreadWxReminder) , count);

        CustomerDialog dialog = new CustomerDialog(getActivity());
        dialog.setMessage(message);
        dialog.setCancelButton(R.string.comment_cancle, null);
        dialog.setOkButton(com.gartetor.R.string.comment_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sendWxRemind();
            }
        });
        dialog.show();
    }

    public void showEmailRemindDialog() {
        final int count = selectionListener == null ? selectAllBox.isChecked() ? unreadCount - unselectedReaders.size() : selectedReaders.size() : selectedReaders.size();
        String message = getString(R.string.message_notice_UnreadEmailReminder) + count + getString(R.string.message_notice_Unread);

        CustomerDialog dialog = new CustomerDialog(getActivity());
        dialog.setMessage(message);
        dialog.setCancelButton(R.string.comment_cancle, null);
        dialog.setOkButton(com.gartetor.R.string.comment_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sendEmailRemind();
            }
        });
        dialog.show();
    }

    private void sendEmailRemind() {
        if (!StringUtils2.isNetworkAvailable(getActivity())) {
            ToastUtils2.showNoNetwork(getActivity());
            return;
        }
        if (AccountManager.getInstance().needLogin()) {
            AccountManager.getInstance().toLogin();
        } else {
            viewModel.sendRemind(notice.getId() + "", "1", "0", "0", "0", "0", selectedUids, unselectedUids)
                    .observe(NoticeUnreadFragment.this, new Observer<Resource2<TData<NoticeInfo>>>() {
                        @Override
                        public void onChanged(@Nullable Resource2<TData<NoticeInfo>> info) {
                            if (info.isSuccess()) {
                                TData<NoticeInfo> noticeResult = info.data;
                                if (noticeResult == null) {
                                    return;
                                }
                                if (noticeResult.getResult() == 1) {
                                    ToastUtils2.showText(getActivity(), noticeResult.getMsg());
                                    getActivity().setResult(Activity.RESULT_OK);
                                    getActivity().finish();
                                } else {
                                    ToastUtils2.showText(getActivity(), noticeResult.getErrorMsg());
                                }
                            } else if (info.isError()) {
                                if (info.error != null)
                                    ToastUtils2.showText(getActivity(), info.error.getMessage());
                            }
                        }
                    });
        }
    }

    public void showSmsRemindDialog() {
        final int count = selectionListener == null ? selectAllBox.isChecked() ? unreadCount - unselectedReaders.size() : selectedReaders.size() : selectedReaders.size();
        String message = getString(R.string.message_notice_UnreadSmsReminder) + count + getString(R.string.message_notice_Unread);

        CustomerDialog dialog = new CustomerDialog(getActivity());
        dialog.setMessage(message);
        dialog.setCancelButton(R.string.comment_cancle, null);
        dialog.setOkButton(com.gartetor.R.string.comment_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sendSmsRemind();
            }
        });
        dialog.show();
    }

    private void sendSmsRemind() {
        if (!StringUtils2.isNetworkAvailable(getActivity())) {
            ToastUtils2.showNoNetwork(getActivity());
            return;
        }
        if (AccountManager.getInstance().needLogin()) {
            AccountManager.getInstance().toLogin();
        } else {
            viewModel.sendRemind(notice.getId() + "", "0", "1", "0", "0", "0", selectedUids, unselectedUids)
                    .observe(NoticeUnreadFragment.this, new Observer<Resource2<TData<NoticeInfo>>>() {
                        @Override
                        public void onChanged(@Nullable Resource2<TData<NoticeInfo>> info) {
                            if (info.isSuccess()) {
                                TData<NoticeInfo> noticeResult = info.data;
                                if (noticeResult == null) {
                                    return;
                                }
                                if (noticeResult.getResult() == 1) {
                                    ToastUtils2.showText(getActivity(), noticeResult.getMsg());
                                    getActivity().setResult(Activity.RESULT_OK);
                                    getActivity().finish();
                                } else {
                                    ToastUtils2.showText(getActivity(), noticeResult.getErrorMsg());
                                }
                            } else if (info.isError()) {
                                if (info.error != null)
                                    ToastUtils2.showText(getActivity(), info.error.getMessage());
                            }
                        }
                    });
        }
    }

    private void sendWxRemind() {
        if (!StringUtils2.isNetworkAvailable(getActivity())) {
            ToastUtils2.showNoNetwork(getActivity());
            return;
        }
        if (AccountManager.getInstance().needLogin()) {
            AccountManager.getInstance().toLogin();
        } else {
            viewModel.sendRemind(notice.getId() + "", "0", "0", "0", "0", "1", selectedUids, unselectedUids)
                    .observe(NoticeUnreadFragment.this, new Observer<Resource2<TData<NoticeInfo>>>() {
                        @Override
                        public void onChanged(@Nullable Resource2<TData<NoticeInfo>> info) {
                            if (info.isSuccess()) {
                                TData<NoticeInfo> noticeResult = info.data;
                                if (noticeResult == null) {
                                    return;
                                }
                                if (noticeResult.getResult() == 1) {
                                    ToastUtils2.showText(getActivity(), noticeResult.getMsg());
                                    getActivity().setResult(Activity.RESULT_OK);
                                    getActivity().finish();
                                } else {
                                    ToastUtils2.showText(getActivity(), noticeResult.getErrorMsg());
                                }
                            } else if (info.isError()) {
                                if (info.error != null)
                                    ToastUtils2.showText(getActivity(), info.error.getMessage());
                            }
                        }
                    });
        }
    }

    @Override
    public void requestFriendValidation(ContactPersonInfo obj, boolean isFriend) {
        ValidateFriendActivity.startForResult(getActivity(), REQUEST_VALIDATE_FRIEND, obj.getPuid(), !isFriend);
    }

    //列表更新时刷新列表头像大小
    private void resizeAvatars() {
        if (allReaders == null) return;
        for (int i = 0; i < allReaders.size(); i++) {
            ContactPersonInfo info = allReaders.get(i);
            String oldPic = info.getPic();
            if (oldPic != null && oldPic.contains("psize=100_100c")) {
                String neoPic = oldPic.replace("psize=100_100c", "psize=" +
                        DensityUtils.dp2px(AppContext.getContext(), 60.0F) + "_" +
                        DensityUtils.dp2px(AppContext.getContext(), 60.0F) + "c");
                info.setPic(neoPic);
            }
        }
    }

    /**
     * 列表被更新，供子类重载
     */
    public void onListUpdated() {

    }

    @Override
    public void setCallback(SearchCallback callback) {
        super.setCallback(callback);
        selectionListener = callback;
    }

    @Override
    public void showSearchHistory() {
        collectSelections();
        showSelectionPopup();
    }

    @Override
    public void filterSuggestions(String key) {
        this.keyword = key;
        listView.setSelection(0);
        loadReaders(true);
    }
}
