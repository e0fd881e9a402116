/*
 * Declares dialogs for user flowers: ratios for a flower record, a dialog to show one flower in,
 * and an action sheet whose choice comes back through FlowerActionCallback. getFlowerDialogs in
 * ServiceHub stores NO_OP in its field the first time it finds none. NO_OP returns an empty ratio
 * array but a null dialog, so callers need a null check on createDialog.
 */
package app.window.controller.listener;

import android.app.Dialog;
import android.content.Context;

import com.elnoren.mobile.resource.flower.RatioData;
import com.elnoren.mobile.resource.flower.SubFlowerData;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.mobile.resource.flower.UserFlowerData;
import com.elnoren.study.account.model.Account;

import java.util.List;

public interface FlowerDialogs {
    FlowerDialogs NO_OP = new NoOpFlowerDialogs();

    RatioData[] getRatios(Context context, UserFlowerData data);
    Dialog createDialog(Context context);
    void showFlower(Dialog dialog, String imagePath, UserFlowerData data, Account account, int position);
    void showActions(Context context, FlowerActionCallback callback);
    /**
     * Only another name for showActions.
     */
    default void setActionCallback(Context context, FlowerActionCallback callback) {
        showActions(context, callback);
    }
    void dismissAll();

    interface UserFlowerCallback {
        void onUserFlowerTitle(String title);
        void onUserFlowers(List<UserFlower> userFlowers);
    }

    interface SubFlowerCallback {
        void onSubFlowerTitle(String title);
        void onSubFlowers(List<SubFlowerData> subFlowerDatas);
    }

    interface FlowerActionCallback {
        void onAction();
        void onSelected(int position);
    }

    class NoOpFlowerDialogs implements FlowerDialogs {
        @Override
        public RatioData[] getRatios(Context context, UserFlowerData data) {
            // An empty array, not null, so a loop over the result simply runs zero times.
            return new RatioData[0];
        }

        @Override
        public Dialog createDialog(Context context) {
            return null;
        }

        @Override
        public void showFlower(Dialog dialog, String imagePath, UserFlowerData data, Account account, int position) {

        }

        @Override
        public void showActions(Context context, FlowerActionCallback callback) {

        }

        @Override
        public void dismissAll() {

        }
    }
}
