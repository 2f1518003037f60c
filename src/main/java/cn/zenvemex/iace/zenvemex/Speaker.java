package cn.zenvemex.iace.zenvemex;

import cn.zenvemex.iace.core.PlatformInterface;

public abstract class Speaker extends PlatformInterface {

    /**
     * 通知语音助手本地音量已改变
     * @param volume 设置的音量, 有效范围0-100
     */
    public void localVolumeSet(byte volume) {
        // Volume is a signed byte, so 0-100 fits, but nothing above 127 can be passed.
        localVolumeSet(getNativeObject(), volume);
    }


    /**
     * 通知语音助手本地静音状态已改变
     */
    public void localMuteSet(boolean mute) {
        localMuteSet(getNativeObject(), mute);
    }

    private native void localVolumeSet(long nativeObject, byte volume);


    private native void localMuteSet(long nativeObject, boolean mute);

    /**
     * 改变音量
     *
     * @param delta 音量改变量，有效范围-100到100，负数代表音量减
     * @return true 设置成功, false 不支持的音量操作
     */
    public boolean adjustVolume(byte delta) {
        // Each default reports the operation as unsupported. Subclasses override adjustVolume,
        // setVolume and setMute to return true on success.
        return false;
    }

    /**
     * 设置音量，取值范围为0-100
     *
     * @param volume
     * @return true 设置成功, false 不支持的音量操作
     */
    public boolean setVolume(byte volume) {
        return false;
    }


    /**
     * 打开或者关闭静音
     *
     * @param mute true打开静音, false取消静音
     * @return true 设置成功, false 不支持的静音操作
     */
    public boolean setMute(boolean mute) {
        return false;
    }

    /**
     * 获取当前是否静音
     *
     * @return true 静音状态
     */
    public boolean isMuted() {
        // Until overridden, this reports unmuted, and getVolume reports 0.
        return false;
    }

    /**
     * 获取当前音量设置
     *
     * @return 当前系统音量，有效范围0-100
     */
    public byte getVolume() {
        return 0;
    }

    /**
     * 用于区分IVS动作和本地动作
     */
    public enum Type {
        /**
         * 与IVS同步
         */
        IVS_SYNCED("IVS_SYNCED"),
        /**
         * 本地
         */
        LOCAL("LOCAL");

        /**
         * toString gives the same text as the constant name.
         */
        private String m_name;
        Type(String name) { m_name = name; }
        public String toString() { return m_name; }
    }
}
