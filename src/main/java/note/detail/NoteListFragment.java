/*
 * Shows one level of a note tree in a pull-to-refresh swipe list: the notebooks and notes of the
 * current notebook, or the top level when no notebook is set, and runs create, open, move, delete,
 * pin, share and praise actions on them. The view model holds the current book, the items, the
 * selection and the mode flags; most actions call it and react in a LiveData observer that redraws
 * the adapter and the header, footer and empty views. The platform lifecycle fixes the order:
 * onCreate gets the view model, onCreateView inflates and registers with EventBus, onViewCreated
 * binds the views, and onActivityCreated reads the arguments, builds the adapter and starts the
 * first load. In multi-select mode the selection moves between nested lists, the search screen and
 * the caller as a DataHolder id. Child screens report back through onActivityResult, and sync and
 * refresh notices arrive as EventBus events.
 */
package note.detail;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.AppCompatTextView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.library.data.DataHolder;
import com.elnoren.library.widget.ActionView;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.audioplayer.AudioPlayerController;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.NotifyFrom;
import com.elnoren.mobile.group.PraiseResult;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.bean.NoteListData;
import com.elnoren.mobile.note.bean.SelectNoteData;
import com.elnoren.mobile.note.ui.CreateNoteActivity;
import com.elnoren.mobile.note.ui.MoveFolderActivity;
import com.elnoren.mobile.note.ui.NoteBookEditActivity;
import com.elnoren.mobile.note.ui.NoteSearchActivity;
import com.elnoren.mobile.note.ui.ShowNoteActivity;
import com.elnoren.mobile.note.viewmodel.NoteListViewModel;
import com.elnoren.mobile.note.widget.NewNoteItem;
import com.elnoren.mobile.note.widget.NoteBookItem;
import com.elnoren.mobile.notify.ui.CreateNoticeEditorActivity;
import com.elnoren.mobile.search.widget.SearchBar;
import com.elnoren.study.account.AccountManager;
import com.gartetor.to.TData;
import com.gartetor.widget.PullToRefreshListView;
import com.gartetor.widget.SwipeListView;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.api.ApiUrls;
import app.account.UsernameCompletionHelper;
import app.attachment.convert.PraiseRequest;
import app.base.BackHandler;
import app.cache.store.Logger2;
import app.base2.task.TaskCallback;
import app.list.KeyboardUtils;
import app.base.lifecycle.ActivityLauncher;
import app.net.Resource2;
import app.util2.ToastUtils2;
import app.course.create.SubjectLauncher;
import app.course.track.NoteEventReporter;
import app.datalist.ListRequestCodes;
import app.image3.ParcelUtil;
import app.list.BaseActionFragment;
import app.search.history.SearchCallback;
import app.startup.api.AttachmentConverter;
import app.swipeback.PopupManager;
import app.util2.CommonUtils2;
import app.util2.DensityUtils;
import app.attachment.menu.AttachmentActions;
import app.attachment.menu.NoteChangeNotifier;
import app.attachment.menu.NoteDraftManager;
import note.NoteOperationListener;
import app.note.draft.NoteBookDao;
import app.note.event.NoteBookOpenEvent;
import app.note.event.NoteChangeEvent;
import app.note.event.NoteRefreshEvent;
import app.note.event.NoteSyncEvent;
import app.group.note.select.NoteMenuPopup;
import d.g.w.n1.sync.NoteManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment implements the adapter, note-item, back and click callbacks itself, so list rows,
 * the toolbar, the search header and the bottom edit bar all call back into methods of this class.
 */
@NBSInstrumented
public class NoteListFragment extends BaseActionFragment
        implements
        BackHandler,
        NoteOperationListener,
        NoteListAdapter2.NoteActionListener,
        View.OnClickListener,
        NewNoteItem.ContentItemListener {

    /**
     * Key under which a DataHolder id travels in arguments and result intents; the selection stays
     * in the holder, and only this id is passed between screens.
     */
    public static final String NOTE_DATA_HOLDER_ID_KEY = "_note_data_holder_id";

    /**
     * Request codes for screens started from here, matched in onActivityResult;
     * REQUEST_NOTE_SEARCH is also used when opening an ordinary child notebook, so that child's
     * result is handled the same way as the search screen's.
     */
    public static final int REQUEST_NOTE_SEARCH = 588;
    public static final int REQUEST_UNUSED_599 = 599;
    public static final int REQUEST_MOVE_FOLDER = 662;
    public static final int REQUEST_NOTEBOOK_EDIT = 636;
    public static final int REQUEST_NOTEBOOK_PICKER = 678;
    public static final int REQUEST_CREATE_NOTE = 679;
    public static final int REQUEST_NOTE_BOOK_CHILD = 680;
    public static final int REQUEST_RUBBISH = 688;
    public static final int REQUEST_CREATE_NOTICE = 65288;

    /**
     * Created in onCreate; the public entry points that may run before that, such as
     * setSelectionMode and setCallback, check it for null first.
     */
    public NoteListViewModel viewModel;
    public NoteListAdapter2 adapter;
    /**
     * Told after each load whether the list has items, so a host can enable or disable its own
     * edit control.
     */
    public NoteListCallback callback;
    public CustomerDialog dialog;
    public NBSTraceUnit nbsTraceUnit;

    /**
     * Main-looper handler for the delayed footer update, the header hide after a successful sync
     * and the audio resume in onPause.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Inflated on its own in onCreateView; it holds the search bar and is added as a list header
     * only outside share mode.
     */
    public View headerView;
    public SearchBar searchBar;
    public CToolbar toolbar;
    public TextView titleView;
    public ActionView leftAction;
    public ActionView rightAction;
    public ActionView rightAction2;
    public View editContainer;
    public View deleteContainer;
    public View moveContainer;
    public View shareContainer;
    public View subjectContainer;
    public SwipeListView listView;
    public View updateHeader;
    public ImageView syncImage;
    public TextView noticeText;
    public View loadingView;
    public View noListTipView;
    public View noDataArrowView;
    public TextView noDataTipView;
    public View container;
    /**
     * Set by showSyncProgress from the image view's drawable and stopped by hideSyncProgress; null
     * until progress has been shown once.
     */
    public AnimationDrawable syncAnimation;

    /**
     * Left action goes back; the right action creates a note normally and returns the selection in
     * multi-select; the second right action clears all drafts in the draft book and opens the more
     * menu elsewhere.
     */
    public CToolbar.OnActionClickListener toolbarListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar cToolbar, View view) {
            if (view == toolbar.getLeftAction()) {
                getActivity().onBackPressed();
            } else if (view == toolbar.getRightAction()) {
                if (!viewModel.isMultiSelect()) {
                    // 创建笔记
                    openCreateNote();
                } else {
                    // 选择笔记
                    finishWithSelection();
                }
            } else if (view == toolbar.getRightAction2()) {
                if (viewModel.isDraftBook()) {
                    confirmClearNotes();
                } else {
                    // 更多操作
                    showMoreMenu(rightAction2);
                }
            }
        }
    };

    /**
     * Opens the list of the stored notebook with this cid (the root list when it is not stored).
     */
    public static void openNoteBook(Activity activity, String cid) {
        // When no stored book has this cid, the bundle stays empty and the launched list has no
        // current book, so it shows the top level.
        Bundle args = new Bundle();
        NoteBook noteBook = NoteBookDao.getInstance(activity).getNoteBook(cid);
        if (noteBook != null) {
            args.putParcelable("noteBook", noteBook);
        }
        ActivityLauncher.launch(activity, NoteListFragment.class, args);
    }

    /**
     * Binds the views of the root layout, except container, which is looked up inside the
     * search-bar header; this needs searchBar, so it must run after onCreateView has set it.
     */
    private void initView(View view) {
        toolbar = (CToolbar) view.findViewById(com.elnoren.mobile.R.id.toolbar);
        titleView = toolbar.getTitleView();
        leftAction = toolbar.getLeftAction();
        rightAction = toolbar.getRightAction();
        rightAction2 = toolbar.getRightAction2();
        editContainer = view.findViewById(com.gartetor.R.id.edit_container);
        deleteContainer = view.findViewById(com.elnoren.mobile.R.id.rl_delete);
        moveContainer = view.findViewById(com.elnoren.mobile.R.id.rl_move);
        shareContainer = view.findViewById(com.elnoren.mobile.R.id.rl_Share);
        subjectContainer = view.findViewById(com.elnoren.mobile.R.id.rl_subject);
        listView = (SwipeListView) view.findViewById(com.elnoren.mobile.R.id.lvTopic);
        updateHeader = view.findViewById(com.elnoren.mobile.R.id.rl_updateHeader);
        syncImage = (ImageView) view.findViewById(com.gartetor.R.id.ivImage);
        noticeText = (TextView) view.findViewById(com.elnoren.mobile.R.id.tv_Notice);
        loadingView = view.findViewById(com.elnoren.mobile.R.id.viewLoading);
        noListTipView = view.findViewById(com.elnoren.mobile.R.id.vg_no_list_tip);
        noDataArrowView = view.findViewById(com.elnoren.mobile.R.id.tv_no_data_arrow);
        noDataTipView = (TextView) view.findViewById(com.elnoren.mobile.R.id.tvNoDataTip);
        container = searchBar.findViewById(com.elnoren.ocr.R.id.container);
        toolbar.setOnActionClickListener(toolbarListener);
        searchBar.setOnClickListener(this);
        toolbar.setOnClickListener(this);
        moveContainer.setOnClickListener(this);
        deleteContainer.setOnClickListener(this);
        shareContainer.setOnClickListener(this);
        subjectContainer.setOnClickListener(this);
        updateHeader.setOnClickListener(this);
        setupListListeners();
    }

    /**
     * Re-reads the current notebook from the database, except for the draft and all-notes books.
     * With syncList false, the first load from loadArguments, a non-empty cid whose book no longer
     * exists shows a toast and closes the screen. With syncList true, after a notebook edit, a
     * found book replaces the current one and the list reloads, while a missing book does nothing.
     */
    private void loadNoteBook(final boolean syncList) {
        if (!viewModel.isDraftBook() && !viewModel.isAllNotesBook()) {
            // 从数据库恢复NoteBook
            String notebookCid = "";
            if (viewModel.getCurrentBookValue() != null) {
                notebookCid = viewModel.getCurrentBookValue().getCid();
            }
            final String cid = notebookCid;
            viewModel.queryNoteBook(notebookCid).observe(this, new Observer<NoteBook>() {
                @Override
                public void onChanged(@Nullable NoteBook book) {
                    if (book != null) {
                        viewModel.setCurrentBook(book);
                        if (syncList) {
                            loadNotes();
                        }
                    } else if (!TextUtils.isEmpty(cid) && !syncList) {
                        ToastUtils2.show(getContext(), com.elnoren.mobile.R.string.notebook_note_exist);
                        getActivity().finish();
                    }
                }
            });
        } else if (syncList) {
            loadNotes();
        }
    }

    /**
     * Rebuilds toolbar, header and list state from the view model's mode flags, so loadArguments
     * must run first. configureListView adds the header before setupAdapter calls setAdapter, the
     * order older platform ListView releases require for header views.
     */
    private void refreshAllViews() {
        editContainer.setVisibility(viewModel.hasSelectedItems() ? View.VISIBLE : View.GONE);
        toolbar.setVisibility(viewModel.isShareMode() ? View.GONE : View.VISIBLE);
        // The search-bar container starts hidden; updateContainerVisibility shows it once a load
        // finds items.
        container.setVisibility(View.GONE);
        observeUnsyncedCount();
        updateRightAction();
        updateRightAction2();
        updateTitle();
        updateTitleIcon();
        configureListView();
        setupAdapter();

        updateEmptyText();
    }

    /**
     * Picks the empty-list message: the no-search-result text when hasListener is set, a
     * create-a-folder prompt at the top level, a plain message in multi-select, a drafts message
     * for the book with cid -2, and otherwise a resource message with a tappable part that opens
     * the note editor.
     */
    private void updateEmptyText() {
        if (hasListener) {
            noDataTipView.setText(getString(com.gartetor.R.string.common_no_search_result));
        } else {
            if (viewModel.getCurrentBookValue() == null) {
                noDataTipView.setText("没有笔记文件夹,新建一个吧");
            } else {
                if (viewModel.isMultiSelect()) {
                    noDataTipView.setText("还没有任何笔记哦");
                } else {
                    if (TextUtils.equals(viewModel.getCurrentBookValue().getCid(), "-2")) {
                        noDataTipView.setText("草稿箱空空如也");
                        return;
                    }

                    String str = getString(com.elnoren.mobile.R.string.note_nonoteandwrite);
                    int index = str.indexOf("");
                    if (index >= 0) {
                        // Three characters starting at the found index are tinted blue and made
                        // clickable; a tap runs openCreateNote inside the instrumentation enter
                        // and exit calls.
                        SpannableString spannableString = new SpannableString(str);
                        spannableString.setSpan(new ClickableSpan() {
                            @Override
                            public void onClick(View view) {
                                NBSActionInstrumentation.onClickEventEnter(view, this);
                                openCreateNote();
                                NBSActionInstrumentation.onClickEventExit();
                            }

                            @Override
                            public void updateDrawState(TextPaint ds) {
                                ds.setColor(0xff0099ff);
                            }
                        }, index, index + 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        noDataTipView.setText(spannableString);
                        // Without LinkMovementMethod the TextView does not pass taps to the
                        // ClickableSpan.
                        noDataTipView.setMovementMethod(LinkMovementMethod.getInstance());
                    } else {
                        noDataTipView.setText(str);
                    }
                }
            }

        }

    }

    /**
     * Wires long-press, pull-to-refresh, item click and scroll handlers on the swipe list.
     * Long-press and click positions count the search-bar header, so both handlers first skip
     * positions below getHeaderViewsCount.
     */
    private void setupListListeners() {
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Every path returns true, so a long press is consumed and the list does not also
                // run its click handler; in multi-select it does nothing else.
                if (viewModel.isMultiSelect()) {
                    return true;
                }
                if (position < listView.getHeaderViewsCount()) {
                    return true;
                }

                Object object = parent.getItemAtPosition(position);
                // Books with cid -2, -3 or -4 have no long-press action.
                if (object instanceof NoteBook) {
                    NoteBook noteBook = (NoteBook) object;
                    if (TextUtils.equals(noteBook.getCid(), "-2")
                            || TextUtils.equals(noteBook.getCid(), "-3")
                            || TextUtils.equals(noteBook.getCid(), "-4")) {
                        return true;
                    }
                }

                // A note opens the copy, pin, move and delete popup anchored to its row, which is
                // cast to NewNoteItem.
                if (object instanceof Note) {
                    NewNoteItem noteItem = (NewNoteItem) view;
                    Note note = (Note) object;
                    showNotePopupMenu(note, noteItem);
                    return true;
                }
                // Any other item, such as an ordinary notebook, opens its swipe actions when
                // hasListener is set; otherwise any open slide is closed and the batch edit screen
                // opens for the current book.
                if (hasListener) {
                    listView.setSlidePosition(position);
                    onBatchCancel();
                } else {
                    listView.closeSlide();
                    requestNotebookPicker();
                }
                return true;
            }
        });
        listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reloads the list, then asks for fresh data: the draft book fetches drafts from
                // the server, others refresh and sync through the view model; the spinner is ended
                // in the loadNotes observer or in onSyncFinish.
                loadNotes();
                if (viewModel.isDraftBook() && getActivity() != null) {
                    NoteDraftManager.getInstance(getActivity()).fetchDraftsFromServer();
                } else {
                    viewModel.refreshNotes();
                    viewModel.syncNotes();
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSActionInstrumentation.onItemClickEnter(view, position, this);
                // Each return path calls onItemClickExit, keeping the instrumentation enter and
                // exit calls paired.
                if (position < listView.getHeaderViewsCount()) {
                    NBSActionInstrumentation.onItemClickExit();
                    return;
                }

                if (hasListener) {
                    refreshSearch();
                }

                Object object = parent.getItemAtPosition(position);
                if (object instanceof NoteBook) {
                    NoteBook noteBook = (NoteBook) object;
                    NoteBookItem noteBookItem = (NoteBookItem) view;
                    onNoteBookOpen(noteBook);
                } else if (object instanceof Note) {
                    Note note = (Note) object;
                    // In multi-select a tap toggles the note's selection instead of opening it.
                    if (viewModel.isMultiSelect()) {
                        updateNote(note);
                        NBSActionInstrumentation.onItemClickExit();
                        return;
                    }

                    // In the draft book a category 2 note with an extension reopens the notice
                    // editor, and any other draft reopens the note editor in edit mode; outside it
                    // the note opens for reading.
                    if (viewModel.isDraftBook()) {
                        if (note.getCategory() == 2 && note
                                .getExtension() != null) {
                            openNoticeEditor(note);
                        } else {
                            openDraftEditor(note.getCid());
                        }
                    } else {
                        showNote(note);
                    }

                }
                NBSActionInstrumentation.onItemClickExit();
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Starting a finger scroll hides the audio player's switch window.
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    AudioPlayerController.getInstance().hideWindow(AudioPlayerController.WindowId.SWITCH_WINDOW);
                }
                // While a search callback is set, any scroll state other than idle hides the soft
                // keyboard.
                if (searchCallback != null && scrollState != AbsListView.OnScrollListener
                        .SCROLL_STATE_IDLE) {
                    KeyboardUtils.hide(getActivity().getCurrentFocus());
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int
                    totalItemCount) {
            }
        });
    }

    /**
     * Shows the empty tip when the list has no items and hides it otherwise. In the draft book the
     * clear action is also enabled in blue when items exist and greyed out and unclickable when
     * none do. The arrow hint shows only at the top level outside share and multi-select modes.
     */
    private void updateEmptyView() {
        if (!viewModel.isItemListEmpty()) {
            if (viewModel.isDraftBook()) {
                rightAction2.setTextColor(0xff0099ff);
                rightAction2.setClickable(true);
            }
            noListTipView.setVisibility(View.GONE);
        } else {
            if (!viewModel.isShareMode()) {
                if (viewModel.isMultiSelect()) {
                    noDataArrowView.setVisibility(View.GONE);
                } else {
                    if (viewModel.getCurrentBookValue() != null) {
                        noDataArrowView.setVisibility(View.GONE);
                    } else {
                        noDataArrowView.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                noDataArrowView.setVisibility(View.GONE);
            }
            if (viewModel.isDraftBook()) {
                rightAction2.setTextColor(0xff666666);
                rightAction2.setClickable(false);
            }
            noListTipView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Outside multi-select and share mode the right action shows the new-note icon, but is hidden
     * in a book whose operable value is 0. In the other modes it stays visible without an icon,
     * and updateSelectionCount passes it to bindActionView with the selected count.
     */
    private void updateRightAction() {
        rightAction.setVisibility(View.VISIBLE);
        if (!viewModel.isMultiSelect() && !viewModel.isShareMode()) {
            rightAction.setCompoundDrawablesWithIntrinsicBounds(com.elnoren.mobile.R.drawable.ic_new_topic, 0, 0, 0);
            if (viewModel.getCurrentBookValue() != null && viewModel.getCurrentBookValue()
                    .getOperable() == 0) {
                rightAction.setVisibility(View.GONE);
            }
        } else {
            rightAction.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    /**
     * Starts hidden and shows the menu icon outside multi-select and share mode. In the draft book
     * it becomes a text clear button and the right action is hidden; that branch also reports a
     * drafts event each time this runs.
     */
    private void updateRightAction2() {
        rightAction2.setVisibility(View.GONE);
        if (!viewModel.isMultiSelect() && !viewModel.isShareMode()) {
            rightAction2.setCompoundDrawablesWithIntrinsicBounds(com.elnoren.mobile.R.drawable.home_menu_left, 0, 0, 0);
            rightAction2.setVisibility(View.VISIBLE);
        }

        if (viewModel.isDraftBook()) {
            titleView.setCompoundDrawablesWithIntrinsicBounds(com.elnoren.mobile.R.drawable.note_draft_title_icon, 0,
                    0, 0);
            rightAction2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            rightAction.setVisibility(View.GONE);
            rightAction2.setVisibility(View.VISIBLE);
            rightAction2.setText(com.elnoren.mobile.R.string.common_clear);
            NoteEventReporter.reportNotebookDrafts();
        }
    }

    private void updateTitleIcon() {
        titleView.setCompoundDrawablesWithIntrinsicBounds(viewModel.getTitleIcon(), 0, 0, 0);
    }

    private void updateTitle() {
        titleView.setText(viewModel.getTitle());
    }

    /**
     * Returns early before onCreate has set the view model. The bottom edit bar shows only when
     * something is selected and the list is not in multi-select mode.
     */
    private void updateEditContainer() {
        if (viewModel == null) {
            return;
        }

        if (viewModel.isMultiSelect()) {
            // 多选模式下，固定隐藏编辑容器。
            editContainer.setVisibility(View.GONE);
            return;
        }

        if (viewModel.isSelectedEmpty()) {
            editContainer.setVisibility(View.GONE);
        } else {
            editContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * At the top level, outside search and multi-select, an ongoing sync shows the progress header
     * and no count is observed. Otherwise the unsynced-note count drives the header: above 20 it
     * appears with a tap-to-sync prompt, e.g. 45 names 45 notes and 150 shows the 99+ text; 1 to
     * 20 hides it; 0 or less hides it and checks whether local notes need reloading; null only
     * runs that check.
     */
    private void observeUnsyncedCount() {
        if (searchCallback == null && !viewModel.isMultiSelect() && viewModel.getCurrentBookValue() == null
                && viewModel.isSyncing()) {
            Logger2.getLogger().log("");
            showUpdateHeader();
            return;
        }
        viewModel.getNoteCountLiveData().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(@Nullable Integer integer1) {
                if (integer1 == null) {
                    checkAccountSync(getActivity());
                    return;
                }
                int count = integer1;
                if (count > 0) {
                    if (count > 20) {
                        syncImage.setImageResource(com.elnoren.mobile.R.drawable.icon_note_update);
                        if (count > 99) {
                            noticeText.setText("您有99+条笔记未同步，点击同步");
                        } else {
                            noticeText.setText("" + count + "条笔记未同步，点击同步");
                        }
                        noticeText.setTextColor(getActivity().getResources().getColor(com.gartetor.R
                                .color.blue_0099ff));
                        updateHeader.setVisibility(View.VISIBLE);
                    } else if (count <= 20) {
                        updateHeader.setVisibility(View.GONE);
                    }
                } else if (count <= 0) {
                    updateHeader.setVisibility(View.GONE);
                    checkAccountSync(getActivity());
                }
            }
        });
    }

    /**
     * Reloads the list through the view model unless a load is already running. In share mode an
     * empty keyword skips the load but still tells the callback whether items exist. The observer
     * hides the loading view, ends a running pull-to-refresh, turns off load-more, reports the
     * edit state and updates the footer, container and empty views.
     */
    private void loadNotes() {
        // 分享模式下，搜索关键字为空时不加载。
        if (viewModel.isShareMode() && TextUtils.isEmpty(viewModel.getSearchKeywordValue())) {
            if (callback != null) {
                callback.onEditStateChanged(viewModel.isItemListEmpty() ? false : true);
            }
            return;
        }

        if (viewModel.isLoading()) {
            return;
        }

        // The full-screen loading view only appears when nothing is shown yet, so a reload over
        // existing items keeps them on screen.
        if (viewModel.isItemListEmpty()) {
            loadingView.setVisibility(View.VISIBLE);
        }

        viewModel.loadNoteList().observe(this, new Observer<NoteListData>() {
            @Override
            public void onChanged(@Nullable NoteListData noteListData) {
                loadingView.setVisibility(View.GONE);
                if (listView.isRefreshing()) {
                    listView.onRefreshComplete();
                }
                listView.setHasMoreData(false);
                if (callback != null) {
                    callback.onEditStateChanged(viewModel.isItemListEmpty() ? false : true);
                }
                scheduleRefresh();
                updateContainerVisibility();
                updateEmptyView();
            }
        });
    }

    /**
     * Sets a canceled result carrying the selection holder id but does not finish the activity
     * itself; hasPrevious calls it when the fragment back stack is empty.
     */
    public void finishWithCancel() {
        Intent intent = new Intent();
        DataHolder dataHolder = getDataHolder();
        intent.putExtra(NOTE_DATA_HOLDER_ID_KEY, dataHolder.getId());
        getActivity().setResult(Activity.RESULT_CANCELED, intent);
    }

    /**
     * Reuses the activity's launch intent, adds the holder id of the current selection, returns
     * RESULT_OK and closes, so the caller reads the chosen items from the DataHolder by that id.
     */
    private void finishWithSelection() {
        Intent intent = getActivity().getIntent();
        DataHolder dataHolder = getDataHolder();
        intent.putExtra(NOTE_DATA_HOLDER_ID_KEY, dataHolder.getId());
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    private void requestNotebookPicker() {
        showNotebookPicker();
    }

    /**
     * Opens the batch edit fragment for the current book under REQUEST_NOTEBOOK_PICKER; an OK
     * result reloads the list.
     */
    private void showNotebookPicker() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("pNoteBook", viewModel.getCurrentBookValue());
        ActivityLauncher.launch(this, NoteBatchEditFragment.class, bundle, REQUEST_NOTEBOOK_PICKER);
    }

    /**
     * Stops when the username check fails. The editor gets the current book, null at the top
     * level, plus classId and courseId from the view model; when the value stored through
     * setItemCount is 6, the requestCode54 origin is added. The result comes back under 62226,
     * which onActivityResult returns on without further work.
     */
    public void openCreateNote() {
        if (!UsernameCompletionHelper.ensureUserNameCompleted(getContext(), false)) {
            return;
        }

        Intent intent = new Intent(getActivity(), CreateNoteActivity.class);
        // 创建时自动选择到当前的文件夹
        intent.putExtra("noteBook", viewModel.getCurrentBookValue());
        intent.putExtra("useNewEditor", true);
        intent.putExtra("isSaveDraft", true);

        if (viewModel.getItemCount() == 6) {
            intent.putExtra(ListRequestCodes.extraFrom, ListRequestCodes.requestCode54);
        }

        intent.putExtra("classId", viewModel.getExtraKey());
        intent.putExtra("courseId", viewModel.getSortKey());

        startActivityForResult(intent, 62226);
    }

    /**
     * Reopens a stored note by cid in edit mode with draft saving and its prompt on;
     * REQUEST_CREATE_NOTE reloads the list whatever the result code.
     */
    private void openDraftEditor(String cid) {
        Intent intent = new Intent(getActivity(), CreateNoteActivity.class);
        intent.putExtra("editMode", true);
        intent.putExtra("editPos", -1);
        intent.putExtra("noteId", cid);
        intent.putExtra("isSaveDraft", true);
        intent.putExtra("isShowSaveDraftPmt", true);
        startActivityForResult(intent, REQUEST_CREATE_NOTE);
    }

    /**
     * Each change of the item list redraws the adapter and recounts the selection.
     * onActivityCreated registers this after refreshAllViews because notifyDataSetChanged needs
     * the adapter created by setupAdapter.
     */
    private void observeSelectionChanges() {
        viewModel.getItemListLiveData().observe(this, new Observer<ArrayList<Parcelable>>() {
            @Override
            public void onChanged(@Nullable ArrayList<Parcelable> objects) {
                notifyDataSetChanged();
                NoteListFragment.this.updateSelectionCount();
            }
        });
    }

    /**
     * Opens the notebook editor for the current book with no parent; an OK result reloads the book
     * and then the list.
     */
    public void editCurrentNoteBook() {
        NoteBookEditActivity.launchForNoteBook(this, null, viewModel.getCurrentBookValue(),
                REQUEST_NOTEBOOK_EDIT);
    }

    /**
     * Does nothing at the top level. Otherwise the parent is looked up by pcid first and the
     * editor opens with both books; a parent that is not stored arrives as null.
     */
    private void editNoteBookWithParent() {
        if (viewModel.getCurrentBookValue() == null) {
            return;
        }
        viewModel.queryNoteBook(viewModel.getCurrentBookValue().getPcid()).observe(this, new Observer<NoteBook>() {
            @Override
            public void onChanged(@Nullable NoteBook parentBook) {
                NoteBookEditActivity.launchWithNoteBooks(NoteListFragment.this, null, viewModel.getCurrentBookValue(),
                        parentBook, REQUEST_NOTEBOOK_EDIT);
            }
        });
    }

    /**
     * Ignores a request that matches the current state. Turning selection off empties the
     * selection and hides the edit bar before the flag changes; the adapter, when present, is then
     * forced in or out of choice display and redrawn.
     */
    public void setSelectionMode(boolean selectionMode) {
        if (viewModel == null) {
            return;
        }
        if (selectionMode == viewModel.isCanEdit()) {
            return;
        }
        if (!selectionMode) {
            // 取消当前的选中状态
            viewModel.getSelectedItems().clear();
            updateEditContainer();
        }
        viewModel.setCanEdit(selectionMode);
        if (adapter != null) {
            adapter.setForceChoice(selectionMode);
            adapter.notifyDataSetChanged();
        }
    }

    public boolean isSelectionMode() {
        if (viewModel == null) {
            return false;
        }
        return viewModel.isCanEdit();
    }

    public void setCallback(NoteListCallback callback) {
        this.callback = callback;
    }

    /**
     * Wraps the view model's selection data in a DataHolder marked retained; callers hand only its
     * id to other screens.
     */
    private DataHolder getDataHolder() {
        return DataHolder
                .of(this, SelectNoteData.class)
                .setData(viewModel.getSelectData())
                .setRetained(true);
    }

    /**
     * With nothing selected only a toast appears. Selected books and copies of the selected notes
     * go to the move screen, and isSearchMove passes hasListener; an OK result closes the slide
     * and reloads.
     */
    private void moveSelectedNotes() {
        if (viewModel.isSelectedEmpty()) {
            ToastUtils2.show(getActivity(), "请选择要移动的笔记或文件夹");
            return;
        }
        Intent intent = new Intent(getActivity(), MoveFolderActivity.class);
        intent.putExtra("selNoteBookList", viewModel.getSelectedNoteBooks());
        intent.putExtra("selNoteList", viewModel.copyNotes(viewModel.getSelectedNotes()));
        intent.putExtra("isSearchMove", hasListener);
        startActivityForResult(intent, REQUEST_MOVE_FOLDER);
    }

    /**
     * Adds the selected count and the selection holder id to the fragment's own argument bundle,
     * or to a new one when there are none, and passes all of it to the search screen.
     */
    private void openNoteSearch() {
        Intent intent = new Intent(getActivity(), NoteSearchActivity.class);
        Bundle args = getArguments();
        if (args == null) {
            args = new Bundle();
        }
        args.putInt("selCount", viewModel.getSelectedItems().size());
        args.putString(NOTE_DATA_HOLDER_ID_KEY, getDataHolder().getId());
        intent.putExtras(args);
        startActivityForResult(intent, REQUEST_NOTE_SEARCH);
    }

    /**
     * After 500 ms the footer shows its tip when items exist and is hidden otherwise; each call
     * posts one more task to the main handler.
     */
    private void scheduleRefresh() {
        if (!viewModel.isItemListEmpty()) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.showFooterTip(true, "");
                }
            }, 500L);
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.hideFooter();
                }
            }, 500L);
        }
    }

    /**
     * Fallback of onActivityResult for results it does not handle otherwise: asks the view model
     * to refresh book counts.
     */
    private void resetState() {
        viewModel.refreshBookCounts();
    }

    /**
     * Reached by the search query richtexteditor_version; shows the editor version as the title of
     * a dialog with only an OK button.
     */
    private void showMessageDialog() {
        if (viewModel == null) {
            return;
        }
        CustomerDialog dialog = new CustomerDialog(getActivity());
        dialog.setTitleText("" + viewModel.getEditorVersion());
        dialog.setOkButton(com.elnoren.mobile.R.string.ok, null);
        dialog.show();
    }

    private void forwardSelectedNotes() {
        SubjectLauncher.startSubjectForNotes(getActivity(), viewModel.getSelectedNoteBooks(),
                viewModel.getSelectedNotes());
    }

    /**
     * Nothing happens with an empty selection. More than 20 selected notes only show a toast; with
     * 1 to 20, e.g. 5, their attachments are sent with source type 9.
     */
    private void shareNotes() {
        if (viewModel.isSelectedEmpty()) {
            return;
        }
        if (viewModel.getSelectedNoteCount() > 20) {
            ToastUtils2.show(getActivity(), "");
        } else {
            SourceData sourceData = new SourceData();
            sourceData.setSourceType(9);
            AttachmentConverter.sendSourceWithAttachments(getActivity(), 1,
                    sourceData, viewModel.getAttachments());
        }
    }

    /**
     * Asks before clearing the draft book; only the confirm button starts the clear.
     */
    private void confirmClearNotes() {

        CustomerDialog dialog = new CustomerDialog(getActivity());
        dialog.setMessage(com.elnoren.mobile.R.string.note_draft_clear_notice)
                .setCancelButton(com.elnoren.mobile.R.string.cancel, null)
                .setOkButton(com.elnoren.mobile.R.string.comment_clear, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        observeOperationResult();
                    }
                })
                .show();
    }

    /**
     * Shows the loading view and clears all notes through the view model. On a success state,
     * result 1 redraws the list and updates the empty, container and footer views; another result,
     * or missing data, toasts the server's error text when it has one. An error state toasts the
     * exception message.
     */
    private void observeOperationResult() {
        loadingView.setVisibility(View.VISIBLE);
        viewModel.clearAllNotes()
                .observe(this, new Observer<Resource2<TData<String>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TData<String>> resource) {
                        if (resource.isSuccess()) {
                            loadingView.setVisibility(View.GONE);
                            TData<String> data = resource.data;
                            if (data != null) {
                                if (data.getResult() == 1) {
                                    notifyDataSetChanged();
                                    updateEmptyView();
                                    updateContainerVisibility();
                                    scheduleRefresh();
                                } else {
                                    if (!TextUtils.isEmpty(data.getErrorMsg())) {
                                        ToastUtils2.show(getContext(), data.getErrorMsg());
                                    } else {
                                        ToastUtils2.show(getContext(), "");
                                    }
                                }
                            } else {
                                ToastUtils2.show(getContext(), "");
                            }
                        } else if (resource.isError()) {
                            if (resource.error != null) {
                                ToastUtils2.show(getActivity(), resource.error.getMessage());
                            } else {
                                ToastUtils2.show(getContext(), "");
                            }
                        }
                    }
                });
    }

    private void requestDeleteNotes() {
        showDeleteConfirmDialog();
    }

    /**
     * The drawable must be read back after setImageResource, since that is the AnimationDrawable
     * instance the image view shows and animates.
     */
    private void showSyncProgress() {
        noticeText.setText("");
        noticeText.setTextColor(getResources().getColor(com.elnoren.mobile.R.color.gray_868686));
        syncImage.setImageResource(com.elnoren.mobile.R.drawable.note_update_anim);
        syncAnimation = (AnimationDrawable) syncImage.getDrawable();
        syncAnimation.start();
    }

    /**
     * Stops the animation if one was started and puts the static updating icon in its place.
     */
    private void hideSyncProgress() {
        if (syncAnimation != null) {
            syncAnimation.stop();
        }
        syncImage.setImageResource(com.elnoren.mobile.R.drawable.icon_note_updating);
    }

    /**
     * Shows the header with the running animation and makes it unclickable, so a tap cannot start
     * another refresh until onSyncFinish makes it clickable again.
     */
    private void showUpdateHeader() {
        showSyncProgress();
        noticeText.setText("");
        noticeText.setTextColor(getResources().getColor((com.gartetor.R.color.blue_0099ff)));
        updateHeader.setClickable(false);
        updateHeader.setVisibility(View.VISIBLE);
        updateHeader.setBackgroundColor(getResources().getColor(com.elnoren.ocr.R.color.white));
    }

    /**
     * Triggered by a toolbar tap. Nothing happens when the first row is already visible. When the
     * last visible position is past 10, the list first jumps to position 10, and the smooth scroll
     * posted 20 ms later animates from there; e.g. viewing rows 300 to 308 jumps to 10, then
     * glides to 0.
     */
    private void scrollListToTop() {
        if (listView != null) {
            int firstVisiblePos = listView.getFirstVisiblePosition();
            int lastVisiblePos = listView.getLastVisiblePosition();
            if (firstVisiblePos == 0) return;
            if (lastVisiblePos > 10) {
                listView.setSelection(10);
            }
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.smoothScrollToPosition(0);
                }
            }, 20);
        }
    }

    /**
     * The search-bar container is shown only while the list has items.
     */
    private void updateContainerVisibility() {
        if (!viewModel.isItemListEmpty()) {
            container.setVisibility(View.VISIBLE);
        } else {
            container.setVisibility(View.GONE);
        }
    }

    /**
     * The base class runs first. Each query becomes the search keyword, empties the item list and,
     * outside multi-select with an adapter present, the selection too, then reloads; in
     * multi-select the selection carries over between queries. The exact query
     * richtexteditor_version opens the version dialog instead of searching.
     */
    @Override
    public void filterSuggestions(final String query) {
        super.filterSuggestions(query);
        if (viewModel == null) {
            return;
        }
        viewModel.setSearchKeyword(query);
        if (TextUtils.equals(query, "richtexteditor_version")) {
            showMessageDialog();
            return;
        }
        viewModel.clearItemList();
        listView.setRlWaitMoreVisibility(View.GONE);
        if (!viewModel.isMultiSelect() && adapter != null) {
            viewModel.clearSelectedItems();
            updateEditContainer();
        }
        notifyDataSetChanged();
        loadNotes();
    }

    /**
     * Builds a new adapter from the view model's items, current book, selection, list type and
     * modes, attaches this fragment as both its action and content listener, and sets it on the
     * list.
     */
    private void setupAdapter() {
        adapter = new NoteListAdapter2(getActivity());
        adapter.setActionListener(this);
        adapter.setContentListener(this);
        adapter.setItems(viewModel.getItemList());
        adapter.setCurrentBook(viewModel.getCurrentBookValue());
        adapter.setChoiceMode(viewModel.isMultiSelect());
        adapter.setUseSelectedList(true);
        adapter.setSelectedItems(viewModel.getSelectedItems());
        adapter.setMode(viewModel.getListType());
        listView.setAdapter(adapter);
        adapter.setShowMeta(viewModel.isShareMode());
    }

    /**
     * Turns off load-more, styles and adds the footer, and adds the search header outside share
     * mode; the default swipe mode is set only outside multi-select.
     */
    private void configureListView() {
        listView.setHasMoreData(false);
        listView.setFooterBackground(0xfff5f6f8);
        listView.setFooterPaddingBottom(DensityUtils.dpToPx(getActivity(), 8.0f));
        if (!viewModel.isMultiSelect()) {
            listView.setSwipeMode(SwipeListView.SWIPE_MODE_DEFAULT);
        }
        listView.addFooter();
        if (!viewModel.isShareMode()) {
            listView.addHeaderView(headerView);
        }
        listView.setOpenLongClickMod(true);
    }

    /**
     * Reads mode and context from the arguments; with no arguments only the current book is set,
     * to null, which gives the top-level list. notebookType is stored through setItemCount and
     * later compared with 6 in openCreateNote, and share mode follows hasListener. Ends by
     * checking the book against the database.
     */
    private void loadArguments() {
        Bundle args = getArguments();
        NoteBook book = null;
        if (args != null) {
            book = args.getParcelable("noteBook");
            int from = args.getInt(ListRequestCodes.extraFrom);
            boolean choiceModel = args.getBoolean("choiceModel", false);
            int limitCount = args.getInt("limitCount", 0);
            boolean onlyCanSelectOne = args.getBoolean("onlyCanSelectOne", false);
            int notebookType = args.getInt("notebookType", 0);
            String classId = args.getString("classId");
            String courseId = args.getString("courseId");

            String dataHolderId = args.getString(NOTE_DATA_HOLDER_ID_KEY);
            // Restores a selection passed in by holder id, so a selection made in one list carries
            // into the child list or search screen.
            viewModel.appendSelectedFromData(dataHolderId);
            viewModel.setExtraKey(classId);
            viewModel.setSortKey(courseId);

            viewModel.setItemCount(notebookType);
            viewModel.setMultiSelect(choiceModel);
            viewModel.setMaxSelectCount(limitCount);
            viewModel.setListType(from);
            viewModel.setShareMode(hasListener);
            viewModel.setSingleSelect(onlyCanSelectOne);
        }
        viewModel.setCurrentBook(book);

        loadNoteBook(false);
    }

    /**
     * Skipped in multi-select and search. Whenever the view model reports notes, the first note's
     * cid is offered for further editing; an empty or null list dismisses an open prompt.
     */
    private void observeNoteListResult() {
        if (viewModel.isMultiSelect() || searchCallback != null) {
            return;
        }
        viewModel.getAllNotes().observe(this, new Observer<List<Note>>() {
            @Override
            public void onChanged(@Nullable List<Note> notes) {
                if (notes != null && !notes.isEmpty()) {
                    showUnfinishedNoteDialog(notes.get(0).getCid());
                } else if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Keeps one prompt at a time: an open one is dismissed before the new dialog replaces it in
     * the dialog field; confirming opens the draft editor for this cid.
     */
    private void showUnfinishedNoteDialog(final String noteId) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = new CustomerDialog(getActivity());
        dialog.setMessage("你有一篇未完成的笔记已保存至草稿箱，是否继续编辑？");
        dialog.setCancelButton("", null)
                .setOkButton("", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openDraftEditor(noteId);
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }

    /**
     * Dispatches taps on the header, the bottom edit bar, the search bar and the toolbar inside
     * the instrumentation enter and exit calls.
     */
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        if (v == updateHeader) {
            // The header tap shows the progress state, which also disables the header until
            // onSyncFinish.
            showUpdateHeader();
            viewModel.refreshNotes();
        } else if (v == moveContainer) {
            moveSelectedNotes();
        } else if (v == deleteContainer) {
            requestDeleteNotes();
        } else if (v == shareContainer) {
            shareNotes();
        } else if (v == subjectContainer) {
            forwardSelectedNotes();
        } else if (v == searchBar) {
            openNoteSearch();
        } else if (v == toolbar) {
            scrollListToTop();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Opens a child list with a copy of the arguments plus the tapped book, leaving this
     * fragment's bundle unchanged. Books -4 and -3 open their own fragment classes and -2 opens
     * another instance of this list. Any other book also passes the selection holder id and uses
     * REQUEST_NOTE_SEARCH, so the child's OK, code 3 or selection results arrive here like the
     * search screen's.
     */
    @Override
    public void onNoteBookOpen(NoteBook noteBook) {
        Bundle arg = getArguments();
        if (arg == null) {
            arg = new Bundle();
        } else {
            arg = new Bundle(arg);
        }
        arg.putParcelable("noteBook", noteBook);
        if (TextUtils.equals(noteBook.getCid(), "-4")) {
            ActivityLauncher.launch(this, NoteListCooperateFragment.class, arg, REQUEST_RUBBISH);
        } else if (TextUtils.equals(noteBook.getCid(), "-3")) {
            ActivityLauncher.launch(this, RubbishNoteListFragment.class, arg,
                    REQUEST_NOTE_BOOK_CHILD);
        } else if (TextUtils.equals(noteBook.getCid(), "-2")) {
            ActivityLauncher.launch(this, NoteListFragment.class, arg, REQUEST_NOTE_BOOK_CHILD);
        } else {
            String dataHolderId = getDataHolder().getId();
            arg.putString(NOTE_DATA_HOLDER_ID_KEY, dataHolderId);
            ActivityLauncher.launch(this, NoteListFragment.class, arg, REQUEST_NOTE_SEARCH);
        }
    }

    /**
     * The intent gets a parcel copy whose editor data is cleared, so the note held by the list
     * keeps its own editor data.
     */
    @Override
    public void onNoteMove(Note note) {
        listView.closeSlide();
        Intent intent = new Intent(getActivity(), MoveFolderActivity.class);
        Note noteCopy = (Note) ParcelUtil.copyParcelable(note);
        noteCopy.setEditorData(null);
        intent.putExtra("", noteCopy);
        startActivityForResult(intent, REQUEST_MOVE_FOLDER);
    }

    /**
     * Opens the notebook editor for the tapped book with the current book as its parent, then
     * closes the swipe actions; onBookEdit does the same.
     */
    @Override
    public void onBookRename(NoteBook noteBook) {
        NoteBookEditActivity.launchWithNoteBooks(this, null, noteBook, viewModel.getCurrentBookValue(),
                REQUEST_NOTEBOOK_EDIT);
        listView.closeSlide();
    }

    @Override
    public void onBookShare(NoteBook noteBook) {
        listView.closeSlide();
        SourceData sourceData = new SourceData();
        sourceData.setSourceType(10);
        sourceData.setNoteBook(noteBook);
        AttachmentConverter.forwardSource(getActivity(), sourceData);
    }

    @Override
    public void onNoteShare(Note note) {
        listView.closeSlide();
        shareNote(note);
    }

    @Override
    public void onBookEdit(NoteBook noteBook) {
        NoteBookEditActivity.launchWithNoteBooks(this, null, noteBook, viewModel.getCurrentBookValue(),
                REQUEST_NOTEBOOK_EDIT);
        listView.closeSlide();
    }

    @Override
    public void onBookMove(NoteBook noteBook) {
        listView.closeSlide();
        Intent intent = new Intent(getActivity(), MoveFolderActivity.class);
        intent.putExtra("selNoteBook", noteBook);
        startActivityForResult(intent, REQUEST_MOVE_FOLDER);
    }

    /**
     * An empty book gets its own notice; otherwise the count fills the format string, e.g. a book
     * with 3 notes gives the message with 3. Deletion starts only on confirm.
     */
    @Override
    public void onBookDelete(final NoteBook noteBook) {
        String format = getString(com.elnoren.mobile.R.string.note_notedeleteinfo);
        String message = noteBook.getNumCount() == 0
                ? getString(com.elnoren.mobile.R.string.notebook_without_note_delete_notice)
                : String.format(format, Integer.valueOf(noteBook.getNumCount()));
        new CustomerDialog(getActivity()).setMessage(message)
                .setCancelButton(getString(com.elnoren.mobile.R.string.something_xuexitong_cancle), null)
                .setOkButton(getString(com.elnoren.mobile.R.string.something_xuexitong_delete),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteNoteBook(noteBook);
                            }
                        }).show();
    }

    @Override
    public void onBookSelect(NoteBook noteBook) {
        updateNoteBook(noteBook);
    }

    @Override
    public void onBookDetail(NoteBook noteBook) {
    }

    @Override
    public void onNoteEdit(Note note) {
    }

    @Override
    public void onNoteDetail(Note note) {

    }

    /**
     * A note with edit status 5 gets the draft wording; deletion starts only on confirm.
     */
    @Override
    public void onNoteDelete(final Note note) {
        String message = getString(com.elnoren.mobile.R.string.note_deletenoteinfo);
        String content = note.getEditStatus() == 5
                ? getString(com.elnoren.mobile.R.string.note_draft_deletenoteinfo) : message;
        new CustomerDialog(getActivity()).setMessage(content)
                .setCancelButton(com.elnoren.mobile.R.string.comment_cancle, null)
                .setOkButton(com.elnoren.mobile.R.string.common_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteNote(note);
                    }
                }).show();
    }

    /**
     * Opens the swipe actions at the position the long-press handler set with setSlidePosition.
     */
    @Override
    public void onBatchCancel() {
        listView.openSlide();
    }

    /**
     * A tap on a note's attachment area opens the same popup as a long press on the note.
     */
    @Override
    public void onAttachmentClick(Note note, View v) {
        showNotePopupMenu(note, (NewNoteItem) v);
    }


    /**
     * In multi-select, result 12 carrying the arguments is set first. Returns true when the
     * fragment manager has back-stack entries; otherwise sets a canceled result with the selection
     * holder id and returns false.
     */
    @Override
    public boolean hasPrevious() {
        if (viewModel.isMultiSelect()) {
            Intent intent = new Intent();
            intent.putExtras(getArguments());
            getActivity().setResult(12, intent);
        }
        FragmentManager fm = getFragmentManager();
        if (fm != null && fm.getBackStackEntryCount() > 0) {
            return true;
        } else {
            finishWithCancel();
        }
        return false;
    }

    /**
     * Starts a view model load without observing it, so the loading view, footer and empty views
     * are not updated; applyNoteAction uses it when noticeChange is false.
     */
    public void loadLocalNotes() {
        viewModel.loadNoteList();
    }

    /**
     * On confirm deletes every selected item through the view model, then updates the footer,
     * container and empty views.
     */
    public void showDeleteConfirmDialog() {
        String message = getString(com.elnoren.mobile.R.string.note_batch_edit_delete_notice);
        CustomerDialog dialog = new CustomerDialog(getActivity());
        dialog.setMessage(message)
                .setCancelButton(getString(com.elnoren.mobile.R.string.cancel), null)
                .setOkButton(getString(com.elnoren.mobile.R.string.common_delete), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        viewModel.deleteSelectedItems();
                        NoteListFragment.this.scheduleRefresh();
                        NoteListFragment.this.updateContainerVisibility();
                        NoteListFragment.this.updateEmptyView();
                    }
                }).show();
    }

    /**
     * A negative count changes nothing; otherwise the count is bound to the right action and the
     * edit bar is updated.
     */
    public void updateSelectionCount() {
        int count = viewModel.getSelectedCount();
        if (count < 0) {
            return;
        }
        bindActionView(rightAction, count);

        updateEditContainer();
    }

    @Override
    public void bindButtonAction(Button button, int count) {
        super.bindButtonAction(button, count);
    }

    /**
     * Keeps share mode equal to hasListener when the callback changes after onCreate; before that,
     * loadArguments sets it.
     */
    @Override
    public void setCallback(SearchCallback listener) {
        super.setCallback(listener);
        if (viewModel != null) {
            viewModel.setShareMode(hasListener);
        }
    }

    /**
     * Order matters: arguments set the modes that observeNoteListResult and refreshAllViews read,
     * refreshAllViews creates the adapter that the selection observer redraws, and only then does
     * the first load start.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadArguments();
        observeNoteListResult();
        refreshAllViews();
        observeSelectionChanges();
        loadNotes();
    }

    /**
     * An OK result from the move screen closes the slide and reloads.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_MOVE_FOLDER && resultCode == Activity.RESULT_OK) {
            listView.closeSlide();
            loadNotes();
            return;
        }
        // From the search screen or an ordinary child list: OK passes the data up and closes. Code
        // 3 also closes when this list has a book or hasListener, so nested lists close one by one
        // up to the top-level list, which stays open. Any other result with data replaces the
        // selection from the returned holder id and redraws.
        if (requestCode == REQUEST_NOTE_SEARCH) {
            if (resultCode == Activity.RESULT_OK) {
                getActivity().setResult(Activity.RESULT_OK, data);
                getActivity().finish();
                return;
            } else if (resultCode == 3) {
                if (hasListener || viewModel.getCurrentBookValue() != null) {
                    getActivity().setResult(resultCode);
                    getActivity().finish();
                    return;
                }
            } else if (data != null) {
                String selDataHolderId = data.getStringExtra(NOTE_DATA_HOLDER_ID_KEY);
                viewModel.replaceSelected(selDataHolderId).observe(this, new Observer<TData<String>>() {
                    @Override
                    public void onChanged(@Nullable TData<String> result) {
                        if (result != null && !TextUtils.isEmpty(result.getErrorMsg())) {
                            ToastUtils2.show(getActivity(), result.getErrorMsg());
                        } else if (result != null && result.getResult() == 1) {
                            notifyDataSetChanged();
                            updateSelectionCount();
                        }
                    }
                });
                return;
            }
        } else if (requestCode == REQUEST_NOTEBOOK_EDIT) {
            // An OK result from the notebook editor reloads the book and then the list; other
            // results fall through to resetState.
            if (resultCode == Activity.RESULT_OK) {
                loadNoteBook(true);
                return;
            }
        } else {
            // The note editor started by openCreateNote returns here without refreshing book
            // counts.
            if (requestCode == 62226) {
                return;
            }
            if (requestCode == REQUEST_NOTEBOOK_PICKER) {
                if (resultCode == Activity.RESULT_OK) {
                    loadNotes();
                    return;
                }
            } else if (requestCode == REQUEST_CREATE_NOTE) {
                loadNotes();
                return;
            } else if (requestCode == REQUEST_CREATE_NOTICE && resultCode == Activity.RESULT_OK) {
                loadNotes();
                return;
            }
        }
        // Results not handled above, including canceled ones from most screens, refresh the book
        // counts.
        resetState();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(NoteListFragment.class.getName());
        super.onCreate(savedInstanceState);
        // The view model is scoped to this fragment, so under the platform ViewModel rules it
        // outlives configuration changes and keeps the list, selection and modes.
        viewModel = ViewModelProviders.of(this).get(NoteListViewModel.class);
        NBSFragmentSession.fragmentOnCreateEnd(NoteListFragment.class.getName());
    }

    /**
     * Inflates the root layout and the separate search header, keeps searchBar for initView, and
     * registers for EventBus.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(NoteListFragment.class.getName(),
                "com.elnoren.mobile.note.ui.NoteListResultFragment", container);
        View root = inflater.inflate(com.elnoren.mobile.R.layout.fragment_notebook_result_list, container, false);
        headerView = inflater.inflate(com.elnoren.mobile.R.layout.search_bar_normal, null);
        searchBar = (SearchBar) headerView.findViewById(com.gartetor.R.id.searchBar);
        // Registered here and unregistered in onDestroy.
        EventBus.getDefault().register(this);
        NBSFragmentSession.fragmentOnCreateViewEnd(NoteListFragment.class.getName(),
                "com.elnoren.mobile.note.ui.NoteListResultFragment");
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Runs on the main thread. Ends a running pull-to-refresh and the sync animation, then shows
     * success, with the header hidden 2 seconds later, or failure, with a red background and the
     * header left visible. The header is clickable again either way, and the list reloads only if
     * this fragment is resumed and the event asks for it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSyncFinish(NoteSyncEvent event) {
        if (listView.isRefreshing()) {
            listView.onRefreshComplete();
        }

        hideSyncProgress();
        if (event.isSuccess()) {
            noticeText.setText("");
            noticeText.setTextColor(getResources().getColor(com.gartetor.R.color.blue_0099ff));
            syncImage.setImageResource(com.elnoren.mobile.R.drawable.icon_note_updated_blue);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateHeader.setVisibility(View.GONE);
                }
            }, 2000L);
        } else {
            noticeText.setText("");
            noticeText.setTextColor(getResources().getColor(com.elnoren.mobile.R.color.color_ff3b30));
            syncImage.setImageResource(com.elnoren.mobile.R.drawable.icon_note_updated_failed);
            updateHeader.setBackgroundColor(getResources().getColor(com.elnoren.mobile.R.color.color_11ff3b30));
        }

        updateHeader.setClickable(true);
        if (isResumed() && event.needRefresh()) {
            loadNotes();
        }
    }

    /**
     * Reloads only while resumed, so lists lower in a stack do not reload in the background.
     */
    @Subscribe
    public void refreshNoteList(NoteRefreshEvent event) {
        if (isResumed()) {
            loadNotes();
        }
    }

    /**
     * Acts only on events for this activity without a book. With list type requestCode34 a fresh
     * top-level list opens, code 3 is returned, this screen closes and delivery is cancelled so
     * later subscribers skip the event; greenrobot allows cancelling here because this subscriber
     * uses the default posting thread mode. Otherwise code 3 is returned and the screen closes.
     */
    @Subscribe
    public void toNoteBook(NoteBookOpenEvent event) {
        if (getActivity() == event.getHost() && event.getNoteBook() == null) {
            if (viewModel.getListType() == ListRequestCodes.requestCode34) {
                ActivityLauncher.launch(getActivity(), NoteListFragment.class, new Bundle());
                getActivity().setResult(3);
                getActivity().finish();
                EventBus.getDefault().cancelEventDelivery(event);
            } else {
                getActivity().setResult(3);
                getActivity().finish();
            }
        }
    }

    /**
     * Removes the changed note from the view model's list unless the activity is already
     * destroyed.
     */
    @Subscribe
    public void onNotifyDataSetChanged(NoteChangeEvent event) {
        if (CommonUtils2.isActivityDestroyed(getActivity())) {
            return;
        }
        Note keep = event.getNote();
        if (keep != null) {
            viewModel.removeNote(keep);
        }
    }

    /**
     * Opens the note editor fragment with draft saving and its prompt on and the given template
     * type; no result is awaited.
     */
    private void openTemplateEditor(String tag) {
        Bundle data = new Bundle();
        data.putBoolean("isSaveDraft", true);
        data.putBoolean("isShowSaveDraftPmt", true);
        data.putString("templateType", tag);
        ActivityLauncher.launch(getContext(), CreateNoteEditorFragment.class, data);
    }

    /**
     * Toggles the note's pin state; a false result triggers a server query for the note and then a
     * full reload, and either way the adapter redraws.
     */
    @Override
    public void onNoteOpen(final Note keep) {
        listView.closeSlide();
        viewModel.toggleNoteTop(keep).observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean result) {
                if (!result) {
                    applyNoteRequest(keep.getCid(), true);
                }
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Toggles the notebook's pin state; a false result queries by cid and reloads, while a true
     * one starts a sync; either way the adapter redraws.
     */
    @Override
    public void onBookOpen(final NoteBook noteBook) {
        listView.closeSlide();
        viewModel.toggleBookTop(noteBook).observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean result) {
                if (!result) {
                    applyNoteAction(noteBook.getCid(), true);
                } else {
                    viewModel.syncNotes();
                }
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Returns the current selection to the caller and closes.
     */
    @Override
    public void showSearchHistory() {
        finishWithSelection();
    }

    /**
     * Needs the adapter created by setupAdapter.
     */
    private void notifyDataSetChanged() {
        adapter.notifyDataSetChanged();
    }

    public static NoteListFragment newInstance(Bundle args) {
        NoteListFragment fragment = new NoteListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Does nothing for an empty cid or a cid with no stored book, whereas openNoteBook falls back
     * to the top-level list.
     */
    public static void openNotebookById(Activity activity, String notebookCid) {
        if (TextUtils.isEmpty(notebookCid)) {
            return;
        }

        NoteBook book = NoteBookDao.getInstance(activity)
                .queryBookByCid(notebookCid);
        if (book == null) {
            return;
        }

        launchNoteBook(activity, book);
    }

    /**
     * Opens this list with the given book as current; a null book gives the top level.
     */
    public static void launchNoteBook(Context context, NoteBook book) {
        Bundle args = new Bundle();
        args.putParcelable("noteBook", book);
        ActivityLauncher.launch(context, NoteListFragment.class, args);
    }

    @Override
    public void onPraiseNote(NoteInfo noteInfo) {
        togglePraise(noteInfo);
    }

    /**
     * loadArguments stores notebookType through setItemCount and keeps classId and courseId, which
     * openCreateNote passes to the editor.
     */
    public static void launchForSelection(Context context, NoteBook book, int notebookType, String classId,
                                          String courseId) {
        Bundle args = new Bundle();
        args.putParcelable("noteBook", book);
        args.putInt("notebookType", notebookType);
        args.putString("classId", classId);
        args.putString("courseId", courseId);
        ActivityLauncher.launch(context, NoteListFragment.class, args);
    }

    /**
     * Told after each load, and on skipped share-mode loads, whether the list has items.
     */
    public interface NoteListCallback {
        void onEditStateChanged(boolean canEdit);
    }

    /**
     * Acts only when the account is login-verified: a local note count that is null or at most 0
     * makes NoteManager reload notes.
     */
    public void checkAccountSync(final Context context) {
        viewModel.getLocalNoteCount().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(@Nullable Integer localCount) {
                if (!AccountManager.getInstance().isLoginVerified()) {
                    return;
                }

                if (localCount == null || localCount.intValue() <= 0) {
                    NoteManager.getInstance(context).reloadNotes();
                }
            }
        });
    }

    /**
     * Builds the more menu from the current state: the top-level menu without a current book, the
     * notebook menu otherwise, with hasItems telling whether the list has entries. The sort,
     * share, rename and delete entries have empty handlers here.
     */
    public void showMoreMenu(View view) {
        NoteMenuPopup menuPopup = new NoteMenuPopup();
        menuPopup.setMenuListener(new NoteMenuPopup.MenuListener() {
            @Override
            public void onForwardNoteBook() {
                SourceData sourceData = new SourceData();
                sourceData.setSourceType(10);
                sourceData.setNoteBook(viewModel.getCurrentBookValue());
                AttachmentConverter.forwardSource(getActivity(), sourceData);
            }

            @Override
            public void onSelectNotes() {
                requestNotebookPicker();
            }

            @Override
            public void onBatchEdit() {
                NoteEventReporter.reportNotebookBatchEdit();
                showNotebookPicker();
            }

            @Override
            public void onCreateTemplate() {
                openTemplateEditor("");
            }

            @Override
            public void onSubject() {
                // Only a current book can be turned into a topic; at the top level nothing
                // happens.
                if (viewModel.getCurrentBookValue() == null) {
                    return;
                }
                NoteEventReporter.reportNotebookOneKeyTopic();
                forwardNoteBook();
            }

            @Override
            public void onCreateNote() {
                openCreateNote();
            }

            @Override
            public void onEditNoteBook() {
                editNoteBookWithParent();
            }

            @Override
            public void onEditCurrentNoteBook() {
                editCurrentNoteBook();
            }

            @Override
            public void onSortNotes() {
            }

            @Override
            public void onShareNoteBook() {
            }

            @Override
            public void onRenameNoteBook() {
            }

            @Override
            public void onDeleteNoteBook() {
            }
        });
        boolean hasItems = !viewModel.isItemListEmpty();
        PopupWindow window;
        if (viewModel.getCurrentBookValue() == null) {
            window = menuPopup.createRootMenu(getActivity(), hasItems);
        } else {
            boolean isTopLevel;
            // isTopLevel ends true only when the current book's pcid is empty.
            if (TextUtils.isEmpty(viewModel.getCurrentBookValue().getPcid())
                    && !TextUtils.equals(viewModel.getCurrentBookValue().getPcid(), "-1")) {
                isTopLevel = true;
            } else {
                isTopLevel = false;
            }
            if (viewModel.getCurrentBookValue().getOpenedState() == 2) {
                window = menuPopup.createNoteBookMenu(getActivity(), true, true, isTopLevel,
                        viewModel.getCurrentBookValue(), hasItems);
            } else {
                window = menuPopup.createNoteBookMenu(getActivity(), true, true, isTopLevel,
                        viewModel.getCurrentBookValue(), hasItems);
            }
        }
        // Shown below the anchor with dp offsets, then registered with PopupManager.
        window.showAsDropDown(view, DensityUtils.dpToPx(getContext(), 7.0f),
                DensityUtils.dip2px(getContext(), 1.0f), 8388693);
        PopupManager.getInstance().register(window);
    }

    /**
     * The note's book is queried first because the popup trims its entries when that book's
     * operable value is 0; a book that is not stored arrives as null and leaves the full menu.
     */
    private void showNotePopupMenu(final Note note, final NewNoteItem v) {
        if (viewModel == null) {
            return;
        }
        viewModel.queryNoteBook(note.getNotebookCid()).observe(this, new Observer<NoteBook>() {
            @Override
            public void onChanged(@Nullable NoteBook book) {
                showNotePopupWithBook(note, v, book);
            }
        });
    }

    private void showNotePopupWithBook(final Note note, final NewNoteItem v, NoteBook book) {
        if (note == null) {
            return;
        }
        // The row's cover view dims it while the popup is open and is hidden again on dismiss.
        v.coverView.setVisibility(View.VISIBLE);
        View popupView = LayoutInflater.from(getActivity()).inflate
                (com.elnoren.mobile.R.layout.pw_toolbar_3_3, null);
        final PopupWindow popup = new PopupWindow(popupView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(getActivity().getResources().getColor(android
                .R.color.transparent)));
        popup.setOutsideTouchable(true);
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                v.coverView.setVisibility(View.GONE);
            }
        });
        Button optView0_0 = (Button) popupView.findViewById(com.elnoren.mobile.R.id.btn0_0);
        optView0_0.setVisibility(View.VISIBLE);
        View line0_0 = popupView.findViewById(com.elnoren.mobile.R.id.line0_0);
        line0_0.setVisibility(View.VISIBLE);

        // The copy entry turns the note into an attachment for the current account and copies it.
        optView0_0.setText(getActivity().getString(com.elnoren.mobile.R.string.forward_copy));

        optView0_0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                if (popup != null && popup.isShowing()) {
                    popup.dismiss();
                }
                Attachment tmpAttachment = AttachmentConverter.convertNote(getActivity(), note,
                        AccountManager.getInstance().getCurrentAccount());
                AttachmentActions.copyAttachment(getActivity(), tmpAttachment);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        Button optView0 = (Button) popupView.findViewById(com.elnoren.mobile.R.id.btn0);
        String title = "";
        // A note with top value 1 offers unpin, any other offers pin; both go through onNoteOpen.
        if (note.getTop() == 1) {
            title = getActivity().getString(com.elnoren.mobile.R.string.grouplist_Unpin);
        } else {
            title = getActivity().getString(com.gartetor.R.string.grouplist_Top);
        }
        optView0.setText(title);
        optView0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                if (popup != null && popup.isShowing()) {
                    popup.dismiss();
                }
                onNoteOpen(note);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        View line0 = popupView.findViewById(com.elnoren.mobile.R.id.line0);
        View line1 = popupView.findViewById(com.gartetor.R.id.line1);
        View line2 = popupView.findViewById(com.elnoren.mobile.R.id.line2);
        Button optView1 = (Button) popupView.findViewById(com.elnoren.mobile.R.id.btn1);
        optView1.setText(getString(com.gartetor.R.string.common_move));
        optView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                if (popup != null && popup.isShowing()) {
                    popup.dismiss();
                }
                onNoteMove(note);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        Button optView2 = (Button) popupView.findViewById(com.elnoren.mobile.R.id.btn2);
        optView2.setText(getString(com.elnoren.mobile.R.string.common_delete));
        optView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                if (popup != null && popup.isShowing()) {
                    popup.dismiss();
                }
                onNoteDelete(note);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        Button optView3 = (Button) popupView.findViewById(com.elnoren.mobile.R.id.btn3);
        optView3.setText(getString(com.elnoren.mobile.R.string.pcenter_notice_daiban));
        optView3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                if (popup != null && popup.isShowing()) {
                    popup.dismiss();
                }
                shareNote(note);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        View line3 = popupView.findViewById(com.gartetor.R.id.line3);
        Button optView4 = (Button) popupView.findViewById(com.elnoren.mobile.R.id.btn4);
        optView4.setText(getString(com.gartetor.R.string.common_batch_edit));
        optView4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                if (popup != null && popup.isShowing()) {
                    popup.dismiss();
                }
                showNotebookPicker();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // Default entries are copy, pin, move, delete and batch edit; the send entry stays hidden
        // in every case.
        optView0.setVisibility(View.VISIBLE);
        optView1.setVisibility(View.VISIBLE);
        optView2.setVisibility(View.VISIBLE);
        line0.setVisibility(View.VISIBLE);
        line1.setVisibility(View.VISIBLE);
        optView3.setVisibility(View.GONE);
        line2.setVisibility(View.GONE);
        line3.setVisibility(View.VISIBLE);
        optView4.setVisibility(View.VISIBLE);
        // In a book whose operable value is 0, a note whose edit status is not 5 keeps only copy
        // and pin.
        if (book != null && book.getOperable() == 0 && note.getEditStatus() != 5) {
            optView1.setVisibility(View.GONE);
            line0.setVisibility(View.GONE);
            optView2.setVisibility(View.GONE);
            line1.setVisibility(View.GONE);
            line3.setVisibility(View.GONE);
            optView4.setVisibility(View.GONE);
        }
        // A note with edit status 5 keeps only the delete entry.
        if (note.getEditStatus() == 5) {
            optView0.setVisibility(View.GONE);
            optView1.setVisibility(View.GONE);
            line0.setVisibility(View.GONE);
            line1.setVisibility(View.GONE);
            optView3.setVisibility(View.GONE);
            line2.setVisibility(View.GONE);
            optView0_0.setVisibility(View.GONE);
            line0_0.setVisibility(View.GONE);
            line3.setVisibility(View.GONE);
            optView4.setVisibility(View.GONE);
        }
        // Measured with unspecified specs to learn its natural size before showing; the size sets
        // the touch bounds and the vertical placement.
        popupView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int measuredWidth = popupView.getMeasuredWidth();
        final int measuredHeight = popupView.getMeasuredHeight();
        popup.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                final int x = (int) event.getX();
                final int y = (int) event.getY();

                // A down event outside the measured size, or an outside event, dismisses the popup
                // and consumes the touch.
                if ((event.getAction() == MotionEvent.ACTION_DOWN)
                        && ((x < 0) || (x >= measuredWidth) || (y < 0) || (y >= measuredHeight))) {
                    if (popup != null && popup.isShowing()) {
                        popup.dismiss();
                    }
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    if (popup != null && popup.isShowing()) {
                        popup.dismiss();
                    }
                    return true;
                }
                return false;
            }
        });
        // The popup sits above the row: yOffset is the row's top minus the popup height, at least
        // 30 dp. E.g. top 900 and height 400 give 500, while top 200 gives -200, raised to 30 dp
        // in pixels. A hidden row leaves the rect empty, so the minimum applies.
        Rect rect = new Rect();
        if (v.getVisibility() == View.VISIBLE) {
            v.getGlobalVisibleRect(rect);
        }
        int yOffset = -measuredHeight + rect.top;
        int minOffset = DensityUtils.dpToPx(getContext(), 30.0f);
        if (yOffset < minOffset) {
            yOffset = minOffset;
        }
        popup.showAtLocation(v, Gravity.TOP, 0, yOffset);
        PopupManager.getInstance().register(popup);
    }

    /**
     * Runs the search through NoteManager for the given word and book and returns its result
     * directly.
     */
    public List<Note> searchNotes(String searchWord, NoteBook currBook) {
        return NoteManager.getInstance(getActivity()).searchNotes(searchWord, currBook);
    }


    /**
     * Queries the view model by cid; only result 1 reloads, with loadNotes when noticeChange is
     * true and the unobserved loadLocalNotes otherwise.
     */
    private void applyNoteAction(final String cid, final boolean noticeChange) {
        viewModel.queryNoteText(cid).observe(this, new Observer<TData<String>>() {
            @Override
            public void onChanged(@Nullable TData<String> data) {
                if (data != null && data.getResult() == 1) {
                    if (noticeChange) {
                        loadNotes();
                    } else {
                        loadLocalNotes();
                    }
                }
            }
        });
    }

    /**
     * Queries the view model by cid; only result 1 acts, with a full reload when forceRefresh is
     * true and a book-count refresh otherwise.
     */
    private void applyNoteRequest(final String cid,
                                  final boolean forceRefresh) {
        viewModel.queryNoteData(cid).observe(this, new Observer<TData<String>>() {
            @Override
            public void onChanged(@Nullable TData<String> data) {
                if (data != null && data.getResult() == 1) {
                    if (forceRefresh) {
                        loadNotes();
                    } else {
                        resetState();
                    }
                }
            }
        });
    }

    /**
     * With an empty list the whole current book goes to the topic screen; otherwise the listed
     * books and notes do.
     */
    private void forwardNoteBook() {
        if (viewModel.isItemListEmpty()) {
            SubjectLauncher.startSubjectForNoteBook(getActivity(), viewModel.getCurrentBookValue());
        } else {
            SubjectLauncher.startSubjectForNotes(getActivity(), viewModel.getNoteBooks(), viewModel
                    .getNotes());
        }
    }

    // ===============================================================
    // 子View的onClick()中被调用的方法
    // ===============================================================

    @Override
    public void onShare(NoteInfo info) {
        // Calls from the note-item row views, handled by the methods below.
        forwardNoteInfo(info);
    }

    @Override
    public void onSelect(NoteInfo noteInfo) {
        updateNote(noteInfo);
    }

    @Override
    public void onNoteInfo(NoteInfo noteInfo) {
        updateNote(noteInfo);
    }

    @Override
    public void onPraise(NoteInfo noteInfo) {
        togglePraise(noteInfo);
    }

    /**
     * Opens the note viewer for this note's cid, creator and notebook, scrolled to the reply area.
     */
    @Override
    public void onReply(NoteInfo noteInfo) {
        Intent argument = new Intent(getActivity(), ShowNoteActivity.class);
        argument.putExtra("noteId", noteInfo.getCid());
        argument.putExtra("createrPuId", noteInfo.getCreaterPuid());
        argument.putExtra("createrId", noteInfo.getCreaterId());
        argument.putExtra("notebookCid", noteInfo.getNotebookCid());
        argument.putExtra("notebookName", noteInfo.getNotebookName());
        argument.putExtra("isScrollToReply", true);
        getActivity().startActivity(argument);
    }

    /**
     * Skips while a request for this note is running. The URL is chosen from the state before the
     * change, then isPraise and the count flip at once, e.g. 0 with 4 praises becomes 1 with 5,
     * and the in-flight flag is broadcast. Completion clears the flag; an error flips the values
     * back, so 1 with 5 returns to 0 with 4.
     */
    private void togglePraise(final NoteInfo noteInfo) {
        if (noteInfo.isPraiseing()) {
            return;
        }
        String praiseUrl;
        if (noteInfo.getIsPraise() == 0) {
            praiseUrl = ApiUrls.addNotePraiseUrl(getActivity(), noteInfo.getCid());
        } else {
            praiseUrl = ApiUrls.cancelNotePraiseUrl(getActivity(), noteInfo.getCid());
        }
        if (noteInfo.getIsPraise() == 0) {
            noteInfo.setIsPraise(1);
            noteInfo.setPraise_count(noteInfo.getPraise_count() + 1);
        } else {
            noteInfo.setIsPraise(0);
            noteInfo.setPraise_count(noteInfo.getPraise_count() - 1);
        }
        adapter.notifyDataSetChanged();
        PraiseRequest request = new PraiseRequest(getActivity());
        noteInfo.setPraiseing(true);
        NoteChangeNotifier.getInstance().dispatch(noteInfo.isPraiseing(), NotifyFrom.TOPICBODY, noteInfo);
        request.send(this, praiseUrl, new TaskCallback<TData<PraiseResult>>() {
            @Override
            public void onComplete(TData<PraiseResult> result) {
                noteInfo.setPraiseing(false);
                NoteChangeNotifier.getInstance().dispatch(noteInfo.isPraiseing(), NotifyFrom.TOPICBODY, noteInfo);
            }

            @Override
            public void onError(Throwable error) {
                if (noteInfo.getIsPraise() == 0) {
                    noteInfo.setIsPraise(1);
                    noteInfo.setPraise_count(noteInfo.getPraise_count() + 1);
                } else {
                    noteInfo.setIsPraise(0);
                    noteInfo.setPraise_count(noteInfo.getPraise_count() - 1);
                }
                noteInfo.setPraiseing(false);
                adapter.notifyDataSetChanged();
                NoteChangeNotifier.getInstance().dispatch(noteInfo.isPraiseing(), NotifyFrom.TOPICBODY, noteInfo);
            }
        });
    }

    /**
     * Looks the note up by cid first; a stored note with edit status 5 or 3 only shows a toast,
     * anything else, including no stored note, is forwarded as source type 9.
     */
    private void forwardNoteInfo(final NoteInfo noteInfo) {
        if (noteInfo == null) {
            return;
        }
        viewModel.queryNote(noteInfo.getCid()).observe(this, new Observer<Note>() {
            @Override
            public void onChanged(@Nullable Note note) {
                if (note != null && (note.getEditStatus() == 5 || note.getEditStatus() == 3)) {
                    ToastUtils2.show(getActivity(),
                            getString(com.elnoren.mobile.R.string.forward_note_sync_message));
                    return;
                }
                SourceData sourceData = new SourceData();
                sourceData.setSourceType(9);
                sourceData.setChatAttachment(AttachmentConverter.convertNoteInfo(getActivity(), noteInfo));
                AttachmentConverter.forwardSource(getActivity(), sourceData);
            }
        });
    }

    /**
     * Deletes through the view model; outside the draft book the note is then queried by cid and
     * book counts refresh on result 1. The footer, container and empty views update either way.
     */
    private void deleteNote(final Note keep) {
        listView.closeSlide();
        viewModel.deleteNote(keep).observe(this, new Observer<Object>() {
            @Override
            public void onChanged(@Nullable Object state) {
                if (!viewModel.isDraftBook()) {
                    applyNoteRequest(keep.getCid(), false);
                }
                scheduleRefresh();
                updateContainerVisibility();
                updateEmptyView();
            }
        });
    }

    /**
     * Deletes the book, then queries by cid with the unobserved reload on result 1, and updates
     * the footer, container and empty views.
     */
    private void deleteNoteBook(final NoteBook noteBook) {
        listView.closeSlide();
        viewModel.deleteBook(noteBook).observe(this, new Observer<Object>() {
            @Override
            public void onChanged(@Nullable Object state) {
                applyNoteAction(noteBook.getCid(), false);
                scheduleRefresh();
                updateContainerVisibility();
                updateEmptyView();
            }
        });
    }

    /**
     * Passes the note through a retained DataHolder id and reopens it in the notice editor; OK
     * under REQUEST_CREATE_NOTICE reloads the list.
     */
    private void openNoticeEditor(Note note) {
        Intent intent = new Intent(getActivity(), CreateNoticeEditorActivity.class);
        intent.putExtra("editMode", true);
        intent.putExtra("_note_holder_id", DataHolder.of(this, Note.class).setData(note).setRetained(true).getId());
        String extension = note.getExtension();
        String summaryUuid = null;
        try {
            // Recipient, copy and summary values come from the extension JSON; a parse failure is
            // only logged, leaving those extras unset and summary_uuid null.
            if (!TextUtils.isEmpty(extension)) {
                JSONObject object = new JSONObject(extension);
                String receiveParams = object.optString("receiveParams");
                String ccParams = object.optString("ccParams");
                intent.putExtra("sends", receiveParams);
                intent.putExtra("toccs", ccParams);
                summaryUuid = object.optString("summaryUuid");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        intent.putExtra("summary_uuid", summaryUuid);
        intent.putExtra("noteBookCid", note.getNotebookCid());
        intent.putExtra(ListRequestCodes.extraFrom, ListRequestCodes.fromNoticeDraft);
        startActivityForResult(intent, REQUEST_CREATE_NOTICE);
    }

    /**
     * A note whose edit status is not 0 is first queried by cid, with a book-count refresh on
     * success; the viewer opens right away without waiting. Book cid and name are added only when
     * there is a current book.
     */
    private void showNote(Note note) {
        if (note.getEditStatus() != 0) {
            applyNoteRequest(note.getCid(), false);
        }
        Intent intent = new Intent(getActivity(), ShowNoteActivity.class);
        intent.putExtra("noteId", note.getCid());
        if (viewModel.getCurrentBookValue() != null) {
            intent.putExtra("notebookCid", viewModel.getCurrentBookValue().getCid());
            intent.putExtra("notebookName", viewModel.getCurrentBookValue().getName());
        }
        startActivity(intent);
    }

    /**
     * Toggles the note's selection through the view model; only result 0 with an error message
     * shows a toast, and any other outcome, null included, redraws and recounts.
     */
    private void updateNote(final Note note) {
        if (viewModel == null) {
            return;
        }
        viewModel.selectNote(note).observe(this, new Observer<TData<String>>() {
            @Override
            public void onChanged(@Nullable TData<String> data) {
                if (data != null && data.getResult() == 0 && !TextUtils.isEmpty(data
                        .getErrorMsg())) {
                    ToastUtils2.show(getContext(), data.getErrorMsg());
                } else {
                    notifyDataSetChanged();
                    updateSelectionCount();
                }
            }
        });
    }

    /**
     * Same as updateNote, for a notebook.
     */
    private void updateNoteBook(final NoteBook noteBook) {
        if (viewModel == null) {
            return;
        }
        viewModel.selectNoteBook(noteBook).observe(this, new Observer<TData<String>>() {
            @Override
            public void onChanged(@Nullable TData<String> data) {
                if (data != null && data.getResult() == 0 && !TextUtils.isEmpty(data
                        .getErrorMsg())) {
                    ToastUtils2.show(getContext(), data.getErrorMsg());
                } else {
                    notifyDataSetChanged();
                    updateSelectionCount();
                }
            }
        });
    }

    /**
     * Ignores null; otherwise forwards the note as one attachment for the current account.
     */
    private void shareNote(Note note) {
        if (note == null) {
            return;
        }
        Attachment tmpAttachment = AttachmentConverter.convertNote(getActivity(), note,
                AccountManager.getInstance().getCurrentAccount());
        ArrayList<Attachment> attachments = new ArrayList<>();
        attachments.add(tmpAttachment);
        AttachmentConverter.forward(getActivity(), 1, new SourceData(), attachments);
    }

    /**
     * The NBS calls bracket each lifecycle step for the tracing library; the call order around
     * super is kept in each.
     */
    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(NoteListFragment.class.getName(), "com.elnoren.mobile.note.ui.NoteListResultFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(NoteListFragment.class.getName(), "com.elnoren.mobile.note.ui.NoteListResultFragment");
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(NoteListFragment.class.getName(), "com.elnoren.mobile.note.ui.NoteListResultFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(NoteListFragment.class.getName(), "com.elnoren.mobile.note.ui.NoteListResultFragment");
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(NoteListFragment.class.getName(), this);
        super.onPause();
        // Resumes the audio player 500 ms after pausing, on the main handler.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AudioPlayerController.getInstance().resume();
            }
        }, 500L);
    }

    @Override
    public void onDestroy() {
        // Balances the EventBus registration made in onCreateView.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, NoteListFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

}
