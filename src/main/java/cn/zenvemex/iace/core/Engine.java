/*
 * Wraps one native engine object behind a long handle. create() returns null when the native side
 * gives back 0. configure, registerPlatformInterface, start and stop each pass the stored handle
 * to the native method of the same name. dispose() releases the native object and sets the handle
 * to 0, so any call made after it passes 0 to the native side.
 */
package cn.zenvemex.iace.core;

import cn.zenvemex.iace.core.config.EngineConfiguration;

/**
 * 语音引擎：配置、注册平台接口、启动与停止，实际工作在 native 端完成
 */
public class Engine {
    private long m_nativeObject;

    private Engine(long nativeObject) {
        m_nativeObject = nativeObject;
    }

    /**
     * @return 新的引擎实例，native 端创建失败时返回 null
     */
    public static Engine create() {
        long nativeObject = createNative();
        return nativeObject == 0 ? null : new Engine(nativeObject);
    }

    /**
     * @param configurationList 引擎配置
     * @return true 配置成功
     */
    public boolean configure(EngineConfiguration[] configurationList) {
        return configure(m_nativeObject, configurationList);
    }

    /**
     * 注册平台接口，成功后该接口持有 native 句柄
     */
    public boolean registerPlatformInterface(PlatformInterface platformInterface) {
        // A null interface returns false and never reaches native code.
        return platformInterface != null && registerPlatformInterface(m_nativeObject, platformInterface);
    }

    public boolean start() {
        return start(m_nativeObject);
    }

    public boolean stop() {
        return stop(m_nativeObject);
    }

    public void dispose() {
        dispose(m_nativeObject);
        m_nativeObject = 0;
    }

    private static native long createNative();

    private native boolean configure(long nativeObject, EngineConfiguration[] configurationList);

    private native boolean registerPlatformInterface(long nativeObject, PlatformInterface platformInterface);

    private native boolean start(long nativeObject);

    private native boolean stop(long nativeObject);

    private native void dispose(long nativeObject);
}
