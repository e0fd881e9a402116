/*
 * Reaches TabLayout's private tab-strip LinearLayout by reflection and gives every tab view equal
 * width, no padding and the given left and right margins in dip. Any failure, such as a missing
 * field, is logged and leaves the tabs as they were.
 */
package app.punch.quick;

import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.os.Build;
import android.support.design.widget.TabLayout;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import app.cache.store.Logger2;

import java.lang.reflect.Field;

/**
 * 反射设置TabLayout 指示器的内边距
 */
@Deprecated
public class ReflectTabIndicatorUtils {

    public static void setTabIndicatorSpacing(TabLayout tabLayout, int leftDip, int rightDip) {
        Class tabLayout1 = tabLayout.getClass();
        Field tabStrip;
        try {
            ApplicationInfo applicationInfo = tabLayout.getContext().getApplicationContext().getApplicationInfo();
            // The field name is chosen by the app's target SDK. Because getDeclaredField runs on
            // the runtime class, the field is not found when a TabLayout subclass is passed.
            if (applicationInfo.targetSdkVersion>= Build.VERSION_CODES.P){
                tabStrip = tabLayout1.getDeclaredField("slidingTabIndicator");
            }else {
                tabStrip = tabLayout1.getDeclaredField("mTabStrip");
            }

            tabStrip.setAccessible(true);

            Object linearLayout = tabStrip.get(tabLayout);
            if (ObjectUtils.isNotNull(linearLayout)) {
                LinearLayout layout = (LinearLayout) linearLayout;
                // Converted with the system display metrics and truncated to int: 8 dip at density
                // 2.0 gives 16 px.
                int left = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, leftDip, Resources.getSystem().getDisplayMetrics());
                int right = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rightDip, Resources.getSystem().getDisplayMetrics());
                for (int i = 0; i < layout.getChildCount(); i++) {
                    View child = layout.getChildAt(i);
                    child.setPadding(0, 0, 0, 0);
                    // Width 0 with weight 1 splits the strip evenly among all tabs, and these new
                    // params replace each tab's own.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
                    params.leftMargin = left;
                    params.rightMargin = right;
                    child.setLayoutParams(params);
                    child.invalidate();
                }
            }
        } catch (Exception e) {
            Logger2.getLogger().e("ReflectTabIndicatorUtils", Log.getStackTraceString(e));
        }
    }
}
