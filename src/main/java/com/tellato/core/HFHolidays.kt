/*
 * Builds each year's US federal holidays from fixed calendar dates and nth-weekday rules, and
 * answers per-date lookups through a per-year map that holidayOn fills on first use. Fixed-date
 * holidays keep their calendar date even on weekends; no observed date is computed.
 */
package com.tellato.core

import java.time.DayOfWeek
import java.time.LocalDate
import java.time.temporal.TemporalAdjusters
import java.util.concurrent.ConcurrentHashMap

/**
 * US federal holidays by calendar date.
 */
object HFHolidays {
    /**
     * key is a snake_case identifier kept apart from the display name.
     */
    data class Holiday(val date: LocalDate, val key: String, val name: String)

    /** This year's federal holidays. */
    fun holidays(year: Int): List<Holiday> {
        /**
         * Example: Thanksgiving 2024 finds Nov 7, the first Thursday, then adds three weeks to
         * reach Nov 28. Memorial Day 2024 steps back from Friday May 31 to Monday May 27.
         */
        return listOf(
            Holiday(LocalDate.of(year, 1, 1), "new_years_day", "New Year's Day"),
            Holiday(nth(year, 1, DayOfWeek.MONDAY, 3), "mlk_day", "Martin Luther King Jr. Day"),
            Holiday(nth(year, 2, DayOfWeek.MONDAY, 3), "presidents_day", "Presidents' Day"),
            Holiday(
                LocalDate.of(year, 5, 31).with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)),
                "memorial_day", "Memorial Day",
            ), // last Mon in May
            Holiday(LocalDate.of(year, 6, 19), "juneteenth", "Juneteenth"),
            Holiday(LocalDate.of(year, 7, 4), "independence_day", "Independence Day"),
            Holiday(nth(year, 9, DayOfWeek.MONDAY, 1), "labor_day", "Labor Day"),
            Holiday(nth(year, 10, DayOfWeek.MONDAY, 2), "columbus_day", "Columbus Day"),
            Holiday(LocalDate.of(year, 11, 11), "veterans_day", "Veterans Day"),
            Holiday(nth(year, 11, DayOfWeek.THURSDAY, 4), "thanksgiving", "Thanksgiving"),
            Holiday(LocalDate.of(year, 12, 25), "christmas_day", "Christmas Day"),
        )
    }

    /**
     * Keyed by year. Concurrent getOrPut may build a year twice under a race, but both builds are
     * equal.
     */
    private val cache = ConcurrentHashMap<Int, Map<LocalDate, Holiday>>()

    /** The federal holiday falling on this calendar date, if any. */
    fun holidayOn(date: LocalDate): Holiday? =
        cache.getOrPut(date.year) { holidays(date.year).associateBy { it.date } }[date]

    // nth weekday of a month (n=1..).
    private fun nth(year: Int, month: Int, dow: DayOfWeek, n: Int): LocalDate =
        LocalDate.of(year, month, 1).with(TemporalAdjusters.firstInMonth(dow)).plusWeeks((n - 1).toLong())
}
