// Stand-in for Umeng push's com.umeng.message.tag.TagManager. The device is never registered
// here, so adding tags fails at once through the callback.
package com.umeng.message.tag;

import com.umeng.message.common.inter.ITagManager;

public class TagManager {

    public interface TCallBack {
        void onMessage(boolean success, ITagManager.Result result);
    }

    public void addTags(TCallBack callBack, String... tags) {
        if (callBack != null) {
            callBack.onMessage(false, new ITagManager.Result("fail", "push is not registered"));
        }
    }
}
