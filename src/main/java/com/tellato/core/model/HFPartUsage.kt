/*
 * Holds one part-usage record that kotlinx.serialization reads and writes under snake_case keys,
 * with defaults so that absent keys still decode. It carries a name and number, quantity, stock
 * flag and nullable links to a plane, work log, squawk and work order, and builds a display label
 * from name and number.
 */
package com.tellato.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** One used part. part_name / part_number are stored on the record itself. */
@Serializable
data class HFPartUsage(
    val id: String,
    @SerialName("org_id") val orgId: String,
    @SerialName("part_location_id") val partLocationId: String? = null,

    @SerialName("part_name") val partName: String = "",
    @SerialName("part_number") val partNumber: String = "",
    val quantity: Int = 1,
    @SerialName("from_stock") val fromStock: Boolean = true,

    @SerialName("plane_id") val planeId: String? = null,
    @SerialName("plane_tail_number") val planeTailNumber: String = "",

    @SerialName("work_log_id") val workLogId: String? = null,
    @SerialName("squawk_id") val squawkId: String? = null,
    @SerialName("work_order_id") val workOrderId: String? = null,

    val notes: String = "",
    @SerialName("used_by_user_id") val usedByUserId: String? = null,
    @SerialName("used_by_name") val usedByName: String = "",
    @SerialName("used_at") val usedAt: String? = null
) {
    /** Display name with the part number where both are present. */
    val displayName: String
        get() = when {
            // isNotBlank treats whitespace-only values as missing, so name "Filter" with number
            // "123" gives "Filter (P/N 123)".
            partName.isNotBlank() && partNumber.isNotBlank() -> "$partName (P/N $partNumber)"
            // A blank name falls through to the last branch, which shows the number even when it
            // is blank too.
            partName.isNotBlank() -> partName
            else -> "P/N $partNumber"
        }
}
