/*
 * Reports an error to a remote endpoint by filling a URL template with the message and the current
 * account's puid, then fetching that URL. Failures are printed and swallowed.
 */
package app.contacts;

import android.text.TextUtils;

import com.elnoren.study.account.AccountManager;

import app.net.http.HttpHelper;

import java.net.URLEncoder;

public class ErrorReporter {

    public static ErrorReporter instance;
    public static ErrorReporter getInstance() {
        if (instance == null) {
            instance = new ErrorReporter();
        }
        return instance;
    }

    public String errorUrlFormat =
            "https://report.example?url=%s&error=%s&puid=%s";

    public String tableErrorUrlFormat =
            "https://report.example?table=%s&id=%s&error=%s&puid=%s";

    /**
     * A null or empty message becomes an empty parameter. Only the message is URL-encoded as
     * UTF-8; url goes into the template as given.
     */
    public void reportError(String url, String message) {
        try {
            if (!TextUtils.isEmpty(message)) {
                message = URLEncoder.encode(message, "utf-8");
            } else {
                message = "";
            }
            String errorUrl = String.format(errorUrlFormat,
                    url, message,
                    AccountManager.getInstance().getCurrentAccount().getPuid());
            HttpHelper.getText(errorUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Follows the same flow as reportError, with table and id placed before the message. Any
     * exception, including one from the account lookup, is only printed.
     */
    public void reportTableError(String table, String id, String message) {
        try {
            if (!TextUtils.isEmpty(message)) {
                message = URLEncoder.encode(message, "utf-8");
            } else {
                message = "";
            }
            String errorUrl = String.format(tableErrorUrlFormat,
                    table, id, message,
                    AccountManager.getInstance().getCurrentAccount().getPuid());
            HttpHelper.getText(errorUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
