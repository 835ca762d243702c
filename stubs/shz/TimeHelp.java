// Stand-in for the maker's core library, which can't be had.
package shz;

import java.time.format.DateTimeFormatter;

public final class TimeHelp {
    private TimeHelp() {
    }

    public static final DateTimeFormatter DATE_PATTERN = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    public static final DateTimeFormatter DATE_TIME_PATTERN = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    public static final DateTimeFormatter TIME_PATTERN = DateTimeFormatter.ofPattern("HH:mm:ss");
}
