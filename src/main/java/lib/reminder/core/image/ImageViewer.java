package lib.reminder.core.image;

import android.app.Activity;

import app.attachment.menu.AttachmentActions;

/**
 * Hands a picture of the reminder screens on to the app's picture forwarding: a local file goes as
 * its path, anything else as its address.
 */
public class ImageViewer {
    public static ImageViewer instance;

    public static synchronized ImageViewer getInstance() {
        if (instance == null) {
            instance = new ImageViewer();
        }
        return instance;
    }

    public void forward(Activity activity, String image) {
        if (image == null) {
            return;
        }
        if (image.startsWith("http://") || image.startsWith("https://")) {
            AttachmentActions.forwardPicture(activity, null, image);
        } else {
            AttachmentActions.forwardPicture(activity, image, null);
        }
    }
}
