package note.editor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.constraint.ConstraintLayout;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.ui.CreateTopicActivityNew;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The editor's font tab opens the font panel (fra_operation_font) in the editor's footer; the panel
 * sizes its inner container as it builds its view.
 */
@RunWith(RobolectricTestRunner.class)
public class FontPanelTest {

    @Test
    public void fontTabShowsTheFontPanelInTheFooter() throws Exception {
        Group group = new Group();
        group.setId("42");
        Bundle bundle = new Bundle();
        bundle.putParcelable("groupInfo", group);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateTopicActivityNew.class).putExtra("args", bundle);
        CreateTopicActivityNew activity = Robolectric.buildActivity(CreateTopicActivityNew.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        NoteEditorFragment editor = (NoteEditorFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fl_container);
        OperationBottomFragment bar = editor.editorModel;

        bar.fontSelectView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        FontSelectFragment font = bar.composeFragment;
        assertTrue(font.isAdded());
        assertTrue(font.getView().getParent() == bar.footerPanelView);
        assertTrue(font.getView().findViewById(R.id.ll_container) instanceof ConstraintLayout);
    }
}
