/*
 * Hosts the editor's bottom tool panel and a short-lived popup that offers the most recent photo.
 * The panel is a footer container that holds a child OperationFragment. onActivityCreated relies
 * on the views found in onCreateView. It creates the child, passes it the callback and the
 * "list_tools" names, and links the photo popup to the PathSelectListener. openPanel and
 * closePanel switch the icon, the footer visibility and panelState, and may post a PanelStateEvent
 * on the default EventBus. A FileUploader is created in onResume and released in onPause, so the
 * recent-photo lookup needs the fragment to be resumed.
 */
package note.editor;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elnoren.libhtmleditor.R;
import com.elnoren.mobile.dalnetia.bean.AlbumItem;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.event.PanelStateEvent;
import app.base.BaseFragment;
import app.image3.FileUploader;
import app.swipeback.PopupManager;
import app.common.util.tools.DensityUtil;
import app.util2.CommonUtils2;
import app.util2.StringUtils3;
import app.media.image.ImageLoader2;
import chat.conversation.ui.ChatInputListener;
import chat.conversation.ui.RecentImagePopupWindow;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

@NBSInstrumented
public class OperationBottomFragment2 extends BaseFragment implements View.OnClickListener {

    /**
     * Values held in panelState and passed to PanelToggleListener.onPanelToggled.
     */
    public static final int STATE_CLOSED = 0;
    public static final int STATE_OPEN = 2;

    private ImageView operationIcon;
    private View footerPanel;
    private ChatInputListener callback;
    private PathSelectListener listener;
    private OperationFragment operationFragment;
    private PanelToggleListener toggleListener;
    /**
     * Replaced in every onResume and released in onPause; it stays null until the first resume.
     */
    private FileUploader albumFetcher;
    /**
     * Remembers the time of the last photo offered, so the same photo is never offered twice;
     * assigned in onActivityCreated.
     */
    private SharedPreferences recentPrefs;
    /**
     * Bound to the looper of the thread that constructs the fragment; it runs the delayed panel
     * and popup actions.
     */
    private Handler handler = new Handler();
    private RecentImagePopupWindow photoPopup;
    /**
     * Becomes STATE_OPEN only inside openPanel's delayed runnable, and STATE_CLOSED at once in
     * closePanel.
     */
    public int panelState = STATE_CLOSED;
    /**
     * Set by the host while a voice recording runs in the panel, and once it has finished.
     */
    public boolean isRecording = false;
    public boolean recordFinished = false;
    /**
     * Filled from the "list_tools" argument in onActivityCreated and forwarded to the child
     * fragment.
     */
    private List<String> toolList = new ArrayList<>();
    /**
     * Both flags gate the PanelStateEvent posts: an event goes out only when events are enabled
     * and not suppressed.
     */
    private boolean eventsEnabled = false;
    private boolean eventsSuppressed = false;
    public NBSTraceUnit traceUnit;

    private void initView(View view) {
        operationIcon = (ImageView) view.findViewById(R.id.iv_operation);
        footerPanel = view.findViewById(R.id.fl_footer_panel);
    }

    /**
     * Returns 0 when nothing is stored yet, so the first recent photo always passes the time
     * check.
     */
    public long getLastPictureTime() {
        return recentPrefs.getLong("last_picture_time", 0);
    }

    public void setLastPictureTime(long time) {
        SharedPreferences.Editor editor = recentPrefs.edit();
        editor.putLong("last_picture_time", time);
        // commit writes synchronously, so the new time is stored before the popup is scheduled.
        editor.commit();
    }

    /**
     * Takes effect immediately, unlike openPanel, so panelState is already STATE_CLOSED when this
     * returns.
     */
    public void closePanel() {
        operationFragment.setCurrentItem(0);
        operationIcon.setImageResource(R.drawable.note_panel_open);
        footerPanel.setVisibility(View.GONE);
        panelState = STATE_CLOSED;
        if (eventsEnabled && !eventsSuppressed) {
            EventBus.getDefault().post(new PanelStateEvent(false));
        }
    }

    public void hidePanel() {
        closePanel();
    }

    public void showPanel() {
        openPanel();
    }

    /**
     * Offers a photo only if it is newer than the last one offered and less than 600,000 ms old.
     * For example, a photo time of 1,000,000, a stored time of 900,000 and a current time of
     * 1,500,000 give an age of 500,000, which is under the limit. The photo is shown and 1,000,000
     * is stored.
     */
    public void showRecentPicturePopup() {
        AlbumItem photo = albumFetcher.fetchRecent(getActivity());
        if (photo == null) {
            return;
        }
        // A photo at or before the stored time has already been offered once.
        long lastTime = getLastPictureTime();
        if (photo.getTokenTime() <= lastTime) {
            return;
        }
        // only pictures taken within the last ten minutes are offered
        long now = System.currentTimeMillis();
        if (now - photo.getTokenTime() > 600000) {
            return;
        }
        // The time is stored before the path checks, so a photo without a usable path is skipped
        // for good.
        setLastPictureTime(photo.getTokenTime());
        String imagePath = photo.getMediaPath();
        if (StringUtils3.isEmpty(imagePath)) {
            imagePath = photo.getMediaPath();
        }
        if (StringUtils3.isEmpty(imagePath)) {
            return;
        }
        // The image is loaded now so it is ready when the popup appears 300 ms later.
        ImageLoader2.loadImage(getActivity(), imagePath, photoPopup.imageView);
        photoPopup.bindClickValue(imagePath);
        // The runnable can outlive the activity, so it checks that the activity still exists
        // before touching views.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (CommonUtils2.isActivityDestroyed(getActivity())) {
                    return;
                }

                int xPos = DensityUtil.dpToPx(getActivity(), 12f);
                // The y offset is measured up from the bottom: the footer panel's height plus 55
                // dp, with the popup 12 dp in from the left.
                int yPos = footerPanel.getHeight()
                        + DensityUtil.dpToPx(getActivity(), 55f);
                photoPopup.showAtLocation(getView(), Gravity.BOTTOM | Gravity.LEFT, xPos, yPos);
                PopupManager.getInstance().add(photoPopup);
            }
        }, 300);
        // Posted 5,300 ms after the call, so the popup stays on screen for about five seconds
        // after it appears.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (CommonUtils2.isActivityDestroyed(getActivity())) {
                    return;
                }
                photoPopup.dismiss();
            }
        }, 5300);
    }

    /**
     * The keyboard is hidden first and the open state is applied 50 ms later. Until then,
     * panelState still reads STATE_CLOSED, even though the open event is posted immediately.
     */
    public void openPanel() {
        CommonUtils2.hideSoftInput(getActivity(), footerPanel);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                operationFragment.setCurrentItem(0);
                operationIcon.setImageResource(R.drawable.note_panel_close);
                footerPanel.setVisibility(View.VISIBLE);
                panelState = STATE_OPEN;
            }
        }, 50);

        if (eventsEnabled && !eventsSuppressed) {
            EventBus.getDefault().post(new PanelStateEvent(true));
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A private preferences file that holds only the last offered photo time.
        recentPrefs = getActivity().getSharedPreferences("recent_picture", Context.MODE_PRIVATE);
        photoPopup = new RecentImagePopupWindow(getActivity());
        operationFragment = new OperationFragment();
        // The child first gets the host's own arguments; these are replaced further down by a
        // bundle that holds just the tool names.
        operationFragment.setArguments(getArguments());
        // Forwards a callback set before the child existed; setCallback could not pass it on
        // earlier because operationFragment was null.
        setCallback(callback);
        getChildFragmentManager()
                .beginTransaction()
                .replace(R.id.fl_footer_panel, operationFragment)
                .commitAllowingStateLoss();
        operationIcon.setOnClickListener(this);
        // The panel starts hidden, which matches the initial STATE_CLOSED.
        footerPanel.setVisibility(View.GONE);
        photoPopup.setListener(new RecentImagePopupWindow.OnImageSelectedListener() {
            @Override
            public void onImageSelected(String imagePath) {
                if (listener != null) {
                    listener.onPathSelected(imagePath);
                }
            }
        });
        // getArguments() must not be null here. If the key is missing, toolList becomes null and
        // the child shows its default tool set.
        toolList = getArguments().getStringArrayList("list_tools");
        if (operationFragment != null) {
            Bundle data = new Bundle();
            data.putStringArrayList("list_tools", (ArrayList<String>) toolList);
            // getStringArrayList returns an ArrayList, so the cast holds for whatever was stored
            // under the key.
            operationFragment.setArguments(data);
        }
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // The icon tap only offers the recent photo and reports the current panelState; it does
        // not open or close the panel itself.
        if (v == operationIcon) {
            showRecentPicturePopup();
            if (toggleListener != null) {
                toggleListener.onPanelToggled(panelState);
            }
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(OperationBottomFragment2.class.getName(),
                "com.elnoren.libhtmleditor.ui.OperationBottomFragment", container);
        View rootView = inflater.inflate(R.layout.fra_operation_bottom, null);
        initView(rootView);
        NBSFragmentSession.fragmentOnCreateViewEnd(OperationBottomFragment2.class.getName(),
                "com.elnoren.libhtmleditor.ui.OperationBottomFragment");
        return rootView;
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(OperationBottomFragment2.class.getName(), this);
        super.onPause();
        // The fetcher is released after the base pause, and a new one is created on the next
        // resume.
        albumFetcher.release();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(OperationBottomFragment2.class.getName(),
                "com.elnoren.libhtmleditor.ui.OperationBottomFragment");
        super.onResume();
        albumFetcher = new FileUploader(getContext());
        NBSFragmentSession.fragmentSessionResumeEnd(OperationBottomFragment2.class.getName(),
                "com.elnoren.libhtmleditor.ui.OperationBottomFragment");
    }

    /**
     * Can be called before or after onActivityCreated; the stored value is passed to the child
     * once the child exists.
     */
    public void setCallback(ChatInputListener callback) {
        this.callback = callback;
        if (operationFragment != null) {
            operationFragment.setCallback(callback);
        }
    }

    public void setListener(PathSelectListener listener) {
        this.listener = listener;
    }

    public void setToggleListener(PanelToggleListener toggleListener) {
        this.toggleListener = toggleListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(OperationBottomFragment2.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(OperationBottomFragment2.class.getName());
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(OperationBottomFragment2.class.getName(), "com.elnoren.libhtmleditor.ui.OperationBottomFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(OperationBottomFragment2.class.getName(), "com.elnoren.libhtmleditor.ui.OperationBottomFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, OperationBottomFragment2.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Receives the path of the recent photo that the user picks from the popup.
     */
    public interface PathSelectListener {
        void onPathSelected(String path);
    }

    /**
     * Receives panelState as it was at the time of the tap, either STATE_CLOSED or STATE_OPEN.
     */
    public interface PanelToggleListener {
        void onPanelToggled(int state);
    }
}
