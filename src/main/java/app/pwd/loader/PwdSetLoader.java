/*
 * Performs one set-password request on the loader's worker thread and converts the reply into a
 * SetPwdResult. Construction pulls the url and the optional name-value pairs from the Bundle, each
 * start forces a fresh load, and loadInBackground fetches the reply as text and parses it with
 * Gson. An empty url, an empty reply or any exception produces a result marked false with a
 * message, so these failures reach the caller as data rather than as thrown errors.
 */
package app.pwd.loader;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import com.elnoren.mobile.R;
import com.elnoren.mobile.settings.loader.SetPwdResult;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.imaging.GsonProvider;
import app.base2.util.StringUtils2;
import app.util2.CommonUtils2;
import app.util2.HttpUtils2;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 设置密码加载器
 */
@NBSInstrumented
public class PwdSetLoader extends AsyncTaskLoader<SetPwdResult> {

    public String url;
    public List<NameValuePair> params;
    public  Context context;
    public boolean encoded;
    public boolean compressed;


    public PwdSetLoader(Context context, Bundle args, boolean encoded) {
        super(context);
        this.context = context;
        url = args.getString("url");
        params = (List<NameValuePair>) args.getSerializable("nameValuePairs");
        this.encoded = encoded;
    }

    /**
     * Works like the three-argument constructor plus compressed, which is passed only to the fetch
     * that takes parameters.
     */
    public PwdSetLoader(Context context, Bundle args, boolean encoded, boolean compressed) {
        super(context);
        this.context = context;
        url = args.getString("url");
        params = (List<NameValuePair>) args.getSerializable("nameValuePairs");
        this.encoded = encoded;
        this.compressed = compressed;
    }

    /**
     * Marks the result false; the message comes from the exception when one is given, and from
     * exceptionMessage otherwise.
     */
    private SetPwdResult generateErrorResult(Context context, Exception e,String exceptionMessage) {
        SetPwdResult result = new SetPwdResult();
        result.setResult(false);
        if (e != null) {
            result.setErrorMsg(CommonUtils2.getErrorMessage(context, e));
        } else {
            result.setErrorMsg(exceptionMessage);
        }
        return result;
    }

    @Override
    public void onStartLoading() {
        forceLoad();
    }

    @Override
    public SetPwdResult loadInBackground() {
        try {
            if(StringUtils2.isEmpty(url)) {
                return generateErrorResult(context, null,context.getString(R.string.exception_url_is_empty));
            } else {
                String resultStr;
                // With no pairs the url is fetched alone; otherwise the pairs, encoded and
                // compressed all go to fetchStringWithParams.
                if (params == null) {
                    resultStr = HttpUtils2.fetchString(url, encoded);
                } else {
                    resultStr = HttpUtils2.fetchStringWithParams(url, params, encoded,compressed);
                }
                // An empty reply becomes an error result before any parsing takes place.
                if (StringUtils2.isEmpty(resultStr)) {
                    return generateErrorResult(context, null, context.getString(R.string.exception_data_is_empty));
                } else {
                    Gson gson = GsonProvider.getGson();
                    return !(gson instanceof Gson)
                            ? gson.fromJson(resultStr, SetPwdResult.class)
                            : NBSGsonInstrumentation.fromJson(gson, resultStr, SetPwdResult.class);
                }
            }
        } catch (Exception e) {
            // The stack trace is printed and the exception is folded into the error result, so the
            // loader does not deliver a thrown failure.
            e.printStackTrace();
            return generateErrorResult(context, e,null);
        }
    }

    /**
     * This is the same helper as in PwdModifyLoader; getOwnerType returns null, so the built type
     * describes a top-level generic class.
     */
    public static ParameterizedType type(final Class raw, final Type... args) {
        return new ParameterizedType() {
            @Override
            public Type getRawType() {
                return raw;
            }

            @Override
            public Type[] getActualTypeArguments() {
                return args;
            }

            @Override
            public Type getOwnerType() {
                return null;
            }
        };
    }
}
