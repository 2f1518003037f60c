package cn.zenvemex.iace.core;

/**
 * Holds property keys; VERSION is the lookup key for the library version, not the version value
 * itself.
 */
public class CoreProperties {
    /**
     * Library Version.
     * <p>
     * Type: String.
     */
    public static final String VERSION = "iace.core.version";
}
