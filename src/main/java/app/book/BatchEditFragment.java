/*
 * Shows the books of one shelf category as a list the user can reorder by dragging and select for
 * removal. On every resume it queries the shelf content provider off the main thread and refills
 * allBooks in place, which also clears the selection. The adapter reads selection and progress,
 * and starts drags, through adapterListener. Reading records load asynchronously into recordMap
 * and trigger a debounced refresh. Confirm writes the new order and finishes with RESULT_OK, and
 * delete asks for confirmation, syncs the selected books, then reloads.
 */
package app.book;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.bookshelf.BookShelfFragment;
import com.elnoren.bookshelf.dao.BookSync;
import com.elnoren.bookshelf.view.BookShelfRecyclerView;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.dao.SqliteBookDao;
import com.elnoren.dao.SqliteShelfDao;
import com.elnoren.document.Book;
import com.elnoren.download.book.BookDownloadProvider;
import com.elnoren.reader.ReadingRecordLoader;
import com.elnoren.reader.ReadingRecordLoaderCallback;
import com.elnoren.reader.db.ReadingRecord;
import com.elnoren.router.reader.bean.CBook;
import com.gartetor.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.base2.task.BackgroundTask;
import app.base2.task.TaskCallback;
import app.base2.task.TaskExecutor;
import app.book.data.SearchHistoryStore;
import app.book.data.ShelfUris;
import app.book.util.BookUtils;
import app.database.BaseDatabase;
import app.notes.BookDao;
import app.notes.SearchHistoryDao;
import app.notes.ShelfDao;
import app.util2.CommonUtils2;
import app.util2.StringUtils3;
import app.util2.ToastUtils2;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import roboguice.fragment.RoboFragment;

/**
 * Instrumented for tracing: the lifecycle overrides near the end report to the tracing session
 * before or after calling super.
 */
@NBSInstrumented
public class BatchEditFragment extends RoboFragment {

	public TextView titleView;
	public Button confirmButton;
	public Button secondButton;
	public View backView;
	public TextView deleteButton;
	public BookShelfRecyclerView bookList;
	public BookShelfAdapter3 adapter;
	public BookItemTouchCallback touchCallback;
	public ItemTouchHelper itemTouchHelper;
	/**
	 * The adapter renders this same list instance, so it is cleared and refilled in place and
	 * never replaced. That is why notifyDataSetChanged shows new rows and drag swaps change the
	 * saved order.
	 */
	public List<Book> allBooks = new ArrayList<>();
	/**
	 * Books are matched by ssid, not by identity. No two entries share an ssid, because
	 * toggleSelection adds a book only when isSelected is false.
	 */
	public List<Book> selectedBooks = new ArrayList<>();
	public BookDownloadProvider downloadProvider;
	/**
	 * Reading records keyed by ssid, filled by recordCallback. A key holding a null value still
	 * counts as loaded, so readProgress does not request that book again.
	 */
	public Map<String, ReadingRecord> recordMap = new HashMap<>();
	public ReadingRecordLoader recordLoader;
	public BookDao bookDao;
	public ShelfDao shelfDao;
	public SearchHistoryDao syncHelper;
	public RefreshHandler handler = new RefreshHandler();

	public String title;
	/**
	 * A null value selects books whose classify column is null.
	 */
	public String classify;
	/**
	 * Set after a successful delete so that leaving with the back button still reports RESULT_OK.
	 */
	public boolean modified;

	/**
	 * Bridges the adapter to the fragment's selection, progress and drag state, so the adapter
	 * holds none of it itself.
	 */
	public BookShelfAdapter3.OnBookActionListener adapterListener = new BookShelfAdapter3.OnBookActionListener() {

		@Override
		public void startDrag(BookShelfAdapter3.BookViewHolder viewHolder) {
			itemTouchHelper.startDrag(viewHolder);
		}

		@Override
		public Book queryBook(Book book) {
			return BatchEditFragment.this.queryBook(book);
		}

		@Override
		public void toggleSelection(Book book) {
			// Toggles by ssid and then restyles the delete button, so its look follows the
			// selection count.
			if (isSelected(book)) {
				removeSelected(book);
			} else {
				selectedBooks.add(book);
			}
			updateButtons();
		}


		@Override
		public float readProgress(Book book) {
			return BatchEditFragment.this.readProgress(book);
		}

		@Override
		public boolean isSelected(Book book) {
			return BatchEditFragment.this.isSelected(book);
		}
	};

	public BookItemTouchCallback.ItemMoveListener moveListener = new BookItemTouchCallback.ItemMoveListener() {

		@Override
		public boolean onMove(int srcPosition, int destPosition) {
			// A move onto the same position changes nothing, so the confirm button stays hidden.
			if (srcPosition == destPosition) {
				return true;
			}
			// Moves the row in both the adapter and allBooks so the order saveOrderInBackground
			// writes is the order on screen. The confirm button appears only after the first real
			// move.
			confirmButton.setVisibility(View.VISIBLE);
			adapter.notifyItemMoved(srcPosition, destPosition);
			Collections.swap(allBooks, srcPosition, destPosition);
			return true;
		}

		@Override
		public void onItemSwiped(int position) {

		}

	};

	public ReadingRecordLoaderCallback recordCallback = new ReadingRecordLoaderCallback() {

		@Override
		public void onComplete(String key, CBook book, ReadingRecord record) {
			// Refreshes through scheduleRefresh instead of notifying at once, so records arriving
			// close together cause a single rebind.
			recordMap.put(book.getSsid(), record);
			scheduleRefresh();
		}
	};

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		NBSFragmentSession.fragmentOnCreateViewBegin(BatchEditFragment.class.getName(), "com.elnoren.bookshelf.NewBookShelfFragment", container);
		View view = inflater.inflate(R.layout.fragment_new_bookshelf, null);
		// Arguments are read before initView because initView sets the title text. initComponents
		// creates the adapter that bindListeners then hands the listener to.
		readArguments();
		initView(view);
		initComponents();
		bindListeners();
		NBSFragmentSession.fragmentOnCreateViewEnd(BatchEditFragment.class.getName(), "com.elnoren.bookshelf.NewBookShelfFragment");
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		NBSFragmentSession.fragmentSessionResumeBegin(BatchEditFragment.class.getName(), "com.elnoren.bookshelf.NewBookShelfFragment");
		super.onResume();
		// Reloads on every resume, which also drops any selection made before the pause.
		queryBooks(classify);
		NBSFragmentSession.fragmentSessionResumeEnd(BatchEditFragment.class.getName(), "com.elnoren.bookshelf.NewBookShelfFragment");
	}

	private void bindListeners() {
		backView.setOnClickListener(new ToolbarClickListener());
		confirmButton.setOnClickListener(new ToolbarClickListener());

		secondButton.setOnClickListener(new ToolbarClickListener());
		deleteButton.setOnClickListener(new ToolbarClickListener());

		adapter.setListener(adapterListener);
	}

	private void initComponents() {
		bookDao = new SqliteBookDao(getActivity());
		shelfDao = new SqliteShelfDao(getActivity());
		syncHelper = new SearchHistoryStore(getActivity());
		downloadProvider = new BookDownloadProvider();
		downloadProvider.init(getActivity());
		recordLoader = new ReadingRecordLoader(getActivity());
		bookList.setLayoutManager(new LinearLayoutManager(getActivity()));
		adapter = new BookShelfAdapter3(getActivity(), allBooks);
		bookList.setAdapter(adapter);

		touchCallback = new BookItemTouchCallback(moveListener);
		touchCallback.setLongPressDragEnabled(true);
		itemTouchHelper = new ItemTouchHelper(touchCallback);
		itemTouchHelper.attachToRecyclerView(bookList);
	}

	/**
	 * With no arguments, classify stays null and the title falls back to the batch-edit string. An
	 * empty "title" argument falls back the same way.
	 */
	private void readArguments() {
		Bundle bundle = getArguments();
		if (bundle == null) {
			title = getString(R.string.bookshelf_batch_edit);
			return;
		}
		String t = bundle.getString("title");
		if (StringUtils3.isEmpty(t)) {
			title = getString(R.string.bookshelf_batch_edit);
		} else {
			title = t;
		}
		classify = bundle.getString("classify");
	}

	private boolean isSelected(Book book) {
		for (Book b : selectedBooks) {
			if (StringUtils3.isEqual(b.ssid, book.ssid)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Comparing sizes is enough because selectedBooks has no duplicate ssids and is cleared
	 * whenever allBooks is reloaded.
	 */
	private boolean isAllSelected() {
		return selectedBooks.size() == allBooks.size();
	}

	/**
	 * Removes the first match and stops, which is enough since each ssid appears at most once.
	 */
	private void removeSelected(Book book) {
		for (int i = 0; i < selectedBooks.size(); i++) {
			Book b = selectedBooks.get(i);
			if (StringUtils3.isEqual(b.ssid, book.ssid)) {
				selectedBooks.remove(i);
				return;
			}
		}
	}

	/**
	 * Gives the delete button a dimmed style while nothing is selected and a highlighted style
	 * otherwise.
	 */
	private void updateButtons() {
		if (selectedBooks.isEmpty()) {
			deleteButton.setTextColor(Color.parseColor("#999999"));
			deleteButton.setBackgroundColor(Color.TRANSPARENT);
		} else {
			deleteButton.setTextColor(Color.WHITE);
			deleteButton.setBackgroundColor(Color.parseColor("#FB362D"));
		}
	}

	private void initView(View view) {
		backView = view.findViewById(R.id.btnLeft);
		titleView = view.findViewById(R.id.tvTitle);
		confirmButton = view.findViewById(R.id.btnRight);
		// Hidden until a drag actually moves a row.
		confirmButton.setVisibility(View.GONE);
		confirmButton.setText("确定");
		confirmButton.setTextColor(Color.parseColor("#0099ff"));
		bookList = view.findViewById(R.id.rvBookList);
		titleView.setText(title);
		titleView.setVisibility(View.VISIBLE);
		secondButton = view.findViewById(R.id.btnLeft2);
		secondButton.setVisibility(View.GONE);
		deleteButton = view.findViewById(R.id.btn_delete);
	}

	private void deleteSelectedBooks() {
		// Snapshot of the selection taken before the background task starts, so later taps or a
		// reload do not change what gets synced.
		final List<Book> welcomeList = new ArrayList<>();
		welcomeList.addAll(selectedBooks);
		TaskExecutor.getExecutor().execute(new BackgroundTask<Long>() {
			@Override
			public Long doInBackground() {
				AccountManager2.getInstance().syncBookList(welcomeList);
				return 0L;
			}
		}).execute(this, new TaskCallback<Long>() {
			@Override
			public void onComplete(Long aLong) {
				// Marks the shelf as changed, then reloads, which also empties the selection and
				// restyles the delete button.
				modified = true;
				ToastUtils2.show(BatchEditFragment.this.getActivity(), "操作成功");
				queryBooks(classify);
			}

			@Override
			public void onError(Throwable t) {

			}
		});
	}

	/**
	 * Builds a sync record for one book, keyed by its ssid and tagged with the current user name
	 * and the book's source.
	 */
	private BookSync buildSync(Book book) {
		BookSync sync = new BookSync();
		sync.setUid(AccountManager2.getInstance().getUserName(getActivity()));
		sync.setKey(book.getSsid());
		sync.setOperate(0);
		sync.setSource(book.getBook_source());
		return sync;
	}

	/**
	 * The query sorts by orderBy descending, then updateTime descending. saveOrderInBackground
	 * writes descending orderBy values, so a saved order comes back unchanged.
	 */
	private void queryBooks(final String classifyName) {
		Observable.create(new ObservableOnSubscribe<Cursor>() {
			@Override
			public void subscribe(ObservableEmitter<Cursor> emitter) throws Exception {
				Context context = getActivity();
				Cursor cursor;
				// An empty category name is treated like null and matches rows whose classify is
				// null.
				if (!StringUtils3.isEmpty(classifyName)) {

					cursor = context.getContentResolver().query(ShelfUris.getShelfUri(), null, "classify=?", new String[]{classifyName},
							"t_shelf.orderBy desc,t_shelf.updateTime desc");
				} else {
					cursor = context.getContentResolver().query(ShelfUris.getShelfUri(), null, "classify is null", null,
							"t_shelf.orderBy desc,t_shelf.updateTime desc");
				}
				emitter.onNext(cursor);
			}
		}).map(new Function<Cursor, List<Book>>() {
			@Override
			public List<Book> apply(Cursor cursor) throws Exception {
				BaseDatabase database = new BaseDatabase();
				List<Book> books=new ArrayList<>();
				database.query(books, cursor, SqliteShelfDao.BOOK_INFO_MAPPER);
				// The cursor is closed right after mapping. Only the first placeholder match is
				// removed, because the loop breaks.
				cursor.close();
				// Drop the placeholder entry, it is not a real book
				for (int i = 0; i < books.size(); i++) {
					Book b = books.get(i);
					if (StringUtils3.isEqual(b.ssid, BookShelfFragment.PLACEHOLDER_BOOK_SSID)) {
						books.remove(i);
						break;
					}
				}
				return books;
			}
		}).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<Book>>() {
			@Override
			public void accept(List<Book> books) throws Exception {
				// Runs on the main thread. The shared list is refilled before notifying, and the
				// selection is cleared because its entries may no longer be on the list.
				allBooks.clear();
				selectedBooks.clear();
				allBooks.addAll(books);
				adapter.notifyDataSetChanged();
				updateButtons();
			}
		});
	}

	/**
	 * Deletes the download temp and index files in the book's ssid-named directory, plus the
	 * ".temp" sibling of the stored book file.
	 */
	private void deleteLocalFiles(Book book) {
		File dir = new File(BookDirectories.getBookDirectory(getContext()).getDirectory(), String.valueOf(book.ssid));
		File dlTemp = new File(dir, "dl.temp");
		File indexTemp = new File(dir, "dl.index");
		File pdfTemp = new File(BookUtils.getStoredBookFile(getContext(), book).getAbsolutePath() + ".temp");
		dlTemp.delete();
		indexTemp.delete();
		pdfTemp.delete();
	}

	private Book queryBook(Book book) {
		return bookDao.get(book.ssid, SqliteBookDao.BOOK_INFO_MAPPER);
	}

	/**
	 * Deletion happens only through the OK button. Cancel has no listener and just dismisses the
	 * dialog.
	 */
	private void showDeleteDialogImpl() {
		CustomerDialog dialog = new CustomerDialog(getActivity());
		dialog.setMessage(R.string.common_delete_message);
		dialog.setOkButton(R.string.delete, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				deleteSelectedBooks();
			}
		});
		dialog.setCancelButton(R.string.cancel, null);
		dialog.show();
	}

	/**
	 * Returns a percentage, or -1 when it is unknown. On the first call for a book it starts an
	 * async load and returns -1, and the adapter falls back to its own page fields. Once
	 * recordCallback fills recordMap and the debounced refresh rebinds, the cached record is used:
	 * page 30 of 120 gives 25.0, and a page count of 0 gives -1 instead of dividing by zero.
	 */
	private float readProgress(Book book) {
		CBook data = BookUtils.createCBook(getContext(), book);
		if (data == null) {
			return -1;
		}
		if (recordMap.containsKey(data.getSsid())) {
			ReadingRecord record = recordMap.get(data.getSsid());
			return record == null || record.getPageCount() <= 0 ? -1 : ((float) record.getPageNumber() / record.getPageCount()) * 100;
		} else {
			String code = AccountManager2.getInstance().getCode(getActivity());
			recordLoader.loadReadingRecord(code, data, recordCallback);
		}
		return -1;
	}

	/**
	 * Debounce: each call cancels the pending refresh and schedules a new one 200 ms later. Ten
	 * records arriving 50 ms apart therefore cause one notifyDataSetChanged, 200 ms after the
	 * last.
	 */
	private void scheduleRefresh() {
		handler.removeMessages(RefreshHandler.MSG_REFRESH);
		handler.sendEmptyMessageDelayed(RefreshHandler.MSG_REFRESH, 200);
	}

	public class RefreshHandler extends Handler {

		public static final int MSG_REFRESH = 240;

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_REFRESH) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Writes orderBy = size - index for each book. With 3 books, positions 0, 1 and 2 get 3, 2 and
	 * 1, so the descending sort in queryBooks rebuilds the same order.
	 */
	private void saveOrderInBackground() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				int size = allBooks.size();
				for (int i = 0; i < size; i++) {
					Book book = allBooks.get(i);
					shelfDao.updateOrder(book.getSsid(), size - i);
				}
				// Posting to a view brings the finish back onto the main thread. The check skips
				// it if the fragment has lost its activity or the activity is already finishing.
				titleView.post(new Runnable() {
					@Override
					public void run() {
						if (getActivity() == null || getActivity().isFinishing()) {
							return;
						}
						ToastUtils2.show(getActivity(), "操作成功");
						getActivity().setResult(Activity.RESULT_OK);
						getActivity().finish();
					}
				});
			}
		}).start();
	}

	/**
	 * When the stored file exists, its directory is first renamed to its path plus the current
	 * time. The recursive delete then works on the renamed copy, and the temp files are removed in
	 * every case.
	 */
	private void clearCache(Book book) {
		File file = BookUtils.getStoredBookFile(getContext(), book);
		if (file.exists()) {
			File dstBookDirectory = file.getParentFile().getAbsoluteFile();
			File srcBookDirectory = new File(file.getParentFile().getAbsolutePath() + System.currentTimeMillis());
			dstBookDirectory.renameTo(srcBookDirectory);
			CommonUtils2.deleteRecursively(srcBookDirectory.getAbsolutePath());
		}
		deleteLocalFiles(book);
	}

	/**
	 * The bundle may carry "title" and "classify", which readArguments reads.
	 */
	public static BatchEditFragment newInstance(Bundle bundle) {
		BatchEditFragment fragment = new BatchEditFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@NBSInstrumented
	public class ToolbarClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			NBSActionInstrumentation.onClickEventEnter(v, this);
			int id = v.getId();
			if (id == R.id.btnLeft) {
				// Back reports RESULT_OK only if a delete completed. Otherwise it finishes without
				// setting a result.
				if (modified) {
					BatchEditFragment.this.getActivity().setResult(Activity.RESULT_OK);
				}
				BatchEditFragment.this.getActivity().finish();
			} else if (id == R.id.btnRight) {

				// Confirm saves the order; the activity finishes only after the writes complete.
				saveOrderInBackground();

			} else if (id == R.id.btn_delete) {
				showDeleteDialogImpl();
			}
			NBSActionInstrumentation.onClickEventExit();
		}
	}

	public NBSTraceUnit _nbs_trace;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		NBSTraceEngine.startTracingInFragment(BatchEditFragment.class.getName());
		super.onCreate(savedInstanceState);
		NBSFragmentSession.fragmentOnCreateEnd(BatchEditFragment.class.getName());
	}

	@Override
	public void onPause() {
		NBSFragmentSession.getInstance().fragmentSessionPause(BatchEditFragment.class.getName(), this);
		super.onPause();
	}

	@Override
	public void onStart() {
		NBSFragmentSession.getInstance().fragmentSessionStarted(BatchEditFragment.class.getName(), "com.elnoren.bookshelf.NewBookShelfFragment", this);
		super.onStart();
		NBSFragmentSession.fragmentStartEnd(BatchEditFragment.class.getName(), "com.elnoren.bookshelf.NewBookShelfFragment");
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		NBSFragmentSession.setUserVisibleHint(isVisibleToUser, BatchEditFragment.class.getName());
		super.setUserVisibleHint(isVisibleToUser);
	}
}
