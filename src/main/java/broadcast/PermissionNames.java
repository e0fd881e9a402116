/*
 * Derives a permission name from the package, e.g. package a.b gives a.b.permission.BROADCAST; a
 * null context yields null.
 */
package broadcast;

import android.content.Context;

/**
 * 常用的权限名辅助类
 */
public class PermissionNames {

    /**
     * 构建广播权限名
     * 
     * @param context 使用上下文获取包名
     */
    public static String buildBroadcastPermission(Context context) {
        if (context == null) {
            return null;
        }
        return context.getPackageName() + ".permission.BROADCAST";
    }
}
