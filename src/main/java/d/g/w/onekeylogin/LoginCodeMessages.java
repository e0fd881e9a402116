/*
 * Maps one-key login status codes to user-facing text. Several listed codes, and any unlisted
 * code, return an empty string, so callers always get a non-null String.
 */
package d.g.w.onekeylogin;

public class LoginCodeMessages {

    public static String getMessage(int statusCode) {
        // 1000 and 1011 are the same codes that FenroniaLoginHelper.onAuthResult branches on.
        switch (statusCode) {
            case 1000: {
                return "一键登录成功";
            }
            case 1001: {
                return "运营商通道关闭";
            }
            case 1002: {
                return "";
            }
            case 1003: {
                return "一键登录获取token失败";
            }
            case 1007: {
                return "";
            }
            case 1011:
                return "";
            case 1014:
                return "";
            case 1016:
                return "";
            case 1019:
                return "";
            case 2000:
                return "本机号校验返回成功";
            case 2003:
                return "";
            case 1022:
                return "";
            case 1023:
                return "";
            //请求过于频繁返回
            case 1031:
                return "请求过于频繁";
            case 1032:
                return "";
            default:
                return "";
        }
    }
}
