/*
 * Shows one knowledge card in a web view and connects the page to the native video player, live
 * events and JS callbacks. onCreate reads the node and card ids, falling back to saved state, and
 * takes the card and course state from the activity-scoped ChapterDetailViewModel. When the course
 * flags equal 1, loadHtml fills a raw template with the card description and, after the
 * knowledgeMargUrl text request succeeds, with that text as script. The page reports back through
 * nativeapi: links, which either mark loading finished or carry video JSON that opens the player,
 * sometimes behind a mobile-network dialog.
 */
package chapter.detail.card;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.webkit.WebView;

import com.android.common.utils.DateUtils;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.fanya.aphone.ui.chapter.detail.bean.KnowledgeCard;
import com.elnoren.fanya.aphone.ui.chapter.detail.ui.ChapterDetailActivity;
import com.elnoren.fanya.aphone.ui.chapter.detail.viewmodel.ChapterDetailViewModel;
import com.elnoren.mobile.R;
import com.elnoren.mobile.player.course.CoursePlayerActivity;
import com.elnoren.mobile.player.course.model.CoursePlayerData;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.elnoren.study.account.AccountManager;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.course.detail.state.CourseViewState;
import live.stream.config.LiveParamsHolder;
import app.cache.store.Logger2;
import app.file.util.StorageDirs;
import app.live.room.event.JsCompleteEvent;
import app.popup2.CacheManager;
import app.util2.StringUtils3;
import app.verify.VerifyListener;
import app.webview.chrome.ViewerWebClient;
import app.config.ApiDebugFlags;
import app.config.ApiHosts;
import app.mooc.course.net.api.ApiUrls;
import app.net.Resource2;
import app.base2.util.StringUtils2;
import app.web.page.SessionKeyProvider;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URLDecoder;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

@NBSInstrumented
public class ChapterCardFragment extends WebAppViewerFragment {

    public String knowledgeId;//节点id
    public String cardId;//知识卡片id
    /**
     * Only the dialog's allow button sets this, and it lasts for this fragment instance, so later
     * videos skip the dialog.
     */
    public boolean wifiAllowed;//用户是否允许视频在移动网络下播放
    public KnowledgeCard knowledgeCard;//知识卡片对象

    public ChapterDetailViewModel chapterViewModel;//卡片的页面数据对象

    /**
     * These three keep their defaults until updateState sets them; menuVisible starts true.
     */
    public String webPageTag;
    public int pageIndex;
    public boolean menuVisible = true;

    /**
     * 处理页面回调的视频JSON数据
     *
     * @param videoJson 视频JSON数据
     */
    private void handleVideoJson(String videoJson) {
        try {
            JSONObject jsonObject = new JSONObject(videoJson);
            // getString throws when "type" is missing and the catch below swallows it, so such
            // JSON does nothing; types other than video are ignored as well.
            if ("video".equals(jsonObject.getString("type"))) {
                String objectId = jsonObject.optString("objectid");
                // The course role is what the player receives as its comeFrom value.
                String role = chapterViewModel.getCourseState().getRole();
                // A file named after objectid with .mp4 in the external video directory counts as
                // present, and then the player opens on any network.
                File file = new File(StorageDirs.externalFilesSubdirectory(getContext(), "video").getDirectory(), objectId + ".mp4");
                if (!file.exists()) {
                    // The dialog appears only when all three hold: no local file, isWifi reports
                    // false, and wifiAllowed is still false.
                    if (!StringUtils2.isWifi(activity2) && !wifiAllowed) {
                        //非wifi网络且未允许下使用移动网络，则弹框权限提示框
                        showWifiDialog(videoJson, role);
                        return;
                    }
                }
                openVideoPlayer(videoJson, role);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks one of two hosts by the debug flag; the result is the base URL for the template page
     * and for the text request.
     */
    private String getBaseUrl() {
        return ApiDebugFlags.debugEnabled ? ApiHosts.prodHost : ApiHosts.devHost;
    }

    /**
     * Falls back to knowledgeTitile when title is empty; with no card the title is empty.
     */
    private String getCardTitle() {
        if (knowledgeCard != null) {
            return StringUtils3.isEmpty(knowledgeCard.title) ? knowledgeCard.knowledgeTitile : knowledgeCard.title;
        }
        return "";
    }

    private String buildCardsUrl() {
        CourseViewState parameters = chapterViewModel.getCourseState();
        String nodeId = parameters.getNodeId() + "";
        int index = 0;
        // The page index is the card's position, or 0 when there is no card.
        if (knowledgeCard != null) {
            index = knowledgeCard.position;
        }
        return ApiUrls.knowledgeCardsUrl(parameters.getRemark(), parameters.getCourseId(), nodeId, index, 1, parameters.getStudentFlag(), parameters.getPersonId());
    }

    /**
     * 创建卡片页面
     *
     * @param knowledgeId 节点id
     * @param cardId      知识卡片id
     * @return 创建的ChapterCardFragment对象
     */
    public static ChapterCardFragment newInstance(String knowledgeId, String cardId) {
        // Uses the same keys that onCreate reads and onSaveInstanceState writes, so the ids come
        // back from either source.
        Bundle bundle = new Bundle();
        bundle.putString("knowledgeid", knowledgeId);
        bundle.putString("cardid", cardId);
        ChapterCardFragment fragment = new ChapterCardFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * 打开视频播放页面
     *
     * @param videoJson 视频信息JSON数据
     * @param comeFrom  来源
     */
    private void openVideoPlayer(String videoJson, String comeFrom) {
        // The player data travels through CacheManager under "CoursePlayer" rather than in the
        // intent; the intent only carries this page's id from SessionKeyProvider.
        CoursePlayerData data = new CoursePlayerData();
        data.setVideoJson(videoJson);
        data.setVideoTitle(getCardTitle());
        data.setComeFrom(comeFrom);
        CacheManager.getInstance().put("CoursePlayer", data);
        Intent intent = new Intent(activity2, CoursePlayerActivity.class);
        intent.putExtra("webPageId", SessionKeyProvider.getInstance().getPageId(this));
        activity2.startActivity(intent);
    }

    /**
     * 显示非wifi网络提示框，允许后播放视频。
     *
     * @param videoJson 视频信息JSON数据
     * @param comeFrom  来源
     */
    private void showWifiDialog(final String videoJson, final String comeFrom) {
        // Allowing sets wifiAllowed before the player opens, so the dialog does not return for
        // this fragment; the forbid button has no listener, so the video is simply not opened.
        CustomerDialog customerDialog = new CustomerDialog(activity2);
        customerDialog.setMessage(R.string.network_not_wifi_hint)
                .setOkButton(com.gartetor.R.string.dialog_network_allow, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        wifiAllowed = true;
                        openVideoPlayer(videoJson, comeFrom);
                    }
                })
                .setCancelButton(com.gartetor.R.string.dialog_network_forbid, null);
        customerDialog.show();
    }

    /**
     * 读取raw目录下HTML文件方法
     *
     * @param htmlId HTML文件ID
     * @return HTML文件内容字符串，若未获取到则返回空字符串
     */
    private String readRawText(int htmlId) {
        // Lines are joined without their line breaks. Any failure is logged and gives an empty
        // string, which makes loadTemplate stop at its blank check.
        InputStreamReader inputReader = null;
        try {
            inputReader = new InputStreamReader(getResources().openRawResource(htmlId));
            BufferedReader bufReader = new BufferedReader(inputReader);
            String line = "";
            StringBuilder result = new StringBuilder();
            while ((line = bufReader.readLine()) != null)
                result.append(line);
            return result.toString();
        } catch (Exception e) {
            Logger2.getLogger().e(e.toString());
            return "";
        } finally {
            if (inputReader != null) {
                try {
                    inputReader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void loadHtml(String url) {
        // Only flag 1 renders the card from the local template; onCreate gives other flags a cards
        // URL, which the base viewer loads.
        if (chapterViewModel.getCourseState().getFlags() == 1) {
            loadTemplate(knowledgeCard != null ? knowledgeCard.description : "");
        } else {
            super.loadHtml(url);
        }
    }

    /**
     * Fills {domain}, {content} and {date} right away but {javascript} only after fetchCardContent
     * succeeds, so nothing is shown until then. Failed or null results are ignored and null text
     * counts as empty. When verification finishes, the whole method runs again with the same
     * content and starts a fresh request.
     */
    public void loadTemplate(final String content) {
        String htmlTemplate = readRawText(R.raw.template);
        final String domain = ApiHosts.domain;
        String date = DateUtils.getDateTimeByDay(System.currentTimeMillis());
        final String html = htmlTemplate.replace("{domain}", domain).replace("{content}", content).replace("{date}", date);
        // Only a blank result stops here, for example when readRawText failed and returned an
        // empty template.
        if (StringUtils3.isBlank(html)) return;
        //请求 margin
        fetchCardContent(new VerifyListener() {
            @Override
            public void onVerifyFinished() {
                loadTemplate(content);
            }
        }).observe(this, new Observer<Resource2<String>>() {
            @Override
            public void onChanged(@Nullable Resource2<String> resource) {
                if (resource == null || !resource.isSuccess())
                    return;
                String s = resource.data;
                s = s == null ? "" : s;
                String html2 = html.replace("{javascript}", s);
                try {
                    // The base URL sets the page origin, so relative links and scripts in the
                    // template resolve against that host.
                    getWebClient().getWebView().loadDataWithBaseURL(getBaseUrl(), html2, "text/html", "UTF-8", null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    public int getPageIndex() {
        return pageIndex;
    }

    public String getWebPageTag() {
        return webPageTag;
    }

    public boolean getMenuVisible() {
        return menuVisible;
    }

    /**
     * Runs on the main thread and is ignored once the fragment is no longer added. An event
     * without params still calls the page, with "{}". If funconfig is not valid JSON, the
     * exception is caught and the page is not called at all.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void completeLive(LiveParamsHolder event) {
        if (!isAdded()) {
            return;
        }
        try {
            JSONObject result = new JSONObject();
            if (event.getParams() != null) {
                result.put("funconfig", new JSONObject(event.getParams().getFunconfig()));
                //标记直播完成
                result.put("liveComplete", true);
            }
            callClient("CLIENT_OPEN_LIVE", result.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        knowledgeId = args.getString("knowledgeid");
        cardId = args.getString("cardid");
        // The saved state is consulted only when the arguments hold no card id.
        if (cardId == null && savedInstanceState != null) {
            knowledgeId = savedInstanceState.getString("knowledgeid");
            cardId = savedInstanceState.getString("cardid");
        }
        // 获取ChapterDetailViewModel对象
        chapterViewModel = ViewModelProviders.of(getActivity()).get(ChapterDetailViewModel.class);
        // The view model is scoped to the activity, so all card pages share it. The card may be
        // null, and getCardTitle, buildCardsUrl, loadHtml and fetchCardContent each check for
        // that.
        knowledgeCard = chapterViewModel.getKnowledgeCard(knowledgeId, cardId);
        WebViewerParams viewerParams = new WebViewerParams();
        // With flags equal to 1 the URL stays empty because loadHtml builds the page from the
        // template instead.
        viewerParams.setUrl(chapterViewModel.getCourseState().getFlags() == 1 ? "" : buildCardsUrl());
        // These argument entries are rewritten on every onCreate, including after recreation, from
        // the current view model state.
        getArguments().putString("WebAppViewerFragment_pageId", null);
        getArguments().putParcelable("webViewerParams", viewerParams);
        if (getActivity() instanceof ChapterDetailActivity) {
            ((ChapterDetailActivity) getActivity()).applyFragmentScroll();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Saves the ids that onCreate falls back to when the arguments lack a card id.
        outState.putString("knowledgeid", knowledgeId);
        outState.putString("cardid", cardId);
    }

    @Subscribe
    public void pdateJsReceiver(JsCompleteEvent event) {
        // Subscribed without a thread mode, so it may run on the posting thread; the web view call
        // is therefore posted to mainHandler.
        final String callbackId = event.getCallbackId();
        final String data = event.getData();

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Both values become JavaScript literals through toScriptValue; for example,
                // callback id "7" and data "done" give javascript:proxy_completed(7,"done");.
                String script = String.format("javascript:proxy_completed(%s,%s);", toScriptValue(callbackId), toScriptValue(data));
                getWebClient().getWebView().loadUrl(script);

            }
        });
    }

    /**
     * Text that parses as a JSON object, array, number or boolean is kept as written. Anything
     * else, including a bare word or an empty string, becomes a quoted JSON string, and null
     * becomes null.
     */
    private static String toScriptValue(String value) {
        Object parsed;
        try {
            parsed = value == null ? JSONObject.NULL : new JSONTokener(value).nextValue();
        } catch (JSONException e) {
            parsed = value;
        }
        String literal;
        if (parsed instanceof JSONObject || parsed instanceof JSONArray || parsed instanceof Number
                || parsed instanceof Boolean || parsed == JSONObject.NULL) {
            literal = parsed.toString();
        } else {
            literal = JSONObject.quote(String.valueOf(parsed));
        }
        return literal.replace("%", "\\u0025");
    }

    @Override
    public void createWebClient() {
        super.createWebClient();
        // nativeapi: URLs never navigate. "nativeapi:onload" sets load state 1, and any other
        // payload is URL-decoded and handled as video JSON. Empty URLs are swallowed, and all
        // other URLs get the default handling.
        webClient.setWebViewClient(new ViewerWebClient(webViewListener) {
            @Override
            public boolean onOverridUrlLoading(WebView view, String url) {
                if (StringUtils3.isEmpty(url)) {
                    return true;
                }
                if (url.startsWith("nativeapi:")) {
                    String content = url.replace("nativeapi:", "");
                    if ("onload".equals(content)) {
                        //页面加载完成
                        chapterViewModel.setLoadState(1);
                        return true;
                    }
                    try {
                        // Decoding or handling failures are only printed; the URL still counts as
                        // handled.
                        content = URLDecoder.decode(content, "utf-8");
                        handleVideoJson(content);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    return true;
                }
                return super.onOverridUrlLoading(view, url);
            }
        });

    }

    /**
     * Fills the knowledgeMargUrl format with remark, course id, node id, card id, the current
     * account's puid and the student flag, in that order; with no card the card id is empty. The
     * listener goes to loadText, and loadTemplate uses it to run itself again after verification.
     */
    private LiveData<Resource2<String>> fetchCardContent(VerifyListener listener) {
        CourseViewState state = chapterViewModel.getCourseState();
        String remark = state.getRemark();
        String courseId = state.getCourseId();
        String nodeId = state.getNodeId();
        String kid = knowledgeCard != null ? knowledgeCard.id + "" : "";
        String studentFlag = state.getStudentFlag();
        String url = String.format(ApiUrls.knowledgeMargUrl(), remark, courseId, nodeId, kid, AccountManager.getInstance().getCurrentAccount().getPuid(), studentFlag);
        if (ApiDebugFlags.debugEnabled)
            url = url.replace(ApiHosts.devHost, ApiHosts.prodHost);
        return chapterViewModel.getRepository().loadText(getBaseUrl(), url, this, listener);
    }

    /**
     * Besides storing the values the getters return, makes the activity's scrolling follow
     * menuVisible when the host is ChapterDetailActivity.
     */
    public void updateState(int pageIndex, boolean menuVisible, String tag) {
        this.pageIndex = pageIndex;
        this.menuVisible = menuVisible;
        this.webPageTag = tag;
        if (getActivity() instanceof ChapterDetailActivity) {
            ((ChapterDetailActivity) getActivity()).setScrollEnabled(menuVisible);
        }
    }
}
