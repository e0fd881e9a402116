/*
 * Shows a full-screen popup with a four-column grid of task items and reports task, confirm,
 * cancel and dismiss events to a TaskSelectListener. show builds the window, grid, adapter and
 * close controls, then fills the shared items list and shows the window from the bottom of the
 * anchor. dismiss works together with the window's own dismiss listener, so the external onDismiss
 * callback is raised once the window is no longer showing. setItems, refresh and attachToView work
 * on the objects that show created, so show has to run first.
 */
package app.popup2;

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

import app.popup2.adapter.TaskGridAdapter;
import app.ui.popup.PopupUtils;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.model.TaskItem;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 任务选择弹窗
 */

public class TaskSelectPopup {


    /**
     * Created anew by every show call; stays null until then.
     */
    private PopupWindow popupWindow;

    private SwipeRecyclerView recyclerView;

    private TaskGridAdapter adapter;
    private TaskSelectListener listener;
    /**
     * The list passed to the adapter and read by the span lookup. It is cleared and refilled in
     * place rather than replaced.
     */
    private List<TaskItem> items = new ArrayList<>();
    private Activity activity;


    public boolean isShowing() {
        return popupWindow == null ? false : popupWindow.isShowing();
    }


    public void refresh() {
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    /**
     * When the window is showing, dismissing it fires the OnDismissListener set in show, which
     * calls dismiss again. On that second call the window is no longer showing, so
     * listener.onDismiss is called. A call made while nothing is showing reports onDismiss
     * straight away.
     */
    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            if (listener != null)
                listener.onDismiss();
        }

    }

    public void show(Activity activity, List<TaskItem> taskItems, View anchor) {
        this.activity = activity;
        View contentView = LayoutInflater.from(activity).inflate(R.layout.pw_clazz_select_task, null);
        contentView.findViewById(R.id.contentLayout);
        // The window is full screen and focusable; the empty BitmapDrawable below lets touches
        // outside the content close it.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        //点击外部关闭弹窗
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        recyclerView = (SwipeRecyclerView) contentView.findViewById(R.id.rv_task);
        GridLayoutManager gm = new GridLayoutManager(activity, 4);
        // Task and common-panel items take 1 of the 4 spans, so four fit on a row; every other
        // type takes all 4 and gets a row of its own. For example, a header followed by five tasks
        // fills three rows: the header, then four tasks, then one task.
        gm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                TaskItem item = items.get(position);
                if (item.getType() == TaskItem.ItemType.ITEM_TASK.ordinal() || item.getType() == TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal())
                    return 1;
                else
                    return 4;
            }
        });

        recyclerView.setLayoutManager(gm);
        adapter = new TaskGridAdapter(activity, items);

        adapter.setListener(new TaskGridAdapter.TaskGridListener() {
            @Override
            public void onCancelClick() {
                if (listener != null)
                    listener.onCancel();
            }

            @Override
            public void onConfirmClick() {
                if (listener != null)
                    listener.onConfirm();
                dismiss();
            }

            @Override
            public void onItemClick(int position) {
                // Looks up the TaskItem by adapter position in the shared list before closing.
                if (listener != null)
                    listener.onTaskSelected(items.get(position));
                dismiss();
            }
        });
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Runs after the window has already closed. The call to dismiss here is what
                // raises listener.onDismiss.
                popupWindow.setAnimationStyle(R.anim.slide_alpha_out_top);
                dismiss();
            }
        });
        CToolbar toolbar = (CToolbar) contentView.findViewById(R.id.toolBar);
        toolbar.getBottomLine().setVisibility(View.GONE);
        toolbar.setOnActionClickListener(new CToolbar.OnActionClickListener() {
            @Override
            public void onActionClick(CToolbar toolbar, View target) {
                // Only the toolbar's left action closes the popup; other actions are ignored.
                if (target == toolbar.getLeftAction()) {
                    dismiss();
                    popupWindow.setAnimationStyle(R.anim.slide_alpha_out_top);
                }
            }
        });

        ImageView iv_close = (ImageView) contentView.findViewById(R.id.iv_close);


        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                dismiss();
                popupWindow.setAnimationStyle(R.anim.slide_alpha_out_top);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        recyclerView.setAdapter(adapter);
        // A null or empty list keeps whatever items the shared list already holds, so the grid can
        // show earlier contents.
        if (taskItems != null && !taskItems.isEmpty()) {
            items.clear();
            items.addAll(taskItems);
            adapter.notifyDataSetChanged();
        }

        // Gravity.BOTTOM with zero offsets anchors the window to the bottom of the anchor's
        // window.
        popupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
        popupWindow.setAnimationStyle(R.anim.slide_alpha_in_bottom);
    }

    private Bitmap cachedBlur;

    /**
     * Returns the cached bitmap while it is not recycled. Otherwise it captures the activity's
     * screen, draws it at 1/15 of its width and height with bitmap filtering, and blurs the result
     * with radius 60. If blurring throws, the exception is printed and the downscaled, unblurred
     * bitmap is cached and returned.
     */
    private Bitmap createBlurBitmap() {
        if (cachedBlur != null && !cachedBlur.isRecycled()) {
            return cachedBlur;
        }
        Bitmap origin = BitmapUtils.captureScreen(activity);

        cachedBlur = Bitmap.createBitmap((int) (origin.getWidth() / 15F), (int) (origin.getHeight() / 15F), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(cachedBlur);
        canvas.scale(1 / 15F, 1 / 15F);
        Paint paint = new Paint();
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(origin, 0, 0, paint);

        try {
            cachedBlur = BitmapUtils.blur(cachedBlur, (int) 60F, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cachedBlur;
    }


    public void setBackgroundRes(Context context, int drawableID) {
        if (popupWindow != null)
            popupWindow.setBackgroundDrawable(context.getResources().getDrawable(drawableID));
    }

    /**
     * The list must not be null, and show must have run first, because the adapter is created
     * there.
     */
    public void setItems(List<TaskItem> items) {
        this.items.clear();
        this.items.addAll(items);
        adapter.notifyDataSetChanged();
    }


    public void setListener(TaskSelectListener listener) {
        this.listener = listener;
    }


    /**
     * Passes the window built by the last show call to PopupUtils; the activity argument is not
     * used.
     */
    public void attachToView(Activity activity, View buttonView) {
        PopupUtils.show(popupWindow,buttonView);

    }

    public interface TaskSelectListener {
        void onTaskSelected(TaskItem clickItem);

        void onConfirm();

        void onDismiss();

        void onCancel();
    }

}
