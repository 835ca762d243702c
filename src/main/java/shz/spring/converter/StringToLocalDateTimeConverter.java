/*
 * Turns request text such as 2024-01-02 03:04:05 into a LocalDateTime with no zone. Text that
 * doesn't match makes parse throw DateTimeParseException.
 */
package shz.spring.converter;

import java.time.LocalDateTime;

import org.springframework.core.convert.converter.Converter;

import shz.TimeHelp;

/**
 * Reads TimeHelp.DATE_TIME_PATTERN; a blank string gives null.
 */
public class StringToLocalDateTimeConverter implements Converter<String, LocalDateTime> {
    @Override
    public LocalDateTime convert(String source) {
        return source.isBlank() ? null : LocalDateTime.parse(source, TimeHelp.DATE_TIME_PATTERN);
    }
}
