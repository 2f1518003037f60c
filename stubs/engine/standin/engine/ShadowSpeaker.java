/*
 * Stand-in for the voice engine's native library: a Robolectric shadow that routes the natives of
 * cn.zenvemex.iace.zenvemex.Speaker to StandInEngine.
 */
package standin.engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import cn.zenvemex.iace.zenvemex.Speaker;

@Implements(Speaker.class)
public class ShadowSpeaker {

    @Implementation
    protected void localVolumeSet(long nativeObject, byte volume) {
        StandInEngine.byHandle(nativeObject).localVolumeSet(volume);
    }

    @Implementation
    protected void localMuteSet(long nativeObject, boolean mute) {
        StandInEngine.byHandle(nativeObject).localMuteSet(mute);
    }
}
