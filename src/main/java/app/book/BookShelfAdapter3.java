/*
 * Binds each Book of a shared list to a row showing a cover, title, author, a progress or status
 * line, a drag handle and a selection checkbox. It keeps no selection or progress state of its
 * own. Each row asks the OnBookActionListener given to setListener whether the book is selected
 * and what its reading progress is, and asks it to start a drag when the handle is touched.
 * Without a listener, rows still show titles, authors and covers, but the checkbox, progress text,
 * drag and selection do nothing.
 */
package app.book;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.bookshelf.BookShelfFragment;
import com.elnoren.bookshelf.view.RoundProgressBar;
import com.elnoren.document.Book;
import com.gartetor.R;
import com.gartetor.widget.CircleImageView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import app.base2.util.StringUtils2;
import app.book.util.BookUtils;
import app.util2.CommonUtils2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BookShelfAdapter3 extends RecyclerView.Adapter<BookShelfAdapter3.BookViewHolder> {

	public final LayoutInflater inflater;
	public Context context;
	public List<Book> books;

	public OnBookActionListener listener;

	/**
	 * Keeps the caller's list by reference, so in-place changes appear after a notify. A null list
	 * becomes an empty one.
	 */
	public BookShelfAdapter3(Context context, List<Book> books) {
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		this.books = books;
		if (this.books == null) {
			this.books = new ArrayList<>();
		}
	}

	@Override
	public int getItemCount() {
		return books.size();
	}

	@Override
	public void onBindViewHolder(@NonNull final BookViewHolder viewHolder, int position) {

		final Book book = books.get(position);

		// Every branch below overwrites this name. Sources 13 and 12 show the raw title with a
		// fixed label or the author on the progress line, and other sources show the title without
		// its extension plus the read progress.
		viewHolder.nameView.setText(book.author);
		int bs = book.book_source;
		if (bs == 13) {
			viewHolder.progressView.setText("下载章节");
			viewHolder.nameView.setText(book.title);
		} else if (bs == 12) {
			viewHolder.progressView.setText(book.author);
			viewHolder.nameView.setText(book.title);
		} else {
			viewHolder.nameView.setText(book.getTitleWithoutExt());
			showReadProgress(viewHolder.progressView, book);
		}
		String author = book.getAuthor();
		viewHolder.authorView.setText(author);

		// The author text and its split line are hidden or shown together.
		if (StringUtils2.isEmpty(author)) {
			viewHolder.authorView.setVisibility(View.GONE);
			viewHolder.splitLine.setVisibility(View.GONE);
		} else {
			viewHolder.authorView.setVisibility(View.VISIBLE);
			viewHolder.splitLine.setVisibility(View.VISIBLE);
		}

		loadCover(book, viewHolder);

		// Any touch on the sort icon starts a drag. Returning false leaves the event for other
		// handlers.
		viewHolder.sortIcon.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (listener != null) {
					listener.startDrag(viewHolder);
				}
				return false;
			}
		});

		if (listener != null) {
			// Holders are recycled, so the checkbox is reset from the listener on every bind.
			viewHolder.checkBox.setChecked(listener.isSelected(book));

		}
		viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v, this);
				if (listener != null) {
					listener.toggleSelection(book);
					// Reads the state back from the listener after toggling, so the checkbox
					// always mirrors the fragment's selection.
					viewHolder.checkBox.setChecked(listener.isSelected(book));
				}
				NBSActionInstrumentation.onClickEventExit();
			}
		});
	}

	@NonNull
	@Override
	public BookViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		View view = inflater.inflate(R.layout.item_new_book, null);
		BookViewHolder viewHolder = new BookViewHolder(view);
		return viewHolder;
	}

	/**
	 * Without a cover URL, the stored book file's URI is used when that file exists. Otherwise the
	 * possibly empty value is passed and the default cover drawable applies.
	 */
	private void loadCover(Book book, BookViewHolder viewHolder) {
		Context context = viewHolder.itemView.getContext();
		String cover = book.getCover();
		if (StringUtils2.isEmpty(cover)) {
			File bookFile = BookUtils.getStoredBookFileFromDirectory(context, book);
			if (bookFile != null && bookFile.exists()) {
				cover = Uri.fromFile(bookFile).toString();
			}
		}
		CommonUtils2.loadImage(context, cover, viewHolder.coverView, R.drawable.ic_book_cover_40dp);
	}

	private void showReadProgress(TextView bookReadProgress, Book book) {
		// The placeholder row gets no progress text.
		if (book.ssid.equals(BookShelfFragment.PLACEHOLDER_BOOK_SSID)) {
			return;
		}

		if (listener == null) {
			return;
		}

		// A negative result means unknown. If queryBook finds the book, the bound book's startPage
		// and pageNum are used instead: page 5 of 400 gives 1.25.
		float progress = listener.readProgress(book);
		if (progress < 0) {
			if (listener.queryBook(book) != null) {
				int page = book.startPage;
				int pageNum = book.pageNum;
				progress = pageNum > 0 ? ((float) page / pageNum) * 100F : progress;
			}
		}

		// Clamp to 0..100, showing at least 1% once reading has started
		if (progress > 100) {
			progress = 100;
		} else if (progress > 0 && progress < 1) {
			progress = 1;
		} else if (progress < 0) {
			progress = 0;
		}
		// 0 shows the not-read string. Other values are truncated to whole percent, so 99.9 shows
		// as 99% and 0.3, clamped above, as 1%.
		String content = progress == 0 ? bookReadProgress.getContext().getString(R.string.not_read) : "已读" + (int) progress + "%";
		bookReadProgress.setText(content);
	}


	/**
	 * Callbacks the adapter needs from its host: the fragment supplies selection, progress, book
	 * lookup and drag start.
	 */
	public static interface OnBookActionListener {

		void startDrag(BookViewHolder viewHolder);

		boolean isSelected(Book book);

		void toggleSelection(Book book);

		Book queryBook(Book book);

		float readProgress(Book book);
	}

	public void setListener(OnBookActionListener listener) {
		this.listener = listener;
	}

	/**
	 * Looks up the row views once, when the holder is created.
	 */
	public class BookViewHolder extends RecyclerView.ViewHolder {
		public final View itemLayout;
		public final CircleImageView coverView;
		public final TextView nameView;
		public final TextView progressView;
		public final View loadStateView;
		public final TextView loadSizeView;
		public final RoundProgressBar downloadProgress;
		public final ImageView sortIcon;
		public final TextView authorView;
		public final View splitLine;
		public final CheckBox checkBox;


		public BookViewHolder(View itemView) {
			super(itemView);
			coverView = itemView.findViewById(R.id.book_cover);
			nameView = itemView.findViewById(R.id.book_name);
			authorView = itemView.findViewById(R.id.tv_author);
			splitLine = itemView.findViewById(R.id.split_line);
			progressView = itemView.findViewById(R.id.book_read_progress);
			loadSizeView = itemView.findViewById(R.id.load_size);
			loadStateView = itemView.findViewById(R.id.load_state);
			downloadProgress = itemView.findViewById(R.id.book_progressbar);
			sortIcon = itemView.findViewById(R.id.iv_sort);
			checkBox = itemView.findViewById(R.id.cbSelect);
			itemLayout = itemView.findViewById(R.id.bookViewLayout);
		}
	}

	public class SpareViewHolder extends RecyclerView.ViewHolder {

		public SpareViewHolder(View itemView) {
			super(itemView);
		}

	}

}
