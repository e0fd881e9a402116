/*
 * Holds a push message's time, sender and text; parseNotifyMsg fills it from JSON and getJson
 * writes it back with the same keys plus type.
 */
package com.calvodor.sdkbase.impl;

import com.calvodor.sdkbase.ZalveToLog;

import org.json.JSONException;
import org.json.JSONObject;

public class PPM extends PushMsg {

	public static final String TYPE = "PPM";

	/**
	 * Missing keys become 0 or "" through the PushMsg getters; the sender comes from the srcname
	 * key.
	 */
	public static PPM parseNotifyMsg(JSONObject jreq) {
		PPM ppm = new PPM();
		ppm.time = getLong(jreq, "time");
		ppm.sender = getString(jreq, "srcname");
		ppm.content = getString(jreq, "content");
		return ppm;
	}
	
	
    public long time;
    public String sender;
    public String content;
    
    @Override
	public String getType() {
		return TYPE;
	}

	@Override
	public String getJson() {
		JSONObject jo = new JSONObject();
		try {
			jo.put("type", TYPE);
			jo.put("srcname", this.sender);
			jo.put("time", this.time);
			jo.put("content", this.content);
		} catch (JSONException e) {
			// On failure the keys already put are still returned.
			ZalveToLog.w(TYPE, "getJson--parse error, info=" + e.getMessage());
		}
		return jo.toString();
	}

    @Override
    public String toString() {
        // Gives a readable form for log output.
        StringBuffer strBuffer = new StringBuffer();
        strBuffer.append(TYPE).append("[").append("sender=").append(sender).append(", ").append("time=").append(time)
                .append(", ").append("content=").append(content).append("]");
        return strBuffer.toString();
    }

   
}
