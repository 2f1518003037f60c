package cn.zenvemex.iace.core.config;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 定义一个用于将配置数据提供给引擎的接口.
 *
 */
public abstract class EngineConfiguration {
    private static final String sTag = EngineConfiguration.class.getSimpleName();

    /**
     * Gets the configuration stream for this object.
     *
     * @return An {@link InputStream} containing the configuration data or null
     * if an error occurs.
     */
    public abstract InputStream getStream();

    /**
     * Gets the configuration data as a byte array for this object.  This byte
     * array contents must be properly formatted according to the
     * {@link EngineConfiguration} object type and parameters.
     *
     * @return A byte array containing the configuration data
     * or an empty byte array if an error occurs.
     */
    public final byte[] getBytes() {
        // Both streams are closed when this returns. A configuration that hands back the same
        // stream each time can therefore be read this way only once.
        try (InputStream in = getStream();
             ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            // Copies in 1024-byte chunks; for example, 2500 bytes takes reads of 1024, 1024 and
            // 452.
            byte[] buffer = new byte[1024];
            int nread;
            while ((nread = in.read(buffer)) > 0) {
                out.write(buffer, 0, nread);
            }
            return out.toByteArray();
        } catch (IOException e) {
            // A read failure is logged and reported as an empty array, never as null.
            Log.e(sTag, e.getMessage());
        }
        return new byte[0];
    }
}
