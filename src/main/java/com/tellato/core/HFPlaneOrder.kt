package com.tellato.core

import com.tellato.core.model.HFPartRequest
import com.tellato.core.model.HFPlane
import com.tellato.core.model.HFSquawk
import com.tellato.core.model.HFTimeEntry
import com.tellato.core.model.HFWorkLog

/**
 * Aircraft ordering by most recent record activity: maintenance, time, parts or squawks.
 * Planes with the newest activity come first, and aircraft without any activity go to the bottom.
 * Ties keep the original list order.
 *
 * An activity record counts toward a plane by its plane id when it has one. Otherwise it counts
 * toward the plane by the record's tail number.
 */
object HFPlaneOrder {

    /** Minimal activity record: an optional plane id, an optional tail label, its timestamps. */
    data class Activity(val planeId: String?, val tailNumber: String?, val stamps: List<String>)

    fun ordered(
        planes: List<HFPlane>,
        squawks: List<HFSquawk> = emptyList(),
        workLogs: List<HFWorkLog> = emptyList(),
        partRequests: List<HFPartRequest> = emptyList(),
        timeEntries: List<HFTimeEntry> = emptyList(),
    ): List<HFPlane> {
        val activity = ArrayList<Activity>(squawks.size + workLogs.size + partRequests.size + timeEntries.size)
        squawks.mapTo(activity) { Activity(it.planeId, it.planeTailNumber, listOf(it.createdAt, it.updatedAt)) }
        workLogs.mapTo(activity) { Activity(it.planeId, it.planeTailNumber, listOf(it.createdAt, it.updatedAt)) }
        partRequests.mapTo(activity) { Activity(it.planeId, it.planeTailNumber, listOf(it.createdAt, it.updatedAt)) }
        timeEntries.mapTo(activity) {
            Activity(it.planeId, it.planeTailNumber, listOf(it.createdAt, it.startedAt, it.endedAt))
        }
        return ordered(planes, { it.id }, { it.tailNumber }, { listOf(it.createdAt, it.updatedAt) }, activity)
    }

    fun <P> ordered(
        planes: List<P>,
        id: (P) -> String,
        tail: (P) -> String,
        ownStamps: (P) -> List<String>,
        activity: List<Activity>,
    ): List<P> {
        val latestById = HashMap<String, Long>()
        val latestByTail = HashMap<String, Long>()
        for (a in activity) {
            // A record with no parseable stamp is skipped entirely, so it counts toward neither
            // its plane id nor its tail.
            val newest = a.stamps.mapNotNull { epochMillis(it) }.maxOrNull() ?: continue
            val pid = a.planeId?.trim().orEmpty()
            if (pid.isNotEmpty()) {
                bump(latestById, pid, newest)
                // A non-blank plane id decides the match on its own, and the record's tail number
                // is then ignored.
                continue
            }
            val t = tailKey(a.tailNumber)
            if (t.isNotEmpty()) bump(latestByTail, t, newest)
        }
        // Greatest activity instant wins; activity-less planes (null) sink to the bottom.
        val last = planes.map { p ->
            val own = ownStamps(p).mapNotNull { epochMillis(it) }.maxOrNull()
            // The plane's own stamps, its id matches and its tail matches are pooled, and the
            // newest wins. A blank id matches nothing because blank ids are never stored.
            listOfNotNull(own, latestById[id(p).trim()], latestByTail[tailKey(tail(p))]).maxOrNull()
        }
        // Planes without activity go last, the rest sort newest first, and the original index
        // breaks ties.
        return planes.indices
            .sortedWith(compareBy<Int>({ if (last[it] == null) 1 else 0 }, { -(last[it] ?: 0L) }, { it }))
            .map { planes[it] }
    }

    /**
     * Tails match case-insensitively after trimming, so " n123ab" and "N123AB" share a key.
     */
    private fun tailKey(t: String?): String = t?.trim()?.uppercase().orEmpty()
    private fun bump(map: HashMap<String, Long>, key: String, v: Long) {
        val cur = map[key]
        if (cur == null || v > cur) map[key] = v
    }

    // "YYYY-MM-DD[THH:MM[:SS[.frac]][Z|±HH[:MM]]]" — date-only, with or without time, with or without zone.
    private val STAMP = Regex("""(\d{4})-(\d{2})-(\d{2})(?:[Tt ](\d{2}):(\d{2})(?::(\d{2})(?:\.(\d+))?)?\s*(Z|z|[+-]\d{2}(?::?\d{2})?)?)?""")

    /**
     * Recency of one record as epoch milliseconds, or null when the stamp is missing, does not
     * match the expected format or holds an out-of-range date, time or zone. Date-only stamps rank
     * as midnight UTC of that day.
     */
    fun epochMillis(stamp: String?): Long? {
        val s = stamp?.trim() ?: return null
        val m = STAMP.matchEntire(s) ?: return null
        val (ys, mos, ds, hs, mis, ss, frac, zone) = m.destructured
        val y = ys.toInt(); val mo = mos.toInt(); val d = ds.toInt()
        val h = hs.ifEmpty { "0" }.toInt(); val mi = mis.ifEmpty { "0" }.toInt(); val sec = ss.ifEmpty { "0" }.toInt()
        // The fraction is cut or padded to milliseconds: ".5" gives 500 and ".12345" gives 123.
        val ms = frac.take(3).padEnd(3, '0').toInt()
        if (mo !in 1..12 || d < 1 || d > daysInMonth(y, mo) || h > 23 || mi > 59 || sec > 59) return null
        val offsetMin = when {
            zone.isEmpty() || zone == "Z" || zone == "z" -> 0
            else -> {
                // "+05:30", "+0530" and "+05" all reduce to digits. "+05:30" gives 330 minutes, so
                // 10:00+05:30 counts as 04:30 UTC.
                val body = zone.substring(1).replace(":", "")
                val oh = body.substring(0, 2).toInt()
                val om = if (body.length > 2) body.substring(2).toInt() else 0
                if (oh > 23 || om > 59) return null
                (oh * 60 + om) * (if (zone[0] == '-') -1 else 1)
            }
        }
        val seconds = daysFromCivil(y, mo, d) * 86_400L + h * 3_600L + mi * 60L + sec - offsetMin * 60L
        return seconds * 1_000L + ms
    }

    private fun daysInMonth(y: Int, m: Int): Int = when (m) {
        2 -> if (y % 4 == 0 && (y % 100 != 0 || y % 400 == 0)) 29 else 28
        4, 6, 9, 11 -> 30
        else -> 31
    }

    /** Days since 1970-01-01 for a proleptic Gregorian date. */
    private fun daysFromCivil(y0: Int, m: Int, d: Int): Long {
        // Years start in March, so a leap day falls at the end of the year.
        val y = (if (m <= 2) y0 - 1 else y0).toLong()
        // Rounds down for negative years, so each era spans 400 whole years.
        val era = (if (y >= 0) y else y - 399) / 400
        val yoe = y - era * 400
        // For 1970-01-01 this gives doy 306, doe 135080 and era 4, so the result is 0.
        val doy = (153 * (if (m > 2) m - 3 else m + 9) + 2) / 5 + d - 1
        val doe = yoe * 365 + yoe / 4 - yoe / 100 + doy
        return era * 146097 + doe - 719468
    }
}
