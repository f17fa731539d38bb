/*
 * Tests the model layer: plan-limit error text and plan usage, shipment tracking links and carrier
 * guessing, part-usage labels, the work-log status filter, and decoding synced rows. Most rules
 * are checked on objects decoded with the default Json, so missing keys taking their defaults is
 * part of what each test relies on.
 */
package com.tellato.core.model

import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue

class HFModelTest {
    @Test fun `turns a plan-limit error into an upsell and reports plan usage`() {
        // The hf_plan_limit marker is found regardless of case. "allows 3 aircraft" gives a
        // message naming the count, other wording gives the generic message, and text without the
        // marker gives null.
        assertEquals("Your plan includes 3 aircraft and they're all in use. Upgrade to add more.",
            HFPlanLimitError.friendlyOrNull("ERROR: hf_plan_limit: your plan allows 3 aircraft. (P0001)"))
        assertEquals("You've reached a limit on your current plan. Upgrade to add more.",
            HFPlanLimitError.friendlyOrNull("HF_PLAN_LIMIT allows many planes."))
        assertNull(HFPlanLimitError.friendlyOrNull("unique violation: allows 3 aircraft."))
        assertNull(HFPlanLimitError.friendlyOrNull(null))
        // 7 planes used against 3 allowed gives 0 remaining, not a negative number. With no AI
        // limit set, AI is unlimited, so its remaining count and caption are null.
        val status = HFPlanStatus(maxTechs = 5, techsUsed = 5, maxPlanes = 3, planesUsed = 7, aiUsed = 40)
        assertFalse(status.canAddTech)
        assertFalse(status.canAddPlane)
        assertEquals(0, status.planesRemaining)
        assertEquals("5 of 5 technician seats used", status.techsCaption())
        assertTrue(status.aiUnlimited)
        assertNull(status.aiRemaining)
        assertNull(status.aiCaption())
        // 60 AI calls used against 50 also clamps to 0, and 5 seats minus 4 used leaves 1.
        val roomy = HFPlanStatus(maxTechs = 5, techsUsed = 4, maxAiCalls = 50, aiUsed = 60)
        assertTrue(roomy.canAddTech)
        assertEquals(1, roomy.techsRemaining)
        assertEquals(0, roomy.aiRemaining)
        assertTrue(HFPlanStatus.unlimited.canAddPlane)
        assertNull(HFPlanStatus.unlimited.planesCaption())
    }

    @Test fun `tracks a shipment`() {
        val shipment = Json.decodeFromString<HFShipment>("""{"id":"s1","org_id":"o1","tracking_number":" 1234 5678 "}""")
        // The tracking number is trimmed and its inner space sent as "+". With no carrier on the
        // row, the link still goes to the fedex tracker.
        assertEquals("https://www.fedex.com/fedextrack/?trknbr=1234+5678", shipment.trackingUrl)
        assertFalse(shipment.isDelivered)
        assertTrue(shipment.copy(status = "delivered").isDelivered)
        // isDelivered compares the status exactly, so "Delivered" does not count.
        assertFalse(shipment.copy(status = "Delivered").isDelivered)
        assertEquals("https://www.ups.com/track?tracknum=1Z9", HFShipmentRules.trackingUrl("ups", "1Z9"))
        // The carrier key is case-sensitive: "FedEx" gets a generic search, with "&" encoded as
        // %26 and the space as "+".
        assertEquals("https://www.google.com/search?q=A%26B+tracking", HFShipmentRules.trackingUrl("FedEx", "A&B"))
    }

    @Test fun `guesses the carrier from the tracking number in order`() {
        // Checked in order: a "1z" prefix in any case is ups, 22 digits starting with 92 is usps,
        // and so is 82 followed by 8 digits. Two letters, 9 digits and US is usps; 10 other digits
        // is dhl; 12 digits is fedex, and the leftover "1Z12345" also gives fedex.
        val guesses = listOf(
            "1z 999 aa1 0123456784" to "ups", "9205 5000 0000 0000 0000 00" to "usps", "8212345678" to "usps",
            "EA123456789US" to "usps", "1234567890" to "dhl", "123456789012" to "fedex", "1Z12345" to "fedex",
        )
        for ((number, carrier) in guesses) assertEquals(carrier, HFShipmentRules.guessCarrier(number), number)
    }

    @Test fun `labels a used part`() {
        fun label(name: String, number: String) = Json.decodeFromString<HFPartUsage>(
            """{"id":"u1","org_id":"o1","part_name":"$name","part_number":"$number"}""").displayName
        // The part number follows the name in brackets, and a blank one is dropped. A blank name
        // leaves only "P/N" with the number, so both empty gives "P/N " with a trailing space.
        assertEquals("Oil filter (P/N CH48110)", label("Oil filter", "CH48110"))
        assertEquals("Oil filter", label("Oil filter", " "))
        assertEquals("P/N CH48110", label(" ", "CH48110"))
        assertEquals("P/N ", label("", ""))
    }

    @Test fun `filters work logs by status`() {
        // Each filter is run against every status: All keeps every status, Active keeps Open and
        // InProgress, and each other filter keeps one status.
        val matched = HFStatusFilter.entries.associateWith { f -> HFWorkLogStatus.entries.filter { f.matches(it) } }
        assertEquals(HFWorkLogStatus.entries, matched[HFStatusFilter.All])
        assertEquals(listOf(HFWorkLogStatus.Open, HFWorkLogStatus.InProgress), matched[HFStatusFilter.Active])
        assertEquals(listOf(HFWorkLogStatus.WaitingOnParts), matched[HFStatusFilter.Waiting])
        assertEquals(listOf(HFWorkLogStatus.Done), matched[HFStatusFilter.Done])
        assertEquals(listOf(HFWorkLogStatus.Review), matched[HFStatusFilter.Review])
    }

    @Test fun `decodes synced rows with missing keys taking their defaults`() {
        // Snake_case keys map to their fields, such as max_ai_calls_month to maxAiCalls, and
        // absent keys take their defaults.
        assertEquals(HFEquipmentDoc(bucket = "equipment-docs", kind = "doc"), Json.decodeFromString<HFEquipmentDoc>("{}"))
        assertEquals(HFScheduledMaintItem(id = "i1", done = true, doneAt = null),
            Json.decodeFromString<HFScheduledMaintItem>("""{"id":"i1","done":true}"""))
        assertEquals(HFPlanLimitRow(plan = "pro", maxPlanes = 3, maxAiCalls = 50),
            Json.decodeFromString<HFPlanLimitRow>("""{"plan":"pro","max_planes":3,"max_ai_calls_month":50}"""))
        assertEquals(HFPlane("p1", tailNumber = "N1"), Json.decodeFromString<HFPlane>("""{"id":"p1","tail_number":"N1"}"""))
        assertEquals(HFTimeEntry(userName = "Sam", minutesWorked = 15),
            Json.decodeFromString<HFTimeEntry>("""{"user_name":"Sam","minutes_worked":15}"""))
        assertEquals(HFWorkLog(planeId = "p1"), Json.decodeFromString<HFWorkLog>("""{"plane_id":"p1"}"""))
        // Id and org_id alone are not enough for HFShipment, so decoding throws
        // SerializationException.
        assertFailsWith<SerializationException> { Json.decodeFromString<HFShipment>("""{"id":"s1","org_id":"o1"}""") }
    }
}
