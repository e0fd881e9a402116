package com.elnoren.mobile.webapp.preload;

public interface PreloadTask {


    enum PreloadType {
        NOTE(0x01);

        public int value;

        PreloadType(int value){
            this.value = value;
        }

        /**
         * Returns the same number as the public value field; NOTE carries 0x01.
         */
        public int value(){
            return value;
        }
    }

    /**
     * @return key identifying this task.
     */
    String getKey();
    PreloadType getType();

    //return Boolean.TRUE for success, and other for fail.
    Boolean load();

    int comparePriority (PreloadTask task);
}
