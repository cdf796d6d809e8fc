/*
 * Hosts BottomSheetHost, bound to a BottomSheetControllerImpl, in a Robolectric ComponentActivity
 * and presses back on the dialog the sheet opens. It checks that a sheet shown with
 * dismissOnBackPress = false stays visible while a default sheet reports its dismissal. The
 * Choreographer is paused, so every show, dismiss or back press needs an idle() call before its
 * effect can be asserted.
 */
package ir.braranix.app.coreui.overlay.bottomsheet

import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.Text
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class BottomSheetHostTest {

    // Frames run only as the clock moves, so the sheet's animations end.
    private val activity = ShadowChoreographer.setPaused(true).let { Robolectric.buildActivity(ComponentActivity::class.java).setup() }

    @After
    fun stop() {
        // Runs the lifecycle down to destroy, then idles so the dialog and composition teardown
        // that destroy queues runs within this test.
        activity.pause().stop().destroy()
        idle()
    }

    /**
     * idleFor moves the paused looper clock one second ahead, which runs the tasks and frames due
     * in that time, including animation frames.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    @Test
    fun backPressClosesASheetOnlyWhenItsFlagAllowsIt() {
        val sheets = BottomSheetControllerImpl()
        val closed = mutableListOf<String>()
        activity.get().setContent { BottomSheetHost(sheets) }
        sheets.show(dismissOnBackPress = false, onDismissRequest = { closed += "fixed" }) { Text("fixed") }
        idle()
        // getLatestDialog is the newest dialog Robolectric saw, so the test relies on the host
        // putting the sheet in a Dialog.
        ShadowDialog.getLatestDialog().onBackPressed()
        idle()
        assertTrue(sheets.state.value.isVisible)

        // Hides the fixed sheet through the controller and waits out its close, so the next show
        // starts while no sheet is visible.
        sheets.dismiss()
        idle()
        sheets.show(onDismissRequest = { closed += "free" }) { Text("free") }
        idle()
        ShadowDialog.getLatestDialog().onBackPressed()
        idle()
        // The list expects both callbacks to have fired, the first sheet's callback before the
        // second's.
        assertEquals(listOf("fixed", "free"), closed)
    }
}
