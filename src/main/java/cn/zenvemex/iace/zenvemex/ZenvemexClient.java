/*
 * Client-side callbacks and outbound events for the engine. The On* methods, authStateChanged,
 * dialogStateChanged and connectionStatusChanged are empty hooks for subclasses to override.
 * updateCustomContext, sendCustomEvent and sendSDKTransparentEvent pass the stored native handle
 * and a string to static natives. Nested enums list auth states and errors, dialog phases, and
 * connection statuses and reasons. Each constant's toString returns text equal to its own name.
 */
package cn.zenvemex.iace.zenvemex;

import cn.zenvemex.iace.core.PlatformInterface;

public class ZenvemexClient extends PlatformInterface {

    /**
     * Empty default; text and reverted are both unused here.
     */
    public void OnIntermediaText(String text, String reverted) {

    }

    /**
     * Empty default for an inbound custom directive; sendCustomEvent carries data the other way,
     * to the native side.
     */
    public void OnCustomDirective(String payload) {

    }

    /**
     * Empty default receiving a payload and a token; its outbound counterpart,
     * sendSDKTransparentEvent, sends only an event string.
     */
    public void OnSDKTransparentDirective(String payload, String token) {

    }

    /**
     * Empty default; state and error arrive together, so a subclass can tell, for example,
     * AUTHORIZATION_PENDING from AUTHORIZATION_EXPIRED.
     */
    public void authStateChanged(AuthState state, AuthError error) {
    }

    public void dialogStateChanged(DialogState state) {
    }

    /**
     * Empty default; reason gives the cause of the status change, such as DNS_TIMEDOUT or
     * SERVER_SIDE_DISCONNECT.
     */
    public void connectionStatusChanged(ConnectionStatus status, ConnectionChangedReason reason) {
    }

    /**
     * Forwards the context string with the stored handle, which is 0 until setNativeObject runs.
     */
    public void updateCustomContext(String context) {
        updateCustomContext(getNativeObject(), context);
    }

    public void sendCustomEvent(String event) {
        sendCustomEvent(getNativeObject(), event);
    }
    
    /**
     * The native returns a String, which this void wrapper discards.
     */
    public void sendSDKTransparentEvent(String event) {
        sendSDKTransparentEvent(getNativeObject(), event);
    }

    /**
     * Static natives receive no reference to this object, so the explicit handle is how the native
     * side finds its target.
     */
    private static native void updateCustomContext(long nativeObject, String context);
    /**
     * The parameter named context carries the event string from sendCustomEvent.
     */
    private static native void sendCustomEvent(long nativeObject, String context);
    private static native String sendSDKTransparentEvent(long nativeObject, String event);

    /**
     * 授权状态
     */
    public enum AuthState {
        /**
         * iflyos开发者平台尚未授权，需要完成授权后才能激活和使用默认语音助手
         */
        UNINITIALIZED("UNINITIALIZED"),
        /**
         * Refresh token is valid and auth providers have been called once to set the
         * AccessToken.
         */
        REFRESHED("REFRESHED"),
        /**
         * Authorization expired or access token is invalid.
         */
        EXPIRED("EXPIRED"),
        /**
         * Authorization revoked, a non-recoverable error occured.
         */
        UNRECOVERABLE_ERROR("UNRECOVERABLE_ERROR");

        /**
         * Holds the text that toString returns; each constant passes its own name, so toString
         * equals name().
         */
        private String m_name;
        AuthState(String name) { m_name = name; }
        public String toString() { return m_name; }
    }

    /**
     * 授权失败错误
     */
    public enum AuthError {
        /**
         * 已授权激活成功
         */
        NO_ERROR("NO_ERROR"),
        /**
         * SDK内部错误，可忽略
         */
        UNKNOWN_ERROR("UNKNOWN_ERROR"),
        /**
         * 授权失败
         */
        AUTHORIZATION_FAILED("AUTHORIZATION_FAILED"),
        /**
         * 未被授权，设备可能未注册
         */
        UNAUTHORIZED_CLIENT("UNAUTHORIZED_CLIENT"),
        /**
         * SDK内部错误，可忽略
         */
        SERVER_ERROR("SERVER_ERROR"),
        /**
         * 请求出错
         */
        INVALID_REQUEST("INVALID_REQUEST"),
        /**
         * 值无效
         */
        INVALID_VALUE("INVALID_VALUE"),
        /**
         * 授权失效，需要重新授权激活设备
         */
        AUTHORIZATION_EXPIRED("AUTHORIZATION_EXPIRED"),
        /**
         * 不支持此授权类型，SDK内部错误，可忽略
         */
        UNSUPPORTED_GRANT_TYPE("UNSUPPORTED_GRANT_TYPE"),
        /**
         * 无效的授权码
         */
        INVALID_CODE_PAIR("INVALID_CODE_PAIR"),
        /**
         * 授权等待用户确认，需要提示用户按提示说指令完成确认
         */
        AUTHORIZATION_PENDING("AUTHORIZATION_PENDING"),
        /**
         * 请求太频繁，SDK内部错误，可忽略
         */
        SLOW_DOWN("SLOW_DOWN"),
        /**
         * 客户端内部错误，SDK内部错误，可忽略
         */
        INTERNAL_ERROR("INTERNAL_ERROR"),
        /**
         * 无效的clientId，设备可能未注册
         */
        INVALID_CBL_CLIENT_ID("INVALID_CBL_CLIENT_ID");

        /**
         * Same toString scheme across 14 constants; AuthError.INTERNAL_ERROR and
         * ConnectionChangedReason.INTERNAL_ERROR are distinct constants of different types.
         */
        private String m_name;
        AuthError(String name) { m_name = name; }
        public String toString() { return m_name; }
    }

    /**
     * Dialog phases delivered to dialogStateChanged; toString again equals the constant name.
     */
    public enum DialogState {
        IDLE("IDLE"), LISTENING("LISTENING"), THINKING("THINKING"), SPEAKING("SPEAKING");

        private String m_name;

        DialogState(String name) {
            m_name = name;
        }

        public String toString() {
            return m_name;
        }
    }

    /**
     * 连接状态
     */
    public enum ConnectionStatus {
        /**
         * 未连接状态
         */
        DISCONNECTED("DISCONNECTED"),
        /**
         * 连接中
         */
        PENDING("PENDING"),
        /**
         * 连接成功
         */
        CONNECTED("CONNECTED");

        /**
         * toString returns this stored name, which matches the constant name.
         */
        private String m_name;
        ConnectionStatus(String name) { m_name = name; }
        public String toString() { return m_name; }
    }

    /**
     * 连接状态变化原因
     */
    public enum ConnectionChangedReason {
        /**
         * 请求被SDK拒绝，SDK内部错误，可忽略
         */
        ACL_CLIENT_REQUEST("ACL_CLIENT_REQUEST"),
        /**
         * 拒绝连接，SDK内部错误，可忽略
         */
        ACL_DISABLED("ACL_DISABLED"),
        /**
         * DNS超时, 网络错误
         */
        DNS_TIMEDOUT("DNS_TIMEDOUT"),
        /**
         * 连接超时
         */
        CONNECTION_TIMEDOUT("CONNECTION_TIMEDOUT"),
        /**
         * 连接被限流
         */
        CONNECTION_THROTTLED("CONNECTION_THROTTLED"),
        /**
         * 授权无效或没有权限，设备可能未注册
         */
        INVALID_AUTH("INVALID_AUTH"),
        /**
         * PING超时
         */
        PING_TIMEDOUT("PING_TIMEDOUT"),
        /**
         * 写数据超时，可以尝试重新连接，排查网络问题
         */
        WRITE_TIMEDOUT("WRITE_TIMEDOUT"),
        /**
         * 读数据超时，可以尝试重新连接，排查网络问题
         */
        READ_TIMEDOUT("READ_TIMEDOUT"),
        /**
         * 协议失败，语音助手内部错误
         */
        FAILURE_PROTOCOL_ERROR("FAILURE_PROTOCOL_ERROR"),
        /**
         * SDK内部错误，不应忽略此错误
         */
        INTERNAL_ERROR("INTERNAL_ERROR"),
        /**
         * 服务器出错
         */
        SERVER_INTERNAL_ERROR("SERVER_INTERNAL_ERROR"),
        /**
         * 服务器断开连接
         */
        SERVER_SIDE_DISCONNECT("SERVER_SIDE_DISCONNECT"),
        /**
         * 服务器地址改变
         */
        SERVER_ENDPOINT_CHANGED("SERVER_ENDPOINT_CHANGED");

        /**
         * Stored name for toString; each of the 14 reasons passes its own name.
         */
        private String m_name;
        ConnectionChangedReason(String name) { m_name = name; }
        public String toString() { return m_name; }
    }
}
