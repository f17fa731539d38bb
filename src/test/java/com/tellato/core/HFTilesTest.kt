/*
 * Tests HFTiles' home-tile counts and the views they read. Time entries become views carrying
 * their local day as an epoch day, and work logs, squawks and planes become small views. The
 * counts then filter those views by identity, status and day. Stamps are read in a given zone, UTC
 * here, so an entry's local date can differ from the date written in it.
 */
package com.tellato.core

import com.tellato.core.HFTiles.AtRisk
import com.tellato.core.HFTiles.HFCoreAtRisk
import com.tellato.core.model.HFTimeEntry
import kotlinx.serialization.json.Json
import java.time.LocalDate
import java.time.ZoneOffset
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue

class HFTilesTest {
    private val me = HFIdentity("a1", "p1", "Sam")
    /**
     * Today is the epoch day of 2026-12-15.
     */
    private val today = LocalDate.of(2026, 12, 15).toEpochDay()

    @Test fun `sums today's minutes of my time entries`() {
        // The first stamp is 2026-12-15 23:00 UTC, so it falls today; the fourth falls yesterday,
        // and the last does not parse.
        val entries = Json.decodeFromString<List<HFTimeEntry>>("""[
            {"entry_date":"2026-12-16T01:00:00+02:00","user_id":"a1","minutes_worked":90},
            {"entry_date":"2026-12-15","user_name":"sam","minutes_worked":30},
            {"entry_date":"2026-12-15T09:00:00Z","user_id":"b2","user_name":"Sam","minutes_worked":45},
            {"entry_date":"2026-12-14T23:00:00Z","user_id":"a1","minutes_worked":60},
            {"entry_date":"soon","user_id":"a1","minutes_worked":999}
        ]""")
        val views = entries.map { it.tileView(ZoneOffset.UTC) }
        assertNull(views.last())
        // The view keeps the user id, an empty name, the epoch day and the minutes.
        assertEquals(HFTimeEntryView("a1", "", today, 90), views.first())
        // Mine today: 90 + 30 = 120, while the b2 entry is excluded by its id despite the matching
        // name. With a null identity, every entry from today counts: 90 + 30 + 45 = 165.
        assertEquals(120, HFTiles.todayMinutes(views.filterNotNull(), me, today))
        assertEquals(165, HFTiles.todayMinutes(views.filterNotNull(), null, today))
    }

    @Test fun `reads a synced timestamp's local day`() {
        // Offset stamps are converted into the zone, and a space-separated stamp with no offset is
        // accepted. Slash dates give null.
        assertEquals(LocalDate.of(2026, 12, 15), hfLocalDay("2026-12-16T01:00:00+02:00", ZoneOffset.UTC))
        assertEquals(LocalDate.of(2026, 12, 16), hfLocalDay("2026-12-15T23:30:00Z", ZoneOffset.ofHours(1)))
        assertEquals(LocalDate.of(2026, 12, 16), hfLocalDay("2026-12-16 07:00", ZoneOffset.UTC))
        assertNull(hfLocalDay("16/12/2026", ZoneOffset.UTC))
    }

    @Test fun `counts my open work, open squawks and planes in the hangar`() {
        val logs = listOf(
            HFWorkLogView("A", "a1", null, isDone = false),
            HFWorkLogView("B", null, "SAM", isDone = false),
            HFWorkLogView("C", "a1", "Sam", isDone = true),
            HFWorkLogView("D", "b2", "Sam", isDone = false),
        )
        // A matches by id and B by name with no id; C is done and D carries another id, giving 2.
        // A null identity counts nothing here, unlike todayMinutes.
        assertEquals(2, HFTiles.openAssignedCount(logs, me))
        assertEquals(0, HFTiles.openAssignedCount(logs, null))
        val squawks = listOf(" Resolved ", "convertedToTask", null, "", "open").map { HFSquawkView(it) }
        // " Resolved " and "convertedToTask" count as closed, while null, empty and "open" count
        // as open: 3.
        assertEquals(3, HFTiles.openSquawkCount(squawks))
        assertTrue(HFTiles.isSquawkOpen(null))
        assertFalse(HFTiles.isSquawkOpen("RESOLVED"))
        val planes = listOf(
            HFPlaneView("gone", today - 1), HFPlaneView("due", today), HFPlaneView("open", null),
            HFPlaneView("D", today - 5), HFPlaneView("C", today - 5),
        )
        // "gone" is excluded because its day is past, while "due" (today) and "open" (no day)
        // count. D, though past, counts because its work log is not done; C's log is done. Total:
        // 3.
        assertEquals(3, HFTiles.inHangarCount(planes, logs, today))
    }

    @Test fun `cores at risk show money only to an admin on desktop with every amount known`() {
        val known = listOf(HFCoreAtRisk(true, 1000), HFCoreAtRisk(true, 500), HFCoreAtRisk(false, 7000))
        // Only rows flagged true count: 1000 + 500 for an admin on desktop. Handheld or a
        // non-admin sees only the count, any unknown amount drops to a count of 3, and no flagged
        // row gives None.
        assertEquals(AtRisk.Amount(1500), HFTiles.atRisk(HFRole.ADMIN, HFSurface.DESKTOP, known))
        assertEquals(AtRisk.Count(2), HFTiles.atRisk(HFRole.ADMIN, HFSurface.HANDHELD, known))
        assertEquals(AtRisk.Count(2), HFTiles.atRisk(HFRole.LEAD_TECH, HFSurface.DESKTOP, known))
        val unknown = known + HFCoreAtRisk(true, null)
        assertEquals(AtRisk.Count(3), HFTiles.atRisk(HFRole.ADMIN, HFSurface.DESKTOP, unknown))
        assertEquals(AtRisk.None, HFTiles.atRisk(HFRole.ADMIN, HFSurface.DESKTOP, listOf(HFCoreAtRisk(false, 5))))
    }
}
