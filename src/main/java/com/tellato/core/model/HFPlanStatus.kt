/*
 * Each derived property checks its resource's limit before using the used count, so a null limit
 * reads as unlimited, allowed, with no remaining count and no caption.
 */
package com.tellato.core.model

/**
 * Plan usage counters and limits. A null limit means unlimited.
 */
data class HFPlanStatus(
    val plan: String? = null,
    val label: String = "",
    val maxTechs: Int? = null,
    val techsUsed: Int = 0,
    val maxPlanes: Int? = null,
    val planesUsed: Int = 0,
    val maxAiCalls: Int? = null,
    val aiUsed: Int = 0,
) {
    val techsUnlimited: Boolean get() = maxTechs == null
    val planesUnlimited: Boolean get() = maxPlanes == null
    val aiUnlimited: Boolean get() = maxAiCalls == null

    /**
     * A used count at or past the limit blocks adding: 3 used of 3 gives false, while a null limit
     * gives true.
     */
    val canAddTech: Boolean get() = maxTechs?.let { techsUsed < it } ?: true
    val canAddPlane: Boolean get() = maxPlanes?.let { planesUsed < it } ?: true

    /**
     * Remaining counts are clamped at zero, so 5 used of a limit of 3 gives 0 rather than -2.
     */
    val techsRemaining: Int? get() = maxTechs?.let { (it - techsUsed).coerceAtLeast(0) }
    val planesRemaining: Int? get() = maxPlanes?.let { (it - planesUsed).coerceAtLeast(0) }
    val aiRemaining: Int? get() = maxAiCalls?.let { (it - aiUsed).coerceAtLeast(0) }

    // User-facing captions; null when the limit is unlimited.
    fun techsCaption(): String? = maxTechs?.let { "$techsUsed of $it technician seats used" }
    fun planesCaption(): String? = maxPlanes?.let { "$planesUsed of $it aircraft used" }
    fun aiCaption(): String? = maxAiCalls?.let { "$aiUsed of $it AI actions used this month" }

    companion object {
        /** Default status with no limits. */
        val unlimited = HFPlanStatus()
    }
}
