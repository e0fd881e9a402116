/*
 * Shows one image full screen so it can be viewed, zoomed and saved. onCreate turns on fullscreen
 * before super.onCreate, reads "imageUrl" from the intent's "args" bundle and calls initViews.
 * initViews animates the container, limits the zoomable PhotoView to scales 1 to 2 and starts
 * loadAvatar. loadAvatar resolves the URL and loads a bitmap through Glide, switching between a
 * loading bar, the image, and a failure background that retries on tap. After a bitmap arrives, a
 * long press opens a popup to save it to the gallery or cancel, and a single tap closes the
 * activity.
 */
package com.elnoren.mobile.group.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.elnoren.mobile.R;
import com.elnoren.gallery.album.widget.photoview.PhotoView;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import d.app.group.topic.convert.ImageUrlResolver;
import app.base.lifecycle.BaseActivity;
import app.swipeback.PopupManager;
import app.util2.CommonUtils2;

@NBSInstrumented

public class UserAvatarViewerActivity extends BaseActivity {

    private RelativeLayout rlContainer;
    private PhotoView photoView;
    private ProgressBar loadingBar;

    private Bundle argsBundle;
    /**
     * Starts as the raw value from the intent and is replaced by its resolved form on each
     * loadAvatar call, so a retry passes the already resolved URL through the resolver again.
     */
    private String imageUrl;

    /**
     * FLAG_FULLSCREEN is switched by reading, changing and writing back the window attributes.
     * FLAG_LAYOUT_NO_LIMITS is switched through addFlags and clearFlags, which lets the layout
     * extend past the screen decorations while enabled.
     */
    private void setFullscreen(boolean enable) {
        if (enable) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(lp);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(lp);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        }
    }

    private void initViews() {
        rlContainer = (RelativeLayout) findViewById(R.id.rlContainer);
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.scale_user_avatar);
        rlContainer.startAnimation(anim);

        photoView = (PhotoView) findViewById(R.id.ivImage);
        loadingBar = (ProgressBar) findViewById(R.id.pbLoading);
        photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Scale is held between 1x and 2x, the two values the double-tap toggle below switches
        // between.
        photoView.setMinimumScale(1f);
        photoView.setMaximumScale(2f);
        photoView.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
            public boolean onSingleTapConfirmed(MotionEvent e) {
                //单击关闭
                finish();
                return true;
            }

            public boolean onDoubleTap(MotionEvent e) {
                //双击放大缩小
                if (photoView.getScale() < 2) {
                    photoView.setScale(2f);
                } else {
                    photoView.setScale(1f);
                }
                return true;
            }

            public boolean onDoubleTapEvent(MotionEvent e) {
                // Returning false leaves the touch events inside a double tap to the default
                // handling.
                return false;
            }
        });
        loadAvatar();
    }

    private void loadAvatar() {
        imageUrl = ImageUrlResolver.resolve(imageUrl);
        // Integer.MIN_VALUE is Glide's original-size marker, so the bitmap is decoded at its
        // source dimensions, and dontTransform skips any fit or crop step.
        RequestOptions options = new RequestOptions().dontTransform().override(Integer.MIN_VALUE);
        Glide.with(this).asBitmap().apply(options).load(imageUrl).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onLoadStarted(@Nullable Drawable placeholder) {
                // Runs at the start of every load, retries included. It shows the bar, clears the
                // failure background, and removes the retry listener so taps during loading do
                // nothing.
                loadingBar.setVisibility(View.VISIBLE);
                photoView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                photoView.setOnClickListener(null);
            }

            @Override
            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                // Glide can deliver after the viewer has begun closing; returning early leaves the
                // views of a finishing activity untouched.
                if (isFinishing()) return;
                loadingBar.setVisibility(View.GONE);
                if (bitmap != null && !bitmap.isRecycled() && photoView != null) {
                    photoView.setImageBitmap(bitmap);
                    photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    // The save action is attached only after a successful load, so a long press
                    // has no save popup until then.
                    setLongClickSave(bitmap);
                }
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                if (isFinishing()) return;
                loadingBar.setVisibility(View.GONE);
                // On failure the placeholder image becomes the background, and a tap starts the
                // whole load again, including URL resolution.
                photoView.setBackgroundResource(R.drawable.ic_default_image_load_failed);
                photoView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        loadAvatar();
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(UserAvatarViewerActivity.class.getName());
        // Fullscreen flags are applied before super.onCreate and setContentView, so the first
        // layout already covers the status bar area.
        setFullscreen(true);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_avatar_viewer);
        argsBundle = getIntent().getBundleExtra("args");
        // Reads the URL from the required "args" bundle; initViews then starts the first load with
        // it.
        imageUrl = argsBundle.getString("imageUrl");
        initViews();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void setLongClickSave(final Bitmap bitmap) {
        photoView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                NBSActionInstrumentation.onLongClickEventEnter(v, this);
                // Checks the bitmap again at press time because it may have been recycled since
                // loading; returning false then leaves the long press unconsumed.
                if (bitmap == null || bitmap.isRecycled()) {
                    NBSActionInstrumentation.onLongClickEventExit();
                    return false;
                }
                openSaveDialog(bitmap);
                NBSActionInstrumentation.onLongClickEventExit();
                return true;
            }
        });
    }

    /**
     * Builds a focusable full-screen popup from its own layout. Tapping its viewContainer
     * backdrop, Save or Cancel each closes it, and Save then writes the captured bitmap to the
     * gallery.
     */
    private void openSaveDialog(final Bitmap bitmap) {
        View view = LayoutInflater.from(this).inflate(R.layout.pw_put_image_to_gallery, null);
        final PopupWindow popupWindow = new PopupWindow(view,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));
        // The popup fills the screen and ignores outside touches, so its own backdrop and buttons
        // are the ways to close it.
        popupWindow.setOutsideTouchable(false);
        popupWindow.setAnimationStyle(R.style.popup_window);
        view.findViewById(R.id.viewContainer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if(popupWindow != null && popupWindow.isShowing()){
                    popupWindow.dismiss();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // Anchored to the activity's view with the viewContainer id and centered with no offset,
        // then registered with PopupManager.
        popupWindow.showAtLocation((View) findViewById(R.id.viewContainer), Gravity.CENTER, 0, 0);
        PopupManager.getInstance().register(popupWindow);
        Button btnSave = (Button) view.findViewById(R.id.btnSave);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // The popup is dismissed first, then the bitmap captured when the long-press
                // listener was set is saved.
                popupWindow.dismiss();
                CommonUtils2.saveImageToGallery(UserAvatarViewerActivity.this, bitmap);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        ((Button) view.findViewById(R.id.btnCancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                popupWindow.dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    private NBSTraceUnit _nbs_trace;

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(UserAvatarViewerActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(UserAvatarViewerActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(UserAvatarViewerActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(UserAvatarViewerActivity.class.getName());
        super.onStop();
    }
}
