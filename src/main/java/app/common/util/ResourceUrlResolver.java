package app.common.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.support.v4.content.ContextCompat;

import com.elnoren.mobile.attachment.bean.SourceConfig;
import com.elnoren.mobile.resource.ResWeb;

/**
 * Resolves what a resource points at: the colour or drawable to use in a theme mode, and the
 * url a web resource opens.
 * <p>
 * Mode 0 is the day theme and uses the resource as given. Any other mode is the night theme: a
 * resource of the same type named with the "_night" suffix is used when the app has one (for
 * example search_bg_white becomes search_bg_white_night), else the given resource.
 */
public class ResourceUrlResolver {

    public static final int MODE_DAY = 0;
    public static final int MODE_NIGHT = 1;

    private static final String NIGHT_SUFFIX = "_night";

    public static int getColor(Context context, int colorRes, int mode) {
        return ContextCompat.getColor(context, getResourceId(context, colorRes, mode));
    }

    public static int getDrawableId(Context context, int drawableRes, int mode) {
        return getResourceId(context, drawableRes, mode);
    }

    /**
     * The drawable for the theme the system is in (night when the ui mode is night).
     */
    public static int resolve(Context context, int drawableRes) {
        int uiMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return getDrawableId(context, drawableRes, uiMode == Configuration.UI_MODE_NIGHT_YES ? MODE_NIGHT : MODE_DAY);
    }

    /**
     * The url that replaces a web resource's own url: the subject link of a chapter resource,
     * null when the resource has none.
     */
    public static String resolve(ResWeb web) {
        if (web == null) {
            return null;
        }
        SourceConfig config = web.getSourceConfig();
        if (config == null || StringUtils.isEmpty(config.getSubjectLink())) {
            return null;
        }
        return config.getSubjectLink();
    }

    private static int getResourceId(Context context, int resId, int mode) {
        if (mode == MODE_DAY || resId == 0) {
            return resId;
        }
        try {
            Resources resources = context.getResources();
            String name = resources.getResourceEntryName(resId);
            String type = resources.getResourceTypeName(resId);
            String pkg = resources.getResourcePackageName(resId);
            int themedId = resources.getIdentifier(name + NIGHT_SUFFIX, type, pkg);
            return themedId != 0 ? themedId : resId;
        } catch (Resources.NotFoundException e) {
            return resId;
        }
    }
}
