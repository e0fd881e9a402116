/*
 * Sends the user to the phone/email edit screen to bind a phone, either directly or from a
 * confirmation dialog. The dialog's OK button opens that screen and its cancel button only closes
 * it. The current account is passed as a parcelable "userInfo" inside an "args" bundle.
 */
package app.account;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.login.personalInfo.PersonEmailPhoneEditActivity;
import com.elnoren.study.account.AccountManager;

public class PhoneBindHelper {

    public final static int STATE_UNSET = -1;
    public final static int STATE_NONE = 0;
    public final static int STATE_BOUND = 1;

    public static int bindState = STATE_UNSET;
    public static String pendingPhone;

    public static void openBindPage(Context context) {
        openPhoneEdit(context);
    }

    public static void openPhoneEdit(Context context) {
        Intent intent = new Intent(context, PersonEmailPhoneEditActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("userInfo", AccountManager.getInstance().getCurrentAccount());
        intent.putExtra("args", bundle);
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK; an
        // Activity context launches into its own task unchanged.
        if (Activity.class.isInstance(context)) {
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void showBindDialog(final Context context) {
        CustomerDialog dialog = new CustomerDialog(context);
        dialog.setMessage("应国家法规对于账号实名的要求，进行下一步操作前，请先绑定手机。");
        // No cancel listener is given, so cancelling only closes the dialog.
        dialog.setCancelButton("取消", null);
        dialog.setOkButton("去绑定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                openBindPage(context);
            }
        });
        dialog.show();
    }

}
