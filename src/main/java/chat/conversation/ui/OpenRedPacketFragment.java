/*
 * Loads the open state of one red packet and, depending on that state, either shows it in a
 * dialog-style layout or hands it off to a web page and closes the host. onAttach caches the host
 * activity and reads the packet id from the arguments, and onCreateView builds the view holder.
 * onActivityCreated then starts the status request on the fragment's own single-thread executor.
 * The callback hides the loading layout and passes a successful result to showRedPacket; every
 * failure shows a toast and finishes the host. Static accessors at the end let the anonymous
 * listeners and callbacks reach private members, and onDestroy shuts the executor down.
 */
package chat.conversation.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.common.utils.CommonUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.RedPacketForOpen;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.gartetor.to.TMsg;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.base.BaseFragment;
import app.mine.info.ProfileIntents;
import app.base2.task.BackgroundTask;
import app.base2.task.TaskCallback;
import app.base2.task.TaskExecutor;
import app.chat.data.RedPacketStatusStore;
import app.chat.popup.PacketDialogHolder;
import app.api.ApiUrls;
import app.util2.ToastUtils2;
import app.util2.CommonUtils2;
import app.json.GsonFactory;
import app.net.http.HttpHelper;
import com.google.gson.reflect.TypeToken;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@NBSInstrumented
public class OpenRedPacketFragment extends BaseFragment {

    /**
     * Read from the "redPacketId" argument in onAttach; used both to build the status URL and as
     * the key under which the status tag is saved.
     */
    public String redPacketId;
    /**
     * Created in onCreateView and first used by loadRedPacket, so the load must not start before
     * the view exists.
     */
    public PacketDialogHolder viewHolder;
    /**
     * Owned by this fragment alone, so status requests run one at a time off the main thread, and
     * onDestroy can stop them without affecting other screens.
     */
    public ExecutorService executor = Executors.newSingleThreadExecutor();

    public OpenRedPacketFragment() {
    }

    /**
     * Shows the loading layout, fetches and parses the status on the executor, and lets the
     * callback hide the loading layout and pick one of three outcomes: a null result, result 1, or
     * any other result code.
     */
    private void loadRedPacket(String redPacketId) {
        viewHolder.loadingLayout.setVisibility(View.VISIBLE);
        String url = app.api.ApiUrls.getPacketStatusUrl(redPacketId);
        BackgroundTask<TMsg<RedPacketForOpen>> task = new BackgroundTask<TMsg<RedPacketForOpen>>() {
            @Override
            public TMsg<RedPacketForOpen> doInBackground() {
                // Any exception from the HTTP call or the JSON parse is turned into a null result,
                // which onComplete reports as the fixed failure toast before closing the host.
                try {
                    String json = HttpHelper.getText(url);
                    TMsg<RedPacketForOpen> tMsg = GsonFactory.fromJson(
                            json, new TypeToken<TMsg<RedPacketForOpen>>() {}.getType()
                    );
                    return tMsg;
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
        };

        TaskCallback<TMsg<RedPacketForOpen>> callback = new TaskCallback<TMsg<RedPacketForOpen>>() {

            @Override
            public void onComplete(TMsg<RedPacketForOpen> tMsg) {
                // Drops the result once the fragment is detached, so that views and resources are
                // not touched after that.
                if (!isAdded()) {
                    return;
                }
                // Activity.isDestroyed only exists from API 17, so the check is skipped on older
                // devices.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 &&  getHostActivity(OpenRedPacketFragment.this).isDestroyed()) {
                    return;
                }
                getViewHolder(OpenRedPacketFragment.this).loadingLayout.setVisibility(View.GONE);
                if (tMsg == null) {
                    ToastUtils2.showToast(getHostActivity(OpenRedPacketFragment.this), "获取红包信息失败");
                    getHostActivity(OpenRedPacketFragment.this).finish();
                } else if (tMsg.getResult() == 1) {
                    RedPacketForOpen packet = tMsg.getMsg();
                    showRedPacket(OpenRedPacketFragment.this, packet);
                } else {
                    String errorMsg = tMsg.getErrorMsg();
                    if (TextUtils.isEmpty(errorMsg)) {
                        errorMsg = "获取红包信息失败";
                    }
                    ToastUtils2.showToast(getHostActivity(OpenRedPacketFragment.this), errorMsg);
                    getHostActivity(OpenRedPacketFragment.this).finish();
                }
            }

            // Reports a task error with the same toast and then closes the host.
            @Override
            public void onError(Throwable e) {
                ToastUtils2.showToast(getHostActivity(OpenRedPacketFragment.this), "获取红包信息失败");
                getHostActivity(OpenRedPacketFragment.this).finish();
            }
        };
        // Runs the task on this fragment's executor rather than a shared one, so shutdownNow in
        // onDestroy only affects this request.
        TaskExecutor.getInstance().execute(task, executor).setCallback(callback);
    }

    /**
     * Host activity cached in onAttach; used to finish the screen, start the web viewer and load
     * the avatar.
     */
    public Activity activity;
    /**
     * The status tag is saved before any branch runs, so it is stored even when the packet goes
     * straight to the web viewer. Status -1 opens the detail page with flag 0 and closes this
     * screen; status 1 shows the title and makes the open icon launch the page with flag 1; any
     * other status hides the open controls and shows the packet content as a tip.
     */
    private void showRedPacket(RedPacketForOpen packet) {
        RedPacketStatusStore.getInstance(getContext()).saveStatusTag(redPacketId, packet.getStatustag());
        if (packet.getStatus() == -1) {
            openWebViewer(packet.getId(), false);
            return;
        }
        viewHolder.mainLayout.setVisibility(View.VISIBLE);
        viewHolder.closeButton.setVisibility(View.VISIBLE);
        loadAvatar(packet);
        viewHolder.userNameView.setText(String.format(getString(R.string.message_someone_red_packet), packet.getName()));
        if (packet.getStatus() == 1) {
            viewHolder.packetTitleView.setText(packet.getTitle());
            viewHolder.openIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    // When isFastClick(300) returns true the tap is ignored, but the tracing exit
                    // call still runs so that each enter call has a matching exit.
                    if (CommonUtils.isFastClick(300)) {
                        NBSActionInstrumentation.onClickEventExit();
                        return;
                    }
                    grabRedPacket(OpenRedPacketFragment.this, packet.getId(), true);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        } else {
            viewHolder.openIcon.setVisibility(View.GONE);
            viewHolder.sendDescView.setVisibility(View.GONE);
            viewHolder.packetTitleView.setVisibility(View.GONE);
            viewHolder.packetTipView.setVisibility(View.VISIBLE);
            viewHolder.packetTipView.setText(packet.getContent());
        }
        // Type 3 hides the more-info view with INVISIBLE, so it still keeps its space in the
        // layout. Other types make it open the detail page with flag 0, and type 1 also replaces
        // the send description text.
        if (packet.getPacketType() == 3) {
            viewHolder.moreInfoView.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.moreInfoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    if (CommonUtils.isFastClick(300)) {
                        NBSActionInstrumentation.onClickEventExit();
                        return;
                    }
                    grabRedPacket(OpenRedPacketFragment.this, packet.getId(), false);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            if (packet.getPacketType() == 1) {
                viewHolder.sendDescView.setText("发了一个拼手气红包");
            }
        }
        viewHolder.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                getHostActivity(OpenRedPacketFragment.this).finish();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * Loads the sender's picture into the avatar, with the default head drawable as the fallback
     * image, and makes a tap on it open the profile for the packet's uid.
     */
    private void loadAvatar(RedPacketForOpen packet) {
        CommonUtils2.loadImage(activity, packet.getPicture(),
                viewHolder.avatarView, com.gartetor.R.drawable.icon_user_head_portrait);
        viewHolder.avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                Intent intent = ProfileIntents.createProfileIntentForIds(getContext(), null, packet.getUid());
                startActivity(intent);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * Maps the flag to the URL's second argument (true gives 1, false gives 0), passes the
     * parameters under the "webViewerParams" key and then finishes the host, so the dialog does
     * not stay behind the page.
     */
    private void openWebViewer(String redPacketId, boolean isLuck) {
        WebViewerParams webViewerParams = new WebViewerParams();
        webViewerParams.setUrl(ApiUrls.getRedPacketDetailUrl(redPacketId, isLuck ? 1 : 0)); //if luck:  1
        webViewerParams.setUseClientTool(3);
        webViewerParams.setCanPull(true);

        Intent intent = new Intent(activity, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", webViewerParams);
        activity.startActivity(intent);

        activity.finish();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The tracing calls in this and the other lifecycle methods wrap the superclass call to
        // record when each stage of the fragment starts and ends.
        NBSTraceEngine.startTracingInFragment(OpenRedPacketFragment.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(OpenRedPacketFragment.class.getName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(OpenRedPacketFragment.class.getName(), "com.elnoren.mobile.chat.ui.OpenRedPacketFragment", container);
        // Inflated with a null parent, so the inflater does not apply the root element's layout_*
        // attributes.
        View view = inflater.inflate(R.layout.fragment_open_red_packet, null);
        viewHolder = new PacketDialogHolder(view);
        // A tap on the root area outside the card closes the host, while the empty listener on
        // mainLayout consumes taps on the card itself.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        viewHolder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //dont forward event to parent view
            }
        });
        NBSFragmentSession.fragmentOnCreateViewEnd(OpenRedPacketFragment.class.getName(), "com.elnoren.mobile.chat.ui.OpenRedPacketFragment");
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Started here because by this point onAttach has set the id and the activity, and
        // onCreateView has built the view holder.
        loadRedPacket(redPacketId);
    }

    @Override
    public void onDestroy() {
        // shutdownNow tries to interrupt a request that is still running, and the isAdded check in
        // the callback covers a result that arrives late.
        executor.shutdownNow();
        super.onDestroy();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = getActivity();
        // The arguments are read without a null check, so the fragment has to be created with a
        // Bundle that holds "redPacketId".
        Bundle arguments = getArguments();
        redPacketId = arguments.getString("redPacketId");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, OpenRedPacketFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(OpenRedPacketFragment.class.getName(), "com.elnoren.mobile.chat.ui.OpenRedPacketFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(OpenRedPacketFragment.class.getName(), "com.elnoren.mobile.chat.ui.OpenRedPacketFragment");
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(OpenRedPacketFragment.class.getName(), "com.elnoren.mobile.chat.ui.OpenRedPacketFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(OpenRedPacketFragment.class.getName(), "com.elnoren.mobile.chat.ui.OpenRedPacketFragment");
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().
                fragmentSessionPause(OpenRedPacketFragment.class.getName()
                        , OpenRedPacketFragment.this);
        super.onPause();
    }

    /**
     * The static accessors give the anonymous classes a single path into this fragment's members.
     */
    public static Activity getHostActivity(OpenRedPacketFragment fragment) {
        return fragment.activity;
    }

    public static void showRedPacket(OpenRedPacketFragment fragment, RedPacketForOpen packet) {
        fragment.showRedPacket(packet);
    }

    /**
     * Does not contact the server; it only opens the detail page, passing split on as the page's
     * isLuck flag.
     */
    public static void grabRedPacket(OpenRedPacketFragment fragment, String redPacketId, boolean split) {
        fragment.openWebViewer(redPacketId, split);
    }

    public static PacketDialogHolder getViewHolder(OpenRedPacketFragment fragment) {
        return fragment.viewHolder;
    }

    public NBSTraceUnit _nbs_trace;

}
