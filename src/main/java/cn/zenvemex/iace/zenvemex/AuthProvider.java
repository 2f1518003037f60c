/*
 * Authorization bridge that works both ways. The engine pulls the token and the state through the
 * getters, which by default report an empty token and UNINITIALIZED. authStateChange pushes a new
 * state and error to the native side using this interface's handle.
 */
package cn.zenvemex.iace.zenvemex;

import cn.zenvemex.iace.core.PlatformInterface;

/**
 * 授权平台接口：引擎通过 getAuthToken/getAuthState 取得授权，应用用 authStateChange 通知变化
 */
public abstract class AuthProvider extends PlatformInterface {

    public String getAuthToken() {
        return "";
    }

    public AuthState getAuthState() {
        return AuthState.UNINITIALIZED;
    }

    /**
     * 通知引擎授权状态已改变
     */
    public void authStateChange(AuthState authState, AuthError authError) {
        // Forwards both values together with the handle returned by getNativeObject.
        authStateChange(getNativeObject(), authState, authError);
    }

    private native void authStateChange(long nativeObject, AuthState authState, AuthError authError);

    public enum AuthState {
        UNINITIALIZED("UNINITIALIZED"),
        REFRESHED("REFRESHED");

        private String m_name;

        AuthState(String name) { m_name = name; }

        public String toString() { return m_name; }
    }

    public enum AuthError {
        NO_ERROR("NO_ERROR"),
        AUTHORIZATION_FAILED("AUTHORIZATION_FAILED");

        private String m_name;

        AuthError(String name) { m_name = name; }

        public String toString() { return m_name; }
    }
}
