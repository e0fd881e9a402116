/*
 * Starts one image download through Glide's download-only request for url. The results go to an
 * ImageLoadTarget, which reads this task's fields: the manager for context, localPath as the copy
 * destination, and image and index for failure events.
 */
package app.live;

import com.elnoren.mobile.note.NoteImage;
import com.bumptech.glide.Glide;


public class ImageDownloadTask implements Runnable {

    final HtmlEditorManager manager;
    final NoteImage image;
    final int index;
    final String url;
    final String localPath;

    public ImageDownloadTask(HtmlEditorManager htmlEditorManager, String url, String localPath, NoteImage noteImage, int i) {
        this.manager = htmlEditorManager;

        this.url = url;
        this.localPath = localPath;
        this.image = noteImage;
        this.index = i;
    }


    @Override
    public void run() {
        Glide.with(HtmlEditorManager.getImageContext(manager)).downloadOnly().load(url).into(new ImageLoadTarget(this));
    }
}
