package app.reader.download;

import android.content.Context;

import java.net.MalformedURLException;

/**
 * Downloads a small side file of a book, such as its cover, outside the download queue. The task
 * id is the address itself; a target that already exists ends with FileAlreadyExistException.
 */
public class SubscriptDownloadTask extends DownloadTask {

    public SubscriptDownloadTask(Context context, String url, String path) throws MalformedURLException {
        super(context, url, url, path);
    }
}
