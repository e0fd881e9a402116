package note.detail;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.conferencesw.LessonOnlineManager;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * The host's leave menu of the lesson room: end the lesson for everyone, quit the group talk
 * (shown only while one runs), or leave. Each choice closes the window before the callback runs.
 */
@NBSInstrumented
public class TopPopupWindow extends PopupWindow implements View.OnClickListener {

    public TextView endView;
    public TextView quitGroupView;
    public TextView leaveView;
    public TextView cancelView;
    public View contentView;
    public Callback callback;
    public Context context;

    public TopPopupWindow(Context context) {
        super(context);
        this.context = context;
        this.contentView = LayoutInflater.from(context).inflate(R.layout.popup_lesson_top, null);
        endView = (TextView) contentView.findViewById(R.id.tv_end);
        quitGroupView = (TextView) contentView.findViewById(R.id.tv_quit_group);
        leaveView = (TextView) contentView.findViewById(R.id.tv_leave);
        cancelView = (TextView) contentView.findViewById(R.id.tv_cancel);

        endView.setOnClickListener(this);
        quitGroupView.setOnClickListener(this);
        leaveView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        // A tap on the dimmed area outside the options only dismisses.
        contentView.setOnClickListener(this);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
        setOutsideTouchable(true);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                if (callback != null) {
                    callback.onDismissed();
                }
            }
        });
    }

    /**
     * The window is reused, so whether a group talk is running is read on every show.
     */
    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        quitGroupView.setVisibility(LessonOnlineManager.getInstance(context).lessonGroupData != null ? View.VISIBLE : View.GONE);
        super.showAtLocation(parent, gravity, x, y);
    }

    public void setListener(Callback callback) {
        this.callback = callback;
    }

    public interface Callback {
        void onEndClick();

        void onQuitGroupClick();

        void onLeaveClick();

        void onDismissed();
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        dismiss();
        if (callback != null) {
            if (v == endView) {
                callback.onEndClick();
            } else if (v == quitGroupView) {
                callback.onQuitGroupClick();
            } else if (v == leaveView) {
                callback.onLeaveClick();
            }
        }
        NBSActionInstrumentation.onClickEventExit();
    }
}
