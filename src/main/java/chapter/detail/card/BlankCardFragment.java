/*
 * Shows an empty card page: the view comes from one fixed layout and holds no data or behavior.
 */
package chapter.detail.card;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.base.BaseFragment;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * 空白卡片页面。
 */
@NBSInstrumented
public class BlankCardFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the layout is not attached here; the fragment manager adds
        // the returned view.
        View view = inflater.inflate(R.layout.frag_blank_card, null);
        return view;
    }
}
