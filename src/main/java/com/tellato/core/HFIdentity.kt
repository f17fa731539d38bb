package com.tellato.core

/**
 * Who the "my rows" screens filter by.
 */
data class HFIdentity(
    val authUserId: String?,
    val profileId: String?,
    val displayName: String,
) {
    /**
     * A row belongs to me when it's stamped with my auth id, my profile id,
     * or (rows with a blank user id) my display name — case-insensitive.
     * A row stamped with someone else's id is never mine, even when names match,
     * and a blank row name never matches.
     */
    fun matches(rowUserId: String?, rowUserName: String?): Boolean {
        // A non-blank row id settles the match by itself. A mismatched id returns false even when
        // the names agree.
        if (!rowUserId.isNullOrBlank()) {
            // Null identity ids never equal the non-null row id here.
            return rowUserId == authUserId || rowUserId == profileId
        }
        // A blank row name never matches, even when displayName is blank too.
        if (rowUserName.isNullOrBlank()) return false
        return rowUserName.equals(displayName, ignoreCase = true)
    }
}
