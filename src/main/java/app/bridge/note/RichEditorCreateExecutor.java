/*
 * Opens a rich-text editor from the web page and reacts when it closes. When the JSON has a from
 * key, values 1 and 2 launch ChatCourseDetailActivity with different bundles and request codes;
 * without from, a configuration object and the page's params are URL-encoded into an editor URL
 * that HtmlEditorFragment loads. onActivityResult then refreshes the host after a create, or
 * finishes the host after a successful from-2 edit.
 */
package app.bridge.note;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.elnoren.fanya.aphone.ui.chapter.detail.ui.ChapterDetailActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.gartetor.ui.WebClient;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

import app.base.lifecycle.ActivityLauncher;
import app.config.ApiHosts;
import chapter.detail.card.ChapterCardFragment;
import editor.html.ChatCourseDetailActivity;
import editor.html.HtmlEditorFragment;
import d.g.w.filepicker.bridge.BaseProtocol;

@Protocol(name = "CLIENT_RICHEIDTOR_CREATE")
public class RichEditorCreateExecutor extends BaseProtocol {

    /**
     * 0x8501 and 0x8502 are 34049 and 34050, inside the 16-bit request-code range;
     * REQUEST_CODE_EDIT has no branch in onActivityResult.
     */
    public static final int REQUEST_CODE_EDIT = 0x8501;
    public static final int REQUEST_CODE_FINISH = 0x8502;

    /**
     * Shifting the 32-bit hash right by 17 keeps its top 15 bits plus the sign, so this code lies
     * between -16384 and 16383.
     */
    public static final int REQUEST_CODE_CREATE = "RichEidtorCreateJsProtocalExecutor".hashCode() >> 17;

    public RichEditorCreateExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A create result refreshes whatever the resultCode: a ChapterDetailActivity host
        // refreshes its knowledge data, any other host reloads the web page.
        if (requestCode == REQUEST_CODE_CREATE) {

            if (getActivity() instanceof ChapterDetailActivity) {
                ((ChapterDetailActivity) activity).refreshKnowledge();
            } else {
                webClient.reload();
            }
        } else if (requestCode == REQUEST_CODE_FINISH && resultCode == Activity.RESULT_OK) {
            getActivity().finish();
        }
    }

    @Override
    public void execute(String params) {
        if (TextUtils.isEmpty(params)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(params);
            // A from value other than 1 or 2 launches nothing.
            if (jsonObject.has("from")) {
                int from = jsonObject.optInt("from");
                // from 1 passes stuId, mode, groupActive and activeId as aid with from 1 in the
                // bundle, and its result comes back under REQUEST_CODE_EDIT.
                if (from == 1) {
                    String stuId = jsonObject.optString("stuId");
                    String activeId = jsonObject.optString("activeId");
                    int mode = jsonObject.optInt("mode");
                    int groupActive = jsonObject.optInt("groupActive");
                    Bundle bundle = new Bundle();
                    bundle.putInt("from", 1);
                    bundle.putString("stuId", stuId);
                    bundle.putInt("mode", mode);
                    bundle.putInt("groupActive", groupActive);
                    bundle.putString("aid", activeId);
                    ActivityLauncher.launchForResult(getFragment(), ChatCourseDetailActivity.class, bundle, REQUEST_CODE_EDIT, false);
                } else if (from == 2) {
                    String activeId = jsonObject.optString("activeId");
                    int mode = jsonObject.optInt("mode");
                    int editType = jsonObject.optInt("editType");
                    Bundle bundle = new Bundle();
                    bundle.putInt("mode", mode);
                    bundle.putInt("editType", editType);
                    bundle.putString("aid", activeId);
                    bundle.putInt("from", 0);
                    ActivityLauncher.launchForResult(getFragment(), ChatCourseDetailActivity.class, bundle, REQUEST_CODE_FINISH, false);
                }
            } else {

                WebViewerParams webViewerParams = new WebViewerParams();

                // isMirror defaults to 0 and mirrorConfig to ""; both go into the editor bundle
                // unchanged.
                int isMirror = jsonObject.optInt("isMirror", 0);
                String fid = jsonObject.optString("fid");
                String mirrorConfig = jsonObject.optString("mirrorConfig", "");
                JSONObject conf = new JSONObject();
                // && binds tighter than ||, so the chapter branch is taken when the activity is a
                // ChapterDetailActivity or the fragment is a ChapterCardFragment.
                if (activity != null && activity instanceof ChapterDetailActivity
                        ||
                        (getFragment() != null && getFragment() instanceof ChapterCardFragment)
                        ) {
                    // Chapter pages leave "nojob" unset.
                } else {
                    conf.put("nojob", true);
                }

                // tools lists twelve fixed plugin names in this order; the editor URL carries them
                // inside conf.
                JSONArray plugins = new JSONArray();
                plugins.put("image");
                plugins.put("camera");
                plugins.put("audio");
                plugins.put("cloud");
                plugins.put("file");
                plugins.put("note");
                plugins.put("qa");
                plugins.put("cx_copy_link");
                plugins.put("bbs");
                plugins.put("chapter");
                plugins.put("work");
                plugins.put("experience");

                conf.put("tools", plugins);//更多功能列表的配置

                // The url gets the encoded values, the bundle the raw ones.
                String define = jsonObject.optString("params", "");
                String defineTmp = "";
                // URLEncoder turns a params value such as {"id":5} into %7B%22id%22%3A5%7D and
                // spaces into +; an empty params stays "" in both the URL and the bundle.
                if (!TextUtils.isEmpty(define)) {
                    defineTmp = define;
                    define = URLEncoder.encode(define, "utf-8");
                }
                // NBSJSONObjectInstrumentation.toString serializes conf to its JSON text, which is
                // kept raw for the bundle and encoded for the URL.
                String confStr = NBSJSONObjectInstrumentation.toString(conf);

                String confTmp = "";
                if (!TextUtils.isEmpty(confStr)) {
                    confTmp = confStr;
                    confStr = URLEncoder.encode(confStr, "utf-8");
                }
                // The three %s slots take encoded conf, encoded params and the current time in
                // milliseconds, so each launch yields a distinct URL.
                String url = ApiHosts.BASE_URL + "ananas/editor-inner.html?conf=%s&params=%s&t=%s";
                long t = System.currentTimeMillis();
                url = String.format(url, confStr, define, t + "");
                webViewerParams.setUrl(url);
                webViewerParams.setTitle(jsonObject.optString("title"));
                // A missing or empty title falls back to a fixed default title string.
                if (TextUtils.isEmpty(webViewerParams.getTitle())) {
                    webViewerParams.setTitle("新建章节");
                }
                webViewerParams.setUseClientTool(1);
                Bundle bundle = new Bundle();
                bundle.putParcelable("webViewerParams", webViewerParams);
                bundle.putString("params", defineTmp);
                bundle.putString("conf", confTmp);// 编辑器链接带到下个页面
                bundle.putInt("isMirror", isMirror);// 是否是镜像课程
                bundle.putString("fid", fid);// 链接fid
                bundle.putString("mirrorConfig", mirrorConfig);// 课程镜像带入的权限配置
                // Started for result with REQUEST_CODE_CREATE, so closing the editor leads to the
                // refresh branch in onActivityResult.
                ActivityLauncher.launchForResult(getFragment(),
                        HtmlEditorFragment.class, bundle, REQUEST_CODE_CREATE, false);

            }

        } catch (Exception e) {
            // Any failure, including a JSONException from conf.put or an encoding error, is
            // printed and no screen opens.
            e.printStackTrace();
        }
    }
}
