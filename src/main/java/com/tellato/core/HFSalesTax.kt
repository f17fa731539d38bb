package com.tellato.core

import java.util.Locale

/**
 * Pure US sales tax engine.
 *
 * Rates are INTEGER MILLI-PERCENT (mpct): 1/1000 of 1 %. 1 % = 1000,
 * 6.625 % = 6625, 10.25 % = 10250. Tax cents = (base × mpct + 50000) / 100000,
 * half-up — exact integer math, never floating point. A decimal percent string
 * is parsed into mpct exactly via [parsePercent] (string arithmetic, no float);
 * invalid input returns null rather than inventing a rate.
 *
 * [STATE_BASE_MPCT] holds the state-only base rates; local surtaxes are not
 * included.
 */
object HFSalesTax {

    const val SCOPE_ALL = "all"
    const val SCOPE_PARTS = "parts"

    /** Statewide base rate, milli-percent. Local surtaxes are NOT here. */
    val STATE_BASE_MPCT: Map<String, Int> = mapOf(
        "AL" to 4000, "AK" to 0, "AZ" to 5600, "AR" to 6500, "CA" to 7250,
        "CO" to 2900, "CT" to 6350, "DE" to 0, "DC" to 6000, "FL" to 6000,
        "GA" to 4000, "HI" to 4000, "ID" to 6000, "IL" to 6250, "IN" to 7000,
        "IA" to 6000, "KS" to 6500, "KY" to 6000, "LA" to 5000, "ME" to 5500,
        "MD" to 6000, "MA" to 6250, "MI" to 6000, "MN" to 6875, "MS" to 7000,
        "MO" to 4225, "MT" to 0, "NE" to 5500, "NV" to 6850, "NH" to 0,
        "NJ" to 6625, "NM" to 4875, "NY" to 4000, "NC" to 4750, "ND" to 5000,
        "OH" to 5750, "OK" to 4500, "OR" to 0, "PA" to 6000, "RI" to 7000,
        "SC" to 6000, "SD" to 4200, "TN" to 7000, "TX" to 6250, "UT" to 6100,
        "VT" to 6000, "VA" to 5300, "WA" to 6500, "WV" to 6000, "WI" to 5000,
        "WY" to 4000,
    )

    /** State base rate mpct, or null for an unknown/blank code. */
    fun baseRateMpct(state: String?): Int? = state?.trim()?.uppercase(Locale.ROOT)?.let { STATE_BASE_MPCT[it] }

    /** Tax in cents: (base × mpct + 50000) / 100000, half-up. Requires
     *  0 ≤ mpct ≤ 25000 (25 %). Zero/negative base or mpct 0 → 0. Longs only. */
    fun taxCents(taxableCents: Long, rateMpct: Int): Long {
        // The range check runs before the zero shortcut, so an out-of-range rate throws even when
        // the base is zero or negative.
        require(rateMpct in 0..25_000) { "rate out of range: $rateMpct" }
        if (taxableCents <= 0L || rateMpct == 0) return 0L
        // Capping mpct at 25000 keeps the product within Long for any realistic base. Example:
        // 10000 cents at 6625 gives (66,250,000 + 50,000) / 100,000 = 663 cents, rounding 662.5
        // up.
        return (taxableCents * rateMpct + 50_000L) / 100_000L
    }

    /** Taxable cents for a scope. `lines` = (type, totalCents).
     *  [SCOPE_PARTS] keeps only "part" lines; any other scope includes everything. */
    fun taxableCents(lines: List<Pair<String, Long>>, scope: String): Long =
        lines.filter { scope != SCOPE_PARTS || it.first == "part" }.sumOf { it.second }

    /** mpct → percent string with up to 3 decimals, trailing zeros trimmed.
     *  6625→"6.625", 1000→"1", 0→"0", 10250→"10.25". */
    fun formatPercent(rateMpct: Int): String {
        val whole = rateMpct / 1000
        // The remainder is padded to three digits so small fractions keep their place: 6005 gives
        // "005" and so "6.005"; 10250 gives "250", trimmed to "25".
        val frac = (rateMpct % 1000).toString().padStart(3, '0').trimEnd('0')
        return if (frac.isEmpty()) whole.toString() else "$whole.$frac"
    }

    /** Lenient percent text → mpct. Accepts "6.625", "6,625", "6.625%", "0".
     *  Null if unparseable, more than 3 decimals, or outside 0..25000. */
    fun parsePercent(text: String): Int? {
        // The suffix is removed between two trims, so "6.625 %" parses.
        val t = text.trim().removeSuffix("%").trim().replace(',', '.')
        // The whole part must have one or two digits, so "100" and ".5" are rejected; "6." is
        // accepted as 6000.
        val m = Regex("^(\\d{1,2})(?:\\.(\\d{0,3}))?$").matchEntire(t) ?: return null
        val whole = m.groupValues[1].toInt()
        // Missing decimals are right-padded, so "6.6" becomes 600 and the result is 6600.
        val frac = m.groupValues[2].padEnd(3, '0').toInt()
        val mpct = whole * 1000 + frac
        // The regex allows up to 99.999, so this check rejects anything over 25 %.
        return if (mpct in 0..25_000) mpct else null
    }
}
