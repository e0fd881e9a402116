/*
 * Runs one password-change request on a loader background thread and turns the reply into a
 * GetSetPwdModifyResult. The constructor copies the target url and the optional name-value pairs
 * out of the Bundle, onStartLoading forces a load each time the loader starts, and
 * loadInBackground fetches the text and parses it with Gson. An empty url, an empty reply or any
 * exception yields a result with code -1 and a message instead of a thrown failure.
 */
package app.pwd.loader;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import com.elnoren.mobile.R;
import com.elnoren.mobile.settings.loader.GetSetPwdModifyResult;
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
 * 修改密码加载器
 */
@NBSInstrumented
public class PwdModifyLoader extends AsyncTaskLoader<GetSetPwdModifyResult> {

    public String url;
    public List<NameValuePair> params;
    public  Context context;
    public boolean encoded;
    public boolean compressed;
    public Class resultClass;

    /**
     * Reads "url" and "nameValuePairs" from args; a missing pairs entry leaves params null, which
     * later selects the fetch without parameters, and compressed keeps its default of false.
     */
    public PwdModifyLoader(Context context, Bundle args, boolean encoded) {
        super(context);
        this.context = context;
        url = args.getString("url");
        params = (List<NameValuePair>) args.getSerializable("nameValuePairs");
        this.encoded = encoded;
    }

    public PwdModifyLoader(Context context, Bundle args, boolean encoded, boolean compressed) {
        super(context);
        this.context = context;
        url = args.getString("url");
        params = (List<NameValuePair>) args.getSerializable("nameValuePairs");
        this.encoded = encoded;
        this.compressed = compressed;
    }

    /**
     * An exception takes precedence and its message comes from CommonUtils2; the given text is
     * used only when e is null.
     */
    private GetSetPwdModifyResult generateErrorResult(Context context, Exception e, String exceptionMessage) {
        GetSetPwdModifyResult result = new GetSetPwdModifyResult();
        result.setResult(-1);
        if (e != null) {
            result.setErrorMsg(CommonUtils2.getErrorMessage(context, e));
        } else {
            result.setErrorMsg(exceptionMessage);
        }
        return result;
    }

    @Override
    public void onStartLoading() {
        // Because forceLoad runs on every start, a restarted loader sends the request again, and
        // no earlier result is kept to deliver.
        forceLoad();
    }

    @Override
    public GetSetPwdModifyResult loadInBackground() {
        try {
            if(StringUtils2.isEmpty(url)) {
                return generateErrorResult(context, null, context.getString(R.string.exception_url_is_empty));
            } else {
                String resultStr;
                if (params == null) {
                    resultStr = HttpUtils2.fetchString(url, encoded);
                } else {
                    resultStr = HttpUtils2.fetchStringWithParams(url, params, encoded, compressed);
                }
                if (StringUtils2.isEmpty(resultStr)) {
                    return generateErrorResult(context, null, context.getString(R.string.exception_data_is_empty));
                } else {
                    Gson gson = GsonProvider.getGson();
                    // A non-null Gson always passes the instanceof test, so parsing goes through
                    // the instrumentation wrapper with the same target class.
                    return !(gson instanceof Gson)
                            ? gson.fromJson(resultStr, GetSetPwdModifyResult.class)
                            : NBSGsonInstrumentation.fromJson(gson, resultStr, GetSetPwdModifyResult.class);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return generateErrorResult(context, e, null);
        }
    }

    /**
     * Builds a ParameterizedType view of raw with args, such as type(List.class, String.class) for
     * List<String>, which Gson accepts as a target type; the args array is returned as given and
     * is not copied.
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
