package attendance.statistics;

import android.text.TextUtils;

import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

/**
 * The attendance department id: the unit (fid) of the logged-in account.
 */
public class DeptIdProvider {

    /**
     * Returns the current account's fid as a number, or 0 when there is no account or its fid is
     * not a number (a guest has no unit).
     */
    public static int getDeptId() {
        Account account = AccountManager.getInstance().getCurrentAccount();
        if (account == null || TextUtils.isEmpty(account.getFid())) {
            return 0;
        }
        try {
            return Integer.parseInt(account.getFid().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
