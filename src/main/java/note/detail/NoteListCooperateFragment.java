/*
 * Shows the notes of one shared notebook as a pull-to-refresh, pageable list, and lets the user
 * open, edit, share, praise and reply to each note. The lifecycle sets things up in a fixed order:
 * onCreate gets the view model, onCreateView inflates the page and a separate search bar,
 * onViewCreated looks up the child views, and onActivityCreated reads the arguments, wires the
 * views and starts the first load. Paging state, the note list and the notebook live in
 * NoteListCooperateViewModel, which the adapter reads through viewModel.getNoteItems(). Results
 * coming back from the note detail and refresh screens are handled in onActivityResult, which
 * either reloads the list or drops one note.
 */
package note.detail;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.library.widget.ActionView;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.LastReply;
import com.elnoren.mobile.group.PraiseResult;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.ui.NoteCooperateSearchActivity;
import com.elnoren.mobile.note.ui.ShareNoteListAdapter;
import com.elnoren.mobile.note.ui.ShowNoteActivity;
import com.elnoren.mobile.note.viewmodel.NoteListCooperateViewModel;
import com.elnoren.mobile.note.widget.NewNoteItem;
import com.elnoren.mobile.note.widget.ShareNoteItemView;
import com.elnoren.mobile.search.widget.SearchBar;
import com.elnoren.study.account.AccountManager;
import com.gartetor.to.TData;
import com.gartetor.to.TDataPageOffList;
import com.gartetor.widget.PullToRefreshAndLoadListView;
import com.gartetor.widget.PullToRefreshListView;
import com.gartetor.widget.SwipeListView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.base.BackHandler;
import app.core.base.util.DisplayUtils;
import app.datalist.ListRequestCodes;
import app.list.BaseActionFragment;
import app.search.history.SearchCallback;
import app.startup.api.AttachmentConverter;
import app.common.util.StringUtils;

/**
 * Fragment that joins the list widgets to the view model's LiveData calls; each load, praise or
 * notebook lookup is observed with this fragment as the lifecycle owner.
 */
@NBSInstrumented
public class NoteListCooperateFragment extends BaseActionFragment implements BackHandler, View.OnClickListener, NewNoteItem.ContentItemListener {
    public NBSTraceUnit _nbs_trace;
    public static final int REQUEST_UNUSED = 0xFF02;
    /**
     * Request code used when opening the search screen from the search bar; no result branch in
     * onActivityResult handles it.
     */
    public static final int REQUEST_SEARCH = 0xFF03;
    /**
     * An OK result for this code clears the view model and reloads the list from the first page.
     */
    public static final int REQUEST_REFRESH = 0xFF05;
    /**
     * Request code for the note detail screen started by openNoteInBook; an OK result carries a
     * "noteCid" extra naming the note to drop from the list.
     */
    public static final int REQUEST_NOTE_DETAIL = 0xFF06;
    private View loadingView;
    private SwipeListView listView;
    private View updateHeaderView;
    /**
     * Main-thread handler used to delay the footer's load-complete call by one second after the
     * list changes.
     */
    private Handler handler = new Handler();

    private ShareNoteListAdapter adapter;
    private View reloadView;

    private View searchBarContainer;
    private SearchBar searchBar;
    private CToolbar toolbar;
    ActionView leftActionView;
    ActionView rightActionView;
    ActionView rightAction2View;
    private TextView titleView;

    private TextView noDataTipView;
    private View noListTipView;
    private View noDataArrowView;
    private NoteListCooperateViewModel viewModel;
    private View containerView;

    /**
     * Per-item actions raised by the list rows; the adapter gets this listener in setupViews.
     */
    ShareNoteItemView.ShareNoteItemListener shareItemListener = new ShareNoteItemView.ShareNoteItemListener() {
        @Override
        public void onShare(NoteInfo info) {
            shareNoteWithCheck(info);
        }

        @Override
        public void onEdit(NoteInfo info) {
            // Opens the note screen straight into edit mode with the note's cid; no result is
            // requested, so the list is not refreshed when it returns.
            Intent intent = new Intent(getContext(), ShowNoteActivity.class);
            intent.putExtra("noteId", info.getCid());
            intent.putExtra("edit", true);
            getContext().startActivity(intent);
        }

        @Override
        public void onPraise(NoteInfo info) {
            observePraiseResult(info);
        }

        @Override
        public void onReply(NoteInfo info) {
            LastReply lastReply = info.getLastReply();
            // Without a last reply there is no reply id to jump to, so the tap does nothing.
            if (lastReply == null) {
                return;
            }
            // Passes the reply id, creator ids and notebook details so the note screen can open at
            // that reply.
            Intent intent = new Intent(getActivity(), ShowNoteActivity.class);
            intent.putExtra("noteId", info.getCid());
            intent.putExtra("from", ListRequestCodes.FROM_LAST_REPLY);
            intent.putExtra("replyId", lastReply.getReplyId());
            intent.putExtra("createrPuId", info.getCreaterPuid());
            intent.putExtra("createrId", info.getCreaterId());
            intent.putExtra("notebookCid", info.getNotebookCid());
            intent.putExtra("notebookName", info.getNotebookName());
            startActivity(intent);
        }

        @Override
        public void onStatusChanged(String key, String puid) {

        }
    };

    CToolbar.OnActionClickListener toolbarListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View ac) {
            // Only the left action does anything, and it closes the hosting activity; the right
            // actions are hidden in setupViews.
            if (ac == NoteListCooperateFragment.this.toolbar.getLeftAction()) {
                getActivity().finish();
            } else if (ac == NoteListCooperateFragment.this.toolbar.getRightAction()) {

            } else if (ac == NoteListCooperateFragment.this.toolbar.getRightAction2()) {

            }
        }
    };

    /**
     * Needs initView to have run (all views) and readArguments to have run (the notebook name and
     * flags read here), which onViewCreated and onActivityCreated ensure in that order.
     */
    private void setupViews() {
        rightAction2View.setVisibility(View.GONE);
        rightActionView.setVisibility(View.GONE);
        toolbar.setOnActionClickListener(toolbarListener);
        // When hasListener is true the toolbar is hidden, and no search bar header is added
        // further down.
        toolbar.setVisibility(hasListener ? View.GONE : View.VISIBLE);
        toolbar.setOnClickListener(this);
        reloadView.setOnClickListener(this);
        updateHeaderView.setOnClickListener(this);
        // The later calls leave the first right action with no drawable and both right actions
        // hidden, whatever the earlier lines set.
        rightActionView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.home_menu_left, 0, 0, 0);
        rightActionView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        rightAction2View.setCompoundDrawablesWithIntrinsicBounds(R.drawable.home_menu_left, 0, 0, 0);
        rightActionView.setVisibility(View.GONE);
        rightAction2View.setVisibility(View.GONE);
        titleView.setText(viewModel.getNoteBookName());
        titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.note_detail_title_icon, 0, 0, 0);
        titleView.setCompoundDrawablePadding(12);
        // Footer colour is an ARGB int with full alpha.
        listView.setFooterBackground(0xfff5f6f8);
        listView.setFooterPaddingBottom(DisplayUtils.dpToPx(getActivity(), 8));
        listView.initFooterView();
        initListeners();
        // Starts with no further pages; loadNotes switches this on once the view model reports the
        // loaded page is not the last.
        listView.setHasMoreData(false);
        listView.setLoadEnable(true);
        // Scrolling to the footer asks for the next page through the same loadNotes path as the
        // first load, without resetting the view model.
        listView.setLoadNextPageListener(new PullToRefreshAndLoadListView.OnLoadNextPageListener() {
            @Override
            public void onLoadNextPage() {
                loadNotes();
            }
        });
        adapter = new ShareNoteListAdapter(getActivity());
        adapter.setFromNoteBook(true);
        // The adapter shares the view model's item list, so removing or adding notes there only
        // needs notifyDataSetChanged to show.
        adapter.setItems(viewModel.getNoteItems());
        adapter.setContentItemListener(shareItemListener);
        listView.setAdapter(adapter);
        // The search bar becomes list header 0, which is why item clicks below the header count
        // are ignored.
        if (!hasListener) {
            listView.addHeaderView(searchBar);
            searchBar.setOnClickListener(this);
        }

        // The empty-list text depends on hasListener first, then on whether a notebook was passed,
        // then on the view model's has-more flag.
        if (hasListener) {
            noDataTipView.setText(getString(com.gartetor.R.string.common_no_search_result));
        } else {
            if (viewModel.getNoteBook() != null) {
                if (viewModel.isHasMore()) {
                    noDataTipView.setText("还没有任何笔记哦");
                } else {
                    noDataTipView.setText("里面空空如也");
                }
            } else {
                noDataTipView.setText("没有笔记文件夹,新建一个吧");
            }
        }
        listView.setOpenLongClickMod(true);
    }

    /**
     * The "choiceModel" argument is stored as the view model's has-more flag; it defaults to false
     * when missing. With no arguments the notebook and flag keep their prior values.
     */
    private void readArguments() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            NoteBook nb = arguments.getParcelable("noteBook");
            boolean choiceModel = arguments.getBoolean("choiceModel",
                    false);
            viewModel.setNoteBook(nb);
            viewModel.setHasMore(choiceModel);
        }
        // Runs even without arguments, so the pending-refresh flag always follows hasListener.
        viewModel.setPendingRefresh(hasListener);
    }

    /**
     * Loads one page through the view model and updates loading, footer, empty and reload views
     * from the observed result.
     */
    private void loadNotes() {
        // When hasListener is true and no cid has been set through filterSuggestions, no request
        // is sent.
        if (hasListener && TextUtils.isEmpty(viewModel.getCid())) {
            return;
        }
        // The full-screen loading view only shows when there is nothing to display yet; later
        // pages rely on the list footer.
        if (viewModel.isNoteListEmpty()) {
            loadingView.setVisibility(View.VISIBLE);
        }
        reloadView.setVisibility(View.GONE);
        // Each call adds a new observer to the LiveData returned by viewModel.loadNotes(), tied to
        // this fragment's lifecycle.
        viewModel.loadNotes().observe(this, new Observer<TDataPageOffList<NoteInfo>>() {
            @Override
            public void onChanged(@Nullable TDataPageOffList<NoteInfo> noteInfo) {
                loadingView.setVisibility(View.GONE);
                listView.onRefreshComplete();
                if (noteInfo != null) {
                    // A result of 1 counts as success; only then is the has-more state updated,
                    // from viewModel.isLastPage().
                    if (noteInfo.getResult() == 1) {
                        if (viewModel.isLastPage()){
                            listView.setHasMoreData(false);
                        }else{
                            listView.setHasMoreData(true);
                        }
                    }
                }
                // adapter can be null if a load result arrives before setupViews has created it.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                // With notes, the search bar's container is shown and the footer is marked
                // complete one second later; with none, the container and footer are hidden.
                if (!viewModel.isNoteListEmpty()) {
                    containerView.setVisibility(View.VISIBLE);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listView.onLoadComplete(true, "");
                        }
                    }, 1000L);
                } else {
                    containerView.setVisibility(View.GONE);
                    listView.hideFooter();
                }
                reloadView.setVisibility(View.GONE);
                // On success the empty tip is refreshed; on a null or failed result the reload
                // view only appears if the list is still empty, so a failed next page keeps the
                // notes already shown.
                if (noteInfo != null && noteInfo.getResult() == 1) {
                    updateEmptyTip();
                } else {
                    if (viewModel.isNoteListEmpty()) {
                        reloadView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Leaves the search input when a result is opened: the keyboard is put away.
     */
    private void exitChoiceMode() {
        // Hides the soft keyboard for whichever view has focus; if the fragment is detached or
        // nothing has focus, nothing happens.
        View focus = getActivity() == null ? null : getActivity().getCurrentFocus();
        if (focus != null) {
            android.view.inputmethod.InputMethodManager imm = (android.view.inputmethod.InputMethodManager)
                    getActivity().getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
            }
        }
    }

    /**
     * Looks up the child views; it must run after onCreateView, because containerView is taken
     * from the separately inflated search bar, not from the root view.
     */
    private void initView(View view) {
        containerView = searchBar.findViewById(com.elnoren.ocr.R.id.container);
        toolbar = (CToolbar) view.findViewById(R.id.toolbar);
        titleView = toolbar.getTitleView();
        leftActionView = toolbar.getLeftAction();
        rightActionView = toolbar.getRightAction();
        rightAction2View = toolbar.getRightAction2();
        reloadView = view.findViewById(R.id.viewReload);
        updateHeaderView = view.findViewById(R.id.rl_updateHeader);
        loadingView = view.findViewById(R.id.viewLoading);
        noListTipView = view.findViewById(R.id.vg_no_list_tip);
        noDataArrowView = view.findViewById(R.id.tv_no_data_arrow);
        listView = (SwipeListView) view.findViewById(R.id.lvTopic);
        noDataTipView = (TextView) view.findViewById(R.id.tvNoDataTip);
    }

    @Override
    public void showSearchHistory() {
        setResultAndFinish();
    }

    private void reloadNotes() {
        // reset comes first so that loadNotes starts again from the first page.
        viewModel.reset();
        loadNotes();
    }

    private void initListeners() {

        listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                reloadNotes();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each path that leaves this method calls onItemClickExit, so the instrumentation
                // enter and exit calls stay paired.
                NBSActionInstrumentation.onItemClickEnter(view, position, this);
                // Header rows (the search bar, when added) have positions below the header count
                // and are not notes.
                if (position < listView.getHeaderViewsCount()) {
                    // The item is header
                    NBSActionInstrumentation.onItemClickExit();
                    return;
                } else {
                    // When hasListener is true, the keyboard is hidden before the note is opened.
                    if (hasListener) {
                        exitChoiceMode();
                    }
                    // getItemAtPosition on the parent already accounts for headers, so the
                    // position can be used as is; rows that are not Note instances are ignored.
                    Object itemObj = parent.getItemAtPosition(position);
                    if (itemObj instanceof Note) {
                        Note note = (Note) itemObj;
                        openNoteInBook(note);
                    }
                }
                NBSActionInstrumentation.onItemClickExit();
            }
        });


    }

    private void setResultAndFinish() {
        // Returns the activity's own launching intent as result data.
        Intent intent = getActivity().getIntent();
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    @Override
    public boolean hasPrevious() {
        // When the view model's has-more flag is set, the original arguments go back to the caller
        // under result code 12 before back navigation is decided.
        if (viewModel.isHasMore()) {
            Intent intent = new Intent();
            intent.putExtras(getArguments());
            getActivity().setResult(12, intent);
        }

        // Back is handled here only if this fragment manager has back stack entries; otherwise the
        // caller handles it.
        FragmentManager fm = getFragmentManager();
        if (fm != null) {
            return fm.getBackStackEntryCount() > 0;
        } else {
            return false;
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: arguments must be in the view model before setupViews reads the notebook
        // name and flags, and the adapter must exist before loadNotes notifies it.
        readArguments();
        setupViews();
        loadNotes();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_REFRESH) {
            if (resultCode == Activity.RESULT_OK) {
                reloadNotes();
            }
        } else if (requestCode == REQUEST_NOTE_DETAIL) {
            // A missing "noteCid" extra still reaches removeNoteByCid, and the list is redrawn
            // either way.
            if (resultCode == Activity.RESULT_OK && data != null) {
                String noteCid = data.getStringExtra("noteCid");
                viewModel.removeNoteByCid(noteCid);
                adapter.notifyDataSetChanged();
                // Mirrors loadNotes: the container and footer are shown or hidden depending on
                // whether notes remain after the removal.
                if (!viewModel.isNoteListEmpty()) {
                    containerView.setVisibility(View.VISIBLE);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listView.onLoadComplete(true, "");
                        }
                    }, 1000L);
                } else {
                    containerView.setVisibility(View.GONE);
                    listView.hideFooter();
                }
                updateEmptyTip();
            }
        }
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // The search screen gets a copy of this fragment's arguments and is started for a
        // REQUEST_SEARCH result.
        if (v == searchBar) {
            Intent intent = new Intent(getActivity(), NoteCooperateSearchActivity.class);
            intent.putExtras(getArguments());
            startActivityForResult(intent, REQUEST_SEARCH);
        } else if (v == toolbar) {
            // Tapping the toolbar acts as scroll-to-top.
            scrollListToTop();
        } else if (v == reloadView) {
            // Retry keeps the view model's paging state and asks for the same page again.
            loadNotes();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Scrolls the list back to the top, jumping close first so the smooth scroll stays short.
     */
    private void scrollListToTop() {
        if (listView != null) {
            int firstVisible = listView.getFirstVisiblePosition();
            int lastVisible = listView.getLastVisiblePosition();
            // Already at the top when the first visible row is 0, so nothing is done.
            if (firstVisible == 0) {
                return;
            }
            // Example: rows 25 to 32 visible, so lastVisible is 32 and greater than 10; the list
            // jumps to row 10, then scrolls smoothly to 0. With rows 3 to 9 visible there is no
            // jump, only the smooth scroll.
            if (lastVisible > 10) {
                listView.setSelection(10);
            }
            // The 20 ms delay lets the jump to row 10 be laid out before the smooth scroll starts.
            listView.postDelayed(new Runnable() {
                public void run() {
                    listView.smoothScrollToPosition(0);
                }
            }, 20);
        }
    }

    /**
     * Shows the empty tip only for an empty list; the arrow shows only when hasListener is false,
     * the has-more flag is false and no notebook was passed.
     */
    private void updateEmptyTip() {
        if (!viewModel.isNoteListEmpty()) {
            noListTipView.setVisibility(View.GONE);
        } else {
            if (!hasListener) {
                if (viewModel.isHasMore()) {
                    noDataArrowView.setVisibility(View.GONE);
                } else {
                    if (viewModel.getNoteBook() != null) {
                        noDataArrowView.setVisibility(View.GONE);
                    } else {
                        noDataArrowView.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                noDataArrowView.setVisibility(View.GONE);
            }
            noListTipView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(NoteListCooperateFragment.class.getName());
        super.onCreate(savedInstanceState);
        // The view model is scoped to this fragment, so it outlives rotation and keeps the loaded
        // notes and paging state.
        viewModel = ViewModelProviders.of(this).get(NoteListCooperateViewModel.class);
        NBSFragmentSession.fragmentOnCreateEnd(NoteListCooperateFragment.class.getName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(NoteListCooperateFragment.class.getName(), "com.elnoren.mobile.note.ui.NoteListCooperateFragment", container);
        View root = inflater.inflate(R.layout.fragment_notebook_result_list, container, false);
        // The search bar layout is inflated without a parent so it can be added to the list as a
        // header in setupViews.
        searchBarContainer = inflater.inflate(R.layout.search_bar_normal, null);
        searchBar = (SearchBar) searchBarContainer.findViewById(com.gartetor.R.id.searchBar);
        NBSFragmentSession.fragmentOnCreateViewEnd(NoteListCooperateFragment.class.getName(), "com.elnoren.mobile.note.ui.NoteListCooperateFragment");
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(NoteListCooperateFragment.class.getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(NoteListCooperateFragment.class.getName(), "com.elnoren.mobile.note.ui.NoteListCooperateFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(NoteListCooperateFragment.class.getName(), "com.elnoren.mobile.note.ui.NoteListCooperateFragment");
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // View lookups happen here, once the root view exists but before onActivityCreated wires
        // them.
        initView(view);
    }

    @Override
    public void onAttachmentClick(Note note, View view) {
    }

    @Override
    public void onShare(NoteInfo note) {
    }

    @Override
    public void onReply(NoteInfo note) {
    }

    @Override
    public void onPraise(NoteInfo note) {
    }

    /**
     * Sends a praise request through the view model and redraws the list when the result arrives,
     * whether it succeeded or not.
     */
    private void observePraiseResult(NoteInfo note) {
        viewModel.praiseNote(note).observe(this, new Observer<TData<PraiseResult>>() {
            @Override
            public void onChanged(@Nullable TData<PraiseResult> praiseResultTData) {
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onSelect(NoteInfo note) {
    }

    public void onDataReady() {
    }

    /**
     * Null items are ignored. Another user's note whose opened state is 0 or 2 needs a
     * confirmation dialog first. Any other case is forwarded straight away: for example, an own
     * note with state 0, or another user's note with state 1.
     */
    private void shareNoteWithCheck(NoteInfo info) {
        if (info == null) {
            return;
        }
        // Compares the note creator's puid with the current account's puid.
        boolean isOwn = StringUtils.isEqual(info.getCreaterPuid(), AccountManager.getInstance().getCurrentAccount().getPuid());
        if (!isOwn && (info.getOpenedState() == 0 || info.getOpenedState() == 2)) {
            showShareDialog(info);
        } else {
            forwardNoteToChat(info);
        }
    }

    /**
     * Wraps the note as a chat attachment and hands it to the forwarding flow.
     */
    private void forwardNoteToChat(NoteInfo info) {
        SourceData sd = new SourceData();
        sd.setSourceType(9);// 转发的文件类型
        sd.setChatAttachment(AttachmentConverter.fromNote(getActivity(), info));
        AttachmentConverter.forward(getActivity(), sd);
    }

    private void showShareDialog(NoteInfo info) {
        CustomerDialog dialog = new CustomerDialog(getActivity());
        // The message depends on the opened state: 0 and 2 each have their own string. This dialog
        // is only reached for those two states.
        if (info.getOpenedState() == 0) {
            dialog.setMessage(getString(R.string.pcenter_notes_share_private_message));
        } else if (info.getOpenedState() == 2) {
            dialog.setMessage(getString(R.string.pcenter_notes_share_limit_message));
        }
        dialog.setCancelButton(R.string.cancel, null);
        // Forwarding happens only on OK; cancel just closes the dialog.
        dialog.setOkButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                forwardNoteToChat(info);
            }
        });
        dialog.show();
    }

    @Override
    public void filterSuggestions(String cid) {
        super.filterSuggestions(cid);
        // Calls arriving before onCreate has made the view model are ignored after the base class
        // has handled them.
        if (viewModel == null) {
            return;
        }
        viewModel.setCid(cid);
        reloadNotes();
    }

    public static NoteListCooperateFragment newInstance(Bundle args) {
        // Arguments are read later in readArguments: a "noteBook" parcelable and a "choiceModel"
        // boolean.
        NoteListCooperateFragment fragment = new NoteListCooperateFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void bindButtonAction(Button button, int buttonKey) {
        super.bindButtonAction(button, buttonKey);
    }

    private void openNoteInBook(Note note) {
        // Looks up the note's notebook first so the detail screen gets its cid and name; the
        // screen is started once the lookup result is observed.
        viewModel.loadNoteBook(note.getNotebookCid()).observe(this, new Observer<NoteBook>() {
            @Override
            public void onChanged(@Nullable NoteBook noteBook) {
                Intent intent = new Intent(getActivity(), ShowNoteActivity.class);
                intent.putExtra("noteId", note.getCid());
                // When no notebook comes back, an empty cid and a fixed root folder name are
                // passed instead.
                if (noteBook != null) {
                    intent.putExtra("notebookCid", noteBook.getCid());
                    intent.putExtra("notebookName", noteBook.getName());
                } else {
                    intent.putExtra("notebookCid", "");
                    intent.putExtra("notebookName", "根目录");
                }
                // Started for REQUEST_NOTE_DETAIL so onActivityResult can drop the note if the
                // detail screen reports it by cid.
                startActivityForResult(intent, REQUEST_NOTE_DETAIL);
            }
        });
    }

    @Override
    public void setCallback(SearchCallback callback) {
        // The base call runs first, and hasListener is then copied into the view model's
        // pending-refresh flag; before onCreate there is no view model and the flag is set later
        // in readArguments.
        super.setCallback(callback);
        if (viewModel != null) {
            viewModel.setPendingRefresh(hasListener);
        }
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(NoteListCooperateFragment.class.getName(), "com.elnoren.mobile.note.ui.NoteListCooperateFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(NoteListCooperateFragment.class.getName(), "com.elnoren.mobile.note.ui.NoteListCooperateFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, NoteListCooperateFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
