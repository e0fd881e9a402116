/*
 * Wraps the support library's runtime permission calls: checking grants, deciding whether to show
 * a rationale, requesting, and checking the arrays passed back to onRequestPermissionsResult.
 */
package face.image;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.Objects;

public class PermissionUtils {

    /**
     * 检查是否均已经被允许
     * @param permission permission
     * @return true：所有的permission均已经被允许；false：至少有一个permission未被允许
     */
    public static boolean isAllGranted(Activity activity, String... permission) {
        // A null or empty list counts as not granted, so an empty request is never treated as
        // success.
        if (permission == null || permission.length <= 0) {
            return false;
        }
       
        boolean allGranted = true;
        for (String permis : permission) {
            // The && short-circuits, so after the first denied permission the remaining ones are
            // no longer queried.
            allGranted = allGranted && ContextCompat.checkSelfPermission(activity, permis) ==
                  PackageManager.PERMISSION_GRANTED;
        }
        return allGranted;
    }

    /**
     * 检查是否有可向用户解释的任何一项
     * @param activity activity
     * @param permission permissions
     * @return true：用户点拒绝时，可以解释为什么需要该权限
     */
    public static boolean shouldShowRationale(Activity activity, String... permission) {
        if (permission == null || permission.length <= 0) {
            return false;
        }

        boolean showRationale = false;
        for (String permis : permission) {
            // Becomes true as soon as any one permission should get an explanation; after the
            // first true, later permissions are not queried.
            showRationale = showRationale ||
                  ActivityCompat.shouldShowRequestPermissionRationale(activity, permis);
        }
        return showRationale;
    }

    /**
     * 向用户请求权限
     */
    public static void requestPermissions(Activity activity, int requestCode,
          String... permissions) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    /**
     * 检查onRequestPermissionsResult的结果是否符合预期
     */
    public static boolean isGrantResultsMatch(String[] requestPermissions,
          String[] grantedPermissions, int[] grantResults) {

        boolean matched = true;
        // The arrays are compared by position, so the request order must match the callback order.
        // Three empty arrays pass the length check and yield true.
        if (requestPermissions == null
              || grantedPermissions == null
              || grantResults == null
              || requestPermissions.length != grantedPermissions.length
              || grantedPermissions.length != grantResults.length) {
            return false;
        }

        for (int i = 0; i < requestPermissions.length; i++) {
            matched = matched && Objects.equals(requestPermissions[i], grantedPermissions[i]) &&
                  grantResults[i] == PackageManager.PERMISSION_GRANTED;
        }
        return matched;
    }

    /**
     * 是否所有的授权均已经完成
     */
    public static boolean isAllGrantedResults(int[] grantResults) {
        boolean granted = true;
        // Unlike isGrantResultsMatch, an empty result array is reported as not granted.
        if (grantResults == null || grantResults.length <= 0) {
            return false;
        }

        for (int i = 0; i < grantResults.length; i++) {
            granted = granted && grantResults[i] == PackageManager.PERMISSION_GRANTED;
        }
        return granted;
    }
}
