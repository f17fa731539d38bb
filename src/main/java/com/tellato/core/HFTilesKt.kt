@file:JvmName("HFTilesKt")

package com.tellato.core

import com.tellato.core.model.HFTimeEntry
import com.tellato.core.model.HFUserProfile
import java.time.Instant
import java.time.LocalDate
import java.time.OffsetDateTime
import java.time.ZoneId

/** Build this member's identity from their profile. */
fun HFUserProfile.identity(): HFIdentity = HFIdentity(authUserId, id, displayName)

/**
 * The local day a synced timestamp falls on in [zone]. A timestamp with an offset is converted
 * to [zone] rather than read by its date prefix; an instant is tried next, and a bare
 * `yyyy-MM-dd` prefix last. Null if none of these parse.
 */
fun hfLocalDay(timestamp: String, zone: ZoneId = ZoneId.systemDefault()): LocalDate? =
    runCatching { OffsetDateTime.parse(timestamp).atZoneSameInstant(zone).toLocalDate() }
        .recoverCatching { Instant.parse(timestamp).atZone(zone).toLocalDate() }
        .recoverCatching { LocalDate.parse(timestamp.take(10)) }
        .getOrNull()

/** Project a synced time entry into the pure tile input, or null if its date won't parse. */
fun HFTimeEntry.tileView(zone: ZoneId = ZoneId.systemDefault()): HFTimeEntryView? {
    // Parses in the same order as hfLocalDay. An offset is converted to zone before the date
    // prefix is tried, because an entry at 01:00+02:00 falls on the previous day in UTC. An entry
    // that none of the three parses accepts is dropped, so its minutes never reach the today tile.
    val date = runCatching { OffsetDateTime.parse(entryDate).atZoneSameInstant(zone).toLocalDate() }
        .recoverCatching { Instant.parse(entryDate).atZone(zone).toLocalDate() }
        .recoverCatching { LocalDate.parse(entryDate.take(10)) }
        .getOrNull() ?: return null
    return HFTimeEntryView(userId, userName, date.toEpochDay(), minutesWorked)
}
