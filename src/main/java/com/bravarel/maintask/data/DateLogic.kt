package com.bravarel.maintask.data

import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.temporal.ChronoUnit

/**
 * Pure date math, independent of Android.
 *
 * All epoch-millis are UTC instants; the zone is applied to convert them to a
 * calendar date. Passing an explicit [zone] makes this independent of the
 * device's default timezone.
 */
object DateLogic {

    /**
     * Read on every call rather than cached, so a device timezone change applies to the next
     * conversion.
     */
    private fun zone(): ZoneId = ZoneId.systemDefault()

    fun localDate(millis: Long, zone: ZoneId = zone()): LocalDate =
        Instant.ofEpochMilli(millis).atZone(zone).toLocalDate()

    /**
     * Number of calendar days between the dates of the [fromMillis] and [toMillis] instants,
     * ignoring the time of day.
     * Positive = [toMillis] is later, negative = [toMillis] is earlier.
     */
    fun calendarDaysBetween(fromMillis: Long, toMillis: Long, zone: ZoneId = zone()): Int =
        ChronoUnit.DAYS.between(localDate(fromMillis, zone), localDate(toMillis, zone)).toInt()

    /** Add [days] to the calendar position of [millis], keeping the time-of-day on that day. */
    fun addCalendarDays(millis: Long, days: Int, zone: ZoneId = zone()): Long =
        Instant.ofEpochMilli(millis).atZone(zone).plusDays(days.toLong()).toInstant().toEpochMilli()

    /** Start (midnight) of the day containing [millis]. */
    fun startOfDay(millis: Long, zone: ZoneId = zone()): Long =
        localDate(millis, zone).atStartOfDay(zone).toInstant().toEpochMilli()

    /** The instant representing [hour]:00:00 (local) on the day containing [dayMillis]. */
    fun atHour(dayMillis: Long, hour: Int, zone: ZoneId = zone()): Long =
        localDate(dayMillis, zone).atTime(hour, 0).atZone(zone).toInstant().toEpochMilli()

    /**
     * Delay (ms) between [nowMillis] and [hour]:00:00 on the day containing
     * [targetDayMillis]. Can be negative if that time has already passed.
     */
    fun delayUntilHour(
        targetDayMillis: Long,
        hour: Int,
        nowMillis: Long,
        zone: ZoneId = zone(),
    ): Long = atHour(targetDayMillis, hour, zone) - nowMillis

    /**
     * Converts a UTC-midnight millis from [androidx.compose.material3.DatePicker]
     * into local midnight of that same calendar date. Preserves the day chosen.
     */
    fun localMidnightFromUtcDatePicker(utcMillis: Long, zone: ZoneId = zone()): Long {
        // Read in UTC, not in the given zone. At UTC-5, the picker's midnight UTC is 19:00 local
        // on the previous day, so the chosen date would move back one day.
        val calendarDate = Instant.ofEpochMilli(utcMillis).atZone(ZoneOffset.UTC).toLocalDate()
        // atStartOfDay gives the first valid time of that date, so a zone whose clocks skip
        // midnight still lands on the chosen day.
        return calendarDate.atStartOfDay(zone).toInstant().toEpochMilli()
    }

    /** Inverse: local-midnight millis -> UTC-midnight millis for seeding the picker. */
    fun utcPickerMillisForLocalDay(localMillis: Long, zone: ZoneId = zone()): Long {
        val calendarDate = localDate(localMillis, zone)
        // Midnight UTC is the form the picker reads. localMidnightFromUtcDatePicker maps this
        // result back to the same local date.
        return calendarDate.atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli()
    }
}
