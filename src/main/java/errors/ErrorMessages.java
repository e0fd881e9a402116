/*
 * Turns a Throwable into text for users. toUserMessage takes the context from AppLifecycleManager,
 * picks a branch by the first matching instanceof check, and replaces known default messages or
 * whole exception types with localized resource strings; the getMessage and getErrorMessage
 * overloads all delegate to it and ignore any passed context. Any exception while building the
 * text is swallowed, so the result may be null.
 */
package errors;

import android.content.Context;

import com.elnoren.library.R;
import com.elnoren.library.exception.IOMessageException;
import com.elnoren.library.exception.MessageException;
import com.elnoren.library.network.ApiDataEmptyException;
import com.elnoren.library.network.ApiException;
import com.elnoren.library.network.ServerException;
import com.google.gson.JsonSyntaxException;

import app.base.lifecycle.AppLifecycleManager;
import app.base2.util.StringUtils2;

import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.cert.CertPathValidatorException;
import java.util.Objects;

import javax.net.ssl.SSLException;

public class ErrorMessages {

    /**
     * 输出错误信息
     *
     * @param t 错误信息
     */
    public static String toUserMessage(Throwable t) {
        // 获取上下文
        Context context = AppLifecycleManager.getInstance().getApplication();
        // Null when the application is not known to AppLifecycleManager or there is no throwable
        // to describe.
        if (context == null || t == null) {
            return null;
        }
        String message = null;
        try {
            // 根据不同的异常指定异常信息
            if (t instanceof ApiDataEmptyException) {
                message = t.getMessage();
                // Only the exact built-in default text is localized; a custom message from the
                // exception passes through unchanged.
                if (Objects.equals(message, "接口异常，数据为空")) {
                    message = context.getString(R.string.cl_exception_api_data_empty_exception);
                }
            } else if (t instanceof ApiException) {
                message = t.getMessage();
                if (Objects.equals(message, "接口异常")) {
                    message = context.getString(R.string.cl_exception_api_exception);
                }
            } else if (t instanceof ServerException) {
                message = t.getMessage();
                if (Objects.equals(message, "服务异常，请稍后再试")) {
                    message = context.getString(R.string.cl_exception_server_exception);
                } else if (Objects.equals(message, "服务异常，请稍后再试(" + ((ServerException) t).getCode() + ")")) {
                    message = context.getString(R.string.cl_exception_server_exception) + "(" + ((ServerException) t).getCode() + ")";
                }
            } else if (t instanceof MessageException) {
                // MessageException and IOMessageException messages are shown as they are, null
                // included.
                message = t.getMessage();
            } else if (t instanceof IOMessageException) {
                message = t.getMessage();
            } else if (t instanceof UnknownHostException) {
                // The same exception is shown as an unknown-host or a network-unavailable message
                // depending on StringUtils2.isNetworkAvailable.
                if (StringUtils2.isNetworkAvailable(context)) {
                    message = context.getString(R.string.cl_exception_unknown_host_exception);
                } else {
                    message = context.getString(R.string.cl_exception_network_unavailable);
                }
            } else if (t instanceof SocketTimeoutException) {
                message = context.getString(R.string.cl_exception_socket_timeout_exception);
            } else if (t instanceof ConnectException) {
                message = context.getString(R.string.cl_exception_connect_exception);
            } else if (t instanceof SSLException) {
                message = context.getString(R.string.cl_exception_ssl_exception);
            } else if (t instanceof CertPathValidatorException) {
                message = context.getString(R.string.cl_exception_cert_path_validator_exception);
            } else if (t instanceof NoRouteToHostException) {
                message = context.getString(R.string.cl_exception_no_route_to_host_exception);
            } else if (t instanceof ProtocolException) {
                message = context.getString(R.string.cl_exception_protocol_exception);
            } else if (t instanceof NullPointerException) {
                message = context.getString(R.string.cl_exception_null_pointer_exception);
            } else if (t instanceof JsonSyntaxException) {
                message = context.getString(R.string.cl_exception_json_syntax_exception);
            } else {
                String summary = "{ " + t.getClass().getSimpleName() + " }";
                // For example IllegalStateException("bad") yields the unknown-error text, a
                // newline and { IllegalStateException: bad }; a null message shows as the word
                // null.
                String detail = "\n" + "{ " + t.getClass().getSimpleName() + ": " + t.getMessage() + " }";
                message = context.getString(R.string.cl_exception_unknown) + detail;
            }
        } catch (Exception ignored) {
        }
        // If a lookup threw, this returns whatever message held before the failure: the raw
        // exception message in the API and server branches, otherwise null.
        return message;
    }

    /**
     * The user message for t, as {@link #toUserMessage(Throwable)} gives it.
     */
    public static String getMessage(Throwable t) {
        return toUserMessage(t);
    }

    public static String getErrorMessage(Throwable t) {
        return toUserMessage(t);
    }

    /**
     * The user message for t; the texts come from the application's resources, whichever context
     * is passed.
     */
    public static String getMessage(Context context, Throwable t) {
        return toUserMessage(t);
    }

    /**
     * Like the two-argument getMessage, the context is not used.
     */
    public static String getErrorMessage(Context context, Throwable t) {
        return toUserMessage(t);
    }
}
