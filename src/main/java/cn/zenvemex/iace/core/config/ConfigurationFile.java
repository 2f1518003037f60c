package cn.zenvemex.iace.core.config;

import android.util.Log;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

/**
 * Defines an interface for providing a configuration file to the engine as
 * a file path.
 *
 */
public class ConfigurationFile {
    private static final String sTag = ConfigurationFile.class.getSimpleName();

    /**
     * Creates a new instance of the {@link EngineConfiguration} interface for
     * a file located on the local file system.
     *
     * @param pathToFile A path to a configuration file.
     * @return A new {@link EngineConfiguration} object or null if an error
     * occurs.
     */
    public static EngineConfiguration create(String pathToFile) {
        // The opened stream is handed to the returned configuration and is not closed here;
        // getBytes closes it after reading.
        try {
            return StreamConfiguration.create(new FileInputStream(pathToFile));
        } catch (FileNotFoundException e) {
            // A missing or unreadable file is logged and turned into a null return, not an
            // exception.
            Log.e(sTag, e.getMessage());
        }
        return null;
    }
}
