// com.elnoren.facedetection.rw.FaceDetectAction of the app's face capture flow:
// the actions a liveness check asks for, with the text shown to the user.
package com.elnoren.facedetection.rw;

public enum FaceDetectAction {

    BLINK("请眨眨眼"),
    OPEN_MOUTH("请张张嘴"),
    SHAKE_HEAD("请左右摇头"),
    NOD("请上下点头");

    private final String desc;

    FaceDetectAction(String desc) {
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }
}
