package cn.zenvemex.iace.core.config;

import java.io.InputStream;

/**
 * Defines an interface for providing an {@link InputStream} based
 * configuration file to the engine.
 *
 */
public class StreamConfiguration extends EngineConfiguration {

    /**
     * Kept as given; every getStream call returns this same instance.
     */
    private InputStream mStream;

    /**
     * Creates a new instance of the {@link EngineConfiguration} interface for
     * a local {@link InputStream} object.
     *
     * @param stream  A stream with configuration data contents.
     * @return A new {@link EngineConfiguration} object.
     */
    public static StreamConfiguration create(InputStream stream) {
        return new StreamConfiguration(stream);
    }

    /**
     * Private, so instances come only from create.
     */
    private StreamConfiguration(InputStream stream) {
        mStream = stream;
    }

    @Override
    public InputStream getStream() {
        return mStream;
    }
}
