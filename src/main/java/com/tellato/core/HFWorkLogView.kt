package com.tellato.core

/**
 * Minimal work-log view: its plane, who it is assigned to and whether it is done.
 */
data class HFWorkLogView(
    val planeId: String?,
    val assignedUserId: String?,
    val assignedUserName: String?,
    val isDone: Boolean,
)
