package app.datalist;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.study.contacts.ui.ContactsPersonActivity;

import org.json.JSONObject;

/**
 * 人员对比: opens the contact picker in compare mode. The picked people come back to the caller
 * under REQUEST_COMPARE.
 */
public class AccountManager2 {

    public static final int REQUEST_COMPARE = 65299;

    /**
     * params holds "from" (the picker mode, "contrast"), "maxPerson" (the most people to pick),
     * "title" and "channel" (the meeting code).
     */
    public static void open(Activity activity, JSONObject params) {
        if (activity == null || params == null) {
            return;
        }
        Intent intent = new Intent(activity, ContactsPersonActivity.class);
        intent.putExtra("choiceModel", true);
        intent.putExtra("contrastFrom", params.optString("from"));
        intent.putExtra("maxPerson", params.optInt("maxPerson", 0));
        intent.putExtra("topTitle", params.optString("title"));
        intent.putExtra("channel", params.optString("channel"));
        activity.startActivityForResult(intent, REQUEST_COMPARE);
    }
}
