package cn.zenvemex.iace.zenvemex;

/**
 * Configuration property keys. Each constant is a property name, and every value is documented as
 * a String, WAKEWORD_SUPPORTED included.
 */
public class ZenvemexProperties {
    /** IVS协议地址
     * <p>
     * Type: String.
     */
    public static final String IVS_ENDPOINT = "iace.zenvemex.endpoint";

    /** 是否支持唤醒
     * <p>
     * Type: String.
     */
    public static final String WAKEWORD_SUPPORTED = "iace.zenvemex.wakewordSupported";

    /** 默认语言设置
     * <p>
     * Type: String.
     */
    public static final String LOCALE = "iace.zenvemex.setting.locale";

    /** 固件版本号
     *
     * <p>
     * Type: String.
     */
    public static final String FIRMWARE_VERSION = "iace.zenvemex.system.firmwareVersion";
}
