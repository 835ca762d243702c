/*
 * Lets each bound String through unchanged, logging it at debug level, so values show only when
 * debug logging is on for this class.
 */
package shz.spring.converter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.convert.converter.Converter;

/**
 * Logs each String value bound from a request and returns it unchanged.
 */
public class LogConverter implements Converter<String, String> {
    private static final Logger log = LoggerFactory.getLogger(LogConverter.class);

    @Override
    public String convert(String source) {
        log.debug("Request value: {}", source);
        return source;
    }
}
