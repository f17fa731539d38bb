package com.tellato.core

/**
 * Groups the flat invoice snapshot (labour + squawk + part rows) into one row per
 * job so a customer reads "Tuesday tail wheel torque replacement — 1.5 hrs labour
 * + parts = total", not a flood of payouts. Pure, so the grouping is unit-testable.
 */
object HFInvoiceJobs {

    /** Normalised invoice line, kept pure/testable. */
    data class Line(
        val sourceType: String,   // squawk | sched_maint | time_entry | labor | manual | part (…)
        val jobKey: String?,      // squawk:<id> | sched_maint:<id> | null
        val description: String,
        val quantity: Double,     // hours (labour) or units (part/manual)
        val unitCents: Long,
        val amountCents: Long,
        val partNumber: String? = null, // part lines only — the part's reference code
    )

    /** One job on the printed invoice. */
    data class Row(
        val number: Int,
        val description: String,
        val hours: Double?,        // combined labour hours; null when no labour line
        val rateCents: Long?,      // the single hourly rate when labour all shares it, else null
        val labourCents: Long,
        val partsCents: Long,
        val parts: List<PartNote>, // itemised parts for the job
        val totalCents: Long,
    )

    /**
     * One part on a job row, for the sub-lines under the labour line. The
     * [partNumber] is the part's reference code.
     */
    data class PartNote(val partNumber: String?, val description: String, val quantity: Double)

    private val LABOUR_TYPES = setOf("labor", "time_entry")
    private val JOB_TYPES = setOf("squawk", "sched_maint", "work_log")
    private const val PART = "part"

    /**
     * A squawk, sched_maint or work_log line counts as labour only when it carries a non-zero
     * rate. At a zero rate it just names the job and supplies the row description.
     */
    fun isLabour(l: Line) =
        l.sourceType in LABOUR_TYPES || (l.sourceType in JOB_TYPES && l.unitCents != 0L)

    /** Parts that belong under a job: an issued part line. */
    fun isPart(l: Line) = l.sourceType == PART

    /**
     * Aggregate [lines] into job rows. Lines sharing a `jobKey` collapse into one
     * row (hours summed, labour/parts/total summed, single description, a rate
     * shown only when all labour shares one rate). Lines with no `jobKey` (manual,
     * un-jobbed time entries) each become their own row — never silently dropped,
     * honouring the totals invariant.
     */
    fun rows(lines: List<Line>): List<Row> {
        // Group by jobKey; nulls become singletons so they're preserved, in order.
        val groups = LinkedHashMap<String, MutableList<Line>>()
        lines.forEachIndexed { i, l ->
            val key = l.jobKey?.trim()?.takeIf { it.isNotEmpty() } ?: "#line:$i"
            groups.getOrPut(key) { mutableListOf() }.add(l)
        }

        return groups.values.mapIndexed { i, g -> row(i + 1, g) }
    }

    private fun row(number: Int, g: List<Line>): Row {
        val labour = g.filter { isLabour(it) }
        val parts = g.filter { isPart(it) }
        // Description preference is a job line, then a labour line, then any non-blank line. If
        // every line is blank, the description is the empty string.
        val main = g.firstOrNull { !isLabour(it) && !isPart(it) && it.description.isNotBlank() }
            ?: labour.firstOrNull { it.description.isNotBlank() }
            ?: g.firstOrNull { it.description.isNotBlank() }

        val description = main?.description?.trim().orEmpty()
        val rates = labour.map { it.unitCents }.distinct()
        val hours = if (labour.isEmpty()) null else round2(labour.sumOf { it.quantity })
        // Null when labour lines differ in rate or there is no labour.
        val rateCents = rates.singleOrNull()
        val labourCents = labour.sumOf { it.amountCents }
        val partsCents = parts.sumOf { it.amountCents }
        val partNotes = parts.map { PartNote(it.partNumber?.trim()?.takeIf { s -> s.isNotEmpty() }, it.description.trim(), it.quantity) }
        // The total sums every line, so lines that are neither labour nor part (manual lines, for
        // example) can make it exceed labour plus parts.
        val totalCents = g.sumOf { it.amountCents }

        return Row(number, description, hours, rateCents, labourCents, partsCents, partNotes, totalCents)
    }

    /** A human label for one part, leading with its reference code P/N when known,
     *  e.g. "P/N PLUG-1 · 1.5 × Potoroo Platinum Series Spark Plug". */
    fun partLabel(p: PartNote): String {
        // Quantity prefix is shown only when it is positive and not 1. For example, 1.5 gives "1.5
        // × " and 2.0 gives "2 × ".
        val qty = if (p.quantity != 1.0 && p.quantity > 0.0) "${trimQty(p.quantity)} × " else ""
        return if (p.partNumber != null) "P/N ${p.partNumber} · $qty${p.description}" else "$qty${p.description}"
    }

    /**
     * Strips float noise from summed hours. For example, 0.1 + 0.2 = 0.30000000000000004 becomes
     * 0.3.
     */
    private fun round2(v: Double): Double = Math.round(v * 100).toDouble() / 100.0

    private fun trimQty(v: Double): String =
        if (v == Math.floor(v)) v.toLong().toString() else round2(v).toString()

    /** Stable key for deriving tick/selection state from a snapshot line. */
    fun key(sourceType: String, id: String): String = "$sourceType:$id"
}
