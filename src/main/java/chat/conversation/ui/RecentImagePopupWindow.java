package chat.conversation.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Offers the photo taken last: a small popup with its thumbnail. A tap on it hands the photo's
 * path to the listener and closes the popup.
 */
public class RecentImagePopupWindow extends PopupWindow implements View.OnClickListener {
    public ImageView imageView;
    public String imagePath;
    public OnImageSelectedListener listener;

    public RecentImagePopupWindow(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        int padding = (int) (4 * density);
        layout.setPadding(padding, padding, padding, padding);
        TextView hintView = new TextView(context);
        hintView.setText("你可能要发送的照片");
        hintView.setTextColor(Color.parseColor("#666666"));
        hintView.setTextSize(11);
        layout.addView(hintView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        int size = (int) (72 * density);
        layout.addView(imageView, new LinearLayout.LayoutParams(size, size));
        layout.setOnClickListener(this);
        setContentView(layout);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
    }

    /**
     * The path handed to the listener when the popup is tapped.
     */
    public void bindClickValue(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setListener(OnImageSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (listener != null && imagePath != null) {
            listener.onImageSelected(imagePath);
        }
        dismiss();
    }

    public interface OnImageSelectedListener {
        void onImageSelected(String imagePath);
    }
}
