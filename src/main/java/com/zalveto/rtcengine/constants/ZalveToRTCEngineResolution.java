package com.zalveto.rtcengine.constants;

/**
 * Enum with the different resolutions supported in the video streams.
 */
public enum ZalveToRTCEngineResolution
{
    /**
     * Resolution preset for smallest video frame size.
     */
    R180P(180, 320, 180),

    /**
     * Resolution preset for video frame size of 240p.
     */
    R240P(240, 320, 240),

    /**
     * Resolution preset for video frame size of 360p.
     */
    R360P(360, 640, 360),

    /**
     * Resolution preset for video frame size of 480p.
     */
    R480P(480, 640, 480),

    /**
     * Resolution preset for video frame size of 540p.
     */
    R540P(540, 960, 540),

    /**
     * Resolution preset for video frame size of 720p.
     */
    R720P(720, 1280, 720),

    /**
     * Resolution preset for video frame size of 1080p.
     */
    R1080P(1080, 1920, 1080)
    ;

    /**
     * The video resolution quality.
     */
    public int quality;

    /**
     * The video resolution width.
     */
    public int width;

    /**
     * The video resolution height.
     */
    public int height;

    /**
     * quality always equals height in every preset, so getQuality and getHeight return the same
     * number; width is the landscape side, e.g. R720P is 1280 wide by 720 high.
     */
    ZalveToRTCEngineResolution(int quality, int width, int height) {
        this.quality = quality;
        this.width = width;
        this.height = height;
    }

    /**
     * <p>Gets the video resolution height.
     * @return {@link #height} Measured in Pixels.
     */
    public int getHeight() {
        return height;
    }

    /**
     * <p>Gets the video resolution quality.
     * @return {@link #quality} Video resolution quality.
     */
    public int getQuality() {
        return quality;
    }

    /**
     * <p> Gets the video resolution width.
     * @return {@link #width} Measured in Pixels.
     */
    public int getWidth() {
        return width;
    }

    @Override
    public String toString() {
        // Output looks like ZalveToRTCEngineResolution{quality=720, width=1280, height=720}, while
        // name() still returns the constant name such as R720P.
        return String.format("ZalveToRTCEngineResolution{quality=%d, width=%d, height=%d}",
                this.quality, this.width, this.height);
    }

}
