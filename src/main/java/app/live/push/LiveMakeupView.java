/*
 * Provides a two-tab panel for beauty and filter settings during a live push. setup picks a
 * landscape or portrait layout, initialises the beauty and filter child views with the given
 * values, and opens on the beauty tab. Tapping a tab label swaps which child view is visible and
 * recolours both labels. Each child change updates the stored ratio or index. The listener then
 * receives both current values together.
 */
package app.live.push;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.live.LiveBeautyRatio;
import com.elnoren.mobile.live.LiveBeautyView;
import com.elnoren.mobile.live.LiveFilterView;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class LiveMakeupView extends RelativeLayout implements View.OnClickListener, LiveFilterView.OnFilterChangeListener, LiveBeautyView.OnBeautyRatioChangeListener {
    /**
     * Only one listener is held; it receives the beauty ratio and filter index together on every
     * change from either child.
     */
    public OnBeautyChangeListener changeListener;
    public TextView beautyText, filterText;
    public LiveBeautyView beautyView;
    public LiveFilterView filterView;
    /**
     * Replaced on each onBeautyRatioChanged and sent alongside filterIndex, so the listener always
     * gets the latest of both.
     */
    public LiveBeautyRatio beautyRatio;
    /**
     * Starts at 1, not 0; setup passes its own filterIndex argument to the filter view and also
     * stores it here.
     */
    public int filterIndex = 1;
    /**
     * Fixed by setup; it selects the layout and tab colours and is also handed to both child
     * views.
     */
    public boolean landscape;

    /**
     * Must be called after construction, because the constructors inflate nothing and every view
     * field stays null until here. Listeners are attached after the child views are initialised,
     * and the method ends on the beauty tab.
     */
    public void setup(boolean landscape, LiveBeautyRatio beautyRatio, int filterIndex) {
        this.landscape = landscape;
        this.beautyRatio = beautyRatio;
        this.filterIndex = filterIndex;
        inflate(getContext(), landscape ? R.layout.view_live_makeup_landscape : R.layout.view_live_makeup_portrait, this);
        beautyText = findViewById(R.id.beauty_txt);
        filterText = findViewById(R.id.filter_txt);
        beautyView = findViewById(R.id.view_beauty);
        beautyView.init(landscape, beautyRatio);
        filterView = findViewById(R.id.view_filter);
        filterView.init(landscape, filterIndex);
        beautyText.setOnClickListener(this);
        filterText.setOnClickListener(this);
        beautyView.setOnBeautyRatioChangeListener(this);
        filterView.setOnFilterChangeListener(this);
        showBeautyPanel();
    }

    public LiveMakeupView(Context context) {
        super(context);
    }

    public LiveMakeupView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LiveMakeupView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onClick(View v) {
        // Only the two tab labels register this listener, so any other id falls through.
        switch (v.getId()) {
            case R.id.beauty_txt:
                showBeautyPanel();
                break;
            case R.id.filter_txt:
                showFilterPanel();
                break;

        }
    }

    private void showBeautyPanel() {
        if (landscape) {
            // The selected tab is white in landscape and color_333333 in portrait, and the other
            // tab is color_999999.
            updateTextColors(com.elnoren.ocr.R.color.white, R.color.color_999999);
        } else {
            updateTextColors(com.gartetor.R.color.color_333333, R.color.color_999999);
        }
        beautyView.setVisibility(View.VISIBLE);
        filterView.setVisibility(View.GONE);
    }

    private void showFilterPanel() {
        if (landscape) {
            updateTextColors(R.color.color_999999, com.elnoren.ocr.R.color.white);
        } else {
            updateTextColors(R.color.color_999999, com.gartetor.R.color.color_333333);
        }
        beautyView.setVisibility(View.GONE);
        filterView.setVisibility(View.VISIBLE);
    }

    /**
     * The arguments are colour resource ids, not colour ints. Both labels are set bold whichever
     * tab is selected.
     */
    private void updateTextColors(int beauty, int filter) {
        beautyText.setTextColor(getResources().getColor(beauty));
        beautyText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        filterText.setTextColor(getResources().getColor(filter));
        filterText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
    }

    @Override
    public void onFilterChanged(int position) {
        // For example, if the filter view reports 3, filterIndex becomes 3 and the listener gets
        // the current ratio with 3.
        filterIndex = position;
        if (changeListener != null) {
            changeListener.onBeautyChanged(beautyRatio, filterIndex);
        }
    }

    @Override
    public void onBeautyRatioChanged(LiveBeautyRatio liveBeautyRatio) {
        beautyRatio = liveBeautyRatio;
        if (changeListener != null) {
            changeListener.onBeautyChanged(beautyRatio, filterIndex);
        }
    }

    public interface OnBeautyChangeListener {
        void onBeautyChanged(LiveBeautyRatio liveBeautyRatio, int position);
    }

    public void setOnBeautyChangeListener(OnBeautyChangeListener changeListener) {
        this.changeListener = changeListener;
    }

}
