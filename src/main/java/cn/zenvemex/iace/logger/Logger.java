/*
 * Log bridge that works both ways. The engine calls logEvent with each entry, and the default
 * returns false, so no entry is claimed as handled. log sends an application message into the
 * engine log using this interface's native handle.
 */
package cn.zenvemex.iace.logger;

import cn.zenvemex.iace.core.PlatformInterface;

/**
 * 日志平台接口：应用通过 log 写入引擎日志，引擎通过 logEvent 把日志交给应用
 */
public class Logger extends PlatformInterface {

    /**
     * 引擎输出一条日志
     *
     * @return true 表示应用已处理
     */
    public boolean logEvent(Level level, long time, String source, byte[] message) {
        return false;
    }

    /**
     * 向引擎日志写入一条消息
     */
    public void log(Level level, String tag, String message) {
        log(getNativeObject(), level, tag, message);
    }

    private native void log(long nativeObject, Level level, String tag, String message);

    public enum Level {
        VERBOSE("VERBOSE"),
        INFO("INFO"),
        WARN("WARN"),
        ERROR("ERROR");

        private String m_name;

        Level(String name) { m_name = name; }

        /**
         * Returns the constant's own name, which is the text LoggerConfiguration writes into the
         * JSON level field.
         */
        public String toString() { return m_name; }
    }
}
