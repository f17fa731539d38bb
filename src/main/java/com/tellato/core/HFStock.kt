package com.tellato.core

import java.util.Locale

/**
 * Shared inventory health classification.
 */
object HFStock {

    /**
     * Canonical stock-status string per SKU.
     *   needsUrgentReorder → "urgent"
     *   minimum set + qty at-or-below → "low"
     *   else → "ok"
     */
    fun status(quantity: Int, minStockQty: Int, needsUrgentReorder: Boolean): String =
        when {
            // The urgent flag is checked first, so it wins even when quantity is above the
            // minimum.
            needsUrgentReorder -> "urgent"
            // A minimum of zero or less never yields "low"; a quantity equal to the minimum does,
            // e.g. 5 with minimum 5.
            minStockQty > 0 && quantity <= minStockQty -> "low"
            else -> "ok"
        }

    /**
     * True if the SKU needs urgent reorder or its status string is
     * "urgent" or "order_more" (case- and whitespace-insensitive).
     */
    fun isUrgent(stockStatus: String?, needsUrgentReorder: Boolean): Boolean =
        needsUrgentReorder || stockStatus?.trim()?.lowercase(Locale.ROOT) in setOf("urgent", "order_more")
}
