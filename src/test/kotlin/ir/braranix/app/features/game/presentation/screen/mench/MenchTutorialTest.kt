/*
 * Drives the Mench tutorial dialog in a ComposeHost by clicking its buttons by visible label. It
 * checks that the first page has no back control and that the online variant ends on the timer
 * page. It also checks that paging never dismisses the dialog and that the final button calls
 * onDismiss exactly once.
 */
package ir.braranix.app.features.game.presentation.screen.mench

import ir.braranix.app.features.game.presentation.ComposeHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MenchTutorialTest {
    @Test
    fun tutorialPagesForwardAndBackThenCloses() {
        // Counts onDismiss calls, so the test can tell paging from closing.
        var closed = 0
        ComposeHost { MenchTutorialDialog(isOnline = true, onDismiss = { closed++ }) }.use { host ->
            assertTrue(host.has("منچ 🎲"))
            assertFalse(host.has("قبلی"))
            // Four forward clicks reach the last page of the online variant.
            repeat(4) { host.click("بعدی") }
            // Online games end with the turn timer page.
            assertTrue(host.has("ساعت ⏳"))
            host.click("قبلی")
            assertFalse(host.has("ساعت ⏳"))
            host.click("بعدی")
            assertEquals(0, closed)
            host.click("شروع")
            assertEquals(1, closed)
        }
    }
}
