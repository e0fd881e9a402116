package app.shared.reader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.elnoren.reader.CReader;
import com.elnoren.reader.db.ReadingRecord;

import org.json.JSONObject;

import java.io.IOException;

import app.lib.reader.pages.net.HttpClient2;
import app.shared.reader.util.ReaderPrefs;
import d.g.reader.ReaderRepository;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Brings the reading record of a book from the server: a record newer than the last sync
 * replaces the one in the reader database. An upload sends the record of this device.
 */
public class ReadingRecordSync {

    // path inferred: the reading record of a book changed since a time, and its upload.
    public static final String RECORD_URL = "https://apps.learning.example/reader/record/get";
    public static final String UPLOAD_URL = "https://apps.learning.example/reader/record/upload";

    private static ReadingRecordSync instance;

    private final Context context;

    public static synchronized ReadingRecordSync get(Context context) {
        if (instance == null) {
            instance = new ReadingRecordSync(context.getApplicationContext());
        }
        return instance;
    }

    private ReadingRecordSync(Context context) {
        this.context = context;
    }

    public void download(final String bookId, String fromTime) {
        final String userId = CReader.get().getCallback() == null ? "" : CReader.get().getCallback().getUserId();
        HttpUrl url = HttpUrl.parse(RECORD_URL).newBuilder()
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
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful() || response.body() == null) {
                        return;
                    }
                    JSONObject json = new JSONObject(response.body().string());
                    JSONObject data = json.optJSONObject("data");
                    if (json.optInt("result") != 1 || data == null) {
                        return;
                    }
                    final ReadingRecord record = new ReadingRecord(userId == null ? "" : userId, bookId,
                            data.optInt("pageNumber"), data.optInt("pageCount"), data.optString("mark", null));
                    // the repository publishes its result on the main thread
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            ReaderRepository.getInstance(context).saveReadingRecord(record);
                        }
                    });
                    ReaderPrefs.setRecordSyncTime(context, bookId, data.optLong("time", System.currentTimeMillis()));
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    response.close();
                }
            }
        });
    }

    public void upload(ReadingRecord record) {
        FormBody body = new FormBody.Builder()
                .add("puid", CReader.get().getUserPuid())
                .add("bookKey", record.getBookId())
                .add("pageNumber", String.valueOf(record.pageNumber))
                .add("pageCount", String.valueOf(record.pageCount))
                .add("mark", record.mark == null ? "" : record.mark)
                .build();
        HttpClient2.getInstance().enqueue(new Request.Builder().url(UPLOAD_URL).post(body).build(), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) {
                response.close();
            }
        });
    }
}
