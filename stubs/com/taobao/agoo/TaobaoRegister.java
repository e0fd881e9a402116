// Stand-in for Alibaba Agoo's com.taobao.agoo.TaobaoRegister: selects the ACCS configuration
// (by tag) the push registration uses; the tag must have been set up by ACCSClient.init.
package com.taobao.agoo;

import android.content.Context;

import com.taobao.accs.ACCSClient;
import com.taobao.accs.AccsException;

public class TaobaoRegister {

    private static String accsConfigTag;

    public static void setAccsConfigTag(Context context, String tag) throws AccsException {
        if (ACCSClient.getConfig(tag) == null) {
            throw new AccsException("configTag not exist");
        }
        accsConfigTag = tag;
    }
}
