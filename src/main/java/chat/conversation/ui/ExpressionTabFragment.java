/*
 * Shows two tabs that swap one container between two expression pickers, both wired to the same
 * input callback. onCreateView inflates the layout and binds both tabs, onActivityCreated then
 * creates the pickers and shows the first, and onClick swaps the picker and the tab colours.
 * setCallback must run before onActivityCreated, because the callback is handed to the pickers
 * only there. The lifecycle overrides call the superclass between instrumentation hooks.
 */
package chat.conversation.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.base.BaseFragment;

@NBSInstrumented
public class ExpressionTabFragment extends BaseFragment implements View.OnClickListener {
    public SmileFragment2 smileFragment;
    public SmileFragment bigSmileFragment;
    public ChatInputListener callback;
    public View smileTab;
    public View bigSmileTab;
    public NBSTraceUnit traceUnit;

    /**
     * Must be called before onActivityCreated; changing it later does not reach pickers that
     * already exist.
     */
    public void setCallback(ChatInputListener callback) {
        this.callback = callback;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both pickers are created once and reused on every tab switch, so each keeps its own
        // state.
        smileFragment = new SmileFragment2();
        bigSmileFragment = new SmileFragment();
        smileFragment.setCallback(callback);
        bigSmileFragment.setCallback(callback);
        // Commits allowing state loss, so a switch after the state is saved still goes through but
        // may be lost on restore.
        getChildFragmentManager().beginTransaction().replace(R.id.fl_container, smileFragment).commitAllowingStateLoss();
        smileTab.setBackgroundColor(getResources().getColor(R.color.chat_expression));
        bigSmileTab.setBackgroundColor(Color.WHITE);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v,this);
        // The selected tab gets the chat_expression colour and the other turns white, matching the
        // picker placed in the container.
        if (v == smileTab) {
            smileTab.setBackgroundColor(getResources().getColor(R.color.chat_expression));
            bigSmileTab.setBackgroundColor(Color.WHITE);
            getChildFragmentManager().beginTransaction().replace(R.id.fl_container, smileFragment).commitAllowingStateLoss();
        } else if (v == bigSmileTab) {
            bigSmileTab.setBackgroundColor(getResources().getColor(R.color.chat_expression));
            smileTab.setBackgroundColor(Color.WHITE);
            getChildFragmentManager().beginTransaction().replace(R.id.fl_container, bigSmileFragment).commitAllowingStateLoss();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(ExpressionTabFragment.class.getName(),"com.elnoren.mobile.chat.ui.ExpressionFragment",container);
        // Inflated with no parent, so the root's layout parameters are not applied from the
        // container.
        View v = inflater.inflate(R.layout.fra_expression, null);
        bigSmileTab = v.findViewById(R.id.rlBigSmile);
        smileTab = v.findViewById(R.id.rlSmile);
        smileTab.setOnClickListener(this);
        bigSmileTab.setOnClickListener(this);
        NBSFragmentSession.fragmentOnCreateViewEnd(ExpressionTabFragment.class.getName(),"com.elnoren.mobile.chat.ui.ExpressionFragment");
        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate so the whole creation is measured; onPause reports
        // before the superclass pauses.
        NBSTraceEngine.startTracingInFragment(ExpressionTabFragment.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(ExpressionTabFragment.class.getName());
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(ExpressionTabFragment.class.getName(),this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(ExpressionTabFragment.class.getName(),"com.elnoren.mobile.chat.ui.ExpressionFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(ExpressionTabFragment.class.getName(),"com.elnoren.mobile.chat.ui.ExpressionFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(ExpressionTabFragment.class.getName(),"com.elnoren.mobile.chat.ui.ExpressionFragment",this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(ExpressionTabFragment.class.getName(),"com.elnoren.mobile.chat.ui.ExpressionFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser,ExpressionTabFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

}
