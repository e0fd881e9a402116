/*
 * Shows a prompt asking the user to bind a student ID, hosted by either an Activity or a support
 * Fragment. The two typed overloads pass their host into the Object version, which derives the
 * dialog Context from it. Declining cancels the dialog and reports code 2 for the given fid to
 * AccountManager; accepting opens url through the web launcher from the same host.
 */
package account.login;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.study.account.AccountManager;

import app.web.WebLauncher;

public class StudentIdBindDialog {

    public static void show(final Fragment fragment, final String url, final String fid) {
        show((Object) fragment, url, fid);
    }

    public static void show(final Activity activity, final String url, final String fid) {
        show((Object) activity, url, fid);
    }

    /**
     * Any other Object leaves the context null; only the typed overloads make sure an Activity or
     * Fragment arrives here.
     */
    public static void show(final Object context, final String url, final String fid) {
        Context mContext = null;
        if (context instanceof Activity) {
            mContext = (Context) context;
        } else if (context instanceof Fragment) {
            mContext = ((Fragment) context).getContext();
        }
        CustomerDialog cd = new CustomerDialog(mContext);
        cd.setTitle(R.string.string_account_bind_student_id_title);
        cd.setMessage(R.string.string_account_bind_student_id_message);
        cd.setCancelable(false);
        cd.setNegativeButton(R.string.string_account_bind_student_id_cancel,
                new DialogInterface.OnClickListener() {
                            @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        AccountManager.getInstance().handleBindStudentId(fid, 2);
                    }
                });
        cd.setPositiveButton(R.string.string_account_bind_student_id_ok, new DialogInterface.OnClickListener() {
                    @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                // The host type is checked again at click time to pick the matching launch
                // overload.
                if (context instanceof Activity) {
                    WebLauncher.launch((Activity) context, null, url);
                } else if (context instanceof Fragment) {
                    WebLauncher.launch((Fragment) context, null, url);
                }
            }
        });
        cd.show();
    }

}
