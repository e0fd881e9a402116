/*
 * Runs the doodle tool of the image editor: it sets up the activity's shared paint view, handles
 * color choice and undo, and merges the strokes into the main bitmap on save. onActivityCreated
 * runs initPaintView, which finds the activity and paint view, sets a 3dp red brush and finishes
 * the activity when there is no paint view. The color selector's listener forwards each chosen
 * color to the paint view. save starts a PaintTask that draws the stroke layer with the image
 * matrix; onResult then clears the strokes unless drawing failed and replaces the main bitmap.
 */
package image.edit.fragment;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elnoren.imageeditlibrary.R;
import com.elnoren.imageeditlibrary.editimage.EditImageActivity;
import com.elnoren.imageeditlibrary.editimage.view.CustomPaintView;
import com.elnoren.imageeditlibrary.editimage.view.MainColorSelectorView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.imageedit.callback.EditActionListener;
import app.common.image.edit.callback.SaveCallback;
import app.imageedit.task.SaveBitmapTask;
import app.common.util.tools.DensityUtil;

/**
 * 图片编辑主页面的涂鸦操作Fragment
 */
@NBSInstrumented
public class PaintEditFragment extends BaseEditFragment implements View.OnClickListener, EditActionListener {
    /**
     * Bundle key for the color config that newInstance places in the arguments.
     */
    public static final String EXTRA_COLOR_CONFIG = "colorConfig";
    public NBSTraceUnit _nbs_trace;
    public ImageView paintButton;
    public CustomPaintView paintView;
    public MainColorSelectorView colorSelector;
    /**
     * Color config read from the arguments in onCreateView, defaulting to 0, and handed to each
     * PaintTask.
     */
    public int colorConfig;

    public PaintTask paintTask;
    public EditImageActivity activity;

    public PaintEditFragment() {
        // Required empty public constructor
    }


    /**
     * Creates the fragment with the color config in its arguments and links the activity and its
     * paint view directly; a fragment recreated through the empty constructor gets them in
     * initPaintView.
     */
    public static PaintEditFragment newInstance(
            EditImageActivity activity, int colorConfig) {
        PaintEditFragment fragment = new PaintEditFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_COLOR_CONFIG, colorConfig);
        fragment.setArguments(bundle);
        fragment.activity = activity;
        fragment.paintView = activity.paintView;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(PaintEditFragment.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(PaintEditFragment.class.getName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(PaintEditFragment.class.getName(), "com.elnoren.imageeditlibrary.editimage.fragment.PaintEditFragment", container);
        View view = inflater.inflate(
                R.layout.image_edit_fragment_edit_paint, null);
        paintButton = view
                .findViewById(R.id.paint_revoke);
        colorSelector = (MainColorSelectorView) view.findViewById(R.id.colorSelectorView);
        // The listener field is assigned at construction, so it is ready when the selector is set
        // up here.
        colorSelector.setOnColorSelector(colorListener);
        if (getArguments() != null) {
            colorConfig = getArguments().getInt(EXTRA_COLOR_CONFIG, 0);
        }

        NBSFragmentSession.fragmentOnCreateViewEnd(PaintEditFragment.class.getName(), "com.elnoren.imageeditlibrary.editimage.fragment.PaintEditFragment");
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        paintButton.setOnClickListener(this);
        initPaintView();
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // Undo is the only action handled; a click on any other view does nothing.
        if (v == paintButton) {
            paintView.undo();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Falls back to the host activity when newInstance did not set it; if no paint view can be
     * found and an activity is known, that activity is finished, since the tool cannot work
     * without it.
     */
    private void initPaintView() {
        // 找到涂鸦画板
        if (activity == null && getActivity() instanceof EditImageActivity) {
            activity = (EditImageActivity) getActivity();
        }
        if (activity == null || activity.paintView == null) {
            if (activity != null) {
                activity.finish();
            }
            return;
        }
        // Brush width and color are reset to 3dp and red each time this runs.
        paintView = activity.paintView;
        // 设置画笔大小
        paintView.setWidth(DensityUtil.dpToPx(activity, 3.0F));
        // 设置画笔颜色
        paintView.setColor(Color.RED);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A save task still running when the fragment is destroyed is cancelled.
        if (paintTask != null && !paintTask.isCancelled()) {
            paintTask.cancel(true);
        }
    }

    /**
     * 设置画笔颜色
     */
    public void setPaintColor(int color) {
        // Called by colorListener for each color chosen in the selector.
        paintView.setColor(color);
    }

    /**
     * 颜色选择监听
     */
    public MainColorSelectorView.OnColorSelectorListener colorListener = new MainColorSelectorView.OnColorSelectorListener() {

        @Override
        public void onColorSelected(int color) {
            setPaintColor(color);
        }
    };

    @Override
    public void onConfirm() {
        // Confirming shows the activity's edit bar again and turns off drawing on the paint view;
        // onDismiss turns it back on.
        activity.editBar.setVisibility(View.VISIBLE);
        paintView.setIsOperation(false);
    }

    @Override
    public void onSave() {

    }

    @Override
    public void onReset() {

    }

    @Override
    public void onDismiss() {
        paintView.setIsOperation(true);
    }

    @Override
    public void save(SaveCallback callback) {
        // Any live task is cancelled first so only the newest save updates the main bitmap.
        if (paintTask != null && !paintTask.isCancelled()) {
            paintTask.cancel(true);
        }
        paintTask = new PaintTask(activity, callback);
        paintTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, activity.mainBitmap);
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(PaintEditFragment.class.getName(), "com.elnoren.imageeditlibrary.editimage.fragment.PaintEditFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(PaintEditFragment.class.getName(), "com.elnoren.imageeditlibrary.editimage.fragment.PaintEditFragment");
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(PaintEditFragment.class.getName(), this);
        super.onPause();
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(PaintEditFragment.class.getName(), "com.elnoren.imageeditlibrary.editimage.fragment.PaintEditFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(PaintEditFragment.class.getName(), "com.elnoren.imageeditlibrary.editimage.fragment.PaintEditFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, PaintEditFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    public final class PaintTask extends SaveBitmapTask {

        /**
         * Set by drawWithMatrix when drawing the strokes throws, and read by onResult.
         */
        private boolean paintFailed;

        public PaintTask(EditImageActivity activity, SaveCallback callback) {
            super(activity, callback, colorConfig);
        }

        @Override
        public void onResult(Bitmap bitmap) {
            // Strokes are cleared before the main bitmap is replaced, because the result already
            // contains them. If the stroke layer could not be drawn, they are kept.
            if (!paintFailed) {
                paintView.clear();
            }
            activity.changeMainBitmap(bitmap);
        }

        @Override
        public void drawWithMatrix(Canvas canvas, Matrix m) {
            // The matrix's nine values are read so its translation can be applied to the canvas
            // apart from its scale.
            float[] floats = new float[9];
            m.getValues(floats);
            // Casting to int drops the fraction, e.g. a translation of 12.7 becomes 12.
            int translateX = (int) floats[Matrix.MTRANS_X];
            int translateY = (int) floats[Matrix.MTRANS_Y];
            float scale = floats[Matrix.MSCALE_X];
            float scale2 = floats[Matrix.MSCALE_Y];
            canvas.save();
            // 向左偏移0.5个像素
            canvas.translate(translateX - 0.5f, translateY);
            try {
                if (paintView.getPaintBit() != null) {
                    Bitmap bit = paintView.getPaintBit();
                    if (bit != null && !bit.isRecycled()) {
                        // A transformed copy of the stroke layer is drawn at the translated origin
                        // and recycled at once, since it is only needed for this draw.
                        Bitmap bitmap = Bitmap.createBitmap(bit, 0, 0, bit.getWidth(), bit.getHeight(), m, false);
                        canvas.drawBitmap(bitmap, 0, 0, null);
                        bitmap.recycle();
                    }
                }
            } catch (Throwable e) {
                paintFailed = true;
                e.printStackTrace();
            }
            canvas.restore();
        }

    }
}
