/*
 * Stand-in for the voice engine's native library: a Robolectric shadow that routes the natives of
 * cn.zenvemex.iace.zenvemex.ZenvemexClient to StandInEngine.
 */
package standin.engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import cn.zenvemex.iace.zenvemex.ZenvemexClient;

@Implements(ZenvemexClient.class)
public class ShadowZenvemexClient {

    @Implementation
    protected static void updateCustomContext(long nativeObject, String context) {
        StandInEngine.byHandle(nativeObject).updateCustomContext(context);
    }

    @Implementation
    protected static void sendCustomEvent(long nativeObject, String event) {
        StandInEngine.byHandle(nativeObject).sendCustomEvent(event);
    }

    /** The stand-in cloud has no transparent channel: the event is recorded and nothing answers. */
    @Implementation
    protected static String sendSDKTransparentEvent(long nativeObject, String event) {
        StandInEngine.byHandle(nativeObject).sendCustomEvent(event);
        return null;
    }
}
