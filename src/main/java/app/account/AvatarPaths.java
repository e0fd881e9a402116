/*
 * Resolves per-user avatar locations in two ways. The get...File methods build a .jpg path inside
 * the app's "images" directory, creating that directory first if it does not exist. The
 * get/set...Path pairs read and write a stored path string under a per-user preference key, and a
 * path read before any set returns the empty string.
 */
package app.account;

import android.content.Context;

import app.database2.PrefsUtil;
import app.ext.file.AppFileManager;

import java.io.File;

public class AvatarPaths extends PrefsUtil {

    public static final String USER_AVATAR_PREFIX = "user_avatar_";
    public static final String USER_MINI_AVATAR_PREFIX = "user_mini_avatar_";

    /**
     * The file name comes from the per-user key built with the plain "avatar_" prefix, not
     * USER_AVATAR_PREFIX, so it does not depend on the stored preference key.
     */
    public static String getAvatarFile(Context context) {
        File parent = AppFileManager.getInstance().getDirectory("images");
        if (!parent.exists()) {
            parent.mkdirs();
        }
        return new File(parent,
                AvatarPaths.buildUserKey(context, "avatar_") + ".jpg")
                .toString();
    }

    public static String getUserAvatarPath(Context context) {
        return PrefsUtil.getString2(context, PrefsUtil.buildUserKey(context, USER_AVATAR_PREFIX), "");
    }

    public static String getMiniAvatarFile(Context context) {
        File parent = AppFileManager.getInstance().getDirectory("images");
        if (!parent.exists()) {
            parent.mkdirs();
        }
        return new File(parent,
                AvatarPaths.buildUserKey(context, "avatar_mini_") + ".jpg")
                .toString();
    }

    public static String getUserMiniAvatarPath(Context context) {
        return PrefsUtil.getString2(context, PrefsUtil.buildUserKey(context, USER_MINI_AVATAR_PREFIX), "");
    }

    public static void setUserAvatarPath(Context context, String path) {
        PrefsUtil.putString2(context, PrefsUtil.buildUserKey(context, USER_AVATAR_PREFIX), path);
    }

    public static void setUserMiniAvatarPath(Context context, String path) {
        PrefsUtil.putString2(context, PrefsUtil.buildUserKey(context, USER_MINI_AVATAR_PREFIX), path);
    }

}
