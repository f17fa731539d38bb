package com.tellato.core

/**
 * Dashboard tile counts, split into fleet-wide and "yours" figures.
 *
 * "Yours" matches by display name as well as user id, via [HFIdentity.matches].
 */
object HFTiles {

    fun todayMinutes(entries: List<HFTimeEntryView>, me: HFIdentity?, todayEpochDay: Long): Int =
        entries
            .filter { it.epochDay == todayEpochDay }
            .filter { me == null || me.matches(it.userId, it.userName) }
            .sumOf { it.minutesWorked }

    fun openAssignedCount(logs: List<HFWorkLogView>, me: HFIdentity?): Int {
        me ?: return 0
        return logs.count { !it.isDone && me.matches(it.assignedUserId, it.assignedUserName) }
    }

    /** Counts open squawks fleet-wide. */
    fun openSquawkCount(squawks: List<HFSquawkView>): Int =
        squawks.count { isSquawkOpen(it.status) }

    fun isSquawkOpen(status: String?): Boolean {
        // A null or blank status counts as open. Matching ignores case and surrounding spaces.
        val s = status?.trim()?.lowercase()
        return s != "resolved" && s != "convertedtotask"
    }

    /** Planes present now: those without a past deadline, plus any with open work. */
    fun inHangarCount(planes: List<HFPlaneView>, logs: List<HFWorkLogView>, todayEpochDay: Long): Int {
        val withOpenWork = logs.filter { !it.isDone }.mapNotNull { it.planeId }.toSet()
        return planes.count { plane ->
            plane.id in withOpenWork || (plane.deadlineEpochDay?.let { it >= todayEpochDay } ?: true)
        }
    }

    /**
     * A core for the "Cores at risk" tile: whether it carries a deposit, and its amount if known.
     *
     * Money shows as an amount ONLY for a role that can see money on a surface that renders
     * amounts, and only when every deposit amount is known. Everyone else gets a bare count.
     */
    data class HFCoreAtRisk(val hasDeposit: Boolean, val depositCents: Long?)

    sealed interface AtRisk {
        data object None : AtRisk
        data class Count(val cores: Int) : AtRisk
        data class Amount(val cents: Long) : AtRisk
    }

    fun atRisk(
        role: HFRole,
        surface: HFSurface,
        cores: List<HFCoreAtRisk>,
    ): AtRisk {
        // Cores without a deposit are ignored. None appears only when no core has one.
        val withDeposit = cores.filter { it.hasDeposit }
        if (withDeposit.isEmpty()) return AtRisk.None
        // One core with an unknown amount turns the whole tile into a count, so a partial sum is
        // never shown.
        val canSeeMoney = HFCapabilities.canSeeMoneyAmounts(role, surface) &&
            withDeposit.all { it.depositCents != null }
        return if (canSeeMoney) {
            AtRisk.Amount(withDeposit.sumOf { it.depositCents ?: 0L })
        } else {
            AtRisk.Count(withDeposit.size)
        }
    }
}
