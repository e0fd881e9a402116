package note.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

import com.android.common.utils.CommonUtils;
import com.elnoren.mobile.R;
import com.elnoren.study.account.AccountManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

import app.api.SdkInitializer;
import app.live.PlainEditJsBridge;

/**
 * The editor's jobs that end in a call on the bundled page: renaming a voice, opening a course
 * video and the bottom bar's list tabs send the page the call with its arguments in the page's order.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorPageCallsTest {

    private NoteEditorFragment editor;
    private WebView web;

    @Before
    public void setUp() throws Exception {
        Field lastClicks = CommonUtils.class.getDeclaredField("LAST_CLICK_TIMES");
        lastClicks.setAccessible(true);
        ((Map<?, ?>) lastClicks.get(null)).clear();
        // The editing status is kept in a singleton across editors.
        PlainEditJsBridge.instance = null;
        AccountManager.INSTANCE = null;
        SdkInitializer.init(RuntimeEnvironment.getApplication());
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        editor = new NoteEditorFragment(new Bundle());
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, editor).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        web = editor.getView().findViewById(R.id.wv_editor);
    }

    private String lastJs() {
        return shadowOf(web).getLastEvaluatedJavascript();
    }

    @Test
    public void renamingAVoiceRetitlesItOnThePage() {
        // The page asks to rename the voice it shows.
        editor.jsInterface.showHint("{\"attachmentType\":26,\"cid\":\"voice-1\",\"att_voice\":{\"fileTitle\":\"rec.amr\"}}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("rec.amr", editor.renameDialog.editText.getText().toString());

        editor.renameDialog.editText.setText("Lecture 3");
        editor.renameDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:zss_editor.changevoiceTit('voice-1','Lecture 3')", lastJs());
    }

    @Test
    public void aCourseVideoOpensOnThePageWithItsUrl() throws Exception {
        File video = File.createTempFile("lesson", ".mp4");
        String json = "{\"attachmentType\":29,\"cid\":\"v-1\",\"att_video\":{\"fileTitle\":\"lesson.mp4\",\"file_path\":\""
                + video.getAbsolutePath() + "\"}}";
        editor.jsInterface.onClickVideoAttachment(json);
        shadowOf(Looper.getMainLooper()).idle();
        String ask = lastJs();
        assertTrue(ask, ask.endsWith(",zss_editor.getOneAnnex('v-1'))"));
        // The page answers with the attachment it keeps; the video is on the device.
        editor.jsInterface.onResult(ask.split("'")[1], json);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));

        assertEquals("javascript:zss_editor.openVideoUrl('file://" + video.getAbsolutePath() + "','v-1')", lastJs());
    }

    @Test
    public void theListTabsTurnTheirListOnAndOff() {
        OperationBottomFragment bar = editor.editorModel;
        bar.composeSelectView.performClick();
        assertEquals("javascript:zss_editor.openTypeset()", lastJs());
        // The page reports the bulleted list at the cursor.
        editor.jsInterface.onEditingItemStatusChanged("{\"orderedListType\":2}");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(bar.composeSelectImage.isSelected());

        bar.composeSelectView.performClick();
        assertEquals("javascript:zss_editor.closeTypeset()", lastJs());
        bar.styleSelectView.performClick();
        assertEquals("javascript:zss_editor.openStyle()", lastJs());
    }
}
