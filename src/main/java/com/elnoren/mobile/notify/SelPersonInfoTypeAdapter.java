/*
 * A Gson deserializer that rebuilds a SelPersonInfo from a JSON object. Six named arrays are
 * parsed element by element into the lists that SelPersonInfo already holds. Then the
 * "selDataInfo" array becomes a series of SelReceiverInfo entries whose payload class depends on
 * each entry's numeric type.
 */
package com.elnoren.mobile.notify;

import android.os.Parcelable;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.mobile.attachment.model.AttChatGroup;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.notify.bean.SelReceiverInfo;
import com.elnoren.study.contacts.CommonReceiver;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.SelDataInfo;
import com.elnoren.study.contacts.SelPersonInfo;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;

import app.imaging.GsonProvider;

import java.lang.reflect.Type;

public class SelPersonInfoTypeAdapter implements JsonDeserializer<SelPersonInfo> {

    @Override
    public SelPersonInfo deserialize(JsonElement e, Type t, JsonDeserializationContext c) throws JsonParseException {
        // A null element gives a null result instead of an empty SelPersonInfo.
        if(e == null)return null;

        SelPersonInfo res = new SelPersonInfo();
        // Gson's getAsJsonObject throws if the element is not a JSON object, for example a bare
        // array.
        JsonObject jo = e.getAsJsonObject();
        // Fills the lists the new SelPersonInfo already owns in place. A missing key or an empty
        // array leaves that list empty.
        fillList(jo, "list_person", res.list_person, ContactPersonInfo.class);
        fillList(jo, "list_chat_group", res.list_chat_group, AttChatGroup.class);
        fillList(jo, "list_clazz", res.list_clazz, Clazz.class);
        fillList(jo, "list_group", res.list_group, Group.class);
        fillList(jo, "list_dept", res.list_dept, ContactsDepartmentInfo.class);
        fillList(jo, "list_common", res.list_common, CommonReceiver.class);

        SelDataInfo sdi = res.getSelDataInfo();
        // Cleared so the selection holds only the receivers read from this JSON, in array order.
        sdi.clear();
        JsonArray ja = jo.getAsJsonArray("selDataInfo");
        if (ja != null && ja.size() > 0) {
            for (int i = 0; i < ja.size(); i++) {
                JsonObject item = ja.get(i).getAsJsonObject();
                SelReceiverInfo sri = parseReceiver(item);
                sdi.addItem(sri);
            }
        }
        return res;
    }

    /**
     * Skips a null target list, and skips any element that Gson turns into null. A JSON null
     * element deserializes to null, so it is never added.
     */
    private void fillList(JsonObject jo, String key, SelPersonInfo.ArrayListObj list, Class<? extends Parcelable> cls) {
        if (list != null) {
            JsonArray ja = jo.getAsJsonArray(key);
            if (ja != null && ja.size() != 0) {
                for (int i = 0; i < ja.size(); i++) {
                    JsonElement itemJson = ja.get(i);
                    if (itemJson != null) {
                        Parcelable item = GsonProvider.getGson().fromJson(itemJson, cls);
                        if (item != null) {
                            list.add(item);
                        }
                    }
                }
            }
        }
    }

    private SelReceiverInfo parseReceiver(JsonObject jo) {
        SelReceiverInfo res = new SelReceiverInfo();
        JsonElement typeJson = jo.get("type");
        // A missing "type" becomes 0, which matches no branch, so the receiver keeps type 0 and no
        // payload.
        int type = typeJson != null ? typeJson.getAsInt() : 0;
        res.setType(type);

        JsonElement objJson = jo.get("obj");
        if (objJson != null) {
            Parcelable obj = null;
            // Receiver codes map to classes as follows: 1 person, 2 group, 3 department, 4 chat
            // group, 5 class, 6 common receiver. Each is parsed with a new default Gson through
            // the instrumentation wrapper, not the shared provider instance.
            if (type == 1) {
                obj = NBSGsonInstrumentation.fromJson(new Gson(), objJson, ContactPersonInfo.class);
            } else if (type == 3) {
                obj = NBSGsonInstrumentation.fromJson(new Gson(), objJson, ContactsDepartmentInfo.class);
            } else if (type == 2) {
                obj = NBSGsonInstrumentation.fromJson(new Gson(), objJson, Group.class);
            } else if (type == 4) {
                obj = NBSGsonInstrumentation.fromJson(new Gson(), objJson, AttChatGroup.class);
            } else if (type == 5) {
                obj = NBSGsonInstrumentation.fromJson(new Gson(), objJson, Clazz.class);
            } else if(type == 6) {
                obj = NBSGsonInstrumentation.fromJson(new Gson(), objJson, CommonReceiver.class);
            }

            // The payload is set only when parsing produced an object, so an unknown type or a
            // null result leaves the SelReceiverInfo's own default.
            if (obj != null) {
                res.setObj(obj);
            }
        }
        return res;
    }
}
