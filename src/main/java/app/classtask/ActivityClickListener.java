package app.classtask;

import android.view.View;

import com.elnoren.mobile.fanya.ui.CourseChapterSelectorActivity;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * CourseChapterSelectorActivity 的点击监听器
 */
@NBSInstrumented
public class ActivityClickListener implements View.OnClickListener {
    public final CourseChapterSelectorActivity activity;
    
    public ActivityClickListener(CourseChapterSelectorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view, this);
        // Each click goes to the activity's view model, which loads the chapters again, so this
        // object keeps no click state of its own.
        activity.viewModel.loadChapters(activity);
        NBSActionInstrumentation.onClickEventExit();
    }
}
