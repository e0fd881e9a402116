package note.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

import com.android.common.utils.CommonUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.VoiceHelper;
import com.elnoren.mobile.group.ui.TopicImageViewerActivity;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.study.account.AccountManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;

import app.api.SdkInitializer;
import app.attachment.menu.AttachmentActions;
import app.live.PlainEditJsBridge;

/**
 * The editor's jobs that end in a call on the bundled page: renaming a voice, opening a course
 * video and the bottom bar's list tabs send the page the call with its arguments in the page's order.
 * The taps on the page's images and attachments reach the app: an image opens the app's viewer on all the page's images.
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
    public void tappingAnImageOrAnAttachmentOpensIt() throws Exception {
        try (EditorPage page = new EditorPage(editor)) {
            page.run("zss_editor.insertImage('file:///sdcard/a.jpg','a',-1,0);"
                    + "zss_editor.insertImage('file:///sdcard/b.jpg','b',-1,0);"
                    + "zss_editor.insertAnnex({\"attachmentType\":25,\"cid\":\"w-1\",\"att_web\":{\"title\":\"Syllabus\","
                    + "\"url\":\"http://www.example/syllabus\"}},'w-1');"
                    + "zss_editor.insertAnnex({\"attachmentType\":26,\"cid\":\"voice-1\",\"att_voice\":{\"fileTitle\":\"rec.amr\","
                    + "\"url\":\"http://www.example/rec.amr\"}},'voice-1')");
            page.click("img[src='file:///sdcard/b.jpg']");
            Intent viewer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(TopicImageViewerActivity.class.getName(), viewer.getComponent().getClassName());
            Bundle args = viewer.getBundleExtra("args");
            assertEquals(Arrays.asList("file:///sdcard/a.jpg", "file:///sdcard/b.jpg"), args.getStringArrayList("imageUrlList"));
            assertEquals(1, args.getInt("offset"));

            page.click(".annex[data-cid='w-1']");
            Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals("http://www.example/syllabus",
                    ((WebViewerParams) opened.getParcelableExtra("webViewerParams")).getUrl());

            // A voice plays: the app asks the page for all its attachments and plays the tapped one.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://www.example/rec.amr"), new MediaInfo(1000, 0));
            page.click(".annex[data-cid='voice-1']");
            page.answer();
            assertEquals("voice-1", VoiceHelper.getInstance().getCurrentAttachment().getCid());
            VoiceHelper.getInstance().stop();
        }
    }

    @Test
    public void tappingAVoiceTitleRenamesItOnThePage() throws Exception {
        try (EditorPage page = new EditorPage(editor)) {
            page.run("zss_editor.insertAnnex({\"attachmentType\":26,\"cid\":\"voice-1\",\"att_voice\":{\"fileTitle\":\"rec.amr\"}},'voice-1')");
            assertEquals("rec.amr", page.find(".annex[data-cid='voice-1']").getTextContent());
            page.click(".annex[data-cid='voice-1'] .annex-title");
            assertEquals("rec.amr", editor.renameDialog.editText.getText().toString());

            editor.renameDialog.editText.setText("Lecture 3");
            editor.renameDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            page.answer();
            assertEquals("Lecture 3", page.find(".annex[data-cid='voice-1']").getTextContent());
        }
    }

    @Test
    public void aVoiceTitleWithAQuoteIsShownOnThePage() throws Exception {
        try (EditorPage page = new EditorPage(editor)) {
            page.run("zss_editor.insertAnnex({\"attachmentType\":26,\"cid\":\"voice-1\",\"att_voice\":{\"fileTitle\":\"rec.amr\"}},'voice-1')");
            page.click(".annex[data-cid='voice-1'] .annex-title");
            editor.renameDialog.editText.setText("Tom's talk");
            editor.renameDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            page.answer();
            assertEquals("Tom's talk", page.find(".annex[data-cid='voice-1']").getTextContent());
        }
    }

    @Test
    public void tappingACourseVideoPlaysItOnThePageWithItsUrl() throws Exception {
        File video = File.createTempFile("lesson", ".mp4");
        try (EditorPage page = new EditorPage(editor)) {
            page.run("zss_editor.insertAnnex({\"attachmentType\":29,\"cid\":\"v-1\",\"att_video\":{\"fileTitle\":\"lesson.mp4\","
                    + "\"file_path\":\"" + video.getAbsolutePath() + "\"}},'v-1')");
            // The page answers the app's ask for the attachment it keeps; the video is on the device.
            page.click(".annex[data-cid='v-1'] .annex-play");
            assertEquals("file://" + video.getAbsolutePath(),
                    page.find(".annex[data-cid='v-1'] video").getAttribute("src"));
        }
    }

    @Test
    public void pastedRichTextWithAQuoteGoesIntoThePage() throws Exception {
        try (EditorPage page = new EditorPage(editor)) {
            AttachmentActions.copyHtml(RuntimeEnvironment.getApplication(), "<p>Tom's trip</p>", "Tom's trip");
            editor.jsInterface.onPasteEvent();
            page.answer();
            assertTrue(page.text(), page.text().contains("Tom's trip"));
        }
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
