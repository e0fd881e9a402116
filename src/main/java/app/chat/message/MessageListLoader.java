/*
 * Background loader that fetches the URL passed in the bundle and parses the body into a
 * MessageTDataList for the loader framework. Every failure, from a missing URL to a network or
 * parse exception, becomes an error result with result 0. A successful result always carries a
 * non-null data object and list.
 */
package app.chat.message;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import com.elnoren.library.network.ApiDataEmptyException;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.MessageTDataList;
import com.elnoren.mobile.chat.MessageTList;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.imaging.GsonProvider;
import app.net.http.HttpHelper;
import app.base2.util.StringUtils2;
import app.util2.StringUtils3;
import errors.ErrorMessages;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;

@NBSInstrumented
public class MessageListLoader extends AsyncTaskLoader<MessageTDataList> {
    public static final String URL_KEY = "url";
    public Class dataClass;
    public String url;
    public Context context;

    public MessageListLoader(Context context, Bundle bundle, Class dataClass) {
        super(context);
        this.context = context;
        if (bundle != null) {
            url = bundle.getString(URL_KEY);
        }
        this.dataClass = dataClass;
    }

    /**
     * Builds a reflective generic type on the fly. For example, type(List.class, String.class)
     * describes List<String> with no owner type.
     */
    public static ParameterizedType type(final Class raw, final Type... args) {
        return new ParameterizedType() {
            public Type getRawType() {
                return raw;
            }

            public Type[] getActualTypeArguments() {
                return args;
            }

            public Type getOwnerType() {
                return null;
            }
        };
    }

    /**
     * The exception's message is used when an exception is given, otherwise the prompt, so callers
     * pass one of the two.
     */
    public MessageTDataList generateErrorResult(Context context, Exception e, String prompt) {
        MessageTDataList errorResult = new MessageTDataList();
        errorResult.setResult(0);
        if (e != null) {
            errorResult.setErrorMsg(ErrorMessages.getErrorMessage(e));
        } else {
            errorResult.setErrorMsg(prompt);
        }
        return errorResult;
    }

    @Override
    public void onStartLoading() {
        // No result is cached, so every start triggers a fresh request.
        forceLoad();
    }

    @Override
    public MessageTDataList loadInBackground() {
        try {
            if (StringUtils3.isEmpty(url)) {
                return generateErrorResult(
                        context,
                        null,
                        context.getString(R.string.exception_url_is_empty));
            }
            String result = HttpHelper.getText(url);
            // An empty body is thrown rather than returned, so the catch below builds its error
            // message from that exception.
            if (StringUtils2.isEmpty(result)) {
                throw new ApiDataEmptyException();
            }

            Gson gson = GsonProvider.getGson();
            MessageTDataList data = !(gson instanceof Gson) ? gson.fromJson(result, MessageTDataList.class)
                    : NBSGsonInstrumentation.fromJson(gson, result, MessageTDataList.class);
            // Missing data or list fields in the JSON are filled with empty containers, so callers
            // can iterate the list without null checks.
            if (data.getData() == null) {
                data.setData(new MessageTList());
            }
            if (data.getData().getList() == null) {
                data.getData().setList(new ArrayList<>());
            }
            return data;
        } catch (Exception e) {
            e.printStackTrace();
            return generateErrorResult(context, e, null);
        }
    }
}
