/*
 * Lets the user crop and rotate the bitmap held by the hosting EditImageActivity, then hands the
 * cropped result back to it. newInstance puts the options into the arguments and keeps a direct
 * reference to the activity. onCreateView binds the views and listeners. onActivityCreated reads
 * the options and observes the activity's bitmap LiveData, loading each non-null bitmap into the
 * CropImageView with the initial crop window and rotation. Moving the overlay or rotating enables
 * Reset and Crop through the shared cropChanged flag, and Crop saves asynchronously so that
 * onCropImageComplete can replace the activity's main bitmap and return to the main menu.
 */
package image.edit.fragment;

import android.annotation.SuppressLint;
import android.arch.lifecycle.Observer;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.imageedit.callback.BitmapCallback;
import app.common.image.edit.callback.SaveCallback;
import app.imageedit.callback.EditActionListener;

import com.elnoren.imageeditlibrary.R;
import com.elnoren.imageeditlibrary.coper.CropImageOptions;
import com.elnoren.imageeditlibrary.coper.CropImageView;
import com.elnoren.imageeditlibrary.editimage.EditImageActivity;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@SuppressWarnings("deprecation")
@NBSInstrumented
public class CropImageEditFragment extends BaseEditFragment implements CropImageView.OnCropImageCompleteListener, EditActionListener {

    public static final String TAG = "CropImageActivity";

    /** the results of original image edit */
    public CropImageView cropImageView;

    /** if image rotated or cropped */
    public boolean cropChanged = false;

    /**
     * Read from the arguments in loadEditedImage, so it stays null until onActivityCreated;
     * supplies the initial window and rotation, the rotation step per click, and the output
     * format, quality and size used by cropImage.
     */
    public CropImageOptions cropOptions;

    public TextView resetButton;

    public View rotateButton, cancelButton;
    public TextView cropButton;

    /**
     * Allocated empty in setupListeners; the overlay listener reads its bounds for a text.
     */
    public Rect imageRect;

    public NBSTraceUnit traceUnit;

    /**
     * Set directly by newInstance rather than through the arguments; when it is null,
     * loadEditedImage observes nothing.
     */
    public EditImageActivity editImageActivity;


    /**
     * The "CROP_IMAGE_EXTRA_OPTIONS" key must match the one loadEditedImage reads back;
     * sequenceNum is stored under "colorConfig".
     */
    public static CropImageEditFragment newInstance(EditImageActivity editImageActivity, int sequenceNum, CropImageOptions cropOptions){
        CropImageEditFragment cropPage = new CropImageEditFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("colorConfig", sequenceNum);
        bundle.putParcelable("CROP_IMAGE_EXTRA_OPTIONS", cropOptions);
        cropPage.setArguments(bundle);
        cropPage.editImageActivity = editImageActivity;
        return cropPage;
    }

    /**
     * Real crop area rectangle.
     */
    public CropImageView.OnSetCropOverlayMovedListener overlayMovedListener = new CropImageView.OnSetCropOverlayMovedListener() {
        @Override
        public void onCropOverlayMoved(Rect rect) {
            // bounds texts are built but not used
            String overlayBounds =
                    "onCropOverlayMoved: left" + rect.left + " right:" + rect.right + " top:" + rect.top + " bottom:" + rect.bottom;
            String imageBounds =
                    "imageRectf: left" + imageRect.left + " right:" + imageRect.right + " top:" + imageRect.top + " bottom:" + imageRect.bottom;
            // The crop rect is read back from the view; onCropRectChanged only enables Reset and
            // Crop and sets cropChanged, whatever rect it is given.
            Rect cropRect = cropImageView.getCropRect();
            onCropRectChanged(cropRect);
        }
    };

    @SuppressLint("NewApi")
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(CropImageEditFragment.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(CropImageEditFragment.class.getName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(CropImageEditFragment.class.getName(), "com.elnoren.imageeditlibrary.editimage.fragment.CropImageEditFragment", container);
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.image_edit_crop_image_fragment, container, false);
        // initView must run before setupListeners, which dereferences the buttons and
        // cropImageView that initView looks up.
        initView(view);
        setupListeners();
        NBSFragmentSession.fragmentOnCreateViewEnd(CropImageEditFragment.class.getName(), "com.elnoren.imageeditlibrary.editimage.fragment.CropImageEditFragment");
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loading waits until the views are bound, because the observer writes into cropImageView
        // and LiveData can deliver its current value as soon as the fragment starts.
        loadEditedImage();
    }

    private void loadEditedImage(){
        this.cropOptions = getArguments().getParcelable("CROP_IMAGE_EXTRA_OPTIONS");
        if (editImageActivity != null) {

            // With the fragment as lifecycle owner, values arrive only while it is at least
            // started, and the observer is removed when it is destroyed.
            editImageActivity.getBitmapLiveData().observe(this, new Observer<Bitmap>() {
                @Override
                public void onChanged(@Nullable Bitmap newBitmap) {
                    if(newBitmap != null) {
                        // Copies the incoming bitmap into a mutable RGB_565 bitmap, so the crop
                        // view holds its own instance rather than the activity's; RGB_565 uses two
                        // bytes per pixel and drops alpha.
                        Bitmap bitmap1 = Bitmap.createBitmap(newBitmap).copy(Bitmap.Config.RGB_565,true);
                        cropImageView.setImageBitmap(bitmap1);

                        if (cropOptions != null) {
                            if (cropOptions.initialCropWindowRectangle != null) {
                                cropImageView.setCropRect(cropOptions.initialCropWindowRectangle);
                            }
                            // Values below zero mean no initial rotation: -1 skips this step,
                            // while 0 or 90 is applied as given.
                            if (cropOptions.initialRotation > -1) {
                                cropImageView.setRotatedDegrees(cropOptions.initialRotation);
                            }
                        }
                    }
                }
            });
        }
    }

    private void setupListeners() {
        resetButton.setOnClickListener(new CropButtonListener());

        rotateButton.setOnClickListener(new CropButtonListener());

        cancelButton.setOnClickListener(new CropButtonListener());

        cropButton.setOnClickListener(new CropButtonListener());

        cropImageView.setOnSetCropOverlayMovedListener(overlayMovedListener);

        // Routes the asynchronous crop result to onCropImageComplete.
        cropImageView.setOnCropImageCompleteListener(this);
        imageRect = new Rect();
    }

    /** Click listener for the crop toolbar buttons */
    @NBSInstrumented
    public class CropButtonListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            // Dispatches on the view id; an unmatched id does nothing, but the instrumentation
            // exit still runs.
            int viewId = v.getId();
            if (viewId == R.id.tvReset) {
                resetCrop();
            } else if (viewId == R.id.tvRoote) {
                // Rotate is ignored until the options are loaded; rotationDegrees is the step
                // added on each click.
                if (cropOptions != null) {
                    rotateImage(cropOptions.rotationDegrees);
                }
            } else if (viewId == R.id.tvCancle) {
                ((EditImageActivity) getActivity()).backToMain();
            } else if (viewId == R.id.tvCrop) {
                cropImage();
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    }

    // region: Crop button handling

    private void resetCrop() {
        // After the window is reset, clearing cropChanged lets a later rotation back to a multiple
        // of 360 grey out the buttons again.
        cropImageView.resetCropRect();
        disableButtons();

        cropChanged = false;
    }

    /** Crop the selected region of the image */
    private void cropImage() {
        // A null output uri is passed, and the options must already be loaded; the result arrives
        // in onCropImageComplete through the listener registered in setupListeners.
        cropImageView.saveCroppedImageAsync(
                null,
                cropOptions.outputCompressFormat,
                cropOptions.outputCompressQuality,
                cropOptions.outputRequestWidth,
                cropOptions.outputRequestHeight,
                cropOptions.outputRequestSizeOptions);
    }

    @Override
    public void onConfirm() {
        // When the menu leaves this mode it calls onConfirm, which shows the activity's main image
        // again.
        this.editImageActivity.mainImage.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDismiss() {
        // The menu calls onDismiss right after switching into crop mode. It runs the activity's
        // SaveClickListener with false and invokes onClick(null) directly instead of waiting for a
        // tap. When a non-null bitmap comes back, the crop view is reloaded the same way the
        // LiveData observer does it.
        editImageActivity.new SaveClickListener(false, new BitmapCallback() {
            @Override
            public void onBitmapReady(final Bitmap saveBitmap) {
                //reset image view
                if(saveBitmap != null) {
                    Bitmap bitmap1 = Bitmap.createBitmap(saveBitmap).copy(Bitmap.Config.RGB_565,true);
                    cropImageView.setImageBitmap(bitmap1);

                    if (cropOptions != null) {
                        if (cropOptions.initialCropWindowRectangle != null) {
                            cropImageView.setCropRect(cropOptions.initialCropWindowRectangle);
                        }
                        if (cropOptions.initialRotation > -1) {
                            cropImageView.setRotatedDegrees(cropOptions.initialRotation);
                        }
                    }
                }
            }

            @Override
            public void onComplete() {

            }
        }).onClick(null);
    }

    @Override
    public void onSave() {

    }

    @Override
    public void onReset() {

    }

    private void initView(View view) {
        cropImageView = view.findViewById(R.id.cropImageView);
        resetButton = view.findViewById(R.id.tvReset);
        rotateButton = view.findViewById(R.id.tvRoote);
        cancelButton = view.findViewById(R.id.tvCancle);
        cropButton = view.findViewById(R.id.tvCrop);

        // Reset and Crop start disabled until the overlay moves or a rotation leaves an angle that
        // is not a full turn.
        disableButtons();
    }

    /**
     * Only Reset and Crop are toggled, and Rotate and Cancel always stay active; the text turns
     * white along with the enabled state.
     */
    private void enableButtons() {
        resetButton.setEnabled(true);
        cropButton.setEnabled(true);

        resetButton.setTextColor(Color.WHITE);
        cropButton.setTextColor(Color.WHITE);
    }

    /**
     * Grey text marks the disabled state, paired with setEnabled(false) so that taps are ignored.
     */
    private void disableButtons() {
        resetButton.setTextColor(Color.parseColor("#777777"));
        resetButton.setEnabled(false);
        cropButton.setTextColor(Color.parseColor("#777777"));
        cropButton.setEnabled(false);
    }

    // endregion

    @Override
    public void onCropImageComplete(CropImageView view, CropImageView.CropResult result) {
        // Only a non-null bitmap replaces the activity's main bitmap; a failed or empty crop still
        // returns to the main menu with no change.
        if (result != null && result.getBitmap() != null) {
            editImageActivity.changeMainBitmap(result.getBitmap());
        }
        ((EditImageActivity) getActivity()).backToMain();
    }

    @Override
    public void save(SaveCallback callback) {
        // Reports completion at once; the crop itself is applied in onCropImageComplete, not here.
        if(callback!=null) {
            callback.onComplete();
        }
    }

    private void onCropRectChanged(Rect rect){
        enableButtons();
        cropChanged = true;
    }

    /**
     * 点击旋转图片
     */
    public void rotateImage(int degrees) {
        // The view's rotation accumulates across calls, so with a step of 90 four clicks give 360.
        cropImageView.rotateImage(degrees);

        // At 360 with an untouched overlay, 360 % 360 = 0 disables the buttons; after one click,
        // 90 % 360 = 90 enables them. Once cropChanged is true they stay enabled at any angle.
        if (cropImageView.getRotatedDegrees() % 360 == 0 && !cropChanged) {
            disableButtons();
        } else {
            enableButtons();
        }
    }

    @Override
    public void onStart() {
        // Each lifecycle override brackets its super call with instrumentation calls, begin before
        // and end after.
        NBSFragmentSession.getInstance().fragmentSessionStarted(CropImageEditFragment.class.getName(),"com.elnoren.imageeditlibrary.editimage.fragment.CropImageEditFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(CropImageEditFragment.class.getName(),"com.elnoren.imageeditlibrary.editimage.fragment.CropImageEditFragment");
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(CropImageEditFragment.class.getName(),"com.elnoren.imageeditlibrary.editimage.fragment.CropImageEditFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(CropImageEditFragment.class.getName(),"com.elnoren.imageeditlibrary.editimage.fragment.CropImageEditFragment");
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(CropImageEditFragment.class.getName(),this);
        super.onPause();
    }

    @Override
    public void setUserVisibleHint(boolean paramBoolean) {
        NBSFragmentSession.setUserVisibleHint(paramBoolean,CropImageEditFragment.class.getName());
        super.setUserVisibleHint(paramBoolean);
    }
}
