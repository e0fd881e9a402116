// Stand-in for Tingyun APM's com.networkbench.agent.impl.support.ViewWithParams: a window's
// root view paired with its layout params (built by WindowRootViews in src/main/java).
package com.networkbench.agent.impl.support;

import android.view.View;
import android.view.WindowManager;

public class ViewWithParams {
    public final View view;
    public final WindowManager.LayoutParams params;

    public ViewWithParams(View view, WindowManager.LayoutParams params) {
        this.view = view;
        this.params = params;
    }
}
