package app.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;

import com.elnoren.lib_calculator.WebViewActivity;
import com.elnoren.mobile.app.FragmentContainerActivity;
import com.elnoren.mobile.R;
import com.elnoren.study.account.AccountManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.util.Scanner;

import app.api.SdkInitializer;
import app.base.lifecycle.ActivityLauncher;
import app.curriculum.ui.CurriculumActivity;
import note.editor.NoteEditorFragment;

/**
 * The pages that the app's WebViews load from its own assets when nothing newer was downloaded: the
 * note editor and its preview, the course schedule and the calculator's number keyboard. Each screen
 * loads its page from file:///android_asset/, and the page is there with the calls the app makes on it.
 */
@RunWith(RobolectricTestRunner.class)
public class BundledPagesTest {

    @Before
    public void setUp() {
        AccountManager.INSTANCE = null;
        SdkInitializer.init(RuntimeEnvironment.getApplication());
    }

    private static String asset(String path) throws Exception {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(path)) {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    @Test
    public void theNoteEditorLoadsTheBundledEditorPage() throws Exception {
        assertEquals("file:///android_asset/editor/editor.html",
                EditorUpdateManager.getInstance(RuntimeEnvironment.getApplication()).getEditorUrl());
        String page = asset("editor/editor.html");
        // The functions that note.editor.EditorJsBridge calls and the ready call it waits for.
        for (String call : new String[]{"getAllData", "hasEditorContent", "insertHTML", "insertImage",
                "insertAnnex", "function setNoteContent", "javaJs.readyDom", "javaJs.isExistContent",
                "getRangeText", "setBold", "javaJs.onEditingItemStatusChanged", "getLabelEditData", "setLabelEdit",
                "changeAnnex", "scrollMarkTimePos", "mark:", "changevoiceTit", "insertRecentImage", "openVideoUrl",
                " scrollToCursorPos:", "clientscrollToCursorPos", "openTypeset", "closeTypeset", "openStyle", "closeStyle",
                "javaJs.onImageClick", "javaJs.onClickAttachment", "javaJs.showHint", "javaJs.onClickVideoAttachment"}) {
            assertTrue(call, page.contains(call));
        }

        android.support.v7.app.AppCompatActivity host =
                Robolectric.buildActivity(android.support.v7.app.AppCompatActivity.class).setup().get();
        NoteEditorFragment editor = new NoteEditorFragment(new Bundle());
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, editor).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        WebView web = editor.getView().findViewById(R.id.wv_editor);
        assertEquals("file:///android_asset/editor/editor.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void theNoteDetailLoadsTheBundledPreviewPage() throws Exception {
        assertEquals("file:///android_asset/editor/previewnew.html",
                EditorUpdateManager.getInstance(RuntimeEnvironment.getApplication()).getPreviewUrl());
        String page = asset("editor/previewnew.html");
        // The functions that d.g.l0.notedetail.NoteDetailFragment calls through note.editor.EditorJsBridge.
        for (String call : new String[]{"function setNoteContent", "function setNoteHtml", "setTitle:"}) {
            assertTrue(call, page.contains(call));
        }
    }

    @Test
    public void theCourseScheduleLoadsTheBundledSchedulePageWithTheRole() throws Exception {
        assertTrue(asset("schedule/schedule.html").contains("get('role')"));
        Bundle args = new Bundle();
        args.putInt(CurriculumActivity.ARG_ROLE, 1);
        Intent intent = ActivityLauncher.createIntent(RuntimeEnvironment.getApplication(), CurriculumActivity.class, args, false);
        FragmentContainerActivity activity = Robolectric.buildActivity(FragmentContainerActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        CurriculumActivity schedule = (CurriculumActivity) activity.fragment;
        assertEquals("file:///android_asset/schedule/schedule.html?role=1", schedule.webFragment.getParams().getUrl());
    }

    @Test
    public void theCalculatorKeyboardLoadsTheBundledNumberPage() throws Exception {
        assertTrue(asset("lib_cal_keyboard/number.html").contains("id=\"keys\""));
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        assertEquals("file:///android_asset/lib_cal_keyboard/number.html", shadowOf(activity.webView).getLastLoadedUrl());
    }
}
