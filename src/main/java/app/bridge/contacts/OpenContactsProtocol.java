/*
 * Handles the web client's CLIENT_OPEN_CONTACTS request by opening one of three contact screens,
 * chosen by the showType value. Only the system contacts screen is started for a result. Its
 * picked contacts come back through onActivityResult, matched by contactsRequestCode, and
 * sendSelectedContacts returns them to the caller as a JSON contacts array.
 */
package app.bridge.contacts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ui.SystemContactsActivity;
import com.gartetor.ui.WebClient;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import d.g.w.filepicker.bridge.BaseProtocol;
import app.contacts.person.ContactsHostFragment;
import app.contacts.person.PersonGroupFragment;
import app.datalist.ListRequestCodes;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Protocol(name = "CLIENT_OPEN_CONTACTS")
@NBSInstrumented
public class OpenContactsProtocol extends BaseProtocol {

    /**
     * Derived from the system contacts screen's class name and kept per instance, so the result
     * handler checks the same code that was used at launch.
     */
    public final int contactsRequestCode = generateRequestCode(SystemContactsActivity.class.getName());

    public OpenContactsProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }
    /**
     * A request that fails to parse keeps showType 0 and refresh false, so it falls through to the
     * system contacts screen.
     */
    private void openByShowType(String param) {
        int showType=0;
        boolean refresh = false;



        try {
            JSONObject json=new JSONObject(param);
             showType = json.optInt("showType", 0);
             refresh = json.optBoolean("refresh");
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // Types 1 and 2 open the same screen with the extraFrom marker and the refresh flag;
        // neither reports a result back.
        if (showType==1 || showType==2){

            Intent intent=new Intent(hostActivity,ContactsHostFragment.class);
            intent.putExtra(ListRequestCodes.extraFrom,ListRequestCodes.requestCode17);
            intent.putExtra("refresh",refresh);
            openActivity(intent);

        }else if (showType==3){
            Bundle args = new Bundle();
            args.putBoolean("showDeptList", true);
            args.putBoolean("showSearchHeader", true);
            Intent intent=new Intent(hostActivity, PersonGroupFragment.class);
            intent.putExtras(args);
            openActivity(intent);

        }else {
            Intent intent = new Intent(getContext(), SystemContactsActivity.class);
            activity().startActivityForResult(intent, contactsRequestCode);

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The base handler runs first; after it, only this protocol's own request code is acted
        // on.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == contactsRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    ArrayList<ContactPersonInfo> list = data.getParcelableArrayListExtra("selectedItems");
                    sendSelectedContacts(list);
                }
            }
        }
    }


    @Override
    public void execute(String param) {
        openByShowType(param);
    }

    /**
     * A null or empty selection sends nothing; each contact becomes name, phone, email and photo,
     * with photo taken from getPic.
     */
    private void sendSelectedContacts(ArrayList<ContactPersonInfo> list) {
        if (list == null || list.isEmpty()) return;
        try {
            JSONObject json = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            for (ContactPersonInfo info : list) {
                JSONObject item = new JSONObject();
                item.put("name", info.getName());
                item.put("phone", info.getPhone());
                item.put("email", info.getEmail());
                item.put("photo", info.getPic());
                jsonArray.put(item);
            }
            json.put("contacts", jsonArray);
            returnResult(NBSJSONObjectInstrumentation.toString(json));
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }
}
