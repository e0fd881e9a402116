/*
 * Reads a JSON array and returns a Result with status 1 and the first element's url. Empty input,
 * an empty array or any parse error gives back a fresh, unchanged Result.
 */
package scribe.data;

import com.gartetor.loader.Result;

import app.util2.StringUtils3;

import org.json.JSONArray;

public class FirstUrlParser {

    public static Result parseFirstUrl(String result) {
        Result res = new Result();
        if (StringUtils3.isEmpty(result)) {
            return res;
        }
        try {
            JSONArray array = new JSONArray(result);
            if (array.length() > 0) {
                String videoUrl = array.optJSONObject(0).optString("url");
                res.setStatus(1);
                res.setData(videoUrl);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }
}
