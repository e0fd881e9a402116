/*
 * Writes debug messages tagged "EXAM::" through Logger2, but only while UserSessionHolder.isVip()
 * returns true; otherwise each message is dropped.
 */
package face.exam.capture;

import app.util.UserSessionHolder;
import app.cache.store.Logger2;

/*控制台日志打印*/
public class ExamLog {
    public static final String TAG = "EXAM" + "::";

    /*仅在开关开启时输出日志*/
    public static void log(String message) {
        if (UserSessionHolder.isVip()) {
            Logger2.getLogger().d(TAG, message);
        }
    }
}
