package com.calvodor.chat.interfaces;

import java.util.List;
import java.util.Map;

/**
 * The app's contacts, asked for the names shown in the SDK's own notices.
 */
public interface ZalveToChatContactCallBack {

    String getContactName(String account);

    /** Names of the accounts, keyed by account. */
    Map<String, String> getContactNames(List<String> accounts);
}
