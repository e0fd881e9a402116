/*
 * Builds a ScheduleInfo entry marked as finished, with flag and done-state both set to 1 and its
 * title taken from the localized string resources.
 */
package app.schedule.util;

import android.content.Context;

import com.elnoren.mobile.R;
import com.elnoren.mobile.mobileoa.schedule.ScheduleInfo;

public class ScheduleFactory {

    public static ScheduleInfo createDoneSchedule(Context context) {
        ScheduleInfo doneItem = new ScheduleInfo();
        doneItem.setFlag(1);
        doneItem.setTitle(context.getResources().getString(R.string.schedule_has_done));
        doneItem.setDonestate(1);
        return doneItem;
    }
}
