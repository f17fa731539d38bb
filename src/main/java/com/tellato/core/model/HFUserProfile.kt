package com.tellato.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** One member's profile row; only id is required when decoding. */
@Serializable
data class HFUserProfile(
    val id: String,
    @SerialName("auth_user_id") val authUserId: String? = null,
    @SerialName("display_name") val displayName: String = "",
)
