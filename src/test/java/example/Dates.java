/*
 * Holds one value of each date type for the binding and JSON round-trip tests.
 */
package example;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.Date;

public record Dates(Date date, LocalDate localDate, LocalDateTime localDateTime, LocalTime localTime) {
}
