/*
 * Lets the user type a text label, pick its color and toggle a colored background, then either
 * returns it to the calling activity or hands it to the editing activity as a text sticker. When
 * built by createWithConfig it shares the activity's textStickers list, and save renders those
 * stickers onto the main bitmap in a background BitmapRenderTask before replacing that bitmap.
 * hasBackground and textColor are the shared style state: the color callbacks change them,
 * updateTextStyle repaints the input from them, and both save paths derive the result colors from
 * them. Views are bound in onViewCreated before onActivityCreated reads the arguments.
 */
package image.edit.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.elnoren.imageeditlibrary.R;
import com.elnoren.imageeditlibrary.editimage.EditImageActivity;
import com.elnoren.imageeditlibrary.editimage.view.ColorSelectorView;
import com.elnoren.imageeditlibrary.editimage.view.TextStickerView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.imageedit.callback.EditActionListener;
import app.common.image.edit.callback.SaveCallback;
import app.imageedit.task.SaveBitmapTask;
import app.image2.Matrix3;
import app.core.base.util.DisplayUtils;

import java.util.List;

@NBSInstrumented
public class AddTextFragment extends BaseEditFragment implements EditActionListener, View.OnClickListener {

    /**
     * Passed to SaveBitmapTask when rendering; read from the "colorConfig" argument, 0 if absent.
     */
    public int colorConfig;
    public View rootView;                          //添加文字布局
    public EditText inputEditText;                 //输入的文字
    public ColorSelectorView colorSelector;
    public View saveButton;
    public boolean hasBackground;                  //是否有背景色
    /**
     * In background mode textColor holds the background color, not the color the text is drawn in;
     * see updateTextStyle.
     */
    public int textColor = Color.RED               //默认红色
            , operationType = 0;                    //0=添加，1=修改

    /**
     * The same list object as the activity's textStickers when built with createWithConfig;
     * newInstance leaves it null, which makes save return the text as an activity result and
     * finish instead.
     */
    public List<TextStickerView> stickers;
    public BitmapRenderTask renderTask;
    public NBSTraceUnit _nbs_trace;

    /**
     * colorConfig goes into the arguments Bundle, but the activity and sticker list are set only
     * as plain fields.
     */
    public static AddTextFragment createWithConfig(EditImageActivity activity,
                                                   int colorConfig) {
        AddTextFragment fragment = new AddTextFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("colorConfig", colorConfig);
        fragment.setArguments(bundle);
        fragment.editActivity = activity;
        fragment.stickers = activity.textStickers;
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onViewCreated, so the input field and color selector that readArguments
        // touches are already bound.
        readArguments();
        showKeyboard();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing start and end calls bracket super.onCreate; the same pattern wraps the other
        // lifecycle methods below.
        NBSTraceEngine.startTracingInFragment(AddTextFragment.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(AddTextFragment.class.getName());
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(AddTextFragment.class.getName(), "com.elnoren.imageeditlibrary.editimage.fragment.AddTextEditFragment", container);
        View ret = inflater.inflate(R.layout.image_edit_fragment_edit_image_add_text, container, false);
        NBSFragmentSession.fragmentOnCreateViewEnd(AddTextFragment.class.getName(), "com.elnoren.imageeditlibrary.editimage.fragment.AddTextEditFragment");
        return ret;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a render that has not finished so it does not keep working for a destroyed
        // fragment.
        if (renderTask != null && !renderTask.isCancelled()) {
            renderTask.cancel(true);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        rootView = view;
        View backButton = view.findViewById(R.id.back_btn);
        inputEditText = (EditText) view.findViewById(R.id.text_input);
        saveButton = view.findViewById(R.id.save_btn);
        colorSelector = (ColorSelectorView) view.findViewById(R.id.colorSlider);
        backButton.setOnClickListener(this);
        colorSelector.setOnColorSelectCallback(colorChangeListener);
        saveButton.setOnClickListener(saveClickListener);
        inputEditText.addTextChangedListener(textWatcher);
    }

    /**
     * Missing keys read as 0, except textColor, which keeps the red default. An absent
     * operationType means add.
     */
    private void readArguments() {
        String text = "";
        if (getArguments() != null) {
            colorConfig = getArguments().getInt("colorConfig", 0);
            operationType = getArguments().getInt("operationType");
            // A nonzero textBgColor replaces textColor: red text with a blue textBgColor gives
            // hasBackground true and textColor blue.
            textColor = getArguments().getInt("textColor", textColor);
            int textBgColor = getArguments().getInt("textBgColor", 0);
            hasBackground = textBgColor != 0;
            if (hasBackground) {
                textColor = textBgColor;
            }
            text = getArguments().getString("inputText", "");
        }

        // Only an edit (operationType 1) prefills the input, and the cursor is then moved to the
        // end of the text.
        if (operationType == 1) {
            inputEditText.setText(text);
            if (!TextUtils.isEmpty(text)) {
                inputEditText.setSelection(text.length());
            }
        }
        updateTextStyle();
        colorSelector.setSelectedColor(textColor, hasBackground);
    }

    private void updateTextStyle() {
        // In background mode a rounded box is drawn in textColor with white text and hint, or
        // black text and hint when the box is the white resource color. Without a background the
        // text uses textColor, the hint stays white and the background is removed.
        if (hasBackground && textColor == getResources().getColor(R.color.image_edit_white)) {
            inputEditText.setTextColor(Color.BLACK);
            inputEditText.setHintTextColor(Color.BLACK);
        } else {
            inputEditText.setHintTextColor(Color.WHITE);
            inputEditText.setTextColor(hasBackground ? Color.WHITE : textColor);
        }
        Drawable drawable = null;
        if (hasBackground) {
            drawable = createBackgroundDrawable(textColor);
        }
        inputEditText.setBackground(drawable);
    }

    public static AddTextFragment newInstance() {
        AddTextFragment ret = new AddTextFragment();
        return ret;
    }

    private Drawable createBackgroundDrawable(@ColorInt int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        // A corner radius of 4 dp, converted to pixels for the current display.
        float radius = DisplayUtils.dpToPx(getContext(), 4f);
        drawable.setCornerRadius(radius);
        return drawable;
    }

    @Override
    public void onConfirm() {
        hideKeyboard();
        editActivity.mainImage.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSave() {
    }

    @Override
    public void onReset() {
    }


    public void hideKeyboard() {
        // Needs both an attached activity and a focused view, because the focused view's window
        // token is what the keyboard is hidden from.
        if (getActivity() != null && getActivity().getCurrentFocus() != null) {
            // 隐藏软键盘
            if (isKeyboardActive()) {
                InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    public boolean isKeyboardActive() {
        // isActive() with no argument reports whether any view is active in the input method, not
        // whether the keyboard is on screen.
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        return inputMethodManager.isActive();
    }

    public void showKeyboard() {
        // The field is made focusable and given focus before showSoftInput, which acts on the view
        // that holds focus.
        inputEditText.setFocusable(true);
        inputEditText.setFocusableInTouchMode(true);
        inputEditText.requestFocus();
        InputMethodManager inputManager =
                (InputMethodManager) inputEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(inputEditText, 0);
    }

    private void sendResult(String text) {
        // The text color is the EditText's current color, so in background mode it is white or
        // black while textBgColor carries the chosen color; without a background textBgColor is 0.
        // The result is only set here, and the caller finishes the activity.
        int textColor = inputEditText.getCurrentTextColor();
        int textBgColor = hasBackground ? this.textColor : 0;
        Intent intent = new Intent();
        intent.putExtra("text", text);
        intent.putExtra("textcolor", textColor);
        intent.putExtra("textBgColor", textBgColor);
        intent.putExtra("operationType", operationType);
        getActivity().setResult(Activity.RESULT_OK, intent);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);

        if (v.getId() == R.id.back_btn) {
            getActivity().onBackPressed();
        }

        NBSActionInstrumentation.onClickEventExit();
    }

    public final View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            hideKeyboard();
            // Trimmed text that is empty leaves the fragment open; each exit path calls
            // onClickEventExit to pair with the enter call.
            String text = inputEditText.getText().toString().trim();
            if (TextUtils.isEmpty(text)) {
                NBSActionInstrumentation.onClickEventExit();
                return;
            }
            // Without a sticker list the text goes back to the caller as an activity result.
            if (stickers == null) {
                sendResult(text);
                getActivity().finish();
                NBSActionInstrumentation.onClickEventExit();
                return;
            }
            // The same color rules as sendResult: the drawn color from the field, plus the chosen
            // color as background only in background mode.
            int textColor = inputEditText.getCurrentTextColor();
            int textBgColor = hasBackground ? AddTextFragment.this.textColor : 0;
            editActivity.addText(text, textColor, textBgColor, operationType);
            editActivity.fragmentController.setFragmentVisibility(AddTextFragment.this, 8);
            // The root view is hidden, not removed; onDismiss shows it again and reopens the
            // keyboard.
            rootView.setVisibility(View.GONE);
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    public final ColorSelectorView.OnColorSelectCallback colorChangeListener = new ColorSelectorView.OnColorSelectCallback() {
        @Override
        public void onToggled(boolean isOn) {
            // Both callbacks only update the style fields and restyle the input; nothing is
            // committed until save.
            hasBackground = isOn;
            updateTextStyle();
        }

        @Override
        public void onColorPicked(int newColor) {
            textColor = newColor;
            updateTextStyle();
        }
    };

    public final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The hint is hidden while any text, spaces included, is present.
            if (s.toString().length() > 0) {
                inputEditText.setHint("");
            } else {
                inputEditText.setHint(R.string.image_edit_input_hint);
            }
        }
    };

    @Override
    public void onDismiss() {
        rootView.setVisibility(View.VISIBLE);
        showKeyboard();
    }

    @Override
    public void save(SaveCallback callback) {
        // A render already in flight is cancelled before a new one starts on the shared thread
        // pool with the current main bitmap.
        if (renderTask != null)
            renderTask.cancel(true);
        renderTask = new BitmapRenderTask(editActivity, callback);
        renderTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, editActivity.mainBitmap);
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(AddTextFragment.class.getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(AddTextFragment.class.getName(), "com.elnoren.imageeditlibrary.editimage.fragment.AddTextEditFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(AddTextFragment.class.getName(), "com.elnoren.imageeditlibrary.editimage.fragment.AddTextEditFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(AddTextFragment.class.getName(), "com.elnoren.imageeditlibrary.editimage.fragment.AddTextEditFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(AddTextFragment.class.getName(), "com.elnoren.imageeditlibrary.editimage.fragment.AddTextEditFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, AddTextFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Draws the shared stickers onto the bitmap within SaveBitmapTask and, with the result, clears
     * them and installs the new bitmap in the activity.
     */
    public final class BitmapRenderTask extends SaveBitmapTask {

        public BitmapRenderTask(EditImageActivity activity, SaveCallback callback) {
            super(activity, callback, colorConfig);
        }

        @Override
        public void drawWithMatrix(Canvas canvas, Matrix matrix) {
            if (stickers == null) {
                return;
            }
            // Sticker positions are in image-view coordinates; the values from Matrix3's inverse()
            // of the view's image matrix map them onto the bitmap canvas. Only entries 2 and 5
            // (translation, cut to int) and 0 and 4 (scale) are applied, so any rotation or skew
            // terms are left out.
            Matrix matrix1 = new Matrix(activity.mainImage.getImageMatrix());
            float[] floats = new float[9];
            matrix1.getValues(floats);
            float[] f = new Matrix3(floats).inverse().getValues();
            int transX = (int) f[2];
            int transY = (int) f[5];
            float scaleX = f[0];
            float scaleY = f[4];
            // save and restore keep the translate and scale from affecting later drawing on the
            // same canvas.
            canvas.save();
            canvas.translate(transX, transY);
            canvas.scale(scaleX, scaleY);
            for (TextStickerView textStickerView : stickers) {
                textStickerView.drawText(canvas, textStickerView.layoutX, textStickerView.layoutY, textStickerView.scale, textStickerView.rotateAngle);
            }
            canvas.restore();
        }

        @Override
        public void onResult(Bitmap bitmap) {

            // The stickers are now part of the bitmap, so each is cleared and reset and the list
            // emptied before the new bitmap replaces the main one; with createWithConfig the list
            // is shared, so the activity's list empties too.
            if (stickers == null) {
                return;
            }
            for (TextStickerView textSticker : stickers) {
                textSticker.clearText();
                textSticker.resetView();
            }
            stickers.clear();
            editActivity.changeMainBitmap(bitmap);
        }
    }


}
