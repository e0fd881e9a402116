/*
 * Loads a TMsgList of the given element class from a URL's JSON reply. Every failure turns into a
 * list whose result is 0 and whose error message says what went wrong, so callers never receive
 * null.
 */
package app.contacts;

import android.content.Context;
import android.text.TextUtils;

import com.elnoren.study.contacts.R;
import com.gartetor.to.TMsgList;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.imaging.GsonProvider;
import app.net.http.HttpHelper;
import app.base2.util.StringUtils2;
import app.util2.CommonUtils2;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * 从网络上加载列表数据，链接返回TMsgList数据格式
 *
 */
@NBSInstrumented
public class TMsgListLoader<T> {

    public Context context;

    public TMsgListLoader(Context context) {
        super();
        this.context = context;
    }

    /**
     * Three failure cases: a url-empty resource message when url is empty, a JSON-syntax resource
     * message when the reply is empty or parses to null, and an exception-derived message when
     * anything throws. clazz fixes the element type lost to erasure.
     */
    public TMsgList<T> load(String url, final Class clazz) {
        if (StringUtils2.isEmpty(url)) {
            return buildErrorList(context, null, context.getString(R.string.exception_url_is_empty));
        }
        TMsgList<T> list;
        try {
            String json = HttpHelper.getText(url);
            if (!TextUtils.isEmpty(json)) {
                ParameterizedType ptp = newParameterizedType(TMsgList.class, clazz);
                Gson gson = GsonProvider.getGson();
                list = (TMsgList<T>) (!(gson instanceof Gson) ? gson.fromJson(json, ptp)
                        : NBSGsonInstrumentation.fromJson(gson, json, ptp));
            } else {
                list = null;
            }
            if (list == null) {
                list = buildErrorList(context, null, context.getString(R.string.exception_json_syntax));
            }
        } catch (Exception e) {
            e.printStackTrace();
            list = buildErrorList(context, e, null);
        }

        return list;
    }

    /**
     * Marks the list as failed with result 0 and prefers a message derived from the exception over
     * the given text.
     */
    private TMsgList<T> buildErrorList(Context context, Exception e, String errorMsg) {
        TMsgList<T> list = new TMsgList<T>();
        list.setResult(0);
        if (e != null) {
            list.setErrorMsg(CommonUtils2.getLoadErrorMessage(context, e));
        } else {
            list.setErrorMsg(errorMsg);
        }
        return list;
    }

    /**
     * Gson needs the full TMsgList of clazz type to build elements of the right class; this
     * supplies it without a TypeToken subclass, with no owner type.
     */
    public static ParameterizedType newParameterizedType(final Class rawType, final Type... typeArguments) {
        return new ParameterizedType() {
            public Type[] getActualTypeArguments() {
                return typeArguments;
            }

            public Type getRawType() {
                return rawType;
            }

            public Type getOwnerType() {
                return null;
            }
        };
    }
}
