/*
 * Supplies the Robolectric harness the app tests share. AppDriver starts MainActivity; every read
 * or action then polls Compose's semantics tree across all windows and advances both the real
 * clock and the looper clock in small steps, so coroutines and frames keep pace. The top-level
 * helpers prepare state before a driver starts: a stored session, wiped preferences, and token
 * storage plus a realtime client for a second user. A driver must be closed before the next one
 * starts, because close tears down the static Koin and Voyager state that the next activity
 * rebuilds.
 */
package ir.braranix.app

import android.content.ContentProvider
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.PixelCopy
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import io.ktor.client.HttpClient
import ir.braranix.app.core.realtime.RealtimeClientImpl
import ir.braranix.app.features.auth.application.usecase.RefreshTokenUseCase
import ir.braranix.app.features.auth.data.TokenStorage
import ir.braranix.app.features.auth.infrastructure.repository.AuthRepositoryImpl
import cafe.adriel.voyager.core.model.ScreenModel
import cafe.adriel.voyager.core.model.ScreenModelStore
import java.io.File
import java.io.FileOutputStream
import java.time.Duration
import org.junit.Assert.fail
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowChoreographer
import standin.StandInServer
import standin.User

/**
 * Drives the app as Android starts it (MainActivity from the launcher, or from [intent]) against an
 * in-process stand-in server, reading and acting on every window (activity, dialogs, popups) through
 * Compose's semantics tree. Set the system property `app.shots` to a folder to save what the screen
 * shows there as PNG files. Closing it ends the process's state too: Koin stops, as when Android
 * kills the app.
 */
class AppDriver(val server: StandInServer, intent: Intent? = null) : AutoCloseable {
    private val controller: ActivityController<MainActivity>
    val activity: MainActivity get() = controller.get()

    init {
        // Must be set before the activity is built, because the app reads the server address from
        // this property.
        System.setProperty("app.serverBaseUrl", server.baseUrl)
        // Frames run only as the test moves the clock, so an endless animation (the splash's spinner)
        // can't run the clock past the app's timeouts while the activity starts.
        ShadowChoreographer.setPaused(true)
        // The host's part: Compose resources' context provider, which Robolectric doesn't create.
        @Suppress("UNCHECKED_CAST")
        Robolectric.setupContentProvider(
            Class.forName("org.jetbrains.compose.resources.AndroidContextProvider") as Class<ContentProvider>,
        )
        controller = if (intent == null) Robolectric.buildActivity(MainActivity::class.java)
        else Robolectric.buildActivity(MainActivity::class.java, intent)
        // setup() runs create, start and resume and makes the activity visible, so the splash
        // begins at once.
        controller.setup()
    }

    /** Lets the main looper and the app's background work run for [millis] of both clocks. */
    fun run(millis: Long = 100) {
        // Works in 20 ms slices. Each slice sleeps for real so background dispatchers progress,
        // advances the paused main looper by the same 20 ms, then measures and lays out every root
        // so the semantics tree is current. run(100) makes five slices; run(30) makes two, 40 ms
        // in all, because the loop continues while any time is left.
        var left = millis
        while (left > 0) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            roots().forEach { it.measureAndLayoutForTest() }
            left -= 20
        }
    }

    /** Compose roots of every window, the activity's first and the newest last. */
    private fun roots(): List<RootForTest> {
        // Reads the window list inside WindowManagerGlobal by reflection, because no public API
        // lists every window; the list keeps the order in which windows were added.
        val global = Class.forName("android.view.WindowManagerGlobal")
        val instance = global.getMethod("getInstance").invoke(null)
        @Suppress("UNCHECKED_CAST")
        val views = global.getDeclaredField("mViews").apply { isAccessible = true }.get(instance) as List<View>
        // Hidden windows are skipped, and windows without a Compose root drop out.
        return views.filter { it.isShown }.mapNotNull(::findRoot)
    }

    private fun findRoot(view: View): RootForTest? {
        if (view is RootForTest) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) findRoot(view.getChildAt(i))?.let { return it }
        return null
    }

    /** Semantics nodes of every window, the activity's first and the newest last. */
    fun nodes(): List<SemanticsNode> =
        roots().flatMap { it.semanticsOwner.getAllSemanticsNodes(mergingEnabled = false) }

    /**
     * Gathers every text a node carries: its Text parts, an editable field's content and its
     * content descriptions. The tree is read unmerged, so a label sits on its own node, and click
     * has to climb to the clickable parent.
     */
    private fun SemanticsNode.texts(): List<String> =
        (config.getOrNull(SemanticsProperties.Text).orEmpty().map(AnnotatedString::text) +
            listOfNotNull(config.getOrNull(SemanticsProperties.EditableText)?.text) +
            config.getOrNull(SemanticsProperties.ContentDescription).orEmpty())

    fun texts(): List<String> = nodes().flatMap { it.texts() }

    /**
     * Substring match over all windows, so text in a window behind a dialog still counts.
     */
    fun has(text: String) = texts().any { it.contains(text) }

    /** Waits up to [seconds] for [text] on screen. */
    fun waitFor(text: String, seconds: Int = 20) {
        // Checks ten times per second: the default of 20 seconds gives 200 checks, each followed
        // by run(100).
        repeat(seconds * 10) {
            if (has(text)) return
            run(100)
        }
        fail("'$text' not on screen; it shows: ${texts()}")
    }

    /** Runs until [condition] holds, up to [seconds]. */
    fun until(seconds: Int = 20, condition: () -> Boolean) {
        repeat(seconds * 10) {
            if (condition()) return
            run(100)
        }
        fail("condition not met; the screen shows: ${texts()}")
    }

    /** Clicks the last node showing [text] (the top window's), or its nearest clickable ancestor. */
    fun click(text: String) {
        waitFor(text)
        // last() prefers the newest window, so a dialog's button wins over the same text behind
        // it.
        var node: SemanticsNode? = nodes().last { n -> n.texts().any { it.contains(text) } }
        while (node != null && node.config.getOrNull(SemanticsActions.OnClick) == null) node = node.parent
        // fail throws, so the return never completes; a node with no clickable ancestor ends the
        // test.
        val action = node?.config?.getOrNull(SemanticsActions.OnClick)?.action ?: return fail("'$text' is not clickable")
        action()
        // Gives the click's effects 300 ms to settle before the next step.
        run(300)
    }

    /** Clicks the [index]th clickable node of the top window that shows no text (an image, such as an avatar). */
    fun clickImage(index: Int) {
        // A node counts as showing text when it or any of its descendants carries text.
        fun SemanticsNode.shows(): Boolean = texts().isNotEmpty() || children.any { it.shows() }
        // Only the top window is searched. The index follows semantics-tree order and throws when
        // it is out of range.
        val node = roots().last().semanticsOwner.getAllSemanticsNodes(mergingEnabled = false)
            .filter { it.config.getOrNull(SemanticsActions.OnClick) != null && !it.shows() }[index]
        node.config[SemanticsActions.OnClick].action?.invoke()
        run(300)
    }

    /** Types [text] into the [index]th editable field on screen. */
    fun type(text: String, index: Int = 0) {
        // Searches every window. SetText replaces the whole content, so type("") clears the field.
        val field = nodes().filter { it.config.getOrNull(SemanticsActions.SetText) != null }[index]
        field.config[SemanticsActions.SetText].action?.invoke(AnnotatedString(text))
        run(300)
    }

    fun back() {
        // Goes through the dispatcher, as a system back gesture would, so the app's back handlers
        // run.
        activity.onBackPressedDispatcher.onBackPressed()
        run(300)
    }

    /** A finger put down at the first (x, y) pair, moved through the others in four 16 ms steps each, and lifted. */
    fun drag(vararg xy: Float) {
        // Events go to the first child of the content frame, in that view's own pixel coordinates.
        val view = activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0)
        val down = SystemClock.uptimeMillis()
        var t = down
        // All events share the down time, while t moves forward 16 ms per event.
        fun send(action: Int, x: Float, y: Float) = view.dispatchTouchEvent(MotionEvent.obtain(down, t, action, x, y, 0))
        send(MotionEvent.ACTION_DOWN, xy[0], xy[1])
        // For each pair after the first, four moves cover a quarter of the way each. drag(0f, 0f,
        // 100f, 0f) moves to x 25, 50, 75 and 100, then lifts at (100, 0) 80 ms after the down.
        // With one pair there are no moves, so the call acts as a tap.
        for (i in 2 until xy.size step 2) for (k in 1..4) {
            t += 16
            send(MotionEvent.ACTION_MOVE, xy[i - 2] + (xy[i] - xy[i - 2]) * k / 4, xy[i - 1] + (xy[i + 1] - xy[i - 1]) * k / 4)
        }
        t += 16
        send(MotionEvent.ACTION_UP, xy[xy.size - 2], xy[xy.size - 1])
        run(300)
    }

    /** Taps the point ([x], [y]) in cells of an [n]×[n] board, a square centred on the screen 8dp short of its shorter side. */
    fun tapBoard(x: Float, y: Float, n: Int) {
        val view = activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0)
        // Pixel size of the board: the shorter side less 8dp. On a 1080×1920 view at density 2
        // that is 1064, so tapBoard(0.5f, 0.5f, 8) taps (74.5, 494.5), the middle of the top-left
        // cell.
        val board = minOf(view.width, view.height) - 8 * view.resources.displayMetrics.density
        drag((view.width - board) / 2 + x * board / n, (view.height - board) / 2 + y * board / n)
    }

    /**
     * Saves the screen as `<app.shots>/<name>.png` when that property is set. Native graphics draws
     * it, through the hardware renderer that the glass effects' runtime shaders need.
     */
    fun shot(name: String) {
        // Does nothing, not even running the looper, unless app.shots is set.
        val dir = System.getProperty("app.shots") ?: return
        run(100)
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        // The copy's listener is posted to the main looper, which the next line idles before the
        // bitmap is written.
        PixelCopy.request(activity.window, bitmap, {}, Handler(Looper.getMainLooper()))
        shadowOf(Looper.getMainLooper()).idle()
        File(dir).mkdirs()
        FileOutputStream(File(dir, "$name.png")).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    override fun close() {
        // Skips the lifecycle teardown when the activity is already destroyed.
        if (!activity.isDestroyed) controller.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idle()
        // Voyager keeps screen models in a static store, by screen key: a process's end takes them along.
        // (Kotlin-internal members, reached through their public JVM getters.)
        fun store(name: String) = ScreenModelStore::class.java.getMethod(name).invoke(ScreenModelStore) as MutableMap<*, *>
        // Copies the models before disposing of them, then empties both maps so the next start
        // creates new ones.
        store("getScreenModels").values.toList().forEach { (it as ScreenModel).onDispose() }
        store("getScreenModels").clear()
        store("getDependencies").clear()
        // Lets the next driver's app start Koin again, because Koin refuses a second start while
        // one is running.
        stopKoin()
    }
}

/** A stand-in user whose session the app finds stored at its next start, as after an earlier login. */
fun StandInServer.storedSession(phone: String, name: String): User {
    val user = store.newUser(phone).also { it.displayName = name }
    val (access, refresh) = store.issueTokens(user.id)
    // Writes under the file name and keys the app reads at start. commit writes synchronously, so
    // the tokens are in place before an activity is built.
    RuntimeEnvironment.getApplication().getSharedPreferences("tileh_tokens", Context.MODE_PRIVATE).edit()
        .putString("access_token", access).putString("refresh_token", refresh).commit()
    return user
}

/**
 * Forgets the stored session and settings. Robolectric keeps SharedPreferences across the tests of a class
 * (one sandbox), so a test class that signs in calls this after each test.
 */
fun clearStoredPrefs() {
    val app = RuntimeEnvironment.getApplication()
    listOf("tileh_tokens", "tileh_settings").forEach { app.getSharedPreferences(it, Context.MODE_PRIVATE).edit().clear().commit() }
}

/** Stored tokens of another [user], for the app's own clients driven as that user. */
fun StandInServer.tokensOf(user: User): TokenStorage = store.issueTokens(user.id).let { (access, refresh) ->
    object : TokenStorage {
        // Saving and clearing do nothing, so the client keeps the tokens issued here even after a
        // refresh.
        override suspend fun saveTokens(accessToken: String, refreshToken: String) = Unit
        override suspend fun getAccessToken() = access
        override suspend fun getRefreshToken() = refresh
        override suspend fun clear() = Unit
    }
}

/**
 * The app's own realtime client for another user, with its connection loop already started: connect() expects
 * one thread (the app's main), and another user's flows start together on a pool.
 */
fun realtimeOf(http: HttpClient, tokens: TokenStorage) =
    RealtimeClientImpl(http, tokens, RefreshTokenUseCase(AuthRepositoryImpl(http))).apply { connect() }
