/*
 * Tests HFPlaneOrder and the timestamp parser behind it. The ordering sorts aircraft newest
 * activity first. It pools each plane's own stamps with the stamps of activity rows linked to it
 * by plane id or by tail number. Stamps that do not parse are ignored, and planes that tie keep
 * their list order.
 */
package com.tellato.core

import com.tellato.core.HFPlaneOrder.Activity
import com.tellato.core.model.HFPartRequest
import com.tellato.core.model.HFPlane
import com.tellato.core.model.HFSquawk
import com.tellato.core.model.HFTimeEntry
import com.tellato.core.model.HFWorkLog
import kotlinx.serialization.json.Json
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull

class HFPlaneOrderTest {
    @Test fun `orders aircraft by latest activity`() {
        val planes = Json.decodeFromString<List<HFPlane>>("""[
            {"id":"P1","tail_number":"N1","created_at":"2024-01-01"},
            {"id":"P2","tail_number":"N2","created_at":"2024-01-02"},
            {"id":"P3","tail_number":"N3"},
            {"id":"P4","tail_number":"N4"},
            {"id":"P5","tail_number":"N5","updated_at":"2024-01-03T00:00:00Z"}
        ]""")
        val squawks = Json.decodeFromString<List<HFSquawk>>("""[{"plane_id":"P1","created_at":"2024-03-01T10:00:00Z"}]""")
        // This work log carries P2's id but P4's tail. P4 still ends last with no stamps, so the
        // row counts only for P2, through its id.
        val workLogs = Json.decodeFromString<List<HFWorkLog>>("""[{"plane_id":"P2","plane_tail_number":"N4","updated_at":"2024-01-20"}]""")
        // The unparseable stamp is dropped, so P5 ranks by its own updated_at.
        val requests = Json.decodeFromString<List<HFPartRequest>>("""[{"plane_tail_number":"N5","created_at":"garbage"}]""")
        // The tail is matched after trimming and ignoring case, and the -05:00 offset is applied
        // when the stamp is read.
        val entries = Json.decodeFromString<List<HFTimeEntry>>("""[{"plane_tail_number":" n3 ","ended_at":"2024-02-01T08:00-05:00"}]""")
        val order = HFPlaneOrder.ordered(planes, squawks, workLogs, requests, entries).map { it.id }
        // Trace: P1 by its March squawk, P3 by the February time entry, P2 by the January 20 log,
        // P5 by its own January 3 stamp, and P4 last with none.
        assertEquals(listOf("P1", "P3", "P2", "P5", "P4"), order)
    }

    @Test fun `generic order pools own stamps, id and tail matches, newest first, ties in list order`() {
        data class P(val id: String, val tail: String, val stamps: List<String>)
        val planes = listOf(P("x", "T1", emptyList()), P("y", "T2", listOf("2024-05-01")),
            P(" ", "", emptyList()), P("z", "T3", listOf("2024-05-01")), P("w", "T4", listOf("2024-05-01T00:00Z")))
        // A blank id does not link, so the " " row reaches y through tail "t2". Null or empty id
        // and tail link to no plane, not even the blank-named one.
        val activity = listOf(
            Activity("x", null, listOf("2024-04-01", "2024-06-01T00:00:00.5Z")),
            Activity(" ", "t2", listOf("2024-07-01")),
            Activity(null, null, listOf("2025-01-01")),
            Activity("", "", listOf("2025-01-01")),
        )
        // Trace: y by July, x by June, then z and w tie at 2024-05-01 midnight UTC and keep list
        // order, and " " comes last with no stamps.
        assertEquals(listOf("y", "x", "z", "w", " "), HFPlaneOrder.ordered(planes, { it.id }, { it.tail }, { it.stamps }, activity).map { it.id })
    }

    @Test fun `parses stamps to epoch millis and refuses out-of-range ones`() {
        // A bare date reads as midnight UTC.
        assertEquals(0L, HFPlaneOrder.epochMillis("1970-01-01"))
        assertEquals(0L, HFPlaneOrder.epochMillis(" 1970-01-01T05:30+05:30 "))
        // Lowercase "t" and "z" are accepted, and the fraction is cut to milliseconds, so .12345
        // gives 123.
        assertEquals(123L, HFPlaneOrder.epochMillis("1970-01-01t00:00:00.12345z"))
        // A space separator and a colonless +0100 offset are accepted: one hour before epoch is
        // -3,600,000, plus 500 ms.
        assertEquals(-3_600_000L + 500, HFPlaneOrder.epochMillis("1970-01-01 00:00:00.5 +0100"))
        // 2000-02-29 is epoch day 11016, and 11016 × 86,400,000 gives this value, so the leap day
        // in a century year is accepted.
        assertEquals(951_782_400_000L, HFPlaneOrder.epochMillis("2000-02-29"))
        // Each of these is refused: a leap day in a non-leap year, month 13, hour 24, an offset of
        // 24 hours, and unpadded fields.
        for (bad in listOf(null, "", "2023-02-29", "2024-13-01", "2024-01-01T24:00", "2024-01-01T10:00+24:00", "2024-1-1"))
            assertNull(HFPlaneOrder.epochMillis(bad), bad.toString())
    }
}
