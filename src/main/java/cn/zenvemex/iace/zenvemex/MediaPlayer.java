/*
 * Playback bridge that works both ways. The engine drives playback through prepare, play, stop,
 * pause, resume and getPosition. Until a subclass overrides them, these refuse by returning false,
 * or report position 0. The application reports back through mediaStateChanged and mediaError,
 * which forward to native code with this interface's handle.
 */
package cn.zenvemex.iace.zenvemex;

import cn.zenvemex.iace.core.PlatformInterface;

/**
 * 播放器平台接口：引擎调用 prepare/play/stop/pause/resume，应用用 mediaStateChanged/mediaError 报告状态
 */
public abstract class MediaPlayer extends PlatformInterface {

    /**
     * 准备播放一个网络地址
     *
     * @return true 可以播放
     */
    public boolean prepare(String url) {
        return false;
    }

    public boolean play() {
        return false;
    }

    public boolean stop() {
        return false;
    }

    public boolean pause() {
        return false;
    }

    public boolean resume() {
        return false;
    }

    /**
     * @return 当前播放位置，毫秒
     */
    public long getPosition() {
        // By default reports 0 ms, as if playback were at the start.
        return 0;
    }

    /**
     * 通知引擎播放状态已改变
     */
    public void mediaStateChanged(MediaState state) {
        mediaStateChanged(getNativeObject(), state);
    }

    /**
     * 通知引擎播放出错
     */
    public void mediaError(MediaError type, String error) {
        mediaError(getNativeObject(), type, error);
    }

    private native void mediaStateChanged(long nativeObject, MediaState state);

    private native void mediaError(long nativeObject, MediaError type, String error);

    /**
     * STOPPED, PLAYING and BUFFERING are the only states that can be reported, and each toString
     * returns the constant's name.
     */
    public enum MediaState {
        STOPPED("STOPPED"),
        PLAYING("PLAYING"),
        BUFFERING("BUFFERING");

        private String m_name;

        MediaState(String name) { m_name = name; }

        public String toString() { return m_name; }
    }

    public enum MediaError {
        MEDIA_ERROR_INTERNAL_DEVICE_ERROR("MEDIA_ERROR_INTERNAL_DEVICE_ERROR");

        private String m_name;

        MediaError(String name) { m_name = name; }

        public String toString() { return m_name; }
    }
}
