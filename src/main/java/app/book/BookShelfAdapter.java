/*
 * Supplies book rows to a shelf list: loadCursor maps a database cursor into the books list, and
 * getView reuses or inflates a BookView and hands it to bindBookView. A bound view rebuilds its
 * book, selection and download state only when its book changes, then gets a reading percentage
 * from recordCache. A missing record is requested once through ReadingRecordLoader; its callback
 * caches the record and posts a refresh message, so a later bind shows the progress. Delete and
 * rename taps go to BookActionListener, and long presses go to the long-click listener.
 */
package app.book;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.bookshelf.BookShelfFragment;
import com.elnoren.bookshelf.BookView;
import com.elnoren.dao.SqliteShelfDao;
import com.elnoren.document.Book;
import com.elnoren.download.book.BookDownloadProvider;
import com.elnoren.download.entity.DownloadFileInfo;
import com.elnoren.reader.ReadingRecordLoader;
import com.elnoren.reader.ReadingRecordLoaderCallback;
import com.elnoren.reader.db.ReadingRecord;
import com.elnoren.router.reader.bean.CBook;
import com.gartetor.R;
import com.google.inject.Inject;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import app.database.BaseDatabase;
import app.notes.BookDao;
import app.reader.download.DownloadManager;
import app.reader.download.progress.ViewRegistry;
import app.book.util.BookUtils;
import app.util2.BitmapUtils;
import common.imageloader.ImageLoader2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BookShelfAdapter extends BaseAdapter {
	
	public final String tagName = BookShelfAdapter.class.getSimpleName();
	public BookActionListener actionListener;
	public List<Book> books;
	@Inject
	public LayoutInflater Inflater;
	public boolean enabled = false;
	public Cursor cursor;
	public ImageView coverView;
	public BooksLoadedListener dataListener;
	public BookMenu.BookViewListener longClickListener;
	public ImageLoader2 settings = ImageLoader2.getInstance();
	public static String defaultCode = "1111";
	public Context context;
	public LayoutInflater layoutInflater;
	public BookDownloadProvider downloadProvider;
	/**
	 * Keyed by CBook ssid. A key mapped to null means a load was started but no record has come
	 * back yet, which stops bindBookView from requesting it again on every rebind.
	 */
	public Map<String, ReadingRecord> recordCache = new HashMap<String, ReadingRecord>();
	public Set<Book> selectedBooks;
	public ReadingRecordLoader recordLoader;
	public String tag;
	@Inject
	public BookDao bookDao;
	public RefreshHandler handler;
	public int selectedPosition = -1;
	public BookMenu.BookMenuCallback eventListener;
    /**
     * When a record load finishes, the record is cached under the book's ssid, replacing the
     * pending null. Message 1 (RefreshHandler.MSG_REFRESH) then makes the handler redraw, so the
     * progress is read from the cache on the next bind rather than drawn here.
     */
    public ReadingRecordLoaderCallback recordCallback = new ReadingRecordLoaderCallback() {

		@Override
		public void onComplete(String string, CBook dataDocument, ReadingRecord record) {
			recordCache.put(dataDocument.getSsid(), record);
			handler.sendEmptyMessage(1);
		}
	};

    //	构建BookView的适配器
	@Inject
	public BookShelfAdapter(Context context) {
		recordLoader = new ReadingRecordLoader(context);//阅读记录的加载
		handler = new RefreshHandler(context);
		this.context = context;
		books = new ArrayList<Book>();
		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);// 布局填充器
		downloadProvider = new BookDownloadProvider();
		downloadProvider.init(context);
	}
	@Override
	public int getCount() {
		return books.size();
	}

	@Override
	public Object getItem(int position) {
		return books.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0L;
	}



	//	position:位子，convertView:复用的view,parent:父视图
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		//初始化视图item根据item布局
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.book_list, null);
		}
		Book book = books.get(position);
		String bookname = book.title;
		bindBookView(convertView,context,position);
		return convertView;
	}

	/**
	 * Replaces the whole list with the cursor rows mapped by BOOK_INFO_MAPPER and refreshes the
	 * views. It then passes the adapter's own books list to dataListener.
	 */
	public void loadCursor(Cursor cursor) {
		this.cursor = cursor;
		BaseDatabase baseDatabase = new BaseDatabase();
		books.clear();
		baseDatabase.query(books,cursor,SqliteShelfDao.BOOK_INFO_MAPPER);
		notifyDataSetChanged();//修改数据后刷新界面数据资源
		if (dataListener != null) {
			dataListener.onBooksLoaded(books);
		}
	}

	public List<Book> getBookList() {
		return books;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
	}

	/**
	 * The book is removed before it is inserted, so toPosition is an index into the shortened
	 * list. With [A,B,C,D,E], moving 1 to 3 gives [A,C,D,B,E]. An index outside the list throws
	 * IndexOutOfBoundsException.
	 */
	public void moveBook(int fromPosition, int toPosition) {
		Book book = books.remove(fromPosition);//该位置删除，toPosition位置添加
		books.add(toPosition, book);
		notifyDataSetChanged();
	}

//	将图书信息绑定到BookView
	public void bindBookView(final View convertView,Context context, final int position) {
		//从books列表中获取图书
		final Book book = books.get(position);
		// Placeholder entries keep their slot in the list but are hidden and given
		// setCompleted(1). Every other row is made visible again, because a recycled view may have
		// been hidden.
		if (book.getSsid().equals(BookShelfFragment.PLACEHOLDER_BOOK_SSID)) {
			book.setCompleted(1);
			convertView.setVisibility(View.GONE);
		} else {
			convertView.setVisibility(View.VISIBLE);
		}
        // The cast assumes that the root of the book_list layout is a BookView, for freshly
        // inflated and recycled views alike.
        final BookView bookView = (BookView) convertView;
        bookView.setBookDao(bookDao);
        bookView.setEventAdapter(eventListener);
		
		Book bookOld = bookView.getBook();
		// Full reconfiguration happens only when the recycled view shows no book or a different
		// ssid. Rebinding the same book, as after a refresh message, keeps its cover, listeners
		// and download state.
		if (bookOld == null || !book.ssid.equals(bookOld.ssid)) {
			bookView.setAdjustBookCover(true);//调整图片尺寸
			bookView.setCoverBackground(R.drawable.default_cover_bg);
			bookView.showBook(book, null, null);
            bookView.setPosition(position);
			configureBookView(book, bookView);
		}
		
		// percent stays -1 when no CBook can be made or the format is PDZ, PDG or PDF. Otherwise
		// it starts at 0 and changes only when a cached record has pages.
		float percent = -1;
//      转换为阅读器使用的CBook
		CBook cdoc = BookUtils.createCBook(context, book);
		if (cdoc != null && !(cdoc.getFormat().isPdz() || cdoc.getFormat().isPdg() || cdoc.getFormat().isPdf())) {
			percent = 0;
			if (recordCache.containsKey(cdoc.getSsid())) {
				ReadingRecord record = recordCache.get(cdoc.getSsid());
				// At page 30 of 120 the progress is 30/120*100 = 25. A cached null or a page count
				// of zero leaves it at 0.
				if (record != null && record.getPageCount() > 0) {
//					阅读进度
					percent = (float) record.getPageNumber()/record.getPageCount() * 100 ;
				}
			} else {
				// Storing null first marks the load as pending, so later binds of this ssid take
				// the containsKey branch instead of starting another load.
				recordCache.put(cdoc.getSsid(), null);
				String puid = AccountManager2.getInstance().getPuid(context);
//				木有阅读进度的话
				recordLoader.loadReadingRecord(puid, cdoc, recordCallback);
			}
		}

        // book_source 12 shows the author, 13 shows a fixed label in place of progress, and every
        // other source shows the reading progress computed above.
        if (book.book_source == 12) {
            bookView.setSubjectAuthor(book.author);
        } else if (book.book_source == 13) {
            bookView.setSubjectAuthor("下载章节");
        } else {
			//显示阅读进度
            bookView.showReadingProgress(book, percent);
        }

		bookView.setTvLoadSize(View.INVISIBLE);//默认不需要下载的样式隐藏
		bookView.setIvLoading(View.VISIBLE);
//		删除按钮的点击事件
		convertView.findViewById(R.id.tv_bookview_delete).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v, this);
				BookView bookView1 = (BookView) convertView;
				bookView1.closeMenu();
				actionListener.onDelete(books.get(position));
				NBSActionInstrumentation.onClickEventExit();
			}
		});
		TextView tv_rename = (TextView) convertView.findViewById(R.id.tv_rename);
		tv_rename.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v, this);
				BookView bookView2 = (BookView) convertView;
				bookView2.closeMenu();//将展示出来的删除选项进行隐藏
				actionListener.onRename(books.get(position));
				NBSActionInstrumentation.onClickEventExit();
			}
		});
//		只有book_source为0时显示重命名
		if (books.get(position).getBook_source() == 0) {
			tv_rename.setVisibility(View.VISIBLE);
		} else
			tv_rename.setVisibility(View.GONE);

	}

	public void setEventListener(BookMenu.BookMenuCallback eventListener) {
		this.eventListener = eventListener;

	}

//	传入数据的一些信息（book（实体类），bookView（自定义图书）
	private void configureBookView(Book book, final BookView bookView) {
//		1.判断这本书是否存在下载进度
		Book bookOld = bookView.getBook();//获得书本信息
		// This registers the view with the book it showed before, keyed by that book's ssid, and
		// does so before reset and setBook switch it to the new book.
		if (bookOld != null){
			String longSsid = String.valueOf(bookOld.ssid);
			if (DownloadManager.isTracked(longSsid)) {
				DownloadManager.addTaskListener(longSsid, bookView);//将书放入下载监听的集合中
			}
		} 
		//		2.将自定义图书视图集合清空、重新赋值
		bookView.reset();
		bookView.setBook(book);
//		3.定义一个长按监听,在item的绑定函数中进行调用。标识开启条目选中界面
		bookView.setOnBookViewLongClickListener(new BookMenu.BookViewListener() {
			@Override
			public void onBookViewSelected(BookView bookView) {
				if (longClickListener != null) {
					longClickListener.onBookViewSelected(bookView);
				}
			}
		});
		//4.将显示删除按钮的状态隐藏
		bookView.resetMenuState();
//		5.根据选中集合设置选中状态
		if (selectedBooks != null) {
			if (selectedBooks.contains(book)) {
				bookView.setBookSelected(true);
			} else {
				bookView.setBookSelected(false);
			}
		} else {
			bookView.setBookSelected(false);
		}
//		6.根据下载状态显示进度
		String longSsid = String.valueOf(book.ssid);
		// For an unfinished book, a tracked download takes this view as its listener and gets
		// setProgressColor(false), while an untracked one has completed set to 2. A waiting task
		// shows the waiting state. Any other shows the stored existing and total lengths, or 0 of
		// 0 when no file info exists.
		if (book.completed != 1/*1表示完成*/) {				
			if (DownloadManager.isTracked(longSsid)) {
				DownloadManager.setTaskListener(String.valueOf(book.ssid), bookView);
				bookView.setProgressColor(false);
			} else {
				book.completed = 2;
				bookView.setProgressColor(true);
			}
			if (DownloadManager.isWaiting(longSsid)) {
				bookView.showWaiting(longSsid);
			} else {
				DownloadFileInfo info = DownloadManager.getFileInfo(bookView.getContext(), longSsid);
				if (info != null) {
					bookView.showDownloadProgress(longSsid, context, info.getExistLen(), info.getTotalLen());
				} else {
					bookView.showDownloadProgress(longSsid, context, 0, 0);
				}
			}
		} else {
			bookView.showCompleted();
		}

		// The registry entry is cast to PathResponseHandler and given this view as its target.
		if (ViewRegistry.contains(longSsid)) {
			((BookShelfFragment.PathResponseHandler) ViewRegistry.get(longSsid)).setTargetView(bookView);
		}
	}

	public void setSelectedBooks(Set<Book> selectedBooks) {
		this.selectedBooks = selectedBooks;
	}

	/**
	 * Scales to the grid_item_width dimension. The original bitmap is recycled only when scaling
	 * returned a new bitmap, and a null input is returned unchanged.
	 */
	private Bitmap resizeCover(Bitmap cover) {
		int coverWidth = context.getResources().getDimensionPixelSize(R.dimen.grid_item_width);
		if (cover != null) {
			Bitmap coverResized = BitmapUtils.scaleToWidth(cover, coverWidth);
			if (coverResized != null) {
				cover.recycle();
				cover = coverResized;
			}
		}
		return cover;
	}


	public void setActionListener(BookShelfAdapter.BookActionListener actionListener) {
		this.actionListener = actionListener;
	}
	//设置回调监听

	public void setDataListener(BooksLoadedListener dataListener) {
		this.dataListener = dataListener;
	}

	/**
	 * Clearing also drops the pending null markers, so the next bind of each book loads its record
	 * again.
	 */
	public void clearRecords() {
		recordCache.clear();
	}
	
	/**
	 * The context is held weakly so queued messages do not keep it reachable through this handler.
	 * Once the context is collected, refresh messages are ignored.
	 */
	public class RefreshHandler extends Handler {
		public static final int MSG_REFRESH = 1;
		public WeakReference<Context> contextRef;
		
		public RefreshHandler(Context context) {
			contextRef = new WeakReference<Context>(context);
		}
		
		@Override
		public void handleMessage(Message msg) {
			if (contextRef.get() != null) {
				if (msg.what == MSG_REFRESH) {
					notifyDataSetChanged();//通知观察者数据已改变
				}
			}
		}
	}

	public static interface BookActionListener {
		
		public void onDelete(Book book);
		
		public void onRename(Book book);
	}
	
	public static interface BooksLoadedListener {
		
		void onBooksLoaded(List<Book> books);
	}
	public void setLongClickListener(BookMenu.BookViewListener longClickListener) {
		this.longClickListener = longClickListener;
	}
	
}
