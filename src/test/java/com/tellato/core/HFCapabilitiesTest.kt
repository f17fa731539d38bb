/*
 * Pins the role gates in HFCapabilities and the role parser they start from. Most gates are
 * checked as whole matrices: each test maps the three roles through several gates and compares the
 * result, so every row's position follows the order of `roles`. Some gates also take the surface,
 * whether the tech is the assignee, or how many members would remain. The home-screen test checks
 * that an admin's sections together cover exactly that admin's card ids.
 */
package com.tellato.core

import com.tellato.core.HFCapabilities.HFHomeSection
import com.tellato.core.model.HFTimeOffStatus
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue

class HFCapabilitiesTest {
    /**
     * Every matrix below is indexed in this order: tech, then lead tech, then admin.
     */
    private val roles = listOf(HFRole.TECH, HFRole.LEAD_TECH, HFRole.ADMIN)

    @Test fun `reads a stored role, falling back to tech`() {
        // fromRaw tolerates surrounding spaces, case and a space between words. Unknown values
        // such as "owner", and null, fall back to TECH instead of failing.
        assertEquals(HFRole.LEAD_TECH, HFRole.fromRaw(" Lead Tech "))
        assertEquals(HFRole.ADMIN, HFRole.fromRaw("ADMIN"))
        assertEquals(HFRole.TECH, HFRole.fromRaw("owner"))
        assertEquals(HFRole.TECH, HFRole.fromRaw(null))
    }

    @Test fun `gates money, billing, owner tools, approvals, tasks, back office and clock board by role`() {
        val adminOnly = roles.map {
            listOf(HFCapabilities.canSeeBilling(it), HFCapabilities.sheetCarriesApprovalLink(it),
                HFCapabilities.canApproveTimeOff(it), HFCapabilities.canWritePartMovements(it),
                HFCapabilities.canSeeMoneyAmounts(it, HFSurface.DESKTOP))
        }
        // These five gates open for admin only. Money amounts also need the desktop surface: the
        // next lines show that handheld hides them even from an admin.
        assertEquals(listOf(List(5) { false }, List(5) { false }, List(5) { true }), adminOnly)
        val leadership = roles.map {
            listOf(HFCapabilities.canReadApprovalRequests(it), HFCapabilities.canManageTasks(it),
                HFCapabilities.canSetPartRequestStatus(it), HFCapabilities.canSeeClockedInBoard(it))
        }
        // These four gates open for lead tech and admin alike.
        assertEquals(listOf(List(4) { false }, List(4) { true }, List(4) { true }), leadership)
        assertFalse(HFCapabilities.canSeeMoneyAmounts(HFRole.ADMIN, HFSurface.HANDHELD))
        assertFalse(HFSurface.HANDHELD.showsMoneyAmounts)
        // A tech may change a task's status only when assigned to it.
        assertTrue(HFCapabilities.canUpdateTaskStatus(HFRole.TECH, isAssignee = true))
        assertFalse(HFCapabilities.canUpdateTaskStatus(HFRole.TECH, isAssignee = false))
        // Admins read the full part-movements source, while lead techs read the floor variant.
        assertEquals("hf_part_movements", HFCapabilities.partMovementsSource(HFRole.ADMIN))
        assertEquals("hf_part_movements_floor", HFCapabilities.partMovementsSource(HFRole.LEAD_TECH))
    }

    @Test fun `never removes someone above the actor and keeps an admin`() {
        val matrix = roles.map { actor -> roles.map { target -> HFCapabilities.canRemoveMember(actor, target) } }
        // The row is the actor and the column the target. A tech removes no one, a lead tech
        // removes techs and lead techs but not an admin, and an admin removes anyone.
        assertEquals(listOf(listOf(false, false, false), listOf(true, true, false), listOf(true, true, true)), matrix)
        // Removing an admin is allowed when another admin remains, or when no other member remains
        // at all. It is refused when no admins but 2 other members would be left.
        assertTrue(HFCapabilities.canRemoveAdmin(otherAdminsRemaining = 1, otherMembersRemaining = 4))
        assertTrue(HFCapabilities.canRemoveAdmin(otherAdminsRemaining = 0, otherMembersRemaining = 0))
        assertFalse(HFCapabilities.canRemoveAdmin(otherAdminsRemaining = 0, otherMembersRemaining = 2))
    }

    @Test fun `shows approved time off to all and the rest to its owner and admins`() {
        // The status matches after trimming and ignoring case, so "Approved" is visible to any
        // role even on someone else's request.
        assertTrue(HFCapabilities.canSeeTimeOffRequest(HFRole.TECH, " Approved ", isOwnRequest = false))
        // The pending name comes from HFTimeOffStatus itself, so this test follows that enum's
        // spelling.
        val pending = HFTimeOffStatus.valueOf("pending").name
        assertFalse(HFCapabilities.canSeeTimeOffRequest(HFRole.LEAD_TECH, pending, isOwnRequest = false))
        assertTrue(HFCapabilities.canSeeTimeOffRequest(HFRole.TECH, pending, isOwnRequest = true))
        // An admin sees a request whose status is null even when it belongs to someone else.
        assertTrue(HFCapabilities.canSeeTimeOffRequest(HFRole.ADMIN, null, isOwnRequest = false))
    }

    @Test fun `home screen sections follow the role's cards`() {
        // A tech gets 14 home cards, grouped into sections in the order MyDay, Aircraft, Parts,
        // Shop.
        assertEquals(14, HFCapabilities.homeCardIds(HFRole.TECH).size)
        assertEquals(listOf(HFHomeSection.MyDay, HFHomeSection.Aircraft, HFHomeSection.Parts, HFHomeSection.Shop),
            HFCapabilities.homeSections(HFRole.TECH).map { it.first })
        // A lead tech's last section is Admin, holding only the users card.
        assertEquals(HFHomeSection.Admin to listOf("users"), HFCapabilities.homeSections(HFRole.LEAD_TECH).last())
        val admin = HFCapabilities.homeSections(HFRole.ADMIN).toMap()
        assertEquals(listOf("timecard", "tasks", "schedule"), admin[HFHomeSection.MyDay])
        assertEquals(listOf("users", "payroll", "activitylog"), admin[HFHomeSection.Admin])
        // Compared as sets, the admin's sections cover exactly the admin's card ids.
        assertEquals(HFCapabilities.homeCardIds(HFRole.ADMIN).toSet(), admin.values.flatten().toSet())
        assertEquals(HFHomeSection.Admin, HFCapabilities.sectionFor("payroll"))
        // sectionFor maps a card id to its section, whose id is lowercase, and returns null for an
        // unknown card.
        assertEquals("myday", HFCapabilities.sectionFor("schedule")?.id)
        assertNull(HFCapabilities.sectionFor("nope"))
    }
}
