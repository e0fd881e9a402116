/*
 * Turns a JSON response body into a CloudObject by reading only the first element of its "data"
 * array with Gson; it returns null for an empty body, a missing or empty array, or any parse
 * error, which is printed rather than thrown.
 */
package app.dalnetia.service;

import com.elnoren.mobile.dalnetia.CloudObject;

import app.imaging.GsonProvider;
import app.util2.StringUtils3;

import org.json.JSONArray;
import org.json.JSONObject;

public class CloudObjectParser {

    public CloudObject parseCloudObject(String body) {
        CloudObject result = null;

        if (!StringUtils3.isEmpty(body)) {
            try {
                JSONObject resData = new JSONObject(body);
                JSONArray dataArray = resData.optJSONArray("data");
                if (dataArray != null && dataArray.length() > 0) {
                    result = GsonProvider.getGson().fromJson(dataArray.get(0).toString(), CloudObject.class);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }
}
