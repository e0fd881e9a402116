// Stand-in for com.daasuu.mp4compose.Rotation of Mp4Composer-android (not served by the registry): the
// rotation of the output video.
package com.daasuu.mp4compose;

public enum Rotation {
    NORMAL(0),
    ROTATION_90(90),
    ROTATION_180(180),
    ROTATION_270(270);

    private final int rotation;

    Rotation(int rotation) {
        this.rotation = rotation;
    }

    public int getRotation() {
        return rotation;
    }

    /**
     * The rotation of the given degrees; any value other than 90, 180 or 270 gives NORMAL.
     */
    public static Rotation fromInt(int rotate) {
        for (Rotation rotation : Rotation.values()) {
            if (rotate == rotation.getRotation()) {
                return rotation;
            }
        }
        return NORMAL;
    }
}
