package com.tellato.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Checklist row of a scheduled maintenance occurrence: id, title and the
 * sign-off fields. All fields have defaults.
 */
@Serializable
data class HFScheduledMaintItem(
    val id: String = "",
    val title: String = "",
    val done: Boolean = false,
    @SerialName("done_by_name") val doneByName: String = "",
    @SerialName("done_at") val doneAt: String? = null,
)
