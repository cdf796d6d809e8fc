/*
 * Drives AppConfirmDialog in a Robolectric activity by clicking its buttons through Compose
 * semantics and pressing back on the platform dialog. It records which callback each action
 * reaches. The test first renders the dialog without onDismissRequest, then switches a state flag
 * to recompose it with a separate close callback. It checks that back then goes to that callback
 * while the dismiss button keeps its own.
 */
package ir.braranix.app.coreui.component

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class AppConfirmDialogTest {

    /**
     * setup takes the activity through create, start and resume, so setContent can compose at
     * once.
     */
    private val controller = Robolectric.buildActivity(ComponentActivity::class.java).setup()

    @After
    fun stop() {
        // Runs the activity down to destroy and then drains the main looper, so disposal work
        // queued by composition finishes before the next test.
        controller.pause().stop().destroy()
        idle()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Walks the view tree depth-first and collects every Compose root, because the dialog window
     * holds its content in a nested view.
     */
    private fun roots(view: View): List<ViewRootForTest> =
        (if (view is ViewRootForTest) listOf(view) else emptyList()) +
            ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { roots(group.getChildAt(it)) } } ?: emptyList())

    /**
     * Finds a node that has both the given text and a click action, calls that action directly,
     * and then idles so recomposition and callbacks run.
     */
    private fun click(label: String) {
        // Pre-order search that checks the node itself before its children; takeIf gives null on a
        // miss, so ?: moves on to the first child subtree that matches.
        fun find(node: SemanticsNode): SemanticsNode? =
            node.takeIf { n ->
                n.config.getOrNull(SemanticsProperties.Text)?.any { it.text == label } == true &&
                    n.config.getOrNull(SemanticsActions.OnClick) != null
            } ?: node.children.firstNotNullOfOrNull(::find)
        // single fails the test if the latest dialog holds zero or several Compose roots, so a
        // click never goes to the wrong one.
        val dialogRoot = roots(ShadowDialog.getLatestDialog().window!!.decorView).single()
        val button = checkNotNull(find(dialogRoot.semanticsOwner.rootSemanticsNode)) { "no button $label" }
        button.config[SemanticsActions.OnClick].action!!.invoke()
        idle()
    }

    private fun closeWithBack() {
        ShadowDialog.getLatestDialog().onBackPressed()
        idle()
    }

    @Test
    fun buttonsAndClosingReachTheirOwnCallbacks() {
        val calls = mutableListOf<String>()
        // Compose state, so setting it later recomposes the content into the other dialog form
        // without calling setContent again.
        var separateClose by mutableStateOf(false)
        controller.get().setContent {
            if (separateClose) {
                AppConfirmDialog("t", "m", "yes", "no", { calls += "confirm" }, { calls += "dismiss" }, onDismissRequest = { calls += "close" })
            } else {
                AppConfirmDialog("t", "m", "yes", "no", { calls += "confirm" }, { calls += "dismiss" })
            }
        }
        idle()

        click("yes")
        click("no")
        // Without its own close callback, closing the window is the dismiss button.
        closeWithBack()
        // Back reached the dismiss callback, so the log holds dismiss twice.
        assertEquals(listOf("confirm", "dismiss", "dismiss"), calls)

        separateClose = true
        idle()
        closeWithBack()
        click("no")
        // Back now reaches the close callback, while the no button still goes to dismiss.
        assertEquals(listOf("confirm", "dismiss", "dismiss", "close", "dismiss"), calls)
    }
}
