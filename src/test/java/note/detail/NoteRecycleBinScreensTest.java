package note.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.ui.NoteRubbishSearchActivity;
import com.elnoren.mobile.note.ui.ShowNoteActivity;
import com.elnoren.mobile.search.widget.SearchBar;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.account.model.UnitConfigInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import app.api.SdkInitializer;
import app.base.lifecycle.ActivityLauncher;
import app.datalist.ListRequestCodes;
import app.net.ApiClient;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The note recycle bin: it draws the notes the server holds in it and opens one that is tapped; the
 * batch edit screen it opens has its list, toolbar and edit bars in place (the recycle bar's move and
 * delete buttons inside it), and its search bar opens the search.
 */
@RunWith(RobolectricTestRunner.class)
public class NoteRecycleBinScreensTest {

    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        ApiClient.hostOverride = server.url("/").toString();
        SdkInitializer.init(RuntimeEnvironment.getApplication());
        Account account = new Account();
        account.setUid("1");
        account.setPuid("1");
        account.setUnitConfigInfo(new UnitConfigInfo());
        AccountManager.create(RuntimeEnvironment.getApplication(), null).cachedAccount = account;
    }

    @After
    public void tearDown() throws Exception {
        ApiClient.hostOverride = null;
        AccountManager.INSTANCE = null;
        server.shutdown();
    }

    @Test
    public void recycleBinDrawsItsNotesAndOpensOne() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"result\":1,\"data\":{\"lastPage\":1,\"list\":["
                + "{\"type\":0,\"note\":{\"cid\":\"r1\",\"title\":\"Oldlecture\"}},"
                + "{\"type\":0,\"note\":{\"cid\":\"r2\",\"title\":\"Oldrecipe\"}}]}}"));
        RubbishNoteListFragment fragment = openRecycleBin();
        ListView list = (ListView) fragment.getView().findViewById(R.id.lvTopic);
        long end = System.currentTimeMillis() + 5000;
        while (list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() < 2
                && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(server.takeRequest().getPath().startsWith("/apis/recyclebin/getResource?puid=1"));

        // Laid out at a phone's size, the list takes the screen and both notes' rows are drawn.
        View root = fragment.getActivity().getWindow().getDecorView();
        root.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(1920, MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        assertTrue(list.getHeight() > 0);
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.vg_no_list_tip).getVisibility());
        int first = -1;
        int found = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row.getHeight() > 0 && (hasText(row, "Oldlecture") || hasText(row, "Oldrecipe"))) {
                found++;
                first = first < 0 ? i : first;
            }
        }
        assertEquals(2, found);

        // A tap on a note opens it as one from the recycle bin.
        int position = list.getFirstVisiblePosition() + first;
        Note note = (Note) list.getItemAtPosition(position);
        list.performItemClick(list.getChildAt(first), position, list.getItemIdAtPosition(position));
        Intent open = shadowOf(fragment.getActivity()).getNextStartedActivity();
        assertEquals(ShowNoteActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(note.getCid(), open.getStringExtra("noteId"));
        assertEquals(ListRequestCodes.requestCode56, open.getIntExtra(ListRequestCodes.extraFrom, 0));
    }

    @Test
    public void recycleBinOpensTheBatchEditScreen() throws Exception {
        Note note = new Note();
        note.setCid("n1");
        note.setTitle("Old lecture notes");
        ArrayList<Parcelable> items = new ArrayList<>();
        items.add(note);
        Bundle data = new Bundle();
        data.putParcelableArrayList("pNoteList", items);
        data.putInt(ListRequestCodes.extraFrom, ListRequestCodes.requestCode56);
        Intent intent = ActivityLauncher.createIntent(RuntimeEnvironment.getApplication(), NoteBatchEditFragment.class, data, false);

        @SuppressWarnings("unchecked")
        Class<? extends Activity> host = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        FragmentActivity activity = (FragmentActivity) Robolectric.buildActivity(host, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        NoteBatchEditFragment fragment = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof NoteBatchEditFragment) {
                fragment = (NoteBatchEditFragment) f;
            }
        }
        assertTrue("batch edit fragment not shown", fragment != null);
        assertTrue(fragment.noteListView.getAdapter() != null);
        assertEquals(fragment.recycleEditContainer, fragment.moveView.getParent());
        assertEquals(fragment.recycleEditContainer, fragment.deleteView.getParent());
        assertEquals(fragment.getView().findViewById(R.id.viewToolbar), fragment.titleView.getParent());
    }

    @Test
    public void recycleBinSearchBarOpensTheSearch() throws Exception {
        RubbishNoteListFragment fragment = openRecycleBin();
        FragmentActivity activity = fragment.getActivity();
        java.lang.reflect.Field field = RubbishNoteListFragment.class.getDeclaredField("searchBar");
        field.setAccessible(true);
        SearchBar searchBar = (SearchBar) field.get(fragment);

        searchBar.performClick();
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(NoteRubbishSearchActivity.class.getName(), search.getComponent().getClassName());
    }

    @Test
    public void typingQuicklyInTheSearchListsEachNoteOnce() throws Exception {
        final AtomicInteger searches = new AtomicInteger();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (!request.getPath().startsWith("/apis/recyclebin/getResource")) {
                    return new MockResponse().setBody("{\"result\":0}");
                }
                if (request.getPath().contains("kw=O")) {
                    searches.incrementAndGet();
                }
                return new MockResponse().setBody("{\"result\":1,\"data\":{\"lastPage\":1,\"list\":["
                        + "{\"type\":0,\"note\":{\"cid\":\"r1\",\"title\":\"Oldlecture\"}},"
                        + "{\"type\":0,\"note\":{\"cid\":\"r2\",\"title\":\"Oldrecipe\"}}]}}");
            }
        });
        RubbishNoteListFragment bin = openRecycleBin();
        java.lang.reflect.Field field = RubbishNoteListFragment.class.getDeclaredField("searchBar");
        field.setAccessible(true);
        ((SearchBar) field.get(bin)).performClick();
        Intent intent = shadowOf(bin.getActivity()).getNextStartedActivity();
        NoteRubbishSearchActivity search = Robolectric.buildActivity(NoteRubbishSearchActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RubbishNoteListFragment results = (RubbishNoteListFragment) search.resultFragment;

        // Two letters typed before the answer to the first one comes.
        search.keywordInput.setText("O");
        search.keywordInput.setText("Ol");
        long end = System.currentTimeMillis() + 5000;
        while (searches.get() < 2 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        end = System.currentTimeMillis() + 1000;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }

        assertEquals(2, searches.get());
        assertEquals(2, results.rubbishItems.size());
    }

    /**
     * Opens the recycle bin as the note list does for its recycle-bin entry (cid -3).
     */
    private static RubbishNoteListFragment openRecycleBin() throws Exception {
        NoteBook bin = new NoteBook();
        bin.setCid("-3");
        Bundle args = new Bundle();
        args.putParcelable("noteBook", bin);
        Intent intent = ActivityLauncher.createIntent(RuntimeEnvironment.getApplication(), RubbishNoteListFragment.class, args, false);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> host = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        FragmentActivity activity = (FragmentActivity) Robolectric.buildActivity(host, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RubbishNoteListFragment fragment = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof RubbishNoteListFragment) {
                fragment = (RubbishNoteListFragment) f;
            }
        }
        assertTrue("recycle bin not shown", fragment != null);
        return fragment;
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
}
