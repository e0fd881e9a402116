package netcall;

/**
 * The server's answer of one call: its HTTP code and its body as text.
 */
public class CallResponse {

    private int code;
    private String bodyString;

    public CallResponse(int code, String bodyString) {
        this.code = code;
        this.bodyString = bodyString;
    }

    public int getCode() {
        return code;
    }

    public String getBodyString() {
        return bodyString;
    }
}
