package app.client.mobile.webapp.protocol.book;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.document.BookDetailUrlInfo;
import com.gartetor.scholarship.ui.BookDetailActivity;
import com.gartetor.ui.WebClient;

import d.g.w.filepicker.bridge.BaseProtocol;
import app.util2.StringUtils3;

import org.json.JSONObject;

/**
 * Bridge handler for CLIENT_OPEN_BOOK_DETAIL: opens the book detail screen with the page's book
 * links ("epuburl" to read, "downurl" to download,
 * "detailUrl" for the detail page). A book with no link at all answers the page with "result" 0.
 */
@Protocol(name = "CLIENT_OPEN_BOOK_DETAIL")
public class OpenBookDetailProtocol extends BaseProtocol {

    public OpenBookDetailProtocol(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void handle(String params) {
        if (StringUtils3.isEmpty(params)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(params);
            BookDetailUrlInfo urlInfo = new BookDetailUrlInfo();
            urlInfo.setEpuburl(json.optString("epuburl"));
            urlInfo.setDownurl(json.optString("downurl"));
            String detailUrl = json.optString("detailUrl");
            if (StringUtils3.isEmpty(urlInfo.getEpuburl()) && StringUtils3.isEmpty(urlInfo.getDownurl())
                    && StringUtils3.isEmpty(detailUrl)) {
                sendResult("{\"result\":0}");
                return;
            }

            Intent intent = new Intent(activity, BookDetailActivity.class);
            intent.putExtra("bookDetailUrlInfo", urlInfo);
            intent.putExtra("jsonString", params);
            intent.putExtra("detailUrl", detailUrl);
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
