/*
 * Checks HFDueRules' text rules for due items. These turn codes and descriptions into import keys,
 * make colliding keys unique, classify a row into a Kind with its SB, AD and ATA details, and
 * build look-up links. An import key joins code, position and description with pipes. disambiguate
 * adds a part-number or description suffix only to rows whose base key repeats; one that still
 * collides becomes null.
 */
package com.tellato.core

import com.tellato.core.HFDueRules.CodeKind
import com.tellato.core.HFDueRules.Kind
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertNull

class HFDueRulesTest {
    @Test fun `normalises codes and builds import keys`() {
        // norm lowercases, trims and collapses any run of whitespace, tabs included, to one space.
        assertEquals("hello world", HFDueRules.norm("  Hello \t World "))
        // normalizeCode drops the spaces around separators and uppercases letters, keeping
        // hyphens, brackets and slashes.
        assertEquals("13-44-00-2", HFDueRules.normalizeCode("13 - 44-00  -2"))
        assertEquals("32(A)/B", HFDueRules.normalizeCode(" 32 ( a ) / b"))
        val key = HFDueRules.importKey("13 - 44-00 -2", " Left  Wheel", position = "LH")
        // The key is the normalised code, the lowercased position and the normed description, in
        // that order, joined by pipes.
        assertEquals("13-44-00-2|lh|left wheel", key)
        // baseKey removes a "|pn:" suffix, giving back the key that was passed to disambiguate.
        assertEquals(key, HFDueRules.baseKey("$key|pn:a"))
        assertEquals("inspect brake", HFDueRules.disambiguatorOf("  Inspect   BRAKE "))
        // A normed description is capped at 60 characters, so 80 x's come back as 60.
        assertEquals(60, HFDueRules.disambiguatorOf("x".repeat(80)).length)
    }

    @Test fun `disambiguates rows sharing a base key`() {
        // Only the two "k" rows collide. Their part numbers, lowercased, become "pn:" suffixes,
        // while the unique "j" row keeps its key unchanged.
        assertEquals(listOf("k|pn:p1", "k|pn:p2", "j"),
            HFDueRules.disambiguate(listOf("k", "k", "j"), listOf("P1", "p2", null), listOf("a", "b", "c")))
        // A missing or repeated part number falls back to the descriptions.
        assertEquals(listOf("k|a", "k|b"), HFDueRules.disambiguate(listOf("k", "k"), listOf("P1", null), listOf("a", "b")))
        // Part numbers are compared after trimming and ignoring case, so "A" and " a" count as a
        // repeat and the descriptions are used instead.
        assertEquals(listOf("k|a", "k|b"), HFDueRules.disambiguate(listOf("k", "k"), listOf("P1", "P1"), listOf("a", "b")))
        assertEquals(listOf("k|x", "k|y"), HFDueRules.disambiguate(listOf("k", "k"), listOf("A", " a"), listOf("x", "y")))
        // A key that still collides goes to null; the first row keeps it.
        assertEquals(listOf("k|x", null), HFDueRules.disambiguate(listOf("k", "k"), listOf("P1", "P1"), listOf("x", "x")))
        // All three lists must be the same length; a short part-number list throws
        // IllegalArgumentException.
        assertFailsWith<IllegalArgumentException> { HFDueRules.disambiguate(listOf("k"), emptyList(), listOf("x")) }
    }

    @Test fun `classifies and categorises a due row`() {
        val cat = HFDueRules.categorize(CodeKind.SB, "3200-UE-24-341 R017 extra", null, "d", emptyList(), "32")
        // For an SB, the number keeps its R revision and drops the trailing word, and the chapter
        // passed in, "32", is kept as given.
        assertEquals(HFDueRules.Category(Kind.SB, "3200-UE-24-341 R017 extra", "32", null, "3200-UE-24-341 R017"), cat)
        val ad = HFDueRules.categorize(CodeKind.AD, "2020-05-12 (a)", "awl", "", emptyList(), null)
        // For an AD, the AD number is the leading date-shaped token with the bracketed suffix
        // dropped, and the SB field stays null.
        assertEquals(HFDueRules.Category(Kind.AD, "2020-05-12 (a)", null, "2020-05-12", null), ad)
        // An ATA code's own chapter, 27, wins over the "05" that is passed in.
        assertEquals("27", HFDueRules.categorize(CodeKind.ATA, "27-10-00", null, "", emptyList(), "05").ataChapter)
        assertEquals(Kind.OTHER, HFDueRules.categorize(CodeKind.OTHER, "", null, "", emptyList(), null).kind)
        assertEquals(CodeKind.SB, CodeKind.fromName("SB"))
        // fromName is case-sensitive, so lowercase "sb" falls to OTHER.
        assertEquals(CodeKind.OTHER, CodeKind.fromName("sb"))
    }

    @Test fun `kindOf ranks identity, then 05 and package wording, then the category`() {
        fun kind(code: String, category: String?, description: String = "", refs: List<String> = emptyList()) =
            HFDueRules.kindOf(CodeKind.ATA, code, category, description, refs)
        // An AD code kind wins over any category or description wording.
        assertEquals(Kind.AD, HFDueRules.kindOf(CodeKind.AD, "05-10", "component time limit", "package", emptyList()))
        assertEquals(Kind.PACKAGE, kind("05-10-00", "Component Time Limits"))
        // "package" in the description outranks an AWL category.
        assertEquals(Kind.PACKAGE, kind("32-10", "AWL", "Phase 2 package"))
        assertEquals(Kind.LIFE_LIMIT, kind("32-10", "Component Time Limits"))
        assertEquals(Kind.AWL, kind("32-10", "AWL items"))
        assertEquals(Kind.PACKAGE, kind("32-10", "Scheduled Inspection"))
        assertEquals(Kind.OTHER, kind("", "EMM tasks"))
        // When the category names no kind, a code present gives ATA and a blank code gives OTHER.
        assertEquals(Kind.ATA, kind("72-00", "EMM tasks"))
        // Under "Inspection Program", a four-part code or an AMM reference makes the row ATA. A
        // short code with neither becomes RECURRING.
        assertEquals(Kind.ATA, kind("32-11-01-200", "Inspection Program"))
        assertEquals(Kind.ATA, kind("32-11", "Inspection Program", refs = listOf("AMM 32")))
        assertEquals(Kind.RECURRING, kind("32-11", "Inspection Program"))
        assertEquals(Kind.OTHER, kind("", null))
    }

    @Test fun `SB numbers keep revisions and ATA chapters need two digits`() {
        // Leading tokens are kept through "rev 3" and "R2", and the first other word stops the
        // number, so "foo R3" is dropped. A "rev" with no value after it is dropped too.
        assertEquals("A-1 rev 3 R2", HFDueRules.sbNumberOf("A-1 rev 3 R2 foo R3"))
        assertEquals("A-1", HFDueRules.sbNumberOf("A-1 rev"))
        assertEquals("", HFDueRules.sbNumberOf(""))
        assertEquals("32", HFDueRules.ataChapterOfCode(CodeKind.ATA, "32-10-00 X"))
        // A chapter needs two leading digits ("5-10" gives null) and the ATA code kind.
        assertNull(HFDueRules.ataChapterOfCode(CodeKind.ATA, "5-10"))
        assertNull(HFDueRules.ataChapterOfCode(CodeKind.OTHER, "32-10"))
    }

    @Test fun `auto-advance never goes backwards`() {
        // neverBackwards returns the larger of the two values in either order, and the non-null
        // one when the other is null.
        assertEquals(5, HFDueRules.neverBackwards(5, 3))
        assertEquals(5, HFDueRules.neverBackwards(3, 5))
        assertEquals("2024-03-01", HFDueRules.neverBackwards(null, "2024-03-01"))
        assertEquals("2024-03-01", HFDueRules.neverBackwards("2024-03-01", null))
    }

    @Test fun `builds AD and SB look-up links`() {
        // adNumberIn finds a year-month-day AD number inside free text and leaves off the
        // revision.
        assertEquals("2020-05-12", HFDueRules.adNumberIn("See AD 2020-05-12 R1"))
        // The AD number is quoted and percent-encoded in the search query. The short "12-34" form
        // is not taken as an AD number, so there is no link.
        assertEquals("https://drs.faa.gov/search?q=%222020-05-12%22", HFDueRules.adUrl("AD 2020-05-12"))
        assertNull(HFDueRules.adUrl("AD 12-34"))
        assertNull(HFDueRules.adUrl(null))
        // sbUrl trims the input, prefixes the search words and percent-encodes it as UTF-8, with
        // spaces as %20, so é becomes %C3%A9. Blank input gives null.
        assertEquals("https://www.google.com/search?q=Service%20Bulletin%20SB%2072-0012%C3%A9",
            HFDueRules.sbUrl(" SB 72-0012é "))
        assertNull(HFDueRules.sbUrl("  "))
    }
}
