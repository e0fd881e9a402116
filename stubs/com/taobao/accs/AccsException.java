// Stand-in for Alibaba ACCS's com.taobao.accs.AccsException (channel setup failed).
package com.taobao.accs;

public class AccsException extends Exception {

    public AccsException(String message) {
        super(message);
    }
}
