/*
 * Describes one plan's usage limits, decoded from snake_case keys by kotlinx.serialization.
 */
package com.tellato.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Missing keys decode to empty strings or null limits, so partial rows still parse.
 */
@Serializable
data class HFPlanLimitRow(
    val plan: String = "",
    val label: String = "",
    @SerialName("max_techs") val maxTechs: Int? = null,
    @SerialName("max_planes") val maxPlanes: Int? = null,
    @SerialName("max_manuals") val maxManuals: Int? = null,
    @SerialName("max_ai_calls_month") val maxAiCalls: Int? = null,
)
