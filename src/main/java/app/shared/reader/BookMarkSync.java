package app.shared.reader;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.elnoren.reader.CReader;
import com.elnoren.reader.epub.mark.BookMarks;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import java.io.IOException;
import java.util.List;

import app.lib.reader.pages.net.HttpClient2;
import app.shared.reader.util.ReaderPrefs;
import app.shared.reader.epub.storage.MarkDao;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Syncs the bookmarks of epub books with the server. A download stores the marks changed since
 * the last sync and then sends the handler a message (obj a BookMarks, arg1 3) to read them again;
 * an upload that went through sends (obj the mark, arg1 0).
 */
public class BookMarkSync {

    // path inferred: the bookmarks of a book changed since a time, and the upload of one mark.
    public static final String LIST_URL = "https://apps.learning.example/reader/bookmark/list";
    public static final String UPLOAD_URL = "https://apps.learning.example/reader/bookmark/upload";

    private static BookMarkSync instance;

    private final Context context;
    private final Gson gson = new Gson();

    public static synchronized BookMarkSync get(Context context) {
        if (instance == null) {
            instance = new BookMarkSync(context.getApplicationContext());
        }
        return instance;
    }

    private BookMarkSync(Context context) {
        this.context = context;
    }

    public void download(Context caller, String fromTime, final String bookId, final Handler handler) {
        HttpUrl url = HttpUrl.parse(LIST_URL).newBuilder()
                .addQueryParameter("puid", CReader.get().getUserPuid())
                .addQueryParameter("bookKey", bookId)
                .addQueryParameter("lastValue", fromTime)
                .build();
        HttpClient2.getInstance().enqueue(new Request.Builder().url(url).get().build(), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (!response.isSuccessful() || response.body() == null) {
                        return;
                    }
                    JSONObject json = new JSONObject(response.body().string());
                    if (json.optInt("result") != 1) {
                        return;
                    }
                    JSONObject data = json.getJSONObject("data");
                    List<BookMarks> marks = gson.fromJson(data.optString("list", "[]"),
                            new TypeToken<List<BookMarks>>() {
                            }.getType());
                    MarkDao dao = MarkDao.get(context);
                    for (BookMarks mark : marks) {
                        mark.setBookId(bookId);
                        mark.setOperation(BookMarks.OPERATION.DEFAULT.ordinal());
                        dao.insertBookMarks(mark);
                    }
                    if (data.has("lastValue")) {
                        ReaderPrefs.setBookMarkSyncTime(context, bookId, data.getLong("lastValue"));
                    }
                    Message message = handler.obtainMessage();
                    message.obj = new BookMarks();
                    message.arg1 = 3;
                    handler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    response.close();
                }
            }
        });
    }

    public void upload(final BookMarks bookMarks, final Handler handler) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                gson.toJson(bookMarks));
        HttpUrl url = HttpUrl.parse(UPLOAD_URL).newBuilder()
                .addQueryParameter("puid", CReader.get().getUserPuid())
                .build();
        HttpClient2.getInstance().enqueue(new Request.Builder().url(url).post(body).build(), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (response.isSuccessful() && response.body() != null
                            && new JSONObject(response.body().string()).optInt("result") == 1) {
                        Message message = handler.obtainMessage();
                        message.obj = bookMarks;
                        message.arg1 = 0;
                        handler.sendMessage(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    response.close();
                }
            }
        });
    }
}
