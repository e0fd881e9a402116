package note.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.ui.NoteSearchActivity;
import com.elnoren.mobile.note.ui.ShowNoteActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.database2.NoteDbManager;
import app.net.ApiClient;
import app.note.draft.NoteBookDao;
import app.note.draft.NoteDao;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * A notebook opened from the notes feed draws the notes stored in it, and its search bar opens the
 * note search, which draws the notes that match; a tap on a note opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class NoteListFragmentTest {

    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        // The list asks the server for the notes' share state; it answers that there is none.
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setBody("{\"result\":0}");
            }
        });
        server.start();
        ApiClient.hostOverride = server.url("/").toString();
        Account account = new Account();
        account.setUid("5");
        account.setPuid("5");
        AccountManager.create(RuntimeEnvironment.getApplication(), null).cachedAccount = account;

        NoteBook book = new NoteBook();
        book.setCid("b1");
        book.setName("Trips");
        NoteBookDao.getInstance(RuntimeEnvironment.getApplication()).insert(book);
        NoteDao notes = NoteDao.getInstance(RuntimeEnvironment.getApplication());
        notes.saveNoteAuto(note("n1", "Roadtrip"));
        notes.saveNoteAuto(note("n2", "Daytrip"));
    }

    @After
    public void tearDown() throws Exception {
        ApiClient.hostOverride = null;
        AccountManager.INSTANCE = null;
        NoteBookDao.instance = null;
        NoteDao.instance = null;
        // The stored notebook and notes go with the database; the next test opens its own.
        NoteDbManager.noteInstance = null;
        server.shutdown();
    }

    @Test
    public void notebookDrawsItsNotesAndOpensOne() throws Exception {
        NoteListFragment fragment = openNotebook();

        ListView list = drawnList(fragment);
        assertRowsDrawn(fragment, list);
    }

    @Test
    public void searchDrawsTheNotesFound() throws Exception {
        NoteListFragment notebook = openNotebook();
        notebook.searchBar.performClick();
        Intent intent = shadowOf(notebook.getActivity()).getNextStartedActivity();
        assertEquals(NoteSearchActivity.class.getName(), intent.getComponent().getClassName());

        NoteSearchActivity search = Robolectric.buildActivity(NoteSearchActivity.class, intent).setup().get();
        search.keywordInput.setText("trip");
        NoteListFragment fragment = search.noteListFragment;
        waitForItems(fragment);

        ListView list = drawnList(fragment);
        assertRowsDrawn(fragment, list);
    }

    /**
     * Opens notebook b1 as the notes feed does, and waits until its notes are listed.
     */
    private NoteListFragment openNotebook() throws Exception {
        Activity feed = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        NoteListFragment.openNoteBook(feed, "b1");
        Intent intent = shadowOf(feed).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> host = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        FragmentActivity activity = (FragmentActivity) Robolectric.buildActivity(host, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        NoteListFragment fragment = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof NoteListFragment) {
                fragment = (NoteListFragment) f;
            }
        }
        assertTrue("notebook not shown", fragment != null);
        waitForItems(fragment);
        return fragment;
    }

    private static void waitForItems(NoteListFragment fragment) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (fragment.adapter.getCount() < 2 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(2, fragment.adapter.getCount());
    }

    /**
     * Lays the window out at a phone's size; the list takes the screen below the bars.
     */
    private static ListView drawnList(NoteListFragment fragment) {
        View root = fragment.getActivity().getWindow().getDecorView();
        root.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(1920, MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        ListView list = fragment.listView;
        assertTrue(list.getHeight() > 0);
        assertEquals(View.GONE, fragment.noListTipView.getVisibility());
        return list;
    }

    /**
     * Both notes' rows show their titles; a tap on the first opens it.
     */
    private static void assertRowsDrawn(NoteListFragment fragment, ListView list) {
        int first = -1;
        int found = 0;

        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row.getHeight() > 0 && (hasText(row, "Roadtrip") || hasText(row, "Daytrip"))) {
                found++;
                if (first < 0) {
                    first = i;
                }
            }
        }
        assertEquals(2, found);

        int position = list.getFirstVisiblePosition() + first;
        Note note = (Note) list.getItemAtPosition(position);
        list.performItemClick(list.getChildAt(first), position, list.getItemIdAtPosition(position));
        Intent open = shadowOf(fragment.getActivity()).getNextStartedActivity();
        assertEquals(ShowNoteActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(note.getCid(), open.getStringExtra("noteId"));
    }

    private static boolean hasText(View view, String text) {
        if (view instanceof TextView && view.isShown()
                && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static Note note(String cid, String title) {
        Note note = new Note();
        note.setCid(cid);
        note.setTitle(title);
        note.setNotebookCid("b1");
        note.setUpdateTime(System.currentTimeMillis());
        return note;
    }
}
