package app.common.api.parse;

import com.elnoren.mobile.group.Response;

import org.json.JSONObject;

/**
 * Parses a server answer {"result":1|true,"msg":"...","data":...} into a {@link Response}.
 */
public class ResponseParser {

    /**
     * @return the parsed answer, or null when the text is empty or not a JSON object
     */
    public static Response<Object> parse(String json) {
        if (json == null || json.trim().length() == 0) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            Response<Object> response = new Response<>();
            Object result = object.opt("result");
            if (result instanceof Boolean) {
                response.setResult((Boolean) result);
            } else {
                response.setResult(object.optInt("result") == 1);
            }
            String msg = object.optString("msg", null);
            if (msg == null || msg.length() == 0) {
                msg = object.optString("errorMsg", null);
            }
            response.setMsg(msg);
            Object data = object.opt("data");
            response.setData(data == JSONObject.NULL ? null : data);
            return response;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
