/*
 * Serializable record naming a stored equipment document by bucket and path, with defaults for
 * missing fields.
 */
package com.tellato.core.model

import kotlinx.serialization.Serializable

@Serializable
data class HFEquipmentDoc(
    val path: String = "",
    val bucket: String = "equipment-docs",
    val name: String = "",
    val kind: String = "doc",
)
