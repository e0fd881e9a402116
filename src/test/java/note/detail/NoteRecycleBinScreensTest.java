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

import com.elnoren.mobile.R;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.ui.NoteRubbishSearchActivity;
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

import java.util.ArrayList;

import app.api.SdkInitializer;
import app.base.lifecycle.ActivityLauncher;
import app.datalist.ListRequestCodes;

/**
 * The note recycle bin: the batch edit screen it opens has its list, toolbar and edit bars in place
 * (the recycle bar's move and delete buttons inside it), and its search bar opens the search.
 */
@RunWith(RobolectricTestRunner.class)
public class NoteRecycleBinScreensTest {

    @Before
    public void setUp() {
        SdkInitializer.init(RuntimeEnvironment.getApplication());
        Account account = new Account();
        account.setUid("1");
        account.setPuid("1");
        account.setUnitConfigInfo(new UnitConfigInfo());
        AccountManager.create(RuntimeEnvironment.getApplication(), null).cachedAccount = account;
    }

    @After
    public void tearDown() {
        AccountManager.INSTANCE = null;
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
        java.lang.reflect.Field field = RubbishNoteListFragment.class.getDeclaredField("searchBar");
        field.setAccessible(true);
        SearchBar searchBar = (SearchBar) field.get(fragment);

        searchBar.performClick();
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(NoteRubbishSearchActivity.class.getName(), search.getComponent().getClassName());
    }
}
