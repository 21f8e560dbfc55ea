package ru.jalnezo.simedpatientcommon.core.helpers;

import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.temporal.ChronoUnit;

public class DateTimeHelper {
    /** Now, with the time zone offset, as the server takes it. */
    public String getFullDateForSending() {
        return OffsetDateTime.now().truncatedTo(ChronoUnit.SECONDS).toString();
    }

    /** Now in local time, without a time zone. */
    public LocalDateTime setDateTimeNowNotTimeZone() {
        return LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS);
    }
}
