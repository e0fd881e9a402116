// Stand-in for Umeng push's com.umeng.message.IUmengRegisterCallback (result of
// PushAgent.register).
package com.umeng.message;

public interface IUmengRegisterCallback {

    void onSuccess(String deviceToken);

    void onFailure(String errCode, String errDesc);
}
