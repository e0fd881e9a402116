/*
 * Loads the string-array resources that list punch time choices for starting and leaving work, in
 * both minute-offset form and time-label form. It also maps a chosen index to a shifted hour and
 * minute. Each getter copies its array into a new ArrayList, so callers get a list they can
 * change. In getLastOption and getAdjustedTime, forWork picks the work or off-work lists and
 * forward picks between the two minute lists of each pair.
 */
package app.punch.quick;

import android.content.Context;

import com.elnoren.mobile.R;

import app.util2.StringUtils3;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PunchTimeOptions {
    /**
     * Forward returns the first entry of the before-work or off-work list; otherwise it returns
     * the last entry of the matching after list. An empty resource array makes get throw.
     */
    public static String getLastOption(Context ctx, boolean forWork, boolean forward) {
        if (forWork) {
            if (forward) {
                return getWorkBeforeMinutes(ctx).get(0);
            }
            List<String> items = getWorkAfterMinutes(ctx);
            return items.get(items.size() - 1);
        }
        if (forward) {
            return getOffWorkAfterMinutes(ctx).get(0);
        }
        List<String> items2 = getOffWorkAfterMinutesAlt(ctx);
        return items2.get(items2.size() - 1);
    }

    /**
     * This list comes from off_work_after_minutes1 and is the one used when both forWork and
     * forward are false.
     */
    public static List<String> getOffWorkAfterMinutesAlt(Context ctx) {
        List<String> result = new ArrayList<>();
        String[] arr = ctx.getResources().getStringArray(R.array.off_work_after_minutes1);
        if (arr.length > 0) {
            result.addAll(Arrays.asList(arr));
        }
        return result;
    }

    public static List<String> getOffWorkAfterTimes(Context ctx) {
        List<String> result = new ArrayList<>();
        String[] arr = ctx.getResources().getStringArray(R.array.off_work_after_time);
        if (arr.length > 0) {
            result.addAll(Arrays.asList(arr));
        }
        return result;
    }

    public static List<String> getOffWorkAfterMinutes(Context ctx) {
        List<String> result = new ArrayList<>();
        String[] arr = ctx.getResources().getStringArray(R.array.off_work_after_minutes);
        if (arr.length > 0) {
            result.addAll(Arrays.asList(arr));
        }
        return result;
    }

    public static List<String> getWorkAfterTimes(Context ctx) {
        List<String> result = new ArrayList<>();
        String[] arr = ctx.getResources().getStringArray(R.array.work_after_time);
        if (arr.length > 0) {
            result.addAll(Arrays.asList(arr));
        }
        return result;
    }

    public static List<String> getWorkAfterMinutes(Context ctx) {
        List<String> result = new ArrayList<>();
        String[] arr = ctx.getResources().getStringArray(R.array.work_after_minutes);
        if (arr.length > 0) {
            result.addAll(Arrays.asList(arr));
        }
        return result;
    }

    public static List<String> getWorkBeforeTimes(Context ctx) {
        List<String> result = new ArrayList<>();
        String[] arr = ctx.getResources().getStringArray(R.array.work_before_time);
        if (arr.length > 0) {
            result.addAll(Arrays.asList(arr));
        }
        return result;
    }

    public static List<String> getWorkBeforeMinutes(Context ctx) {
        List<String> result = new ArrayList<>();
        String[] arr = ctx.getResources().getStringArray(R.array.work_before_minutes);
        if (arr.length > 0) {
            result.addAll(Arrays.asList(arr));
        }
        return result;
    }

    /**
     * Returns the first matching position, and 0 when nothing matches. A miss therefore looks the
     * same as a match on the first item.
     */
    public static int findIndexOf(String target, List<String> list) {
        int index = 0;
        for (int i = 0; i < list.size(); i++) {
            if (StringUtils3.isEqual(list.get(i), target)) {
                index = i;
                break;
            }
        }
        return index;
    }

    public static String getItemAt(int index, List<String> list) {
        // Any index outside 0 to size - 1, and any index into an empty list, gives null.
        if (index >= 0 && index <= list.size() - 1) {
            return list.get(index);
        }
        return null;
    }

    @Deprecated
    public static int[] getAdjustedTime(Context ctx, int[] dateParts, int index, boolean forWork, boolean forward, boolean addMinutes) {
        List<String> items;
        List<String> items2 = new ArrayList<>();
        if (forWork) {
            if (forward) {
                items = getWorkBeforeMinutes(ctx);
            } else {
                items = getWorkAfterMinutes(ctx);
            }
        } else if (forward) {
            items = getOffWorkAfterMinutes(ctx);
        } else {
            items = getOffWorkAfterMinutesAlt(ctx);
        }
        return TimeUtils.shiftTime(dateParts, (index < 0 || index > items.size() - 1) ? 0 : Integer.parseInt(items.get(index)), addMinutes);
    }

    /**
     * This is the label list from off_work_after_time1, the counterpart of
     * getOffWorkAfterMinutesAlt.
     */
    public static List<String> getOffWorkAfterTimesAlt(Context ctx) {
        List<String> result = new ArrayList<>();
        String[] arr = ctx.getResources().getStringArray(R.array.off_work_after_time1);
        if (arr.length > 0) {
            result.addAll(Arrays.asList(arr));
        }
        return result;
    }
}
