/*
 * Shows and closes a flower dialog and loads account info on request. createDialog builds a
 * FlowerDialog that closes on an outside touch. showFlower binds the data, shows the dialog,
 * remembers it in shownDialog and enqueues it with PopupManager. dismissAll closes the remembered
 * dialog and releases FlowerManager.
 */
package app.bridge;

import android.app.Dialog;
import android.content.Context;

import com.elnoren.mobile.resource.flower.RatioData;
import com.elnoren.mobile.resource.flower.UserFlowerData;
import com.elnoren.study.account.model.Account;

import app.swipeback.PopupManager;
import app.window.controller.listener.FlowerDialogs;
import app.launch.account.AccountInfoManager;
import app.mobile.feature.flower.dialog.FlowerDialog;
import app.flower.cache.FlowerManager;

public class FlowerDialogBridge implements FlowerDialogs {

    // The last dialog shown, closed by dismissAll.
    private Dialog shownDialog;

    @Override
    public void showActions(Context context, FlowerActionCallback flowerActionCallback) {
        AccountInfoManager accountInfoManager = AccountInfoManager.getInstance();
        // When account info is already loaded nothing happens and the callback is never called.
        if (!accountInfoManager.isLoaded(context)) {
                        accountInfoManager.load(context, new AccountInfoManager.Callback() {

                @Override
                public void onLoaded(int result) {
                    if (flowerActionCallback != null) {
                        flowerActionCallback.onSelected(result);
                    }
                }

                @Override
                public void onFailed() {
                    if (flowerActionCallback != null) {
                        flowerActionCallback.onAction();
                    }
                }
            });
        }
    }


    @Override
    public Dialog createDialog(Context context) {
        Dialog wd = new FlowerDialog(context);
        wd.setCanceledOnTouchOutside(true);
        return wd;
    }

    @Override
    public void showFlower(Dialog dialog, String uid, UserFlowerData firstData, Account account, int resourceType) {
        // A null dialog or any dialog that is not a FlowerDialog is ignored.
        if (dialog == null || !(dialog instanceof FlowerDialog)) return;
        // A null account is replaced by an empty Account before binding.
        account = account == null ? new Account() : account;
        // -1 means no resource type; any other value is passed to bindWithMode.
        if(resourceType == -1){
            ((FlowerDialog) dialog).bind(uid, firstData, account);
        } else {
            ((FlowerDialog) dialog).bindWithMode(uid, firstData, account,resourceType);
        }
        // The isShowing check avoids calling show on a dialog that is already visible.
        if (!dialog.isShowing()) {
            dialog.show();
        }
        // Overwritten on each call, so dismissAll closes only the most recent dialog.
        shownDialog = dialog;
        PopupManager.getInstance().enqueue(dialog);
    }


    @Override
    public void dismissAll() {
        if (shownDialog != null && shownDialog.isShowing()) {
            shownDialog.dismiss();
        }
        // Cleared even when the dialog was not showing.
        shownDialog = null;
        FlowerManager.getInstance().release();
    }

    @Override
    public RatioData[] getRatios(Context context, UserFlowerData firstData) {
        return FlowerManager.getInstance().getRatios(context, firstData);
    }
}
