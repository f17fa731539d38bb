package com.tellato.core

/**
 * Minimal squawk view carrying only the squawk's status.
 */
data class HFSquawkView(val status: String?)
