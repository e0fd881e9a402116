package attendance.statistics;

import android.text.TextUtils;

import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

/**
 * The attendance department id: the unit the punch screen was opened for (AppDataFlusher), else
 * the unit (fid) of the logged-in account.
 */
public class DeptIdProvider {

    /**
     * Returns the unit id as a number, or 0 when there is no account or the id is not a number (a
     * guest has no unit).
     */
    public static int getDeptId() {
        if (AppDataFlusher.getInstance().isWfwUnitAvailable()) {
            return toInt(AppDataFlusher.getInstance().getWfwUnit().getWfwfid());
        }
        Account account = AccountManager.getInstance().getCurrentAccount();
        if (account == null || TextUtils.isEmpty(account.getFid())) {
            return 0;
        }
        return toInt(account.getFid());
    }

    private static int toInt(String id) {
        try {
            return Integer.parseInt(id.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
