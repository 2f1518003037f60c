/*
 * Stand-in for the voice engine's native library: a Robolectric shadow that routes the natives of
 * cn.zenvemex.iace.core.Engine to StandInEngine.
 */
package standin.engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import cn.zenvemex.iace.core.Engine;
import cn.zenvemex.iace.core.PlatformInterface;
import cn.zenvemex.iace.core.config.EngineConfiguration;

@Implements(Engine.class)
public class ShadowEngine {

    @Implementation
    protected static long createNative() {
        return StandInEngine.create();
    }

    @Implementation
    protected boolean configure(long nativeObject, EngineConfiguration[] configurationList) {
        StandInEngine engine = StandInEngine.engine(nativeObject);
        return engine != null && engine.configure(configurationList);
    }

    @Implementation
    protected boolean registerPlatformInterface(long nativeObject, PlatformInterface platformInterface) {
        StandInEngine engine = StandInEngine.engine(nativeObject);
        return engine != null && engine.register(platformInterface);
    }

    @Implementation
    protected boolean start(long nativeObject) {
        StandInEngine engine = StandInEngine.engine(nativeObject);
        return engine != null && engine.start();
    }

    @Implementation
    protected boolean stop(long nativeObject) {
        StandInEngine engine = StandInEngine.engine(nativeObject);
        return engine != null && engine.stop();
    }

    @Implementation
    protected void dispose(long nativeObject) {
        StandInEngine engine = StandInEngine.engine(nativeObject);
        if (engine != null) {
            engine.dispose();
        }
    }
}
