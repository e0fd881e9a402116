package app.attachment.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.base.clip.ClipboardManager2;
import app.clipboard.ClipboardHelper;

/**
 * The attachment popup: a long press on a cloud attachment shows copy, save-to-cloud and forward
 * buttons, and the copy button puts the attachment on the app's clipboard and closes the popup.
 */
@RunWith(RobolectricTestRunner.class)
public class AttachmentActionsTest {

    @Test
    public void copyButtonPutsTheAttachmentOnTheClipboard() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View anchor = new View(activity);
        activity.setContentView(anchor);
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(18);

        PopupWindow popup = AttachmentActions.showAttachmentPopup(anchor, attachment, 0, activity, false);
        assertNotNull(popup);
        assertTrue(popup.isShowing());
        LinearLayout items = popup.getContentView().findViewById(R.id.llItems);
        assertEquals(3, items.getChildCount());
        Button copy = popup.getContentView().findViewById(R.id.btn);
        assertEquals(activity.getString(R.string.topiclist_code_Copy), copy.getText().toString());

        copy.performClick();
        assertFalse(popup.isShowing());
        assertEquals("attachment", ClipboardManager2.getInstance().getClip().getType());
    }

    @Test
    public void copyButtonOfATextMessagePutsTheTextOnTheClipboard() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View anchor = new View(activity);
        activity.setContentView(anchor);

        PopupWindow popup = AttachmentActions.showTextPopup(anchor, "<p>hello</p>", "hello", 0, false, activity, null);
        assertNotNull(popup);
        popup.getContentView().findViewById(R.id.btn).performClick();
        assertEquals("hello", ClipboardHelper.from(activity).getText().toString());
    }
}
