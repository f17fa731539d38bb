/*
 * Turns free-text role strings into one of three roles.
 */
package com.tellato.core

enum class HFRole {
    TECH,
    LEAD_TECH,
    ADMIN;

    companion object {
        /**
         * Input is trimmed and lowercased first; null or unrecognised text becomes TECH.
         */
        fun fromRaw(raw: String?): HFRole = when (raw?.trim()?.lowercase()) {
            "lead tech", "lead_tech", "leadtech" -> LEAD_TECH
            "admin" -> ADMIN
            else -> TECH
        }
    }
}
