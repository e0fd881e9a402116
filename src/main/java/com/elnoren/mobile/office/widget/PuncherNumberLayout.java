/*
 * A row of two number labels, a punch count and an after-work count, inflated from a layout. Each
 * setter first shrinks its label's font until the number fits the laid-out width, then sets the
 * text. Before first layout the width is 0, so the text is set at its current size.
 */
package com.elnoren.mobile.office.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;

public class PuncherNumberLayout extends LinearLayout  {
    public TextView punchCardTv;
    public TextView punchAfterWorkTv;

    public PuncherNumberLayout(Context context) {
        this(context,null);
    }

    public PuncherNumberLayout(Context context, @Nullable AttributeSet attrs) {
        this(context,attrs,0);
    }

    public PuncherNumberLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate();
    }
    private void inflate() {
        inflate(getContext(),R.layout.item_punch_number,this);
        punchAfterWorkTv = (TextView) findViewById(R.id.punchAfterWorkTv);
        punchCardTv = (TextView) findViewById(R.id.punchCardTv);
    }

    public PuncherNumberLayout setAfterWorkNumber(String number){
        // getWidth() is 0 before layout, so fitting is skipped then and only the text changes.
        if(punchAfterWorkTv.getWidth()>0){
            punchAfterWorkTv.setTextSize(fitTextSize(punchAfterWorkTv,number));
        }
        punchAfterWorkTv.setText(number);
        return this;
    }

    public PuncherNumberLayout setPunchCardNumber(String number){
        if(punchCardTv.getWidth()>0){
            punchCardTv.setTextSize(fitTextSize(punchCardTv, number));
        }
        punchCardTv.setText(number);
        return this;
    }

    // Shrinks the text until it fits the view width minus padding; returns the size in dp
    private float fitTextSize(TextView tv,final String number) {

        // number must be non-null, or length() throws.
        int length = number.length();
        float textSize = tv.getTextSize();
        // Despite the name, this amount is subtracted in pixels from each side: 50 on screens of
        // density 3 or more, otherwise 30.
        float paddingDp = getContext().getResources().getDisplayMetrics().density >= 3 ? 50F:30F;
        int width = (int) tv.getPaint().measureText(number,0,length);
        // For example, a 300 px view at density 2 leaves 240 px. A number measuring 260 px at a 40
        // px size shrinks 1 px per pass until it measures at most 240.
        while (textSize > 0 && width > (tv.getWidth() - paddingDp * 2)) {
            textSize -= 1;
            // This writes to the TextView's own paint, so the view's size already changes during
            // the loop.
            tv.getPaint().setTextSize(textSize);
            width= (int) tv.getPaint().measureText(number,0,length);;
        }
        // The pixel size is divided by density to match setTextSize's scaled units, so 36 px at
        // density 2 returns 18.
        return (textSize<=0? tv.getTextSize(): textSize)/getContext().getResources().getDisplayMetrics().density;
    }
}
