/*
 * Stand-in for the voice engine's native library: a Robolectric shadow that routes the natives of
 * cn.zenvemex.iace.zenvemex.MediaPlayer to StandInEngine.
 */
package standin.engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import cn.zenvemex.iace.zenvemex.MediaPlayer;

@Implements(MediaPlayer.class)
public class ShadowMediaPlayer {
    @RealObject
    private MediaPlayer realPlayer;

    @Implementation
    protected void mediaStateChanged(long nativeObject, MediaPlayer.MediaState state) {
        StandInEngine.byHandle(nativeObject).mediaStateChanged(realPlayer, state);
    }

    @Implementation
    protected void mediaError(long nativeObject, MediaPlayer.MediaError type, String error) {
        StandInEngine.byHandle(nativeObject).mediaError(realPlayer, type, error);
    }
}
