/*
 * Laser-pointer message for the cast websocket: built from a LaserType, it serialises to cmd
 * "laserPPT" plus the type string, and carries coordinates only for moves.
 */
package com.elnoren.study.screencast.websocket.message;

import app.lib.json.JsonMessage;

public class LaserBody extends WSBody {
    public double left;
    public double top;

    public LaserBody(LaserType laserType) {
        cmd = LASER_PAINTER;
        this.type = laserType.value;
    }

    public LaserBody(LaserType laserType, double left, double top) {
        cmd = LASER_PAINTER;
        this.type = laserType.value;
        this.left = left;
        this.top = top;
    }

    @Override
    public JsonMessage json() {
        JsonMessage jsonMessage = new JsonMessage();
        jsonMessage.put("cmd", cmd);
        jsonMessage.put("type", type);
        // For example, MOVE with left 0.5 and top 0.3 yields cmd, type "move", left 0.5 and top
        // 0.3; START and END send only cmd and type, even if coordinates were set.
        if (LaserType.MOVE.value.equals(type)) {
            jsonMessage.put("left", left);
            jsonMessage.put("top", top);
        }
        return jsonMessage;
    }

    public enum LaserType {
        START("start"),
        MOVE("move"),
        END("end");

        public String value;

        LaserType(String value) {
            this.value = value;
        }
    }
}
