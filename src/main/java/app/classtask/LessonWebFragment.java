/*
 * A web fragment that, when its view is created, reads clazzId, courseId and chatId from the JSON
 * extras of its WebViewerParams. It then loads that chat's course messages through a one-shot
 * DataLoader and opens the first course attachment in a WebAppCommonViewer activity. It also
 * listens on the default EventBus for ChatMessageEvents from the same chat, opening their
 * attachments at once while resumed and queuing them in pendingAttachments otherwise. Each
 * onResume opens at most one queued attachment. NBS session and trace calls wrap each lifecycle
 * callback around its super call.
 */
package app.classtask;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttChatCourse;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.mooc.course.net.api.ApiUrls;
import app.attachment.AttachmentParser;
import app.chat.model.ChatMessageEvent;
import app.imaging.GsonProvider;
import app.util2.StringUtils3;
import app.webapp.ui.HomeWebAppFragment;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课程网页，打开聊天中收到的课程附件
 */
@NBSInstrumented
public class LessonWebFragment extends HomeWebAppFragment {
    /**
     * Loader id, destroyed before each init so a fresh load runs, and destroyed again once the
     * result arrives.
     */
    public static final int LOADER_CHAT_COURSE = 32770;
    public WebViewerParams webViewerParams;
    public String clazzId;
    public String courseId;
    public String chatId;
    // 页面处于前台时直接打开附件，否则先缓存
    public boolean foreground;
    public NBSTraceUnit traceUnit;
    /**
     * FIFO queue fed by loader results and bus events; onResume and onLoadFinished each remove at
     * most one entry.
     */
    public List<Attachment> pendingAttachments = new ArrayList<>();

    private void loadAttachments() {
        // Without params nothing loads; any JSON or lookup failure is printed and leaves the
        // loader unstarted.
        if (webViewerParams != null) {
            try {
                String extras = webViewerParams.getExtras();
                JSONObject object = new JSONObject(extras);
                // optString yields "" for missing keys, so the URL gets empty segments rather than
                // "null".
                clazzId = object.optString("clazzId");
                courseId = object.optString("courseId");
                chatId = object.optString("chatId");
                // initLoader reuses an existing loader with the same id and ignores new args, so
                // destroying first forces the new URL to be used.
                getLoaderManager().destroyLoader(LOADER_CHAT_COURSE);
                Bundle args = new Bundle();
                String uid = AccountManager.getInstance().getAccount().getUid();
                // Argument order chatId, uid, courseId, clazzId must match the placeholders of the
                // URL template.
                args.putString("apiUrl", String.format(ApiUrls.getChatCourseMessagesUrl(), chatId, uid, courseId, clazzId));
                getLoaderManager().initLoader(LOADER_CHAT_COURSE, args, new ChatCourseLoaderCallbacks());
                // The loading indicator stays until onLoadFinished hides it, whatever the status.
                webClient.showLoading();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void openChatCourse(Attachment attachment) {
        // Only attachments carrying a chat-course part with a non-blank URL open anything; all
        // others are dropped silently.
        if (attachment.getAtt_chat_course() != null) {
            String uid = AccountManager.getInstance().getAccount().getUid();
            String puid = AccountManager.getInstance().getAccount().getPuid();
            AttChatCourse chatCourse = attachment.getAtt_chat_course();
            WebViewerParams params = new WebViewerParams();
            params.setUseClientTool(2);
            String url = chatCourse.getUrl();
            if (!StringUtils3.isBlank(url)) {
                // Joins with & when a query already exists: "p?a=1" becomes
                // "p?a=1&tid=<uid>&uid=<puid>&appTypeSk=9". Note that tid carries uid and the uid
                // parameter carries puid.
                params.setUrl((url.contains("?") ? url + "&" : url + "?") + "tid=" + uid + "&uid=" + puid
                        + "&appTypeSk=9");
                params.setTitle("");
                Intent intent = new Intent(getActivity(), WebAppCommonViewer.class);
                intent.putExtra("webViewerParams", params);
                getActivity().startActivity(intent);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(LessonWebFragment.class.getName(),
                "com.elnoren.mobile.fanya.ui.FanYaLessonWebFragment", container);
        // onCreateView can run again when the view is recreated, while unregistering happens only
        // in onDestroy, so this check prevents a second registration.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
        webViewerParams = (WebViewerParams) getArguments().get("webViewerParams");
        loadAttachments();
        View view = super.onCreateView(inflater, container, savedInstanceState);
        NBSFragmentSession.fragmentOnCreateViewEnd(LessonWebFragment.class.getName(),
                "com.elnoren.mobile.fanya.ui.FanYaLessonWebFragment");
        return view;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(LessonWebFragment.class.getName(), this);
        // Cleared so events arriving while paused are queued instead of opened.
        foreground = false;
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(LessonWebFragment.class.getName(),
                "com.elnoren.mobile.fanya.ui.FanYaLessonWebFragment");
        foreground = true;
        // Only the head of the queue opens per resume; the rest wait for later resumes.
        if (pendingAttachments.size() > 0) {
            Attachment attachment = pendingAttachments.get(0);
            pendingAttachments.remove(0);
            openChatCourse(attachment);
        }
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(LessonWebFragment.class.getName(),
                "com.elnoren.mobile.fanya.ui.FanYaLessonWebFragment");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(ChatMessageEvent event) {
        // Events from other chats are ignored; ThreadMode.MAIN keeps queue access on the same
        // thread as the lifecycle callbacks.
        if (StringUtils3.isEqual(event.getChatId(), chatId)) {
            Attachment attachment = AttachmentParser.parse(event.getMessage());
            if (foreground) {
                openChatCourse(attachment);
            } else {
                pendingAttachments.add(attachment);
            }
        }
    }

    /**
     * Params travel in the arguments Bundle, where onCreateView reads them back.
     */
    public static LessonWebFragment newInstance(WebViewerParams params) {
        LessonWebFragment fragment = new LessonWebFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("webViewerParams", params);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(LessonWebFragment.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(LessonWebFragment.class.getName());
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance()
                .fragmentSessionStarted(LessonWebFragment.class.getName(), "com.elnoren.mobile.fanya.ui.FanYaLessonWebFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(LessonWebFragment.class.getName(), "com.elnoren.mobile.fanya.ui.FanYaLessonWebFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, LessonWebFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    @NBSInstrumented
    public class ChatCourseDataParser implements DataLoader.OnCompleteListener {
        public ChatCourseDataParser() {}

        @Override
        public void onCompleteInBackground(Context context, int id, Result result) {
            try {
                String rawData = result.getRawData();
                JSONObject object = new JSONObject(rawData);
                Gson gson = GsonProvider.getGson();
                ArrayList<Attachment> list = new ArrayList<>();
                result.setStatus(object.optInt("result"));
                JSONArray array = object.optJSONArray("data");
                // A missing "data" array leaves the list empty, so a status of 1 then opens
                // nothing.
                for (int i = 0; array != null && i < array.length(); i++) {
                    JSONObject item = array.optJSONObject(i);
                    Type type = new TypeToken<ArrayList<Attachment>>() {}.getType();
                    JSONArray messages = item.optJSONArray("message");
                    String json;
                    if (!(messages instanceof JSONArray)) {
                        json = messages.toString();
                    } else {
                        json = NBSJSONArrayInstrumentation.toString(messages);
                    }
                    // Each item's messages are deserialized with Gson and appended in order, so
                    // the first message of the first item becomes the head of the queue.
                    list.addAll((ArrayList) (!(gson instanceof Gson) ? gson.fromJson(json, type)
                            : NBSGsonInstrumentation.fromJson(gson, json, type)));
                }
                result.setData(list);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public final class ChatCourseLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {
        @Override
        public void onLoadFinished(Loader<Result> loader, Result result) {
            webClient.hideLoading();
            // Only status 1 is handled. The head is opened when it is non-null and the fragment is
            // resumed; otherwise it stays queued for onResume.
            if (result.getStatus() == 1) {
                pendingAttachments.addAll((List) result.getData());
                if (pendingAttachments.size() > 0) {
                    Attachment attachment = pendingAttachments.get(0);
                    if (attachment != null && foreground) {
                        pendingAttachments.remove(0);
                        openChatCourse(attachment);
                    }
                }
            }
            // Destroying here delivers the result once and lets the next loadAttachments start
            // clean.
            LessonWebFragment.this.getLoaderManager().destroyLoader(LOADER_CHAT_COURSE);
        }

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            // The args carry the apiUrl built in loadAttachments.
            DataLoader loader = new DataLoader(LessonWebFragment.this.getActivity(), args);
            loader.setOnCompleteListener(new ChatCourseDataParser());
            return loader;
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {}
    }
}
