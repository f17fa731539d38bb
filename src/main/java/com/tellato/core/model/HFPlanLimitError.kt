package com.tellato.core.model

/**
 * Turns an error carrying the `HF_PLAN_LIMIT` sentinel into a readable
 * upsell string, or `null` if the error isn't a plan-limit rejection.
 */
object HFPlanLimitError {
  /**
   * The lazy match stops the kind at the first period: "allows 3 aircraft." yields 3 and
   * "aircraft".
   */
  private val detail = Regex("""allows\s+(\d+)\s+([a-z ]+?)\.""", RegexOption.IGNORE_CASE)

  fun friendlyOrNull(raw: String?): String? {
    if (raw == null) return null
    if (!raw.contains("HF_PLAN_LIMIT", ignoreCase = true)) return null

    // Pull the count and what it counts out of an "allows N <kind>." phrase, if present.
    val m = detail.find(raw)
    val what = m?.groupValues?.getOrNull(2)?.trim()
    val n = m?.groupValues?.getOrNull(1)

    // Without both a count and a non-blank kind, the generic message is returned.
    return if (n != null && !what.isNullOrBlank()) {
      "Your plan includes $n $what and they're all in use. Upgrade to add more."
    } else {
      "You've reached a limit on your current plan. Upgrade to add more."
    }
  }
}
