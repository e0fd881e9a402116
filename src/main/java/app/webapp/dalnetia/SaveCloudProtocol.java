/*
 * Handles the CLIENT_SAVE_CLOUD bridge call, which saves a file described in JSON into a cloud
 * folder the user picks. The params are mapped to a DalneTiaFile1 whose file/folder flag is
 * derived from objectId. A folder chooser is then shown, and the save starts only from its
 * onChosen callback, with the save result text shown as a toast. Cancelling the chooser or sending
 * blank params does nothing.
 */
package app.webapp.dalnetia;

import android.app.Activity;

import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;

import app.json.GsonFactory;
import app.cloud.audio.DalneTiaFileHelper;
import app.cloud.audio.DalneTiaSaver;
import app.cloud.audio.CloudFolderChooser;
import d.g.w.filepicker.bridge.BaseProtocol;
import app.common.util.StringUtils;
import app.util2.ToastUtils2;

@Protocol(name = "CLIENT_SAVE_CLOUD")
public class SaveCloudProtocol extends BaseProtocol {

    /**
     * Kept separately so the anonymous listeners below can reach the activity when they run later.
     */
    public Activity hostActivity;

    public SaveCloudProtocol(Activity activity, WebClient client) {
        super(activity, client);
        this.hostActivity = activity;
    }

    @Override
    public void handle(String params) {
        saveCloudFile(params);
    }

    private void saveCloudFile(String params) {
        try {
            // Blank params, including whitespace only, skip the whole save.
            if (!StringUtils.isBlank(params)) {
                final DalneTiaFile1 diskFile = GsonFactory.fromJson(params, DalneTiaFile1.class);
                // objectId decides the kind: "" or "  " marks the entry as a folder, and any
                // non-blank id such as "abc" marks it as a file.
                if (StringUtils.isBlank(diskFile.getObjectId())) {
                    diskFile.setIsfile(false);
                } else {
                    diskFile.setIsfile(true);
                }
                // The save runs only after the user picks a destination. diskFile is final so the
                // callback can capture it.
                CloudFolderChooser.openChooser(hostActivity, new CloudFolderChooser.FolderChooseListener() {
                    @Override
                    public void onChosen(DalneTiaFile1 parentFolder, DalneTiaFile1 folder) {
                        // Both the chosen parent folder and the folder itself are handed to the
                        // saver along with the file converted to an attachment.
                        DalneTiaSaver.getInstance(hostActivity).saveAttachment(hostActivity,
                                DalneTiaFileHelper.toAttachment(diskFile), parentFolder, folder,
                                new DalneTiaSaver.ResultListener2() {
                                    @Override
                                    public void onResult(int state, String result) {
                                        // The result text is shown whatever the state code, so
                                        // success and failure messages both appear as toasts.
                                        ToastUtils2.show(hostActivity, result);
                                    }
                                });
                    }

                    @Override
                    public void onCancel() {

                    }
                });

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
