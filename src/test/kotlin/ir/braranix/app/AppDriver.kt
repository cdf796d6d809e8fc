package ir.braranix.app

import android.app.Activity
import android.content.ContentProvider
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.test.core.app.ActivityScenario
import java.io.File
import java.io.FileOutputStream
import java.time.Duration
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import standin.StandInServer

/**
 * Drives the app as Android starts it (MainActivity from the launcher) against an in-process stand-in server,
 * reading and acting on the screen through Compose's semantics tree. Set the system property
 * `app.shots` to a folder to save what the screen shows there as PNG files.
 */
class AppDriver(val server: StandInServer) : AutoCloseable {
    private val scenario: ActivityScenario<MainActivity>
    private var activity: Activity? = null

    init {
        System.setProperty("app.serverBaseUrl", server.baseUrl)
        // The host's part: Compose resources' context provider, which Robolectric doesn't create.
        @Suppress("UNCHECKED_CAST")
        Robolectric.setupContentProvider(
            Class.forName("org.jetbrains.compose.resources.AndroidContextProvider") as Class<ContentProvider>,
        )
        scenario = ActivityScenario.launch(MainActivity::class.java)
        scenario.onActivity { activity = it }
    }

    /** Lets the main looper and the app's background work run for [millis] of both clocks. */
    fun run(millis: Long = 100) {
        var left = millis
        while (left > 0) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            left -= 20
        }
    }

    private fun nodes(): List<SemanticsNode> {
        val root = findRoot(activity!!.window.decorView) ?: return emptyList()
        return root.semanticsOwner.getAllSemanticsNodes(mergingEnabled = false)
    }

    private fun findRoot(view: View): RootForTest? {
        if (view is RootForTest) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) findRoot(view.getChildAt(i))?.let { return it }
        return null
    }

    private fun SemanticsNode.texts(): List<String> =
        (config.getOrNull(SemanticsProperties.Text).orEmpty().map(AnnotatedString::text) +
            listOfNotNull(config.getOrNull(SemanticsProperties.EditableText)?.text) +
            config.getOrNull(SemanticsProperties.ContentDescription).orEmpty())

    fun texts(): List<String> = nodes().flatMap { it.texts() }

    fun has(text: String) = texts().any { it.contains(text) }

    /** Waits up to [seconds] for [text] on screen. */
    fun waitFor(text: String, seconds: Int = 20) {
        repeat(seconds * 10) {
            if (has(text)) return
            run(100)
        }
        fail("'$text' not on screen; it shows: ${texts()}")
    }

    /** Clicks the node showing [text], or its nearest clickable ancestor. */
    fun click(text: String) {
        waitFor(text)
        var node: SemanticsNode? = nodes().first { n -> n.texts().any { it.contains(text) } }
        while (node != null && node.config.getOrNull(SemanticsActions.OnClick) == null) node = node.parent
        val action = node?.config?.getOrNull(SemanticsActions.OnClick)?.action ?: return fail("'$text' is not clickable")
        scenario.onActivity { action() }
        run(300)
    }

    /** Types [text] into the [index]th editable field on screen. */
    fun type(text: String, index: Int = 0) {
        val field = nodes().filter { it.config.getOrNull(SemanticsActions.SetText) != null }[index]
        scenario.onActivity { field.config[SemanticsActions.SetText].action?.invoke(AnnotatedString(text)) }
        run(300)
    }

    fun back() {
        scenario.onActivity { (it as androidx.activity.ComponentActivity).onBackPressedDispatcher.onBackPressed() }
        run(300)
    }

    /** Saves the screen as `<app.shots>/<name>.png` when that property is set (native graphics draws it). */
    fun shot(name: String) {
        val dir = System.getProperty("app.shots") ?: return
        val view = activity!!.window.decorView
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File(dir).mkdirs()
        FileOutputStream(File(dir, "$name.png")).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    override fun close() {
        scenario.close()
        shadowOf(Looper.getMainLooper()).idle()
    }
}
