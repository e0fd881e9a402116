/*
 * Runs the home screen that lists subscribed apps in a draggable grid, and handles scan results
 * and manual ISBN entry. fetchSubscriptionList reads the local list through AppListTask into
 * appList, which is the same list object the adapter displays, and appends a null placeholder
 * last; loadSubscriptionsAsync runs AppSyncTask and re-reads the local list when it succeeds.
 * Long-pressing and dragging turns on edit mode, where drops reorder and persist the order and
 * adapter delete callbacks remove items from the list, the DAO and the disk. Lifecycle order
 * matters: onAttach stores activity4 before onCreate uses it, and onCreateView builds the views
 * and adapter before anything that touches adapter or the inputs. Scan codes are routed by their
 * content to a loading screen, a group join, a browser or a new scanned item.
 */
package app.main.home;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.bookshelf.BookShelf;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.AppApplication;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.group.ui.AddGroupByQRCodeActivity;
import com.elnoren.mobile.login.ui.InvitationCodeActivity;
import com.elnoren.mobile.main.ui.FaxianSearchActivity;
import com.elnoren.mobile.resource.ResourceCloudService;
import com.elnoren.mobile.rss.RssCloudService;
import com.elnoren.mobile.scan.CaptureISBNLoading;
import com.elnoren.mobile.search.widget.SearchBar;
import com.elnoren.mobile.widget.DragGridView;
import com.elnoren.scan.ScanOptions;
import com.elnoren.study.account.AccountManager;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.swipeback.NavigationFragment;
import account.AccountCallback;
import account.AccountStateListener;
import app.list.AppSyncTask;
import app.list.AppListTask;
import app.reader.scan.ScanHelper;
import app.base.lifecycle.AppLifecycleManager;
import app.util2.ActivityUtils;
import app.util2.AppConfig;
import app.util2.RegexUtils;
import app.util2.StringUtils3;
import app.util2.ToastUtils2;
import app.settings.ThemeSettings;
import app.push.PushMessageHandler;
import app.list.db.AppDao;
import app.main.mobile.shelf.prefs.ShelfPrefs;
import app.base2.util.StringUtils2;
import app.core.stat.page.StatisticsHelper;
import app.common.file.PathUtils;
import app.async.AsyncCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Listens for clicks on its own views and for delete taps passed on by SubscriptionAdapter.
 */
@Deprecated
@NBSInstrumented
public class SubscriptionFragment extends NavigationFragment implements
        View.OnClickListener, SubscriptionAdapter.OnDeleteListener {

    protected String tag = SubscriptionFragment.class.getSimpleName();

    private TextView titleView;
    private DragGridView gridView;
    /**
     * Opened in onCreate for subscription type "0"; used for deletes and to store the grid order.
     */
    public AppDao subscriptionService;
    /**
     * Shared with the adapter by reference, so every change here needs notifyGridChanged; after a
     * load it ends with the null placeholder.
     */
    private ArrayList<AppInfo> appList;
    protected SubscriptionAdapter adapter;

    private EditText isbnInput;
    private View manualInputView;
    private Button cancelButton;
    private Button searchButton;
    private Animation fadeInAnim = null;
    private Animation fadeOutAnim = null;
    private TextView topTip;
    private TextView bottomTip;
    private Button myButton;
    private Button scanButton;
    /**
     * Compared in onResume with the stored last user id so that a change of account reloads the
     * list.
     */
    private long lastUserId = 0;
    /**
     * Handles grid item taps and also receives items created from scanned ISBNs in
     * handleScanResult.
     */
    private AccountManager2 itemClickListener;

    /**
     * Theme seen at the last check; onResume redraws the grid when ThemeSettings.theme no longer
     * matches.
     */
    private int lastTheme;

    /**
     * Set in onAttach; onCreate and later calls depend on it being set before they run.
     */
    private Activity activity4;
    private AppApplication app;
    private SearchBar searchBar;

    private HomePopupHelper popupMenu;

    public AppListTask loadTask;

    private NBSTraceUnit traceUnit;
    /**
     * On onStart3 refreshes the title, registers push handling and syncs; on onSuccess2 only
     * syncs.
     */
    private AccountStateListener accountListener = new AccountCallback() {

        @Override
        public void onStart3() {
            updateTitle();
            PushMessageHandler.getInstance().register(activity4);
            loadSubscriptionsAsync();
        }

        @Override
        public void onSuccess2() {
            loadSubscriptionsAsync();
        }
    };

    // 同步状态，true表示正在进行同步
    private boolean loading;

    /**
     * Runs at most one sync at a time: calls are ignored while loading is true, and the flag is
     * cleared only in onResult. The local list is re-read only when the sync reports true.
     */
    private synchronized void loadSubscriptionsAsync() {
        if (loading) {
            return;
        }
        loading = true;
        AppSyncTask loader = new AppSyncTask(getActivity());
        loader.setListener(new AppSyncTask.ResultListener2() {
            @Override
            public void onResult(Boolean result) {
                if (result) {
                    fetchSubscriptionList();
                }
                loading = false;
            }
        });
        loader.execute(new String[] {getSubscriptionType()});
    }

    /**
     * Always "0"; the same value selects the AppDao in onCreate and is the sync task's parameter,
     * so both stay in step.
     */
    private String getSubscriptionType() {
        return "0";
    }

    /**
     * Starts both cloud services and registers each class with AppLifecycleManager.
     */
    public void startRssService() {
        activity4.startService(new Intent(activity4, RssCloudService.class));
        AppLifecycleManager.getInstance().addService(RssCloudService.class);
        activity4.startService(new Intent(activity4, ResourceCloudService.class));
        AppLifecycleManager.getInstance().addService(ResourceCloudService.class);
    }

    public static SubscriptionFragment instance;

    /**
     * Each call builds a new fragment and overwrites the static field; earlier instances are not
     * reused.
     */
    public static SubscriptionFragment getInstance() {
        instance = new SubscriptionFragment();
        return instance;
    }

    /**
     * Returns true while the grid is in edit mode or the manual ISBN panel is showing, so the base
     * class keyboard handling is skipped in those states.
     */
    @Override
    public boolean shouldIgnoreKeyboard() {
        if (adapter.isEditMode()) {
            return true;
        } else if (manualInputView.getVisibility() == View.VISIBLE) {
            return true;
        } else {
            return super.shouldIgnoreKeyboard();
        }
    }

    private RssCloudService.RssListener rssListener;

    /**
     * The account callback is tied to this fragment and removed in onDestroyView. The host
     * activity's launch intent is checked too, so a scan result it carries is acted on once the
     * fragment is ready.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        AccountManager.getInstance().registerLifecycleCallback(this, accountListener);

        startRssService();

        handleScanResult(getActivity().getIntent());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 991 matches the request code of startScan. handleScanResult runs first, and when the
        // returned data has isInput set the manual ISBN panel is opened empty, focused and with
        // the keyboard requested.
        if (requestCode == 991 && data != null) {
            boolean isInput = data.getBooleanExtra("isInput", false);
            handleScanResult(data);
            if (isInput) {
                setManualInputVisible(true);
                isbnInput.setText("");
                isbnInput.requestFocus();
                showKeyboardDelayed();
                ActivityUtils.showSoftInput(activity4);
            }
        } else if (992 == requestCode) {

        } else if (993 == requestCode && resultCode == 1) {
            // Result code 1 for request 993 offers to open the bookshelf or scan again.
            showAlreadyAddedDialog();
        } else if (requestCode == 887 && resultCode == Activity.RESULT_OK) {
            openInvitationCode();
        }
    }

    private void showAlreadyAddedDialog() {
        new CustomerDialog(getActivity())
                .setMessage(R.string.already_add_to_bookshelf)
                .setCancelButton(R.string.goto_bookshelf, new DialogInterface
                        .OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The cancel button opens the bookshelf and the OK button restarts
                        // scanning.
                        openBookShelf();
                    }
                })
                .setOkButton(R.string.continue_to_scan, new DialogInterface
                        .OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startScan();
                    }
                })
                .show();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        activity4 = activity;
    }

    @Override
    public void onBackPressed() {
        // Back closes the manual input panel first, and otherwise leaves edit mode; in any other
        // state it does nothing here.
        if (manualInputView.getVisibility() == View.VISIBLE) {
            setManualInputVisible(false);
        } else if (adapter.isEditMode()) {
            setEditMode(false);
        }
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // Branches on the view id; the search bar is built in code, so its id is read from the
        // view instead of a resource constant.
        if (v.getId() == R.id.btnCancel) {
            setManualInputVisible(false);
        } else if (v.getId() == R.id.btnSearch) {
            searchIsbn();
        } else if (v.getId() == R.id.tvTop) {
            setManualInputVisible(false);
        } else if (v.getId() == R.id.tvBottom) {
            setManualInputVisible(false);
        } else if (v.getId() == R.id.btnScan) {
            showScanPopup(v);
        } else if (v.getId() == searchBar.getId()) {
            openSearch();
        } else if (v.getId() == R.id.btnMy) {
            onMyClick();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    private void onMyClick() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(SubscriptionFragment.class.getName());
        super.onCreate(savedInstanceState);
        // The saved theme and style index are copied into the static ThemeSettings fields, and
        // lastTheme records the theme for the check in onResume.
        app = (AppApplication) getActivity().getApplication();
        ThemeSettings.theme = ShelfPrefs.getTheme(activity4);
        ThemeSettings.styleIndex = ShelfPrefs.getStyleIndex(activity4);
        lastTheme = ThemeSettings.theme;
        lastUserId = ShelfPrefs.getLastUserId(activity4);
        // Uses activity4, which onAttach has already set, and the application context for the DAO.
        subscriptionService = AppDao.getInstance(activity4.getApplicationContext(),
                getSubscriptionType());
        NBSFragmentSession.fragmentOnCreateEnd(SubscriptionFragment.class.getName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(SubscriptionFragment.class.getName(),"com.elnoren.mobile.main.ui.SubscriptionFragment",container);
        // When the fragment already has a root view it is reused instead of inflated again, so
        // views, adapter and loading are set up only once; the view is detached from any old
        // parent before being returned.
        View v = getView();
        if (v == null) {
            v = inflater.inflate(R.layout.subsription, container, false);
            bindViews(inflater, v);
            initViews();
            // Shows the local list at once, then starts a sync that reloads it if the sync
            // succeeds.
            fetchSubscriptionList();
            loadSubscriptionsAsync();
        }
        ViewGroup parent = (ViewGroup) v.getParent();
        if (parent != null) {
            parent.removeView(v);
        }
        NBSFragmentSession.fragmentOnCreateViewEnd(SubscriptionFragment.class.getName(),"com.elnoren.mobile.main.ui.SubscriptionFragment");
        return v;
    }

    @Override
    public void onDestroyView() {
        // Cancels an unfinished list load so its callback cannot fill the list afterwards, then
        // saves the current order before the view goes away.
        AccountManager.getInstance().unregisterLifecycleCallback(this);
        if (loadTask != null) {
            if (!loadTask.isFinished()) {
                loadTask.cancel(true);
            }
            loadTask = null;
        }
        saveOrder();
        clearRssListener();
        StatisticsHelper.onPageEnd(activity4, "", "");
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // A count of 0 means not even the placeholder has been added, that is no load has
        // finished, so the list is loaded and synced again.
        if (adapter.getCount() == 0) {
            fetchSubscriptionList();
            loadSubscriptionsAsync();
        }
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(SubscriptionFragment.class.getName(), this);
        super.onPause();
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(SubscriptionFragment.class.getName(), "com.elnoren.mobile.main.ui.SubscriptionFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(SubscriptionFragment.class.getName(), "com.elnoren.mobile.main.ui.SubscriptionFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, SubscriptionFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(SubscriptionFragment.class.getName(), "com.elnoren.mobile.main.ui.SubscriptionFragment");
        super.onResume();

        long lastId = ShelfPrefs.getLastUserId(activity4);
        // Copies the current account's fid into AppConfig.extraInfo on every resume.
        AppConfig.extraInfo = AccountManager.getInstance().getCurrentAccount().getFid();
        // A different stored user id means the account changed while the screen was away, so the
        // list is read again for the new account.
        if (lastId != lastUserId) {
            fetchSubscriptionList();
            lastUserId = lastId;
        }

        if (lastTheme != ThemeSettings.theme) {
            lastTheme = ThemeSettings.theme;
            notifyGridChanged();
        }
        NBSFragmentSession.fragmentSessionResumeEnd(SubscriptionFragment.class.getName(), "com.elnoren.mobile.main.ui.SubscriptionFragment");

    }

    @Override
    public void onDelete(AppInfo info, int pos) {
        // The item is removed by object match with List.remove(Object); pos is only checked to be
        // non-negative. The DAO delete uses the current user id and folder id, the RSS listener is
        // told, and the cached logo file, if any, is deleted.
        if (pos >= 0 && info != null) {
            appList.remove(info);
            notifyGridChanged();
            subscriptionService.deleteApp(info.getAid(), getUserId(), getFolderId());
            if (rssListener != null) {
                rssListener.onRssRemoved(info.getCataId(), info.getAid(), info.getResourceType());
            }
            // Path from PathUtils.getFilePath; when it is empty there is no file to remove.
            String logo = PathUtils.getFilePath(info.getLogoUrl());
            if (StringUtils3.isEmpty(logo)) {
            } else {
                File logoFile = new File(logo);
                if (logoFile.exists()) {
                    logoFile.delete();
                }
            }
            onItemRemoved();
        }
    }

    /**
     * Empty hook run after each completed delete, for subclasses to override.
     */
    public void onItemRemoved() {
    }

    private void openInvitationCode() {
        Intent intent=new Intent(getActivity(), InvitationCodeActivity.class);
        intent.putExtra("fromWhere", "home_update");
        // Started through the host activity with request code 889, so the result goes to the
        // activity's onActivityResult rather than this fragment's.
        getActivity().startActivityForResult(intent, 889);
    }

    private EditModeListener editListener;

    /**
     * 绑定控件
     */
    public void bindViews(LayoutInflater inflater, View root) {

        // Finds the grid, title and buttons, wires the manual ISBN panel's controls to onClick,
        // and adds a code-built SearchBar as the grid's header.
        gridView = (DragGridView) root.findViewById(R.id.dgvSubscriptions);
        titleView = (TextView) root.findViewById(R.id.tvAppTitle);
        myButton = (Button) findViewIn(root, R.id.btnMy);
        myButton.setOnClickListener(this);
        scanButton = (Button) findViewIn(root, R.id.btnScan);
        scanButton.setOnClickListener(this);

        manualInputView = root.findViewById(R.id.manualInputIsbn);
        isbnInput = (EditText) manualInputView.findViewById(R.id.etISBN);
        cancelButton = (Button) manualInputView.findViewById(R.id.btnCancel);
        searchButton = (Button) manualInputView.findViewById(R.id.btnSearch);
        topTip = (TextView) manualInputView.findViewById(R.id.tvTop);
        bottomTip = (TextView) manualInputView.findViewById(R.id.tvBottom);
        cancelButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        topTip.setOnClickListener(this);
        bottomTip.setOnClickListener(this);
        isbnInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Search, Done, Next and a key-up of Enter all submit the ISBN; the method returns
                // true for every action, so the editor's default handling never runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || actionId == EditorInfo.IME_ACTION_DONE
                        || actionId == EditorInfo.IME_ACTION_NEXT
                        || (event != null && event.getAction() == KeyEvent.ACTION_UP && event
                        .getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    searchIsbn();
                }
                return true;
            }
        });
        searchBar = new SearchBar(activity4);
        searchBar.setSearchText(R.string.elnoren_finding);
        searchBar.setOnClickListener(this);
        gridView.addHeaderView(searchBar);
    }

    public void setEditModeListener(EditModeListener listener) {
        this.editListener = listener;
    }

    /**
     * Returns false whatever the adapter's edit mode is; isEditMode on the adapter holds the real
     * state.
     */
    public boolean isEditing() {
        return false;
    }

    /**
     * Tells the external listener, switches the adapter and redraws, since the adapter does not
     * redraw when its edit mode changes.
     */
    public void setEditMode(boolean editing) {
        if (editListener != null) {
            editListener.setEditing(editing);
        }
        adapter.setEditMode(editing);
        notifyGridChanged();
    }

    /**
     * The adapter wraps appList itself, so list changes followed by notifyGridChanged update the
     * grid. It is created before itemClickListener, which needs it.
     */
    private void initViews() {
        updateTitle();
        appList = new ArrayList<AppInfo>();
        adapter = createAdapter(activity4, appList);
        adapter.setListener(this);
        itemClickListener = new AccountManager2(activity4);
        itemClickListener.setCallback(callback);
        itemClickListener.setAdapter(adapter);
        gridView.setOnItemClickListener(itemClickListener);
        gridView.setOnDragListener(dragListener);
        gridView.setAdapter(adapter);
    }

    private void clearRssListener() {
        if (rssListener != null) {
            rssListener = null;
        }
    }

    public SubscriptionAdapter createAdapter(Context context, ArrayList<AppInfo> list) {
        return new SubscriptionAdapter(context, list);
    }

    /**
     * Starting a drag outside edit mode enters edit mode with a vibration; a drop moves the item,
     * redraws and writes the new order at once.
     */
    private DragGridView.OnDragListener dragListener = new DragGridView.OnDragListener() {

        @Override
        public void onDragStart(int position) {
            if (adapter.isEditMode()) {

            } else {
                setEditMode(true);
                ActivityUtils.vibrate(activity4);
            }
        }

        @Override
        public void onDrop(int from, int to) {
            adapter.moveItem(from, to);
            notifyGridChanged();
            saveOrder();
        }

        @Override
        public void onDragMove(int from, int to) {

        }
    };

    public void fetchSubscriptionList() {
        // Does nothing while an earlier task is still running and not cancelled; a finished or
        // cancelled task is replaced.
        if (loadTask != null && !loadTask.isCancelled() && !loadTask.isFinished()) {
            return;
        }
        loadTask = new AppListTask(activity4);
        loadTask.setListener(new AsyncCallback() {
            @Override
            public void onUpdateProgress(Object progress) {
            }

            @Override
            public void onPreExecute() {
                // The list is cleared before the load runs, so the grid briefly has no entries
                // until onPostExecute adds at least the placeholder.
                appList.clear();

            }

            @Override
            public void onPostExecute(Object result) {
                if (!isDetachedOrFinishing() && result != null){
                    // Results are appended, then the null placeholder is appended last;
                    // notifyGridChanged relies on it being the final position.
                    appList.addAll((List<AppInfo>) result);
                    appList.add(null);
                    notifyGridChanged();
                }else{//为了容错，即使列表为空，也显示“+”图标
                    appList.add(null);
                    notifyGridChanged();
                }
            }
        });
        loadTask.setStore(subscriptionService);
        loadTask.execute(10,0);
    }

    public void startScan() {
        // Request code 991 is what onActivityResult checks for scan results; the options turn on
        // the scanner's input option.
        ScanHelper.startScan(getActivity(),
                new ScanOptions.Builder()
                        .setShowInput(true)
                        .build(), 991);
    }

    public void updateTitle() {
        // Shows the current account's school name, or the app name when that is empty.
        if (!StringUtils3.isEmpty(AccountManager.getInstance().getCurrentAccount().getSchoolname())) {
            titleView.setText(AccountManager.getInstance().getCurrentAccount().getSchoolname());
        } else {
            titleView.setText(R.string.this_app_name);
        }
    }

    private void notifyGridChanged() {
        adapter.notifyDataSetChanged();
        gridView.requestLayout();
        // Locks the last position against dragging, which holds the placeholder: with 3 apps plus
        // placeholder the count is 4 and position 3 stays fixed.
        gridView.setUndragablePositions(new int[]{adapter.getCount() - 1});
    }

    private void showKeyboardDelayed() {
        // The 300 ms delay runs on a Timer thread, giving the panel and focus time to settle
        // before the keyboard is requested.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getActivity()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(isbnInput, 0);
            }
        }, 300);
    }

    private void setManualInputVisible(boolean visible) {
        if (visible) {
            // Fade animations are loaded on first use and kept. Hiding also closes the soft
            // keyboard when the input method is active.
            if (fadeInAnim == null) {
                fadeInAnim = AnimationUtils.loadAnimation(activity4,
                        android.R.anim.fade_in);
            }
            manualInputView.setVisibility(View.VISIBLE);
            manualInputView.startAnimation(fadeInAnim);
        } else {
            if (fadeOutAnim == null) {
                fadeOutAnim = AnimationUtils.loadAnimation(activity4,
                        android.R.anim.fade_out);
            }
            manualInputView.setVisibility(View.GONE);
            manualInputView.startAnimation(fadeOutAnim);
            InputMethodManager imm = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(isbnInput.getWindowToken(), 0);
            }
        }
    }

    private void searchIsbn() {
        String isbn = isbnInput.getText().toString();
        // A blank entry shows a prompt and keeps the panel open; otherwise the panel closes and
        // the loading screen gets the text under "CaptureIsbn".
        if (StringUtils2.isBlank(isbn)) {
            ToastUtils2.show(activity4, R.string.scan_please_input_isbn);
            return;
        }
        setManualInputVisible(false);
        Intent intent = new Intent(activity4, CaptureISBNLoading.class);
        intent.putExtra("CaptureIsbn", isbn);
        startActivity(intent);
    }

    public String getUserId() {
        return AccountManager.getInstance().getCurrentAccount().getUid();
    }

    public String getFolderId() {
        return AccountManager.getInstance().getCurrentAccount().getFid();
    }

    public void openBookShelf() {
        // FLAG_ACTIVITY_CLEAR_TOP brings an existing bookshelf activity forward and closes the
        // activities above it in the task instead of stacking a new copy.
        Intent intent = new Intent(getContext(), BookShelf.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    private void openSearch() {
        Intent intent = new Intent(getActivity(), FaxianSearchActivity.class);
        getActivity().startActivity(intent);
    }

    private void saveOrder() {
        // Collects the app ids in display order, skipping the null placeholder, and passes the
        // folder id before the user id, the reverse of deleteApp's argument order.
        if (appList == null) {
            return;
        }
        List<String> list = new ArrayList<String>();
        for (AppInfo info : appList) {
            if (info != null) {
                list.add(info.getAppId());
            }
        }
        if (subscriptionService != null) {
            subscriptionService.updateOrder(list,
                    AccountManager.getInstance().getCurrentAccount().getFid(),
                    AccountManager.getInstance().getCurrentAccount().getUid());
        }
    }

    private void showScanPopup(View anchor) {
        // The popup is built once and reused; its listener is set again on each show. The
        // invitation entry does nothing for guest accounts.
        if (popupMenu == null) {
            popupMenu = new HomePopupHelper(getActivity());
        }
        popupMenu.setListener(new FolderOptionsListener() {

            @Override
            public void onInvitationClick() {
                if (!AccountManager.getInstance().isGuest()) {
                    openInvitationCode();
                }

            }

            @Override
            public void onScanClick() {
                startScan();
            }
        });
        popupMenu.showAtTopEndCompact(anchor);
    }

    public void handleScanResult(Intent intent) {
        // Does nothing when the intent carries no SCAN_RESULT. The branches are tested in order,
        // so a code containing "GEDE:" and a URL goes to the first branch, and a "GROUP:" code
        // with a URL joins a group.
        String scanResult = intent.getStringExtra("SCAN_RESULT");
        if (scanResult != null) {
            ActivityUtils.hideLoading(activity4);
            Intent intent3 = new Intent(activity4, CaptureISBNLoading.class);
            intent3.putExtra("CaptureIsbn", scanResult);
            //判断二维码是否是借书机二维码
            if (scanResult.contains("BORROWMACHINE:")
                    || scanResult.contains("GEDE:")) {
                // Started through the host activity with request code 993, so the result goes to
                // the activity's onActivityResult.
                getActivity().startActivityForResult(intent3, 993);
            } else if (scanResult.startsWith("GROUP:")) {
                Intent addGroup = new Intent(activity4, AddGroupByQRCodeActivity.class);
                addGroup.putExtra("CaptureIsbn", scanResult);
                activity4.startActivity(addGroup);
            } else if (RegexUtils.containsUrl(scanResult)) {
                Intent webUrl = new Intent(Intent.ACTION_VIEW);
                webUrl.setData(Uri.parse(RegexUtils.extractUrl(scanResult)));
                try {
                    startActivity(webUrl);
                } catch (ActivityNotFoundException e) {
                    ToastUtils2.show(getActivity(), R.string.scan_result_cannot_process);
                }
            } else {
                String isbn = RegexUtils.extractIsbn(scanResult);
                if (isbn != null) {
                    // A scanned ISBN becomes a new AppInfo with the scan site id and the raw scan
                    // text as its description, passed to itemClickListener to add.
                    AppInfo appInfo = new AppInfo();
                    appInfo.setAppId(getString(R.string.site_id_scan));
                    appInfo.setResourceType(0);
                    appInfo.setAvailable(1);
                    appInfo.setNeedLogin(1);
                    appInfo.setLoginId(1);
                    appInfo.setDescription(scanResult);
                    itemClickListener.addItem(appInfo);
                } else {
                    ToastUtils2.show(getActivity(), R.string.scan_result_cannot_process);
                }
            }
        }
    }

    /**
     * Implemented by the host to follow edit mode changes made through setEditMode.
     */
    public interface EditModeListener {
        void setEditing(boolean editing);
    }

}
