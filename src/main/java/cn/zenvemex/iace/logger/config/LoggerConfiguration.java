/*
 * Builds one engine configuration that adds a syslog sink to the logger settings, by writing JSON
 * text and wrapping its UTF-8 bytes in a stream configuration.
 */
package cn.zenvemex.iace.logger.config;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import cn.zenvemex.iace.core.config.EngineConfiguration;
import cn.zenvemex.iace.core.config.StreamConfiguration;
import cn.zenvemex.iace.logger.Logger;

public class LoggerConfiguration {

    /**
     * 输出到系统日志的日志接收器
     *
     * @param id    接收器名称
     * @param level 最低输出级别
     */
    public static EngineConfiguration createSyslogSinkConfig(String id, Logger.Level level) {
        // id is inserted as is, so it must contain no quote or backslash; e.g. id "sys" with INFO
        // gives
        // {"zenvemex.logger":{"sinks":{"sys":{"name":"zenvemex.logger.sink.syslog","level":"INFO"}}}}.
        String json = "{\"zenvemex.logger\":{\"sinks\":{\"" + id + "\":{\"name\":\"zenvemex.logger.sink.syslog\",\"level\":\""
                + level + "\"}}}}";
        return StreamConfiguration.create(new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)));
    }
}
