/*
 * Stores a native handle as a long, initially 0; subclasses pass it to their native methods.
 */
package cn.zenvemex.iace.core;

public class PlatformInterface {
    private long m_nativeObject;

    public final void setNativeObject(long nativeObject) {
        m_nativeObject = nativeObject;
    }

    public final long getNativeObject() {
        return m_nativeObject;
    }
}
