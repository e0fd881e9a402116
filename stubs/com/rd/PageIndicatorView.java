// Stand-in for com.rd.PageIndicatorView of PageIndicatorView 1.x (not served by the registry). The app only
// finds it in its layout and shows or hides it, which View already does.
package com.rd;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class PageIndicatorView extends View {

    public PageIndicatorView(Context context) {
        super(context);
    }

    public PageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
