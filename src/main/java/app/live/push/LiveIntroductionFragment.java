/*
 * Displays a live stream's title and HTML introduction. onCreateView reads LiveParams from the
 * "liveParams" argument and builds the views, including a WebView with JavaScript and zoom turned
 * off. onActivityCreated then requests the stream detail and observes the result with the fragment
 * as owner. A parsed server description takes priority. When the server returns an error or the
 * description cannot be parsed, the title and intro come from the argument params. In either
 * source, the rich-text intro is preferred when it is non-empty, and the plain intro is used
 * otherwise.
 */
package app.live.push;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.live.LiveParams;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.base.BaseFragment;
import app.net.ApiClient;
import d.g.w.e1.liveapi.LiveApi;
import app.imaging.GsonProvider;

import com.google.gson.JsonParseException;

import org.json.JSONException;
import org.json.JSONObject;

//直播简介
@NBSInstrumented
public class LiveIntroductionFragment extends BaseFragment {
    /**
     * This stays null when no arguments were set, and loadIntroduction then shows nothing.
     */
    public LiveParams params;
    public View rootView;
    public WebView introWebView;
    public TextView noIntroView;
    public ScrollView scrollView;
    public TextView titleView;

    /**
     * onCreateView runs this before onActivityCreated starts loading, so every view field is set
     * when a result arrives.
     */
    private void initViews(LayoutInflater inflater, @Nullable ViewGroup container) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            params = bundle.getParcelable("liveParams");
        }
        rootView = inflater.inflate(R.layout.fragment_live_introduction, container, false);
        titleView = rootView.findViewById(R.id.live_title);
        scrollView = rootView.findViewById(R.id.scroll_view);
        initWebView();
        noIntroView = rootView.findViewById(R.id.live_no_introduction);
    }

    /**
     * Chooses one of four states by which of title and intro are empty. An empty title falls back
     * to the attach_live string. An empty intro hides the scroll view that holds the WebView. A
     * non-empty intro is loaded as HTML with no base URL.
     */
    private void showIntroduction(String title, String intro) {
        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(intro)) {
            titleView.setText(R.string.attach_live);
            scrollView.setVisibility(View.GONE);
            noIntroView.setVisibility(View.VISIBLE);
            noIntroView.setGravity(Gravity.CENTER);
            noIntroView.setText("");
            noIntroView.setVisibility(View.GONE);
        } else if (TextUtils.isEmpty(title) && !TextUtils.isEmpty(intro)) {
            titleView.setText(R.string.attach_live);
            scrollView.setVisibility(View.VISIBLE);
            introWebView.loadDataWithBaseURL(null, intro, "text/html", "utf-8", null);
            noIntroView.setVisibility(View.GONE);
        } else if (!TextUtils.isEmpty(title) && TextUtils.isEmpty(intro)) {
            titleView.setText(title);
            scrollView.setVisibility(View.GONE);
            noIntroView.setVisibility(View.VISIBLE);
            noIntroView.setGravity(Gravity.CENTER);
            noIntroView.setText("");
            noIntroView.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
            scrollView.setVisibility(View.VISIBLE);
            introWebView.loadDataWithBaseURL(null, intro, "text/html", "utf-8", null);
            noIntroView.setVisibility(View.GONE);
        }
    }

    /**
     * The response is unwrapped in three levels: result.data is a JSON object, its "data" field is
     * a JSON string, and that string's "description" field is itself JSON that Gson maps onto
     * LiveParams.
     */
    private void loadIntroduction() {
        if (params == null) return;
        LiveApi liveApi = ApiClient.withBaseUrl("https://live.elnoren.com/").create(LiveApi.class);
        liveApi.getLiveDetail(params.getStreamName(), params.getVdoid()).observe(this, result -> {
            // A null result is ignored and the views are left unchanged.
            if (result == null) return;
            if (result.isSuccess()) {

                try {
                    JSONObject dataJson = new JSONObject(result.data);
                    JSONObject strData = new JSONObject(dataJson.getString("data"));
                    // optString returns an empty string when "description" is missing, so a
                    // missing key also ends in the params fallback.
                    String description = strData.optString("description");

                    // A Gson failure or an empty description falls back to the fragment's params.
                    LiveParams liveParams = GsonProvider.get().fromJson(description, LiveParams.class);
                    if (liveParams == null) throw new JSONException("empty description");
                    //兼容富文本
                    String intro = TextUtils.isEmpty(liveParams.getLiveIntroduceRichText()) ?
                            liveParams.getLiveIntroduce() : liveParams.getLiveIntroduceRichText();
                    // For example, a rich intro "<b>Hi</b>" with a plain intro "Hi" shows the bold
                    // HTML, while a rich intro "" shows "Hi".
                    showIntroduction(liveParams.getLiveTitle(), intro);
                } catch (JSONException | JsonParseException e) {
                    e.printStackTrace();
                    String intro = TextUtils.isEmpty(params.getLiveIntroduceRichText()) ?
                            params.getLiveIntroduce() : params.getLiveIntroduceRichText();
                    showIntroduction(params.getLiveTitle(), intro);
                }
            } else if (result.isError()) {
                String intro = TextUtils.isEmpty(params.getLiveIntroduceRichText()) ?
                        params.getLiveIntroduce() : params.getLiveIntroduceRichText();
                showIntroduction(params.getLiveTitle(), intro);
            }
        });
    }

    /**
     * With JavaScript and zoom off, the HTML renders as static content, and the transparent
     * background lets the page behind show.
     */
    private void initWebView() {
        introWebView = rootView.findViewById(R.id.live_introduction);
        introWebView.setBackgroundColor(Color.TRANSPARENT);
        WebSettings webSettings = introWebView.getSettings();
        webSettings.setJavaScriptEnabled(false);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loading starts here, after onCreateView has built the views that showIntroduction writes
        // to.
        loadIntroduction();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        initViews(inflater, container);
        return rootView;
    }

}
