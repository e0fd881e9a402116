package lib.core.reader.analytics;

import java.io.IOException;

import app.lib.reader.pages.net.HttpClient2;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Reports reading of a book for the reading analysis: the book, its format, what happened
 * (reportType: 0 stopped, 1 reading, 2 another minute read), where it came from and the page
 * reached. Reports go out in the background; a failed one is dropped.
 */
public class ReadingAnalytics {

    // path inferred: the reading analysis report of the reader.
    public static final String REPORT_URL = "https://apps.learning.example/reader/analysis/report";

    public static void report(String ssid, String format, int reportType, int source, int readFrom,
                              int pageNo, int pageCount, int duration, String analysisExt) {
        FormBody body = new FormBody.Builder()
                .add("ssid", ssid == null ? "" : ssid)
                .add("format", format == null ? "" : format)
                .add("type", String.valueOf(reportType))
                .add("source", String.valueOf(source))
                .add("readFrom", String.valueOf(readFrom))
                .add("pageNo", String.valueOf(pageNo))
                .add("pageCount", String.valueOf(pageCount))
                .add("duration", String.valueOf(duration))
                .add("ext", analysisExt == null ? "" : analysisExt)
                .build();
        HttpClient2.getInstance().enqueue(new Request.Builder().url(REPORT_URL).post(body).build(),
                new Callback() {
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
