/*
 * Shows a fixed QR code image for the app: it lays out the screen, sets a light status bar, then
 * picks one of two bundled QR drawables depending on whether a user session is logged in.
 */
package app.settings;

import android.os.Bundle;
import android.widget.ImageView;

import com.elnoren.mobile.R;

import app.base.lifecycle.BaseActivity;
import app.util.UserSessionHolder;
import app.core.base.lifecycle.statusbar.StatusBarHelper;

public class AppQrCodeActivity extends BaseActivity {

    public ImageView qrCodeView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_app_qrcode);
        StatusBarHelper.with(this).setDarkMode(false);
        getIntent().getStringExtra("appDownloadUrl");
        qrCodeView = findViewById(R.id.ivQRCode);
        // Logged-in users get the variant drawable; everyone else gets the default one.
        if (UserSessionHolder.isLogin()) {
            qrCodeView.setImageResource(com.gartetor.R.drawable.qrcode_app_elnoren_com_t);
        } else {
            qrCodeView.setImageResource(com.gartetor.R.drawable.qrcode_app_elnoren_com);
        }
    }
}
