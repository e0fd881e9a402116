package app.monitor.upload2;

import app.util2.Md5Utils;

import java.util.Map;
import java.util.TreeMap;

/**
 * Signs the form fields of the collector API with the secretId/secretKey pair given to
 * MonitorManager.init.
 */
public class ApiSigner {

    public static String secretId;
    public static String secretKey;

    /**
     * Adds secretId and a millisecond timestamp, then "sign": the MD5 hex of every field as
     * "key=value" joined by "&" in key order, followed by "&secretKey=" and the key.
     */
    public static Map<String, String> sign(Map<String, String> params) {
        TreeMap<String, String> signed = new TreeMap<>(params);
        signed.put("secretId", secretId);
        signed.put("timestamp", String.valueOf(System.currentTimeMillis()));
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : signed.entrySet()) {
            if (text.length() > 0) {
                text.append("&");
            }
            text.append(entry.getKey()).append("=").append(entry.getValue());
        }
        text.append("&secretKey=").append(secretKey);
        signed.put("sign", Md5Utils.md5Hex(text.toString()));
        return signed;
    }
}
