/*
 * Stand-in for the voice engine's native library: a Robolectric shadow that routes the natives of
 * cn.zenvemex.iace.zenvemex.AuthProvider to StandInEngine.
 */
package standin.engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import cn.zenvemex.iace.zenvemex.AuthProvider;

@Implements(AuthProvider.class)
public class ShadowAuthProvider {

    @Implementation
    protected void authStateChange(long nativeObject, AuthProvider.AuthState authState, AuthProvider.AuthError authError) {
        if (nativeObject != 0) {
            StandInEngine.byHandle(nativeObject).authStateChange(authState);
        }
    }
}
