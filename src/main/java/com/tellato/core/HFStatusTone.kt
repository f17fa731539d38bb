package com.tellato.core

/**
 * Status tone vocabulary for chips and badges that render a domain status.
 */
enum class HFStatusTone {
    /**
     * Declaration order sets ordinal and compareTo; reordering changes both.
     */
    Info,
    Caution,
    Warning,
    Good,
    Review;
}
