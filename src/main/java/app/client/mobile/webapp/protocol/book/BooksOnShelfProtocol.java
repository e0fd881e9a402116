package app.client.mobile.webapp.protocol.book;

import android.app.Activity;

import com.elnoren.dao.SqliteShelfDao;
import com.elnoren.document.Book;
import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;

import d.g.w.filepicker.bridge.BaseProtocol;
import app.notes.ShelfDao;
import app.util2.StringUtils3;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Bridge handler for CLIENT_BOOKS_ON_SHELF: tells the page which of its books ("ssids", or one
 * "ssid") are on the user's bookshelf, as "books" of {"ssid", "onShelf" 1/0}; asked with no ssid,
 * it lists the books on the shelf ({"ssid", "title"}).
 */
@Protocol(name = "CLIENT_BOOKS_ON_SHELF")
public class BooksOnShelfProtocol extends BaseProtocol {

    public BooksOnShelfProtocol(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void handle(String params) {
        try {
            JSONArray ssids = new JSONArray();
            if (!StringUtils3.isEmpty(params)) {
                JSONObject json = new JSONObject(params);
                JSONArray array = json.optJSONArray("ssids");
                if (array != null) {
                    ssids = array;
                } else if (!StringUtils3.isEmpty(json.optString("ssid"))) {
                    ssids.put(json.optString("ssid"));
                }
            }
            ShelfDao shelfDao = new SqliteShelfDao(activity.getApplicationContext());
            JSONArray books = new JSONArray();
            if (ssids.length() > 0) {
                for (int i = 0; i < ssids.length(); i++) {
                    String ssid = ssids.optString(i);
                    JSONObject item = new JSONObject();
                    item.put("ssid", ssid);
                    item.put("onShelf", !StringUtils3.isEmpty(ssid) && shelfDao.isExist(ssid) ? 1 : 0);
                    books.put(item);
                }
            } else {
                for (Book book : shelfDao.getAllshelfbooks()) {
                    JSONObject item = new JSONObject();
                    item.put("ssid", book.ssid);
                    item.put("title", book.title);
                    books.put(item);
                }
            }
            JSONObject result = new JSONObject();
            result.put("books", books);
            sendResult(result.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
