package app.image3;

import app.util2.Logger2;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Static logging helpers. Each level has a global on/off flag, but here the flag only decides
 * whether a stack trace is attached. The message is always handed to Logger2.
 */
public class LogUtil {
    //是否开启错误输出
    public static boolean errorTrace = true;
    //是否开启警告输出
    public static boolean warnTrace = false;
    //是否开启调试输出
    public static boolean debugTrace = false;
    //是否开启信息输出
    public static boolean infoTrace = false;
    //是否开启冗长输出
    public static boolean verboseTrace = true;
    //是否开启日志写入
    public static boolean fileLogging = true;

    /**
     * 返回调用此类的定义对象信息
     */
    public static String callerTag() {
        // The returned array starts with getStackTrace and this method, then the LogUtil frames,
        // then the caller. So the first frame after the last LogUtil frame is the caller.
        StackTraceElement[] stackArray = Thread.currentThread().getStackTrace();
        boolean lastIsLogCls = false;
        StackTraceElement target = null;
        for (StackTraceElement ste : stackArray) {
            String clsName = ste.getClassName();
            // Only frames after a LogUtil frame are considered. This skips the Thread frame at the
            // top of the stack.
            if (lastIsLogCls) {
                if (!LogUtil.class.getName().equals(clsName)) {
                    target = ste;
                    break;
                }
            } else {
                if (LogUtil.class.getName().equals(clsName)) {
                    lastIsLogCls = true;
                }
            }
        }

        // If there is no frame outside LogUtil, the tag is empty rather than null.
        if (target == null) {
            return "";
        }

        // The tag takes the form "pkg.Cls_method", e.g. "app.Foo_onCreate".
        return target.getClassName() + "_" + target.getMethodName();
    }

    /**
     * The one-argument overloads read the matching static flag on each call, so changing a flag
     * takes effect right away.
     */
    public static void logVerbose(String causeDesc) {
        logVerbose(causeDesc, verboseTrace);
    }

    public static void logDebug(String causeDesc) {
        logDebug(causeDesc, debugTrace);
    }

    public static void logInfo(String causeDesc) {
        logInfo(causeDesc, infoTrace);
    }

    public static void logWarn(String causeDesc) {
        logWarn(causeDesc, warnTrace);
    }

    public static void logError(String causeDesc) {
        logError(causeDesc, errorTrace);
    }

    /**
     * 输出冗长信息
     */
    public static void logVerbose(String causeDesc, boolean showCauseStack) {
        // callerTag must run from a LogUtil method, otherwise the frame walk would pick the wrong
        // frame.
        String tag = callerTag();
        if (showCauseStack) {
            // 打印异常栈
            Logger2.verbose(tag, causeDesc, new Exception());
        } else {
            Logger2.verbose(tag, causeDesc);
        }
    }

    /**
     * 输出调试信息
     */
    public static void logDebug(String causeDesc, boolean showCauseStack) {
        String tag = callerTag();
        if (showCauseStack) {
            // 打印异常栈
            Logger2.debug(tag, causeDesc, new Exception());
        } else {
            Logger2.debug(tag, causeDesc);
        }
    }

    /**
     * 输出信息
     */
    public static void logInfo(String causeDesc, boolean showCauseStack) {
        String tag = callerTag();
        if (showCauseStack) {
            // 打印异常栈
            Logger2.info(tag, causeDesc, new Exception());
        } else {
            Logger2.info(tag, causeDesc);
        }
    }

    /**
     * 输出警告信息
     */
    public static void logWarn(String causeDesc, boolean showCauseStack) {
        String tag = callerTag();
        if (showCauseStack) {
            // 打印异常栈
            Logger2.warn(tag, causeDesc, new Exception());
        } else {
            Logger2.warn(tag, causeDesc);
        }
    }

    public static void logError(String causeDesc, boolean showCauseStack) {
        String tag = callerTag();
        if (showCauseStack) {
            // 打印异常栈
            Logger2.error(tag, causeDesc, new Exception());
        } else {
            Logger2.error(tag, causeDesc);
        }
    }

    /**
     * Returns the trace of the current call path as text, with msg as the exception message.
     */
    public static String stackTraceOf(String msg) {
        StringWriter stringWriter = new StringWriter();
        try {
            throw new Exception(msg);
        } catch (Exception e) {
            e.printStackTrace(new PrintWriter(stringWriter));
            return stringWriter.toString();
        }
    }

    /**
     * 追加文件：使用FileWriter
     */
    public static void appendToFile(File file, String content) {
        FileWriter writer = null;
        try {
            // 打开一个写文件器，构造函数中的第二个参数true表示以追加形式写文件
            if (file.getParentFile() != null && !file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            if (!file.exists()) {
                file.createNewFile();
            }
            writer = new FileWriter(file, true);
            writer.append(content);
            writer.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing happens in finally so the handle is released even when append or flush
            // throws.
            try {
                if (writer != null)
                    writer.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
