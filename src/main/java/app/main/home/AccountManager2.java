package app.main.home;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.main.subscribemarket.ui.AppSubscribeMarketActivity;
import com.elnoren.study.account.AccountManager;

import app.launch.ResourceOpener;
import app.swipeback.NavigationFragment;
import app.util2.ToastUtils2;

/**
 * Opens what is tapped in the subscription grid: an app opens for the current account, the last
 * cell ("+") leads to the subscription market. Taps are ignored while the grid is being edited.
 */
public class AccountManager2 implements AdapterView.OnItemClickListener {

    private final Context context;
    private final ResourceOpener opener = new ResourceOpener();
    private SubscriptionAdapter adapter;

    public AccountManager2(Context context) {
        this.context = context;
    }

    /**
     * Receives the pages that opening an app adds inside the home screen.
     */
    public void setCallback(NavigationFragment.FragmentCallback callback) {
        opener.listener = callback;
    }

    public void setAdapter(SubscriptionAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (adapter == null || adapter.isEditMode()) {
            return;
        }
        AppInfo info = position < adapter.getCount() ? adapter.getItem(position) : null;
        if (info == null) {
            openMarket();
        } else {
            addItem(info);
        }
    }

    /**
     * Opens the app; also used for apps made on the spot, such as a scanned ISBN.
     */
    public void addItem(AppInfo appInfo) {
        opener.openApp(context, appInfo);
    }

    private void openMarket() {
        // Logged-out users get a login tip and are never sent to the subscription market.
        if (AccountManager.getInstance().isGuest()) {
            ToastUtils2.showLoginTip(context);
            return;
        }
        context.startActivity(new Intent(context, AppSubscribeMarketActivity.class));
    }
}
