package app.datalist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;

import app.util2.DensityUtils;

/**
 * Title bar of a list screen: a back button on the left, the title in the middle and an action
 * button on the right.
 */
public class ListTitleBar extends RelativeLayout {

    public Button backButton;
    public TextView titleView;
    public Button rightButton;

    public ListTitleBar(Context context) {
        this(context, null);
    }

    public ListTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMinimumHeight(DensityUtils.dp2px(context, 48f));

        backButton = new Button(context);
        backButton.setText(R.string.back);
        LayoutParams backParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        backParams.addRule(ALIGN_PARENT_LEFT);
        backParams.addRule(CENTER_VERTICAL);
        addView(backButton, backParams);

        titleView = new TextView(context);
        titleView.setTextSize(17);
        titleView.setSingleLine(true);
        titleView.setGravity(Gravity.CENTER);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleParams.addRule(CENTER_IN_PARENT);
        addView(titleView, titleParams);

        rightButton = new Button(context);
        LayoutParams rightParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        rightParams.addRule(ALIGN_PARENT_RIGHT);
        rightParams.addRule(CENTER_VERTICAL);
        addView(rightButton, rightParams);
    }
}
