package com.tellato.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** One aircraft row; only id is required when decoding. */
@Serializable
data class HFPlane(
    val id: String,
    @SerialName("tail_number") val tailNumber: String = "",
    @SerialName("created_at") val createdAt: String = "",
    @SerialName("updated_at") val updatedAt: String = "",
)
