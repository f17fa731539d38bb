package com.tellato.core

/**
 * Concrete presentation target.
 */
enum class HFSurface {
    DESKTOP,
    /**
     * Any constant added here hides money, because only DESKTOP shows it.
     */
    HANDHELD;

    /** True only for the desktop surface; handheld surfaces hide money amounts. */
    val showsMoneyAmounts: Boolean get() = this == DESKTOP
}
