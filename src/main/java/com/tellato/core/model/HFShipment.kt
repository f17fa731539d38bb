/*
 * Models one tracked shipment as stored and exchanged with snake_case field names through
 * kotlinx.serialization, where defaults let records missing those fields still decode. Delivery
 * state and a tracking link are derived from the stored fields rather than kept separately.
 */
package com.tellato.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class HFShipment(
    val id: String,
    @SerialName("org_id") val orgId: String,
    val direction: String = "inbound",
    val carrier: String = "fedex",
    @SerialName("tracking_number") val trackingNumber: String,
    val description: String = "",
    val counterparty: String = "",
    @SerialName("part_request_id") val partRequestId: String? = null,
    @SerialName("part_movement_id") val partMovementId: String? = null,
    @SerialName("plane_id") val planeId: String? = null,
    val status: String = "unknown",
    @SerialName("status_detail") val statusDetail: String = "",
    @SerialName("last_location") val lastLocation: String = "",
    val eta: String? = null,
    @SerialName("delivered_at") val deliveredAt: String? = null,
    @SerialName("checked_at") val checkedAt: String? = null,
    @SerialName("is_archived") val isArchived: Boolean = false,
    @SerialName("created_by_user_id") val createdByUserId: String? = null,
    @SerialName("created_by_name") val createdByName: String = "",
    @SerialName("created_at") val createdAt: String? = null
) {
    /**
     * Exact, case-sensitive match, so "Delivered" is false, and a set deliveredAt alone does not
     * make this true.
     */
    val isDelivered: Boolean get() = status == "delivered"
    /**
     * Has no backing field, so it is neither serialized nor cached and is rebuilt by
     * HFShipmentRules on every read.
     */
    val trackingUrl: String get() = HFShipmentRules.trackingUrl(carrier, trackingNumber)
}
