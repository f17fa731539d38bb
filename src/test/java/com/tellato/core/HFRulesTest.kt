/*
 * Covers several small rule objects: number printing, US federal holidays, matching a row to the
 * signed-in user, grouping invoice lines into job rows, sales tax in milli-percent, and stock
 * status. Each test calls its object directly with literal inputs, so the expected values double
 * as worked examples of each rule.
 */
package com.tellato.core

import com.tellato.core.HFInvoiceJobs.Line
import com.tellato.core.HFInvoiceJobs.PartNote
import com.tellato.core.model.HFUserProfile
import com.tellato.core.model.accountId
import kotlinx.serialization.json.Json
import java.time.LocalDate
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue

class HFRulesTest {
    @Test fun `prints a number`() {
        // Whole values print with no decimals and negative zero as "0". Others get at most six
        // decimals (1/3 gives 0.333333), 1e16 prints with no exponent, and NaN prints as an empty
        // string.
        assertEquals("3", HFFormat.num(3.0))
        assertEquals("0", HFFormat.num(-0.0))
        assertEquals("0.1", HFFormat.num(0.1))
        assertEquals("0.333333", HFFormat.num(1.0 / 3))
        assertEquals("10000000000000000", HFFormat.num(1e16))
        assertEquals("", HFFormat.num(Double.NaN))
    }

    @Test fun `federal holidays fall on their calendar dates`() {
        val days = HFHolidays.holidays(2026).associate { it.key to it.date }
        // 2026 gives 11 holidays keyed by id, with the Monday holidays landing on January 19, May
        // 25, September 7 and October 12.
        assertEquals(11, days.size)
        assertEquals(LocalDate.of(2026, 1, 19), days["mlk_day"])
        assertEquals(LocalDate.of(2026, 5, 25), days["memorial_day"])
        assertEquals(LocalDate.of(2026, 9, 7), days["labor_day"])
        assertEquals(LocalDate.of(2026, 10, 12), days["columbus_day"])
        // holidayOn looks a holiday up by exact date; the day after Thanksgiving gives null.
        assertEquals("Thanksgiving", HFHolidays.holidayOn(LocalDate.of(2026, 11, 26))?.name)
        assertEquals("independence_day", HFHolidays.holidayOn(LocalDate.of(2026, 7, 4))?.key)
        assertNull(HFHolidays.holidayOn(LocalDate.of(2026, 11, 27)))
    }

    @Test fun `a row is mine by id, or by name when it has no id`() {
        val profile = Json.decodeFromString<HFUserProfile>("""{"id":"p1","auth_user_id":"a1","display_name":"Sam Ortiz"}""")
        val me = profile.identity()
        // accountId prefers auth_user_id and falls back to the profile id when that is absent.
        assertEquals("a1", profile.accountId)
        assertEquals("p1", Json.decodeFromString<HFUserProfile>("""{"id":"p1"}""").accountId)
        // A row matches through either the account id or the profile id, and once a non-blank id
        // matches, the name is not consulted.
        assertTrue(me.matches("a1", null))
        assertTrue(me.matches("p1", "someone else"))
        // A blank id falls back to comparing names, ignoring case.
        assertTrue(me.matches(" ", "SAM ORTIZ"))
        // A non-blank id that differs is no match even when the name agrees.
        assertFalse(me.matches("zz", "Sam Ortiz"))
        assertFalse(me.matches(null, " "))
        // A blank id with a blank name never matches, even an identity whose name is empty.
        assertFalse(HFIdentity(null, null, "").matches(null, ""))
    }

    @Test fun `groups an invoice into job rows`() {
        val lines = listOf(
            Line("squawk", "squawk:1", "Tail wheel torque", 0.0, 0, 0),
            Line("labor", "squawk:1", "Labour", 1.0, 9000, 9000),
            Line("manual", null, "Shop supplies", 1.0, 500, 500),
            Line("time_entry", " squawk:1 ", "", 0.5, 9000, 4500),
            Line("part", "squawk:1", " Spark plug ", 2.0, 1500, 3000, partNumber = " PLUG-1 "),
        )
        val rows = HFInvoiceJobs.rows(lines)
        // Trace: "squawk:1" gathers 1.0 + 0.5 hours at 9000, giving labour 9000 + 4500 = 13500,
        // plus the 3000 part, for a total of 16500. The trimmed " squawk:1 " joins the same job,
        // and the manual line with a null key becomes its own row with no hours or rate.
        assertEquals(listOf(
            HFInvoiceJobs.Row(1, "Tail wheel torque", 1.5, 9000, 13500, 3000, listOf(PartNote("PLUG-1", "Spark plug", 2.0)), 16500),
            HFInvoiceJobs.Row(2, "Shop supplies", null, null, 0, 0, emptyList(), 500),
        ), rows)
        // Quantities print through num, so 2.0 shows as "2". With no part number and a quantity of
        // 1, only the description remains.
        assertEquals("P/N PLUG-1 · 2 × Spark plug", HFInvoiceJobs.partLabel(rows[0].parts[0]))
        assertEquals("P/N X · 1.5 × Plug", HFInvoiceJobs.partLabel(PartNote("X", "Plug", 1.5)))
        assertEquals("Plug", HFInvoiceJobs.partLabel(PartNote(null, "Plug", 1.0)))
        assertEquals("squawk:1", HFInvoiceJobs.key("squawk", "1"))
        assertFalse(HFInvoiceJobs.isLabour(lines[0]))
        // The squawk line is not labour at zero unit price, but the same line priced at 9000 is.
        assertTrue(HFInvoiceJobs.isLabour(lines[0].copy(unitCents = 9000)))
        assertTrue(HFInvoiceJobs.isPart(lines[4]))
    }

    @Test fun `job rows show one rate only when labour shares it and describe the job by preference`() {
        val row = HFInvoiceJobs.rows(listOf(
            Line("labor", "j", " ", 0.1, 9000, 900),
            Line("labor", "j", "Rigging", 0.2, 12000, 2400),
        )).single()
        // The test needs exactly 0.3, which a plain double sum of 0.1 and 0.2 would miss.
        assertEquals(0.3, row.hours)
        // The two labour lines have different rates, so the row shows none.
        assertNull(row.rateCents)
        // A blank description is skipped and the next non-blank one is used; with none, the row's
        // description is empty.
        assertEquals("Rigging", row.description)
        assertEquals("", HFInvoiceJobs.rows(listOf(Line("manual", null, " ", 1.0, 0, 0))).single().description)
    }

    @Test fun `computes US sales tax in integer milli-percent`() {
        // The state code is trimmed and matched regardless of case; 6625 milli-percent is 6.625%.
        assertEquals(6625, HFSalesTax.baseRateMpct(" nj "))
        assertNull(HFSalesTax.baseRateMpct("XX"))
        assertNull(HFSalesTax.baseRateMpct(null))
        // 10,000 × 6625 / 100,000 = 662.5, which rounds to 663. A negative base gives 0.
        assertEquals(663, HFSalesTax.taxCents(10_000, 6625))
        assertEquals(0, HFSalesTax.taxCents(-5, 1000))
        val lines = listOf("part" to 1000L, "labor" to 5000L)
        // The parts scope taxes only the part lines, while the all scope taxes every line: 1000 +
        // 5000.
        assertEquals(1000, HFSalesTax.taxableCents(lines, HFSalesTax.SCOPE_PARTS))
        assertEquals(6000, HFSalesTax.taxableCents(lines, HFSalesTax.SCOPE_ALL))
        // formatPercent drops trailing zeros, down to a bare "1".
        assertEquals("6.005", HFSalesTax.formatPercent(6005))
        assertEquals("10.25", HFSalesTax.formatPercent(10250))
        assertEquals("1", HFSalesTax.formatPercent(1000))
        // parsePercent accepts a comma decimal, a percent sign and surrounding spaces; "6." reads
        // as 6000.
        assertEquals(6625, HFSalesTax.parsePercent(" 6,625 % "))
        assertEquals(6600, HFSalesTax.parsePercent("6.6"))
        assertEquals(6000, HFSalesTax.parsePercent("6."))
    }

    @Test fun `sales tax refuses rates out of range and unparseable percents`() {
        // Rates above 25,000 milli-percent or below zero throw, and parsing rejects 100, more than
        // three decimals, and anything above 25.
        assertFailsWith<IllegalArgumentException> { HFSalesTax.taxCents(0, 25_001) }
        assertFailsWith<IllegalArgumentException> { HFSalesTax.taxCents(100, -1) }
        for (bad in listOf("100", "6.6251", "25.001")) assertNull(HFSalesTax.parsePercent(bad), bad)
    }

    @Test fun `classifies stock health`() {
        // Stock at or below its minimum is "low", both at zero is "ok", and the urgent flag
        // overrides the counts.
        assertEquals("low", HFStock.status(5, 5, false))
        assertEquals("ok", HFStock.status(6, 5, false))
        assertEquals("ok", HFStock.status(0, 0, false))
        assertEquals("urgent", HFStock.status(10, 5, true))
        // The raw value is trimmed and matched regardless of case, so "Order_More" is urgent; the
        // flag alone also makes it urgent.
        assertTrue(HFStock.isUrgent(" Order_More ", false))
        assertTrue(HFStock.isUrgent("ok", true))
        assertFalse(HFStock.isUrgent("low", false))
        assertFalse(HFStock.isUrgent(null, false))
    }
}
