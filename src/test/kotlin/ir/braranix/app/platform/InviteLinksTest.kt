/*
 * Pins how InviteLinks reads join links and stores their code. handle accepts only room links,
 * ignores the query and fragment, removes dashes and upper-cases the code (ab-12-cd becomes
 * AB12CD), then puts it into the shared pendingCode; any other input returns false and leaves the
 * stored code as it was. parse needs exactly six letters or digits after the join segment, and it
 * round-trips build. pendingCode is global state, so the test clears it before and after.
 */
package ir.braranix.app.platform

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class InviteLinksTest {

    @Test
    fun roomLinkLeavesItsCodeForTheJoinFlow() {
        InviteLinks.pendingCode.value = null
        assertTrue(InviteLinks.handle("https://game.example/join/ab-12-cd?ref=chat#top"))
        assertEquals("AB12CD", InviteLinks.pendingCode.value)
        // Anything that is not a room link is left alone.
        assertFalse(InviteLinks.handle("https://game.example/u/K8P4XQ2R"))
        assertFalse(InviteLinks.handle(null))
        assertEquals("AB12CD", InviteLinks.pendingCode.value)
        InviteLinks.pendingCode.value = null
    }

    @Test
    fun codesMustBeSixLettersOrDigitsAfterJoin() {
        assertEquals(InviteLinks.build("XY34ZW"), "https://game.example/join/XY34ZW")
        assertEquals("XY34ZW", InviteLinks.parse(InviteLinks.build("XY34ZW")))
        assertNull(InviteLinks.parse("https://game.example/join/ABC"))
        assertNull(InviteLinks.parse("https://game.example/join/ABCDEFG"))
        assertNull(InviteLinks.parse("https://game.example/ABCDEF"))
        assertNull(InviteLinks.parse("   "))
    }
}
