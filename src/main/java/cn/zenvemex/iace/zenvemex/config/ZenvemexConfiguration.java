/*
 * Turns module settings into engine configurations. Each public factory puts its values into a
 * JSONObject. The shared create(node, value) nests that object under a top-level "zenvemex" key,
 * serializes it and wraps the UTF-8 bytes in a stream configuration. Every call returns one
 * independent configuration, so several can be passed to Engine.configure as an array.
 */
package cn.zenvemex.iace.zenvemex.config;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import cn.zenvemex.iace.core.config.EngineConfiguration;
import cn.zenvemex.iace.core.config.StreamConfiguration;

/**
 * 语音助手各模块的引擎配置，每项为一段 JSON
 */
public class ZenvemexConfiguration {

    /**
     * @param certsPath 网络请求使用的 CA 证书路径
     */
    public static EngineConfiguration createCurlConfig(String certsPath) {
        // E.g. certsPath "/etc/certs" gives
        // {"zenvemex":{"libcurlUtils":{"CURLOPT_CAPATH":"/etc/certs"}}}.
        return create("libcurlUtils", "CURLOPT_CAPATH", certsPath);
    }

    /**
     * 设备识别信息，参数可为 null
     */
    public static EngineConfiguration createDeviceInfoConfig(String deviceSerialNumber, String clientId, String productId) {
        JSONObject info = new JSONObject();
        try {
            // Null arguments become JSONObject.NULL, so the key stays in the output with a JSON
            // null; putting a plain null would remove the key instead.
            info.put("deviceSerialNumber", deviceSerialNumber == null ? JSONObject.NULL : deviceSerialNumber);
            info.put("clientId", clientId == null ? JSONObject.NULL : clientId);
            info.put("productId", productId == null ? JSONObject.NULL : productId);
        } catch (JSONException e) {
            // JSONException is rethrown as an unchecked IllegalArgumentException, so none of the
            // factories declares a checked exception.
            throw new IllegalArgumentException(e);
        }
        return create("deviceInfo", info);
    }

    public static EngineConfiguration createMiscStorageConfig(String databaseFilePath) {
        return create("miscDatabase", "databaseFilePath", databaseFilePath);
    }

    public static EngineConfiguration createCertifiedSenderConfig(String databaseFilePath) {
        return create("certifiedSender", "databaseFilePath", databaseFilePath);
    }

    public static EngineConfiguration createAlertsConfig(String databaseFilePath) {
        return create("alertsCapabilityAgent", "databaseFilePath", databaseFilePath);
    }

    public static EngineConfiguration createSettingsConfig(String databaseFilePath) {
        return create("settings", "databaseFilePath", databaseFilePath);
    }

    private static EngineConfiguration create(String node, String key, String value) {
        JSONObject object = new JSONObject();
        try {
            // A null value removes the key here, leaving an empty object under the node.
            object.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return create(node, object);
    }

    private static EngineConfiguration create(String node, JSONObject value) {
        JSONObject root = new JSONObject();
        try {
            root.put("zenvemex", new JSONObject().put(node, value));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return StreamConfiguration.create(new ByteArrayInputStream(root.toString().getBytes(StandardCharsets.UTF_8)));
    }
}
