package note.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.constraint.ConstraintLayout;
import android.webkit.WebView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.ui.CreateTopicActivityNew;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import app.live.PlainEditJsBridge;

/**
 * The editor's font tab opens the font panel (fra_operation_font) in the editor's footer; the panel
 * sizes its inner container as it builds its view; its tools send the page the formatting calls.
 */
@RunWith(RobolectricTestRunner.class)
public class FontPanelTest {

    @Before
    public void setUp() {
        // The editing status is kept in a singleton across editors.
        PlainEditJsBridge.instance = null;
        // A topic to edit that another test handed over and no editor took stays in the cache.
        app.popup2.CacheManager.getInstance().remove(CreateTopicActivityNew.TOPIC_KEY);
    }

    private static NoteEditorFragment openEditor() {
        Group group = new Group();
        group.setId("42");
        Bundle bundle = new Bundle();
        bundle.putParcelable("groupInfo", group);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateTopicActivityNew.class).putExtra("args", bundle);
        CreateTopicActivityNew activity = Robolectric.buildActivity(CreateTopicActivityNew.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return (NoteEditorFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fl_container);
    }

    @Test
    public void fontTabShowsTheFontPanelInTheFooter() throws Exception {
        OperationBottomFragment bar = openEditor().editorModel;

        bar.fontSelectView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        FontSelectFragment font = bar.composeFragment;
        assertTrue(font.isAdded());
        assertTrue(font.getView().getParent() == bar.footerPanelView);
        assertTrue(font.getView().findViewById(R.id.ll_container) instanceof ConstraintLayout);
    }

    @Test
    public void boldOnSelectedTextSendsThePageTheBoldCall() {
        NoteEditorFragment editor = openEditor();
        OperationBottomFragment bar = editor.editorModel;
        // The page reports the style of the selection, as it does when text is selected.
        editor.jsInterface.onEditingItemStatusChanged("{\"bold\":0}");
        bar.fontSelectView.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        bar.composeFragment.getView().findViewById(R.id.rl_bold).performClick();
        WebView web = editor.getView().findViewById(R.id.wv_editor);
        String ask = shadowOf(web).getLastEvaluatedJavascript();
        assertTrue(ask, ask.endsWith(",zss_editor.getRangeText())"));
        // The page answers with the selected text.
        editor.jsInterface.onResult(ask.split("'")[1], "word");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));

        assertEquals("javascript:zss_editor.setBold()", shadowOf(web).getLastEvaluatedJavascript());
        assertTrue(bar.composeFragment.boldView.isSelected());
    }
}
