package app.core.mobile.resource.data;

import android.content.Context;

import com.elnoren.mobile.rss.RssDownloadService;

import java.io.File;

/**
 * The offline store of one RSS site: the articles that RssDownloadService keeps under the site id.
 */
public class SiteDao {

    public File siteFile;

    public SiteDao(Context context, String siteId) {
        File dir = new File(context.getFilesDir(), RssDownloadService.OFFLINE_DIR);
        siteFile = new File(dir, siteId + ".json");
    }

    public static SiteDao getInstance(Context context, String siteId) {
        return new SiteDao(context.getApplicationContext(), siteId);
    }

    /**
     * Deletes the site's offline articles.
     */
    public void deleteAll() {
        if (siteFile.exists()) {
            siteFile.delete();
        }
    }
}
