/*
 * Shows one of two flower dialogs for a web request, chosen by the integer "type" in the JSON. For
 * type 1, a logged-in user gets the user flower dialog: petalInfo is parsed as an embedded JSON
 * string into a UserFlower and an Account. A guest instead gets the account manager's
 * not-logged-in handling. For type 2, petalInfo is read as a nested object, and its "count" child
 * becomes a SubFlowerData for the sub-flower dialog. Each dialog is registered with the
 * PopupManager instance after being shown, and parsing failures are caught and printed at each
 * level.
 */
package app.bridge.contacts;

import android.app.Activity;

import com.elnoren.mobile.resource.flower.SubFlowerData;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.mobile.resource.flower.UserFlowerData;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.gartetor.ui.WebClient;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.mobile.feature.flower.dialog.FlowerDialog;
import app.mobile.feature.flower.dialog.SubFlowerDialog;
import app.swipeback.PopupManager;
import d.g.w.filepicker.bridge.BaseProtocol;
import app.imaging.GsonProvider;
import app.util2.StringUtils3;

import org.json.JSONObject;

@Protocol(name = "CLIENT_SHOW_PETAL")
@NBSInstrumented
public class ShowPetalProtocol extends BaseProtocol {
    /**
     * Accepted values of the request's "type" field. Any other value, including a missing type
     * (which reads as 0), leads to no dialog.
     */
    public static final int TYPE_LOGIN = 1;
    public static final int TYPE_SHOW_FLOWER = 2;

    public ShowPetalProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    private void showUserPetal(JSONObject jsonObject) {
        try {
            // On this path petalInfo is a JSON-encoded string inside the request, unlike type 2
            // where it is read as an object.
            String petalInfo = jsonObject.optString("petalInfo");
            if (StringUtils3.isEmpty(petalInfo)) {
                return;
            }
            Gson gson = GsonProvider.getGson();
            UserFlower userFlower = null;
            // Both branches turn petalInfo into a UserFlower; the second sends the call through
            // the instrumentation helper with the same Gson instance.
            if (!(gson instanceof Gson)) {
                userFlower = gson.fromJson(petalInfo, UserFlower.class);
            } else {
                userFlower = NBSGsonInstrumentation.fromJson(gson, petalInfo, UserFlower.class);
            }

            // petalInfo is parsed again as a JSONObject to read the user fields that the Account
            // needs.
            JSONObject userInfoJson = new JSONObject(petalInfo).optJSONObject("userInfo");
            Account user = new Account();
            // Numeric ids become strings by concatenation. A missing uid becomes "0", because
            // optInt defaults to 0.
            user.setUid("" + userInfoJson.optInt("uid"));
            // puid comes from the top level of petalInfo, not from the userInfo object.
            user.setPuid("" + new JSONObject(petalInfo).optInt("puid"));
            user.setName(userInfoJson.optString("name"));
            user.setRights(userInfoJson.optInt("right"));
            // Sex defaults to -1 when absent, which keeps it apart from a real 0.
            user.setSex(userInfoJson.optInt("sex", -1));

            int isFriend = -1;
            // isFriend stays -1 when the key is absent or JSON null, so a present 0 is
            // distinguishable from a missing value.
            if (!userInfoJson.isNull("isFriend"))
                isFriend = userInfoJson.optInt("isFriend");

            // The dialog gets an empty flower URL. Its flower data is the count object from the
            // Gson-parsed UserFlower.
            showUserFlowerDialog("", userFlower.getCount(),user,isFriend);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills a new SubFlowerData from the "count" child, and each counter defaults to 0 when
     * absent. A failure while reading the counts is printed, and the object created so far is
     * still returned.
     */
    private SubFlowerData parseSubFlower(JSONObject jsonObject) {
        SubFlowerData subFlowerData = null;
        try {
            subFlowerData = new SubFlowerData();
            JSONObject countJsonObject = jsonObject.optJSONObject("count");
            subFlowerData.setSubCount(countJsonObject.optInt("subCount"));
            subFlowerData.setPraiseCount(countJsonObject.optInt("praiseCount"));
            subFlowerData.setTopicCount(countJsonObject.optInt("topicCount"));
            subFlowerData.setReadCount(countJsonObject.optInt("readCount"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return subFlowerData;
    }

    @Override
    public void execute(String json) {
        if (StringUtils3.isEmpty(json))
            return;
        // type为1时显示用户花瓣，为2时显示petalInfo中的统计花瓣

        try {
            JSONObject jsonObject = new JSONObject(json);
            // optInt yields 0 for a missing or non-numeric type, which matches neither constant.
            int type = jsonObject.optInt("type");
            if (type == TYPE_LOGIN) {
                if (!AccountManager.getInstance().isGuest()) {
                    showUserPetal(jsonObject);
                } else {
                    AccountManager.getInstance().handleNotLoggedIn();
                }
            } else if (type == TYPE_SHOW_FLOWER) {
                // Here petalInfo must be a JSON object. Its "title" becomes the dialog title, and
                // its "count" child supplies the statistics.
                JSONObject subFlowerJsonObject = jsonObject.optJSONObject("petalInfo");
                String title = subFlowerJsonObject.optString("title");
                SubFlowerData subFlowerData = parseSubFlower(subFlowerJsonObject);
                if (subFlowerData == null)
                    return;
                showSubFlowerDialog(title, subFlowerData);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tapping outside dismisses the dialog. It is shown first and then added to the shared
     * PopupManager instance.
     */
    private void showUserFlowerDialog(String flowerUrl, UserFlowerData flowerData, Account accountManager, int isFriend) {
        FlowerDialog mFlowerDialog = new FlowerDialog(activity);
        mFlowerDialog.setCanceledOnTouchOutside(true);
        mFlowerDialog.bind(flowerUrl, flowerData, accountManager);
        mFlowerDialog.show();
        PopupManager.getInstance().add(mFlowerDialog);
    }

    /**
     * Shows the sub-flower dialog in the same way as the user dialog: dismissible from outside,
     * shown, then added to PopupManager.
     */
    private void showSubFlowerDialog(String title, SubFlowerData subFlowerData) {
        SubFlowerDialog mFlowerDialog = new SubFlowerDialog(activity);
        mFlowerDialog.setCanceledOnTouchOutside(true);
        mFlowerDialog.bind(title, subFlowerData);
        mFlowerDialog.show();
        PopupManager.getInstance().add(mFlowerDialog);
    }
}
