/*
 * Fills a map of part names to RequestBody with text fields for multipart requests. putPart skips
 * an empty name or a null body, and createTextBody turns a null value into an empty string sent
 * with the multipart/form-data media type.
 */
package cloud.belrafen.upload;

import android.support.annotation.NonNull;

import app.util2.StringUtils3;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class MultipartUtils {
    public static final String MULTIPART_FORM_DATA = "multipart/form-data";

    public static void putTextPart(Map parts, String name, String value) {
        RequestBody body = createTextBody(value);
        putPart(parts, name, body);
    }

    public static void putPart(Map parts, String name, RequestBody body) {
        if (StringUtils3.isEmpty(name) || body == null) {
            return;
        }
        parts.put(name, body);
    }

    @NonNull
    public static RequestBody createTextBody(String value) {
        if (value == null) {
            value = "";
        }
        return RequestBody.create(MediaType.parse(MULTIPART_FORM_DATA), value);
    }
}
