// Stand-in for the Agora RTC SDK (io.agora.rtc.models.UserInfo): a user's id and account name.
package io.agora.rtc.models;

public class UserInfo {

    public int uid;
    public String userAccount;
}
