/*
 * Downloads one URL to a local path in the background and hands a Boolean result to an optional
 * callback. doInBackground expects the URL first and the path second, and it returns false for a
 * null or empty value. Otherwise it calls downloadFile. downloadFile deletes any existing target
 * file, writes into a sibling ".temp" file, and renames that file onto the target only after an
 * attempt succeeds. onPostExecute forwards the result and then clears the callback.
 */
package app.api;

import com.elnoren.download.MyAsyncTask;

import app.async.AsyncCallback;
import app.util2.HttpUtils2;

import java.io.File;

public class FileDownloadTask extends MyAsyncTask<String, Void, Boolean> {
    public AsyncCallback callback;

    @Override
    public Boolean doInBackground(String... params) {
        boolean ret = false;
        String url = params[0];
        String filePath = params[1];

        if (url == null)
            return false;
        if (filePath == null)
            return false;

        if (url.equals("") || filePath.equals(""))
            return false;

        ret = downloadFile(url, filePath);
        return ret;
    }


    private boolean downloadFile(String url, String filePath) {
        int errorCount = 0;
        long len = 0;
        //先以缓存文件保存
        final File tempFile = new File(filePath + ".temp");
        final File file = new File(filePath);
        if(file.exists()){
            file.delete();
        }
        try {
            // Makes up to three attempts. A positive length or -3 from HttpUtils2.download counts
            // as success and returns true at once. After the third failure the temp file is
            // removed, so no file is left at the target path.
            while (errorCount < 3) {
                len = HttpUtils2.download(url, tempFile);
                if (len>0||len==-3){
                    tempFile.renameTo(file);
                    return true;
                }
                errorCount++;
            }
            tempFile.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (callback != null) {
            callback.onPostExecute(result);
        }
        callback = null;
    }

    @Override
    public AsyncCallback getCallback() {
        return callback;
    }

    @Override
    public void setCallback(AsyncCallback callback) {
        this.callback = callback;
    }
}
