/*
 * Turns request text such as 2024-01-02 into a LocalDate. Text that doesn't match makes parse
 * throw DateTimeParseException.
 */
package shz.spring.converter;

import java.time.LocalDate;

import org.springframework.core.convert.converter.Converter;

import shz.TimeHelp;

/**
 * Reads TimeHelp.DATE_PATTERN; a blank string gives null.
 */
public class StringToLocalDateConverter implements Converter<String, LocalDate> {
    @Override
    public LocalDate convert(String source) {
        return source.isBlank() ? null : LocalDate.parse(source, TimeHelp.DATE_PATTERN);
    }
}
