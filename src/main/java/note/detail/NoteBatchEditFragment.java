/*
 * Drives a batch-edit screen for a list of notes and notebooks. It loads the starting items,
 * current notebook, mode and any carried-over selections into a NoteBatchEditViewModel, then binds
 * a drag-sortable list, a select-all checkbox and a bottom bar to it. Taps on rows and on the
 * checkbox toggle selection in the view model, after which updateBottomBar recolors the bar and
 * the adapter is refreshed. Move, delete, restore, share and reorder each call the view model and
 * observe the returned LiveData before pruning items or finishing the activity. Recycle-bin mode
 * swaps move for restore and turns off dragging and the search header.
 */
package note.detail;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.ui.MoveFolderActivity;
import com.elnoren.mobile.note.ui.NoteBatchEditSearchActivity;
import com.elnoren.mobile.note.viewmodel.NoteBatchEditViewModel;
import com.elnoren.mobile.search.widget.SearchBar;
import com.gartetor.to.TData;
import com.mobeta.android.dslv.DragSortListView;

import app.base.BackHandler;
import app.course.create.SubjectLauncher;
import app.course.track.NoteEventReporter;
import app.datalist.ListRequestCodes;
import app.list.BaseActionFragment;
import app.popup2.CacheManager;
import app.main.mobile.theme.ActivityResumeRegistry;
import app.search.history.SearchCallback;
import app.startup.api.AttachmentConverter;
import app.util2.ToastUtils2;

import java.util.ArrayList;

public class NoteBatchEditFragment extends BaseActionFragment
        implements
        View.OnClickListener, AdapterView.OnItemClickListener,
        DragSortListView.DropListener, BackHandler
{
    /**
     * Request code for the move-folder screen; a RESULT_OK reply makes onActivityResult drop the
     * moved items from this list.
     */
    public static final int REQUEST_CODE_MOVE_FOLDER = 662;
    /**
     * Request code for the batch-search screen; a RESULT_OK reply marks the view model dirty and
     * reloads the list.
     */
    public static final int REQUEST_CODE_BATCH_SEARCH = 663;

    public DragSortListView noteListView;

    public Button leftButton;
    public Button rightButton;
    public CheckBox selectAllBox;
    public TextView titleView;

    public View dividerView;

    public TextView moveView;
    public TextView deleteView;

    public View deleteContainer;
    public View moveContainer;
    public View shareContainer;
    public View subjectContainer;

    public View toolbarView;
    public View waitView;
    public View loadingView;
    public View editContainer;
    public View recycleEditContainer;

    public SearchBar searchBar;

    public NoteListAdapter2 adapter;

    /**
     * Holds the items, the selection, the mode and the current notebook. It is created in
     * onCreate, so it exists before any view callback reads it and survives configuration changes.
     */
    public NoteBatchEditViewModel viewModel;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = ViewModelProviders.of(this).get(NoteBatchEditViewModel.class);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState)
    {
        // Inflated without a parent, so layout params from the container are not applied.
        View rootView = inflater.inflate(R.layout.fragment_note_batch_edit, null);
        // The search bar is inflated on its own because setupViews may add it to the list as a
        // header rather than place it in the layout.
        searchBar = (SearchBar) inflater.inflate(R.layout.search_bar_normal, null);
        searchBar.setMode(ActivityResumeRegistry.getSearchBarMode());
        return rootView;
    }

    @Override
    public void setCallback(SearchCallback callback) {
        super.setCallback(callback);
        // The view model is null until onCreate runs, hence the local copy and check; once it
        // exists, any callback puts the screen into offline mode.
        NoteBatchEditViewModel vm = viewModel;
        if (vm != null) {
            vm.setOffline(true);
        }
    }

    @Override
    public boolean hasPrevious() {
        return true;
    }


    /**
     * Left empty so this screen shows no search history.
     */
    @Override
    public void showSearchHistory() {
    }

    @Override
    public void filterSuggestions(String keyword) {
        super.filterSuggestions(keyword);
        NoteBatchEditViewModel vm = viewModel;
        if (vm == null) {
            return;
        }
        // Stores the keyword, then reloads the items through refreshSelection so the list follows
        // the filter.
        vm.setKeyword(keyword);
        refreshSelection();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
    }

    /**
     * Looks up every view once; this runs from onViewCreated, before onActivityCreated, where all
     * later setup uses these fields.
     */
    private void bindViews(View rootView) {
        toolbarView = rootView.findViewById(com.gartetor.R.id.viewToolbar);
        loadingView = rootView.findViewById(R.id.viewLoading);
        noteListView = rootView.findViewById(R.id.listView);
        titleView = rootView.findViewById(com.elnoren.ocr.R.id.tvTitle);
        leftButton = rootView.findViewById(R.id.btnLeft);
        selectAllBox = rootView.findViewById(R.id.btnAllSel);
        rightButton = rootView.findViewById(R.id.btnRight);
        waitView = rootView.findViewById(com.gartetor.R.id.vsWait);
        editContainer = rootView.findViewById(com.gartetor.R.id.edit_container);
        recycleEditContainer = rootView.findViewById(R.id.recycle_edit_container);
        // The move and delete buttons are looked up inside the recycle bar container rather than
        // the root.
        moveView = recycleEditContainer.findViewById(com.gartetor.R.id.tvMove);
        deleteView = recycleEditContainer.findViewById(R.id.tvDelete);
        deleteContainer = rootView.findViewById(R.id.rl_delete);
        moveContainer = rootView.findViewById(R.id.rl_move);
        shareContainer = rootView.findViewById(R.id.rl_Share);
        subjectContainer = rootView.findViewById(R.id.rl_subject);
        dividerView = rootView.findViewById(R.id.viewDivider);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Order matters here. The arguments fill the view model before the views and the adapter
        // read mode and notebook, and the items observer is registered before setupRecycleBar
        // starts the first load.
        super.onActivityCreated(savedInstanceState);
        readArguments();
        setupViews();
        bindListeners();
        setupAdapter();
        observeSelection();
        setupRecycleBar();
    }

    private void readArguments() {
        Bundle arguments = getArguments();
        // Selections handed over through the cache by the batch search screen
        ArrayList arrayList = (ArrayList) CacheManager.getInstance().get("selNoteList");
        // Cached lists are appended to whatever selection the view model already holds.
        if (arrayList != null && !arrayList.isEmpty()) {
            viewModel.getSelectedNotes().addAll(arrayList);
        }
        ArrayList arrayList2 = (ArrayList) CacheManager.getInstance().get("selNoteBookList");
        if (arrayList2 != null && !arrayList2.isEmpty()) {
            viewModel.getSelectedBooks().addAll(arrayList2);
        }
        // Both keys are removed after reading so a later screen does not pick up stale selections.
        CacheManager.getInstance().remove("selNoteBookList");
        CacheManager.getInstance().remove("selNoteList");
        if (arguments != null) {
            NoteBook selBook = arguments.getParcelable("pNoteBook");
            // -1 is used when no filter was passed.
            int openFilter = arguments.getInt("openedState", -1);
            // The mode decides between normal and recycle-bin behavior in every later step.
            int mode = arguments.getInt(ListRequestCodes.extraFrom);
            ArrayList<Parcelable> notes = arguments.getParcelableArrayList("pNoteList");
            // A passed note list replaces the current items; without one the items are left as
            // they are for the later load.
            if (notes != null) {
                viewModel.getItems().clear();
                viewModel.getItems().addAll(notes);
            }
            viewModel.setCurrentBook(selBook);
            viewModel.setMode(mode);
            viewModel.setOpenedFilter(openFilter);
        }
        // Offline follows whether the base fragment has a listener, and it is set even when there
        // are no arguments.
        viewModel.setOffline(hasListener);
    }

    private void setupViews() {
        // Passing true checks the box and shows the select-all label (see setSelectAllChecked).
        setSelectAllChecked(true);
        selectAllBox.setVisibility(View.VISIBLE);
        rightButton.setText(getString(R.string.topiclist_code_Sure));
        rightButton.setTextColor(Color.parseColor("#999999"));
        // The confirm button stays hidden and unclickable until drop makes a reorder.
        rightButton.setVisibility(View.GONE);
        rightButton.setClickable(false);
        titleView.setText(viewModel.getTitle());
        if (viewModel.isOffline()) {
            toolbarView.setVisibility(View.GONE);
        } else {
            toolbarView.setVisibility(View.VISIBLE);
        }
        int mode = viewModel.getMode();
        // Outside the recycle bin, the list gets the search header (only when online) and
        // drag-to-reorder. Inside the recycle bin, the move button is relabeled for restoring
        // instead.
        if (mode != ListRequestCodes.modeRecycleBin) {
            if (!viewModel.isOffline()) {
                noteListView.addHeaderView(searchBar);
            }
            noteListView.setDragEnabled(true);
            noteListView.setDropListener(this);
        } else {
            moveView.setText(R.string.common_reback);
        }
        editContainer.setVisibility(View.GONE);

        NoteBook currentBook = viewModel.getCurrentBook();
        if (currentBook != null) {
            // A notebook with operable 0 is treated as read-only, so the edit bar, the divider and
            // select-all are hidden.
            if (currentBook.getOperable() == 0) {
                editContainer.setVisibility(View.GONE);
                dividerView.setVisibility(View.GONE);
                selectAllBox.setVisibility(View.GONE);
            }
            NoteEventReporter.reportFolderBatchEdit();
        } else {
            NoteEventReporter.reportNotebookBatchEdit();
        }
        updateBottomBar();
    }

    private void setupRecycleBar() {
        // Only outside the recycle bin does this start the first load; the recycle bin shows its
        // own bar and starts no load here.
        if ((viewModel.getMode()) != ListRequestCodes.modeRecycleBin) {
            recycleEditContainer.setVisibility(View.GONE);
            refreshSelection();
        } else {
            recycleEditContainer.setVisibility(View.VISIBLE);
        }
    }

    private void bindListeners() {
        leftButton.setVisibility(View.VISIBLE);
        selectAllBox.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        searchBar.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        moveView.setOnClickListener(this);
        deleteView.setOnClickListener(this);
        moveContainer.setOnClickListener(this);
        deleteContainer.setOnClickListener(this);
        shareContainer.setOnClickListener(this);
        subjectContainer.setOnClickListener(this);
        noteListView.setOnItemClickListener(this);
    }

    private void setupAdapter() {
        adapter = new NoteListAdapter2(getActivity());
        adapter.setShowEdit(false);
        adapter.setMode(viewModel.getMode());
        // Per-row delete is offered only for online lists that are not the recycle bin.
        if (viewModel.getMode() != ListRequestCodes.modeRecycleBin
                && !viewModel.isOffline()) {
            adapter.setShowDelete(true);
        } else {
            adapter.setShowDelete(false);
        }
        adapter.setHideFlowers(true);
        // The items and both selection lists come from the view model; every selection change is
        // followed by notifyDataSetChanged.
        adapter.setItems(viewModel.getItems());
        adapter.setNoteList(viewModel.getSelectedNotes());
        adapter.setBookList(viewModel.getSelectedBooks());
        adapter.setActionListener(new NoteListAdapter2.EmptyNoteActionListener() {
            @Override
            public void onBookMove(NoteBook book) {
                // Read-only notebooks (operable 0) ignore the move action from their row.
                if (book.getOperable() == 0) {
                    return;
                }
                selectNoteBook(book);
            }
        });
        adapter.setChoiceMode(true);
        noteListView.setAdapter(adapter);
    }

    private void observeSelection() {
        viewModel.getItemsLive().observe(this, new Observer<ArrayList<Parcelable>>() {
            @Override
            public void onChanged(@Nullable ArrayList<Parcelable> items) {
                waitView.setVisibility(View.GONE);
                // With at most one item while dragging is enabled, row delete and the confirm
                // button are turned off.
                if (viewModel.getTotalCount() <= 1 &&
                        noteListView.isDragEnabled()) {
                    adapter.setShowDelete(false);
                    rightButton.setVisibility(View.GONE);
                }
                updateBottomBar();
                // An empty list disables the select-all box; any item enables it.
                setSelectAllEnabled(items.isEmpty());
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void refreshSelection() {
        // The wait view appears only when the list is empty, and the items observer hides it
        // again.
        if (viewModel.isItemsEmpty()) {
            waitView.setVisibility(View.VISIBLE);
        }
        viewModel.loadItems();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_MOVE_FOLDER) {
            if (resultCode == Activity.RESULT_OK) {
                // Moved items leave this list, and commitEdit closes the screen when none remain.
                commitEdit();
            }
        } else if (requestCode == REQUEST_CODE_BATCH_SEARCH
                && resultCode == Activity.RESULT_OK) {
            viewModel.setDirty(true);
            refreshSelection();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public boolean onBackPressed() {
        // A dirty view model reports RESULT_OK to the caller; the activity finishes in either
        // case.
        if (viewModel != null && viewModel.isDirty()) {
            Activity act = getActivity();
            act.setResult(Activity.RESULT_OK);
        }
        getActivity().finish();
        return super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v == leftButton) {
            onBackPressed();
        } else if (v == rightButton) {
            finishWithResult();
        } else if (v == moveContainer
                || v == moveView) {
            onMoveClicked();
        } else if (v == deleteContainer
                || v == deleteView) {
            onDeleteClicked();
        } else if (v == shareContainer) {
            shareNotes();
        } else if (v == subjectContainer) {
            forwardSelected();
        } else if (v == selectAllBox) {
            toggleSelectAll();
        } else if (v == searchBar) {
            startBatchSearch();
        }
    }

    private void onDeleteClicked() {
        if (viewModel.isSelectionEmpty()) {
            ToastUtils2.show(getActivity(), "请选择要删除的笔记或文件夹");
        } else {
            showDeleteDialog();
        }
    }

    private void onMoveClicked() {
        // In the recycle bin, the move button restores instead.
        if (viewModel.getMode() != ListRequestCodes.modeRecycleBin) {
            openMoveFolder();
        } else {
            restoreSelected();
        }
    }

    private void openMoveFolder() {
        if (viewModel.isSelectionEmpty()) {
            ToastUtils2.show(getActivity(), "请选择要移动的笔记或文件夹");
        } else {
            Intent intent = new Intent(getActivity(), MoveFolderActivity.class);
            // Books are passed as the view model's list and notes through copySelectedNotes, under
            // the same keys used for the cache hand-off.
            intent.putExtra("selNoteBookList",
                    viewModel.getSelectedBooks());
            intent.putExtra("selNoteList",
                    viewModel.copySelectedNotes());
            startActivityForResult(intent, REQUEST_CODE_MOVE_FOLDER);
        }
    }

    private void finishWithResult() {
        // Sends the new order; whatever the response, it hides loading, returns RESULT_OK and
        // finishes.
        loadingView.setVisibility(View.VISIBLE);
        viewModel.sendSelectionRequest().observe(this, new Observer<TData<String>>() {
            @Override
            public void onChanged(@Nullable TData<String> stringTData) {
                loadingView.setVisibility(View.GONE);
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }
        });
    }

    private void toggleSelectAll() {
        // The CheckBox has already flipped itself, so re-applying its state only updates the
        // label, and the view model then receives the opposite. A box that is now checked shows
        // the select-all label and calls setSelectAll(false); an unchecked box shows the cancel
        // label and calls setSelectAll(true).
        setSelectAllChecked(selectAllBox.isChecked());
        viewModel.setSelectAll(!selectAllBox.isChecked());
        updateBottomBar();
        adapter.notifyDataSetChanged();
    }

    private void selectNoteBook(NoteBook noteBook) {
        viewModel.toggleSelection(noteBook);
        updateBottomBar();
        // Once every item is selected, the box is unchecked and shows the cancel label; otherwise
        // it goes back to the select-all label.
        if (viewModel.areAllSelected()) {
            setSelectAllChecked(false);
        } else {
            setSelectAllChecked(true);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The lookup goes through the list view, so the search header row does not shift the
        // index; null items are ignored.
        Object item = parent.getItemAtPosition(position);
        if (item == null) {
            return;
        }
        viewModel.toggleSelection(item);
        updateBottomBar();
        if (viewModel.areAllSelected()) {
            setSelectAllChecked(false);
        } else {
            setSelectAllChecked(true);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * True disables the box, making it grey and unclickable; false makes it blue and clickable.
     */
    private void setSelectAllEnabled(boolean disabled) {
        if (disabled) {
            selectAllBox.setClickable(false);
            selectAllBox.setTextColor(Color.parseColor("#999999"));
        } else {
            selectAllBox.setClickable(true);
            selectAllBox.setTextColor(Color.parseColor("#0099ff"));
        }
    }

    /**
     * True checks the box with the select-all label, and false unchecks it with the cancel label,
     * which deleteNotes later reads back.
     */
    private void setSelectAllChecked(boolean unchecked) {
        if (unchecked) {
            selectAllBox.setChecked(true);
            selectAllBox.setText(getString(R.string.bookCollections_SelectAll));
        } else {
            selectAllBox.setChecked(false);
            selectAllBox.setText(getString(R.string.bookCollections_canselSelectAll));
        }
    }

    private void updateBottomBar() {
        // With nothing selected, move and delete are greyed and unclickable and the edit bar is
        // hidden.
        if (viewModel.isSelectionEmpty()) {
            dividerView.setBackgroundColor(Color.parseColor("#cccccc"));
            moveView.setClickable(false);
            deleteView.setClickable(false);
            moveView.setTextColor(Color.parseColor("#999999"));
            deleteView.setTextColor(Color.parseColor("#999999"));
            moveView.setBackgroundColor(Color.parseColor("#f5f6f8"));
            deleteView.setBackgroundColor(Color.parseColor("#f5f6f8"));
            editContainer.setVisibility(View.GONE);
        } else {
            dividerView.setBackgroundColor(Color.parseColor("#65a5e5"));
            moveView.setClickable(true);
            deleteView.setClickable(true);
            moveView.setTextColor(Color.WHITE);
            deleteView.setTextColor(Color.WHITE);
            moveView.setBackgroundColor(getResources().getColor(R.color.download_subscript_text));
            deleteView.setBackgroundColor(getResources().getColor(com.gartetor.R.color.color_commen_del));
            // Read-only folders never show the edit bar
            if (viewModel.getCurrentBook() != null
                    && viewModel.getCurrentBook().getOperable() == 0) {
                return;
            }
            // The edit bar is never shown in the recycle bin, which uses its own bar.
            if (viewModel.getMode() != ListRequestCodes.modeRecycleBin) {
                editContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    private void startBatchSearch() {
        Bundle arguments = getArguments();
        Intent intent = new Intent(getActivity(), NoteBatchEditSearchActivity.class);
        // The current arguments are forwarded as extras, while the selections travel through the
        // cache under the same keys that readArguments consumes and removes.
        intent.putExtras(arguments);
        CacheManager.getInstance().put("selNoteBookList", viewModel.getSelectedBooks());
        CacheManager.getInstance().put("selNoteList", viewModel.getSelectedNotes());
        startActivityForResult(intent, REQUEST_CODE_BATCH_SEARCH);
    }

    private void shareNotes() {
        if (viewModel.isSelectionEmpty()) {
            return;
        }
        // More than 20 selected notes are refused with a toast before forwarding; an empty
        // selection returns silently.
        if (viewModel.getSelectedNotes().size() > 20) {
            ToastUtils2.show(getActivity(), "一次最多可转发20条笔记");
            return;
        }
        SourceData sourceData = new SourceData();
        sourceData.setSourceType(9);
        AttachmentConverter.forward(getActivity(),
                1,
                sourceData,
                viewModel.getAttachments());
    }

    private void forwardSelected() {
        // Hands both selection lists to the subject flow without checking whether they are empty.
        SubjectLauncher.startSubjectForNotes(getActivity(), viewModel.getSelectedBooks(), viewModel.getSelectedNotes());
    }

    public void showDeleteDialog() {
        String title;
        // The recycle bin uses a different notice text than a normal delete.
        if (viewModel.getMode() != ListRequestCodes.modeRecycleBin) {
            title = getString(R.string.note_batch_edit_delete_notice);
        } else {
            title = getString(R.string.notebook_without_recyclebin_delete_notice);
        }
        new CustomerDialog(getActivity())
                .setMessage(title)
                .setNegativeButton(getString(R.string.cancel), null)
                .setPositiveButton(getString(R.string.common_delete), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handleDelete();
                    }
                }).show();
    }

    private void handleDelete() {
        // Normal lists remove the selection locally once the delete LiveData emits, while the
        // recycle bin takes the remote path with a result check.
        if (viewModel.getMode() != ListRequestCodes.modeRecycleBin) {
            observeEditResult();
        } else {
            deleteNotes();
        }
    }

    private void observeEditResult() {
        viewModel.deleteSelectedNotes().observe(this, new Observer<TData<String>>() {
            @Override
            public void onChanged(@Nullable TData<String> stringTData) {
                // Runs on any emission, whatever its content.
                commitEdit();
            }
        });
    }

    private void deleteNotes() {
        loadingView.setVisibility(View.VISIBLE);
        // The cancel label shows only after every item was chosen, either by selecting each row or
        // by select-all. This flag therefore tells the remote delete whether the whole list is
        // selected.
        boolean canSelectedAllNotes = selectAllBox.getText()
                .equals(getString(R.string.bookCollections_canselSelectAll));
        viewModel.deleteItemsRemote(canSelectedAllNotes)
                .observe(this, new Observer<TData<String>>() {
                    @Override
                    public void onChanged(@Nullable TData<String> response) {
                        // A null response skips both branches but still hides loading. Result 1
                        // counts as success, after which an emptied list leaves the screen; any
                        // other result shows a failure toast.
                        if (response != null) {
                            if (response.getResult() == 1) {
                                updateBottomBar();
                                adapter.notifyDataSetChanged();
                                if (viewModel.isItemsEmpty()) {
                                    onBackPressed();
                                }
                            } else {
                                ToastUtils2.show(getActivity(), "删除失败");
                            }
                        }
                        loadingView.setVisibility(View.GONE);
                    }
                });
    }

    private void commitEdit() {
        // Removes the selected entries from the items; an emptied list closes the screen through
        // onBackPressed, which also reports a dirty result.
        viewModel.removeSelectedFromItems();
        if (viewModel.isItemsEmpty()) {
            onBackPressed();
        }
    }

    private void restoreSelected() {
        loadingView.setVisibility(View.VISIBLE);
        viewModel.restoreSelected().observe(this, new Observer<TData<String>>() {
            @Override
            public void onChanged(@Nullable TData<String> stringTData) {
                if (stringTData != null) {
                    // Handled like deleteNotes: result 1 refreshes the bar and list and may close
                    // the screen, and other results show a failure toast.
                    if (stringTData.getResult() == 1) {
                        updateBottomBar();
                        adapter.notifyDataSetChanged();
                        if (viewModel.isItemsEmpty()) {
                            onBackPressed();
                        }
                    } else {
                        ToastUtils2.show(getActivity(), "还原失败");
                    }
                }
                loadingView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void drop(int from, int to) {
        // Dropping an item in place does nothing.
        if (from == to) {
            return;
        }
        Parcelable ho = viewModel.getItems().get(from);
        Parcelable hd = viewModel.getItems().get(to);
        // Only notebooks can be reordered, so a dragged note or a note at the target is refused
        // with a toast and the list stays unchanged.
        if (ho instanceof Note) {
            ToastUtils2.show(getActivity(), "笔记不可手动排序哦");
            return;
        }
        if (hd instanceof Note) {
            ToastUtils2.show(getActivity(), "笔记本不可与笔记混排哦");
            return;
        }
        // A valid reorder enables the confirm button, which sends the new order through
        // finishWithResult.
        rightButton.setTextColor(Color.parseColor("#0099ff"));
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setClickable(true);
        viewModel.reorderItems(from, to);
        adapter.notifyDataSetChanged();
    }

}
