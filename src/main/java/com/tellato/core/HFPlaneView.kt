package com.tellato.core

/**
 * A plane id with an optional deadline given as an epoch day.
 */
data class HFPlaneView(
    val id: String,
    val deadlineEpochDay: Long?,
)
