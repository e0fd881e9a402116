package app.book;

import android.app.Activity;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.elnoren.dao.SqliteShelfDao;
import com.elnoren.document.Book;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.google.gson.Gson;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import app.async.AsyncCallback;
import app.base2.util.StringUtils2;
import app.book.data.SearchHistoryStore;
import app.book.util.BookUtils;
import app.monitor.upload2.DeviceInfoProvider;
import app.notes.SearchHistoryDao;
import app.notes.ShelfDao;
import app.reader.scan.ScanHelper;
import app.reader.download.DownloadManager;
import app.swipeback.AppContext;
import app.util2.CommonUtils2;
import app.util2.HttpUtils2;
import app.util2.ToastUtils2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * What the bookshelf asks of the rest of the app: the current user, the book protocols and
 * download records on the bookshelf server, the resources that come with some books, and the
 * removal of books with their files.
 */
public class BookShelfManager {

    public static final String BOOK_PROTOCOL_URL = "https://apps.bookshelf.example/apis/app/getBookProtocol.jspx?";
    public static final String RECORD_DOWNLOAD_URL = "https://apps.bookshelf.example/apis/app/recordDownload.jspx?";
    /**
     * Request code of the scanner; the bookshelf screen reads the scanned text under the same code.
     */
    public static final int REQUEST_SCAN = 0x3df;

    public static BookShelfManager instance;

    public Context context;
    public RemoteLoader remoteLoader = new RemoteLoader();

    public BookShelfManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized BookShelfManager getInstance() {
        if (instance == null) {
            instance = new BookShelfManager(AppContext.getContext());
        }
        return instance;
    }

    /**
     * The name of the current user, "guest" when nobody is logged in.
     */
    public String getUserName(Context context) {
        Account account = AccountManager.getInstance().getCurrentAccount();
        return account != null ? account.getName() : AccountManager.GUEST_NAME;
    }

    public boolean isLoggedIn(Activity activity) {
        return AccountManager.getInstance().isLoggedIn();
    }

    /**
     * The id of this device, sent with path requests.
     */
    public String getUniqueId() {
        return DeviceInfoProvider.getDeviceId(context);
    }

    /**
     * Takes the books off the shelf and out of the recent records, and deletes their files. Runs
     * on the caller's thread.
     */
    public void deleteBooks(List<Book> books) {
        ShelfDao shelfDao = new SqliteShelfDao(context);
        SearchHistoryDao recordDao = new SearchHistoryStore(context);
        for (Book book : books) {
            DownloadManager.cancelTask(book.getSsid());
            shelfDao.delete(book.getSsid());
            recordDao.delete(book.getSsid());
            // Imported books keep their own file where the user put it; only the shelf folder of
            // the book is removed.
            deleteFile(BookUtils.getBookFileInStorage(context, book));
        }
    }

    private void deleteFile(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }

    public RemoteLoader getRemoteLoader() {
        return remoteLoader;
    }

    /**
     * Asks the bookshelf server for the current protocol of the book. The callback gets the
     * protocol, or the server's message when it gives none, or null when the server can't be
     * reached.
     */
    public void requestBookProtocol(Activity activity, final Book book, final AsyncCallback callback) {
        final String userName = getUserName(activity);
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                try {
                    String[] k = {"uid", "ssid"};
                    String[] v = {userName, book.getSsid()};
                    String response = HttpUtils2.get(BOOK_PROTOCOL_URL + CommonUtils2.encryptParamStrings(k, v));
                    if (StringUtils2.isEmpty(response)) {
                        return null;
                    }
                    JSONObject object = new JSONObject(response);
                    if (object.optInt("result") == 1) {
                        return object.optString("msg", null);
                    }
                    return object.optString("errorMsg", null);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String result) {
                callback.onPostExecute(result);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Tells the bookshelf server that the user downloads the book of this protocol.
     */
    public void recordDownload(Activity activity, final String protocol) {
        final String userName = getUserName(activity);
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<NameValuePair> parameters = new ArrayList<>();
                parameters.add(new BasicNameValuePair("uid", userName));
                parameters.add(new BasicNameValuePair("protocol", protocol));
                HttpUtils2.post(RECORD_DOWNLOAD_URL + CommonUtils2.encryptTokenParam(), parameters);
            }
        }).start();
    }

    /**
     * The resource that comes with the book, kept as JSON in its extras; null when it has none.
     */
    public Resource getResource(Book book) {
        if (StringUtils2.isEmpty(book.getExtras())) {
            return null;
        }
        try {
            return new Gson().fromJson(book.getExtras(), Resource.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The address of the resource's file, from the "url" of its content.
     */
    public String getResourceUrl(Resource resource) {
        if (resource == null || StringUtils2.isEmpty(resource.content)) {
            return null;
        }
        try {
            return new JSONObject(resource.content).optString("url", null);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Downloads the resource's file into the "resource" folder of the book directory.
     */
    public void downloadResource(Context context, Resource resource) {
        String url = getResourceUrl(resource);
        if (StringUtils2.isEmpty(url)) {
            return;
        }
        File dir = new File(BookDirectories.getBookDirectory(context).getDirectory(), "resource");
        dir.mkdirs();
        File file = new File(dir, url.substring(url.lastIndexOf('/') + 1));
        if (file.exists()) {
            return;
        }
        new DownloadManager(context).enqueueWithListeners(url, url, file.getAbsolutePath());
    }

    /**
     * Opens the scanner to add a book by its code; the text comes back under REQUEST_SCAN.
     */
    public void startScan(Activity activity) {
        ScanHelper.startScan(activity, REQUEST_SCAN);
    }

    /**
     * Shows the scanned text that names no book.
     */
    public void showText(Activity activity, String content) {
        ToastUtils2.show(activity, content);
    }

    /**
     * The bookshelf passes on the results of the pages it opened for the account, such as the
     * login and account binding asked for by a download; the account is read again after them.
     */
    public void handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            AccountManager.getInstance().reloadAccount();
        }
    }

    /**
     * Loads the protocol of books that come from a resource (source 14): the address of the
     * resource's file.
     */
    public class RemoteLoader {

        public LiveData<String> loadProtocol(final Book book) {
            final MutableLiveData<String> data = new MutableLiveData<>();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    data.postValue(getResourceUrl(getResource(book)));
                }
            }).start();
            return data;
        }
    }
}
