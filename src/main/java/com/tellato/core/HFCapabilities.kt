package com.tellato.core

/**
 * The role-capability matrix (**Admin / Lead tech / Technician**).
 *
 * One role field drives every audience on every surface; these gates are the single place
 * that decides which controls each role is shown.
 */
object HFCapabilities {

    // ───────────────────────────── Core-return visibility ─────────────────────────────

    /** Every role sees core cards + return labels ("Return core").
     *  Dollar amounts (value + credit) are admin-only (see below). */
    fun canSeeCoresAndReturns(role: HFRole): Boolean = true

    // ───────────────────────── Part money access (never leaks to floor) ────────────────────────

    /** Money amounts are shown only to an admin, and only on a surface that shows them. */
    fun canSeeMoneyAmounts(role: HFRole, surface: HFSurface): Boolean =
        role == HFRole.ADMIN && surface.showsMoneyAmounts

    /** The part-movements channel this role reads. Floor reads the amount-stripped mirror;
     *  admin reads the full ledger. */
    fun partMovementsSource(role: HFRole): String =
        if (role == HFRole.ADMIN) "hf_part_movements" else "hf_part_movements_floor"

    /** Editing a part's purchase cost follows money visibility. */
    fun canEditPartCost(role: HFRole, surface: HFSurface): Boolean =
        canSeeMoneyAmounts(role, surface)

    /** Owner billing views are admin-only. */
    fun canSeeBilling(role: HFRole): Boolean = role == HFRole.ADMIN

    // ───────────────────── Owner communication (the money tools) ─────────────────────

    /** Sending the squawk list to the owner is admin-only. */
    fun canSendSquawkListToOwner(role: HFRole): Boolean = role == HFRole.ADMIN

    /** Recording the owner's call by hand shares the money tools' exposure → admin-only. */
    fun canRecordOwnerDecisionByHand(role: HFRole): Boolean = role == HFRole.ADMIN

    /** Reading approval requests → Admin + Lead tech only. */
    fun canReadApprovalRequests(role: HFRole): Boolean = role != HFRole.TECH

    /** Any role can export a squawk sheet; the sheet's owner-approval link follows who may
     *  send the real list. */
    fun canExportSquawkSheet(role: HFRole): Boolean = true
    /**
     * The sheet's approval link tracks the send gate, so changing who may send the list also
     * changes whose exported sheets carry the link.
     */
    fun sheetCarriesApprovalLink(role: HFRole): Boolean = canSendSquawkListToOwner(role)

    // ─────────────────────────── Roster management ────────────────────────

    /** Who may open the roster management sections: Admin + Lead tech. */
    fun canManageRoster(role: HFRole): Boolean = role != HFRole.TECH

    /** Remove an active roster member (never remove someone above your power):
     *  admin removes anyone; lead removes techs and other leads but never an admin;
     *  technician removes nobody. */
    fun canRemoveMember(actor: HFRole, target: HFRole): Boolean = when (actor) {
        // This `when` has no else branch, so a new HFRole won't compile until each role gate here
        // handles it.
        HFRole.ADMIN -> true
        // A lead may remove other leads as well as techs. Only an admin target is refused.
        HFRole.LEAD_TECH -> target != HFRole.ADMIN
        HFRole.TECH -> false
    }

    /** Admin-removal safety: another admin must remain afterwards, unless no other members
     *  remain at all (the sole admin may leave as the last member).
     *  `otherAdminsRemaining` = active admins other than the target. */
    fun canRemoveAdmin(otherAdminsRemaining: Int, otherMembersRemaining: Int): Boolean =
        otherAdminsRemaining > 0 || otherMembersRemaining == 0

    // ───────────────────────────── Time-off approvals ──────────────────────────────────

    /** Only an Admin may approve or deny a time-off request. */
    fun canApproveTimeOff(role: HFRole): Boolean = role == HFRole.ADMIN

    /** Approved time-off is visible to everyone. Pending/denied stay private: the requester
     *  and admins always see them. Status compared case/whitespace-insensitively. */
    fun canSeeTimeOffRequest(role: HFRole, status: String?, isOwnRequest: Boolean): Boolean =
        isOwnRequest || role == HFRole.ADMIN || status?.trim()?.lowercase() == "approved"

    // ─────────────────────────────── Hours + payroll ────────────────────────────────────

    /** Every role may clock its own hours. */
    fun canSubmitOwnHours(role: HFRole): Boolean = true

    /** Fixing an already-submitted entry's hours is admin-only, like the approval itself. */
    fun canEditSubmittedHours(role: HFRole): Boolean = role == HFRole.ADMIN

    /** Approving hours is admin-only. */
    fun canApproveHours(role: HFRole): Boolean = role == HFRole.ADMIN

    // ─────────────────────────────────── Tasks ──────────────────────────────────────────

    /** Who may create and assign team tasks. */
    fun canManageTasks(role: HFRole): Boolean = role != HFRole.TECH

    /** You may always update a task you're assigned; managing tasks implies it. */
    fun canUpdateTaskStatus(role: HFRole, isAssignee: Boolean): Boolean =
        canManageTasks(role) || isAssignee

    // ─────────────────────────── Back-office work ────────────────────────────

    /** Reassigning a work log to someone else. */
    fun canReassignWorkLog(role: HFRole): Boolean = role != HFRole.TECH

    /** Editing scheduled maintenance. */
    fun canEditScheduledMaintenance(role: HFRole): Boolean = role != HFRole.TECH

    /** Office notes are hidden from technicians. */
    fun canSeeOfficeNotes(role: HFRole): Boolean = role != HFRole.TECH

    /** Approving/rejecting a part request is back-office work. */
    fun canSetPartRequestStatus(role: HFRole): Boolean = role != HFRole.TECH

    /** Moving parts across boxes → Admin-only. */
    fun canWritePartMovements(role: HFRole): Boolean = role == HFRole.ADMIN

    // ─────────────────────────── Clock visibility ────────────────────────────

    /** The who-is-clocked-in board is leadership only — a technician never sees the roster. */
    fun canSeeClockedInBoard(role: HFRole): Boolean = role != HFRole.TECH

    /** Forcing someone else's clock-out is admin-only. */
    fun canForceClockOut(role: HFRole): Boolean = role == HFRole.ADMIN

    // ──────────────────────────────── Home screen ───────────────────────────────────────

    /** The five home section ids. */
    enum class HFHomeSection(val id: String) {
        /**
         * The lowercase id strings, not the constant names, are the section keys. Renaming a
         * constant leaves its id unchanged.
         */
        MyDay("myday"),
        Aircraft("aircraft"),
        Parts("parts"),
        Shop("shop"),
        Admin("admin"),
    }

    /** Role-filtered entry-point cards, resolved into their five sections.
     *  Sections left empty after filtering are omitted entirely. */
    fun homeSections(role: HFRole): List<Pair<HFHomeSection, List<String>>> {
        // This set is only used to test membership. Card order within a section comes from the
        // partition below, not from homeCardIds.
        val allowed = homeCardIds(role).toSet()
        // Card ids must match homeCardIds exactly. An id missing here never reaches the home
        // screen, even when the role is allowed it. Order here wins: "schedule" shows under MyDay,
        // and "manuals" follows "squawks".
        val partition = listOf(
            HFHomeSection.MyDay to listOf("timecard", "tasks", "schedule"),
            HFHomeSection.Aircraft to listOf("planes", "worklogs", "squawks", "manuals"),
            HFHomeSection.Parts to listOf("findparts", "partlocations", "partstoorder", "receiving", "partsinout"),
            HFHomeSection.Shop to listOf("equipment", "quickpic"),
            HFHomeSection.Admin to listOf("users", "payroll", "activitylog"),
        )
        // Empty sections are dropped. A tech gets four sections with no Admin section; a lead gets
        // Admin holding only "users".
        return partition.mapNotNull { (section, ids) ->
            val visible = ids.filter { it in allowed }
            if (visible.isEmpty()) null else section to visible
        }
    }

    /** The section a card lives in, independent of who's looking (uses the admin card set).
     *  Null for unknown ids. */
    fun sectionFor(cardId: String): HFHomeSection? =
        homeSections(HFRole.ADMIN).firstOrNull { cardId in it.second }?.let { (s, _) -> s }

    /** Every home card id the role may see, in fixed order. */
    fun homeCardIds(role: HFRole): List<String> {
        // Every role sees these cards; the role branches below only append to them.
        val floor = listOf(
            "timecard", "tasks",
            "planes", "worklogs", "squawks",
            "findparts", "manuals",
            "partlocations", "partstoorder", "receiving",
            "partsinout",
            "equipment", "quickpic", "schedule",
        )
        // Lead adds only "users", matching canManageRoster. Payroll and the activity log stay
        // admin-only.
        return when (role) {
            HFRole.ADMIN -> floor + listOf("users", "payroll", "activitylog")
            HFRole.LEAD_TECH -> floor + listOf("users")
            HFRole.TECH -> floor
        }
    }
}
