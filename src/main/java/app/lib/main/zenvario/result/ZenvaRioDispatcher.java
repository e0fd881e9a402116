package app.lib.main.zenvario.result;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import org.json.JSONArray;
import org.json.JSONObject;

import app.result.ResultDispatcher;

/**
 * Delivers JSON results inside the app as a broadcast limited to the app's own package. The
 * intent carries the json text in EXTRA_DATA and, for an activity or fragment, the request code
 * in EXTRA_REQUEST_CODE.
 */
public class ZenvaRioDispatcher implements ResultDispatcher {
    public static final String ACTION_RESULT = "com.elnoren.mobile.action.ZENVARIO_RESULT";
    public static final String EXTRA_DATA = "data";
    public static final String EXTRA_REQUEST_CODE = "requestCode";
    public static final String EXTRA_TARGET = "target";

    public Intent buildIntent(Context context, String data, int requestCode, String target) {
        Intent intent = new Intent(ACTION_RESULT);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_DATA, data);
        intent.putExtra(EXTRA_REQUEST_CODE, requestCode);
        intent.putExtra(EXTRA_TARGET, target);
        return intent;
    }

    public void send(Context context, String data, int requestCode, String target) {
        if (context == null) {
            return;
        }
        context.sendBroadcast(buildIntent(context, data, requestCode, target));
    }

    @Override
    public void sendArrayToActivity(Activity activity, JSONArray array, int requestCode) {
        send(activity, String.valueOf(array), requestCode, activity.getClass().getName());
    }

    @Override
    public void sendArrayToContext(Context context, JSONArray array) {
        send(context, String.valueOf(array), -1, null);
    }

    @Override
    public void sendArrayToFragment(Fragment fragment, JSONArray array, int requestCode) {
        send(fragment.getContext(), String.valueOf(array), requestCode, fragment.getClass().getName());
    }

    @Override
    public void sendObjectToActivity(Activity activity, JSONObject object, int requestCode) {
        send(activity, String.valueOf(object), requestCode, activity.getClass().getName());
    }

    @Override
    public void sendObjectToContext(Context context, JSONObject object) {
        send(context, String.valueOf(object), -1, null);
    }

    @Override
    public void sendObjectToFragment(Fragment fragment, JSONObject object, int requestCode) {
        send(fragment.getContext(), String.valueOf(object), requestCode, fragment.getClass().getName());
    }
}
