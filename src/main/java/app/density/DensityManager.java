/*
 * Keeps one process-wide instance that rescales an app's font size and display density by factors
 * from a pluggable ScaleProvider. Font scale is applied through wrapContext on SDK levels above N,
 * or by updating resources in place through applyFontScale on N and below. applyDisplayScale
 * overwrites a Resources object's DisplayMetrics density in place. The first call to
 * applyDisplayScale captures the system density once, and it then serves as the baseline for
 * scaling and for dp/px conversion. Nothing changes unless enabled is set and the provider returns
 * a positive factor.
 */
package app.density;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;

import java.util.ArrayList;
import java.util.List;

public class DensityManager {
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    public static volatile DensityManager instance;
    public ScaleProvider scaleProvider;
    /**
     * Zero means the baseline has not been captured yet; applyDisplayScale fills it from the
     * application context's metrics on its first call.
     */
    public float density;
    public int densityDpi;
    public boolean enabled;
    /**
     * Matched by exact class through contains, so a subclass of an excluded activity is still
     * scaled.
     */
    public List<Class<? extends Activity>> excludedActivities = new ArrayList<>();

    public static DensityManager getInstance() {
        if (instance == null) {
            synchronized (DensityManager.class) {
                if (instance == null) {
                    instance = new DensityManager();
                }
            }
        }
        return instance;
    }

    public float getDisplayScale(Context context) {
        if (this.scaleProvider != null) {
            return this.scaleProvider.getDisplayScale(context);
        }
        // -1 stands for no provider; every caller treats a value of zero or below as leave
        // unchanged.
        return -1.0f;
    }

    public float getFontScale(Context context) {
        if (this.scaleProvider != null) {
            return this.scaleProvider.getFontScale(context);
        }
        return -1.0f;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void addExcludedActivity(Class<? extends Activity> activityClass) {
        this.excludedActivities.add(activityClass);
    }

    public Context wrapContext(Context context) {
        Context result = context;
        // Covers SDK levels 25 and up, while applyFontScale covers N and below, so the two never
        // both act on one device.
        if (this.enabled && Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
            try {
                float fontScale = getFontScale(context);
                if (fontScale > 0.0f) {
                    Configuration configuration = context.getResources().getConfiguration();
                    configuration.fontScale = fontScale;
                    return context.createConfigurationContext(configuration);
                }
            } catch (Throwable t) {
                // Any failure falls back to the unmodified context.
                t.printStackTrace();
                return result;
            }
        }
        return result;
    }

    public void applyFontScale(Context context, Resources resources) {
        if (this.enabled && Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
            try {
                float fontScale = getFontScale(context);
                if (fontScale > 0.0f) {
                    Configuration configuration = resources.getConfiguration();
                    configuration.fontScale = fontScale;
                    resources.updateConfiguration(configuration, resources.getDisplayMetrics());
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    public void applyDisplayScale(Activity activity, Resources resources) {
        // The baseline is captured only once, and each later call multiplies that stored value, so
        // repeated calls never compound the scale.
        if (this.density == 0.0f) {
            DisplayMetrics displayMetrics = activity.getApplicationContext().getResources().getDisplayMetrics();
            this.density = displayMetrics.density;
            this.densityDpi = displayMetrics.densityDpi;
        }
        if (this.enabled) {
            float displayScale = getDisplayScale(activity);
            if (displayScale <= 0.0f) {
                return;
            }
            // Excluded activities keep the original system density
            if (this.excludedActivities.contains(activity.getClass())) {
                // An excluded activity gets the stored baseline written back, which undoes any
                // scale earlier left on these metrics.
                DisplayMetrics originalMetrics = resources.getDisplayMetrics();
                originalMetrics.density = this.density;
                originalMetrics.densityDpi = this.densityDpi;
                return;
            }
            DisplayMetrics scaledMetrics = resources.getDisplayMetrics();
            // For example, a baseline of 2.75 with scale 1.2 gives 3.3, and densityDpi becomes
            // (int)(3.3 * 160) = 528, where 160 is Android's reference dpi.
            scaledMetrics.density = this.density * displayScale;
            scaledMetrics.densityDpi = (int) (scaledMetrics.density * 160.0f);
        }
    }

    public void setScaleProvider(ScaleProvider scaleProvider) {
        this.scaleProvider = scaleProvider;
    }

    public int dpToPx(Context context, float dp) {
        float density = this.density;
        // Uses the stored unscaled baseline once captured, otherwise the app's current density,
        // and rounds up: 10 dp at 2.75 gives 27.5, which becomes 28 px.
        return (int) Math.ceil(dp * (density == 0.0f ? context.getApplicationContext().getResources().getDisplayMetrics().density : density));
    }

    public int pxToDp(Context context, int px) {
        float density = this.density;
        // Also rounds up: 100 px at 2.75 gives 36.36, which becomes 37 dp.
        return (int) Math.ceil(px / (density == 0.0f ? context.getApplicationContext().getResources().getDisplayMetrics().density : density));
    }

    /**
     * Supplies the factors; a non-positive return leaves the matching setting untouched.
     */
    public interface ScaleProvider {
        float getFontScale(Context context);

        float getDisplayScale(Context context);
    }
}
