// Stand-in for the KSYun streamer SDK (com.ksyun.media.streamer.util.gles.GLRender): the streamer's GL
// renderer. No GL work is done here.
package com.ksyun.media.streamer.util.gles;

public class GLRender {
}
