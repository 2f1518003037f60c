/*
 * Stand-in for the voice engine's native library: a Robolectric shadow that routes the natives of
 * cn.zenvemex.iace.logger.Logger to StandInEngine.
 */
package standin.engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import cn.zenvemex.iace.logger.Logger;

@Implements(Logger.class)
public class ShadowLogger {

    @Implementation
    protected void log(long nativeObject, Logger.Level level, String tag, String message) {
        if (nativeObject != 0) {
            StandInEngine.byHandle(nativeObject).log(level, tag, message);
        }
    }
}
