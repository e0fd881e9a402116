package app.scan;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

import com.elnoren.mobile.group.ui.AddGroupByQRCodeActivity;

import app.util2.RegexUtils;
import app.util2.StringUtils3;

/**
 * Acts on the text read from a QR code for the screen that read it: a group code opens the join
 * screen, a link opens in the browser, and any other text is shown in a dialog.
 */
public class ScanResultHandler {

    public final Fragment fragment;

    public ScanResultHandler(Fragment fragment) {
        this.fragment = fragment;
    }

    public void handle(String result) {
        Context context = fragment.getActivity();
        if (context == null || StringUtils3.isBlank(result)) {
            return;
        }
        if (result.startsWith("GROUP:")) {
            Intent intent = new Intent(context, AddGroupByQRCodeActivity.class);
            intent.putExtra("CaptureIsbn", result);
            fragment.startActivity(intent);
        } else if (RegexUtils.containsUrl(result)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(RegexUtils.extractUrl(result)));
            try {
                fragment.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                new AlertDialog.Builder(context)
                        .setMessage(result)
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
            }
        } else {
            new AlertDialog.Builder(context)
                    .setMessage(result)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }
    }
}
