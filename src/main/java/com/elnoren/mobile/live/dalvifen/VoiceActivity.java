/*
 * Shows a confirm flow for an audio stream in VoiceFloatWindow. onCreate either opens the URL from
 * WebSpeedManager and finishes, or pauses the floating window and shows a confirm dialog.
 * Confirming removes the floating view and asks about saving to the cloud. Saving opens
 * CloudFolderChooser, and the chosen folder goes to FunManager along with a type-200 result
 * message. Every exit path ends in finish(), and the declined-save paths also close the fun
 * through FunManager and clear its extra, using the iclassuid from params.
 */
package com.elnoren.mobile.live.dalvifen;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.webkit.WebLink;

import app.base.lifecycle.BaseActivity;
import app.core.base.lifecycle.statusbar.StatusBarHelper;
import app.cloud.audio.CloudFolderChooser;
import app.dalvifen.VoiceFloatWindow;
import app.webspeed.WebSpeedManager;
import app.popup2.FunManager;
import app.lib.weblink.route.WebLinkRouter;
import app.base2.util.StringUtils2;

import org.json.JSONObject;

public class VoiceActivity extends BaseActivity {
    /**
     * Null when the launching intent has no "voiceParams" extra, so each use below checks it
     * before calling getFunConfigs.
     */
    public VoiceParams params;

    /**
     * Builds {"type":200}; if put throws, the exception is only printed and "{}" is returned
     * instead.
     */
    private String buildResultJson() {
        JSONObject result = new JSONObject();
        try {
            result.put("type", 200);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result.toString();
    }

    private void showExitDialog() {
        // Pauses the floating window while the dialog is up; onCreate has already paused it, so
        // this repeats that call.
        VoiceFloatWindow.getInstance(this).pause();
        CustomerDialog customerDialog = new CustomerDialog(this);
        customerDialog.setMessage(R.string.vl_finish_voice_stream);
        customerDialog.setCancelable(false);
        // Cancel resumes the floating window paused above, then closes the activity without asking
        // about saving.
        customerDialog.setCancelButton(R.string.comment_cancle, (dialog, which) -> {
            dialog.dismiss();
            VoiceFloatWindow.getInstance(this).resume();
            finish();
        });
        customerDialog.setOkButton(R.string.suke_exit, (dialog, which) -> {
            dialog.dismiss();
            // Confirming removes the floating view rather than resuming it, then moves on to the
            // save question.
            VoiceFloatWindow.getInstance(VoiceActivity.this).removeFloatView();
            showSaveDialog();
        });
        customerDialog.show();
    }

    private void openDalneTiaPicker() {
        // 119 is the request code handed to the chooser, and the outcome comes back through this
        // listener.
        CloudFolderChooser.openChooserFrom(this, 119, new CloudFolderChooser.FolderChooseListener() {
            @Override
            public void onChosen(DalneTiaFile1 selectedFolder, DalneTiaFile1 file) {
                sendSelectedFiles(selectedFolder, file);
            }

            @Override
            public void onCancel() {
                // getFunConfigs() returns null when funConfig is empty, so it is checked here as in
                // sendSelectedFiles.
                if (params != null && params.getFunConfigs() != null) {
                    FunManager.getInstance().finishFun(VoiceActivity.this, params.getFunConfigs().getIclassuid());
                }
                FunManager.getInstance().setExtra("");
                VoiceActivity.this.finish();
            }
        });
    }

    private void sendSelectedFiles(DalneTiaFile1 folder, DalneTiaFile1 file) {
        // The result message goes out before the save, and finish() runs whether or not params
        // carried a fun config, so without one only the message is sent.
        FunManager.getInstance().sendMessage(this, buildResultJson());
        if (params != null && params.getFunConfigs() != null) {
            FunManager.getInstance().saveToCloud(this, params.getFunConfigs().getIclassuid(), folder);
        }
        finish();
    }

    private void showSaveDialog() {
        CustomerDialog customerDialog = new CustomerDialog(this);
        customerDialog.setMessage(R.string.vl_save_suke_to_cloud);
        customerDialog.setCancelable(false);
        // Declining the save still closes the fun when a config exists and clears FunManager's
        // extra, the same steps as cancelling the chooser.
        customerDialog.setCancelButton(R.string.cancel, (dialog, which) -> {
            if (params != null && params.getFunConfigs() != null) {
                FunManager.getInstance().finishFun(this, params.getFunConfigs().getIclassuid());
            }
            FunManager.getInstance().setExtra("");
            dialog.dismiss();
            finish();
        });
        customerDialog.setOkButton(R.string.commen_Save, (dialog, which) -> openDalneTiaPicker());
        customerDialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch_live);
        StatusBarHelper.with(this).setEnabled(false);
        params = getIntent().getParcelableExtra("voiceParams");
        // The available branch and the empty-URL branch run the same pause-and-confirm flow; only
        // an unavailable manager with a non-empty URL skips it and opens the link instead.
        if (WebSpeedManager.getInstance().isAvailable(this)) {
            VoiceFloatWindow.getInstance(this).pause();
            showExitDialog();
        } else {
            // getUrl is called twice, once for the emptiness check and once to build the WebLink.
            if (StringUtils2.isNotEmpty(WebSpeedManager.getInstance().getUrl((Context) this))) {
                WebLinkRouter.getInstance().getHandler().open(this, new WebLink().setUrl(WebSpeedManager.getInstance().getUrl((Context) this)));
                finish();
            } else {
                VoiceFloatWindow.getInstance(this).pause();
                showExitDialog();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
}
