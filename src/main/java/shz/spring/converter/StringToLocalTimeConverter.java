/*
 * Turns request text such as 03:04:05 into a LocalTime. Text that doesn't match makes parse throw
 * DateTimeParseException.
 */
package shz.spring.converter;

import java.time.LocalTime;

import org.springframework.core.convert.converter.Converter;

import shz.TimeHelp;

/**
 * Reads TimeHelp.TIME_PATTERN; a blank string gives null.
 */
public class StringToLocalTimeConverter implements Converter<String, LocalTime> {
    @Override
    public LocalTime convert(String source) {
        return source.isBlank() ? null : LocalTime.parse(source, TimeHelp.TIME_PATTERN);
    }
}
