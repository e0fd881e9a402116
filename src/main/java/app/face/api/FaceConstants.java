package app.face.api;

/**
 * Shared numeric codes. The names only state the values.
 */
public interface FaceConstants {
    int VALUE_ONE = 1;
    int VALUE_TWO = 2;
    int VALUE_THREE = 3;
    int VALUE_FOUR = 4;
    int VALUE_FIVE = 5;

    /**
     * Error codes include both 1 and -1, alongside the 1000x codes.
     */
    interface ErrorCode {
        int CODE_ONE = 1;
        int CODE_MINUS_ONE = -1;
        int CODE_10001 = 10001;
        int CODE_10002 = 10002;
        int CODE_10003 = 10003;
    }

    interface ResultCode {
        int CODE_ZERO = 0;
        int CODE_ONE = 1;
        int CODE_TWO = 2;
    }
}
