package com.elnoren.fanya.common.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * Base of the course server's beans (course, class, chapter, card, discussion). JsonParser fills
 * the plain fields from the JSON object, keeps that object here and then calls parseJsonData, in
 * which a bean parses its nested lists itself.
 */
public class BaseGearBean implements Serializable {
    public static final long serialVersionUID = 1L;

    public String id;

    /**
     * The JSON object this bean was parsed from; not serialized.
     */
    private transient JSONObject jsonData;

    public JSONObject getJsonData() {
        return jsonData;
    }

    public void setJsonData(JSONObject jsonData) {
        this.jsonData = jsonData;
    }

    /**
     * Called after the plain fields are filled; beans with nested lists parse them here from
     * getJsonData(). Beans made of plain fields only have nothing more to read.
     */
    public void parseJsonData() {
    }

    /**
     * The list the server nests under key as {"key":{"data":[...]}}, its data given as an array or
     * as the array's JSON text; null when there is none.
     */
    public JSONArray optDataArray(String key) {
        JSONObject nested = jsonData == null ? null : jsonData.optJSONObject(key);
        Object data = nested == null ? null : nested.opt("data");
        if (data instanceof String) {
            try {
                return new JSONArray((String) data);
            } catch (JSONException e) {
                return null;
            }
        }
        return data instanceof JSONArray ? (JSONArray) data : null;
    }

    /**
     * What this bean adds to the server's "fields(...)" list beyond its plain fields, such as
     * the fields of its nested beans; beans without nested beans add nothing.
     */
    public String appendUrlParms() {
        return "";
    }
}
