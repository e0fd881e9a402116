/*
 * Teaching-plan change message for the cast websocket. It carries a TeachPlanData describing the
 * selected tab and plan, which json serialises with Gson into a string placed under "content",
 * next to cmd "teachPlan".
 */
package com.elnoren.study.screencast.websocket.message;

import com.google.gson.Gson;

import app.lib.json.JsonMessage;

import java.io.Serializable;

public class TeachPlanBody extends WSBody {
    /**
     * This field hides the generic content field inherited from the raw WSBody, so json reads this
     * typed one.
     */
    public TeachPlanData content;

    public TeachPlanBody(TeachPlanType teachPlanType) {
        cmd = TEACH_PLAN_CHANGE_TAG;
    }

    public TeachPlanBody(TeachPlanType teachPlanType, TeachPlanData data) {
        cmd = TEACH_PLAN_CHANGE_TAG;
        this.type = teachPlanType.value;
        content = data;
    }

    @Override
    public JsonMessage json() {
        JsonMessage jsonMessage = new JsonMessage();
        jsonMessage.put("cmd", cmd);
        Gson gson = new Gson();
        // The content travels as JSON text inside the message: TeachPlanData(2, "p1", "x") gives a
        // string like {"tabPosition":2,"teachPlanId":"p1","type":"x"}, and a null content becomes
        // the text "null".
        jsonMessage.put("content", gson.toJson(content));
        return jsonMessage;
    }

    public static class TeachPlanData implements Serializable {
        public int tabPosition;
        public String teachPlanId;
        public String type;

        public TeachPlanData(int tabPosition, String teachPlanId, String type) {
            this.tabPosition = tabPosition;
            this.teachPlanId = teachPlanId;
            this.type = type;
        }
    }

    public enum TeachPlanType {
        CHANGE_TAB("changeTab");
        public String value;

        TeachPlanType(String value) {
            this.value = value;
        }
    }
}
