package com.calvodor.android.lps;

import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttClientPersistence;
import org.eclipse.paho.client.mqttv3.MqttException;

/**
 * MqttClient that can ping the broker on demand, which the LPS connection does on its own alarm
 * to find a dead connection early.
 */
public class LPSMqttClient extends MqttClient {

    public LPSMqttClient(String serverURI, String clientId, MqttClientPersistence persistence) throws MqttException {
        super(serverURI, clientId, persistence);
    }

    /**
     * Sends a ping when one is due and waits for the broker's answer; throws when the connection
     * is lost.
     */
    public void ping() throws MqttException {
        IMqttToken token = aClient.checkPing(null, null);
        if (token != null) {
            token.waitForCompletion(getTimeToWait() > 0 ? getTimeToWait() : NPSConnect.CONN_TIMEOUT * 1000L);
        }
    }
}
