package d.g.l0.notedetail;

import android.content.res.AssetManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.widget.NoteDetailWebView;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.networkbench.agent.impl.instrumentation.NBSWebLoadInstrument;

import app.web.JsInterfaceFactory;
import app.web.WebViewContainer;
import app.web.WebViewConfigFactory;
import note.editor.EditorJsBridge;
import note.editor.EditorJsInterface;
import app.image3.WebViewLauncher;
import app.webview.chrome.BaseWebViewClient;
import app.util2.StringUtils3;
import app.base.BaseFragment;
import app.json.GsonBuilderHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Shows one note in a web view container and sends the note to the page as JSON once the page has
 * loaded.
 */
@NBSInstrumented
public class NoteDetailFragment extends BaseFragment {

    public WebViewContainer webContainer;
    public ContentLoadingProgressBar loadingBar;
    public CToolbar toolbar;
    public View rootView;
    public EditorJsBridge jsBridge;

    public static final String ARG_CONTENT = "content";

    public CToolbar.OnActionClickListener toolbarListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View v) {
            if (v == NoteDetailFragment.this.toolbar.getRightAction()) {
                sendSampleNote();
            }
        }
    };


    public String noteContent;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // When no content argument is given, the note falls back to the bundled note.txt asset.
        // readLine strips the line breaks, so the lines are joined with nothing between them.
        // The activity started from its manifest entry, with no extras, hands over no arguments.
        noteContent = getArguments() != null ? getArguments().getString(ARG_CONTENT) : null;
        if (noteContent == null) {
            AssetManager am = getResources().getAssets();
            try {
                InputStream i = am.open("note.txt");
                BufferedReader r = new BufferedReader(new InputStreamReader(i));
                StringBuilder total = new StringBuilder();
                String str;
                while ((str = r.readLine()) != null) {
                    total.append(str);
                }
                noteContent = total.toString();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        setupViews();
    }

    private void setupViews() {
        toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.getRightAction().setActionIcon(toolbar.getIconMore());
        toolbar.setOnActionClickListener(toolbarListener);

        loadingBar = rootView.findViewById(R.id.pb_loading);
        loadingBar.show();
        initWebView();

        // A container that is obtained may already have a loaded page, so the note is sent right
        // away. Otherwise it is sent from onPageFinished.
        if (webContainer.isPageLoaded()) {
            sendNote(noteContent);
        } else {
            webContainer.loadPage();
        }
    }

    private void sendNote(String noteContent) {

        Note note = new Note();
        note.setContent(noteContent);

        Gson gson = new GsonBuilderHelper().withDefaults().create();
        String json = NBSGsonInstrumentation.toJson(gson, note);
        if (!StringUtils3.isEmpty(json)) {
            // Newlines and carriage returns, both as literal characters and as JSON escape
            // sequences, become spaces. Already-escaped quote entities are escaped again,
            // apostrophes become &apos;, and U+2028 becomes a space, so the string can be embedded
            // in a script call.
            String noteContent2 = json.replaceAll("\\\\n", " ").replaceAll("\n", " ").replaceAll("\\\\r", " ").replaceAll("\r", " ").replaceAll("\\&quot;", "\\\\&quot;").replaceAll("'", "&apos;").replaceAll("\\u2028", " ");
            jsBridge.setNoteContent2(noteContent2, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                }
            });
        }

    }

    private void sendSampleNote() {

        jsBridge.setNoteHtml2("{\"cid\":\"18c1a8b5-b578-4c44-80ed-792680626cbc\",\"content\":\"\",\"createName\":\"李明\",\"createTime\":\"09-09 14:43\",\"hasDelete\":1,\"hasEdit\":1,\"hasReader\":0,\"hasRestore\":0,\"openedState\":2,\"puid\":\"12345678\",\"readCount\":\"9\",\"replyCount\":0,\"updateText\":\"\",\"updateTime\":\"09-22 10:48\"}");
        jsBridge.setTitle("2020年9月问题汇总【每天更新ing】");
    }

    private void initWebView() {
        webContainer = WebViewContainer.obtain(getActivity(), NoteDetailWebView.class, JsInterfaceFactory.create("javaJs"), WebViewConfigFactory.create(getContext()));
        WebSettings s = webContainer.getWebView().getSettings();
        s.setJavaScriptEnabled(true);
        s.setSavePassword(false);
        s.setAllowFileAccessFromFileURLs(false);
        s.setAllowFileAccess(true);
        s.setAppCacheEnabled(true);
        s.setBlockNetworkImage(false);
        // 开启 DOM storage API 功能
        s.setDomStorageEnabled(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            s.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        setupWebClient();

        jsBridge = new EditorJsBridge(webContainer.getWebView(), getHandler());
        jsBridge.configureWebView();
        ((EditorJsInterface) webContainer.getJsInterface()).setListener(jsBridge);

        // the web view takes the placeholder's slot in its parent
        View placeholder = rootView.findViewById(R.id.placeholder_note_view);
        // The web view takes the placeholder's index in the same parent, so the layout order is
        // kept.
        ViewGroup parent = (ViewGroup) placeholder.getParent();
        int position = parent.indexOfChild(placeholder);
        parent.removeView(placeholder);
        ViewGroup parentView = (ViewGroup) webContainer.getWebView().getParent();
        // A container that is reused may still be attached to an earlier parent. A view can have
        // only one parent, so it is detached first.
        if (parentView != null) {
            parentView.removeView(webContainer.getWebView());
        }

        parent.addView(webContainer.getWebView(), position);
    }

    private void setupWebClient() {
        WebView webview = webContainer.getWebView();
        BaseWebViewClient webViewClient = new BaseWebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // The page-loaded flag lets a later setupViews with the same container skip
                // reloading.
                webContainer.setPageLoaded(true);
                loadingBar.hide();
                sendNote(noteContent);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any SSL error cancels the load.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("www.")) {
                    url = "http://" + url;
                }
                String scheme = Uri.parse(url).getScheme();
                // Returning true here consumes tel: links without opening them.
                if (url.startsWith("tel:")) {
                    return true;
                }
                // mailto: links and schemes other than http, https and ftp go to the base client.
                // Web links open through WebViewLauncher instead of in this view.
                if (url.startsWith("mailto:")
                        || (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme) && !"ftp".equalsIgnoreCase(scheme))) {
                    return super.shouldOverrideUrlLoading(view, url);
                }

                WebViewLauncher.openUrl(NoteDetailFragment.this.getContext(), url);
                return true;
            }
        };
        if (!(webview instanceof WebView)) {
            webview.setWebViewClient(webViewClient);
        } else {
            NBSWebLoadInstrument.setWebViewClient(webview, webViewClient);
        }
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(NoteDetailFragment.class.getName(), "com.elnoren.study.note.ui.NoteDetailFragment", container);
        rootView = inflater.inflate(R.layout.fragment_note_detail, container, false);
        NBSFragmentSession.fragmentOnCreateViewEnd(NoteDetailFragment.class.getName(), "com.elnoren.study.note.ui.NoteDetailFragment");
        return rootView;
    }


    @Override
    public void onDestroyView() {
        // The container is detached only if this activity still owns it, so a container that has
        // been taken over elsewhere is not torn down.
        if (webContainer.getOwnerActivity() == getActivity()) {
            webContainer.detach(getActivity());
        }
        super.onDestroyView();
    }

    public static NoteDetailFragment newInstance(Bundle args) {
        NoteDetailFragment fragment = new NoteDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public NBSTraceUnit _nbs_trace;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(NoteDetailFragment.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(NoteDetailFragment.class.getName());
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(NoteDetailFragment.class.getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(NoteDetailFragment.class.getName(), "com.elnoren.study.note.ui.NoteDetailFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(NoteDetailFragment.class.getName(), "com.elnoren.study.note.ui.NoteDetailFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(NoteDetailFragment.class.getName(), "com.elnoren.study.note.ui.NoteDetailFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(NoteDetailFragment.class.getName(), "com.elnoren.study.note.ui.NoteDetailFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, NoteDetailFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
