/*
 * Shows a full-screen popup with options for ending a live stream and sends the chosen end
 * request. The save-replay button calls endLive with isreview 1 and the no-replay button with 0;
 * both then dismiss the popup. Cancel and a tap on the backdrop container only dismiss it. When
 * the stream's source is "39", the save-replay row is hidden and the no-replay button gets an
 * alternate label. endLive does not wait for the request; it starts it and then posts an EventBus
 * event and runs the caller's callback.
 */
package app.live.push;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.elnoren.mobile.R;
import com.elnoren.mobile.live.LiveParams;

import app.cache.store.Logger2;
import app.api.ApiUrls;
import app.util2.HttpUtils2;
import app.chat.model.IntHolder;

import org.greenrobot.eventbus.EventBus;

public class EndLiveDialog {
    public Context context;
    public LiveParams params;

    public EndLiveDialog(Context context, LiveParams params) {
        this.context = context;
        this.params = params;
    }

    /**
     * Same as the three-argument form, with no dismiss listener.
     */
    public void showEndLiveOptions(View parent, final OnEndLiveCallback callback) {
        showEndLiveOptions(parent, callback, null);
    }

    public void showEndLiveOptions(View parent, final OnEndLiveCallback callback, PopupWindow.OnDismissListener onDismiss) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.pw_end_live_options, null);
        // The popup is focusable and fills the screen; the transparent background drawable lets
        // the layout's own backdrop show through.
        PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setOnDismissListener(onDismiss);

        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(false);

        popupWindow.setAnimationStyle(R.style.popup_window);
        // A tap on the full-screen container closes the popup without ending the live stream.
        contentView.findViewById(R.id.viewContainer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);

        //直播并保存回放
        Button protect = contentView.findViewById(R.id.btn_option2);
        // endLive returns at once because its request runs on its own thread, so the dismiss
        // follows immediately.
        protect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                endLive(1, callback);
                popupWindow.dismiss();
            }
        });

        // The whole option2 row is hidden, not just its button, so nothing is left in the
        // save-replay slot.
        if (isFromExternalSource()) {
            contentView.findViewById(R.id.option2).setVisibility(View.GONE);
        }

        //直播不保存回放
        Button ren = contentView.findViewById(R.id.btn_option3);
        ren.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                endLive(0, callback);
                popupWindow.dismiss();
            }
        });
        if (isFromExternalSource()) {
            ren.setText(R.string.live_stop_not_review2);
        }

        //取消
        Button cancel = contentView.findViewById(R.id.btn_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }


    /**
     * isreview is sent with status 4, and -1 skips the request entirely. The request runs on a new
     * thread and its result is only logged. The event post and callback below therefore run right
     * away, before the server replies, and a failed request never reaches the caller.
     */
    public void endLive(int isreview, OnEndLiveCallback callback) {
        if (isreview != -1) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String liveStatusUrl = ApiUrls.updateLiveStatusUrl(params.getStreamName(),
                                params.getVdoid(), 4, isreview);
                        String result = HttpUtils2.get(liveStatusUrl);
                        Logger2.getLogger().d("live_tag", "Live Response End Live : result = " + result);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();

        }
        // This event is posted on every call, including when isreview is -1.
        EventBus.getDefault().post(new IntHolder(1));
        if (callback != null) {
            callback.onComplete();
        }
    }

    /**
     * A null params counts as not external.
     */
    public boolean isFromExternalSource() {
        return params != null && "39".equals(params.getSource());
    }

    public interface OnEndLiveCallback {
        void onComplete();
    }
}
