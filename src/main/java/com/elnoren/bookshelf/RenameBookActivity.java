/*
 * Lets the user rename one book, identified by the "bookId" intent extra. onCreate leaves early
 * without an id; otherwise it builds the DAO, wires the views and loads the book on a background
 * task, whose callback stores the book and prefills the name field. The save action is enabled
 * only while the trimmed text is non-empty and differs from the stored title, and this is
 * rechecked after every edit. Saving writes the new title off the main thread and, on a TRUE
 * result, returns RESULT_OK and closes.
 */
package com.elnoren.bookshelf;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.dao.SqliteBookDao;
import com.elnoren.document.Book;
import com.elnoren.library.widget.CToolbar;
import com.gartetor.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.base.lifecycle.BaseActivity;
import app.base2.task.BackgroundTask;
import app.base2.task.TaskCallback;
import app.base2.task.TaskExecutor;
import app.base2.util.StringUtils2;
import app.notes.BookDao;

import java.util.Objects;

@NBSInstrumented
public class RenameBookActivity extends BaseActivity {

    /**
     * Callers must put the book id under this key; a missing or empty value makes onCreate finish
     * the screen at once.
     */
    public static final String EXTRA_BOOK_ID = "bookId";

    public CToolbar toolbar;
    public EditText nameEdit;
    public View clearView;

    public String bookId;
    /**
     * Stays null until loadBook's callback runs, and updateSaveButton treats null as not savable,
     * so the save action stays disabled while loading.
     */
    public Book book;

    public BookDao bookDao;

    public NBSTraceUnit traceUnit;

    public CToolbar.OnActionClickListener toolbarListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View action) {
            if (action == toolbar.getLeftAction()) {
                onBackPressed();
            } else if (action == toolbar.getRightAction()) {
                saveName();
            }
        }
    };

    public View.OnClickListener clearClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            // Setting null empties the field and fires nameWatcher, which then disables the save
            // action because the trimmed name is empty.
            nameEdit.setText(null);
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    public TextWatcher nameWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs after every change, including the programmatic setText calls from the clear
            // button and fillTitleIfEmpty.
            updateSaveButton();
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(RenameBookActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rename_book);
        bookId = getIntent().getStringExtra(EXTRA_BOOK_ID);
        // The create-end hook is still called on this early exit so the trace opened above is
        // closed before returning.
        if (StringUtils2.isEmpty(bookId)) {
            finish();
            NBSAppInstrumentation.activityCreateEndIns();
            return;
        }

        bookDao = new SqliteBookDao(this);

        // initViews must run before updateSaveButton because that method reads toolbar and
        // nameEdit; book is still null here, so the action starts disabled.
        initViews();
        updateSaveButton();

        loadBook();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.common_rename);
        toolbar.getRightAction().setText(R.string.save);
        toolbar.getRightAction().setVisibility(View.VISIBLE);
        toolbar.setOnActionClickListener(toolbarListener);

        nameEdit = findViewById(R.id.et_name);
        nameEdit.addTextChangedListener(nameWatcher);

        clearView = findViewById(R.id.clear_view);
        clearView.setOnClickListener(clearClickListener);
    }

    private void loadBook() {
        // The DAO read runs in doInBackground; a null book or any error closes the screen instead
        // of showing an empty form.
        TaskExecutor.getInstance().submit(new BackgroundTask<Book>() {
            @Override
            public Book doInBackground() {
                return bookDao.getBook(bookId);
            }
        }).observe(this, new TaskCallback<Book>() {
            @Override
            public void onComplete(Book book) {
                if (book == null) {
                    finish();
                } else {
                    RenameBookActivity.this.book = book;

                    // The book is stored before prefilling, so the watcher triggered by setText
                    // compares against the real title and keeps the action disabled for the
                    // unchanged name.
                    fillTitleIfEmpty();
                }
            }

            @Override
            public void onError(Throwable e) {
                finish();
            }
        });
    }

    private void updateSaveButton() {
        TextView textView = toolbar.getRightAction();
        // Trimming means a title "Notes" with the text " Notes " gives "Notes", which is equal, so
        // the action is disabled; "Notes 2" enables it; "   " trims to empty and disables it.
        String name = nameEdit.getText().toString().trim();
        boolean enable = false;
        if (book != null && name.length() > 0) {
            enable = !Objects.equals(name, book.getTitle());
        }

        if (enable) {
            // Opaque ARGB colours, together with setEnabled, tell apart the savable and
            // non-savable states.
            textView.setTextColor(0xFF0099FF);
            textView.setEnabled(true);
        } else {
            textView.setTextColor(0xFF999999);
            textView.setEnabled(false);
        }
    }

    private void fillTitleIfEmpty() {
        // Text already present when the load finishes, such as input restored by the framework, is
        // kept rather than overwritten.
        if (nameEdit.getText().length() == 0) {
            nameEdit.setText(book.getTitle());
        }
    }

    private void saveName() {
        // The same trimmed value that updateSaveButton compared is what gets written, so leading
        // and trailing spaces are never saved.
        final String title = nameEdit.getText().toString().trim();
        TaskExecutor.getInstance().submit(new BackgroundTask<Boolean>() {
            @Override
            public Boolean doInBackground() {
                return bookDao.updateBookName(book.ssid, title);
            }
        }).observe(this, new TaskCallback<Boolean>() {
            @Override
            public void onComplete(Boolean result) {
                // Only a TRUE result sets RESULT_OK and closes; a false result leaves the screen
                // open so the user can try again.
                if (result == Boolean.TRUE) {
                    setResult(RESULT_OK);
                    finish();
                }
            }

            @Override
            public void onError(Throwable e) {

            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        // As in the other lifecycle overrides, the tracing hooks bracket the superclass call so
        // that only the framework work is timed.
        NBSAppInstrumentation.activityRestartBeginIns(RenameBookActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(RenameBookActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(RenameBookActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(RenameBookActivity.class.getName());
        super.onStop();
    }
}
