/*
 * Converts between LocalDate and epoch seconds at local midnight in the system default zone,
 * passing null through unchanged both ways.
 */
package app.prayer;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;

public abstract class DateConverter {
	
	public static LocalDate toLocalDate(Long value) {
		return value == null ? null : Instant.ofEpochSecond(value).atZone(ZoneId.systemDefault()).toLocalDate();
	}
	
	public static Long toEpochSeconds(LocalDate date) {
		return date == null ? null : date.atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
	}
	
}
