/*
 * Asks the server, on a background task, whether the mirror cookie of the first mirrored unit is
 * valid, and does so only for a logged-in account. verifyCookie builds the URL from
 * MirrorResolver.getFirstFid and runs the request through TaskExecutor; parseVerifyResult turns
 * the JSON body into a Result.
 */
package app.dalnetia.mirror;

import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.Result;

import app.base2.task.BackgroundTask;
import app.base2.task.TaskExecutor;
import app.net.http.HttpHelper;
import app.util2.StringUtils3;

import org.json.JSONException;
import org.json.JSONObject;

public class CookieVerifier {

    public static volatile CookieVerifier instance;

    /**
     * Double-checked locking on the volatile field creates one shared instance lazily.
     */
    public static CookieVerifier getInstance(){
        if (instance == null){
            synchronized (CookieVerifier.class){
                if (instance == null){
                    instance = new CookieVerifier();
                }
            }
        }
        return instance;
    }

    public void verifyCookie(){
        if (!AccountManager.getInstance().isLoggedIn()){
            return;
        }
        String firstFid = MirrorResolver.getFirstFid();
        // With no mirrored unit, getFirstFid gives "", and the request still goes out with an
        // empty fid.
        final String url = CookieUrl.buildCookieUrl(firstFid);
        TaskExecutor.getInstance().prepare(new BackgroundTask<Result>() {
            @Override
            public Result doInBackground() {
                Result result = new Result();
                try {
                    String response = HttpHelper.getText(url);
                    // If the request throws, the blank Result created above is returned instead.
                    result = parseVerifyResult(response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return result;
            }
        }).execute();
    }

    public Result parseVerifyResult(String result){
        Result res = new Result();
        // Starts as failure, and an empty body returns it unchanged. Once the body parses, the
        // success message is set whatever the status, and status becomes 1 only when the JSON
        // status reads "0".
        res.setStatus(0);
        res.setMessage("验证镜像cookie失败");
        if(StringUtils3.isEmpty(result)){
            return res;
        }
        try {
            JSONObject jsonObject = new JSONObject(result);
            String status = jsonObject.optString("status");
            res.setStatus("0".equals(status) ? 1 : 0);
            res.setMessage("验证镜像cookie成功");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return res;
    }

}
