package com.tellato.core

/**
 * Pure classification and identity rules for the TellaTo due-calculation
 * pipeline.
 */
object HFDueRules {
    private val WS = Regex("\\s+")

    object Kind {
        const val ATA = "ata"
        const val AD = "ad"
        const val SB = "sb"
        const val PACKAGE = "inspection_package"
        const val LIFE_LIMIT = "component_life_limit"
        const val AWL = "awl"
        const val RECURRING = "recurring_check"
        const val OTHER = "other"

        val ALL = listOf(ATA, AD, SB, PACKAGE, LIFE_LIMIT, AWL, RECURRING, OTHER)
    }

    /** Parser-assigned identity code style (drives which number a row carries). */
    enum class CodeKind {
        ATA, AD, SB, OTHER;

        companion object {
            /** Looks up a code kind by its enum name, falling back to [OTHER]. */
            fun fromName(name: String): CodeKind = entries.firstOrNull { it.name == name } ?: OTHER
        }
    }

    data class Category(
        val kind: String,
        val taskCode: String?,
        val ataChapter: String?,
        val adNumber: String?,
        val sbNumber: String?,
    )

    private val FULL_AMM_TASK_RE =
        Regex("^\\d{2}-[0-9A-Z]{2}-[0-9A-Z]{2,4}-[0-9A-Z]{2,4}")
    private val PACKAGE_WORD_RE = Regex("\\bpackage\\b")
    private val AWL_RE = Regex("\\bawl\\b")
    private val EMM_RE = Regex("\\bemm\\b")
    private val AD_IN_TEXT_RE = Regex("(?:19|20)\\d{2}-\\d{2}-\\d{2}")
    private val SB_REV_TOKEN_RE = Regex("^R\\d{1,3}$")

    // normalization
    /** Case/whitespace folding. */
    fun norm(s: String): String = WS.split(s).filter { it.isNotEmpty() }.joinToString(" ").lowercase()

    /**
     * Code canonicalization independent of spacing drift
     * (`13 - 44-00 -2` vs `13-44-00-2`): the spacing AROUND code punctuation
     * is removed, hyphens themselves are kept.
     */
    fun normalizeCode(raw: String): String {
        // Runs of whitespace collapse to single spaces first, so the single-space replacements
        // below catch every gap.
        var s = WS.split(raw.uppercase()).filter { it.isNotEmpty() }.joinToString(" ")
        for (p in listOf("-", "/", "(", ")", ".", ",")) {
            // Each pass removes one space before and one space after the mark. "13 - 44-00 -2"
            // becomes "13- 44-00-2" and then "13-44-00-2".
            s = s.replace(" $p", p).replace("$p ", p)
        }
        return s.trim()
    }

    /**
     * `code|position|component` — the import merge identity. Same-code items
     * differing by position stay separate.
     */
    fun importKey(code: String, component: String, position: String = ""): String =
        listOf(normalizeCode(code), norm(position), norm(component)).joinToString("|")

    // base identity
    fun disambiguatorOf(description: String): String = norm(description).take(60)

    /** The `code|position|component` portion of an import key. */
    fun baseKey(key: String): String = key.split("|").take(3).joinToString("|")

    /**
     * Within one import, rows sharing a base key keep the bare base key when
     * unique, else receive key + a disambiguator: the part number when every
     * row of the group carries one and the group's part numbers are unique,
     * else the row's disambiguator. Keys that still collide after
     * disambiguation map to null (the first occurrence keeps the key).
     * Returns the per-row identity key.
     */
    fun disambiguate(baseKeys: List<String>, partNumbers: List<String?>, disambiguators: List<String>): List<String?> {
        require(baseKeys.size == partNumbers.size && baseKeys.size == disambiguators.size)
        val groups = baseKeys.indices.groupBy { baseKeys[it] }
        val byPn = groups.mapValues { (_, idx) ->
            val pns = idx.map { partNumbers[it] }
            // A group qualifies for part-number keys only if no part number is null and they are
            // all distinct once normalized. Two rows carrying "A" and "a" fall back to the
            // description disambiguators.
            pns.all { it != null } && pns.map { norm(it!!) }.toSet().size == idx.size
        }
        val seen = HashSet<String>()
        return baseKeys.mapIndexed { i, k ->
            val out = if (groups.getValue(k).size == 1) k else {
                // A true byPn entry means every part number in the group is non-null, so the
                // non-null assertion holds.
                val qual = if (byPn.getValue(k)) "pn:${norm(partNumbers[i]!!)}" else disambiguators[i]
                "$k|$qual"
            }
            // When a qualified key repeats, the later row gets null and the first row keeps the
            // key.
            if (seen.add(out)) out else null
        }
    }

    // classification
    /**
     * The docket kind vocabulary. AD/SB identity outranks category/wording;
     * 05-series, package wording and the category map decide the rest.
     */
    fun kindOf(
        codeKind: CodeKind,
        code: String,
        category: String?,
        description: String,
        printedRefs: List<String>,
    ): String {
        when (codeKind) {
            CodeKind.AD -> return Kind.AD
            CodeKind.SB -> return Kind.SB
            else -> {}
        }
        val req = (category ?: "").lowercase()
        // This check comes before the category tests, so a "05-" code or the word "package" wins
        // over any category wording.
        if (code.startsWith("05-") || PACKAGE_WORD_RE.containsMatchIn(description.lowercase())) {
            return Kind.PACKAGE
        }
        if (req.contains("component time limit")) return Kind.LIFE_LIMIT
        if (AWL_RE.containsMatchIn(req) || req.contains("airworthiness limitation")) return Kind.AWL
        if (req.contains("scheduled inspection")) return Kind.PACKAGE
        // EMM rows with no code become OTHER rather than ATA.
        if (EMM_RE.containsMatchIn(req)) return if (code.isEmpty()) Kind.OTHER else Kind.ATA
        if (req.contains("inspection program")) {
            // A full AMM task reference or printed references make it an ATA task.
            return if (FULL_AMM_TASK_RE.containsMatchIn(code) || printedRefs.isNotEmpty()) Kind.ATA else Kind.RECURRING
        }
        return if (code.isEmpty()) Kind.OTHER else Kind.ATA
    }

    /**
     * Canonical SB number: the first token plus the revision tokens that
     * directly follow it ("R017", "rev 3"); stops at the first other token.
     * "3200-UE-24-341 R017" stays "3200-UE-24-341 R017".
     */
    fun sbNumberOf(full: String): String {
        val toks = full.split(" ").filter { it.isNotEmpty() }
        val head = toks.firstOrNull() ?: return full
        val out = mutableListOf(head)
        var i = 1
        while (i < toks.size) {
            val t = toks[i]
            val low = t.lowercase()
            // A revision word is kept only together with the token after it. A trailing bare "rev"
            // fails the R-token test and stops the loop, so it is dropped.
            if ((low == "rev" || low == "revision" || low == "rev.") && i + 1 < toks.size) {
                out.add(t); out.add(toks[i + 1]); i += 2
            } else if (SB_REV_TOKEN_RE.matches(t)) {
                out.add(t); i++
            } else break
        }
        return out.joinToString(" ")
    }

    /** ATA chapter number (two digits) of a normalized ATA-style code, else null. */
    fun ataChapterOfCode(codeKind: CodeKind, code: String): String? {
        if (codeKind != CodeKind.ATA) return null
        val head = code.split(" ").firstOrNull() ?: ""
        // Only the first two characters before the first hyphen are checked, and both must be
        // digits.
        val d = head.substringBefore('-').take(2)
        return if (d.length == 2 && d.all { it.isDigit() }) d else null
    }

    /**
     * Row category derivation: code shape → chapter/reference; requirement →
     * kind. The ATA chapter for AD/SB cards comes from the seq chapter the
     * caller supplies.
     */
    fun categorize(
        codeKind: CodeKind,
        code: String,
        category: String?,
        description: String,
        printedRefs: List<String>,
        seqChapter: String?,
    ): Category {
        val number = code.split(" ").firstOrNull() ?: ""
        val kind = kindOf(codeKind, code, category, description, printedRefs)
        val chapter = when (codeKind) {
            CodeKind.AD, CodeKind.SB -> seqChapter
            else -> ataChapterOfCode(CodeKind.ATA, number) ?: seqChapter
        }
        return Category(
            kind = kind,
            taskCode = code.ifEmpty { null },
            ataChapter = chapter,
            adNumber = if (codeKind == CodeKind.AD) number else null,
            sbNumber = if (codeKind == CodeKind.SB) sbNumberOf(code) else null,
        )
    }

    /** Never-backwards auto-advance: keep whichever is later. */
    fun <T : Comparable<T>> neverBackwards(existing: T?, imported: T?): T? = when {
        existing == null -> imported
        imported == null -> existing
        // On a tie the existing value is kept.
        existing >= imported -> existing
        else -> imported
    }

    // AD identity
    fun adNumberIn(raw: String?): String? = raw?.let { AD_IN_TEXT_RE.find(it)?.value }

    /**
     * FAA DRS search URL for the AD number found in the text. Null when no
     * recognizable AD number is present.
     */
    fun adUrl(adNumber: String?): String? {
        val number = adNumberIn(adNumber) ?: return null
        // The regex yields only digits and hyphens, so no further encoding is needed. %22 wraps
        // the number in quotes for an exact-phrase search.
        return "https://drs.faa.gov/search?q=%22$number%22"
    }

    /** Manufacturer-agnostic service-bulletin search URL keyed by SB number. */
    fun sbUrl(sbNumber: String?): String? {
        val num = sbNumber?.trim()?.ifEmpty { null } ?: return null
        return "https://www.google.com/search?q=" + encodeQuery("Service Bulletin $num")
    }

    internal fun encodeQuery(s: String): String = buildString {
        for (b in s.toByteArray(Charsets.UTF_8)) {
            // Byte is signed, so masking gives 0..255 for the hex split. A multi-byte UTF-8
            // character becomes several %XX groups, and a space becomes %20.
            val c = b.toInt() and 0xff
            if (c.toChar() in 'A'..'Z' || c.toChar() in 'a'..'z' || c.toChar() in '0'..'9' ||
                c.toChar() in "-._*"
            ) {
                append(c.toChar())
            } else {
                append('%')
                append("0123456789ABCDEF"[c shr 4])
                append("0123456789ABCDEF"[c and 0xf])
            }
        }
    }
}
