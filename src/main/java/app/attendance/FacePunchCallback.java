package app.attendance;

/**
 * Outcome of the face check before a punch: a matched or captured face (with its picture as
 * base64 when one is uploaded), or a failed/cancelled check.
 */
public interface FacePunchCallback {

    void onResult(boolean useFaceApi, boolean isRecord, String facePictureBase64);

    void onFailed(boolean isRecord, boolean isPermitted);
}
