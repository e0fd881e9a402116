/*
 * Opens the video-note editor for an attachment once NoteLauncher.fetchNoteBook, called with 11,
 * delivers a note book.
 */
package note.detail;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.ui.CreateVideoNoteActivity;

import app.note.launch.NoteLauncher;
import app.util2.CommonUtils2;

public class VideoNoteLauncher {


    public static void launchCreateVideo(final Context context,
                                         final Attachment attachment) {

        NoteLauncher.fetchNoteBook(11, context, new Observer<NoteBook>() {
            @Override
            public void onChanged(@Nullable NoteBook noteBook) {
                // The context may be destroyed by the time the callback runs. In that case the
                // launch is dropped.
                if (CommonUtils2.isActivityDestroyed(context)) {
                    return;
                }
                Intent intent = new Intent(context, CreateVideoNoteActivity.class);
                // These extra keys must match what CreateVideoNoteActivity reads. The noteBook
                // extra is left out when the fetch returns null.
                intent.putExtra("videoAttachment", attachment);
                if (noteBook != null) {
                    intent.putExtra("noteBook", noteBook);
                }
                // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a
                // context that is not an Activity.
                if (!Activity.class.isInstance(context)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            }
        });

    }

}
