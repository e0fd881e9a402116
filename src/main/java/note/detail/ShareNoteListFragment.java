/*
 * Shows a paged list of shared notes, either for one notebook, for a friend or as a general list
 * that can be filtered by a search keyword, with the folders of the current level shown ahead of
 * the notes. onAttach reads the arguments and creates the view model, DAOs and adapter;
 * onCreateView then builds the views, and onActivityCreated sets up the title bar, wires the item
 * callbacks and starts the first load. loadNotes asks ShareNoteListViewModel for the page after
 * those already held in noteList and rebuilds displayList, which the adapter shows, from each
 * response. EventBus handlers for saved, deleted and opened notes patch both lists in place; the
 * fragment is registered from onActivityCreated until onDestroy. Resume and works notebooks,
 * recognized by cids read from preferences, get their own empty page and upload actions.
 */
package note.detail;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.audioplayer.AudioPlayerController;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.LastReply;
import com.elnoren.mobile.group.NotifyFrom;
import com.elnoren.mobile.group.PraiseResult;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.ShareNoteBook;
import com.elnoren.mobile.note.bean.TShareNoteDataList;
import com.elnoren.mobile.note.ui.CreateNoteActivity;
import com.elnoren.mobile.note.ui.ShareNoteListActivity;
import com.elnoren.mobile.note.ui.ShareNoteListAdapter;
import com.elnoren.mobile.note.ui.ShareNoteSearchActivity;
import com.elnoren.mobile.note.ui.ShowNoteActivity;
import com.elnoren.mobile.note.viewmodel.ShareNoteListViewModel;
import com.elnoren.mobile.note.widget.NoteListTitleBar;
import com.elnoren.mobile.note.widget.ShareNoteItemView;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.gartetor.to.TData;
import com.gartetor.widget.PullToRefreshAndLoadListView;
import com.gartetor.widget.PullToRefreshListView;
import com.gartetor.widget.SwipeListView;

import app.net.Resource2;
import app.base2.task.TaskCallback;
import app.api.ApiUrls;
import app.attachment.convert.PraiseRequest;
import app.attachment.convert.TopicCacheManager;
import app.attachment.menu.NoteChangeNotifier;
import app.attachment.menu.PublicNoteBookManager;
import app.note.event.NoteChangeEvent;
import app.note.event.NoteOpenedEvent;
import app.note.event.NoteSavedEvent;
import app.note.event.NoteSyncEvent;
import app.database2.NoteImageDao;
import app.datalist.ListRequestCodes;
import app.image3.PreferenceUtils;
import app.list.BaseActionFragment;
import app.note.draft.NoteBookDao;
import app.note.draft.NoteDao;
import app.startup.api.AttachmentConverter;
import app.util2.CommonUtils2;
import app.util2.DensityUtils;
import app.util2.StringUtils3;
import app.util2.ToastUtils2;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 共享笔记列表。
 * 同时也是查询结果列表
 */
public class ShareNoteListFragment extends BaseActionFragment
        implements AdapterView.OnItemClickListener, View.OnClickListener {

    public static final int REQUEST_CODE_SHARE = 66;
    /**
     * Used both as the page size sent to the server and as the divisor that turns the number of
     * notes already loaded into the next page number.
     */
    public static final int PAGE_SIZE = 20;

    /**
     * Created on the thread that builds the fragment; used to defer the final completeRefresh
     * after a load and to hide the private-note tip after a delay.
     */
    public Handler handler = new Handler();

    public String noteBookCid;
    public String noteBookName;
    public String friendPuid;
    public String noteTitle;
    /**
     * Search keyword set by filterSuggestions and sent with every page request; it stays in effect
     * for later pages and for pull-to-refresh until another filter call replaces it.
     */
    public String keyword6;
    public String resumeCid;  //简历笔记本Cid
    public String worksCid;  //作品笔记本Cid
    public View searchBarView;
    public View emptyView;
    public ImageView emptyIcon;
    public TextView emptyTip;
    public TextView noDataText;
    public View loadingView;
    public View reloadView;
    public ImageView createButton;  //创建简历或作品按钮

    public String fromSource;
    /**
     * Count of notes reported by the server for the current query; compared with noteList.size()
     * to decide whether more pages exist and with noteAllCount to work out how many notes are
     * hidden.
     */
    public int totalCount;
    /**
     * A value of 3 makes loadNotes close the screen when the notebook turns out to be closed to
     * viewers other than its creator.
     */
    public int enterMarkType = 0;//进入笔记列表的方式
    public String noteCid;//笔记cid
    public int noteAllCount;//笔记本中总笔记数
    public int ownerSex;
    public Account ownerAccount;
    public Account viewerAccount;//当前登录账户
    /**
     * Starts true in initViews and is cleared after the first call to showHiddenNoteTip, so the
     * tip is shown at most once per view creation.
     */
    public boolean showPersonalTip;

    public NoteListTitleBar titleBar;
    public View titleBarView;
    public Button leftButton;
    public TextView titleText;
    public Button rightButton;
    public SwipeListView listView;

    public Activity hostActivity;
    public ShareNoteListAdapter adapter;
    /**
     * Every note fetched so far, page after page; its size drives the next page number, so it is
     * reset to a new empty list before any load that should start again from page 1.
     */
    public List<NoteInfo> noteList;
    /**
     * The adapter's rows, rebuilt on each successful response as the folder list followed by all
     * of noteList; it can hold ShareNoteBook and NoteInfo entries, which onItemClick tells apart
     * by type.
     */
    public List<Parcelable> displayList;
    public RelativeLayout personalNoteLayout;
    public TextView personalNoteText;

    public ShareNoteListViewModel viewModel;
    public NoteBookDao noteBookStore;
    public int itemWidth;
    public NoteDao shareNoteStore;
    public NoteImageDao noteCache;
    public NoteBook noteBook;
    public int fromType;

    public ShareNoteListFragment() {
    }

    /**
     * When noteBookCid is empty no arguments bundle is attached at all, so onAttach leaves every
     * argument field null and the fragment shows the general list.
     */
    public static ShareNoteListFragment newInstance(String noteBookCid, String noteBookName, String kw) {
        ShareNoteListFragment fragment = new ShareNoteListFragment();
        if (!StringUtils3.isEmpty(noteBookCid)) {
            Bundle args = new Bundle();
            args.putString("noteBookCid", noteBookCid);
            args.putString("noteBookName", noteBookName);
            args.putString("kw", kw);
            fragment.setArguments(args);
        }
        return fragment;
    }

    /**
     * Inflate the layout for this fragment
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The search bar is inflated here, before initViews, because initViews may add it as a
        // list header and always sets its click listener.
        super.onCreateView(inflater, container, savedInstanceState);
        searchBarView = inflater.inflate(R.layout.search_bar_normal, null);
        View view = inflater.inflate(R.layout.fragment_share_note_list, null);
        initViews(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Registering here pairs with the unregister in onDestroy; the @Subscribe handlers below
        // touch the lists created at the end of this method and in onAttach.
        EventBus.getDefault().register(this);

        // Title bar setup has three modes: a notebook shows its name and a share button, a friend
        // list shows the given title or the tab name with no right button, and the general list
        // either shows a new-note button or, when the inherited hasListener flag is set, hides the
        // whole title bar.
        if (!StringUtils3.isEmpty(noteBookCid) || !TextUtils.isEmpty(friendPuid)) {
            titleBar.actionView.setVisibility(View.GONE);
            titleText.setVisibility(View.VISIBLE);
            leftButton.setVisibility(View.VISIBLE);
            if (!StringUtils3.isEmpty(noteBookCid)) {

                titleText.setText(noteBookName);
                rightButton.setCompoundDrawablesWithIntrinsicBounds(
                        com.gartetor.R.drawable.group_shared, 0, 0, 0);
                rightButton.setVisibility(View.VISIBLE);
            } else if (!StringUtils3.isEmpty(friendPuid)) {
                if (!StringUtils3.isEmpty(noteTitle)) {
                    titleText.setText(noteTitle);
                } else {

                    titleText.setText(hostActivity.getString(R.string.tab_note));
                }
                rightButton.setVisibility(View.GONE);

            }
        } else {
            if (!hasListener) {

                rightButton.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.ic_new_topic, 0, 0, 0);
                rightButton.setVisibility(View.VISIBLE);
                titleText.setText("好友笔记");
                titleText.setVisibility(View.GONE);
            } else {

                titleBarView.setVisibility(View.GONE);
            }
        }

        /**
         * 简历与作品等特殊处理
         */
        NoteBook worksNoteBook = this.noteBook;
        // Runs after the mode setup so that a resume or works notebook overrides the share icon
        // with the new-note icon; onClick then routes the right button to the upload path for
        // these notebooks.
        if (worksNoteBook != null && TextUtils.equals(resumeCid, worksNoteBook.getCid())) {//传递进来的是简历笔记本
            titleText.setText(noteBookName);
            rightButton.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.ic_new_topic, 0, 0, 0);
            rightButton.setVisibility(View.VISIBLE);

        } else if (worksNoteBook != null && TextUtils.equals(worksCid, worksNoteBook.getCid())) {//传递进来的是作品笔记本
            titleText.setText(noteBookName);
            rightButton.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.ic_new_topic, 0, 0, 0);
            rightButton.setVisibility(View.VISIBLE);
        }

        // Item-level actions forwarded from each ShareNoteItemView: praise toggles locally and on
        // the server, edit and last-reply open ShowNoteActivity with different extras, share
        // checks sync state and privacy first, and a notebook tag opens a nested list of that
        // notebook.
        adapter.setContentItemListener(new ShareNoteItemView.ContentItemListener() {

            @Override
            public void onPraiseClick(NoteInfo topic) {
                togglePraise(topic);
            }

            @Override
            public void onEditClick(NoteInfo topic) {
                Intent intent = new Intent(getContext(), ShowNoteActivity.class);
                intent.putExtra("noteId", topic.getCid());
                intent.putExtra("edit", true);
                getContext().startActivity(intent);
            }

            @Override
            public void onLastReplyClick(NoteInfo topic) {
                LastReply data = topic.getLastReply();
                if (data == null) {
                    return;
                }
                Intent intent = new Intent(hostActivity, ShowNoteActivity.class);
                intent.putExtra("noteId", topic.getCid());
                intent.putExtra("from", ListRequestCodes.requestCode29);
                intent.putExtra("replyId", data.getReplyId());
                intent.putExtra("createrPuId", topic.getCreaterPuid());
                intent.putExtra("createrId", topic.getCreaterId());
                intent.putExtra("notebookCid", topic.getNotebookCid());
                intent.putExtra("notebookName", topic.getNotebookName());
                hostActivity.startActivity(intent);
            }

            @Override
            public void onShareClick(NoteInfo topic) {

                // The local draft store is consulted only to block forwarding; a note that is not
                // in the local store passes straight to handleShareClick.
                Note note = shareNoteStore.getNote(topic.getCid());
                if (note != null) {
                    // 未同步或同步失败的笔记不能转发
                    if (note.getEditStatus() == 5 || note.getEditStatus() == 3) {
                        ToastUtils2.showMessage(hostActivity, "笔记未同步，请同步后再转发");
                        return;
                    }
                }
                handleShareClick(topic);
            }

            @Override
            public void onNoteBookClick(String noteBookCid, String noteBookName) {
                openNoteBookListInternal(noteBookCid, noteBookName);
            }
        });

        listView.setAdapter(adapter);

        // Fresh lists here mean the first request always asks for page 1, since the page number is
        // derived from noteList.size().
        noteList = new ArrayList<>();
        displayList = new ArrayList<>();
        loadNotes();


    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        hostActivity = activity;
        // The view model is scoped to this fragment, so loadNotes gets its LiveData from the same
        // instance for every page.
        viewModel = ViewModelProviders.of(this).get(ShareNoteListViewModel.class);
        noteCache = NoteImageDao.getInstance(activity);

        noteBookStore = NoteBookDao.getInstance(hostActivity);
        shareNoteStore = NoteDao.getInstance(hostActivity);

        // Both cids default to an empty string, and every resume/works check below compares them
        // with a notebook cid, so these reads must happen before initViews and onActivityCreated
        // use them.
        resumeCid = PreferenceUtils.getString(hostActivity, "MY_RESUME_CID", "");
        worksCid = PreferenceUtils.getString(hostActivity, "MY_WORKS_CID", "");


        Bundle bundle = getArguments();
        if (bundle != null) {
            noteBookCid = bundle.getString("noteBookCid");
            noteBookName = bundle.getString("noteBookName");
            friendPuid = bundle.getString("fpuid");
            noteTitle = bundle.getString("title");
            fromSource = bundle.getString("fromFlowers");

            ownerAccount = bundle.getParcelable("userInfo");
            viewerAccount = bundle.getParcelable("curUser");
            noteAllCount = bundle.getInt("noteAllCount");
            noteBook = bundle.getParcelable("noteBook");
            enterMarkType = bundle.getInt("enterMarkType", 0);
            noteCid = bundle.getString("noteCid");
            fromType = bundle.getInt(ListRequestCodes.extraFrom);
        }

        // A NoteBook passed as an argument takes precedence over the separate cid and name
        // strings.
        if (noteBook != null) {
            noteBookCid = noteBook.getCid();
            noteBookName = noteBook.getName();
        }

        noteList = new ArrayList<NoteInfo>();
        displayList = new ArrayList<>();

        adapter = new ShareNoteListAdapter(hostActivity);
        //是在笔记本的笔记列表里
        adapter.setFromNoteBook(!StringUtils3.isEmpty(noteBookCid));

        // Width available to one item, sent to the server with each page request: for example a
        // 1080 px screen at density 3 gives 1080 - 90 = 990.
        itemWidth = DensityUtils.getScreenWidth(activity) - DensityUtils.dp2px(activity, 30.0F);
    }

    /**
     * Called from onCreateView, after onAttach has set hostActivity, noteBook and the resume/works
     * cids that this method reads.
     */
    private void initViews(View view) {
        showPersonalTip = true;

        personalNoteLayout = (RelativeLayout) view.findViewById(R.id.rlPersonnalNote);
        personalNoteText = (TextView) view.findViewById(R.id.tvPersonnalNote);

        titleBarView = view.findViewById(R.id.viewTitleBar);
        // Tapping the title bar scrolls the list back to the first row.
        titleBarView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                listView.setSelection(0);
            }
        });

        titleBar = (NoteListTitleBar) titleBarView;

        listView = (SwipeListView) view.findViewById(R.id.listView);
        listView.setFooterBackground(0xfff5f6f8);
        listView.setFooterPaddingBottom(DensityUtils.dp2px(hostActivity, 8.0F));
        listView.setOnItemClickListener(this);

        loadingView = view.findViewById(R.id.viewLoading);
        reloadView = view.findViewById(R.id.viewReload);

        noDataText = (TextView) view.findViewById(R.id.tvNoDataTip);
        noDataText.setText("亲，小伙伴还没有共享笔记哦");

        reloadView.setOnClickListener(this);

        emptyView = view.findViewById(R.id.viewNoData);
        emptyIcon = (ImageView) view.findViewById(R.id.iv_img);
        emptyTip = (TextView) view.findViewById(com.gartetor.R.id.tvTip);
        createButton = (ImageView) view.findViewById(R.id.tvCreate);

        // The resume and works notebooks replace the generic empty view with their own icon, text
        // and an upload button handled in onClick.
        NoteBook worksNoteBook = this.noteBook;
        if (worksNoteBook != null && TextUtils.equals(resumeCid, worksNoteBook.getCid())) {//传递进来的是简历笔记本

            emptyIcon.setImageResource(R.drawable.icon_my_resume);
            emptyTip.setText("您暂时还没有上传简历哦～");
            createButton.setBackgroundResource(R.drawable.icon_upload_resume);
            createButton.setOnClickListener(this);
        } else if (worksNoteBook != null && TextUtils.equals(worksCid, worksNoteBook.getCid())) {//传递进来的是作品笔记本
            emptyIcon.setImageResource(R.drawable.icon_my_works);
            emptyTip.setText("快上传自己创作的各种作品吧");
            createButton.setBackgroundResource(R.drawable.icon_upload_works);
            createButton.setOnClickListener(this);
        }

        listView.enablePullToRefresh();//开启下拉刷新
        listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh discards all loaded pages so loadNotes computes page 1 again;
                // load-next-page keeps noteList so the next page number follows from its size.
                noteList = new ArrayList<>();
                displayList = new ArrayList<>();
                loadNotes();
            }
        });
        listView.setLoadNextPageListener(new PullToRefreshAndLoadListView.LoadNextPageListener() {
            @Override
            public void onLoadNextPage() {
                loadNotes();
            }
        });
        // The search bar header is added only in the general list, not inside a notebook, a friend
        // list or when hasListener is set; it must be added before the adapter is set in
        // onActivityCreated.
        if (!hasListener && TextUtils.isEmpty(noteBookCid) && TextUtils.isEmpty(friendPuid)) {
            listView.addHeaderView(searchBarView);
        }

        searchBarView.setOnClickListener(this);

        leftButton = (Button) view.findViewById(R.id.btnLeft);
        leftButton.setOnClickListener(this);

        rightButton = (Button) view.findViewById(R.id.btnRight);
        rightButton.setOnClickListener(this);

        titleText = (TextView) view.findViewById(com.elnoren.ocr.R.id.tvTitle);
    }

    /**
     * Starts a new query for the keyword: both lists are replaced so the request goes out for page
     * 1 with the keyword stored in keyword6.
     */
    @Override
    public void filterSuggestions(String keyword) {
        super.filterSuggestions(keyword);
        this.keyword6 = keyword;
        noteList = new ArrayList<>();
        displayList = new ArrayList<>();
        loadNotes();
    }

    private void loadNotes() {

        // Without a verified login the host activity is closed instead of sending a request.
        if (!AccountManager.getInstance().isLoginVerified()) {
            hostActivity.finish();
            return;
        }
        // The full-screen loading view appears only when there is nothing on screen, so paging or
        // refreshing over existing rows keeps the list visible.
        if (adapter.getCount() == 0) {
            loadingView.setVisibility(View.VISIBLE);
        }

        // The reload view and its click handler are cleared for the duration of the request; the
        // failure branch restores them only when nothing is displayed.
        reloadView.setVisibility(View.GONE);
        reloadView.setOnClickListener(null);
        // Page number is the count of notes already loaded divided by PAGE_SIZE, plus one: 0 notes
        // gives page 1, 40 notes gives page 3.
        int pageNum = (noteList.size() / PAGE_SIZE) + 1;
        viewModel.loadShareNotes(AccountManager.getInstance().getCurrentAccount().getPuid(),
                friendPuid, noteBookCid, null, keyword6, 128, itemWidth, pageNum, PAGE_SIZE)
                .observe(this, new Observer<Resource2<TShareNoteDataList>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TShareNoteDataList> resource) {
                        // Intermediate loading states are ignored; only the finished resource
                        // updates the UI.
                        if (resource.isLoading()) {
                            return;
                        }

                        loadingView.setVisibility(View.GONE);
                        listView.completeRefresh();
                        listView.completeLoad();
                        noDataText.setVisibility(View.GONE);
                        emptyView.setVisibility(View.GONE);


                        TShareNoteDataList noteResult = resource.data;
                        // A missing payload is replaced by an empty result object so the branches
                        // below can read it without null checks.
                        if (noteResult == null) {
                            noteResult = new TShareNoteDataList();
                        }
                        if (noteResult.getResult() == 1 && noteResult.getData() != null) {
                            totalCount = noteResult.getData().getAllCount();
                            // displayList is rebuilt from scratch on every successful page:
                            // folders from this response first, then every note accumulated in
                            // noteList.
                            displayList.clear();
                            //文件夹排在笔记之前
                            if (displayList.isEmpty()) {
                                adapter.setItems(displayList);
                                List<ShareNoteBook> noteBooks = noteResult.getData().getFolderList();
                                if (noteBooks != null) {
                                    displayList.addAll(noteBooks);
                                }
                            }

                            // When entered with type 3, a notebook that is not open and not
                            // created by the current user closes the screen; a NoteChangeEvent
                            // carrying noteCid is posted first so subscribers such as onNoteDel
                            // drop that note from their lists.
                            if (enterMarkType == 3
                                    && noteResult.getData() != null
                                    && noteResult.getData().getOpenedState() == 0  //不公开
                                    && !StringUtils3.isEqual(noteResult.getData().getCreaterPuid(), AccountManager.getInstance().getCurrentAccount().getPuid())//且不是创建者
                            ) {
                                ToastUtils2.showToast(hostActivity, R.string.notebook_detail_private_preview_tip);
                                if (!StringUtils3.isEmpty(noteCid)) {
                                    Note note = new Note();
                                    note.setCid(noteCid);
                                    EventBus.getDefault().post(new NoteChangeEvent(note));
                                }
                                hostActivity.finish();
                                return;
                            }

                            // The new page is appended to noteList before displayList copies all
                            // of it, so earlier pages stay on screen behind the folders.
                            if (noteResult.getData().getList() != null) {
                                noteList.addAll(noteResult.getData().getList());
                                displayList.addAll(noteList);
                            }
                            adapter.notifyDataSetChanged();

                            // More pages are offered until the loaded notes reach the server
                            // total: with totalCount 45, the third page brings noteList to 45 and
                            // paging stops.
                            if (noteList.size() >= totalCount) {
                                listView.setHasMoreData(false);
                            } else {
                                listView.setHasMoreData(true);
                            }

                            if (displayList.isEmpty()) {
                                //简历/作品笔记本显示专用的空页面，其余显示提示文字
                                if (noteBook != null && (TextUtils.equals(resumeCid, noteBook.getCid()) || TextUtils.equals(worksCid, noteBook.getCid()))) {
                                    emptyView.setVisibility(View.VISIBLE);
                                    noDataText.setVisibility(View.GONE);
                                } else {
                                    emptyView.setVisibility(View.GONE);
                                    noDataText.setVisibility(View.VISIBLE);
                                    // With an empty notebook list the share button is hidden when
                                    // the server reports the notebook as deleted and shown
                                    // otherwise; the server message, when present, replaces the
                                    // default empty text.
                                    if (noteResult.getData().getNotebookDeleted() == 1) {
                                        if (!StringUtils3.isEmpty(noteBookCid)) {
                                            rightButton.setVisibility(View.GONE);
                                        }
                                    } else {
                                        if (!StringUtils3.isEmpty(noteBookCid)) {
                                            rightButton.setVisibility(View.VISIBLE);
                                        }

                                    }
                                    if (StringUtils3.isEmpty(noteResult.getMsg())) {
                                        noDataText.setText("亲，小伙伴还没有共享笔记哦");
                                    } else {
                                        noDataText.setText(noteResult.getMsg());
                                    }
                                }

                            } else {
                                onDataChanged();
                            }


                        } else {
                            // On failure the reload view is shown only if nothing is displayed;
                            // with rows already on screen the user just sees the error toast and
                            // keeps the list.
                            if (displayList.isEmpty()) {
                                reloadView.setVisibility(View.VISIBLE);
                                reloadView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        loadNotes();
                                    }
                                });
                            }
                            String errorMsg = noteResult.getErrorMsg();
                            if (StringUtils3.isBlank(errorMsg)) {
                                errorMsg = "加载失败";
                            }
                            ToastUtils2.showMessage(hostActivity, errorMsg);
                        }
                        listView.setLoadFinished(true, null);
                        // Posted to the handler so the check runs after the list has processed the
                        // calls above; refresh is completed again only when neither a refresh nor
                        // a page load is in progress.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (!listView.isRefreshing() && !listView.isLoading()) {
                                    listView.completeRefresh();
                                }
                            }
                        });
                        showHiddenNoteTip();
                    }
                });
    }

    /**
     * Opens the note editor bound to the current notebook with the folder locked and the given
     * title prefilled; used for the resume and works upload actions.
     */
    public void createNoteWithTitle(String title) {
        Intent intent = new Intent(getActivity(), CreateNoteActivity.class);
        intent.putExtra("noteBook", noteBook);
        intent.putExtra("canChangeFolder", false);
        intent.putExtra("title", title);
        intent.putExtra("useNewEditor", true);
        hostActivity.startActivity(intent);
    }

    /**
     * 新建笔记（简历/作品笔记本除外）
     */
    public void createNote() {
        // Outside the resume and works notebooks a new note goes into the public notebook supplied
        // by PublicNoteBookManager.
        Intent intent = new Intent(getActivity(), CreateNoteActivity.class);
        intent.putExtra("noteBook", new PublicNoteBookManager(hostActivity).getPublicNoteBook());
        intent.putExtra("useNewEditor", true);
        startActivityForResult(intent, 62226);
    }

    /**
     * 判断私密笔记显示与否
     */
    public void showHiddenNoteTip() {
        // Shown only when opened from the flowers source, on the first call after view creation,
        // and when someone else's notebook has more notes than the server returned; for example 12
        // notes in all with 9 returned gives a tip about 3 private notes that hides after 5000 ms.
        if ("fromFlowers".equals(fromSource) && showPersonalTip) {
            if (noteAllCount > 0 && (noteAllCount - totalCount) > 0 && !viewerAccount.getUid().equals(ownerAccount.getUid())) {
                personalNoteLayout.setVisibility(View.VISIBLE);
                // The pronoun in the tip is chosen by ownerSex, with 1 selecting the first form.
                ownerSex = ownerAccount.getSex();
                String text = "其中有" + (noteAllCount - totalCount) + "条为" + (ownerSex == 1 ? "他" : "她") + "的私有笔记，您不能看到哦";
                SpannableString spannableString = new SpannableString(text);
                ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
                spannableString.setSpan(redSpan, 3, 4 + String.valueOf(noteAllCount).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                personalNoteText.append(spannableString);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        personalNoteLayout.setVisibility(View.GONE);
                    }
                }, 5000);
            }
        }
        // Cleared regardless of whether the tip was shown, so later loads never show it.
        showPersonalTip = false;

    }

    /**
     * Called after a successful non-empty load and after onNewNote; it does nothing here.
     */
    public void onDataChanged() {

    }

    @Override
    public void onClick(View v) {
        if (v == leftButton) {
            hostActivity.finish();
        } else if (v == searchBarView) {
            Intent searchIntent = new Intent(hostActivity, ShareNoteSearchActivity.class);
            startActivity(searchIntent);
        } else if (v == rightButton) {
            // Inside an ordinary notebook the right button shares the notebook; inside the resume
            // or works notebook it opens an upload editor with a matching title; anywhere else it
            // creates a note in the public notebook.
            if (!StringUtils3.isEmpty(noteBookCid) && !StringUtils3.isEqual(resumeCid, noteBookCid)//是在笔记列表里（非简历）
                    && !StringUtils3.isEqual(worksCid, noteBookCid)//是在笔记列表里（非作品）
            ) {
                shareNoteBook(noteBookCid, noteBookName);
            } else {
                if (StringUtils3.isEqual(resumeCid, noteBookCid) || StringUtils3.isEqual(worksCid, noteBookCid)) {//是在简历或作品笔记列表里（上传简历或作品）
                    String title = "";
                    if (StringUtils3.isEqual(resumeCid, noteBookCid)) {
                        title = "上传简历";
                    } else if (StringUtils3.isEqual(worksCid, noteBookCid)) {
                        title = "上传作品";
                    }
                    createNoteWithTitle(title);
                } else {
                    createNote();
                }

            }


        } else if (v == createButton) {

            // The empty-page upload button acts only in the resume or works notebook, the only
            // places initViews gives it a click listener.
            if (StringUtils3.isEqual(resumeCid, noteBookCid) || StringUtils3.isEqual(worksCid, noteBookCid)) {//是在简历或作品笔记列表里（上传简历或作品）
                String title = "";
                if (StringUtils3.isEqual(resumeCid, noteBookCid)) {
                    title = "上传简历";
                } else if (StringUtils3.isEqual(worksCid, noteBookCid)) {
                    title = "上传作品";
                }
                createNoteWithTitle(title);
                return;
            }
        }
    }

    /**
     * Builds a NoteBook holding only the cid and name and hands it to the forward flow as the
     * source.
     */
    private void shareNoteBook(String noteBookCid, String noteBookName) {
        SourceData sourceData = new SourceData();
        sourceData.setSourceType(10);
        NoteBook noteBook = new NoteBook();
        noteBook.setCid(noteBookCid);
        noteBook.setName(noteBookName);
        sourceData.setNoteBook(noteBook);
        AttachmentConverter.forward(hostActivity, sourceData);
    }


    private void openNoteDetail(NoteInfo note) {
        Intent intent = new Intent(hostActivity, ShowNoteActivity.class);
        intent.putExtra("noteId", note.getCid());
        intent.putExtra(ListRequestCodes.extraFrom, ListRequestCodes.requestCode23);
        // When this list was opened with requestCode32, the note screen is told to hide its sign
        // and left title controls.
        if (fromType == ListRequestCodes.requestCode32) {
            intent.putExtra("isShowSign", false);
            intent.putExtra("isShowTitleLeft", false);
        }
        startActivity(intent);
    }

    /**
     * 添加或取消赞
     */
    private void togglePraise(NoteInfo topic) {
        final NoteInfo info = topic;
        String url = null;
        // The current isPraise value picks the praise or cancel URL and is then flipped locally
        // before the request: a note at 0 with 4 praises shows 1 and 5 at once.
        if (topic.getIsPraise() == 0) {
            url = ApiUrls.getPraiseUrl(hostActivity, topic.getCid());
        } else {
            url = ApiUrls.getCancelPraiseUrl(hostActivity, topic.getCid());
        }

        if (topic.getIsPraise() == 0) {
            topic.setIsPraise(1);
            topic.setPraise_count(topic.getPraise_count() + 1);
        } else {
            topic.setIsPraise(0);
            topic.setPraise_count(topic.getPraise_count() - 1);
        }
        adapter.notifyDataSetChanged();
        PraiseRequest request = new PraiseRequest(hostActivity);
        // The praising flag is broadcast as true now and as false when the request completes,
        // whatever its result, so other views can track the request.
        topic.setPraiseing(true);
        NoteChangeNotifier.getInstance().notifyPraising(topic.isPraiseing(), NotifyFrom.TOPICBODY, topic);
        request.execute(this, url, new TaskCallback<TData<PraiseResult>>() {

            @Override
            public void onError(Throwable exception) {
            }

            @Override
            public void onComplete(TData<PraiseResult> data) {
                // Only a successful result clears the topic cache and broadcasts the praise
                // change.
                if (data.getResult() == 1) {
                    TopicCacheManager.getInstance().clear();
                    adapter.notifyDataSetChanged();
                    NoteChangeNotifier.getInstance().notifyPraiseChanged(info, NotifyFrom.TOPICBODY);
                }
                topic.setPraiseing(false);
                NoteChangeNotifier.getInstance().notifyPraising(topic.isPraiseing(), NotifyFrom.TOPICBODY, topic);
            }
        });
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItemAtPosition accounts for the search bar header, so the position maps to the right
        // row; folders open a nested list and notes open their detail screen.
        Object data = parent.getItemAtPosition(position);
        if (data instanceof NoteInfo) {
            openNote((NoteInfo) data);
        } else if (data instanceof ShareNoteBook) {
            ShareNoteBook noteBook = (ShareNoteBook) data;
            openNoteBookListInternal(noteBook.getCid(), noteBook.getName());
        }
    }

    /**
     * Opens a new ShareNoteListActivity scoped to the given notebook rather than replacing this
     * fragment's contents.
     */
    private void openNoteBookListInternal(String noteBookCid, String noteBookName) {
        Intent intent = new Intent(hostActivity, ShareNoteListActivity.class);
        intent.putExtra("noteBookCid", noteBookCid);
        intent.putExtra("noteBookName", noteBookName);
        startActivity(intent);
    }


    private void openNote(final NoteInfo note) {
        openNoteDetail(note);
    }

    /**
     * 新笔记插入到最上面，已有笔记就地更新
     */
    @Subscribe
    public void onNewNote(NoteSavedEvent event) {
        // An edited note has its content, images, attachment and title copied into the matching
        // noteList entry, and the displayList entry with the same cid is replaced by that entry; a
        // new note is inserted at index 0 of both lists, above the folders.
        Note note = event.getNote();
        if (note == null) {
            return;
        }
        if (!event.isNew()) {
            NoteInfo noteInfo = null;
            for (NoteInfo info : noteList) {
                if (note.getCid().equals(info.getCid())) {
                    info.setContent(note.getContent());
                    info.setImgs(note.getImgs());
                    info.setAttachment(note.getAttachment());
                    info.setTitle(note.getTitle());
                    noteInfo = info;
                    break;
                }
            }
            for (int i = 0; i < displayList.size(); i++) {
                Parcelable obj = displayList.get(i);
                if (obj instanceof NoteInfo) {
                    NoteInfo info = (NoteInfo) obj;
                    if (note.getCid().equals(info.getCid())) {
                        displayList.remove(i);
                        displayList.add(i, noteInfo);
                        break;
                    }
                }
            }
        } else {
            ((List) noteList).add(0, note);
            displayList.add(0, note);
        }

        // The empty-state logic repeats the rules of loadNotes so the view is right after local
        // edits without another request.
        if (displayList.isEmpty()) {
            //简历/作品笔记本显示专用的空页面，其余显示提示文字
            if (noteBook != null && (TextUtils.equals(resumeCid, noteBook.getCid()) || TextUtils.equals(worksCid, noteBook.getCid()))) {
                emptyView.setVisibility(View.VISIBLE);
                noDataText.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.GONE);
                noDataText.setVisibility(View.VISIBLE);
                noDataText.setText("亲，小伙伴还没有共享笔记哦");
            }

        } else {
            emptyView.setVisibility(View.GONE);
            noDataText.setVisibility(View.GONE);
        }
        onDataChanged();
        adapter.notifyDataSetChanged();
    }

    @Subscribe
    public void onNoteDel(NoteChangeEvent event) {
        // Events arriving while the host activity is finishing are ignored.
        if (CommonUtils2.isActivityFinishing(hostActivity)) {
            return;
        }
        Note note = event.getNote();
        // The note is found by cid in noteList and removed from both lists by that same object; a
        // note not in noteList leaves both lists unchanged.
        if (noteList != null && !noteList.isEmpty()) {
            NoteInfo noteInfo = null;
            for (NoteInfo info : noteList) {
                if (StringUtils3.isEqual(note.getCid(), info.getCid())) {
                    noteInfo = info;
                    break;
                }
            }
            if (noteInfo != null) {
                noteList.remove(noteInfo);
                displayList.remove(noteInfo);
            }
        }

        if (displayList.isEmpty()) {
            //简历/作品笔记本显示专用的空页面，其余显示提示文字
            if (noteBook != null && (TextUtils.equals(resumeCid, noteBook.getCid()) || TextUtils.equals(worksCid, noteBook.getCid()))) {
                emptyView.setVisibility(View.VISIBLE);
                noDataText.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.GONE);
                noDataText.setVisibility(View.VISIBLE);
                noDataText.setText("亲，小伙伴还没有共享笔记哦");
            }

        } else {
            emptyView.setVisibility(View.GONE);
            noDataText.setVisibility(View.GONE);
        }
        adapter.notifyDataSetChanged();
    }


    @Subscribe
    public void onNoteOpend(NoteOpenedEvent event) {
        // Copies read, praise and reply counters from the opened note into the entry with the same
        // cid in noteList; only the first match is updated.
        NoteInfo note = event.getNoteInfo();
        for (NoteInfo info : noteList) {
            if (info.getCid().equals(note.getCid())) {
                info.setReadPersonCount(note.getReadPersonCount());
                info.setReadCount(note.getReadCount());
                info.setPraise_count(note.getPraise_count());
                info.setPraise_users(note.getPraise_users());
                info.setIsPraise(note.getIsPraise());
                info.setReply_count(note.getReply_count());
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                break;
            }
        }
    }

    @Subscribe
    public void onSyncFinish(NoteSyncEvent event) {
    }


    @Override
    public void onResume() {
        super.onResume();
        // Only the general list, with no notebook, no friend and no listener, refreshes its title
        // bar on resume.
        if (StringUtils3.isEmpty(noteBookCid) && StringUtils3.isEmpty(friendPuid) && !hasListener) {
            titleBar.refresh();
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters the handlers registered in onActivityCreated and stops any audio that list
        // items started.
        EventBus.getDefault().unregister(this);
        AudioPlayerController.getInstance().stop();
        super.onDestroy();
    }

    /**
     * 转发笔记
     *
     * @param note
     */
    private void forwardNote(NoteInfo note) {
        // Wraps the note as a chat attachment and passes it to the forward flow.
        SourceData sourceData = new SourceData();
        sourceData.setSourceType(9);
        sourceData.setChatAttachment(AttachmentConverter.toChatAttachment(hostActivity, note));
        AttachmentConverter.forward(hostActivity, sourceData);
    }

    /**
     * 转发分享笔记
     *
     * @param note
     */
    private void handleShareClick(final NoteInfo note) {

        if (note == null) {
            return;
        }

        // Another user's note in opened state 0 or 2 asks for confirmation first; the current
        // user's own notes and notes in any other state are forwarded directly.
        if (!StringUtils3.isEqual(note.getCreaterPuid(), AccountManager.getInstance().getCurrentAccount().getPuid())
                && (note.getOpenedState() == 0 || note.getOpenedState() == 2)) {
            // 分享不是自己的私密笔记才进行提示
            showSharePrivacyDialog(note);
        } else {
            // 分享自己的笔记或非私密笔记
            forwardNote(note);
        }
    }

    /**
     * 分享私密笔记的提示框
     *
     * @param note
     */
    private void showSharePrivacyDialog(final NoteInfo note) {
        CustomerDialog dialog = new CustomerDialog(hostActivity);
        // The dialog text depends on the opened state; confirming forwards the note, cancelling
        // does nothing.
        if (note.getOpenedState() == 0) {
            dialog.setMessage(getString(R.string.pcenter_notes_share_private_message));
        } else if (note.getOpenedState() == 2) {
            dialog.setMessage(getString(R.string.pcenter_notes_share_limit_message));
        }
        dialog.setNegativeButton(R.string.cancel, null);
        dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                forwardNote(note);
            }
        });
        dialog.show();
    }

    /**
     * Gives each note without flower data the first flower whose uid matches the creator id or
     * whose puid matches the creator puid; notes that already have data are skipped.
     */
    private void attachFlowers(List<UserFlower> flowerList) {
        if (noteList == null || flowerList == null) {
            return;
        }
        for (NoteInfo note : noteList) {
            if (note.getFlowerData() != null) {
                continue;
            }
            for (int i = 0; i < flowerList.size(); i++) {
                UserFlower flower = flowerList.get(i);
                if (note.getCreaterId().equals(flower.getUid())
                        || note.getCreaterPuid().equals(flower.getPuid())) {
                    note.setFlowerData(flower);
                    break;
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

}
