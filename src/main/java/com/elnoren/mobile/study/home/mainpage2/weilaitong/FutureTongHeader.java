/*
 * Shows four fixed, tappable tiles, each with a rounded colored background, a title and an icon,
 * and reports which menu item was tapped. The constructors inflate the layout and wire the four
 * tiles once. setData copies a list of at least four HomeMenuItem objects into funcItems and
 * paints the first four onto the tiles. A tap maps its tile to index 0 to 3, and notifyFuncClick
 * looks that index up in funcItems and hands the item to the listener set with
 * setOnFuncClickListener. Taps before setData, or before a listener is set, report nothing.
 */
package com.elnoren.mobile.study.home.mainpage2.weilaitong;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.common.util.tools.DensityUtil;
import home.menu.HomeMenuItem;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class FutureTongHeader extends RelativeLayout implements View.OnClickListener {

    /**
     * Tile containers filled in initViews; each one is its own click target, and onClick tells
     * them apart by reference identity.
     */
    public View funcLayout1, funcLayout2, funcLayout3, funcLayout4;
    public TextView funcTitle1, funcTitle2, funcTitle3, funcTitle4;
    public ImageView funcIcon1, funcIcon2, funcIcon3, funcIcon4;

    /**
     * Holds its own copy of the last list setData accepted; onClick indexes into it, so its order
     * must match tiles 1 to 4. Items past the fourth are kept but are never shown or reported.
     */
    public List<HomeMenuItem> funcItems = new ArrayList<>();


    public OnFuncClickListener funcClickListener;


    public FutureTongHeader(Context context) {
        this(context, null);
    }

    public FutureTongHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors delegate here, so initViews runs once however the view is created.
     */
    public FutureTongHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // Inflating with this as the root attaches the layout's children directly, so the
        // findViewById calls below search those children.
        RelativeLayout.inflate(getContext(), R.layout.view_future_tong_header, this);

        funcLayout1 = findViewById(R.id.rl_func);
        funcLayout2 = findViewById(R.id.rl_func2);
        funcLayout3 = findViewById(R.id.rl_func3);
        funcLayout4 = findViewById(R.id.rl_func4);

        funcTitle1 = findViewById(R.id.tv_func);
        funcTitle2 = findViewById(R.id.tv_func2);
        funcTitle3 = findViewById(R.id.tv_func3);
        funcTitle4 = findViewById(R.id.tv_func4);

        funcIcon1 = findViewById(R.id.iv_func);
        funcIcon2 = findViewById(R.id.iv_func2);
        funcIcon3 = findViewById(R.id.iv_func3);
        funcIcon4 = findViewById(R.id.iv_func4);

        // Each tile gets its own drawable instance from createBackground, each with a different
        // fixed fill color.
        funcLayout1.setBackground(createBackground(getContext(), "#FFECED"));
        funcLayout2.setBackground(createBackground(getContext(), "#E0F6FF"));
        funcLayout3.setBackground(createBackground(getContext(), "#E4EEFF"));
        funcLayout4.setBackground(createBackground(getContext(), "#FFF4EA"));

        funcLayout1.setOnClickListener(this);
        funcLayout2.setOnClickListener(this);
        funcLayout3.setOnClickListener(this);
        funcLayout4.setOnClickListener(this);
    }

    /**
     * Builds a solid fill whose 8dp corner radius is converted to pixels for the current screen.
     * The color must be a string Color.parseColor accepts, such as "#FFECED"; anything else throws
     * IllegalArgumentException.
     */
    public static GradientDrawable createBackground(Context context, String color) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(DensityUtil.dp2px(context, 8.0F));
        gradientDrawable.setColor(Color.parseColor(color));
        return gradientDrawable;
    }

    private void setFuncUI(HomeMenuItem item) {
        funcTitle1.setText(item.getTitle());
        funcIcon1.setImageResource(item.getIconRes());
    }

    private void setFunc2UI(HomeMenuItem item) {
        funcTitle2.setText(item.getTitle());
        funcIcon2.setImageResource(item.getIconRes());
    }

    private void setFunc3UI(HomeMenuItem item) {
        funcTitle3.setText(item.getTitle());
        funcIcon3.setImageResource(item.getIconRes());
    }

    private void setFunc4UI(HomeMenuItem item) {
        funcTitle4.setText(item.getTitle());
        funcIcon4.setImageResource(item.getIconRes());
    }

    /**
     * The bounds check covers taps that arrive before setData has filled funcItems: the list is
     * then empty, size is 0, so position 0 fails the check and nothing is reported.
     */
    private void notifyFuncClick(int position) {
        if (position >= 0 && position < funcItems.size() && funcClickListener != null) {
            funcClickListener.onItemClick(funcItems.get(position));
        }
    }

    @Override
    public void onClick(View v) {
        // The instrumentation enter and exit hooks bracket the whole dispatch, so the exit call
        // must stay after every branch.
        NBSActionInstrumentation.onClickEventEnter(v, this);
        if (v == funcLayout1) {
            notifyFuncClick(0);
        } else if (v == funcLayout2) {
            notifyFuncClick(1);
        } else if (v == funcLayout3) {
            notifyFuncClick(2);
        } else if (v == funcLayout4) {
            notifyFuncClick(3);
        }
        NBSActionInstrumentation.onClickEventExit();
    }


    public void setData(List<HomeMenuItem> dataList) {
        // A list with fewer than four items is ignored entirely, and the previous tiles and
        // funcItems stay unchanged. For example, a three-item list returns here, and a tap on tile
        // 1 still reports the old first item.
        if (dataList == null || dataList.size() < 4) {
            return;
        }

        // The list is cleared and refilled rather than replaced by reference, so later adds or
        // removes on dataList do not change what clicks look up.
        funcItems.clear();
        funcItems.addAll(dataList);

        setFuncUI(funcItems.get(0));
        setFunc2UI(funcItems.get(1));
        setFunc3UI(funcItems.get(2));
        setFunc4UI(funcItems.get(3));
    }

    public void setOnFuncClickListener(OnFuncClickListener l) {
        this.funcClickListener = l;
    }

    public interface OnFuncClickListener {
        void onItemClick(HomeMenuItem item);
    }

}
