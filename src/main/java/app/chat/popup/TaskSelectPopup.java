/*
 * Full-screen popup that shows task items in a four-column grid and reports the user's choice
 * through TaskSelectListener. showTaskPopup builds a new PopupWindow and adapter on each call. It
 * copies the given items into the tasks list, which both the adapter and the span lookup read,
 * then shows the popup at the bottom of the anchor's window. The close icon, toolbar left action,
 * cancel and item taps all end in dismissPopup. updateTasks needs showTaskPopup to have run first,
 * because it uses the adapter without a null check.
 */
package app.chat.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.GridLayoutManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.model.TaskItem;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.popup2.BitmapUtils;
import app.popup2.adapter.TaskGridAdapter;
import app.ui.popup.PopupUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择任务弹窗
 */
public class TaskSelectPopup {

    public Activity        activity;
    public PopupWindow     popupWindow;
    public TaskGridAdapter taskAdapter;
    public List<TaskItem>  tasks           = new ArrayList<>();
    public SwipeRecyclerView taskRecycler;
    /**
     * Cached by createBlurBitmap and reused until it is recycled.
     */
    public Bitmap blurBitmap;
    public TaskSelectListener listener;

    /**
     * Scales a screen capture down by 15 before blurring, so 1080x2340 becomes a 72x156 bitmap,
     * which makes a radius-60 blur cheap. If the blur throws, the scaled bitmap is kept without
     * blur.
     */
    private Bitmap createBlurBitmap() {
        if (blurBitmap != null && !blurBitmap.isRecycled()) {
            return blurBitmap;
        }
        Bitmap fullBitmap = BitmapUtils.captureScreen(activity);
        // The canvas scale of 1/15 matches this bitmap size, so drawing the full capture at the
        // origin fills it exactly; the bitmap filter flag smooths the downscale.
        blurBitmap = Bitmap.createBitmap((int) (fullBitmap.getWidth() / 15f), (int) (fullBitmap.getHeight() / 15f), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(blurBitmap);
        // 使用快速缩放算法
        canvas.scale(1 / 15f, 1 / 15f);
        Paint paint = new Paint();
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(fullBitmap, 0, 0, paint);

        try {
            blurBitmap = BitmapUtils.blur(blurBitmap, 60, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return blurBitmap;
    }

    public void refreshTasks() {
        if (taskAdapter != null) {
            taskAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Shows the current popupWindow through PopupUtils at the anchor; the activity argument is not
     * read.
     */
    public void setBlurBackground(Activity mActivity, View anchor) {
        PopupUtils.showPopup(popupWindow, anchor);
    }

    /**
     * False before showTaskPopup has created a window.
     */
    public boolean isPopupShowing() {
        return popupWindow == null ? false : popupWindow.isShowing();
    }

    /**
     * onDismiss reaches the listener whether or not the popup is showing. Calling dismiss() here
     * fires the dismiss listener, which calls this method again. On that second pass isShowing()
     * is false, so the listener gets onDismiss once per dismissal.
     */
    public void dismissPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            if (listener != null) {
                listener.onDismiss();
            }
        }
    }

    /**
     * Stores the activity and builds a new window and adapter each time; only the tasks list
     * carries over between calls.
     */
    public void showTaskPopup(Activity activity, List<TaskItem> taskList, View anchor) {
        this.activity = activity;
        View popView = LayoutInflater.from(activity).inflate(R.layout.pw_chat_clazz_select_task, null);
        View contentLayout = popView.findViewById(R.id.contentLayout);

        // Uses the full window size and a focusable window; outside touches are turned off, so the
        // explicit close controls and the dismiss listener handle closing.
        popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);

        taskRecycler = popView.findViewById(R.id.rv_task);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, 4);
        // Task and common-panel items take one of the four columns, and every other type spans the
        // full row. A header followed by five tasks gives a header row, a row of four, then one
        // task on the next row.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Span sizes come from tasks, the same list the adapter shows.
                TaskItem taskItem = tasks.get(position);
                if (taskItem.getType() == TaskItem.ItemType.ITEM_TASK.ordinal() || taskItem.getType() == TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal()) {
                    return 1;
                } else {
                    return 4;
                }
            }
        });
        taskRecycler.setLayoutManager(gridLayoutManager);

        // The adapter gets the same list instance, so later changes to tasks show after
        // notifyDataSetChanged.
        taskAdapter = new TaskGridAdapter(activity, tasks);
        taskAdapter.setListener(new TaskGridAdapter.TaskGridListener() {
            @Override
            public void onConfirmClick() {
                if (listener != null) {
                    listener.onPanelAction();
                }
            }

            // The cancel handler calls onPanelBack before closing, so the listener sees the back
            // action before onDismiss.
            @Override
            public void onCancelClick() {
                if (listener != null) {
                    listener.onPanelBack();
                }
                dismissPopup();
            }

            // The item handler delivers the chosen item before closing, so onTaskSelected always
            // precedes onDismiss.
            @Override
            public void onItemClick(int pos) {
                if (listener != null) {
                    // The position is looked up in the tasks list the adapter shows.
                    listener.onTaskSelected(tasks.get(pos));
                }
                dismissPopup();
            }
        });

        // A back press or any other dismissal also ends in dismissPopup, so the listener's
        // onDismiss runs on every close path.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                popupWindow.setAnimationStyle(R.anim.slide_alpha_out_top);
                dismissPopup();
            }
        });

        CToolbar toolbar = popView.findViewById(R.id.toolBar);
        toolbar.getBottomLine().setVisibility(View.GONE);
        toolbar.setOnActionClickListener(new CToolbar.OnActionClickListener() {
            @Override
            public void onActionClick(CToolbar toolbar, View view) {
                if (view == toolbar.getLeftAction()) {
                    dismissPopup();
                    popupWindow.setAnimationStyle(R.anim.slide_alpha_out_top);
                }
            }
        });

        ImageView ivclose = popView.findViewById(R.id.iv_close);
        ivclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissPopup();
                popupWindow.setAnimationStyle(R.anim.slide_alpha_out_top);
            }
        });

        taskRecycler.setAdapter(taskAdapter);
        // A null or empty taskList keeps whatever items the tasks list held from an earlier call.
        if (taskList != null && !taskList.isEmpty()) {
            tasks.clear();
            tasks.addAll(taskList);
            taskAdapter.notifyDataSetChanged();
        }

        // The enter animation style is set only after showAtLocation.
        popupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
        popupWindow.setAnimationStyle(R.anim.slide_alpha_in_bottom);
    }

    /**
     * Replaces the shown items in place and redraws; taskList must be non-null.
     */
    public void updateTasks(List<TaskItem> taskList) {
        tasks.clear();
        tasks.addAll(taskList);
        taskAdapter.notifyDataSetChanged();
    }

    /**
     * Does nothing before showTaskPopup has created the window.
     */
    public void setPopupBackground(Context context, int resourceId) {
        if (popupWindow != null) {
            popupWindow.setBackgroundDrawable(context.getResources().getDrawable(resourceId));
        }
    }

    public void setListener(TaskSelectListener listener) {
        this.listener = listener;
    }

    /**
     * onPanelAction comes from the confirm action, and onDismiss runs once per close after any
     * selection or back callback.
     */
    public interface TaskSelectListener {
        void onPanelAction();
        void onTaskSelected(TaskItem item);
        void onPanelBack();
        void onDismiss();
    }
}
