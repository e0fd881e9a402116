// Stand-in for the iFlytek speech SDK (com.iflytek.cloud.InitListener): told when an engine has been set up.
package com.iflytek.cloud;

public interface InitListener {

    void onInit(int code);
}
