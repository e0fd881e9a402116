/*
 * A full-screen, transparent popup that offers two feedback choices. Tapping either option closes
 * the window and then calls the matching Callback2 method if a callback is set. Tapping anywhere
 * else on the content closes it without a callback.
 */
package note.detail;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class FeedbackPopupWindow extends PopupWindow implements View.OnClickListener {

    public TextView audioView;
    public TextView otherView;

    public View contentView;

    public Callback2 callback;
    public FeedbackPopupWindow(Context context) {
        super(context);
        this.contentView = LayoutInflater.from(context).inflate(R.layout.pop_feedback, null);

        audioView = (TextView) contentView.findViewById(R.id.tv_audio);
        otherView = (TextView) contentView.findViewById(R.id.tv_other);

        audioView.setOnClickListener(this);
        otherView.setOnClickListener(this);
        // The two option views consume taps on themselves, so this root listener fires only for
        // the empty area around them.
        contentView.setOnClickListener(this);

        setContentView(contentView);

        // Matching the parent in both directions makes the transparent root cover the screen,
        // which is how a tap outside the options reaches the root listener.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        setFocusable(true);


        // A background drawable is set so PopupWindow handles outside touches and the back key,
        // and the transparent colour keeps the screen behind visible.
        setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));

        setOutsideTouchable(true);
    }

    public void setCallback(Callback2 callback) {
        this.callback = callback;
    }

    public interface Callback2 {
        void onAudioSelected();

        void onOtherSelected();
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        if (v.equals(audioView)) {
            // The popup is closed before the callback, so the callback runs with it already gone.
            this.dismiss();
            if (callback != null) {
                callback.onAudioSelected();
            }
        } else if (v.equals(otherView)) {
            this.dismiss();
            if (callback != null) {
                callback.onOtherSelected();
            }
        } else if(v.equals(contentView)){
            this.dismiss();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
    }
}
