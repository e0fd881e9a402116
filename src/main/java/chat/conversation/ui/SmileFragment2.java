/*
 * Shows the emoji panel for chat input and keeps a most-recently-used list of up to 7 smileys,
 * saved in preferences as a JSON array of smiley texts. onActivityCreated fills allSmiles from
 * SmileUtils.listPanelSmile, then loads the saved recent list, reads the delete-button argument
 * and builds the view. That order matters because saved texts are resolved against allSmiles. A
 * tap goes to the ChatInputListener and then moves the smiley to the front of the recent list. The
 * recent list is reloaded when the fragment is shown again or a RefreshRecentSmileEvent arrives
 * through EventBus.
 */
package chat.conversation.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.mobile.chat.util.SmileUtils;
import com.elnoren.mobile.chat.widget.SmilesView;
import com.elnoren.mobile.chat.widget.SmilesViewGroup;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.base.BaseFragment;
import app.common.util.tools.DensityUtil;
import app.chat.model.RefreshRecentSmileEvent;
import app.image3.PreferenceUtils;
import app.json.GsonFactory;
import app.util2.StringUtils3;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

@NBSInstrumented
public class SmileFragment2 extends BaseFragment {
    /**
     * Preference key holding the recent smiley texts as a JSON string array, most recent first.
     */
    public static final String RECENT_SMILE_KEY = "key_recent_smile_data";
    /**
     * Argument key for delStatus. A value of 1 hides the delete button, and the value defaults to
     * 0 when absent.
     */
    public static final String NO_DEL_KEY = "noDel";
    public List<SmileUtils.SmileData> allSmiles = new ArrayList<>();
    /**
     * The recent smileys handed to the panel together with allSmiles. It is rebuilt in the same
     * order as recentSmiles.
     */
    public List<SmileUtils.SmileData> tempSeach = new ArrayList<>();
    public List<SmileUtils.SmileData> recentSmiles = new ArrayList<>();

    public SmilesViewGroup smileLayout;

    public ChatInputListener callback;
    public int delStatus; // 0,有删除按钮, 1没有删除按钮
    public NBSTraceUnit traceUnit;

    public static SmileFragment2 newInstance(Bundle args) {
        SmileFragment2 fragment = new SmileFragment2();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The "[del]" entry is never recorded. A new smiley goes to the front and the oldest is
     * dropped beyond 7. An existing one moves to the front, and if it is already first nothing is
     * written. Example: recent [a, b, c] plus a tap on c gives [c, a, b]. Only recentSmiles
     * changes here; tempSeach and the panel pick up the new order on the next refresh.
     */
    private void saveRecentSmile(SmileUtils.SmileData smile) {
        if (StringUtils3.isEqual("[del]", smile.text)) {
            return;
        }
        int pos = -1;
        for (int i = 0; i < recentSmiles.size(); i++) {
            if (StringUtils3.isEqual(recentSmiles.get(i).text, smile.text)) {
                pos = i;
                break;
            }
        }
        if (pos == -1) {
            // not in the recent list yet
            recentSmiles.add(0, smile);
            if (recentSmiles.size() > 7) {
                recentSmiles.remove(recentSmiles.size() - 1);
            }
            List<String> smilesSaved = new ArrayList<>();
            for (SmileUtils.SmileData smileData : recentSmiles) {
                smilesSaved.add(smileData.text);
            }
            // The whole list is rewritten each time, as texts only; loadRecentSmiles maps them
            // back to SmileData.
            PreferenceUtils.putString(getContext(), RECENT_SMILE_KEY, GsonFactory.toJson(smilesSaved));
        } else if (pos != 0) {
            SmileUtils.SmileData data = recentSmiles.remove(pos);
            recentSmiles.add(0, data);
            List<String> smilesSaved = new ArrayList<>();
            for (SmileUtils.SmileData smileData : recentSmiles) {
                smilesSaved.add(smileData.text);
            }
            PreferenceUtils.putString(getContext(), RECENT_SMILE_KEY, GsonFactory.toJson(smilesSaved));
        }
    }

    private void readDelArgument() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Keeps delStatus at 0 when there are no arguments.
            delStatus = bundle.getInt(NO_DEL_KEY, 0);
        }
    }

    private void setupSmilesView() {
        SmilesView.SmileClickListener listener = new SmilesView.SmileClickListener() {
            @Override
            public void onSmileClicked(SmileUtils.SmileData smile) {
                // The recent list is updated only when a callback received the click.
                if (callback != null) {
                    callback.onSmileSelected(smile);
                    saveRecentSmile(smile);
                }
            }
        };

        // delStatus 1 maps to panel mode 0, and any other value to mode 2.
        smileLayout.setShowDelStatus(delStatus == 1 ? 0 : 2);
        smileLayout.getSmilesView().setSmiles(tempSeach, allSmiles);
        smileLayout.getSmilesView().setOnItemClickListener(listener);

    }

    private void loadRecentSmiles() {
        // A blank stored value or an empty parsed list leaves both lists unchanged. Otherwise both
        // are rebuilt in saved order, skipping texts that match no entry of allSmiles, so
        // allSmiles must be filled first.
        String recent = PreferenceUtils.getString(getContext(), RECENT_SMILE_KEY, "");
        if (StringUtils3.isBlank(recent)) {
            // retrieve zero data
            return;
        }
        // The anonymous TypeToken subclass keeps the generic ArrayList<String> type so Gson can
        // parse the element type.
        Type type = new TypeToken<ArrayList<String>>() {
        }.getType();
        ArrayList<String> list = GsonFactory.fromJson(recent, type);
        if (list == null || list.isEmpty()) {
            return;
        }

        tempSeach.clear();
        recentSmiles.clear();
        for (String smiledText : list) {
            for (SmileUtils.SmileData data : allSmiles) {
                if (StringUtils3.isEqual(smiledText, data.text)) {
                    tempSeach.add(data);
                    recentSmiles.add(data);
                    break;
                }
            }
        }
    }

    /**
     * Reloads the saved order and rebinds the panel. This is used when the fragment becomes
     * visible and on refresh events.
     */
    private void refreshRecentSmiles() {
        loadRecentSmiles();
        setupSmilesView();
    }

    public void setCallback(ChatInputListener callback) {
        this.callback = callback;
    }

    // =-=-=-=-=-=-=-=-=-=-=-=-Fragment Override-=-=-=-=-=-=-=-=-=-=-=-=-=-=

    public void adjustLayoutHeight() {
        // Fixes the panel to full width and 216 dp of height, converted to pixels for this device.
        ViewGroup.LayoutParams ll = smileLayout.getLayoutParams();
        ll.width = ViewGroup.LayoutParams.MATCH_PARENT;
        ll.height = DensityUtil.dp2px(getContext(), 216.f);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // An activity that implements ChatInputListener replaces any callback set earlier through
        // setCallback.
        if (getActivity() instanceof ChatInputListener) {
            callback = (ChatInputListener) getActivity();
        }

        adjustLayoutHeight();

        // Cleared first so a repeated onActivityCreated does not duplicate entries.
        allSmiles.clear();
        allSmiles.addAll(SmileUtils.listPanelSmile);
        loadRecentSmiles();
        readDelArgument();
        setupSmilesView();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registered here and unregistered in onDetach, so refresh events arrive only while the
        // fragment is attached.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(SmileFragment2.class.getName(), "com.elnoren.mobile.chat.ui.SmileFragment",
                container);
        // The panel view is built in code rather than inflated from a layout.
        smileLayout = new SmilesViewGroup(getContext());
        NBSFragmentSession.fragmentOnCreateViewEnd(SmileFragment2.class.getName(), "com.elnoren.mobile.chat.ui.SmileFragment");
        return smileLayout;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Only becoming visible triggers a reload, which picks up recent smileys saved by other
        // panels.
        if (!hidden) {
            refreshRecentSmiles();
        }
    }

    @Subscribe
    public void onRefreshRecentSmile(RefreshRecentSmileEvent event) {
        refreshRecentSmiles();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The NBS calls wrap each lifecycle super call to mark its start and end for tracing; they
        // do not change fragment behaviour.
        NBSTraceEngine.startTracingInFragment(SmileFragment2.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(SmileFragment2.class.getName());
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(SmileFragment2.class.getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(SmileFragment2.class.getName(), "com.elnoren.mobile.chat.ui.SmileFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(SmileFragment2.class.getName(), "com.elnoren.mobile.chat.ui.SmileFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance()
                .fragmentSessionStarted(SmileFragment2.class.getName(), "com.elnoren.mobile.chat.ui.SmileFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(SmileFragment2.class.getName(), "com.elnoren.mobile.chat.ui.SmileFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, SmileFragment2.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

}
