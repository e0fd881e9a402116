/*
 * Spotlight message sent over the cast websocket, shaped like the laser message but with cmd
 * "spotLight"; the type string comes from SpotType.
 */
package com.elnoren.study.screencast.websocket.message;

import app.lib.json.JsonMessage;

public class SpotLightBody extends WSBody {
    public double left;
    public double top;

    /**
     * Left and top stay 0.0 here, so a MOVE built with this constructor sends 0.0 for both.
     */
    public SpotLightBody(SpotType spotType) {
        cmd = SPOT_LIGHT;
        this.type = spotType.value;
    }

    public SpotLightBody(SpotType spotType, double left, double top) {
        cmd = SPOT_LIGHT;
        this.type = spotType.value;
        this.left = left;
        this.top = top;

    }

    @Override
    public JsonMessage json() {
        JsonMessage jsonMessage = new JsonMessage();
        jsonMessage.put("cmd", cmd);
        jsonMessage.put("type", type);
        // Coordinates are written only when the stored type string equals "move"; the comparison
        // is on the string, not on the enum.
        if (SpotType.MOVE.value.equals(type)) {
            jsonMessage.put("left", left);
            jsonMessage.put("top", top);
        }
        return jsonMessage;
    }

    public enum SpotType {
        START("start"),
        MOVE("move"),
        END("end");
        public String value;

        SpotType(String value) {
            this.value = value;
        }
    }
}
