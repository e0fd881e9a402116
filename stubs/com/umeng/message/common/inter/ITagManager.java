// Stand-in for Umeng push's com.umeng.message.common.inter.ITagManager; only its Result type
// (the outcome of a tag call) is used.
package com.umeng.message.common.inter;

public interface ITagManager {

    class Result {
        public String status;
        public String msg;

        public Result(String status, String msg) {
            this.status = status;
            this.msg = msg;
        }
    }
}
