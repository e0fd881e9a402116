package app.client.mobile.webapp.protocol.book;

import android.app.Activity;

import com.elnoren.mobile.bookmark.Bookmark;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.study.account.AccountManager;
import com.gartetor.ui.WebClient;

import d.g.w.filepicker.bridge.BaseProtocol;
import app.bookmark.db.BookmarkDatabaseHelper;
import app.imaging.GsonProvider;
import app.util2.StringUtils3;

import org.json.JSONObject;

/**
 * Bridge handler for CLIENT_RES_BOOKMARK: keeps the page's bookmark of a special's chapter (the
 * fields of Bookmark) in the bookmark store of the current user, or removes it when "operate" is
 * 0; the page is answered with "result" 1 when the store changed.
 */
@Protocol(name = "CLIENT_RES_BOOKMARK")
public class ResBookmarkProtocol extends BaseProtocol {

    public ResBookmarkProtocol(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void handle(String params) {
        if (StringUtils3.isEmpty(params)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(params);
            Bookmark bookmark = GsonProvider.getGson().fromJson(params, Bookmark.class);
            if (bookmark == null || StringUtils3.isEmpty(bookmark.getId())) {
                answer(json, 0);
                return;
            }
            BookmarkDatabaseHelper helper = new BookmarkDatabaseHelper(activity.getApplicationContext());
            int changed;
            if (json.optInt("operate", 1) == 0) {
                changed = helper.deleteById(bookmark.getId());
            } else {
                bookmark.setPuid(AccountManager.getInstance().getCurrentAccount().getPuid());
                bookmark.setInsertTime(System.currentTimeMillis());
                bookmark.setJsonInfo(params);
                if (helper.query(bookmark.getId()) != null) {
                    changed = helper.updateBookmark(bookmark);
                } else {
                    changed = helper.insertBookmark(bookmark) > 0 ? 1 : 0;
                }
            }
            answer(json, changed > 0 ? 1 : 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void answer(JSONObject json, int result) {
        try {
            JSONObject answer = new JSONObject();
            answer.put("id", json.optString("id"));
            answer.put("result", result);
            sendResult(answer.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
