package com.zalveto.rtcengine.constants;

/**
 * Tells how a video frame is fitted into a view whose aspect ratio differs from the frame's.
 */
public enum ZalveToRTCEngineScalingType
{
    /// Video is sized such that one of its dimensions fills the view while maintaining the
    /// video's aspect ratio. The other dimension is reduced proportionally to fit within the view.
    ///  Black bars may appear on the other dimension of the view.
    SCALE_ASPECT_FIT,
    /// Video is sized such that both its dimensions are equal to or larger than the
    /// corresponding dimension of the view while maintaining the video's aspect ratio.
    /// The larger dimension may overflow view bounds.
    SCALE_ASPECT_FILL,
    /// Video is sized such that its greater dimension fills the view width while maintaining its
    /// actual aspect ratio, the smaller dimension is bigger than view height to make video takes
    /// up the maximum lengths of both width and height.
    SCALE_ASPECT_BALANCED
}
