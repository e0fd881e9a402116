/*
 * Logger that puts the caller's location in front of each message, for example
 * "OrderRepo.load(OrderRepo.java:42) ". Each overriding method does the same single step whatever
 * its tag or throwable: getCallerInfo() takes one frame of the current thread's stack at index
 * stackDepth, formats it, and prepends it to the message. stackDepth is shared by all these
 * methods and can be changed at runtime through setStackDepth or the public field.
 */
package app.cache.store;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * 日志工具类，自动获取调用者的信息
 */

public class CallerLogger implements LogPrinter {

    public String tag;
    /**
     * Index into Thread.getStackTrace() that is read as the caller. The frames above the caller
     * include getCallerInfo and the log method itself, so a wrapper that forwards to this logger
     * adds one frame and needs this raised by one.
     */
    public int stackDepth = 5;

    public CallerLogger(@NonNull String tag) {
        this.tag = tag;
    }

    /**
     * Drops the package, so "a.b.Outer$Inner" becomes "Outer$Inner". A name with no dot gives
     * lastIndexOf -1, so substring(0) keeps the whole name, and null gives "".
     */
    private String simplifyClassName(String className) {
        if (className != null) return className.substring(className.lastIndexOf(".") + 1);
        return "";
    }

    public void setStackDepth(int stackDepth) {
        this.stackDepth = stackDepth;
    }

    @Override
    public void w(@Nullable String tag, @Nullable String message, @Nullable Throwable t) {
        // A null message is appended as the text "null" by string concatenation, and the tag and
        // throwable play no part in the prefix.
        message = getCallerInfo() + message;
    }

    @Override
    public void verbose(@Nullable String message) {
        message = getCallerInfo() + message;
    }

    @Override
    public void d(@Nullable String message) {
        message = getCallerInfo() + message;
    }

    @Override
    public void error(@Nullable String message, @Nullable Throwable t) {
        message = getCallerInfo() + message;
    }

    @Override
    public void i(@Nullable String tag, @Nullable String message) {
        message = getCallerInfo() + message;
    }

    @Override
    public void v(@Nullable String tag, @Nullable String message) {
        message = getCallerInfo() + message;
    }

    @Override
    public void w(@Nullable String tag, @Nullable String message) {
        message = getCallerInfo() + message;
    }

    @Override
    public void info(@Nullable String tag, @Nullable String message, @Nullable Throwable t) {
        message = getCallerInfo() + message;
    }

    @Override
    public void warn(@Nullable String message) {
        message = getCallerInfo() + message;
    }

    @Override
    public void warn(@Nullable String message, @Nullable Throwable t) {
        message = getCallerInfo() + message;
    }

    @Override
    public void verbose(@Nullable String message, @Nullable Throwable t) {
        message = getCallerInfo() + message;
    }

    @Override
    public void d(@Nullable String tag, @Nullable String message, @Nullable Throwable t) {
        message = getCallerInfo() + message;
    }

    @Override
    public void d(@Nullable String tag, @Nullable String message) {
        message = getCallerInfo() + message;
    }

    @Override
    public void e(@Nullable String message) {
        message = getCallerInfo() + message;
    }

    @Override
    public void e(@Nullable String tag, @Nullable String message, @Nullable Throwable t) {
        message = getCallerInfo() + message;
    }

    @Override
    public void info(@Nullable String message) {
        message = getCallerInfo() + message;
    }

    @Override
    public void info(@Nullable String message, @Nullable Throwable t) {
        message = getCallerInfo() + message;
    }

    @Override
    public void verbose(@Nullable String tag, @Nullable String message, @Nullable Throwable t) {
        message = getCallerInfo() + message;
    }

    @Override
    public void debug(@Nullable String message, @Nullable Throwable t) {
        message = getCallerInfo() + message;
    }

    @Override
    public void e(@Nullable String tag, @Nullable String message) {
        message = getCallerInfo() + message;
    }

    private String getCallerInfo() {
        int depth = stackDepth;
        StackTraceElement[] traceElements = Thread.currentThread().getStackTrace();
        StackTraceElement caller = null;
        // If the stack has no more than stackDepth frames, caller stays null and the prefix is
        // empty instead of indexing out of bounds.
        if (traceElements.length > depth) {
            caller = traceElements[depth];
        }
        if (caller == null) return "";
        StringBuilder sb = new StringBuilder();
        sb.append(simplifyClassName(caller.getClassName())).append(".").append(caller.getMethodName()); // 类名+方法名
        // The native case is checked first. The other branches follow the
        // StackTraceElement.toString() layout, where a negative line number means the line is
        // unknown.
        if (caller.isNativeMethod()) {
            sb.append("(Native Method)"); // Native方法
        } else if (caller.getFileName() != null) {
            if (caller.getLineNumber() >= 0) {
                sb.append("(").append(caller.getFileName()).append(":").append(caller.getLineNumber()).append(")"); // 文件名+行号
            } else {
                sb.append("(").append(caller.getFileName()).append(")"); // 文件名
            }
        } else { // 没有文件名
            if (caller.getLineNumber() >= 0) {
                sb.append("(Unknown Source:").append(caller.getLineNumber()).append(")"); // 未知文件+行号
            } else {
                sb.append("(Unknown Source)"); // 未知文件
            }
        }
        // The trailing space separates the location from the message it is prepended to.
        sb.append(" ");
        return sb.toString();
    }
}
