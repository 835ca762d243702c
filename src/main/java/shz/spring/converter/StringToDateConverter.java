/*
 * Parses the text as a LocalDateTime and turns that wall-clock time into an instant in the JVM's
 * default zone. For example, 2024-01-02 03:04:05 becomes that moment in the system zone.
 */
package shz.spring.converter;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;

import org.springframework.core.convert.converter.Converter;

import shz.TimeHelp;

/**
 * Reads yyyy-MM-dd HH:mm:ss in the default time zone; a blank string gives null.
 */
public class StringToDateConverter implements Converter<String, Date> {
    @Override
    public Date convert(String source) {
        // isBlank also catches whitespace-only strings. Other text that misses the pattern makes
        // parse throw DateTimeParseException.
        return source.isBlank() ? null : Date.from(LocalDateTime.parse(source, TimeHelp.DATE_TIME_PATTERN).atZone(ZoneId.systemDefault()).toInstant());
    }
}
