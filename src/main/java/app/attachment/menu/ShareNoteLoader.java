/*
 * Background loader that fetches a list of shared notes and parses it into TShareNoteDataList. The
 * request is a form POST when field values come in the Bundle, and a plain GET otherwise. An empty
 * URL, an empty response or any exception yields result 0 with an error message. On success a
 * missing data object or list is filled with an empty one.
 */
package app.attachment.menu;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import app.database2.NoteImageDao;
import app.imaging.GsonProvider;
import app.net.http.HttpHelper;
import app.util2.CommonUtils2;
import app.base2.util.StringUtils2;
import app.util2.StringUtils3;
import com.elnoren.mobile.R;
import com.elnoren.mobile.note.bean.TShareNoteDataList;
import com.elnoren.mobile.note.bean.TShareNoteList;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

@NBSInstrumented
public class ShareNoteLoader extends AsyncTaskLoader<TShareNoteDataList> {
    public static final String URL_KEY = "url";
    public static final String FIELDS_MAP_KEY = "fieldsMap";
    private Context context;
    private String url;
    /**
     * LinkedHashMap keeps the caller's field order when the form is posted.
     */
    private Map<String, String> fields = new LinkedHashMap<>();
    private NoteImageDao noteImageDao;

    public ShareNoteLoader(Context context, Bundle args) {
        super(context);
        this.context = context;
        if (args != null) {
            url = args.getString(URL_KEY);
            // Entries are copied into this loader's own map, so later changes to the caller's map
            // don't reach the request.
            Map<String, String> tempMap = (Map<String, String>) args.getSerializable(FIELDS_MAP_KEY);
            if (tempMap != null) {
                this.fields.putAll(tempMap);
            }
        }
        noteImageDao = NoteImageDao.getInstance(context);
    }

    /**
     * An exception's message, looked up with the context, wins; infoStr is used only when e is
     * null.
     */
    public TShareNoteDataList generateErrorResult(Context context, Exception e, String infoStr) {
        TShareNoteDataList data = new TShareNoteDataList();
        data.setResult(0);
        if (e != null) {
            data.setErrorMsg(CommonUtils2.getErrorMessage(context, e));
        } else {
            data.setErrorMsg(infoStr);
        }
        return data;
    }

    @Override
    protected void onStartLoading() {
        // Forces a fresh request on every start.
        forceLoad();
    }

    @Override
    public TShareNoteDataList loadInBackground() {
        TShareNoteDataList data = null;
        try {
            if (StringUtils3.isEmpty(url))
                return generateErrorResult(context, null, context.getString(R.string.exception_url_is_empty));
            String json;
            if (!fields.isEmpty()) {
                json = HttpHelper.postFields(url, fields);
            } else {
                json = HttpHelper.getText(url);
            }
            if (StringUtils2.isEmpty(json)) {
                return generateErrorResult(context, null, context.getString(R.string.exception_data_get_error));
            }

            // 解析
            Gson gson = GsonProvider.getGson();
            data = NBSGsonInstrumentation.fromJson(gson, json, TShareNoteDataList.class);

            // A missing data object or list is replaced with an empty one, so a parsed result
            // always reaches callers with a non-null list.
            if (data.getData() == null) {
                data.setData(new TShareNoteList());
            }
            if (data.getData().getList() == null) {
                data.getData().setList(new ArrayList<>());
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any network or parsing failure becomes an error result instead of propagating.
            data = generateErrorResult(context, e, null);
        }
        return data;

    }
}
