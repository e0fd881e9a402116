/*
 * Runs the mosaic tool of the image editor: it builds effect bitmaps from the activity's main
 * bitmap, hands them to the shared MosaicView and draws the finished mosaic layer into the saved
 * image. onDismiss makes the view editable and starts loadMosaicResources, which makes the mosaic
 * and blur bitmaps on a worker thread and then marks the current effect's button on the UI thread.
 * Button clicks switch the view's effect, creating a bitmap for an effect on demand, or undo a
 * stroke. save starts a MosaicTask that draws the mosaic layer with the image matrix and then
 * clears the view and replaces the main bitmap.
 */
package image.edit.fragment;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.imageeditlibrary.R;
import com.elnoren.imageeditlibrary.editimage.EditImageActivity;
import com.elnoren.imageeditlibrary.editimage.view.mosaic.MosaicUtil;
import com.elnoren.imageeditlibrary.editimage.view.mosaic.MosaicView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.HashMap;

import app.imageedit.callback.EditActionListener;
import app.common.image.edit.callback.SaveCallback;
import app.imageedit.task.SaveBitmapTask;
import app.image2.BitmapScaler;

/**
 * 图片编辑主页面的马赛克操作Fragment
 */
@NBSInstrumented
public class MosaicEditFragment extends BaseEditFragment implements View.OnClickListener, EditActionListener {
    /**
     * Bundle key under which newInstance stores the color config, so the value is restored with
     * the fragment's arguments.
     */
    public static final String EXTRA_COLOR_CONFIG = "colorConfig";
    public NBSTraceUnit _nbs_trace;
    public View baseButton;
    public View groundGlassButton;
    public View flowerButton;
    public View revokeButton;//撤销
    /**
     * Holds the first child of the chosen effect button, the view whose selected state shows the
     * active effect, so the next choice can deselect it.
     */
    public View selectedButton;

    public MosaicUtil mosaicUtil;

    public MosaicView mosaicView;
    public MosaicTask mosaicTask;
    /**
     * Cache of effect bitmaps keyed by effect; the whole map is passed to the mosaic view, and
     * loadMosaicResources replaces it with a new map holding only MOSAIC and BLUR.
     */
    public HashMap<MosaicUtil.Effect, Bitmap> effectBitmaps = new HashMap<>();
    /**
     * Color config read from the arguments and passed to each MosaicTask; it is 0 when the
     * arguments hold no value.
     */
    public int colorConfig;
    public EditImageActivity activity;

    public MosaicEditFragment() {
        // Required empty public constructor
    }


    /**
     * Builds the fragment with the color config in its arguments and links the activity and its
     * mosaic view directly; when the system recreates the fragment with the empty constructor
     * these links are null until onActivityCreated sets them.
     */
    public static MosaicEditFragment newInstance(
            EditImageActivity activity, int colorConfig) {
        MosaicEditFragment fragment = new MosaicEditFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_COLOR_CONFIG, colorConfig);
        fragment.setArguments(bundle);
        fragment.activity = activity;
        // The fragment draws on the activity's mosaic view rather than one from its own layout.
        fragment.mosaicView = activity.mosaicView;
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(MosaicEditFragment.class.getName());
        super.onCreate(savedInstanceState);
        mosaicUtil = MosaicUtil.getInstance();
        NBSFragmentSession.fragmentOnCreateEnd(MosaicEditFragment.class.getName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(MosaicEditFragment.class.getName(), "com.elnoren.imageeditlibrary.editimage.fragment.MosaicEditFragment", container);
        View view = inflater.inflate(R.layout.image_edit_fragment_mosaic,
                container, false);
        baseButton = view.findViewById(R.id.action_base);
        groundGlassButton = view.findViewById(R.id.action_ground_glass);
        flowerButton = view.findViewById(R.id.action_flower);
        revokeButton = view.findViewById(R.id.paint_revoke);

        if (getArguments() != null) {
            // Read here rather than in onCreate; the default 0 applies when the key is missing.
            colorConfig = getArguments().getInt(EXTRA_COLOR_CONFIG, 0);
        }

        NBSFragmentSession.fragmentOnCreateViewEnd(MosaicEditFragment.class.getName(), "com.elnoren.imageeditlibrary.editimage.fragment.MosaicEditFragment");
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Covers a fragment the system recreated without newInstance, where activity and
        // mosaicView were never set.
        if (activity == null) {
            activity = (EditImageActivity) getActivity();
            mosaicView = activity.mosaicView;
        }

        // Listeners are attached only after activity and mosaicView are known, since every click
        // handler uses them.
        baseButton.setOnClickListener(this);
        groundGlassButton.setOnClickListener(this);
        flowerButton.setOnClickListener(this);
        revokeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // Kept for the flower branch, whose texture is scaled to this bitmap's size.
        Bitmap currentBitmap = activity.mainBitmap;
        int id = v.getId();
        if (id == R.id.action_base) {//点击确保可以重新加载bitmap
            if (hasEffectBitmap(MosaicUtil.Effect.MOSAIC)) {
                Bitmap mosaicBitmap = mosaicUtil.makeMosaic(activity.mainBitmap);
                effectBitmaps.put(MosaicUtil.Effect.MOSAIC, mosaicBitmap);
                mosaicView.setMosaicResource(effectBitmaps);
            }
            // The effect is switched and its button marked whether or not a bitmap was made in
            // this click.
            mosaicView.setMosaicEffect(MosaicUtil.Effect.MOSAIC);
            selectEffectButton(MosaicUtil.Effect.MOSAIC);

        } else if (id == R.id.action_ground_glass) {//点击确保可以重新加载bitmap
            if (hasEffectBitmap(MosaicUtil.Effect.BLUR)) {
                Bitmap blurBitmap = mosaicUtil.makeBlur(activity.mainBitmap);
                effectBitmaps.put(MosaicUtil.Effect.BLUR, blurBitmap);
                mosaicView.setMosaicResource(effectBitmaps);
            }
            mosaicView.setMosaicEffect(MosaicUtil.Effect.BLUR);
            selectEffectButton(MosaicUtil.Effect.BLUR);

        } else if (id == R.id.action_flower) {//点击确保可以重新加载bitmap
            // The flower texture is decoded and scaled only when the map has no flower bitmap, so
            // later clicks reuse the cached one.
            if (!hasEffectBitmap(MosaicUtil.Effect.FLOWER)) {
                Bitmap flowerBitmap = NBSBitmapFactoryInstrumentation.decodeResource(
                        getResources(), R.drawable.image_edit_hi4);
                // Scaling the texture to the main bitmap's width and height makes it cover the
                // image the way the mosaic and blur bitmaps do.
                Bitmap flowerBitmap2 = BitmapScaler.scale(flowerBitmap, currentBitmap.getWidth(),
                        currentBitmap.getHeight());
                effectBitmaps.put(MosaicUtil.Effect.FLOWER, flowerBitmap2);
                mosaicView.setMosaicResource(effectBitmaps);
            }
            mosaicView.setMosaicEffect(MosaicUtil.Effect.FLOWER);
            selectEffectButton(MosaicUtil.Effect.FLOWER);

        } else if (id == R.id.paint_revoke) {//撤销
            // Undo removes the last mosaic stroke and leaves the chosen effect unchanged.
            mosaicView.undo();
        }

        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onConfirm() {
        // Confirming shows the activity's edit bar again and switches the mosaic view out of
        // drawing mode; onDismiss switches it back.
        activity.editBar.setVisibility(View.VISIBLE);
        mosaicView.setIsOperation(false);
    }

    @Override
    public void onSave() {

    }

    /**
     * Maps an effect to its button and moves the selected state to that button's first child,
     * clearing it on the child chosen before.
     */
    private void selectEffectButton(MosaicUtil.Effect effect) {
        View button;
        switch (effect) {
            case MOSAIC:
                button = baseButton;
                break;
            case BLUR:
                button = groundGlassButton;
                break;
            case FLOWER:
                button = flowerButton;
                break;
            default:
                button = null;
                break;
        }

        button = ((ViewGroup) button).getChildAt(0);
        if (selectedButton != null) {
            selectedButton.setSelected(false);
        }
        button.setSelected(true);
        selectedButton = button;
    }


    @Override
    public void onReset() {

    }

    @Override
    public void onDismiss() {
        // Enables drawing on the mosaic view and rebuilds the effect bitmaps from the current main
        // bitmap.
        mosaicView.setIsOperation(true);
        loadMosaicResources();
    }

    @Override
    public void save(SaveCallback callback) {
        // A task that is still live is cancelled before the new one starts, so only the latest
        // save changes the main bitmap.
        if (mosaicTask != null && !mosaicTask.isCancelled()) {
            mosaicTask.cancel(true);
        }
        mosaicTask = new MosaicTask(activity, callback);
        // The current main bitmap is passed as the task's input and the task runs on the shared
        // thread pool.
        mosaicTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, activity.mainBitmap);
    }

    /**
     * True only when the map holds a non-null bitmap for the effect.
     */
    private boolean hasEffectBitmap(MosaicUtil.Effect effect) {
        return effectBitmaps.containsKey(effect)
                && effectBitmaps.get(effect) != null;
    }


    private void loadMosaicResources() {
        // The size and background are set on the calling thread before the worker starts, so the
        // view shows the plain image while effect bitmaps are still being made.
        mosaicUtil.setBitmapSize(activity.mainBitmap.getWidth(), activity.mainBitmap.getHeight());
        mosaicView.setMosaicBackgroundResource(activity.mainBitmap);
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Mosaic and blur bitmaps are made off the UI thread; a new map is filled and
                // given to the view, which drops any cached flower bitmap.
                Bitmap mosaicBitmap = mosaicUtil.makeMosaic(activity.mainBitmap);
                Bitmap blurBitmap = mosaicUtil.makeBlur(activity.mainBitmap);
                effectBitmaps = new HashMap<>();
                effectBitmaps.put(MosaicUtil.Effect.MOSAIC, mosaicBitmap);
                effectBitmaps.put(MosaicUtil.Effect.BLUR, blurBitmap);
                mosaicView.setMosaicResource(effectBitmaps);
                // Brush width is reset to 20 on each load.
                mosaicView.setMosaicBrushWidth(20);
                final MosaicUtil.Effect effect = mosaicView.getMosaicEffect();
                // Button selection touches views, so it is posted to the mosaic view's UI thread
                // instead of running on this worker thread.
                mosaicView.post(new Runnable() {

                    @Override
                    public void run() {
                        selectEffectButton(effect);
                    }
                });
            }
        }).start();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(MosaicEditFragment.class.getName(), "com.elnoren.imageeditlibrary.editimage.fragment.MosaicEditFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(MosaicEditFragment.class.getName(), "com.elnoren.imageeditlibrary.editimage.fragment.MosaicEditFragment");
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(MosaicEditFragment.class.getName(), this);
        super.onPause();
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(MosaicEditFragment.class.getName(), "com.elnoren.imageeditlibrary.editimage.fragment.MosaicEditFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(MosaicEditFragment.class.getName(), "com.elnoren.imageeditlibrary.editimage.fragment.MosaicEditFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, MosaicEditFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Save task for the mosaic layer; it reads mosaicView and colorConfig from the enclosing
     * fragment.
     */
    public final class MosaicTask extends SaveBitmapTask {

        public MosaicTask(EditImageActivity activity, SaveCallback callback) {
            super(activity, callback, colorConfig);
        }

        @Override
        public void onResult(Bitmap bitmap) {
            // The mosaic strokes are cleared before the main bitmap is swapped.
            mosaicView.clear();
            activity.changeMainBitmap(bitmap);
        }

        @Override
        public void drawWithMatrix(Canvas canvas, Matrix matrix) {
            // save and restore keep the canvas's state unchanged after the matrix is replaced for
            // this draw.
            canvas.save();
            // When the view has no mosaic bitmap or image rect, nothing is drawn.
            if (mosaicView.getMosaicBit() != null && mosaicView.getImageRect() != null) {
                canvas.setMatrix(matrix);
                // The mosaic bitmap is stretched into the view's image rect, which the given
                // matrix then maps onto the output canvas.
                canvas.drawBitmap(mosaicView.getMosaicBit(), null, mosaicView.getImageRect(), null);
            }
            canvas.restore();
        }

    }
}
