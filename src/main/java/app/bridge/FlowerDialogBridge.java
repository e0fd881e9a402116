package app.bridge;

import android.app.Dialog;
import android.content.Context;

import com.elnoren.mobile.resource.flower.RatioData;
import com.elnoren.mobile.resource.flower.UserFlowerData;
import com.elnoren.study.account.model.Account;

import app.swipeback.PopupManager;
import app.window.controller.listener.FlowerDialogs;
import app.mobile.feature.flower.dialog.AccountInfoManager;
import app.mobile.feature.flower.dialog.FlowerDialog;
import app.mobile.feature.flower.dialog.FlowerManager;

public class FlowerDialogBridge implements FlowerDialogs {

    @Override
    public void ensureFlowerReady(Context context, FlowerActionCallback flowerActionCallback) {
        AccountInfoManager accountInfoManager = AccountInfoManager.getInstance();
        // When the account info is already ready, the callback is never called, so callers cannot
        // wait on it in that case.
        if (!accountInfoManager.isReady(context)) {
                        accountInfoManager.load(context, new AccountInfoManager.LoadCallback() {

                @Override
                public void onResult(int result) {
                    if (flowerActionCallback != null) {
                        flowerActionCallback.onResult(result);
                    }
                }

                @Override
                public void onFinish() {
                    if (flowerActionCallback != null) {
                        flowerActionCallback.onFinish();
                    }
                }
            });
        }
    }


    @Override
    public Dialog createFlowerDialog(Context context) {
        Dialog wd = new FlowerDialog(context);
        wd.setCanceledOnTouchOutside(true);
        return wd;
    }

    @Override
    public void showFlowerDialog(Dialog dialog, String uid, UserFlowerData firstData, Account account, int resourceType) {
        // Only a FlowerDialog, as made by createFlowerDialog, can be bound. Any other dialog is
        // ignored.
        if (dialog == null || !(dialog instanceof FlowerDialog)) return;
        // A null account is replaced by an empty Account, so bind always gets a non-null one.
        account = account == null ? new Account() : account;
        // -1 means no resource type and binds with the plain mode.
        if(resourceType == -1){
            ((FlowerDialog) dialog).bind(uid, firstData, account);
        } else {
            ((FlowerDialog) dialog).bindWithMode(uid, firstData, account,resourceType);
        }
        if (!dialog.isShowing()) {
            dialog.show();
        }
        // Enqueued even when it was already showing.
        PopupManager.getInstance().enqueue(dialog);
    }


    @Override
    public void releaseFlowerResources() {
        FlowerManager.getInstance().release();
    }

    @Override
    public RatioData[] getFlowerRatios(Context context, UserFlowerData firstData) {
        return FlowerManager.getInstance().getRatios(context, firstData);
    }
}
