package com.elnoren.study.contacts.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.study.contacts.PersonGroup;
import com.elnoren.study.contacts.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/**
 * Adds or renames a personal group the way the person-group list opens the screen: without a
 * "personGroup" extra it creates, with one it renames.
 */
@RunWith(RobolectricTestRunner.class)
public class ModifyPersonGroupActivityTest {

    private ModifyPersonGroupActivity start(PersonGroup group) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ModifyPersonGroupActivity.class);
        if (group != null) {
            intent.putExtra("personGroup", group);
        }
        return Robolectric.buildActivity(ModifyPersonGroupActivity.class, intent).setup().get();
    }

    @Test
    public void renameShowsTheGroupNameAndRefusesAnUnchangedName() {
        PersonGroup group = new PersonGroup();
        group.setId(7);
        group.setName("Classmates");
        ModifyPersonGroupActivity activity = start(group);

        TextView title = activity.findViewById(R.id.tvTitle);
        EditText name = activity.findViewById(R.id.editName);
        assertEquals(activity.getString(R.string.note_Rename), title.getText().toString());
        assertEquals("Classmates", name.getText().toString());

        ((Button) activity.findViewById(R.id.btnRight)).performClick();

        assertEquals("分组名没有变化", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void createModeDisablesDoneUntilANameIsTyped() {
        ModifyPersonGroupActivity activity = start(null);
        Button done = activity.findViewById(R.id.btnRight);
        View clear = activity.findViewById(R.id.iv_delete);

        assertEquals(activity.getString(R.string.message_new_group),
                ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());
        assertFalse(done.isClickable());
        assertEquals(View.GONE, clear.getVisibility());

        ((EditText) activity.findViewById(R.id.editName)).setText("Friends");

        assertTrue(done.isClickable());
        assertEquals(View.VISIBLE, clear.getVisibility());
    }

    @Test
    public void namesAreCutAtSixteenCharacters() {
        ModifyPersonGroupActivity activity = start(null);
        EditText name = activity.findViewById(R.id.editName);

        name.setText("abcdefghijklmnopqrstu");

        assertEquals("abcdefghijklmnop", name.getText().toString());
    }

    @Test
    public void cancelClosesWithoutAResult() {
        ModifyPersonGroupActivity activity = start(null);

        ((Button) activity.findViewById(R.id.btnLeft)).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
