package app.mobile.main.rss.data;

import android.content.Context;

import com.elnoren.mobile.rss.RssNewsDetailInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import app.imaging.GsonProvider;

/**
 * The articles of one channel kept on the device, so an article read once opens again without
 * the network.
 */
public class SubscriptionStore {

    private static final String DIR_NAME = "rss_articles";
    private static final Map<String, SubscriptionStore> instances = new HashMap<>();

    private final File dir;

    private SubscriptionStore(Context context, String uuid) {
        dir = new File(new File(context.getFilesDir(), DIR_NAME), uuid == null ? "_" : String.valueOf(Math.abs(uuid.hashCode())));
    }

    public static synchronized SubscriptionStore getInstance(Context context, String uuid) {
        String key = uuid == null ? "" : uuid;
        SubscriptionStore store = instances.get(key);
        if (store == null) {
            store = new SubscriptionStore(context.getApplicationContext(), uuid);
            instances.put(key, store);
        }
        return store;
    }

    private File articleFile(String id) {
        return new File(dir, Math.abs(id.hashCode()) + "_" + id.length() + ".json");
    }

    /**
     * The kept article, or null when it was never kept.
     */
    public synchronized RssNewsDetailInfo getArticle(String id) {
        if (id == null) {
            return null;
        }
        File file = articleFile(id);
        if (!file.exists()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            RssNewsDetailInfo info = GsonProvider.getGson().fromJson(new String(data, 0, read, "UTF-8"), RssNewsDetailInfo.class);
            return info != null && id.equals(info.getId()) ? info : null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            close(in);
        }
    }

    public synchronized void saveArticle(RssNewsDetailInfo info) {
        if (info == null || info.getId() == null) {
            return;
        }
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(articleFile(info.getId()));
            out.write(GsonProvider.getGson().toJson(info).getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close(out);
        }
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
