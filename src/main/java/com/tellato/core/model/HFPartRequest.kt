package com.tellato.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** The plane and timestamps of one synced part request. Every field has a default. */
@Serializable
data class HFPartRequest(
    @SerialName("plane_id") val planeId: String? = null,
    @SerialName("plane_tail_number") val planeTailNumber: String = "",
    @SerialName("created_at") val createdAt: String = "",
    @SerialName("updated_at") val updatedAt: String = "",
)
