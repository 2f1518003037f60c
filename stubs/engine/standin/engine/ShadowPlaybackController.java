/*
 * Stand-in for the voice engine's native library: a Robolectric shadow that routes the natives of
 * cn.zenvemex.iace.zenvemex.PlaybackController to StandInEngine.
 */
package standin.engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import cn.zenvemex.iace.zenvemex.PlaybackController;

@Implements(PlaybackController.class)
public class ShadowPlaybackController {

    @Implementation
    protected void playButtonPressed(long nativeObject) {
        StandInEngine.byHandle(nativeObject).buttonPressed("PLAY");
    }

    @Implementation
    protected void pauseButtonPressed(long nativeObject) {
        StandInEngine.byHandle(nativeObject).buttonPressed("PAUSE");
    }

    @Implementation
    protected void nextButtonPressed(long nativeObject) {
        StandInEngine.byHandle(nativeObject).buttonPressed("NEXT");
    }

    @Implementation
    protected void previousButtonPressed(long nativeObject) {
        StandInEngine.byHandle(nativeObject).buttonPressed("PREVIOUS");
    }
}
