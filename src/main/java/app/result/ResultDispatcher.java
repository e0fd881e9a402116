/*
 * Declares how a JSON result, either an array or an object, is delivered to an Activity, a support
 * Fragment or a plain Context. The Activity and Fragment variants also carry a request code.
 */
package app.result;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

import org.json.JSONArray;
import org.json.JSONObject;

public interface ResultDispatcher {
    void sendArrayToActivity(Activity activity, JSONArray array, int requestCode);

    void sendArrayToContext(Context context, JSONArray array);

    void sendArrayToFragment(Fragment fragment, JSONArray array, int requestCode);

    void sendObjectToActivity(Activity activity, JSONObject object, int requestCode);

    void sendObjectToContext(Context context, JSONObject object);

    void sendObjectToFragment(Fragment fragment, JSONObject object, int requestCode);
}
