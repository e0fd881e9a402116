package app.attendance.dialog;

import android.app.Dialog;
import android.arch.lifecycle.LifecycleOwner;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elnoren.mobile.R;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.office.bean.AbNormalDialogParams;
import com.gartetor.loader.Result;

import app.punch.quick.PhotoCaptureHelper;
import app.util2.ToastUtils2;
import cloud.belrafen.upload.CloudUploadHelper;

/**
 * The dialog of an abnormal punch (late, early leave, out of range): the punch time and place, a
 * hint, a remark and an optional photo. Confirming uploads the photo to the cloud disk first and
 * hands the remark and the photo's objectId to the listener. In view mode (params.viewRemark) it
 * only shows a saved punch's remark and photo.
 */
public class AbnormalPunchDialog extends Dialog implements View.OnClickListener {

    public interface AbnormalPunchDialogListener {
        void onStart();

        void onCancel();

        void onVerified(String remark, String objectId, boolean pictureRequired);
    }

    private final Context context;
    private final AbNormalDialogParams params;
    private final CharSequence extra;
    private final PhotoCaptureHelper photoHelper;
    private final AbnormalPunchDialogListener listener;
    private EditText remarkEdit;
    private ImageView photoView;
    private boolean photoTaken;

    private AbnormalPunchDialog(AbnormalPunchDialogBuilder builder) {
        super(builder.context);
        context = builder.context;
        params = builder.params;
        extra = builder.extra instanceof CharSequence ? (CharSequence) builder.extra : null;
        photoHelper = builder.photoHelper;
        listener = builder.listener;
        setContentView(R.layout.dialog_abnormal_punch);
        setCanceledOnTouchOutside(false);
        bindViews();
    }

    private void bindViews() {
        TextView tipView = (TextView) findViewById(R.id.tv_abnormal_tip);
        if (!TextUtils.isEmpty(extra)) {
            tipView.setText(extra);
            tipView.setVisibility(View.VISIBLE);
        }
        ((TextView) findViewById(R.id.tv_abnormal_time)).setText(params.getClockTime());
        ((TextView) findViewById(R.id.tv_abnormal_place)).setText(params.isWifiPunch() ? params.getWifiName() : params.getLocation());
        remarkEdit = (EditText) findViewById(R.id.et_abnormal_remark);
        photoView = (ImageView) findViewById(R.id.iv_abnormal_photo);
        TextView cancelView = (TextView) findViewById(R.id.tv_abnormal_cancel);
        TextView okView = (TextView) findViewById(R.id.tv_abnormal_ok);
        cancelView.setOnClickListener(this);
        if (params.isViewRemark()) {
            remarkEdit.setText(params.getRemark());
            remarkEdit.setEnabled(false);
            if (TextUtils.isEmpty(params.getPicture())) {
                photoView.setVisibility(View.GONE);
            } else {
                Glide.with(context).load(params.getPicture()).into(photoView);
            }
            cancelView.setText(R.string.abnormal_punch_close);
            okView.setVisibility(View.GONE);
        } else {
            photoView.setOnClickListener(this);
            okView.setOnClickListener(this);
        }
    }

    /**
     * Shows the photo taken for this punch; it is uploaded when the punch is confirmed.
     */
    public void setPhoto(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        photoView.setImageBitmap(bitmap);
        photoTaken = true;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_abnormal_photo) {
            if (photoHelper != null) {
                photoHelper.takePhoto();
            }
        } else if (id == R.id.tv_abnormal_cancel) {
            dismiss();
            if (listener != null && !params.isViewRemark()) {
                listener.onCancel();
            }
        } else if (id == R.id.tv_abnormal_ok) {
            confirm();
        }
    }

    private void confirm() {
        final String remark = remarkEdit.getText().toString().trim();
        if (listener != null) {
            listener.onStart();
        }
        if (!photoTaken || photoHelper == null || !photoHelper.imageFileExists()) {
            dismiss();
            if (listener != null) {
                listener.onVerified(remark, "", false);
            }
            return;
        }
        Uri uri = Uri.fromFile(photoHelper.getImageFile());
        CloudUploadHelper.getInstance().uploadUri((LifecycleOwner) context, uri, o -> {
            String objectId = null;
            if (o instanceof Result && ((Result) o).getStatus() == 1 && ((Result) o).getData() instanceof DalneTiaFile1) {
                objectId = ((DalneTiaFile1) ((Result) o).getData()).getObjectId();
            }
            if (TextUtils.isEmpty(objectId)) {
                ToastUtils2.showToast(context, context.getString(R.string.abnormal_punch_upload_failed));
                if (listener != null) {
                    listener.onCancel();
                }
                return;
            }
            dismiss();
            if (listener != null) {
                listener.onVerified(remark, objectId, true);
            }
        });
    }

    public static class AbnormalPunchDialogBuilder {
        private final Context context;
        private AbnormalPunchDialogListener listener;
        private Object extra;
        private AbNormalDialogParams params;
        private PhotoCaptureHelper photoHelper;

        public AbnormalPunchDialogBuilder(Context context) {
            this.context = context;
        }

        public AbnormalPunchDialogBuilder setListener(AbnormalPunchDialogListener listener) {
            this.listener = listener;
            return this;
        }

        public AbnormalPunchDialogBuilder setExtra(Object extra) {
            this.extra = extra;
            return this;
        }

        public AbnormalPunchDialogBuilder setParams(AbNormalDialogParams params) {
            this.params = params;
            return this;
        }

        public AbnormalPunchDialogBuilder setPhotoHelper(PhotoCaptureHelper photoHelper) {
            this.photoHelper = photoHelper;
            return this;
        }

        public AbnormalPunchDialog build() {
            return new AbnormalPunchDialog(this);
        }
    }
}
