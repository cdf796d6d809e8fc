/*
 * Renders ReportDialog in a Robolectric ComponentActivity and drives it through Compose semantics
 * instead of a Compose test rule. node() takes the latest shown dialog, walks its view tree for
 * Compose roots, and searches their unmerged semantics for a clickable node whose own or
 * descendant texts contain a label. click() invokes that node's OnClick action and idles the main
 * looper so recomposition runs before the next check. The test shows that submitting does nothing
 * until a reason is picked, and that a submit then reports HARASSMENT with an empty detail.
 */
package ir.braranix.app.features.safety.presentation

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import ir.braranix.app.shared.safety.ReportReason
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ReportDialogTest {
    /**
     * setup() moves the activity through create, start and resume, so setContent can compose at
     * once.
     */
    private val controller = Robolectric.buildActivity(ComponentActivity::class.java).setup()

    @After
    fun stop() {
        controller.pause().stop().destroy()
        // Idling after destroy lets work still queued on the main looper finish before the next
        // test.
        idle()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun click(label: String) {
        // node() only returns nodes that have an OnClick action, so the !! here cannot hit a
        // missing one.
        node(label).config[SemanticsActions.OnClick].action!!.invoke()
        idle()
    }

    @Test
    fun aReportNeedsAReason() {
        val sent = mutableListOf<Pair<ReportReason, String?>>()
        controller.get().setContent { ReportDialog("Bob", onSubmit = { r, d -> sent += r to d }, onDismiss = {}) }
        idle()

        // A present Disabled property marks the submit button as disabled before any reason is
        // chosen; the click below must record nothing.
        assertNotNull(node("ارسال گزارش").config.getOrNull(SemanticsProperties.Disabled))
        click("ارسال گزارش")
        assertEquals(emptyList<Any>(), sent)

        // Clicking this reason enables submit; with nothing typed, the detail arrives as an empty
        // string, not null.
        click("آزار و توهین")
        assertNull(node("ارسال گزارش").config.getOrNull(SemanticsProperties.Disabled))
        click("ارسال گزارش")
        assertEquals(listOf(ReportReason.HARASSMENT to ""), sent)
    }
}

// Kept outside the test class: JUnit reads the class's method signatures before Robolectric loads android.*.
private fun roots(view: View): List<ViewRootForTest> =
    (if (view is ViewRootForTest) listOf(view) else emptyList()) +
        ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { roots(g.getChildAt(it)) } } ?: emptyList())

/**
 * Gathers this node's Text values and, recursively, those of all its children, because in the
 * unmerged tree a button's label sits on a child, not on the clickable node itself.
 */
private fun SemanticsNode.texts(): List<String> =
    config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + children.flatMap { it.texts() }

/** The clickable node holding [label] in the open dialog. */
private fun node(label: String): SemanticsNode {
    // Parents are tested before children, so the outermost clickable node around the label wins;
    // otherwise the first child subtree with a match is returned.
    fun find(n: SemanticsNode): SemanticsNode? =
        n.takeIf { it.config.getOrNull(SemanticsActions.OnClick) != null && it.texts().contains(label) }
            ?: n.children.firstNotNullOfOrNull(::find)
    // single() requires exactly one Compose root in the latest dialog's window; a second root
    // there would fail the lookup.
    val root = roots(ShadowDialog.getLatestDialog().window!!.decorView).single()
    return checkNotNull(find(root.semanticsOwner.unmergedRootSemanticsNode)) { "no $label" }
}
