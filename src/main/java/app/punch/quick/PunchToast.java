/*
 * Shows a top-centered custom toast saying an automatic punch succeeded. It picks the on-duty or
 * off-work message from the sequence number or, when that is not positive, from the duty value.
 * Tapping the inflated view opens the punch page through WifiUtils. Toast's private mTN and its
 * mParams are reached by reflection to change the window flags and make the toast full width; if
 * that fails, the error goes to the analytics agent and the toast still shows.
 */
package app.punch.quick;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.elnoren.mobile.R;
import com.elnoren.mobile.office.bean.QuickPunchParams;
import com.elnoren.mobile.resource.WfwUnitConfig;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;

public class PunchToast {

    public static void showPunchToast(final Context context,QuickPunchParams quickPunchParams) {
        if (ObjectUtils.isInvalidParams(quickPunchParams)) return;
        String message;
        // Positive even seq values pick the off-work message and odd ones the punch message, e.g.
        // seq 2 versus 3. With seq 0 or below the parity flips, so duty 0 gives the punch message.
        if (quickPunchParams.getSeq() > 0) {
            if (quickPunchParams.getSeq() % 2 == 0) {
                message = context.getApplicationContext().getResources().getString(R.string.auto_punch_after_work_success);
            } else {
                message = context.getApplicationContext().getResources().getString(R.string.auto_punch_card_success);
            }
        } else {
            if (quickPunchParams.getDuty() % 2 == 0) {
                message = context.getApplicationContext().getResources().getString(R.string.auto_punch_card_success);
            } else {
                message = context.getApplicationContext().getResources().getString(R.string.auto_punch_after_work_success);
            }
        }

        LayoutInflater systemService = (LayoutInflater) context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (systemService != null) {

            View view = systemService.inflate(R.layout.quick_punch_toast_view, null);
            TextView messageTv = view.findViewById(R.id.messageTv);
            view.setOnClickListener(v -> WifiUtils.openPunchWithConfig(context, (WfwUnitConfig) null));
            messageTv.setText(message);
            // setView swaps the default text view for the inflated one, and the y offset of 100 is
            // in pixels from the top.
            toast = Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL,0,100);
            toast.setView(view);
        }
        try {
            Object mTN = null;
            mTN = getPrivateField(toast, "mTN");
            if (mTN != null) {
                Object mParams = getPrivateField(mTN, "mParams");
                if (mParams instanceof WindowManager.LayoutParams) {
                    WindowManager.LayoutParams params = (WindowManager.LayoutParams) mParams;
                    // Assigning replaces the default flags rather than adding to them, so the
                    // window keeps the screen on and never takes focus.
                    params.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                    params.width = WindowManager.LayoutParams.MATCH_PARENT;
                    params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                }
            }
        } catch (Exception e) {
            MobclickAgent.reportError(context.getApplicationContext(), "ClickableToast "+e.getLocalizedMessage());
        }
        toast.show();
    }

    /**
     * Holds the last built toast and is shared by all calls.
     */
    public static Toast toast;

    /**
     * getDeclaredField looks only at the object's runtime class, so a field declared on a
     * superclass throws NoSuchFieldException.
     */
    public static Object getPrivateField(Object obj, String field) throws NoSuchFieldException, IllegalAccessException {
        Field field1 = obj.getClass().getDeclaredField(field);
        if (field1 != null) {
            field1.setAccessible(true);
            Object o = field1.get(obj);
            return o;
        }
        return null;
    }

}
