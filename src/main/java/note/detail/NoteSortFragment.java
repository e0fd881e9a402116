/*
 * Shows the notebooks under one parent notebook, or at the root, so they can be reordered, moved
 * and deleted. Loading runs on a background task that filters the notebook list and hands it to
 * the adapter. Drag-and-drop sets a new sort value on the dragged item, and the right button saves
 * all items through NoteSorter and syncs. noteItems, selectedNotes and selectedNoteBooks are the
 * same list objects the adapter holds, so they are changed in place and followed by
 * notifyDataSetChanged. Views are bound in onCreateView and must exist before onActivityCreated,
 * which sets the adapter and starts the first load.
 */
package note.detail;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.ui.MoveFolderActivity;
import com.elnoren.study.account.AccountManager;
import com.gartetor.R;
import com.mobeta.android.dslv.DragSortListView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.swipeback.BaseFragment;
import app.base2.task.TaskCallback;
import app.base2.task.TaskExecutor;
import app.base2.task.BackgroundTask;
import d.g.w.n1.sync.NoteManager;
import app.attachment.menu.NoteSorter;
import app.note.draft.NoteBookDao;
import app.note.draft.NoteDao;
import app.util2.ToastUtils2;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class NoteSortFragment extends BaseFragment
		implements View.OnClickListener, AdapterView.OnItemClickListener, DragSortListView.DropListener{
	/**
	 * Request code for MoveFolderActivity; onActivityResult reloads only for this code with
	 * RESULT_OK.
	 */
	public static final int REQUEST_CODE_MOVE = 662;

	public TextView moveView;
	public DragSortListView listView;
	public Button leftButton;
	public Button rightButton;
	public TextView titleView;
	public TextView deleteView;
	public View editContainer;
	public View footerView;
	public View waitView;

	public NoteBookDao noteBookManager;
	public NoteDao noteManager;
	public NoteSorter noteStore;
	public NoteBook parentNoteBook;
	/**
	 * -1 means no filter. Any other value keeps only notebooks whose opened state, with positive
	 * values folded to 1, equals it.
	 */
	public int openedState = -1;

	public NoteListAdapter2 adapter;
	public ArrayList<Note> selectedNotes = new ArrayList<>();
	public ArrayList<NoteBook> selectedNoteBooks = new ArrayList<>();
	/**
	 * Created here and given to the adapter once. reloadNotes refills this list rather than
	 * assigning a new one, so the adapter keeps seeing the current items.
	 */
	public ArrayList<Parcelable> noteItems;
	public View loadingView;
	public NBSTraceUnit _nbs_trace;


	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		NBSTraceEngine.startTracingInFragment(NoteSortFragment.class.getName());
		super.onCreate(savedInstanceState);
		NBSFragmentSession.fragmentOnCreateEnd(NoteSortFragment.class.getName());
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		noteStore = new NoteSorter(activity) ;
		noteBookManager = NoteBookDao.getInstance(activity) ;
		noteManager = NoteDao.getInstance(activity);
		Bundle args = getArguments();
		if (args != null) {
			// Without arguments parentNoteBook stays null, so root notebooks are listed, and
			// openedState stays -1.
			parentNoteBook = args.getParcelable("pNoteBook");
			openedState = args.getInt("openedState", -1);
		}
		noteItems = new ArrayList<>();
		adapter = new NoteListAdapter2(activity);
		adapter.setItems(noteItems);
		adapter.setNoteList(selectedNotes);
		adapter.setBookList(selectedNoteBooks);
		// Notebook selection comes through the adapter's onBookOpen, because onItemClick returns
		// early for notebooks.
		adapter.setActionListener(new NoteListAdapter2.EmptyNoteActionListener() {
			@Override
			public void onBookOpen(NoteBook noteBook) {
				toggleNoteBookSelection(noteBook);
			}
		});
		listView.setAdapter(adapter);
		reloadNotes();
		updateActionColors();

	}

	private void toggleNoteBookSelection(NoteBook nb) {
		// first toggle whether we've selected it
		if (selectedNoteBooks.contains(nb)) {
			selectedNoteBooks.remove(nb);
		} else {
			selectedNoteBooks.add(nb);
		}
		// then update the button colors
		updateActionColors();

		adapter.notifyDataSetChanged();
	}

	/**
	 * Move shows as active only when notes are selected and no notebooks are, while delete is
	 * active whenever anything is selected; this matches the checks in onMoveClicked and
	 * onDeleteClicked.
	 */
	private void updateActionColors() {
		if (!selectedNoteBooks.isEmpty()) {
			// notes can't be moved if subsidiary notebooks are selected
			moveView.setTextColor(0xFF999999);
			deleteView.setTextColor(0xFF0099FF);
		} else if (selectedNotes.isEmpty()) {
			// notes can't be moved if none are selected
			moveView.setTextColor(0xFF999999);
			deleteView.setTextColor(0xFF999999);
		} else {
			moveView.setTextColor(0xFF0099FF);
			deleteView.setTextColor(0xFF0099FF);
		}
	}

	/**
	 * Selected notes go through saveEditStatus, while selected notebooks are deleted through the
	 * notebook DAO. Both selections are cleared before the reload so the adapter marks nothing
	 * that was removed, and a sync follows.
	 */
	private void deleteSelectedItems() {
		for (Note note : selectedNotes) {
			noteManager.saveEditStatus(note);
		}
		for (NoteBook nb : selectedNoteBooks) {
			noteBookManager.delete(nb);
		}
		selectedNotes.clear();
		selectedNoteBooks.clear();
		updateActionColors();
		reloadNotes();

		NoteManager.getInstance(getActivity()).syncIfLoggedIn();
	}

	private void onDeleteClicked() {
		if (selectedNotes.isEmpty() && selectedNoteBooks.isEmpty()) {
			ToastUtils2.show(activity, "请选择要删除的笔记或文件夹");
			return;
		}

		showDeleteConfirm();
	}

	private void reloadNotes() {
		// Guests get no listing: the method returns before showing the loading view or starting
		// the task.
		if (AccountManager.getInstance().isGuest()) {
			return;
		}

		// The loading view shows only when the list is empty, so a reload after a move or delete
		// keeps the old items on screen until the new ones arrive.
		if (noteItems.isEmpty()) {
			loadingView.setVisibility(View.VISIBLE);
		}
		TaskExecutor.getInstance().submit(new BackgroundTask<List<Parcelable>>() {
			@Override
			public List<Parcelable> doInBackground() {

				List<NoteBook> noteBooks;
				if (parentNoteBook != null) {
					noteBooks = noteBookManager.listByParentCid(parentNoteBook.getCid());
				} else {
					noteBooks = noteBookManager.listRootNoteBooks();
				}

				// Example with openedState 1: notebooks with states 1 and 3 both fold to 1 and are
				// kept, and state 0 is removed. With openedState 0, only notebooks with state 0
				// stay.
				if (openedState != -1) {
					if (noteBooks != null) {
						// Indices run downward so that a removal never shifts an entry not yet
						// visited.
						for (int i = noteBooks.size() - 1; i >= 0; i--) {
							int os = noteBooks.get(i).getOpenedState();
							os = os > 0 ? 1 : os;
							if (os != openedState) {
								noteBooks.remove(i);
							}
						}
					}
				}

				// Notebooks with a top value above 0 are left out of this listing, whatever the
				// opened-state filter.
				for (int i = noteBooks.size() - 1; i >= 0; i--) {
					if (noteBooks.get(i).getTop() > 0) {
						noteBooks.remove(i);
					}
				}

				// This local list shadows the field of the same name; the field is only touched in
				// onComplete.
				List<Parcelable> noteItems = new ArrayList<>();
				if (noteBooks != null) {
					noteItems.addAll(noteBooks);
				}
				// needsReorder runs on the background thread, before the list is handed to
				// onComplete.
				noteStore.needsReorder(noteItems);
				return noteItems;
			}
		}).observe(this, new TaskCallback<List<Parcelable>>() {
			@Override
			public void onComplete(List<Parcelable> items) {
				loadingView.setVisibility(View.GONE);
				// Refills the shared list in place, so the adapter that was given it in
				// onActivityCreated sees the new items.
				noteItems.clear();
				noteItems.addAll(items);
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onError(Throwable e) {
			}
		});
	}

	private void onMoveClicked() {
		// notes can't be moved if any notebooks are selected
		if (!selectedNoteBooks.isEmpty()) {
			ToastUtils2.show(activity, "文件夹不能移动");
			return;
		}

		// notes can't be moved if none are selected
		if (selectedNotes.isEmpty()) {
			ToastUtils2.show(activity, "请选择要移动的笔记");
			return;
		}

		// The move screen gets copies that carry only cid, notebook cid and edit status, not the
		// selected Note objects themselves.
		Intent intent = new Intent(activity, MoveFolderActivity.class);
		intent.putExtra("selNoteList", copyNotes(selectedNotes));
		startActivityForResult(intent, REQUEST_CODE_MOVE);
	}


	public void showDeleteConfirm() {
		new CustomerDialog(getActivity())
				.setMessage("删除笔记或笔记本后将无法恢复！\n确认删除？")
				.setCancelButton("取消", null)
				.setOkButton("删除", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						deleteSelectedItems();
					}
				}).show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a confirmed move reloads the list, and the selections are not cleared here.
		if (requestCode == REQUEST_CODE_MOVE && resultCode == Activity.RESULT_OK) {
			// reload the listing to reflect changes
			reloadNotes();
		}
	}

	@Override
	public void onClick(View view) {
		NBSActionInstrumentation.onClickEventEnter(view, this);
		// The left button finishes without saving, so sort values set by drop are kept only when
		// the right button calls saveAll before finishing.
		if (view == leftButton) {
			activity.finish();
		} else if (view == rightButton) {
			noteStore.saveAll(noteItems);
			NoteManager.getInstance(activity).syncIfLoggedIn();
			activity.finish();
		} else if (view == moveView) {
			onMoveClicked();
		} else if (view == deleteView) {
			onDeleteClicked();
		}
		NBSActionInstrumentation.onClickEventExit();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		NBSFragmentSession.fragmentOnCreateViewBegin(NoteSortFragment.class.getName(), "com.elnoren.mobile.note.ui.NoteSortFragment", container);
		View view = inflater.inflate(R.layout.fragment_note_sort, null);
		bindViews(view);
		NBSFragmentSession.fragmentOnCreateViewEnd(NoteSortFragment.class.getName(), "com.elnoren.mobile.note.ui.NoteSortFragment");
		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		NBSActionInstrumentation.onItemClickEnter(view, position, this);
		// Notebook items return at once; anything else is cast to Note and toggled in
		// selectedNotes. The exit instrumentation call is made on both paths.
		Object item = parent.getItemAtPosition(position);
		if (item instanceof NoteBook) {
			NBSActionInstrumentation.onItemClickExit();
			return;
		}

		Note note = (Note) item;
		// toggle whether we've selected it
		if (selectedNotes.contains(note)) {
			selectedNotes.remove(note);
		} else {
			selectedNotes.add(note);
		}
		updateActionColors();

		adapter.notifyDataSetChanged();
		
		NBSActionInstrumentation.onItemClickExit();
	}

	private void bindViews(View rootView) {
		// listView, loadingView, moveView and deleteView must be bound here before
		// onActivityCreated uses them. waitView and loadingView are looked up by the same id, so
		// both refer to one view.
		listView = rootView.findViewById(com.elnoren.mobile.R.id.listView);
		titleView = rootView.findViewById(com.elnoren.ocr.R.id.tvTitle);
		leftButton = rootView.findViewById(com.elnoren.mobile.R.id.btnLeft);
		rightButton = rootView.findViewById(com.elnoren.mobile.R.id.btnRight);
		rightButton.setText(getString(com.elnoren.mobile.R.string.grouplist_PresstoMoveFinish));
		rightButton.setTextColor(Color.parseColor("#0099FF"));
		rightButton.setOnClickListener(this);
		rightButton.setVisibility(View.VISIBLE);
		waitView = rootView.findViewById(R.id.vsWait);

		editContainer = rootView.findViewById(R.id.edit_container);
		moveView = rootView.findViewById(R.id.tvMove);
		deleteView = rootView.findViewById(com.elnoren.mobile.R.id.tvDelete);
		loadingView = rootView.findViewById(R.id.vsWait);
		titleView.setText(getString(com.elnoren.mobile.R.string.grouplist_PresstoMove));
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(this);

		moveView.setOnClickListener(this);
		deleteView.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		listView.setDropListener(this);
	}

	/**
	 * Returns an empty list for null or empty input.
	 */
	private ArrayList<Note> copyNotes(List<Note> list) {
		ArrayList<Note> selectedNotes = new ArrayList<>();
		if (list != null && !list.isEmpty()) {
			for (Note note : list) {
				Note nt = new Note();
				nt.setCid(note.getCid());
				nt.setNotebookCid(note.getNotebookCid());
				nt.setEditStatus(note.getEditStatus());
				selectedNotes.add(nt);
			}
		}
		return selectedNotes;
	}

	@Override
	public void drop(int from, int to) {
		// The dragged item gets a sort value halfway between the item at the drop position and
		// that item's neighbour beyond it, so only the dragged item changes. Example moving up
		// from 3 to 1 with sorts 1,2,3,4: fromSort is 2 (the item at 1), prevSort is 1 (the item
		// at 0), and the new sort is 1.5. A drop at index 0 uses 1 as the neighbour.
		if (from == to) {
			return;
		}
		Parcelable fromItem = noteItems.get(from);
		double fromSort = NoteSorter.sortOf(noteItems.get(to));
		if (from > to) {
			double prevSort = to > 0 ? NoteSorter.sortOf(noteItems.get(to-1)) : 1;
			NoteSorter.setSort2(fromItem, (fromSort + prevSort) / 2);
		} else {
			// Dropping onto the last position has no next item, so fromSort plus 2 is used and the
			// new sort comes out as fromSort plus 1. With sorts 1,2,3, dragging index 0 to 2 gives
			// (3+5)/2 = 4.
			double nextSort = to < noteItems.size()-1 ? NoteSorter.sortOf(noteItems.get(to+1)) : fromSort + 2;
			NoteSorter.setSort2(fromItem, (fromSort + nextSort) / 2);
		}

		// needsReorder runs after the new sort is set, then the adapter redraws; nothing is saved
		// until the right button is pressed.
		noteStore.needsReorder(noteItems);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onPause() {
		NBSFragmentSession.getInstance().fragmentSessionPause(NoteSortFragment.class.getName(), this);
		super.onPause();
	}

	@Override
	public void onResume() {
		NBSFragmentSession.fragmentSessionResumeBegin(NoteSortFragment.class.getName(), "com.elnoren.mobile.note.ui.NoteSortFragment");
		super.onResume();
		NBSFragmentSession.fragmentSessionResumeEnd(NoteSortFragment.class.getName(), "com.elnoren.mobile.note.ui.NoteSortFragment");
	}

	@Override
	public void onStart() {
		NBSFragmentSession.getInstance().fragmentSessionStarted(NoteSortFragment.class.getName(), "com.elnoren.mobile.note.ui.NoteSortFragment", this);
		super.onStart();
		NBSFragmentSession.fragmentStartEnd(NoteSortFragment.class.getName(), "com.elnoren.mobile.note.ui.NoteSortFragment");
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		NBSFragmentSession.setUserVisibleHint(isVisibleToUser, NoteSortFragment.class.getName());
		super.setUserVisibleHint(isVisibleToUser);
	}
}
