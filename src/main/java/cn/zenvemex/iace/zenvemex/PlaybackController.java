package cn.zenvemex.iace.zenvemex;

import cn.zenvemex.iace.core.PlatformInterface;

/**
 * Each press is forwarded to the native peer, so setNativeObject must have been called first.
 */
public abstract class PlaybackController extends PlatformInterface {
    /**
     * 通知语音助手点击了播放按钮
     */
    public void playButtonPressed() {
        playButtonPressed(getNativeObject());
    }

    /**
     * 通知语音助手点击了暂停按钮
     */
    public void pauseButtonPressed() {
        pauseButtonPressed(getNativeObject());
    }

    /**
     * 通知语音助手点击了下一首按钮
     */
    public void nextButtonPressed() {
        nextButtonPressed(getNativeObject());
    }

    /**
     * 通知语音助手点击了上一首按钮
     */
    public void previousButtonPressed() {
        previousButtonPressed(getNativeObject());
    }

    /**
     * These are instance natives, unlike the static ones in ZenvemexClient, but the handle is still
     * passed explicitly.
     */
    private native void playButtonPressed(long nativeObject);

    private native void pauseButtonPressed(long nativeObject);

    private native void nextButtonPressed(long nativeObject);

    private native void previousButtonPressed(long nativeObject);
}
