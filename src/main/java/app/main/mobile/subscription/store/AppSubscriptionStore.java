package app.main.mobile.subscription.store;

import android.content.Context;

import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import app.list.db.AppDao;

import java.util.List;

/**
 * The app subscriptions of the current account: which app lists (by category) it keeps on the
 * device. The apps themselves are in each category's AppDao.
 */
public class AppSubscriptionStore {

    private static AppSubscriptionStore instance;

    private final Context context;

    private AppSubscriptionStore(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized AppSubscriptionStore getInstance(Context context) {
        if (instance == null) {
            instance = new AppSubscriptionStore(context);
        }
        return instance;
    }

    /**
     * The ids of the app lists the current account has stored apps in.
     */
    public List<String> getUnitIds() {
        Account account = AccountManager.getInstance().getCurrentAccount();
        return AppDao.getInstance(context, "").getCataIds(account.getUid(), account.getFid());
    }
}
