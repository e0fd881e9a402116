/*
 * Inserts the items produced by a background task into the note editor. Each NoteImage gets a
 * display URL and is inserted; in a cooperative note its remote URL is then uploaded or synced.
 * Each UploadAttachment is added to the fragment, and its upload is posted 500 ms later. When the
 * whole list has been walked, a RefreshEditorTask and a ScrollEditorTask are posted at 100 ms and
 * 200 ms, so the scroll follows the HTML insert.
 */
package note.editor;

import android.net.Uri;
import android.os.Parcelable;
import android.os.SystemClock;

import com.elnoren.mobile.attachment.bean.UploadAttachment;
import com.elnoren.mobile.note.NoteImage;

import app.base2.task.TaskCallback;
import app.util2.StringUtils3;
import app.window.controller.ServiceHub;

import java.io.File;
import java.util.Iterator;
import java.util.List;

public class ImageUploadCallback implements TaskCallback<List<Parcelable>> {
    public final NoteEditorFragment fragment;
    /**
     * forceText and numeric together choose the insert call; source is HTML that RefreshEditorTask
     * inserts later.
     */
    public final boolean forceText;
    public final boolean numeric;
    public final String source;

    public ImageUploadCallback(NoteEditorFragment fragment, boolean forceText, boolean numeric, String source) {
        this.fragment = fragment;
        this.forceText = forceText;
        this.numeric = numeric;
        this.source = source;
    }

    @Override
    public void onComplete(List<Parcelable> parcelable) {
        // A null or empty list returns at once, and then no refresh or scroll is posted.
        if (parcelable != null && !parcelable.isEmpty()) {
            Iterator iterator = parcelable.iterator();

            // The outer loop runs only once: the inner loop drains the iterator, and the return
            // after it ends the method.
            while (true) {
                while (iterator.hasNext()) {
                    Parcelable parcel = (Parcelable) iterator.next();
                    if (parcel instanceof NoteImage) {
                        NoteImage image = (NoteImage) parcel;
                        String url;
                        if (StringUtils3.isEmpty(image.getLocalPath())) {
                            url = image.getImgUrl();
                        } else {
                            String localPath = image.getLocalPath();
                            File localFile = new File(localPath);
                            if (localFile.isFile()) {
                                url = Uri.fromFile(new File(localPath)).toString();
                            } else if (!StringUtils3.isEmpty(image.getImgUrl())) {
                                url = image.getImgUrl();
                            } else {
                                url = Uri.fromFile(new File(localPath)).toString();
                            }
                        }

                        // insertImage with int sizes is used only when forceText is false and
                        // numeric is true. Every other combination goes through insertRecentImage
                        // with the sizes as strings, so a width of 640 becomes "640".
                        if (forceText) {
                            fragment.editorPresenter.insertRecentImage(url, image.getCode(), "" + image.getWidth(), "" + image.getHeight());
                        } else if (!numeric) {
                            fragment.editorPresenter.insertRecentImage(url, image.getCode(), "" + image.getWidth(), "" + image.getHeight());
                        } else {
                            fragment.editorPresenter.insertImage(url, image.getCode(), image.getWidth(), image.getHeight());
                        }

                        // An image without a remote URL is uploaded, while one that already has a
                        // URL only has that URL recorded against its code.
                        if (NoteEditorFragment.isCooperateNote(fragment)) {
                            if (StringUtils3.isEmpty(image.getImgUrl())) {
                                ServiceHub.getWindowHelper().uploadImage(image);
                            } else {
                                fragment.editorPresenter.updateImageUrl(image.getImgUrl(), image.getCode());
                            }
                        }
                    } else if (parcel instanceof UploadAttachment) {
                        UploadAttachment uploadAttachment = (UploadAttachment) parcel;
                        fragment.addAttachment(uploadAttachment.getAttachment());
                        // The attachment is added to the fragment at once, while its upload waits
                        // 500 ms on the handler.
                        fragment.handler.postDelayed(new UploadAttachmentTask(this, uploadAttachment), 500L);
                    }

                    // The calling thread pauses 50 ms after each item, so a list of 4 items spends
                    // at least 200 ms sleeping.
                    SystemClock.sleep(50L);
                }

                fragment.handler.postDelayed(new RefreshEditorTask(this), 100L);
                fragment.handler.postDelayed(new ScrollEditorTask(this), 200L);
                return;
            }
        } else {
            return;
        }
    }

    @Override
    public void onError(Throwable throwable) {

    }
}
