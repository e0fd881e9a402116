// Stand-in for the Landi band SDK (com.landicorp.robert.comm.api.DeviceInfo): a Bluetooth device.
package com.landicorp.robert.comm.api;

public class DeviceInfo {

    private String identifier;

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }
}
