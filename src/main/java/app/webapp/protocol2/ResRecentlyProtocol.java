/*
 * Records that a resource was viewed when the web page sends CLIENT_RES_RECENTLY. invoke parses
 * the JSON into a Resource and stores the view through ResourceOpener. It then echoes the request
 * back with "status" set to the count that call returns.
 */
package app.webapp.protocol2;

import android.app.Activity;
import android.content.Context;

import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;

import app.util2.StringUtils3;
import app.launch.ResourceOpener;
import app.launch.ResourceParser;
import d.g.w.filepicker.bridge.BaseProtocol;

import org.json.JSONObject;

/**
 * 资源最近查看
 */
@Protocol(name = "CLIENT_RES_RECENTLY")
public class ResRecentlyProtocol extends BaseProtocol {
    public Context context;

    public ResRecentlyProtocol(Activity context, WebClient webClient) {
        super(context, webClient);
        // The application context is kept so this field does not hold on to the activity.
        this.context = context.getApplicationContext();
    }

    @Override
    public void invoke(String json) {
        if (StringUtils3.isBlank(json)) {
            return;
        }
        try {
            JSONObject object = new JSONObject(json);
            Resource res = ResourceParser.parseResource(object);
            // Blank input, unparsable JSON or a null parse result ends without any reply.
            if (res != null) {
                int count = ResourceOpener.recordResourceView(context, res);
                JSONObject jsonObject = new JSONObject(json);
                jsonObject.put("status", count);
                callJs(jsonObject.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
